/*
 * Lists ringtones or notification tones, led by a bundled default tone, lets the user preview one
 * by tapping it, and saves the pick either for a phone number or as the notification tone.
 * setupViews reads the launch extras and sets the static current tone name. It then builds the
 * name list and the name-to-URI map with loadTones before creating the adapter, which reads that
 * name to preselect a row. A tap reaches both the item touch listener, which plays and saves the
 * tone, and the row's click listener, which moves the radio selection. onBackPressed returns the
 * chosen name to the caller, and onPause stops playback.
 */
package com.welravo.instavoice;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.appcore.Engine;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RingTonesListActivity extends BaseActivity {
    private RecyclerView toneListView = null;
    public RingtoneManager ringtoneManager;
    public Ringtone currentRingtone;
    /**
     * Static so that the static ToneAdapter can read it when choosing the preselected row; it
     * keeps its last value across instances of this screen.
     */
    private static String currentToneName;
    HashMap<String, Uri> toneUris = null;
    private ArrayList<String> toneNames = null;
    /**
     * Static and set from the ISNOTIF extra in setupViews; loadTones, the tap handler and
     * onBackPressed all branch on it.
     */
    public static boolean isNotification = false;
    /**
     * Set only when a tone is tapped in notification mode; onBackPressed returns it only in that
     * mode.
     */
    public String notificationTone = null;

    /**
     * Fills toneNames as a side effect and returns the matching map. Index 0 is always the
     * localized default name, mapped to a bundled raw resource URI, and system tones follow in
     * cursor order. A title that repeats adds another list row but replaces the earlier map entry,
     * so both rows play the later URI.
     */
    public HashMap<String, Uri> loadTones() {
        RingtoneManager rMgr = new RingtoneManager(this);
        HashMap<String, Uri> tones = new HashMap<String, Uri>();
        toneNames = new ArrayList<String>();
        toneNames.add(getString(R.string.default_tone));
        String fileString = null;
        // Ringtone mode uses one bundled sound and notification mode another; each is addressed
        // through an android.resource URI built from the package name and the raw resource id.
        if (!isNotification) {
            rMgr.setType(RingtoneManager.TYPE_RINGTONE);

            fileString = "android.resource://" +getPackageName()+ "/"+R.raw.xylophonee;


        } else {
            rMgr.setType(RingtoneManager.TYPE_NOTIFICATION);
            fileString = "android.resource://" + getPackageName() + "/"+R.raw.reach_me;

        }
        tones.put(toneNames.get(0), Uri.parse(fileString));
        Cursor rof = rMgr.getCursor();

        // A null or empty cursor leaves only the default tone in the list.
        if (rof != null && rof.getCount() > 0) {
            rof.moveToFirst();
            do {
                String title = rof.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                // getRingtoneUri takes the cursor position, which is the list index minus one
                // because the default tone occupies index 0.
                Uri uri = rMgr.getRingtoneUri(rof.getPosition());
                toneNames.add(title);
                tones.put(title, uri);
            } while (rof.moveToNext());
        }

        return tones;
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // In notification mode without a tap, notificationTone and currentRingtone are both still
        // null, so control reaches the else branch and the result is RESULT_CANCELED.
        if (isNotification && notificationTone != null) {
            intent.putExtra("notiftone", notificationTone);
            setResult(RESULT_OK, intent);
        } else {
            if (currentRingtone != null) {
                // A title made only of digits is reported as ReachMe, the same name the adapter
                // falls back to when preselecting; a playing preview is stopped before leaving.
                Boolean digitOnly = TextUtils.isDigitsOnly(currentRingtone.getTitle(this));
                if(digitOnly)
                    intent.putExtra("ringtone","ReachMe");
                else
                intent.putExtra("ringtone", currentRingtone.getTitle(this));
                if (currentRingtone.isPlaying()) {
                    currentRingtone.stop();
                }
                setResult(RESULT_OK, intent);
            } else
                setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshScreen() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_ring_tones_list);

        // Read before loadTones runs, because loadTones picks the tone type from it.
        isNotification = getIntent().getBooleanExtra("ISNOTIF", false);

        String title = getString(R.string.rm_change_ring_tone);
        String phoneNumber = getIntent().getStringExtra("PhoneNumber");
        final String jsonString = getIntent().getStringExtra("ringtoneName");

        // The ringtoneName extra is a JSON object whose ToneName becomes the preselected name; a
        // parse failure leaves the static field's previous value in place.
        if(jsonString != null){
            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
                currentToneName = json.get("ToneName").toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // In notification mode, the CURR_NT_TITLE extra replaces any name taken from the JSON.
        if (isNotification) {
            title = getString(R.string.rm_notif_tone);
            currentToneName = getIntent().getStringExtra("CURR_NT_TITLE");
        }
        setupToolbar(title, true);
        toneListView = findViewById(R.id.ring_tone_list_rv);
        // Must run before the adapter is built, because it fills toneNames, which the adapter
        // shares by reference.
        toneUris = loadTones();
        ringtoneManager = new RingtoneManager(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        toneListView.setHasFixedSize(true);
        toneListView.setLayoutManager(layoutManager);
        toneListView.setAdapter(new ToneAdapter(this, toneUris, toneNames));
        final Context hostActivity = this;
        // The touch listener reports the layout position of the row under a single tap; this index
        // lines up with toneNames because the adapter draws one row per name in order.
        toneListView.addOnItemTouchListener(new ToneTouchListener(this, new ToneTouchListener.ToneSelectListener() {
            @Override
            public void onToneSelected(View view, int index) {
                // The previous preview is stopped first, so a new preview does not overlap it.
                if(currentRingtone != null){

                    if(currentRingtone.isPlaying()){
                        currentRingtone.stop();
                    }
                }


                final String toneName = toneNames.get(index);
                final Uri uri = toneUris.get(toneName);
                if (!isNotification) {
                    ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
                } else {
                    ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
                }
                // The tone starts playing at once as a preview, while the choice is also saved
                // below.
                currentRingtone = RingtoneManager.getRingtone(hostActivity, uri);
                currentToneName = toneName;
                currentRingtone.play();

                // Saved as JSON with ToneName and ToneUri; ToneName is the same key that
                // setupViews reads back from the ringtoneName extra.
                JSONObject toneObj = new JSONObject();


                try {
                    toneObj.put("ToneName", toneName);
                    toneObj.put("ToneUri", uri);


                    if (!isNotification) {
                        // Ringtones are stored against the PhoneNumber extra; notification tones
                        // are stored without a number and remembered for the back result.
                        Engine.getInstance().getConfigurationReader().setRingtoneForNumber(toneObj.toString(), phoneNumber);
                        String toneId = toneNames.get(index);

                    } else {
                        Engine.getInstance().getConfigurationReader().setNotificationTone(toneObj.toString());
                        notificationTone = toneNames.get(index);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // The method returns false even after handling home.
        return false;
    }

    /**
     * Stops a playing preview whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        if(currentRingtone != null){
            // Stop tone if its playing
            if (currentRingtone.isPlaying()) {
                currentRingtone.stop();

            }
        }
        super.onPause();


    }

    private static class ToneViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public TextView toneNameView = null;

        public RadioButton radioButton ;

        public ToneViewHolder(View view) {
            super(view);
            rowView = view;
            radioButton = rowView.findViewById(R.id.rdBtn);
            toneNameView = rowView.findViewById(R.id.ring_tone_name_tv);
        }
    }

    private static class ToneAdapter extends RecyclerView.Adapter<ToneViewHolder> {
        private ArrayList<String> toneNames = null;
        /**
         * Row whose radio button is checked; -1 means no row is checked.
         */
        private int selectedIndex;
        public ToneAdapter(Context context, HashMap<String, Uri> toneUris, ArrayList<String> toneNames) {
            this.toneNames = toneNames;
            // Prefers the stored current name. If that name is not in the list, the loop picks a
            // row titled ReachMe, ignoring case; each match overwrites the index, so the last
            // matching title checked wins.
            selectedIndex = toneNames.indexOf(currentToneName);

            if(selectedIndex == -1){

                for (String tone : toneNames){


                    if(tone.equalsIgnoreCase("ReachMe")){

                        selectedIndex = toneNames.indexOf(tone);

                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return toneNames.size();
        }

        @Override
        public void onBindViewHolder(final ToneViewHolder holder, int pos) {

            holder.toneNameView.setText(toneNames.get(pos));
            // Every bound row sets its checked state explicitly, because a recycled holder keeps
            // the state of the row it showed before.
            if(selectedIndex == pos){

                holder.radioButton.setChecked(true);

            } else{

                holder.radioButton.setChecked(false);
            }

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Takes the holder's current adapter position and redraws all rows, so only
                    // the tapped row stays checked.
                    selectedIndex = holder.getAdapterPosition();

                    notifyDataSetChanged();

                }
            });



        }

        @Override
        public ToneViewHolder onCreateViewHolder(ViewGroup parent, int ttype) {
            // Inflated with a null parent, so the layout parameters of the row's root in the XML
            // are not applied.
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_list_item, null);
            ToneViewHolder holder = new ToneViewHolder(rowView);
            return holder;

        }
    }



    private static class ToneTouchListener implements RecyclerView.OnItemTouchListener {
        GestureDetector gestureDetector;
        private ToneSelectListener listener;

        public ToneTouchListener(Context context, ToneSelectListener listener){
            this.listener = listener;
            // The detector returns true only on a single tap-up, so drags and scrolls do not
            // select a tone.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }



        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View v = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            if (v != null && this.listener != null && gestureDetector.onTouchEvent(motionEvent)) {
                listener.onToneSelected(v, recyclerView.getChildLayoutPosition(v));
            }
            // Always returns false, so the touch continues to the rows, where the row click
            // listener still fires and updates the radio selection.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        public interface ToneSelectListener {
            public void onToneSelected(View v, int index);
        }
    }

}
