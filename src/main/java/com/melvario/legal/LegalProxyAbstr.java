/*
 * Forwards each static call unchanged to Legal, giving other packages one entry point for the EULA
 * and hosts-file checks. The class is abstract and cannot be instantiated. Because the methods are
 * static and final, subclasses reach them through their own name but cannot hide them.
 */
package com.melvario.legal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public abstract class LegalProxyAbstr {

	public static final boolean needToShow(Activity activity) {
		return Legal.needToShow(activity);
	}

	public static final boolean needToShow(Context context) {
		return Legal.needToShow(context);
	}

	public static final boolean show(Activity activity, ILegalCallback callback) {
		return Legal.show(activity, callback);
	}

	public static final boolean checkHostsFile(final Context context) {
		return Legal.checkHostsFile(context);
	}

	public static final AlertDialog.Builder getEulaDialog(Activity activity) {
		return Legal.getEulaDialog(activity);
	}

	public static final void showHostsFileToast(final Context context) {
		Legal.showHostsFileToast(context);
	}

	public static final void showHostsFileDialog(final Activity activity) {
		Legal.showHostsFileDialog(activity);
	}
}
