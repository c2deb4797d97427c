/*
 * Fans engine callbacks out to listeners. The engine calls the methods of mRtcEventHandler, and
 * each one loops over the keys of a concurrent map and calls the same method, with the same
 * arguments, on every registered AGEventHandler. Registration and dispatch share only that map, so
 * handlers can be added or removed while events are being delivered. The key set has no fixed
 * order, so handlers must not depend on which of them runs first. Only the callbacks overridden
 * here are passed on.
 */
package com.calvivex.agoralib;

import android.content.Context;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives the engine's events through mRtcEventHandler and hands each one on to every
 * AGEventHandler that is added and not removed.
 */
public class MyEngineEventHandler {

    /**
     * Used as a concurrent set: only the keys matter, and the stored 0 is never read. Its
     * iterators are weakly consistent, so a dispatch loop never throws when a handler is added or
     * removed during the loop, though it may or may not reach that handler.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<AGEventHandler, Integer>();

    /**
     * WorkerThread hands in its context; nothing here needs it.
     */
    public MyEngineEventHandler(Context context) {
    }

    /**
     * Adding the same handler twice keeps a single entry, so it still gets each event once; a null
     * handler makes put throw NullPointerException.
     */
    public void addEventHandler(AGEventHandler handler) {
        mEventHandlerList.put(handler, 0);
    }

    /**
     * Removing a handler that was never added does nothing.
     */
    public void removeEventHandler(AGEventHandler handler) {
        mEventHandlerList.remove(handler);
    }

    /**
     * Package-private so code in this package, tests included, can fire events on it directly. If
     * a handler throws, the exception leaves the loop and the handlers after it miss that event.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onRejoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onConnectionLost() {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onConnectionLost();
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onFirstLocalVideoFrame(width, height, elapsed);
            }
        }

        @Override
        public void onVideoStopped() {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onVideoStopped();
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserMuteAudio(uid, muted);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserMuteVideo(uid, muted);
            }
        }

        // The same byte array goes to every handler, so a handler that changes it changes what the
        // later handlers see.
        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onStreamMessage(uid, streamId, data);
            }
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onStreamMessageError(uid, streamId, error, missed, cached);
            }
        }

        @Override
        public void onStreamPublished(String url, int error) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onStreamPublished(url, error);
            }
        }

        // speakers is passed on as is, so every handler gets the same array rather than its own
        // copy.
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onAudioVolumeIndication(speakers, totalVolume);
            }
        }

        @Override
        public void onConnectionInterrupted() {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onConnectionInterrupted();
            }
        }

        // The stats object is handed on as is and shared by all handlers.
        @Override
        public void onLocalVideoStats(LocalVideoStats statsData) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onLocalVideoStats(statsData);
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats statsData) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onRemoteVideoStats(statsData);
            }
        }
    };
}
