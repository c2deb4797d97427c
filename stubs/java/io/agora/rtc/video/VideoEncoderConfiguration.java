// Stand-in for the RTC engine SDK's video encoder settings.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    /**
     * Only the 30 fps rate is defined in this stub, unlike the SDK, whose enum lists further
     * rates.
     */
    public enum FRAME_RATE { FRAME_RATE_FPS_30 }

    /**
     * Only fixed landscape is defined in this stub, unlike the SDK, which also has adaptive and
     * fixed portrait modes.
     */
    public enum ORIENTATION_MODE { ORIENTATION_MODE_FIXED_LANDSCAPE }

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public VideoDimensions dimensions;
    public FRAME_RATE frameRate;
    public int bitrate;
    public ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }

    @Override
    public String toString() {
        return dimensions.width + "x" + dimensions.height + " " + frameRate + " " + bitrate + " " + orientationMode;
    }
}
