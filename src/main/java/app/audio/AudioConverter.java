/*
 * Converts voice files, choosing the direction by the output name. For a ".wav" output, an input
 * that already starts with "RIFF" is copied byte for byte; any other input has its first audio
 * track decoded through MediaExtractor and a platform decoder into PCM, and the wav header is
 * written last. Any other output reads a 44-byte wav header and feeds the PCM after it to an Opus
 * encoder, whose packets a MediaMuxer writes into an Ogg file. convert is the only public entry
 * point: it turns any exception into false and otherwise reports whether the output file exists.
 */
package app.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Converts voice files between the wav the player and recorder use and the opus file the app
 * sends and stores (".iv", opus in an ogg container). The direction follows the output name: a
 * ".wav" output decodes, any other output encodes a 16-bit pcm wav. The platform codecs do the
 * work.
 */
public class AudioConverter {

    private static final String TAG = "AudioConverter";
    /**
     * Each dequeue call waits at most 10 ms, so both codec loops keep polling instead of blocking
     * on one side.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Size of the canonical RIFF header: decoding reserves this space up front, and encoding reads
     * exactly this many bytes before the PCM.
     */
    private static final int WAV_HEADER = 44;

    public static boolean convert(String inputPath, String outputPath) {
        try {
            if (outputPath.endsWith(".wav")) {
                if (isWav(inputPath)) {
                    copy(inputPath, outputPath);
                } else {
                    decodeToWav(inputPath, outputPath);
                }
            } else {
                encodeWav(inputPath, outputPath);
            }
            // Reached only when no step threw, because a partial output left by an exception goes
            // to the catch and returns false.
            return new File(outputPath).exists();
        } catch (Exception e) {
            Log.e(TAG, "convert() : " + inputPath + " -> " + outputPath + " : " + e);
            return false;
        }
    }

    private static boolean isWav(String path) throws IOException {
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(path);
        try {
            // A file shorter than four bytes, or a short read, counts as not wav and so is
            // decoded.
            return in.read(head) == 4 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F';
        } finally {
            in.close();
        }
    }

    private static void copy(String from, String to) throws IOException {
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void decodeToWav(String inputPath, String outputPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(inputPath);
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat f = extractor.getTrackFormat(i);
            // Only the first track whose MIME type starts with "audio/" is selected; later tracks
            // are ignored.
            if (f.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                format = f;
                break;
            }
        }
        if (format == null) {
            extractor.release();
            throw new IOException("no audio track");
        }
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        RandomAccessFile out = new RandomAccessFile(outputPath, "rw");
        // Truncating first means that when an older, longer file is reused, no stale bytes remain
        // after the new data; the 44 zero bytes hold the header's place until the data length is
        // known.
        out.setLength(0);
        out.write(new byte[WAV_HEADER]);
        long dataLen = 0;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        try {
            // Input and output share one loop; feeding stops once end-of-stream is queued, but
            // draining goes on until the decoder's output carries the end-of-stream flag.
            while (!outputDone) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buf = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buf, 0);
                        // readSampleData returns a negative size when the extractor has no samples
                        // left.
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative indexes (try again, format or buffer changes) are skipped, and the loop
                // simply polls again.
                if (outIndex >= 0) {
                    ByteBuffer buf = codec.getOutputBuffer(outIndex);
                    byte[] pcm = new byte[info.size];
                    buf.position(info.offset);
                    buf.get(pcm);
                    out.write(pcm);
                    dataLen += pcm.length;
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
            // The header is written only now, once dataLen is final; for 96000 bytes of PCM, the
            // RIFF size is 96036 and the data size is 96000.
            out.seek(0);
            out.write(wavHeader(dataLen, sampleRate, channels));
        } finally {
            out.close();
            codec.stop();
            codec.release();
            extractor.release();
        }
    }

    private static void encodeWav(String inputPath, String outputPath) throws IOException {
        RandomAccessFile in = new RandomAccessFile(inputPath, "r");
        byte[] header = new byte[WAV_HEADER];
        in.readFully(header);
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        // Offsets 22 and 24 of the canonical header hold the channel count and the sample rate;
        // readFully has left the file pointer at byte 44, so the reads below see only PCM.
        int channels = h.getShort(22);
        int sampleRate = h.getInt(24);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 24000);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // Removes any old output before the muxer creates the file.
        new File(outputPath).delete();
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_OGG);
        int track = -1;
        long presentationUs = 0;
        // 16-bit samples take 2 bytes per channel; for example, 16000 Hz mono gives 32000 bytes
        // per second.
        long bytesPerSecond = (long) sampleRate * channels * 2;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        byte[] chunk = new byte[4096];
        try {
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buf = codec.getInputBuffer(inIndex);
                        // Each read is capped by both the chunk size and the room left in the
                        // codec's input buffer.
                        int n = in.read(chunk, 0, Math.min(chunk.length, buf.remaining()));
                        if (n <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buf.put(chunk, 0, n);
                            codec.queueInputBuffer(inIndex, 0, n, presentationUs, 0);
                            // Timestamps advance by the audio duration of each chunk: 4096 bytes
                            // at 32000 bytes per second adds 128000 µs, truncated by integer
                            // division.
                            presentationUs += n * 1000000L / bytesPerSecond;
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The muxer can take the track only once the encoder reports its output format, so
                // the track is added and the muxer started here.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (outIndex >= 0) {
                    ByteBuffer buf = codec.getOutputBuffer(outIndex);
                    // Codec-config buffers, empty buffers and any buffer arriving before the track
                    // exists are released without being written.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                        muxer.writeSampleData(track, buf, info);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
        } finally {
            in.close();
            codec.stop();
            codec.release();
            // track is set only together with muxer.start(), so stop runs only on a started muxer.
            if (track >= 0) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    /**
     * Builds a PCM header (format 1, 16 bits) with the derived fields; for stereo at 44100 Hz, the
     * byte rate is 176400 and the block align is 4.
     */
    private static byte[] wavHeader(long dataLen, int sampleRate, int channels) {
        ByteBuffer b = ByteBuffer.allocate(WAV_HEADER).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{'R', 'I', 'F', 'F'});
        // RIFF chunk size counts everything after its first 8 bytes: the data plus the 36
        // remaining header bytes.
        b.putInt((int) (dataLen + 36));
        b.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        b.putInt(16);
        b.putShort((short) 1);
        b.putShort((short) channels);
        b.putInt(sampleRate);
        b.putInt(sampleRate * channels * 2);
        b.putShort((short) (channels * 2));
        b.putShort((short) 16);
        b.put(new byte[]{'d', 'a', 't', 'a'});
        b.putInt((int) dataLen);
        return b.array();
    }
}
