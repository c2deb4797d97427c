/*
 * Exercises LiveManager against the engine held by the launched application's WorkerThread. Calls
 * go in through LiveManager, and each test checks the engine calls and the AgoraSDKManager
 * messages for Unity that appear in the printed output. Engine events are simulated by calling the
 * worker's callback object directly, so they reach whatever handlers are registered at that
 * moment. assertPrinted checks only that each line occurs, not their order, so tests that need an
 * order compare positions within one printed text.
 */
package com.calvivex.agoralib;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.calvivex.PluginTest;

import io.agora.rtc.IRtcEngineEventHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveManagerTest extends PluginTest {
    private static final String M = "UnitySendMessage AgoraSDKManager ";
    /**
     * JUnit builds a new test object for each test, so each test gets a fresh LiveManager; the
     * tests that skip init still reach the engine.
     */
    private final LiveManager live = new LiveManager();

    /**
     * The callback object of the worker's event handler; calling one of its methods dispatches to
     * every registered handler, as an engine event would.
     */
    private IRtcEngineEventHandler events() {
        return worker().eventHandler().mRtcEventHandler;
    }

    @Test
    public void initForwardsEventsUntilExit() throws Exception {
        live.init();
        // Debug is turned on after init, and the check below needs at least one log entry under
        // the LiveManager tag.
        live.enableDebug();
        assertEquals("stand-in RTC engine", live.getSdkVersion());
        // uid 7 going offline with reason 1 becomes OnOtherExitRoom carrying only the uid.
        events().onUserOffline(7, 1);
        assertPrinted(M + "OnOtherExitRoom 7");
        assertFalse(ShadowLog.getLogsForTag("LiveManager").isEmpty());
        // After exit the same event is no longer forwarded, and initLocal on another LiveManager,
        // given the activity, starts forwarding again.
        live.exit();
        events().onUserOffline(8, 1);
        assertNotPrinted("OnOtherExitRoom");
        new LiveManager().initLocal(activity);
        events().onUserOffline(9, 1);
        assertPrinted(M + "OnOtherExitRoom 9");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        assertEquals("device-1", WorkerThread.getDeviceID(activity));
    }

    @Test
    public void setProfileConfiguresVideo() throws Exception {
        // Runs without init; the five expected calls are checked for presence only, not for order.
        live.setProfile(640, 360);
        assertPrinted("RtcEngine setVideoEncoderConfiguration 640x360 FRAME_RATE_FPS_30 0 ORIENTATION_MODE_FIXED_LANDSCAPE",
                "RtcEngine setChannelProfile 1", "RtcEngine enableVideo", "RtcEngine enableDualStreamMode true",
                "RtcEngine setLocalVideoMirrorMode 2");
    }

    @Test
    public void joinsAndLeavesChannels() throws Exception {
        live.init();
        live.joinChannel("room1", 42);
        String text = printed();
        // The client role has to be set before the join, so their positions are compared. The join
        // passes a null token, the room, the info string OpenLive and the uid.
        assertTrue(text, text.indexOf("RtcEngine setClientRole 1") < text.indexOf("RtcEngine joinChannel null room1 OpenLive 42"));
        // The test fires no join event here, yet LoginRoomSuccess appears, with elapsed left out
        // of the JSON.
        assertTrue(text, text.contains(M + "LoginRoomSuccess {\"channel\":\"room1\",\"uid\":42}"));
        live.joinSubChannel("sub", 43);
        assertPrinted("RtcEngine joinSubChannel null sub OpenLive 43", M + "LoginRoomSuccess {\"channel\":\"sub\",\"uid\":43}");
        live.leaveSubChannel("sub");
        live.leaveChannel("room1");
        assertPrinted("RtcEngine leaveSubChannel", "RtcEngine leaveChannel", "RtcEngine stopPreview");
        events().onRejoinChannelSuccess("room1", 42, 9);
        // A rejoin is reported under the engine's callback name, starting with a lower-case o, and
        // drops elapsed as the join message does.
        assertPrinted(M + "onRejoinChannelSuccess {\"channel\":\"room1\",\"uid\":42}");
    }

    @Test
    public void forwardsEngineEvents() throws Exception {
        live.init();
        IRtcEngineEventHandler events = events();
        // Events with no expected line below, such as connection loss or stopped video, are fired
        // only to show that forwarding them does not throw.
        events.onUserJoined(7, 30);
        events.onUserMuteAudio(7, true);
        events.onUserMuteVideo(7, false);
        events.onFirstLocalVideoFrame(640, 360, 5);
        events.onFirstRemoteVideoDecoded(7, 640, 360, 5);
        events.onConnectionLost();
        events.onConnectionInterrupted();
        events.onVideoStopped();
        events.onStreamPublished("rtmp://live/1", 0);
        IRtcEngineEventHandler.LocalVideoStats local = new IRtcEngineEventHandler.LocalVideoStats();
        local.sentFrameRate = 15;
        local.sentBitrate = 300;
        events.onLocalVideoStats(local);
        IRtcEngineEventHandler.RemoteVideoStats remote = new IRtcEngineEventHandler.RemoteVideoStats();
        remote.uid = 7;
        remote.receivedFrameRate = 14;
        remote.receivedBitrate = 200;
        remote.delay = 80;
        events.onRemoteVideoStats(remote);
        IRtcEngineEventHandler.AudioVolumeInfo speaker = new IRtcEngineEventHandler.AudioVolumeInfo();
        speaker.uid = 7;
        speaker.volume = 100;
        events.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{speaker}, 120);
        // The JSON keys in every expected message are in alphabetical order, and the strings must
        // match exactly. The two quality messages are plain multi-line text instead: the remote
        // one starts with uid 7 and a bar, and its last label has no value after it.
        assertPrinted(M + "OnOtherJoinRoom {\"elapsed\":30,\"uid\":7}", M + "onUserMuteAudio {\"muted\":true,\"uid\":7}",
                M + "onUserMuteVideo {\"muted\":false,\"uid\":7}", M + "OnPublishQualityUpdate 发送的帧率:15\n发送的码率:300Kbps",
                M + "OnPlayQualityUpdate 7|接收帧率:14\n接收码率:200Kbps\n延时:80ms\n丢包率:",
                M + "onAudioVolumeIndication {\"speakers\":[{\"uid\":7,\"volume\":100}],\"totalVolume\":120}");
    }

    @Test
    public void roomMessagesUseOneDataStream() throws Exception {
        live.init();
        live.sendRoomMessage("hello");
        live.sendRoomMessage("again");
        String text = printed();
        // indexOf equal to lastIndexOf means createDataStream was printed at most once for the two
        // sends, and both sends then use stream id 1.
        assertEquals(text, text.indexOf("createDataStream"), text.lastIndexOf("createDataStream"));
        assertTrue(text, text.contains("RtcEngine sendStreamMessage 1 hello\nRtcEngine sendStreamMessage 1 again\n"));
        events().onStreamMessage(7, 1, "hi".getBytes());
        events().onStreamMessageError(7, 1, 2, 3, 4);
        // Incoming stream data is decoded to the text hi and reported under the sendRoomMessage
        // name; an error passes on all five numbers.
        assertPrinted(M + "sendRoomMessage {\"data\":\"hi\",\"streamId\":1,\"uid\":7}",
                M + "onSendRoomMessageError {\"cached\":4,\"error\":2,\"missed\":3,\"streamId\":1,\"uid\":7}");
    }

    @Test
    public void recordsPushedAudioForUnity() throws Exception {
        live.init();
        // Returns 0 here; the 16000 samples per second and 1 channel set now are the rates
        // reported on every AudioData.
        assertEquals(0, live.setExternalAudioSource(true, 16000, 1));
        // A frame pushed before startRecording is not kept.
        live.pushExternalAudioFrame(new byte[]{9, 9}, 0);
        // Starting registers the audio frame observer and ending unregisters it, as the printed
        // lines at the end require.
        live.startRecording();
        live.pushExternalAudioFrame(new byte[]{1, 2, 3, 4}, 1);
        live.pushExternalAudioFrame(new byte[]{5, 6}, 2);
        AudioData first = live.getRecordData();
        assertArrayEquals(new byte[]{1, 2, 3, 4}, first.getSamples());
        // Four bytes on one channel count as 2 samples.
        assertEquals(2, first.getNumOfSamples());
        assertEquals(16000, first.getSamplesPerSec());
        assertEquals(1, first.getChannels());
        // Frames come back first in, first out, and getRecordData gives null once none is queued.
        assertArrayEquals(new byte[]{5, 6}, live.getRecordData().getSamples());
        assertNull(live.getRecordData());
        live.pushExternalAudioFrame(new byte[]{7, 8}, 3);
        // Calling startRecording again drops the frame queued just before it.
        live.startRecording();
        assertNull(live.getRecordData());
        live.pushExternalAudioFrame(new byte[]{7, 8}, 4);
        // endRecording drops any queued frame, and frames pushed after it are not recorded.
        live.endRecording();
        assertNull(live.getRecordData());
        live.pushExternalAudioFrame(new byte[]{7, 8}, 5);
        assertNull(live.getRecordData());
        assertPrinted("RtcEngine setExternalAudioSource true 16000 1", "RtcEngine setRecordingAudioFrameParameters 16000 1 0 1024",
                "RtcEngine registerAudioFrameObserver true", "RtcEngine registerAudioFrameObserver false");
    }

    @Test
    public void queuesVideoFramesPerUid() throws Exception {
        live.init();
        // Publishing attaches the local sink under uid 5 and pulling attaches a remote sink for
        // uid 7; printed() then waits for that setup and clears the output.
        live.startPublishStream(5);
        live.startPullStream(7);
        printed();
        // The arguments after the data are format, width, height, rotation and timestamp, so the
        // local frame is 2 by 3 and the remote one is 4 by 5.
        engine().localSink.consumeByteArrayFrame(new byte[]{1}, 4, 2, 3, 0, 0);
        engine().remoteSinks.get(7).consumeByteArrayFrame(new byte[]{2}, 4, 4, 5, 0, 0);
        VideoData local = live.getBytes(5);
        assertArrayEquals(new byte[]{1}, local.getData());
        assertEquals(2, local.getW());
        assertEquals(3, local.getH());
        // getBytes hands each frame out once: a second read for the same uid gives null, as does a
        // uid with no stream.
        assertNull(live.getBytes(5));
        assertEquals(4, live.getBytes(7).getW());
        assertNull(live.getBytes(8));
    }

    @Test
    public void audioControlsReachTheEngine() throws Exception {
        // The int results are summed so that one assertion covers all fourteen calls; the printed
        // lines then show that each call reached the engine with its arguments.
        int results = live.enableAudio() + live.disableAudio() + live.enableLocalAudio(false)
                + live.muteLocalAudioStream(true) + live.muteRemoteAudioStream(7, true) + live.muteAllRemoteAudioStreams(true)
                + live.muteLocalVideoStream(true) + live.muteRemoteVideoStream(7, false) + live.muteAllRemoteVideoStreams(false)
                + live.adjustRecordingSignalVolume(80) + live.adjustPlaybackSignalVolume(90)
                + live.enableAudioVolumeIndication(200, 3) + live.setEnableSpeakerphone(true) + live.setParameters("{\"a\":1}");
        assertEquals(0, results);
        assertPrinted("RtcEngine enableAudio", "RtcEngine disableAudio", "RtcEngine enableLocalAudio false",
                "RtcEngine muteLocalAudioStream true", "RtcEngine muteRemoteAudioStream 7 true",
                "RtcEngine muteAllRemoteAudioStreams true", "RtcEngine muteLocalVideoStream true",
                "RtcEngine muteRemoteVideoStream 7 false", "RtcEngine muteAllRemoteVideoStreams false",
                "RtcEngine adjustRecordingSignalVolume 80", "RtcEngine adjustPlaybackSignalVolume 90",
                "RtcEngine enableAudioVolumeIndication 200 3", "RtcEngine setEnableSpeakerphone true",
                "RtcEngine setParameters {\"a\":1}");
    }

    @Test
    public void mixingAndEffectsReachTheEngine() throws Exception {
        live.startAudioMixing("/sdcard/bgm.mp3", false, true, 2);
        live.pauseAudioMixing();
        live.resumeAudioMixing();
        live.adjustAudioMixingVolume(50);
        live.setAudioMixingPosition(1000);
        // The getters' return values are not checked, only that each call reached the engine.
        live.getAudioMixingDuration();
        live.getAudioMixingCurrentPosition();
        live.stopAudioMixing();
        live.setEffectsVolume(40.0);
        assertEquals(40.0, live.getEffectsVolume(), 0);
        live.preloadEffect(1, "/sdcard/a.mp3");
        live.playEffect(1, "/sdcard/a.mp3", 2, 1.0, 0.0, 80.0, true);
        live.setVolumeOfEffect(1, 60.0);
        live.pauseEffect(1);
        live.resumeEffect(1);
        live.pauseAllEffects();
        live.resumeAllEffects();
        live.stopEffect(1);
        live.stopAllEffects();
        live.unloadEffect(1);
        assertPrinted("RtcEngine startAudioMixing /sdcard/bgm.mp3 false true 2", "RtcEngine pauseAudioMixing",
                "RtcEngine resumeAudioMixing", "RtcEngine adjustAudioMixingVolume 50", "RtcEngine setAudioMixingPosition 1000",
                "RtcEngine getAudioMixingDuration", "RtcEngine getAudioMixingCurrentPosition", "RtcEngine stopAudioMixing",
                "RtcEngine preloadEffect 1 /sdcard/a.mp3", "RtcEngine playEffect 1 /sdcard/a.mp3 2 1.0 0.0 80.0 true",
                "RtcEngine setVolumeOfEffect 1 60.0", "RtcEngine pauseEffect 1", "RtcEngine resumeEffect 1",
                "RtcEngine pauseAllEffects", "RtcEngine resumeAllEffects", "RtcEngine stopEffect 1",
                "RtcEngine stopAllEffects", "RtcEngine unloadEffect 1");
    }

    @Test
    public void systemVolumeChangesReachUnity() throws Exception {
        live.init();
        // registerVolume makes system volume broadcasts reach Unity as VolumeChange with an empty
        // message, so the expected line ends with a space.
        live.registerVolume();
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertPrinted(M + "VolumeChange ");
        live.unregisterVolume();
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertNotPrinted("VolumeChange");
    }

    @Test
    public void volumeKeysGoToUnityOnlyWithTheFlag() throws Exception {
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Without the flag a volume key sends nothing to Unity.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
        assertNotPrinted("VolumeChange");
        activity.setFlag(true);
        // With the flag set, both volume keys are consumed (true) and each sends one VolumeChange,
        // so the two lines are printed back to back; any other key is not consumed and sends
        // nothing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertPrinted(M + "VolumeChange \n" + M + "VolumeChange ");
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertNotPrinted("VolumeChange");
    }

    @Test
    public void requestsOnlyPermissionsNotGranted() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        live.requestPermission();
        // The first request asks for all four permissions, in this order, with request code 10000.
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION"},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(10000, shadow.getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        live.requestPermission();
        ShadowActivity.PermissionsRequest rest = shadow.getLastRequestedPermission();
        // Granted permissions are left out of the next request, and the rest keep their order.
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"},
                rest.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION");
        live.requestPermission();
        // With everything granted no request is made, so the last recorded request is still the
        // earlier object.
        assertSame(rest, shadow.getLastRequestedPermission());
    }
}
