/*
 * Holds the details of one failed data-stream message, mirroring the parameters of
 * onStreamMessageError: sending uid, stream id, error code and the missed and cached counts. Each
 * setter stores its value as given, and fields never set read as zero.
 */
package com.calvivex.agoralib;

public class MessageError {
    private int streamId;
    private int uid;
    private  int cached;
    private int error;
    private int missed;

    public void setStreamId(int streamId){
        this.streamId = streamId;
    }

    public void setUid(int uid){
        this.uid = uid;
    }

    public void setCached(int cached){
        this.cached = cached;
    }
    public void setError(int error){
        this.error= error;
    }
    public void setMissed(int missed){
        this.missed = missed;
    }
    public int getStreamId(){
        return streamId;
    }
    public int getUid(){
        return uid;
    }
    public int getCached(){
        return cached;
    }
    public int getError(){
        return error;
    }
    public int getMissed(){
        return missed;
    }

}
