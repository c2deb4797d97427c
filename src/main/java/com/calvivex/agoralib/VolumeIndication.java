/*
 * Bundles the speaker array and total volume from one onAudioVolumeIndication callback; the array
 * is kept by reference, so later changes to its elements show through getSpeakers.
 */
package com.calvivex.agoralib;

import io.agora.rtc.IRtcEngineEventHandler;

public class VolumeIndication {

    private IRtcEngineEventHandler.AudioVolumeInfo[] speakers;
    private int totalVolume;

    public void setSpeakers(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        this.speakers = speakers;
    }

    public void setTotalVolume(int totalVolume) {
        this.totalVolume = totalVolume;
    }

    public IRtcEngineEventHandler.AudioVolumeInfo[] getSpeakers() {
        return speakers;
    }

    public int getTotalVolume() {
        return totalVolume;
    }
}
