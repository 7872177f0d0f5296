/*
 * Lists videos from one of three sources chosen by the "type" argument: "main" reads every video
 * in the device's external MediaStore, while "myplaylist" and "youtube_playlist" read rows for the
 * "folder_id" argument through DBHelper. loadRecycleView puts the shared data list into a new
 * adapter or shows an empty message. The search box filters through the adapter once it has
 * changed focus, and reloads the source when its text is cleared; onPause clears that text. The
 * browse button opens a system picker for video content with request code 7, and onActivityResult
 * opens a video player or an audio player depending on the picked file's MIME type.
 */
package com.talvovik.fregment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.Adapter.VideoListAdapter;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.Model.GeneralModel;
import com.talvovik.Model.VideoModel;
import com.talvovik.MyPlayerActivity;
import com.talvovik.R;
import com.talvovik.VideoPlayActivity;
import com.talvovik.custom.PathUtil;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.MyPreferences;

import java.io.File;
import java.util.ArrayList;

public class VideoFragment extends Fragment {
    RecyclerView recycleview;
    /**
     * The list the adapter shows; the loaders either replace this reference or append to it, so
     * each reload clears it first.
     */
    ArrayList<VideoModel> data = new ArrayList<>();
    ArrayList<VideoModel> data_dup = new ArrayList<>();
    VideoListAdapter adapter;
    TextView emptyText;
    EditText search;
    ImageView browes;
    LinearLayout emptyLayout;
    MyPreferences myPreferences;
    /**
     * Source selector from the arguments; a value other than the three known ones leaves data
     * empty, so the empty message shows.
     */
    String type = "";
    DBHelper db;
    String folder_id = "";
    String inputFileAbsolutePath = "";
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fregment_video, container, false);
        recycleview = view.findViewById(R.id.recycleview);
        emptyText = view.findViewById(R.id.empty_text);
        emptyLayout = view.findViewById(R.id.empty_layout);
        search = view.findViewById(R.id.search);
        browes = view.findViewById(R.id.browes);
        myPreferences = new MyPreferences(getActivity());
        // The arguments must hold "type": with no arguments or no such key, the calls below throw
        // a NullPointerException.
        final Bundle bundle = getArguments();
        db = new DBHelper(getActivity());

        type = bundle.getString("type");
        if (type.equals("main")) {
            data.clear();
            data = getAllMedia();
        } else if (type.equals("myplaylist")) {
            folder_id = bundle.getString("folder_id");
            data.clear();
            data = db.getVideoList(folder_id);
        } else if (type.equals("youtube_playlist")) {
            folder_id = bundle.getString("folder_id");
            data.clear();
            data = db.getYoutueVideoList(folder_id);
        }


        // The tag turns true on the first focus change, gained or lost; until then onTextChanged
        // does nothing, so text changes before any focus do not filter or reload.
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
                // Non-empty text filters the current adapter; the try also catches the case where
                // no adapter exists because the list was empty.
                if (!s.toString().equals("") && (boolean) search.getTag()) {
                    try {
                        adapter.filter(search.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (s.toString().equals("") && (boolean) search.getTag()) {
                    if (type.equals("main")) {
                        data.clear();
                        // getAllMedia appends to the just-cleared field and returns that same
                        // list, so this assignment keeps the same object.
                        data = getAllMedia();
                        loadRecycleView();
                    } else if (type.equals("myplaylist")) {
                        folder_id = bundle.getString("folder_id");
                        data.clear();
                        data = db.getVideoList(folder_id);
                        loadRecycleView();
                    } else if (type.equals("youtube_playlist")) {
                        folder_id = bundle.getString("folder_id");
                        data.clear();
                        data = db.getYoutueVideoList(folder_id);
                        loadRecycleView();
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        browes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Browsing needs both a stored id and a stored email; if either is empty the login
                // dialog opens instead.
                if (myPreferences.getPreferences(MyPreferences.id).equals("") || myPreferences.getPreferences(MyPreferences.email).equals("")) {
                    LoginDialog login_dialog = new LoginDialog();
                    login_dialog.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    try {
                        // The system picker returns a content URI for an openable video; request
                        // code 7 is what onActivityResult checks for.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("video/*");
                        startActivityForResult(intent, 7);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }


                }
            }
        });
        loadRecycleView();
        return view;
    }

    /**
     * Builds a new adapter on every call; when the list is empty, any earlier adapter stays
     * attached but the list view is hidden.
     */
    public void loadRecycleView() {
        if (data.size() != 0) {
            recycleview.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            adapter = new VideoListAdapter(getActivity(), data, type);
            recycleview.setAdapter(adapter);
            recycleview.setLayoutManager(layoutManager);
        } else {
            recycleview.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("Data not available");
        }

    }

    /**
     * Reads videos from the internal MediaStore sorted by title, taking columns by their position
     * in the projection (0 path, 1 title, 2 album, 3 artist). It clears the shared list and fills
     * it, storing the album value as the item id, and returns that same list.
     */
    public ArrayList<VideoModel> getAllVideosFromDevice(final Context context) {
        VideoModel audio_item = new VideoModel();

        final Uri uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.ARTIST
        };
        final String sortOrder = MediaStore.Video.Media.TITLE + " ASC";

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
        data.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GeneralModel music = new GeneralModel();
                String path = cursor.getString(0);
                String name = cursor.getString(1);
                String album = cursor.getString(2);
                String artist = cursor.getString(3);
                VideoModel video=new VideoModel();
                video.setId(""+album);
                video.setName(""+name);
                video.setPath(""+path);
                data.add(video);
                Log.e("Name :" + name, " Album :" + album);
                Log.e("Path :" + path, " Artist :" + artist);
            }
            cursor.close();
        }

        return data;
    }
    /**
     * Content URIs ask the ContentResolver for their type; other URIs take the extension from the
     * URI text and look it up, e.g. "clip.MP4" becomes "mp4" and then "video/mp4". Any exception,
     * such as a URI with no scheme, is reported to Crashlytics and null is returned.
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;
        try {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver cr = getActivity().getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return mimeType;
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: a cancelled picker gives a null intent, and the
        // resulting exception is caught below and reported.
        if (requestCode == 7) {
            try {
                Uri uri = data.getData();
                if (getMimeType(uri) != null) {
                    String mimType = getMimeType(uri);
                    // The part before the slash picks the branch, e.g. "video/mp4" gives "video";
                    // a null type skips every branch silently.
                    String mType = mimType.split("/")[0];
                    if (mType.equals("video"))
                    {
                        // PathUtil.getPath turns the picked URI into a file path; a null path
                        // shows the not-found toast and opens nothing.
                        inputFileAbsolutePath = PathUtil.getPath(getActivity(), uri);
                        if(inputFileAbsolutePath == null) {
                            Toast.makeText(getActivity(), "File Not Found Please Try Again", Toast.LENGTH_LONG).show();
                        }else{
                            File file = new File(inputFileAbsolutePath);
                            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                            intent.putExtra("file_path", inputFileAbsolutePath);
                            intent.putExtra("type", "youtube");
                            intent.putExtra("main_or_playlist", "brows");
                            intent.putExtra("title", "" + file.getName());
                            // Opened with request code 0, which this handler ignores because it
                            // only acts on 7.
                            startActivityForResult(intent, 0);
                        }
                    }
                    else if(mType.equals("audio")) {
                        inputFileAbsolutePath = PathUtil.getPath(getActivity(), uri);
                        if(inputFileAbsolutePath == null) {
                            Toast.makeText(getActivity(), "File Not Found Please Try Again", Toast.LENGTH_LONG).show();
                        }else{
                            // The audio player receives an empty list with position 0, together
                            // with the picked file's path and name.
                            ArrayList<GeneralModel> dat = new ArrayList<>();
                            File file = new File(inputFileAbsolutePath);
                            Intent intent = new Intent(getActivity(), MyPlayerActivity.class);
                            intent.putExtra("file_path", "" + inputFileAbsolutePath);
                            intent.putExtra("title", "" + file.getName());
                            intent.putExtra("type", "brows");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", dat);
                            bundle.putInt("possition", 0);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        // Any top-level type other than video or audio is rejected with a short
                        // toast.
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
     * Queries all columns of the external video store and reads them by name, appending each row
     * to the shared list without clearing it; callers clear it first. A null cursor or a missing
     * column throws, which is reported to Crashlytics, and whatever was already added is returned.
     */
    public ArrayList<VideoModel> getAllMedia() {
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor videoCursor= getActivity().getContentResolver().query(videoUri, null, null, null, null);
        try {
            VideoModel videoModel = new VideoModel();
            while (videoCursor.moveToNext()) {
                String title= videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                String video_id= videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                String album= videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.ALBUM));
                String path= videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                VideoModel video=new VideoModel();
                video.setVideo_id(""+video_id);
                video.setName(""+title);
                video.setPath(""+path);
                video.setAlbum(""+album);
                data.add(video);
            }
            videoCursor.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);e.printStackTrace();}

        return data;
    }

    @Override
    public void onPause() {
        // Once the search field has changed focus, this clear runs the reload branch of
        // onTextChanged, so the fragment comes back showing the unfiltered list.
        search.setText("");
        super.onPause();
    }

}
