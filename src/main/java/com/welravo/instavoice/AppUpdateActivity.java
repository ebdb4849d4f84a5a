/*
 * Shows an app update prompt that is either optional or forced. launch packs the mode, message and
 * latest version into extras, and onCreate reads them, binds the views and fills them for that
 * mode. A forced prompt replaces the whole task and has no close button or back exit. An optional
 * prompt is opened for a result, can be closed, and records the last check time. Every exit goes
 * through finish, which sets RESULT_OK.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.utility.Common;

public class AppUpdateActivity extends AppCompatActivity {

    private AppCompatImageView closeButton;
    private AppCompatTextView titleView, currentVersionView, newVersionView, messageView;
    private AppCompatButton updateButton;

    private boolean forceUpdate;
    private String message, latestVersion;

    /**
     * A null activity is ignored. Optional prompts return a result under requestCode. Forced ones
     * clear the task, start in a new one and finish the caller, so no earlier screen is left to
     * return to.
     */
    public static void launch(Activity activity, boolean forceUpdate, String version, String message,
                              int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AppUpdateActivity.class);
        intent.putExtra("key:app-update-data", forceUpdate);
        intent.putExtra("key:app-message-data", message);
        intent.putExtra("key:app-latest-version", version);
        if (!forceUpdate) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Optional mode shows the close button and only the latest version. Forced mode hides close
     * and shows the installed version name next to the latest one. An empty or null message falls
     * back to the default text for the mode.
     */
    private void updateViews() {
        if (!forceUpdate) {
            closeButton.setVisibility(View.VISIBLE);
            titleView.setText(R.string.new_version);
            currentVersionView.setText(getString(R.string.version_available_against_ver, latestVersion));
            newVersionView.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.GONE);
            titleView.setText(R.string.obsolete_version);
            currentVersionView.setText(getString(R.string.current_version_against_obsolete_ver, Common.getAppVersionName(getPackageName())));
            newVersionView.setText(getString(R.string.new_version_against_ver, latestVersion));
        }

        messageView.setText(!TextUtils.isEmpty(message) ? message : getString(forceUpdate ?
                R.string.update_force : R.string.update_available));
    }

    private void readIntentData() {
        // Without the mode extra the activity finishes, though onCreate still binds and fills the
        // views afterwards.
        if (getIntent().hasExtra("key:app-update-data")) {
            forceUpdate = getIntent().getBooleanExtra("key:app-update-data", false);
            message = getIntent().getStringExtra("key:app-message-data");
            latestVersion = getIntent().getStringExtra("key:app-latest-version");
        } else {
            finish();
        }
    }

    private void bindViews() {
        closeButton = findViewById(R.id.iv_app_update_close);
        titleView = findViewById(R.id.tv_app_update_title);
        currentVersionView = findViewById(R.id.tv_app_update_version1);
        newVersionView = findViewById(R.id.tv_app_update_version2);
        messageView = findViewById(R.id.tv_app_update_message);
        updateButton = findViewById(R.id.btn_app_update);

        closeButton.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
    }

    @Override
    public void finish() {
        // Every close, update tap or other finish reports RESULT_OK, so the caller cannot tell
        // these exits apart by result code.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing in forced mode.
        if (!forceUpdate) {
            super.onBackPressed();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The update button calls Common.rateApp first; both buttons then finish.
            if (view.getId() == R.id.btn_app_update) {
                Common.rateApp(AppUpdateActivity.this);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);

        readIntentData();
        bindViews();
        updateViews();

        // Only optional prompts record the check time in the configuration.
        if (!forceUpdate) {
            ConfigurationReader.getInstance().setLastCheckTime(System.currentTimeMillis());
        }
    }
}
