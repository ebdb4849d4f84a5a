/*
 * Turns a list of message beans into chat rows for a ListView, giving each row one of twelve
 * layouts chosen from its content type, direction and message type. getView gets the type from
 * getItemViewType, then either inflates a row with a new view holder in its tag or reuses a
 * recycled row and clears its holder, and finally calls the bind method for that type. The binders
 * share helpers for bubbles, captions with read ticks, expandable text, transcripts and
 * missed-call rows. The static isSenderSide flag is set by every text, image, audio and location
 * binder before buildNameSpan reads it. Each tappable view gets the shared click and long-click
 * listeners, with the row position as its tag.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.logging.FileLogger;

import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.ImageJsonBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.viewholder.AudioSenderViewHolder;
import com.welravo.instavoice.viewholder.DaySeparatorViewHolder;
import com.welravo.instavoice.viewholder.GroupMessageViewHolder;
import com.welravo.instavoice.viewholder.ImageReceiverViewHolder;
import com.welravo.instavoice.viewholder.ImageSenderViewHolder;
import com.welravo.instavoice.viewholder.ReceiverTextViewHolder;
import com.welravo.instavoice.viewholder.TextSenderViewHolder;
import com.welravo.instavoice.viewholder.VoipCallViewHolder;
import com.welravo.instavoice.viewholder.VoipViewHolder;
import com.welravo.instavoice.viewholder.VoiceReceiverViewHolder;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import com.welravo.instavoice.views.CustomTextview;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Extends BaseAdapter directly, so row recycling depends on getViewTypeCount and getItemViewType
 * agreeing. Every list entry is cast to MessageBean when it is typed and bound.
 */
public class ConversationListAdapter extends BaseAdapter{
	
	/** The message list. */
	private ArrayList<BaseBean> messageList=null;
	/**
	 * Used for resources, colours and the LayoutInflater, and as the parent context for the
	 * ImageViews that addImageToGroup creates.
	 */
	private Context context=null;
	
	private LayoutInflater inflater=null;
	
	
	/**
	 * Pattern m:ss in UTC formats a millisecond count as elapsed time with no shift from the
	 * device zone: 65000 ms gives 1:05. Minutes wrap past 59, so 3,660,000 ms gives 1:00.
	 */
	private DateFormat timeFormat;
	/**
	 * One colour span instance that buildNameSpan reuses to highlight every group member name or
	 * number.
	 */
	private ForegroundColorSpan sp = null;
	/**
	 * The expand and collapse strings are stored as view tags. They record whether a text row was
	 * bound in its shortened form (expand) or its full form (collapse).
	 */
	private static String expandTag = "expand";
	private static String collapseTag = "collapse";


	/**
	 * Upper limit on the width of a multi-image wrapper. It comes from the constructor's
	 * min_view_width, so the initial value of 1 is always replaced before any bind.
	 */
	private int maxWidth = 1;
	/**
	 * Base pixel width of a single-image bubble. Sender rows add 10 px to it; receiver rows use it
	 * unchanged.
	 */
	private int imageWrapperWidth;

    
    /**
     * Shared by all image rows. The top params sit on the parent bottom with no margin. The bottom
     * params are raised by text_annotation_expanded_ht and are used when vbPostStatus is 1, the
     * same case in which the wrapper height grows by shared_img_wrapper_expanded_ht.
     */
    private RelativeLayout.LayoutParams topAnnotParams;
    private RelativeLayout.LayoutParams bottomAnnotParams;

	
    /**
     * Shared instances handed to many rows by the expand/collapse and missed-call binders. The
     * weighted params let a bubble take 0.85 of the spare width in a LinearLayout.
     */
    private LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.85f);
    private LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	
	
	/**
	 * The selected position. Flag to check the position of the selected item
	 */
	private int selectedPosition = -1;

	/**
	 * Copy of selectedPosition, refreshed at the start of every getView. The sender image and
	 * sender audio binders treat the value 4 as a separate case, with an orange bubble or duration
	 * colour and their own bar states.
	 */
	private int cachedSelection;
	/**
	 * The list item click listener. Checks the user action and perform required
	 * action.
	 */
	private View.OnClickListener itemClickListener = null;
	/**
	 * Both listeners come from the caller and are attached to nearly every tappable view. Because
	 * each view's tag holds its row position, one listener instance serves all rows.
	 */
	private View.OnLongClickListener itemLongClickListener = null;
	
	/**
	 * The activity's UI handler. It is handed to the voice bar when playback is running, both for
	 * the playing message and when other bars are reset.
	 */
	private Handler handler = null;
	
	/**
	 * Id of the message whose transcript should open. It is reloaded from the configuration in the
	 * constructor and again at every bindTranscript call, so a value set through setLastMediaId
	 * lasts only until the next audio row binds.
	 */
	private long lastMediaId=-1;
	/**
	 * Colours are resolved once in the constructor so that binds do not look them up again for
	 * every row.
	 */
	private final int dateColor;
	private final int textColor,durationColor;

	/**
	 * Debug output only. Every logging call below is guarded by Engine.DEBUG.
	 */
	private FileLogger logger=null;
	private String logTag="ConvListAdapter";
	
	/**
	 * Singleton that renders message bodies and image annotations into TextViews.
	 */
	private MessageTextFormatter textFormatter;

	/**
	 * Static, so all adapter instances share it. buildNameSpan adds a group member name only while
	 * it is false.
	 */
	public static boolean isSenderSide;//contains the value true if sender side view is being inflated, otherwise false.

	/**
	 * Caches layout params, colours and listeners for the binders. convActivity must not be null,
	 * because its uiHandler is read here.
	 */
	public ConversationListAdapter(Context context,ArrayList<BaseBean> messagesList,ArrayList<BaseBean> deletedMessages,int min_view_width,ConversationActivity convActivity,View.OnClickListener listClickListener,View.OnLongClickListener callHistoryListItemLongClickListener,int objectId){
		logger = new FileLogger();
		if (Engine.DEBUG) {
			logger.setTag(logTag);
		}
		this.context=context;
		this.messageList=messagesList;
		handler = convActivity.uiHandler;
		if (messageList != null && Engine.DEBUG)
			logger.debug("ConversationListAdapter() : mList size : " + messageList.size());

		this.context.getResources().getDimension(
				R.dimen.conversation_item_height);
		
		
		// Caps multi-image widths: four images of 100 px give 400, which is cut down when this
		// value is smaller.
		maxWidth = min_view_width;
		inflater = LayoutInflater.from(this.context);
		
		// The cast truncates the dimension to whole pixels, for example 180.6 becomes 180.
		imageWrapperWidth = (int) (this.context.getResources().getDimension(R.dimen.image_share_img_wrapper_width)
				);
		int textAnnotHeight = (int) (this.context.getResources().getDimension(R.dimen.text_annotation_height));
		
		// FILL_PARENT is the older name of MATCH_PARENT, so both annotation bars span the full
		// width of the wrapper.
		topAnnotParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				textAnnotHeight);
		bottomAnnotParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				textAnnotHeight);
		
		topAnnotParams.bottomMargin = 0;
		topAnnotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This margin lifts the bottom variant above the extra strip that linked (vbPostStatus 1)
        // images add to the wrapper height.
        bottomAnnotParams.bottomMargin = (int) (this.context.getResources().getDimension(R.dimen.text_annotation_expanded_ht));
        bottomAnnotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);



		if (Engine.DEBUG)
			logger.debug("ConversationListAdapter() : in constructor");
		
		// Resolved once through ContextCompat, which works on every API level, and reused by every
		// bind.
		dateColor = ContextCompat.getColor(this.context, R.color.date);
		textColor = ContextCompat.getColor(this.context, R.color.list_text_color);
		durationColor = ContextCompat.getColor(this.context, R.color.dur_txt_color_whitish);
		sp=new ForegroundColorSpan(ContextCompat.getColor(context,R.color.blue2));
		this.itemClickListener = listClickListener;
		this.itemLongClickListener = callHistoryListItemLongClickListener;
		cachedSelection = getSelectedPosition();
		// The initial value comes from the configuration; bindTranscript reads it again each time
		// it runs.
		lastMediaId = Engine.getInstance().getConfigurationReader().getTransMsgId();
		// The UTC zone is needed because a duration in milliseconds is formatted as if it were an
		// instant at the epoch.
		timeFormat = new SimpleDateFormat("m:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (Engine.DEBUG)
			logger.debug("ConversationListAdapter() : LIST_ITEM_CLICK_LISTENER : " + itemClickListener);
		
		textFormatter = MessageTextFormatter.getInstance();
	}

	/**
	 * Chooses the in-progress transcript icon. A null bean or a vsms message gets the generic
	 * icon, and a tel receiver gets the non-iv icon before direction is looked at. Otherwise flow
	 * s gives the sender icon, and r or vsms give the receiver icon. For example, receiverType tel
	 * with flow s still returns the non-iv icon.
	 */
	public static int getTranscribingIcon(MessageBean messageBean)
	{
		int rid = R.drawable.ic_transcribing;
		if(messageBean == null)
			return rid;
		if("vsms".equalsIgnoreCase(messageBean.messageType))
			return R.drawable.ic_transcribing;
		if("tel".equalsIgnoreCase(messageBean.receiverType))
			return R.drawable.ic_non_iv_transcribing;
		// Java's switch on a String throws NullPointerException for null, so messageFlow must be
		// set once the vsms and tel checks have passed. Any flow other than s, r or vsms keeps the
		// generic icon.
		String flow = messageBean.getMessageFlow();
		switch (flow) {
			case "s":
				rid = R.drawable.ic_sender_transcribing;
				break;
			case "r":
			case "vsms":
				rid = R.drawable.ic_reciever_transcribing;
				break;
		}
		return rid;
	}
		

	/**
	 * Shows the whole body for messages of 500 characters or fewer. Sent messages with subtype
	 * loc_share_disabled show the configured disabled-location text instead. The controls are
	 * tagged collapse and hidden.
	 */
	private void bindCollapsedText(ImageView imageView,TextView collapseHereTextView, TextView messageBodyTextView, MessageBean messageBean){
		String messageSubType=messageBean.getMessageSubType();
		if(messageSubType != null && messageSubType.equals("loc_share_disabled") && messageBean.messageFlow.equals("s")){
			// Clearing first removes the text a recycled view still holds; append alone would add
			// to it.
			messageBodyTextView.setText("");
			messageBodyTextView.append(ConfigurationReader.getLocationShareDisabledText(context));
		}else{
			textFormatter.setFormattedText(messageBodyTextView, messageBean.messageContent, context,messageBean);
		}

		// Tags and the collapse icon are set even though both views are hidden right after, so a
		// row's tag always matches the form it was bound in.
		imageView.setTag(collapseTag);
		collapseHereTextView.setTag(collapseTag);
		collapseHereTextView.setText(context.getResources().getString(R.string.inside_showless));
		imageView.setImageResource(R.drawable.icon_collapse);
		imageView.setVisibility(View.GONE);
		collapseHereTextView.setVisibility(View.GONE);
	}



	/**
	 * Returns the bubble background for a received message.
	 */
	private int getReceiverBubble(MessageBean messageBean){

		// Celebrity and vb messages get the orange bubble, mc the red one and everything else the
		// blue one, whatever messageReadCount is. messageType must not be null, because equals is
		// called on it.
		if(messageBean.messageReadCount!=0){
			if(messageBean.messageType.equals("celebrity") || "vb".equals(messageBean.messageType)){
				return R.drawable.receiver_orange_bubble;

			}
			else if(messageBean.messageType.equals("mc")){
				return R.drawable.receiver_red_bubble;
			}
			else
				return R.drawable.receiver_blue_bubble;
			}

		else {
			if(messageBean.messageType.equals("celebrity") || "vb".equals(messageBean.messageType)){
				return R.drawable.receiver_orange_bubble;
			}
			else if(messageBean.messageType.equals("mc")){
				return R.drawable.receiver_red_bubble;
				}
			else
				return R.drawable.receiver_blue_bubble;
			}
		}


	public int getSelectedPosition() {
		return selectedPosition;
	}


	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return messageList != null ?messageList.size():0;
	}


	@Override
	public Object getItem(int position) {
		// Unlike getCount, there is no null check here: it throws when the list is null or the
		// position is out of range.
		return messageList.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Ids are positions, so a message's id changes when entries are inserted above it.
		return position;
	}
	
	
	@Override
	public int getViewTypeCount() {
		// View types must lie between 0 and this count minus one. The constants below use 1 to 12,
		// so 13 covers them. A new type needs this number raised.
		return 13;
	}
	
	/**
	 * Row type ids returned by getItemViewType. getView compares against the same constants to
	 * choose a layout and a holder.
	 */
	private static final int SENDER_CONTENT_TYPE_TEXT = 1;
	private static final int RECEIVER_CONTENT_TYPE_TEXT = 2;
	private static final int SENDER_CONTENT_TYPE_IMAGE = 3;
	private static final int RECEIVER_CONTENT_TYPE_IMAGE = 4;
	private static final int SENDER_CONTENT_TYPE_AUDIO = 5;
	private static final int RECEIVER_CONTENT_TYPE_AUDIO = 6;
	private static final int SENDER_CONTENT_TYPE_LOCATION = 7;
	private static final int RECEIVER_CONTENT_TYPE_LOCATION = 8;
	private static final int CONTENT_TYPE_GROUP = 9;
	private static final int DAY_STICKER =10;
	private static final int RECEIVER_VOIP =11;
	private static final int SENDER_VOIP =12;



	/**
	 * Builds a new formatter on each call, using the default locale and time zone. In an English
	 * locale 14:05 becomes 2:05pm after lower-casing. Unboxing a null Long throws.
	 */
	public static String formatTime(Long timeMillis) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("h:mmaa");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		String time = mDateFormat.format(calendar.getTime());
		return time.toLowerCase();
	}

	@Override
	public int getItemViewType(int position) {
		
		// Each entry must be a MessageBean with a non-null messageContentType and messageFlow.
		// Otherwise the cast or the equals calls throw.
		MessageBean message=(MessageBean)messageList.get(position);
		String contentType=message.messageContentType;
		String direction=message.messageFlow;
		
		
		int returnType;
		// Text content: iv group events become group rows. Other text rows are split by direction
		// into location, VoIP and plain text.
		if(contentType.equals("t")){
			if("group_event".equals(message.messageSubType) && "iv".equals(message.messageType))
				// Group events of intervoice messages are shown as group event rows
					return CONTENT_TYPE_GROUP;
			else if(direction.equalsIgnoreCase("s")){
				// On the sending side isLocation is checked before the message type, and only
				// voip_out gives SENDER_VOIP.
				if(message.isLocation){
					returnType=SENDER_CONTENT_TYPE_LOCATION;
				}
				else if("voip_out".equals(message.messageType)){
					return SENDER_VOIP;
				}
				else {
					returnType=SENDER_CONTENT_TYPE_TEXT;
				}
			}else{
				// On the receiving side the location check also comes first. Both voip and
				// voip_out become RECEIVER_VOIP.
				if(message.isLocation){
					returnType=RECEIVER_CONTENT_TYPE_LOCATION;
				}
				else if("voip".equals(message.messageType)||"voip_out".equals(message.messageType)){
					if("s".equalsIgnoreCase(direction)){
						return SENDER_VOIP;
					}
					return RECEIVER_VOIP;
				}
				else {
					returnType=RECEIVER_CONTENT_TYPE_TEXT;
				}
			}
		}else if(contentType.equals("i")){
			if(direction.equalsIgnoreCase("s")){
				returnType=SENDER_CONTENT_TYPE_IMAGE;
			}else{
				returnType=RECEIVER_CONTENT_TYPE_IMAGE;
			}
		}else if(contentType.equals("a")){
			if(direction.equalsIgnoreCase("s")){
				returnType=SENDER_CONTENT_TYPE_AUDIO;
			}else{
				returnType=RECEIVER_CONTENT_TYPE_AUDIO;
			}
		}else if(contentType.equals("d")){
			returnType=DAY_STICKER;
		}
		else{
			// -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so these rows are never recycled.
			// getView gives them an empty FrameLayout.
			returnType=-1;
		}
	
		return returnType;
	}

	/**
	 * Binds the row view for the message at the given position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The type is computed first so that the cast of convertView to a holder matches. ListView
		// only hands back rows that were built for the same type.
		int contentType=getItemViewType(position);
		FrameLayout row;
		// Every row layout must have a FrameLayout root, because the recycled view is cast without
		// a check.
		row = (FrameLayout)convertView;
		// Refreshed on every row so that a setSelectedPosition call takes effect at the next
		// redraw.
		cachedSelection = getSelectedPosition();
		MessageBean messageBean = (MessageBean) messageList.get(position);
		// Each branch follows the same pattern. With no recycled row it inflates the layout,
		// builds a holder and stores it as the row tag. Otherwise it takes the holder from the tag
		// and clears it before binding.
		if(contentType==SENDER_CONTENT_TYPE_TEXT){

			TextSenderViewHolder holder=null;
			if (row == null) {
				// Inflating with a null parent drops the root's layout_* attributes, and the
				// ListView supplies default layout params.
				row = (FrameLayout)inflater
						.inflate(R.layout.conv_sender_text, null);
				holder =new TextSenderViewHolder(row, context);
				row.setTag(holder);
			}else{
				holder=(TextSenderViewHolder)row.getTag();
				holder.reset();
			}
			bindSenderText(messageBean, holder, position);

		}

		else if(contentType==RECEIVER_CONTENT_TYPE_TEXT){

            ReceiverTextViewHolder holder=null;
			if (row == null) {
				row = (FrameLayout) inflater.inflate(
						R.layout.conv_receiver_text, null);
                holder= new ReceiverTextViewHolder(row,context);
					row.setTag(holder);
				} else {
					holder = (ReceiverTextViewHolder) row.getTag();
					holder.clearViews();
				}
			bindReceiverText(messageBean,holder,position);
		}
		else if(contentType==RECEIVER_VOIP){
			VoipCallViewHolder holder=null;
			if (row == null) {
				row = (FrameLayout) inflater.inflate(
						R.layout.conv_receiver_voip, null);
				holder= new VoipCallViewHolder(row,context);
				row.setTag(holder);
			} else {
				holder = (VoipCallViewHolder) row.getTag();
				holder.clearViews();
			}
				bindReceiverVoip(messageBean, holder,position);
			}
		else if(contentType==SENDER_VOIP){
			VoipViewHolder holder=null;
			if (row == null) {
				row = (FrameLayout) inflater.inflate(
						R.layout.conv_sender_voip, null);
				holder= new VoipViewHolder(row,context);
				row.setTag(holder);
			} else {
				holder = (VoipViewHolder) row.getTag();
				holder.reset();
            }
			bindSenderVoip(messageBean, holder,position);
		}

		else if(contentType==SENDER_CONTENT_TYPE_IMAGE){
			ImageSenderViewHolder holder=null;
			if(row==null){
				row = (FrameLayout) inflater.inflate(R.layout.conv_sender_image, null);
				holder = new ImageSenderViewHolder(row, context);
				row.setTag(holder);

			}else{
				holder=(ImageSenderViewHolder)row.getTag();
				holder.reset();
			}
			bindSenderImage(messageBean,holder,position);
		}

		else if(contentType==RECEIVER_CONTENT_TYPE_IMAGE){

            ImageReceiverViewHolder holder=null;
			if(row==null){
				row = (FrameLayout) inflater.inflate(R.layout.conv_receiver_image, null);

				holder= new ImageReceiverViewHolder(row, context);
				row.setTag(holder);

			}else{
				holder=(ImageReceiverViewHolder)row.getTag();
				holder.clearViews();
			}
			
			bindReceiverImage(messageBean,holder,position);

		}
		else if(contentType==SENDER_CONTENT_TYPE_AUDIO){

			AudioSenderViewHolder holder=null;
			if(row==null){
				row = (FrameLayout) inflater.inflate(R.layout.conv_sender_audio, null);
				holder=new AudioSenderViewHolder(row, context);
				row.setTag(holder);

			}else{
				holder=(AudioSenderViewHolder)row.getTag();
				holder.reset();
			}
			
			bindSenderAudio(messageBean,holder,position);
		}

		else if(contentType==RECEIVER_CONTENT_TYPE_AUDIO){
			VoiceReceiverViewHolder holder=null;
			if(row==null){
				row = (FrameLayout) inflater.inflate(R.layout.conv_receiver_audio, null);

				holder=new VoiceReceiverViewHolder(row, context);
				row.setTag(holder);
			}else{
				holder=(VoiceReceiverViewHolder)row.getTag();
				holder.clearViews();
			}
			
			bindReceiverAudio(messageBean,holder,position);
		}

		else if(contentType==SENDER_CONTENT_TYPE_LOCATION){
			ImageSenderViewHolder holder=null;
			if(row==null){
				row = (FrameLayout) inflater.inflate(R.layout.conv_sender_image, null);
				holder=new ImageSenderViewHolder(row, context);
				row.setTag(holder);
			}else{
				holder=(ImageSenderViewHolder)row.getTag();
				holder.reset();
			}
			bindSenderLocation(messageBean, holder ,position);
		}
		

		else if(contentType==RECEIVER_CONTENT_TYPE_LOCATION){
			ImageReceiverViewHolder holder=null;
			if(row==null){
				row = (FrameLayout) inflater.inflate(R.layout.conv_receiver_image, null);
				holder= new ImageReceiverViewHolder(row, context);
				row.setTag(holder);

			}else{
				holder=(ImageReceiverViewHolder)row.getTag();
				holder.clearViews();
			}
			bindReceiverLocation(messageBean, holder, position);

		}
		
		else if(contentType==CONTENT_TYPE_GROUP){
				GroupMessageViewHolder holder=null;
				if(row==null){
					row = (FrameLayout) inflater.inflate(R.layout.conv_group_event, null);
					holder= new GroupMessageViewHolder(row);
					row.setTag(holder);

				}else{
					holder=(GroupMessageViewHolder)row.getTag();
					holder.clearText();
				}
				bindGroupEvent(messageBean, holder);
		}
		else if(contentType==DAY_STICKER){
			DaySeparatorViewHolder holder=null;
			if(row==null){
				row = (FrameLayout)inflater.inflate(R.layout.conv_day_stciker, null);
				holder= new DaySeparatorViewHolder(row,context);
				row.setTag(holder);
			}else{
				holder=(DaySeparatorViewHolder)row.getTag();
			}
			bindDaySticker(messageBean, holder);
		}
		else if(row == null){
			// Rows of an unknown content type get an empty placeholder.
			row = new FrameLayout(context);
		}
		
		
	// Runs for every row, so a recycled row that was highlighted before is made transparent again.
	// Membership is tested against the activity's static selectedMessages list.
	if(row != null ){	
		/* Check for any item in selected messages list and reset the color on views*/
		if ((ConversationActivity.selectedMessages.size() > 0) && ConversationActivity.selectedMessages.contains(messageBean)) {
			// Context.getColor(int) exists from API 23 on; older versions go through
			// ContextCompat.
			if (Build.VERSION.SDK_INT >= 23) {
				row.setBackgroundColor(context.getColor(R.color.progressbar));
			} else {
				row.setBackgroundColor(ContextCompat.getColor(context, R.color.progressbar));
			}
		} else {
			row.setBackgroundColor(Color.TRANSPARENT);
		}
	}	
		return row;
	}

	/**
	 * Only swaps the reference. The ListView redraws once the caller calls notifyDataSetChanged.
	 */
	public void setMessages(ArrayList<BaseBean> messageList){
		this.messageList=messageList;
	}



	/**
	 * Uses 500 characters as the limit. A 650-character body shows its first 500 characters plus
	 * ..., with a show-more control. A body of exactly 500 is shown in full. A null body returns
	 * and leaves the views as they were.
	 */
	private void bindExpandableText(ImageView arrowImage,TextView expandHereTextView,TextView messageBodyTextView,MessageBean messageBean){
		String messageBody=messageBean.messageContent;
		if(messageBody==null)
			return;
		if(messageBody.length()>500){
			bindExpandedText(arrowImage, expandHereTextView, messageBodyTextView, messageBean);
		}else{
			bindCollapsedText(arrowImage, expandHereTextView, messageBodyTextView, messageBean);
		}
	}

	/**
	 * Makes the arrow and label visible and tags them expand, then renders the shortened body
	 * through the same formatter as full bodies.
	 */
	private void bindExpandedText(ImageView arrowImage,TextView expandHereTextView,TextView messageBodyTextView,MessageBean messageBean){
		arrowImage.setVisibility(View.VISIBLE);
		expandHereTextView.setVisibility(View.VISIBLE);
		arrowImage.setTag(expandTag);
		expandHereTextView.setTag(expandTag);
		arrowImage.setImageResource(R.drawable.icon_expand);
		expandHereTextView.setText(context.getResources().getString(R.string.inside_showmore));
		// Always 503 characters: 500 from the body plus the three dots.
		String collapsedMsgBody = messageBean.messageContent.substring(0, 500) + "...";
		textFormatter.setFormattedText(messageBodyTextView, collapsedMsgBody, context, messageBean);
	}

	/**
	 * Puts callToNum in front, separated by a comma with no space: 5550100 and 9:41 am give
	 * 5550100,9:41 am. A null or empty number leaves the text as it is.
	 */
	private String prefixSenderName(MessageBean messageBean,String msg){
		// adding the called number
		if (!TextUtils.isEmpty(messageBean.callToNum)) {
			msg = messageBean.callToNum + "," + msg;
		}
		return msg;
	}
	/**
	 * Binds a sent image row. It picks the bubble, parses the image JSON, and shows one image or a
	 * grid with download state. It then sizes the wrapper, fills the text and audio annotations,
	 * and sets the caption with ticks or a timer.
	 */
	private void bindSenderImage(MessageBean messageBean, ImageSenderViewHolder holder, int position){
		isSenderSide = true;
		if (holder.shareWrapper != null)
			holder.shareWrapper.removeAllViews();//In case of recycling we need to remove the previous views.
		// Defaults used if parsing throws: listSize then stays 0, and the sizing below takes the
		// multi-image branch with a wrapper width of 0.
		int imageHeight = -1, imageWidth = -1, listSize = 0;
		String audioPath = null;
		try {
			holder.imageWrapper.setTag(position);
			holder.imageWrapper.setOnClickListener(itemClickListener);
			holder.imageWrapper.setOnLongClickListener(itemLongClickListener);
			// Bubble order: a cachedSelection of 4 gives orange. A tel receiver gives gray with
			// reduced padding. Otherwise mc gives red and everything else green.
			if(cachedSelection == 4){
				setGroupBackground(holder.imageWrapper, R.drawable.sender_orange_bubble);}
			else if("tel".equalsIgnoreCase(messageBean.getReceiverType())){
					setGroupBackground(holder.imageWrapper, R.drawable.sender_gray_bubble);
					padMessageLayout(holder.imageWrapper);
				}
			else{
			 if ("mc".equals(messageBean.messageType))
				setGroupBackground(holder.imageWrapper, R.drawable.sender_red_bubble);
			 else
				setGroupBackground(holder.imageWrapper, R.drawable.sender_green_bubble);
				}
			 holder.downloadIcon.setVisibility(View.GONE);
				
				// The parsed content holds the list of image details and an optional audio
				// annotation path.
				ImageJsonBean imageJsonBean = Engine.getInstance().getPresence().parseImageJson(messageBean.messageContent);
				ArrayList<ImageDetailBean> imageDetailBean = imageJsonBean.getImageDetailBean();
				audioPath=imageJsonBean.getAudioPath();
				listSize = imageDetailBean.size();
				// Single image: the row's own ImageView is shown and the grid is hidden.
				if(listSize ==1){
					holder.image.setVisibility(View.VISIBLE);
					holder.multiImageList.setVisibility(View.GONE);
					ImageDetailBean bean = imageDetailBean.get(0);
					imageWidth = bean.width;
					imageHeight = bean.height;
					Common.setProgressVisible(holder.downloadProgress, false);
					// Saved or original images are loaded from their thumbnail. A missing
					// thumbnail is created first, and an OutOfMemoryError while creating it is
					// ignored so the load still runs.
					if (bean.isSaved
							|| bean.isOriginal) {
						if (!bean.hasThumbnail) {
							try {
								Common.createThumbnail2(bean.originalPath);
							} catch (OutOfMemoryError ee) {
							}
						}
						Common.loadImageIntoView(bean.thumbPath, holder.image, null);
					} else{
						String thumb = bean.thumbPath;
						String imgRelativePath = bean.relativePath;
						long origSize = 0;
						if (bean.originalSize != null) {
							// A non-numeric size throws here. The outer Throwable catch then skips
							// everything up to the sizing code.
							origSize = Long.parseLong(bean.originalSize);
						}
						// The image may be in external storage or in the media directory, under
						// the same relative path.
						File localFile = new File(Common.getExternalStorageDir(), imgRelativePath);
						File mediaPathfile = new File(Common.getMediaDir(),imgRelativePath);
						// Deletes an incomplete copy in the media directory. Example: origSize
						// 2,048,000 and a file of 1,000,000 bytes not listed in cachedStringList
						// gets deleted, and a zero-length file is deleted too. Paths listed in
						// cachedStringList are kept, because the next branches treat them as still
						// downloading.
						if (mediaPathfile.exists()
								&& (!Common.cachedStringList
								.contains(imgRelativePath))
								&& ((origSize != 0 && mediaPathfile.length() < origSize) || (mediaPathfile
								.length() == 0))) {
							mediaPathfile.delete();
						}
						// No copy in either place and no download under way: the thumbnail gets a
						// download icon on top.
						if (!localFile.exists()&& !mediaPathfile.exists() && !Common.cachedStringList.contains(imgRelativePath)) {
							if (Engine.DEBUG)
								logger.debug("Image details Sender side image donot exists "
										+ imgRelativePath);
							
							holder.downloadIcon.setVisibility(View.VISIBLE);
							holder.downloadIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.iv_download,context));
							Common.loadImageIntoView(thumb, holder.image, null);
							
						}else if(origSize>0 && (mediaPathfile.length() > 0 && mediaPathfile.length() < origSize) || (Common.cachedStringList.contains(imgRelativePath))){
							// will update progress bar here
							if (Engine.DEBUG) {
									logger.debug("Image details Sender side image exists and still downloading "+ imgRelativePath);
							}
							Common.setProgressVisible(holder.downloadProgress, true);
							Common.loadImageIntoView(thumb, holder.image, null);
							
						}else {
							holder.downloadIcon.setVisibility(View.GONE);
							if(Common.cachedStringList.contains(imgRelativePath)){
								Common.cachedStringList.remove(imgRelativePath);
							}
							
							Common.setProgressVisible(holder.downloadProgress, false);
							if (Engine.DEBUG)
								logger.debug("Image details Sender side image exists " + imgRelativePath);
							// A thumbnail of at least 3 KB (3072 bytes) is loaded as it is.
							File f = new File(thumb);
							if (f.exists() && f.length() >= 3* 1024) {
								if (Engine.DEBUG)
									logger.debug("Image details Sender side thumbnail exists "	+ imgRelativePath);
									Common.loadImageIntoView(thumb, holder.image, null);
							} else {
								// needsThumbnail is true when the thumbnail is missing or no side
								// is above 51 px. Then the full image is decoded instead, from the
								// media directory or, if it is not there, from external storage.
								boolean status = needsThumbnail(f);
								if (Engine.DEBUG)
									logger.debug("Image details Sender side thumbnail not exists or size < 3kb"+ imgRelativePath + " createThumb status "+ status);
								if(status ==false){
									if (Engine.DEBUG){
										logger.debug("Image details Sender side thumbnail "+ thumb);}
										Common.loadImageIntoView(thumb, holder.image, null);
									}
								else{
									String tempPath = Common.getMediaDir()+ "/"+ imgRelativePath;
									if (!new File(tempPath).exists()) {
										tempPath = Common.getExternalStorageDir()+ "/"+ imgRelativePath;
									}
									Bitmap bitmap = null;
									try {
										// An OutOfMemoryError leaves bitmap null, so the code
										// falls back to loading the thumbnail path.
										bitmap = Common.decodeFileWithRetry(tempPath);
									} catch (OutOfMemoryError ee) {
		
									}
									if (bitmap != null) {
		
										holder.image.setImageBitmap(bitmap);
										if (holder.downloadIcon
												.getVisibility() == View.VISIBLE)
											holder.downloadIcon
													.setVisibility(View.GONE);
										if (holder.downloadProgress
												.getVisibility() == View.VISIBLE)
											Common.setProgressVisible(holder.downloadProgress,
													false);
									} else {
										Common.loadImageIntoView(thumb, holder.image, null);
									}
								}
							}
						}
						if (Engine.DEBUG)
							logger.debug("Image details Thumbnail origSize" + origSize + " fileSize " + mediaPathfile.length());
						if (Engine.DEBUG)
							logger.debug("Image details Thumbnail " + thumb);
					}

					// The position tag and listeners go on the image itself as well as the
					// wrapper, so a tap on either one reaches the listener.
					holder.image.setTag(position);
					holder.image.setOnClickListener(itemClickListener);
					holder.image.setOnLongClickListener(itemLongClickListener);
				}// end of single image
				else{
				// Several images: the single ImageView is hidden and a grid adapter shows the
				// thumbnails.
				holder.image.setVisibility(View.GONE);
				holder.multiImageList.setVisibility(View.VISIBLE);
				if(Engine.DEBUG){
					logger.debug("Multiple Image Bean size "+listSize);
				}
				ArrayList<String> thumbs = new ArrayList<String>();
				// Flag -1 means all images are present, 1 means at least one download is in
				// cachedStringList, and 2 means a file is missing. 1 wins: a 2 set earlier is
				// replaced by a later 1, and a later missing file does not replace a 1. So
				// [missing, downloading] and [downloading, missing] both end at 1.
				int flag = -1;
				
				for (ImageDetailBean bean : imageDetailBean) {
					
					boolean svd = bean.isSaved;
					// Only images that are neither saved nor original are checked on disk. Present
					// files without a thumbnail get one created.
					if (!svd && !bean.isOriginal) {
						String imgRelativePath = bean.relativePath;
						holder.downloadIcon.setVisibility(View.GONE);
						
						File localFile = new File(Common.getExternalStorageDir(), imgRelativePath);
						File mediaPathfile = new File(Common.getMediaDir(),	imgRelativePath);
						
						if (Common.cachedStringList.contains(imgRelativePath)) {
							flag = 1;
						} else if (localFile.exists() || mediaPathfile.exists()) {
							Common.setProgressVisible(holder.downloadProgress, false);
							if (!bean.hasThumbnail) {
								if (localFile.exists())
									Common.createThumbnail2(localFile.getPath());
								else
									Common.createThumbnail2(mediaPathfile.getPath());
							}

						} else {

							if (flag == -1) {
								flag = 2;
							}
						}
					}
					// Paths are added only for beans flagged original or with a thumbnail, so the
					// grid can receive fewer paths than listSize.
					if (bean.isOriginal||bean.hasThumbnail) {
						thumbs.add(bean.thumbPath);
					}
					
				}
				// A download in progress shows the progress bar, a missing file shows the download
				// icon, and otherwise both are hidden.
				if (flag == 1) {
					
					Common.setProgressVisible(holder.downloadProgress, true);
					if(holder.downloadIcon.getVisibility() == View.VISIBLE)
						holder.downloadIcon.setVisibility(View.GONE);
				}else if (flag == 2) {
					// now set the download icon
					
					if (holder.downloadIcon.getVisibility() == View.GONE ||holder.downloadIcon.getVisibility() == View.INVISIBLE) {
						holder.downloadIcon.setVisibility(View.VISIBLE);
						holder.downloadIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.iv_download,
														context));
						
					}
				}else {
					Common.setProgressVisible(holder.downloadProgress, false);
					if (holder.downloadIcon.getVisibility() == View.VISIBLE)
						holder.downloadIcon.setVisibility(View.GONE);
				}
				
				holder.multiImageList.setOnLongClickListener(itemLongClickListener);
				holder.multiImageList.setTag(position);
				// A new grid adapter is built on every bind from the thumbnail paths collected
				// above.
				ConversationMultiImageAdapter adp = new ConversationMultiImageAdapter(context,thumbs, itemClickListener,itemLongClickListener, 2,position);
				holder.multiImageList.setAdapter(adp);
			}//Multiple Image Views created
			// The download icon carries the position so a tap can find the message to fetch.
			holder.downloadIcon.setOnClickListener(itemClickListener);
			holder.downloadIcon.setTag(position);
		}catch (Throwable t) {
			if (Engine.DEBUG)
				logger.error("getView() : throwable caught " + t);
		}

		int forwardImage = messageBean.forwardmsgStatus;
		Engine.getInstance().getConfigurationReader().isBlurEnabled();
	
		// A vbPostStatus of 1 adds height to the wrapper, moves the annotation bar up, and adds
		// the blog icon at the end.
		boolean link = 1 == messageBean.vbPostStatus;
		if(!TextUtils.isEmpty(messageBean.messageSubType)){
			String subType = messageBean.messageSubType;
		}

		// Example for one image: if getScaledHeight returns 300, shared_img_wrapper_expanded_ht is
		// 40 and the audio dimension is 48, a linked image with audio gets a 300 px image inside a
		// 388 px wrapper.
		if(listSize ==1){
				holder.imageWrapper.getLayoutParams().width =
						imageWrapperWidth+10;
				holder.image.getLayoutParams().width=imageWrapperWidth+10;
				if (Engine.DEBUG)
					logger.debug("Image Sender Height "+imageHeight + " Width "+imageWidth);
				int calculatedHeight = Engine.getInstance().getPresence().getScaledHeight(imageHeight, imageWidth, imageWrapperWidth);
				
				holder.image.getLayoutParams().height=calculatedHeight;

					if(link==true){
							calculatedHeight=calculatedHeight + (int)(context.getResources().getDimension(R.dimen.shared_img_wrapper_expanded_ht));
					}
					if(audioPath != null){
							calculatedHeight= calculatedHeight+(int)(context.getResources().getDimension(R.dimen.multi_image_width_with_audio));
							 }

					holder.imageWrapper.getLayoutParams().height = calculatedHeight;
		}else{
			// Multi-image height starts at multiple_image_height and grows by the same link and
			// audio extras. Width is the per-image width times the count: 4 × 100 = 400, and if
			// maxWidth is 360 it becomes 360 minus the padding dimension.
			int minimum = (int)context.getResources().getDimension(R.dimen.multiple_image_height);
			int width=(int)context.getResources().getDimension(R.dimen.multiple_image_width);
			
			if(link== true){
				minimum=minimum+(int)(context.getResources().getDimension(R.dimen.shared_img_wrapper_expanded_ht));
			}
			if(audioPath !=null){
				minimum=minimum+(int)(context.getResources().getDimension(R.dimen.multi_image_width_with_audio));
	
		 }
		holder.imageWrapper.getLayoutParams().height = minimum;
		width = width * listSize;
		if(width>maxWidth){
			// will have to do adjustment
			width= maxWidth - (int)(context.getResources().getDimension(R.dimen.multiple_image_width_padding));
		}
		holder.imageWrapper.getLayoutParams().width = width;
		 }
		// Hidden first so a recycled row does not keep an old annotation. The text is then
		// rendered only when the message has one.
		holder.imageAnnotation.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(messageBean.annotation)) {
				holder.annotationsLayout.setVisibility(View.VISIBLE);
				textFormatter.setFormattedText(holder.imageAnnotation, messageBean.annotation, context,messageBean);
				holder.imageAnnotation.setVisibility(View.VISIBLE);
				if(link==true){
					
					holder.annotationsLayout.setLayoutParams(bottomAnnotParams);
				}else{	
					holder.annotationsLayout.setLayoutParams(topAnnotParams);
	
				}
				if(listSize>1){
					// In a grid the text annotation gets a fixed height from
					// multi_image_text_annot_height.
					holder.imageAnnotation.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.multi_image_text_annot_height);
				}
				

			holder.imageAnnotation.setOnLongClickListener(itemLongClickListener);
			holder.imageAnnotation.setTag(position);
		} else {
			holder.imageAnnotation.setVisibility(View.GONE);
		}
		// Hidden first, then shown with its own click listener when the JSON gives an audio path.
		holder.audioAnnotationLayout.setVisibility(View.GONE);
		if(audioPath!=null){
			holder.annotationsLayout.setVisibility(View.VISIBLE);
			holder.audioAnnotationLayout.setVisibility(View.VISIBLE);
			holder.audioAnnotationLayout.setOnClickListener(itemClickListener);
			holder.playAnnotationIcon.setVisibility(View.GONE);

			// A running audio download takes precedence over play state. The stop icon appears
			// only when this message id equals Common.cachedId.
			if (Common.pendingMsgIds
					.contains(messageBean.getMessageId())) {
				holder.playAnnotationIcon.setVisibility(View.GONE);
				holder.audioDownloadProgress.setVisibility(View.VISIBLE);
			} else if(Common.cachedId==messageBean.messageId){
				holder.playAnnotationIcon.setVisibility(View.VISIBLE);
				holder.playAnnotationIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.stop_annot, context));
			}else{
				holder.playAnnotationIcon.setVisibility(View.VISIBLE);
				holder.playAnnotationIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.play_annot, context));
				holder.audioDownloadProgress.setVisibility(View.GONE);
			}
		
			// The duration comes from the message bean, not from the audio file.
			holder.audioDurationText.setText(Common.formatDuration(messageBean.getDuration()));
			if(link==true){
				
				holder.annotationsLayout.setLayoutParams(bottomAnnotParams);
			}else{	
				holder.annotationsLayout.setLayoutParams(topAnnotParams);

			}
		}else{
			holder.audioAnnotationLayout.setVisibility(View.GONE);
	}
	
		// Tags are set even when the annotation is hidden, so the views always point at the row
		// they were last bound to.
		holder.audioAnnotationLayout.setTag(position);
		holder.playAnnotationIcon.setTag(position);
		holder.audioDurationText.setTag(position);
		// The caption is the message time, preceded by the location name and a comma when there is
		// one.
		String captionText = DateTimeUtils.getTimeString(messageBean.messageDate);

		String locationName = messageBean.locationName;
		if (!TextUtils.isEmpty(locationName)) {
			captionText = locationName + ", " + captionText;
		}
		holder.primaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		// State 0 shows read ticks: a gray single tick while unread or for group receivers, a
		// green double tick once read. Any other state shows a timer icon.
		if (messageBean.messageState == 0) {
			holder.primaryText.setText(captionText + " ");
			holder.primaryText.setTextColor(dateColor);
			if (messageBean.messageReadCount == 0) {
				holder.primaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_single_tick_gray, 0);
			} else {

				if(messageBean.receiverType.equals("g")){
					holder.primaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_single_tick_gray, 0);
				}else{
					holder.primaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_double_tick_green, 0);
					}
			}
		} else {
			holder.primaryText.setText(captionText + " ");
			holder.primaryText.setTextColor(dateColor);
			holder.primaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_timer, 0);
		}
		// shareWrapper was emptied at the start, so only one blog icon is added.
		if(messageBean.vbPostStatus==1){
			addImageToGroup(R.drawable.blogs_orange, holder.shareWrapper);
		}

	}

	/**
	 * Binds a received image row. It works like the sender version, but the bubble depends only on
	 * message type, a null image list is allowed, and a celebrity message never has its image file
	 * deleted.
	 */
	private void bindReceiverImage(final MessageBean messageBean, ImageReceiverViewHolder holder, int position){

		isSenderSide = false;
		
		if(holder.shareWrapper!=null){
			holder.shareWrapper.removeAllViews();//In case of recycling we need to remove the previous views.
		}

		holder.imageWrapper.setTag(position);
		holder.imageWrapper.setOnClickListener(itemClickListener);
		holder.imageWrapper.setOnLongClickListener(itemLongClickListener);

			// Receiver bubbles ignore cachedSelection and read counts and use the type mapping in
			// getReceiverBubbleIcon.
			setGroupBackground(holder.imageWrapper,getReceiverBubbleIcon(messageBean));
			ImageJsonBean imageJsonBean = Engine.getInstance().getPresence().parseImageJson(messageBean.messageContent);
			ArrayList<ImageDetailBean> imageDetailBean = imageJsonBean.getImageDetailBean();
			String audioPath=imageJsonBean.getAudioPath();
			// A null list counts as 0 images. Neither image branch runs, and sizing goes through
			// the multi-image branch with a width of 0.
			int listSize = imageDetailBean != null ? imageDetailBean.size() : 0;

		int imageWidth = -1;
		int imageHeight;

		if(listSize ==1){

			ImageDetailBean bean = imageDetailBean.get(0);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.multiImageAdapter.setVisibility(View.GONE);
			imageWidth = bean.width;
			imageHeight = bean.height;
			String thumb = bean.thumbPath;
			String imgRelativePath = bean.relativePath;
			String origin = bean.originalSize;
			long origSize = 0;
			// An unparsable size falls back to 0, which turns off both size comparisons below.
			if (origin != null) {
				try {
					origSize = Long.parseLong(origin);
				} catch (NumberFormatException e) {
					origSize = 0;
				}
			}
			if (Engine.DEBUG)
				logger.debug("Image details in ConversationListAdapter "+ imgRelativePath + " " + thumb);
				if (imgRelativePath != null) {
					// External storage comes first; the media directory is used only when no file
					// is found there.
					File file = new File(Common.getExternalStorageDir(), imgRelativePath);
					if (!file.exists()) {
						file = new File(Common.getMediaDir(), imgRelativePath);
					}
					holder.downloadIcon.setVisibility(View.GONE);
					// Deletes a copy that is shorter than origSize or empty, unless a download is
					// listed or the message is celebrity.
					if (file.exists()
							&& (!Common.cachedStringList
							.contains(imgRelativePath))
							&& ((origSize != 0 && file.length() < origSize) || (file
							.length() == 0))
							&& (!messageBean.messageType.equals("celebrity")))
						file.delete();
					Common.setProgressVisible(holder.downloadProgress, false);
					// Nothing on disk and no download under way: the download icon goes over the
					// thumbnail.
					if (!file.exists() && !Common.cachedStringList.contains(imgRelativePath)) {
						if (Engine.DEBUG)
							logger.debug("Image details Receiver side image donot exists "
									+ imgRelativePath);
						
						holder.downloadIcon.setVisibility(View.VISIBLE);
						holder.downloadIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.iv_download,context));
						Common.loadImageIntoView(thumb, holder.imageView, null);
						
					}else if((!messageBean.messageType.equals("celebrity")) && 
							(origSize>0  && file.length() < origSize ) || Common.cachedStringList.contains(imgRelativePath)){
						// will update progress bar here
						if (Engine.DEBUG) {
								logger.debug("Image details Receiver side image exists and still downloading "+ imgRelativePath);
						}
						// Reached for (non-celebrity and origSize > 0 and the file is shorter) or
						// a path in cachedStringList. Because && binds tighter than ||, a listed
						// download shows progress even for celebrity messages.
						Common.setProgressVisible(holder.downloadProgress, true);
								Common.loadImageIntoView(thumb, holder.imageView, null);
						
					}else {
						File f = new File(thumb);
						if(Common.cachedStringList.contains(imgRelativePath)){
							Common.cachedStringList.remove(imgRelativePath);
						}
						holder.downloadIcon.setVisibility(View.GONE);
						
						Common.setProgressVisible(holder.downloadProgress, false);
						if (Engine.DEBUG)
							logger.debug("Image details Receiver side image exists " + imgRelativePath);
						
						// A thumbnail larger than the original is deleted. After that f does not
						// exist, needsThumbnail returns true, and the image is decoded in full.
						if(f.exists() && file.exists() && (f.length()>file.length())){
							if (Engine.DEBUG)
								logger.debug("Image details Receiver side image thumbnail size " + f.length());
							if (Engine.DEBUG)
								logger.debug("Image details Receiver side image original image size " + file.length());
							
							f.delete();
						}

						// The same 3 KB rule as on the sender side.
						if (f.exists() && f.length() >= 3* 1024) {
							if (Engine.DEBUG)
								logger.debug("Image details thumbnail exists "	+ f.length());
								if (Engine.DEBUG)
										logger.debug("Image details thumbnail filepath "	+ thumb);
								Common.loadImageIntoView(thumb, holder.imageView, null);
						} else {
								// Exceptions during the check or the decode are ignored, and the
								// view keeps whatever image it held.
								try {
									boolean status = needsThumbnail(f);
									if (Engine.DEBUG)
										logger.debug("Image details thumbnail status "+status);
									if(status){
										if (Engine.DEBUG){
											logger.debug("Image details thumbnail donot exists");
										}
										// Decodes only from the media directory, even when the
										// file was found in external storage.
										Bitmap bitmap = Common.decodeFileWithRetry(Common.getMediaDir()+ "/"+ imgRelativePath);
										if (bitmap != null) {
											if (Engine.DEBUG)
												logger.debug("Image details thumbnail not null");
											holder.imageView.setImageBitmap(bitmap);
											if (holder.downloadIcon
													.getVisibility() == View.VISIBLE)
												holder.downloadIcon
														.setVisibility(View.GONE);
											if (holder.downloadProgress
													.getVisibility() == View.VISIBLE)
												Common.setProgressVisible(holder.downloadProgress,false);
										} else {
											Common.loadImageIntoView(thumb, holder.imageView,null);
										}
									}
									else{
										Common.loadImageIntoView(thumb, holder.imageView, null);
									}
								} catch (Exception ee) {

								}
						}
					}
				}

			holder.imageView.setTag(position);
			holder.imageView.setOnClickListener(itemClickListener);
			holder.imageView.setOnLongClickListener(itemLongClickListener);
		}else {
		// Grid of images. Only the media directory is checked here, and a thumbnail is created for
		// files that have none.
		if(listSize >1){
		holder.imageView.setVisibility(View.GONE);
		holder.multiImageAdapter.setVisibility(View.VISIBLE);

		ArrayList<String> thumbpaths = new ArrayList<String>();
		// Same flag rules as the sender grid: 1 for a listed download wins over 2 for a missing
		// file.
		int flag = -1;
		for (ImageDetailBean bean : imageDetailBean) {
			if (bean.isOriginal||bean.hasThumbnail) {
				thumbpaths.add(bean.thumbPath);
			}
			
			String imgRelativePath = bean.relativePath;
			holder.downloadIcon.setVisibility(View.GONE);
			File mediaPathFile = new File(Common.getMediaDir(),imgRelativePath);

			if (Common.cachedStringList.contains(imgRelativePath)) {
				flag = 1;
				continue;
			}
			if (!mediaPathFile.exists()) {
				if (flag == -1) {
					flag = 2;
				}
				continue;
			}
			Common.setProgressVisible(holder.downloadProgress, false);
			if (!bean.hasThumbnail) {
				Common.createThumbnail2(mediaPathFile.getPath());
			}

		}
		if (flag == 1) {
			Common.setProgressVisible(holder.downloadProgress, true);
			if(holder.downloadIcon.getVisibility() == View.VISIBLE)
				holder.downloadIcon.setVisibility(View.GONE);
		} else if (flag == 2) {
			// now set the download icon
			if (holder.downloadIcon.getVisibility() == View.GONE ||holder.downloadIcon.getVisibility() == View.INVISIBLE) {
				holder.downloadIcon.setVisibility(View.VISIBLE);
				holder.downloadIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.iv_download,
								context));
			}
		} else {
			Common.setProgressVisible(holder.downloadProgress, false);
			if (holder.downloadIcon.getVisibility() == View.VISIBLE)
				holder.downloadIcon.setVisibility(View.GONE);
		}
		
		holder.multiImageAdapter.setOnLongClickListener(itemLongClickListener);
		holder.multiImageAdapter.setTag(position);
		ConversationMultiImageAdapter adp = new ConversationMultiImageAdapter(context,thumbpaths, itemClickListener,itemLongClickListener, 2,position);
		holder.multiImageAdapter.setAdapter(adp);
		}
		// -1 marks the height as unused outside the single-image case.
		imageHeight = -1;
		}

		holder.downloadIcon.setOnClickListener(itemClickListener);
		holder.downloadIcon.setTag(position);
		
		int imageType = messageBean.forwardmsgStatus;
		// vbPostStatus 1 gives the same extra height and bottom annotation bar as on the sender
		// side.
		boolean link = 1 == messageBean.vbPostStatus;
		if(!TextUtils.isEmpty(messageBean.messageSubType)) {
			String subType = messageBean.messageSubType;
		}
			
		// Unlike the sender row, width is imageWrapperWidth with no extra 10 px.
		if(listSize ==1){
				holder.imageWrapper.getLayoutParams().width = imageWrapperWidth;
				holder.imageView.getLayoutParams().width = imageWrapperWidth;
	
				if (Engine.DEBUG)
					logger.debug("Image Receiver Height "+imageHeight + " Width "+imageWidth);
				
				int calculatedHeight = Engine.getInstance().getPresence().getScaledHeight(imageHeight, imageWidth, imageWrapperWidth);
				
				holder.imageView.getLayoutParams().height=calculatedHeight;
					if(link==true){
						calculatedHeight=calculatedHeight + (int)(context.getResources().getDimension(R.dimen.shared_img_wrapper_expanded_ht));
					}
					if(audioPath!=null){
						calculatedHeight= calculatedHeight+(int)(context.getResources().getDimension(R.dimen.multi_image_width_with_audio));
					 }
				
					holder.imageWrapper.getLayoutParams().height = calculatedHeight;
			}else{
		
			int minimum = (int)context.getResources().getDimension(R.dimen.multiple_image_height);
			int width=(int)context.getResources().getDimension(R.dimen.multiple_image_width);
			
			if(link==true){
				minimum=minimum+(int)(context.getResources().getDimension(R.dimen.shared_img_wrapper_expanded_ht));
			}
			if(audioPath!=null){
				minimum=minimum+(int)(context.getResources().getDimension(R.dimen.multi_image_width_with_audio));

		 }
		 
		 holder.imageWrapper.getLayoutParams().height = minimum;
		 width = width * listSize;
		 if(width>maxWidth){
			// will have to do adjustment
			width= maxWidth - (int)(context.getResources().getDimension(R.dimen.multiple_image_width_padding));
		}
		
		holder.imageWrapper.getLayoutParams().width = width;
		 }
		
		// Hidden first, then shown only when the message carries an annotation.
		holder.imageAnnotationText.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(messageBean.annotation)){
            holder.annotationsLayout.setVisibility(View.VISIBLE);
            textFormatter.setFormattedText(holder.imageAnnotationText, messageBean.annotation, context,messageBean);
            holder.imageAnnotationText.setVisibility(View.VISIBLE);
            if(link==true){
            	holder.annotationsLayout.setLayoutParams(bottomAnnotParams);
            }else{	
            	holder.annotationsLayout.setLayoutParams(topAnnotParams);
            }
            if(listSize>1){
            	holder.imageAnnotationText.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.multi_image_text_annot_height);
            }

            holder.imageAnnotationText.setOnLongClickListener(itemLongClickListener);
            holder.imageAnnotationText.setTag(position);
        }
        else{
            holder.imageAnnotationText.setVisibility(View.GONE);
        }


        // The receiver audio annotation has no stop state; it shows either download progress or
        // the play icon.
        if(audioPath!=null){
            holder.annotationsLayout.setVisibility(View.VISIBLE);
            holder.audioAnnotLayout.setVisibility(View.VISIBLE);
            holder.audioAnnotLayout.setOnClickListener(itemClickListener);
            if(Common.pendingMsgIds.contains(messageBean.getMessageId())){
                holder.playAnnotationIcon.setVisibility(View.GONE);
                holder.audioDownloadProgress.setVisibility(View.VISIBLE);
            }else{
                holder.playAnnotationIcon.setVisibility(View.VISIBLE);
                holder.playAnnotationIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.play_annot, context));
                holder.audioDownloadProgress.setVisibility(View.GONE);
            }
            holder.audioDurationText.setText(Common.formatDuration(messageBean.getDuration()));
            if(link==true){
				
				holder.annotationsLayout.setLayoutParams(bottomAnnotParams);
			}else{	
				holder.annotationsLayout.setLayoutParams(topAnnotParams);

			}
        }
        else{
            holder.audioAnnotLayout.setVisibility(View.GONE);

        }
        
		holder.audioAnnotLayout.setTag(position);
		holder.playAnnotationIcon.setTag(position);
		holder.audioDurationText.setTag(position);
		// On this side the location and time are joined by a space, without a comma.
		String date = DateTimeUtils.getTimeString(messageBean.messageDate);

		String locationName = messageBean.locationName;
		if (!TextUtils.isEmpty(locationName)) {
			date = locationName + " " + date;

		}
		// For received group messages buildNameSpan puts the coloured member name in front of the
		// caption.
		holder.primaryText.setText(buildNameSpan(messageBean, date));
		
			// Both branches add the blog icon when vbPostStatus is 1, whatever the read count.
			int state = messageBean.messageReadCount;
			if (state == 0) {

				if (messageBean.vbPostStatus == 1) {
					addImageToGroup(R.drawable.blogs_orange, holder.shareWrapper);
				}
			} else {
				if (messageBean.vbPostStatus == 1) {
					addImageToGroup(R.drawable.blogs_orange, holder.shareWrapper);
				}
			}

	}

	/**
	 * The value is replaced from the configuration at the next bindTranscript, so it holds only
	 * until then.
	 */
	public void setLastMediaId(long mediaId) {
	lastMediaId = mediaId;
}


/**
 * Binds a sent voice row: voice bar playback state, bar style, caption, vsms number rows,
 * transcript controls, skip buttons and read ticks, then the blog icon and the border.
 */
private void bindSenderAudio(MessageBean messageBean,final AudioSenderViewHolder holder,int position){
	isSenderSide = true;
	if(holder == null)
		return;
			Drawable baseBg = ContextCompat.getDrawable(context, R.drawable.voice_bar_border);

			int duration = messageBean.duration;
	
			// While audio is playing, the bar of the playing message takes its progress from
			// ConvVoiceBarComponent.playingMessage and is reattached. Every other bar is reset.
			// With nothing playing, only the total duration is set.
			if(AudioPlayer.getInstance().isPlaying()){
				if(ConvVoiceBarComponent.isPlayingMessage(messageBean.messageId)){
					messageBean.voicePlayDuration = ConvVoiceBarComponent.playingMessage.voicePlayDuration;
					holder.voiceBar.setMessage(messageBean,handler);
				}else{
					holder.voiceBar.resetForMessage(handler,messageBean);
				}
			}
			else {
				holder.voiceBar.setTotalPlayDuration(messageBean.duration);
			}
				holder.voiceBar.setOnLongClickListener(itemLongClickListener);
				holder.senderAudioLayout.setOnLongClickListener(itemLongClickListener);
				holder.senderAudioLayout.setOnClickListener(itemClickListener);
				holder.senderAudioLayout.setTag(position);
				holder.playPauseButton.setOnClickListener(itemClickListener);
				holder.voiceBar.setTag(position);
				holder.playPauseButton.setTag(position);
				holder.skipForwardButton.setTag(position);
				holder.skipBackButton.setTag(position);
				
				Date now = new Date(duration * 1000);
				TextView loc = holder.audioLocText;
				if(loc != null)
					loc.setVisibility(View.GONE);
				holder.voiceBarText.setTextColor(ContextCompat.getColor(context, R.color.black));
				String date = DateTimeUtils.getTimeString(messageBean.messageDate);
			    String locationName =messageBean.locationName;
			    String locationCaption;
			    
				// A location caption is built only when the holder has a secondaryText view.
				// Otherwise it stays empty and the plain date is used.
				if(!TextUtils.isEmpty(locationName) && holder.secondaryText != null){
					if (Engine.DEBUG) {
						logger.debug("Location is not null ="+locationName);
					}
					locationCaption=locationName + " " + date;
				} else {
					locationCaption = "";
				}
				if(messageBean.messageType.equalsIgnoreCase("iv")){
					holder.voiceBarText.setTextColor(textColor);
				}
				holder.primaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				int barState = 0;
				int state = messageBean.messageState;
				// A messageState at or above 1000 is reduced by 1000, so 1004 is handled as 4.
				if (state >= 1000) {
					state = state - 1000;
				}
				int deliveredBarState = 4;
			
				// A timer icon is set for every state except 4. When the state is 0 the tick set
				// further down replaces it.
				if (state == 4) {
					holder.primaryText.setText(date + " ");
					holder.primaryText.setTextColor(dateColor);
	
				} else {
					holder.primaryText.setText(date + " ");
					holder.primaryText.setTextColor(dateColor);
					holder.primaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_timer, 0);
	
				}
	
				// Everything in the else part (caption rows, transcript, skip buttons and ticks)
				// runs only when the reduced state is 0. A nonzero state only picks the text
				// colour and the bar style: 5 when cachedSelection is 4, 7 for a tel receiver,
				// otherwise 0.
				if (state != 0) {
					if(cachedSelection == 4){
						holder.voiceBarText.setTextColor(durationColor);
						barState = 5;
					}else if(messageBean.receiverType != null && messageBean.getReceiverType().equalsIgnoreCase("tel")){
						holder.voiceBarText.setTextColor(durationColor);
						barState = 7;
					}else{
						holder.voiceBarText.setTextColor(textColor);
					}
				} else {
					// Bar styles for state 0: 6 when cachedSelection is 4; vsms keeps 4 while
					// unread and gets 3 once read; celebrity gets 6; everything else 0. A tel
					// receiver that is not vsms then gets 8.
					if(cachedSelection == 4){
						holder.voiceBarText.setTextColor(durationColor);
						deliveredBarState = 6;
					}else{
						if(messageBean.messageType.equals("vsms")){
							holder.voiceBarText.setTextColor(durationColor);
							if (messageBean.messageReadCount != 0)
								deliveredBarState = 3;
						}
						else if("celebrity".equals(messageBean.messageType)){
							deliveredBarState=6;
						}
					else{
						holder.voiceBarText.setTextColor(textColor);
						deliveredBarState = 0;
					}
					if("tel".equals(messageBean.receiverType) && !messageBean.messageType.equals("vsms")){
						holder.voiceBarText.setTextColor(durationColor);
						deliveredBarState = 8;

					}
}
					// Messages that are not vsms, mc or tel show the location caption or the date.
					// vsms messages that have a from number get the number rows. mc and tel
					// messages show the date only.
					if(!("vsms".equalsIgnoreCase(messageBean.messageType))  && !("mc".equalsIgnoreCase(messageBean.messageType)) && !"tel".equals(messageBean.receiverType)) {
					if(!TextUtils.isEmpty(messageBean.receiverType)){
						holder.vsmsToText.setVisibility(View.GONE);
					}
					if(TextUtils.isEmpty(locationCaption)){
						holder.primaryText.setText(date + " ");
					}else{
						holder.primaryText.setText(locationCaption + " ");
					}
	
				}else if ("vsms".equalsIgnoreCase(messageBean.messageType)) {
					if(!TextUtils.isEmpty(messageBean.getFromPhoneNumberNew())){
					holder.vsmsToText.setVisibility(View.VISIBLE);
					// For sent vsms the call-to number fills the first number row and the from
					// number fills the second.
					bindLocationRow(messageBean.callToNum, holder.vsmsDateText, holder.primaryText, position,
									date, holder.vsmsNumLayout, holder.fromVsmsDateLayout, holder.fromVsmsDateText, messageBean.getFromPhoneNumberNew(), holder.fromVsmsNumLayout, holder.callIconButton, locationName);
					}
				} 
					else {
						if(!TextUtils.isEmpty(messageBean.receiverType)){
							holder.vsmsToText.setVisibility(View.GONE);
							}
						holder.primaryText.setText(date + " ");
				}
				
				holder.transcriptExpanded = true;
				// The holder's transcriptDropdown fills bindTranscript's transcriptBody parameter
				// (the layout that opens and closes), and the holder's transcriptBody fills
				// transcriptDrop (the text view).
				bindTranscript(messageBean, position,holder.voiceBar,holder.transcriptButton,holder.transcriptDropdown,holder.transcriptBody,holder.transcriptConfidence,holder.transRateLayout,holder.transcriptRating,holder.transRespStateText,holder.playerBaseView);
				
				// Runs after bindTranscript, so notes messages hide the button even when a
				// transcript is present.
				if(messageBean.messageType.equals("notes") ){
					holder.transcriptButton.setVisibility(View.GONE);
				}
				holder.transcriptButton.setOnLongClickListener(itemLongClickListener);
				// A new listener capturing this holder is set on every bind. The skip buttons move
				// the seek bar by +5 or -5 units through seekByOffset.
				holder.skipForwardButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int progr = holder.voiceBar.seekBar.getProgress();
						holder.voiceBar.seekByOffset(holder.voiceBar.seekBar, 5);
						
					}
				});
				holder.skipBackButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int progr = holder.voiceBar.seekBar.getProgress();
						holder.voiceBar.seekByOffset(holder.voiceBar.seekBar, -5);
					}
				});
				// Replaces the timer icon set earlier. Unread or group messages get the gray
				// single tick; read one-to-one messages get the green double tick.
				if (messageBean.messageReadCount == 0) {
					holder.primaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_single_tick_gray, 0);
				} else {
					if(messageBean.receiverType != null && messageBean.receiverType.equals("g")){
								holder.primaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.ic_single_tick_gray, 0);
					}else{
						holder.primaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.ic_double_tick_green, 0);
					}
					
				}
				// The value worked out for state 0 replaces barState, so 0 is not what the bar
				// ends up with here.
				barState = deliveredBarState;
		}
	// Runs for every state, together with the local flag of the message.
	holder.voiceBar.applyStyle(barState, messageBean.isLocal(), messageBean);
	// Both branches put the blog icon on the bar when vbPostStatus is 1, whatever the message
	// type.
	if(messageBean.messageType.equals("vsms")) {
		if (messageBean.vbPostStatus == 1){
			holder.voiceBar.setIcon(R.drawable.blogs_orange, "ivBlogsIcon");
		}
	}else{
	if(messageBean.vbPostStatus == 1){
		holder.voiceBar.setIcon(R.drawable.blogs_orange, "ivBlogsIcon");
	}
	}
	// iv messages get a border by direction; all other types keep the default voice_bar_border.
	Drawable voiceBorder=baseBg;
	if(messageBean.getMessageType().equalsIgnoreCase("iv")){
		if(messageBean.getMessageFlow().equalsIgnoreCase("s")){
			voiceBorder=ContextCompat.getDrawable(context, R.drawable.voice_bar_sender_border);
		}else{
			voiceBorder=ContextCompat.getDrawable(context, R.drawable.voice_bar_receiver_border);
		}
	}
	
	if (Build.VERSION.SDK_INT >= 21) {
		holder.playerBorder.setBackground(voiceBorder);
	} else {
		holder.playerBorder.setBackgroundDrawable(voiceBorder);
	}
	}
		
/**
 * Binds a received voice row. Playback is handled as on the sender side; the bar style comes from
 * type and read count, followed by skip buttons, captions, vsms or mc number rows, transcript,
 * blog icon and border.
 */
private void bindReceiverAudio(MessageBean messageBean,final VoiceReceiverViewHolder holder,int position){
	final MessageBean recAudio = messageBean;
	isSenderSide = false;
	if(AudioPlayer.getInstance().isPlaying()){
		if(ConvVoiceBarComponent.isPlayingMessage(messageBean.messageId)){
			recAudio.voicePlayDuration = ConvVoiceBarComponent.playingMessage.voicePlayDuration;
			holder.voiceBar.setMessage(recAudio,handler);
		}else{
			holder.voiceBar.resetForMessage(handler,messageBean);
		}
	}
	else{
		holder.voiceBar.setTotalPlayDuration(messageBean.duration);
	}
	
	// Bar styles: vsms gives 4 unread and 3 read; vb keeps 6; celebrity gives 5 unread and 6 read;
	// every other type gives 1 unread and 2 read.
	int state = 6;
	if(recAudio.messageType.equals("vsms")){
		holder.voiceBarDurationText.setTextColor(durationColor);
		if(messageBean.messageReadCount == 0 ){
			state=4;
		}else{
			state=3;
			}
	}
	else if(recAudio.messageType.equals("vb")){
		holder.voiceBarDurationText.setTextColor(durationColor);
	}
		
	else if(recAudio.messageType.equals("celebrity")){
		holder.voiceBarDurationText.setTextColor(durationColor);
		if(messageBean.messageReadCount == 0 ){
			state=5;
		}
		}
	else{
		state=2;
		holder.voiceBarDurationText.setTextColor(durationColor);
		if(messageBean.messageReadCount == 0 ){
			state=1;
  }}
	
			holder.voiceBar.applyStyle(state, messageBean.isLocal(), messageBean);
					holder.voiceBar.setTag(position);			
				holder.playPauseButton.setOnClickListener(itemClickListener);
				holder.skipFrontButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int progr = holder.voiceBar.seekBar.getProgress();
					holder.voiceBar.seekByOffset(holder.voiceBar.seekBar, 5);
					
				}
			});
					holder.skipBackButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int progr = holder.voiceBar.seekBar.getProgress();
					holder.voiceBar.seekByOffset(holder.voiceBar.seekBar, -5);
				}
			});
				holder.playPauseButton.setTag(position);
				holder.skipFrontButton.setTag(position);
				holder.skipBackButton.setTag(position);
				holder.voiceBar.setOnLongClickListener(itemLongClickListener);
				
				String date = DateTimeUtils.getTimeString(recAudio.messageDate);
				
				String locationName =messageBean.locationName;
				String caption;
				
				// With a location, secondaryText shows it, and group messages put the member name
				// in front. caption joins the location and the date for the number rows.
				if(!TextUtils.isEmpty(locationName)){
					caption = locationName + " " + date;

					if(holder.secondaryText != null){
						holder.secondaryText.setVisibility(View.VISIBLE);
						holder.secondaryText.setText(locationName);
					}

					if("g".equals(messageBean.receiverType)){
						SpannableStringBuilder ssb = buildNameSpan(messageBean, locationName);
						holder.secondaryText.setText(ssb);

					}
				}
				else {
					// Group messages without a location still show the member name alone in
					// secondaryText.
					if("g".equals(messageBean.receiverType) && holder.secondaryText != null){
						SpannableStringBuilder ssb = buildNameSpan(messageBean, "");
						holder.secondaryText.setVisibility(View.VISIBLE);
						holder.secondaryText.setText(ssb);
					}
					caption = date;
				}
				// Only the date goes here. bindLocationRow below replaces it with the full caption
				// for vsms or mc rows.
				holder.primaryText.setText(date);

				// For received vsms or mc the from number fills the first row and callToNum the
				// second, the reverse of the sender layout.
				if (("vsms".equalsIgnoreCase(messageBean.messageType) || "mc".equalsIgnoreCase(messageBean.messageType))
						&& !TextUtils.isEmpty(messageBean.getFromPhoneNumberNew())) {
					String callTo = messageBean.callToNum;
					bindLocationRow(messageBean.getFromPhoneNumberNew(), holder.receiverDateText, holder.primaryText,
									position, caption, holder.receiverNumLayout, holder.fromDateLayout, holder.fromDateText, callTo, holder.fromNumLayout, holder.callButton, locationName);
				}

				holder.flagged=true;
				// Same parameter order as the sender call: the holder's transcriptDropdown is the
				// layout that opens and closes, and transcriptBody is the text.
				bindTranscript(messageBean, position,holder.voiceBar, holder.transcriptButton,holder.transcriptDropdown,holder.transcriptBody,holder.transcriptConfidenceText,holder.rateOptionLayout,holder.transcriptRatingText,holder.transcriptStateText,holder.spacerView);
				holder.transcriptButton.setOnLongClickListener(itemLongClickListener);
		
	      // Both branches add the blog icon when vbPostStatus is 1.
	      if(messageBean.messageReadCount > 0 || messageBean.messageType.equals("celebrity")){
			if(messageBean.vbPostStatus == 1){
				holder.voiceBar.setIcon(R.drawable.blogs_orange, "ivBlogsIcon");
			}
		}else{
			if(messageBean.vbPostStatus == 1){
				holder.voiceBar.setIcon(R.drawable.blogs_orange, "ivBlogsIcon");
			}
		}
		// Same border rule as sent audio. A received iv row with flow s would still get the sender
		// border.
		Drawable voiceBorder= ContextCompat.getDrawable(context, R.drawable.voice_bar_border);
		if(messageBean.getMessageType().equalsIgnoreCase("iv")){
			if(messageBean.getMessageFlow().equalsIgnoreCase("s")){
				voiceBorder=ContextCompat.getDrawable(context, R.drawable.voice_bar_sender_border);
			}else{
				voiceBorder=ContextCompat.getDrawable(context, R.drawable.voice_bar_receiver_border);
		}
		
		}
		if (Build.VERSION.SDK_INT >= 21) {
			holder.playerBorder.setBackground(voiceBorder);
	} else {
			holder.playerBorder.setBackgroundDrawable(voiceBorder);
	}

		}
	
/**
 * Binds a sent location row on the image layout: a fixed-size map picture, an optional street
 * annotation from the JSON, a bubble by receiver and message type, and the status caption.
 */
private void bindSenderLocation(MessageBean imageBean,ImageSenderViewHolder holder, int position){
	
	isSenderSide = true;
	// Width and height come from fixed location dimensions, so any size left by an image row that
	// used this view before is replaced.
	int wrapperWidth = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_width);
	float dimension1=context.getResources().getDimension(R.dimen.loc_img_wrapper_width);
	int finalWrapperHeight = (int) context
			.getResources()
			.getDimension(R.dimen.loc_img_wrapper_height);
	int imageHeight = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_height);
	
	holder.imageWrapper.getLayoutParams().width=wrapperWidth;
	
	holder.imageWrapper.getLayoutParams().height=finalWrapperHeight;
	
	holder.image.getLayoutParams().width=(int) dimension1;

	holder.image.getLayoutParams().height=imageHeight;
	
	if(holder.multiImageList != null)
		holder.multiImageList.setVisibility(View.GONE);//this view is not to be shown for Location item
	
	holder.image.setVisibility(View.VISIBLE);
	
	// The URI and bitmap are cleared before the map resource is set, because the holder may last
	// have shown a photo.
	holder.image.setImageURI(null);
	holder.image.setImageBitmap(null);
	holder.image.setImageResource(R.drawable.loc_map);
	holder.image.setOnClickListener(itemClickListener);
	
	holder.image.setOnLongClickListener(itemLongClickListener);
	
	holder.image.setTag(position);
	holder.audioAnnotationLayout.setVisibility(View.GONE);
	
	holder.annotationsLayout.setVisibility(View.GONE);
	
	holder.imageAnnotation.setVisibility(View.GONE);
	
	try{
		// Expects messageContent to be a JSON object whose mapContent value is a JSON string. That
		// string holds a loc0 object, and loc0's locationStreet becomes the annotation. Any parse
		// error leaves the annotation hidden.
		JSONObject jasonObj = new JSONObject(imageBean.messageContent);
		String mapContents = jasonObj.getString("mapContent");
		JSONObject mapContent = new JSONObject(mapContents);
		JSONObject locationObject = mapContent.getJSONObject("loc0");
		if(locationObject.has("locationStreet")){
			holder.annotationsLayout.setVisibility(View.VISIBLE);
			
			holder.imageAnnotation.setVisibility(View.VISIBLE);
			holder.imageAnnotation.setText(locationObject.getString("locationStreet"));		
		}
	}catch(Exception e){
		if(Engine.DEBUG)
			logger.error("Exception in sender location "+e.toString());
	}
	
	// tel receivers get the gray bubble with reduced padding, mc the red one, and everything else
	// the green one.
	if("tel".equalsIgnoreCase(imageBean.getReceiverType())){
		setGroupBackground(holder.imageWrapper, R.drawable.sender_gray_bubble);
		padMessageLayout(holder.imageWrapper);
	}else {
		if("mc".equals(imageBean.messageType)){
			setGroupBackground(holder.imageWrapper, R.drawable.sender_red_bubble);
		}else
			setGroupBackground(holder.imageWrapper, R.drawable.sender_green_bubble);
	}
	
	String date = DateTimeUtils.getTimeString(imageBean.messageDate);


	String locationName = imageBean.locationName;
	

	if (!TextUtils.isEmpty(locationName)) {
		date = locationName + " " + date;
	}
	// No holder is passed. bindStatusText reads the holder only for mc messages.
	bindStatusText(imageBean, holder.primaryText, date, position, null);

}
/**
 * Maps the score modulo 5 to a label. 5 and 10 give excellent, 7 gives fair, and 14 gives very
 * good. A negative score such as -1 leaves a negative remainder and returns null.
 */
private String getQualityText(int iQuality){

	int iMod = iQuality % 5;
	switch (iMod) {
		case 0:
			return context.getString(R.string.excellent_quality);
		case 1:
			return context.getString(R.string.poor_quality);
		case 2:
			return context.getString(R.string.fair_quality);
		case 3:
			return context.getString(R.string.good_quality);
		case 4:
			return context.getString(R.string.very_good_quality);
	}
	return null;
}

/**
 * Binds a sent text row: expandable body, bubble and text style by type, listeners, status caption
 * and blog icon.
 */
private void bindSenderText(MessageBean msgBean, TextSenderViewHolder holder, int position){

	final MessageBean messageBean = msgBean;
	isSenderSide = true;
	
	if(holder.shareImageWrapper != null )
	holder.shareImageWrapper.removeAllViews();
	if(holder.callIconButton != null){
		holder.callIconButton.setVisibility(View.GONE);
	}
	// Runs first, so for mc messages the ring or missed-call text set below replaces the formatted
	// body.
	bindExpandableText(holder.expandCollapseIcon, holder.expandCollapseText,holder.textMsg, messageBean);
	
	// mc messages with subtype ring show a ring call row; other mc messages show a missed-call
	// count.
	if (messageBean.messageType.equals("mc")) {
		
		if(!TextUtils.isEmpty(messageBean.messageSubType) && messageBean.messageSubType.equals("ring")) {
			bindRingCallView(holder.textMsg, messageBean, holder.textMsgWrapper, R.drawable.reachme_missed_call_bubble, R.drawable.ring_sender_icon, holder.callIconButton, position);
		}else {
			bindMissedCallView(holder.textMsg, messageBean, holder.textMsgWrapper, R.drawable.reachme_missed_call_bubble, R.drawable.ic_missedcall_out, holder.callIconButton, null, position);
		}
	} else if (messageBean.messageType.equals("vb")) {
		// vb messages get the orange bubble and keep their text colour as set before.
		setGroupBackground(holder.textMsgWrapper, R.drawable.sender_orange_bubble);

	} else{
		String recType = messageBean.receiverType;
		// tel receivers get the gray bubble and the text style is not changed. Other receivers get
		// the green bubble, with italic faded text for withdrawn messages and plain black text
		// otherwise.
		if(recType != null && recType.equals("tel")){
			setGroupBackground(holder.textMsgWrapper, R.drawable.sender_gray_bubble);
		}else {
			if("mc".equals(messageBean.messageType)){
				setGroupBackground(holder.textMsgWrapper, R.drawable.reachme_missed_call_bubble);
			}else
				setGroupBackground(holder.textMsgWrapper, R.drawable.sender_green_bubble);

			if ("withdraw".equals(messageBean.messageSubType)) {
				holder.textMsg.setTextColor(ContextCompat.getColor(context, R.color.black_with_sixty_opacity));
				holder.textMsg.setTypeface(holder.textMsg.getTypeface(), Typeface.ITALIC);
			}else {
				holder.textMsg.setTextColor(ContextCompat.getColor(context, R.color.black));
				holder.expandCollapseText.setTextColor(ContextCompat.getColor(context, R.color.black));
				holder.textMsg.setTypeface(Typeface.DEFAULT);}
		}
		// Clears compound drawables that a recycled missed-call or ring row may have left on the
		// body.
		holder.textMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
	}
	
	holder.textMsgLayout.setTag(position);
	holder.textMsgLayout.setOnClickListener(itemClickListener);
	holder.textMsgLayout.setOnLongClickListener(itemLongClickListener);
	holder.textMsgWrapper.setTag(position);
	holder.textMsg.setTag(position);
	holder.textMsgWrapper.setOnLongClickListener(itemLongClickListener);
	
	holder.textMsg.setOnLongClickListener(itemLongClickListener);
	holder.textMsgWrapper.setOnClickListener(itemClickListener);
	holder.textMsg.setOnClickListener(itemClickListener);
	
	if(!TextUtils.isEmpty(messageBean.messageSubType))
	{
		String subType = messageBean.messageSubType;
	}
	// The caption is the time, preceded by the location name when present, with the status icon
	// chosen by bindStatusText.
	bindSenderCaption(messageBean, holder.primaryText, position,holder);
	if (messageBean.vbPostStatus == 1) {
		addImageToGroup(R.drawable.blogs_orange, holder.shareImageWrapper);
	}

	
}

/**
 * Binds a received location row like the sender version, but always with the blue bubble and with
 * the group member name in the caption.
 */
private void bindReceiverLocation(MessageBean msgBean, ImageReceiverViewHolder holder, int position) {

	isSenderSide = false;
	final MessageBean messageBean = msgBean;
	
	int shareImageWrapperWidth = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_width);
	int imageViewWidth = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_width);
	
	int shareImageWrapperheight = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_height);
	int imageViewHeight = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_height);
	
	holder.imageWrapper.getLayoutParams().width=shareImageWrapperWidth;
	
	holder.imageWrapper.getLayoutParams().height=shareImageWrapperheight;
	
	holder.imageView.getLayoutParams().width=imageViewWidth;
	
	holder.imageView.getLayoutParams().height=imageViewHeight;
	
	if(holder.multiImageAdapter != null)
		holder.multiImageAdapter.setVisibility(View.GONE);//this view is not to be shown for Location item

	
	holder.imageView.setVisibility(View.VISIBLE);
	
	holder.imageView.setImageURI(null);
	holder.imageView.setImageBitmap(null);
	holder.imageView.setImageResource(R.drawable.loc_map);
	holder.imageView.setOnClickListener(itemClickListener);
	holder.imageView.setOnLongClickListener(itemLongClickListener);
	holder.imageView.setTag(position);
	holder.audioAnnotLayout.setVisibility(View.GONE);
	holder.annotationsLayout.setVisibility(View.GONE);
	
	holder.imageAnnotationText.setVisibility(View.GONE);
	
	try{
		JSONObject jasonObj = new JSONObject(messageBean.messageContent);
		String mapContents = jasonObj.getString("mapContent");
		JSONObject mapContent = new JSONObject(mapContents);
		JSONObject locationObject = mapContent.getJSONObject("loc0");
		if(locationObject.has("locationStreet")){
			holder.annotationsLayout.setVisibility(View.VISIBLE);
			
			holder.imageAnnotationText.setVisibility(View.VISIBLE);
			holder.imageAnnotationText.setText(locationObject.getString("locationStreet"));		
		}
	}catch(Exception e){
		if(Engine.DEBUG)
			logger.error("Exception in receiver  location "+e.toString());
	}
	
	// Received locations use the blue bubble whatever the message type or read count.
	setGroupBackground(holder.imageWrapper, R.drawable.receiver_blue_bubble);
	
	String date = DateTimeUtils.getTimeString(messageBean.messageDate);

	String locationName = messageBean.locationName;
	if (!TextUtils.isEmpty(locationName)) {
		date = locationName + " " + date;
	}

	holder.primaryText.setText(buildNameSpan(messageBean, date));

}

/**
 * Binds a received text row: listeners, expandable body, mc call rows or a type bubble, withdraw
 * style, blog icon, caption and vsms/mc number rows.
 */
private void bindReceiverText(final MessageBean msgBean,
							  ReceiverTextViewHolder holder, final int position) {
	final MessageBean messageBean = msgBean;
	isSenderSide = false;
	if(holder.collapseShareLayout != null)
		holder.collapseShareLayout.removeAllViews();//In case of recycling we need to remove the previous views.
	if(holder.callButton != null)
		holder.callButton.setVisibility(View.GONE);
	// The link colour is fixed for every received body.
	holder.messageBody.setLinkTextColor(Color.parseColor("#565656"));
	if(holder.reachMeTagIcon!=null)
		holder.reachMeTagIcon.setVisibility(View.GONE);

	holder.textContainer.setTag(position);
	holder.textContainer.setOnClickListener(itemClickListener);
	holder.textContainer.setOnLongClickListener(itemLongClickListener);
	holder.messageWrapper.setTag(position);
	holder.messageBody.setTag(position);
	holder.withdrawInfoButton.setTag(position);
	holder.messageWrapper.setOnClickListener(itemClickListener);
	holder.messageBody.setOnClickListener(itemClickListener);
	holder.messageWrapper.setOnLongClickListener(itemLongClickListener);
	holder.messageBody.setOnLongClickListener(itemLongClickListener);
	holder.withdrawInfoButton.setOnClickListener(itemClickListener);
	
	// Arguments are passed by position, not by name. In bindExpandedRow the message wrapper gets
	// the weighted params, the share layout gets full width, and the collapse row is shown. In
	// bindCollapsedRow the message wrapper gets wrap or weighted params, the share layout wrap
	// params, and the collapse row is hidden.
	bindExpandableTextLayout(holder.collapseLayout, holder.messageWrapper, holder.collapseShareLayout ,holder.collapseLayout, 
			holder.messageBody, messageBean.messageContent, holder.collapseText, holder.collapseIcon,
			messageBean.messageFlow, null, messageBean);
	if(!TextUtils.isEmpty(messageBean.messageSubType))
	{
		String messageSubType = messageBean.messageSubType;
	}
	if(messageBean.getMessageType().equalsIgnoreCase("mc")) {
		if(!TextUtils.isEmpty(messageBean.messageSubType) && messageBean.getMessageSubType().equalsIgnoreCase("ring")) {
			bindRingCallView(holder.messageBody, messageBean, holder.messageWrapper, R.drawable.reachme_missed_call_bubble, R.drawable.ring_receiver_icon, holder.callButton, position);
		} else {
			bindMissedCallView(holder.messageBody, messageBean, holder.messageWrapper, R.drawable.reachme_missed_call_bubble, R.drawable.ic_missedcall_in, holder.callButton, holder.reachMeTagIcon, position);
		}		
	}else {
		// The read-count colour is overwritten by the withdraw block below, so it never stays on
		// screen.
		if (messageBean.messageReadCount == 0) {
			if(holder.messageBody != null )
				holder.messageBody.setTextColor(ContextCompat.getColor(context, R.color.white));
		} else {
			if(holder.messageBody != null )
				holder.messageBody.setTextColor(ContextCompat.getColor(context, R.color.black));
		}

		setGroupBackground(holder.messageWrapper, getReceiverBubble(messageBean));

		holder.messageBody.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	// Runs after the bubble is chosen, so the body ends up black, or faded italic for a withdrawn
	// message.
	if ("withdraw".equals(messageBean.messageSubType)) {
		holder.withdrawInfoButton.setVisibility(View.VISIBLE);
		holder.messageBody.setTextColor(ContextCompat.getColor(context, R.color.black_with_sixty_opacity));
		holder.messageBody.setTypeface(holder.messageBody.getTypeface(), Typeface.ITALIC);
	}else {
		holder.messageBody.setTypeface(Typeface.DEFAULT);
		holder.messageBody.setTextColor(ContextCompat.getColor(context, R.color.black));}


	if (messageBean.messageReadCount == 0 ) {
		
		if (messageBean.vbPostStatus  == 1) {
			addImageToGroup(R.drawable.blogs_orange, holder.collapseShareLayout);
		}

	} else {
		if (messageBean.vbPostStatus  == 1) {
			addImageToGroup(R.drawable.blogs_orange, holder.collapseShareLayout);
		}
	}

	String date = DateTimeUtils.getTimeString(messageBean.messageDate);
	String locationName = messageBean.locationName;
	// The location name goes before the time, separated by a space, when there is one.
	String caption = !TextUtils.isEmpty(locationName) ? locationName + " " + date : date;
	holder.primaryText.setText(buildNameSpan(messageBean, caption));
	holder.likeIcon.setTag(position);

	// vsms or mc messages with a from number get the missed-call counter and the number rows. Here
	// the from number goes on top and callToNum below.
	if((("vsms").equalsIgnoreCase(messageBean.messageType) ||("mc").equalsIgnoreCase(messageBean.messageType)) && !TextUtils.isEmpty(messageBean.getFromPhoneNumberNew())){
		bindMissedCallCounter(holder.missedCallExpandIcon, position, messageBean, holder.missedCallListText);
		String callTo = messageBean.callToNum;
		bindLocationRow(messageBean.getFromPhoneNumberNew(), holder.missedCallListText, holder.primaryText,
						position, caption, holder.receiverMissedCallLayout, holder.fromDateLayout, holder.missedCallDateText,
						callTo, holder.fromMissedCallLayout, holder.callButton, null);
	}
}

	/**
	 * Picks the expanded or collapsed form at the same 500-character limit as bindExpandableText.
	 * A null body hides the layout given first and returns.
	 */
	private void bindExpandableTextLayout(LinearLayout expandLayout,
										  LinearLayout messageWarpper,LinearLayout m_collapseShareLayout, LinearLayout collapseLayout, TextView messageBody, String messageBodyText,
										  TextView collapseText, ImageView collapseIcon,
										  String flow,LinearLayout pbShareLayout,MessageBean msgBean){
		if(messageBodyText==null){
			expandLayout.setVisibility(View.GONE);
			return;
		}
		if(messageBodyText.length()>500){
			bindExpandedRow(messageWarpper, m_collapseShareLayout, expandLayout, messageBody, messageBodyText, collapseText, collapseIcon,
					flow,pbShareLayout,msgBean);
		}else{
			bindCollapsedRow(messageWarpper, m_collapseShareLayout, messageBody, expandLayout, messageBodyText, collapseText, collapseIcon,
					flow,pbShareLayout,msgBean);

		}
	}


	/**
	 * Full-body form: sent rows use wrap params, received rows the weighted params, and the second
	 * layout goes back to wrap content. The collapse row is tagged collapse and hidden.
	 * messageFlow must not be null.
	 */
	private void bindCollapsedRow(LinearLayout expandLayout,
								  LinearLayout messageWrapper,
								  TextView messageBody, LinearLayout collapseLayout,
								  String messageBodyText, TextView collapseText,
								  ImageView collapseIcon, String flow, LinearLayout pbShareLayout,MessageBean mgBean){

		expandLayout.setLayoutParams(flow.equals("s") ? wrapParams : weightedParams);
		messageWrapper.setLayoutParams(new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			String subType=mgBean.getMessageSubType();
			if(subType != null && subType.equals("loc_share_disabled") && flow.equals("s")){
				messageBody.setText("");
				messageBody.append(ConfigurationReader.getLocationShareDisabledText(context));
			}else{
				textFormatter.setFormattedText(messageBody, messageBodyText, context,mgBean);
			}
		
		collapseLayout.setTag(collapseTag);
		collapseText.setText(context.getResources().getString(R.string.inside_showless));
		collapseIcon.setImageResource(R.drawable.icon_collapse);
		collapseLayout.setVisibility(View.GONE);
	}

	/**
	 * Shortened form: the first layout is weighted, the second full width, and the collapse row is
	 * shown with the show-more label and the expand tag. The body keeps its first 500 characters
	 * plus ....
	 */
	private void bindExpandedRow(LinearLayout expandLayout,
								 LinearLayout messageWrapper, LinearLayout collapseLayout,
								 TextView messageBody, String messageBodyText,
								 TextView collapseText, ImageView collapseIcon, String flow, LinearLayout pbShareLayout,MessageBean msgBean) {
		expandLayout.setLayoutParams(weightedParams);
		messageWrapper.setLayoutParams(fullWidthParams);

		collapseLayout.setVisibility(View.VISIBLE);
		collapseLayout.setTag(expandTag);
		collapseText.setText(context.getResources().getString(R.string.inside_showmore));
		collapseIcon.setImageResource(R.drawable.icon_expand);
		
		String collapsedMsgBody = messageBodyText.substring(0, 500) + "...";
		textFormatter.setFormattedText(messageBody, collapsedMsgBody, context,msgBean);
		
		// bindReceiverText passes null here, so that call stops before the share-layout params are
		// set.
		if(pbShareLayout == null)
			return;
		if(flow.equals("s"))
			pbShareLayout.setLayoutParams(weightedParams);
		else
			pbShareLayout.setLayoutParams(wrapParams);
	}
	
	/**
	 * For received group messages, puts the member name, or the sender number, in front of msgText
	 * and colours it. Any other case returns msgText unchanged. It relies on isSenderSide being
	 * set by the current binder.
	 */
	private SpannableStringBuilder buildNameSpan(MessageBean msg, String msgText){

		if(!isSenderSide && "g".equals(msg.receiverType)) {

			if (!TextUtils.isEmpty(msg.groupMemberName)) {

				String memberName = null;
				// When the member name matches Common.isMatchingPattern and a from number exists,
				// the number is shown in its place.
				if (Common.isMatchingPattern(msg.groupMemberName) && !TextUtils.isEmpty(msg.fromPhoneNumberNew)) {
					memberName = msg.fromPhoneNumberNew;
				}
				if(memberName == null)
					memberName = msg.groupMemberName ;
				String name ;
				if(TextUtils.isEmpty(msgText))
					name = memberName;
				else name = memberName + ", " + msgText;

				SpannableStringBuilder ssb = new SpannableStringBuilder(name);
				// The colour covers only the name: a 4-character name plus 9:41 am gives a
				// 13-character text with the span over characters 0 to 4.
				ssb.setSpan(sp, 0, memberName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				return ssb;
			}else{
				if(!TextUtils.isEmpty(msg.fromPhoneNumberNew) && msg.fromPhoneNumberNew.length() > 0){

					String name = msg.fromPhoneNumberNew + ", " +msgText ;
					SpannableStringBuilder ssb = new SpannableStringBuilder(name);
					// Here the span runs one character past the number, so for 5550100 it covers
					// characters 0 to 8, including the comma. An empty msgText still leaves ", "
					// at the end.
					ssb.setSpan(sp, 0, msg.fromPhoneNumberNew.length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					return ssb;
				}
			}
		}
		return new SpannableStringBuilder(msgText);
	}
	
	/**
	 * Sets up the transcript button, text, confidence, rating and state views. The three outcomes
	 * are: a transcript exists; transcription is on and the message is not celebrity or vb; or
	 * everything is hidden.
	 */
	private void bindTranscript(final MessageBean messageBean, final int position, final ConvVoiceBarComponent voiceBar,AppCompatImageButton transcriptButton,LinearLayout transcriptBody,CustomTextview transcriptDrop,final TextView transcriptConfidence,LinearLayout transcriptRateLayout,TextView transcriptRating,TextView transriptRespState,View voiceViewMessage)
	{
		ConfigurationReader cr=Engine.getInstance().getConfigurationReader();
		transcriptButton.setTag(position);
		transcriptButton.setOnClickListener(itemClickListener);
		transcriptRateLayout.setTag(position);
		transcriptRateLayout.setOnClickListener(itemClickListener);
		transcriptBody.setOnLongClickListener(itemLongClickListener);
		transcriptRateLayout.setOnLongClickListener(itemLongClickListener);
		// Reloaded on every call, so a pending id written to the configuration is picked up by the
		// next audio row that binds.
		lastMediaId = Engine.getInstance().getConfigurationReader().getTransMsgId();
			if(!TextUtils.isEmpty(messageBean.transcription))
			{
				transcriptButton.setVisibility(View.VISIBLE);
				transcriptDrop.setVisibility(View.VISIBLE);
				transcriptDrop.setText(messageBean.transcription);
				transcriptButton.setImageResource(R.drawable.ic_transcribed);
				transriptRespState.setVisibility(View.GONE);
				showTranscriptConfidence(messageBean, transcriptConfidence);
				// The rating layout and text are shown only while transRating is 0 or below; any
				// rating above 0 hides them.
				setPairVisibility(transcriptRateLayout, transcriptRating, messageBean.transRating > 0 ? View.GONE : View.VISIBLE);

				// The message whose id was stored opens its transcript and sets transTextShown.
				// The stored id is then reset to 0, so this happens only once.
				if(messageBean.messageId ==lastMediaId)
				{
					transcriptBody.setVisibility(View.VISIBLE);
					
					messageBean.transTextShown=true;
					
					cr.setTransMsgId(0L);

					// Opening the transcript of an unread received message marks it read in memory
					// and sends a read receipt.
					if(messageBean.messageFlow.equalsIgnoreCase("r") && messageBean.messageReadCount==0){
						messageBean.messageReadCount = 1;
						Common.sendReadReceipt(messageBean.messageId);
					}
				}
				// The body stays open only when transTextShown is set and the view is already
				// visible; in every other case it is hidden.
				if(messageBean.transTextShown && transcriptBody.getVisibility() == View.VISIBLE)
				{
					transcriptBody.setVisibility(View.VISIBLE);
				}else{
					transcriptBody.setVisibility(View.GONE);
				}
			}
			else if((cr.isTranscriptionEnabled()) && !(messageBean.getMessageType().equalsIgnoreCase("celebrity"))
					&& !(messageBean.getMessageType().equalsIgnoreCase("vb"))	)
				{
				transcriptButton.setVisibility(View.VISIBLE);
					int iconID = getTranscribeIcon(messageBean);
					transcriptButton.setTag(position);
					// transState e shows the not-available text with clickable links. p or q show
					// the in-progress icon and label. n, any other value or an empty state shows
					// the transcribe icon with the body closed.
					String transcriptResp = messageBean.transState;
				if (!TextUtils.isEmpty(transcriptResp)) {
					switch(transcriptResp){
						case "e":
							transcriptButton.setImageResource(R.drawable.ic_no_transcription);
							transcriptBody.setVisibility(View.GONE);
							setPairVisibility(transcriptRateLayout,transcriptRating,View.GONE);
							transcriptConfidence.setVisibility(View.GONE);
							transcriptDrop.setVisibility(View.GONE);
							transriptRespState.setVisibility(View.VISIBLE);
							transriptRespState.setText(Html.fromHtml(context.getResources().getString(R.string.trans_not_available_lbl)));
							transriptRespState.setMovementMethod(LinkMovementMethod.getInstance());
							break;
						case "p":
						case "q":
							transcriptButton.setImageResource(getTranscribingIcon(messageBean));
							transcriptBody.setVisibility(View.GONE);
							setPairVisibility(transcriptRateLayout,transcriptRating,View.GONE);
							transcriptConfidence.setVisibility(View.GONE);
							transcriptDrop.setVisibility(View.GONE);
							transriptRespState.setVisibility(View.VISIBLE);
							transriptRespState.setText(context.getResources().getString(R.string.trans_in_progress_lbl));
							break;
						case "n":
						default:
							transcriptButton.setImageResource(iconID);
							transcriptBody.setVisibility(View.GONE);
							break;
					}
				}else{
					transcriptButton.setImageResource(iconID);
					transcriptBody.setVisibility(View.GONE);
				}
				
			}else
			{
				// With transcription off, or for celebrity and vb messages without a transcript,
				// both the button and the body are hidden.
				transcriptButton.setVisibility(View.GONE);
				transcriptBody.setVisibility(View.GONE);
			}
	}

	/**
	 * A score of -1 means there is no score and hides the line. For example, 3 shows the
	 * good-quality label through getQualityText.
	 */
	private void showTranscriptConfidence(MessageBean messageBean, TextView confidenceText) {
		if (messageBean.transScore != -1) {
			confidenceText.setVisibility(View.VISIBLE);
			confidenceText.setText(context.getResources().getString(R.string.trans_confidence_lbl, getQualityText(messageBean.transScore)));
		} else {
			confidenceText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Method to decide right trans icon for a msg.
	 * @param messageBean
	 * @return
	 */
	private int getTranscribeIcon(MessageBean messageBean){
		int rid = R.drawable.ic_transcribe;
		if(messageBean == null)
			return rid;
		if("vsms".equalsIgnoreCase(messageBean.messageType))
			return R.drawable.ic_transcribe;
		// A null receiverType is not treated as tel.
		// vsms is tested first and always gets the generic icon.
		if("tel".equalsIgnoreCase(messageBean.receiverType)){
			return R.drawable.ic_non_iv_transcribe;
		}
		// Flow s gives the sender icon and r the receiver icon. Any other flow keeps the generic
		// icon, and a null flow throws.
		if(messageBean.getMessageFlow().equals("s"))
			rid = R.drawable.ic_sender_transcribe;
		else if(messageBean.getMessageFlow().equals("r"))
			rid = R.drawable.ic_reciever_transcribe;
		return rid;
	}
	
	/**
	 * Binds a received call row. Subtype voip or gsm chooses the label; other subtypes leave the
	 * label text from the layout or from the previous use of the view.
	 */
	private void bindReceiverVoip(MessageBean messageBean, VoipCallViewHolder holder, int position){
		holder.voipContainer.setTag(position);
		holder.voipContainer.setOnClickListener(itemClickListener);
		holder.voipContainer.setOnLongClickListener(itemLongClickListener);

		String messageSubType = messageBean.messageSubType;
		if("voip".equals(messageSubType))
			holder.answeredText.setText(context.getString(R.string.reach_me_call));
		else if("gsm".equals(messageSubType))
			holder.answeredText.setText(context.getString(R.string.reachme_in));

		holder.callDurationText.setText(DateTimeUtils.getDurationString(messageBean.duration));
		holder.fromPhoneText.setText(messageBean.fromPhoneNumberNew);
		holder.toPhoneText.setText(messageBean.callToNum);
		holder.callButton.setTag(position);
		// The call button is hidden but still gets its tag and listener, so only its visibility
		// needs changing to use it.
		holder.callButton.setVisibility(View.GONE);
		holder.callButton.setOnClickListener(itemClickListener);

		String date = DateTimeUtils.getTimeString(messageBean.messageDate);

		holder.primaryText.setText(buildNameSpan(messageBean, date));
	}
	
	/**
	 * Sent call row: same fields as the received one, with the outgoing gsm label and an info
	 * button carrying the row position.
	 */
	private void bindSenderVoip(MessageBean messageBean, VoipViewHolder holder, int position){
		holder.voipLayout.setTag(position);
		holder.voipLayout.setOnClickListener(itemClickListener);
		holder.voipLayout.setOnLongClickListener(itemLongClickListener);

		String messageSubType = messageBean.messageSubType;
			if("voip".equals(messageSubType))
				holder.answeredText.setText(context.getString(R.string.reach_me_call));
			else if("gsm".equals(messageSubType))
				holder.answeredText.setText(context.getString(R.string.reachme_out));

			holder.callDurationText.setText(DateTimeUtils.getDurationString(messageBean.duration));
			holder.fromPhoneText.setText(messageBean.fromPhoneNumberNew);
			holder.toPhoneText.setText(messageBean.callToNum);
		holder.callIconButton.setTag(position);
		holder.callIconButton.setVisibility(View.GONE);
		holder.callIconButton.setOnClickListener(itemClickListener);
		holder.callSummaryInfoButton.setTag(position);
		holder.callSummaryInfoButton.setOnClickListener(itemClickListener);

		String date = DateTimeUtils.getTimeString(messageBean.messageDate);

		holder.primaryText.setText(buildNameSpan(messageBean, date));
	}

	/**
	 * Shows the event text followed by the time from formatTime, for example a text and 9:05am
	 * separated by a space. A null content leaves the text unchanged.
	 */
	private void bindGroupEvent(MessageBean messageBean, GroupMessageViewHolder holder){
		if(messageBean.messageContent != null){
			if (Engine.DEBUG)
				logger.debug("Group Message Notification" + messageBean.messageContent);
			holder.groupMessageText.setText(messageBean.messageContent + " " + formatTime(Long.valueOf(messageBean.messageDate)));
		}
	}
	
	/**
	 * The separator label is the message content itself.
	 */
	private void bindDaySticker(MessageBean messageBean,DaySeparatorViewHolder holder){
		if(messageBean.messageContent!=null)
		holder.daySeparatorText.setText(messageBean.messageContent);
	}



	/**
	 * Read into cachedSelection at the next getView, so rows change only after the list redraws.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}


	/**
	 * Returns the live list, not a copy, so changes made by the caller show at the next redraw.
	 */
	public ArrayList<BaseBean> getMessages(){
		return messageList;
	}

	public void onPositionChanged(int progress) {
	}

	public void onTimeChanged(Long tme) {
	}
	
	/**
	 * The text view and its layout always share the same visibility.
	 */
	private void setPairVisibility(LinearLayout layout, TextView txtview, int visibility)
	{
		txtview.setVisibility(visibility);
		layout.setVisibility(visibility);
	}
	private void setGroupBackground(ViewGroup layout, int backgroundId){
		layout.setBackgroundResource(backgroundId);
	}
	/**
	 * Adds a new child on each call; the binders empty the group before adding. The layout's tag
	 * is set to true when an icon is added.
	 */
	private void addImageToGroup(int imageId, ViewGroup layout){
		ImageView imageView = new ImageView(context);

		imageView.setImageDrawable(DrawableUtils.getDrawable(imageId, context.getApplicationContext()));

		// The Boolean tag replaces any position tag the layout carried.
		layout.setTag(true);
		layout.addView(imageView);
		layout.setVisibility(View.VISIBLE);
	}
	/**
	 * Each call subtracts from the padding the view has now: 20/8/20/10 (left/top/right/bottom)
	 * becomes 15/8/15/9, and calling it again on a reused view gives 10/8/10/8.
	 */
	private void padMessageLayout(RelativeLayout messageLayout){
		int leftPadding=messageLayout.getPaddingLeft()-5;
		int rightPadding=messageLayout.getPaddingRight()-5;
		int bottomPadding=messageLayout.getPaddingBottom()-1;
		int topPadding=messageLayout.getPaddingTop();
		messageLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
	}
	/**
	 * Same mapping as getReceiverBubble: celebrity and vb give orange, mc red, everything else
	 * blue.
	 */
	private int getReceiverBubbleIcon(MessageBean messageBean){
		if(messageBean.messageType.equals("celebrity") || "vb".equals(messageBean.messageType)){
			return R.drawable.receiver_orange_bubble;

		}
		else if(messageBean.messageType.equals("mc")){
			return R.drawable.receiver_red_bubble;
		}
		else
			return R.drawable.receiver_blue_bubble;
	}

	/**
	 * Reads only the image bounds and returns true when the larger side is 51 px or less, or when
	 * the file does not exist. A 40×30 image gives true, and 800×600 or 52×52 give false. Any
	 * exception or OutOfMemoryError returns false.
	 */
	private boolean needsThumbnail(File f) {
		BitmapFactory.Options o = null;
		FileInputStream in = null;
		boolean thumbnailStatus = false;
		try {
			if (f.exists() == false)
				return true;
			o = new BitmapFactory.Options();
			// Decoding bounds only fills outWidth and outHeight without allocating pixels, so even
			// large files are cheap to check.
			o.inJustDecodeBounds = true;
			// only the bounds are decoded here
			in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			o.inJustDecodeBounds = false;

			if (o.outHeight > o.outWidth) {

				thumbnailStatus = (o.outHeight > 51) ? false : true;
			} else if (o.outHeight < o.outWidth)
				thumbnailStatus = (o.outWidth > 51) ? false : true;
			else
				thumbnailStatus = (o.outHeight == o.outWidth && o.outWidth > 51 ? false
						: true);

		} catch (OutOfMemoryError e) {
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			// Closing happens in finally, so the stream is released on the error paths too.
			try {
				if (o != null)
					o.inJustDecodeBounds = false;
				if (in != null)
					in.close();
			} catch (OutOfMemoryError e) {
			}
			catch (Exception e){

			}
		}
		return thumbnailStatus;

	}

	/**
	 * Shows the missed-call count as a plural string and a left-side icon. Received rows use wrap
	 * params and can show the tag icon when the carrier for callToNum is active.
	 */
	private void bindMissedCallView(CustomTextview tv, MessageBean messageBean, ViewGroup layout, int backgroundId, int iconId, AppCompatImageButton iconButton, AppCompatImageView msgRcvIcon, int position){
		if(msgRcvIcon != null){
			if(messageBean.messageFlow.equalsIgnoreCase("r") && ReachMeCommonUtils.isCarrierActive(messageBean.callToNum))
				msgRcvIcon.setVisibility(View.VISIBLE);
			else
				msgRcvIcon.setVisibility(View.GONE);
		}
		int callCount = messageBean.continuosMissedCallCount;
		// The count is used both to pick the plural form and as the formatted number.
		tv.setText(context.getResources().getQuantityString(R.plurals.missed_call_content,callCount, callCount));

		if(messageBean.messageFlow.equalsIgnoreCase("r"))
			layout.setLayoutParams(wrapParams);
			setGroupBackground(layout,backgroundId);
			
			if(messageBean.messageFlow.equalsIgnoreCase("s"))
				tv.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);	
			else
				tv.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
				tv.setCompoundDrawablePadding((int)context.getResources().getDimension(R.dimen.myp10Padding));
				tv.setTextColor(ContextCompat.getColor(context, R.color.black));
	 }
	/**
	 * Counts of 0 or 1 return early without touching the icon. For larger counts the icon gets a
	 * tag and a listener, and its image follows the list text's current visibility.
	 */
	private void bindMissedCallCounter(ImageView iconView, int position,
			MessageBean messageBean, TextView listText){
		int continousMissedCalls = messageBean.getContinuosMissedCallCount();
		if(continousMissedCalls <= 1)
			return;//No need to show icon as there's no list to expand
		iconView.setVisibility(View.VISIBLE);
		iconView.setTag(position);
		iconView.setOnClickListener(itemClickListener);
		// Only the message whose id is Common.selectedId shows its list. Its dates are
		// appended once, while the text is still empty.
		if(messageBean.messageId == Common.selectedId){
			listText.setVisibility(View.VISIBLE);
			listText.setTextColor(ContextCompat.getColor(context, R.color.black));
			// The empty-text check keeps the date list from being appended twice when the same
			// view is bound again.
			if(listText.getText().toString().equals("")){
				//If lisText is empty then load it by iterating							
				for(String calls : messageBean.getMessageDateList())
					listText.append(calls);
			}
		}
		if(listText.getVisibility() == View.VISIBLE){
			//Show close icon
			iconView.setImageResource(R.drawable.icon_collapse);
		} else {
			iconView.setImageResource(R.drawable.icon_expand);
		}

	}
	/**
	 * Shows the message text on sent rows. On received rows it shows the plural ring text for one
	 * call and uses wrap params. The icon is on the right when sent and on the left when received,
	 * and the call button is shown with the row position.
	 */
	private void bindRingCallView(CustomTextview tv, MessageBean messageBean, ViewGroup layout, int backgroundId, int iconId, AppCompatImageButton callButton, int position) {
		
		tv.setText(messageBean.messageContent);

		if(messageBean.messageFlow.equalsIgnoreCase("r")) {
			layout.setLayoutParams(wrapParams);
			tv.setText(context.getResources().getQuantityString(R.plurals.ring_call_success, 1, 1));
		}
			setGroupBackground(layout,backgroundId);

		if(messageBean.messageFlow.equalsIgnoreCase("s"))
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
		else
			tv.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		tv.setCompoundDrawablePadding((int)context.getResources().getDimension(R.dimen.myp10Padding));
		tv.setTextColor(ContextCompat.getColor(context, R.color.black));

		if(callButton != null){
			callButton.setVisibility(View.VISIBLE);
			callButton.setOnClickListener(itemClickListener);
			callButton.setTag(position);
		}
	}

	/**
	 * Fills the two number rows and the caption, which ends in a trailing space, and makes the
	 * clickable layout carry the row position.
	 */
	private void bindLocationRow(String number, TextView otherNumberText, TextView captionText, int position, String caption,
								 LinearLayout numberLayout, LinearLayout otherNumberLayout, TextView numberText, String otherNumber,
								 LinearLayout clickableLayout, AppCompatImageButton callButton, String locationName) {
		numberText.setText(number);
		captionText.setText(caption + " ");
		otherNumberText.setText(otherNumber);
		numberLayout.setVisibility(View.VISIBLE);
		otherNumberLayout.setVisibility(View.VISIBLE);
		// With a location shown, keep the number row to the left of the location label
		if (!TextUtils.isEmpty(locationName) && numberLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) numberLayout.getLayoutParams();
			// An anchor of 0 removes the ALIGN_LEFT rule before LEFT_OF is added against the audio
			// location label.
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
			layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.conv_sender_audio_loc);
			numberLayout.setLayoutParams(layoutParams);
		}
		clickableLayout.setTag(position);
		clickableLayout.setOnClickListener(itemClickListener);
	}
	
	/**
	 * Shows the header with the sender's own number and the called number; the called number is
	 * clickable and carries the row position.
	 */
	private void bindSenderCallInfo(TextSenderViewHolder holder, String fromNumber, String callToNumber, String date, int position) {
		
		holder.headerLayout.setVisibility(View.VISIBLE);
		holder.ownFromTo.setVisibility(View.VISIBLE);
		holder.ownPhoneNumber.setVisibility(View.VISIBLE);
		
		holder.friendPhoneNumber.setText(callToNumber);
		holder.ownPhoneNumber.setText(fromNumber);
		
		holder.primaryText.setText(date + " ");
		
		holder.friendPhoneNumber.setTag(position);
		holder.friendPhoneNumber.setOnClickListener(itemClickListener);
	}
	/**
	 * Puts the location name before the time and hands the result to bindStatusText with this
	 * holder.
	 */
	private void bindSenderCaption(MessageBean messageBean, TextView captionText, int position,TextSenderViewHolder viewHolder) {
		String date = DateTimeUtils.getTimeString(messageBean.messageDate);
		String locationName = messageBean.locationName;
		if (!TextUtils.isEmpty(locationName))
			date = locationName + " " + date;
		
		bindStatusText(messageBean, captionText, date, position,viewHolder);
	}
	/**
	 * Sets the caption text, colour and status icon of sent rows. mc rows also get the missed-call
	 * counter and number header.
	 */
	private void bindStatusText(MessageBean messageBean, TextView captionText, String date,int position,TextSenderViewHolder viewHolder) {
		// A state of 3 with a retry count of 1 is written back to the bean as 1, so it then shows
		// the timer.
		if (messageBean.messageState == 3 && messageBean.mqttRetryCount == 1) {
			messageBean.messageState = 1;
			
		}
		captionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		int state = messageBean.messageState;
		// States 0, 7 and 8 show the date with read ticks. Withdrawn messages show the date
		// without an icon. Every other state shows the timer icon in the date colour.
		if (state != 0 && state != 7 && state != 8) {
			if (state == 8) {
				String callTo = messageBean.callToNum;
				bindMissedCallCounter(viewHolder.missCallExpandIcon, position, messageBean, viewHolder.missCallList);
				bindSenderCallInfo(viewHolder, messageBean.getFromPhoneNumberNew(), callTo, date, position);
				captionText.setText(date + " ");
			} else if ("withdraw".equals(messageBean.messageSubType)) {
				captionText.setTextColor(dateColor);
				captionText.setText(date + " ");
			} else {
				captionText.setTextColor(dateColor);
				captionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_timer, 0);
			}
		} else {
			captionText.setText(date + " ");
			captionText.setTextColor(dateColor);
			// Unread messages and read group messages get the gray single tick; read one-to-one
			// messages get the green double tick.
			if (messageBean.messageReadCount == 0) {
				captionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_single_tick_gray, 0);
			} else {
				Log.d("receiver type ","Message receiverType ="+messageBean.receiverType +"andMessage mesage type ="+messageBean.messageType);
				if ("g".equals(messageBean.receiverType)) {
					captionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_single_tick_gray, 0);
				} else {
					captionText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_double_tick_green, 0);
				}
			}
			// mc messages add the missed-call counter and the number header, so viewHolder must
			// not be null for them. vsms and tel messages with a receiver type get callToNum in
			// front of the caption.
			if ("vsms".equalsIgnoreCase(messageBean.messageType) || "mc".equalsIgnoreCase(messageBean.messageType)|| "tel".equals(messageBean.receiverType)){
				 if("mc".equalsIgnoreCase(messageBean.messageType)){
					 String callTo = messageBean.callToNum;
					 bindMissedCallCounter(viewHolder.missCallExpandIcon, position, messageBean, viewHolder.missCallList);
					bindSenderCallInfo(viewHolder, messageBean.getFromPhoneNumberNew(), callTo, date, position);
				 }else if(!TextUtils.isEmpty(messageBean.receiverType)) {
					 captionText.setText(prefixSenderName(messageBean,date) + " ");
				 }
			}
		}
	}

}
