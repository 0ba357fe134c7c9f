/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's tone player is a
 * device, so this plays nothing and its state always reads stopped.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    public Sound(byte[] data, int type) {
    }

    public int getState() {
        return SOUND_STOPPED;
    }

    /**
     * Gain is ignored, unlike Nokia's Sound, which sets volume.
     */
    public void setGain(int gain) {
    }

    public void play(int loop) {
    }
}
