/*
 * Stand-in for the AdMob SDK's targeting settings (ad service, not rebuilt): keeps the birthday,
 * gender and postal code it is given and returns them.
 */
package com.admob.android.ads;

import java.util.GregorianCalendar;

public final class AdManager {

	public enum Gender {
		MALE, FEMALE
	}

	private static GregorianCalendar sBirthday;
	private static Gender sGender;
	private static String sPostalCode;

	/** Month counts from 0, as in Calendar; -1 for any part clears the birthday. */
	public static void setBirthday(int year, int month, int day) {
		sBirthday = year == -1 || month == -1 || day == -1 ? null
				: new GregorianCalendar(year, month, day);
	}

	public static GregorianCalendar getBirthday() {
		return sBirthday;
	}

	public static void setGender(Gender gender) {
		sGender = gender;
	}

	public static Gender getGender() {
		return sGender;
	}

	public static void setPostalCode(String postalCode) {
		sPostalCode = postalCode;
	}

	public static String getPostalCode() {
		return sPostalCode;
	}
}
