package com.calvivex.agoralib;

import android.app.Application;

/**
 * Owns the WorkerThread that runs the RTC engine. It is started and ready before any activity of
 * the app is created.
 */
public class LiveApplication extends Application {

    private WorkerThread mWorkerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        mWorkerThread = new WorkerThread(getApplicationContext());
        mWorkerThread.start();
        mWorkerThread.waitForReady();
    }

    public WorkerThread getWorkerThread() {
        return mWorkerThread;
    }
}
