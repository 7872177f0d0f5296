/*
 * Lists audio from one of two sources chosen by the "type" argument: "main" reads every device
 * track from MediaStore except the "Melody" album, and "myplaylist" loads the tracks DBHelper
 * holds for a folder_id. The tracks live in the audioList field. Both onCreateView and the search
 * watcher refill it, hand it to a fresh AudioListAdapter and switch between the list and an
 * empty-state layout. The browse button opens the system picker for a logged-in user, and
 * onActivityResult sends the picked file to VideoPlayActivity or MyPlayerActivity based on the
 * top-level part of its MIME type.
 */
package com.talvovik.fregment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.Adapter.AudioListAdapter;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.Model.AudioListModel;
import com.talvovik.MyPlayerActivity;
import com.talvovik.R;
import com.talvovik.VideoPlayActivity;
import com.talvovik.custom.PathUtil;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.MyPreferences;

import java.io.File;
import java.util.ArrayList;

public class AudioFragment extends Fragment {

    RecyclerView recycleview;
    TextView emptyText;
    LinearLayout emptyLayout;
    EditText search;
    ImageView browes;
    MyPreferences myPreferences;

    /**
     * Backing list shared with the adapter. getAllAudioFromDevice clears and fills this very
     * object, while the playlist path replaces it with the list that DBHelper returns.
     */
    ArrayList<AudioListModel> audioList = new ArrayList<>();
    ArrayList<AudioListModel> data_dup = new ArrayList<>();
    AudioListAdapter adapter;
    DBHelper db;
    /**
     * Path resolved by PathUtil for the most recently picked file; it is set only in
     * onActivityResult.
     */
    String inputFileAbsolutePath = "";
    /**
     * type comes from the fragment arguments and picks the data source; folder_id is read only
     * when type is "myplaylist" and is reused when the search box is cleared.
     */
    String type = "", folder_id = "";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fregment_audio, container, false);
        myPreferences = new MyPreferences(getActivity());
        recycleview = view.findViewById(R.id.recycleview);
        emptyText = view.findViewById(R.id.empty_text);
        emptyLayout = view.findViewById(R.id.empty_layout);
        search = view.findViewById(R.id.search);
        browes = view.findViewById(R.id.browes);
        Log.d("--", "onCreateView: ");
        db = new DBHelper(getActivity());
        Bundle bundle = getArguments();
        type = bundle.getString("type");
        // The arguments must carry a "type" string. With any value other than "main" or
        // "myplaylist", neither branch runs and audioList keeps its contents, which on a first
        // creation means it is empty.
        if (type.equals("main")) {
            audioList.clear();
            // getAllAudioFromDevice clears and refills this same audioList field and returns it, so
            // the assignment keeps the same list object.
            audioList = getAllAudioFromDevice(getActivity());
        } else if (type.equals("myplaylist")) {
            folder_id = bundle.getString("folder_id");
            audioList.clear();
            audioList = db.getAudioList(folder_id);
        }


        // The adapter is created only when there is data, so after an empty first load adapter
        // stays null until a later reload finds tracks.
        if (audioList.size() != 0) {
            recycleview.removeAllViews();
            recycleview.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            adapter = new AudioListAdapter(getActivity(), audioList, type, "");
            recycleview.setAdapter(adapter);
            recycleview.setLayoutManager(layoutManager);
        } else {
            recycleview.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("Data not available");
        }

        browes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Browsing needs both a stored id and a stored email preference; if either is
                // empty, the login dialog is shown instead of the picker.
                if (!myPreferences.getPreferences(MyPreferences.id).equals("") && !myPreferences.getPreferences(MyPreferences.email).equals("")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("audio/*");
                        // Request code 7 is what onActivityResult matches to handle the picked
                        // file. CATEGORY_OPENABLE limits the picker to content that can be opened
                        // as a stream.
                        startActivityForResult(intent, 7);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                } else {
                    LoginDialog loginDialog = new LoginDialog();
                    loginDialog.show(getActivity().getSupportFragmentManager(), "");
                }
            }
        });

        // The tag acts as a flag. It starts false, and any focus change, gained or lost, sets it
        // to true, so the watcher ignores text changes made before the box has ever had focus.
        search.setTag(false);
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                search.setTag(true);
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text filters the current adapter. If no adapter was built because the
                // list was empty, the call throws and the exception is only printed.
                if (!s.toString().equals("") && (Boolean) search.getTag()) {
                    try {
                        adapter.filter(search.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (s.toString().equals("") && (Boolean) search.getTag()) {
                    if (type.equals("main")) {
                        audioList.clear();
                        audioList = getAllAudioFromDevice(getActivity());
                        if (audioList.size() != 0) {
                            recycleview.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            adapter = new AudioListAdapter(getActivity(), audioList, type, "");
                            recycleview.setLayoutManager(layoutManager);
                            recycleview.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            recycleview.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText("Data not available");
                        }
                    } else if (type.equals("myplaylist")) {
                        audioList.clear();
                        audioList = db.getAudioList(folder_id);
                        if (audioList.size() != 0) {
                            recycleview.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            adapter = new AudioListAdapter(getActivity(), audioList, type, "");

                            recycleview.setLayoutManager(layoutManager);
                            recycleview.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            recycleview.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText("Data not available");
                        }
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    public String getMimeType(Uri uri) {
        String mimeType = null;
        try {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver contentResolver = getActivity().getContentResolver();
                mimeType = contentResolver.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return mimeType;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker started by the browse button uses code 7; the result of the video
        // player, started with code 0, passes through here untouched.
        if (requestCode == 7) {
            try {
                // A cancelled pick delivers null data; the exception that follows is caught at the
                // end and recorded.
                Uri selectedUri = data.getData();
                // A URI with no known MIME type is ignored without any message.
                if (getMimeType(selectedUri) != null) {
                    String fileType = getMimeType(selectedUri);
                    // Keeps only the top-level type: "video/mp4" becomes "video" and "audio/mpeg"
                    // becomes "audio".
                    fileType = fileType.split("/")[0];
                    if (fileType.equals("video")) {
                        // PathUtil turns the URI into a filesystem path; a null result means no
                        // path was found, and only a toast is shown.
                        inputFileAbsolutePath = PathUtil.getPath(getActivity(), selectedUri);
                        if (inputFileAbsolutePath == null) {
                            Toast.makeText(getActivity(), "File Not Found Please Try Again", Toast.LENGTH_LONG).show();
                        } else {
                            File file = new File(inputFileAbsolutePath);
                            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                            intent.putExtra("file_path", inputFileAbsolutePath);
                            intent.putExtra("type", "youtube");
                            intent.putExtra("title", "" + file.getName());
                            intent.putExtra("main_or_playlist", "brows");
                            intent.putExtra("share", "0");
                            startActivityForResult(intent, 0);
                        }
                    } else if (fileType.equals("audio")) {
                        inputFileAbsolutePath = PathUtil.getPath(getActivity(), selectedUri);
                        if (inputFileAbsolutePath == null) {
                            Toast.makeText(getActivity(), "File Not Found Please Try Again", Toast.LENGTH_LONG).show();
                        } else {
                            // The player receives an empty list under "data" with position 0, and
                            // the file itself travels as the "file_path" extra with type "brows".
                            ArrayList<AudioListModel> models = new ArrayList<>();
                            File file = new File(inputFileAbsolutePath);
                            Intent intent = new Intent(getActivity(), MyPlayerActivity.class);
                            intent.putExtra("file_path",""+inputFileAbsolutePath);
                            intent.putExtra("title","" + file.getName());
                            intent.putExtra("type", "brows");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", models);
                            bundle.putInt("possition", 0);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Select only audio or video", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }


    /**
     * This and the following lifecycle overrides only log under the tag "--" and then call the
     * superclass.
     */
    @Override
    public void onStop() {
        Log.d("--", "onStop: ");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d("--", "onDestroyView: ");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("--", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d("--", "onDetach: ");
        super.onDetach();
    }

    @Override
    public void onResume() {
        Log.d("--", "onResume: ");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d("--", "onStart: ");
        super.onStart();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("--", "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("--", "onCreate: ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        Log.d("--", "onAttach: ");
        super.onAttach(context);
    }

    /**
     * Both SDK branches use the same projection. Rows are read by column index, so the order DATA,
     * TITLE, ALBUM, ARTIST must stay in step with getString(0..3). Results are sorted by title,
     * ascending. This method clears and refills the audioList field as a side effect.
     */
    public ArrayList<AudioListModel> getAllAudioFromDevice(final Context context) {

        final String[] projection;
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = new String[]{
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.ArtistColumns.ARTIST,
            };
        } else {
            projection = new String[]{
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.ArtistColumns.ARTIST,
            };
        }

        // Recordings made by the app are stored in the "Melody" album and are left out here
        @SuppressLint("Recycle") final Cursor cursor = context.getContentResolver().query(uri, projection, "album!='Melody'"
                , null
                , MediaStore.Audio.AudioColumns.TITLE + " ASC");

        AudioListModel model = new AudioListModel();
        audioList.clear();
        // A null cursor yields the cleared, empty list. Each row becomes a new model, and string
        // concatenation turns a null column into the text "null" rather than a null field.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String path = cursor.getString(0);
                final String name = cursor.getString(1);
                final String album = cursor.getString(2);
                // The artist is read only for the log line below and is not stored in the model.
                final String artist = cursor.getString(3);
                model = new AudioListModel();
                model.setName("" + name);
                model.setPath("" + path);
                model.setAlbum("" + album);

                audioList.add(model);

                Log.e("-- :" + name, " -- :" + album);
                Log.e("Path :" + path, " Artist :" + artist);
            }
            cursor.close();


        }
        return audioList;
    }


    @Override
    public void onPause() {
        // Emptying the search box here makes the watcher reload the unfiltered list once the box
        // has had focus, so a filter does not carry over past a pause.
        search.setText("");
        Log.d("--", "onPause: ");
        super.onPause();
    }
}
