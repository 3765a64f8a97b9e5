/*
 * Static helpers shared by the camera code. They test CameraService.mSdkVersion and Build.BOARD
 * against lists from CameraConstants, format photo file names from a timestamp, inflate or
 * construct ad views, and send the user to the market to buy the paid version.
 */
package com.melvario.CameraWidgetDemo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.admob.android.ads.AdView;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

public class Utils implements CameraConstants {

	public static final boolean isSDKSpecial() {
		return SPECIAL_SDK.contains(CameraService.mSdkVersion);
	}

	public static final boolean isFlashWarn() {
		// Warns only when the SDK is on the unknown-flash list and the board is not on the
		// known-flash list.
		return isFlashUnKnownSDK() && !(FLASH_KNOWN_BOARDS.contains(Build.BOARD));
	}

	public static final boolean isFlashUnKnownSDK() {
		return FLASH_UNKNOWN_SDK.contains(CameraService.mSdkVersion);
	}

	public static final String getFileName(long dateTaken) {
        // Periods separate the time fields, so the name contains no colons.
        return DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString();
	}

	public static final View getAdViewPref(LayoutInflater inflater, ViewGroup root) {
		// With attachToRoot false, the view gets root's layout params but is not added; the caller
		// must add it.
		return inflater.inflate(R.layout.ad_layout_pref, root, false);
	}

	public static final View getMobClixView(LayoutInflater inflater, ViewGroup root) {
		return inflater.inflate(R.layout.ad_layout_mob_clix, root, false);
	}

	/**
	 * Creates a Mobclix banner view filling its parent.
	 */
	static final MobclixAdView getMobClixAdViewGeneral(Context context) {
		// Typed as the base MobclixAdView, but callers always get the XL banner subclass.
		MobclixAdView returnView = new MobclixMMABannerXLAdView(context);
		ViewGroup.LayoutParams layParams= new ViewGroup.LayoutParams(
                   ViewGroup.LayoutParams.FILL_PARENT,
                   ViewGroup.LayoutParams.FILL_PARENT);
		returnView.setLayoutParams(layParams);
		return returnView;
	}

	/** Create an AdView with all the properties we have set **/
	public static final AdView getAdViewGeneral(Context context) {
		// With a null attribute set, every property comes from code here; the keywords go to the
		// ad request.
		AdView returnView = new AdView(context, null);

		ViewGroup.LayoutParams layParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		returnView.setLayoutParams(layParams);
		returnView.setKeywords(AD_MOB_KEYWORDS);
		return returnView;
	}

	/** Check for a Samsung phone **/
	static final boolean isSamsungPhone() {
		// Compares the board with one fixed board string; any other board returns false, and
		// SettingsHelper then takes the flash-mode branch.
		return Build.BOARD.equals(SAMSUNG_BEHOLD_II_BOARD);
	}

	/**
	 * Sends the Intent to the market so the user can purchase the paid
	 * version.
	 *
	 * @param context the context needed to create the Activity
	 */
	static final void sendToMarket(Context context) {
		Intent intent = getMarketIntent();
		// NEW_TASK lets the context be something other than an Activity when starting the market
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Gets the Intent which tells the market we want to purchase the paid-version.
	 * @return the Intent to send to the market
	 */
	private static Intent getMarketIntent() {
		// Searches the market by package name; if no app handles the market scheme, startActivity
		// throws ActivityNotFoundException.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.melvario.CameraWidget"));
	}

}
