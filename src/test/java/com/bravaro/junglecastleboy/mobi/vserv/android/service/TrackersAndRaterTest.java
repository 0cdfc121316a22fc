/*
 * Drives the wrapper through whole launches and checks two things. By counting log lines, it
 * checks that each tracking or crash SDK the settings switch on starts once at launch and closes
 * once at exit. It also checks that the rating dialog appears only when its launch and day rules
 * are due. Each test passes settings to launch, then steps through screens by button text. The
 * later launch() calls pass no settings, and their expected results follow from the settings given
 * earlier. The rater tests rewrite the rater's stored dates to move time forward.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.bravaro.junglecastleboy.AppTest;
import com.bravaro.junglecastleboy.ShadowSettings;
import com.bravaro.junglecastleboy.mobi.vserv.android.ads.VservAdActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TrackersAndRaterTest extends AppTest{

	/** Closes the start ad, leaves the game and closes the exit ad. */
	private void playAndLeave() throws Exception{
		app.step("Close");
		app.step("back");
		app.step("Close");
	}

	/**
	 * Checks for null first, since there is no latest dialog before the first one is shown. Then
	 * checks isShowing, since a dialog closed by an earlier button is still the latest one.
	 */
	private boolean rateDialogShowing(){
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void sdkSessionsStartOnceAndCloseAtFinish() throws Exception{
		launch("flurry", "true", "flurryKey", "FK", "bugsense", "true", "bugsenseKey", "BK",
				"apsalar", "true", "apsalarKey", "AK", "vservTracking", "true", "hasOffers", "true",
				"advertiserId", "ADV", "conversionKey", "CK", "appsFlyer", "true", "developerKey", "DK",
				"apptentive", "true");
		// Each count must be exactly 1, so a start that is missing or repeated on a second path
		// fails here.
		assertEquals(1, logged("FlurryAgent", "onStartSession FK"));
		assertEquals(1, logged("BugSenseHandler", "initAndStartSession BK"));
		assertEquals(1, logged("Apsalar", "startSession AK"));
		assertEquals(1, logged("VservTrackingManager", "process com.bravaro.junglecastleboy"));
		assertEquals(1, logged("MobileAppTracker", "init ADV CK"));
		assertEquals(1, logged("MobileAppTracker", "measureSession"));
		assertEquals(1, logged("AppsFlyerLib", "sendTracking DK"));
		assertEquals(1, logged("Apptentive", "onStart"));
		assertEquals(1, logged("EasyTracker", "activityStart mobi.vserv.android.service.VservServiceManager"));
		// The stop count is 0 before leaving, so activityStop has to come from the exit path and
		// not from the start screens.
		assertEquals(0, logged("EasyTracker", "activityStop mobi.vserv.android.service.VservServiceManager"));
		playAndLeave();
		// No activity on top means the exit ad's Close ended the whole wrapper; the end-of-session
		// calls are checked only after that.
		assertNull(top());
		assertEquals(1, logged("FlurryAgent", "onEndSession"));
		assertEquals(1, logged("BugSenseHandler", "closeSession"));
		assertEquals(1, logged("Apptentive", "engage AppWrapper_Exit"));
		assertEquals(1, logged("Apptentive", "onStop"));
		assertEquals(1, logged("EasyTracker", "activityStop mobi.vserv.android.service.VservServiceManager"));
	}

	@Test
	public void realCrashSdksStartAndTheFlowGoesOn() throws Exception{
		launch("critercism", "true", "critercismKey", "0123456789abcdef01234567",
				"hockeyapp", "true", "hockeyappKey", "0123456789abcdef0123456789abcdef");
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof net.hockeyapp.android.ExceptionHandler);
		assertEquals(1, logged("Crittercism", "Initializing Crittercism 5.0.6 for App ID 0123456789abcdef01234567"));
		// The start ad on top shows that setting up the crash libraries did not stop the launch
		// flow.
		assertEquals(VservAdActivity.class, top().getClass());
	}

	@Test
	public void raterAsksAfterTheLaunchesAndOpensTheStorePage() throws Exception{
		launch("apprater", "true", "apptentive", "true", "market", "Google", "daysUntilPrompt", "0",
				"usesUntilPrompt", "2", "daysBeforeReminding", "0", "launchesBeforeReminding", "0");
		// With usesUntilPrompt 2, the first launch is one use short, so leaving closes the wrapper
		// without a dialog.
		playAndLeave();
		assertNull(top());
		assertEquals(1, logged("Apptentive", "engage AppWrapper_Exit"));
		launch();
		playAndLeave();
		// The second launch reaches two uses with zero days to wait, so the dialog appears once
		// the exit ad is closed.
		assertTrue(rateDialogShowing());
		app.step("Rate");
		assertEquals("market://details?id=com.bravaro.junglecastleboy", app.unhandled.get(0).getDataString());
		assertNull(top());
		// Rate ends the asking, so the third launch exits with no dialog. The three release calls
		// come from the three launches.
		launch();
		playAndLeave();
		assertNull(top());
		assertEquals(3, logged("VservManager", "release"));
	}

	@Test
	public void rateWithNoStoreAppClosesTheWrapper() throws Exception{
		// With activity checks on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, as on a device with no store app. Rate must still close the
		// wrapper.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		launch("apprater", "true", "daysUntilPrompt", "0", "usesUntilPrompt", "0", "daysBeforeReminding", "0", "launchesBeforeReminding", "0");
		playAndLeave();
		app.step("Rate");
		assertNull(top());
	}

	@Test
	public void raterDueRulesForDaysLaterAndNoThanks() throws Exception{
		// Opened before the first launch so the test can rewrite the rater's stored dates
		// directly.
		SharedPreferences rater = preferences("apprater");
		ShadowSettings.SETTINGS.put("apprater", "true");
		launch("daysUntilPrompt", "3", "usesUntilPrompt", "0", "daysBeforeReminding", "1", "launchesBeforeReminding", "2");
		playAndLeave();
		assertNull(top());
		// Moves the first launch 4 × 86,400,000 = 345,600,000 ms back. Four days pass
		// daysUntilPrompt 3, and usesUntilPrompt 0 is already met, so this second launch shows the
		// dialog.
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24L * 60 * 60 * 1000).commit();
		launch();
		playAndLeave();
		app.step("Later");
		assertNull(top());
		
		// After Later: two more launches and one more day.
		rater.edit().putLong("date_reminder", System.currentTimeMillis() - 2 * 24L * 60 * 60 * 1000).commit();
		// Later stored launch count 2 as the reminder base. This third launch is only one past it,
		// short of launchesBeforeReminding 2, so no dialog appears.
		launch();
		playAndLeave();
		assertNull(top());
		// The fourth launch is two past the base, and the reminder date is two days old, over
		// daysBeforeReminding 1, so the dialog shows again.
		launch();
		playAndLeave();
		app.step("No thanks");
		assertNull(top());
		// No thanks set the never-again flag, so the fifth launch exits without asking.
		launch();
		playAndLeave();
		assertNull(top());
	}
}
