/*
 * Stand-in for the AdMob SDK's ad listener (ad service, not rebuilt): the callbacks the app implements.
 */
package com.admob.android.ads;

public interface AdListener {

	void onReceiveAd(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onReceiveRefreshedAd(AdView adView);

	void onFailedToReceiveRefreshedAd(AdView adView);
}
