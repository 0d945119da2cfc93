/*
 * Holds a phone number and a message text as plain fields.
 */
package com.dorvalin.eyefleetapp;

public class Sms {

    String phone, msg;

}
