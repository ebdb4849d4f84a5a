/*
 * Shows how to deactivate voicemail or roaming for the primary number. setupViews inflates the
 * layout and builds the deactivation message around the USSD code, with that code in bold black.
 * It then shows or hides the voicemail views based on the primary phone item's voicemail, roaming
 * and virtual flags. A tap on either deactivate link sets the inherited mode flags and, unless
 * hlrEnabled is set, calls openRoamingFlow. The other two buttons open support chat or close the
 * screen.
 */
package com.welravo.reachme.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.OttRoamigBaseActivationActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;

public class HowToDeactivateActivity extends OttRoamigBaseActivationActivity {
    private TextView vmTxt;
    private TextView vmMsgTxt;
    private TextView roamingTxt;
    private TextView voicemailTitle;
    private PhoneNumberItem primaryPhoneItem;
    private Button contactSupportBtn;
    private Button cancelBtn;
    private Context context;

    /**
     * Styles only the first occurrence of substring in str, and the substring must occur there,
     * because otherwise indexOf gives -1 and the span would start before the text. For example,
     * str "Dial *1# now" and substring "*1#" give startIndex 5 and endIndex 8.
     */
    private SpannableString highlightSubstring(String str, String substring) {
        int startIndex = str.indexOf(substring);
        int endIndex = startIndex + substring.length();
        return dialUssdCode(str, startIndex, endIndex);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_how_to_deactivate);
        vmTxt = findViewById(R.id.vm_txt);
        roamingTxt = findViewById(R.id.roaming_txt);
        vmMsgTxt = findViewById(R.id.vm_msg_txt);
        TextView rmMsgTxt = findViewById(R.id.rm_msg_txt);
        voicemailTitle = findViewById(R.id.voicemailtitle);
        TextView roamingTitle = findViewById(R.id.roamingtitle);
        contactSupportBtn = findViewById(R.id.contact_support);
        cancelBtn = findViewById(R.id.cancel_iv);

        SpannableString ss = Common.underlineText((getString(R.string.deactivate_now)), context);
        vmTxt.setText(ss);
        vmTxt.setTextColor(ContextCompat.getColor(this, R.color.blue2));
        // The code comes from closeDrawer(). When it is empty, no span is built and vmMsgTxt keeps
        // the text set in the layout.
        String ussdCode = closeDrawer();
        if (!TextUtils.isEmpty(ussdCode)) {
            // The code is placed between the two message parts, so it occurs in the built string
            // and highlightSubstring can find it.
            SpannableString messageSpannableCode = highlightSubstring(WelravoApp.getAppContext()
                    .getString(R.string.vm_deactivate_msg_first) + closeDrawer() +
                    WelravoApp.getAppContext().getString(R.string.vm_deactivate_msg_second), ussdCode);
            vmMsgTxt.setText(messageSpannableCode);
        }
        primaryPhoneItem = Common.getPrimaryPhoneItem(WelravoApp.getAppContext());
        // With voicemail and roaming both on, the voicemail link, its message and the voicemail
        // title are shown. With voicemail but no roaming, only the link and message are shown.
        // With roaming but no voicemail on a virtual number, the voicemail link is hidden. In any
        // other case, including a null item, visibility stays as the layout sets it.
        if (primaryPhoneItem != null && primaryPhoneItem.isVoicemail() && primaryPhoneItem.isRoaming()) {
            vmTxt.setVisibility(View.VISIBLE);
            vmMsgTxt.setVisibility(View.VISIBLE);
            voicemailTitle.setVisibility(View.VISIBLE);
        } else if (primaryPhoneItem != null && primaryPhoneItem.isVoicemail() && !primaryPhoneItem.isRoaming()) {
            vmTxt.setVisibility(View.VISIBLE);
            vmMsgTxt.setVisibility(View.VISIBLE);
        } else if (primaryPhoneItem != null && !primaryPhoneItem.isVoicemail() && primaryPhoneItem.isRoaming()) {
            if (Common.isVirtualContact(primaryPhoneItem.getPhoneNumber()) || primaryPhoneItem.isVirtual()) {
                vmTxt.setVisibility(View.GONE);
            }
        }
        vmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before either branch, so the inherited flag records that the voicemail link
                // was tapped even when hlrEnabled only shows a message.
                voiceMailMode = true;
                if (hlrEnabled) {
                    showToastMessage("H");
                } else {
                    openRoamingFlow("d");
                }
            }
        });
        roamingTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the voicemail link, this path clears voiceMailMode and also sets
                // fromSettings, then makes the same hlrEnabled check.
                voiceMailMode = false;
                fromSettings = true;
                if (hlrEnabled) {
                    showToastMessage("I");
                } else {
                    openRoamingFlow("d");
                }
            }
        });

        contactSupportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupportChat();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Takes indices computed by highlightSubstring, with endIndex exclusive.
     * SPAN_INCLUSIVE_INCLUSIVE makes text later inserted at either edge of the range take the same
     * black bold style.
     */
    public SpannableString dialUssdCode(String message, int startIndex, int endIndex) {
        // Create a SpannableString with the entire message text
        SpannableString spannableString = new SpannableString(message);

        // Black bold text for the highlighted part
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);


        // Set the spans for the determined range
        spannableString.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        return spannableString;
    }
}
