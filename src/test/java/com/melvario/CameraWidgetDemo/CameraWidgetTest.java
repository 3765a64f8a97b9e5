/*
 * Tests the two widget providers. A placed widget's start view must start CameraService with that
 * widget's id and a size of SMALL or LARGE, and the settings view must open SettingsActivity.
 * buildIdleView picks a portrait or landscape idle layout, according to the default display's
 * rotation.
 */
package com.melvario.CameraWidgetDemo;

import static com.melvario.CameraWidgetDemo.Phone.app;
import static com.melvario.CameraWidgetDemo.Phone.placeWidget;
import static com.melvario.CameraWidgetDemo.Phone.widget;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.Surface;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class CameraWidgetTest {

	@Test
	public void placedWidgetsStartTheServiceWithTheirIdAndSizeAndOpenSettings() {
		// Each placed widget gets its own id from the shadow host, so each click below can be
		// matched to its widget.
		int small = placeWidget(CameraWidgetSmall.class);
		int large = placeWidget(CameraWidgetLarge.class);

		// Each click starts exactly one service, which getNextStartedService takes from the queue,
		// so the next check sees the large widget's start.
		widget(small).findViewById(R.id.startCameraService).performClick();
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(CameraService.class.getName(), start.getComponent().getClassName());
		assertEquals(small, start.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("SMALL", start.getStringExtra("WIDGET_SIZE"));

		widget(large).findViewById(R.id.startCameraService).performClick();
		start = shadowOf(app()).getNextStartedService();
		assertEquals(large, start.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("LARGE", start.getStringExtra("WIDGET_SIZE"));

		widget(large).findViewById(R.id.settings).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void idleLayoutFollowsTheDisplayRotation() {
		assertEquals(R.layout.widget_idle_small_portrait, idleLayout(true));
		assertEquals(R.layout.widget_idle_large_portrait, idleLayout(false));
		// The same calls return the landscape layouts after the rotation changes, so the rotation
		// is read each time a view is built.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertEquals(R.layout.widget_idle_small_landscape, idleLayout(true));
		assertEquals(R.layout.widget_idle_large_landscape, idleLayout(false));
	}

	/**
	 * Only the layout id of the built view is compared; widget id 1 is not checked.
	 */
	private static int idleLayout(boolean small) {
		RemoteViews views = small ? CameraWidgetSmall.buildIdleView(app(), 1)
				: CameraWidgetLarge.buildIdleView(app(), 1);
		return views.getLayoutId();
	}
}
