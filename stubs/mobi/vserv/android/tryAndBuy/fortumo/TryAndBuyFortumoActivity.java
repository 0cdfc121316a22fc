/*
 * Stand-in for vserv's try-and-buy screen for the Fortumo store (not served here): the app's own trial
 * gate, whose rules hold for every store.
 */
package mobi.vserv.android.tryAndBuy.fortumo;

import com.bravaro.junglecastleboy.mobi.vserv.android.tryAndBuy.TryAndBuyManagerActivity;

public class TryAndBuyFortumoActivity extends TryAndBuyManagerActivity{
}
