/*
 * Holds the tab fragments and their titles in two parallel lists, which addFragment fills in tab
 * order. getItemPosition, which the pager calls after a data-set change, is used as a refresh
 * hook. When Common.sortOrder is 2, a ChatsFragment reloads its conversations. Otherwise sortOrder
 * is used as the index of the current tab title: a MissedCallFragment on a calls or missed-call
 * tab updates, and a VoiceMailFragment on the voicemail tab refreshes. It then returns the
 * superclass result.
 */
package com.welravo.instavoice.adapter;

import androidx.fragment.app.Fragment;

import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.chat.ChatsFragment;
import com.welravo.instavoice.chat.MissedCallFragment;
import com.welravo.instavoice.chat.VoiceMailFragment;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Handed to the next MissedCallFragment update and then cleared; setPendingRefresh sets it.
     */
    private boolean pendingRefresh = false;

    public FragmentTabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    private boolean isHomeTab(String tabName) {
        return HomeActivity.voiceMailTabTitle.equals(tabName);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    /**
     * Fragments and titles must be added in pairs so that position n refers to the same tab in
     * both lists.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        if (Common.sortOrder == 2 && object instanceof ChatsFragment) {
            ((ChatsFragment) object).refreshConversations();
        } else {
            // Common.sortOrder must be a valid tab index here, because getPageTitle reads
            // titles.get directly.
            final String tabName = (String) getPageTitle(Common.sortOrder);
            if(object instanceof MissedCallFragment && isRefreshTab(tabName)) {
                ((MissedCallFragment) object).updateMissedCallData(pendingRefresh);
                pendingRefresh = false;
            } else if(object instanceof VoiceMailFragment && isHomeTab(tabName)) {
                ((VoiceMailFragment) object).refreshVoiceMailList();
            }
        }
        return super.getItemPosition(object);
    }

    private boolean isRefreshTab(String tabName) {
        return HomeActivity.callsTabTitle.equals(tabName)
                || HomeActivity.missedCallTabTitle.equals(tabName);
    }

    public void setPendingRefresh(boolean pending) {
        this.pendingRefresh = pending;
    }
}
