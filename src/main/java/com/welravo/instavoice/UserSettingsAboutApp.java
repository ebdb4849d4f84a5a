/*
 * Shows the app's About settings screen. Its rows open the legal, FAQ and patents pages in a
 * custom tab, open the support conversation screen for help or feedback, or open the analytics
 * screen. setupViews inflates the layout, binds the row views and then attaches one shared click
 * listener that routes by view id. Every onStart asks for read permission on storage or media, and
 * only a grant loads the profile image and fills userSettings, which the help and feedback rows
 * pass to openSupportCategory. System back goes home through openHome.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;

public class UserSettingsAboutApp extends BaseActivity {

	/**
	 * Rebuilt on each permission request, so every onStart replaces the listener from the previous
	 * start.
	 */
	private RuntimePermissionHandler.PermissionResultListener permissionCallback;

	private View.OnClickListener clickListener = null;

	private UserSettingsBean userSettings = null;

	private LinearLayout	termsLayout = null;
	private LinearLayout	privacyLayout = null;
	private LinearLayout	helpLayout = null;
	private LinearLayout	feedbackLayout = null;
	private LinearLayout guidedTourLayout = null;
	private LinearLayout	faqLayout = null;
	private LinearLayout	analyticsLayout = null;

	private LinearLayout	patentsLayout = null;

    private CustomTabsLauncher linkOpener = null;

	/**
	 * Builds the permission listener and asks for read permission under request code 1002. Both
	 * the rationale path and the denial path re-launch the same request with code 1002 at once
	 * instead of giving up.
	 */
	private void requestAboutPermissions() {

		permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
			@Override
			public void handleRationale(RuntimePermissionHandler.RationaleHandler request, Activity activity, int requestCode, String[] permissions) {

				if (Engine.loggingEnabled) {
					Log.d(UserSettingsAboutApp.class.getSimpleName(), "-----------------> On Rationale");
				}

				request.launchPermissionRequest(UserSettingsAboutApp.this, 
						1002, permissions);
			}

			@Override
			public void onPermissionGranted(int requestCode, String[] permissions) {
				if (Engine.loggingEnabled) {
					Log.d(UserSettingsAboutApp.class.getSimpleName(), "-----------------> On Allowed");
				}

				// loadProfileImage runs first, then clearLocalData assigns userSettings. On any
				// other outcome userSettings keeps its previous value, which is null before the
				// first grant.
				loadProfileImage();
				clearLocalData();
			}

			@Override
			public void handleDenied(RuntimePermissionHandler.RationaleHandler request, Activity activity, int requestCode, String[] permissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON reason) {
				if (Engine.loggingEnabled) {
					Log.d(UserSettingsAboutApp.class.getSimpleName(), "-----------------> On Denied");
				}

				request.launchPermissionRequest(UserSettingsAboutApp.this,
						1002, permissions);
			}

			@Override
			public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

				if (Engine.loggingEnabled) {
					Log.d(UserSettingsAboutApp.class.getSimpleName(), "-----------------> On Never Ask Again");
				}
				// Shows the app's permission dialog. Its dismiss listener is empty, so closing the
				// dialog leaves the screen unchanged and makes no new request.
				Common.showPermissionDialog(getResources().getString(R.string.starge_and_cntct_nvr_ask), permissions, UserSettingsAboutApp.this, false, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
			}
		};

		// API 33 (TIRAMISU) and later ask for the media read permissions, and older levels ask for
		// the storage permissions. Both arrays come from PermissionUtil.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

			RuntimePermissionHandler.requestPermissions(1002, this, permissionCallback, PermissionUtil.readMediaPermissions);
		} else {

			RuntimePermissionHandler.requestPermissions(1002, this, permissionCallback, PermissionUtil.storagePermissions);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from a screen opened here, so the permission
		// request and its callbacks can repeat.
		requestAboutPermissions();
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.about_settings);
		
		// Custom tabs are tinted with the app's primary color.
		linkOpener = new CustomTabsLauncher(this, ContextCompat.getColor(this, R.color.PrimaryColor));
		
		setupToolbar(getString(R.string.about_title), true);
		// bindViews must run before buildClickListener. buildClickListener attaches listeners to the layout
		// fields, which are null until bound.
		bindViews();
		buildClickListener();
	}

	private void buildClickListener() 
	{

		// One listener serves every row, and the switch on view id picks the action. An id with no
		// matching case falls through the switch and does nothing.
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) 
			{
				switch (view.getId()) 
				{
				
				case R.id.setting_ll_connect_terms_and_conditions: {			
					// openUrl throws ActivityNotFoundException when no app can show the link. The
					// catch logs only when logging is on and shows a long no-browser toast instead
					// of crashing. The privacy, FAQ and patents rows repeat this pattern.
					try {
						linkOpener.openUrl("https://product.example/terms");							
					} catch (ActivityNotFoundException e) {
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().info(
									"UserSettingsAboutApp Browser activity not found ");
						}
						Toast.makeText(getApplicationContext(), R.string.no_browser_found,
								Toast.LENGTH_LONG).show();
					}
					break;
				}

				case R.id.setting_ll_connect_privacy_and_policy: {
					try {
						linkOpener.openUrl("https://product.example/privacy");						
					} catch (ActivityNotFoundException e) {
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().info(
									"UserSettingsAboutApp Browser activity not found ");
						}
						Toast.makeText(getApplicationContext(), R.string.no_browser_found,
								Toast.LENGTH_LONG).show();
					}
					break;
				}

				case R.id.setting_ll_iv_help:
				{
					// The category string picks the support topic before the conversation screen
					// opens, and the intent carries FINISH_AND_CLOSE set to true.
					openSupportCategory("IVSupport", userSettings);
					final Intent intent = new Intent(getApplicationContext(), ConversationActivity.class);
					intent.putExtra("FINISH_AND_CLOSE", true);
					startActivity(intent);
				}							
				break;

				case R.id.setting_ll_iv_feedback: 
				{
					openSupportCategory("IVFeedback", userSettings);
					final Intent intent = new Intent(getApplicationContext(), ConversationActivity.class);
					intent.putExtra("FINISH_AND_CLOSE", true);
					startActivity(intent);
				}							
				break;

				//FAQ
				case R.id.setting_ll_iv_faq:
					try{
						linkOpener.openUrl("https://product.example/faqs");			
					}catch (ActivityNotFoundException e) {
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().info(
									"UserSettingsAboutApp Browser activity not found ");
						}
						Toast.makeText(getApplicationContext(), R.string.no_browser_found,
								Toast.LENGTH_LONG).show();
					}
				break;

				case R.id.setting_ll_iv_analytics:
					Intent analyticIntent=new Intent(UserSettingsAboutApp.this, AnalyticsActivity.class);
					startActivity(analyticIntent);
					break;

				case R.id.setting_ll_connect_patents: {

					try {
						linkOpener.openUrl("https://company.example/resources-and-more/patents");
					} catch (ActivityNotFoundException e) {
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().info(
									"UserSettingsAboutApp Browser activity not found ");
						}
						Toast.makeText(getApplicationContext(), R.string.no_browser_found,
								Toast.LENGTH_LONG).show();
					}
					break;
				}

				}
			}
		};
		termsLayout.setOnClickListener(clickListener);
		privacyLayout.setOnClickListener(clickListener);
		helpLayout.setOnClickListener(clickListener);
		feedbackLayout.setOnClickListener(clickListener);
		guidedTourLayout.setOnClickListener(clickListener);
		//FAQ
		faqLayout.setOnClickListener(clickListener);
		//analytics
		analyticsLayout.setOnClickListener(clickListener);
		//Patents
		patentsLayout.setOnClickListener(clickListener);


	}

	private void bindViews() 
	{
		termsLayout = findViewById(R.id.setting_ll_connect_terms_and_conditions);
		privacyLayout = findViewById(R.id.setting_ll_connect_privacy_and_policy);
		helpLayout = findViewById(R.id.setting_ll_iv_help);
		feedbackLayout = findViewById(R.id.setting_ll_iv_feedback);
		guidedTourLayout = findViewById(R.id.setting_ll_iv_guided_tour);
		faqLayout = findViewById(R.id.setting_ll_iv_faq);//FAQ
		analyticsLayout=findViewById(R.id.setting_ll_iv_analytics);//analytics
		patentsLayout = findViewById(R.id.setting_ll_connect_patents);
	}

	@Override
	public void initData(final Bundle savedInstanceState)
	{

	}

	@Override
	public void refreshScreen() 
	{

	}

	/**
	 * Clears nothing. It logs a debug line when logging is on and loads the settings bean from
	 * BaseActivity into userSettings for the help and feedback rows.
	 */
	private void clearLocalData() 
	{
		if (Engine.loggingEnabled) 
		{
			WelravoApp.getAppCore().debug(
					"onCreate() : usersettingBean is not null");
		}
		userSettings = BaseActivity.getUserSettings2();
	}

    @Override
    public void onBackPressed() {
        // System back goes to the home screen through openHome instead of the default back
        // behavior.
        openHome();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow calls the base class onBackPressed directly, so it skips the
            // openHome override above and takes the default back path. The item is then still
            // passed on to super.onOptionsItemSelected.
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



}
