package com.welravo.instavoice.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor {

    private static int bufferSize = 32768;

    /**
     * Returns the gzip bytes of the whole stream, or null after printing any exception. realStream
     * is left open, and the copy buffer holds 32768 bytes.
     */
    public static byte[] compress(InputStream realStream) throws IOException {
	GZIPOutputStream zipStream = null;
	try {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(realStream
		    .available());
	    zipStream = new GZIPOutputStream(baos);
	    byte[] buffer = new byte[bufferSize];
	    int len;
	    while ((len = realStream.read(buffer, 0, buffer.length)) > 0) {
		zipStream.write(buffer, 0, len);
	    }
	    // finish() writes the gzip trailer before the bytes are read out.
	    zipStream.finish();
	    byte[] data = baos.toByteArray();
	    return data;
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (zipStream != null)
		zipStream.close();
	}
	return null;
    }

}
