/*
 * Stand-in for the device's Nokia UI API (com.nokia.mid.ui), which is not served: only the
 * members that the game calls.
 */
package com.nokia.mid.ui;

/**
 * The backlight and the vibration motor belong to the phone: here both calls do nothing.
 */
public class DeviceControl {

    public static void setLights(int num, int level) {
    }

    public static void startVibra(int freq, long duration) {
    }
}
