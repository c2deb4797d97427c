package com.calvivex.agoralib;

/**
 * Pairs a uid with whether its stream is muted. Both keep their defaults until set.
 */
public class VideoState {
    private int uid;
    private boolean muted;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public int getUid() {
        return uid;
    }

    public boolean isMuted() {
        return muted;
    }
}
