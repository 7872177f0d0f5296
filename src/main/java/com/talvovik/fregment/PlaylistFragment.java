/*
 * Shows the signed-in user's playlists from the local database and locks or unlocks that list from
 * subscription and trial values kept in preferences. onCreateView binds the views, decides what is
 * visible from the stored user id, payment flag, trial counters and expiry flag, and then wires
 * three actions: subscribe opens the payment screen, login opens the login dialog, and the
 * floating button opens a dialog that inserts a playlist. After a successful insert, and in
 * onActivityResult with result code 10, the list is rebuilt by reading db.getFolder again and
 * attaching a new adapter. The shared data list and adapter are replaced on each reload, not
 * updated in place.
 */
package com.talvovik.fregment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvovik.Adapter.PlayListAdapter;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.Model.GeneralModel;
import com.talvovik.PayNowActivity;
import com.talvovik.R;
import com.talvovik.custom.EqualSpacingItemDecoration;
import com.talvovik.custom.Toaster;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PlaylistFragment extends Fragment {
    RecyclerView recycleview;
    PlayListAdapter adapter;
    /**
     * Holds the rows from db.getFolder; every reload clears the old list and then points this
     * field at a new one.
     */
    ArrayList<GeneralModel> data = new ArrayList<>();
    DBHelper db;
    LinearLayout addPlaylist, emptyLayout;
    FloatingActionButton fab;
    TextView pro_version, login_now, emptyText;
    MyPreferences myPreferences;
    /**
     * Kept as a field because the ok and cancel handlers are created before builder.create()
     * assigns it; they read it only when clicked, after the assignment has run.
     */
    AlertDialog addPlaylistDialog;
    LinearLayout proversion_dialog, main_layout;
    Button subscribe_now;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fregment_playlist, container, false);
        recycleview = view.findViewById(R.id.recycleview);
        addPlaylist = view.findViewById(R.id.add_playlist);
        fab = view.findViewById(R.id.fab);
        main_layout = view.findViewById(R.id.main_layout);
        pro_version = view.findViewById(R.id.pro_version);
        login_now = view.findViewById(R.id.login_now);
        emptyText = view.findViewById(R.id.empty_text);
        emptyLayout = view.findViewById(R.id.empty_layout);
        proversion_dialog = view.findViewById(R.id.proversion_dialog);
        subscribe_now = view.findViewById(R.id.subscribe_now);

        db = new DBHelper(getActivity());
        myPreferences = new MyPreferences(getActivity());


        recycleview.addItemDecoration(new EqualSpacingItemDecoration(20));
        // An empty stored id means no signed-in user; in that case only the login prompt is shown,
        // in the last else branch.
        if (!myPreferences.getPreferences(MyPreferences.id).equals("")) {
            data.clear();
            // Clears the list the previous adapter may still hold, then takes the new list for
            // this user id from the database.
            data = db.getFolder(myPreferences.getPreferences(MyPreferences.id));
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            adapter = new PlayListAdapter(getActivity(), data, PlaylistFragment.this);
            recycleview.setAdapter(adapter);
            recycleview.setLayoutManager(layoutManager);
            // Access rule in order: payment flag "1" unlocks the list; otherwise a trial count
            // below the trial limit unlocks it; otherwise the pro-version panel is shown and the
            // list is locked.
            if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                main_layout.setVisibility(View.VISIBLE);
                proversion_dialog.setVisibility(View.GONE);
            } else {
                // Both stored values are parsed as integers, so an empty or non-numeric value
                // throws NumberFormatException here. Example: trial_count 2 and Trail 5 gives 2 <
                // 5, so the list stays usable.
                if (Integer.parseInt(myPreferences.getPreferences(MyPreferences.trial_count))< Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail))) {
                    main_layout.setVisibility(View.VISIBLE);
                    proversion_dialog.setVisibility(View.GONE);
                } else {
                    // Both outcomes lock the list and show the pro-version panel; an expiry flag
                    // of "1" only skips re-setting main_layout's visibility before the lock.
                    if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
                        main_layout.setVisibility(View.VISIBLE);
                        proversion_dialog.setVisibility(View.VISIBLE);
                        // Returning true from onInterceptTouchEvent makes the RecyclerView take
                        // every touch itself, so rows cannot be tapped or scrolled while locked.
                        recycleview.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                            @Override
                            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
                                return true;
                            }
                        });
                        // setEnabled on each direct child of main_layout; views nested deeper keep
                        // their own enabled state.
                        for (int i=0; i<main_layout.getChildCount(); i++) {
                            View estChild = main_layout.getChildAt(i);
                            estChild.setEnabled(false);
                        }
                        // The size check below runs after this branch and sets emptyLayout again,
                        // so an empty list still shows the empty message while locked.
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        recycleview.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                            @Override
                            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
                                return true;
                            }
                        });
                        main_layout.setVisibility(View.VISIBLE);
                        recycleview.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                            @Override
                            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
                                return true;
                            }
                        });
                        for (int i=0; i<main_layout.getChildCount(); i++) {
                            View estChild = main_layout.getChildAt(i);
                            estChild.setEnabled(false);
                        }
                        proversion_dialog.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            }
            // An empty result replaces the list with the empty message; a non-empty one shows the
            // list.
            if (data.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("Playlist is Not Available");
                recycleview.setVisibility(View.GONE);
            } else {
                recycleview.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            // Signed-out state: the whole main layout and the pro-version panel are hidden and
            // only the login prompt remains.
            main_layout.setVisibility(View.GONE);
            proversion_dialog.setVisibility(View.GONE);
            login_now.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        subscribe_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the shared offline dialog is shown instead of the payment
                // screen.
                if (GlobleElement.isConnectingToInternet(getActivity())) {
                    Intent intent=new Intent(getActivity(), PayNowActivity.class);
                    startActivity(intent);
                } else {
                    GlobleElement.showDialog(getActivity());
                }
            }
        });

        login_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobleElement.isConnectingToInternet(getActivity())) {
                    LoginDialog login_dialog = new LoginDialog();
                    login_dialog.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    GlobleElement.showDialog(getActivity());
                }
            }
        });




        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The id is read again at click time, so a login completed after the view was
                // built takes effect here.
                if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                    LoginDialog login_dialog = new LoginDialog();
                    login_dialog.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundedDialog);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View addFolderView = inflater.inflate(R.layout.add_folder_dialog, null);
                    builder.setView(addFolderView);

                    final TextInputEditText folder_nam_edt = addFolderView.findViewById(R.id.folder_name);
                    TextInputLayout playlist_name_layout = addFolderView.findViewById(R.id.playlist_name_layout);
                    final TextView ok = addFolderView.findViewById(R.id.ok);
                    TextView cancel = addFolderView.findViewById(R.id.cancel);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty name keeps the dialog open and shows the error on the input
                            // layout; a name of only spaces passes this check.
                            if (folder_nam_edt.getText().toString().equals("")) {
                                playlist_name_layout.setError("Enter a Playlist name");
                            } else {

                                Calendar c = Calendar.getInstance();
                                // Creation time in the device's default time zone and locale, as
                                // year-month-day and 24-hour hour:minute:second.
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String formattedDate = df.format(c.getTime());
                                // addFolder returns a status: 1 means inserted, 202 means the name
                                // already exists for this user, and any other value is reported as
                                // a failure.
                                int r = db.addFolder(myPreferences.getPreferences(MyPreferences.id), folder_nam_edt.getText().toString(), 0, formattedDate);
                                if (r == 1) {
                                    Toaster.show(getActivity(), "PlayList Added Successfully Now Select PlayList For Item", false, Toaster.SUCCESS);
                                    data.clear();
                                    data = db.getFolder(myPreferences.getPreferences(MyPreferences.id));
                                    emptyLayout.setVisibility(View.GONE);
                                    recycleview.setVisibility(View.VISIBLE);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                    // A new adapter over the freshly read list, the same way the
                                    // list is first built in onCreateView.
                                    adapter = new PlayListAdapter(getActivity(), data, PlaylistFragment.this);
                                    recycleview.setAdapter(adapter);
                                    recycleview.setLayoutManager(layoutManager);
                                    // The dialog closes only on success; on a duplicate name or a
                                    // failure it stays open so the user can edit the name.
                                    addPlaylistDialog.dismiss();
                                } else if (r == 202) {
                                    playlist_name_layout.setError("Playlist Name already Exist");
                                } else {
                                    Toaster.show(getActivity(), "Something went wrong. Please try again", false, Toaster.DANGER);
                                }
                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addPlaylistDialog.dismiss();
                        }
                    });
                    // Created only after both click listeners are attached to views inside the
                    // dialog layout.
                    addPlaylistDialog = builder.create();
                    addPlaylistDialog.show();

                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10 reloads; the request code is not checked, and the intent parameter
        // hides the field, so the field is reached through this.data.
        if (resultCode == 10) {
            emptyLayout.setVisibility(View.GONE);
            recycleview.setVisibility(View.VISIBLE);
            this.data.clear();
            this.data = db.getFolder(myPreferences.getPreferences(MyPreferences.id));
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            adapter = new PlayListAdapter(getActivity(), PlaylistFragment.this.data, PlaylistFragment.this);
            recycleview.setAdapter(adapter);
            recycleview.setLayoutManager(layoutManager);
        }
    }
}
