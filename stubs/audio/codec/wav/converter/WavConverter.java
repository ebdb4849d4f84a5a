// Stand-in for the audio library audio.codec.wav.converter, which no registry here serves: makes a
// 16-bit PCM WAV file of the app's Opus audio (Ogg Opus), by the Opus stand-in
// media.audio.codec.convert.AudioConverter; a WAV input is copied as it is.
package audio.codec.wav.converter;

import android.util.Log;

import media.audio.codec.convert.AudioConverter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class WavConverter {
    private WavConverter() {
    }

    /** Returns whether the WAV file was written. */
    public static boolean convert(String inPath, String outPath) {
        try (RandomAccessFile in = new RandomAccessFile(inPath, "r")) {
            byte[] head = new byte[4];
            if (in.read(head) == 4 && new String(head, "US-ASCII").equals("RIFF")) {
                Files.copy(new File(inPath).toPath(), new File(outPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                return true;
            }
        } catch (IOException e) {
            Log.e("WavConverter", "cannot read " + inPath, e);
            return false;
        }
        return AudioConverter.convert(inPath, outPath);
    }
}
