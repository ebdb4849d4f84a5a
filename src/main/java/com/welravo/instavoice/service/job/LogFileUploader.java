/*
 * Uploads a local log file to a server as a gzip-compressed multipart POST and reports the outcome
 * as a ResultHolder code. uploadLogFile checks its inputs, calls uploadFile and can delete the
 * file once the upload succeeds. uploadFile opens the connection through createConnection, writes
 * the multipart body and reads a 200 reply into the message. It maps each failure to a negative
 * code, and its finally block releases the stream, reader and connection through the three close
 * helpers.
 */
package com.welravo.instavoice.service.job;

import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.constants.ResultHolder;
import com.welravo.instavoice.utility.Common;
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

public class LogFileUploader{

	private static final String TAG = "c";
	
	public ResultHolder uploadLogFile(String logFilePath, String uuid, boolean isdelete_file_after_upload) {
		
		// Returns null rather than a ResultHolder when the path or uuid is null or empty, so
		// callers must check for null.
		if(TextUtils.isEmpty(logFilePath) || TextUtils.isEmpty(uuid) ) {
			return null;
		}
		
		if (Engine.loggingEnabled) Log.d(TAG, "Linphone File Path  : " + logFilePath);
		
		ResultHolder serverResponse = null;
		
		// Without deletion, the result of the single upload attempt is returned whatever its code.
		if(!isdelete_file_after_upload){
			
			for(int i=0 ; i<1; i++){
			
				serverResponse = uploadFile(logFilePath,uuid);
			}
			
			return serverResponse;
		}
		
		
		
		for(int i=0 ; i<1; i++){
			
			serverResponse = uploadFile(logFilePath,uuid);
			// Code 1 is set only after an HTTP 200, so on any other outcome the log file stays on
			// disk.
			if(serverResponse.code == 1){
				Common.deleteFileWithPermission(logFilePath);
				break;
			}
		}
		
	return serverResponse;	
		
		
	}
	

	private static ResultHolder uploadFile(String path, String uuid) {
		
		ResultHolder holderObj = new ResultHolder();
		
		FileInputStream fileInputStream = null;
		HttpURLConnection urlConnection = null;
		
		
		BufferedReader reader = null;
		
		try {
			int bufferSize = 1024 * 16;
			
			int maxBufferSize = bufferSize;
			
			// Result message used when the file yields no data to upload
			String json ="{}";
			
			// Takes the name after the last separator: "/a/log.txt" gives "log.txt", but
			// "/log.txt" has the separator at index 0, fails the > 0 test, and is sent whole as
			// "/log.txt".
			int start_file_idx=path.lastIndexOf(File.separator);
			String body_filename="";			
			if(start_file_idx > 0){
				body_filename = path.substring(start_file_idx + 1, path.length());
			}else{
				body_filename = path;
			}
		
			String urlStringInsert = "https://"+ AppConfig.getVoipIp() +":8080/project/rest/upload/";
			if (Engine.loggingEnabled) Log.d("SendLogFile", "Uploading Urls : " + urlStringInsert);
			
			urlConnection = createConnection(urlStringInsert, "POST");
        	 // These headers tell the server that the uuid travels as plain text in a header while
        	 // the multipart part is gzip-compressed.
        	 urlConnection.setRequestProperty("user_data_zipped", "n");
        	 urlConnection.setRequestProperty("user_data", uuid);
				urlConnection.setRequestProperty("multi_part_zipped", "y");
				  // The boundary "*****" must match the delimiter lines written below ("--*****"
				  // and "--*****--"); changing one without the others breaks the body.
				  urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
				DataOutputStream request = null;
				//Multi Part
				    request = new DataOutputStream(urlConnection.getOutputStream());
					request.writeBytes("--*****\r\n");
					request.writeBytes("Content-Disposition: form-data; name=\"content\";filename=\"" +  body_filename +"\""  + "\r\n");
					request.writeBytes("\r\n");
                    
				fileInputStream = new FileInputStream(new File(path));
				
				
				// The whole file is compressed into memory before writing, so a very large log can
				// raise OutOfMemoryError, which maps to -1005.
				byte[] ziped_byte_arr = GzipCompressor.compress(fileInputStream);
				// A null result returns -1002 with "{}" as the message; the finally block still
				// closes the file stream and the connection.
				if(ziped_byte_arr == null){
					
					holderObj.code = -1002;
					holderObj.message = json;
					
					return holderObj;
				}
					
					request.write(ziped_byte_arr, 0  , ziped_byte_arr.length);				
					request.writeBytes("\r\n");
					request.writeBytes("--*****--\r\n");
					// The body is flushed and closed before getResponseCode, which sends the
					// request and waits for the reply.
					request.flush();
					request.close();
				closeStream(fileInputStream);
				fileInputStream = null;

			int responseCode;

			responseCode = urlConnection.getResponseCode();
			if (Engine.loggingEnabled) Log.d("SendLogFile", "Response Code ----> " + responseCode);
			LogFiles.ignoreMessage(TAG +"SendLogFile Response Code ----> " + responseCode); 
			// Only status 200 counts as success; any other status gives -1003 with no message.
			if (responseCode == 200) {

				reader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream(), com.welravo.instavoice.constants.HttpConstants.charset), maxBufferSize);

				
				StringBuilder sb = new StringBuilder(maxBufferSize);

				String line = null;
				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
						sb.append(line); 
				}
				reader.close();
				reader = null;
				holderObj.code = 1;
				holderObj.message = sb.toString();
			} else {
				holderObj.code = -1003;

			}
		} catch (MalformedURLException e) {
			// SocketTimeoutException, MalformedURLException and ProtocolException all extend
			// IOException and are caught before it. In the IOException branch a
			// FileNotFoundException, such as a missing log file, gives -1004 and other I/O errors
			// give -1002.
			holderObj.code = -1002;
		} catch (ProtocolException e) {
			holderObj.code = -1003;
		} catch (SocketTimeoutException e) {
			holderObj.code = -1001;
		} catch (IOException e) {
			holderObj.code = -1001;
			if (e instanceof FileNotFoundException)
				holderObj.code = -1004;
			else
				holderObj.code = -1002;
		} catch (OutOfMemoryError e) {
			holderObj.code = -1005;

		} catch (Exception e) {
			holderObj.code = -1003;
		} finally {

			// This block also runs on the early return; streams already closed and set to null are
			// skipped by the helpers' null checks.
			closeStream(fileInputStream);
			
			closeReader(reader);
			
			disconnectConnection(urlConnection);
			
		}

		return holderObj;

	}
	
	/**
	 * Any connType other than "GET" produces a POST connection with output enabled and caching
	 * off.
	 */
	public static HttpURLConnection createConnection(String urlStr,
			String connType) throws IOException {

		HttpURLConnection connection = (HttpURLConnection) new URL(urlStr)
				.openConnection();
		connection.setDoInput(true);

		if ("GET".equals(connType)) {
			connection.setDoOutput(false);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type",
					com.welravo.instavoice.constants.HttpConstants.formContentType);
			
			connection.setRequestProperty("Accept-Encoding", "gzip");
		} else {
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestMethod("POST");

		}

		connection.setRequestProperty(com.welravo.instavoice.constants.HttpConstants.acceptCharsetHeader,
				com.welravo.instavoice.constants.HttpConstants.charset);
		connection.setRequestProperty("Connection", "Keep-Alive");

		// A 30 second connect or read timeout surfaces as SocketTimeoutException, which uploadFile
		// maps to -1001.
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		return connection;
	}
	
	
	/**
	 * Returns true only when a non-null stream closed without an IOException.
	 */
	public static boolean closeStream(FileInputStream fileInputStream) {
		boolean streamClose =  false;
		if (fileInputStream != null) {
			try {
				fileInputStream.close();
				streamClose = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return streamClose;
	}
	
	public static boolean closeReader(BufferedReader reader) {
		boolean streamClose =  false;
		
		if (reader != null) {
			try {

				reader.close();
				streamClose = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return streamClose;
	}
	
	
	/**
	 * Returns true whenever the connection was non-null, since disconnect declares no checked
	 * exception.
	 */
	public static boolean disconnectConnection(HttpURLConnection urlConnection) {
		boolean streamClose = false;
		if(urlConnection != null){
			urlConnection.disconnect();
			streamClose = true;
		}
		
		return streamClose;
	}
	
}
