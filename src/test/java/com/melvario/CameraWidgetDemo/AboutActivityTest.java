/*
 * Checks that the about screen, after a full create, start and resume, has a text view as the
 * first child of its content frame, and that its text mentions "live preview".
 */
package com.melvario.CameraWidgetDemo;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsTheAboutText() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The cast only holds while the text view is the direct root of the content view; wrapping
		// it in a layout would make this line throw.
		TextView text = (TextView) content.getChildAt(0);
		assertTrue(text.getText().toString().contains("live preview"));
	}
}
