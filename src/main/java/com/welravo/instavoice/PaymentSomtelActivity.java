/*
 * Locks a virtual number on the server, counts down the lock time and sells a subscription for
 * that number through store billing. When the views are set up, the launch extras are read and a
 * lock request is queued as engine event 173. A "locked" reply in handleEvent starts the
 * countdown, enables the subscribe button and fills the price views from the engine's subscription
 * SKUs. A subscribe click runs the billing flow and then startPurchase, which queues event 186.
 * onPurchasesUpdated then records the purchase as pending and queues event 174, whose reply ends
 * in a success or error alert. The billing objects are built in onStart while billingReady is
 * false and are released in onDestroy; when the countdown reaches 360 the button is disabled and a
 * timeout dialog sends the user back to the plans screen.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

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
import com.welravo.instavoice.respbeans.LockVirtualNumbRespBean;
import com.welravo.instavoice.respbeans.VnSubsValidateResp;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.SettingsStore;
import com.welravo.instavoice.views.CircleProgressListener;
import com.welravo.instavoice.views.CircularProgressLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that asks the server to lock a virtual number, runs a countdown for that lock and starts
 * a subscription purchase for it. Results come back through the PurchaseCallback methods and
 * through handleEvent.
 */
public class PaymentSomtelActivity extends BaseActivity implements
        PurchaseCallback
{
    private String virtualNumber;
    private AppCompatImageView countryFlagView = null;
    private AppCompatTextView phoneNumberView = null;
    private AppCompatTextView planAmountView = null;
    private AppCompatTextView toPayView = null;
    private AppCompatTextView totalAmountView = null;
    private AppCompatTextView planDescView = null;
    private AppCompatButton subscribeButton = null;
    /**
     * Set true only by onBillingReady and false by onBillingDisconnected and clearLocalData. The
     * subscribe click refuses to buy while it is false, and onStart rebuilds the billing objects
     * while it is false.
     */
    private boolean billingReady;
    /**
     * Created in initBilling and set to null by clearLocalData. It stays null when no Google
     * account is present, and billingReady then never becomes true, so the click handler's
     * dereference sits behind that check.
     */
    private BillingConnection purchaseHelper;
    private AppCompatTextView editNumberView = null;
    /**
     * The last non-empty purchase list passed to onPurchasesUpdated; openRoamingFlow searches it
     * for the bought product.
     */
    private List<Purchase> purchases;
    private boolean onboardingFlow;
    private CircularProgressLayout progressLayout = null;
    /**
     * -1 means unset for this id and the two below it; connectToMqtt turns -1 into a null field in
     * the lock request.
     */
    private int subsPlanId = -1;
    private int vnPoolId = -1;
    private int isdCode = -1;
    private String countryIso = null;
    private String countryCode = null;
    private String countryName;
    private String formattedNumber;
    /**
     * Handed out through trackerProvider, so it is read at the time of each call; it is null
     * before initBilling and after clearLocalData.
     */
    private BillingManager purchaseTracker = null;
    private boolean finishAndClose;
    private int flagResId;
    /**
     * Filled from the engine's bundle purchase manager in openActivationFlow and, on a lookup
     * miss, in startPurchase; its first entry drives the prices and trial text shown.
     */
    private ArrayList<VnSubSku> subSkus = null;
    private int bucketSize = -1;
    /**
     * Lock length in minutes, taken from the lock reply or from the chooser result;
     * openActivationFlow turns it into the countdown duration.
     */
    private int lockMinutes;

    /**
     * One listener serves both the subscribe button and the edit-number text, told apart by view
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.subscribe_btn:
                {
                    // The checks run in order: network first, then a Google account (the prompt
                    // dialog is shown if none), and only then billing.
                    if (!Common.isDeviceOnline(getApplicationContext()))
                    {
                        showToast(getString(R.string.net_not_available),
                                Gravity.CENTER, false, 1);
                    }
                    else if (!SettingsStore.hasGoogleAccount(getApplicationContext()))
                    {
                        closeDrawer();
                    }
                    else
                    {
                        // billingReady is set only after the billing connection reports ready, so
                        // purchaseHelper below is non-null here.
                        if (!billingReady)
                        {
                            showAlert(getString(R.string.alert_dia_title),
                                    getString(R.string.billing_not_initialized),
                                    false);
                            return;
                        }

                        // Only the first SKU id is bought; an empty or null list means no product
                        // is offered, and the else branch blocks the screen.
                        List<String> skuList = purchaseHelper.getSkuIds();
                        if (skuList != null && skuList.size() > 0)
                        {
                            final String productId = skuList.get(0);
                            // The helper is prepared with the same product id and the "subs" type
                            // that initiatePurchaseFlow receives, so the later purchase callbacks
                            // can match it.
                            purchaseHelper.preparePurchase(true, productId, "subs");

                            PurchaseInitCallback callback = new PurchaseInitCallback()
                            {
                                @Override
                                public void onInitResult(int responseCode)
                                {
                                    // A result of 0 is taken as a started flow, and the purchase
                                    // intent is sent to the server with initiated set to true; any
                                    // other code only shows a toast.
                                    if (responseCode == 0)
                                    {
                                        startPurchase(productId, true);
                                    }
                                    else
                                    {
                                        showToast(getString(R.string.could_not_init_pur),
                                                Gravity.CENTER, false, 1);
                                    }
                                }
                            };
                            // The manager comes through trackerProvider, which returns the current
                            // purchaseTracker field.
                            trackerProvider.getBillingManager().initiatePurchaseFlow(skuList.get(0),
                                    "subs", callback);

                            // The plan's sub id is kept in configuration under the product id, so
                            // startPurchase can fall back to config.getSubId when no SKU object is
                            // found; startPurchase removes that key again.
                            VnSubSku vnSubSku = purchaseHelper.getSubSku(productId);

                            if (vnSubSku != null)
                            {
                                ConfigurationReader config = Engine.getInstance().getConfigurationReader();
                                config.setSubId(productId, vnSubSku.getSub_id());
                            }
                        }
                        else
                        {
                            // Don't allow any further purchase attempts.
                            subscribeButton.setEnabled(false);

                            // true makes the OK button leave the screen, and a touch outside
                            // cannot close the dialog, so the disabled button is never left on
                            // screen without the message.
                            AlertDialog alert = showAlert(getString(R.string.alert_dia_title),
                                    getString(R.string.vn_exceed_msg), true);
                            alert.setCanceledOnTouchOutside(false);
                        }
                    }
                    break;
                }
                case R.id.edit_number_tv:
                {
                    // The chooser result comes back as request code 1001 in onActivityResult.
                    openAboutApp();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Each call returns the field as it is at that moment rather than a copy made at construction.
     */
    private PurchaseManagerProvider trackerProvider = new PurchaseManagerProvider()
    {
        @Override
        public BillingManager getBillingManager()
        {
            return purchaseTracker;
        }
    };

    /**
     * Asks the server to lock a number (pre=true) for the country and plan. An id of -1 means
     * unset and is sent as null. The reply arrives as event 173 in handleEvent, which dismisses
     * the progress shown here.
     */
    private void connectToMqtt()
    {
        ServiceRequest serviceRequest = new ServiceRequest();
        LockVnBean bean = new LockVnBean();
        bean.setCountry_code(this.countryCode);
        // Integer.valueOf boxes a set id; a -1 id is sent as null so the field is left out of the
        // request.
        bean.setVn_sub_plan_id(this.subsPlanId != -1 ? Integer.valueOf(this.subsPlanId) : null);
        bean.setVn_pool_id(this.vnPoolId != -1 ? Integer.valueOf(this.vnPoolId) : null);
        bean.setCountry_code(this.countryCode);
        bean.setPre(true);

        serviceRequest.payload = bean;

        // The progress shown before queuing is dismissed first thing in the event 173 branch of
        // handleEvent, whatever the reply.
        showProgress(getString(R.string.buying_vn_progress));
        Engine.getInstance().addEngineEvent(1, 173, serviceRequest);
    }

    /**
     * Builds the billing helper and tracker. Without a Google account it shows the add-account
     * dialog and returns, so both stay null and billingReady stays false.
     */
    private void initBilling()
    {
        if (!SettingsStore.hasGoogleAccount(getApplicationContext()))
        {
            closeDrawer();
            return;
        }

        purchaseHelper = new BillingConnection(this);
        // The plan's products, when the lock answer came before this connection.
        purchaseHelper.setSubSkus(subSkus);
        // The tracker shares the helper's BillingClient, so both run over one store connection.
        purchaseTracker = new BillingManager(this, purchaseHelper.getBillingClient());
    }

    /**
     * Destroys and drops both billing objects, then clears billingReady so the next onStart builds
     * them again.
     */
    private void clearLocalData()
    {
        if (purchaseHelper != null)
        {
            purchaseHelper.destroy();
            purchaseHelper = null;
        }

        if (purchaseTracker != null)
        {
            purchaseTracker.destroy();
            purchaseTracker = null;
        }

        billingReady = false;
    }

    /**
     * Opens the plans screen with CLEAR_TOP and passes on the onboarding and finish-and-close
     * flags. Callers call finish themselves, except onBackPressed, which lets the default back
     * handling close this screen.
     */
    private void resumeEngine()
    {
        Intent intent = new Intent(this,
            VirtualNumMultiPlansActivity.class);
        intent.putExtra("key_onboarding_flow", this.onboardingFlow);
        intent.putExtra("finish_and_close", this.finishAndClose);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Goes to the purchase store screen with child 0 and CLEAR_TOP, then finishes this screen.
     */
    private void stopTaskListenerService()
    {
        Intent in = new Intent(PaymentSomtelActivity.this,
                PurchaseStoreActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.putExtra("child", 0);
        startActivity(in);
        finish();
    }

    /**
     * Passes the current plan, country, flag, onboarding flag and bucket size to the number
     * chooser; the picked number comes back through onActivityResult under request code 1001.
     */
    private void openAboutApp()
    {
        Intent intent = new Intent(this, ChooseVirtualNumActivity.class);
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

    private void openActiveBundleDetails()
    {

    }

    /**
     * Restarts the countdown for the lock just granted. Example: lockMinutes 10 gives 600000 ms,
     * and the circle reaches 360 when that time has passed. It then refreshes the SKUs and the
     * price and trial views.
     */
    private void openActivationFlow()
    {
        progressLayout.restart();

        subscribeButton.setEnabled(true);
        progressLayout.setAnimationDuration(TimeUnit.MINUTES.toMillis(this.lockMinutes));
        progressLayout.setCircleListener(new CircleProgressListener()
        {
            // Progress runs toward 360; reaching it means the lock time is over, so the reset and
            // the timeout dialog run at that point.
            @Override
            public void onProgress(int progress, long animationDuration)
            {
                // Reached 360.
                if (progress == 360)
                {
                    // Make the button disabled.
                    subscribeButton.setEnabled(false);

                    openDeactivationFlow();
                    openCallRates();
                }
            }
        });

        progressLayout.start();

        // The SKU list is reloaded from the engine on each activation, replacing any list taken
        // earlier.
        subSkus = Engine.getInstance().getBundlePurchaseManager().getVnSubSkus();

        // The helper gets the engine's SKUs only when it has none, so a list it already holds is
        // kept. It is skipped when purchaseHelper is null.
        if (subSkus != null && subSkus.size() > 0 && purchaseHelper != null &&
                (purchaseHelper.getSubSkus() == null || purchaseHelper.getSubSkus().size() == 0))
        {
            purchaseHelper.setSubSkus(Engine.getInstance().getBundlePurchaseManager().getVnSubSkus());
        }

        // The same drawable is shown for every country; flagResId is only passed on to the
        // chooser.
        countryFlagView.setImageResource(R.drawable.small);
        phoneNumberView.setText(formattedNumber);

        if (subSkus != null && subSkus.size() > 0)
        {
            VnSubSku subSku = subSkus.get(0);
            // With the default locale, price 4.5 gives "4.50"; the to-pay amount is always zero,
            // shown for example as "USD 0.00".
            String planAmount = String.format("%.2f", subSku.getPrice());
            String toPayAmount = String.format("%.2f", 0.0f);
            planAmountView.setText(formatSkuPrice(subSku));
            totalAmountView.setText(subSku.getPrice_currency() + " "
                    + planAmount);
            toPayView.setText(subSku.getPrice_currency() + " " + toPayAmount);

            // The trial end date is today plus trial_days. Example: 7 trial days on 1 March shows
            // "08 March" of that year in "dd MMMM yyyy". trial_days fills two of the string's
            // arguments and the date fills the third.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, subSku.getTrial_days());
            SimpleDateFormat format = new SimpleDateFormat(
                    "dd MMMM yyyy");
            String startingDate = format.format(cal.getTime());
            planDescView.setText(getString(R.string.launch_ofer_desc,
                    subSku.getTrial_days(), subSku.getTrial_days(),
                    startingDate));
        }
    }

    /**
     * The timeout dialog cannot be cancelled; its only button opens the plans screen and finishes
     * this one.
     */
    private void openCallRates()
    {
        AlertDialog.Builder mBuilder = createAlertBuilder();

        mBuilder.setTitle(getString(R.string.pur_time_out_title));
        mBuilder.setCancelable(false);
        mBuilder.setMessage(getString(R.string.subs_time_elapsed));
        mBuilder.setPositiveButton(getString(R.string.okay),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        resumeEngine();
                        finish();
                    }
                });
        mBuilder.create().show();
    }

    /**
     * Stops the circle by resetting it; the null check covers a call made before the views exist.
     */
    private void openDeactivationFlow()
    {
        if (progressLayout != null)
        {
            progressLayout.reset();
        }
    }

    /**
     * Method to determine the {@code n} object corresponding to this {@code productId}
     *
     * @param productId id of the product whose {@code n} object is needed
     * @return {@code n} object corresponding to this {@code productId}
     */
    private Purchase openRoamingFlow(String productId)
    {
        if (TextUtils.isEmpty(productId))
        {
            return null;
        }

        Purchase listedPurchase = null;

        if (subSkus != null)
        {
            for (Purchase purchase : purchases)
            {
                List<String> itemSkusList = purchase.getSkus();

                for (String sku : itemSkusList)
                {
                    if (productId.equals(sku))
                    {
                        listedPurchase = purchase;
                        break;
                    }
                }
            }
        }

        return listedPurchase;
    }

    /**
     * Returns the first entry of subSkus whose product id equals productId exactly, case included;
     * null for an empty id, an unset list or no match.
     */
    private VnSubSku showToastMessage(String productId)
    {
        if (TextUtils.isEmpty(productId))
        {
            return null;
        }

        VnSubSku vnSubSku = null;

        if (subSkus != null)
        {
            for (VnSubSku subSku : subSkus)
            {
                if (productId.equals(subSku.getProduct_id()))
                {
                    vnSubSku = subSku;
                    break;
                }
            }
        }

        return vnSubSku;
    }

    /**
     * Asks the user to add a Google account. The themed builder is used above API 22. "Create"
     * starts the account intent from the application context only when SettingsStore builds one;
     * "Not now" only closes the dialog.
     */
    public void closeDrawer()
    {
        AlertDialog.Builder alertDialogBuilder;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        }
        else
        {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }

        alertDialogBuilder.setTitle(R.string.add_google_acc_title);

        // On API levels below 15 the dialog shows only its title.
        if (Build.VERSION.SDK_INT >= 15)
        {
            alertDialogBuilder.setMessage(R.string.add_google_acc_to_subs);
        }

        alertDialogBuilder.setPositiveButton(R.string.create_acc,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        final Intent intent = SettingsStore.buildAddAccountIntent(Build.VERSION.SDK_INT);

                        if (intent != null)
                        {
                            getApplicationContext().startActivity(intent);
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.not_now,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // do nothing.
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    @Override
    public void onBillingReady()
    {
        this.billingReady = true;
        openActiveBundleDetails();
    }

    /**
     * billingReady goes false first, so subscribe clicks are refused until the connection reports
     * ready again.
     */
    @Override
    public void onBillingDisconnected()
    {
        this.billingReady = false;

        // Check if we have been signed out of the current Google account.
        if (!SettingsStore.hasGoogleAccount(getApplicationContext()))
        {
            // Prompt the user to re-add the account.
            closeDrawer();
        }
    }

    /**
     * Only RESULT_OK for request 1001 is handled; any other result leaves the screen as it was.
     * The chooser's number, ids and lock minutes replace the current ones and the countdown
     * restarts, but no new lock request is queued and bucketSize and finishAndClose stay as they
     * were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (resultCode)
        {
            case RESULT_OK:
            {
                switch (requestCode)
                {
                    case 1001:
                    {
                        subsPlanId = data.getIntExtra("iv_subs_plan_id", -1);
                        vnPoolId = data.getIntExtra("vnpoolid", -1);
                        virtualNumber = data.getStringExtra("vnumber");
                        this.formattedNumber = Common.normalizePhoneNumber(
                                WelravoApp.getAppContext(), virtualNumber,
                                virtualNumber);
                        countryIso = data.getStringExtra("country_iso");
                        countryCode = data.getStringExtra("country_code");
                        countryName = data.getStringExtra("country_name");
                        // The ISD code is set to this constant whatever the chooser returns.
                        isdCode = 252;
                        flagResId = data.getIntExtra("flag_res_id", -1);
                        lockMinutes = data.getIntExtra("lock_minutes", -1);
                        onboardingFlow = data.getBooleanExtra("key_onboarding_flow", false);

                        openActivationFlow();

                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Outside onboarding the plans screen is opened before the default back handling closes this
     * one; during onboarding only the default back runs.
     */
    @Override
    public void onBackPressed()
    {
        if (!onboardingFlow)
        {
            resumeEngine();
        }

        super.onBackPressed();
    }

    /**
     * The menu is rebuilt from empty on each call; only the onboarding flow gets the "buy later"
     * entry.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (menu != null)
        {
            menu.clear();
        }

        if (onboardingFlow)
        {
            getMenuInflater().inflate(R.menu.buy_later_option_menu, menu);
        }

        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Billing is released before the countdown is reset, and both happen before the base class
        // teardown.
        clearLocalData();
        openDeactivationFlow();

        super.onDestroy();
    }

    /**
     * "Buy later" acts only during onboarding and goes to Personalisation. Home opens the plans
     * screen and finishes. The base class result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.buy_later:
            {
                if (onboardingFlow)
                {
                    startActivity(new Intent(this, Personalisation.class));
                    finish();
                }
                break;
            }
            case android.R.id.home:
            {
                resumeEngine();
                finish();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the sub id for productId in order: the helper's SKU, then the engine's SKU list
     * (matched ignoring case), then subSkus (matched exactly), and last the id stored in
     * configuration by the click handler. It then queues event 186 with the number, pool, plan and
     * sub ids, and removes the stored key.
     */
    private void startPurchase(String productId, boolean sendPurchaseIntentToServer)
    {
        ServiceRequest serviceRequest = new ServiceRequest();
        InitPurchaseBean param = new InitPurchaseBean();

        VnSubSku subSku = purchaseHelper.getSubSku(productId);
        ConfigurationReader config = Engine.getInstance().getConfigurationReader();

        int subId = -1;
        if (subSku == null)
        {
            // On a miss the engine's list replaces the subSkus field, so later lookups and views
            // use it.
            subSkus = Engine.getInstance().getBundlePurchaseManager().getVnSubSkus();
            if (subSkus != null && subSkus.size() > 0)
            {
                for (int i = 0; i < subSkus.size(); i++)
                {
                    if (subSkus.get(i).getProduct_id().equalsIgnoreCase(productId))
                    {
                        subSku = subSkus.get(i);
                        break;
                    }
                }
            }
        }
        // This search runs over the subSkus field, which the step above may have just replaced.
        if (subSku == null)
        {
            subSku = showToastMessage(productId);
        }

        if (subSku == null)
        {
            // If nothing was stored under productId, the value comes from config.getSubId alone.
            subId = config.getSubId(productId);
        }
        else
        {
            subId = subSku.getSub_id();
        }

        param.setProduct_id(productId);
        param.setVirtual_num(this.virtualNumber);
        param.setVn_pool_id(this.vnPoolId);
        param.setVn_sub_plan_id(this.subsPlanId);
        param.setSub_id(subId);
        param.setProduct_type("subs");
        // true when called after a started billing flow; onPurchasesUpdated passes false after
        // cancelled or failed updates.
        param.setInitiated(sendPurchaseIntentToServer);

        serviceRequest.payload = param;

        Engine.getInstance().addEngineEvent(1, 186, serviceRequest);

        // The key is removed once the event is queued, so a stored sub id serves one purchase
        // attempt.
        config.removeKey(productId);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // While billing has not reported ready, each start builds a new helper and tracker.
        if (!billingReady)
        {
            initBilling();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Sets up the views and reads the launch parameters of this activity.
     * @param savedInstanceState
     */
    @Override
    protected void setupViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_payment_somtel);
        onboardingFlow = getIntent().getBooleanExtra("key_onboarding_flow", false);

        // The toolbar gets its home button only outside onboarding, where home goes back to the
        // plans screen.
        if (onboardingFlow)
        {
            setupToolbar(getString(R.string.virtual_number_title), false);
        }
        else
        {
            setupToolbar(getString(R.string.virtual_number_title), true);
        }

        countryFlagView = findViewById(R.id.country_flag_img);
        AppCompatImageView carrierImageView = findViewById(R.id.somtel_carrier_img);

        phoneNumberView = findViewById(R.id.phone_number_tv);
        planAmountView = findViewById(R.id.subs_plan_amnt_tv);
        toPayView = findViewById(R.id.to_pay_tv);
        totalAmountView = findViewById(R.id.total_amnt_tv);
        planDescView = findViewById(R.id.subs_desc_tv);
        subscribeButton = findViewById(R.id.subscribe_btn);
        editNumberView = findViewById(R.id.edit_number_tv);
        progressLayout = findViewById(R.id.custom_circular_lyt);

        subscribeButton.setOnClickListener(clickListener);
        editNumberView.setOnClickListener(clickListener);

        // Missing int extras fall back to -1, which connectToMqtt sends as null.
        subsPlanId = getIntent().getIntExtra("iv_subs_plan_id", -1);
        vnPoolId = getIntent().getIntExtra("vnpoolid", -1);
        virtualNumber = getIntent().getStringExtra("vnumber");
        this.formattedNumber = Common.normalizePhoneNumber(
                WelravoApp.getAppContext(), virtualNumber,
                virtualNumber);
        countryIso = getIntent().getStringExtra("country_iso");
        countryCode = getIntent().getStringExtra("country_code");
        countryName = getIntent().getStringExtra("country_name");
        isdCode = 252;
        flagResId = getIntent().getIntExtra("flag_res_id", -1);
        // The extras bundle is read directly here, so the launch intent must carry extras.
        finishAndClose = getIntent().getExtras()
                .getBoolean("finish_and_close", false);
        bucketSize = getIntent().getIntExtra("bucket_size", -1);

        // The lock request goes out as soon as the views and launch values are ready; its reply
        // starts the countdown.
        connectToMqtt();
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
    }

    @Override
    protected void refreshScreen()
    {
    }

    /**
     * Builds the plan price text. Example: currency "USD" and price 4.5 give "USD 4.50" in black
     * at full size, followed by a space and the billing period in gray at 0.75 size. The default
     * locale decides the decimal mark.
     */
    public static SpannableStringBuilder formatSkuPrice(VnSubSku subSku)
    {
        SpannableStringBuilder simpleSpannableBuilder = new SpannableStringBuilder();

        String actualPrice = subSku.getPrice_currency() + " "
                + String.format("%.2f", subSku.getPrice());
        SpannableString simpleSpannable = new SpannableString(actualPrice);
        simpleSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                actualPrice.length(), 0);
        simpleSpannable.setSpan(new RelativeSizeSpan(1f), 0,
                actualPrice.length(), 0);

        simpleSpannableBuilder.append(simpleSpannable);

        String billingDesc = " " + subSku.getBilling_period();
        SpannableString billingDescSpannable = new SpannableString(billingDesc);
        billingDescSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
                billingDesc.length(), 0);
        billingDescSpannable.setSpan(new RelativeSizeSpan(0.75f), 0,
                billingDesc.length(), 0);
        simpleSpannableBuilder.append(billingDescSpannable);

        return simpleSpannableBuilder;
    }

    @Override
    public void handleEvent(Message msg)
    {
        // msg.what is the engine event id; msg.arg1 is checked by checkResponse before msg.obj is
        // read.
        switch (msg.what)
        {
            case 173:
            {
                // The progress is dismissed before the response check, so a failed reply also
                // removes it.
                dismissProgress();

                if (!checkResponse(msg.arg1))
                {
                    break;
                }

                LockVirtualNumbRespBean response =
                        (LockVirtualNumbRespBean)msg.obj;

                if (response != null && response.isStatusOkay())
                {
                    // Only a "locked" status (case ignored) updates the ids and number from the
                    // reply and starts the countdown with its lock minutes; any other status shows
                    // a generic alert and stays on screen.
                    if ("locked".equalsIgnoreCase(response.getVn_status()))
                    {
                        this.subsPlanId = response.getVn_sub_plan_id();
                        this.vnPoolId = response.getVn_pool_id();
                        this.virtualNumber = response.getVirtual_num();
                        this.formattedNumber = Common.normalizePhoneNumber(
                                WelravoApp.getAppContext(), virtualNumber,
                                virtualNumber);
                        lockMinutes = response.getLock_minutes();

                        openActivationFlow();
                    }
                    else
                    {
                        showAlert(getString(R.string.alert_dia_title),
                                getString(R.string.unable_to_process_msg),
                                false);
                    }
                }
                else
                {
                    // Each known error code gets its own alert that keeps the user on this screen;
                    // any other code gets an alert whose OK leaves the screen.
                    switch (response.getError_code())
                    {
                        case 9004:
                        {
                            showAlert(getString(R.string.alert_dia_title),
                                    getString(R.string.vn_is_in_use), false);
                            break;
                        }
                        case 9005:
                        {
                            showAlert(getString(R.string.alert_dia_title),
                                    getString(R.string.vn_is_locked_by_other),
                                    false);
                            break;
                        }
                        case 9002:
                        {
                            showAlert(getString(R.string.alert_dia_title),
                                    getString(R.string.subs_consumed),
                                    false);
                            break;
                        }
                        case 9003:
                        {
                            showAlert(getString(R.string.alert_dia_title),
                                    getString(R.string.vn_lock_invalid),
                                    false);
                            break;
                        }
                        default:
                        {
                            showAlert(getString(R.string.alert_dia_title),
                                    getString(R.string.unable_to_process_msg),
                                    true);
                            break;
                        }
                    }
                }

                break;
            }
            case 174:
            {
                if (!checkResponse(msg.arg1))
                {
                    break;
                }

                VnSubsValidateResp response = (VnSubsValidateResp)msg.obj;

                // On success the bought number, formatted the same way as on screen, is shown in
                // an alert whose OK leaves the screen; failures also leave the screen, with a
                // distinct message for code 9008.
                if (response.isStatusOkay())
                {
                    // Inform the user about the successful purchase.
                    showAlert(getString(R.string.congrats_title),
                            getString(R.string.vn_purchased, Common.normalizePhoneNumber(WelravoApp.getAppContext(),
                                    response.getVirtual_num(), response.getVirtual_num())), true);
                }
                else
                {
                    switch (response.getError_code())
                    {
                        case 9008:
                            showAlert(getString(R.string.alert_dia_title),
                                    getString(R.string.vn_validation_failed), true);
                            break;
                        default:
                            showAlert(getString(R.string.alert_dia_title),
                                    getString(R.string.unable_to_process_msg), true);
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows a one-button alert and returns it so callers can change it. When stopTaskListener is
     * true, OK goes to Personalisation during onboarding or to the purchase store screen
     * otherwise; when false, OK only closes the dialog.
     */
    private AlertDialog showAlert(String title, String message, final boolean
            stopTaskListener)
    {
        AlertDialog.Builder mBuilder = createAlertBuilder();

        mBuilder.setTitle(title);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton(getString(R.string.okay),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (stopTaskListener)
                        {
                            if (onboardingFlow)
                            {
                                Intent intent = new Intent(PaymentSomtelActivity
                                        .this, Personalisation.class);
                                PaymentSomtelActivity.this.startActivity(intent);
                                finish();
                            }
                            else
                            {
                                // Take the user to the purchase activity.
                                stopTaskListenerService();
                            }
                        }
                    }
                });
        AlertDialog mDialog = mBuilder.create();

        mDialog.show();
        return mDialog;
    }

    /**
     * Code 0 with a non-empty list stores the purchases and, when the intent was sent, reports the
     * purchase to the server as event 174. Code 1 and every other code re-send the purchase intent
     * with initiated false; other codes also show an alert that leaves the screen only during
     * onboarding.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> currentPurchases,
                                   boolean sendPurchaseIntentToServer, String productId)
    {
        if (responseCode == 0)
        {
            if (currentPurchases != null && currentPurchases.size() > 0)
            {
                // The old list is emptied and dropped before the new reference is kept.
                if (this.purchases != null)
                {
                    this.purchases.clear();
                    this.purchases = null;
                }

                this.purchases = currentPurchases;

                if (sendPurchaseIntentToServer)
                {
                    // Disabled before the lookups, so a failed lookup below also leaves the button
                    // off.
                    subscribeButton.setEnabled(false);

                    // Get the VnSubSku object corresponding to the supplied product ID.
                    VnSubSku vnSubSku = showToastMessage(productId);
                    Purchase purchase = openRoamingFlow(productId);

                    // A missing purchase or a missing SKU both end in an alert that leaves the
                    // screen, and nothing is sent to the server.
                    if (purchase == null)
                    {
                        if (Engine.loggingEnabled)
                        {
                            WelravoApp.getLogger().debug(
                                    "PaymentSomtelActivity : updatePurchase() -> purchase is NULL.");
                        }

                        showAlert(getString(R.string.alert_dia_title),
                                getString(R.string.unable_to_verify_purchase), true);
                        return;
                    }

                    if (vnSubSku == null)
                    {
                        if (Engine.loggingEnabled)
                        {
                            WelravoApp.getLogger().debug(
                                    "PaymentSomtelActivity : updatePurchase() -> subSku is NULL.");
                        }

                        showAlert(getString(R.string.alert_dia_title),
                                getString(R.string.unable_to_verify_purchase), true);
                        return;
                    }

                    SubsPurchaseBean purchaseBean = new SubsPurchaseBean();
                    // The plan id, not the store product id, goes into the product_id field.
                    purchaseBean.setProduct_id(this.subsPlanId);
                    purchaseBean.setCountry_code(this.countryCode);
                    purchaseBean.setVirtual_num(this.virtualNumber);
                    purchaseBean.setPrice(vnSubSku.getPrice());
                    purchaseBean.setPrice_currency(vnSubSku.getPrice_currency());
                    purchaseBean.setProduct_desc(vnSubSku.getProduct_desc());
                    purchaseBean.setProduct_name(vnSubSku.getProduct_title());
                    purchaseBean.setPuchase(purchase);
                    purchaseBean.setPool_id(this.vnPoolId);
                    purchaseBean.setSub_id(vnSubSku.getSub_id());

                    if (Engine.loggingEnabled)
                    {
                        WelravoApp.getLogger().debug(
                                "CreditDetails : Purchased ivCredits. Starting ivCredits consumption.");
                    }

                    ServiceRequest addCreditsReq = new ServiceRequest();
                    addCreditsReq.payload = purchaseBean;

                    try
                    {
                        // The purchase, with its original JSON and token, is saved as pending in
                        // configuration before event 174 is queued. A JSONException only prints a
                        // stack trace and the event is still sent.
                        JSONObject pendingPurchase = new JSONObject();
                        pendingPurchase.put("product_id", this.subsPlanId);
                        pendingPurchase.put("country_code", this.countryCode);
                        pendingPurchase.put("virtual_num", this.virtualNumber);
                        pendingPurchase.put("pool_id", this.vnPoolId);
                        pendingPurchase.put("sub_id", vnSubSku.getSub_id());
                        pendingPurchase.put("orig_purchase_json", purchase.getOriginalJson());
                        pendingPurchase.put("purchase_token", purchase.getPurchaseToken());

                        ConfigurationReader configurationReader = Engine.getInstance().getConfigurationReader();
                        configurationReader.setVnPurchasePending(true);
                        configurationReader.setPendingVnPurchase(pendingPurchase.toString());
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    showProgress(getString(R.string.update_vn_purchase));
                    // The id returned for the queued event is passed to checkResponseWithMessage
                    // together with the progress text.
                    int testId = Engine.getInstance().addEngineEvent(1, 174, addCreditsReq);

                    checkResponseWithMessage(testId, getString(R.string.update_vn_purchase));
                }
            }
        }
        else if (responseCode == 1)
        {
            startPurchase(productId, false);
        }
        else
        {
            startPurchase(productId, false);

            if (onboardingFlow)
            {
                showAlert(getString(R.string.alert_dia_title),
                        getString(R.string.unable_to_process_msg), true);
            }
            else
            {
                showAlert(getString(R.string.alert_dia_title),
                        getString(R.string.unable_to_process_msg), false);
            }
        }
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase)
    {
        // The purchase is acknowledged through the tracker with its token; purchaseTracker is set
        // only by initBilling.
        purchaseTracker.acknowledgePurchase(purchase.getPurchaseToken(), purchase);
    }

    @Override
    public void onConsumeFinished(String productId, Purchase purchase,
                                 int errorCode)
    {

    }

    @Override
    public void onBillingUnavailable()
    {

    }
}
