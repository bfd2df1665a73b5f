/*
 * Stand-in for the device's audio output: Robolectric's AudioTrack counts every written frame as
 * played at once, so the player runs ahead to the live edge and keeps stalling. Here the playback
 * head advances with the clock while the track plays (never past what was written), as a real
 * output does, and it gives no timestamps (Robolectric's are zero). Robolectric takes it from src/test/resources/robolectric.properties.
 */
package stubs;

import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    private long playedMillis;
    private long playingSince = -1;

    @Implementation
    protected void native_start() {
        if (playingSince < 0) playingSince = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        if (playingSince >= 0) playedMillis += SystemClock.uptimeMillis() - playingSince;
        playingSince = -1;
    }

    @Implementation
    protected void native_stop() {
        native_pause();
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        playedMillis = 0;
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
    }

    /** No output timestamps: the player follows the playback head. */
    @Implementation
    protected boolean getTimestamp(AudioTimestamp timestamp) {
        return false;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long millis = playedMillis + (playingSince >= 0 ? SystemClock.uptimeMillis() - playingSince : 0);
        return (int) Math.min(super.getPlaybackHeadPosition(), millis * track.getSampleRate() / 1000);
    }
}
