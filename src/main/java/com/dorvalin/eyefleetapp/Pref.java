/*
 * String constants for preference names and keys; MapFragment reads SET_MAP_TIMER and
 * MS_INTERVAL_LOAD_LIVE using each constant as both key and default, so unset values read as
 * "AUTO" and "60000".
 */
package com.dorvalin.eyefleetapp;

public class Pref {
    public static final String NAME = "com.eye-fleet.prefname";
    public static final String user = "user";
    public static final String deviceId = "deviceId";
    public static final String ALARM_SERVICE = "ON";
    public static final String SET_MAP_TIMER = "AUTO";
    public static final String MS_INTERVAL_LOAD_LIVE = "60000";
    public static final String UP5 = "UP5";
    public static final String userId = "userId";
    public static final String aid = "aid";
}
