/*
 * Holds the app's two custom permission names as string constants, each prefixed with the package
 * name.
 */
package com.dorvalin.eyefleetapp;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String MAPS_RECEIVE="com.dorvalin.eyefleetapp.permission.MAPS_RECEIVE";
		public static final java.lang.String C2D_MESSAGE="com.dorvalin.eyefleetapp.permission.C2D_MESSAGE";
	}
}
