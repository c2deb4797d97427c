/*
 * Holds one received data-stream message: sender uid, stream id and the payload as a String,
 * whereas onStreamMessage delivers bytes, so the payload must be converted first.
 */
package com.calvivex.agoralib;

public class MessageInfo {

    private int uid;
    private int streamId;
    private String data;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public int getUid() {
        return uid;
    }

    public int getStreamId() {
        return streamId;
    }

    public String getData() {
        return data;
    }
}
