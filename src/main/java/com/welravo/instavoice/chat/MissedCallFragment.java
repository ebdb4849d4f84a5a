/*
 * Shows the missed-call list in a RecyclerView or, when the list is empty, one of several
 * empty-state panels chosen from the OTT start and end times and from whether the default phone
 * number's carrier is supported. Rows come from a snapshot held by ChatTilesDataManager.
 * loadMissedCallData rebuilds the adapter and the panel state, while updateMissedCallData reuses
 * an existing adapter that already holds rows. Both paths can hand pending missed-call ids to the
 * Engine through sendMissedCallRequest. The attached flag, set in onAttach and cleared in
 * onDetach, gates updateMissedCallData, and the view fields exist only after onCreateView has run
 * initViews.
 */
package com.welravo.instavoice.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.CallRatesActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.PurchaseStoreActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.ConversationAdapter;
import com.welravo.instavoice.adapter.CustomVoiceLinearLayoutManager;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.receiver.ReceiverMarker;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.util.ArrayList;

public class MissedCallFragment extends Fragment {

    private final String tag = MissedCallFragment.class.getSimpleName();

    public static ArrayList<ConversationBean> conversationList = new ArrayList<ConversationBean>();
    private RecyclerView missedCallList;
    private ConversationAdapter adapter;
    /**
     * Rows currently shown, replaced by each fresh snapshot or filter result and handed to the
     * adapter.
     */
    private ArrayList<BaseBean> missedCalls;
    private TextView errorText;
    private LinearLayout emptyMissedCallLayout;
    private TextView twitterDescText, twitterHandleText;
    private LinearLayout emptyTwitterLayout;
    private Button emptyButton;
    private LinearLayout networkMsgLayout;
    AppCompatTextView downMsgText;
    private ImageView emptyImage = null;
    public static boolean ignoreUpdates = false;
    public static ActionMode actionMode = null;
    /**
     * True only after a visible hint arrived while a view existed; onCreateView skips its own load
     * in that case, because the hint has already loaded.
     */
    boolean userVisible = false;
    private TextView emptyTitleText = null;
    private TextView emptyDescText = null;
    private TextView viewCallingRatesText = null;
    /**
     * Lets updateMissedCallData ignore calls that arrive while the fragment is not attached to a
     * context.
     */
    private boolean attached = false;
    /**
     * Empty listener object passed to every ConversationAdapter built in this fragment.
     */
    ReceiverMarker callStateListener = new ReceiverMarker() {
    };
    private ConversationBean selectedConversation = null;
    private CustomVoiceLinearLayoutManager layoutManager;

    public MissedCallFragment() {
        Engine.getInstance().getSettings().getFeatureFlags();
    }

    /**
     * Must run before any load, because loadMissedCallData and filterMissedCalls dereference these
     * views without null checks once missedCallList is set. setCallMessage runs last because it
     * needs downMsgText bound.
     */
    private void initViews(View contentView) {

        missedCallList = contentView.findViewById(R.id.misscall_recyclerView);
        errorText = contentView.findViewById(R.id.desplay_error_TV);
        emptyButton = contentView.findViewById(R.id.empty_button);
        emptyMissedCallLayout = contentView.findViewById(R.id.empty_lyt_mc_ll);
        emptyTwitterLayout = contentView.findViewById(R.id.empty_screen_twitter);
        twitterHandleText = contentView.findViewById(R.id.twitter_handle_text);
        twitterDescText = contentView.findViewById(R.id.twitter_desc);
        emptyImage = contentView.findViewById(R.id.empty_imageview);
        emptyTitleText = contentView.findViewById(R.id.empty_title_tv);
        emptyDescText = contentView.findViewById(R.id.empty_discription_tv);
        viewCallingRatesText = contentView.findViewById(R.id.view_calling_rates);
        downMsgText = contentView.findViewById(R.id.down_msg);
        LinearLayout ottMsgPlaceholder = contentView.findViewById(R.id.ott_down_msg_layout);
        networkMsgLayout = contentView.findViewById(R.id.network_msg);

        setCallMessage();
    }

    /**
     * Each of the two ranges gets three spans: a colour, bold style and an ActionClickableSpan,
     * type 1 for the first range and type 2 for the second. If call_msg is shorter than 145
     * characters, setSpan throws IndexOutOfBoundsException. Because setText comes after every
     * setSpan, downMsgText then keeps the text from the layout rather than a half-styled string.
     */
    private void setCallMessage() {
        String str = getString(R.string.call_msg);

        // Two fixed character ranges of call_msg become bold, coloured links
        try {
            SpannableString ss = new SpannableString(str);
            int color = ContextCompat.getColor(getActivity(), R.color.clickable);
            ss.setSpan(
                    new ForegroundColorSpan(color),
                    69,
                    83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    69,
                    83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(new ActionClickableSpan(1, str),
                    69,
                    83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(
                    new ForegroundColorSpan(color),
                    127,
                    145, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    127,
                    145, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(new ActionClickableSpan(2, str),
                    127,
                    145, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            downMsgText.setText(ss);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so
            // the links would be styled but inert.
            downMsgText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the existing snapshot without asking the manager to reload tiles first.
     */
    private void refreshMissedCalls() {
        loadMissedCallData(false);
    }

    /**
     * A null or empty id list does nothing. Otherwise the ids go into a ServiceRequest both as a
     * list and as a single joined string, are posted as engine event 1/16, and the notification
     * with id 777 is cancelled.
     */
    private void sendMissedCallRequest() {
        ArrayList<Long> missedCallIds = Engine.getInstance().getChatMessageController().getMissedCallIds();
        if (missedCallIds != null && missedCallIds.size() > 0) {
            ServiceRequest request = new ServiceRequest();
            request.messageList = missedCallIds;
            request.json = MessageUtil.joinIds(missedCallIds);
            Engine.getInstance().addEngineEvent(1, 16, request);
            Common.cancelNotification((Context) getActivity(), 777);
        }
    }

    // The network message is shown only while offline
    public void setNetworkMsgVisible(boolean isOnline) {
        // Before onCreateView the layout is null, so an early call is a no-op and onResume applies
        // the state later.
        if (networkMsgLayout != null) {
            if (!isOnline) {
                networkMsgLayout.setVisibility(View.VISIBLE);
            } else {
                networkMsgLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Falls back to a full load when there is no adapter or no rows, because only
     * loadMissedCallData builds the adapter and the empty panels. Otherwise it swaps a fresh
     * snapshot into the existing adapter. forcedRefresh true suppresses sending ids only on this
     * second path; the full load sends them whenever sortOrder is 0.
     */
    public void updateMissedCallData(boolean forcedRefresh) {
        if (!attached) return;
        if (adapter == null || missedCalls == null || missedCalls.size() == 0)
            refreshMissedCalls();
        else {
            missedCalls = ChatTilesDataManager.getInstance().getMissedCallSnapshot();
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().log(tag + "UpdateMissedCallData() : misscallArraylist : " + missedCalls);

            adapter.setItems(missedCalls);
            adapter.notifyDataSetChanged();
            if (!forcedRefresh) {
                sendMissedCallRequest();
            }
        }

    }

    public ProfileBean getProfile() {
        return Common.getProfileBean(selectedConversation);
    }


    /**
     * The selection is cleared only when the adapter has rows. The update then runs with
     * forcedRefresh false, so pending ids are sent on the reuse path.
     */
    public void clearSelectionAndUpdate() {
        if (adapter != null && missedCalls != null && missedCalls.size() != 0) {
            adapter.setSelectedMessageId(null);
        }
        updateMissedCallData(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        attached = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.missedcall_fragment, container,
                false);
        initViews(view);
        // The layout manager must be in place before the first load scrolls the list, and
        // getScrollPosition reads it.
        layoutManager = new CustomVoiceLinearLayoutManager(getActivity());
        missedCallList.setLayoutManager(layoutManager);

        if (!userVisible)
            refreshMissedCalls();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The offline banner is re-evaluated on every resume, since connectivity may have changed
        // while paused.
        setNetworkMsgVisible(Common.isDeviceOnline(WelravoApp.getAppContext()));
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Becoming visible with a live view reloads the rows and sends pending ids. Any other case,
     * including a visible hint that arrives before the view exists, clears userVisible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null && isVisibleToUser) {
            refreshMissedCalls();
            sendMissedCallRequest();
            userVisible = true;
        } else {
            userVisible = false;
        }
    }

    /**
     * Clears the text as well as hiding it, so a later VISIBLE call does not show a stale message.
     */
    public void hideError() {
        if (errorText != null) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        }
    }

    /**
     * With isRefreshed true the manager reloads tiles before the snapshot is taken. Views are
     * touched only once missedCallList exists. With no rows, the empty panel depends on the times:
     * both -1 leads to the carrier check; a start time other than -1 shows the buy/activate
     * message with that date (start wins when both are set); otherwise the end time shows the
     * activate message. With rows, a new adapter is built each time.
     */
    public void loadMissedCallData(boolean isRefreshed) {
        if (isRefreshed) {
            ChatTilesDataManager.getInstance().loadMissedCallTiles();
        }

        long startTime = Engine.getInstance().getSettings().getOttStartTime();
        long endTime = Engine.getInstance().getSettings().getOttEndTime();
        missedCalls = ChatTilesDataManager.getInstance().getMissedCallSnapshot();
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log(tag + "loadMissedcallData() missedcallArrayList: " + missedCalls);

        String callsTabTitle = HomeActivity.callsTabTitle;
        final PhoneNumberItem phNo = Common.getDefaultPhoneNumber(getContext());
        if (missedCallList != null) {
            Common.getVoicemailSupportFlags();
            if (missedCalls == null || missedCalls.size() == 0) {
                if (startTime == -1 && endTime == -1) {
                    // A missing default number or a supported carrier shows only the voicemail
                    // message. An unsupported carrier shows the carrier card with its
                    // share-on-Twitter link and purchase button.
                    if (phNo == null || phNo.isCarrierSupported()) {
                        missedCallList.setAdapter(null);
                        missedCallList.setVisibility(View.GONE);
                        emptyTwitterLayout.setVisibility(View.GONE);
                        emptyMissedCallLayout.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.drawable.ic_im_call);
                        twitterDescText.setVisibility(View.GONE);
                        emptyButton.setVisibility(View.GONE);
                        emptyTitleText.setVisibility(View.GONE);
                        emptyDescText.setVisibility(View.VISIBLE);
                        emptyDescText.setText(R.string.only_voicemail_supported_msg_for_mc);
                    } else {
                        missedCallList.setAdapter(null);
                        missedCallList.setVisibility(View.GONE);
                        emptyTitleText.setVisibility(View.GONE);
                        viewCallingRatesText.setVisibility(View.GONE);
                        emptyImage.setImageResource(R.drawable.ic_im_watch_later);
                        emptyMissedCallLayout.setVisibility(View.VISIBLE);
                        emptyButton.setText(getString(R.string.subs_reachme_number));
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyTwitterLayout.setVisibility(View.VISIBLE);
                        // Without the VN purchase flag, and when the network name matches none of
                        // the three placeholder carrier strings (compared case-insensitively), the
                        // button and description are hidden. Otherwise they keep whatever
                        // visibility they already had.
                        if (!Common.hasVnPurchaseFlag(Engine.getInstance().getSettings().getFeatureFlags())) {
                            if (!phNo.getNetworkName().equalsIgnoreCase(getResources().getString(R.string.unknown_carrier))
                                    && !phNo.getNetworkName().equalsIgnoreCase(getResources().getString(R.string.carrier_not_supported))
                                    && !phNo.getNetworkName().equalsIgnoreCase(getResources().getString(R.string.carrier_not_listed))) {
                                emptyButton.setVisibility(View.GONE);
                                emptyDescText.setVisibility(View.GONE);

                            }
                        }
                        // The carrier name fills the card only when a Twitter handle exists. With
                        // an empty handle the card uses "voiceapp" and the link reads the twitter
                        // label followed by "@voiceapp".
                        String carrierName = "";
                        String carrierHandle = phNo.getCarrierTwitterHandle();
                        if (!TextUtils.isEmpty(carrierHandle))
                            carrierName = phNo.getCarrier();

                        twitterDescText.setText(getString(R.string.carrier_not_supported_card_title,
                                phNo.getNetworkName(), phNo.getNetworkName(), !TextUtils.isEmpty(carrierHandle) ?
                                        carrierName :
                                        "voiceapp"));
                        String carrierHandleText = getString(R.string.twitter);
                        String carrierHandleFinal = carrierHandleText + (!TextUtils.isEmpty(carrierHandle) ? carrierHandle : "@voiceapp");

                        twitterHandleText.setText(carrierHandleFinal);
                        twitterHandleText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The message is built from the handle when present, replacing the
                                // literal word "handle". Failing that, it uses the carrier name in
                                // place of "%carrier", and failing that the unknown-carrier
                                // string.
                                String tweet_msg = "";
                                String carrierHandle = phNo.getCarrierTwitterHandle();
                                if (!TextUtils.isEmpty(carrierHandle)) {
                                    tweet_msg = getString(R.string.twitter_msg_handle).replace("handle", carrierHandle);
                                } else if (!TextUtils.isEmpty(phNo.getCarrier())) {
                                    tweet_msg = getString(R.string.twitter_msg).replace("%carrier", phNo.getCarrier());
                                } else {
                                    tweet_msg = getString(R.string.twitter_msg).replace("%carrier",
                                            getString(R.string.unknown_carrier));
                                }
                                if (!TextUtils.isEmpty(tweet_msg))
                                    Common.shareOnTwitter(getContext(), tweet_msg);
                            }
                        });
                        emptyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), PurchaseStoreActivity.class);
                                // Uses the same "child" extra as the first link in setCallMessage.
                                intent.putExtra("child", 0);
                                startActivity(intent);
                            }
                        });
                    }
                } else if (startTime != -1) {
                    // Only this branch sets a top margin on emptyDescText, and the end-time branch
                    // does not reset it.
                    final String message = getString(R.string.ott_buy_activate_msg);
                    String date = ReachMeCommonUtils.formatDateTime(startTime);
                    // Two line separators put a blank line between the voicemail notice and the
                    // activation message with its formatted date.
                    emptyDescText.setText(getString(R.string.only_voicemail_supported_msg_for_mc) + System.getProperty("line.separator")
                            + System.getProperty("line.separator") + message + " " + date);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyDescText.getLayoutParams();
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.ott_activate_msg_margin_top);
                    emptyDescText.setLayoutParams(params);
                    missedCallList.setAdapter(null);
                    missedCallList.setVisibility(View.GONE);
                    emptyTwitterLayout.setVisibility(View.GONE);
                    twitterDescText.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.GONE);
                    emptyTitleText.setVisibility(View.GONE);
                    emptyMissedCallLayout.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.ic_im_call);
                    emptyDescText.setVisibility(View.VISIBLE);
                } else if (endTime != -1) {
                    final String message = getString(R.string.ott_activate_msg);
                    String date = ReachMeCommonUtils.formatDateTime(endTime);
                    emptyDescText.setText(getString(R.string.only_voicemail_supported_msg_for_mc) + System.getProperty("line.separator")
                            + System.getProperty("line.separator") + message + " " + date);
                    missedCallList.setAdapter(null);
                    missedCallList.setVisibility(View.GONE);
                    emptyTwitterLayout.setVisibility(View.GONE);
                    twitterDescText.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.GONE);
                    emptyTitleText.setVisibility(View.GONE);
                    emptyMissedCallLayout.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.ic_im_call);
                    emptyDescText.setVisibility(View.VISIBLE);
                }
            } else {
                errorText.setVisibility(View.GONE);
                emptyMissedCallLayout.setVisibility(View.GONE);
                missedCallList.setVisibility(View.VISIBLE);

                // Each load replaces the adapter, so any selection from the previous adapter is
                // dropped and explicitly cleared.
                adapter = new ConversationAdapter(getActivity(), callStateListener, missedCalls);
                missedCallList.setAdapter(adapter);
                adapter.setSelectedMessageId(null);
                // In sort order 1, a pending eventCount is clamped to the last index and consumed
                // once. For example, eventCount 7 with 5 rows scrolls to 4 and then resets
                // eventCount to -1.
                if (Common.sortOrder == 1) {

                    if (Common.eventCount != -1) {
                        if (Common.eventCount >= missedCalls.size())
                            Common.eventCount = missedCalls.size() - 1;
                        missedCallList.scrollToPosition(Common.eventCount);
                        Common.eventCount = -1;
                    }
                }
                adapter.setSelectionManager(this);
            }
            // In sort order 0, ids are sent whether or not any rows were found.
            if (Common.sortOrder == 0)
                sendMissedCallRequest();
        }

    }

    /**
     * Does nothing when isAll is false and target is empty. A non-empty target wins over isAll and
     * shows the filtered tiles or the no-results text. isAll with an empty target restores the
     * full list through updateMissedCallData(false).
     */
    public void filterMissedCalls(boolean isAll, String target) {
        if (isAll || !TextUtils.isEmpty(target)) {
            if (!TextUtils.isEmpty(target)) {
                missedCalls = ChatTilesDataManager.getInstance().filterMissedCallTiles(target);
                if (missedCallList != null) {
                    if (missedCalls == null || missedCalls.size() == 0) {
                        missedCallList.setAdapter(null);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getResources().getString(R.string.no_search_item));
                    } else {
                        errorText.setVisibility(View.GONE);
                        adapter = new ConversationAdapter(getActivity(), callStateListener, missedCalls);
                        missedCallList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        adapter.setSelectionManager(this);
                    }
                }
            } else {
                updateMissedCallData(false);
            }
        }
    }

    /**
     * Returns lastPosition unchanged while it is still the first visible row. Otherwise it returns
     * the first fully visible row, which RecyclerView reports as NO_POSITION (-1) when none is.
     * Before onCreateView it returns -1.
     */
    public int getScrollPosition(int lastPosition) {
        if (layoutManager != null) {
            if (lastPosition == layoutManager.findFirstVisibleItemPosition())
                return lastPosition;
            else
                return layoutManager.findFirstCompletelyVisibleItemPosition();
        }
        return -1;
    }

    /**
     * Type 1 opens the purchase store with "child" 0, and any other type opens call rates.
     * updateDrawState removes the default underline, leaving colour to the ForegroundColorSpan.
     */
    class ActionClickableSpan extends ClickableSpan {
        int actionType;

        public ActionClickableSpan(int i, String str) {
            actionType = i;
        }

        @Override
        public void onClick(View widget) {
            String str = ((AppCompatTextView) widget).getText().toString();
            Intent intent = null;
            if (actionType == 1) {
                intent = new Intent(WelravoApp.getAppContext(), PurchaseStoreActivity.class);
                intent.putExtra("child", 0);
            } else {
                intent = new Intent(WelravoApp.getAppContext(), CallRatesActivity.class);
            }
            // Uses the fragment's startActivity, so the intent is launched from the host activity.
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
