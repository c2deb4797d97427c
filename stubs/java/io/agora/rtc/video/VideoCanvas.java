// Stand-in for the RTC engine SDK's video canvas: a view to render into.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "VideoCanvas(" + view + " " + renderMode + " " + uid + ")";
    }
}
