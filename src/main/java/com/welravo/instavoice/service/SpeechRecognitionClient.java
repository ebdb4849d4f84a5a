/*
 * Talks to a speech-to-text service over HTTPS in two steps: requestAccessToken exchanges client
 * credentials for a bearer token, and transcribe posts an audio file with that token and extracts
 * the top recognition result. Both methods refuse non-HTTPS URLs by throwing an IOException that
 * they catch themselves. Neither method passes URL, network or JSON failures on to the caller.
 * Those failures show up instead as the stored fallback token from the first method and as a
 * status string on the returned SpeechResponse from the second. readStreamBytes is the helper that
 * reads the token response body.
 */
package com.welravo.instavoice.service;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.SpeechResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognitionClient {

    // Token returned when the request fails
    private static String accessToken;

    /**
     * @param scope
     *            reflects the type of service requested
     * @param clientId
     *            app id
     * @param clientSecret
     *            client secret
     * @return the access token, or the fallback token on failure
     */
    public static String requestAccessToken(String urlValue, String scope,
                                            String clientId, String clientSecret) {

        HttpsURLConnection urlConnection = null;
        try {
            final URL url = new URL(urlValue);
            URLConnection connection = url.openConnection();
            // Builds a form-style client-credentials grant; scope "SPEECH", for example, gives
            // "grant_type=client_credentials&scope=SPEECH&client_id=...". Locale.US keeps the
            // formatting independent of the device locale.
            String postBody = String.format(Locale.US,
                    "grant_type=client_credentials&scope=%s"
                            + "&client_id=%s&client_secret=%s", scope, clientId,
                    clientSecret);

            byte[] byteStream = null;
            byteStream = postBody.getBytes("UTF8");

            // Checked before any setting, because only the HTTPS subclass is cast and configured;
            // a plain http URL ends in the catch below and returns the fallback token.
            if (!(connection instanceof HttpsURLConnection)) {
                throw new IOException("URL is not an Https URL");
            }

            urlConnection = (HttpsURLConnection) connection;
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setUseCaches(false);

            // Every setter must come before connect, because HttpURLConnection rejects request
            // settings once it is connected; the 30 second timeouts bound both connecting and
            // reading.
            urlConnection.connect();
            OutputStream os = urlConnection.getOutputStream();
            os.write(byteStream);
            os.close();

            // Any status other than 200 skips the body and falls through to the fallback token.
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                if (Engine.DEBUG)
                    Engine.getInstance().getAppLogger().debug("OK RESP to POST return access token");
                byte[] byteArray = readStreamBytes(urlConnection.getInputStream());
                String content = new String(byteArray, "UTF8");
                JSONObject jsResult = new JSONObject(content);
                // getString throws JSONException when the field is missing, and that case also
                // ends by returning the fallback token.
                return jsResult.getString("access_token");
            }
        } catch (MalformedURLException exc) {
            if (Engine.DEBUG)
                Engine.getInstance().getAppLogger().error(exc.toString());
        } catch (IOException exc) {
            if (Engine.DEBUG)
                Engine.getInstance().getAppLogger().error(exc.toString());
        } catch (JSONException exc) {
            if (Engine.DEBUG)
                Engine.getInstance().getAppLogger().error(exc.toString());
        } finally {
            // Runs on success too, after the return value has been computed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Fall back to the stored token
        return accessToken;
    }

    /**
     * @param urlStr
     *            url of the request
     * @param filePath
     *            audio file
     * @param clientAccessToken
     *            fetched from the Oauth API
     * @return the transcription result and its status code
     */

    public static SpeechResponse transcribe(String urlStr,
                                            String filePath, String clientAccessToken) {
        File audioFile = new File(filePath);

        // Only logged; an unreadable or missing file still goes ahead, fails when the
        // FileInputStream opens, and yields "conn_failure".
        if (!audioFile.canRead()){
            if (Engine.DEBUG)
                Engine.getInstance().getAppLogger().error("ParseStarter FATAL no read access");
        }

        String response = null;
        SpeechResponse mFinalSpeechResp=new SpeechResponse();
        HttpsURLConnection urlConnection = null;
        BufferedInputStream inputStream = null;

        try {
            // The file is opened before the URL is checked, so a bad file is reported the same way
            // as a bad URL.
            inputStream = new BufferedInputStream(
                    new FileInputStream(audioFile));

            final URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            if (!(connection instanceof HttpsURLConnection)) {
                throw new IOException("URL is not an Https URL");
            }

            urlConnection = (HttpsURLConnection) connection;
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // A chunk length of 0 asks for the default chunk size, so the audio streams without
            // its length being known in advance; the read timeout is 180 seconds, against 30 for
            // connecting.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(180 * 1000);

            urlConnection.setRequestProperty("Authorization", "Bearer "
                    + clientAccessToken);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Connection", "keep-alive");

            urlConnection.setRequestProperty("Content-Type", "audio/wav");
            urlConnection.setRequestProperty("X-SpeechContext", "Generic");
            urlConnection.setRequestProperty("X-Arg",
                    "ClientApp=NoteTaker,ClientVersion=1.0.1,DeviceType=Android");

            urlConnection.connect();

            OutputStream os = urlConnection.getOutputStream();
            byte[] buffer = new byte[1024];
            int bytes;

            // Copies the file in 1024-byte blocks until read returns -1 at the end of the file.
            while ((bytes = inputStream.read(buffer, 0, buffer.length)) > 0) {
                os.write(buffer, 0, bytes);
            }
            os.close();
            // Closed here on success; the finally block closes it again, which also covers the
            // paths where an exception skips this line.
            inputStream.close();

            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                if (Engine.DEBUG)
                    Engine.getInstance().getAppLogger().debug("OK RESP to POST return transcribed text");
                BufferedReader br=new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
                String output;
                StringBuffer sb=new StringBuffer();
                // Lines are joined without separators before parsing.
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                br.close();
                response=sb.toString();
                JSONObject jsonResponse=new JSONObject(response);
                // Expects Recognition.NBest to be a non-empty array and takes the ResultText of
                // its first entry; a missing key or an empty array throws JSONException and sets
                // "blank_data".
                JSONObject jsonRecognitionObj=jsonResponse.getJSONObject("Recognition");
                JSONArray jsonArray=jsonRecognitionObj.getJSONArray("NBest");
                JSONObject jsonObject=jsonArray.getJSONObject(0);
                String resultText=jsonObject.getString("ResultText");
                mFinalSpeechResp.transcript = resultText;
                mFinalSpeechResp.status = "conn_sucess";

            } else {
                // Non-200 answers share the status used for network errors.
                mFinalSpeechResp.status = "conn_failure";
            }
        } catch (MalformedURLException exc) {
            if (Engine.DEBUG)
                Engine.getInstance().getAppLogger().error(exc.toString());
            mFinalSpeechResp.status = "conn_failure";

        } catch (IOException exc) {
            if (Engine.DEBUG)
                Engine.getInstance().getAppLogger().error(exc.toString());
            mFinalSpeechResp.status = "conn_failure";
        } catch (JSONException e) {
            if (Engine.DEBUG)
            Engine.getInstance().getAppLogger().error(e.toString());
            // Reached only after a 200 response whose body is not valid JSON or lacks the expected
            // structure, which keeps this case apart from connection failures.
            mFinalSpeechResp.status = "blank_data";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exc) {
                    if (Engine.DEBUG)
                        Engine.getInstance().getAppLogger().error(exc.toString());
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return mFinalSpeechResp;
    }



    /**
     * helper function to read an InputStream into a byte array
     *
     * @param stream
     *            stream to read
     * @return array of bytes
     */
    private static byte[] readStreamBytes(InputStream stream) {
        // Reads in 16 KB blocks until read returns -1. An IOException partway through returns the
        // bytes read so far, and the JSON parse in requestAccessToken may then reject them.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(16384);
        byte[] buffer = new byte[16384];
        int length = 0;

        try {
            while ((length = stream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException exc) {
            if (Engine.DEBUG)
                Engine.getInstance().getAppLogger().error(exc.toString());
        }
        return outputStream.toByteArray();
    }
}
