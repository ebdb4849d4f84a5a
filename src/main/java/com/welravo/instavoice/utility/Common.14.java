package com.welravo.instavoice.utility;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import app.volley.net.CompressibleStringRequest;
import app.volley.net.SecureRequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.MultipartRequest;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.reqbean.CustomSettings;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    public static boolean enabled = true;
    public static long lastTime = 0L;
    public static int count = 0;
    public static long lastId = -1L;
    public static String currentText;
    public static boolean initialized;
    public static String savedText;
    public static String pendingText;
    public static String lastText;
    public static Boolean cachedFlag;
    public static String extraText;
    public static TelephonyManager telephonyManager;
    private static int animationDuration;
    public static com.bumptech.glide.request.e_2 imageRequest;

    /**
     * Merges the user settings bean into the stored settings JSON array, saves the result back to
     * the configuration and returns it. The array holds one single-key object per setting. An
     * existing entry is replaced in place, and a missing one is appended, so the entries stay in
     * order. Returns null, without saving, if the stored string or the carrier string is not valid
     * JSON.
     */
    public static String buildSettingsJson(UserSettingsBean userSettingsBean) {
        String userSettings = Engine.getInstance().getConfiguration().getUserSettings();
        JSONObject carrier;
        ArrayList<CustomSettings> customSettingsBeans = new ArrayList<>();
        JSONArray jsonArray = null;
        try {

            // With no stored settings the merge starts from an empty array. A malformed stored
            // string throws here, so nothing is saved.
            if (userSettings != null)
                jsonArray = new JSONArray(userSettings);
            else
                jsonArray = new JSONArray();
            Log.d(Common.class.getSimpleName(), "--------------------------- " + jsonArray);
            // Shared by every block below. It is read only after that block's own search has set
            // found, so a value left over from an earlier key is never used.
            int position = -1;
            Log.d(Common.class.getSimpleName(), "--------------------------- " + jsonArray);
            // String settings are written only when non-empty, so a null or empty bean value
            // leaves the stored entry unchanged.
            if (!TextUtils.isEmpty(userSettingsBean.getRecordTime())) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setRecording_time(userSettingsBean.getRecordTime());
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("recording_time")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    // put(index, value) replaces the whole element at that index. Any other keys
                    // in that element are dropped. For example, {"recording_time":"30","x":1}
                    // becomes {"recording_time":"60"}.
                    jsonArray.put(position, new JSONObject().put("recording_time", userSettingsBean.getRecordTime()));
                } else
                    jsonArray.put(new JSONObject().put("recording_time", userSettingsBean.getRecordTime()));
            }

            if (!TextUtils.isEmpty(userSettingsBean.getDefaultRecordMode())) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setDefault_record_mode(userSettingsBean.getDefaultRecordMode());
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("default_record_mode")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("default_record_mode", userSettingsBean.getDefaultRecordMode()));
                } else
                    jsonArray.put(new JSONObject().put("default_record_mode", userSettingsBean.getDefaultRecordMode()));
            }
            if (!TextUtils.isEmpty(userSettingsBean.getDefaultVoiceMode())) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setDefault_voice_mode(userSettingsBean.getDefaultVoiceMode());
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("default_voice_mode")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("default_voice_mode", userSettingsBean.getDefaultVoiceMode()));
                } else
                    jsonArray.put(new JSONObject().put("default_voice_mode", userSettingsBean.getDefaultVoiceMode()));
            }
            if (!TextUtils.isEmpty(userSettingsBean.getStoreLocation())) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setStorage_location(userSettingsBean.getStoreLocation());
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("storage_location")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("storage_location", userSettingsBean.getStoreLocation()));
                } else
                    jsonArray.put(new JSONObject().put("storage_location", userSettingsBean.getStoreLocation()));
            }

            // Boolean settings are always written, so a false in the bean overwrites a stored
            // true.
            if (userSettingsBean.isShowFBFriend()) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShow_fb_frnd(true);
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("show_fb_frnd")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("show_fb_frnd", true));
                } else
                    jsonArray.put(new JSONObject().put("show_fb_frnd", true));
            } else {
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShow_fb_frnd(false);
                customSettingsBeans.add(customSettings);
                boolean found = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("show_fb_frnd")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("show_fb_frnd", false));
                } else
                    jsonArray.put(new JSONObject().put("show_fb_frnd", false));
            }
            if (userSettingsBean.isShowTWFriend()) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShow_tw_frnd(true);
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("show_tw_frnd")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("show_tw_frnd", true));
                } else
                    jsonArray.put(new JSONObject().put("show_tw_frnd", true));
            } else {
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShow_tw_frnd(false);
                customSettingsBeans.add(customSettings);
                boolean found = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("show_tw_frnd")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("show_tw_frnd", false));
                } else
                    jsonArray.put(new JSONObject().put("show_tw_frnd", false));
            }
            if (userSettingsBean.isVb_enable()) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setVb_enable(true);
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("vb_enable")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("vb_enable", true));
                } else
                    jsonArray.put(new JSONObject().put("vb_enable", true));
            } else {
                CustomSettings customSettings = new CustomSettings();
                customSettings.setVb_enable(false);
                customSettingsBeans.add(customSettings);
                boolean found = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("vb_enable")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("vb_enable", false));
                } else
                    jsonArray.put(new JSONObject().put("vb_enable", false));
            }
            if (userSettingsBean.isShare_location()) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShare_location(true);
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("share_location")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("share_location", true));
                } else
                    jsonArray.put(new JSONObject().put("share_location", true));
            } else {
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShare_location(false);
                customSettingsBeans.add(customSettings);
                boolean found = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("share_location")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("share_location", false));
                } else
                    jsonArray.put(new JSONObject().put("share_location", false));
            }
            // The carrier value must be a JSON object string. A parse failure here aborts the
            // whole merge and returns null.
            if (!TextUtils.isEmpty(userSettingsBean.getCarrier())) {
                boolean found = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("carrier")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                String carrierString = userSettingsBean.getCarrier();
                // Two copies are made so keys can be removed from carrierFinal while iterating the
                // keys of carrier. Removing entries from the object being iterated would break the
                // iteration.
                carrier = new JSONObject(carrierString);
                JSONObject carrierFinal = new JSONObject(carrierString);
                try {
                    // drop carrier entries whose value is empty once braces are stripped
                    Iterator<String> iterator = carrier.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // getString returns nested values as their JSON text. A value of "{}" or "
                        // { } " therefore strips to empty and is removed. For example,
                        // {"a":"{}","b":"x"} becomes {"b":"x"}.
                        String val = carrier.getString(key);
                        if (val!=null) {
                            val = val.trim();
                            val = val.replaceAll("\\{", "");
                            val = val.replaceAll("\\}", "");
                        }
                        if(TextUtils.isEmpty(val)){
                            carrierFinal.remove(key);
                        }
                    }
                    // This is reached only if every key was checked. If an exception stops the
                    // loop early, carrierString keeps the unfiltered input.
                    carrierString = carrierFinal.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (found) {
                    // The carrier is stored as a string value, not as a nested JSON object.
                    jsonArray.put(position, new JSONObject().put("carrier", carrierString));
                } else
                    jsonArray.put(new JSONObject().put("carrier", carrierString));
                CustomSettings customSettings = new CustomSettings();
                customSettings.setCarrier(carrierString);
                customSettingsBeans.add(customSettings);
            }

            // The saved string and the returned string are the same serialization.
            Engine.getInstance().getConfiguration().setUserSettings(jsonArray.toString());
            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts using the display density. For example, 16 dp at density 2.0 gives 32 px.
     */
    public static float dpToPx(Context context, float dp) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Only CoordinatorLayout, LinearLayout and RelativeLayout containers get the transition. Other
     * container types and a null container are left unchanged.
     */
    public static void enableLayoutAnimation(ViewGroup container, boolean includeInner) {
        if (container == null) {
            return;
        }

        if (container instanceof CoordinatorLayout || container instanceof LinearLayout || container instanceof RelativeLayout) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LayoutTransition layoutTransition = new LayoutTransition();
                // The target is null because LayoutTransition sets each animator's target to the
                // child being added or removed.
                final Animator customDisappearingAnimation = ObjectAnimator.ofPropertyValuesHolder(null,
                        PropertyValuesHolder.ofFloat("scaleX", 1.f, 0.f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.f, 0.f)
                );
                customDisappearingAnimation.setDuration(animationDuration);
                customDisappearingAnimation.setInterpolator(new OvershootInterpolator());
                final Animator customAppearingAnimation = ObjectAnimator.ofPropertyValuesHolder(null,
                        PropertyValuesHolder.ofFloat("scaleX", 0.f, 1.f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.f, 1.f)
                );
                customAppearingAnimation.setDuration(animationDuration);
                // The start delay equals the duration, so an appearing child starts growing only
                // after a disappearing one has finished shrinking.
                customAppearingAnimation.setStartDelay(animationDuration);
                customAppearingAnimation.setInterpolator(new OvershootInterpolator());
                // CHANGING is disabled by default in LayoutTransition, so it must be enabled for
                // siblings to animate when a child's layout changes.
                layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
                layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, customDisappearingAnimation);
                layoutTransition.setAnimator(LayoutTransition.APPEARING, customAppearingAnimation);
                // Delay before any of the animations will start
                layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
                layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
                layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
                layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
                // The change durations are copied from the custom animators so the siblings move
                // in step with the scale animations.
                layoutTransition.setDuration(LayoutTransition.DISAPPEARING, customDisappearingAnimation.getDuration());
                layoutTransition.setDuration(LayoutTransition.APPEARING, customAppearingAnimation.getDuration());
                layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, customDisappearingAnimation.getDuration());
                layoutTransition.setDuration(LayoutTransition.CHANGE_APPEARING, customAppearingAnimation.getDuration());
                if (includeInner) {
                    // The same LayoutTransition instance is shared by every nested ViewGroup,
                    // whatever its type.
                    setLayoutTransitionRecursive(container, layoutTransition);
                } else {
                    container.setLayoutTransition(layoutTransition);
                }
            }
        }
    }

    /**
     * Views that are not ViewGroups are skipped. The recursion reaches every descendant ViewGroup.
     */
    private static void setLayoutTransitionRecursive(@Nullable final View view, final LayoutTransition layoutTransition) {
        if (view == null) {
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) view);
            viewGroup.setLayoutTransition(layoutTransition);
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setLayoutTransitionRecursive(viewGroup.getChildAt(i), layoutTransition);
            }
        }
    }

    public static void startActivityWithTransition(@Nullable final Activity activity,
                                                   @Nullable final Intent intent,
                                                   @Nullable final Pair<View, String>[] sharedViews,
                                                   final boolean finish) {
        if (activity == null || intent == null) {
            return;
        }

        // The shared-element transition is used only on Lollipop and above, and only when
        // sharedViews is given. Otherwise this is a plain start.
        if (isLollipopOrAbove() && sharedViews != null) {
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedViews).toBundle());
            // finish runs after startActivity, so the new activity has already been requested
            // before this one closes.
            if (finish) {
                activity.finish();
            }
        } else {
            activity.startActivity(intent);
            if (finish) {
                activity.finish();
            }
        }
    }

    public static void setStatusBarColor(Activity activityContext, int colorID) {
        if (activityContext == null) {
            return;
        }

        // Below Lollipop the status bar color cannot be set, so the call is a no-op.
        if (isLollipopOrAbove()) {
            Window window = activityContext.getWindow();
            window.setStatusBarColor(darkenColor(colorID));
        }
    }

    public static void hideKeyboard(@Nullable final Activity activity) {
        if (activity == null) {
            return;
        }

        // The window token comes from the focused view. If nothing has focus, the keyboard is left
        // as it is.
        final View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays visible.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showKeyboard(@Nullable final Activity activity, @Nullable final EditText editText) {
        if (activity == null || editText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because the input method shows only for the focused view.
        // SHOW_IMPLICIT lets the system decline the request.
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static <T> Request<T> postData(@NonNull final Context context,
                                          final int httpMethod,
                                          @NonNull final String url,
                                          final String params,
                                          @NonNull final Response.Listener<String> responseListener,
                                          @NonNull final Response.ErrorListener errorListener) {
        // Uses a fixed 15000 ms timeout and no tag.
        return postDataWithTimeout(context, httpMethod, url, params, 15000, null, responseListener, errorListener);
    }

    /**
     * Sends params URL-encoded as the form field "data". params must be non-null, because only
     * UnsupportedEncodingException is caught. The request is queued before it is returned, so the
     * caller can use it to cancel.
     */
    public static <T> Request<T> postDataWithTimeout(@NonNull final Context context,
                                                     final int httpMethod,
                                                     @NonNull final String url,
                                                     final String params,
                                                     final int timeout,
                                                     final String tag,
                                                     @NonNull final Response.Listener<String> responseListener,
                                                     @NonNull final Response.ErrorListener errorListener) {
        try {
            // UTF-8 is always supported, so the null return below is not reached through this
            // encode.
            String urlString = "data=" + URLEncoder.encode(params, "UTF-8");
            Request request = new CompressibleStringRequest(httpMethod, url, urlString, responseListener, errorListener) {
                @Override
                public String x() {
                    return null;
                }
            };
            request.a(false);
            // This allows one retry with a backoff multiplier of 2.0. Volley adds timeout × 2 to
            // the timeout, so a 15000 ms first attempt retries with 45000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 2.0F));
            SecureRequestQueue.getInstance(context).addRequestWithTag(request, tag);
            Log.v("tag", "----------voley response co " + request);
            return request;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads the files as multipart parts, with params as the URL-encoded "data" field. Unlike
     * postDataWithTimeout, the request is queued without a tag.
     */
    public static <T> Request<T> uploadFiles(@NonNull final Context context,
                                             final int httpMethod,
                                             @NonNull final String url,
                                             final String params,
                                             final boolean isLinkTree,
                                             @NonNull final Response.Listener<com.android.volley.h> responseListener,
                                             @NonNull final Response.ErrorListener errorListener,
                                             final String... filePaths) {

        final Request request = new MultipartRequest(httpMethod, url, responseListener, errorListener) {
            @NonNull
            @Override
            public Map<String, String> e() {
                return new HashMap<String, String>() {
                    {

                        try {
                            // An empty or null params sends no "data" field at all.
                            if (!TextUtils.isEmpty(params)) {
                                put("data", URLEncoder.encode(params, "UTF-8"));
                            }
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            @Override
            protected Map<String, FilePart> getFileParts() {
                Map<String, FilePart> filesMap = new HashMap<>();

                if (filePaths != null && filePaths.length > 0) {
                    for (String filePath : filePaths) {
                        if (TextUtils.isEmpty(filePath)) {
                            continue;
                        }
                        // Paths with no separator, or with the separator only at index 0 (such as
                        // "/a.jpg"), are skipped.
                        int pos = filePath.lastIndexOf(File.separator);
                        if (pos > 0) {
                            String fileName = filePath.substring(pos + 1, filePath.length());
                            try {
                                String mimeType = Common.getMimeType(filePath);
                                if (Common.isImageMimeType(mimeType)) {
                                    // The prefix is added only once. For example, "dir/photo.jpg"
                                    // becomes "img_photo.jpg", while "dir/img_photo.jpg" keeps its
                                    // name.
                                    if (!fileName.startsWith("img_")) {
                                        fileName = "img_" + fileName;
                                    }
                                } else if (Common.isAudioMimeType(mimeType) && !isLinkTree) {
                                    if (!fileName.startsWith("aud_")) {
                                        fileName = "aud_" + fileName;
                                    }
                                }
                                // Parts are keyed by file name, so two paths with the same final
                                // name keep only the later file. A file that fails to read is
                                // skipped silently, and the upload goes ahead without it.
                                filesMap.put(fileName, new FilePart(fileName, Common.readFileBytes(filePath), mimeType));
                            } catch (IOException | NullPointerException e) {
                            }
                        }
                    }
                }
                return filesMap;
            }
        };
        request.a(false);
        // This allows one retry with a multiplier of 1.0. The 30000 ms first attempt retries with
        // 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        Log.v("tag", "----------voley response co2");
        SecureRequestQueue.getInstance(context).addRequest(request);


        return request;
    }

    /**
     * Only a TimeoutError gives -1001. Every other error, including null, gives -1003.
     */
    public static int getErrorCode(VolleyError error) {


        int errorCode = -1003;

        if ((error instanceof TimeoutError)) {
            errorCode = -1001;

        }


        return errorCode;

    }

    /**
     * position 1 to 4 places the drawable at left, top, right or bottom. Any other value clears
     * all four. The call always replaces every drawable already set.
     */
    public static void setTextViewDrawable(@Nullable final TextView textView,
                                           final int position,
                                           @DrawableRes final int drawableRes) {
        if (textView == null) {
            return;
        }

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        switch (position) {
            case 1:
                left = drawableRes;
                break;
            case 2:
                top = drawableRes;
                break;
            case 3:
                right = drawableRes;
                break;
            case 4:
                bottom = drawableRes;
                break;
        }

        // From API 17 the relative variant is used, so positions 1 and 3 mean start and end, and
        // they swap sides in right-to-left layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    /**
     * Same position rules as setTextViewDrawable, applied to a Button.
     */
    public static void setButtonDrawable(@Nullable final Button button,
                                         final int position,
                                         @DrawableRes final int drawableRes) {
        if (button == null) {
            return;
        }

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        switch (position) {
            case 1:
                left = drawableRes;
                break;
            case 2:
                top = drawableRes;
                break;
            case 3:
                right = drawableRes;
                break;
            case 4:
                bottom = drawableRes;
                break;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    /**
     * layoutParams must be MarginLayoutParams, or the cast throws ClassCastException. The margin
     * is in dp and is truncated toward zero. For example, 10.5 dp at density 1.5 gives 15.75,
     * which becomes 15 px. Only the params object is changed; no layout pass is requested here.
     */
    public static void setTopMargin(@Nullable final Context context,
                                    @Nullable final ViewGroup.LayoutParams layoutParams,
                                    final float margin) {
        if (context == null || layoutParams == null) {
            return;
        }

        ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) dpToPx(context, margin);
    }

    /**
     * Same cast and dp rules as setTopMargin. All four margins are overwritten.
     */
    public static void setMargins(@Nullable final Context context,
                                  @Nullable final ViewGroup.LayoutParams layoutParams,
                                  final float left,
                                  final float top,
                                  final float right,
                                  final float bottom) {
        if (context == null || layoutParams == null) {
            return;
        }

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        marginLayoutParams.leftMargin = (int) dpToPx(context, left);
        marginLayoutParams.topMargin = (int) dpToPx(context, top);
        marginLayoutParams.rightMargin = (int) dpToPx(context, right);
        marginLayoutParams.bottomMargin = (int) dpToPx(context, bottom);
    }

    /**
     * Colors, and optionally makes clickable, the last occurrence of linkValue. Returns null if
     * context is null or either string is empty.
     */
    @Nullable
    public static SpannableString createLinkSpan(@Nullable final Context context,
                                                 @Nullable final String wholeValue,
                                                 @Nullable final String linkValue,
                                                 @ColorRes final int linkColorResId,
                                                 @Nullable final View.OnClickListener clickListener) {
        if (context == null || TextUtils.isEmpty(wholeValue) || TextUtils.isEmpty(linkValue)) {
            return null;
        }

        SpannableString spannableString = new SpannableString(wholeValue);
        try {
            // If linkValue is absent, start is -1. setSpan then throws, and the exception is
            // swallowed, so the plain string is returned without color.
            int start = wholeValue.lastIndexOf(linkValue);
            int end = start + linkValue.length();
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, linkColorResId)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (clickListener != null) {
                final LinkSpan clickableSpan = new LinkSpan(wholeValue, clickListener);
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ignored) {
        }
        return spannableString;
    }

    /**
     * The text argument is not kept. Only the listener is used.
     */
    private static class LinkSpan extends ClickableSpan {

        @Nullable
        private View.OnClickListener clickListener;

        public LinkSpan(@Nullable final String text,
                        @Nullable final View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(@Nullable final View widget) {
            if (clickListener != null) {
                clickListener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    public interface DialogCallback {
        void onPositiveClick(@NonNull final DialogInterface dialogInterface, final int which);

        void onNegativeClick(@NonNull final DialogInterface dialogInterface, final int which);

        void onDismiss(@NonNull final DialogInterface dialogInterface);

        void onShow(@NonNull final DialogInterface dialogInterface);
    }
}
