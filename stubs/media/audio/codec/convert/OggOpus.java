// Part of the stand-in for the audio conversion library media.audio.codec.convert, which no registry
// here serves: PCM WAV and Ogg Opus (RFC 7845) files, read and written, with the served pure-Java
// Opus codec (Concentus) doing the encoding and decoding.
package media.audio.codec.convert;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class OggOpus {
    /** Audio is coded at 48 kHz, as Ogg Opus counts time; other rates are resampled. */
    private static final int RATE = 48000;
    private static final int MAX_PACKET = 1275;

    private OggOpus() {
    }

    /** 16-bit samples, interleaved by channel. */
    static final class Pcm {
        final int sampleRate;
        final int channels;
        final short[] samples;

        Pcm(int sampleRate, int channels, short[] samples) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.samples = samples;
        }
    }

    static boolean isWav(byte[] b) {
        return b.length >= 12 && tag(b, 0).equals("RIFF") && tag(b, 8).equals("WAVE");
    }

    static boolean isOgg(byte[] b) {
        return b.length >= 4 && tag(b, 0).equals("OggS");
    }

    private static String tag(byte[] b, int at) {
        return new String(b, at, 4, StandardCharsets.US_ASCII);
    }

    // ---- WAV ----

    /** Reads 8- or 16-bit PCM; a data size of 0 or past the end (an unfinished recording) means "to the end". */
    static Pcm readWav(byte[] b) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 0, rate = 0, bits = 0, format = 0;
        int pos = 12;
        while (pos + 8 <= b.length) {
            String id = tag(b, pos);
            int size = in.getInt(pos + 4);
            if (id.equals("fmt ")) {
                format = in.getShort(pos + 8) & 0xffff;
                channels = in.getShort(pos + 10);
                rate = in.getInt(pos + 12);
                bits = in.getShort(pos + 22);
            } else if (id.equals("data")) {
                if (format != 1 || (bits != 8 && bits != 16) || channels < 1 || channels > 2 || rate <= 0) {
                    throw new IOException("not 8/16-bit mono/stereo PCM: format " + format + ", " + bits + " bits, " + channels + " channels");
                }
                int start = pos + 8;
                int end = size <= 0 || start + size > b.length ? b.length : start + size;
                int count = (end - start) / (bits / 8);
                short[] s = new short[count - count % channels];
                for (int i = 0; i < s.length; i++) {
                    s[i] = bits == 16 ? in.getShort(start + 2 * i) : (short) (((b[start + i] & 0xff) - 128) << 8);
                }
                return new Pcm(rate, channels, s);
            }
            pos += 8 + size + (size & 1);
            if (size < 0) break;
        }
        throw new IOException("no PCM data chunk");
    }

    static byte[] writeWav(Pcm pcm) {
        ByteBuffer out = ByteBuffer.allocate(44 + pcm.samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.samples.length * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        out.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) pcm.channels)
                .putInt(pcm.sampleRate).putInt(pcm.sampleRate * pcm.channels * 2).putShort((short) (pcm.channels * 2)).putShort((short) 16);
        out.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.samples.length * 2);
        for (short s : pcm.samples) out.putShort(s);
        return out.array();
    }

    // ---- Opus ----

    /** Encodes in 20 ms frames (the last one padded with silence) into an Ogg Opus stream. */
    static byte[] encode(Pcm pcm) throws OpusException {
        short[] samples = resample(pcm.samples, pcm.channels, pcm.sampleRate, RATE);
        OpusEncoder encoder = new OpusEncoder(RATE, pcm.channels, OpusApplication.OPUS_APPLICATION_VOIP);
        int frame = RATE / 50;
        int preSkip = encoder.getLookahead();
        OggWriter ogg = new OggWriter();
        ogg.packet(opusHead(pcm.channels, preSkip, pcm.sampleRate), 0, true);
        ogg.packet(opusTags(), 0, true);
        short[] block = new short[frame * pcm.channels];
        byte[] packet = new byte[MAX_PACKET];
        long granule = preSkip;
        int perChannel = samples.length / pcm.channels;
        // the encoder's look-ahead holds back its last samples: silence after them flushes them out
        for (int at = 0; at < perChannel + preSkip; at += frame) {
            java.util.Arrays.fill(block, (short) 0);
            int n = Math.max(0, Math.min(frame, perChannel - at));
            System.arraycopy(samples, at * pcm.channels, block, 0, n * pcm.channels);
            int len = encoder.encode(block, 0, frame, packet, 0, packet.length);
            // a granule position counts the samples decoded so far, pre-skip included
            granule = Math.min(at + frame, (long) preSkip + perChannel);
            byte[] p = new byte[len];
            System.arraycopy(packet, 0, p, 0, len);
            ogg.packet(p, granule, false);
        }
        return ogg.finish(granule);
    }

    /**
     * Decodes at 48 kHz, less the pre-skip and up to the last granule position, then resamples to
     * the input rate named in OpusHead.
     */
    static Pcm decode(byte[] stream) throws IOException, OpusException {
        List<byte[]> packets = new ArrayList<>();
        long lastGranule = readOgg(stream, packets);
        if (packets.size() < 2 || !new String(packets.get(0), 0, Math.min(8, packets.get(0).length), StandardCharsets.US_ASCII).equals("OpusHead")) {
            throw new IOException("not an Ogg Opus stream");
        }
        ByteBuffer head = ByteBuffer.wrap(packets.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        int channels = packets.get(0)[9] & 0xff;
        int preSkip = head.getShort(10) & 0xffff;
        int inputRate = head.getInt(12);
        OpusDecoder decoder = new OpusDecoder(RATE, channels);
        short[] frame = new short[RATE * 120 / 1000 * channels];
        ShortList out = new ShortList();
        for (int i = 2; i < packets.size(); i++) {
            byte[] p = packets.get(i);
            int n = decoder.decode(p, 0, p.length, frame, 0, frame.length / channels, false);
            out.add(frame, n * channels);
        }
        int skip = Math.min(preSkip * channels, out.size);
        int end = out.size;
        if (lastGranule > preSkip) end = (int) Math.min(end, lastGranule * channels);
        short[] s = new short[Math.max(0, end - skip)];
        System.arraycopy(out.data, skip, s, 0, s.length);
        int rate = inputRate > 0 ? inputRate : RATE;
        return new Pcm(rate, channels, resample(s, channels, RATE, rate));
    }

    private static byte[] opusHead(int channels, int preSkip, int inputRate) {
        ByteBuffer b = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        b.put("OpusHead".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).put((byte) channels).putShort((short) preSkip)
                .putInt(inputRate).putShort((short) 0).put((byte) 0);
        return b.array();
    }

    private static byte[] opusTags() {
        byte[] vendor = "concentus".getBytes(StandardCharsets.US_ASCII);
        ByteBuffer b = ByteBuffer.allocate(8 + 4 + vendor.length + 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("OpusTags".getBytes(StandardCharsets.US_ASCII)).putInt(vendor.length).put(vendor).putInt(0);
        return b.array();
    }

    /** Linear interpolation between neighbouring samples of each channel. */
    private static short[] resample(short[] in, int channels, int from, int to) {
        if (from == to) return in;
        int frames = in.length / channels;
        int outFrames = (int) ((long) frames * to / from);
        short[] out = new short[outFrames * channels];
        for (int i = 0; i < outFrames; i++) {
            double src = (double) i * from / to;
            int i0 = (int) src;
            int i1 = Math.min(i0 + 1, frames - 1);
            double t = src - i0;
            for (int c = 0; c < channels; c++) {
                out[i * channels + c] = (short) Math.round(in[i0 * channels + c] * (1 - t) + in[i1 * channels + c] * t);
            }
        }
        return out;
    }

    private static final class ShortList {
        short[] data = new short[8192];
        int size;

        void add(short[] s, int n) {
            if (size + n > data.length) data = java.util.Arrays.copyOf(data, Math.max(data.length * 2, size + n));
            System.arraycopy(s, 0, data, size, n);
            size += n;
        }
    }

    // ---- Ogg ----

    /** Collects the stream's packets; returns the last page's granule position. */
    private static long readOgg(byte[] b, List<byte[]> packets) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream partial = new ByteArrayOutputStream();
        long granule = 0;
        int pos = 0;
        while (pos + 27 <= b.length) {
            if (!tag(b, pos).equals("OggS")) throw new IOException("bad Ogg page at " + pos);
            long g = in.getLong(pos + 6);
            if (g != -1) granule = g;
            int segments = b[pos + 26] & 0xff;
            int data = pos + 27 + segments;
            for (int i = 0; i < segments; i++) {
                int len = b[pos + 27 + i] & 0xff;
                if (data + len > b.length) throw new IOException("truncated Ogg page");
                partial.write(b, data, len);
                data += len;
                if (len < 255) {
                    packets.add(partial.toByteArray());
                    partial.reset();
                }
            }
            pos = data;
        }
        return granule;
    }

    /** Writes packets into pages of up to about 4 kB, header packets on pages of their own. */
    private static final class OggWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private final ByteArrayOutputStream lacing = new ByteArrayOutputStream();
        private final int serial = (int) System.nanoTime();
        private int sequence;
        private long pageGranule;

        void packet(byte[] p, long granule, boolean ownPage) {
            if (lacing.size() + p.length / 255 + 1 > 255) page(pageGranule, false);
            for (int left = p.length; ; left -= 255) {
                lacing.write(Math.min(left, 255));
                if (left < 255) break;
            }
            body.write(p, 0, p.length);
            pageGranule = granule;
            if (ownPage || body.size() >= 4096) page(granule, false);
        }

        byte[] finish(long granule) {
            page(granule, true);
            return out.toByteArray();
        }

        private void page(long granule, boolean last) {
            if (lacing.size() == 0 && !last) return;
            byte[] seg = lacing.toByteArray();
            byte[] data = body.toByteArray();
            ByteBuffer h = ByteBuffer.allocate(27 + seg.length + data.length).order(ByteOrder.LITTLE_ENDIAN);
            h.put("OggS".getBytes(StandardCharsets.US_ASCII)).put((byte) 0)
                    .put((byte) ((sequence == 0 ? 0x02 : 0) | (last ? 0x04 : 0)))
                    .putLong(granule).putInt(serial).putInt(sequence++).putInt(0).put((byte) seg.length).put(seg).put(data);
            byte[] page = h.array();
            int crc = crc(page);
            page[22] = (byte) crc;
            page[23] = (byte) (crc >>> 8);
            page[24] = (byte) (crc >>> 16);
            page[25] = (byte) (crc >>> 24);
            out.write(page, 0, page.length);
            body.reset();
            lacing.reset();
        }

        /** Ogg's CRC-32: polynomial 0x04C11DB7, not reflected, initial value 0. */
        private static int crc(byte[] b) {
            int crc = 0;
            for (byte x : b) {
                crc ^= (x & 0xff) << 24;
                for (int k = 0; k < 8; k++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
            return crc;
        }
    }
}
