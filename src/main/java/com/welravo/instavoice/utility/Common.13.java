package com.welravo.instavoice.utility;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welravo.instavoice.ContentInfoActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.reachme.utils.DataHolder;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Common {

    public static boolean enabled = true ;
    public static long lastTimestamp = 0;
    public static long cachedId = -1;
    public static String audioFileName;
    public static String currentLanguage;
    public static String resultTag;
    private static final Pattern ipAddressPattern;



    public static void showVoicemailNotification(Context context, String mobileno,
                                                 boolean isSuccess, boolean showmsg, String action, String type) {
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("createNotificationForVoicemailSetting : Invoked");
        PendingIntent pendingIntent;
        Intent resultIntent = new Intent();

        Intent senderIntent = new Intent(context, SettingsMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingIntent = PendingIntent.getActivity(
                context, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("createNotificationForVoicemailSetting : Creating Notification Compact");
        String successMsg = "";
        String successNotif = null;
        /** create notification channel **/
        createChargeNotificationChannel();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(WelravoApp.getAppContext(), "InstaVoice");
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("createNotificationForVoicemailSetting : isSuccess : : : : " + isSuccess);
        String failMsg = "";
        String failNotif = null;
        if (isSuccess) {
            successMsg = context.getString(R.string.notif_activation_success);
            if (action.equalsIgnoreCase("switch")) {
                if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.switch_to_roaming_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.switch_to_home_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.switch_to_home_success, mobileno);
                } else {
                    successNotif = context
                            .getString(R.string.notif_activation_success_msg, mobileno);
                }
            } else if (action.equalsIgnoreCase("enable")) {
                if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.home_activation_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.roaming_activation_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.vm_activation_success, mobileno);
                } else {
                    successNotif = context
                            .getString(R.string.notif_activation_success_msg, mobileno);
                }
            } else if (action.equalsIgnoreCase("disable")) {
                failMsg = context.getString(R.string.deacti_failed);
                if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.home_deactivation_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.roaming_deactivation_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.home_deactivation_failed);
                } else {
                    successNotif = context
                            .getString(R.string.notif_deactivation_failed_msg);
                }
            }
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_check_circle));

        } else {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_error_circle));
            failMsg = context.getString(R.string.activation_failed);
            if (action.equalsIgnoreCase("switch")) {
                if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.switch_to_roaming_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.switch_to_roaming_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.switch_to_home_failed);
                } else {
                    failNotif = context
                            .getString(R.string.notif_activation_failed_msg);
                }
            } else if (action.equalsIgnoreCase("enable")) {
                if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.home_activation_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.roaming_activation_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.home_activation_failed);
                } else {
                    failNotif = context
                            .getString(R.string.notif_activation_failed_msg);
                }
            } else if (action.equalsIgnoreCase("disable")) {
                successMsg = context.getString(R.string.deacti_success);
                if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.home_deactivation_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.roaming_deactivation_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.home_deactivation_success, mobileno);
                } else {
                    failNotif = context
                            .getString(R.string.notif_deactivation_success_msg, mobileno);
                }
            }
        }

        DataHolder holder = ReachMeCommonUtils.buildActivationResult(isSuccess, type, action, mobileno);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                holder.getSize()));
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(holder.getName());
        mBuilder.setContentText(holder.getValue());
        mBuilder.setContentIntent(pendingIntent);
        NotificationCompat.BigTextStyle bigTextBuilder = new NotificationCompat.BigTextStyle();
        bigTextBuilder.bigText(isSuccess ? successNotif : failNotif);
        mBuilder.setStyle(bigTextBuilder);
        NotificationManagerCompat mNotifyMgr =
                NotificationManagerCompat.from(context);
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("createNotificationForVoicemailSetting : path to Notif sound : : : : " + Uri.parse("android.resource://" + context.getPackageName() + ""));

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.sound = Uri.parse(getNotificationToneUri(context));
        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        mNotifyMgr.notify(777, notification);
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("createNotificationForVoicemailSetting : Notification shown successfully");

    }

    public static void showPermissionDialog(String permission, String[] permissionArrayList,
                                            Context context, boolean isPositiveBtnReq) {

        showPermissionDialog(permission, permissionArrayList, context, isPositiveBtnReq,
                null);
    }

    public static Dialog showPermissionDialog(String permission, String[] permissionArrayList,
                                              Context context, boolean isPositiveBtnReq, DialogInterface.OnDismissListener listener) {
        Log.d("tag", "------called------");

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(isPositiveBtnReq);
        dialog.setContentView(R.layout.runtime_permission_dialog);


        TextView statement = (TextView) dialog.findViewById(R.id.permiso_desc);
        TextView title = (TextView) dialog.findViewById(R.id.title);

        statement.setText(context.getString(R.string.perm_msg));
        TextView positiveBtn = (TextView) dialog.findViewById(R.id.allow);
        positiveBtn.setText(context.getString(R.string.open_settings));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAppSettings(context);
            }
        });

        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }

        TextView negativeBtn = (TextView) dialog.findViewById(R.id.deny);

        if (isPositiveBtnReq) {
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            negativeBtn.setVisibility(View.GONE);
        }


        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.permissionList);

        ArrayList<String> deniedPermissions = PermissionUtil.getPermissionLabels(
                filterUngrantedPermissions(permissionArrayList));
        PermissionRowAdapter adapter = new PermissionRowAdapter(deniedPermissions);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(verticalLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        String titleString = context.getString(R.string.perm_needed);


        title.setText(titleString);
        dialog.show();
        return dialog;
    }


    public static ProfileBean getProfileBean(ConversationBean conversationBean) {
        if (conversationBean != null) {
            WelravoApp.getAppCore().logInfo("conversationBean.profileBean : : isIV : " + conversationBean.profile.iv + " : : receiverType : : " + conversationBean.profile.contactType + " : : " + conversationBean.receiverType);
            if (conversationBean.profile.iv != 1 && conversationBean.receiverType.equals("")) {
                conversationBean.profile.setIV(1);
            }
            return conversationBean.profile;
        } else {
            return null;
        }
    }

    private static void createChargeNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("InstaVoice", "ChargeNotification", importance);
            channel.setDescription("Shows credits charged for call");
            NotificationManager notificationManager = (NotificationManager) WelravoApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }


    public static String[] filterGrantedPermissions(String[] permissions) {
        if (permissions != null && permissions.length != 0) {
            List<String> grantedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{permission})) {
                    grantedPermissions.add(permission);
                }
            }
            permissions = new String[grantedPermissions.size()];
            permissions = grantedPermissions.toArray(permissions);
        }
        return permissions;
    }

    public static ArrayList<String> getDeniedPermissions(Activity activity, String permissions[],
                                                         int[] grantResults) {
        ArrayList<String> deniedPermissions = new ArrayList<>();

        HashMap<String, Integer> permissionGroups =
                RuntimePermissionHandler.getPermissionStates(activity, permissions, grantResults);

        for (int i = 0; i < permissions.length; i++) {
            final String permission = permissions[i];
            if (permissionGroups.get(permission) != null &&
                    permissionGroups.get(permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }

        }

        return deniedPermissions;

    }

    public static String[] concatArrays(String[]... arrays) {
        int length = 0;

        for (String[] array : arrays)
            length += array.length;

        List<String> l = new ArrayList<>(length);

        for (String[] array : arrays)
            l.addAll(Arrays.asList(array));

        return l.toArray(new String[length]);
    }


    public static AlertDialog createAlertDialog(Context context, String title, String msg, View customView,
                                                String positiveBtnText, String negativeBtnText,
                                                boolean isCancellable, boolean isCancellableOutSideTouch, boolean show, boolean hideNegativeButton,
                                                DialogCallback dialogCallback) {

        if (context == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, R.style.MyAlertDialogStyle);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }

        if (customView != null) {
            builder.setView(customView);
        }

        if (!TextUtils.isEmpty(positiveBtnText)) {
            builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogCallback != null) {
                        dialogCallback.onNegativeClick(dialogInterface, i);
                    }
                }
            });
        }
        if (!hideNegativeButton) {
            if (!TextUtils.isEmpty(negativeBtnText)) {
                builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (dialogCallback != null) {
                            dialogCallback.onPositiveClick(dialogInterface, i);
                        }
                    }
                });
            }
        }

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogCallback != null) {
                    dialogCallback.onDismiss(dialog);
                }
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.setCancelable(isCancellable);

        alertDialog.setCanceledOnTouchOutside(isCancellableOutSideTouch);

        if (dialogCallback != null) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (dialogCallback != null) {
                        dialogCallback.onShow(dialogInterface);
                    }
                }
            });
        }

        if (show) {
            alertDialog.show();
        }

        return alertDialog;
    }

    public static Dialog showBannerDialog(final Context context, boolean isCancellable, DialogInterface.OnDismissListener listener) {


        if (ConfigurationReader.getInstance().isBannerDismissed()) {
            return null;
        }

        if (context == null) {
            return null;
        }

        final boolean isAppInstalled = isPackageInstalled(context, "com.welravo.ivchannels");


        final Dialog dialog = new Dialog(context, R.style.MyAlertDialogStyle);

        dialog.setCancelable(isCancellable);

        dialog.setContentView(R.layout.layout_dialog_banner_channels);

        dialog.setOnDismissListener(listener);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AppCompatImageButton imageButton = (AppCompatImageButton) dialog.findViewById(R.id.compatImageButton_channels_close);
        AppCompatImageButton compatImageButton_channels_install = (AppCompatImageButton) dialog.findViewById(R.id.compatImageButton_channels_install);
        AppCompatButton appCompatButton_channels_open_app = (AppCompatButton) dialog.findViewById(R.id.compatButton_channels_open_app);

        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.black),
                PorterDuff.Mode.SRC_ATOP);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });


        if (!isAppInstalled) {
            //show Install Button
            compatImageButton_channels_install.setVisibility(View.VISIBLE);
            appCompatButton_channels_open_app.setVisibility(View.GONE);

            compatImageButton_channels_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlayStore(context, "com.welravo.ivchannels");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

        } else {
            //show open Button
            appCompatButton_channels_open_app.setVisibility(View.VISIBLE);
            compatImageButton_channels_install.setVisibility(View.GONE);

            appCompatButton_channels_open_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchApp(context, "com.welravo.ivchannels");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        try {
            dialog.show();

            //Mark Banner Dismissed
            ConfigurationReader.getInstance().setBannerDismissed(true);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }


        return dialog;
    }



    public static AlertDialog createContentDialog(Context context,
                                                  ContentInfoActivity.ContentData contentData,
                                                  String positiveBtnText, String negativeBtnText, boolean isCancellable,
                                                  boolean isCancellableOutSideTouch, boolean show, DialogCallback dialogCallback) {

        if (context == null) {
            return null;
        }

        if (contentData == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, R.style.MyAlertDialogStyle);

        if (!TextUtils.isEmpty(contentData.getTitle())) {
            builder.setTitle(contentData.getTitle());
        }

        //create the text view
        AppCompatTextView messageView = new AppCompatTextView(context);
        messageView.setTextColor(ContextCompat.getColor(context,R.color.validate_color));
        messageView.setTextSize(16);
        messageView.setText(contentData.getMessage());
        FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        int dimension = (int)Common.dpToPx(context,20);
        textViewLayoutParams.leftMargin = dimension;
        textViewLayoutParams.rightMargin = dimension;
        if(TextUtils.isEmpty(contentData.getTitle())){
            textViewLayoutParams.topMargin = dimension;
        }
        messageView.setLayoutParams(textViewLayoutParams);

        FrameLayout container = new FrameLayout(context);
        setMargins(context,messageView.getLayoutParams(),20,TextUtils.isEmpty(
                contentData.getTitle())?20:8,20,8);
        container.addView(messageView);


        builder.setView(container);

        if (!TextUtils.isEmpty(positiveBtnText)) {
            builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogCallback != null && messageView != null) {
                        dialogCallback.onNegativeClick(dialogInterface, i);
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(negativeBtnText)) {
            builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogCallback != null) {
                        dialogCallback.onPositiveClick(dialogInterface, i);
                    }
                }
            });
        }

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogCallback != null && messageView != null) {
                    dialogCallback.onDismiss(dialog);
                }
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.setCancelable(isCancellable);

        alertDialog.setCanceledOnTouchOutside(isCancellableOutSideTouch);

        alertDialog.getWindow().setWindowAnimations(
                R.style.AppDialogTheme);

        if (dialogCallback != null) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (dialogCallback != null) {
                        dialogCallback.onShow(dialogInterface);
                    }
                }
            });
        }

        if (show) {
            alertDialog.show();
        }

        return alertDialog;
    }


    public interface DialogCallback {
        void onPositiveClick(DialogInterface dialogInterface, int i);

        void onNegativeClick(DialogInterface dialogInterface, int i);

        void onDismiss(DialogInterface dialogInterface);

        void onShow(DialogInterface dialogInterface);
    }



    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(Context context, Date callTime,
                                        boolean includeDate, boolean includeTime) {

        if (context == null || (callTime == null)) {
            return null;
        }

        String callTimeStr = "";

        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar cal = Calendar.getInstance();
            cal.setTime(callTime);

            String dateFormatStr = Settings.System.getString(context.getContentResolver(),
                    Settings.System.DATE_FORMAT);

            DateFormat sdf = null;

            if (TextUtils.isEmpty(dateFormatStr)) {
                sdf = android.text.format.DateFormat.getMediumDateFormat(
                        context);
            } else {
                sdf = new SimpleDateFormat(dateFormatStr);
            }

            sdf.setTimeZone(TimeZone.getDefault());

            String time = "";
            String date = "";

            SimpleDateFormat tdf = new SimpleDateFormat("");
            if (android.text.format.DateFormat.is24HourFormat(context)) {
                time = tdf.format(callTime);
                if (includeDate) {
                    date = sdf.format(callTime);
                    if (includeTime) {
                        callTimeStr += date + " ";
                        callTimeStr += time;
                        return callTimeStr;
                    } else {
                        return date;
                    }
                } else if (includeTime) {
                    return time;
                } else {
                    return date;
                }
            } else {
                if (includeDate) {
                    date = sdf.format(callTime);
                    if (includeTime) {
                        callTimeStr += date + " ";
                    } else {
                        return date;
                    }
                }

                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                int second = cal.get(Calendar.SECOND);

                if (!includeDate && includeTime) {
                    callTimeStr += formatTime(hour, minute, second);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }catch (Throwable t){
            // errors other than exceptions are swallowed
        }
        return callTimeStr;

    }

    public static String formatDateTime(Context context, long callTime,
                                        boolean includeDate, boolean includeTime) {

        if (context == null || (callTime < 0)) {
            return null;
        }

        return formatDateTime(context, new Date(callTime), includeDate, includeTime);
    }

    public static String formatTime(int hour, int minute, int second) {
        String timeSet = "";
        if (hour > 12) {
            hour -= 12;
            timeSet = "";
        } else if (hour == 0) {
            hour += 12;
        } else if (hour == 12) {
            timeSet = "";
        }

        String hourStr = (hour < 10) ? "0" + hour : String.valueOf(hour);
        String minuteStr = (minute < 10) ? "0" + minute : String.valueOf(minute);
        String secondStr = (second < 10) ? "0" + second : String.valueOf(second);

        String fullTimeStr = hourStr + ":" + minuteStr + ":" + secondStr + " " + timeSet;

        return fullTimeStr;
    }


}
