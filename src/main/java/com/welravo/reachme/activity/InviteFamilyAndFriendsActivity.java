/*
 * Lets the user pick one of six features and share an invitation for it. Each radio button in
 * radioGroup pairs with one description TextView: checking a button shows its description and
 * hides the other five. The invite button maps the checked button to a message string, a file name
 * and a drawable. shareImageWithMessage writes that drawable as a JPEG to external storage and
 * offers it with the message through a share chooser. If writing fails, it falls back to sending
 * the text alone.
 */
package com.welravo.reachme.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.welravo.instavoice.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InviteFamilyAndFriendsActivity extends AppCompatActivity {

    /**
     * One description text per radio button below. The checked-change listener decides which of
     * them is visible.
     */
    private TextView vmTxt, rmTxt, somTxt, virtualTxt, rmOutTxt, freeCallsTxt;

    private Button inviteButton;
    private RadioButton vmRadio;
    private RadioButton rmRadio;
    private RadioButton somRadio;
    private RadioButton virtualRadio;
    private RadioButton rmOutRadio;
    private RadioButton freeCallsRadio;
    private RadioGroup radioGroup;

    /**
     * Must run after setContentView, because each lookup searches the inflated layout and would
     * return null before it.
     */
    private void initViews() {
        radioGroup = findViewById(R.id.radio_group);
        vmTxt = findViewById(R.id.txt_vm);
        rmTxt = findViewById(R.id.txt_rm);
        somTxt = findViewById(R.id.txt_som);
        virtualTxt = findViewById(R.id.txt_virtual);
        rmOutTxt = findViewById(R.id.txt_rm_out);
        freeCallsTxt = findViewById(R.id.txt_free_calls);

        inviteButton = findViewById(R.id.invite);

        vmRadio = findViewById(R.id.rb_invite_vm);
        rmRadio = findViewById(R.id.rb_invite_rm);
        somRadio = findViewById(R.id.rb_invite_som);
        virtualRadio = findViewById(R.id.rb_invite_virtual);
        rmOutRadio = findViewById(R.id.rb_invite_rm_out);
        freeCallsRadio = findViewById(R.id.rb_invite_free_calls);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_family_and_friends);
        initViews();
        // Only the partner network description gets the fixed highlight. The other five
        // descriptions keep their layout text.
        SpannableString highlightedText = buildHighlightedInviteText(getString(R.string.invite_somtel_txt));
        somTxt.setText(highlightedText);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_invite_vm) {
                    vmTxt.setVisibility(View.VISIBLE);
                    rmTxt.setVisibility(View.GONE);
                    somTxt.setVisibility(View.GONE);
                    virtualTxt.setVisibility(View.GONE);
                    rmOutTxt.setVisibility(View.GONE);
                    freeCallsTxt.setVisibility(View.GONE);
                } else if (i == R.id.rb_invite_rm) {
                    rmTxt.setVisibility(View.VISIBLE);
                    vmTxt.setVisibility(View.GONE);
                    somTxt.setVisibility(View.GONE);
                    virtualTxt.setVisibility(View.GONE);
                    rmOutTxt.setVisibility(View.GONE);
                    freeCallsTxt.setVisibility(View.GONE);
                } else if (i == R.id.rb_invite_som) {
                    somTxt.setVisibility(View.VISIBLE);
                    virtualTxt.setVisibility(View.GONE);
                    rmOutTxt.setVisibility(View.GONE);
                    rmTxt.setVisibility(View.GONE);
                    vmTxt.setVisibility(View.GONE);
                    freeCallsTxt.setVisibility(View.GONE);
                } else if (i == R.id.rb_invite_virtual) {
                    virtualTxt.setVisibility(View.VISIBLE);
                    rmOutTxt.setVisibility(View.GONE);
                    rmTxt.setVisibility(View.GONE);
                    vmTxt.setVisibility(View.GONE);
                    somTxt.setVisibility(View.GONE);
                    freeCallsTxt.setVisibility(View.GONE);
                } else if (i == R.id.rb_invite_rm_out) {
                    rmOutTxt.setVisibility(View.VISIBLE);
                    rmTxt.setVisibility(View.GONE);
                    vmTxt.setVisibility(View.GONE);
                    somTxt.setVisibility(View.GONE);
                    virtualTxt.setVisibility(View.GONE);
                    freeCallsTxt.setVisibility(View.GONE);
                } else if (i == R.id.rb_invite_free_calls) {
                    freeCallsTxt.setVisibility(View.VISIBLE);
                    rmOutTxt.setVisibility(View.GONE);
                    rmTxt.setVisibility(View.GONE);
                    vmTxt.setVisibility(View.GONE);
                    somTxt.setVisibility(View.GONE);
                    virtualTxt.setVisibility(View.GONE);
                }
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCheckedRadioButtonId returns -1 when nothing is checked, so with no selection
                // the radioId > 0 test makes the tap do nothing. Each comparison uses the getId of
                // a button looked up in initViews.
                int radioId = radioGroup.getCheckedRadioButtonId();
                if (radioId > 0) {
                    if (radioId == vmRadio.getId()) {
                        // Each branch passes three things: the feature's message, the file name
                        // used on storage and in the share, and the drawable to share. Choosing
                        // the same feature again overwrites the same file.
                        shareImageWithMessage(getString(R.string.vm_msg), "Visual Voicemail.jpg", R.drawable.visual_voicemail_3x);
                    } else if (radioId == rmRadio.getId()) {
                        shareImageWithMessage(getString(R.string.rm_msg), "ReachMe Roaming.jpg", R.drawable.reachme_roaming_3x);
                    } else if (radioId == somRadio.getId()) {
                        shareImageWithMessage(getString(R.string.somtel_msg), "Partner Network.jpg", R.drawable.somtel_3x);
                    } else if (radioId == virtualRadio.getId()) {
                        shareImageWithMessage(getString(R.string.virtual_msg), "Virtual Numbers.jpg", R.drawable.virtual_numbers_3x);
                    } else if (radioId == rmOutRadio.getId()) {
                        shareImageWithMessage(getString(R.string.rm_out_msg), "ReachMe Out Calls.jpg", R.drawable.reachme_out_calls_3x);
                    } else if (radioId == freeCallsRadio.getId()) {
                        shareImageWithMessage(getString(R.string.free_app_calls), "Free App-to-App Calls.jpg", R.drawable.free_calls_3x);
                    }

                }
            }
        });
    }

    /**
     * Styles characters 47 to 54 in dark gray bold, eight characters, since setSpan treats the end
     * of 55 as exclusive. The text must be at least 55 characters long, or setSpan throws
     * IndexOutOfBoundsException. Because the range counts characters rather than words, changing
     * the string's wording moves what gets highlighted.
     */
    public static SpannableString buildHighlightedInviteText(String text) {
        SpannableString spannableString = new SpannableString(text);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.DKGRAY);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

        // Highlight a fixed character range of the text
        spannableString.setSpan(colorSpan, 47, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(boldSpan, 47, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        return spannableString;
    }

    /**
     * Writes the drawable as a JPEG to the root of external storage, then shares it together with
     * the message, or the message alone when the image could not be written.
     */
    private void shareImageWithMessage(String message, String fileName, int resourceId) {
        boolean imageWritten = false;
        try {

            // The drawable is decoded and compressed to JPEG at quality 40 in memory first. The
            // file write below is then a single byte-array write.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, outputStream);
            // The file sits directly under the external storage root, for example "Visual
            // Voicemail.jpg". If the file already exists, createNewFile returns false and the
            // FileOutputStream below overwrites the old contents.
            File imageFile = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
            imageFile.createNewFile();
            // try-with-resources closes the stream even when write throws. The IOException then
            // reaches the catch, and imageWritten stays false.
            try (FileOutputStream fo = new FileOutputStream(imageFile)) {
                fo.write(outputStream.toByteArray());
            }
            // Set only after the whole byte array is written, so a failure at any earlier step
            // leads to the text-only path below.
            imageWritten = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // The message is added twice: as sms_body for messaging apps that read that extra, and as
        // EXTRA_TEXT for standard share targets.
        intent.putExtra("sms_body", message);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // Without the image written above, the message goes out as text alone rather than
        // pointing at a missing or stale file.
        if (!imageWritten) {
            startActivity(Intent.createChooser(intent, "Select Option"));
            return;
        }
        // Replaces text/plain, so the chooser lists apps that accept a JPEG along with the text.
        intent.setType("image/jpeg");

        // Rebuilds the same path as imageFile above. getUriForFile throws IllegalArgumentException
        // unless the file lies under a path configured for a provider with this exact authority.
        String imagePath = Environment.getExternalStorageDirectory() + "/" + fileName;
        File newFile = new File(imagePath);
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.welravo.instavoice.file", newFile);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // Grants the app picked in the chooser temporary read access to the content URI, which it
        // could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Select Option"));
    }


}
