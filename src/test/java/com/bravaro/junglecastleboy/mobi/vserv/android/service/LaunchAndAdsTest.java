/*
 * Drives the app through AppLauncher, with wrapper settings replaced by ShadowSettings, and checks
 * which activity is on top after each tap. Within one test the settings given to launch
 * accumulate, since AppTest clears them only before each test, and preferences persist, so later
 * launches see earlier counts and stored flags.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bravaro.junglecastleboy.AppTest;
import com.bravaro.junglecastleboy.MainActivity;
import com.bravaro.junglecastleboy.mobi.vserv.android.ads.VservAdActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LaunchAndAdsTest extends AppTest{

	/**
	 * The start and exit ads are told apart only by the zoneId extra of the VservAdActivity on
	 * top.
	 */
	private void assertAd(String zoneId){
		assertEquals(VservAdActivity.class, top().getClass());
		assertEquals(zoneId, top().getIntent().getStringExtra("zoneId"));
	}

	@Test
	public void startAdThenGameThenExitAdThenFinish() throws Exception{
		launch();
		assertAd("YOUR_ZONE_ID");
		app.step("Close");
		assertEquals(MainActivity.class, top().getClass());
		// Back on the game leads to the exit ad; closing that empties the stack, and release is
		// expected once over the whole run.
		app.step("back");
		assertAd("YOUR_ZONE_ID_END");
		app.step("Close");
		assertNull(top());
		assertEquals(1, logged("VservManager", "release"));
	}

	@Test
	public void startAfterCountSkipsTheFirstStarts() throws Exception{
		// With startAfterCount_start at 2, the first two launches go straight to the game and the
		// third shows the start ad, so the count is kept between launches.
		launch("startAfterCount_start", "2");
		assertEquals(MainActivity.class, top().getClass());
		launch();
		assertEquals(MainActivity.class, top().getClass());
		launch();
		assertAd("YOUR_ZONE_ID");
	}

	@Test
	public void blockAdsFlagOfEachTypeBlocksTheStartAd() throws Exception{
		String[][] flags = {{"boolean", "true"}, {"int", "7"}, {"String", "no"}, {"float", "1.5"}, {"long", "9"}};
		for(String[] flag : flags){
			// clear() drops the previous pass's value, so stopPreAd holds one type at a time; each
			// stored value equals its row's compare value, which blocks the ad.
			SharedPreferences.Editor editor = preferences("showAds").edit().clear();
			switch(flag[0]){
				case "boolean": editor.putBoolean("stopPreAd", true); break;
				case "int": editor.putInt("stopPreAd", 7); break;
				case "String": editor.putString("stopPreAd", "no"); break;
				case "float": editor.putFloat("stopPreAd", 1.5f); break;
				default: editor.putLong("stopPreAd", 9L);
			}
			editor.commit();
			launch("blockAds_start", "true", "flagDataType_start", flag[0], "flagValueToCompare_start", flag[1]);
			assertEquals(flag[0], MainActivity.class, top().getClass());
			// Only the compare value changes, blockAds_start and the data type staying set; false
			// or 8 no longer matches, so the ad shows.
			launch("flagValueToCompare_start", flag[0].equals("boolean") ? "false" : "8");
			assertAd("YOUR_ZONE_ID");
		}
	}

	@Test
	public void blockAdsWithNoFlagFollowsShowAdsOnNoFlags() throws Exception{
		launch("blockAds_start", "true", "showAdsOnNoFlags_start", "false");
		assertEquals(MainActivity.class, top().getClass());
		launch("showAdsOnNoFlags_start", "true");
		assertAd("YOUR_ZONE_ID");
	}

	@Test
	public void mccExclusionByFullCodeAndByPrefix() throws Exception{
		// With operator 310260, both the full code and its prefix 310 exclude the start ad; 234
		// matches neither.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
		launch("mccExclusionList_start", "404,310260");
		assertEquals(MainActivity.class, top().getClass());
		launch("mccExclusionList_start", "404,310");
		assertEquals(MainActivity.class, top().getClass());
		launch("mccExclusionList_start", "404,234");
		assertAd("YOUR_ZONE_ID");
	}

	@Test
	public void noConnectionDialogRetriesAndCloses() throws Exception{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Offline with viewMandatory, the wrapper stays on top with a dialog instead of an ad, and
		// back does not get past it.
		launch("viewMandatory", "true");
		assertEquals(VservServiceManager.class, top().getClass());
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		app.step("back");
		assertEquals(VservServiceManager.class, top().getClass());
		
		// Retry while still offline shows a new dialog from the same builder; once online, Retry
		// goes on to the ad.
		app.step("Retry");
		AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(second != first && second.isShowing());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		app.step("Retry");
		assertAd("YOUR_ZONE_ID");
		
		// Offline again, Close finishes the wrapper and leaves no activity.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		app.step("Close");
		assertNull(top());
	}
}
