/*
 * Plays 16-bit mono PCM at 16000 Hz through one streaming AudioTrack, either from a byte array
 * written on the caller's thread or from a file read on a single background thread. startPlay
 * opens the file stream that PlayRunnable drains in chunks, and stopPlay stops the track and
 * closes that stream. release frees the track and the executor for good.
 */
package com.calvivex.agoralib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PCMAudioPlayer {
    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a partly
     * built player.
     */
    private static volatile PCMAudioPlayer mInstance;

    private AudioTrack audioTrack;
    private DataInputStream dis; //播放的音频流
    private boolean isStart = false;


    private final ExecutorService mExecutorService;

    private static final int DEFAULT_PLAY_MODE = AudioTrack.MODE_STREAM;
    private static final int DEFAULT_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private int mMinBufferSize;

    public static PCMAudioPlayer getInstance() {
        if (mInstance == null) {
            synchronized (PCMAudioPlayer.class) {
                if (mInstance == null) {
                    mInstance = new PCMAudioPlayer();
                }
            }
        }
        return mInstance;
    }

    public PCMAudioPlayer() {
        mMinBufferSize = AudioTrack.getMinBufferSize(DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT);
        // The track buffer is twice the platform minimum for this format, while the file reader
        // works in chunks of exactly that minimum.
        audioTrack = new AudioTrack(DEFAULT_STREAM_TYPE, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT, mMinBufferSize * 2, DEFAULT_PLAY_MODE);
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    public void play(byte[] data) {
        // play is called every time so that a stopped track starts again; in stream mode write
        // blocks until the whole array is handed to the track.
        audioTrack.play();
        audioTrack.write(data,0,data.length);
    }

    /**
     * Streams a PCM file of the same format to the track on the executor, then stops.
     */
    public void startPlay(String filePath) {
        try {
            dis = new DataInputStream(new FileInputStream(filePath));
            isStart = true;
            mExecutorService.execute(new PlayRunnable());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class PlayRunnable
            implements Runnable {
        public void run() {
            try {
                // Urgent-audio priority helps this thread feed the track before its buffer runs
                // dry.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                byte[] tempBuffer = new byte[mMinBufferSize];
                while (dis.available() > 0) {
                    int readCount = dis.read(tempBuffer);
                    // Only positive read counts are written; a count of zero or -1 skips the write
                    // and rechecks available().
                    if (readCount == AudioTrack.ERROR_INVALID_OPERATION ||
                            readCount == AudioTrack.ERROR_BAD_VALUE ||
                            readCount == 0 ||
                            readCount == -1) {
                        continue;
                    } else {
                        audioTrack.play();
                        audioTrack.write(tempBuffer,0,readCount);
                    }
                }

                // Once available() reports nothing left, playback stops and the file stream is
                // closed.
                stopPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPlay() {
        try {
            if (audioTrack != null) {
                // stop throws IllegalStateException on an uninitialized track, hence the state
                // check.
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {//初始化成功
                    audioTrack.stop();//停止播放
                }
            }
            if (dis != null) {
                isStart = false;
                dis.close();//关闭数据输入流
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this the track cannot play again; releasing the shared player lets getInstance build
     * a new one.
     */
    public void release(){
        if (audioTrack!=null) audioTrack.release();
        mExecutorService.shutdownNow();
        // Clears the shared reference only when it points at this object, so releasing another
        // instance leaves getInstance's player intact.
        if (mInstance == this) mInstance = null;
    }
}
