/*
 * Mutable holder for one block of raw audio: the sample bytes plus the byte width, channel count,
 * sample count and rate needed to read them, all stored as given without cross-checks.
 */
package com.calvivex.agoralib;

public class AudioData {
    /**
     * Public and set by reference: setSamples keeps the caller's array itself, so later writes to
     * that array show up here.
     */
    public byte[] samples;
    public int bytesPerSample;
    public int channels;
    public int numOfSamples;
    public int samplesPerSec;

    public void setSamples(byte[] samples) {
        this.samples = samples;
    }

    public void setBytesPerSample(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }
    public void setNumOfSamples(int numOfSamples) {
        this.numOfSamples = numOfSamples;
    }

    public void setSamplesPerSec(int samplesPerSec) {
        this.samplesPerSec = samplesPerSec;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }
    public byte[] getSamples() {
        return samples;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumOfSamples() {
        return numOfSamples;
    }

    public int getSamplesPerSec() {
        return samplesPerSec;
    }
}
