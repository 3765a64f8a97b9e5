/*
 * Declares an empty public class with no fields or methods.
 */
package com.melvario.CameraWidgetDemo;

public class CameraWidgetSpy {
}
