/*
 * Stand-in for the Mobclix SDK's banner view (ad service, not rebuilt): an empty view with no ad.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.widget.RelativeLayout;

public class MobclixAdView extends RelativeLayout {

	public MobclixAdView(Context context) {
		super(context);
	}
}
