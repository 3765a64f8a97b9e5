/*
 * Tests the EULA helpers on a plain activity. While acceptance is not stored, show returns false
 * and opens the dialog; accepting stores the acceptance and calls back. A later show returns true
 * without creating a new dialog. It also checks that the EULA dialog can be cancelled and starts
 * with the asset's heading, and it checks the hosts-file toast and dialog.
 */
package com.melvario.CameraWidgetDemo;

import static com.melvario.CameraWidgetDemo.Phone.dialog;
import static com.melvario.CameraWidgetDemo.Phone.press;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.melvario.legal.ILegalCallback;
import com.melvario.legal.Legal;
import com.melvario.legal.LegalProxyAbstr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LegalTest {

	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void acceptanceIsStoredAndThenSkipsTheDialog() {
		// A one-element array lets the anonymous callback pass a value out to the test.
		final boolean[] accepted = new boolean[1];
		assertFalse(LegalProxyAbstr.needToShow(mActivity));
		assertFalse(Legal.show(mActivity, new ILegalCallback() {
			public void accepted() {
				accepted[0] = Legal.needToShow(mActivity);
			}

			public void declined() {
			}
		}));
		// Pressing the EULA's positive button runs accepted before the assert reads the flag.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(accepted[0]);
		AlertDialog eula = dialog();
		// A null callback is passed; with acceptance stored, show returns true and opens nothing,
		// since the latest dialog stays the same object.
		assertTrue(LegalProxyAbstr.show(mActivity, null));
		assertTrue(eula == dialog());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void eulaDialogIsCancelableWithTheAssetText() {
		AlertDialog eula = LegalProxyAbstr.getEulaDialog(mActivity).show();
		assertTrue(shadowOf(eula).isCancelable());
		assertTrue(shadowOf(eula).getMessage().toString().startsWith("END USER LICENSE AGREEMENT\n"));
	}

	@Test
	public void hostsFileWarnings() {
		assertTrue(LegalProxyAbstr.checkHostsFile(mActivity));
		LegalProxyAbstr.showHostsFileToast(mActivity);
		// The toast alone opens no dialog, so dialog() still returns null.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Ad blocking detected"));
		assertNull(dialog());

		// Unlike the EULA, this dialog cannot be cancelled, and its positive button finishes the
		// activity.
		LegalProxyAbstr.showHostsFileDialog(mActivity);
		assertFalse(shadowOf(dialog()).isCancelable());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(mActivity.isFinishing());
	}
}
