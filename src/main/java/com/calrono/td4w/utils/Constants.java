/*
 * Exposes one public static string shared program-wide.
 */
package com.calrono.td4w.utils;

public class Constants {
	/**
	 * Not final, so any code may reassign it.
	 */
	public static String MESSAGE="com.calrono.MESSAGE";
}
