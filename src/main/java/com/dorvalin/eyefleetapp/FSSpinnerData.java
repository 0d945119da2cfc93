/*
 * A plain record for one spinner row: an id, the main and sub texts shown by FSSpinnerAdapter, and
 * an image string. The three-argument constructor leaves image null.
 */
package com.dorvalin.eyefleetapp;

public class FSSpinnerData {

	public String id;
	public String main;
	public String sub;
	public String image;

	public FSSpinnerData() {}
	public FSSpinnerData(String id, String main, String sub) {
		this.id = id;
		this.main = main;
		this.sub = sub;
	}

	@Override
	public String toString() {
		return "FSSpinnerData{" +
			"id='" + id + '\'' +
			", main='" + main + '\'' +
			", sub='" + sub + '\'' +
			", image='" + image + '\'' +
			'}';
	}
}
