package com.evletix.tpl.tis.app;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * The device's part of recording under Robolectric: an AAC and an H.264 encoder in the codec list (the host's
 * codecs pass audio through and keep every 64th video byte, about a real bit rate), and a microphone that
 * delivers 16 kHz 16-bit mono PCM in real time: a WAV file's speech, repeated after a second of silence,
 * or silence.
 */
public final class MediaHost {
    static final int RATE = 16000;

    private MediaHost() {
    }

    public static void installCodecs() {
        ShadowMediaCodecList.reset();
        ShadowMediaCodec.clearCodecs();
        addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, 1, 4096, 4096);
        addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 2 << 20, 64 << 10);
    }

    private static void addEncoder(String mime, int keepEvery, int inSize, int outSize) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true);
        if (mime.startsWith("video/")) caps.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar});
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host." + mime).setIsEncoder(true)
                .setCapabilities(caps.build()).build());
        ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(inSize, outSize, (in, out) -> {
            for (int i = 0; in.hasRemaining() && out.hasRemaining(); i++) {
                byte b = in.get();
                if (i % keepEvery == 0) out.put(b);
            }
        }));
    }

    /** The microphone: the WAV's speech (any rate/channels, 16-bit) repeated, or silence when wav is null. */
    public static void installMic(File wav) throws IOException {
        installMic(wav == null ? new short[0] : readWav(wav));
    }

    /** The microphone: 16 kHz speech samples repeated after a second of silence (only silence when empty). */
    public static void installMic(short[] speech) {
        short[] loop = new short[speech.length + RATE];
        System.arraycopy(speech, 0, loop, 0, speech.length);
        long start = System.nanoTime();
        long[] delivered = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                int samples = Math.min(buffer.remaining(), sizeInBytes) / 2;
                long due = start + (delivered[0] + samples) * 1_000_000_000L / RATE;
                long wait = due - System.nanoTime();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < samples; i++) {
                    out.putShort(loop[(int) ((delivered[0] + i) % loop.length)]);
                }
                delivered[0] += samples;
                return samples * 2;
            }
        });
    }

    /** 16-bit PCM WAV to mono samples at 16 kHz (channels averaged, linear resampling). */
    static short[] readWav(File wav) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1, rate = RATE, bits = 16;
        b.position(12);
        while (b.remaining() >= 8) {
            int id = b.getInt(), size = b.getInt();
            if (id == 0x20746d66) { // "fmt "
                int at = b.position();
                b.getShort();
                channels = b.getShort();
                rate = b.getInt();
                b.position(at + 14);
                bits = b.getShort();
                b.position(at + size);
            } else if (id == 0x61746164) { // "data"
                if (bits != 16) throw new IOException("16-bit PCM WAV expected");
                int frames = Math.min(size, b.remaining()) / (2 * channels);
                short[] mono = new short[frames];
                for (int f = 0; f < frames; f++) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) sum += b.getShort();
                    mono[f] = (short) (sum / channels);
                }
                short[] out = new short[(int) ((long) frames * RATE / rate)];
                for (int i = 0; i < out.length; i++) {
                    double pos = (double) i * rate / RATE;
                    int j = (int) pos;
                    double t = pos - j;
                    out[i] = (short) (mono[Math.min(j, frames - 1)] * (1 - t) + mono[Math.min(j + 1, frames - 1)] * t);
                }
                return out;
            } else {
                b.position(b.position() + size + (size & 1));
            }
        }
        throw new IOException("no data chunk in " + wav);
    }
}
