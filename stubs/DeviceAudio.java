/*
 * Stand-in for the device's AAC decoder, which Robolectric lacks: a decoder registered under a
 * name for audio/mp4a-latm that writes one PCM-sized (4096 bytes) silent output per input
 * frame, so that ExoPlayer can play the live stream. The start and the tests install it.
 */
package stubs;

import android.media.MediaFormat;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public final class DeviceAudio {
    private static final String DECODER = "stand-in.aac.decoder";
    private static final int PCM_FRAME_BYTES = 1024 * 2 * 2;

    private DeviceAudio() {}

    public static void install() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(DECODER)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build());
        ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[PCM_FRAME_BYTES]);
        }));
    }
}
