package com.welravo.instavoice.appcore;

import com.welravo.instavoice.beans.BaseBean;

import java.util.ArrayList;

/**
 * A list answer of a model, such as the country list.
 */
public class ListResult extends ChatListResult {
    public ArrayList<BaseBean> items = null;
}
