/*
 * Runs the RTC engine on a dedicated Looper thread so that these methods make their engine calls
 * from that one thread. A caller starts the thread and waits in waitForReady until run has built
 * the handler and created the engine; after that, joinChannel, leaveChannel, joinSubChannel,
 * leaveSubChannel, configEngine and preview called from another thread pack their arguments into a
 * Message, and WorkerThreadHandler calls the same method again on the worker thread, where it
 * reaches the engine. exit stops the looper and detaches the handler.
 */
package com.calvivex.agoralib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * 线程工具
 */
public class WorkerThread extends Thread {

    private static final String TAG = "WorkerThread";

    private final Context mContext;
    private final MyEngineEventHandler mEngineEventHandler;

    /**
     * Message codes read by WorkerThreadHandler.handleMessage; each must differ from the others
     * because the handler switches on them.
     */
    private static final int ACTION_WORKER_THREAD_QUIT = 0X1010; // quit this thread
    private static final int ACTION_WORKER_JOIN_CHANNEL = 0X2010;
    private static final int ACTION_WORKER_JOIN_SUBCHANNEL = 0X2015;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = 0X2011;
    private static final int ACTION_WORKER_LEAVE_SUBCHANNEL = 0X2016;
    private static final int ACTION_WORKER_PREVIEW = 0X2013;
    private static final int ACTION_WORKER_CONFIG_ENGINE = 0X2012;


    private WorkerThreadHandler mWorkerHandler;

    /**
     * Volatile so that run setting it on the worker thread becomes visible to a caller polling in
     * waitForReady.
     */
    private volatile boolean mReady;

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    public WorkerThread(Context context) {
        this.mContext = context;

        this.mEngineEventHandler = new MyEngineEventHandler(mContext);
    }

    /**
     * Polls every 20 ms and swallows interrupts, so it returns only after run has set mReady.
     */
    public final void waitForReady() {
        while (!mReady) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        TLog.e(TAG, "start to run");
        // prepare must come before the handler is created, because the handler binds to this
        // thread's looper; the engine is created next, and mReady is set only after both exist, so
        // callers released from waitForReady can send messages and use the engine.
        Looper.prepare();
        mWorkerHandler = new WorkerThreadHandler(this);
        ensureRtcEngineReadyLock();
        mReady = true;
        // Blocks here, handling queued messages until exit quits the looper.
        Looper.loop();
    }


    public final void joinChannel(String channelName, int uid) {
        // Off-thread calls are queued and return at once; the join result is only logged, later,
        // on the worker thread.
        if (Thread.currentThread() != this) {

            Message envelop = new Message();
            envelop.what = ACTION_WORKER_JOIN_CHANNEL;
            // The name goes in a one-element array and the uid in arg1, the layout handleMessage
            // unpacks.
            envelop.obj = new String[]{channelName};
            envelop.arg1 = uid;
            mWorkerHandler.sendMessage(envelop);
        } else {
            ensureRtcEngineReadyLock();
            {
                // Joins with a null token and the fixed info string OpenLive; the result code is
                // only logged.
                int result = mRtcEngine.joinChannel(
                    null, channelName, "OpenLive", uid);
                TLog.e(TAG, "joinChannel " + channelName + " " + uid + " result: " + result);
            }
        }
    }

    public final void leaveChannel(String channelName) {
        if (Thread.currentThread() != this) {

            Message envelop = new Message();
            envelop.what = ACTION_WORKER_LEAVE_CHANNEL;
            envelop.obj = channelName;
            mWorkerHandler.sendMessage(envelop);
        } else if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    public final void joinSubChannel(String channelName, int uid){
        if (Thread.currentThread() != this) {
            TLog.e(TAG, "joinSubChannel() - worker thread asynchronously " + channelName + " " + uid);

            Message envelop = new Message();
            envelop.what = ACTION_WORKER_JOIN_SUBCHANNEL;
            envelop.obj = new String[]{channelName};
            envelop.arg1 = uid;
            mWorkerHandler.sendMessage(envelop);
        } else {
            ensureRtcEngineReadyLock();
            {
                // Passes the same mRtcEventHandler given at engine creation, so sub-channel events
                // reach that one handler too.
                mRtcEngine.joinSubChannel(
                        null, channelName, "OpenLive", uid,mEngineEventHandler.mRtcEventHandler);
            }
        }
    }

    public final void leaveSubChannel(String channelName) {
        if (Thread.currentThread() != this) {

            Message envelop = new Message();
            envelop.what = ACTION_WORKER_LEAVE_SUBCHANNEL;
            envelop.obj = channelName;
            mWorkerHandler.sendMessage(envelop);
        } else if (mRtcEngine != null) {
            int result=mRtcEngine.leaveSubChannel();
            TLog.e(TAG, "leaveSubChannel channel " + channelName + " result: " + result);
        }
    }

    public final void configEngine(int cRole) {
        if (Thread.currentThread() != this) {
            TLog.e(TAG, "configEngine() - worker thread asynchronously " + cRole);

            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CONFIG_ENGINE;
            // The role is boxed inside an Object array; handleMessage casts element 0 back to
            // Integer.
            envelop.obj = new Object[] {cRole};
            mWorkerHandler.sendMessage(envelop);
        } else {
            ensureRtcEngineReadyLock();
            {
                mRtcEngine.setClientRole(cRole);

                TLog.e(TAG, "configEngine " + cRole);
            }
        }
    }

    /**
     * 本地预览
     */
    public final void preview(boolean start, SurfaceView surface, int uid) {
        if (Thread.currentThread() != this) {

            Message envelop = new Message();
            envelop.what = ACTION_WORKER_PREVIEW;
            // Start flag, surface and uid go in this order; handleMessage casts them back by
            // index.
            envelop.obj = new Object[] {start, surface, uid};
            mWorkerHandler.sendMessage(envelop);
        } else {
            ensureRtcEngineReadyLock();

            if (start) {
                // Binds the surface as the local view in hidden mode, which fills it and crops
                // overflow, before starting the preview.
                mRtcEngine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                mRtcEngine.startPreview();
            } else {
                mRtcEngine.stopPreview();
            }
        }
    }

    private RtcEngine mRtcEngine;

    /**
     * Creates the engine on first use with mContext and the handler's mRtcEventHandler, then
     * returns the same instance on later calls; a creation exception is logged and rethrown as a
     * RuntimeException, leaving mRtcEngine null.
     */
    private RtcEngine ensureRtcEngineReadyLock() {
        if (mRtcEngine == null) {
            String appId = "YOUR_AGORA_APP_ID";
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("NEED TO use your App ID, get your own ID at https://dashboard.agora.io/");
            }

            try {
                mRtcEngine = RtcEngine.create(mContext, appId, mEngineEventHandler.mRtcEventHandler);
            } catch (Exception e) {
                TLog.e(TAG, e.getMessage());
                throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + e.getMessage());
            }

        }
        return mRtcEngine;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    /**
     * Returns null until run or an on-thread call has created the engine.
     */
    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public final void exit() {
        // From another thread this only queues the quit code; the worker thread then calls exit
        // itself.
        if (Thread.currentThread() != this) {
            TLog.e(TAG, "exit() - exit app thread asynchronously");
            mWorkerHandler.sendEmptyMessage(ACTION_WORKER_THREAD_QUIT);
            return;
        }

        mReady = false;

        TLog.e(TAG, "exit() > start");

        // quit ends loop without handling messages still queued, so requests sent after exit never
        // run; run then returns and the thread ends.
        Looper.myLooper().quit();

        // Clearing the back-reference makes handleMessage ignore any message that is still
        // delivered.
        mWorkerHandler.release();

        TLog.e(TAG, "exit() > end");
    }

    /**
     * Static, so it holds the thread only through mWorkerThread, which release clears.
     */
    private static final class WorkerThreadHandler extends Handler {

        private WorkerThread mWorkerThread;

        WorkerThreadHandler(WorkerThread thread) {
            this.mWorkerThread = thread;
        }

        public void release() {
            mWorkerThread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWorkerThread == null) {
                return;
            }

            switch (msg.what) {
                case ACTION_WORKER_THREAD_QUIT: {
                    mWorkerThread.exit();
                    break;
                }
                case ACTION_WORKER_JOIN_SUBCHANNEL: {
                    String[] data = (String[]) msg.obj;
                    mWorkerThread.joinSubChannel(data[ 0],msg.arg1);
                    break;
                }
                case ACTION_WORKER_JOIN_CHANNEL: {
                    String[] data = (String[]) msg.obj;
                    mWorkerThread.joinChannel(data[0], msg.arg1);
                    break;
                }
                case ACTION_WORKER_CONFIG_ENGINE: {
                    Object[] data = (Object[]) msg.obj;
                    mWorkerThread.configEngine((Integer) data[0]);

                    break;
                }
                case ACTION_WORKER_PREVIEW: {
                    Object[] data = (Object[]) msg.obj;
                    mWorkerThread.preview((Boolean)data[0],
                            (SurfaceView) data[1], (Integer) data[2]);

                    break;
                }
                case ACTION_WORKER_LEAVE_SUBCHANNEL: {
                    String channel = (String) msg.obj;
                    mWorkerThread.leaveSubChannel(channel);
                    break;
                }
                case ACTION_WORKER_LEAVE_CHANNEL: {
                    String channel = (String) msg.obj;
                    mWorkerThread.leaveChannel(channel);
                    break;
                }
            }
        }
    }
}
