/*
 * Manages a prebuilt SQLite settings database shipped in the app assets: createDataBase copies the
 * asset named rae_viewer into the app's database folder the first time, and the other methods read
 * and write the settings table. Every column is stored and read as text. Insert methods add a new
 * row holding only the columns they are given. Update methods rewrite those columns in every row,
 * because they pass an empty where clause. getAllSettings builds each Record by column position,
 * so it depends on the asset's column order. A DatabaseHandler must be constructed before any
 * path-based call, since the constructor sets the shared folder path.
 */
package com.honeywell.raesystems.proraeguardianviewer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper{

    //DB location and names
    private static String TAG = "DatabaseHandler";
    /**
     * Static and empty until a DatabaseHandler is constructed; the constructor overwrites it with
     * the database folder plus a trailing slash, and each later instance writes the same value
     * again.
     */
    private static String DB_PATH = "";
    /**
     * Used both as the SQLite file name in the database folder and as the asset file name that
     * copyDataBase reads.
     */
    private static String DB_NAME = "rae_viewer";
    /**
     * The table that every insert, update, count and select here uses; only checkSettingsExist
     * takes its table name from the caller.
     */
    private static String DB_TABLE = "settings";

    //DB fields
    private static String RECORDS = "records";
    /**
     * Column names of the settings table, used by the insert and update methods; getAllSettings
     * does not use them and reads columns by index instead.
     */
    private static String LANGUAGE = "language";
    private static String DATE_FORMAT = "df";
    private static String TIME_FORMAT = "tf";
    private static String GMT_LOCAL = "time";
    private static String GPS_FORMAT = "gps";
    private static String RADIATION = "rad";
    private static String WIND = "wind";
    private static String TEMPERATURE = "temp";
    private static String ZONE = "zone";
    private static String NROUTE = "nroute";
    private static String SPANEL = "spanel";
    private static String ALARM = "alarm";
    private static String DINFO_DEFAULT = "dinfo_default";

    /**
     * Connection opened by openDataBase directly on the file, separate from the one
     * SQLiteOpenHelper manages; close shuts both.
     */
    private SQLiteDatabase mDataBase;
    private final Context mContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DatabaseHandler(Context context)    {
        // Version 1 with no cursor factory; since onCreate and onUpgrade are empty, the helper
        // never builds the schema and relies on the copied asset.
        super(context, DB_NAME, null, 1);
        // Example: if getDatabasePath returns .../databases/rae_viewer, DB_PATH becomes
        // .../databases/ and every full path is rebuilt as DB_PATH + DB_NAME.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        mContext = context;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException {
        // Only existence is checked; a file that is present but empty or from an earlier copy is
        // kept and not copied again.
        boolean mDataBaseExist = checkDataBase();
        if(!mDataBaseExist) {
            // Opening and closing through the helper makes SQLite create the database folder and
            // an empty file, so the FileOutputStream in copyDataBase has a place to write; the
            // copy then replaces that file's bytes.
            this.getReadableDatabase();
            // The close override also closes mDataBase if openDataBase ran earlier, so no
            // connection from this object holds the file while it is overwritten.
            this.close();
            try {
                //Copy the database from assets
                copyDataBase();
                Log.e(TAG, "createDatabase database created");
            }
            catch (IOException mIOException) {
                // The IOException becomes an Error, which is unchecked and not a subclass of
                // Exception, so a catch of IOException or Exception around this call will not stop
                // it.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
        File dbFile = new File(DB_PATH + DB_NAME);
        Log.v("dbFile", dbFile + "   " + dbFile.exists());
        return dbFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    private void copyDataBase() throws IOException{
        //Open your local db as the input stream
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        //Open the empty db as the output stream
        OutputStream mOutput = new FileOutputStream(outFileName);
        //transfer bytes from the input file to the output file
        byte[] mBuffer = new byte[1024];
        int mLength;
        Log.v("dbFile", "  path is= " + outFileName);
        // read returns how many bytes it filled, up to 1024, and -1 at the end of the asset; each
        // pass writes exactly that many, so a 2500-byte asset is copied as 1024, 1024 and 452.
        while ((mLength = mInput.read(mBuffer))>0){
            mOutput.write(mBuffer, 0, mLength);
        }
        //Close the streams
        mOutput.flush();
        mOutput.close();
        mInput.close();

    }

    /**
     * Opens the copied file for reading and writing and keeps it in mDataBase; with
     * CREATE_IF_NECESSARY an absent file is created empty instead of failing, so createDataBase
     * must run first for the shipped tables to be there.
     */
    public boolean openDataBase() throws SQLException {
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        // Null when openDataBase was never called.
        if(mDataBase != null)
            mDataBase.close();
        super.close();
    }

    /**
     * Left empty: the schema comes from the asset copy, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Empty, so raising the version passed to super leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Builds a where clause from parallel keys and values arrays and reports whether any row in
     * tableName matches all pairs. Example: keys {zone, alarm} with values {1, on} give "zone=?
     * AND alarm=? " with args {1, on}. Keys go into the SQL text as given while values are bound
     * as arguments; values must be at least as long as keys.
     */
    public boolean checkSettingsExist(String tableName, String[] keys, String[] values) {
        StringBuilder where = new StringBuilder();
        String[] args = new String[keys.length];

        for (int i = 0; i < keys.length; i++) {
            where.append(keys[i]).append("=? ");
            // String.valueOf turns a null element into the text "null", not an SQL NULL, so it
            // only matches a stored string "null".
            args[i] = String.valueOf(values[i]);
            if (i < keys.length - 1){
                where.append("AND ");
            }
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(tableName, null, where.toString(), args, null, null, null);

        // Any count above zero means a match; the cursor is closed before returning, while the
        // helper's connection stays open.
        boolean exists = (cursor.getCount() > 0);

        cursor.close();
        return exists;
    }

    /**
     * Adds one new row with only records, language and dinfo_default set; the other columns in
     * that row get the table's defaults.
     */
    public void insertDataValues(String records, String language, String dev_default) {
        ContentValues values = new ContentValues();
        values.put(RECORDS, records);
        values.put(LANGUAGE, language);
        values.put(DINFO_DEFAULT, dev_default);

        SQLiteDatabase db = this.getWritableDatabase();
        // The row id that insert returns is not used.
        db.insert(DB_TABLE, null, values);
        // Closes the helper's shared connection after each write; the next getWritableDatabase
        // call opens it again.
        db.close();
    }

    /**
     * Each call adds its own row, so calling several insert methods yields several partial rows
     * rather than one complete row.
     */
    public void insertDateTimeValues(String date_format, String time_format, String gmt_local) {
        ContentValues values = new ContentValues();
        values.put(DATE_FORMAT, date_format);
        values.put(TIME_FORMAT, time_format);
        values.put(GMT_LOCAL, gmt_local);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(DB_TABLE, null, values);
        db.close();
    }

    /**
     * Adds a row holding only the gps column.
     */
    public void insertGpsValues(String gps) {
        ContentValues values = new ContentValues();
        values.put(GPS_FORMAT, gps);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(DB_TABLE, null, values);
        db.close();
    }

    /**
     * Adds a row holding only the rad, wind and temp columns.
     */
    public void insertUnitsValues(String radiation, String wind, String temperature) {
        ContentValues values = new ContentValues();
        values.put(RADIATION, radiation);
        values.put(WIND, wind);
        values.put(TEMPERATURE, temperature);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(DB_TABLE, null, values);
        db.close();
    }

    /**
     * Adds a row holding only the zone, nroute and spanel columns.
     */
    public void insertSitemapValues(String zone, String nroute, String spanel) {
        ContentValues values = new ContentValues();
        values.put(ZONE, zone);
        values.put(NROUTE, nroute);
        values.put(SPANEL, spanel);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(DB_TABLE, null, values);
        db.close();
    }

    public int num_records() {
        SQLiteDatabase db = this.getWritableDatabase();

        // longForQuery reads the single COUNT value as a long, cast to int here; unlike the write
        // methods, this leaves the connection open.
        return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + DB_TABLE, null);
    }

    /**
     * Overwrites records, language and dinfo_default in every row, since the empty where clause
     * matches all rows; on an empty table nothing changes and no row is added.
     */
    public void updateDataValues(String records, String language, String dev_default) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(RECORDS, records);
        values.put(LANGUAGE, language);
        values.put(DINFO_DEFAULT, dev_default);

        // The number of rows changed that update returns is not used.
        db.update(DB_TABLE, values, "", null);
        db.close();
    }

    /**
     * Rewrites df, tf and time in every row of the table.
     */
    public void updateDateTimeValues(String date_format, String time_format, String gmt_local) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DATE_FORMAT, date_format);
        values.put(TIME_FORMAT, time_format);
        values.put(GMT_LOCAL, gmt_local);

        db.update(DB_TABLE, values, "", null);
        db.close();
    }

    /**
     * Rewrites gps in every row of the table.
     */
    public void updateGpsValues(String gps) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(GPS_FORMAT, gps);

        db.update(DB_TABLE, values, "", null);
        db.close();
    }

    /**
     * Rewrites rad, wind and temp in every row of the table.
     */
    public void updateUnitsValues(String radiation, String wind, String temperature) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(RADIATION, radiation);
        values.put(WIND, wind);
        values.put(TEMPERATURE, temperature);

        db.update(DB_TABLE, values, "", null);
        db.close();
    }

    /**
     * Rewrites zone, nroute and spanel in every row of the table.
     */
    public void updateSitemapValues(String zone, String nroute, String spanel) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ZONE, zone);
        values.put(NROUTE, nroute);
        values.put(SPANEL, spanel);

        db.update(DB_TABLE, values, "", null);
        db.close();
    }

    /**
     * Rewrites alarm in every row; no insert method sets alarm except insertSettingValues.
     */
    public void updateAlarmValues(String alarm) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ALARM, alarm);

        db.update(DB_TABLE, values, "", null);
        db.close();
    }

    /**
     * Writes all fourteen settings columns into one new row; the parameter order matches the
     * column order getAllSettings reads by index.
     */
    public void insertSettingValues(String alarm, String spanel, String nroute, String zone,
                                    String records, String language, String df, String tf, String time,
                                    String gps, String rad, String wind, String temp, String dev_default) {
        ContentValues values = new ContentValues();
        values.put(ALARM, alarm);
        values.put(SPANEL, spanel);
        values.put(NROUTE, nroute);
        values.put(ZONE, zone);
        values.put(RECORDS, records);
        values.put(LANGUAGE, language);
        values.put(DATE_FORMAT, df);
        values.put(TIME_FORMAT, tf);
        values.put(GMT_LOCAL, time);
        values.put(GPS_FORMAT, gps);
        values.put(RADIATION, rad);
        values.put(WIND, wind);
        values.put(TEMPERATURE, temp);
        values.put(DINFO_DEFAULT, dev_default);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(DB_TABLE, null, values);
        db.close();
    }

    /**
     * Same fourteen columns as insertSettingValues, written to every existing row; it adds no row
     * when the table is empty.
     */
    public void updateSettingValues(String alarm, String spanel, String nroute, String zone,
                                    String records, String language, String df, String tf, String time,
                                    String gps, String rad, String wind, String temp, String dev_default) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ALARM, alarm);
        values.put(SPANEL, spanel);
        values.put(NROUTE, nroute);
        values.put(ZONE, zone);
        values.put(RECORDS, records);
        values.put(LANGUAGE, language);
        values.put(DATE_FORMAT, df);
        values.put(TIME_FORMAT, tf);
        values.put(GMT_LOCAL, time);
        values.put(GPS_FORMAT, gps);
        values.put(RADIATION, rad);
        values.put(WIND, wind);
        values.put(TEMPERATURE, temp);
        values.put(DINFO_DEFAULT, dev_default);

        db.update(DB_TABLE, values, "", null);
        db.close();
    }

    /**
     * Returns one Record per row, in the order SQLite returns them, or an empty list when the
     * table has no rows.
     */
    public List<Record> getAllSettings() {

        List<Record> recordList = new ArrayList<Record>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + DB_TABLE;

        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * returns the table's own column order, so indexes 0 to 13 below only line up if
        // the asset table lists alarm, spanel, nroute, zone, records, language, df, tf, time, gps,
        // rad, wind, temp and dinfo_default in that order; an added or moved column shifts every
        // value after it.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Record rec = new Record();
                rec.setAlarm(cursor.getString(0));
                rec.setSPanel(cursor.getString(1));
                rec.setNRoute(cursor.getString(2));
                rec.setZone(cursor.getString(3));
                rec.setRecords(cursor.getString(4));
                rec.setLanguage(cursor.getString(5));
                rec.setDateFormat(cursor.getString(6));
                rec.setTimeFormat(cursor.getString(7));
                rec.setGMTLocal(cursor.getString(8));
                rec.setGPSFormat(cursor.getString(9));
                rec.setRadiation(cursor.getString(10));
                rec.setWind(cursor.getString(11));
                rec.setTemperature(cursor.getString(12));
                rec.setDevDefault(cursor.getString(13));

                // Adding record to list
                recordList.add(rec);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return list
        return recordList;
    }
}
