/*
 * Connects a Unity game to the Agora RTC engine on Android. Unity calls the public methods, which
 * reach the engine through the application's WorkerThread. Engine events come back through the
 * AGEventHandler callbacks, which turn small info objects into JSON with fastjson and hand them to
 * Unity with UnityPlayer.UnitySendMessage. Video frames from the local or remote renderers, and
 * recorded audio frames, are not pushed to Unity: they are queued here, and Unity pulls them with
 * getBytes and getRecordData. init or initLocal must run before any queue is used, because only
 * they create the queues, and every call through rtcEngine, worker or event first looks up the
 * current Unity activity.
 */
package com.calvivex.agoralib;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.unity3d.player.UnityPlayer;

import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Serves both as the facade Unity calls into and as the event handler the worker's
 * MyEngineEventHandler dispatches to, once init or initLocal has added it.
 */
public class LiveManager implements AGEventHandler {
    private static final String TAG = "LiveManager";
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call made here; Unity-side
     * scripts must use the same object name.
     */
    private static final String MANAGER = "AgoraSDKManager";
    /**
     * Compile-time constant true, so every branch guarded by it always runs, including the quality
     * messages sent to Unity.
     */
    private static final boolean debug = true;

    /**
     * Overwritten with UnityPlayer.currentActivity by rtcEngine, worker, event and the two stream
     * starters, so a context set by initLocal lasts only until the next engine access.
     */
    private Activity mContext;
    /**
     * Per-uid FIFO of video frames, filled by the renderer callbacks and drained one frame per
     * getBytes call; a uid's queue is created when its first frame arrives.
     */
    private ConcurrentHashMap<Integer, ConcurrentLinkedQueue<VideoData>> mContainer = null;
    /**
     * Recorded audio frames in arrival order, filled by the observer that startRecording installs
     * and drained by getRecordData; startRecording and endRecording both empty it.
     */
    private ConcurrentLinkedQueue<AudioData> mAudioRecord = null;
    /**
     * Holds one VideoData per uid that is reused for every later frame of that uid, so each queued
     * entry for a uid is the same object and carries whatever data, width and height were written
     * last.
     */
    private Map<Integer, VideoData> mProducers = null;
    /**
     * Id of the data stream used by sendRoomMessage; any value of zero or below means no stream
     * has been created yet.
     */
    private int mStreamID = 0;
    private boolean recording = false;

    /**
     * Adds this object as event handler and creates the frame queues, the producer map and the
     * VolumeReceiver; registerVolume and unregisterVolume use that receiver, which only this
     * method creates.
     */
    public void init() {
        event().addEventHandler(this);
        mContainer = new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<VideoData>>();
        mProducers = new HashMap<Integer, VideoData>();
        mAudioRecord = new ConcurrentLinkedQueue<AudioData>();
        receiver = new VolumeReceiver();
    }

    /**
     * Same setup as init except that it creates no VolumeReceiver; the context is cast to
     * Activity, so passing any other kind of Context throws ClassCastException.
     */
    public void initLocal(Context context) {
        mContext = (Activity) context;
        event().addEventHandler(this);
        mContainer = new ConcurrentHashMap<Integer,ConcurrentLinkedQueue<VideoData>>();
        mProducers = new HashMap<Integer, VideoData>();
        mAudioRecord = new ConcurrentLinkedQueue<AudioData>();
    }

    /**
     * Description: 设置视频尺寸
     * @param w
     * @param h
     */
    public void setProfile(int w, int h) {
        // Sets the encoder to the given size at 30 fps with fixed landscape orientation; the
        // engine's result code is only logged, so a size the engine rejects does not reach the
        // caller.
        int result = rtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                new VideoEncoderConfiguration.VideoDimensions(w,h),
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE));

        TLog.e(TAG, "setVideoEncoderConfiguration result: " + result);

        // Channel profile, video enabling and dual-stream mode are applied after the encoder
        // configuration, in the order the engine receives them here.
        rtcEngine().setChannelProfile(1);
        rtcEngine().enableVideo();
        //双流模式
        rtcEngine().enableDualStreamMode(true);

        rtcEngine().setLocalVideoMirrorMode(2);
    }

    public String getSdkVersion() {
        return RtcEngine.getSdkVersion();
    }

    /**
     * Installs a new observer on every call; each recorded frame becomes one AudioData appended to
     * mAudioRecord, and played-back audio is ignored.
     */
    private void register() {
        rtcEngine().registerAudioFrameObserver(new IAudioFrameObserver() {

            @Override
            public boolean onRecordFrame(byte[] bytes, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
                AudioData ad = new AudioData();
                ad.setSamples(bytes);
                ad.setBytesPerSample(bytesPerSample);
                ad.setChannels(channels);
                ad.setNumOfSamples(numOfSamples);
                ad.setSamplesPerSec(samplesPerSec);
                // Nothing limits the queue, so frames keep piling up until getRecordData polls
                // them or recording is started or ended again.
                mAudioRecord.add(ad);
                // Serializes the whole frame, sample bytes included, to JSON for the log on every
                // callback.
                TLog.e(TAG,"onRecordFrame: " + JSON.toJSONString(ad));
                return true;
            }

            @Override
            public boolean onPlaybackFrame(byte[] bytes, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
                // Playback frames are not stored; only the recording side feeds mAudioRecord.
                return false;
            }
        });
    }

    public void enableDebug() {
        TLog.enableDebug();
    }

    private void unRegister() {
        // Registering null detaches the observer, so onRecordFrame stops adding frames.
        rtcEngine().registerAudioFrameObserver(null);
    }

    /**
     * Clears old frames first, then sets the capture format, then attaches the observer, so the
     * queue only ever holds frames in the newly set format.
     */
    public void startRecording() {
        mAudioRecord.clear();
        // Asks for 16000 Hz, one channel and 1024 samples per callback, so each frame covers 1024
        // / 16000 = 64 ms; with 2 bytes per sample, as the callback would report, that is 2048
        // bytes.
        int r = rtcEngine().setRecordingAudioFrameParameters(16000, 1, 0, 1024);
        TLog.e(TAG,"setRecordingAudioFrameParameters: " + r);
        register();
    }

    public void endRecording() {
        // Detaching before clearing keeps a late callback from putting a frame back into the
        // emptied queue.
        unRegister();
        mAudioRecord.clear();
    }

    public int enableLocalAudio(boolean enabled) {
        return rtcEngine().enableLocalAudio(enabled);
    }

    public int disableAudio() {
        return rtcEngine().disableAudio();
    }

    public int enableAudio() {
        return rtcEngine().enableAudio();
    }

    /**
     * Configures the worker's engine with role value 1 before joining, so the role is in effect
     * when the join starts.
     */
    public void joinChannel(String channel, int uid) {
        doConfigEngine(1);
        worker().joinChannel(channel, uid);
    }

    public void leaveChannel(String channel) {
        // Leaving the channel is followed by turning the worker's preview off.
        worker().leaveChannel(channel);
        worker().preview(false, null, 0);
    }

    public void joinSubChannel(String channel, int uid) {
        worker().joinSubChannel(channel, uid);
    }

    public void leaveSubChannel(String channel) {
        worker().leaveSubChannel(channel);
    }

    public void exit() {
        event().removeEventHandler(this);
    }

    private void doConfigEngine(int cRole) {
        worker().configEngine(cRole);
    }

    /**
     * Returns at most one frame per call, the oldest queued for that uid, and null when the uid
     * has no queue yet or its queue is empty; with three frames queued, three calls return them in
     * order and the fourth returns null.
     */
    public VideoData getBytes(int uid) {
        ConcurrentLinkedQueue<VideoData> consumeQueue =  mContainer.get(uid);
        VideoData result = null;
        if (consumeQueue != null && !consumeQueue.isEmpty()) {
            result = consumeQueue.poll();
            TLog.e(TAG,"uid: "+uid + " getBytes result: " + result);
        }
        return result;
    }

    /**
     * Removes and returns the oldest recorded frame, or null when none is queued.
     */
    public AudioData getRecordData() {
        AudioData result = mAudioRecord.poll();
        TLog.e(TAG,"getRecordData ---- " +  JSON.toJSONString(result));
        return result;

    }

    public void sendRoomMessage(String msg) {
        // Creates the data stream on first use; if creation gives back zero or less, the value
        // stays unusable and the next call tries again.
        if(mStreamID <= 0) {
            mStreamID = worker().getRtcEngine().createDataStream(true,true);
        }
        byte[] encodedMsg;
        // Encodes as UTF-8; the fallback to the platform default charset only runs if UTF-8 were
        // unsupported.
        try {
            encodedMsg = msg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedMsg = msg.getBytes();
        }

        worker().getRtcEngine().sendStreamMessage(mStreamID,encodedMsg);
    }

    /**
     * This and the methods that follow simply forward to the worker's engine and return its int
     * result unchanged.
     */
    public int muteLocalAudioStream(boolean mute) {
        return worker().getRtcEngine().muteLocalAudioStream(mute);
    }

    public int muteRemoteAudioStream(int uid,boolean mute) {
        return worker().getRtcEngine().muteRemoteAudioStream(uid,mute);
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        return worker().getRtcEngine().muteAllRemoteAudioStreams(mute);
    }

    public int muteLocalVideoStream(boolean mute) {
        return worker().getRtcEngine().muteLocalVideoStream(mute);
    }

    public int muteRemoteVideoStream(int uid,boolean mute) {
        return worker().getRtcEngine().muteRemoteVideoStream(uid,mute);
    }

    public int muteAllRemoteVideoStreams(boolean mute) {
        return worker().getRtcEngine().muteAllRemoteVideoStreams(mute);
    }

    public int adjustRecordingSignalVolume(int volume) {
        return worker().getRtcEngine().adjustRecordingSignalVolume(volume);
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return worker().getRtcEngine().adjustPlaybackSignalVolume(volume);
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return worker().getRtcEngine().enableAudioVolumeIndication(interval,smooth);
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return worker().getRtcEngine().startAudioMixing(filePath,loopback,replace,cycle);
    }

    public int stopAudioMixing() {
        return worker().getRtcEngine().stopAudioMixing();
    }

    public int pauseAudioMixing() {
        return worker().getRtcEngine().pauseAudioMixing();
    }

    public int resumeAudioMixing() {
        return worker().getRtcEngine().resumeAudioMixing();
    }

    public int adjustAudioMixingVolume(int volume) {
        return worker().getRtcEngine().adjustAudioMixingVolume(volume);
    }

    public int getAudioMixingDuration() {
        return worker().getRtcEngine().getAudioMixingDuration();
    }

    public int getAudioMixingCurrentPosition() {
        return worker().getRtcEngine().getAudioMixingCurrentPosition();
    }

    public int setAudioMixingPosition(int pos) {
        return worker().getRtcEngine().setAudioMixingPosition(pos);
    }

    /**
     * Sound-effect calls go through the engine's audio effect manager, and soundId is the key that
     * play, pause, resume, stop and unload share.
     */
    public double getEffectsVolume() {
        return worker().getRtcEngine().getAudioEffectManager().getEffectsVolume();
    }

    public int setEffectsVolume(double volume) {
        return worker().getRtcEngine().getAudioEffectManager().setEffectsVolume(volume);
    }

    public int setVolumeOfEffect(int soundId, double volume) {
        return worker().getRtcEngine().getAudioEffectManager().setVolumeOfEffect(soundId,volume);
    }

    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        return worker().getRtcEngine().getAudioEffectManager().playEffect(soundId,filePath,loopCount,pitch,pan,gain,publish);
    }

    public int stopEffect(int soundId) {
        return worker().getRtcEngine().getAudioEffectManager().stopEffect(soundId);
    }

    public int stopAllEffects() {
        return worker().getRtcEngine().getAudioEffectManager().stopAllEffects();
    }

    public int preloadEffect(int soundId, String filePath) {
        return worker().getRtcEngine().getAudioEffectManager().preloadEffect(soundId,filePath);
    }

    public int unloadEffect(int soundId) {
        return worker().getRtcEngine().getAudioEffectManager().unloadEffect(soundId);
    }

    public int pauseEffect(int soundId) {
        return worker().getRtcEngine().getAudioEffectManager().pauseEffect(soundId);
    }

    public int pauseAllEffects() {
        return worker().getRtcEngine().getAudioEffectManager().pauseAllEffects();
    }

    public int resumeEffect(int soundId) {
        return worker().getRtcEngine().getAudioEffectManager().resumeEffect(soundId);
    }

    public int resumeAllEffects() {
        return worker().getRtcEngine().getAudioEffectManager().resumeAllEffects();
    }

    /**
     * The sample rate and channel count given here describe the raw bytes later passed to
     * pushExternalAudioFrame.
     */
    public int setExternalAudioSource(boolean enable, int sampleRate, int channels) {
        return worker().getRtcEngine().setExternalAudioSource(enable, sampleRate, channels);
    }

    public int pushExternalAudioFrame(byte[] data, long timestamp) {
        return worker().getRtcEngine().pushExternalAudioFrame(data,timestamp);
    }

    public int setParameters(String parameters) {
        return worker().getRtcEngine().setParameters(parameters);
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return worker().getRtcEngine().setEnableSpeakerphone(enabled);
    }

    /**
     * Installs a custom local video renderer whose byte-array frames are queued under the given
     * uid, so Unity reads its own camera image with getBytes(uid).
     */
    public void startPublishStream(final int uid) {
        mContext = UnityPlayer.currentActivity;
        TLog.e(TAG,"startpushstream uid: "+uid);
        // Engine renderer setup is done on the UI thread of the current Unity activity.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The outer Runnable already runs on the UI thread, and Activity.runOnUiThread
                // runs a Runnable at once when called from that thread, so this inner one runs
                // right away.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        worker().getRtcEngine().setLocalVideoRenderer(new IVideoSink() {
                            @Override
                            public boolean onInitialize() {
                                return true;
                            }

                            @Override
                            public boolean onStart() {
                                return true;
                            }

                            @Override
                            public void onStop() {
                                TLog.e(TAG, "setLocalVideoRenderer: onStop");
                            }

                            @Override
                            public void onDispose() {
                                TLog.e(TAG, "setLocalVideoRenderer: onDispose");
                            }

                            @Override
                            public long getEGLContextHandle() {
                                // A zero EGL context handle goes with the byte-array buffer type,
                                // since no GL context is shared with the engine.
                                return 0L;//得不到
                            }

                            @Override
                            public int getBufferType() {
                                return 2;//只能使用纯字节数组
                            }

                            @Override
                            public int getPixelFormat() {
                                return 4;//RGBA
                            }

                            @Override
                            public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp) {
                                // Buffer and texture frames are only logged; with the byte-array
                                // buffer type requested, frame data arrives through
                                // consumeByteArrayFrame.
                                TLog.e(TAG,"consumeByteBufferFrame");
                            }

                            @Override
                            public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
                                // Stores the frame in the uid's single reused VideoData and
                                // enqueues that object; the queue is created and put into the map
                                // on the first frame.
                                ConcurrentLinkedQueue<VideoData> consumer = mContainer.get(uid);
                                VideoData vd = mProducers.get(uid);
                                if(vd == null) {
                                    vd = new VideoData();
                                    mProducers.put(uid, vd);
                                }
                                vd.setData(data);
                                vd.setH(height);
                                vd.setW(width);
                                if (consumer == null) {
                                    consumer = new ConcurrentLinkedQueue<VideoData>();
                                    consumer.add(vd);
                                    mContainer.put(uid, consumer);
                                } else {
                                    consumer.add(vd);
                                }
                            }

                            @Override
                            public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
                                TLog.e(TAG,"consumeTextureFrame");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Installs a renderer for the remote user uid whose frames go into the same per-uid queues
     * that the local publisher uses, and Unity reads them with getBytes(uid).
     */
    public void startPullStream(final int uid) {
        TLog.e(TAG,"startPullStream uid: " + uid);
        mContext = UnityPlayer.currentActivity;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                worker().getRtcEngine().setRemoteVideoRenderer(uid, new IVideoSink() {
                    @Override
                    public boolean onInitialize() {
                        TLog.e(TAG, "setRemoteVideoRenderer onInitialize");
                        return true;
                    }

                    @Override
                    public boolean onStart() {
                        TLog.e(TAG, "setRemoteVideoRenderer onStart");
                        return true;
                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onDispose() {

                    }

                    @Override
                    public long getEGLContextHandle() {
                        return 0L;//得不到
                    }

                    @Override
                    public int getBufferType() {
                        return 2;//只能使用纯字节数组
                    }

                    @Override
                    public int getPixelFormat() {
                        // Same pixel format as the local renderer, so Unity can read local and
                        // remote frames alike.
                        return 4;
                    }

                    @Override
                    public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp) {
                        TLog.e(TAG,"pull consumeByteBufferFrame");

                    }

                    @Override
                    public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
                        // Same storing logic as the local renderer, sharing mContainer and
                        // mProducers, so frames are told apart only by uid.
                        ConcurrentLinkedQueue<VideoData> consumer = mContainer.get(uid);
                        VideoData vd = mProducers.get(uid);
                        if(vd == null) {
                            vd = new VideoData();
                            mProducers.put(uid, vd);
                        }
                        vd.setData(data);
                        vd.setH(height);
                        vd.setW(width);
                        if (consumer == null) {
                            consumer = new ConcurrentLinkedQueue<VideoData>();
                            consumer.add(vd);
                            mContainer.put(uid, consumer);
                        } else {
                            consumer.add(vd);
                        }
                    }

                    @Override
                    public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
                    }
                });
            }
        });
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        // These two first-frame callbacks only log the frame size.
        if (debug) {
            TLog.e(TAG, "onFirstLocalVideoFrame w: " + width + " h: " + height);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        if (debug) {
            TLog.e(TAG, "onFirstRemoteVideoDecoded uid: " + uid + " w: " + width + " h: " + height);
        }
    }

    /**
     * Reports a successful join to Unity's LoginRoomSuccess with the channel and uid as JSON.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        TLog.e(TAG, "onJoinChannelSuccess channel: " + channel + " uid: " + uid + " elapsed: " + elapsed);
        UserChannel uc = new UserChannel();
        uc.setChannel(channel);
        uc.setUid(uid);
        UnityPlayer.UnitySendMessage(MANAGER,"LoginRoomSuccess",JSON.toJSONString(uc));
        TLog.e(TAG,"onLoginCompletion StreamInfo: " + JSON.toJSONString(uc));
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        TLog.e(TAG, "onRejoinChannelSuccess channel: " + channel + " uid: " + uid);
        UserChannel uc = new UserChannel();
        uc.setUid(uid);
        uc.setChannel(channel);
        UnityPlayer.UnitySendMessage(MANAGER, "onRejoinChannelSuccess",JSON.toJSONString(uc));
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        TLog.e(TAG, "onUserOffline uid: " + uid + " reason: " + reason);
        UnityPlayer.UnitySendMessage(MANAGER,"OnOtherExitRoom",String.valueOf(uid));
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        UserJoinInfo user = new UserJoinInfo();
        user.setElapsed(elapsed);
        user.setUid(uid);
        UnityPlayer.UnitySendMessage(MANAGER,"OnOtherJoinRoom",JSON.toJSONString(user));
        TLog.e(TAG,"onUserJoined : " + JSON.toJSONString(user));
    }

    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
        String format = "发送的帧率:%s\n发送的码率:%s";
        String result;
        if (debug) {
            result = String.format(format,stats.sentFrameRate,stats.sentBitrate+"Kbps");
            TLog.e(TAG,"onLocalVideoStats "+result);
            UnityPlayer.UnitySendMessage(MANAGER,"OnPublishQualityUpdate",result);
        }
    }

    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        String format = "%s|接收帧率:%s\n接收码率:%s\n延时:%s\n丢包率:%s";
        String result;
        if (debug) {
            result = String.format(format,stats.uid,
                    stats.receivedFrameRate,
                    stats.receivedBitrate + "Kbps",
                    stats.delay + "ms","");
            TLog.e(TAG,"onRemoteVideoStats " + result);
            UnityPlayer.UnitySendMessage(MANAGER,"OnPlayQualityUpdate", result);
        }
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        String message = new String(data);
        MessageInfo msg = new MessageInfo();
        msg.setData(message);
        msg.setUid(uid);
        msg.setStreamId(streamId);
        UnityPlayer.UnitySendMessage(MANAGER,"sendRoomMessage",JSON.toJSONString(msg));
    }

    @Override
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
        TLog.e("TAG", "onStreamMessageError uid: " + uid + " streamId: " + streamId + " error: " + error + " missed: " + missed + " cached: " + cached);
        MessageError msg = new MessageError();
        msg.setCached(cached);
        msg.setError(error);
        msg.setMissed(missed);
        msg.setStreamId(streamId);
        msg.setUid(uid);
        UnityPlayer.UnitySendMessage(MANAGER,"onSendRoomMessageError",JSON.toJSONString(msg));
    }

    @Override
    public void onConnectionLost() {
        TLog.e(TAG, "onConnectionLost");
    }

    @Override
    public void onConnectionInterrupted() {
        TLog.e(TAG, "onConnectionInterrupted");
    }

    @Override
    public void onVideoStopped() {
        TLog.e(TAG, "onVideoStopped");
    }

    @Override
    public void onStreamPublished(String url,int error) {
        TLog.e(TAG, "onStreamPublished url: " + url + " error: " + error);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        VideoState vs = new VideoState();
        vs.setUid(uid);
        vs.setMuted(muted);
        TLog.e(TAG,"onUserMuteVideo: " + JSON.toJSONString(vs));
        UnityPlayer.UnitySendMessage(MANAGER,"onUserMuteVideo",JSON.toJSONString(vs));
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        VideoState vs = new VideoState();
        vs.setUid(uid);
        vs.setMuted(muted);
        TLog.e(TAG,"onUserMuteAudio: " + JSON.toJSONString(vs));
        UnityPlayer.UnitySendMessage(MANAGER,"onUserMuteAudio",JSON.toJSONString(vs));
    }

    /**
     * Looks up the engine through the current activity's application, which must be a
     * LiveApplication or the cast throws ClassCastException.
     */
    protected RtcEngine rtcEngine() {
        mContext = UnityPlayer.currentActivity;
        return ((LiveApplication) mContext.getApplication()).getWorkerThread().getRtcEngine();
    }

    /**
     * Same lookup as rtcEngine but returns the worker thread itself, which owns the engine and the
     * event dispatcher.
     */
    protected final WorkerThread worker() {
        mContext = UnityPlayer.currentActivity;
        return ((LiveApplication) mContext.getApplication()).getWorkerThread();
    }

    /**
     * Logs the previous mContext before replacing it, then returns the worker's event dispatcher
     * that init and exit add this handler to and remove it from.
     */
    protected final MyEngineEventHandler event() {
        TLog.e(TAG,"event context: "+mContext);
        mContext = UnityPlayer.currentActivity;
        return ((LiveApplication) mContext.getApplication()).getWorkerThread().eventHandler();
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        VolumeIndication vi = new VolumeIndication();
        vi.setSpeakers(speakers);
        vi.setTotalVolume(totalVolume);
        TLog.e(TAG,"onAudioVolumeIndication speakers: "+JSON.toJSONString(speakers) + " totalVolume: " + totalVolume);
        UnityPlayer.UnitySendMessage(MANAGER,"onAudioVolumeIndication",JSON.toJSONString(vi));
    }

    /**
     * Created only by init; registerVolume and unregisterVolume both pass this same object.
     */
    VolumeReceiver receiver;
    /**
     * Listens for the system volume-change broadcast on the current Unity activity;
     * unregisterVolume must later run on that same activity, and Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    public void registerVolume() {
        UnityPlayer.currentActivity.registerReceiver(receiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    public void unregisterVolume() {
        UnityPlayer.currentActivity.unregisterReceiver(receiver);
    }

    /**
     * Collects the four listed permissions that are not yet granted and asks for them in a single
     * system request.
     */
    public void requestPermission() {
        Log.e("xxx","requestPermission");
        String permissions[] = {"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.CAMERA","android.permission.RECORD_AUDIO","android.permission.ACCESS_FINE_LOCATION"};
        List<String> ll = new ArrayList<String>();
        // Runtime permission checks only apply from Android 6.0; on older versions nothing is
        // checked or requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any result other than PERMISSION_GRANTED adds the permission to ll.
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                TLog.e("xxx", "requestPermission not grant WRITE_EXTERNAL_STORAGE");
                ll.add("android.permission.WRITE_EXTERNAL_STORAGE");
            } else {
                TLog.e("xxx", "requestPermission  grant WRITE_EXTERNAL_STORAGE");
            }
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                TLog.e("xxx", "requestPermission not grant CAMERA");
                ll.add("android.permission.CAMERA");
            } else {
                TLog.e("xxx", "requestPermission  grant CAMERA");
            }
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                TLog.e("xxx", "requestPermission not grant RECORD_AUDIO");
                ll.add("android.permission.RECORD_AUDIO");
            } else {
                TLog.e("xxx", "requestPermission  grant RECORD_AUDIO");
            }
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                TLog.e("xxx", "requestPermission not grant ACCESS_FINE_LOCATION");
                ll.add("android.permission.ACCESS_FINE_LOCATION");
            } else {
                TLog.e("xxx", "requestPermission  grant ACCESS_FINE_LOCATION");
            }
            // Requests only when something is missing; the 10000 request code comes back unchanged
            // to the activity's permission-result callback.
            if (ll.size() > 0) {
                Log.e("xxx", "permission request");
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                        ll.toArray(new String[0]),
                        10000);
            }
        }
    }
}
