package com.welravo.instavoice.adapter;

import android.widget.CheckedTextView;

/**
 * Used to hold label and checkbox
 * 
 */
class CheckedLabelHolder {
	/**
	 * One CheckedTextView carries both the label text and the check mark.
	 */
	CheckedTextView label;
}
