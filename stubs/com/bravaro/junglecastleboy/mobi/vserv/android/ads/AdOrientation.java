/*
 * Stand-in for vserv's ad SDK (an ad service, not rebuilt here): the orientations an ad can ask for.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.ads;

public enum AdOrientation{
	LANDSCAPE, PORTRAIT
}
