/*
 * Holds one server reply as built by Conf.buildData: an error flag, a numeric code checked against
 * these constants, a message, and a raw JSON payload that the caller parses.
 */
package com.dorvalin.eyefleetapp;

public class Data {

	public final static int INPUT_EX = 5;
	public final static int VALIDATE_EX = 44;
	public final static int MUST_UPDATE = 888;
	public final static int EMPTY_DATA = 2201;
	public final static int DRIVER_CANCEL_JOB = 2205;
	public final static int USER_TRAVEL_WITH_DRIVER = 2313;
	public final static int NOTFOUND_CAR = 4000;

	/**
	 * Defaults to true, so a Data made with the no-arg constructor counts as failed until error is
	 * cleared.
	 */
	public boolean error = true;
	public String message;
	public String json;
	public int code;

	public Data() {}
	public Data(boolean error, String message) {
		this.error = error;
		this.message = message;
	}

	/**
	 * A code counts only while error is set, so a successful reply with code 5 is not an input
	 * exception.
	 */
	public boolean isInputException() {
		return this.error && this.code == INPUT_EX;
	}

	public boolean isValidateException() {
		return this.error && this.code == VALIDATE_EX;
	}

	@Override
	public String toString() {
		return "Data{" +
			"error=" + error +
			", code=" + code +
			", message='" + message + '\'' +
			", json='" + json + '\'' +
			'}';
	}
}
