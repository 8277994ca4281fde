/*
 * Copies a prebuilt SQLite database from a raw resource into the app's databases folder and opens
 * it. The constructor sets the shared static path and name, copies the file only if it is absent,
 * then opens it through SQLiteOpenHelper, which calls onUpgrade when the stored version is older
 * than DB_VERSION. onUpgrade only raises a flag, so updateDataBase must be called afterwards to
 * delete and recopy the file. openDataBase opens a second handle directly by path, and close
 * releases both.
 */
package com.elnenia.grandpianizator;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper{
 
    /**
     * Static and overwritten by every constructor call, so all instances share the most recent
     * name.
     */
    public static String DB_NAME = "grandpiano.db";
 
    //The Android's default system path of your application database.
    private static String DB_PATH = "";
    /**
     * Compared with the version stored in the database file; a higher value here makes onUpgrade
     * set mNeedUpdate.
     */
    private static final int DB_VERSION = 2025110400;
 
    private SQLiteDatabase mDataBase;
    private final Context mContext;
    private boolean mNeedUpdate = false;
 
    public DatabaseHelper(Context context, String BASE_NAME) {
        super(context, BASE_NAME, null, DB_VERSION);

        System.out.println("БНЫЕ СА БАЗЫ============================="+BASE_NAME);


        // Must be set before copyDataBase below, which builds its file path from DB_PATH and
        // DB_NAME.
        DB_PATH = context.getApplicationInfo().dataDir + "/" + "databases/";
        DB_NAME  = BASE_NAME;
        this.mContext = context;

        copyDataBase();

        // Opening here lets the helper compare versions and possibly run onUpgrade.
        this.getReadableDatabase();
    }
 
    /**
     * Does nothing unless an earlier open flagged an upgrade; deleting the file makes
     * copyDataBase's existence check fail, so it copies again.
     */
    public void updateDataBase() throws IOException {
        if(mNeedUpdate) {
            File dbFile = new File(DB_PATH + DB_NAME);
            if(dbFile.exists())
                dbFile.delete();
 
            copyDataBase();
 
            mNeedUpdate = false;
        }
    }
 
    private boolean checkDataBase(){
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }
 
    private void copyDataBase() {
        if(!checkDataBase()){
            // Opening and closing first makes the helper create the databases folder, so the
            // FileOutputStream below has a parent directory; the copy then overwrites that file.
            this.getReadableDatabase();
            this.close();
            try {
                copyDBFile();
            } catch (IOException mIOException) {
                // The checked IOException becomes an unchecked Error, which escapes the
                // constructor.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }
 
    private void copyDBFile() throws IOException {
        try (InputStream mInput = mContext.getResources().openRawResource(R.raw.grandpiano);
             OutputStream mOutput = new FileOutputStream(DB_PATH + DB_NAME)) {
            byte[] mBuffer = new byte[1024];
            int mLength;
            // read returns -1 at end of stream, and the loop also stops on 0.
            while ((mLength = mInput.read(mBuffer))>0){
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        }
    }
     
    public boolean openDataBase() throws SQLException {
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }
 
    @Override
    public synchronized void close() {
        if(mDataBase != null)
            mDataBase.close();
        super.close();
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {}
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only flags the change; the file is replaced on the next updateDataBase call.
        if (newVersion > oldVersion)
            mNeedUpdate = true;
    }
}
