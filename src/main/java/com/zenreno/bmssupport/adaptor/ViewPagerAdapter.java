/*
 * Feeds a five-tab admin pager. getItem builds the fragment for each position and getPageTitle
 * gives its label, while getCount limits both to positions 0 to 4, so the two ternary chains must
 * keep the same order.
 */
package com.zenreno.bmssupport.adaptor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenreno.bmssupport.fragments.AdminAdminDashBoardFragment;
import com.zenreno.bmssupport.fragments.AdminClientDashBoardFragment;
import com.zenreno.bmssupport.fragments.AdminMessageFragment;
import com.zenreno.bmssupport.fragments.AdminSuggestionDashBoardFragment;
import com.zenreno.bmssupport.fragments.AdminSupportDashBoardFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fragmentManager){
        super(fragmentManager);

    }

    /**
     * Each call returns a fresh fragment, because FragmentPagerAdapter asks again only when it
     * holds none for that position. Positions past 4 give null.
     */
    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new AdminSupportDashBoardFragment() :
                position == 1 ? new AdminClientDashBoardFragment() :
                        position == 2 ? new AdminAdminDashBoardFragment() :
                                position == 3 ? new AdminMessageFragment() :
                        position == 4 ? new AdminSuggestionDashBoardFragment(): null;
    }

    /**
     * Must match the number of branches in getItem and getPageTitle.
     */
    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Support" :
                position == 1 ? "Client" :
                position == 2 ? "Admin" :
                position == 3 ? "Admin Messages":
                position == 4 ?"Suggestion": null;
    }

}
