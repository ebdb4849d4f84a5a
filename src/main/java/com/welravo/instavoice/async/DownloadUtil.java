/*
 * Downloads a remote file over HTTP into a local file and reports the outcome through a
 * ResultHolder code, with 1 counted as success by the boolean wrappers. downloadAudio and
 * downloadImage pick a target path from the bean or image name, and downloadFileSuccess picks one
 * from the message directory. All three hand that path to downloadFile, which opens a GET
 * connection through openConnection4, streams the body to disk and, on failure, removes the
 * partial file through deleteDownload. That cleanup also drops the image name from the shared
 * Common.cachedStringList, which only downloadImage passes in.
 */
package com.welravo.instavoice.async;

import android.text.TextUtils;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.AudioBean;
import com.welravo.instavoice.constants.HttpConstants;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.FileNameUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;

import app.logging.FileLogger;

public class DownloadUtil {
    /**
     * For "GET" the request asks for gzip and sends the form content type; any other method string
     * becomes a JSON-accepting POST with output enabled and caching off. Both paths share the
     * charset header, keep-alive and the same timeouts.
     */
    public static HttpURLConnection openConnection4(String url, String method)
            throws IOException {
        // 30000 ms gives a 30 second limit, applied separately to connecting and to each read.
        int timeout = 30000;
        HttpURLConnection conn;
        conn = (HttpURLConnection) (new URL(url).openConnection());
        conn.setDoInput(true);
        if ("GET".equals(method)) {
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type",
                    HttpConstants.formContentType);
            conn.setRequestProperty("Accept-Encoding", "gzip");
        } else {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
        }
        conn.setRequestProperty(HttpConstants.acceptCharsetHeader,
                HttpConstants.charset);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;

    }

    /**
     * Saves into the directory Common.getMessageFile returns for this name, passes no image cache
     * entry to clean, and returns true only for code 1.
     */
    public static boolean downloadFileSuccess(String sourceDownloadFilePath,
                                              String fileName, boolean isSecure) {

        com.welravo.instavoice.constants.ResultHolder resultHolder = new com.welravo.instavoice.constants.ResultHolder();
        File outputFileName = new File(Common.getMessageFile(fileName), fileName);

        DownloadUtil.downloadFile(sourceDownloadFilePath, outputFileName, isSecure, Engine
                .getInstance().getAppLogger(), resultHolder, null);

        return 1 == resultHolder.code;

    }

    /**
     * Checks run in order: reject paths with "..", reuse an existing fb/iv file, reject an empty
     * source, then fetch. Every return after the connection opens passes through the finally
     * block, which closes the streams, disconnects and logs the elapsed time.
     */
    public static com.welravo.instavoice.constants.ResultHolder downloadFile(String sourceDownloadFilePath,
                                                                            File outputFileName, boolean secureFlag, FileLogger logger,
                                                                            com.welravo.instavoice.constants.ResultHolder resultHolder, String imagePath) {

        // startTime stays 0 when logging is off; only the exit log reads it, and that log is also
        // gated on logging.
        long startTime = 0l;
        if (Engine.loggingEnabled)
            startTime = System.currentTimeMillis();

        if (Engine.loggingEnabled)
            logger.info("downloadFile: sourcefileURI: " + sourceDownloadFilePath
                    + "  outputFile : " + outputFileName);

        // Checked first so a name such as "a/../x.wav" never reaches the existence check or the
        // network.
        if (hasParentReference(outputFileName)) {
            if (Engine.loggingEnabled)
                logger.error("downloadFile: invalid output file " + outputFileName);
            resultHolder.code = -1003;
            return resultHolder;
        }

        // Only names starting with "fb" or "iv" are reused; any other existing file is downloaded
        // again and overwritten.
        if (outputFileName.exists()) {
            String fileName = outputFileName.getName();
            if (fileName.startsWith("fb") || fileName.startsWith("iv")) {
                // file already exists
                resultHolder.code = 1;
                if (Engine.loggingEnabled)
                    logger.info("downloadFile: sourcefileURI: " + sourceDownloadFilePath
                            + "  outputFile exist : " + outputFileName.getAbsolutePath());
                return resultHolder;
            }

        }
        if (TextUtils.isEmpty(sourceDownloadFilePath)) {
            if (Engine.loggingEnabled)
                logger.error("downloadFile: filepath is null");
            resultHolder.code = -1000;
            return resultHolder;
        }

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        InputStream inStream = null;
        FileOutputStream outputStream = null;
        String sourceDownloadWSURL = sourceDownloadFilePath;
        try {
            // Decoding first and then escaping only spaces means "a+b" becomes "a b" and then
            // "a%20b"; other characters decoded here are sent unescaped.
            sourceDownloadWSURL = URLDecoder.decode(
                    sourceDownloadFilePath, HttpConstants.charset);

            if (sourceDownloadWSURL.contains(" ")) {
                sourceDownloadWSURL = sourceDownloadWSURL.replace(" ", "%20");
            }


            urlConnection = DownloadUtil.openConnection4(
                    sourceDownloadWSURL, "GET");
            // Sends the request. Any status other than 200 or 404 gives -1003 with no file written.
            int responseCode = urlConnection.getResponseCode();

            if (Engine.loggingEnabled)
                logger.info("downloadFile: response code " + responseCode);

            // Responses other than 200 never create the output file; a 404 is rethrown as
            // FileNotFoundException so it reaches the outer handler.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                String mediaFormat = urlConnection.getHeaderField("media_format");
                String filePath = outputFileName.getAbsolutePath();

                if ("opus".equals(mediaFormat) && filePath.endsWith(".wav")){
                    FileNameUtil.normalizeOpusName(filePath);
                }else if("pcm".equals(mediaFormat) && (filePath.endsWith(".iv") || filePath.endsWith(".opus"))) {
                    FileNameUtil.convertPcmFile(filePath);
                }

                // An "opus" header value redirects the write to the path normalizeOpusName
                // returns, so the caller's File may no longer name the written file.
                if ("opus".equals(mediaFormat)) {
                    String newFileName = FileNameUtil.normalizeOpusName(outputFileName.getAbsolutePath());
                    outputFileName = new File(newFileName);
                }

                // Failures opening the body return at once; both streams are still null, so the
                // finally block only disconnects. A FileNotFoundException here is reported as 1,
                // like the 404 path.
                try {
                    inputStream = urlConnection.getInputStream();
                } catch (IllegalStateException e) {
                    resultHolder.code = -1003;
                    logger.log("downloadFile : IllegalStateException" + e);
                    return resultHolder;
                } catch (FileNotFoundException e) {
                    resultHolder.code = 1;
                    logger.log("downloadFile :FileNotFoundException " + e);
                    return resultHolder;
                } catch (Exception e) {
                    resultHolder.code = -1003;
                    logger.log("downloadFile :IOException" + e);
                    return resultHolder;
                }

                try {

                    // If the file cannot be opened for writing, nothing has been written yet, so
                    // deleteDownload is not called.
                    outputStream = new FileOutputStream(outputFileName);
                } catch (FileNotFoundException e) {
                    resultHolder.code = -1003;
                    logger.log("downloadFile : write error FileNotFoundException "
                            + e);
                    return resultHolder;
                }

                try {
                    // Only a Content-Encoding of exactly "gzip" is unpacked; the buffered wrapper
                    // and the copy buffer are both 1024 * 16 = 16384 bytes.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        inStream = new BufferedInputStream(
                                new GZIPInputStream(inputStream), 1024 * 16);
                    } else {
                        inStream = new BufferedInputStream(inputStream,
                                1024 * 16);
                    }

                    byte[] buffer = new byte[1024 * 16];
                    int length = 0;

                    // read returns -1 at end of stream; a blocking read into a non-empty buffer
                    // does not return 0, so the loop ends only there or on an exception.
                    while ((length = inStream.read(buffer)) > 0) {

                        outputStream.write(buffer, 0, length);

                    }
                    // Closed here so the length check sees the finished file; closing it again in
                    // finally has no further effect.
                    outputStream.close();

                    // An empty body leaves no file behind yet still reports 1.
                    if (outputFileName.length() == 0) {
                        outputFileName.delete();
                        if (Engine.loggingEnabled)
                            Engine.getInstance()
                                    .getAppLogger()
                                    .log("downloadFile : zero byte file downloaded");
                        resultHolder.code = 1;
                        return resultHolder;
                    }


                } catch (IOException e) {
                    resultHolder.code = -1003;
                    deleteDownload(imagePath, outputFileName);
                    logger.log("downloadFile : IOException" + e);
                    return resultHolder;
                }
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new FileNotFoundException("File not found");
            } else {
                resultHolder.code = -1003;
                return resultHolder;
            }
            // Reached only after a full, non-empty copy.
            resultHolder.code = 1;
        } catch (FileNotFoundException f) {
            resultHolder.code = 1;
            deleteDownload(imagePath, outputFileName);
            logger.log("downloadFile :IOException " + f
                    + " sourcefileURI " + sourceDownloadWSURL);
        } catch (java.net.MalformedURLException e) {
            resultHolder.code = 1;
            deleteDownload(imagePath, outputFileName);
            logger.log("downloadFile :IOException " + e
                    + " sourcefileURI " + sourceDownloadWSURL);
        } catch (ProtocolException e) {
            logger.log("httpPost : ClientProtocolException" + e
                    + " sourcefileURI " + sourceDownloadWSURL);
            resultHolder.code = -1003;
            deleteDownload(imagePath, outputFileName);
        } catch (java.net.SocketTimeoutException e) {
            resultHolder.code = -1001;
            logger.log("httpPost : ConnectTimeoutException" + e
                    + " sourcefileURI " + sourceDownloadWSURL);
            deleteDownload(imagePath, outputFileName);
        } catch (Exception e) {
            resultHolder.code = -1003;
            logger.log("httpPost : Network Exception" + e
                    + " sourcefileURI " + sourceDownloadWSURL);
            deleteDownload(imagePath, outputFileName);
        } finally {
            closeQuietly(inStream);
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            if (Engine.loggingEnabled)
                logger.info("downloadFile : EXIT : download time taken for File name : "
                        + sourceDownloadWSURL + " is : " + (System.currentTimeMillis() - startTime) + " ms");
        }
        return resultHolder;
    }

    /**
     * Walks the file and each of its parents; for "x/../a.wav" the parent "x/.." has the name
     * "..", so the method returns true. Only literal ".." components count, because the path is
     * never resolved.
     */
    private static boolean hasParentReference(File file) {
        for (File f = file; f != null; f = f.getParentFile()) {
            if ("..".equals(f.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Swallows IOException so one failing close does not stop the others in the finally block;
     * null is allowed because streams may never have been opened.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Used after failures to remove partial output; imagePath is null except from downloadImage,
     * so only image downloads touch Common.cachedStringList.
     */
    private static void deleteDownload(String imagePath, File outputFileName) {
        if (outputFileName != null && outputFileName.exists()) {
            outputFileName.delete();
        }
        if (imagePath != null
                && Common.cachedStringList.contains(imagePath)) {
            Common.cachedStringList.remove(imagePath);
        }
    }

    /**
     * Builds the file name from the bean, picks the target directory, records it in mChat.file and
     * downloads. For id 42 with mediaFormat "opus" and no annotation the name is "42.iv"; an
     * annotation always gives "aud_42.wav".
     */
    public static com.welravo.instavoice.constants.ResultHolder downloadAudio(AudioBean mChat, boolean isSecure) {
        FileLogger logger = com.welravo.instavoice.appcore.Engine.getInstance().getAppLogger();

        com.welravo.instavoice.constants.ResultHolder result = new com.welravo.instavoice.constants.ResultHolder();
        String sourceDownloadFilePath = mChat.filePath;
        String fileName;
        if (mChat.isAnnotation()) {
            fileName = "aud_" + mChat.id + ".wav";
        } else {
            if ("opus".equals(mChat.mediaFormat)) {
                fileName = mChat.id + ".iv";
            } else{
                fileName = mChat.id + ".wav";
            }
        }

        if (Engine.loggingEnabled)
            com.welravo.instavoice.appcore.Engine.getInstance().getAppLogger().info("downloadFile: filepath name is : " + sourceDownloadFilePath + "  File Name is : " + fileName);

        // Local beans go to the user data dir, and the File constructor drops the leading "/" in
        // the child name. Others go to the received dir for type "r" and to the sent dir for every
        // other type.
        File outputFileName;
        if (mChat.local) {
            File dir = Common.getUserDataDir();
            outputFileName = new File(dir, "/" + fileName);
        } else {
            if ("r".equals(mChat.type)) {
                outputFileName = new File(com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getReceivedDir(), fileName);
            } else {
                outputFileName = new File(com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getSentDir(), fileName);
            }
        }
        // Set before downloading, so the bean holds this path even when downloadFile fails or
        // writes to a renamed opus path.
        mChat.file = outputFileName;
        result = downloadFile(sourceDownloadFilePath, outputFileName, isSecure, logger, result, null);
        return result;
    }

    /**
     * initiate the image download
     *
     * @param url       : full image url
     * @param imageName : image name such as xxxxx_th / xxxxxx
     * @return true if the image is already present or was downloaded
     */
    public static boolean downloadImage(String url, String imageName, boolean isSecure) {

        File outputFileName;
        com.welravo.instavoice.constants.ResultHolder resultHolder = new com.welravo.instavoice.constants.ResultHolder();

        if (Engine.loggingEnabled)
            Engine.getInstance().getAppLogger()
                    .info("downloadConv_ImgFile: ENTRY");

        // Any name containing "_th" is treated as a thumbnail. A name that already contains the
        // configured thumbnail path is used as the full path; otherwise the file goes under the
        // audio dir.
        if (imageName.contains("_th")) {
            //thumb
            if (Engine.loggingEnabled)
                Engine.getInstance().getAppLogger()
                        .info("downloadConv_ImgFile: Downloading thumbnail " + imageName);

            if (imageName.contains(Engine.getInstance().getConfigurationReader().thumbImagesPath)) {

                outputFileName = new File(imageName);
            } else {
                // no extra path to get image from
                // 708707fe-b04e-4646-9a5b-fc1c8dda62b5t_th.png
                outputFileName = new File(
                        Common.getAudioDir(),
                        imageName);


            }
        } else {
            //big Image

            if (Engine.loggingEnabled)
                Engine.getInstance().getAppLogger()
                        .info("downloadConv_ImgFile: Downloading main image " + imageName);
            Engine.getInstance().getConfigurationReader();
            // A main image name containing "InstaVoice Images" is taken as a full path; a bare
            // name goes under the external storage dir.
            if (imageName.contains("InstaVoice Images")) {

                outputFileName = new File(imageName);

            } else {
                // imageName : e9d77298-45ab-4d38-ab34-8bc71b131c72.jpg
                outputFileName = new File(Common.getExternalStorageDir(),
                        imageName);

            }

        }

        boolean flag = false;

        // An existing file of any name counts as present, so no request is made.
        if (outputFileName != null
                && outputFileName.exists()) {
            // file already exists
            flag = true;
        }
        // imageName is passed as imagePath so a failed download removes it from
        // Common.cachedStringList. Code 1 also covers 404 and empty bodies, so true does not
        // guarantee a file on disk.
        if (!flag) {
            // not yet downloaded so download
            resultHolder = downloadFile(url, outputFileName, isSecure, Engine.getInstance().getAppLogger(), resultHolder, imageName);

            if (1 == resultHolder.code) {
                flag = true;
            }

        }

        return flag;
    }


}
