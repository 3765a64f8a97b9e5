/*
 * Stand-in for the Mobclix SDK's XL banner view (ad service, not rebuilt): an empty view with no ad.
 */
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}
}
