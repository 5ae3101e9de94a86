/*
 * Owns the SQLite database choosecityDB at version 1, which holds one table of cities with text
 * columns for code, alphabet and hot flag.
 */
package com.torlerix.owner.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChooseCityDBHelper extends SQLiteOpenHelper {
    public static String DATABASENAME = "choosecityDB";
    public static int DATABASEVERSION = 1;
    public static String TABLENAME = "choosecityTable";

    public ChooseCityDBHelper(Context context) {
        super(context, DATABASENAME, null, DATABASEVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id an alias of the SQLite rowid, so any insert that omits id
        // gets one assigned.
        String sql = "CREATE TABLE "
                + TABLENAME
                + " ( "
                + "id            INTEGER	PRIMARY KEY "
                + ", city          VARCHAR(50)		NOT NULL "
                + " , code          VARCHAR(50)		NOT NULL "
                + " , alphabet      VARCHAR(50)		NOT NULL "
                + " , is_hot        VARCHAR(50)		NOT NULL "
                + "  )";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int Oldversion, int Newversion) {
        // Any version change drops the table and recreates it empty, so the stored cities are lost
        // and must be inserted again.
        String sql = "DROP  TABLE  IF  EXISTS " + TABLENAME;
        db.execSQL(sql);
        onCreate(db);
    }
}
