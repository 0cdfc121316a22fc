/*
 * Stand-in for vserv's ad SDK (an ad service, not rebuilt here): where in the app an ad shows.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.ads;

public enum AdPosition{
	START, END
}
