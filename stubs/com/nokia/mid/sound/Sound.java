/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: the phone's speaker is not
 * rebuilt and the tone data is not decoded; play prints one line of what the phone would do.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_STOPPED = 0;

    private byte[] data;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    public int getState() {
        // Never reports playing, unlike the phone's Sound.
        return SOUND_STOPPED;
    }

    public void play(int loops) {
        System.out.println("Sound: tone of " + data.length + " bytes, " + loops + " time(s)");
    }
}
