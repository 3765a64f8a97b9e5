/*
 * Links a legal prompt to CameraActivity: show binds a new proxy to the activity and passes it on,
 * accepting calls the activity's proceed, and declining does nothing.
 */
package com.melvario.CameraWidgetDemo;

import com.melvario.legal.ILegalCallback;
import com.melvario.legal.LegalProxyAbstr;

final class LegalProxy extends LegalProxyAbstr implements ILegalCallback {

	private CameraActivity mCamActivity;

	private LegalProxy(CameraActivity camActivity) {
		mCamActivity = camActivity;
	}

	final static boolean show(CameraActivity camActivity) {
		return show(camActivity, new LegalProxy(camActivity));
	}

	public void accepted() {
		mCamActivity.proceed();
	}

	public void declined() {

	}

}
