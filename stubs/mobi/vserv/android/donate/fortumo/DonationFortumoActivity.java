/*
 * Stand-in for vserv's donate screen for the Fortumo store (not served here): the app's own donate
 * screen, whose rules hold for every store.
 */
package mobi.vserv.android.donate.fortumo;

import com.bravaro.junglecastleboy.mobi.vserv.android.donate.DonationActivity;

public class DonationFortumoActivity extends DonationActivity{
}
