/*
 * Hosts the store screen: a tab pager holding the credit plans page, a plan-picker popup, and the
 * in-app purchase flow, all driven through BillingManager callbacks and engine events. Billing
 * objects live only between onStart and onStop, and billingReady gates every buy attempt. Buying
 * records the product in BundlePurchaseManager and ConfigurationReader, and only after billing
 * initialises successfully does it report the start to the engine. onPurchasesUpdated consumes the
 * matching purchase, and onConsumeFinished sends it for server verification. handleEvent receives
 * the server responses for products, bundles, verification and history.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.welravo.instavoice.analytics.AnalyticsConstant;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.BundlePurchaseManager;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.InAppProductBean;
import com.welravo.instavoice.beans.InitPurchaseBean;
import com.welravo.instavoice.billing.BillingConnection;
import com.welravo.instavoice.billing.BillingManager;
import com.welravo.instavoice.billing.PurchaseCallback;
import com.welravo.instavoice.billing.PurchaseInitCallback;
import com.welravo.instavoice.chat.PurchaseCreditsFragment;
import com.welravo.instavoice.chat.ReachMeNumbersFragment;
import com.welravo.instavoice.chat.ReachMePacksFragment;
import com.welravo.instavoice.respbeans.FetchBundleListResp;
import com.welravo.instavoice.respbeans.FetchPurchaseProductsRespBean;
import com.welravo.instavoice.respbeans.PurchaseCreditsRespBean;
import com.welravo.instavoice.respbeans.PurchaseHistoryRespBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Store screen that hosts the credit plans in a tab pager and runs the in-app purchase flow.
 * Billing is set up in onStart and torn down in onStop. A buy goes through billing init and engine
 * event 186, then the purchase is consumed, and onConsumeFinished reports it to the server with
 * event 161.
 */
public class PurchaseStoreActivity extends BaseActivity implements PurchaseCallback {
    /**
     * Filled only by a successful event 160 response in handleEvent; showProducts reads it to
     * build one plan button per entry.
     */
    public ArrayList<InAppProductBean> products;
    /**
     * The popup and the three views below are read by showProducts, which returns early unless
     * planPopup is non-null and showing; cancel resets all of them to null.
     */
    private PopupWindow planPopup;
    private View planPopupView;
    private ProgressBar progressBar;
    private AppCompatTextView descriptionText;
    private Button selectedButton;
    /**
     * Set when a plan button in the popup is clicked and cleared on cancel; onConsumeFinished may
     * replace it from BundlePurchaseManager or build a new bean when it does not match the
     * consumed SKU.
     */
    private InAppProductBean selectedProduct;
    private BillingManager billingManager;
    private BillingConnection billingConnector;
    /**
     * True only between onBillingReady and either onBillingDisconnected or onStop; both buy
     * methods show a retry toast instead of starting billing while it is false.
     */
    private boolean billingReady;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Read once when the activity is constructed, so a login change afterwards is not seen here;
     * only passed to Common.hasVnPurchaseFlag in setupViews.
     */
    private String phoneNumber = Engine.getInstance().getConfigurationReader().getLoginId();
    private BundlePurchaseManager productModel;
    /**
     * SKU of the last product a buy was started for; onPurchasesUpdated consumes only purchases
     * whose SKU equals it exactly, and a null value matches nothing.
     */
    private String selectedProductName;
    /**
     * These three flags come from intent extras in setupViews; if any is true, back behaves
     * normally instead of returning to HomeActivity.
     */
    private boolean finishAndClose = false;
    private boolean fromSettings = false;
    public boolean finishRequested = false;
    private PurchaseHistoryRespBean purchaseHistory;
    private PurchaseCreditsFragment creditPlansView;
    private ReachMePacksFragment bundlesView;
    private AppCompatTextView availableMoneyText;
    private LinearLayoutCompat addMoneyLayout;
    /**
     * Page requested by the "child" extra; -1 (the default) or any value outside 0 to 2 leaves the
     * pager on its first page.
     */
    private int childTab = -1;
    /**
     * Must match the position at which setupPager adds the credits fragment, because tab icon and
     * label handling looks the tab up by this index.
     */
    private int creditTabIndex = 0;

    /**
     * The phone number returned by Common.getDefaultPhoneNumber is discarded here; only the call
     * itself runs.
     */
    public PurchaseStoreActivity() {
        Common.getDefaultPhoneNumber(WelravoApp.getAppContext());
    }

    /**
     * Called from onStart. Without a Google account the add-account dialog is shown and both
     * billing objects stay null, so billingReady stays false and any buy attempt ends in the retry
     * toast.
     */
    private void clearLocalData() {
        if (!SettingsStore.hasGoogleAccount(this.getApplicationContext())) {
            this.closeDrawer();
        } else {
            // The manager is built on the connection's client, so the connection must exist first;
            // readiness is reported later through onBillingReady.
            billingConnector = new BillingConnection(this);
            billingManager = new BillingManager(this, billingConnector.getBillingClient());
        }
    }

    /**
     * Called from onStop to release billing; the null checks let it run safely when onStart
     * created nothing, and billingReady is reset so buys are refused until the next onStart
     * reconnects.
     */
    private void openActiveBundleDetails() {
        if (billingConnector != null) {
            billingConnector.destroy();
            billingConnector = null;
        }

        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }

        billingReady = false;
    }

    /**
     * Builds the pager and tab strip; setupViews calls it only after the fragments exist, because
     * setupPager adds creditPlansView to the adapter.
     */
    private void resumeEngine() {
        viewPager = findViewById(R.id.pager);
        setupPager(viewPager);
        viewPager.setOffscreenPageLimit(0);
        switch (this.childTab) {
            case 0:
                this.viewPager.setCurrentItem(0, true);
                break;

            case 1:
                this.viewPager.setCurrentItem(1, true);
                break;

            case 2:
                this.viewPager.setCurrentItem(2, true);
                break;
        }

        tabLayout = findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);
        // Reaches into TabLayout's own views: child 0 is the tab strip, its child at
        // creditTabIndex is the tab view, and that view's child 1 is cast to TextView, so a
        // different tab layout would break these casts.
        LinearLayout linearLayout = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(creditTabIndex);
        final TextView creditTabText = (TextView) linearLayout.getChildAt(1);
        // The credits tab starts small and grey; it turns red and gets its "Credits" label only
        // when the screen opens on that tab.
        creditTabText.setTextSize(9);
        creditTabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dollar_grey, 0, 0);
        if (this.childTab == creditTabIndex) {
            creditTabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dollar_red, 0, 0);
            creditTabText.setText("Credits");
        }
        // Only the selected tab shows a label: selection redraws the drawer for the new position
        // and lights the credits tab, while unselection clears any tab's text and typeface and
        // greys the credits icon.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                PurchaseStoreActivity.this.
                        setupDrawer(PurchaseStoreActivity.this, R.string.reach_me_store, false, false, position);
                if (position == creditTabIndex) {
                    creditTabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dollar_red, 0, 0);
                    creditTabText.setText("Credits");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                LinearLayout linearLayout = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(position);
                TextView p = (TextView) linearLayout.getChildAt(1);
                if (position == creditTabIndex) {
                    p.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dollar_grey, 0, 0);
                }
                // Typeface style 0 is Typeface.NORMAL, which undoes any bold styling on the tab
                // that was left.
                p.setTypeface(null, 0);
                p.setText("");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Shows a dialog asking the user to add a Google account. It is used by clearLocalData when no
     * account is present. The positive button starts the intent from
     * SettingsStore.buildAddAccountIntent if one is returned, and the negative button only closes
     * the dialog.
     */
    public void closeDrawer() {
        AlertDialog.Builder mAlertDialog;
        // The custom dialog style is applied only above API 22; older versions get the default
        // builder theme.
        if (Build.VERSION.SDK_INT > 22) {
            mAlertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        } else {
            mAlertDialog = new AlertDialog.Builder(this);
        }
        mAlertDialog.setTitle(R.string.add_google_acc_title);
        if (Build.VERSION.SDK_INT >= 15) {
            mAlertDialog.setMessage(R.string.add_google_acc_to_buy);
        }
        mAlertDialog.setPositiveButton(R.string.create_acc, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = SettingsStore.buildAddAccountIntent(Build.VERSION.SDK_INT);
                if (intent != null)
                    getApplicationContext().startActivity(intent);
            }
        });
        mAlertDialog.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mAlertDialog.create().show();
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, or -1 when it is not defined, and
     * recycles the TypedArray before returning; the header margin calculation in setupViews uses
     * this height.
     */
    public int connectToMqtt() {
        TypedArray actionbarSizeTypedArray = this.obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        int actionBarHeight = actionbarSizeTypedArray.getDimensionPixelSize(0, -1);
        actionbarSizeTypedArray.recycle();
        return actionBarHeight;
    }

    /**
     * Runs from the popup's continue button with the product picked there. The buy-in-progress
     * flag and product id are written to ConfigurationReader before billing readiness is checked,
     * so they stay set even when the retry toast is shown.
     */
    public void buySelectedProduct() {
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("CreditDetails : Buy Credit button clicked.");
        if (selectedProduct == null) {
            showToast(getString(R.string.products_not_available), Gravity.CENTER,
                    false, Toast.LENGTH_LONG);
            return;
        }

        selectedProduct.setPhone_num(Engine.getInstance().getConfigurationReader().getLoginId());
        productModel.setSelectedProduct(selectedProduct);
        selectedProductName = selectedProduct.getProduct_name();
        Engine.getInstance().getConfigurationReader().setBuyInProgress(true);
        Engine.getInstance().getConfigurationReader().setProductId(selectedProduct.getProduct_id());

        // Only an init result of 0 sends event 186 with initiated=true; any other result shows a
        // toast and the engine is not told about the attempt.
        if (billingReady) {
            billingManager
                    .initiatePurchaseFlow(selectedProductName, "inapp", new PurchaseInitCallback() {
                        @Override
                        public void onInitResult(int resultCode) {
                            if (resultCode == 0) {
                                initiatePurchase(selectedProductName, true);
                            } else {
                                showToast(
                                        getString(R.string.could_not_init_pur),
                                        Gravity.CENTER, false,
                                        Toast.LENGTH_LONG);
                            }
                        }
                    });
        } else {
            showToast(getString(R.string.something_wrong_retry), Gravity.CENTER,
                    false, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onBillingReady() {

        billingReady = true;
    }

    /**
     * Opened normally, back goes to HomeActivity with CLEAR_TOP, which drops activities above an
     * existing HomeActivity, and then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (finishAndClose || finishRequested || fromSettings) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(PurchaseStoreActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The home button finishes the activity but still passes the item to super, so base-class
     * handling also runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Billing is rebuilt on every start and released in onStop, so each return to the screen waits
     * for a fresh onBillingReady.
     */
    @Override
    protected void onStart() {
        super.onStart();

        clearLocalData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        openActiveBundleDetails();
    }

    /**
     * The two static counters on PurchaseHistoryActivity are read as "no response arrived since
     * the last refresh" when 0. Products are then requested again with event 160 and bundles are
     * fetched again. Both counters are reset to 0 afterwards, so the next refresh retries unless a
     * response raises them in between.
     */
    @Override
    protected void refreshScreen() {
        if (Engine.loggingEnabled)
            Log.v("flag", "falg value credit" + PurchaseHistoryActivity.productsAvailable);
        if (Engine.loggingEnabled)
            Log.v("flag", "falg value pack" + PurchaseHistoryActivity.bundleListFetched);

        if (PurchaseHistoryActivity.productsAvailable == 0) {
            Log.v("Callback missed", "Callback missed credits : ");
            Engine.getInstance().addEngineEvent(1, 160, null);
        }
        if (PurchaseHistoryActivity.bundleListFetched == 0) {
            Log.v("Callback missed", "Callback missed packs: ");
            this.bundlesView.fetchBundles();
        }
        PurchaseHistoryActivity.bundleListFetched = 0;
        PurchaseHistoryActivity.productsAvailable = 0;

    }

    /**
     * Fills the plan popup after a products response; isError chooses between the retry message
     * and the no-products message when the list is null or empty.
     */
    private void showProducts(boolean isError) {
        if (planPopup == null)
            return;

        if (!planPopup.isShowing())
            return;

        progressBar.setVisibility(View.GONE);

        AppCompatTextView noProductText = planPopupView
                .findViewById(R.id.no_products_tv);
        RelativeLayout productsView = planPopupView
                .findViewById(R.id.products_container_lyt);

        if (products == null || products.size() == 0) {
            noProductText.setVisibility(View.VISIBLE);
            if (isError) {
                noProductText.setText(getString(R.string.something_wrong_retry));
            } else {
                noProductText.setText(getString(R.string.products_not_available));
            }
            productsView.setVisibility(View.GONE);
            return;
        }
        noProductText.setVisibility(View.GONE);
        productsView.setVisibility(View.VISIBLE);

        LinearLayout radioGroup = planPopupView
                .findViewById(R.id.radio_grp);
        final AppCompatButton continueButton = planPopupView
                .findViewById(R.id.continue_btn);
        final AppCompatButton cancelButton = planPopupView
                .findViewById(R.id.cancel_btn);

        // One listener serves all popup buttons. Continue dismisses and buys, and cancel also
        // drops the popup references and the selection. Any other view is a plan button: the
        // previous one is deselected, and its tagged product becomes selectedProduct and enables
        // continue.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.continue_btn:
                        planPopup.dismiss();
                        buySelectedProduct();
                        break;
                    case R.id.cancel_btn:
                        planPopup.dismiss();
                        planPopup = null;
                        planPopupView = null;
                        progressBar = null;
                        selectedProduct = null;
                        break;
                    default:
                        if (selectedButton != null && selectedButton.isSelected()) {
                            selectedButton.setSelected(false);
                            selectedButton.invalidate();
                        }
                        // The product comes from the button's tag set in the loop below, so each
                        // plan button must carry an InAppProductBean tag.
                        selectedProduct = (InAppProductBean) v.getTag();
                        selectedButton = (AppCompatButton) v;
                        selectedButton.setSelected(true);
                        descriptionText.setText(selectedProduct.getProduct_desc());
                        planPopup.update();
                        continueButton.setEnabled(true);
                        break;
                }
            }

        };

        continueButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margin values are raw pixels and do not scale with screen density.
        params.setMargins(15, 10, 15, 10);

        InAppProductBean productBean;
        String creditAmountText;
        // Buttons are appended to radio_grp one per product. Label example: currency "USD" and
        // price 4.5 give "+  USD4.50". String.format uses the default locale, so some locales show
        // a decimal comma.
        for (int i = 0; i < products.size(); i++) {
            productBean = products.get(i);
            creditAmountText = "+  " + productBean.getPrice_currency()
                    + String.format("%.2f", productBean.getPrice());
            AppCompatButton creditButton = (AppCompatButton) inflater
                    .inflate(R.layout.credit_plan_button, null);
            creditButton.setText(creditAmountText);
            creditButton.setTag(productBean);
            creditButton.setOnClickListener(clickListener);
            creditButton.setLayoutParams(params);
            radioGroup.addView(creditButton);
        }
    }

    /**
     * Sends event 186 with the SKU as product id, type "inapp" and the initiated flag. Callers
     * pass true after a successful billing init and false from onPurchasesUpdated on result code
     * 1.
     */
    private void initiatePurchase(String productName, boolean isFinished) {
        ServiceRequest req = new ServiceRequest();
        InitPurchaseBean payload = new InitPurchaseBean();
        payload.setProduct_id(productName);
        payload.setProduct_type("inapp");
        payload.setInitiated(isFinished);
        req.payload = payload;
        Engine.getInstance().addEngineEvent(1, 186, req);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Fragments are created before resumeEngine builds the pager, and intent extras are read
     * before childTab is passed to setupDrawer; reordering these steps would add a null fragment
     * or open the wrong tab.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        creditPlansView = new PurchaseCreditsFragment();
        bundlesView = new ReachMePacksFragment();
        setContentView(R.layout.activity_purchase_store);

        Intent intent = getIntent();
        if (intent != null) {
            finishAndClose = intent.getBooleanExtra("finish_and_close", false);
            fromSettings = intent.getBooleanExtra("isFromSettings", false);
            childTab = intent.getIntExtra("child", -1);
            finishRequested = intent.getBooleanExtra("finish", false);
        }
        CoordinatorLayout store_main_lyt = this.findViewById(R.id.store_main_lyt);
        availableMoneyText = this.findViewById(R.id.available_money_tv);
        addMoneyLayout = this.findViewById(R.id.add_money_lyt);

        navigationView = this.findViewById(R.id.navigation_view);
        // When finish_and_close is set, the navigation drawer is locked closed and a plain toolbar
        // is used instead of the drawer setup.
        if (!finishAndClose) {
            setupDrawer(this, R.string.reach_me_store, false, false, childTab);
        } else {
            drawerLayout = findViewById(R.id.drawer);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            setupToolbar("", true);
        }
        Common.hasVnPurchaseFlag(phoneNumber);
        resumeEngine();
        // Both buy methods call setSelectedProduct on this manager, so it must be assigned before
        // a buy can run.
        productModel = Engine.getInstance().getBundlePurchaseManager();

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PurchaseHistoryActivity.class);
                PurchaseStoreActivity.this.startActivity(intent);
            }
        });

        // The balance shown is Common.getFreeCreditsLimit truncated to long; a successful event
        // 161 response updates it the same way.
        availableMoneyText.setText(Common.formatCurrency((long) Common.getFreeCreditsLimit()));

        CollapsingToolbarLayout collapsingToolbar = this.findViewById(R.id.collapsing_toolbar);

        final Handler handler = new Handler();

        // Gives the first page a bottom margin matching the collapsing header once it has been laid out
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The margin is applied only when page 0 is a ReachMeNumbersFragment; for any
                // other fragment the runnable does nothing.
                Fragment f = pagerAdapter.getItem(0);
                if (f instanceof ReachMeNumbersFragment) {
                    ReachMeNumbersFragment chatFragment = (ReachMeNumbersFragment) f;
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int densityDni = metrics.densityDpi;
                    int actionBarHeight = connectToMqtt();
                    int margin = 0;
                    int collapsingToolbarHeight = 0;
                    int addMoneyLayoutHeight = 0;
                    /*** LDPI */
                    if (densityDni == 120) {
                        collapsingToolbarHeight = collapsingToolbar.getHeight();
                        margin = collapsingToolbarHeight - actionBarHeight;
                    }
                /*** MDPI */
                    else if (densityDni == 160) {
                        collapsingToolbarHeight = collapsingToolbar.getHeight();
                        margin = collapsingToolbarHeight - actionBarHeight;
                    }
                /*** HDPI */
                    else if (densityDni == 240) {
                        // For HDPI and XHDPI the add-money row is counted too. Example: collapsing
                        // toolbar 600 px, add-money row 150 px, action bar 168 px gives 600 + 150
                        // - 168 = 582.
                        collapsingToolbarHeight = collapsingToolbar.getHeight();
                        addMoneyLayoutHeight = addMoneyLayout.getHeight();
                        margin = collapsingToolbarHeight + addMoneyLayoutHeight - actionBarHeight;
                    }
                /*** XHDPI */
                    else if (densityDni == 320) {
                        collapsingToolbarHeight = collapsingToolbar.getHeight();
                        addMoneyLayoutHeight = addMoneyLayout.getHeight();
                        margin = collapsingToolbarHeight + addMoneyLayoutHeight - actionBarHeight;
                    }
                /*** XXHDPI */
                    else if (densityDni == 480) {
                        collapsingToolbarHeight = collapsingToolbar.getHeight();
                        margin = collapsingToolbarHeight - actionBarHeight;
                    }
                /*** Other densities */
                    else {
                        // Densities not listed above use the full collapsing toolbar height with
                        // no action bar subtraction.
                        collapsingToolbarHeight = collapsingToolbar.getHeight();
                        margin = collapsingToolbarHeight;
                    }
                    chatFragment.setBottomMargin(margin);

                }
            }
        }, 20);

    }

    @Override
    public void onBillingUnavailable() {
    }

    @Override
    public void onBillingDisconnected() {
        billingReady = false;
    }

    /**
     * super.handleEvent is always called last, so the base class also sees every message handled
     * here.
     */
    @Override
    public void handleEvent(Message msg) {
        // msg.what selects the response type, and checkResponse(msg.arg1) decides whether the
        // request itself succeeded before msg.obj is cast.
        switch (msg.what) {
            case 178:
                if (checkResponse(msg.arg1)) {
                    // On success the bundle list and purchase data are read but not stored here;
                    // only a failed status changes the UI, by hiding the bundle page's progress.
                    FetchBundleListResp resp = (FetchBundleListResp) msg.obj;
                    if (resp != null && resp.isStatusOkay()) {
                        ArrayList<BundlePack> packs = resp.getBundles();
                        resp.getPurchase_data();
                        if (packs != null) {
                            packs.size();
                        }
                    } else {
                        if (bundlesView != null) {
                            bundlesView.hideProgress();
                        }
                    }
                }
                break;

            // Products response. Success stores the list here, in BundlePurchaseManager and in the
            // credits page, then fills the popup. Both failure paths hide progress and show the
            // popup error text, but the toast differs by branch.
            case 160:
                dismissProgress();
                if (checkResponse(msg.arg1)) {
                    FetchPurchaseProductsRespBean resp = (FetchPurchaseProductsRespBean) msg.obj;
                    // resp is not null-checked in this branch, unlike the bundle case above.
                    if (resp.isStatusOkay()) {
                        products = resp.getProduct_list();
                        Engine.getInstance().getBundlePurchaseManager().setInAppProducts(this.products);
                        if (creditPlansView != null) {
                            creditPlansView.setCreditProducts(products);
                        }
                        showProducts(false);
                    } else {
                        if (creditPlansView != null) {
                            creditPlansView.hideProgress();
                        }

                        showProducts(true);
                        showToast(getString(R.string.something_wrong_retry), Gravity.CENTER,
                                false, Toast.LENGTH_LONG);
                    }
                } else {
                    if (creditPlansView != null) {
                        creditPlansView.hideProgress();
                    }

                    showProducts(true);
                    showToast(getString(R.string.products_not_available),
                            Gravity.CENTER, false, Toast.LENGTH_LONG);
                }
                break;

            // Verification response for a consumed purchase. Success sets the purchase flag,
            // clears the stored order id and refreshes both balance displays.
            case 161:
                dismissProgress();
                if (checkResponse(msg.arg1)) {
                    PurchaseCreditsRespBean resp = (PurchaseCreditsRespBean) msg.obj;
                    if (resp.isStatusOkay()) {
                        if (Engine.loggingEnabled)
                            WelravoApp
                                    .getAppCore()
                                    .log("CreditDetails : Purchased ivCredits verified on InstaVoice Server, consume ivCredits.");
                        ConfigurationReader configurationReader = Engine
                                .getInstance().getConfigurationReader();
                        configurationReader.setPurchaseFlag(true);
                        configurationReader.setOrderId(null);
                        if (availableMoneyText != null)
                            availableMoneyText.setText(Common.formatCurrency((long) Common.getFreeCreditsLimit()));
                        if (creditPlansView != null)
                            creditPlansView.updateAvailableMoney();
                    } else {
                        // Only error codes 103 and 97 surface the server's error reason; any other
                        // failing code shows nothing.
                        if (resp.getErr_code() == 103) {
                            showToast(resp.getError_reason(),
                                    Gravity.CENTER, false,
                                    Toast.LENGTH_LONG);
                        } else if (resp.getErr_code() == 97) {
                            showToast(resp.getError_reason(),
                                    Gravity.CENTER, false,
                                    Toast.LENGTH_LONG);
                        }
                    }
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().log(
                                "CreditDetails :  Purchased ivCredits verification error from IV server");
                    showToast(getString(R.string.something_wrong_retry),
                            Gravity.CENTER, false, Toast.LENGTH_LONG);
                }
                break;
            // History response, kept in purchaseHistory. For a failed request, arg1 of -10007
            // selects the no-network message and any other value selects the generic one.
            case 162:
                if (checkResponse(msg.arg1)) {
                    purchaseHistory = (PurchaseHistoryRespBean) msg.obj;
                    if (purchaseHistory != null) {
                        purchaseHistory.getPurchase_list();
                        if (purchaseHistory.isStatusOkay() && purchaseHistory.getPurchaseHistoryBeans() != null) {
                            purchaseHistory.getPurchaseHistoryBeans().size();
                        }
                    }
                } else {
                    if (msg != null && msg.arg1 == -10007) {
                        showToast(getString(R.string.net_not_available),
                                Gravity.CENTER, false, Toast.LENGTH_LONG);
                    } else {
                        showToast(getString(R.string.something_went_wrong),
                                Gravity.CENTER, false, Toast.LENGTH_LONG);
                    }
                }
                break;
        }
        super.handleEvent(msg);
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases, boolean restored, String orderId) {
        // Result 0 consumes only purchases whose SKUs equal selectedProductName, so purchases for
        // other SKUs are left unconsumed here. Result 1 sends event 186 with initiated=false, and
        // any other code only shows a toast.
        if (resultCode == 0) {
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getSkus()) {
                    if (sku.equals(selectedProductName)) {
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().log("CreditDetails : Purchased ivCredits. Starting ivCredits consumption.");
                        ConfigurationReader configurationReader = Engine.getInstance().getConfigurationReader();
                        // The order id is stored and the purchase flag cleared before consuming,
                        // so the flag stays false until onConsumeFinished sets it again.
                        configurationReader.setOrderId(purchase.getOriginalJson());
                        configurationReader.setPurchaseFlag(false);
                        billingManager.consumePurchase(purchase.getPurchaseToken(), purchase);
                    }
                }
            }
        } else if (resultCode == 1) {
            initiatePurchase(selectedProductName, false);
        } else {
            showToast(getString(R.string.something_wrong_retry),
                    Gravity.CENTER, false, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onConsumeFinished(String token, Purchase purchase, int result) {
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("PurchaseStoreActivity : onConsumeFinished() mInAppProductBean " + selectedProduct);
        ConfigurationReader configurationReader = Engine
                .getInstance().getConfigurationReader();
        for (String sku : purchase.getSkus()) {
            if (selectedProduct == null
                    || !selectedProduct.getProduct_name()
                    .equalsIgnoreCase(sku)) {
                if (productModel == null)
                    productModel = Engine
                            .getInstance().getBundlePurchaseManager();
                selectedProduct = this.productModel.getSelectedProduct();
                if (Engine.loggingEnabled)
                    WelravoApp.getAppCore().log("PurchaseStoreActivity : onConsumeFinished() mInAppProductBean from model " + selectedProduct);
            }
        }

        ServiceRequest req = new ServiceRequest();
        if (selectedProduct != null) {
            selectedProduct.setPuchase(purchase);
        } else {
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().log("PurchaseStoreActivity : onConsumeFinished() creating mInAppProductBean from scratch ");
            selectedProduct = new InAppProductBean();
            if (!TextUtils.isEmpty(selectedProductName))
                selectedProduct.setProduct_name(selectedProductName);
            else
                selectedProduct.setProduct_name(purchase.getSkus().get(0));
            int productId = configurationReader.getProductId();
            if (productId != -1)
                selectedProduct.setProduct_id(productId);
            selectedProduct.setPuchase(purchase);
        }
        req.payload = selectedProduct;

        // Order id and purchase flag are written before event 161 is sent. A successful 161
        // response in handleEvent clears the order id again.
        configurationReader.setOrderId(purchase.getOriginalJson());
        configurationReader.setPurchaseFlag(true);
        showProgress(getString(R.string.purchase_succ_update_credi));
        // The stored product id is reset to -1 so a later fallback does not reuse it for a
        // different purchase.
        configurationReader.setProductId(-1);

        if (Engine.loggingEnabled)
            WelravoApp.getAppCore()
                    .log("PurchaseStoreActivity : onConsumeFinished() purchase event to iv-server InApp ProdName " + selectedProduct.getProduct_name()
                            + " InApp ProdId " + selectedProduct.getProduct_id());
        // The verification result returns as event 161 in handleEvent. The analytics event is sent
        // right away, without waiting for that response.
        Engine.getInstance().addEngineEvent(1, 161, req);
        AnalyticsEvents.sendPurchaseEvent(AnalyticsConstant.PurchaseCategory.Credit, selectedProduct);

    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        billingManager.consumePurchase(purchase.getPurchaseToken(), purchase);
    }

    /**
     * Same flow as buySelectedProduct, but for the product passed in. selectedProduct is left
     * untouched, so onConsumeFinished recovers the product from BundlePurchaseManager.
     */
    public void buyProduct(InAppProductBean product) {
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("CreditDetails : Buy Credit button clicked.");
        if (product == null) {
            showToast(getString(R.string.products_not_available), Gravity.CENTER,
                    false, Toast.LENGTH_LONG);
            return;
        }

        product.setPhone_num(Engine.getInstance().getConfigurationReader().getLoginId());
        productModel.setSelectedProduct(product);
        selectedProductName = product.getProduct_name();
        Engine.getInstance().getConfigurationReader().setBuyInProgress(true);
        Engine.getInstance().getConfigurationReader().setProductId(product.getProduct_id());

        if (billingReady) {
            billingManager
                    .initiatePurchaseFlow(selectedProductName, "inapp", new PurchaseInitCallback() {
                        @Override
                        public void onInitResult(int resultCode) {
                            if (resultCode == 0) {
                                initiatePurchase(selectedProductName, true);
                            } else {
                                showToast(
                                        getString(R.string.could_not_init_pur),
                                        Gravity.CENTER, false,
                                        Toast.LENGTH_LONG);
                            }
                        }
                    });
        } else {
            showToast(getString(R.string.something_wrong_retry), Gravity.CENTER,
                    false, Toast.LENGTH_LONG);
        }

    }

    public class UnusedHelper {
        public void perform() {
            throw null;
        }

    }

    /**
     * The pager gets one page, the credits fragment, at index 0, which is what creditTabIndex
     * expects. Its title is a single space because the tab's label is set directly on its
     * TextView.
     */
    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(
                creditPlansView,
                " "
        );
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Keeps fragments and titles in two lists matched by index. getItem returns the stored
     * instance, and an index past the list throws. Pages must be added before the adapter is set
     * on the pager, because later additions are not reported to it.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
