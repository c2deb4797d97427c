/*
 * Pairs a channel name with a uid, the same two values onJoinChannelSuccess and
 * onRejoinChannelSuccess report.
 */
package com.calvivex.agoralib;

public class UserChannel {
    private String channel;
    private int uid;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public String getChannel() {
        return channel;
    }
}
