/*
 * Tracks one recording from its creation until finish(): the start time is taken in the
 * constructor, and the length is fixed when finish is called.
 */
package com.obrinex.lib_eco_im.voice;

import java.io.File;

/**
 * One recording: its file and how long it ran (milliseconds).
 */
public class Record {

    private final String filePath;
    private final long startTime;
    /**
     * Stays -1 until finish(), so getDurance is -1 while recording and getCurrentDurance falls
     * back to the elapsed time.
     */
    private long durance = -1;

    Record(String filePath) {
        this.filePath = filePath;
        this.startTime = System.currentTimeMillis();
    }

    void finish() {
        // The manager calls this after the recorder is stopped and released, so the length
        // includes that stop time.
        durance = System.currentTimeMillis() - startTime;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The length of the finished recording.
     */
    public long getDurance() {
        return durance;
    }

    /**
     * How long it has been recording so far (its length once finished).
     */
    public long getCurrentDurance() {
        return durance >= 0 ? durance : System.currentTimeMillis() - startTime;
    }

    public void deleteFile() {
        new File(filePath).delete();
    }

    @Override
    public String toString() {
        return "Record{filePath='" + filePath + "', durance=" + getCurrentDurance() + "}";
    }
}
