// Stand-in for the RTC engine SDK's RtcEngine, whose media engine, devices and servers are native
// and not served here. Every call prints one line with its name and arguments; a join answers
// onJoinChannelSuccess on its handler, and a pushed external audio frame reaches the audio frame
// observer as recorded audio.
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RtcEngine implements IAudioEffectManager {
    private final IRtcEngineEventHandler handler;
    private IAudioFrameObserver observer;
    public IVideoSink localSink;
    public final Map<Integer, IVideoSink> remoteSinks = new HashMap<Integer, IVideoSink>();
    private int recordSampleRate = 16000;
    private int recordChannels = 1;
    private int streams;
    private double effectsVolume = 100;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        call("create", appId);
        return new RtcEngine(handler);
    }

    /**
     * Returns this fixed text, unlike the SDK's RtcEngine, which returns its version string.
     */
    public static String getSdkVersion() {
        return "stand-in RTC engine";
    }

    /**
     * Each wrapped call only prints its line and returns 0, unlike the SDK's RtcEngine, whose
     * methods act on the native engine and return a negative error code on failure.
     */
    private static int call(String name, Object... args) {
        StringBuilder line = new StringBuilder("RtcEngine ").append(name);
        for (Object arg : args) {
            line.append(' ').append(arg instanceof byte[] ? new String((byte[]) arg, StandardCharsets.UTF_8) : arg);
        }
        System.out.println(line);
        return 0;
    }

    public int joinChannel(String token, String channel, String info, int uid) {
        call("joinChannel", token, channel, info, uid);
        // Calls the handler at once on the caller's thread, unlike the SDK, which reports
        // onJoinChannelSuccess later from its own callback thread after the join succeeds.
        handler.onJoinChannelSuccess(channel, uid, 0);
        return 0;
    }

    public int joinSubChannel(String token, String channel, String info, int uid, IRtcEngineEventHandler subHandler) {
        call("joinSubChannel", token, channel, info, uid);
        // The same immediate callback, here on the sub-channel's own handler.
        subHandler.onJoinChannelSuccess(channel, uid, 0);
        return 0;
    }

    public int leaveChannel() {
        return call("leaveChannel");
    }

    public int leaveSubChannel() {
        return call("leaveSubChannel");
    }

    public int setClientRole(int role) {
        return call("setClientRole", role);
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return call("setupLocalVideo", canvas);
    }

    public int startPreview() {
        return call("startPreview");
    }

    public int stopPreview() {
        return call("stopPreview");
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return call("setVideoEncoderConfiguration", config);
    }

    public int setChannelProfile(int profile) {
        return call("setChannelProfile", profile);
    }

    public int enableVideo() {
        return call("enableVideo");
    }

    public int enableDualStreamMode(boolean enabled) {
        return call("enableDualStreamMode", enabled);
    }

    public int setLocalVideoMirrorMode(int mode) {
        return call("setLocalVideoMirrorMode", mode);
    }

    public int enableAudio() {
        return call("enableAudio");
    }

    public int disableAudio() {
        return call("disableAudio");
    }

    public int enableLocalAudio(boolean enabled) {
        return call("enableLocalAudio", enabled);
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        this.observer = observer;
        return call("registerAudioFrameObserver", observer != null);
    }

    public int setRecordingAudioFrameParameters(int sampleRate, int channels, int mode, int samplesPerCall) {
        recordSampleRate = sampleRate;
        recordChannels = channels;
        return call("setRecordingAudioFrameParameters", sampleRate, channels, mode, samplesPerCall);
    }

    public int setExternalAudioSource(boolean enabled, int sampleRate, int channels) {
        return call("setExternalAudioSource", enabled, sampleRate, channels);
    }

    public int pushExternalAudioFrame(byte[] data, long timestamp) {
        call("pushExternalAudioFrame", data.length, timestamp);
        if (observer != null) {
            observer.onRecordFrame(data, data.length / (2 * recordChannels), 2, recordChannels, recordSampleRate);
        }
        return 0;
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        call("createDataStream", reliable, ordered);
        return ++streams;
    }

    public int sendStreamMessage(int streamId, byte[] message) {
        return call("sendStreamMessage", streamId, message);
    }

    public int setLocalVideoRenderer(IVideoSink sink) {
        localSink = sink;
        return call("setLocalVideoRenderer");
    }

    public int setRemoteVideoRenderer(int uid, IVideoSink sink) {
        remoteSinks.put(uid, sink);
        return call("setRemoteVideoRenderer", uid);
    }

    public int muteLocalAudioStream(boolean muted) {
        return call("muteLocalAudioStream", muted);
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return call("muteRemoteAudioStream", uid, muted);
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return call("muteAllRemoteAudioStreams", muted);
    }

    public int muteLocalVideoStream(boolean muted) {
        return call("muteLocalVideoStream", muted);
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return call("muteRemoteVideoStream", uid, muted);
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return call("muteAllRemoteVideoStreams", muted);
    }

    public int adjustRecordingSignalVolume(int volume) {
        return call("adjustRecordingSignalVolume", volume);
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return call("adjustPlaybackSignalVolume", volume);
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return call("enableAudioVolumeIndication", interval, smooth);
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return call("setEnableSpeakerphone", enabled);
    }

    public int setParameters(String parameters) {
        return call("setParameters", parameters);
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return call("startAudioMixing", filePath, loopback, replace, cycle);
    }

    public int stopAudioMixing() {
        return call("stopAudioMixing");
    }

    public int pauseAudioMixing() {
        return call("pauseAudioMixing");
    }

    public int resumeAudioMixing() {
        return call("resumeAudioMixing");
    }

    public int adjustAudioMixingVolume(int volume) {
        return call("adjustAudioMixingVolume", volume);
    }

    /**
     * Returns 0 from the printing helper, unlike the SDK, which returns the mixing file's duration
     * in milliseconds.
     */
    public int getAudioMixingDuration() {
        return call("getAudioMixingDuration");
    }

    /**
     * Likewise 0, not the current mixing position in milliseconds.
     */
    public int getAudioMixingCurrentPosition() {
        return call("getAudioMixingCurrentPosition");
    }

    public int setAudioMixingPosition(int pos) {
        return call("setAudioMixingPosition", pos);
    }

    public IAudioEffectManager getAudioEffectManager() {
        return this;
    }

    public double getEffectsVolume() {
        call("getEffectsVolume");
        return effectsVolume;
    }

    public int setEffectsVolume(double volume) {
        effectsVolume = volume;
        return call("setEffectsVolume", volume);
    }

    public int setVolumeOfEffect(int soundId, double volume) {
        return call("setVolumeOfEffect", soundId, volume);
    }

    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        return call("playEffect", soundId, filePath, loopCount, pitch, pan, gain, publish);
    }

    public int stopEffect(int soundId) {
        return call("stopEffect", soundId);
    }

    public int stopAllEffects() {
        return call("stopAllEffects");
    }

    public int preloadEffect(int soundId, String filePath) {
        return call("preloadEffect", soundId, filePath);
    }

    public int unloadEffect(int soundId) {
        return call("unloadEffect", soundId);
    }

    public int pauseEffect(int soundId) {
        return call("pauseEffect", soundId);
    }

    public int pauseAllEffects() {
        return call("pauseAllEffects");
    }

    public int resumeEffect(int soundId) {
        return call("resumeEffect", soundId);
    }

    public int resumeAllEffects() {
        return call("resumeAllEffects");
    }
}
