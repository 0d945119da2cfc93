/*
 * Holds one alarm entry that Gson fills from the server JSON.
 */
package com.dorvalin.eyefleetapp;

public class Alarm {

    public int event;
    public String name;
    public String gpsdate;
    public String detail;
    public double lat;
    public double lng;

}
