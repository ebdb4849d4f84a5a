/*
 * Drives a number-lock and subscription screen through engine events and store billing callbacks.
 * setupViews reads the number, plan, pool and country from the intent and sends a lock request as
 * event 173. A locked reply, or a number picked in the chooser, starts a countdown of the lock
 * length and shows the first plan product's price and trial end. onStart builds the billing
 * objects, and the subscribe button starts the store flow only after onBillingReady, reporting it
 * as event 186; a purchase update with server upload sends the purchase for validation as event
 * 174, and handleEvent turns each reply into a toast or dialog. The id, number and country fields
 * are shared by all these steps and are overwritten by each lock reply or chosen number.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.billingclient.api.Purchase;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.InitPurchaseBean;
import com.welravo.instavoice.beans.LockVnBean;
import com.welravo.instavoice.beans.SubsPurchaseBean;
import com.welravo.instavoice.beans.VnSubSku;
import com.welravo.instavoice.billing.BillingConnection;
import com.welravo.instavoice.billing.BillingManager;
import com.welravo.instavoice.billing.PurchaseCallback;
import com.welravo.instavoice.billing.PurchaseInitCallback;
import com.welravo.instavoice.billing.PurchaseManagerProvider;
import com.welravo.instavoice.respbeans.InitPurchaseRespBean;
import com.welravo.instavoice.respbeans.LockVirtualNumbRespBean;
import com.welravo.instavoice.respbeans.VnSubsValidateResp;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.SettingsStore;
import com.welravo.instavoice.views.CircularProgressLayout;
import com.welravo.instavoice.views.CircleProgressListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that reserves a virtual number for a limited time and lets the user subscribe to it
 * before the lock expires. Billing results arrive through PurchaseCallback, and server replies
 * arrive through handleEvent.
 */
public class PaymentActivity extends BaseActivity implements PurchaseCallback {

    private AppCompatImageView flagImage = null, somtelCarrierImage = null;
    private AppCompatTextView countryNameText = null, phoneNumberText = null,
            subsPlanAmountText = null, toPayText = null, totalAmountText = null, subsDescText = null, editNumberText = null;
    private AppCompatButton subscribeButton = null;
    private CircularProgressLayout progressLayout = null;

    /**
     * Created in initBilling on a start while billing is not ready and released in clearLocalData;
     * it supplies the product ids and plan products that the subscribe button and startPurchase
     * read.
     */
    private BillingConnection billingHelper;

    /**
     * -1 means no plan id; connectToMqtt sends null in that case. Replaced by the lock reply and
     * by the chosen-number result.
     */
    private int subsPlanId = -1;
    private String virtualNumber;
    /**
     * -1 means no pool id, sent as null in the lock request; replaced the same way as subsPlanId.
     */
    private int poolId = -1;
    private String formattedNumber;
    private String countryIso = null;
    private String countryCode = null;
    private String countryName;
    private int isdCode = -1;
    /**
     * Shown in openActivationFlow, where a country code of "som" replaces it with a fixed
     * drawable.
     */
    private int flagResId;
    /**
     * Set by onBillingReady and cleared by onBillingDisconnected and clearLocalData; the subscribe
     * button refuses to start a purchase while it is false, and onStart rebuilds billing while it
     * is false.
     */
    private boolean billingReady;
    private boolean onboardingFlow;
    private BillingManager purchaseManager = null;
    /**
     * Latest non-empty purchase list from onPurchasesUpdated, searched by openRoamingFlow.
     */
    private List<Purchase> purchases;
    /**
     * Plan products taken from the engine's bundle purchase manager in openActivationFlow and
     * startPurchase; the first entry drives the price display.
     */
    private ArrayList<VnSubSku> subSkus = null;
    private boolean finishAndClose;
    private int bucketSize = -1;
    /**
     * Lock length from the lock reply or the chosen-number result; it sets the countdown duration.
     */
    private int lockMinutes;

    /**
     * Handles both clickable views of the screen, the edit-number text and the subscribe button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int id = view.getId();

            // Opening the chooser lets the user pick another number; the pick comes back in
            // onActivityResult under request 1001.
            if (id == R.id.edit_number_tv) {

                openAboutApp();

            } else if (id == R.id.subscribe_btn) {


                // The checks run in order, connectivity, Google account, then billing readiness,
                // and each one stops the click with its own message.
                if (!Common.isDeviceOnline(getApplicationContext())) {
                    showToast(getString(R.string.net_not_available), Gravity.CENTER, false, Toast.LENGTH_LONG);
                    return;
                }

                if (!SettingsStore.hasGoogleAccount(getApplicationContext())) {
                    closeDrawer();
                    return;
                }

                if (!billingReady) {
                    showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.billing_not_initialized), false);
                    return;
                }
                // Only the first product id is used; an empty or null list disables the button and
                // shows a dialog that finishes the screen on OK and ignores outside touches.
                List<String> skus = billingHelper.getSkuIds();

                String productId = "";

                if (skus != null && skus.size() > 0) {

                    productId = skus.get(0);
                    billingHelper.preparePurchase(true, productId, "subs");

                    // The manager is fetched through the provider so the instance current at click
                    // time is used; a status of 0 reports the start to the server through
                    // startPurchase with initiated set to true, any other status only shows a
                    // toast.
                    purchaseManagerProvider.getBillingManager().initiatePurchaseFlow(skus.get(0), "subs", new PurchaseInitCallback() {
                        @Override
                        public void onInitResult(int status) {
                            if (status == 0) {// success
                                startPurchase(skus.get(0), true);
                            } else {
                                showToast(getString(R.string.could_not_init_pur), Gravity.CENTER, false, Toast.LENGTH_LONG);
                            }
                        }
                    });

                    // The product's sub id is stored per product in the configuration reader, so
                    // startPurchase can fall back to it when no plan product matches.
                    VnSubSku vnSubSku = billingHelper.getSubSku(productId);
                    if (vnSubSku != null) {
                        Engine.getInstance().getConfigurationReader().setSubIdForProduct(productId, vnSubSku.getSub_id());
                    }
                } else {
                    subscribeButton.setEnabled(false);

                    AlertDialog dialog = showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.vn_exceed_msg), true);
                    dialog.setCanceledOnTouchOutside(false);
                }

            }
        }
    };

    /**
     * Returns the purchaseManager field at call time, so callers see the instance rebuilt by
     * initBilling rather than one captured earlier.
     */
    private PurchaseManagerProvider purchaseManagerProvider = new PurchaseManagerProvider() {
        @Override
        public BillingManager getBillingManager() {
            return PaymentActivity.this.purchaseManager;
        }
    };

    /**
     * Sends a lock request for the current plan, pool and country as engine event 173 with the pre
     * flag set; ids at -1 go out as null, so a plan id of 12 is sent as 12 and -1 as null. Called
     * once from setupViews after the extras are read.
     */
    private void connectToMqtt() {
        ServiceRequest serviceRequest = new ServiceRequest();
        LockVnBean bean = new LockVnBean();
        bean.setCountry_code(countryCode);
        bean.setVn_sub_plan_id(subsPlanId != -1 ? subsPlanId : null);
        bean.setVn_pool_id(poolId != -1 ? poolId : null);
        bean.setCountry_code(countryCode);
        bean.setPre(true);
        serviceRequest.payload = bean;
        // The progress shown here is dismissed when the event 173 reply arrives in handleEvent.
        showProgress(getString(R.string.buying_vn_progress));
        Engine.getInstance().addEngineEvent(1, 173, serviceRequest);
    }

    /**
     * Without a Google account only the add-account dialog is shown and no billing objects are
     * created, so billingReady stays false.
     */
    private void initBilling() {

        if (!SettingsStore.hasGoogleAccount(getApplicationContext())) {
            closeDrawer();
            return;
        }

        // This activity is passed as the callback target, so billing results come back through its
        // PurchaseCallback methods.
        billingHelper = new BillingConnection(this);
        // The plan's products, when the lock answer came before this connection.
        billingHelper.setSubSkus(subSkus);
        // The manager shares the connection's billing client; both are destroyed together in
        // clearLocalData.
        purchaseManager = new BillingManager(this, billingHelper.getBillingClient());
    }

    /**
     * Destroys both billing objects and clears billingReady, so a later onStart builds them again.
     */
    private void clearLocalData() {
        if (billingHelper != null) {
            billingHelper.destroy();
            billingHelper = null;
        }
        if (purchaseManager != null) {
            purchaseManager.destroy();
            purchaseManager = null;
        }
        billingReady = false;
    }

    /**
     * Starts the plan list screen and carries the onboarding and finish-and-close flags back;
     * CLEAR_TOP drops activities above an existing instance of it. Callers finish this screen
     * themselves, onBackPressed through super.
     */
    private void resumeEngine() {
        Intent intent = new Intent(PaymentActivity.this, VirtualNumMultiPlansActivity.class);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.putExtra("finish_and_close", finishAndClose);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Goes to the purchase store screen, clearing activities above it, and finishes this one;
     * showAlertDialog uses it when a finishing dialog is confirmed outside onboarding.
     */
    private void stopTaskListenerService() {
        Intent intent = new Intent(PaymentActivity.this, PurchaseStoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the number chooser with the current plan, country, flag, onboarding flag and bucket
     * size; the chosen number returns with request code 1001.
     */
    private void openAboutApp() {
        Intent intent = new Intent(PaymentActivity.this, ChooseVirtualNumActivity.class);
        intent.putExtra("iv_subs_plan_id", subsPlanId);
        intent.putExtra("isd_code", isdCode);
        intent.putExtra("country_iso", countryIso);
        intent.putExtra("country_code", countryCode);
        intent.putExtra("country_name", countryName);
        intent.putExtra("flag_res_id", flagResId);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.putExtra("bucket_size", bucketSize);

        startActivityForResult(intent, 1001);
    }

    /**
     * Starts the lock countdown and fills the screen from the current fields. It runs after a
     * locked reply and after a new number is chosen, so restart clears any earlier countdown
     * first.
     */
    private void openActivationFlow() {
        progressLayout.restart();
        subscribeButton.setEnabled(true);
        // Example: a lockMinutes of 10 gives a 600000 ms animation.
        progressLayout.setAnimationDuration(TimeUnit.MINUTES.toMillis(lockMinutes));
        progressLayout.setCircleListener(new CircleProgressListener() {
            @Override
            public void onProgress(int current, long millis) {
                // Once the listener reports 360, the button is disabled, the circle reset and the
                // timeout dialog shown.
                if (current == 360) {
                    subscribeButton.setEnabled(false);
                    openDeactivationFlow();
                    openCallRates();
                }
            }
        });
        progressLayout.start();
        // Refreshes the plan products from the engine and hands them to the billing connection
        // only if it has none yet, so a list set earlier is kept.
        subSkus = Engine.getInstance().getBundlePurchaseManager().getVnSubSkus();

        if (subSkus != null && subSkus.size() > 0) {
            if (billingHelper != null && (billingHelper.getSubSkus() == null || billingHelper.getSubSkus().size() == 0)) {
                billingHelper.setSubSkus(Engine.getInstance().getBundlePurchaseManager().getVnSubSkus());
            }
        }
        // For "som" the flag is replaced by a fixed drawable whatever flag id came in.
        if (countryCode.equalsIgnoreCase("som")) {
            flagResId = R.drawable.small;
        }

        flagImage.setImageResource(flagResId);

        countryNameText.setText(countryName);
        phoneNumberText.setText(formattedNumber);

        if (subSkus != null && subSkus.size() > 0) {

            VnSubSku sku = subSkus.get(0);
            // Example: a price of 4.5 becomes "4.50" and is shown after the currency in the total,
            // while the amount to pay now is the literal 0.00.
            String subsPlanPrice = String.format("%.2f", (float) sku.getPrice());
            String toPayPrice = String.format("%.2f", (float) 0.00);

            subsPlanAmountText.setText(PaymentSomtelActivity.formatSkuPrice(sku));
            totalAmountText.setText(sku.getPrice_currency() + " " + subsPlanPrice);
            toPayText.setText(sku.getPrice_currency() + " " + toPayPrice);

            // The trial end date is today plus the product's trial days, formatted as day, full
            // month name and year; the trial days appear twice in the description string along
            // with that date.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, sku.getTrial_days());
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
            String endDate = sdf.format(c.getTime());

            subsDescText.setText(getString(R.string.launch_ofer_desc, sku.getTrial_days(), sku.getTrial_days(), endDate));
        }
    }

    /**
     * Shown when the countdown ends; it cannot be cancelled, so OK is the only way out, and it
     * returns to the plan list and finishes this screen.
     */
    private void openCallRates() {
        AlertDialog.Builder alertBuilder = createAlertBuilder();
        alertBuilder.setTitle(getString(R.string.pur_time_out_title));
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage(getString(R.string.subs_time_elapsed));
        alertBuilder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resumeEngine();
                finish();
            }
        });
        AlertDialog rationaleDialog = alertBuilder.create();
        rationaleDialog.show();
    }

    /**
     * The null check lets onDestroy call this even when setupViews has not found the view.
     */
    private void openDeactivationFlow() {
        if (progressLayout != null)
            progressLayout.reset();
    }

    /**
     * Returns a stored purchase whose sku list contains the given product id, or null for an empty
     * id or no match. The search runs only when subSkus is loaded, and it loops over purchases,
     * which onPurchasesUpdated fills before handlePurchaseUpdate calls this.
     */
    private Purchase openRoamingFlow(String sku) {

        Purchase purchase = null;

        if (TextUtils.isEmpty(sku)) {
            return null;
        }

        if (subSkus != null) {

            boolean found = false;

            // The break leaves only the inner loop, so when several purchases hold the product the
            // last one in the list is returned.
            for (Purchase assetPurchase : purchases) {
                List<String> skus = assetPurchase.getSkus();

                for (String s : skus) {
                    if (sku.equals(s)) {
                        purchase = assetPurchase;
                        found = true;
                        break;
                    }
                }

            }

            if (!found) {
                purchase = null;
            }
        }

        return purchase;
    }

    /**
     * Looks up the plan product with the given id in subSkus by exact, case-sensitive match; null
     * for an empty id, an unloaded list or no match.
     */
    private VnSubSku showToastMessage(String productId) {
        VnSubSku sku = null;
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        if (subSkus != null) {
            for (VnSubSku asset : subSkus) {
                if (productId.equals(asset.getProduct_id())) {
                    sku = asset;
                    break;
                }
            }
        }
        return sku;
    }

    /**
     * Asks the user to add a Google account before subscribing.
     */
    public void closeDrawer() {
        AlertDialog.Builder builder;
        // API levels above 22 get the app's dialog style.
        if (Build.VERSION.SDK_INT > 22) {
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.add_google_acc_title);
        if (Build.VERSION.SDK_INT >= 15) {
            builder.setMessage(R.string.add_google_acc_to_subs);
        }
        builder.setPositiveButton(R.string.create_acc, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The add-account intent is built for the running API level and may be null, in
                // which case the button only closes the dialog; it is started from the application
                // context.
                Intent intent = SettingsStore.buildAddAccountIntent(Build.VERSION.SDK_INT);
                if (intent != null) {
                    getApplicationContext().startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog rationaleDialog = builder.create();
        rationaleDialog.show();
        return;
    }


    /**
     * Marks billing usable, which unlocks the subscribe button's purchase path.
     */
    @Override
    public void onBillingReady() {
        billingReady = true;
        openActiveBundleDetails();
    }

    /**
     * Only OK results are handled. Request 1001 from the number chooser replaces the number, ids,
     * country, flag and lock length, then restarts the countdown for the new lock.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1001:
                subsPlanId = data.getIntExtra("iv_subs_plan_id", -1);
                poolId = data.getIntExtra("vnpoolid", -1);
                virtualNumber = data.getStringExtra("vnumber");
                formattedNumber = Common.normalizePhoneNumber(WelravoApp.getAppContext(), virtualNumber, virtualNumber);
                countryIso = data.getStringExtra("country_iso");
                countryCode = data.getStringExtra("country_code");
                countryName = data.getStringExtra("country_name");
                isdCode = data.getIntExtra("isd_code", -1);
                flagResId = data.getIntExtra("flag_res_id", -1);
                lockMinutes = data.getIntExtra("lock_minutes", -1);
                onboardingFlow = data.getBooleanExtra("key_onboarding_flow", false);
                openActivationFlow();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The plan list is started before super finishes this screen.
        resumeEngine();
        super.onBackPressed();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * The menu is rebuilt on each call, and the buy-later item exists only in the onboarding flow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
        }
        if (onboardingFlow)
            getMenuInflater().inflate(R.menu.buy_later_option_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Billing objects are released before the countdown is reset.
        clearLocalData();
        openDeactivationFlow();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // Home returns to the plan list, and buy-later goes on to Personalisation only in the
            // onboarding flow.
            case android.R.id.home:
                resumeEngine();
                finish();
                break;
            case R.id.buy_later:
                if (onboardingFlow) {
                    startActivity(new Intent(this, Personalisation.class));
                    finish();
                }
                break;
        }
        // The base implementation still runs for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void refreshScreen() {
    }

    /**
     * Billing is rebuilt on each start while it is not ready, including after a disconnect.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!billingReady) {
            initBilling();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reports a purchase to the server as engine event 186 with the product id, number, pool, plan
     * and sub id, and with initiated set to true after a successful flow start or false from
     * onPurchasesUpdated.
     */
    private void startPurchase(String productId, boolean initPurchase) {
        ServiceRequest serviceRequest = new ServiceRequest();
        // The sub id comes from the first source that knows the product: the billing connection,
        // the engine's plan products matched ignoring case, subSkus matched exactly, and finally
        // the id stored per product in the configuration reader.
        VnSubSku subSku = billingHelper.getSubSku(productId);

        ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
        if (subSku == null) {
            subSkus = Engine.getInstance().getBundlePurchaseManager().getVnSubSkus();
            if (subSkus != null && subSkus.size() > 0) {
                for (int i = 0; i < subSkus.size(); i++) {
                    if (subSkus.get(i).getProduct_id().equalsIgnoreCase(productId)) {
                        subSku = subSkus.get(i);
                        break;
                    }
                }
            }
        }

        if (subSku == null) {
            subSku = showToastMessage(productId);
        }

        int subId = -1;
        if (subSku == null) {
            subId = reader.getSubIdForProduct(productId);
        } else {
            subId = subSku.getSub_id();
        }

        InitPurchaseBean bean = new InitPurchaseBean();
        bean.setProduct_id(productId);
        bean.setVirtual_num(virtualNumber);
        bean.setVn_pool_id(poolId);
        bean.setVn_sub_plan_id(subsPlanId);
        bean.setSub_id(subId);
        bean.setProduct_type("subs");
        bean.setInitiated(initPurchase);
        serviceRequest.payload = bean;
        Engine.getInstance().addEngineEvent(1, 186, serviceRequest);

        // The product id is saved as pending after the event is queued.
        reader.savePendingProductId(productId);
    }

    /**
     * Clears billingReady so the next onStart builds billing again; without a Google account the
     * add-account dialog appears at once.
     */
    @Override
    public void onBillingDisconnected() {
        billingReady = false;
        if (!SettingsStore.hasGoogleAccount(getApplicationContext())) {
            closeDrawer();
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment);
        // The onboarding flag also decides the menu, the buy-later action and where finishing
        // dialogs lead.
        onboardingFlow = getIntent().getBooleanExtra("key_onboarding_flow", false);
        if (onboardingFlow)
            setupToolbar(getString(R.string.virtual_number_title), false);
        else
            setupToolbar(getString(R.string.virtual_number_title), true);
        flagImage = findViewById(R.id.country_flag_img);
        somtelCarrierImage = findViewById(R.id.somtel_carrier_img);
        countryNameText = findViewById(R.id.country_name_tv);
        phoneNumberText = findViewById(R.id.phone_number_tv);
        subsPlanAmountText = findViewById(R.id.subs_plan_amnt_tv);
        toPayText = findViewById(R.id.to_pay_tv);
        totalAmountText = findViewById(R.id.total_amnt_tv);
        subsDescText = findViewById(R.id.subs_desc_tv);
        subscribeButton = findViewById(R.id.subscribe_btn);
        editNumberText = findViewById(R.id.edit_number_tv);
        progressLayout = findViewById(R.id.custom_circular_lyt);

        subscribeButton.setOnClickListener(clickListener);
        editNumberText.setOnClickListener(clickListener);

        // Missing extras leave -1 or null; country_code is read with equalsIgnoreCase below, so it
        // has to be present.
        subsPlanId = getIntent().getIntExtra("iv_subs_plan_id", -1);
        poolId = getIntent().getIntExtra("vnpoolid", -1);
        virtualNumber = getIntent().getStringExtra("vnumber");
        formattedNumber = Common.normalizePhoneNumber(WelravoApp.getAppContext(), virtualNumber, virtualNumber);

        countryIso = getIntent().getStringExtra("country_iso");
        countryCode = getIntent().getStringExtra("country_code");
        countryName = getIntent().getStringExtra("country_name");
        isdCode = getIntent().getIntExtra("isd_code", -1);
        flagResId = getIntent().getIntExtra("flag_res_id", -1);

        finishAndClose = getIntent().getExtras().getBoolean("finish_and_close", false);
        bucketSize = getIntent().getIntExtra("bucket_size", -1);

        // The carrier image is visible only for the "som" country code.
        if (countryCode.equalsIgnoreCase("som")) {
            somtelCarrierImage.setVisibility(View.VISIBLE);
        } else {
            somtelCarrierImage.setVisibility(View.GONE);
        }
        // The lock request goes out last, after every field it reads has been set from the intent.
        connectToMqtt();
    }

    @Override
    public void handleEvent(Message arg0) {

        switch (arg0.what) {
            // Reply to the report from startPurchase; it only shows a toast and does not change
            // the screen.
            case 186:
                if (checkResponse(arg0.arg1)) {
                    InitPurchaseRespBean respBean = (InitPurchaseRespBean) arg0.obj;

                    if (respBean.isStatusOkay()) {
                        showToast("Purchase Initiation Successful", Gravity.CENTER, false, Toast.LENGTH_LONG);
                    } else {
                        showToast("Purchase Initiation Failed", Gravity.CENTER, false, Toast.LENGTH_LONG);
                    }
                }
                break;
            // Reply to the validation sent by handlePurchaseUpdate. Each outcome's dialog finishes
            // the screen on OK: success shows the normalized number, 9008 and every other error
            // show their own messages.
            case 174:
                if (checkResponse(arg0.arg1)) {
                    VnSubsValidateResp respBean = (VnSubsValidateResp) arg0.obj;
                    if (respBean.isStatusOkay()) {
                        showAlertDialog(getString(R.string.congrats_title), getString(R.string.vn_purchased, Common.normalizePhoneNumber(WelravoApp.getAppContext(), respBean.getVirtual_num(), respBean.getVirtual_num())), true);
                    } else {
                        if (respBean.getError_code() == 9008) {
                            showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.vn_validation_failed), true);
                        } else {
                            showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.unable_to_process_msg), true);
                        }
                    }

                }
                break;
            case 173:
                // The progress is dismissed even when checkResponse rejects the reply, so it
                // never stays on screen.
                dismissProgress();
                if (checkResponse(arg0.arg1)) {
                    LockVirtualNumbRespBean respBean = (LockVirtualNumbRespBean) arg0.obj;
                    // Only a locked status starts the countdown; an okay reply with any other
                    // status shows the generic message and keeps the screen open.
                    if (respBean != null && respBean.isStatusOkay()) {
                        if ("locked".equalsIgnoreCase(respBean.getVn_status())) {
                            subsPlanId = respBean.getVn_sub_plan_id();
                            poolId = respBean.getVn_pool_id();
                            virtualNumber = respBean.getVirtual_num();
                            formattedNumber = Common.normalizePhoneNumber(WelravoApp.getAppContext(), virtualNumber, virtualNumber);
                            lockMinutes = respBean.getLock_minutes();
                            openActivationFlow();
                        } else {
                            showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.unable_to_process_msg), false);
                        }
                    } else {
                        // A missing response falls through to the generic error
                        switch (respBean != null ? respBean.getError_code() : -1) {
                            // Known error codes show their messages and keep the screen open; only
                            // the default case finishes on OK.
                            case 9002:
                                showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.subs_consumed), false);
                                break;
                            case 9003:
                                showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.vn_lock_invalid), false);
                                break;
                            case 9004:
                                showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.vn_is_in_use), false);
                                break;
                            case 9005:
                                showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.vn_is_locked_by_other), false);
                                break;
                            default:
                                showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.unable_to_process_msg), true);
                                break;
                        }
                    }
                }
                break;
        }

    }

    /**
     * Shows a dialog with one OK button and returns it so callers can adjust it. With
     * finishactivity true, OK leads to Personalisation and finishes in the onboarding flow, or to
     * the purchase store screen otherwise; with false it only closes.
     */
    private AlertDialog showAlertDialog(String title, String message, final boolean finishactivity) {
        AlertDialog.Builder alertBuilder = createAlertBuilder();
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishactivity) {
                    if (onboardingFlow) {
                        Intent intent = new Intent(PaymentActivity.this, Personalisation.class);
                        startActivity(intent);
                        finish();
                    } else
                        stopTaskListenerService();
                }
            }
        });
        AlertDialog rationaleDialog = alertBuilder.create();
        rationaleDialog.show();
        return rationaleDialog;
    }

    /**
     * Code 0 with a non-empty list replaces the stored purchases and passes on to
     * handlePurchaseUpdate, while 0 with an empty or null list does nothing. Code 1 only reports
     * the product through startPurchase with initiated false; any other code reports it too and
     * shows the generic message, which finishes the screen only in the onboarding flow.
     */
    @Override
    public void onPurchasesUpdated(int errorCode, List<Purchase> purchases, boolean uploadOnServer, String productId) {
        if (errorCode == 0) {
            if (purchases != null && purchases.size() > 0) {
                if (this.purchases != null) {
                    this.purchases.clear();
                    this.purchases = null;
                }
                this.purchases = purchases;
                handlePurchaseUpdate(uploadOnServer, productId);
            }
        } else if (errorCode == 1) {
            startPurchase(productId, false);

        } else {
            startPurchase(productId, false);

            if (onboardingFlow)
                showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.unable_to_process_msg), true);
            else
                showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.unable_to_process_msg), false);
        }
    }

    /**
     * Runs only when uploadOnServer is set. It disables subscribing, matches the purchase and plan
     * product for the id, and sends both to the server as event 174, whose reply handleEvent
     * shows; a missing purchase or product stops with a dialog that finishes the screen.
     */
    private void handlePurchaseUpdate(boolean uploadOnServer, String productId) {

        if (uploadOnServer) {

            //starting purchase process

            subscribeButton.setEnabled(false);

            Purchase purchase = openRoamingFlow(productId);

            if (purchase == null) {
                if (Engine.DEBUG) {
                    WelravoApp.getLogger().debug(
                            "PaymentActivity : onPurchaseUpdate() -> purchase is NULL.");
                }
                showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.unable_to_verify_purchase), true);

                return;
            }

            // The activity's own list is searched first, then the billing connection's.
            VnSubSku subSku = showToastMessage(productId);

            if (subSku == null) {
                subSku = billingHelper.getSubSku(productId);
            }

            if (subSku == null) {
                if (Engine.DEBUG) {
                    WelravoApp.getLogger().debug(
                            "PaymentActivity : onPurchaseUpdate() -> subSku is NULL.");
                }
                showAlertDialog(getString(R.string.alert_dia_title), getString(R.string.unable_to_verify_purchase), true);
                return;
            }

            // product_id here carries the plan id, while the price, currency, description, title
            // and sub id come from the matched product.
            SubsPurchaseBean asb = new SubsPurchaseBean();
            asb.setProduct_id(subsPlanId);
            asb.setCountry_code(countryCode);
            asb.setVirtual_num(virtualNumber);
            asb.setPrice(subSku.getPrice());
            asb.setPrice_currency(subSku.getPrice_currency());
            asb.setProduct_desc(subSku.getProduct_desc());
            asb.setProduct_name(subSku.getProduct_title());
            asb.setPuchase(purchase);
            asb.setPool_id(poolId);
            asb.setSub_id(subSku.getSub_id());

            if (Engine.DEBUG) {
                WelravoApp.getLogger().debug(
                        "CreditDetails : Purchased ivCredits. Starting ivCredits consumption.");
            }

            ServiceRequest sr = new ServiceRequest();

            sr.payload = asb;

            // A JSON copy with the purchase's original JSON and token is stored as a pending
            // purchase in the configuration reader before the request is queued; a JSON error is
            // only printed, and the progress and request still go ahead.
            try {
                JSONObject payloadJSON = new JSONObject();
                payloadJSON.put("product_id", subsPlanId);
                payloadJSON.put("country_code", countryCode);
                payloadJSON.put("virtual_num", virtualNumber);
                payloadJSON.put("pool_id", poolId);
                payloadJSON.put("sub_id", subSku.getSub_id());
                payloadJSON.put("orig_purchase_json", purchase.getOriginalJson());
                payloadJSON.put("purchase_token", purchase.getPurchaseToken());

                ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
                reader.setPendingVnPurchase(true);
                reader.setPendingVnPurchaseJson(payloadJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgress(getString(R.string.update_vn_purchase));

            // The request id from the engine is passed to checkResponseWithMessage with the same
            // text as the progress.
            int reqId = Engine.getInstance().addEngineEvent(
                    1,
                    174, sr);
            checkResponseWithMessage(reqId, getString(R.string.update_vn_purchase));
        }
    }

    @Override
    public void onConsumeFinished(String productId, Purchase purchase, int errorCode) {
    }

    @Override
    public void onBillingUnavailable() {

    }

    /**
     * Acknowledges the purchase with its token through the billing manager created in initBilling.
     */
    @Override
    public void onPurchaseSuccess(final Purchase purchase) {
        purchaseManager.acknowledgePurchase(purchase.getPurchaseToken(), purchase);
    }

    private void openActiveBundleDetails() {
    }

}
