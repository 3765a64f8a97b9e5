/*
 * Stand-in for the Mobclix SDK's ad listener (ad service, not rebuilt): the callbacks the app implements.
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {

	String keywords();

	String query();

	void onFailedLoad(MobclixAdView adView, int errorCode);

	void onSuccessfulLoad(MobclixAdView adView);

	void onCustomAdTouchThrough(MobclixAdView view, String url);
}
