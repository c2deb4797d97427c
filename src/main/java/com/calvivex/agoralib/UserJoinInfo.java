/*
 * Pairs a user id with its elapsed value, the same two values onUserJoined reports, stored as
 * given.
 */
package com.calvivex.agoralib;

public class UserJoinInfo {
    private int elapsed;
    private int uid;

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getElapsed() {
        return elapsed;
    }

    public int getUid() {
        return uid;
    }
}
