/*
 * Reformats phone number text as the user types, using libphonenumber's AsYouTypeFormatter. On
 * each edit, afterTextChanged places a plus sign and regionCode in front of the field text and
 * feeds every non-separator character through the formatter. It then strips that prefix again,
 * writes the result back and moves the cursor to the position the formatter remembered, shifted by
 * the prefix length. The formatting flag stops the watcher from reacting to its own write. The
 * pendingReset flag is set when the user types or deletes separator characters, and it suspends
 * formatting until the field is emptied.
 */
package com.welravo.instavoice.utility;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class PhoneNumberFormattingWatcher implements TextWatcher {

	/**
	 * Reused on every pass; it is cleared before each full re-feed in formatWithCursor and by
	 * reset.
	 */
	private AsYouTypeFormatter formatter;

	/**
	 * Set while afterTextChanged writes its own result back, so the callbacks fired by that write
	 * neither reformat nor reset.
	 */
	private boolean formatting = false;

	/** If there is a pending reset. */
	private boolean pendingReset;

	/**
	 * Placed after a plus sign in front of the field text before formatting and stripped from the
	 * result, so the formatter always works on an international number while the field shows only
	 * the rest.
	 */
	private String regionCode;

	/** Cursor position in the last string returned by formatWithCursor. */
	private int cursorPosition;

	/**
	 * Both arguments must be non-null; countryCode selects the formatter's rules from
	 * PhoneNumberUtil.
	 */
	public PhoneNumberFormattingWatcher(String countryCode, String regionCode) {
		super();
		if (countryCode == null || regionCode == null) {
		    throw new IllegalArgumentException();
		}

        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		formatter = phoneUtil.getAsYouTypeFormatter(countryCode);
		// CountryCode
		this.regionCode = regionCode;
	}

	/**
	 * Reformats the whole text from scratch and stores in cursorPosition where the cursor belongs
	 * in the returned string. Example: with regionCode "91", text "98" and cursor 2, the index
	 * becomes 1, then 4 in "+9198". If the formatter returns "+91 98" and remembers 6, the space
	 * after "+91" is dropped as well, giving "98" with cursor 6 - 4 = 2.
	 */
	private String formatWithCursor(CharSequence s, int cursorIndex) {
		// Index of the character just before the cursor
		cursorIndex--;
		formatter.clear();
		String fromStart = "+" + regionCode;
		s = fromStart + s;
		cursorIndex += fromStart.length();
		int len = s.length();
		char nextChar;
		String newFormatted = null;
		char lastNonSeparator = 0;
		boolean wasNonSeparator = false;

		// Each non-separator is fed one step late, so when it is fed the loop already knows
		// whether the cursor came at or after it. The digit remembered is the last non-separator
		// at or before the cursor.
		for (int i = 0; i < len; i++) {
			nextChar = s.charAt(i);
			// If it's a non-separator, feed it into the formatter
			if (PhoneNumberUtils.isNonSeparator(nextChar)) {
				if (lastNonSeparator != 0) {
					newFormatted = formatDigit(lastNonSeparator,
							wasNonSeparator);
					wasNonSeparator = false;
				}

				lastNonSeparator = nextChar;
			}

			// If the next index they're looking for is this index, notify the
			// formatter
			if (i == cursorIndex) {
				wasNonSeparator = true;
			}
		}

		// Feeds the final pending character, which the lagging loop never reaches.
		if (lastNonSeparator != 0) {
			Log.v("lastNonSeparator", "" + lastNonSeparator);
			newFormatted = formatDigit(lastNonSeparator, wasNonSeparator);

		}
		int fullLength = newFormatted.length();
		// A result no longer than the prefix holds nothing of the user's text, so the empty string
		// is returned.
		if (newFormatted.length() > fromStart.length()) {
			if (newFormatted.charAt(fromStart.length()) == ' ') {
				newFormatted = newFormatted.substring(fromStart.length() + 1);

			} else
				newFormatted = newFormatted.substring(fromStart.length());
		} else
			newFormatted = newFormatted.substring(newFormatted.length());
		// The remembered position counts the prefix, so the number of stripped characters is
		// subtracted, with a floor of zero.
		cursorPosition = Math.max(0, formatter.getRememberedPosition() - (fullLength - newFormatted.length()));
		return newFormatted;
	}

	@Override
	public synchronized void afterTextChanged(Editable s) {
		// While a reset is pending, formatting is skipped. The flag clears only once the field is
		// emptied, and that edit itself is left unformatted.
		if (pendingReset) {
			pendingReset = s.length() != 0;
			return;
		}

		if (formatting) {
			return;
		}

		// The selection end is taken as the cursor.
		int rememberedPos = Selection.getSelectionEnd(s);

		String formatted = formatWithCursor(s, rememberedPos);
		if (formatted != null) {
			int selectionStart = cursorPosition;
			Log.v("rememberedPos", "" + selectionStart);
			formatting = true;

			s.replace(0, s.length(), formatted, 0, formatted.length());

			// Move the cursor to the remembered position if the text now matches the
			// formatted string
			if (formatted.equals(s.toString())) {
				Selection.setSelection(s, selectionStart);
			}
			formatting = false;
		}

	}

	/**
	 * Deleting or replacing text that contains a separator (count is the number of old characters)
	 * turns formatting off through reset.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (!formatting && !pendingReset) {
			if (count > 0 && containsSeparator(s, start, count)) {
				reset();
			}
		}
	}

	/**
	 * Inserting text that contains a separator likewise triggers reset, so spacing typed by hand
	 * is kept as typed.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!formatting && !pendingReset) {
			if (count > 0 && containsSeparator(s, start, count)) {
				reset();
			}
		}

	}

	/**
	 * The remembering variant makes the formatter track where this digit lands in its output.
	 */
	private String formatDigit(char nextChar, boolean rememberPosition) {
		return rememberPosition ? formatter.inputDigitAndRememberPosition(nextChar) :
		        formatter.inputDigit(nextChar);
	}

	/**
	 * Clears the formatter and suspends formatting until afterTextChanged sees an empty field.
	 */
	private void reset() {
		pendingReset = true;
		formatter.clear();
	}

	/**
	 * Scans only the range [start, start + count); any character PhoneNumberUtils does not treat
	 * as a non-separator counts.
	 */
	private boolean containsSeparator(CharSequence s, int start, int count) {
		for (int i = start; i < start + count; i++) {
			if (!PhoneNumberUtils.isNonSeparator(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}
}
