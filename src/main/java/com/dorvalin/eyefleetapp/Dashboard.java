/*
 * Plain holder of six public status counters, with no logic.
 */
package com.dorvalin.eyefleetapp;

public class Dashboard {

    public int countOver;
    public int countNorm;
    public int countIdle;
    public int countPark;
    public int countLoss;
    public int countGps;
}
