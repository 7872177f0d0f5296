/*
 * Supplies the dashboard tabs to a ViewPager: tab titles and tab count come from the list given to
 * the constructor, while getItem fixes which fragment each position shows. Positions 0 and 1 get
 * AudioFragment and VideoFragment with type "main", 2 and 3 get PlaylistFragment and
 * YoutubeFragment, and any later position gets MyRecordingFragment, so the order of the title list
 * must match.
 */
package com.talvovik.Adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talvovik.fregment.AudioFragment;
import com.talvovik.fregment.MyRecordingFragment;
import com.talvovik.fregment.PlaylistFragment;
import com.talvovik.fregment.VideoFragment;
import com.talvovik.fregment.YoutubeFragment;

import java.util.ArrayList;

public class DashboardTabPagerAdapter extends FragmentPagerAdapter {
    ArrayList<String> data = new ArrayList<>();

    public DashboardTabPagerAdapter(FragmentManager fm, ArrayList<String> data) {
        super(fm);
        this.data = data;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }
    @Override
    public Fragment getItem(int position) {

        if (position == 0) {

            Fragment fragment = new AudioFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "main");
            fragment.setArguments(bundle);
            return fragment;

        } else if (position == 1) {
            Fragment fragment = new VideoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "main");
            fragment.setArguments(bundle);
            return fragment;
        }
        else if(position == 2)
        {
            Fragment fragment = new PlaylistFragment();
            fragment.setArguments(new Bundle());
            return  fragment;

        }
        else if(position == 3)
        {
            Fragment fragment = new YoutubeFragment();
            fragment.setArguments(new Bundle());
            return  fragment;

        }
        else {
            Fragment fragment = new MyRecordingFragment();
            fragment.setArguments(new Bundle());
            return  fragment;
        }

    }
    public interface intercomunitor {
        public void selectedTab();
    }

}
