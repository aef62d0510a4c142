/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the phone's backlight
 * and vibrator are not rebuilt, each call prints one line of what the phone would do.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int light, int level) {
        System.out.println("DeviceControl: light " + light + " at " + level + "%");
    }

    public static void startVibra(int frequency, long duration) {
        System.out.println("DeviceControl: vibrate at " + frequency + "% for " + duration + " ms");
    }
}
