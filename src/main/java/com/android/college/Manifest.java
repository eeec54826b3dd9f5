/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.android.college;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.android.college.permission.JPUSH_MESSAGE";
	}
}
