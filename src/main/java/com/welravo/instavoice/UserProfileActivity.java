/*
 * Shows the user's profile from the engine's profile model and lets the user edit the name and
 * email in a dialog, or replace the picture by camera or gallery followed by a crop step.
 * setupViews runs bindToolbarViews, which loads the profile, fills the views and attaches click
 * listeners. Engine events arriving in handleEvent reload userBean and redraw the picture or
 * rebind the views. A picture change runs showPhotoOptions, then permissionListener, then
 * onActivityResult, which copies the image into cropFile, launches the crop and stores the cropped
 * file's path in the bean. The static profileChanged flag decides whether leaving the screen asks
 * to save.
 */
package com.welravo.instavoice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.RuntimePermissionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Profile screen showing name, email, number, carrier and picture. Edits go into userBean and
 * raise profileChanged. They are saved only when the user confirms on leaving.
 */
public class UserProfileActivity extends BaseActivity
{
    /**
     * Clickable container around the header image; the shared click listener opens the photo
     * options when it is tapped.
     */
    RelativeLayout toolbarImageLayout;
    /**
     * Temporary picture file with a fixed name in the images directory, recreated each time
     * showPhotoOptions runs. The camera writes into it, a gallery pick is copied into it, it is
     * the crop input, and after cropping it is renamed to the final picture file.
     */
    File cropFile = null;
    /**
     * Current profile data. It is replaced from engine responses in requestProfileRefresh and
     * handleEvent, and the edit dialog writes accepted name and email values into it.
     */
    private UserBean userBean = null;
    /**
     * Path of the final picture file, set after a successful crop.
     */
    private String cropPath;
    /**
     * Looked up with the same id as toolbarImage, so both fields refer to the same view.
     */
    private ImageView profileImage = null;
    /**
     * The primary number shown in the profile; read once.
     */
    private PhoneNumberItem phoneNumberItem = null;
    private AppCompatTextView numberText = null;
    private AppCompatTextView nameText = null;
    private AppCompatTextView carrierText = null;
    private AppCompatTextView emailText = null;
    /**
     * Created in buildNameWatcher. It is attached to nameText around bindProfileData's setText and
     * to the name field of each edit dialog.
     */
    private TextWatcher nameWatcher;
    private LinearLayout nameLayout;
    private LinearLayout emailLayout;
    CollapsingToolbarLayout collapsingToolbar = null;
    ImageView toolbarImage = null;
    /**
     * Static, so it is shared by every instance of this screen and outlives it. The dialog's OK
     * button sets it; saving, declining to save and events 8 and 25 clear it.
     */
    public static boolean profileChanged = false;
    private View.OnClickListener clickListener = null;
    private static final String TAG = UserProfileActivity.class.getSimpleName();
    /**
     * Last profile response read from the profile model; overwritten on each load.
     */
    ChatListResult engineResponse = null;
	
	/**
	 * Kept so showEditDialog can refuse to open a second edit dialog while one is showing.
	 */
	AlertDialog editDialog = null;
	/**
	 * Holds the save-confirmation dialog built in showSaveConfirmation, which checks it so only
	 * one confirmation shows at a time.
	 */
	AlertDialog permissionDialog = null;
	/**
	 * Field of the most recent edit dialog. The OK and cancel handlers and nameWatcher read this
	 * field, so they always see the latest dialog's field.
	 */
	AppCompatEditText editText;

    /**
     * Requires userBean to be non-null. Each non-empty attribute goes into its own single-entry
     * map.
     */
    public void buildAttributeList() {

        // Each entry is a one-key map. For example, a bean with a screen name and a gender gives
        // two maps, keyed screenname and malefemale, in that order.
        ArrayList<HashMap<String, String>> attribList = new ArrayList<HashMap<String,String>>();
        if (!TextUtils.isEmpty(userBean.getScreen_name())) {
            HashMap<String, String> nameMap = new HashMap<String, String>();

            if (!TextUtils.isEmpty(userBean.getScreen_name())) {
                nameMap.put("screenname", userBean.getScreen_name());
                attribList.add(nameMap);
            } else {
                nameMap.put("screenname", userBean.getScreen_name());
                attribList.add(nameMap);
            }
        }
        // Gender is added only when it is non-empty, after the name entry.
        if (!TextUtils.isEmpty(userBean.getGender())) {

            HashMap<String, String> genderMap = new HashMap<String, String>();
            genderMap.put("malefemale", userBean.getGender());
            attribList.add(genderMap);
        }
    }

    private void buildNameWatcher() {
				// Only onTextChanged does anything; the other two callbacks are empty.
				nameWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Reads the dialog field's focus, whichever view fired the change, so text set
                // while that field is unfocused shows no toast.
                if (editText.isFocused()) {

                    // Warns once the length reaches the limit and on every further change at or
                    // above it. If the limit were 20, typing the 20th character shows the toast
                    // and so does each later edit while the text stays 20 or longer.
                    if (editText.getText().toString().length() >= ConfigurationReader.SCREEN_NAME_MAX_LENGTH) {
                        showToast(getResources().getString(R.string.screen_name_max_limit_reached,
                                ConfigurationReader.SCREEN_NAME_MAX_LENGTH), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                                false, Toast.LENGTH_SHORT);

                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

    }

    @Override
    protected void refreshScreen() {


    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The base setup runs before this screen's layout is set.
        super.setupViews(savedInstanceState);

        setContentView(R.layout.user_profile_activity);

        // navigationView is assigned before setupDrawer is called with this screen's title.
        navigationView = findViewById(R.id.navigation_view);
        setupDrawer(this, R.string.my_profile_title, false, false, -1);

        // All views are looked up and all data is loaded here, which is why initData has nothing
        // to do.
        bindToolbarViews();

    }


    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    /**
     * Fills the number, carrier, name and email views from the primary phone item, the carrier
     * data manager and userBean, then draws the picture. It is called at setup and again after
     * events 8 and 25.
     */
    private void bindProfileData() {

        // The phone item is fetched on the first call only; later calls reuse it.
        if (phoneNumberItem == null) {

            phoneNumberItem = Common.getPrimaryPhoneItem(this);
        }

        // The carrier is looked up by the formatted number and may be null.
        CarrierResp carrierResp = Engine.getInstance().getCarrierDataManager()
                .getCarrierForNumber(phoneNumberItem.getFormattedNumber());

        String mdn = phoneNumberItem.getPhoneNumber();
        // The shown carrier starts as the phone item's country name. It is replaced by the network
        // name only when a carrier response exists and the stored text equals "unknown carrier"
        // ignoring case, so "Unknown Carrier" plus a response shows the network name.
        String carrier = phoneNumberItem.getCountryName();

        if (carrierResp != null && carrier.equalsIgnoreCase("unknown carrier"))
            carrier = carrierResp.getNetwork_name();

        String fullName = userBean.getScreen_name();

        if (!TextUtils.isEmpty(fullName)) {

            // The watcher is taken off while setting the text so this update does not fire it,
            // then put back. An empty name leaves the view's text unchanged and the watcher is not
            // attached here.
            nameText.removeTextChangedListener(nameWatcher);
            nameText.setText(fullName);
            nameText.addTextChangedListener(nameWatcher);

        }

        // Unlike the name, the email view is overwritten even when the bean's email is empty.
        emailText.setText(userBean.getEmail());


        numberText.setText(mdn);
        carrierText.setText(carrier);
        showProfilePicture();

    }

    /**
     * Queues a forced refresh (event 1, 23) and then reads the current profile response straight
     * away, so the bean read here may predate that refresh. Case 23 in handleEvent reads it
     * again. Afterwards userBean is never null.
     */
    private ChatListResult requestProfileRefresh() {

        // The request carries refreshProfile = true as the payload of engine event 1, 23.
        ServiceRequest msgRequest = new ServiceRequest();
        msgRequest.refreshProfile = true;
        Engine.getInstance().addEngineEvent(1, 23,
                msgRequest);
        engineResponse = Engine.getInstance().getProfileModel()
                .getProfileResponse();
        if (engineResponse != null) {
            userBean = (UserBean) engineResponse.baseBean;
            if (userBean != null) {
                buildAttributeList();

            } else {
                if (Engine.DEBUG)
                    WelravoApp.getLogger().error("onCreate() : userbean is null");

            }
        } else {
            if (Engine.DEBUG)
                WelravoApp.getLogger().error("onCreate() : engineResponse is null");

        }
        // Later steps such as bindProfileData and the edit dialog dereference userBean without
        // checking.
        if (userBean == null)
            userBean = new UserBean();
        // The result is also kept in engineResponse; bindToolbarViews ignores the return value.
        return engineResponse;
    }

    /**
     * Builds one click listener that dispatches on view id and registers it on the picture, name
     * and email layouts.
     */
    private void buildClickListener() {

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The name and email cases pass a title string, and showEditDialog chooses its
                // mode by comparing that title with edit_name.
                switch (v.getId()) {
                    case R.id.profile_name:
                    case R.id.profile_name_layout:
                        showEditDialog(getString(R.string.edit_name));

                        break;
                    case R.id.profile_email:
                    case R.id.profile_email_layout:
                        showEditDialog(getString(R.string.edit_email));

                        break;
                    case R.id.toolbar_image_layout:
                    case R.id.toolbar_image:
                        showPhotoOptions();
                        break;

                    default:
                        break;
                }

            }
        };


        // Only the three layouts are registered here; the cases for the inner view ids let the
        // same listener serve those views too.
        toolbarImageLayout.setOnClickListener(clickListener);
        nameLayout.setOnClickListener(clickListener);
        emailLayout.setOnClickListener(clickListener);

    }

    private void bindToolbarViews() {

        collapsingToolbar = findViewById(R.id.collapse_toolbar);
        toolbarImage = findViewById(R.id.toolbar_image);
        CoordinatorLayout cordinatorLayout = findViewById(R.id.cordinator_layout);

        toolbarImageLayout = findViewById(R.id.toolbar_image_layout);

        // Same id as toolbarImage above.
        profileImage = findViewById(R.id.toolbar_image);
        nameText = findViewById(R.id.profile_name);
        nameLayout = findViewById(R.id.profile_name_layout);
        numberText = findViewById(R.id.profile_number);
        carrierText = findViewById(R.id.profile_carrier_name);
        emailText = findViewById(R.id.profile_email);
        emailLayout = findViewById(R.id.profile_email_layout);

        int pm_width;

        // The image height is set to the display width, making the header square; on a
        // 1080-pixel-wide display the image is 1080 pixels tall.
        Display display = getWindowManager().getDefaultDisplay();
        pm_width = display.getWidth();
        toolbarImage.getLayoutParams().height = pm_width;

        // Tint the collapsed toolbar with a colour taken from the default profile picture
        Bitmap collapseBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.profile_pic_default);
        // The palette is generated off the main thread. When it has no muted swatch, the carrier
        // theme colour becomes the scrim colour.
        Palette.from(collapseBitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                int clr = palette.getMutedColor(ContextCompat.getColor(UserProfileActivity.this,
                        Common.colorForCarrierHex(CarrierPrefs.getCarrierThemeColor(UserProfileActivity.this))));

                collapsingToolbar.setContentScrimColor(clr);
            }
        });
        // Order matters. requestProfileRefresh makes userBean non-null and buildNameWatcher creates
        // nameWatcher, both before bindProfileData uses them. The click listeners are attached
        // last, once all views are looked up.
        requestProfileRefresh();
		buildNameWatcher();
        bindProfileData();
        buildClickListener();
    }

    private void showPhotoOptions() {

        // Index 0 is the camera and index 1 is the gallery; the click handler below relies on that
        // order.
        String[] listOptions = new String[2];
        listOptions[0] = getString(R.string.profile_pic_take_from_camera);
        listOptions[1] = getString(R.string.profile_pic_select_from_gallery);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, listOptions);
        AlertDialog.Builder profilePicDialog = createAlertBuilder();
        // cropFile is reassigned before the dialog shows, so the permission callbacks and
        // onActivityResult use this path.
        cropFile = new File(Engine.getInstance().getConfigurationReader().getImagesDir(),
                "user_pic_cropping.jpg");
        profilePicDialog.setTitle(getString(R.string.profile_pic_dialog_title));
        profilePicDialog.setAdapter(adapter,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Camera requests permission code 1 for camera plus storage; gallery
                        // requests code 2 for storage only. The outcome arrives in
                        // permissionListener.
                        if (which == 0) {
                            String[] params = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ,Manifest.permission.READ_EXTERNAL_STORAGE};
                            RuntimePermissionHandler.requestPermissions(1,UserProfileActivity.this,permissionListener,params);


                        } else {
                            String[] params = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ,Manifest.permission.READ_EXTERNAL_STORAGE};
                            RuntimePermissionHandler.requestPermissions(2,UserProfileActivity.this,permissionListener,params);

                        }
                    }
                });
        profilePicDialog.show();
    }


    /**
     * Prefers the locally stored picture and falls back to the remote path through Glide. If both
     * paths are empty, the view is left as it is.
     */
    private void showProfilePicture() {
        if (null == userBean)
            return;
        boolean isImage = false;
        // A local path that cannot be decoded shows a placeholder background and image instead of
        // the picture.
        if (!TextUtils.isEmpty(userBean.getFileLocalPath())) {
            Bitmap bm = Common
                    .decodeFileWithRetry(userBean.getFileLocalPath());

            if (bm != null) {
                profileImage.setImageBitmap(bm);
                isImage = true;
            }
            if (!isImage) {
                // setBackground exists from API 16; older releases use setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    profileImage.setBackground(ContextCompat.getDrawable(UserProfileActivity.this,
                            R.color.image_placeholder));
                } else {
                    profileImage.setBackgroundDrawable(ContextCompat.getDrawable(UserProfileActivity.this,
                            R.color.image_placeholder));
                }
                profileImage.setImageResource(R.drawable.im_international_roaming);
            }
        } else if (!TextUtils.isEmpty(userBean.getFilePath())) {

            // Reached only when there is no local path.
            Glide.with(UserProfileActivity.this).load(userBean.getFilePath()).into(profileImage);
        }


    }

    /**
     * Saves userBean with saveProfile(…, true). Response code 101 shows the saving progress; any
     * other code goes through checkResponse. The bean is stored locally and the flag cleared
     * whatever the result, including a null result.
     */
    private void saveUserProfile() {
        // The result may be null, in which case no progress or error is shown.
        ServerResult res = Engine.getInstance().getProfileModel()
                .saveProfile(userBean, true);

        if ( res != null) {
            ServerResult pendingResult = res;
            // Any code other than 101 is passed to checkResponse and may show an error.
            if(pendingResult.responseCode == 101) {
                showProgress(getResources().getString(
                        R.string.saving));
            } else {
                checkResponse(res.responseCode);
            }
        }

        // Runs after either branch, so the edited bean is kept locally even when the server call
        // reports an error.
        Engine.getInstance().getProfileModel().saveBean(userBean);
        profileChanged = false;
    }

    /**
     * One dialog serves both fields. The mode is chosen by comparing the title with edit_name
     * ignoring case; any other title is treated as the email edit.
     */
    private void showEditDialog(final String title) {

        // A second tap while the dialog is showing is ignored.
        if (editDialog != null && editDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = createAlertBuilder();

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the dialog provides the container.
        View versionView = layoutInflater.inflate(R.layout.edit_profile_data,
                null);

        editText = versionView
                .findViewById(R.id.profile_edit_name_email);

        // Name mode pre-fills the name, attaches the length watcher and an alphanumeric filter;
        // email mode pre-fills the email and sets an email input type.
        if (title.equalsIgnoreCase(getString(R.string.edit_name))) {

            String fullName = userBean.getScreen_name();
            editText.setText(fullName);
            editText.addTextChangedListener(nameWatcher);
            Common.addAlphanumericFilter(editText);

        } else {

            String email = userBean.getEmail();
            editText.setText(email);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        editText.requestFocus();
        // Places the cursor after the pre-filled text.
        editText.setSelection(editText.getText().length());

        builder.setTitle(title)
                .setView(versionView)
                .setCancelable(false)
                .setPositiveButton(R.string.okay,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // Read when OK is pressed, from the field of the dialog now
                                // showing.
                                String string = editText.getText().toString();
                                if (title.equalsIgnoreCase(getString(R.string.edit_name))) {

                                    // A name equal to the shown one ignoring case changes nothing,
                                    // so "abc" against "ABC" is treated as unchanged.
                                    if (!nameText.getText().toString().equalsIgnoreCase(string)) {
                                        // Digit-only or blank input is rejected with a toast.
                                        // isDigitsOnly is also true for an empty string, so
                                        // "12345", "" and "   " all return before the bean is
                                        // touched.
                                        if (TextUtils.isDigitsOnly(string) || TextUtils.isEmpty(string.trim())) {
                                            showToast(getString(R.string.name_error_msg_only_numbers), Gravity.CENTER_VERTICAL, false, Toast.LENGTH_LONG);
                                            return;
                                        }
                                        // An accepted name marks the profile changed, updates the
                                        // bean and the view, and detaches the watcher from the
                                        // field.
                                        profileChanged = true;
                                        userBean
                                                .setScreen_name(string);
                                        nameText.setText(string);
                                        editText.removeTextChangedListener(nameWatcher);

                                    }

                                } else if (title.equalsIgnoreCase(getString(R.string.edit_email))) {
                                    // Invalid email returns before any change. Blank input gets
                                    // the enter-email message instead of the invalid-email one.
                                    if (!Common.isValidEmail(string)) {
                                        String errorMessage = getString(R.string.error_invalid_email);
                                        if (TextUtils.isEmpty(string.trim())) {
                                            errorMessage = getString(R.string.plz_enter_email);
                                        }
                                        Toast.makeText(UserProfileActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // Email mode does not compare with the old value, so
                                    // confirming an unchanged valid email still marks the profile
                                    // changed.
                                    profileChanged = true;
                                    userBean
                                            .setEmail(string);
                                    emailText.setText(string);

                                }

                                // The field is reset only on the accepted path; rejected input
                                // returns above without this reset.
                                editText.setFilters(new InputFilter[]{});
                                editText.setInputType(InputType.TYPE_NULL);
                                dialog.dismiss();

                            }
                        })

                .setNegativeButton(R.string.cancel_small,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // Only the name mode attached the watcher, so only it removes it.
                                if (title.equalsIgnoreCase(getString(R.string.edit_name))) {
                                    editText.removeTextChangedListener(nameWatcher);

                                }
                                editText.setInputType(InputType.TYPE_NULL);
                                editText.setFilters(new InputFilter[]{});
                                dialog.dismiss();

                            }
                        });

        editDialog = builder.create();

        // Requested before show, as window features must be.
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        editDialog.show();

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    Intent data) {
        // When the crop (code 2) is cancelled or fails, the temporary file is deleted; other
        // cancelled requests keep it. This path returns without calling super.
        if (resultCode != RESULT_OK) {

            if (requestCode == 2) {
                if (cropFile != null && cropFile.exists()) {
                    cropFile.delete();
                }
            }

            return;
        } else {

            switch (requestCode) {

                case 1:
                    /* Get image from gallery */

                    try {
                        // Copies the picked content into cropFile, then launches the crop with
                        // result code 2. Any exception is logged and the crop is not started.
                        InputStream stream = getContentResolver()
                                .openInputStream(data.getData());
                        FileOutputStream fos = new FileOutputStream(
                                cropFile);
                        Common.copyStream(stream, fos);
                        fos.close();
                        stream.close();

                        startActivityForResult(Common.createCropImageIntent(this, cropFile.getPath()),
                                2);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while creating temp file", e);
                    }

                    break;

                case 2: {

                    // The final picture lives in the images directory under the name held in
                    // Common.countryCode; an old non-empty file there is deleted first.
                    File newFile = new File(Engine.getInstance().getConfigurationReader().getImagesDir(),
                            Common.countryCode);

                    /* If file already exist then delete old file */
                    if (newFile.exists() && newFile.length() > 0) {
                        newFile.delete();
                    }

                    /* rename the cropped file to the profile picture file */
                    cropFile.renameTo(newFile);


                    cropPath = newFile.getPath();

                    if (!TextUtils.isEmpty(cropPath)) {

                        if (userBean != null) {
                            // The path goes to the configuration's temp value and to the bean's
                            // local, crop and file-name fields. updateBean runs, the drawable
                            // cache is cleared so an old decoded picture is not reused, and the
                            // bean is saved locally.
                            Engine.getInstance().getConfigurationReader().setTempValue(cropPath);
                            Log.e(TAG, "Setting Local Path " + cropPath);
                            userBean.setFileLocalPath(cropPath);
                            userBean.setFileName(Common.countryCode);
                            userBean.setCropFileLocalPath(cropPath);
                            Engine.getInstance().getProfileModel()
                                    .updateBean((BaseBean) userBean);
                            DrawableUtils.clearCache();
                            Engine.getInstance().getProfileModel()
                                    .saveBean(userBean);
                        }

                        // The engine's image flag is set and the picture redrawn even when
                        // userBean is null.
                        Engine.getInstance().imageUpdated = true;
                        showProfilePicture();

                    } else {

                        showToast(getResources().getString(R.string.memory), Gravity.TOP, false, Toast.LENGTH_LONG);
                    }
                }
                break;
                case 3: // Camera pic
                    // The camera wrote into cropFile, so its path is handed to the crop step with
                    // result code 2.
                    if (!TextUtils.isEmpty(cropFile.getPath())) {
                        startActivityForResult(Common.createCropImageIntent(this, cropFile.getPath()),
                                2);
                    } else {
                        /* Show toast message */
                        showToast(getResources().getString(R.string.camera_error), Gravity.CENTER,
                                false, Toast.LENGTH_LONG);
                    }

                    break;
            }
            // Reached only on the OK path.
            super.onActivityResult(requestCode, resultCode, data);

        }

    }

    @Override
    public void onBackPressed() {
        // Unsaved edits intercept back and ask first; otherwise the screen closes normally.
        if (profileChanged) {
            showSaveConfirmation(null);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * With a null intent, leaving goes back through onBackPressed; with an intent, that intent is
     * started instead.
     */
    public void showSaveConfirmation(final Intent intent) {

        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = createAlertBuilder();

        String question = getString(R.string.ask_permission);
        builder.setMessage(question)
                .setCancelable(false)
                .setPositiveButton(R.string.okay,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Passes the current flag, so saving happens only when an edit was
                                // accepted.
                                finishWithSave(profileChanged, intent);
                                dialog.dismiss();
                            }
                        })

                .setNegativeButton(R.string.cancel_small,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Clearing the flag first makes finishWithSave skip the save and
                                // lets the nested onBackPressed close the screen.
                                profileChanged = false;
                                finishWithSave(profileChanged, intent);
                                dialog.dismiss();

                            }

                        });

        permissionDialog = builder.create();

        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        permissionDialog.show();

    }

    /**
     * When no intent is given this calls onBackPressed again, so profileChanged must already be
     * false here or the confirmation dialog reappears. saveUserProfile clears it on the save
     * path, and the negative button clears it before calling.
     */
    private void finishWithSave(boolean changed, Intent intent) {
        if (changed) {

            saveUserProfile();
        }
        if (intent != null) {
            startActivity(intent);
        } else {
            onBackPressed();
        }
    }



    @Override
    public void handleEvent(Message msg) {
        // The base class handles each message before the screen-specific cases below.
        super.handleEvent(msg);

        switch (msg.what) {
            // Event 9 queues another 1, 23 request, with a null payload unlike the one in
            // requestProfileRefresh.
            case 9:

                Engine.getInstance()
                        .addEngineEvent(1,
                                23, null);

                break;
            case 65:
            case 76:
                // On success the bean is reloaded, the attribute list rebuilt and the picture
                // redrawn; the text views are not rebound here. A failed checkResponse leaves
                // userBean as it was.
                if (checkResponse(msg.arg1)) {

                    if (Engine.DEBUG)
                        WelravoApp.getLogger().debug("handleEvent() : success response recieved");
                    engineResponse = Engine.getInstance().getProfileModel()
                            .getProfileResponse();
                    if (engineResponse != null
                            && engineResponse.baseBean != null) {

                        userBean = (UserBean) engineResponse.baseBean;

                        if (userBean != null) {

                            if (Engine.DEBUG)
                                WelravoApp.getLogger().debug("handleEvent() : myprofilebean is recieved");
                            buildAttributeList();
                            showProfilePicture();

                        } else {
                            if (Engine.DEBUG)
                                WelravoApp.getLogger().error("handleEvent() : myprofilebean not received ");

                        }
                    } else {
                        if (Engine.DEBUG)
                            WelravoApp.getLogger().error("handleEvent() : EngineResponse is null");
                    }

                }

                break;

            case 8:

                // The views are rebound and the flag cleared whatever checkResponse returns, so
                // after this event back no longer asks to save.
                checkResponse(msg.arg1);
                bindProfileData();
                profileChanged = false;

                break;

            case 25:

                // Handled exactly like event 8.
                checkResponse(msg.arg1);
                bindProfileData();
                profileChanged = false;

                break;

         case 23:

                // Same handling as events 65 and 76; this is the response to the refresh queued
                // during setup.
                if (checkResponse(msg.arg1)) {

                    if (Engine.DEBUG)
                        WelravoApp.getLogger().debug("handleEvent() : success response recieved");
                    engineResponse = Engine.getInstance().getProfileModel()
                            .getProfileResponse();
                    if (engineResponse != null
                            && engineResponse.baseBean != null) {

                        userBean = (UserBean) engineResponse.baseBean;

                        if (userBean != null) {

                            if (Engine.DEBUG)
                                WelravoApp.getLogger().debug("handleEvent() : myprofilebean is recieved");
                            buildAttributeList();
                            showProfilePicture();

                        } else {
                            if (Engine.DEBUG)
                                WelravoApp.getLogger().error("handleEvent() : myprofilebean not received ");

                        }
                    } else {
                        if (Engine.DEBUG)
                            WelravoApp.getLogger().error("handleEvent() : EngineResponse is null");
                    }

                }

                break;

        }

    }


	/**
	 * Permission request codes are 1 for camera and 2 for gallery, matching
	 * showPhotoOptions. These differ from the activity result codes: 1 is pick, 2 is crop,
	 * 3 is capture.
	 */
	RuntimePermissionHandler.PermissionResultListener permissionListener = new RuntimePermissionHandler.PermissionResultListener() {
        // The rationale step relaunches the same request code straight away with the same
        // permissions, without showing any explanation first.
        @Override
        public void handleRationale(RuntimePermissionHandler.RationaleHandler permObj, Activity activity, int requestCode, String[] permissions) {
            Log.e("UserProfileActivity", "in permissionListener onRationale method : : : " + requestCode);
            switch(requestCode){
                case 1:
                    permObj.launchPermissionRequest(UserProfileActivity.this , 1 , permissions);
                    break;
                case 2:
                    permObj.launchPermissionRequest(UserProfileActivity.this, 2, permissions);
                    break;
            }

        }

        @Override
        public void onPermissionGranted(int requestCode, String[] permissions) {
            // Code 1 starts a camera capture into cropFile with result code 3; code 2 starts a
            // gallery pick with result code 1.
            Log.e("UserProfileActivity", "in permissionListener onAllowed method : : : " + requestCode);
            switch (requestCode) {
                case 1:
                    /* Take profile pic from camera */
                    startActivityForResult(Common.createImageCaptureIntent(cropFile),
                            3);
                    break;
                case 2:
                    /* Take profile pic from gallery */
                    startActivityForResult(Common.createImagePickIntent(), 1);
                    break;
            }

        }

        @Override
        public void handleDenied(RuntimePermissionHandler.RationaleHandler permObj, Activity activity, int requestCode, String[] permissions,int[] grantResults,RuntimePermissionHandler.DENIED_REASON denied_result) {
            // A denial is only logged; no picture flow starts.
            Log.e("UserProfileActivity", "in permissionListener onDenied method : : : " + requestCode);
        }

        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            // Code 1 and code 2 show a permission dialog with their own title strings; both
            // dismiss listeners do nothing.
            Log.e("UserProfileActivity", "in permissionListener onNeverAsk method : : : " + requestCode);

            switch (requestCode) {
                case 1:

                    String title;

                    title = getResources().getString(R.string.starge_and_cntct_nvr_ask);

                    Common.showPermissionDialog(title, permissions, UserProfileActivity.this,true, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    break;
                case 2:
                    title = getResources().getString(R.string.storage_nvr_ask);
                    Common.showPermissionDialog(title, permissions, UserProfileActivity.this,true, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    break;
            }

        }
    };


}
