/*
 * Keeps the app's data in one SQLite file that ships as an asset. On first use the file is copied
 * into the app's database directory. It then gains a log table and two playlist columns, and is
 * queried with hand-built SQL. Most reads go through getData, which opens the shared db field when
 * needed, while inserts, updates and duplicate checks use the helper's writable connection. Folder
 * rows own playlist rows through folder_id, and a playlist row's type value decides which list
 * method returns it. Export is a plain file copy to external storage, and import first decrypts a
 * file with AES and then copies the result over the live database file.
 */
package com.talvovik.netutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.talvovik.Model.AudioListModel;
import com.talvovik.Model.GeneralModel;
import com.talvovik.Model.VideoModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Serves both as the name of the bundled asset and as the file name under the database
     * directory. The constructor passes version 1, so the framework calls onUpgrade only if that
     * number changes.
     */
    private static String DB_NAME = "myplayer.db";

    /**
     * Connection opened by createDataBase and again by getData when needed. It is separate from
     * the one SQLiteOpenHelper hands out through getWritableDatabase.
     */
    private SQLiteDatabase db;
    private final Context context;
    DecimalFormat doubleFormat;
    /**
     * Table names are spliced into SQL text throughout; folders rows are linked to playlist rows
     * through playlist.folder_id.
     */
    public static String folders = "folders";
    public static String playlist = "playlist";
    /**
     * Directory of the database file with a trailing slash, so DB_PATH + DB_NAME is the full path
     * used by every raw open and file copy here.
     */
    private String DB_PATH;
    MyPreferences myPreferences;
    public static String stack_log = "stack_log";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
        myPreferences = new MyPreferences(context);
        // getDatabasePath gives the full file path, getParent strips the file name, and the slash
        // is added back so plain concatenation forms a valid path.
        this.DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        doubleFormat = new DecimalFormat("#");
        doubleFormat.setMinimumFractionDigits(0);
    }

    //    code for database export and import
    public void exportDB(final Context context) {
        Calendar c = Calendar.getInstance();
        // The pattern has a space before the first dash and a semicolon between hours and minutes.
        // It uses a 12-hour clock with an AM/PM marker, so the timestamp is also a legal file
        // name.
        SimpleDateFormat df = new SimpleDateFormat("dd -MM-yyyy hh;mm a");
        String formattedDate = df.format(c.getTime());

        File sd = Environment.getExternalStorageDirectory();
        FileChannel source = null;
        FileChannel destination = null;
        String path = GlobleElement.database_directory;
        // database_directory starts and ends with a slash, so this becomes that folder, then the
        // file name, a space and the timestamp, resolved under the storage root by new File(sd,
        // ...).
        String backupDBPath = path + DB_NAME + " " + formattedDate;
        File currentDB = new File(DB_PATH + DB_NAME);
        File backupDB = new File(sd, backupDBPath);
        backupDB.getParentFile().mkdirs();

        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // Position 0 with the source's full size copies the whole file in one transferFrom
            // call.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();

            Toast.makeText(context, "DB Exported in Sdcard or Inter Storage!", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works in two stages. First it decrypts the given file into database_directory under
     * filename. Then, if external storage is writable, it copies that decrypted file over the live
     * database and deletes the decrypted copy. A decryption failure shows a toast and returns
     * before the live file is touched.
     */
    public void importDB(File file, String filename) {

        try {
            // Concatenation with a string turns the File into its path text through toString.
            String input = "" + file;
            String KEY = "KEY_PLACEHOLDER";
            // Storage root, then the slash-led directory constant, then filename: the same file
            // that stage two reads as new File(sd, database_directory + filename).
            String outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + GlobleElement.database_directory + filename;
            decrypt(input, KEY, outputFile);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            return;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            return;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            return;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            return;
        }


        try {
            File sd = Environment.getExternalStorageDirectory();
            // If storage is not writable, the whole second stage is skipped without a message, and
            // the decrypted copy stays where it is.
            if (sd.canWrite()) {

                String backupDBPath = GlobleElement.database_directory + filename;
                File currentDB = new File(DB_PATH + DB_NAME);
                File backupDB = new File(sd, backupDBPath);

                FileChannel src = new FileInputStream(backupDB).getChannel();
                // FileOutputStream truncates the live file first, so after the copy it has exactly
                // the decrypted file's length.
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();


                // Only the decrypted intermediate is removed; the input file passed in is left as
                // it is.
                backupDB.delete();

                Toast.makeText(context, "Import successfully", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Encrypts inputFilePath into a sibling file named with ".crypt" appended, then deletes the
     * plain original. The key is derived exactly as in decrypt, so decrypt can read this output
     * back with the same KEY string.
     */
    public static void encryptfile(String inputFilePath, final String KEY, Context context) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {

        FileInputStream inputFileStream = null;
        FileOutputStream outputFileStream = null;
        try {
            String outputFilePath = inputFilePath.concat(".crypt");
            inputFileStream = new FileInputStream(inputFilePath);
            outputFileStream = new FileOutputStream(outputFilePath);

            // The AES key is the first 16 bytes of the SHA-1 digest of a fixed prefix joined to
            // KEY in UTF-8. SHA-1 yields 20 bytes, so copyOf cuts it to a 128-bit key.
            byte[] keyBytes = ("SALT_PLACEHOLDER" + KEY).getBytes("UTF-8");
            byte[] key = MessageDigest.getInstance("SHA-1").digest(keyBytes);

            keyBytes = Arrays.copyOf(key, 16);

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            // A bare "AES" transformation takes the provider's default mode and padding, and
            // decrypt asks for the same string so the bytes round-trip.
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.ENCRYPT_MODE, keySpec);

            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputFileStream, c);

            // The 8-byte buffer only sets how much is read per pass; the cipher buffers internally
            // and emits whole blocks.
            byte[] buffer = new byte[8];
            int count;
            while ((count = inputFileStream.read(buffer)) != -1) {
                cipherOutputStream.write(buffer, 0, count);
            }

            cipherOutputStream.flush();
            // Closing the cipher stream finishes the cipher, writing the final padded block, and
            // also closes outputFileStream. The original is deleted only after this succeeds.
            cipherOutputStream.close();
            inputFileStream.close();

            File file = new File(inputFilePath);
            file.delete();

        } catch (Exception e) {
            e.printStackTrace();
            if (inputFileStream != null) {
                inputFileStream.close();
            }
            if (outputFileStream != null) {
                outputFileStream.close();
            }
            throw e;
        }

    }

    /**
     * Reverses encryptfile by reading inputFilePath through a decrypting stream keyed by the same
     * digest, and writing the plaintext to outputFilePath. Both files are opened before the key is
     * set up, so outputFilePath is created or truncated even when a later step throws.
     */
    public static void decrypt(String inputFilePath, final String KEY, String outputFilePath) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {

        final FileInputStream inputFileStream = new FileInputStream(inputFilePath);
        final FileOutputStream outputFileStream = new FileOutputStream(outputFilePath);

        byte[] keyBytes = ("SALT_PLACEHOLDER" + KEY).getBytes("UTF-8");
        byte[] key = MessageDigest.getInstance("SHA-1").digest(keyBytes);

        keyBytes = Arrays.copyOf(key, 16);

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.DECRYPT_MODE, keySpec);

        CipherInputStream cipherInputStream = new CipherInputStream(inputFileStream, c);

        byte[] buffer = new byte[8];
        int count;
        while ((count = cipherInputStream.read(buffer)) != -1) {
            outputFileStream.write(buffer, 0, count);
        }

        outputFileStream.flush();
        outputFileStream.close();
        cipherInputStream.close();
    }


//    end of database code export and import


    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // getReadableDatabase makes the framework create the database directory and an empty
            // file. close releases it so copyDataBase can write the asset over that file.
            this.getReadableDatabase();
            close();
            copyDataBase();
        } else {
            System.out.print("");
        }
        try {
            db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

            // Columns user_id, date_time and type match what add_stack_log inserts and
            // get_stack_log reads back.
            db.execSQL("create table if not exists " + stack_log +
                    "(id integer primary key autoincrement," +
                    "user_id text,date_time text,type text)");

            // ALTER TABLE runs only when the column is absent, so a playlist table without it
            // gains it once and a repeat call does nothing. Existing rows hold NULL in the new
            // column.
            if (!existsColumnInTable(db, playlist, "pitch_setting")) {
                db.execSQL("ALTER TABLE " + playlist + " ADD  COLUMN pitch_setting int");
            }
            if (!existsColumnInTable(db, playlist, "speed_setting")) {
                db.execSQL("ALTER TABLE " + playlist + " ADD  COLUMN speed_setting int");
            }

            // Closes the field's connection; getData reopens it when needed because it checks
            // isOpen.
            db.close();
        } catch (Exception e) {
            db.close();
            e.printStackTrace();
        }
    }

    /**
     * Reads only the column layout of inTable through a zero-row query. It returns false both when
     * the column is absent and when the query itself fails.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows, only the column layout
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;

        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            return false;
        } finally {
            if (mCursor != null) mCursor.close();
        }
    }

    /**
     * Checks existence only: a file that is present but empty or damaged still counts as the
     * database and skips the asset copy.
     */
    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }


    /**
     * Streams the bundled asset of the same name over the database file in 1 KB chunks; a read
     * returning 0 or -1 ends the loop.
     */
    private void copyDataBase() throws IOException {
        InputStream mInput = context.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    /**
     * Runs raw SQL on the shared db field, opening it read-write first if it is null or closed. On
     * any failure, such as a missing file, it returns null. Callers here call getCount inside
     * their own try blocks, so a null result lands in their catch and they return their default.
     * The caller must close the returned cursor.
     */
    public Cursor getData(String Query) {
        String myPath = DB_PATH + DB_NAME;
        try {
            if (db == null || !db.isOpen()) db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            return db.rawQuery(Query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty because the tables come from the asset file copied in createDataBase; stack_log is
     * created there too.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * Only logs. With the version fixed at 1, schema additions are made by createDataBase's column
     * checks instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        Log.d("db", "onUpgrade: old" + oldVersion);
        Log.d("db", "onUpgrade: new" + newVersion);
    }

    /**
     * Inserts a folders row with a caller-chosen id and isDelete/isActive flags. The outcome is
     * only logged, and unlike addFolder no duplicate-name check is made.
     */
    public void addTopCategory(String id, String name, int isDelete, int isActive) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("name", name);
            values.put("isDelete", isDelete);
            values.put("isActive", isActive);
            if (db.insert(folders, null, values) == -1) {
                Log.e("", "if");
            } else {
                Log.e("", "else");
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 202 if any folders row already has this name, whatever its user or delete flag; 1
     * after a successful insert; and -1 when the insert fails or throws.
     */
    public int addFolder(String user_id, String name,
                         int isDelete, String created_date) {
        try {
            if (dubUpCheckFolder(folders, name)) {
                return 202;
            } else {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("user_id", user_id);
                values.put("name", name);
                values.put("created_date", created_date);
                // SQLite column names are case-insensitive, so "isdelete" here and "isDelete" in
                // getFolder name the same column.
                values.put("isdelete", isDelete);
                if (db.insert(folders, null, values) == -1) {
                    return -1;
                } else {
                    return 1;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    /**
     * Appends one stack_log row with an autoincrement id; returns 1 on success and -1 when insert
     * fails or throws.
     */
    public int add_stack_log(String user_id,String type,String date_time) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_id", user_id);
            values.put("type", type);
            values.put("date_time", date_time);
            if (db.insert(stack_log, null, values) == -1) {
                return -1;
            } else {
                return 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Turns every stack_log row into a JSON object with user_id, type and date_time. An empty
     * table or any error gives null rather than an empty array, so callers must test for null.
     */
    public JSONArray get_stack_log() {
        JSONArray array = new JSONArray();
        try {
            Cursor cursor = getData("select * from " + stack_log );
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    JSONObject logEntry = new JSONObject();
                    logEntry.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
                    logEntry.put("type", cursor.getString(cursor.getColumnIndex("type")));
                    logEntry.put("date_time", cursor.getString(cursor.getColumnIndex("date_time")));
                    array.put(logEntry);
                }
                cursor.close();
                return array;
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * True if table_name already has a row with both this folder_id and file_path; values are
     * bound as arguments, not spliced into the text. An error counts as no duplicate.
     */
    public boolean dubUpCheck(String table_name, String category_id, String url_name) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.query(table_name, null, "folder_id = ? AND file_path = ?",
                    new String[]{category_id, url_name}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            if (cursor != null) cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 101 when the folder already holds this file_path, 1 after an insert, and -1
     * otherwise; the same path may sit in different folders. The type value decides the reader:
     * '1' goes to getAudioList, '2' to getVideoList, '3' to getYoutueVideoList.
     */
    public int addPlayList(String folder_id, String file_path, String type,
                           String play_list_name, String play_list_album, String video_id,
                           int is_delete, String created_date,
                           int pitch_setting, int speed_setting) {
        try {
            if (dubUpCheck(playlist, folder_id, file_path)) {
                return 101;
            } else {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("folder_id", folder_id);
                values.put("file_path", file_path);
                values.put("type", type);
                values.put("play_list_name", play_list_name);
                values.put("play_list_album", play_list_album);
                values.put("video_id", video_id);
                values.put("pitch_setting", pitch_setting);
                values.put("speed_setting", speed_setting);
                values.put("video_id", video_id);
                values.put("created_date", created_date);
                values.put("is_delete", is_delete);
                if (db.insert(playlist, null, values) == -1) {
                    db.close();
                    return -1;
                } else {
                    db.close();
                    return 1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Sets pitch and speed on the playlist row whose id is put directly into the where text. It
     * returns true only when exactly one row changed, and false for no match or an error.
     */
    public boolean UpdatePlayList(String id, int pitch_setting, int speed_setting) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("pitch_setting", pitch_setting);
            values.put("speed_setting", speed_setting);
            boolean success = db.update(playlist, values, "id=" + id, new String[]{}) == 1;
            if (success) {
                db.close();
                Log.e("", "if");
                return true;
            } else {
                db.close();
                Log.e("", "else");
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Matches on name alone, with no user_id or isDelete filter, so a deleted folder still blocks
     * reuse of its name.
     */
    public boolean dubUpCheckFolder(String table_name, String name) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.query(table_name, null, "name = ? ",
                    new String[]{name}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            if (cursor != null) cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Lists a user's folders whose isDelete is '0', each with its number of playlist rows of every
     * type, found by one extra query per folder. Name and date are prefixed with "", so a NULL
     * column becomes the text "null". No rows or any error gives an empty list.
     */
    public ArrayList<GeneralModel> getFolder(String user_id) {
        ArrayList<GeneralModel> arrayList = new ArrayList<>();
        try {
            Cursor cursorA = getData("select * from " + folders + " where user_id=" + user_id + " AND isDelete='0'");
            if (cursorA.getCount() > 0) {
                while (cursorA.moveToNext()) {
                    String folder_id = cursorA.getString(cursorA.getColumnIndex("id"));
                    Cursor audio_cursor = getData("select * from " + playlist + " where folder_id=" + folder_id);
                    int audio_count = audio_cursor.getCount();
                    audio_cursor.close();
                    GeneralModel generalModel = new GeneralModel();
                    generalModel.setId(cursorA.getString(cursorA.getColumnIndex("id")));
                    generalModel.setName("" + cursorA.getString(cursorA.getColumnIndex("name")));
                    generalModel.setDate("" + cursorA.getString(cursorA.getColumnIndex("created_date")));
                    generalModel.setCount("" + audio_count);
                    arrayList.add(generalModel);
                }
            }
            cursorA.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Counts playlist rows of one folder and type; returns 0 on error.
     */
    public int getListCount(String folder_id, String type) {
        int audio_count = 0;
        try {
            Cursor audio_cursor = getData("select * from " + playlist + " where folder_id =" + folder_id + " and type =" + type);
            audio_count = audio_cursor.getCount();
            audio_cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audio_count;
    }

    /**
     * Counts all folders rows, including those of every user and those flagged deleted; returns 0
     * on error.
     */
    public int getPlaylistCount() {
        int folder_count = 0;
        try {
            Cursor cursor = getData("select * from " + folders);
            folder_count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folder_count;
    }

    /**
     * Maps the type '1' rows of one folder to AudioListModel, including pitch and speed. An empty
     * list means no rows or an error.
     */
    public ArrayList<AudioListModel> getAudioList(String folder_id) {
        ArrayList<AudioListModel> arrayList = new ArrayList<>();
        try {
            Cursor cursorA = getData("select * from " + playlist + " where  type='1' and folder_id=" + folder_id);
            if (cursorA.getCount() > 0) {
                while (cursorA.moveToNext()) {
                    AudioListModel audioListModel = new AudioListModel();
                    audioListModel.setId(cursorA.getString(cursorA.getColumnIndex("id")));
                    audioListModel.setName("" + cursorA.getString(cursorA.getColumnIndex("play_list_name")));
                    audioListModel.setPath("" + cursorA.getString(cursorA.getColumnIndex("file_path")));
                    audioListModel.setAlbum("" + cursorA.getString(cursorA.getColumnIndex("play_list_album")));
                    audioListModel.setPitch_setting(cursorA.getInt(cursorA.getColumnIndex("pitch_setting")));
                    audioListModel.setSpeed_setting(cursorA.getInt(cursorA.getColumnIndex("speed_setting")));
                    arrayList.add(audioListModel);

                }
            }
            cursorA.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Maps rows the same way as getAudioList, but for type '2' and adding video_id.
     */
    public ArrayList<VideoModel> getVideoList(String folder_id) {
        ArrayList<VideoModel> arrayList = new ArrayList<>();
        try {
            Cursor cursorA = getData("select * from " + playlist + " where type='2' and folder_id=" + folder_id);
            if (cursorA.getCount() > 0) {
                while (cursorA.moveToNext()) {
                    VideoModel videoModel = new VideoModel();
                    videoModel.setId(cursorA.getString(cursorA.getColumnIndex("id")));
                    videoModel.setName("" + cursorA.getString(cursorA.getColumnIndex("play_list_name")));
                    videoModel.setPath("" + cursorA.getString(cursorA.getColumnIndex("file_path")));
                    videoModel.setAlbum("" + cursorA.getString(cursorA.getColumnIndex("play_list_album")));
                    videoModel.setVideo_id("" + cursorA.getString(cursorA.getColumnIndex("video_id")));
                    videoModel.setPitch_setting(cursorA.getInt(cursorA.getColumnIndex("pitch_setting")));
                    videoModel.setSpeed_setting(cursorA.getInt(cursorA.getColumnIndex("speed_setting")));
                    arrayList.add(videoModel);
                }
            }
            cursorA.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Same as getVideoList except that it selects rows of type '3'.
     */
    public ArrayList<VideoModel> getYoutueVideoList(String folder_id) {
        ArrayList<VideoModel> arrayList = new ArrayList<>();
        try {
            Cursor cursorA = getData("select * from " + playlist + " where type='3' and folder_id=" + folder_id);
            if (cursorA.getCount() > 0) {
                while (cursorA.moveToNext()) {
                    VideoModel videoModel = new VideoModel();
                    videoModel.setId(cursorA.getString(cursorA.getColumnIndex("id")));
                    videoModel.setName("" + cursorA.getString(cursorA.getColumnIndex("play_list_name")));
                    videoModel.setPath("" + cursorA.getString(cursorA.getColumnIndex("file_path")));
                    videoModel.setAlbum("" + cursorA.getString(cursorA.getColumnIndex("play_list_album")));
                    videoModel.setVideo_id("" + cursorA.getString(cursorA.getColumnIndex("video_id")));
                    videoModel.setPitch_setting(cursorA.getInt(cursorA.getColumnIndex("pitch_setting")));
                    videoModel.setSpeed_setting(cursorA.getInt(cursorA.getColumnIndex("speed_setting")));
                    arrayList.add(videoModel);
                }
            }
            cursorA.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Deletes one playlist row by bound id. It returns true only when exactly one row was removed,
     * so a missing id or an error gives false.
     */
    public boolean DeleteRow(String id) {
        int result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete(playlist, "id = ? ", new String[]{id});
            Log.d("delete", "DeleteRow: " + result);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return result == 1 ? true : false;
    }

    /**
     * Returns fieldName from the first row of table that matches condition and also has isDelete=0
     * and isActive=1, so the table needs both columns. condition is raw SQL placed after where. No
     * match or an error gives "0", and a NULL field gives the text "null".
     */
    public String rp_getvalue(String table, String fieldName, String condition) {
        String value = "0";
        try {
            Cursor cursor = getData("select * from " + table + " where " + condition + "  and isDelete=0 and isActive=1");
            if (cursor.getCount() > 0) if (cursor.moveToFirst()) {
                value = "" + cursor.getString(cursor.getColumnIndex("" + fieldName));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same lookup as rp_getvalue without the isDelete/isActive filter, so it works on any table
     * that has fieldName.
     */
    public String hp_getvalue(String table, String fieldName, String condition) {
        String value = "0";
        try {
            Cursor cursor = getData("select * from " + table + " where " + condition);
            if (cursor.getCount() > 0) if (cursor.moveToFirst()) {
                value = "" + cursor.getString(cursor.getColumnIndex("" + fieldName));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Removes every row but keeps the table; passing "1" as the where clause makes delete return
     * the count. Only a count above zero gives true, so an already empty table reports false.
     */
    public boolean DeleteTable(String table) {
        int result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete(table, "1", null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return result > 0 ? true : false;
    }
}
