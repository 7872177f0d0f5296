/*
 * Builds the tabs of one playlist folder. The titles list sets both the tab count and the labels,
 * and each page is a new fragment given the folder id plus a type string that tells it what to
 * load.
 */
package com.talvovik.Adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talvovik.fregment.AudioFragment;
import com.talvovik.fregment.VideoFragment;

import java.util.ArrayList;

public class MyPlayListTabPagerAdapter extends FragmentPagerAdapter {
    ArrayList<String> data = new ArrayList<>();
    String folder_id = "";

    public MyPlayListTabPagerAdapter(FragmentManager fm, ArrayList<String> data, String folder_id) {
        super(fm);
        this.data = data;
        this.folder_id = folder_id;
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
    public Fragment getItem(int i) {
        Fragment fragment = null;

        // Index 0 is the audio list and index 1 the video list, both with type myplaylist. Every
        // index from 2 upward gets a VideoFragment with type youtube_playlist, so with three
        // titles the third tab is that one.
        if (i == 0) {
            fragment = new AudioFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "myplaylist");
            bundle.putString("folder_id", folder_id);
            fragment.setArguments(bundle);
        } else if (i == 1) {
            fragment = new VideoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "myplaylist");
            bundle.putString("folder_id", folder_id);
            fragment.setArguments(bundle);
        }
        else {
            fragment = new VideoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "youtube_playlist");
            bundle.putString("folder_id", folder_id);
            fragment.setArguments(bundle);
        }

        return fragment;

    }
}
