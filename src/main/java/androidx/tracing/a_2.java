/*
 * Static one-line wrappers over Android platform calls. Two build a
 * MediaCodecInfo.VideoCapabilities.PerformancePoint, one fixed at 1280 by 720 at 60 and one from
 * the caller's values. The rest set a view's transition visibility, an audio capture policy and
 * offloaded audio playback, and k does nothing.
 */
package androidx.tracing;

import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.view.View;

public abstract class a_2 {

    public static void k() {
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint d() {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint e(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    public static void l(int aValue, View aView) {
        aView.setTransitionVisibility(aValue);
    }

    public static void m(AudioAttributes.Builder aBuilder) {
        aBuilder.setAllowedCapturePolicy(1);
    }

    public static void n(AudioTrack.Builder aBuilder, boolean aValue) {
        aBuilder.setOffloadedPlayback(aValue);
    }
}
