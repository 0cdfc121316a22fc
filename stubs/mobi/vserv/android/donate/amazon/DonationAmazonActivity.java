/*
 * Stand-in for vserv's donate screen for the Amazon store (not served here): the app's own donate
 * screen, whose rules hold for every store.
 */
package mobi.vserv.android.donate.amazon;

import com.bravaro.junglecastleboy.mobi.vserv.android.donate.DonationActivity;

public class DonationAmazonActivity extends DonationActivity{
}
