/*
 * Hosts one content fragment chosen by the "type" intent extra and sets the action bar title to
 * match. The fragment goes into the layout's container once, in onCreate, and the up arrow
 * finishes the activity. The activity also answers two list-adapter callbacks: one shows a bottom
 * dialog, the other stops and releases the media player held by the MyPlayerActivity instance that
 * getInstance returns.
 */
package com.talvovik;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talvovik.Adapter.AudioListAdapter;
import com.talvovik.Adapter.FolderListAdapter;
import com.talvovik.Dialog.BottomDialog;
import com.talvovik.fregment.AudioFragment;
import com.talvovik.fregment.MyRecordingFragment;
import com.talvovik.fregment.PlaylistFragment;
import com.talvovik.fregment.VideoFragment;
import com.talvovik.fregment.YoutubeFragment;

public class AllFragmentActivity extends AppCompatActivity implements FolderListAdapter.intercomunitor, AudioListAdapter.IntercomunicateStop {
    Fragment fragment = null;
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Callers must pass the "type" extra. Any value other than "audio", "video", "youtube" or
        // "playlist" falls through to the recording screen.
        this.type = getIntent().getStringExtra("type");
        if (this.type.equals("audio")) {
            getSupportActionBar().setTitle("Audio");
            this.fragment = new AudioFragment();
            // Only the audio and video fragments get "main" under "type"; the other three get an
            // empty argument bundle.
            Bundle bundle = new Bundle();
            bundle.putString("type", "main");
            this.fragment.setArguments(bundle);
        } else if (this.type.equals("video")) {
            getSupportActionBar().setTitle("Video");
            this.fragment = new VideoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "main");
            this.fragment.setArguments(bundle);
        } else if (this.type.equals("youtube")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.youtube));
            this.fragment = new YoutubeFragment();
            this.fragment.setArguments(new Bundle());
        } else if (this.type.equals("playlist")) {
            getSupportActionBar().setTitle("Playlist");
            this.fragment = new PlaylistFragment();
            this.fragment.setArguments(new Bundle());
        } else {
            getSupportActionBar().setTitle("My Recording");
            this.fragment = new MyRecordingFragment();
            this.fragment.setArguments(new Bundle());
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment the container already holds.
        transaction.replace(R.id.fregment, this.fragment);
        // The screen's only fragment is not put on the back stack, so Back closes the activity.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // super still runs after finish, and its result is returned for every item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void selectedPlaylist() {
        BottomDialog bottomDialog = new BottomDialog();
        bottomDialog.show(getSupportFragmentManager(), "BottomDialog");
        bottomDialog.DialogDissmiss();
    }

    @Override
    public void stopAudio() {
        MyPlayerActivity instance = MyPlayerActivity.getInstance();
        // Nothing happens if no player activity is running or it holds no player.
        if (instance != null && instance.mediaPlayer1 != null) {
            instance.mediaPlayer1.stop();
            instance.mediaPlayer1.release();
            // Clearing the field makes a repeated call skip the stop and release instead of
            // touching the released player again.
            instance.mediaPlayer1 = null;
        }
    }
}
