/*
 * Sends a local file to a fixed upload endpoint on the host from AppConfig.getVoipIp(), as one
 * gzip-compressed multipart part, and reports the outcome in a ResultHolder. uploadLogFile opens
 * the POST connection through openConnection3, writes the multipart envelope around the compressed
 * bytes, reads the body of a 200 response into the holder, and deletes the source file only after
 * that body was read. The static close helpers accept null and run from the finally block, so the
 * file stream, reader and connection are released on every path, including the early return.
 */
package com.welravo.reachme.utils;

import android.util.Log;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.constants.HttpConstants;
import com.welravo.instavoice.constants.ResultHolder;
import com.welravo.instavoice.utility.GzipCompressor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LogUploader {
    private static final String logTag = "k";

    // Uploads the compressed file as multipart form data and deletes it once the server accepts it.
    public ResultHolder uploadLogFile(String filepath, String user_data) {
        String str_location;
        // Only the name after the last separator becomes the part's filename, e.g.
        // "/sdcard/logs/app.gz" gives "app.gz"; a separator at index 0, as in "/app.gz", fails the
        // > 0 test, so the whole path is sent.
        int last_slash_pos = filepath.lastIndexOf(File.separator);
        if (last_slash_pos > 0) {
            str_location = filepath.substring(last_slash_pos + 1, filepath.length());
        } else {
            str_location = filepath;
        }
        ResultHolder result = null;
        // The body runs exactly once, so the holder returned is the one created in that single
        // pass.
        for (int count = 0; count < 1; count++) {
            result = new ResultHolder();
            HttpURLConnection conn = null;
            BufferedReader _bufReader = null;
            FileInputStream fileInput = null;
            try {
                String url = "https://" + AppConfig.getVoipIp() + ":8080/project/rest/upload/";
                if (Engine.DEBUG) {
                    Log.d("SendLogFile", "Uploading Urls : " + url);
                }
                conn = openConnection3(url, "POST");
                conn.setRequestProperty("user_data_zipped", "n");
                conn.setRequestProperty("user_data", user_data);
                conn.setRequestProperty("multi_part_zipped", "y");
                // This boundary must match the "--*****" lines written into the body; the closing
                // line adds a trailing "--" to end the multipart data.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--*****\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"content\";filename=\"" + str_location + "\"\r\n");
                dos.writeBytes("\r\n");
                fileInput = new FileInputStream(new File(filepath));
                // The whole file is compressed in memory before sending; the multi_part_zipped
                // header set to "y" marks the part as compressed.
                byte[] zipball = GzipCompressor.compress(fileInput);
                if (zipball != null) {
                    dos.write(zipball, 0, zipball.length);
                    dos.writeBytes("\r\n");
                    dos.writeBytes("--*****--\r\n");
                    dos.flush();
                    // Closing the stream completes the request body; getResponseCode then sends it
                    // and waits up to the 30-second read timeout.
                    dos.close();
                    closeStream(fileInput);
                    int status = conn.getResponseCode();
                    if (Engine.DEBUG) {
                        Log.d("SendLogFile", "Response Code ----> " + status);
                    }
                    // Any other status skips reading and deletion, leaving the file in place and
                    // the holder as created.
                    if (status == 200) {
                        _bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), HttpConstants.charset), 16384);
                        try {
                            StringBuilder sbBuffer = new StringBuilder(16384);
                            while (true) {
                                String add = _bufReader.readLine();
                                if (add == null) {
                                    break;
                                }
                                sbBuffer.append(add);
                            }
                            _bufReader.close();
                            try {
                                result.code = 1;
                                result.message = sbBuffer.toString();
                            } catch (OutOfMemoryError e) {
                                result.code = -1005;
                            }
                        } catch (OutOfMemoryError e) {
                            result.code = -1005;
                        }
                        if (result.code == 1) {
                            File file = new File(filepath);
                            if (file.exists()) {
                                file.delete();
                                if (Engine.DEBUG) {
                                    Log.d(logTag, "File Deleted");
                                }
                            }
                        }
                    }
                } else {
                    // When compression yields null, the part is left without content and the
                    // method returns with message "{}"; the finally block still closes the stream
                    // and disconnects.
                    result.message = "{}";
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(fileInput);
                closeReader(_bufReader);
                disconnect(conn);
            }
        }
        return result;
    }

    /**
     * Only the exact string "GET" gets a GET setup with gzip responses requested; any other method
     * string is configured as POST with output enabled, JSON accepted and caching off. Both share
     * the charset header, keep-alive and 30-second connect and read timeouts.
     */
    public static HttpURLConnection openConnection3(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoInput(true);
        if ("GET".equals(method)) {
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", HttpConstants.formContentType);
            conn.setRequestProperty("Accept-Encoding", "gzip");
        } else {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
        }
        conn.setRequestProperty(HttpConstants.acceptCharsetHeader, HttpConstants.charset);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        return conn;
    }

    /**
     * Returns true only when a non-null stream closed without an IOException; null does nothing
     * and returns false. closeReader follows the same contract.
     */
    public static boolean closeStream(FileInputStream fileInputStream) {
        boolean status = false;
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
                status = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    public static boolean closeReader(BufferedReader bufReader) {
        boolean status = false;
        if (bufReader != null) {
            try {
                bufReader.close();
                status = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Returns false only for null, as disconnect reports no failure.
     */
    public static boolean disconnect(HttpURLConnection conn) {
        boolean status = false;
        if (conn != null) {
            conn.disconnect();
            status = true;
        }
        return status;
    }
}
