/*
 * Holds one video frame's raw bytes with width w and height h; the array is kept by reference and
 * its pixel format is not recorded.
 */
package com.calvivex.agoralib;

public class VideoData {
    public byte[] data;
    public int w;
    public int h;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setW(int w) {
        this.w = w;
    }

    public byte[] getData() {
        return data;
    }

    public int getH() {
        return h;
    }

    public int getW() {
        return w;
    }
}
