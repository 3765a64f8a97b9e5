/*
 * Stores EULA acceptance as a flag in a private shared-preferences file and shows the EULA text
 * from the app's assets in a dialog. It also scans the system hosts file for ad-server entries.
 * show() is the entry point: it returns true at once when the flag is set; otherwise it shows the
 * dialog, returns false and later reports the choice through ILegalCallback. That happens after
 * accept writes the flag or refuse finishes the activity. When checkHostsFile returns false,
 * callers can show a toast or a blocking dialog.
 */
package com.melvario.legal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class Legal {

	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
	private static final String PREFERENCES_EULA = "eula";
	private static final String EULA_FILE = "eula.txt";

	private static final String HOSTS_FAIL_MESSAGE = "WARNING: Ad blocking detected!! Remove admob" +
			" entries from your hosts file to use this app!";

	/**
	 * When true, failing to read the hosts file fails the check; the default false lets an
	 * unreadable file pass.
	 */
	public static boolean mFailOnHostsIOExc = false;

	public static final boolean needToShow(Activity activity) {
		return needToShow((Context) activity);
	}

	/**
	 * Returns true only after acceptance, which is the same flag that makes show() skip the
	 * dialog.
	 */
	public static final boolean needToShow(Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_EULA, Activity.MODE_PRIVATE);
		return preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false);
	}

	public static final boolean show(final Activity activity, final ILegalCallback callback) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA,
				Activity.MODE_PRIVATE);
		if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			AlertDialog.Builder builder = getEulaDialog(activity);
			builder.setPositiveButton(R.string.dial_eula_agree,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							accept(preferences, callback);
						}
					});
			builder.setNegativeButton(R.string.dial_eula_disagree,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							refuse(activity, callback);
						}
					});
			// Cancelling the cancelable dialog, for example with the back key, counts as refusal,
			// so the user cannot leave it without a choice.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					refuse(activity, callback);
				}
			});
			builder.create().show();
			// False means the dialog is pending, and the result arrives later through the
			// callback.
			return false;
		}
		return true;
	}

	private static void accept(SharedPreferences preferences, ILegalCallback callback) {
		// commit writes synchronously before the callback runs, so needToShow called from
		// accepted() already sees true.
		preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
		if (callback != null)
			callback.accepted();
	}

	private static void refuse(Activity activity, ILegalCallback callback) {
		// The activity is finished before declined() runs, so the callback sees it finishing.
		activity.finish();
		if (callback != null)
			callback.declined();
	}

	/**
	 * Lines are rejoined with '\n'. On IOException the dialog shows a fixed error text instead of
	 * failing, and close errors are ignored.
	 */
	private static final CharSequence loadEula(Activity activity) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets().open(EULA_FILE)));
			String line = null;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			return buffer;
		} catch (IOException e) {
			return "Error loading EULA";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The dialog is cancelable and has no buttons; callers add their own, as show() and the
	 * settings menu do.
	 */
	public static final AlertDialog.Builder getEulaDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("EULA");
		builder.setCancelable(true);
		builder.setMessage(loadEula(activity));
		return builder;
	}

	@SuppressWarnings("boxing")
	public static boolean checkHostsFile(final Context context) {
		boolean returnValue = true;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
			String buffer = null;
			while ((buffer = reader.readLine()) != null) {
				// Any line containing the substring fails the check, commented-out lines included.
				if (buffer.contains("admob")) {
					returnValue = false;
					break;
				}
			}
		} catch (IOException e) {
			if (mFailOnHostsIOExc) {
				returnValue = false;
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch ( IOException e ) {
				}
			}
		}

		return returnValue;
	}

	public static void showHostsFileToast(final Context context) {
		Toast.makeText(context, HOSTS_FAIL_MESSAGE, Toast.LENGTH_LONG).show();
	}

	public static void showHostsFileDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("EULA");
		// The dialog is not cancelable, and its only button finishes the activity.
		builder.setCancelable(false);
		builder.setMessage(HOSTS_FAIL_MESSAGE);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.show();
	}
}
