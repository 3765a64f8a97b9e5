/*
 * Shows the about screen from the about layout, requesting a left-icon window feature before the
 * content is set.
 */
package com.melvario.CameraWidgetDemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class AboutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.about);
	}
}
