/*
 * Sends one file to the VoIP server's upload endpoint as a gzip-compressed multipart/form-data
 * POST and reports the outcome as a ResultHolder code. httpMultiPartPost builds the URL from
 * AppConfig's VoIP address and gets a configured connection from openConnection2. It then writes
 * the body by hand, reads the response on HTTP 200, and maps every failure to a negative code. Its
 * finally block closes the file stream and the reader, disconnects, and deletes the local file
 * whenever the code is not 1. The helper methods are static and share no state.
 */
package com.welravo.reachme.service;

import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.constants.HttpConstants;
import com.welravo.instavoice.constants.ResultHolder;
import com.welravo.instavoice.utility.GzipCompressor;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.LogFiles;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Uploads a log file as a multipart POST request.
 * The local file is deleted unless the upload succeeds.
 */
public class LogFileUploader  {
       /**
        * Returns code 1 with the response body on HTTP 200. Otherwise it returns -1001 for socket
        * timeouts; -1002 for a null compression result, a malformed URL or most other
        * IOExceptions; -1003 for a non-200 status, protocol errors and unexpected exceptions;
        * -1004 for a missing file; and -1005 for out-of-memory. userData goes unchanged into a
        * request header, not into the body.
        */
       public  ResultHolder  httpMultiPartPost(String localFilePath, String userData ,String fileName) {
            ResultHolder resultHolder = null;
            if (Engine.loggingEnabled) {
                Log.d("SendLogFile ", "Linphone File Path httpMultiPartPost : " + localFilePath);
            }
            String filePath = localFilePath;
            // Only the last path segment is sent as the part's filename: "/data/logs/call.txt" has
            // idx 10 and yields "call.txt". For "/call.txt" the separator sits at index 0, so idx
            // > 0 fails and the whole path is kept.
            int idx = localFilePath.lastIndexOf(File.separator);

            if (idx > 0) {
                filePath = localFilePath.substring(idx + 1, localFilePath.length());
            }

            String urlStr = null;
            String voipIp = null;

                int numRetries = 0;
                // The condition ++numRetries < 1 is false after the first pass, so the body runs
                // once. Each pass starts with a fresh ResultHolder.
                do {
                    resultHolder = new ResultHolder();

                    HttpURLConnection conn = null;
                    DataOutputStream dos;
                    FileInputStream httpImageStream = null;
                    BufferedReader inStream = null;
                    try {
                        try {
                            voipIp = AppConfig.getVoipIp();
                            // With no server address nothing is sent, but the finally block still
                            // runs on this return and deletes the local file unless the holder's
                            // code is 1.
                            if (TextUtils.isEmpty(voipIp)) {
                                return resultHolder; // can not do much about it!
                            }

                            urlStr = "https://" + voipIp + ":8080/project/rest/upload/";
                            if (Engine.loggingEnabled) {
                                Log.d("SendLogFile", "Uploading Urls : " + urlStr);
                            }

                            conn = openConnection2(urlStr, "POST");
                            // These flags tell the server that user_data is plain text and that
                            // the multipart content is gzip-compressed, which matches the
                            // GzipCompressor call below.
                            conn.setRequestProperty("user_data_zipped", "n");
                            conn.setRequestProperty("user_data", userData);
                            conn.setRequestProperty("multi_part_zipped", "y");

                            // The boundary ***** in Content-Type must match the --***** line
                            // written to the body, and the closing --*****-- ends the form.
                            // Changing one without the others breaks parsing on the server.
                            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                            dos = new DataOutputStream(conn.getOutputStream());
                            dos.writeBytes("--*****\r\n");
                            dos.writeBytes("Content-Disposition: form-data; name=\"content\";filename=\""
                                    + filePath + "\"\r\n");
                            dos.writeBytes("\r\n");
                            // The whole file is compressed in memory before anything is written. A
                            // large file therefore needs room for its full compressed form, and an
                            // OutOfMemoryError here ends as -1005.
                            httpImageStream = new FileInputStream(new File(localFilePath));
                            byte[] fileContents = GzipCompressor.compress(httpImageStream);
                            // A null compression result returns -1002 without finishing the form,
                            // and the file is then deleted in finally.
                            if (fileContents == null) {
                                resultHolder.code = -1002;
                                resultHolder.message = "{}";
                                return resultHolder;
                            }
                            int fileLen = fileContents.length;
                            dos.write(fileContents, 0, fileLen);
                            dos.writeBytes("\r\n");
                            dos.writeBytes("--*****--\r\n");
                            // The body is flushed and closed before getResponseCode, which waits
                            // for the server's reply.
                            dos.flush();
                            dos.close();

                            // Setting the reference to null after closing keeps the finally block
                            // from closing the stream a second time, since closeStream skips null.
                            closeStream(httpImageStream);
                            httpImageStream = null;
                            int statusCode = conn.getResponseCode();
                            if (Engine.loggingEnabled) {
                                Log.d("SendLogFile", "Response Code ----> " + statusCode);
                            }
                            LogFiles.ignoreMessage("SendLogFile SendLogFile Response Code ----> "+statusCode);

                            // Only 200 counts as success; any other status, including other 2xx
                            // codes, gives -1003 and the file is deleted.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                inStream = new BufferedReader(new InputStreamReader(conn.getInputStream(),
                                        HttpConstants.charset), 16384);

                                StringBuilder response = new StringBuilder(16384);

                                String line = "";

                                // Lines are joined without separators, so a multi-line response
                                // loses its line breaks in the message.
                                while ((line = inStream.readLine()) != null) {
                                    response.append(line);
                                }
                                inStream.close();
                                inStream = null;
                                // An OutOfMemoryError while building the message string turns a
                                // completed upload into -1005, so the file is deleted.
                                try {
                                    resultHolder.code = 1; /* OK */
                                    resultHolder.message = response.toString();
                                }catch (OutOfMemoryError e) {
                                    resultHolder.code = -1005;
                                }
                            }
                            else { 
                                resultHolder.code = -1003;
                            }
                            return resultHolder;

                        } catch (MalformedURLException ex) {
                            resultHolder.code = -1002;
                        } catch (ProtocolException ex) {
                            resultHolder.code = -1003;
                        }
                        catch (SocketTimeoutException ex) {
                            // SocketTimeoutException is a subclass of IOException, so it has to be
                            // caught before the IOException clause to keep its own code, -1001.
                            resultHolder.code = -1001;
                        }
                             catch (IOException ex) {
                            // The -1001 set here is always replaced below: FileNotFoundException
                            // becomes -1004 and any other I/O failure becomes -1002.
                            resultHolder.code = -1001;
                                  if(ex instanceof FileNotFoundException) {
                                      resultHolder.code = -1004; 
                                  } else {
                                      resultHolder.code = -1002; 
                                  }
                        } catch (OutOfMemoryError e) {
                            resultHolder.code = -1005;
                        } catch (Exception e) {
                            resultHolder.code = -1003;
                        }
                    } finally {
                            // Cleanup runs on every exit, including the early returns; the helpers
                            // accept null, so only streams still open are closed.
                            closeStream(httpImageStream);
                            closeReader(inStream);
                            disconnect(conn);
                            // Any result other than 1 deletes the local file, so after a failure
                            // the file no longer exists at its path; on success the file is kept.
                            if(resultHolder.code != 1) {
                                try {
                                    File imageFileObj = new File(localFilePath);
                                    imageFileObj.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } while (++numRetries < 1);

                return resultHolder;
            }

            /**
             * Configures a connection without opening it. "GET" disables output and asks for gzip
             * responses; any other method string is set up as a POST with output enabled, no
             * caches and a JSON Accept header. Both kinds get the shared charset header and
             * keep-alive.
             */
            static public HttpURLConnection openConnection2(String urlString,
                                                            String httpMethod) throws IOException {
                // create url obj
                URL url = new URL(urlString);
                // open url connection
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // enable inputs
                conn.setDoInput(true);
                if ("GET".equals(httpMethod)) {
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

                // set headers
                conn.setRequestProperty(HttpConstants.acceptCharsetHeader, HttpConstants.charset);
                conn.setRequestProperty("Connection", "Keep-Alive");

                // Allows 30000 ms for connecting and 30000 ms for waiting on data, so a stalled
                // server surfaces as SocketTimeoutException, code -1001.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);

                return conn;
            }


            /**
             * Returns true only when a non-null stream closed without error. A null stream or a
             * failed close returns false, and the error is printed rather than thrown.
             */
            public static boolean closeStream(FileInputStream inStream) {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return false;
                    }
                    return true;
                }
                return false;
            }

            /**
             * Same contract as closeStream, applied to a reader.
             */
            public static boolean closeReader(BufferedReader inStream) {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return false;
                    }
                    return true;
                }
                return false;
            }

            /**
             * Returns whether there was a connection to disconnect.
             */
            public static boolean disconnect(HttpURLConnection conn) {
                if (conn != null) {
                    conn.disconnect();
                    return true;
                }
                return false;
            }
}
