/*
 * Checks the order of screens before the game: the smart reward screen, then a terms screen when
 * callFlakes or homeBaseWiddit is set, then the start ad. Answers to the terms are expected to be
 * remembered across launches, and START_AD log lines count how often the start ad was asked for.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.bravaro.junglecastleboy.AppTest;
import com.bravaro.junglecastleboy.MainActivity;
import com.bravaro.junglecastleboy.ShadowSettings;
import com.bravaro.junglecastleboy.mobi.vserv.android.ads.VservAdActivity;

import mobi.vserv.android.SmartRewardActivity;
import mobi.vserv.android.eula.VservTAndCActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SmartRewardAndTermsTest extends AppTest{

	private static final String START_AD = "displayAd START zone YOUR_ZONE_ID orientation null";

	@Test
	public void smartRewardComesFirstThenOneStartAdAndTheGame() throws Exception{
		launch("smartReward", "true");
		assertEquals(SmartRewardActivity.class, top().getClass());
		app.step("Continue");
		assertEquals(VservAdActivity.class, top().getClass());
		app.step("Close");
		assertEquals(MainActivity.class, top().getClass());
		// Exactly one start ad is logged although the reward screen came first.
		assertEquals(1, logged("VservManager", START_AD));
	}

	@Test
	public void restoredInstanceRunsTheStartOnASmartRewardResultElseTheExit() throws Exception{
		ShadowSettings.SETTINGS.put("smartReward", "true");
		// A non-null Bundle in create makes the wrapper act as restored; the smart reward result,
		// code 222, arrives between start and resume, as Android delivers it after recreation.
		ActivityController<VservServiceManager> restored = Robolectric.buildActivity(VservServiceManager.class).create(new Bundle()).start();
		shadowOf(restored.get()).callOnActivityResult(222, Activity.RESULT_OK, null);
		restored.resume();
		IntentForResult started = shadowOf(restored.get()).getNextStartedActivityForResult();
		assertEquals(VservAdActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(888, started.requestCode);
		assertEquals("YOUR_ZONE_ID", started.intent.getStringExtra("zoneId"));
		// Nothing else was asked for after that start ad.
		assertNull(shadowOf(restored.get()).getNextStartedActivityForResult());
		
		// setup runs the whole lifecycle with a restored Bundle but no reward result, and this
		// wrapper goes to the exit ad instead.
		VservServiceManager wrapper = Robolectric.buildActivity(VservServiceManager.class).setup(new Bundle()).get();
		assertEquals("YOUR_ZONE_ID_END", shadowOf(wrapper).getNextStartedActivityForResult().intent.getStringExtra("zoneId"));
	}

	@Test
	public void acceptedCallFlakesTermsStartItAndAreNotAskedAgain() throws Exception{
		launch("callFlakes", "true");
		assertEquals(VservTAndCActivity.class, top().getClass());
		app.step("Accept");
		assertEquals(VservAdActivity.class, top().getClass());
		assertEquals(1, logged("CallFlakes", "initCallFlakes http://www.vserv.mobi"));
		// callFlakes is still set, yet after Accept the next launch skips the terms.
		launch();
		assertEquals(VservAdActivity.class, top().getClass());
	}

	@Test
	public void askMeLaterGoesOnAndStopsAskingAfterTheThirdTime() throws Exception{
		for(int start = 0; start < 3; start++){
			launch("callFlakes", "true");
			assertEquals(VservTAndCActivity.class, top().getClass());
			app.step("Ask me later");
			assertEquals(VservAdActivity.class, top().getClass());
		}
		// After three Ask me later answers the fourth launch, with callFlakes still set, skips the
		// terms.
		launch();
		assertEquals(VservAdActivity.class, top().getClass());
	}

	@Test
	public void termsAfterASmartRewardComeBeforeTheStartAd() throws Exception{
		launch("smartReward", "true", "homeBaseWiddit", "true");
		app.step("Continue");
		assertEquals(VservTAndCActivity.class, top().getClass());
		app.step("Accept");
		assertEquals(VservAdActivity.class, top().getClass());
		app.step("Close");
		assertEquals(MainActivity.class, top().getClass());
		// The second launch shows the reward screen again but not the accepted terms, so two start
		// ads are logged over both launches.
		launch();
		app.step("Continue");
		app.step("Close");
		assertEquals(MainActivity.class, top().getClass());
		assertEquals(2, logged("VservManager", START_AD));
	}

	@Test
	public void homeBaseTermsGoOnWithEitherAnswer() throws Exception{
		launch("homeBaseWiddit", "true");
		app.step("Ask me later");
		assertEquals(VservAdActivity.class, top().getClass());
		launch();
		app.step("Accept");
		assertEquals(VservAdActivity.class, top().getClass());
		// Over both launches HomeBaseBootstrap logs started exactly once.
		assertEquals(1, logged("HomeBaseBootstrap", "started"));
	}
}
