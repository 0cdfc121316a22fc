/*
 * Stand-in for vserv's try-and-buy screen for the Nokia store (not served here): the app's own trial
 * gate, whose rules hold for every store.
 */
package mobi.vserv.android.tryAndBuy.nokia;

import com.bravaro.junglecastleboy.mobi.vserv.android.tryAndBuy.TryAndBuyManagerActivity;

public class TryAndBuyNokiaActivity extends TryAndBuyManagerActivity{
}
