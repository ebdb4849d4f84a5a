/*
 * Dial pad that builds a phone number from key taps, shows it formatted for the selected country,
 * and hands it to the host activity through DialpadListener. Each key appends to the raw
 * enteredDigits string and feeds an AsYouTypeFormatter, whose output replaces the visible text.
 * Deleting a digit or loading a number rebuilds the formatter from the raw digits, because it only
 * moves forward. setCountry sets the ISD prefix, region and formatter, and view creation calls it
 * when the configuration has a country code. The call button joins prefix and digits, searches
 * saved profiles for that number, and reports either the matching profile or a placeholder for an
 * unknown number.
 */
package com.welravo.reachme.activity;

import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.reachme.dialer.dialpadview.DialpadView;
import com.welravo.reachme.dialer.dialpadview.DigitsEditText;
import com.welravo.reachme.dialer.widget.DialerFabHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class DialpadFragment extends Fragment
        implements View.OnClickListener, TextWatcher
         {
    private static final String TAG = DialpadFragment.class.getSimpleName();

    private DialpadView dialpadView;
    private DigitsEditText digits;
    private DialerFabHelper fabAnimator;
    private boolean playTones;
    private ToneGenerator toneGenerator;
    /**
     * Set in onCreate only when the activity implements DialpadListener; while it is null, the
     * call button does nothing.
     */
    private DialpadListener listener;
    private int slideInDuration;
    private LinearLayout hideBtnContainer;
    /**
     * Raw characters as typed, without formatting; this, not the text field, is what gets dialed,
     * searched and reported.
     */
    private String enteredDigits = "";
    /**
     * Value of enteredDigits before the last delete or reformat; the shown code only writes it to
     * logs.
     */
    private String previousDigits = "";
    /**
     * Read from arguments or saved state and saved back, but otherwise unused here.
     */
    private String regionCode = "";
    /**
     * Stateful: it takes one digit at a time and returns the whole formatted number so far.
     * Removing a digit therefore means building a new formatter and replaying the rest.
     */
    private AsYouTypeFormatter formatter ;
    /**
     * Options read in onCreateView from saved state or arguments. Key listeners and key visibility
     * are fixed from them at that point.
     */
    private boolean formatAsYouType = true;
    private boolean enableStar = true;
    private boolean enablePound = true;
    private boolean enablePlus = true;
    private boolean cursorVisible = true;
    /**
     * Set by the host through setExpanded; decides whether showing and hiding animate.
     */
    private boolean expanded = false;
    /**
     * Guards toneGenerator, which onStart creates and playTone uses.
     */
    private final Object toneLock = new Object();
    private ImageButton backButton;

    /**
     * Callbacks to the host: closing the pad, handing over digits on hide, each change of
     * digits-only input, and the contact or number chosen with the call button.
     */
    interface DialpadListener {
        void onDialpadClosed();
        void onDialRequested(String number);
        void onDigitsChanged(String digits);
        void onContactSelected(ProfileBean contact, String number);
    }
    
    /**
     * Runs only when the user has more than one own number. For each virtual number whose raw
     * value is the fixed value tested here or empty, it calls setCountry with an empty code,
     * overriding what prefillOwnCountry chose.
     */
    private void applyDefaultCountry(){

             ArrayList<UserContactNumbersBean> userContactNumbers = ProfileUtil.getUserContactNumbers();
             if(userContactNumbers != null && userContactNumbers.size() >1) {
                 for (UserContactNumbersBean n : userContactNumbers) {
                    if(n.isVirtual && (n.rawNumber.equalsIgnoreCase("252") || n.rawNumber.equalsIgnoreCase("")) ){
                        setCountry("");
                    }
                 }



             }

    }

    /**
     * Resets the formatter, the visible text and the raw digits together so they stay in step; the
     * null checks let it run before a formatter or view exists.
     */
    private void clearDigits(){
        if(formatter!=null)
            formatter.clear();
        if(digits!=null)
            digits.setText("");
        enteredDigits = "";

    }
    /**
     * Recalls the last called number. The country code is read from the number, mapped to a region
     * and then to a country record, its digits are stripped, that country is selected and the
     * remainder is shown. If the code reads as 91, "919876543210" leaves "9876543210". Without a
     * matching country record nothing changes.
     */
    private void fillLastDialedNumber(){
        String lastCalledNumber = MessageUtil.getInstance().getLastCalledNumber();
                if(lastCalledNumber!=null){
                    int countryCodeFromNumber = Common.getCountryCodeFromNumber(lastCalledNumber);
                    String regionCode = Common.getRegionCode(String.valueOf(countryCodeFromNumber));
                    CountryRepository.getInstance();
                    ArrayList<CountryBean> countruBeanList = CountryRepository.getCountriesByIso(regionCode);
                        if (Engine.loggingEnabled)
                                Log.d(TAG, "getLastDialedNumber : " +((countruBeanList.size() > 1 )?countruBeanList.get(0).getCountryName() : "null"));
                    if(countruBeanList!=null && countruBeanList.size() >=1) {
                            CountryBean countruBean = countruBeanList.get(0);

                            // Removes the first occurrence of the code's digits, which is the
                            // prefix only when the number starts with them.
                            String lastCalledNo = lastCalledNumber.replaceFirst(String.valueOf(countryCodeFromNumber), "");
                            lastCalledNo = lastCalledNo.trim();

                            if (Engine.loggingEnabled)
                                Log.d(TAG, "lastDialedNumber : " + countryCodeFromNumber + "   " + lastCalledNo + "  " + regionCode + "   " + countruBean.getCountryCode());

                            // Must come before filling the digits, because setCountry clears them.
                            setCountry(countruBean.getCountryCode());
                            if (!TextUtils.isEmpty(lastCalledNo)) {
                                if (Engine.loggingEnabled)
                                    Log.d(TAG, "getLastDialedNumber " + lastCalledNo);
                                digits.setText(lastCalledNo);
                                enteredDigits = lastCalledNo;

                                // Shows the loaded digits in the new country's format.
                                reformatDigits();

                            }
                        }
                    }



    }


    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


/**
 * Checks the visible text, not enteredDigits.
 */
private boolean isDigitsEmpty() {
    return digits.length() == 0;
}

    /**
     * Drops the last raw character and replays the remainder into a new formatter for countryIso,
     * since the formatter cannot undo input. For example "65025" becomes "6502", fed in four
     * digits. Empty input is ignored.
     */
    private void deleteLastDigit(){
        if(!enteredDigits.isEmpty()){
            previousDigits = enteredDigits;
            enteredDigits = enteredDigits.substring(0, enteredDigits.length()-1);
            formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryIso);

            if (formatAsYouType) {
                // Each setText fires onTextChanged with enteredDigits already shortened, so the
                // listener can get the same value several times in one rebuild.
                digits.setText("");
                for (char c : enteredDigits.toCharArray()) {

                        // Each inputDigit returns the whole number so far, so each setText
                        // replaces the text; the last one leaves the final result.
                        digits.setText(formatter.inputDigit(c));
                }
            }else{
                digits.setText(enteredDigits);
            }


        }
    }
    /**
     * Same replay as deleteLastDigit without removing a character; used after loading a number.
     */
    private void reformatDigits(){
        if(!enteredDigits.isEmpty()){
            previousDigits = enteredDigits;
            formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryIso);

            if (formatAsYouType) {
                digits.setText("");
                for (char c : enteredDigits.toCharArray()) {
                        digits.setText(formatter.inputDigit(c));
                }
            }else{
                digits.setText(enteredDigits);
            }


        }
    }

    /**
     * Selects the country from the app configuration's country code, if one is set.
     */
    private void prefillOwnCountry(){
        String phoneNumber = Engine.getInstance().getConfigurationReader().getCountryCode();
        if (TextUtils.isEmpty(phoneNumber))
            return;
        setCountry(phoneNumber);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * ISD prefix with its leading "+", such as "+91"; it stays empty until setCountry runs, and
     * while empty the call button only shows a toast.
     */
    String countryIsdCode="";
    /**
     * Region for the formatter, taken from the country record's SIM ISO.
     */
    String countryIso="";

    @Override
    public void onClick(View v) {
            int resId = v.getId();
            // Call button. A missing ISD code shows a toast. No digits recalls the last dialed
            // number instead of calling, so a second press dials it. Fewer than 6 raw characters
            // is ignored.
            if (resId == R.id.dialpad_floating_action_button) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if (listener != null) {
                    if(TextUtils.isEmpty(countryIsdCode)){
                        Toast.makeText(WelravoApp.getAppContext(), "Please select ISD code", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(TextUtils.isEmpty(enteredDigits)){
                        fillLastDialedNumber();
                        return;
                    }

                    if(enteredDigits.length()<6)
                        return;

                    // Full number without plus: "+91" and "9876543210" give "919876543210"; a '+'
                    // typed by long-pressing zero is removed too.
                    String removeISDDigits = countryIsdCode.trim() +enteredDigits;

                    if(removeISDDigits.contains("+")) {
                        if (Engine.loggingEnabled)
                            Log.d(TAG, "" + removeISDDigits);
                        removeISDDigits = removeISDDigits.replace("+", "").trim();
                    }

                    if (Engine.loggingEnabled)
                        Log.d(TAG,"" + removeISDDigits);

                    // The full number is used as search text; each hit is then checked below for
                    // an exact contact id.
                    ArrayList<ProfileBean> pfList = ProfileUtil.getInstance().searchProfilesByName(removeISDDigits);

                    for (int index = 0; index < pfList.size(); index++) {
                        if (Engine.loggingEnabled)
                            Log.d(TAG,""+ pfList.get(index).contactId+"   ");
                    }


                    if (pfList.size() >= 1) {


                        // The first profile, in search order, with a contact entry equal to the
                        // number (ignoring case) is reported, and that ends the click.
                        for (ProfileBean pb : pfList) {
                            if(pb.getContactInfo()!=null) {
                                boolean found = false;
                                Iterator<ProfileContactInfo> itProfileContactInfoList = pb.getContactInfo().iterator();
                                while (itProfileContactInfoList.hasNext()) {
                                    ProfileContactInfo info = itProfileContactInfoList.next();
                                    if (info.contactId.equalsIgnoreCase(removeISDDigits)) {
                                        found=true;
                                        break;
                                    }
                                }

                                if(found) {
                                    listener.onContactSelected(pb, removeISDDigits);
                                    return;
                                }

                            }
                        }
                        // No profile had a matching entry, so the number itself is called, once
                        showUnknownContact(removeISDDigits);
                    }else{
                        showUnknownContact(removeISDDigits);
                    }
                }
            } else if (resId == R.id.deleteButton) {
                // Goes through pressKey, which acts only while the view is not translated.
                pressKey(KeyEvent.KEYCODE_DEL);
            } else if (resId == R.id.digits) {
                // A tap shows the cursor only when there is text; pressKey hides it when it sits
                // at the end.
                if (!isDigitsEmpty()) {
                    digits.setCursorVisible(true);
                }
            } else if (resId == R.id.hide || resId == R.id.hide_btn_container || resId == R.id.hidetxt) {

                if (listener != null) {
                    // Hands the host the raw digits without '+', then empties the raw and visible
                    // input.
                    listener.onDialRequested(getDialedDigits());
                }
                enteredDigits="";
                digits.clearComposingText();
                digits.setText("");



            } else if (resId == R.id.dialpad_back) {
                listener.onDialpadClosed();
            }else {
                Log.wtf(TAG, "Unexpected onClick() event from: " + v);
            }
    }

    public boolean isExpanded(){
        return expanded;
    }

    /**
     * Raw digits with any '+' removed, so "+4420" gives "4420"; the ISD prefix is not included.
     */
    public String getDialedDigits(){
        String dialedDigits = enteredDigits;
        if (dialedDigits.contains("+")) {
            dialedDigits = dialedDigits.replace("+", "").trim();
        }
            if (Engine.loggingEnabled)
                Log.d(TAG, "getDialpadFragmentSrch : "+dialedDigits);

        return dialedDigits;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Duration for scaling the FAB in when the pad is shown expanded.
        slideInDuration = getResources().getInteger(R.integer.dialpad_slide_in_duration);
        if (getActivity() instanceof DialpadListener) {
            listener = (DialpadListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no saved state, arguments supply the options under the same keys
        // onSaveInstanceState writes, so the host can set them on first creation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            regionCode = savedInstanceState.getString("REGION_CODE", "");
            formatAsYouType = savedInstanceState.getBoolean("EXTRA_FORMAT_AS_YOU_TYPE", formatAsYouType);
            enableStar = savedInstanceState.getBoolean("EXTRA_ENABLE_STAR", enableStar);
            enablePound = savedInstanceState.getBoolean("EXTRA_ENABLE_POUND", enablePound);
            enablePlus = savedInstanceState.getBoolean("EXTRA_ENABLE_PLUS", enablePlus);
            cursorVisible = savedInstanceState.getBoolean("EXTRA_CURSOR_VISIBLE", cursorVisible);
        }
        View view = inflater.inflate(R.layout.dialpad_fragment, null, false);

        dialpadView = view.findViewById(R.id.dialpad_view);
        dialpadView.setShowVoicemailButton(true);
        // The text field belongs to DialpadView; this fragment only sets its text.
        digits = (DigitsEditText) dialpadView.getDigits();
        digits.setCursorVisible(cursorVisible);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            digits.setFocusedByDefault(true);
        }
        digits.setFocusable(true);
        digits.setFocusableInTouchMode(true);
        backButton = view.findViewById(R.id.dialpad_back);
        backButton.setOnClickListener(this);
        isdCodeView = view.findViewById(R.id.isdCode);
        final View floatingActionButtonContainer =
                view.findViewById(R.id.dialpad_floating_action_button);
        ImageButton floatingActionButton =
                view.findViewById(R.id.dialpad_floating_action_button);
        floatingActionButton.setOnClickListener(this);

        // Below Lollipop fabAnimator stays null, which onHiddenChanged checks for when showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fabAnimator = new DialerFabHelper(getActivity(),
                    floatingActionButtonContainer, floatingActionButton);
        }

        dialpadView.findViewById(R.id.zero).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendDigit('0');
                    }
                }
        );

        // Long-pressing zero types '+'. It is removed before dialing, and while present it stops
        // onTextChanged reporting, because the input is no longer digits only.
        if (enablePlus) {
            dialpadView.findViewById(R.id.zero).setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            appendDigit('+');
                            return true;
                        }
                    }
            );
        }

        dialpadView.findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendDigit('1');
                    }
                }
        );

        dialpadView.findViewById(R.id.two).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendDigit('2');
                    }
                }
        );

        dialpadView.findViewById(R.id.three).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendDigit('3');
                    }
                }
        );

        dialpadView.findViewById(R.id.four).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendDigit('4');
                    }
                }
        );

        dialpadView.findViewById(R.id.four).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendDigit('4');
                    }
                }
        );

        dialpadView.findViewById(R.id.five).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendDigit('5');
                    }
                }
        );

        dialpadView.findViewById(R.id.six).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendDigit('6');
                    }
                }
        );

        dialpadView.findViewById(R.id.seven).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendDigit('7');
                    }
                }
        );

        dialpadView.findViewById(R.id.eight).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendDigit('8');
                    }
                }
        );

        dialpadView.findViewById(R.id.nine).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendDigit('9');
                    }
                }
        );

        // A disabled star or pound key is hidden rather than left inert.
        if (enableStar) {
            dialpadView.findViewById(R.id.star).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appendDigit('*');
                        }
                    }
            );
        } else {
            dialpadView.findViewById(R.id.star).setVisibility(View.GONE);
        }

        if (enablePound) {
            dialpadView.findViewById(R.id.pound).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appendDigit('#');
                        }
                    }
            );
        } else {
            dialpadView.findViewById(R.id.pound).setVisibility(View.GONE);
        }

        // A click removes one character and a long click clears everything.
        dialpadView.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               deleteLastDigit();
            }
        });
        dialpadView.getDeleteButton().setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                       clearDigits();
                        return true;
                    }
                }
        );

        // After a context menu action such as paste, text made only of digits is cleared and
        // retyped digit by digit so enteredDigits and the formatter match it. Text with other
        // characters, such as formatting separators, is left alone.
        digits.setOnTextContextMenuClickListener(new DigitsEditText.OnTextContextMenuClickListener() {
            @Override
            public void onTextContextMenuClick(int id) {
                String digitsText = digits.getText().toString();
                if (!TextUtils.isEmpty(digitsText) && TextUtils.isDigitsOnly(digitsText)) {
                    clearDigits();
                    for (int i =0 ; i < digitsText.length(); i++) {
                        appendDigit(digitsText.charAt(i));
                    }
                }
            }
        });
        hideBtnContainer = view.findViewById(R.id.hide_btn_container);
        hideBtnContainer.setOnClickListener(this);
        view.findViewById(R.id.hide).setOnClickListener(this);
        view.findViewById(R.id.hidetxt).setOnClickListener(this);
        // Every change to the field, including each setText in the replay loops, reaches
        // onTextChanged.
        dialpadView.getDigits().addTextChangedListener(this);

        // The own country is chosen first, and applyDefaultCountry may then override it. Both go
        // through setCountry, which needs isdCodeView and backButton bound above.
        prefillOwnCountry();
        applyDefaultCountry();
        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The cast requires the host to be a DialpadActivity.
        DialpadActivity activity = (DialpadActivity) getActivity();
        DialpadView dialpadView = getView().findViewById(R.id.dialpad_view);

        if (activity == null) {
            return;
        }

        if (!hidden) {

            if(expanded)
                dialpadView.animateShow();


            if (fabAnimator != null) {
                fabAnimator.setVisible(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fabAnimator.scaleIn(expanded ? slideInDuration : 0);
                }
            }

            activity.connectToMqtt();
            clearDigits();
            formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryIso);
            isdCodeView.setText(countryIsdCode);
        }
        if (hidden) {
            if(expanded) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                   fabAnimator.scaleOut();
                }
            }
            else
                fabAnimator.setVisible(false);

            }
        }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("REGION_CODE", regionCode);
        outState.putBoolean("EXTRA_FORMAT_AS_YOU_TYPE", formatAsYouType);
        outState.putBoolean("EXTRA_ENABLE_STAR", enableStar);
        outState.putBoolean("EXTRA_ENABLE_POUND", enablePound);
        outState.putBoolean("EXTRA_ENABLE_PLUS", enablePlus);
        outState.putBoolean("EXTRA_CURSOR_VISIBLE", cursorVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
        final long start = System.currentTimeMillis();
        synchronized (toneLock) {
            if (toneGenerator == null) {
                try {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Exception caught while creating local tone generator: " + e);
                    toneGenerator = null;
                }
            }
        }
        final long total = System.currentTimeMillis() - start;
        if (total > 50) {
            Log.i(TAG, "Time for ToneGenerator creation: " + total);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (Engine.loggingEnabled)
            Log.d(TAG, "onTextChanged : " + enteredDigits + "--1---" + previousDigits + "---2---" + s);

        if (!TextUtils.isEmpty(enteredDigits) && TextUtils.isDigitsOnly(enteredDigits)) {
            listener.onDigitsChanged(enteredDigits);

        }
    }

    /**
     * Adds one character to the raw digits and, when formatting is on, to the formatter, which
     * must already exist from setCountry or onHiddenChanged. The returned string is the whole
     * formatted number, so it replaces the field text.
     */
    private void appendDigit(char c) {

        enteredDigits += c;
        if (formatAsYouType) {

            String enteredNo = formatter.inputDigit(c);
            if (Engine.loggingEnabled)
                Log.d(TAG, "Input : " + enteredDigits + " enteredNo : " + previousDigits + "" + c + " formatter : " + enteredNo);

            digits.setText(enteredNo);
        } else {
            digits.setText(enteredDigits);
        }


    }

    /**
     * Builds a throwaway profile for a number with no saved contact. It holds the raw number and a
     * normalized form, which also serves as the display number, and is passed to
     * onContactSelected.
     */
    private void showUnknownContact(String number) {
        ProfileBean ub = new ProfileBean();
        ub.phoneNumber = number;
        ub.dataNumber = Common.normalizePhoneNumber(getActivity(), number, number);
        ub.displayFormattedNumber = ub.dataNumber;
        listener.onContactSelected(ub, number);
    }

    /**
     * Clears the field, the ISD label and the raw digits; countryIsdCode, countryIso and the
     * formatter keep their values.
     */
    public void clearInput(){

        if(digits!=null) {
            digits.getText().clear();
            isdCodeView.setText("");
            enteredDigits = "";
        }

    }

    /**
     * Read in onHiddenChanged to choose between animated and instant transitions.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Plays the key's tone, gives haptic feedback and sends a key-down to the field, only while
     * the fragment's view sits at translation 0. The ids match ToneGenerator's DTMF constants: 0-9
     * for digits, 10 for star, 11 for pound. Delete gets no tone.
     */
    private void pressKey(int keyCode) {

        // -1 means no tone for this key
        int resid = -1;

        if(getView()!=null && getView().getTranslationY()==0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    break;
                case KeyEvent.KEYCODE_0:
                    resid = 0;
                    break;

                case KeyEvent.KEYCODE_1:
                    resid = 1;
                    break;

                case KeyEvent.KEYCODE_2:
                    resid = 2;
                    break;

                case KeyEvent.KEYCODE_3:
                    resid = 3;
                    break;

                case KeyEvent.KEYCODE_4:
                    resid = 4;
                    break;

                case KeyEvent.KEYCODE_5:
                    resid = 5;
                    break;

                case KeyEvent.KEYCODE_6:
                    resid = 6;
                    break;

                case KeyEvent.KEYCODE_7:
                    resid = 7;
                    break;

                case KeyEvent.KEYCODE_8:
                    resid = 8;
                    break;

                case KeyEvent.KEYCODE_9:
                    resid = 9;
                    break;

                case KeyEvent.KEYCODE_STAR:
                    resid = 10;
                    break;

                case KeyEvent.KEYCODE_POUND:
                    resid = 11;
                    break;
            }
            if (resid != -1) {
                playTone(resid, -1);

            }
            getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            // The field's own key handling applies the key, so delete acts at the cursor;
            // enteredDigits is not touched here.
            digits.onKeyDown(keyCode, event);

            // If the cursor is at the end of the text we hide it.
            final int length = digits.length();
            if (length == digits.getSelectionStart() && length == digits.getSelectionEnd()) {
                digits.setCursorVisible(false);
            }
        }

    }

    /**
     * Returns early when tones are off, the ringer is silent or on vibrate, or no generator
     * exists. A duration of -1 plays until the next tone starts.
     */
    private void playTone(int tone, int durationMs) {
        if (!playTones) {
            return;
        }

        final AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        final int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (toneLock) {
            if (toneGenerator == null) {
                Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }

            // Start the new tone (will stop any playing tone)
            toneGenerator.startTone(tone, durationMs);
        }
    }

    private AppCompatTextView isdCodeView;

    /**
     * Selects a country by code. The ISD prefix becomes "+" plus the record's ISD code, the input
     * is cleared, the region is stored, and a new formatter is built for that region, or for an
     * empty region when formatting is off.
     */
    public void setCountry(String countryIso){
        CountryRepository.getInstance();
        CountryBean country = CountryRepository.getCountryByCode(countryIso);

      String isdCode = "+" + country.getCountryISDCode();
        clearDigits();
        isdCodeView.setText(isdCode);
        countryIsdCode = isdCode;
        this.countryIso = country.getCountrySimISO();

        if(formatter!=null)
            formatter.clear();

        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(formatAsYouType?this.countryIso:"");

        // countryIso here is the parameter, the code passed in, not the field set above.
        backButton.setImageResource(Common.getIntValueForKey(countryIso));

    }
}
