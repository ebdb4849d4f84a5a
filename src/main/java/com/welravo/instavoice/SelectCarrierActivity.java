/*
 * Lets the user pick a mobile carrier for a phone number from a searchable list with an index,
 * then stores the choice and moves on to the next screen. setupViews reads the intent extras,
 * binds the views, wires the click handlers and calls loadCarriers. loadCarriers reads the
 * carriers stored for the country and, when needed, posts engine event 138, whose reply runs
 * loadCarriers again. Confirming saves the carrier through the configuration reader and pushes
 * user settings; the settings reply (61) queues a refresh, and the refresh reply (59) picks the
 * next activity and finishes. The flags read from the intent steer the branches in the click
 * handler, loadCarriers, onBackPressed and handleEvent.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.welravo.instavoice.adapter.CarrierAdapter;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CarrierInfoBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.ListCarrierResp;
import com.welravo.instavoice.respbeans.UpdateUserSettingsResp;
import com.welravo.instavoice.settings.BundlesListActivity;
import com.welravo.instavoice.settings.carrier.PhoneNumberActions;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class SelectCarrierActivity extends BaseActivity {

    /**
     * Read from the COUNTRYCODE extra and used for carrier lookups and the list request.
     * restartSelection and the refresh branch call equals on it, so those paths need it set.
     */
    String countryCode = null;

    /**
     * Read from ISCLICKED. When true, confirming saves for phoneNumber, and loadCarriers requests
     * a fresh list even if carriers are already stored.
     */
    private boolean isClicked;
    /**
     * Read from ISLINKNUM. When true, back presses are ignored unless fromActivateBuyRmFlow is
     * set, and "not listed" returns a result to the caller instead of opening the buy flow.
     */
    private boolean isLinkNumber;
    private boolean onboardingFlow;
    private boolean calledFromOnboarding;
    /**
     * Switches the list query to the primary number's mcc/mnc and relabels the not-listed button
     * to show all carriers, which restarts selection without that filter.
     */
    private boolean mccMncBased;
    /**
     * One listener shared by the five buttons bound in buildClickListener; it dispatches on the
     * view id.
     */
    private View.OnClickListener clickListener;

    private EditText searchView;
    private RelativeLayout searchViewLayout;
    private ImageView backButton;
    private ImageView cancelButton;
    private ImageView homeSearchButton;
    private TextWatcher searchWatcher;
    private TextView noListFound;

    private CarrierAdapter carrierAdapter = null;

    /**
     * When non-empty, the list is queried by this name, the title becomes select_circle and the
     * fast-scroll indexer is released.
     */
    public String operatorName;
    /**
     * The carrier currently recorded for the number. It is compared with network names ignoring
     * case, marks the current row in the adapter and decides which bottom button is shown first.
     */
    private String carrierName;
    private String phoneNumber = null;

    private IndexableListView carrierList = null;
    /**
     * Re-read from the carrier data manager for phoneNumber after the selection has been saved.
     */
    private CarrierResp selectedCarrierResp = null;
    /**
     * The row last tapped in the list; it stays null until a tap and is what saveCarrierSelection
     * stores.
     */
    private CarrierResp selectedCarrier = null;
    /**
     * The full list from the latest loadCarriers pass; it may be null or empty when nothing is
     * stored yet.
     */
    private ArrayList<CarrierResp> carriers = null;

    private Button carrierNotListedButton = null;
    private AppCompatButton confirmCarrierButton = null;

    /**
     * Reused by the search filter and cleared on every keystroke. A tap builds its new adapter
     * over this list whenever it holds results.
     */
    final ArrayList<CarrierResp> filteredCarriers = new ArrayList<CarrierResp>();
    /**
     * Set when the settings reply removes a bundle pack, then passed on through the detail intent
     * or the result intent.
     */
    private boolean packDeleted = false;
    /**
     * Set only while handling event 61, so a refresh reply (59) that did not follow a settings
     * update from this screen neither routes nor finishes it.
     */
    private boolean setupDone = false;

    // Item received from intent
    private boolean fromActivateBuyRmFlow = false;
    private boolean fromValidationActivity = false;

    /**
     * Needs searchView's window token, so it may run only after connectToMqtt has bound the views.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }


    /**
     * Clearing the text fires the search watcher, when registered, which restores the unfiltered
     * list before the bar is hidden.
     */
    private void closeSearch() {
        hideKeyboard();
        searchView.setText("");
        searchViewLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Dereferences the buttons bound in connectToMqtt, so it must run after that method.
     */
    private void buildClickListener() {

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    // Swaps the toolbar for the search bar and forces the keyboard open on the
                    // field.
                    case R.id.home_search:
                        searchViewLayout.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.GONE);
                        searchView.requestFocus();
                        showKeyboard();
                        break;

                    case R.id.backBtn:
                        closeSearch();
                        break;

                    case R.id.cancelBtn:
                        // Clearing the text makes the watcher show the full list again.
                        searchView.setText("");
                        break;

                    case R.id.carrier_not_listed:
                        // With an mcc/mnc filter, starts a fresh selection with ISCLICKED false
                        // for the same number and country. It then finishes with RESULT_OK and
                        // tells the setup screen to refresh when it resumes.
                        if (mccMncBased && !isLinkNumber) {
                            restartSelection(false);
                            InstaVoiceSetupActivity.refreshOnResume = true;
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // In link-number mode, hands the calling intent back with selected set
                            // to "Not Listed"; every other case opens the buy flow in a cleared
                            // task.
                            if (isLinkNumber) {
                                Intent intent = getIntent();
                                intent.putExtra("selected", "Not Listed");
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                openBuyReachMe();
                            }
                        }
                        break;

                    // Saves for phoneNumber only in onboarding or when ISCLICKED was set.
                    // Onboarding leaves at once through call rates. Otherwise the screen stays
                    // open until handleEvent finishes it after the refresh.
                    case R.id.confirm_carrier_btn:
                        if (onboardingFlow || isClicked) {
                            // Records the number as the selected phone and derives its key by
                            // prefix; for example, phoneNumber "9876" gives "hlr_9876".
                            Engine.getInstance().getConfigurationReader().setSelectedPhone(phoneNumber);
                            Engine.getInstance().getConfigurationReader().setHlrKey("hlr_" + phoneNumber);
                            ObjectMapper mapper = new ObjectMapper();
                            mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
                            try {
                                Engine.getInstance().getConfigurationReader().
                                        saveCarrierSelection(selectedCarrier, phoneNumber);

                                System.out.println("--Misscall--Json---->" + Engine.getInstance().getConfigurationReader().getCarrierJson());
                                // Shows progress and sends the settings update; its reply arrives
                                // as event 61, which carries the flow on to the refresh.
                                saveCarrier();
                                selectedCarrierResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumber);

                                // Only when the number is the login number is the parsed voicemail
                                // carrier info stored as the primary number's carrier info.
                                if (null != selectedCarrierResp && phoneNumber.equals(Engine.getInstance().getConfigurationReader().getLoginId())) {

                                    CarrierInfoBean carrierInfoBean = Engine.getInstance().getCarrierDataManager().parseCarrierInfoFields(
                                            Engine.getInstance().getCarrierDataManager().getVoicemailCarrierInfo(
                                                    phoneNumber));

                                    Engine.getInstance().getCarrierDataManager().setCarrierInfoForPrimaryNumber(selectedCarrierResp, carrierInfoBean, phoneNumber);
                                }
                                hideKeyboard();
                                if (onboardingFlow) {
                                    openBuyReachMe();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Without onboarding or ISCLICKED, the selection is saved under the
                            // fixed number string shown, and the screen closes at once with no
                            // settings update or refresh.
                            Engine.getInstance().getConfigurationReader().
                                    saveCarrierSelection(selectedCarrier, "0000000000");
                            finish();
                        }
                        break;


                    default:
                        break;

                }
            }
        };

        backButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        homeSearchButton.setOnClickListener(clickListener);
        carrierNotListedButton.setOnClickListener(clickListener);
        confirmCarrierButton.setOnClickListener(clickListener);
    }

    /**
     * Builds a PhoneNumberItem for the login number from the stored carrier and the cached line
     * settings, then opens the phone detail screen in onboarding mode as a new cleared task and
     * finishes.
     */
    private void openPhoneDetails() {
        ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
        Intent intent = new Intent(this, SettingsPhoneDetailedActivity.class);
        String countryCodeIso = reader.getCountryIso();
        CountryBean c = CountryRepository.getCountryByCode(countryCodeIso);
        CarrierResp carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(reader.getLoginId());
        String line = getResources().getString(R.string.carrier_not_selected_msg);
        String displayName = null;
        String addInfo = null;
        if (carrier != null) {
            // The label prefers the carrier name and falls back to the network name.
            displayName = !TextUtils.isEmpty(carrier.getCarrier_name()) ? carrier.getCarrier_name() : carrier.getNetwork_name();
            addInfo = Common.getJsonValue(carrier.getUssd_string(), "add_acti_info");
        }
        // The line text stays at the not-selected message unless the carrier has a non-empty
        // network name.
        if (carrier != null && !TextUtils.isEmpty(carrier.getNetwork_name())) {
            line = carrier.getNetwork_name();
        }
        LineSettings iLineSettings =
                PhoneSettingsCache.getInstance().getSettings(Engine.getInstance().getConfigurationReader().getLoginId());
        boolean homeCountry = false;
        boolean homeEngine = false;
        boolean voicemailSupp = false;
        boolean homeCountryStatus = false;
        boolean homeEngineStatus = false;
        boolean voicemailSuppStatus = false;
        // Without cached settings for the login number, all six flags stay false. Note the
        // crossover: homeCountry holds isRoamingVoicemail, homeEngine holds isRoamingIntl,
        // voicemailSupp holds isRoamingHome, and the three status flags hold the matching active
        // values.
        if (iLineSettings != null) {
            homeCountry = iLineSettings.isRoamingVoicemail();
            homeEngine = iLineSettings.isRoamingIntl();
            voicemailSupp = iLineSettings.isRoamingHome();
            homeCountryStatus = iLineSettings.isVoicemailActive();
            homeEngineStatus = iLineSettings.isRoamingIntlActive();
            voicemailSuppStatus = iLineSettings.isRoamingHomeActive();
        }

        // If the builder rejects the data, the exception is printed and the detail screen is still
        // started, but without the key_phone_number_item extra.
        try {
            String titleName = Common.getTitleName(reader.getLoginId());
            PhoneNumberItem.PhoneNumberItemBuilder builder = new PhoneNumberItem.PhoneNumberItemBuilder();
            builder.setCountryCode(c.getCountryCode());
            builder.setPhoneNumber(reader.getLoginIdFormatted());
            builder.setNetworkName(line);
            builder.setTitle(titleName);
            builder.setCountryName(c.getCountryName());
            builder.setFlag(Common.getIntValueForKey(countryCodeIso));
            builder.setPrimary(true);
            builder.setReserved(false);
            builder.setUssdActivationInfo(addInfo);
            // The support and status setters receive the line-settings values assigned above:
            // voicemail from the roaming-voicemail value, international from roaming-intl and home
            // from roaming-home.
            builder.setVoicemailSupported(homeCountry);
            builder.setInternationalSupported(homeEngine);
            builder.setHomeSupported(voicemailSupp);
            builder.setVoicemail(homeCountryStatus);
            builder.setInternational(homeEngineStatus);
            builder.setHome(voicemailSuppStatus);
            builder.setLabel(displayName);
            intent.putExtra("key_phone_number_item", builder.build());
        } catch (BuilderInsufficientDataException e) {
            e.printStackTrace();
        } catch (BuilderInvalidDataException e) {
            e.printStackTrace();
        }
        intent.putExtra("key_onboarding_flow", true);
        // Clearing the task drops this screen and the onboarding back stack, so back from the
        // detail screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Does nothing when there are no user settings: no progress is shown, no event 61 follows, and
     * the screen stays open. Otherwise it stores the carrier JSON from the configuration reader
     * and the carrier_changed flag before saving.
     */
    private void saveCarrier() {
        UserSettingsBean userSettings = BaseActivity.getUserSettings2();
        if (userSettings != null) {
            showProgress(getString(R.string.msg_updating));
            userSettings.setCarrier(Engine.getInstance().getConfigurationReader().getCarrierJson());
            userSettings.setCarrier_changed(Common.samsungDeviceCache);
            Engine.getInstance().getSettingsModel().saveUserSettings(userSettings);
        }
    }

    /**
     * Only builds the watcher. loadCarriers registers it when carriers exist and removes it when
     * the list is empty.
     */
    private void buildSearchWatcher() {
        /**
         * Search functionality starts here
         */
        searchWatcher = new TextWatcher() {

            public void afterTextChanged(final Editable s) {
            }

            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            // Matches ignoring case and spaces on both sides. For example, typing "Air T" becomes
            // "airt", which is found inside "airtel" taken from the network name "Air Tel".
            // Entries with an empty network name never match.
            private void updateFilter() {
                String searchTerm = null;
                if (!TextUtils.isEmpty(searchView.getText()))
                    searchTerm = searchView.getText().toString().toLowerCase().replaceAll(" ", "");
                filteredCarriers.clear();

                // An empty search term restores the full list and hides the no-results label.
                if (!TextUtils.isEmpty(searchTerm)) {
                    // With no carriers loaded, the filtered list stays empty and the adapter is
                    // left untouched.
                    if (carriers != null && carriers.size() > 0) {
                        for (int index = 0; index < carriers.size(); index++) {
                            if (!TextUtils.isEmpty(carriers.get(index).getNetwork_name()) && carriers.get(index).getNetwork_name()
                                    .toLowerCase().replaceAll(" ", "").indexOf(searchTerm) >= 0) {
                                filteredCarriers.add(carriers.get(index));
                            }
                        }

                        if (filteredCarriers.size() > 0) {
                            noListFound.setVisibility(View.GONE);
                        } else {
                            noListFound.setVisibility(View.VISIBLE);
                        }
                        carrierAdapter.setCarriers(filteredCarriers);
                        carrierAdapter.notifyDataSetChanged();
                    }
                } else {
                    noListFound.setVisibility(View.GONE);
                    carrierAdapter.setCarriers(carriers);
                    carrierAdapter.notifyDataSetChanged();
                }
            }

            // Refilters on every change, including the programmatic clears in closeSearch and the
            // cancel button.
            public void onTextChanged(final CharSequence searchTerm, final int start,
                                      final int before, final int count) {
                updateFilter();
            }
        };
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard with a forced show instead of targeting searchView.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    /**
     * Starts the buy flow as a new cleared task and finishes this screen, so nothing in the
     * current stack remains to return to.
     */
    private void openBuyReachMe() {
        Intent intent = new Intent(this, ActivateBuyReachMeFlow.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Keeps the request below to at most once per activity instance. loadCarriers runs again after
     * every successful list response.
     */
    boolean analyticsSent = false;
    /**
     * May run several times: once from setupViews and again after each "ok" reply to event 138.
     * The first pass with carriers builds the adapter and the click listener; later passes only
     * replace the adapter's data.
     */
    public void loadCarriers() {

        // With no carriers stored for the country there is nothing to show until a list arrives.
        ArrayList<CarrierResp> stored = Engine.getInstance().getCarrierDataManager().getCarriersByCountry(countryCode);
        boolean requestSent = false;
        // A list request is sent when a fresh list is forced (ISCLICKED or link-number mode) or
        // when nothing is stored, but at most once per instance.
        if ((isClicked || isLinkNumber || stored == null || stored.isEmpty()) && !analyticsSent) {
            ServiceRequest request = new ServiceRequest();
            request.countryCode = countryCode;
            Engine.getInstance().addEngineEvent(1, 138, request);
            analyticsSent = true;
            requestSent = true;
        }

        // The displayed list comes from a narrower query, by mcc/mnc or by operator name, than the
        // stored check above.
        if (mccMncBased) {
            carriers = Engine.getInstance().getCarrierDataManager().getCarriersByCountryAndMccmnc(countryCode, Common.getPrimaryNumber());
        } else {
            carriers = Engine.getInstance()
                    .getCarrierDataManager().getCarriersByCountryAndName(countryCode, operatorName);
        }

        // When the list is empty, a progress message appears only if a request went out on this
        // pass; a reply that still leaves the list empty shows an empty screen. Removing the
        // watcher makes typing in search do nothing.
        if (carriers == null || carriers.size() == 0) {
            if (requestSent) {
                showProgress("Loading carrier list");
            }
            searchView.removeTextChangedListener(searchWatcher);
        } else {

            searchView.addTextChangedListener(searchWatcher);
            // The section indexer is used only without an operator filter and for more than 10
            // carriers: 11 entries refresh it, 10 release it.
            if (TextUtils.isEmpty(operatorName)) {
                if (carriers != null && carriers.size() > 10) {
                    carrierList.refreshIndexer();
                } else {
                    carrierList.releaseIndexer();
                }
            }
            // Later passes keep the existing adapter and its listener, swapping in the newly read
            // carriers.
            if (carrierAdapter != null) {
                carrierAdapter.setCarriers(carriers);
                carrierAdapter.notifyDataSetChanged();

            } else {
                // The not-listed button is shown when no carrier is recorded or the recorded name
                // equals the not-selected message; otherwise confirm is shown directly.
                if (TextUtils.isEmpty(carrierName)) {
                    carrierNotListedButton.setVisibility(View.VISIBLE);
                    confirmCarrierButton.setVisibility(View.GONE);

                } else {

                    if (getString(R.string.carrier_not_selected_msg).equalsIgnoreCase(carrierName)) {
                        carrierNotListedButton.setVisibility(View.VISIBLE);
                        confirmCarrierButton.setVisibility(View.GONE);
                    } else {
                        carrierNotListedButton.setVisibility(View.GONE);
                        confirmCarrierButton.setVisibility(View.VISIBLE);
                    }
                }

                // The adapter is given carrierName so it can mark the currently recorded carrier.
                carrierAdapter = new CarrierAdapter(this, carriers, carrierName);
                carrierList.setFastScrollEnabled(true);
                carrierList.setAdapter(carrierAdapter);
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View v,
                                            final int position, final long id) {

                        CarrierResp carrierResp = (CarrierResp) parent.getItemAtPosition(position);
                        if (carrierResp != null) {
                            // Tapping the carrier already recorded changes nothing and keeps the
                            // buttons as they are.
                            if (carrierName != null && carrierName.
                                    equalsIgnoreCase(carrierResp.getNetwork_name()))
                                return;
                            // An offline device gets a toast and no selection, so confirm appears
                            // only after a tap while online.
                            if (Common.isDeviceOnline(getApplicationContext())) {
                                carrierNotListedButton.setVisibility(View.GONE);
                                confirmCarrierButton.setVisibility(View.VISIBLE);
                            } else {
                                showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
                                return;
                            }

                            selectedCarrier = carrierResp;
                            // Rebuilds the adapter marked with the tapped network name. It uses
                            // the filtered list when the search has results, and this new adapter
                            // is the one the search watcher updates afterwards.
                            carrierAdapter = new CarrierAdapter(SelectCarrierActivity.this,
                                    filteredCarriers.isEmpty() ? carriers : filteredCarriers,
                                    carrierResp.getNetwork_name());
                            carrierList.smoothScrollToPosition(position);
                            carrierList.setFastScrollEnabled(true);
                            carrierList.setAdapter(carrierAdapter);
                        }
                    }
                };
                carrierList.setOnItemClickListener(listener);
            }
        }
    }

    /**
     * Binds every view field used elsewhere, sets the not-listed label for the mcc/mnc mode,
     * builds the search watcher and sets the toolbar title and back icon. It must run before
     * buildClickListener and loadCarriers.
     */
    public void connectToMqtt() {
        searchView = findViewById(R.id.search_view);
        backButton = findViewById(R.id.backBtn);
        cancelButton = findViewById(R.id.cancelBtn);
        searchViewLayout = findViewById(R.id.search_view_rl);
        toolbar = findViewById(R.id.toolbar);

        noListFound = findViewById(R.id.no_list_found);
        carrierList = findViewById(R.id.carrier_list);
        homeSearchButton = findViewById(R.id.home_search);
        homeSearchButton.setVisibility(View.VISIBLE);
        carrierNotListedButton = findViewById(R.id.carrier_not_listed);
        confirmCarrierButton = findViewById(R.id.confirm_carrier_btn);

        if (mccMncBased) {
            carrierNotListedButton.setText(getString(R.string.show_all_carriers));
        } else {
            carrierNotListedButton.setText(getString(R.string.carrier_not_listed));
        }

        setSupportActionBar(toolbar);
        hideKeyboard();
        // Only creates the watcher; loadCarriers registers it once carriers exist.
        buildSearchWatcher();
//Set title based on CarrierList
        if (TextUtils.isEmpty(operatorName)) {
            boolean diplayBackIcon = false;

            // The back icon is hidden in link-number and onboarding modes, but always shown when
            // the intent came from the validation activity.
            if (!isLinkNumber && !onboardingFlow) {
                diplayBackIcon = true;
            }
            if (fromValidationActivity) {
                diplayBackIcon = true;
            }
            setupToolbar(getString(R.string.select_carrier), diplayBackIcon);
        } else {
            setupToolbar(getString(R.string.select_circle), true);
            carrierList.releaseIndexer();
        }

    }

    /**
     * In link-number or onboarding mode, back is swallowed unless the intent came from the buy
     * flow. Otherwise the screen closes with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

        if (!fromActivateBuyRmFlow)
            if ((isLinkNumber || onboardingFlow)) {
                return;
            }

        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().log("onBackPressed() :Back Button Clicked");
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar home icon finishes without setting a result.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens SelectOperatorActivity instead when the country code is "091". It always marks the new
     * screen as onboarding and leaves finishing this one to the caller.
     */
    private void restartSelection(boolean clicked) {
        Intent intent;
        if (countryCode.equals("091")) {
            intent = new Intent(this, SelectOperatorActivity.class);
        } else {
            intent = new Intent(this, SelectCarrierActivity.class);
        }
        intent.putExtra("ISCLICKED", clicked);
        intent.putExtra("PHONENUMBER", phoneNumber);
        intent.putExtra("COUNTRYCODE", countryCode);
        intent.putExtra("key_onboarding_flow", true);
        startActivity(intent);
    }

    @Override
    protected void setupViews(final Bundle iSavedInstanceState) {
        setContentView(R.layout.select_carrier);
        isClicked = getIntent().getBooleanExtra("ISCLICKED", false);
        isLinkNumber = getIntent().getBooleanExtra("ISLINKNUM", false);
        onboardingFlow = getIntent().getBooleanExtra("key_onboarding_flow", false);
        phoneNumber = getIntent().getStringExtra("PHONENUMBER");
        countryCode = getIntent().getStringExtra("COUNTRYCODE");
        operatorName = getIntent().getStringExtra("OPERATORNAME");
        mccMncBased = getIntent().getBooleanExtra("MCCMNCBASED", false);
        carrierName = getIntent().getStringExtra("CARRIER_NAME");
        calledFromOnboarding = getIntent().getBooleanExtra("called_from_onboarding", false);
        fromActivateBuyRmFlow = getIntent().getBooleanExtra("from_activiate_buy_rm_flow", false);
        fromValidationActivity = getIntent().getBooleanExtra("from_validation_activity", false);
        if (onboardingFlow) {
            Engine.getInstance().getConfigurationReader().setOnboardingStep(115);
        }
        connectToMqtt();
        buildClickListener();
        loadCarriers();
    }

    @Override
    protected void refreshScreen() {
    }

    @Override
    protected void initData(Bundle iSavedInstanceState) {

    }

    @Override
    public void handleEvent(final android.os.Message msg) {
        super.handleEvent(msg);
        switch (msg.what) {
            // carrier list response
            case 138: {
                // Dismisses the progress shown by loadCarriers while waiting for the list.
                dismissProgress();
                ListCarrierResp result = (ListCarrierResp) msg.obj;
                if (result != null) {
                    if ("ok".equals(result.getStatus())) {
                        // Reloads through loadCarriers, which now finds carriers locally and builds
                        // or refreshes the list.
                        loadCarriers();
                    } else {
                        // Only error code 20 is handled; other errors, a null result and
                        // link-number mode leave the screen as it is.
                        if (result.getError_code() == 20) {
                            if (!isLinkNumber) {
                                if (onboardingFlow) {
                                    openBuyReachMe();
                                } else {
                                    Toast.makeText(WelravoApp.getAppContext(), "Carrier List not available.", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        }
                    }
                }
            }
            break;
            // user settings update response
            case 61: {


                // Handles the reply to saveCarrier.
                Object data = msg.obj;
                if (data != null) {
                    UpdateUserSettingsResp updateUserSettingsResp = (UpdateUserSettingsResp) data;
                    if (updateUserSettingsResp != null && updateUserSettingsResp.isStatusOkay()) {
                        // When the number is not OTT-supported, its bundle pack is deleted after
                        // the settings save succeeds, and packDeleted records that at least one
                        // entry was removed.
                        if (!Common.isOttSupported(phoneNumber)) {
                            if (CarrierDataManager.deleteBundlePack2(phoneNumber) > 0) {
                                packDeleted = true;
                                showToast("Bundle pack removed", Gravity.TOP, false, 0);
                            }
                        }
                    }
                }

                // The refresh is queued whatever the settings status was, and setupDone lets the
                // coming event 59 route and finish.
                ServiceRequest request = new ServiceRequest();
                request.refreshRequired = true;
                setupDone = true;
                Engine.getInstance().addEngineEvent(1, 59, request);
            }
            break;
            // refresh finished
            case 59: {
                // Dismisses the progress shown by saveCarrier.
                dismissProgress();
                if (setupDone) {
                    InstaVoiceSetupActivity.refreshOnResume = true;
                    // In link-number mode, except for country code "091", opens the detail screen
                    // for the number, passing packDeleted.
                    if (isLinkNumber && !countryCode.equals("091")) {
                        Intent intent = PhoneNumberActions.buildDetailIntent(this, phoneNumber, countryCode, packDeleted);
                        startActivity(intent);
                    } else if (onboardingFlow && (calledFromOnboarding || Common.isOttSupported(phoneNumber))) {
                        PhoneNumberItem defaultPhoneNumber = Common.getDefaultPhoneNumber(this);
                        if (defaultPhoneNumber != null && defaultPhoneNumber.getCountryCode().equalsIgnoreCase("zmb") && defaultPhoneNumber.getCountryName().toLowerCase().startsWith("mtn")) {
                            Intent intent = new Intent(this, BundlesListActivity.class);
                            intent.putExtra("key_onboarding_flow", true);
                            intent.putExtra("is_intl_acti", defaultPhoneNumber.isHome());
                            intent.putExtra("is_bundle_purchased", defaultPhoneNumber.isUnread());
                            intent.putExtra("is_home_supp", defaultPhoneNumber.isVoicemail());
                            intent.putExtra("phone_num", defaultPhoneNumber.getFormattedNumber());
                            intent.putExtra("iso_country_code", defaultPhoneNumber.getCountryCode());
                            intent.putExtra("carrier_name", defaultPhoneNumber.getCountryName());
                            intent.putExtra("key_phone_number_item", defaultPhoneNumber);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else if (defaultPhoneNumber != null && defaultPhoneNumber.hasAnyRoute()) {
                            Intent intent = new Intent(this, OttBundleListActivity.class);
                            intent.putExtra("phone_num", phoneNumber);
                            intent.putExtra("key_onboarding_flow", onboardingFlow);
                            startActivity(intent);
                        } else {
                            openPhoneDetails();
                        }
                    } else {
                        // Every other case returns RESULT_OK with pack_deleted to the caller.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("pack_deleted", packDeleted);
                        setResult(Activity.RESULT_OK, returnIntent);
                    }
                    // Resets EnableVoicemailActivity.carrierInfoShown, and every routed branch
                    // ends by finishing this screen.
                    EnableVoicemailActivity.carrierInfoShown = false;
                    finish();
                }
            }
            break;


        }
    }


}
