/*
 * Thin static wrappers around Android platform calls: TrackChangeEvent.Builder setters, the
 * JobInfo.Builder expedited flag, PackageManager checksum requests and
 * ForegroundServiceStartNotAllowedException checks. Each method passes its arguments straight
 * through to a single platform call. Every one of these classes or methods was added in API level
 * 31, so callers must check the SDK level before using any of them.
 */
package androidx.media.session;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.job.JobInfo;
import android.content.pm.PackageManager;
import android.media.metrics.TrackChangeEvent;

import com.google.android.gms.internal.ads.zzatu;
import com.google.android.gms.internal.ads.zzaxt;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public abstract class MediaTrackEventHelper {

    public static void clearTrackState(TrackChangeEvent.Builder builder) {
        // Writes the fixed state 0; setTrackStateActive below writes 1, and these are the only two
        // track-state values the class sets.
        builder.setTrackState(0);
    }

    public static void setTrackStateActive(TrackChangeEvent.Builder builder) {
        builder.setTrackState(1);
    }

    public static void setTrackBitrate(TrackChangeEvent.Builder builder, int bitrate) {
        builder.setBitrate(bitrate);
    }

    public static void setTrackSampleMimeType(TrackChangeEvent.Builder builder, String sampleMimeType) {
        builder.setSampleMimeType(sampleMimeType);
    }

    public static void setTrackWidth(TrackChangeEvent.Builder builder, int width) {
        builder.setWidth(width);
    }

    public static void setTrackCodecName(TrackChangeEvent.Builder builder, String codecName) {
        builder.setCodecName(codecName);
    }

    public static void setContainerMimeType(TrackChangeEvent.Builder builder, String containerMimeType) {
        builder.setContainerMimeType(containerMimeType);
    }

    public static void setTrackChannelCount(TrackChangeEvent.Builder builder, int channelCount) {
        builder.setChannelCount(channelCount);
    }

    public static void setTrackHeight(TrackChangeEvent.Builder builder, int height) {
        builder.setHeight(height);
    }

    public static void setTrackChangeReason(TrackChangeEvent.Builder builder, int changeReason) {
        builder.setTrackChangeReason(changeReason);
    }

    /**
     * This is an unchecked cast: it throws ClassCastException unless
     * isForegroundServiceStartNotAllowed, at the end of the class, returned true for the same
     * exception, so call that first.
     */
    public static ForegroundServiceStartNotAllowedException toForegroundServiceStartNotAllowed(IllegalStateException e) {
        return (ForegroundServiceStartNotAllowedException) e;
    }

    public static String getExceptionMessage(ForegroundServiceStartNotAllowedException e) {
        return e.getMessage();
    }

    /**
     * The builder is changed in place and nothing is returned, so the caller still has to call
     * build().
     */
    public static void setExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    public static void requestSha256Checksums(PackageManager manager, String packageName, ArrayList trustedInstallers, zzatu listener)
            throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // includeSplits is false, so only the base package is covered. Results arrive
        // asynchronously on the listener, which must therefore implement the platform's
        // checksum-ready callback type. NameNotFoundException is thrown when the package is not
        // installed.
        manager.requestChecksums(packageName, false, 8, trustedInstallers, listener);
    }

    public static void requestSha256Checksums(PackageManager manager, String packageName, ArrayList trustedInstallers, zzaxt listener)
            throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // Makes the same request as the overload above; only the listener type differs.
        manager.requestChecksums(packageName, false, 8, trustedInstallers, listener);
    }

    public static boolean isForegroundServiceStartNotAllowed(IllegalStateException e) {
        return e instanceof ForegroundServiceStartNotAllowedException;
    }
}
