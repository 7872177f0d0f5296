/*
 * Shows the user's recordings, read as files from a directory under the public Music folder, and
 * gates access using login and payment state from MyPreferences. Without a stored id, only the
 * login link is shown. With one, getData loads the list, which then either stays usable or sits
 * under a pro version prompt while every touch on it is swallowed. The subscribe and login buttons
 * check connectivity before opening PayNowActivity or LoginDialog. getAllAudioFromDevice offers a
 * MediaStore query for the "Melody" album that fills the same data list.
 */
package com.talvovik.fregment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovik.Adapter.AudioListAdapter;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.Model.AudioListModel;
import com.talvovik.PayNowActivity;
import com.talvovik.R;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;

import java.io.File;
import java.util.ArrayList;

public class MyRecordingFragment extends Fragment {

    RecyclerView recycleview;
    TextView emptyText;
    LinearLayout emptyLayout;
    EditText search;
    /**
     * Shared with the adapter: getData and getAllAudioFromDevice both clear and refill this object
     * and return it.
     */
    ArrayList<AudioListModel> data = new ArrayList<>();
    AudioListAdapter adapter;
    MyPreferences myPreferences;
    LinearLayout mainLayout, proversion_dialog;
    TextView loginNOw, proVersion;
    Button subscribe_now;
    String type = "", folder_id = "";
    DBHelper db;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fregment_my_recording, container, false);
        recycleview = view.findViewById(R.id.recycleview);
        myPreferences = new MyPreferences(getActivity());
        emptyText = view.findViewById(R.id.empty_text);
        emptyLayout = view.findViewById(R.id.empty_layout);
        mainLayout = view.findViewById(R.id.main_layout);
        search = view.findViewById(R.id.search);
        loginNOw = view.findViewById(R.id.login_now);
        proVersion = view.findViewById(R.id.pro_version);
        proversion_dialog = view.findViewById(R.id.proversion_dialog);
        subscribe_now = view.findViewById(R.id.subscribe_now);
        db = new DBHelper(getActivity());
        Bundle bundle = getArguments();

        // A stored user id counts as logged in, and the list and its gating are set up only in
        // that case.
        if (!myPreferences.getPreferences(MyPreferences.id).equals("")) {

            data.clear();
            data=getData();
            // The adapter exists only when the first load found files, which the search watcher
            // relies on.
            if (data.size() != 0) {
                recycleview.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                adapter = new AudioListAdapter(getActivity(), data, type, "");
                recycleview.setAdapter(adapter);
                recycleview.setLayoutManager(layoutManager);
            } else {
                recycleview.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("Data not available");
            }

            // Access is decided in order. A paymentFlag of "1" gives full access. Otherwise the
            // list stays usable while trial_count is below Trail, so 2 of 3 passes and 3 of 3 does
            // not. Both values must parse as integers, or parseInt throws.
            if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                mainLayout.setVisibility(View.VISIBLE);
                proversion_dialog.setVisibility(View.GONE);
            } else {
                if (Integer.parseInt(myPreferences.getPreferences(MyPreferences.trial_count)) < Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail))) {
                    mainLayout.setVisibility(View.VISIBLE);
                    proversion_dialog.setVisibility(View.GONE);
                } else {
                    // Trial used up: show the pro version prompt and block taps on the list
                    if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
                        mainLayout.setVisibility(View.VISIBLE);
                        proversion_dialog.setVisibility(View.VISIBLE);
                        // Returning true from onInterceptTouchEvent claims every touch for this
                        // listener, whose onTouchEvent does nothing, so the list neither scrolls
                        // nor reacts to taps.
                        recycleview.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                            @Override
                            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                                return true;
                            }
                        });
                    } else {
                        mainLayout.setVisibility(View.VISIBLE);
                        proversion_dialog.setVisibility(View.VISIBLE);
                        recycleview.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                            @Override
                            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                                return true;
                            }
                        });
                    }
                }
            }
        } else {
            // When not logged in, the list and the prompt are hidden and only the login link
            // remains.
            mainLayout.setVisibility(View.GONE);
            proversion_dialog.setVisibility(View.GONE);
            loginNOw.setVisibility(View.VISIBLE);
        }

        subscribe_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment needs a connection; without one, GlobleElement.showDialog is called
                // instead.
                if (GlobleElement.isConnectingToInternet(getActivity())) {
                    Intent intent = new Intent(getActivity(), PayNowActivity.class);
                    startActivity(intent);
                } else {
                    GlobleElement.showDialog(getActivity());
                }

            }
        });
        loginNOw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobleElement.isConnectingToInternet(getActivity())) {
                    LoginDialog loginDialog = new LoginDialog();
                    loginDialog.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    GlobleElement.showDialog(getActivity());
                }

            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The size check keeps filter calls away from a null adapter, since the adapter
                // exists only when the first load found data.
                if (data.size() != 0) {
                    adapter.filter(search.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    public ArrayList<AudioListModel> getAllAudioFromDevice(final Context context) {

        final String[] projection1;
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection1 = new String[]{
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.ArtistColumns.ARTIST,
            };
        } else {
            projection1 = new String[]{
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.ArtistColumns.ARTIST,
            };
        }

        // Selects only rows whose album is 'Melody'. Columns are read by index, so the projection
        // order DATA, TITLE, ALBUM, ARTIST must match getString(0..3). A null cursor leaves data
        // cleared and empty.
        @SuppressLint("Recycle") final Cursor cursor = context.getContentResolver().query(uri, projection1, MediaStore.Audio.AudioColumns.ALBUM + "==" + "'Melody'"
                , null
                , MediaStore.Audio.AudioColumns.TITLE + " ASC");

        AudioListModel model = new AudioListModel();
        data.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String path = cursor.getString(0);
                final String name = cursor.getString(1);
                final String album = cursor.getString(2);
                final String artist = cursor.getString(3);
                model = new AudioListModel();
                // String concatenation turns a null column into the text "null"; the artist is
                // only logged.
                model.setName("" + name);
                model.setPath("" + path);
                model.setAlbum("" + album);

                data.add(model);

                Log.e("Name :" + name, " Album :" + album);
                Log.e("Path :" + path, " Artist :" + artist);
            }
            cursor.close();
        }
        return data;
    }

    public ArrayList<AudioListModel> getData() {
        AudioListModel model = new AudioListModel();
        data.clear();
        // The public Music folder path and GlobleElement.DIRECTORY are joined as plain strings,
        // with no separator added between them.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + GlobleElement.DIRECTORY);
        File file[] = f.listFiles();
        // listFiles returns null when the directory does not exist or cannot be read, and the
        // cleared, empty list is returned.
        if (file == null) {
            return data;
        }
        // Every entry, including any subdirectory, becomes a model, in the order listFiles gives,
        // which it does not promise to sort.
        for (int i = 0; i < file.length; i++) {
            model = new AudioListModel();
            // split takes a regex, so the dot is escaped and only a closing ".wav" is dropped:
            // "take1.wav" gives "take1", and "take1.mp3" stays whole.
            model.setName("" + file[i].getName().split("\\.wav$")[0]);
            model.setPath("" + file[i].getAbsolutePath());
            // The album is fixed to "Melody", the album name the MediaStore queries in this
            // package use for recordings.
            model.setAlbum("Melody");
            data.add(model);
        }

        return data;
    }
}
