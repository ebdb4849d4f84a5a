/*
 * A Worker that fetches the current Firebase token, stores it in ConfigurationReader and posts a
 * device-info request to the IV server. The request bean is serialized with Jackson. On API levels
 * above 26, the JSON is reparsed with Gson to add a device ID read from shared preferences. The
 * post is asynchronous: doWork returns success once Common.postData has been called, and both
 * listeners only log. Failure is returned only when the token is empty or serialization throws.
 */
package com.welravo.instavoice.service.job;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.reqbean.SetDeviceInfo;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SetDeviceInfoResponse;
import com.welravo.instavoice.utility.Common;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class FcmTokenSyncTask extends Worker {

    public FcmTokenSyncTask(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        // A null or empty token ends the run with failure before anything is sent.
        if (!TextUtils.isEmpty(fcmToken)) {
            ConfigurationReader configReader = Engine.getInstance().getConfigurationReader();
            configReader.setFcmToken(fcmToken);

            SetDeviceInfo setDeviceReq = new SetDeviceInfo();
            setDeviceReq.setupRequest(18);
            setDeviceReq.setCloud_secure_key(configReader.getCloudSecureKey());

            ObjectMapper mapper = new ObjectMapper();
            // Unknown fields are ignored when reading and null fields are dropped when writing, so
            // unset bean properties are left out of the request. The same mapper is reused later
            // to parse the response.
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);

            try {
                String jsonString = mapper.writeValueAsString(setDeviceReq);
                // Only API levels 27 and above add device_id. The preference defaults to an empty
                // string when it was never saved, and that value is still added.
                if (Build.VERSION.SDK_INT > 26) {
                    SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
                    String androidDeviceID = sharedPref.getString("deviceId", "");
                    JsonObject JSONObject = new Gson().fromJson(jsonString, JsonObject.class);
                    JSONObject.addProperty("device_id", androidDeviceID);
                    jsonString = JSONObject.toString();
                }
                Log.v("FcmTokenSyncTask", "FCM Token JSON built.");
                Common.postData(getApplicationContext(),
                        1,
                        ConfigurationReader.getIvServerUrl(),
                        jsonString, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.v("FcmTokenSyncTask", "FCM Token Response: " + response);
                                // An empty body is skipped, and a parse failure is only printed,
                                // so the worker's result never reflects the server's answer.
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                        ResponseBean responseBean = mapper.readValue(response, SetDeviceInfoResponse.class);
                                        if (responseBean != null && responseBean.isStatusOkay()) {
                                            Log.d("FcmTokenSyncTask", "Token sync successful.");
                                        }
                                    } catch (JsonParseException | JsonMappingException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("FcmTokenSyncTask", "Error syncing FCM token: " + error.getMessage());
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
                // Serialization is the only step inside the try whose failure makes the worker
                // return failure.
                return ListenableWorker.Result.failure();
            }
        } else {
            Log.e("FcmTokenSyncTask", "FCM token is empty.");
            return ListenableWorker.Result.failure();
        }

        // Success here means the post was handed off, not that the server acknowledged it.
        return ListenableWorker.Result.success();
    }
}
