/*
 * One vehicle's latest position report: id, name, coordinates, status code, GPS time text, integer
 * speed and address parts, which FSCurrentPositionListAdapter displays one per row.
 */
package com.dorvalin.eyefleetapp;

public class Live {

	public int mid;
	public String name;
	public double lat;
	public double lng;
	/**
	 * FSCurrentPositionListAdapter gives codes 1 to 4 and 6 their own tag and shows every other
	 * value with one shared tag.
	 */
	public int status;
	public String gpsdate;
	public int speed;
	public String tambon;
	public String amphur;
	public String province;
	public String poi;

	@Override
	public String toString() {
		return "Live{" +
			"mid=" + mid +
			", name='" + name + '\'' +
			", lat=" + lat +
			", lng=" + lng +
			", status=" + status +
			", gpsdate='" + gpsdate + '\'' +
			", speed=" + speed +
			", tambon='" + tambon + '\'' +
			", amphur='" + amphur + '\'' +
			", province='" + province + '\'' +
			", poi='" + poi + '\'' +
			'}';
	}
}
