/*
 * A ServerResult carrying two lists of display items and a long cursor that defaults to -1.
 */
package com.welravo.instavoice.appcore;

import com.welravo.instavoice.beans.BaseBean;

import java.util.ArrayList;

public class ChatListResult extends ServerResult {

	public ArrayList<BaseBean> baseItems=null;
	public ArrayList<BaseBean> extraItems=null;
	public Long cursor=(long) -1;
}
