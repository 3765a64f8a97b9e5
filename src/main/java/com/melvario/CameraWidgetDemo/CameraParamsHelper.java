/*
 * Empty class; implementing CameraConstants gives it unqualified access to those names.
 */
package com.melvario.CameraWidgetDemo;

public class CameraParamsHelper implements CameraConstants {
}
