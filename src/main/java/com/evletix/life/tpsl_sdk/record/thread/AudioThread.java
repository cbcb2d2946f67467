/*
 * Captures mono 16 kHz 16-bit PCM from the microphone, encodes it to AAC with MediaCodec, and
 * hands the encoded frames to a weakly held MediaMuxerThread. It can also amplify the samples and
 * send base64 chunks of them over a websocket for speech recognition. run() loops until exit().
 * Whenever isStart is false, it tears down and restarts the codec and recorder. Otherwise it reads
 * one frame, optionally amplifies or forwards it, and passes it to encode(), which queues the
 * input and drains the ready output. Progress and errors go to LogThreadCallback with timestamps.
 */
package com.evletix.life.tpsl_sdk.record.thread;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.evletix.life.tpsl_sdk.service.WSManager;
import com.evletix.life.tpsl_sdk.service.model.SpeechRecogContent;
import com.evletix.life.tpsl_sdk.service.model.SpeechRecogData;
import com.evletix.life.tpsl_sdk.utils.DateUtils;
import com.evletix.life.tpsl_sdk.utils.StringUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class AudioThread extends Thread {
    /**
     * Used as a byte count for each read and for the read buffer, so one frame is 512 16-bit
     * samples.
     */
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int FRAMES_PER_BUFFER = 25;
    /**
     * Dequeue timeout in microseconds, which is 10 ms.
     */
    private static final int TIME_OUT = 10000;

    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 16000;
    private static final int BIT_RATE = 256_000;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;

    /**
     * When the muxer has been collected, encode still queues input but drains no output.
     */
    private WeakReference<MediaMuxerThread> mediaMuxerThread;

    private MediaCodecInfo codecInfo;

    private MediaCodec mediaCodec;

    private MediaFormat mediaFormat;

    private AudioRecord audioRecord;

    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Last timestamp handed to the muxer; getPTSUs never returns less than this value.
     */
    private long preOutputPTSUs = 0;

    private volatile boolean isExit = false;
    private volatile boolean isStart = false;

    private boolean amplify = false;

    private boolean startRecognition = false;

    private boolean isLast = false;

    private LogThreadCallback callback;

    public AudioThread(WeakReference<MediaMuxerThread> weakReferenceRecorder, LogThreadCallback callback) {
        super("AudioThread");
        this.mediaMuxerThread = weakReferenceRecorder;
        this.callback = callback;
        this.bufferInfo = new MediaCodec.BufferInfo();
        init();
    }

    /**
     * While this flag is set, every frame read is sent for recognition, and each message carries
     * this isLast value until stopRecognition clears it.
     */
    public void startRecognition(Boolean isLast) {
        this.startRecognition = true;
        this.isLast = isLast;
    }

    public void stopRecognition() {
        this.startRecognition = false;
        this.isLast = false;
    }

    public void setAmplify(boolean amplify) {
        this.amplify = amplify;
    }

    private void onException(int code, Exception e) {
        if (callback != null) {
            String stacktrace = StringUtils.INSTANCE.stacktrace2String(e);
            // Reported as code_stacktrace_time, with the exception flag set to true.
            callback.onException(code + "_" + stacktrace + "_" + DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()), true);
        }
    }

    private void onAddLog(String message) {
        if (callback != null) {
            String log = DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()) + "_" + message;
            // Plain log lines reuse onException, with the flag set to false.
            callback.onException(log, false);
        }
    }

    private void init() {
        // When no matching encoder exists, mediaFormat stays null.
        codecInfo = selectAudioCodec(MIME_TYPE);
        if (codecInfo != null) {
            mediaFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1); // 1代表单声道
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        }
    }

    private MediaCodecInfo selectAudioCodec(String mimeType) {
        // Returns the first encoder, in codec-list order, that lists the MIME type, matched
        // case-insensitively; it returns null if none does.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * isStart becomes true only after the codec and the recorder have both started. If a step
     * throws, a half-built codec stays in mediaCodec until run's next stopMediaCodec releases it.
     */
    private void startMediaCodec() throws IOException {
        if (mediaCodec == null) {
            mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            onAddLog("audio codec start");
            prepareAudioRecord();
            isStart = true;
        }
    }

    private void prepareAudioRecord() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        // The default buffer is 25600 bytes. When the platform minimum is larger, for example
        // 30000, it becomes (29+1)*1024*2 = 61440.
        final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
        if (bufferSize < minBufferSize) {
            bufferSize = ((minBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
        }
        audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        Log.d("video_recording", "audio record start");
        onAddLog("audio record start");
    }

    private void stopMediaCodec() {
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Log.d("video_recording", "audio record stop");
                onAddLog("audio record stop");
            }
            try {
                // Pauses 100 ms between stopping the recorder and stopping the codec.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Log.d("video_recording", "audio record exception");
            }
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
                Log.d("video_recording", "audio media codec stop");
                onAddLog("audio media codec stop");
            }
        } catch (Exception e) {
            Log.d("video_recording", "audio stop media codec exception");
            onException(8, e);
        } finally {
            // Placed in finally so a failed release still leaves isStart false and run retries the
            // start.
            isStart = false;
        }
    }

    public void exit() {
        // Only sets the flag. run finishes its current pass, then leaves the loop and releases the
        // codec and recorder.
        isExit = true;
        Log.d("video_recording", "audio thread exit");
        onAddLog("audio thread exit");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void encode(ByteBuffer buffer, int len, long presentationTimeUs) {
        if (isExit) {
            return;
        }
        // If no input buffer frees up within 10 ms, this frame is dropped, but the output is still
        // drained.
        final int inputBuffersIndex = mediaCodec.dequeueInputBuffer(TIME_OUT);
        if (inputBuffersIndex >= 0) {
            final ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBuffersIndex);
            if (inputBuffer == null) throw new RuntimeException();
            inputBuffer.clear();
            // Copies the buffer from its position to its limit; run flips the buffer first, so
            // exactly the bytes just read are copied.
            inputBuffer.put(buffer);

            // A non-positive length queues an empty buffer flagged as end of stream.
            if (len <= 0) {
                mediaCodec.queueInputBuffer(inputBuffersIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                mediaCodec.queueInputBuffer(inputBuffersIndex, 0, len, presentationTimeUs, 0);
            }
        }

        MediaMuxerThread recorder = mediaMuxerThread.get();
        if (recorder != null) {
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIME_OUT);
            Log.d("video_recording", "audio start outputBufferIndex = " + outputBufferIndex);
            // Handles the first index, then keeps draining until dequeue returns a negative status
            // code other than a format change, which is passed on to the muxer first.
            do {
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    onAddLog("audio setMediaFormat");
                    recorder.setMediaFormat(MediaMuxerThread.TRACK_AUDIO, mediaCodec.getOutputFormat());
                } else if (outputBufferIndex >= 0) {
                    final ByteBuffer encodedData = mediaCodec.getOutputBuffer(outputBufferIndex);
                    // Codec-config buffers are zeroed so they are not written as samples; the
                    // muxer gets the format from the format-change event instead.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0) {
                        // The timestamp is replaced with the wall clock at drain time, not the
                        // timestamp given to the input.
                        bufferInfo.presentationTimeUs = getPTSUs();
                        recorder.addMuxerData(new MediaMuxerThread.MuxerData(MediaMuxerThread.TRACK_AUDIO, encodedData, bufferInfo));
                        preOutputPTSUs = bufferInfo.presentationTimeUs;
                        Log.d("video_recording", "audio add muxerData");
                    }
                    // The output buffer is returned to the codec whether or not it was handed to
                    // the muxer.
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                }
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIME_OUT);
                Log.d("video_recording", "audio outputBufferIndex = " + outputBufferIndex);
            } while (outputBufferIndex >= 0 || outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);
        }
    }

    private long getPTSUs() {
        // nanoTime in microseconds, clamped so that timestamps never go backwards relative to the
        // last one sent to the muxer.
        long result = System.nanoTime() / 1000L;
        if (result < preOutputPTSUs) {
            result = preOutputPTSUs;
        }
        return result;
    }

    /**
     * Multiplies each little-endian 16-bit sample by 8 with clipping. For example, 1000 becomes
     * 8000, and 5000 would be 40000, so it is written as 32767 (0xFF, 0x7F). A trailing odd byte
     * is left as 0.
     */
    private void PCMAmplify(byte[] audioData, ByteBuffer buffer) {
        byte[] outData = new byte[audioData.length];
        int gain = 8;
        for (int i = 0; i < audioData.length - 1; i += 2) {
            // 因为数据得到的声音是小端存储的，因此用以下代码将两个byte的音频数据合成一个short值
            int buf = (audioData[i] & 0xFF) | (audioData[i + 1] << 8);
            float tempFloat = buf * gain;// 这里将每个short点乘以8
            if (tempFloat >= 32767.0f) {
                outData[i] = (byte) 0xFF;
                outData[i + 1] = 0x7F;
                continue;
            } else if (tempFloat <= -32768.0f) {
                outData[i] = 0;
                outData[i + 1] = (byte) 0x80;
                continue;
            }
            // Adding 0.5 before the int cast rounds positive values to the nearest integer.
            buf = (int) (0.5f + tempFloat);
            outData[i] = (byte) (buf & 0xFF);
            outData[i + 1] = (byte) (buf >> 8 & 0xFF);
        }
        // 把放大后的音频数据赋值给buffer
        buffer.clear();
        // After put, the buffer position sits at the end of the amplified data.
        buffer.put(outData);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void run() {
        // AudioRecord.read(ByteBuffer) needs a direct buffer.
        ByteBuffer bufferAudio = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
        while (!isExit) {
            if (!isStart) {
                // Releases anything left from a previous failed start before trying again.
                stopMediaCodec();
                try {
                    startMediaCodec();
                } catch (Exception e) {
                    isStart = false;
                    Log.d("video_recording", "audio start codec exception");
                    onException(3, e);
                }
                // Goes back to re-check isExit and isStart, so a failed start is retried on the
                // next pass.
                continue;
            }
            if (audioRecord != null) {
                bufferAudio.clear();
                final int readBytes = audioRecord.read(bufferAudio, SAMPLES_PER_FRAME);
                if (readBytes > 0) {
                    if (amplify) {
                        // read(ByteBuffer) leaves the position at 0, so this copies the whole
                        // 1024-byte buffer, not only readBytes.
                        byte[] data = new byte[bufferAudio.limit() - bufferAudio.position()];
                        bufferAudio.get(data);
                        PCMAmplify(data, bufferAudio);
                        bufferAudio.position(0);
                    }
                    if (startRecognition) {
                        // Also takes the whole buffer, because position was reset to 0 after
                        // amplifying or was never moved.
                        byte[] data = new byte[bufferAudio.limit() - bufferAudio.position()];
                        bufferAudio.get(data);
                        SpeechRecogContent speechRecogContent = new SpeechRecogContent(StringUtils.INSTANCE.encode2Base64(data), isLast);
                        SpeechRecogData speechRecogData = new SpeechRecogData(2, speechRecogContent);
                        String json = new Gson().toJson(speechRecogData);
                        WSManager.Companion.getInstance().send(json);
                    }

                    bufferAudio.position(readBytes);
                    // Setting the position to readBytes and then flipping gives position 0 and
                    // limit readBytes, whatever the earlier get calls left behind.
                    bufferAudio.flip();
                    try {
                        encode(bufferAudio, readBytes, getPTSUs());
                    } catch (Exception e) {
                        Log.d("video_recording", "audio encode exception");
                        onException(4, e);
                    }
                } else {
                    // A read of zero bytes is skipped silently; negative error codes are reported
                    // as exceptions.
                    if (readBytes < 0 && callback != null) {
                        callback.onException("audioThread read buffer error: " + readBytes, true);
                    }
                }
            }
        }
        // Runs after exit() ends the loop and releases the recorder and the codec.
        stopMediaCodec();
    }
}
