/*
 * Wraps a native engine that takes audio and returns result text for Unity: initCallback runs
 * first to store the Context and the result callback, initEngine then creates the engine,
 * startRecord begins a session, feedAudio streams audio and stopRecord ends it. Each result goes
 * to the Unity object and method named in the latest startRecord.
 */
package com.calvivex.offlineSkegn;

import android.content.Context;
import android.util.Log;

import com.stkouyu.SkEgn;
import com.unity3d.player.UnityPlayer;

public class SkegnManager {
	private static final String TAG = "17kouyu";
	/**
	 * Static, so all instances share it; zero means no engine exists.
	 */
	public static long engine = 0;
	private Context mContext;
	private SkEgn.skegn_callback callback;
	private String callbackObject;
	private String callbackFun;

	public void initCallback(Context context) {
		mContext = context;
		callback = new SkEgn.skegn_callback() {

            @Override
            public int run(byte[] id, int type, byte[] result, int size) {

				// Only the first size bytes are decoded, using the default charset.
				String resultString = new String(result, 0, size).trim();

                Log.e(TAG, "=====>result: " + resultString);
				UnityPlayer.UnitySendMessage(callbackObject, callbackFun,
						resultString);
					
                    return 0;
            }
        };
	}

	public void initEngine(String config) {
		Log.e(TAG, "===>init engine:" + config);
		// Any earlier engine is freed first, so only one handle is held.
		deleteEngine();
		engine = SkEgn.skegn_new(config, mContext);
		if (engine == 0) {
			Log.e(TAG, "===>init engine fail");
		} else {
			Log.e(TAG, "===>init engine success");
		}
	}

	public void startRecord(String gameObject, String callback, String cfg) {
		Log.e(TAG, "===>start record:" + cfg);
		this.callbackObject = gameObject;
		this.callbackFun = callback;

		byte[] id = new byte[64];
		int ret = SkEgn.skegn_start(engine, cfg, id, this.callback,
				mContext);
		// A return of -1 means the start failed, and the engine is then stopped.
		if (ret == -1) {
			stopRecord();
		}
	}

	public void feedAudio(byte[] audioData) {

		Log.e(TAG, "===>feed audio:" + audioData.length);
		SkEgn.skegn_feed(engine, audioData, audioData.length);

	}

	public void stopRecord() {
		Log.e(TAG, "===>stop record");
		SkEgn.skegn_stop(engine);
	}

	public void deleteEngine() {
		Log.e(TAG, "===>delete engine");
		if (engine != 0) {
			SkEgn.skegn_delete(engine);
			// Resetting to zero makes a repeated delete do nothing.
			engine = 0;
		}
	}

	public void cancelEngine() {

		Log.e(TAG, "===>cancel engine");
		SkEgn.skegn_cancel(engine);
	}
}
