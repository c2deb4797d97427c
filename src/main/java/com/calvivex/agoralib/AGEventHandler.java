/*
 * Declares the callbacks a listener implements to hear about RTC engine events: joining or
 * rejoining a channel, remote users appearing, leaving or muting, first local and decoded remote
 * video frames, data-stream messages and their errors, stream publishing, speaker volumes,
 * connection loss or interruption, and local and remote video statistics.
 */
package com.calvivex.agoralib;

import io.agora.rtc.IRtcEngineEventHandler;

public interface AGEventHandler {
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onRejoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onConnectionLost();

    void onFirstLocalVideoFrame(int width, int height, int elapsed);

    void onVideoStopped();

    void onUserJoined(int uid, int elapsed);


    void onUserMuteAudio(int uid, boolean muted);


    void onUserMuteVideo(int uid, boolean muted);

    void onStreamMessage(int uid, int streamId, byte[] data);


    void onStreamMessageError(int uid, int streamId, int error, int missed, int cached);

    void onStreamPublished(String url, int error);
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);
    void onConnectionInterrupted();
    void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats statsData);
    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats statsData);
}
