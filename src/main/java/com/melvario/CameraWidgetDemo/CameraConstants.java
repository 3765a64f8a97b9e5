/*
 * Shared names for intent actions and extras, preference files and keys, sentinel and status
 * values, the default preview size and device lists; classes implement the interface to use them
 * unqualified.
 */
package com.melvario.CameraWidgetDemo;

import java.util.Arrays;
import java.util.List;

public interface CameraConstants {
	
	// Logs tag
	public static final String LOG_TAG = "CameraWidget";
	
	// Actions
	public static final String TAKE_PICTURE = "com.melvario.CameraWidget.TAKE_PICTURE";
	public static final String STOP_BROADCAST = "com.melvario.CameraWidget.STOP_BROADCAST";
	public static final String STOP_BROADCAST_NOTIF = "com.melvario.CameraWidget.STOP_BROADCAST_NOTIF";
	
	// Intent extras
	public static final String EXTRA_WIDGET_SIZE = "WIDGET_SIZE";
	
	public static final String EXTRA_SHOLDER_OBTAINED = "SHOLDER";
	
	public static final String EXTRA_SIZE_SMALL = "SMALL";
	public static final String EXTRA_SIZE_LARGE = "LARGE";
	
	// Constants
	public static final String STRING_DEFAULT = "DEFAULT";
	
	/**
	 * Sentinel for an unset int; the survey stores it in place of a birthdate and reads it back as
	 * missing.
	 */
	public static final int INVALID = -1;
	
	// Default preview sizes
	public static final int DEFAULT_PREVIEW_WIDTH  = 176;
	public static final int DEFAULT_PREVIEW_HEIGHT = 144;
	
	// Special boards
	public static final String SAMSUNG_GALAXY_BOARD      = "GT-I7500";
	public static final String SAMSUNG_BEHOLD_II_BOARD      = "SGH-T939";
	public static final String NEXUS_ONE_BOARD           = "mahimahi";
	
	// Notification status
	public static final int PIC_STATUS_NONE        = 0;
	public static final int PIC_STATUS_SAVING      = 1;
	public static final int PIC_STATUS_SAVING_DONE = 2;
	
	// Threading messages
	public static final int SER_PIC_MSG_SAVING_PICTURE      = 0;
	public static final int SER_PIC_MSG_SAVING_PICTURE_DONE = 1;
	public static final int THREAD_PIC_MSG_OVER             = 2;
	
	// Orientation
	public static final int ORIENTATION_UNKNOWN         = -1;
	public static final int ORIENTATION_PORTRAIT        = 0;
	public static final int ORIENTATION_LANDSCAPE       = 1;
	
	// SDKs that have special handling
	public static final List<Integer> SPECIAL_SDK = Arrays.asList(android.os.Build.VERSION_CODES.CUPCAKE);
	
	// SDKs for which we can't define camera flash is with or without
	public static final List<Integer> FLASH_UNKNOWN_SDK = Arrays.asList(android.os.Build.VERSION_CODES.CUPCAKE, android.os.Build.VERSION_CODES.DONUT); // NOTE 1.5, 1.6
	public static final List<String> FLASH_KNOWN_BOARDS = Arrays.asList(SAMSUNG_BEHOLD_II_BOARD, SAMSUNG_GALAXY_BOARD); // NOTE These boards
	
	// have flash camera
	
	// Advertisement
	public static final String AD_MOB_KEYWORDS = "camera picture pictures preview";
	public static final String MOB_CLIX_KEYWORDS = "camera,picture,pictures,preview";
	// END Advertisement
	
	// SharedPreferences
	public static final String PREFERENCES_CAMERA_ACTIVITY = "camera.activity";
	
	// Keys
	public static final String PREFERENCE_OTHER_WARNINGS = "camera.other.warn";
	
}
