/*
 * Stand-in for the AdMob SDK's banner view (ad service, not rebuilt): an empty view that never has
 * an ad; a requested fresh ad fails at once and its listener is told so.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	private AdListener mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeywords(String keywords) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public boolean hasAd() {
		return false;
	}

	public void requestFreshAd() {
		if (mListener != null)
			mListener.onFailedToReceiveRefreshedAd(this);
	}
}
