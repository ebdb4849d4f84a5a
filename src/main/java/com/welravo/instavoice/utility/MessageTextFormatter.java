package com.welravo.instavoice.utility;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.MessageBean;

/**
 * The emoticon keyboard of the chat screen and the formatting of message text. Emoticons are
 * Unicode emoji in five categories, one per emoticon tab; a tab shows its category through
 * ImageGridAdapter and reports a pick by posting a Message with arg1 = category and arg2 = index
 * to handler, which the chat screen sets. Emoji are plain text, so formatting leaves the text as
 * it is and no picture resources are needed.
 */
public class MessageTextFormatter {

	/**
	 * Receives the picks of the emoticon tabs. Set by the chat screen.
	 */
	public static Handler handler;

	private static MessageTextFormatter instance;

	private static final String[][] EMOTICONS = {
			{"\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04",
					"\uD83D\uDE05", "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B",
					"\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE10", "\uD83D\uDE12", "\uD83D\uDE14",
					"\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31"},
			{"\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4C", "\u270C", "\uD83D\uDC4F",
					"\uD83D\uDE4F", "\uD83D\uDCAA", "\uD83D\uDC4B", "\u270B", "\uD83D\uDC46",
					"\uD83D\uDC47", "\uD83D\uDC48", "\uD83D\uDC49", "\uD83D\uDC8B", "\u2764",
					"\uD83D\uDC94", "\uD83D\uDC95", "\uD83C\uDF89", "\uD83C\uDF81", "\uD83D\uDD25"},
			{"\uD83D\uDC36", "\uD83D\uDC31", "\uD83D\uDC2D", "\uD83D\uDC30", "\uD83D\uDC3B",
					"\uD83D\uDC3C", "\uD83D\uDC35", "\uD83D\uDC14", "\uD83D\uDC27", "\uD83D\uDC1F",
					"\uD83C\uDF39", "\uD83C\uDF3B", "\uD83C\uDF32", "\uD83C\uDF35", "\u2600",
					"\u2601", "\u2614", "\u26C4", "\uD83C\uDF19", "\u2B50"},
			{"\uD83C\uDF4E", "\uD83C\uDF4C", "\uD83C\uDF49", "\uD83C\uDF47", "\uD83C\uDF53",
					"\uD83C\uDF52", "\uD83C\uDF55", "\uD83C\uDF54", "\uD83C\uDF5F", "\uD83C\uDF5D",
					"\uD83C\uDF70", "\uD83C\uDF82", "\uD83C\uDF6B", "\uD83C\uDF6D", "\u2615",
					"\uD83C\uDF75", "\uD83C\uDF7A", "\uD83C\uDF77", "\uD83C\uDF79", "\uD83C\uDF5A"},
			{"\u26BD", "\uD83C\uDFC0", "\uD83C\uDFBE", "\uD83C\uDFB5", "\uD83C\uDFA4",
					"\uD83C\uDFAC", "\uD83D\uDCF7", "\uD83D\uDCF1", "\uD83D\uDCBB", "\u260E",
					"\u2709", "\uD83D\uDCDA", "\u270F", "\u23F0", "\uD83D\uDE97",
					"\u2708", "\uD83C\uDFE0", "\uD83D\uDCB0", "\u2705", "\u274C"}};

	public static synchronized MessageTextFormatter getInstance() {
		if (instance == null) {
			instance = new MessageTextFormatter();
		}
		return instance;
	}

	/**
	 * Prepares the shared instance at engine start.
	 */
	public static void initialize(Context context) {
		getInstance();
	}

	/**
	 * The emoticon keyboard can be opened.
	 */
	public boolean isActive() {
		return true;
	}

	/**
	 * Emoticons are inserted as they are, with no length check of their own.
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * The input starts on the text keyboard, not on the attachment panel.
	 */
	public boolean isAttachmentMode() {
		return false;
	}

	/**
	 * Outgoing text is sent unfiltered.
	 */
	public boolean isFilterEnabled() {
		return false;
	}

	/**
	 * True while a format edit is under way. format makes no edit, so never.
	 */
	public boolean isBusy() {
		return false;
	}

	/**
	 * The grids show the emoticons as text.
	 */
	public boolean isTextBased() {
		return true;
	}

	public int getCount(int category) {
		return category >= 0 && category < EMOTICONS.length ? EMOTICONS[category].length : 0;
	}

	public String getText(int category, int index) {
		return getEmoticon(category, index);
	}

	/**
	 * The emoticon as text; empty for an index outside the category.
	 */
	public String getEmoticon(int category, int index) {
		if (index < 0 || index >= getCount(category)) {
			return "";
		}
		return EMOTICONS[category][index];
	}

	/**
	 * The picture of an emoticon for image grids. Emoticons are text, so every one shows the
	 * same emoticon picture.
	 */
	public int getImageResource(int category, int index) {
		return R.drawable.emoticon;
	}

	/**
	 * Formats the typed text in place. Emoji are drawn by the text view itself, so there is
	 * nothing to replace and the text stays as typed.
	 */
	public void format(Editable text, Context context) {
	}

	/**
	 * Shows the message text in the view, formatted as format does.
	 */
	public void setFormattedText(TextView view, String text, Context context, MessageBean message) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text != null ? text : "");
		format(builder, context);
		view.setText(builder);
	}
}
