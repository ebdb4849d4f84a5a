// Stand-in for the audio conversion library media.audio.codec.convert, which no registry here serves:
// converts between 16-bit PCM WAV and the app's Opus audio (Ogg Opus, RFC 7845), encoding and decoding
// with the served pure-Java Opus codec (Concentus). The direction follows the input file.
package media.audio.codec.convert;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class AudioConverter {
    private AudioConverter() {
    }

    /**
     * A WAV input becomes Ogg Opus, an Ogg Opus input becomes WAV (at the sample rate the Opus
     * stream was made from). Returns whether the output was written; a failure is logged.
     */
    public static boolean convert(String inPath, String outPath) {
        try {
            byte[] in = Files.readAllBytes(new File(inPath).toPath());
            byte[] out;
            if (OggOpus.isWav(in)) out = OggOpus.encode(OggOpus.readWav(in));
            else if (OggOpus.isOgg(in)) out = OggOpus.writeWav(OggOpus.decode(in));
            else throw new IOException("neither WAV nor Ogg Opus: " + inPath);
            try (FileOutputStream f = new FileOutputStream(outPath)) {
                f.write(out);
            }
            return true;
        } catch (Exception e) {
            Log.e("AudioConverter", "cannot convert " + inPath + " to " + outPath, e);
            return false;
        }
    }
}
