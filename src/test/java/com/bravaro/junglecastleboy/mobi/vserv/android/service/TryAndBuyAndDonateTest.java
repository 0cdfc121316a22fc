/*
 * Checks the gates the wrapper can put before the game. These are the try-and-buy screen with its
 * session and day limits, and the donate screen with its counts and its place at start or exit. It
 * also checks which gate wins when both are on. Time is moved by rewriting firstUsedTime in the
 * gate's preferences. StoreBilling's answer decides whether Buy or Donate counts as paid. Screens
 * are told apart by the class of the top activity and driven by button text.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StoreBilling;
import com.bravaro.junglecastleboy.AppTest;
import com.bravaro.junglecastleboy.MainActivity;
import com.bravaro.junglecastleboy.ShadowSettings;
import com.bravaro.junglecastleboy.mobi.vserv.android.ads.VservAdActivity;
import com.bravaro.junglecastleboy.mobi.vserv.android.donate.DonationActivity;
import com.bravaro.junglecastleboy.mobi.vserv.android.tryAndBuy.TryAndBuyManagerActivity;

import mobi.vserv.android.donate.nokia.DonationNokiaActivity;
import mobi.vserv.android.tryAndBuy.amazon.TryAndBuyAmazonActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TryAndBuyAndDonateTest extends AppTest{

	/**
	 * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000, kept as a long so products with day
	 * counts are computed in long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * The paid answer lives in a static field, so it is reset after each test to keep a paid
	 * answer from carrying into the next one.
	 */
	@After
	public void unpaid(){
		StoreBilling.answerPaid(false);
	}

	/**
	 * Backdates the first use by a fractional number of days. For example, 2.1 days gives
	 * (long)(2.1 × 86,400,000) = 181,440,000 ms before now, and the cast drops any fraction of a
	 * millisecond.
	 */
	private static void firstUsedDaysAgo(String preferenceName, double days){
		preferences(preferenceName).edit().putLong("firstUsedTime", System.currentTimeMillis() - (long)(days * DAY)).commit();
	}

	/**
	 * A visible Try button means the trial is still free; find gives null once the trial is used
	 * up.
	 */
	private boolean offersTry(){
		return app.find("Try the App") != null;
	}

	@Test
	public void tryAndBuyAllowsTwoTrialsThenOnlyBuying() throws Exception{
		// With freeSessions 2, both starts offer Try, and trying goes on to the start ad.
		for(int start = 0; start < 2; start++){
			launch("tryAndBuy", "true", "freeSessions", "2");
			assertEquals(TryAndBuyManagerActivity.class, top().getClass());
			assertTrue(app.find("Buy the App") != null && offersTry());
			app.step("Try the App");
			assertEquals(VservAdActivity.class, top().getClass());
		}
		// The third start has no trial left. Buy with the unpaid answer stays on the gate, and
		// back then closes the wrapper.
		launch();
		assertFalse(offersTry());
		app.step("Buy the App");
		assertEquals(TryAndBuyManagerActivity.class, top().getClass());
		app.step("back");
		assertNull(top());
	}

	@Test
	public void trialRulesForDaysBoughtAndNoBuyScreen() throws Exception{
		launch("tryAndBuy", "true", "freeDays", "2");
		assertTrue(offersTry());
		// 2.1 days is past freeDays 2, so the next start offers no trial.
		firstUsedDaysAgo("vserv_tryAndBuyPreference", 2.1);
		launch();
		assertFalse(offersTry());
		
		// With freeDays 3, the 2.1 days fall inside the trial again. With the buy screen turned
		// off, the start goes straight to the ad, and the stored session count reads 1.
		launch("freeDays", "3", "showBuySceenForFreeTrial", "false");
		assertEquals(VservAdActivity.class, top().getClass());
		assertEquals(1, preferences("vserv_tryAndBuyPreference").getInt("sessionsPlayed", 0));
		
		// With freeDays 0 no trial is left, so only a paid Buy gets past the gate. The start after
		// switching back to unpaid still reaches the ad, so the purchase is expected to stay
		// recorded.
		launch("freeDays", "0");
		StoreBilling.answerPaid(true);
		app.step("Buy the App");
		assertEquals(VservAdActivity.class, top().getClass());
		StoreBilling.answerPaid(false);
		launch();
		assertEquals(VservAdActivity.class, top().getClass());
	}

	@Test
	public void storeVariantsBehaveAsTheGenericScreens() throws Exception{
		launch("tryAndBuy_amazon", "true");
		assertEquals(TryAndBuyAmazonActivity.class, top().getClass());
		// The Amazon gate offers no Try here, and back closes the wrapper, just as the generic
		// gate does.
		assertFalse(offersTry());
		app.step("back");
		assertNull(top());
		
		// Removed so that the Amazon gate does not come before the Nokia donate launch below.
		ShadowSettings.SETTINGS.remove("tryAndBuy_amazon");
		firstUsedDaysAgo("vserv_donatePrefernce", 0.1);
		launch("donate_nokia", "true");
		assertEquals(DonationNokiaActivity.class, top().getClass());
		app.step("Continue to the App");
		assertEquals(VservAdActivity.class, top().getClass());
	}

	@Test
	public void tryAndBuyTakesPrecedenceOverDonateAndTheStartGoesOn() throws Exception{
		firstUsedDaysAgo("vserv_donatePrefernce", 0.1);
		// With both gates on, the try-and-buy screen comes first. After Try, the flow goes to the
		// start ad with no donate screen in between.
		launch("tryAndBuy", "true", "freeSessions", "1", "donate", "true");
		app.step("Try the App");
		assertEquals(VservAdActivity.class, top().getClass());
	}

	@Test
	public void tryAndBuyResultsGoOnOnlyWhenAllowed() throws Exception{
		ShadowSettings.SETTINGS.put("tryAndBuy", "true");
		// Each row holds a resultCode, the data, and whether the wrapper should finish. Only
		// RESULT_OK with isAllowedToPlay true lets it go on. OK without that extra, and a cancel
		// with null data, both close it.
		Object[][] results = {{Activity.RESULT_OK, new Intent().putExtra("isAllowedToPlay", true), false},
				{Activity.RESULT_OK, new Intent(), true}, {Activity.RESULT_CANCELED, null, true}};
		for(Object[] result : results){
			// A new wrapper for each row, fully set up, so each result is judged on a fresh
			// activity.
			VservServiceManager wrapper = Robolectric.buildActivity(VservServiceManager.class).setup().get();
			shadowOf(wrapper).callOnActivityResult(999, (Integer) result[0], (Intent) result[1]);
			assertEquals(result[2], wrapper.isFinishing());
		}
	}

	@Test
	public void donateAtStartUntilTheUserDisablesIt() throws Exception{
		firstUsedDaysAgo("vserv_donatePrefernce", 0.1);
		launch("donate", "true");
		assertEquals(DonationActivity.class, top().getClass());
		// Donating with the unpaid billing answer leaves isDonated false.
		app.step("Donate to the Developer");
		assertFalse(preferences("vserv_donatePrefernce").getBoolean("isDonated", false));
		app.step("Don't show this screen again");
		app.step("Continue to the App");
		assertEquals(VservAdActivity.class, top().getClass());
		assertTrue(preferences("vserv_donatePrefernce").getBoolean("dontShowDonateScreenAgain", false));
		
		// Even with a fresh first-use time, the stored dontShowDonateScreenAgain keeps the next
		// start on the ad.
		firstUsedDaysAgo("vserv_donatePrefernce", 0.1);
		launch();
		assertEquals(VservAdActivity.class, top().getClass());
	}

	@Test
	public void donateAtExitComesAfterTheExitAd() throws Exception{
		firstUsedDaysAgo("vserv_donatePrefernce", 0.1);
		// With donateShowAt 2, the start shows only the ad, and the donate screen comes after the
		// exit ad's Close.
		launch("donate", "true", "donateShowAt", "2");
		assertEquals(VservAdActivity.class, top().getClass());
		app.step("Close");
		assertEquals(MainActivity.class, top().getClass());
		app.step("back");
		app.step("Close");
		assertEquals(DonationActivity.class, top().getClass());
		app.step("Exit");
		assertNull(top());
	}

	@Test
	public void donateCountsSessionsDaysAndShowings() throws Exception{
		ShadowSettings.SETTINGS.put("donate", "true");
		// With donateSessionsCount 2, the second start still ends on the ad. The next one, with
		// first use 0.1 day back, shows the donate screen, and the stored session count then reads
		// 2.
		launch("donateSessionsCount", "2");
		launch();
		assertEquals(VservAdActivity.class, top().getClass());
		firstUsedDaysAgo("vserv_donatePrefernce", 0.1);
		launch();
		assertEquals(DonationActivity.class, top().getClass());
		assertEquals(2, preferences("vserv_donatePrefernce").getInt("donateSessionsCount", 0));
		
		// Preferences are cleared so the day rule is tested on its own. With donateDaysCount 3, a
		// start right after clearing goes to the ad. A start with first use 3.1 days back
		// (267,840,000 ms) shows the donate screen.
		preferences("vserv_donatePrefernce").edit().clear().commit();
		launch("donateSessionsCount", "0", "donateDaysCount", "3");
		assertEquals(VservAdActivity.class, top().getClass());
		firstUsedDaysAgo("vserv_donatePrefernce", 3.1);
		launch();
		assertEquals(DonationActivity.class, top().getClass());
		
		// Cleared again, and the day rule is set to 0. Then donateStopAfterCount 1 lets the first
		// start show the donate screen, while the second, with the screen already shown once, goes
		// to the ad.
		preferences("vserv_donatePrefernce").edit().clear().commit();
		ShadowSettings.SETTINGS.put("donateDaysCount", "0");
		for(int start = 0; start < 2; start++){
			firstUsedDaysAgo("vserv_donatePrefernce", 0.1);
			launch("donateStopAfterCount", "1");
			assertEquals(start == 0 ? DonationActivity.class : VservAdActivity.class, top().getClass());
		}
	}
}
