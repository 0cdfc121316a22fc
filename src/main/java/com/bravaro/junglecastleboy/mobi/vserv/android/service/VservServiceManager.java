/*
 * An Activity that runs a monetization and tracking flow around the host game: a start phase
 * before MainActivity is launched, and an end phase afterwards. onCreate builds a fixed config
 * Bundle. It then starts a smart reward or calls showPendingScreen, which may launch a try-and-buy
 * or donate screen for a result. Each result handler, or the path where nothing is shown,
 * continues in initializeTrackers, which starts the SDKs and reads server-side overrides from
 * preferences. onResume calls runAdFlow once every pending start step reports done; runAdFlow
 * shows the start ad or launches MainActivity, and later shows the exit ad, Apptentive or the
 * rater before finish(). The string adPhase ("start" or "end"), the Enabled flags and the Done
 * flags are the state all these methods share.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.appsflyer.AppsFlyerLib;
import com.apptentive.android.sdk.Apptentive;
import com.apsalar.sdk.Apsalar;
import com.bugsense.trace.BugSenseHandler;
import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.bravaro.junglecastleboy.MainActivity;
import com.bravaro.junglecastleboy.mobi.vserv.android.ads.AdOrientation;
import com.bravaro.junglecastleboy.mobi.vserv.android.ads.AdPosition;
import com.bravaro.junglecastleboy.mobi.vserv.android.ads.VservManager;
import com.bravaro.junglecastleboy.mobi.vserv.android.donate.DonationActivity;
import com.bravaro.junglecastleboy.mobi.vserv.android.trackingengine.VservTrackingManager;
import com.bravaro.junglecastleboy.mobi.vserv.android.tryAndBuy.TryAndBuyManagerActivity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.mobileapptracker.MobileAppTracker;
import com.widdit.lockScreenShell.HomeBaseBootstrap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import mobi.vserv.android.SmartRewardManager;
import mobi.vserv.android.donate.amazon.DonationAmazonActivity;
import mobi.vserv.android.donate.fortumo.DonationFortumoActivity;
import mobi.vserv.android.donate.nokia.DonationNokiaActivity;
import mobi.vserv.android.donate.samsung.DonationSamsungActivity;
import mobi.vserv.android.eula.TermsAndConditionSettings;
import mobi.vserv.android.eula.VservTAndCActivity;
import mobi.vserv.android.tryAndBuy.amazon.TryAndBuyAmazonActivity;
import mobi.vserv.android.tryAndBuy.fortumo.TryAndBuyFortumoActivity;
import mobi.vserv.android.tryAndBuy.nokia.TryAndBuyNokiaActivity;
import mobi.vserv.android.tryAndBuy.samsung.TryAndBuySamsungActivity;

import net.hockeyapp.android.CrashManager;
import net.mz.callflakessdk.core.CallFlakes;

import org.codechimp.apprater.AmazonMarket;
import org.codechimp.apprater.AppRater;
import org.codechimp.apprater.GoogleMarket;
import org.codechimp.apprater.LocalBroadcastManager;

/**
 * The whole flow lives in instance fields of one Activity, so a recreated instance loses them.
 * onCreate treats any non-null savedInstanceState as a restore and goes straight to the end phase.
 * finish() then skips the session-end calls for the SDKs that only the start phase opens.
 */
public class VservServiceManager extends Activity{

	/**
	 * Both contexts are set to this in onCreate. appContext launches MainActivity, builds the
	 * no-network dialog and reads the package manager and connectivity service. hostContext is
	 * only used for the terms Intent.
	 */
	private Context hostContext;
	private Context appContext;
	/**
	 * Every value is a string. Flags go through Boolean.parseBoolean, so anything but "true" in
	 * any letter case counts as false. Counts go through Integer.parseInt, which throws
	 * NumberFormatException on non-digits. A missing key returns null from getString, and the
	 * .equals calls on such values would throw.
	 */
	public Bundle vservConfigBundle;
	
	/**
	 * Starts false and is set only in initializeTrackers, and only when the config value "vserv"
	 * is true; the preference then decides, with the config as default. Until then runAdFlow
	 * treats ads as off, and onActivityResult ignores request 888.
	 */
	public boolean vserv;
	/**
	 * initializeTrackers sets this and showAdOnlyAtExit from the "adposition" preference when
	 * present, otherwise from the config. runAdFlow skips the exit ad when this is true and skips
	 * the start ad when showAdOnlyAtExit is true.
	 */
	public boolean showAdOnlyAtStart = false;
	public boolean showAdOnlyAtExit = false;
	
	/**
	 * These three mirror what the 557 result last saved through TermsAndConditionSettings; the
	 * stored settings remain the source, since each branch reloads the count before saving.
	 */
	private int askMeLaterCount = 0;
	private boolean askMeLaterLimitReached = false;
	private boolean termsAccepted = false;
	
	/**
	 * The try-and-buy, donate, smartReward, homeBase and callFlakes flags are set once in
	 * onCreate. The remaining flags are set again from the config on every initializeTrackers
	 * call, so they read false until its first call.
	 */
	private boolean flurryEnabled = false;
	private boolean appRaterEnabled = false;
	private boolean callFlakesEnabled = false;
	private boolean homeBaseWidditEnabled = false;
	private boolean crittercismEnabled = false;
	private boolean hockeyAppEnabled = false;
	private boolean apsalarEnabled = false;
	private boolean googleAnalyticsEnabled = false;
	private boolean bugSenseEnabled = false;
	private boolean tryAndBuyEnabled = false;
	private boolean tryAndBuyAmazonEnabled = false;
	private boolean tryAndBuySamsungEnabled = false;
	private boolean tryAndBuyNokiaEnabled = false;
	private boolean tryAndBuyFortumoEnabled = false;
	private boolean donateEnabled = false;
	private boolean donateAmazonEnabled = false;
	private boolean donateSamsungEnabled = false;
	private boolean donateNokiaEnabled = false;
	private boolean donateFortumoEnabled = false;
	private boolean vservTrackingEnabled = false;
	private boolean hasOffersEnabled = false;
	private boolean appsFlyerEnabled = false;
	private boolean apptentiveEnabled = false;
	private boolean smartRewardEnabled = false;
	/**
	 * Set just before Apptentive.engage, so engage runs at most once per instance. If engage
	 * throws, the next end-phase pass goes to processApprater instead of retrying it.
	 */
	private boolean apptentiveEngaged = false;
	/**
	 * Set in initializeTrackers and never cleared. When it stays false, the 888 start result
	 * launches MainActivity and finishes at once. When true, this activity stays alive for the end
	 * phase.
	 */
	private boolean trackingOrAdsEnabled = false;
	
	/**
	 * Only "start" and "end" are used. runAdFlow moves it to "end" when the start ad is skipped or
	 * already done, and onCreate sets "end" on a restore. Only the 222 result on a restored
	 * instance sets it back to "start".
	 */
	private String adPhase = "start";
	/**
	 * Both are set only by the 888 result. On the next pass runAdFlow sees them and moves on
	 * instead of showing the same phase's ad again.
	 */
	private boolean startPhaseDone = false;
	private boolean endPhaseDone = false;
	private boolean restoredFromState = false;
	
	
	/**
	 * The Done flags are cleared when a screen is launched and set again in onActivityResult or
	 * when the screen is skipped. onResume waits on them. A screen that another one takes
	 * precedence over is never launched, so nothing is pending for it.
	 */
	private boolean tryAndBuyManagerDone = true;
	private boolean donateDone = true;
	private boolean donateAmazonDone = true;
	private boolean donateSamsungDone = true;
	private boolean donateNokiaDone = true;
	
	/**
	 * Package-private and starting false, unlike the other Done flags, so classes in this package
	 * can set it. In this class only the restored-instance 222 result sets it. onCreate starts a
	 * smart reward only while it is false.
	 */
	boolean smartRewardDone = false;
	private boolean tryAndBuyAmazonDone = true;
	private boolean tryAndBuySamsungDone = true;
	private boolean tryAndBuyNokiaDone = true;
	/**
	 * Both are set together: true once the terms were accepted earlier or the user already chose
	 * ask-me-later, true again after either answer to request 557, and false while the terms
	 * screen is open. onResume waits on each one whose feature is enabled.
	 */
	private boolean callFlakesAccepted = false;
	private boolean homeBaseAccepted = false;
	private boolean tryAndBuyFortumoDone = true;
	private boolean donateFortumoDone = true;
	
	/**
	 * Null until initializeTrackers runs with hasOffers on in the start phase. runAdFlow checks
	 * for null, so a failed init only skips session measurement.
	 */
	public MobileAppTracker mobileAppTracker = null;
	
	/**
	 * Non-null only when onCreate started a smart reward. The 222 result forwards to it and
	 * otherwise treats the instance as restored.
	 */
	private SmartRewardManager smartRewardManager;
	
	
	// XORs each character of the string with the key, repeating the key as needed
	private static String xorWithKey(String s, String key) {
	  // Returns null for null input. Character i is combined with key character i % key.length().
	  // With a 5-character s and a 3-character key, positions 0 to 4 use key characters 0, 1, 2,
	  // 0, 1. Applying it twice with the same key gives back the input. Both license keys are
	  // URL-decoded and then passed through this with the package name as key.
	  if(s!=null) {
	    StringBuffer buffer = new StringBuffer();
	    for(int i = 0; i < s.length(); i++)
	      buffer.append((char)(s.charAt(i)^key.charAt(i%key.length())));
	  
	    return buffer.toString();
	  }
	  return null;
	}
	
	private boolean smartRewardStarted = false;
	/**
	 * Called from onResume once its gate passes, and from initializeTrackers for the first pass
	 * after a smart reward. Each call acts on the current phase only: in start it shows the start
	 * ad or launches MainActivity; in end it shows the exit ad or moves to Apptentive, the rater
	 * or finish.
	 */
	final void runAdFlow(){
			if(hasOffersEnabled){
				// This runs on every start-phase pass, not once. Repeated onResume calls before
				// the phase advances each measure a session.
				if(adPhase.equals("start") && mobileAppTracker != null){
					mobileAppTracker.setReferralSources(this);
					mobileAppTracker.measureSession();
				}	
			}
			
			// The first pass after a finished smart reward only sets smartRewardStarted and then
			// falls through to the checks below. Later start-phase passes made before the start ad
			// is done return early; an answer to the CallFlakes or HomeBase terms makes the next
			// pass the first again. This keeps repeated onResume calls from starting the flow again.
			if(adPhase.equals("start") && smartRewardEnabled && smartRewardDone && !smartRewardStarted) {
				smartRewardStarted = true;
			} else if(adPhase.equals("start") && !startPhaseDone 
					&& smartRewardEnabled && smartRewardDone && smartRewardStarted) {
				return;
			}
			
			// Nothing to do while the CallFlakes or HomeBase terms are still pending after a smart reward
			if(!(adPhase.equals("start") && smartRewardEnabled && smartRewardDone 
					&& smartRewardStarted && (callFlakesEnabled && !callFlakesAccepted || homeBaseWidditEnabled && !homeBaseAccepted))) {
				if(adPhase.equals("start") ){
					// The order of this test matters. shouldShowAd decrements a stored counter,
					// and the || stops before it whenever an earlier test already skips the ad, so
					// the counter only moves on passes that could show one. For example, with
					// startPhaseDone true after the start ad, the counter is not touched.
					if(!vserv || showAdOnlyAtExit || startPhaseDone || !shouldShowAd()){
						// Switching to "end" before launching means the next onResume, after
						// MainActivity returns, runs the exit branch.
						adPhase = "end";
						launchMainActivity();
					}else{
						VservManager vservManager = VservManager.getInstance(this);
						
						// Caching for the exit ad is turned off when the two phase orientations
						// differ. It is on only when they match, ads are not limited to the start,
						// and both phases use the same zone. Otherwise it is turned off without
						// naming a position.
						if(!vservConfigBundle.getString("screenOrientation_start").equals(vservConfigBundle.getString("screenOrientation_end"))){
							vservManager.setCacheNextAd(false, AdPosition.END);
						}else{
							if(!showAdOnlyAtStart && vservConfigBundle.getString("zoneId").equals(vservConfigBundle.getString("zoneId_end"))){
								vservManager.setCacheNextAd(true, AdPosition.END);	
							}else{
								vservManager.setCacheNextAd(false);
							}
						}
						
						vservManager.setShowAt(AdPosition.START);
						// Only the exact strings "landscape" and "portrait" pick an orientation.
						// Any other value, such as the configured "App Based", uses the displayAd
						// overload without one.
						if(vservConfigBundle.getString("screenOrientation_start").equals("landscape")){
							vservManager.displayAd(vservConfigBundle.getString("zoneId"),AdOrientation.LANDSCAPE);
						}else if(vservConfigBundle.getString("screenOrientation_start").equals("portrait")){
							vservManager.displayAd(vservConfigBundle.getString("zoneId"),AdOrientation.PORTRAIT);
						}else{
							vservManager.displayAd(vservConfigBundle.getString("zoneId"));
						}
					}
				}else if(adPhase.equals("end")){
					
					// The exit ad is skipped when ads are off, limited to the start, already
					// shown, or shouldShowAd declines. In that case the exit goes to Apptentive
					// once if enabled, then to the rater. processApprater finishes the activity
					// when the rater is off.
					if(!vserv || showAdOnlyAtStart || endPhaseDone || !shouldShowAd()){
						if(apptentiveEnabled && !apptentiveEngaged){
							try{
								apptentiveEngaged = true;
								final boolean didShow = Apptentive.engage(this, "AppWrapper_Exit");
								// When Apptentive shows its interaction, nothing else happens in
								// this pass. The next end-phase pass finds apptentiveEngaged set
								// and goes to processApprater.
								if(!didShow){
									processApprater();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						} else{
							processApprater();
						}	
					}else{
						VservManager vservManager = VservManager.getInstance(this);
						
						vservManager.setShowAt(AdPosition.END);
						// With matching orientations the exit ad picks the overload exactly as the
						// start ad does. With differing ones it always passes an AdOrientation,
						// which stays null for values other than "landscape" and "portrait".
						if(vservConfigBundle.getString("screenOrientation_start").equals(vservConfigBundle.getString("screenOrientation_end"))){
							if(vservConfigBundle.getString("screenOrientation_end").equals("landscape")){
								vservManager.displayAd(vservConfigBundle.getString("zoneId_end"), AdOrientation.LANDSCAPE);
							}else if(vservConfigBundle.getString("screenOrientation_end").equals("portrait")){
								vservManager.displayAd(vservConfigBundle.getString("zoneId_end"), AdOrientation.PORTRAIT);
							}else{
								vservManager.displayAd(vservConfigBundle.getString("zoneId_end"));
							}
						}else{
							AdOrientation adOrientation = null;
							if(vservConfigBundle.getString("screenOrientation_end").equals("landscape")){
								adOrientation = AdOrientation.LANDSCAPE;
							}else if(vservConfigBundle.getString("screenOrientation_end").equals("portrait")){
								adOrientation = AdOrientation.PORTRAIT;
							}
							
							vservManager.displayAd(vservConfigBundle.getString("zoneId_end"), adOrientation);
						}
					}
					
				}
			}
	}
	
	/**
	 * Starts the host game's MainActivity through appContext, which is this activity. The caller
	 * decides whether this activity stays behind it.
	 */
	private void launchMainActivity(){
		Intent appIntent = new Intent(appContext, MainActivity.class);
		appContext.startActivity(appIntent);
	}
	
	/**
	 * Runs from onCreate when no smart reward is started, and from the restored-instance 222
	 * result. Each branch that launches a screen clears its Done flag first, so onResume holds the
	 * flow until the matching onActivityResult sets it again. Paths that launch nothing call
	 * initializeTrackers themselves.
	 */
	final void showPendingScreen(){		
		// Try-and-buy is only offered in the start phase, and it takes precedence over donate.
		// Donate is offered here only in the start phase with donateShowAt "1"; otherwise the
		// start goes on to initializeTrackers, and finish() shows the exit screen. Among the
		// variants, the first enabled one wins: amazon, samsung, nokia, fortumo, then the generic
		// manager.
		if((tryAndBuyEnabled || tryAndBuyAmazonEnabled || tryAndBuySamsungEnabled
					|| tryAndBuyNokiaEnabled || tryAndBuyFortumoEnabled)&& adPhase.equals("start")){
			if(tryAndBuyAmazonEnabled){
				tryAndBuyAmazonDone = false;
				
				Bundle tryAndBuyBundle = new Bundle();
				// The boolean options go through Boolean.parseBoolean, and promoText is
				// URL-decoded only when non-empty. If decoding fails, the key is left out of the
				// Bundle instead of passing the raw text.
				tryAndBuyBundle.putBoolean("showBuySceenForFreeTrial",Boolean.parseBoolean(vservConfigBundle.getString("showBuySceenForFreeTrial")));
				tryAndBuyBundle.putBoolean("useCloudSave",Boolean.parseBoolean(vservConfigBundle.getString("useCloudSave")));
				tryAndBuyBundle.putBoolean("signinMandatory",Boolean.parseBoolean(vservConfigBundle.getString("signinMandatory")));
				tryAndBuyBundle.putString("freeSessions", vservConfigBundle.getString("freeSessions"));
				tryAndBuyBundle.putString("freeDays", vservConfigBundle.getString("freeDays"));
				tryAndBuyBundle.putString("sku_amazon", vservConfigBundle.getString("sku_amazon"));
				if(!TextUtils.isEmpty(vservConfigBundle.getString("promoText"))){
					try {
						tryAndBuyBundle.putString("promoText", URLDecoder.decode(vservConfigBundle.getString("promoText"),"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				tryAndBuyBundle.putString("freePlayText", "Try the App");
				tryAndBuyBundle.putString("buyText", "Buy the App");
				
				Intent tryAndBuyIntent = new Intent(this, TryAndBuyAmazonActivity.class);
				tryAndBuyIntent.putExtras(tryAndBuyBundle);
				// onActivityResult matches this request code to tryAndBuyAmazonDone. There, only
				// RESULT_OK with isAllowedToPlay true goes on to initializeTrackers; every other
				// outcome finishes the activity.
				startActivityForResult(tryAndBuyIntent, 333);
			}else if(tryAndBuySamsungEnabled){
				tryAndBuySamsungDone = false;
				
				Bundle tryAndBuyBundle = new Bundle();
				tryAndBuyBundle.putBoolean("showBuySceenForFreeTrial",Boolean.parseBoolean(vservConfigBundle.getString("showBuySceenForFreeTrial")));
				tryAndBuyBundle.putString("freeSessions", vservConfigBundle.getString("freeSessions"));
				tryAndBuyBundle.putString("freeDays", vservConfigBundle.getString("freeDays"));
				// Carries the same free-trial settings as the other variants, but with the two
				// samsung item ids instead of a SKU and no cloud-save or sign-in flags.
				tryAndBuyBundle.putString("itemGroupId_samsung",  vservConfigBundle.getString("itemGroupId_samsung"));
				tryAndBuyBundle.putString("itemId_samsung", vservConfigBundle.getString("itemId_samsung"));
				if(!TextUtils.isEmpty(vservConfigBundle.getString("promoText"))){
					try {
						tryAndBuyBundle.putString("promoText", URLDecoder.decode(vservConfigBundle.getString("promoText"),"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				tryAndBuyBundle.putString("freePlayText", "Try the App");
				tryAndBuyBundle.putString("buyText", "Buy the App");
				
				Intent tryAndBuyIntent = new Intent(this, TryAndBuySamsungActivity.class);
				tryAndBuyIntent.putExtras(tryAndBuyBundle);
				startActivityForResult(tryAndBuyIntent, 444);
			}else if(tryAndBuyNokiaEnabled){
				tryAndBuyNokiaDone = false;
				
				Bundle tryAndBuyBundle = new Bundle();
				tryAndBuyBundle.putBoolean("showBuySceenForFreeTrial",Boolean.parseBoolean(vservConfigBundle.getString("showBuySceenForFreeTrial")));
				tryAndBuyBundle.putString("freeSessions", vservConfigBundle.getString("freeSessions"));
				tryAndBuyBundle.putString("freeDays", vservConfigBundle.getString("freeDays"));
				// This variant passes only the nokia product id beside the shared trial fields.
				// Its result comes back under request 555 and sets tryAndBuyNokiaDone.
				tryAndBuyBundle.putString("productId_nokia",  vservConfigBundle.getString("productId_nokia"));
				if(!TextUtils.isEmpty(vservConfigBundle.getString("promoText"))){
					try {
						tryAndBuyBundle.putString("promoText", URLDecoder.decode(vservConfigBundle.getString("promoText"),"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				tryAndBuyBundle.putString("freePlayText", "Try the App");
				tryAndBuyBundle.putString("buyText", "Buy the App");
				
				Intent tryAndBuyIntent = new Intent(this, TryAndBuyNokiaActivity.class);
				tryAndBuyIntent.putExtras(tryAndBuyBundle);
				startActivityForResult(tryAndBuyIntent, 555);
			} else if(tryAndBuyFortumoEnabled){
				tryAndBuyFortumoDone = false;
				
				Bundle tryAndBuyBundle = new Bundle();
				tryAndBuyBundle.putBoolean("showBuySceenForFreeTrial",Boolean.parseBoolean(vservConfigBundle.getString("showBuySceenForFreeTrial")));
				tryAndBuyBundle.putString("freeSessions", vservConfigBundle.getString("freeSessions"));
				tryAndBuyBundle.putString("freeDays", vservConfigBundle.getString("freeDays"));
				// The fortumo variant needs four service strings copied straight from the config
				// without decoding. Its result comes back under request 666.
				tryAndBuyBundle.putString("serviceId",  vservConfigBundle.getString("serviceId"));
				tryAndBuyBundle.putString("inAppSecretId",  vservConfigBundle.getString("inAppSecretId"));
				tryAndBuyBundle.putString("productName",  vservConfigBundle.getString("productName"));
				tryAndBuyBundle.putString("displayString",  vservConfigBundle.getString("displayString"));				
				
				if(!TextUtils.isEmpty(vservConfigBundle.getString("promoText"))){
					try {
						tryAndBuyBundle.putString("promoText", URLDecoder.decode(vservConfigBundle.getString("promoText"),"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				tryAndBuyBundle.putString("freePlayText", "Try the App");
				tryAndBuyBundle.putString("buyText", "Buy the App");
				
				Intent tryAndBuyIntent = new Intent(this, TryAndBuyFortumoActivity.class);
				tryAndBuyIntent.putExtras(tryAndBuyBundle);
				startActivityForResult(tryAndBuyIntent, 666);
			}			
			else{
				// Reached when only the generic tryAndBuy flag is on. Unlike the variants, it
				// passes a product id and a license key.
				tryAndBuyManagerDone = false;
				
				String appLicenseKey = null;
				// If decoding throws, appLicenseKey stays null and xorWithKey returns null, so the
				// screen receives a null key.
				try {
					appLicenseKey = URLDecoder.decode(vservConfigBundle.getString("appLicenseKey"),"UTF-8");
				} catch (UnsupportedEncodingException e1) {
				}
				appLicenseKey = xorWithKey(appLicenseKey,getPackageName());
				
				Bundle tryAndBuyBundle = new Bundle();
				tryAndBuyBundle.putBoolean("showBuySceenForFreeTrial",Boolean.parseBoolean(vservConfigBundle.getString("showBuySceenForFreeTrial")));
				tryAndBuyBundle.putBoolean("useCloudSave",Boolean.parseBoolean(vservConfigBundle.getString("useCloudSave")));
				tryAndBuyBundle.putBoolean("signinMandatory",Boolean.parseBoolean(vservConfigBundle.getString("signinMandatory")));
				tryAndBuyBundle.putString("freeSessions", vservConfigBundle.getString("freeSessions"));
				tryAndBuyBundle.putString("freeDays", vservConfigBundle.getString("freeDays"));
				tryAndBuyBundle.putString("productId", vservConfigBundle.getString("productId"));
				tryAndBuyBundle.putString("appLicenseKey", appLicenseKey);
				if(!TextUtils.isEmpty(vservConfigBundle.getString("promoText"))){
					try {
						tryAndBuyBundle.putString("promoText", URLDecoder.decode(vservConfigBundle.getString("promoText"),"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				tryAndBuyBundle.putString("freePlayText", "Try the App");
				tryAndBuyBundle.putString("buyText", "Buy the App");
				
				Intent tryAndBuyIntent = new Intent(this, TryAndBuyManagerActivity.class);
				tryAndBuyIntent.putExtras(tryAndBuyBundle);
				startActivityForResult(tryAndBuyIntent, 999);
			}
		}else if((donateEnabled || donateAmazonEnabled || donateSamsungEnabled || donateNokiaEnabled || donateFortumoEnabled) && vservConfigBundle.getString("donateShowAt").equals("1") && adPhase.equals("start")){
			if(donateAmazonEnabled){
				donateAmazonDone = false;
				
				SharedPreferences donatePrefsAmazon = getSharedPreferences("vserv_donatePrefernce", Context.MODE_PRIVATE);
				if(!donatePrefsAmazon.getBoolean("dontShowDonateScreenAgain", false)){
					if(!donatePrefsAmazon.getBoolean("isDonated", false)){
						// These parse the config each time. Outside the fortumo branch, a
						// non-numeric value throws out of this method, and in onCreate that is
						// swallowed silently.
						int donateSessionsCountConfig = Integer.parseInt(vservConfigBundle.getString("donateSessionsCount"));
						int donateDaysCountConfig = Integer.parseInt(vservConfigBundle.getString("donateDaysCount"));
						int donateStopAfterCountConfig = Integer.parseInt(vservConfigBundle.getString("donateStopAfterCount"));
						
						// A configured stop-after of 0 is turned into -1, which the decrement
						// below skips, so the screen can recur without limit. For example, config
						// "2" allows two showings: stored 2 becomes 1, then 0, and 0 blocks
						// further showings.
						if (donateStopAfterCountConfig == 0) {
							donateStopAfterCountConfig = -1;
						}
						
						// firstUsedTime is stamped on the first check and then kept. It is removed
						// only after a showing when the configured session count is 0, so the day
						// wait starts again.
						if(!donatePrefsAmazon.contains("firstUsedTime")){
							donatePrefsAmazon.edit().putLong("firstUsedTime", System.currentTimeMillis()).commit();
						}
						
						// Stored values win over config defaults. Only donateSessionsCount and
						// donateStopAfterCount are ever written, so donateDaysCount always comes
						// from the config.
						int donateSessionsCount = donatePrefsAmazon.getInt("donateSessionsCount", donateSessionsCountConfig);
						int donateDaysCount = donatePrefsAmazon.getInt("donateDaysCount", donateDaysCountConfig);
						int donateStopAfterCount = donatePrefsAmazon.getInt("donateStopAfterCount", donateStopAfterCountConfig);
						
						// Shown when sessions are used up, more than donateDaysCount days have
						// passed since firstUsedTime, and showings remain. Example with sessions
						// "3" and days "2": three checks write 2, 1 and 0 through the else branch.
						// The fourth shows the screen if over 172,800,000 ms have passed, then
						// resets the count to 3, and firstUsedTime stays, so later showings come
						// every fourth check.
						if(donateSessionsCount <= 0  && (System.currentTimeMillis() - donatePrefsAmazon.getLong("firstUsedTime", System.currentTimeMillis())) > (long)donateDaysCount * 24 * 60 * 60 * 1000 && donateStopAfterCount != 0){
							SharedPreferences.Editor editor = donatePrefsAmazon.edit();
							// This commit stores the reduced stop-after count at once. The commit
							// below writes the session reset or the firstUsedTime removal from the
							// same editor.
							if (donateStopAfterCount != -1) {
								donateStopAfterCount--;
								editor.putInt("donateStopAfterCount", donateStopAfterCount).commit();
							}
							
							if(Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")) > 0){
								editor.putInt("donateSessionsCount", Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")));
							}
							else{
								editor.remove("firstUsedTime");
							}
							
							editor.commit();
							
							Bundle donateBundle = new Bundle();
							donateBundle.putString("donateSKU_amazon", vservConfigBundle.getString("donateSKU_amazon"));
							donateBundle.putBoolean("donateAllowUserToDisable",Boolean.parseBoolean(vservConfigBundle.getString("donateAllowUserToDisable")));
							if(!TextUtils.isEmpty(vservConfigBundle.getString("donatePromoText"))){
								try {
									donateBundle.putString("donatePromoText", URLDecoder.decode(vservConfigBundle.getString("donatePromoText"),"UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							// The "<amount>" text is passed as-is; the donation screen receives it
							// unchanged.
							donateBundle.putString("donateText", "Donate<amount>to the Developer");
							if(vservConfigBundle.getString("donateShowAt").equals("1")){
								donateBundle.putString("continueText", "Continue to the App");
							}else{
								donateBundle.putString("continueText", "Exit");
							}
							
							donateBundle.putString("dontShowScreenText", "Don't show this screen again");
							
							Intent donateIntent = new Intent(this, DonationAmazonActivity.class);
							donateIntent.putExtras(donateBundle);
							// Within showPendingScreen the phase is already "start" here, so this
							// branch always starts the screen for result 334. onActivityResult
							// then sets donateAmazonDone and continues to initializeTrackers.
							if(adPhase.equals("start")){
								startActivityForResult(donateIntent, 334);
							}else{
								startActivity(donateIntent);
							}
						}else{
							// Not shown this time: the flag goes back to done, and one session is
							// used up only when the config count is positive. Then
							// initializeTrackers runs when donate is set for the start.
							donateAmazonDone = true;
							if(Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")) > 0){
								donatePrefsAmazon.edit().putInt("donateSessionsCount", donateSessionsCount - 1).commit();
							}
							if(vservConfigBundle.getString("donateShowAt").equals("1")){
								initializeTrackers();
							}
						}
					}else{
						// Already donated, or the user chose not to see the screen again: nothing
						// is shown and the start flow goes straight on.
						donateAmazonDone = true;
						if(vservConfigBundle.getString("donateShowAt").equals("1")){
							initializeTrackers();
						}
					}
				}else{
					donateAmazonDone = true;
					if(vservConfigBundle.getString("donateShowAt").equals("1")){
						initializeTrackers();
					}
				}
			}else if(donateSamsungEnabled){
				donateSamsungDone = false;
				
				SharedPreferences donatePrefsSamsung = getSharedPreferences("vserv_donatePrefernce", Context.MODE_PRIVATE);
				if(!donatePrefsSamsung.getBoolean("dontShowDonateScreenAgain", false)){
					if(!donatePrefsSamsung.getBoolean("isDonated", false)){
						int donateSessionsCountConfig = Integer.parseInt(vservConfigBundle.getString("donateSessionsCount"));
						int donateDaysCountConfig = Integer.parseInt(vservConfigBundle.getString("donateDaysCount"));
						int donateStopAfterCountConfig = Integer.parseInt(vservConfigBundle.getString("donateStopAfterCount"));
						
						if (donateStopAfterCountConfig == 0) {
							donateStopAfterCountConfig = -1;
						}
						
						if(!donatePrefsSamsung.contains("firstUsedTime")){
							donatePrefsSamsung.edit().putLong("firstUsedTime", System.currentTimeMillis()).commit();
						}
						
						int donateSessionsCount = donatePrefsSamsung.getInt("donateSessionsCount", donateSessionsCountConfig);
						int donateDaysCount = donatePrefsSamsung.getInt("donateDaysCount", donateDaysCountConfig);
						int donateStopAfterCount = donatePrefsSamsung.getInt("donateStopAfterCount", donateStopAfterCountConfig);
						
						if(donateSessionsCount <= 0  && (System.currentTimeMillis() - donatePrefsSamsung.getLong("firstUsedTime", System.currentTimeMillis())) > (long)donateDaysCount * 24 * 60 * 60 * 1000 && donateStopAfterCount != 0){
							SharedPreferences.Editor editor = donatePrefsSamsung.edit();
							if (donateStopAfterCount != -1) {
								donateStopAfterCount--;
								editor.putInt("donateStopAfterCount", donateStopAfterCount).commit();
							}
							
							if(Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")) > 0){
								editor.putInt("donateSessionsCount", Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")));
							}
							else{
								editor.remove("firstUsedTime");
							}
							
							editor.commit();
							
							Bundle donateBundle = new Bundle();
							donateBundle.putString("donateItemGroupId_samsung", vservConfigBundle.getString("donateItemGroupId_samsung"));
							donateBundle.putString("donateItemId_samsung", vservConfigBundle.getString("donateItemId_samsung"));
							donateBundle.putBoolean("donateAllowUserToDisable",Boolean.parseBoolean(vservConfigBundle.getString("donateAllowUserToDisable")));
							if(!TextUtils.isEmpty(vservConfigBundle.getString("donatePromoText"))){
								try {
									donateBundle.putString("donatePromoText", URLDecoder.decode(vservConfigBundle.getString("donatePromoText"),"UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							donateBundle.putString("donateText", "Donate<amount>to the Developer");
							if(vservConfigBundle.getString("donateShowAt").equals("1")){
								donateBundle.putString("continueText", "Continue to the App");
							}else{
								donateBundle.putString("continueText", "Exit");
							}
							
							donateBundle.putString("dontShowScreenText", "Don't show this screen again");
							
							Intent donateIntent = new Intent(this, DonationSamsungActivity.class);
							donateIntent.putExtras(donateBundle);
							if(adPhase.equals("start")){
								startActivityForResult(donateIntent, 445);
							}else{
								startActivity(donateIntent);
							}
						}else{
							donateSamsungDone = true;
							if(Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")) > 0){
								donatePrefsSamsung.edit().putInt("donateSessionsCount", donateSessionsCount - 1).commit();
							}
							if(vservConfigBundle.getString("donateShowAt").equals("1")){
								initializeTrackers();
							}
						}
					}else{
						donateSamsungDone = true;
						if(vservConfigBundle.getString("donateShowAt").equals("1")){
							initializeTrackers();
						}
					}
				}else{
					donateSamsungDone = true;
					if(vservConfigBundle.getString("donateShowAt").equals("1")){
						initializeTrackers();
					}
				}
			}else if(donateNokiaEnabled){
				donateNokiaDone = false;
				
				SharedPreferences donatePrefsNokia = getSharedPreferences("vserv_donatePrefernce", Context.MODE_PRIVATE);
				if(!donatePrefsNokia.getBoolean("dontShowDonateScreenAgain", false)){
					if(!donatePrefsNokia.getBoolean("isDonated", false)){
						int donateSessionsCountConfig = Integer.parseInt(vservConfigBundle.getString("donateSessionsCount"));
						int donateDaysCountConfig = Integer.parseInt(vservConfigBundle.getString("donateDaysCount"));
						int donateStopAfterCountConfig = Integer.parseInt(vservConfigBundle.getString("donateStopAfterCount"));
						
						if (donateStopAfterCountConfig == 0) {
							donateStopAfterCountConfig = -1;
						}
						
						if(!donatePrefsNokia.contains("firstUsedTime")){
							donatePrefsNokia.edit().putLong("firstUsedTime", System.currentTimeMillis()).commit();
						}
						
						int donateSessionsCount = donatePrefsNokia.getInt("donateSessionsCount", donateSessionsCountConfig);
						int donateDaysCount = donatePrefsNokia.getInt("donateDaysCount", donateDaysCountConfig);
						int donateStopAfterCount = donatePrefsNokia.getInt("donateStopAfterCount", donateStopAfterCountConfig);
						
						if(donateSessionsCount <= 0  && (System.currentTimeMillis() - donatePrefsNokia.getLong("firstUsedTime", System.currentTimeMillis())) > (long)donateDaysCount * 24 * 60 * 60 * 1000 && donateStopAfterCount != 0){
							SharedPreferences.Editor editor = donatePrefsNokia.edit();
							if (donateStopAfterCount != -1) {
								donateStopAfterCount--;
								editor.putInt("donateStopAfterCount", donateStopAfterCount).commit();
							}
							
							if(Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")) > 0){
								editor.putInt("donateSessionsCount", Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")));
							}
							else{
								editor.remove("firstUsedTime");
							}
							
							editor.commit();
							
							Bundle donateBundle = new Bundle();
							donateBundle.putString("donateProductId_nokia", vservConfigBundle.getString("donateProductId_nokia"));
							donateBundle.putBoolean("donateAllowUserToDisable",Boolean.parseBoolean(vservConfigBundle.getString("donateAllowUserToDisable")));
							if(!TextUtils.isEmpty(vservConfigBundle.getString("donatePromoText"))){
								try {
									donateBundle.putString("donatePromoText", URLDecoder.decode(vservConfigBundle.getString("donatePromoText"),"UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							donateBundle.putString("donateText", "Donate<amount>to the Developer");
							if(vservConfigBundle.getString("donateShowAt").equals("1")){
								donateBundle.putString("continueText", "Continue to the App");
							}else{
								donateBundle.putString("continueText", "Exit");
							}
							
							donateBundle.putString("dontShowScreenText", "Don't show this screen again");
							
							Intent donateIntent = new Intent(this, DonationNokiaActivity.class);
							donateIntent.putExtras(donateBundle);
							if(adPhase.equals("start")){
								startActivityForResult(donateIntent, 556);
							}else{
								startActivity(donateIntent);
							}
						}else{
							donateNokiaDone = true;
							if(Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")) > 0){
								donatePrefsNokia.edit().putInt("donateSessionsCount", donateSessionsCount - 1).commit();
							}
							if(vservConfigBundle.getString("donateShowAt").equals("1")){
								initializeTrackers();
							}
						}
					}else{
						donateNokiaDone = true;
						if(vservConfigBundle.getString("donateShowAt").equals("1")){
							initializeTrackers();
						}
					}
				}else{
					donateNokiaDone = true;
					if(vservConfigBundle.getString("donateShowAt").equals("1")){
						initializeTrackers();
					}
				}
				
			} else if(donateFortumoEnabled){
				// This is the only donate branch wrapped in a try. An exception anywhere inside is
				// printed, and the method returns without calling initializeTrackers.
				try {
					donateFortumoDone = false;
					
					SharedPreferences donatePrefsFortumo = getSharedPreferences("vserv_donatePrefernce", Context.MODE_PRIVATE);
					if(!donatePrefsFortumo.getBoolean("dontShowDonateScreenAgain", false)){
						if(!donatePrefsFortumo.getBoolean("isDonated", false)){
							int donateSessionsCountConfig = Integer.parseInt(vservConfigBundle.getString("donateSessionsCount"));
							int donateDaysCountConfig = Integer.parseInt(vservConfigBundle.getString("donateDaysCount"));
							int donateStopAfterCountConfig = Integer.parseInt(vservConfigBundle.getString("donateStopAfterCount"));
							
							if (donateStopAfterCountConfig == 0) {
								donateStopAfterCountConfig = -1;
							}
							
							if(!donatePrefsFortumo.contains("firstUsedTime")){
								donatePrefsFortumo.edit().putLong("firstUsedTime", System.currentTimeMillis()).commit();
							}
							
							int donateSessionsCount = donatePrefsFortumo.getInt("donateSessionsCount", donateSessionsCountConfig);
							int donateDaysCount = donatePrefsFortumo.getInt("donateDaysCount", donateDaysCountConfig);
							int donateStopAfterCount = donatePrefsFortumo.getInt("donateStopAfterCount", donateStopAfterCountConfig);
							
							if(donateSessionsCount <= 0  && (System.currentTimeMillis() - donatePrefsFortumo.getLong("firstUsedTime", System.currentTimeMillis())) > (long)donateDaysCount * 24 * 60 * 60 * 1000 && donateStopAfterCount != 0){
								SharedPreferences.Editor editor = donatePrefsFortumo.edit();
								if (donateStopAfterCount != -1) {
									donateStopAfterCount--;
									editor.putInt("donateStopAfterCount", donateStopAfterCount).commit();
								}
								
								if(Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")) > 0){
									editor.putInt("donateSessionsCount", Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")));
								}
								else{
									editor.remove("firstUsedTime");
								}
								
								editor.commit();
								
								Bundle donateBundle = new Bundle();
								donateBundle.putString("donateServiceId",vservConfigBundle.getString("donateServiceId"));
								donateBundle.putString("donateInAppSecretId",vservConfigBundle.getString("donateInAppSecretId"));
								donateBundle.putString("donateProductName",vservConfigBundle.getString("donateProductName"));
								donateBundle.putString("donateDisplayString",vservConfigBundle.getString("donateDisplayString"));
								donateBundle.putBoolean("donateAllowUserToDisable",Boolean.parseBoolean(vservConfigBundle.getString("donateAllowUserToDisable")));
								if(!TextUtils.isEmpty(vservConfigBundle.getString("donatePromoText"))){
									try {
										donateBundle.putString("donatePromoText", URLDecoder.decode(vservConfigBundle.getString("donatePromoText"),"UTF-8"));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
								donateBundle.putString("donateText", "Donate<amount>to the Developer");
								if(vservConfigBundle.getString("donateShowAt").equals("1")){
									donateBundle.putString("continueText", "Continue to the App");
								}else{
									donateBundle.putString("continueText", "Exit");
								}
								
								donateBundle.putString("dontShowScreenText", "Don't show this screen again");
								
								Intent donateIntent = new Intent(this, DonationFortumoActivity.class);
								donateIntent.putExtras(donateBundle);
								if(adPhase.equals("start")){
									startActivityForResult(donateIntent, 667);
								}else{
									startActivity(donateIntent);
								}
							}else{
								donateFortumoDone = true;
								if(Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")) > 0){
									donatePrefsFortumo.edit().putInt("donateSessionsCount", donateSessionsCount - 1).commit();
								}
								if(vservConfigBundle.getString("donateShowAt").equals("1")){
									initializeTrackers();
								}
							}
						}else{
							donateFortumoDone = true;
							if(vservConfigBundle.getString("donateShowAt").equals("1")){
								initializeTrackers();
							}
						}
					}else{
						donateFortumoDone = true;
						if(vservConfigBundle.getString("donateShowAt").equals("1")){
							initializeTrackers();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				// Only the generic donate flag is on, so the work goes to showDonateScreen, which
				// the exit path in finish() also uses.
				showDonateScreen();
			}		
		}else{
			// With no try-and-buy and no start-time donate, the flow goes straight on to
			// initializeTrackers.
			initializeTrackers();
		}
	}
	
	/**
	 * Shared by the generic start-time donate (donateShowAt "1") and by finish() for exit donate
	 * (donateShowAt "2"). It uses the same counter rules as the other donate branches. It adds a
	 * license key passed through xorWithKey with the package name.
	 */
	private void showDonateScreen(){
		donateDone = false;
		
		SharedPreferences donatePrefs = getSharedPreferences("vserv_donatePrefernce", Context.MODE_PRIVATE);
		if(!donatePrefs.getBoolean("dontShowDonateScreenAgain", false)){
			if(!donatePrefs.getBoolean("isDonated", false)){
				int donateSessionsCountConfig = Integer.parseInt(vservConfigBundle.getString("donateSessionsCount"));
				int donateDaysCountConfig = Integer.parseInt(vservConfigBundle.getString("donateDaysCount"));
				int donateStopAfterCountConfig = Integer.parseInt(vservConfigBundle.getString("donateStopAfterCount"));
				
				if (donateStopAfterCountConfig == 0) {
					donateStopAfterCountConfig = -1;
				}
				
				if(!donatePrefs.contains("firstUsedTime")){
					donatePrefs.edit().putLong("firstUsedTime", System.currentTimeMillis()).commit();
				}
				
				int donateSessionsCount = donatePrefs.getInt("donateSessionsCount", donateSessionsCountConfig);
				int donateDaysCount = donatePrefs.getInt("donateDaysCount", donateDaysCountConfig);
				int donateStopAfterCount = donatePrefs.getInt("donateStopAfterCount", donateStopAfterCountConfig);
				
				if(donateSessionsCount <= 0  && (System.currentTimeMillis() - donatePrefs.getLong("firstUsedTime", System.currentTimeMillis())) > (long)donateDaysCount * 24 * 60 * 60 * 1000 && donateStopAfterCount != 0){
					SharedPreferences.Editor editor = donatePrefs.edit();
					if (donateStopAfterCount != -1) {
						donateStopAfterCount--;
						editor.putInt("donateStopAfterCount", donateStopAfterCount).commit();
					}
					
					if(Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")) > 0){
						editor.putInt("donateSessionsCount", Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")));
					}
					else{
						editor.remove("firstUsedTime");
					}
					
					editor.commit();
					
					String appLicenseKeyDonate = null;
					try {
						appLicenseKeyDonate = URLDecoder.decode(vservConfigBundle.getString("donateAppLicenseKey"),"UTF-8");
					} catch (UnsupportedEncodingException e1) {
					}
					appLicenseKeyDonate = xorWithKey(appLicenseKeyDonate,getPackageName());
					
					Bundle donateBundle = new Bundle();
					donateBundle.putString("donateProductId", vservConfigBundle.getString("donateProductId"));
					donateBundle.putString("donateAppLicenseKey", appLicenseKeyDonate);
					donateBundle.putBoolean("donateAllowUserToDisable",Boolean.parseBoolean(vservConfigBundle.getString("donateAllowUserToDisable")));
					if(!TextUtils.isEmpty(vservConfigBundle.getString("donatePromoText"))){
						try {
							donateBundle.putString("donatePromoText", URLDecoder.decode(vservConfigBundle.getString("donatePromoText"),"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					donateBundle.putString("donateText", "Donate<amount>to the Developer");
					// When reached from finish() with donateShowAt "2", the button text becomes
					// "Exit".
					if(vservConfigBundle.getString("donateShowAt").equals("1")){
						donateBundle.putString("continueText", "Continue to the App");
					}else{
						donateBundle.putString("continueText", "Exit");
					}
					
					donateBundle.putString("dontShowScreenText", "Don't show this screen again");
					
					Intent donateIntent = new Intent(this, DonationActivity.class);
					donateIntent.putExtras(donateBundle);
					// In the start phase the result returns under request 777 and continues the
					// flow. Otherwise the screen is started without a result, because this
					// activity is finishing.
					if(adPhase.equals("start")){
						startActivityForResult(donateIntent, 777);
					}else{
						startActivity(donateIntent);
					}
				}else{
					donateDone = true;
					if(Integer.parseInt(vservConfigBundle.getString("donateSessionsCount")) > 0){
						donatePrefs.edit().putInt("donateSessionsCount", donateSessionsCount - 1).commit();
					}
					if(vservConfigBundle.getString("donateShowAt").equals("1")){
						initializeTrackers();
					}
				}
			}else{
				donateDone = true;
				if(vservConfigBundle.getString("donateShowAt").equals("1")){
					initializeTrackers();
				}
			}
		}else{
			donateDone = true;
			if(vservConfigBundle.getString("donateShowAt").equals("1")){
				initializeTrackers();
			}
		}
	}
	
	/**
	 * Runs once the pending start screens are resolved. It may open the terms screen, reads the
	 * server-side overrides, sets the tracker flags, and starts each start-phase SDK. When a smart
	 * reward has finished and the flow has not yet started, it finally calls runAdFlow.
	 */
	private void initializeTrackers(){
		// By Java precedence this reads as: either CallFlakes or HomeBase enabled, in the start
		// phase. Earlier acceptance or an earlier ask-me-later counts as an answer for both.
		// Otherwise both flags drop to false and the terms screen opens for request 557, which
		// blocks onResume until answered.
		if(callFlakesEnabled && adPhase.equals("start") || homeBaseWidditEnabled && adPhase.equals("start")) {
			TermsAndConditionSettings tncSettings = new TermsAndConditionSettings(this);
			if(tncSettings.isUserAccepted() || tncSettings.isUserAskMeLater()) {
				callFlakesAccepted = true;	
				homeBaseAccepted = true;
			} else {
				callFlakesAccepted = false;
				homeBaseAccepted = false;
				Intent termsConditionIntent = 
						new Intent(hostContext, VservTAndCActivity.class);  
				termsConditionIntent.putExtra("callFlakes", callFlakesEnabled);
				termsConditionIntent.putExtra("homeBaseWiddit", homeBaseWidditEnabled);
				startActivityForResult(termsConditionIntent, 557);
			}
		} 
		
		// The fetcher is started only in the start phase, and only when the config turns the ad
		// feature on.
		if(Boolean.parseBoolean(vservConfigBundle.getString("vserv")) && adPhase.equals("start")){
			VservConfigFetcher fetcher = new VservConfigFetcher(this);
			fetcher.start();
		}
		
		SharedPreferences configPreferences = getSharedPreferences("get_config_prefrence", Context.MODE_PRIVATE);
		
		// When the config value is false, vserv stays false whatever the preference holds. When
		// true, the stored "117" boolean decides, and the config value is used only when that key
		// is absent.
		if(Boolean.parseBoolean(vservConfigBundle.getString("vserv"))){
			vserv = configPreferences.getBoolean("117",Boolean.parseBoolean(vservConfigBundle.getString("vserv")));
		}
		
		// Stored adposition overrides the config: 1 gives ads only at start, 2 only at exit, 3
		// both. Absent (-1) falls back to the config. Any other stored value leaves both fields as
		// they were.
		int adPosition = configPreferences.getInt("adposition", -1);
		
		if(adPosition != -1){
			if(adPosition == 1){
				showAdOnlyAtStart = true;
				showAdOnlyAtExit = false;
			}
			else if(adPosition == 2){
				showAdOnlyAtStart = false;
				showAdOnlyAtExit = true;
			}
			else if(adPosition == 3){
				showAdOnlyAtStart = false;
				showAdOnlyAtExit = false;
			}
		}else{
			showAdOnlyAtStart = Boolean.parseBoolean(vservConfigBundle.getString("showAdOnlyAtStart"));
			showAdOnlyAtExit = Boolean.parseBoolean(vservConfigBundle.getString("showAdOnlyAtExit"));
		}
		
		flurryEnabled = Boolean.parseBoolean(vservConfigBundle.getString("flurry"));
		appRaterEnabled = Boolean.parseBoolean(vservConfigBundle.getString("apprater"));
		crittercismEnabled = Boolean.parseBoolean(vservConfigBundle.getString("critercism"));
		bugSenseEnabled = Boolean.parseBoolean(vservConfigBundle.getString("bugsense"));
		googleAnalyticsEnabled = Boolean.parseBoolean(vservConfigBundle.getString("googleanalytics"));
		apsalarEnabled = Boolean.parseBoolean(vservConfigBundle.getString("apsalar"));
		hockeyAppEnabled = Boolean.parseBoolean(vservConfigBundle.getString("hockeyapp"));
		vservTrackingEnabled = Boolean.parseBoolean(vservConfigBundle.getString("vservTracking"));
		hasOffersEnabled = Boolean.parseBoolean(vservConfigBundle.getString("hasOffers"));
		appsFlyerEnabled = Boolean.parseBoolean(vservConfigBundle.getString("appsFlyer"));
		apptentiveEnabled = Boolean.parseBoolean(vservConfigBundle.getString("apptentive"));
		
		
		// Becomes true if the exit ad may run or any of the four listed trackers is on. For
		// example, vserv true with showAdOnlyAtStart false sets it, so after the start ad the
		// activity is kept for the exit.
		if((vserv && !showAdOnlyAtStart)
				|| flurryEnabled
				|| appRaterEnabled
				|| bugSenseEnabled
				|| googleAnalyticsEnabled){
			trackingOrAdsEnabled = true;
		}
		
		// Each SDK start has its own try, so one failing library only prints its trace and the
		// rest still start. All of them run only in the start phase.
		try{
			if(flurryEnabled && adPhase.equals("start")){
				FlurryAgent.onStartSession(this, vservConfigBundle.getString("flurryKey"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			if(crittercismEnabled && adPhase.equals("start")){
				final CrittercismConfig config = new CrittercismConfig();
				config.setLogcatReportingEnabled(true);
				Crittercism.initialize(this, vservConfigBundle.getString("critercismKey"),config); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			if(bugSenseEnabled && adPhase.equals("start")){
				BugSenseHandler.initAndStartSession(getApplicationContext(), vservConfigBundle.getString("bugsenseKey"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			if(hockeyAppEnabled && adPhase.equals("start")){
				CrashManager.register(this, vservConfigBundle.getString("hockeyappKey"), new CrashReportListener(this));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			if(apsalarEnabled && adPhase.equals("start")){
				Apsalar.startSession(this,vservConfigBundle.getString("apsalarKey"),vservConfigBundle.getString("apsalarSecret")); 
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try {
			if(vservTrackingEnabled && adPhase.equals("start")) {
				VservTrackingManager.process(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(hasOffersEnabled && adPhase.equals("start")) {
				// mobileAppTracker is assigned only after init succeeds. runAdFlow uses it for
				// session measurement on start passes.
				MobileAppTracker.init(this, vservConfigBundle.getString("advertiserId"), vservConfigBundle.getString("conversionKey"));
				mobileAppTracker = MobileAppTracker.getInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(appsFlyerEnabled && adPhase.equals("start")) {
				AppsFlyerLib.setAppsFlyerKey(vservConfigBundle.getString("developerKey"));
				AppsFlyerLib.sendTracking(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// After a smart reward, runAdFlow gets its first start pass from here. onResume also calls
		// runAdFlow, and the smartRewardStarted check there keeps the two from both starting the
		// flow.
		if(!smartRewardStarted && adPhase.equals("start") && smartRewardEnabled && smartRewardDone){
			runAdFlow();
		}
	
	}
	
	/**
	 * Decides for the current phase in three steps: the start-after countdown, the host-preference
	 * block flag, then the network operator exclusion list. The first step writes to preferences,
	 * so each call that reaches it counts as one use.
	 */
	@SuppressLint("InlinedApi")
	private boolean shouldShowAd() {
		
		String startAfterCountKey = "startAfterCount_start";
		String blockAdsKey = "blockAds_start";
		
		if(adPhase.equals("end")){
			startAfterCountKey = "startAfterCount_end";
			blockAdsKey = "blockAds_end";
		}
		
		int startAfterCountConfig = 0;
		
		// An empty or non-numeric config value counts as 0, so there is no countdown.
		if(!TextUtils.isEmpty(vservConfigBundle.getString(startAfterCountKey)) && TextUtils.isDigitsOnly(vservConfigBundle.getString(startAfterCountKey))){
			startAfterCountConfig = Integer.parseInt(vservConfigBundle.getString(startAfterCountKey));
		}
		
		SharedPreferences startAfterCountPreferences;
		
		// From API level 11 the counter file opens with MODE_MULTI_PROCESS, so other processes'
		// writes are re-read; older versions use MODE_PRIVATE.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			startAfterCountPreferences = getSharedPreferences("vserv_startAfterCount", Context.MODE_MULTI_PROCESS);
		}else{
			startAfterCountPreferences = getSharedPreferences("vserv_startAfterCount", Context.MODE_PRIVATE);	
		}
		
		// The countdown is stored per phase key and starts from the config value. With config "2":
		// the first call stores 1 and returns false, the second stores 0 and returns false, and
		// from the third on the checks below run. Nothing here resets it.
		int startAfterCount = startAfterCountPreferences.getInt(startAfterCountKey, startAfterCountConfig);
		
		if(startAfterCount > 0){
			SharedPreferences.Editor editor = startAfterCountPreferences.edit();
			startAfterCount--;
			editor.putInt(startAfterCountKey, startAfterCount).commit();
			
			return false;
		}
		
		boolean isMccExcluded = false;
		
		// When blocking is on for this phase, a flag in the host app's own preference file
		// decides. isFire true means the ad is blocked.
		if(Boolean.parseBoolean(vservConfigBundle.getString(blockAdsKey))){
			String preferenceName;
			String flagName;
			String flagDataType;
			String flagValueToCompare;
			String showAdsOnNoFlags;
			
			if(adPhase.equals("start")){
				preferenceName = vservConfigBundle.getString("preferenceName_start");
				flagName = vservConfigBundle.getString("flagName_start");
				flagDataType = vservConfigBundle.getString("flagDataType_start");
				flagValueToCompare = vservConfigBundle.getString("flagValueToCompare_start");
				showAdsOnNoFlags = vservConfigBundle.getString("showAdsOnNoFlags_start");
			}else{
				preferenceName = vservConfigBundle.getString("preferenceName_end");
				flagName = vservConfigBundle.getString("flagName_end");
				flagDataType = vservConfigBundle.getString("flagDataType_end");
				flagValueToCompare = vservConfigBundle.getString("flagValueToCompare_end");
				showAdsOnNoFlags = vservConfigBundle.getString("showAdsOnNoFlags_end");
			}
			
			SharedPreferences preferences;
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				preferences = getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
			}else{
				preferences = getSharedPreferences(preferenceName, Context.MODE_PRIVATE);	
			}
			
			boolean isFire = false;
			
			// The stored flag is compared by the configured type; an unknown type leaves isFire
			// false, so the ad is not blocked. With the config defaults, type "boolean" and value
			// "true", a stored stopPreAd of true blocks the start ad. A String flag that is stored
			// empty never blocks.
			if(preferences.contains(flagName)){
				if(flagDataType.equalsIgnoreCase("boolean")){
					boolean dataValueToCompare = Boolean.parseBoolean(flagValueToCompare);
					if(preferences.getBoolean(flagName, false) == dataValueToCompare){
						isFire = true;
					}
				}else if(flagDataType.equalsIgnoreCase("int")){
					int dataValueToCompare = Integer.parseInt(flagValueToCompare);
					if(preferences.getInt(flagName, 0) == dataValueToCompare){
						isFire = true;
					}
				}else if(flagDataType.equalsIgnoreCase("String")){
					String value = preferences.getString(flagName, "");
					if(value.length() > 0){
						if(value.equals(flagValueToCompare)){
							isFire = true;
						}
					}
				}else if(flagDataType.equalsIgnoreCase("float")){
					float dataValueToCompare = Float.parseFloat(flagValueToCompare);
					if(preferences.getFloat(flagName, 0) == dataValueToCompare){
						isFire = true;
					}
				}else if(flagDataType.equalsIgnoreCase("long")){
					long dataValueToCompare = Long.parseLong(flagValueToCompare);
					if(preferences.getLong(flagName, 0) == dataValueToCompare){
						isFire = true;
					}
				}
			}else{
				// A flag that is not stored at all blocks the ad unless showAdsOnNoFlags is
				// "true".
				if(Boolean.parseBoolean(showAdsOnNoFlags)){
					isFire = false;
				}else{
					isFire = true;
				}
			}
			
			if(isFire){
				return false;
			}
		}
		
		// The comma-separated list is matched against the network operator string, by equality or
		// prefix. For example, with list "123,456" and operator "12345", the prefix "123" matches,
		// so the ad is excluded. An empty list, an empty operator, or any exception leaves the ad
		// allowed.
		try{
			String mccExclusionListConfigKey = adPhase.equals("end") ? "mccExclusionList_end" : "mccExclusionList_start";
			String mccExclusionListConfig = vservConfigBundle.getString(mccExclusionListConfigKey);
			if(!TextUtils.isEmpty(mccExclusionListConfig)){
				 TelephonyManager  tel= (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				 String networkOperator = tel.getNetworkOperator();
				 if(!TextUtils.isEmpty(networkOperator)){
					 String[] mccs = mccExclusionListConfig.split("\\,");
					 for(int i=0;i<mccs.length;i++){
						 if(networkOperator.equals(mccs[i])){
							 isMccExcluded = true;
							 break;
						 }else{
							 if(networkOperator.startsWith(mccs[i])){
								 isMccExcluded = true;
								 break;
							 }
						 }
					 }
				 }
			}
		}catch(Exception e){
		}
		
		if(!isMccExcluded){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reports a network only when the package holds both INTERNET and ACCESS_NETWORK_STATE and the
	 * active network is connected. Without either permission it returns false even when online.
	 * Only onResume uses it, for the viewMandatory check.
	 */
	final boolean isNetworkAvailable() {
        
        boolean has_network = false;
        PackageManager pm = appContext.getPackageManager();
        boolean internet = (pm.checkPermission("android.permission.INTERNET", getPackageName()) == PackageManager.PERMISSION_GRANTED);
        boolean network_state = (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (internet && network_state) {
    		
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                if (activeNetInfo.isConnected()) {
                    has_network = true;
                }
            }
            
        }
        
        return has_network;
    }
	
	public static void showLog(String message){
		Log.d("TryAndBuy", message);
	}
	
	/**
	 * super.finish() runs first, then cleanup. Flurry and BugSense sessions end only in the end
	 * phase of a non-restored instance, matching the start phase in which they were opened. The ad
	 * manager is released whenever vserv is set. The exit donate screen checks only the generic
	 * donate flag.
	 */
	@Override
	public void finish() {
		super.finish();
		
		if(adPhase.equals("end")){
			if(flurryEnabled && !restoredFromState){
				FlurryAgent.onEndSession(this);
			}			
			if(bugSenseEnabled && !restoredFromState){
				BugSenseHandler.closeSession(this);
			}	
		}
		if(vserv){
			VservManager vservManager = VservManager.getInstance(this);
			vservManager.release(this);
		}
		
		if(donateEnabled && vservConfigBundle.getString("donateShowAt").equals("2")){
			showDonateScreen();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Each request code matches one screen launched by this class. The handler marks that step
		// done, then continues the flow or finishes. Unknown codes are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		
		// A start-ad result marks the start done. If nothing needs the end phase, MainActivity is
		// launched and this activity finishes at once. Otherwise the next onResume moves to the
		// end phase and launches MainActivity.
		if (vserv && requestCode == 888) {
			if (adPhase.equals("start")) {
				startPhaseDone = true;

				if (!trackingOrAdsEnabled) {
					launchMainActivity();
					finish();
				}
			} else {
				if (vserv) {
					endPhaseDone = true;
				}

				// After the exit ad, the activity finishes unless the rater or Apptentive still
				// has a turn. In that case the next end-phase runAdFlow sees endPhaseDone and goes
				// to them.
				if (!appRaterEnabled && !apptentiveEnabled) {
					finish();
				}
			}
		} else if (requestCode == 999) {
			// Any try-and-buy result clears the pending flag. Continuing needs RESULT_OK plus
			// isAllowedToPlay true; a cancel, a missing Intent or a false flag finishes the
			// activity.
			tryAndBuyManagerDone = true;

			if (resultCode == RESULT_OK) {
				if (data != null
						&& data.getBooleanExtra("isAllowedToPlay", false)) {
					initializeTrackers();
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else if (requestCode == 333) {
			tryAndBuyAmazonDone = true;

			if (resultCode == RESULT_OK) {
				if (data != null
						&& data.getBooleanExtra("isAllowedToPlay", false)) {
					initializeTrackers();
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else if (requestCode == 444) {
			tryAndBuySamsungDone = true;

			if (resultCode == RESULT_OK) {
				if (data != null
						&& data.getBooleanExtra("isAllowedToPlay", false)) {
					initializeTrackers();
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else if (requestCode == 555) {
			tryAndBuyNokiaDone = true;

			if (resultCode == RESULT_OK) {
				if (data != null
						&& data.getBooleanExtra("isAllowedToPlay", false)) {
					initializeTrackers();
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else if (requestCode == 666) {
			tryAndBuyFortumoDone = true;

			if (resultCode == RESULT_OK) {
				if (data != null
						&& data.getBooleanExtra("isAllowedToPlay", false)) {
					initializeTrackers();
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else if (requestCode == 777) {
			// Donate results continue the start flow whatever the result code, but only when
			// donate is set for the start.
			donateDone = true;

			if (vservConfigBundle.getString("donateShowAt").equals("1")) {
				initializeTrackers();
			}
		} else if (requestCode == 334) {
			donateAmazonDone = true;

			if (vservConfigBundle.getString("donateShowAt").equals("1")) {
				initializeTrackers();
			}
		} else if (requestCode == 445) {
			donateSamsungDone = true;

			if (vservConfigBundle.getString("donateShowAt").equals("1")) {
				initializeTrackers();
			}
		} else if (requestCode == 556) {
			donateNokiaDone = true;

			if (vservConfigBundle.getString("donateShowAt").equals("1")) {
				initializeTrackers();
			}
		} else if (requestCode == 667) {
			donateFortumoDone = true;

			if (vservConfigBundle.getString("donateShowAt").equals("1")) {
				initializeTrackers();
			}
		} else if(requestCode == 222){
			// A live manager receives the result with no Intent data. On a restored instance no
			// manager exists, so the phase is set back to start, the reward counts as done, and
			// the pending screens run as onCreate would have run them.
			if(smartRewardManager != null){
				smartRewardManager.onSmartRewardResult(requestCode, resultCode, null);
			
			} else if(restoredFromState) {
				adPhase = "start";
				smartRewardDone = true;
				showPendingScreen();
			}
		} else if (requestCode == 557) {
			// Each accepted feature saves acceptance together with the limit flag, keeping the
			// current ask-me-later count, and then starts its SDK. Either answer lets the next
			// runAdFlow start the flow that the pending terms held after a smart reward.
			smartRewardStarted = false;
			if (resultCode == RESULT_OK) {
				TermsAndConditionSettings termsAndConditionSettings;
				if (data!= null && data.getBooleanExtra("isCallFlakes", false)) {
					termsAndConditionSettings  = new TermsAndConditionSettings(this);
					askMeLaterCount = termsAndConditionSettings.getAskMeLaterCount();
					termsAccepted = true;
					askMeLaterLimitReached = true;
					termsAndConditionSettings.saveSetting(askMeLaterCount, askMeLaterLimitReached, termsAccepted);
						
					callFlakesAccepted = true;
					new CallFlakes(this).initCallFlakes("http://www.vserv.mobi");	
				} 
				
				if (data!= null && data.getBooleanExtra("isHomeBaseWiddit", false)) {
					termsAndConditionSettings  = new TermsAndConditionSettings(this);
					askMeLaterCount = termsAndConditionSettings.getAskMeLaterCount();
					termsAccepted = true;
					askMeLaterLimitReached = true;
					termsAndConditionSettings.saveSetting(askMeLaterCount, askMeLaterLimitReached, termsAccepted);
					
					homeBaseAccepted = true;
					new HomeBaseBootstrap(this);
				}
			} else {
				// Any non-OK answer counts as ask-me-later. The third such answer (stored 2
				// becomes 3, which is over 2) sets the limit flag. Acceptance is saved as false.
				TermsAndConditionSettings termsAndConditionSettings  = new TermsAndConditionSettings(this);
				askMeLaterCount = termsAndConditionSettings.getAskMeLaterCount();
				askMeLaterCount++;
				termsAccepted = false;
				askMeLaterLimitReached = false;
				if (askMeLaterCount > 2) {
					askMeLaterLimitReached = true;
				}
				// Set even on this path, so the onResume gate is not blocked by CallFlakes or HomeBase.
				callFlakesAccepted = true;
				homeBaseAccepted = true;
				termsAndConditionSettings.saveSetting(askMeLaterCount, askMeLaterLimitReached, termsAccepted);
						
			} 
		}
	}
	
	/**
	 * Builds the config, sets the feature flags, then either starts a smart reward or goes
	 * straight to showPendingScreen. The rest of the flow runs through onResume and
	 * onActivityResult.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		hostContext = this;
			
		// A restored instance starts in the end phase, so no smart reward, try-and-buy or start
		// donate is started for it.
		if(savedInstanceState != null){
			restoredFromState = true;
		}
		
		try{
			if(restoredFromState){
				adPhase = "end"; 
			}
			
			// The config is rebuilt in code on each onCreate and is not read from the saved state.
			vservConfigBundle = new Bundle();
			vservConfigBundle.putString("serviceVersions","VS_BB_A-AN-2.2.8_W-WIN-2.6|FL_AN_3.2.2|AR_RA_1.1|CR_BT_4.0.2|GO_AN_V3|AP_AN_4.0.2|BS_BT_3.4|HA_BT_3.0.0|IAB_TNB_3.0|DN_MN_1.0.0|VS_TR_2.0.2|HO_TR_2.7|AF_TR_1.3.19|UA_UE_3.3.0|AT_UE_1.2.6|SR_UE_2.0|TNB_AZ_MN_1.0|TNB_SM_MN_1.0|TNB_NK_MN_1.0|DN_AZ_MN_1.0.0|DN_SM_MN_1.0.0|DN_NK_MN_1.0.0|CF_MN_1.0|TNB_FT_MN_9.1.2|DN_FT_MN_9.1.2");
            vservConfigBundle.putString("launcherActivityName","com/bravaro/junglecastleboy/MainActivity");
            vservConfigBundle.putString("original_permissions","INTERNET|READ_PHONE_STATE|RESTART_PACKAGES|ACCESS_NETWORK_STATE|WRITE_EXTERNAL_STORAGE|GET_ACCOUNTS|READ_EXTERNAL_STORAGE");
            vservConfigBundle.putString("gui_version","2.6");
            vservConfigBundle.putString("vserv", "true");
            vservConfigBundle.putString("configUrl", "http://localhost:8117/config.json");
            vservConfigBundle.putString("showAdOnlyAtStart", "false");
            vservConfigBundle.putString("showAdOnlyAtExit", "false");
            vservConfigBundle.putString("flurry", "false");
            vservConfigBundle.putString("apprater", "false");
            vservConfigBundle.putString("critercism", "false");
            vservConfigBundle.putString("hockeyapp", "false");
            vservConfigBundle.putString("bugsense", "false");
            vservConfigBundle.putString("apsalar", "false");
            vservConfigBundle.putString("googleanalytics", "true");
            vservConfigBundle.putString("flurryKey", "");
            vservConfigBundle.putString("critercismKey", "");
            vservConfigBundle.putString("bugsenseKey", "");
            vservConfigBundle.putString("hockeyappKey", "");
            vservConfigBundle.putString("apsalarKey", "");
            vservConfigBundle.putString("apsalarSecret","");
            
            vservConfigBundle.putString("appId", "YOUR_APP_ID");
            vservConfigBundle.putString("market", "");
            vservConfigBundle.putString("daysUntilPrompt", "");
            vservConfigBundle.putString("usesUntilPrompt", "");
            vservConfigBundle.putString("daysBeforeReminding", "");
            vservConfigBundle.putString("launchesBeforeReminding", "");
            
            vservConfigBundle.putString("zoneId", "YOUR_ZONE_ID");
	        vservConfigBundle.putString("zoneId_end", "YOUR_ZONE_ID_END");
	        vservConfigBundle.putString("viewMandatory","false");
	        
	        vservConfigBundle.putString("startAfterCount_start", "0");
	        vservConfigBundle.putString("startAfterCount_end", "0");

	        vservConfigBundle.putString("blockAds_start","false");
	        vservConfigBundle.putString("blockAds_end","false");
	        vservConfigBundle.putString("blockAdsMode_start","No");
	        vservConfigBundle.putString("blockAdsMode_end","No");
	     	
	        vservConfigBundle.putString("preferenceName_start","showAds");
	        vservConfigBundle.putString("preferenceName_end","showAds");
	        vservConfigBundle.putString("flagName_start","stopPreAd");
	        vservConfigBundle.putString("flagName_end","stopPostAd");
	        vservConfigBundle.putString("flagDataType_start","boolean");
	        vservConfigBundle.putString("flagDataType_end","boolean");
	        vservConfigBundle.putString("flagValueToCompare_start","true");
	        vservConfigBundle.putString("flagValueToCompare_end","true");
	        vservConfigBundle.putString("showAdsOnNoFlags_start","true");
	        vservConfigBundle.putString("showAdsOnNoFlags_end","true");
	        
	        vservConfigBundle.putString("mccExclusionList_start","");
	        vservConfigBundle.putString("mccExclusionList_end","");
        
            vservConfigBundle.putString("tryAndBuy", "false");
            vservConfigBundle.putString("tryAndBuy_amazon", "false");
            vservConfigBundle.putString("sku_amazon","");
            vservConfigBundle.putString("tryAndBuy_samsung", "false");
            vservConfigBundle.putString("itemGroupId_samsung","");
            vservConfigBundle.putString("itemId_samsung","");
            vservConfigBundle.putString("tryAndBuy_nokia", "false");
            vservConfigBundle.putString("productId_nokia","");
            vservConfigBundle.putString("tryAndBuy_fortumo", "false");
            vservConfigBundle.putString("serviceId","");
            vservConfigBundle.putString("inAppSecretId","");
            vservConfigBundle.putString("productName","");
            vservConfigBundle.putString("displayString","");
            vservConfigBundle.putString("freeSessions", "0");
            vservConfigBundle.putString("freeDays", "0");
            vservConfigBundle.putString("showBuySceenForFreeTrial", "true");
            vservConfigBundle.putString("promoText","Thank you for trying the app, you  may purchase the App now or after all your trials are consumed.");
            vservConfigBundle.putString("productId", "");
            vservConfigBundle.putString("appLicenseKey", "");
            vservConfigBundle.putString("useSdCard", "true");
            vservConfigBundle.putString("screenBgColor","#FFFFFF");
            vservConfigBundle.putString("promoTextColor","#3C3C3C");
            vservConfigBundle.putString("menuOptionBgColor","#EEEEEE");
            vservConfigBundle.putString("menuOptionFontColor","#3C3C3C");
            vservConfigBundle.putString("cloudSaveApiKey","YOUR_CLOUD_SAVE_API_KEY");
            vservConfigBundle.putString("useCloudSave","false");
            vservConfigBundle.putString("signinMandatory","true");
            vservConfigBundle.putString("donate_amazon", "false");
            vservConfigBundle.putString("donateSKU_amazon","");
            vservConfigBundle.putString("donate_samsung", "false");
            vservConfigBundle.putString("donateItemGroupId_samsung","");
            vservConfigBundle.putString("donateItemId_samsung","");
            vservConfigBundle.putString("donate_nokia", "false");
            vservConfigBundle.putString("donateProductId_nokia","");
            vservConfigBundle.putString("donate_fortumo", "false");
            vservConfigBundle.putString("donateServiceId","");
            vservConfigBundle.putString("donateInAppSecretId","");
            vservConfigBundle.putString("donateProductName","");
            vservConfigBundle.putString("donateDisplayString","");
            vservConfigBundle.putString("donate", "false");
            vservConfigBundle.putString("donateSessionsCount", "0");
            vservConfigBundle.putString("donateDaysCount", "0");
            vservConfigBundle.putString("donateStopAfterCount", "0");
            vservConfigBundle.putString("donateProductId", "");
            vservConfigBundle.putString("donateAppLicenseKey", "");
            vservConfigBundle.putString("donateScreenBgColor","#FFFFFF");
            vservConfigBundle.putString("donatePromoText","Thank you for using the app, if you like the app please consider donating.");
            vservConfigBundle.putString("donatePromoTextColor","#3C3C3C");
            vservConfigBundle.putString("donateMenuOptionBgColor","#EEEEEE");
            vservConfigBundle.putString("donateMenuOptionFontColor","#3C3C3C");
            vservConfigBundle.putString("donateAllowUserToDisable","true");
            vservConfigBundle.putString("donateShowAt", "1");
            vservConfigBundle.putString("screenOrientation_start", "App Based");
            vservConfigBundle.putString("screenOrientation_end", "App Based");
            vservConfigBundle.putString("vservTracking", "false");
            vservConfigBundle.putString("hasOffers", "false");
            vservConfigBundle.putString("advertiserId", "null");
            vservConfigBundle.putString("conversionKey", "null");
            
            
            vservConfigBundle.putString("appsFlyer", "false");
            vservConfigBundle.putString("developerKey", "null");
            vservConfigBundle.putString("distributionStore", "");
            vservConfigBundle.putString("urbanAirShip", "false");
            vservConfigBundle.putString("urbanAirShipGcmSenders", "");
            vservConfigBundle.putString("urbanAirShipAppKey", "");
            vservConfigBundle.putString("urbanAirShipAppSecret", "");
            vservConfigBundle.putString("urbanAirShipIsProduction", "");
            vservConfigBundle.putString("apptentive", "false");
            vservConfigBundle.putString("apptentiveApiKey", "");
            vservConfigBundle.putString("smartReward", "false");
            vservConfigBundle.putString("srSmartRewardKey", "");
            vservConfigBundle.putString("srScreenBgColor", "");
            vservConfigBundle.putString("srMessageTextColor", "");
            vservConfigBundle.putString("srButtonBgColor", "");
            vservConfigBundle.putString("srButtonTextColor", "");
            vservConfigBundle.putString("srMsisdnInputTextMessage", URLDecoder.decode("","UTF-8"));
            vservConfigBundle.putString("srThankyouTextMessage", URLDecoder.decode("","UTF-8"));
            vservConfigBundle.putString("srDeploymentStore", "");
            vservConfigBundle.putString("srTransactionId", "");
            vservConfigBundle.putString("headerimage", "");
            vservConfigBundle.putString("srAffirmationTextMessage", URLDecoder.decode("","UTF-8"));
           
    		vservConfigBundle.putString("homeBaseWiddit"
    							, "false");
    		vservConfigBundle.putString("callFlakes"
								, "false");
            
            appContext = this;
			
			tryAndBuyEnabled = Boolean.parseBoolean(vservConfigBundle.getString("tryAndBuy"));
			tryAndBuyAmazonEnabled = Boolean.parseBoolean(vservConfigBundle.getString("tryAndBuy_amazon"));
			tryAndBuySamsungEnabled = Boolean.parseBoolean(vservConfigBundle.getString("tryAndBuy_samsung"));
			tryAndBuyNokiaEnabled = Boolean.parseBoolean(vservConfigBundle.getString("tryAndBuy_nokia"));
			tryAndBuyFortumoEnabled = Boolean.parseBoolean(vservConfigBundle.getString("tryAndBuy_fortumo"));
			donateEnabled = Boolean.parseBoolean(vservConfigBundle.getString("donate"));
			donateAmazonEnabled = Boolean.parseBoolean(vservConfigBundle.getString("donate_amazon"));
			donateSamsungEnabled = Boolean.parseBoolean(vservConfigBundle.getString("donate_samsung"));
			donateNokiaEnabled = Boolean.parseBoolean(vservConfigBundle.getString("donate_nokia"));
			donateFortumoEnabled = Boolean.parseBoolean(vservConfigBundle.getString("donate_fortumo"));
			smartRewardEnabled = Boolean.parseBoolean(vservConfigBundle.getString("smartReward"));
			homeBaseWidditEnabled = Boolean.parseBoolean(vservConfigBundle.getString("homeBaseWiddit"));
			callFlakesEnabled = Boolean.parseBoolean(vservConfigBundle.getString("callFlakes"));
			
			// The smart reward runs only in a fresh start phase. A deployment store of "google
			// play", in any letter case, calls grantReward without the key; any other store passes
			// srSmartRewardKey.
			if(smartRewardEnabled && adPhase.equals("start") && !smartRewardDone){
				smartRewardManager = new SmartRewardManager(this, 
						new SmartRewardListener(this));
				smartRewardManager.setMascotImageName(vservConfigBundle.getString("headerimage"));
				smartRewardManager.setScreenBgColor(vservConfigBundle.getString("srScreenBgColor"));
				smartRewardManager.setMessageTextColor(vservConfigBundle.getString("srMessageTextColor"));
				smartRewardManager.setButtonBgColor(vservConfigBundle.getString("srButtonBgColor"));
				smartRewardManager.setButtonTextColor(vservConfigBundle.getString("srButtonTextColor"));
				smartRewardManager.setThankyouTextMessage(vservConfigBundle.getString("srThankyouTextMessage"));
				smartRewardManager.setTransactionId(vservConfigBundle.getString("srTransactionId"));
				if(vservConfigBundle.getString("srDeploymentStore").equalsIgnoreCase("google play")){
					smartRewardManager.grantReward();
				}else{
					smartRewardManager.grantReward(vservConfigBundle.getString("srSmartRewardKey"));
				}
			}else{
				showPendingScreen();
			}
			
		}catch(Exception e){
		}
	
	}

	/**
	 * Apptentive.onStop runs only in the end phase, while onStart calls Apptentive.onStart only in
	 * the start phase.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(apptentiveEnabled && adPhase.equals("end")){
			Apptentive.onStop(this);
		}
		// The rater's receiver goes with this instance, or a later session's broadcast finishes it
		// again.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(appRaterReceiver);
	}
	
	/**
	 * Back presses are consumed, so the user cannot leave this screen with back. Only the flow's
	 * own finish() calls end it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The ad flow only runs once every enabled start step reports done: smart reward, each
		// try-and-buy variant, each donate variant shown at start (donateShowAt "1"), and the
		// CallFlakes and HomeBase terms. A donate screen set for exit never holds the flow back, and
		// nothing holds it in the end phase, where a restored instance begins.
		if(adPhase.equals("end") || (!smartRewardEnabled || (smartRewardEnabled && smartRewardDone))
				&& (!tryAndBuyEnabled || (tryAndBuyEnabled && tryAndBuyManagerDone))
					&& (!tryAndBuyAmazonEnabled || (tryAndBuyAmazonEnabled && tryAndBuyAmazonDone))
					&& (!tryAndBuySamsungEnabled || (tryAndBuySamsungEnabled && tryAndBuySamsungDone))
					&& (!tryAndBuyNokiaEnabled || (tryAndBuyNokiaEnabled && tryAndBuyNokiaDone))
					&& (!tryAndBuyFortumoEnabled || (tryAndBuyFortumoEnabled && tryAndBuyFortumoDone))
					&& (!donateEnabled || (donateEnabled && (donateDone || !vservConfigBundle.getString("donateShowAt").equals("1"))))
					&& (!donateAmazonEnabled || (donateAmazonEnabled && (donateAmazonDone || !vservConfigBundle.getString("donateShowAt").equals("1"))))
					&& (!donateSamsungEnabled || (donateSamsungEnabled && (donateSamsungDone || !vservConfigBundle.getString("donateShowAt").equals("1"))))
					&& (!donateNokiaEnabled || (donateNokiaEnabled && (donateNokiaDone || !vservConfigBundle.getString("donateShowAt").equals("1"))))
					&& (!donateFortumoEnabled || (donateFortumoEnabled && (donateFortumoDone || !vservConfigBundle.getString("donateShowAt").equals("1"))))
					&& (!callFlakesEnabled || callFlakesEnabled && callFlakesAccepted)
					&& (!homeBaseWidditEnabled || homeBaseWidditEnabled && homeBaseAccepted)){
			
			// With viewMandatory on and the start ad still due, a missing network shows a dialog
			// that cannot be cancelled, instead of running the flow. The Retry and Close listeners
			// receive this activity, and Retry also receives the builder.
			if(adPhase.equals("start") && Boolean.parseBoolean(vservConfigBundle.getString("viewMandatory")) && vserv  && !showAdOnlyAtExit && !startPhaseDone && !isNetworkAvailable()){
			
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
				builder.setMessage("Data Connection Unavailable");
				builder.setCancelable(false);
				builder.setPositiveButton("Retry",new RetryClickListener(this,builder));
				builder.setNegativeButton("Close", new CloseClickListener(this));
				builder.show();
			}else{
				runAdFlow();
			}
		}
		
	}
	
	/**
	 * googleAnalyticsEnabled and apptentiveEnabled are set in initializeTrackers. So these calls
	 * happen only in onStart calls that follow it, including the first onStart when onCreate
	 * reached initializeTrackers directly.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if(googleAnalyticsEnabled && adPhase.equals("start")){
			EasyTracker.getInstance(this).activityStart(this);
		}
		
		if(apptentiveEnabled && adPhase.equals("start")){
			Apptentive.onStart(this);
		}
	}
	
	/**
	 * Tracking stops only in the end phase, pairing with activityStart in the start phase.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if(googleAnalyticsEnabled && adPhase.equals("end")){
			EasyTracker.getInstance(this).activityStop(this);
		}
	}
	
	/**
	 * Created with the activity. processApprater registers it for the "mobi.vserv.appirator"
	 * action, and onDestroy unregisters it.
	 */
	BroadcastReceiver appRaterReceiver = new AppiratorReceiver(this);
	
	/**
	 * Ends the exit path. With the rater on, it registers the receiver, picks the market (only the
	 * exact string "Google" selects the Google market) and passes four parsed counts to AppRater.
	 * Otherwise it finishes the activity directly. Non-numeric counts throw NumberFormatException
	 * here.
	 */
	public void processApprater(){
		if(appRaterEnabled){
			LocalBroadcastManager.getInstance(this).registerReceiver(appRaterReceiver,new IntentFilter("mobi.vserv.appirator"));
            if(vservConfigBundle.getString("market").equals("Google")){
                AppRater.setMarket(new GoogleMarket());
            }else{
                AppRater.setMarket(new AmazonMarket());
            }
            
            AppRater.app_launched(this,Integer.parseInt(vservConfigBundle.getString("daysUntilPrompt"))
                , Integer.parseInt(vservConfigBundle.getString("usesUntilPrompt")), Integer.parseInt(vservConfigBundle.getString("daysBeforeReminding")), Integer.parseInt(vservConfigBundle.getString("launchesBeforeReminding")));

		}else{
			finish();
		}
	}

}
