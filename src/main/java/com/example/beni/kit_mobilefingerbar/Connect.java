/*
 * Keeps the JDBC address, user and password for the SQL Server, backed by a one-row SQLite table
 * in KIT/Rest.db on external storage. The constructor lays the saved row over the defaults, create
 * makes the folder, file and table, and writte replaces the row and this instance's fields. Each
 * new Connect reads the file again, so an instance made before a writte keeps the values it had
 * read.
 */
package com.example.beni.kit_mobilefingerbar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class Connect {

    public String db_connect_string = "jdbc:jtds:sqlserver://203.0.113.10:1433/kit_rest;instance=SQLEXPRESS";
    public String db_userid = "sa";
    public String db_password = "YOUR_DB_PASSWORD";

    String filen="Rest.db";
    String path = Environment.getExternalStorageDirectory()
            .toString()+"/KIT";
    String dbpath=path+"/";

    // the connection that Config saved in KIT/Rest.db, else the defaults above
    public Connect() {
        try {
            // A missing file makes openDatabase throw and a missing table makes rawQuery throw;
            // the catch then keeps the defaults, as an empty table does.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbpath+filen, null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery("SELECT Lidhja, Perdoruesi, Fjalekalimi FROM tbLidhja", null);
            if (c.moveToFirst()) {
                db_connect_string = c.getString(0);
                db_userid = c.getString(1);
                db_password = c.getString(2);
            }
            c.close();
            db.close();
        } catch (Exception e) {
            // nothing saved yet
        }
    }

    public void create() {
        new File(path).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbpath+filen, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        db.execSQL("CREATE TABLE IF NOT EXISTS tbLidhja (Lidhja TEXT, Perdoruesi TEXT, Fjalekalimi TEXT)");
        db.close();
    }

    public void writte(String url, String user, String password) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbpath+filen, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        db.execSQL("DELETE FROM tbLidhja");
        db.execSQL("INSERT INTO tbLidhja (Lidhja, Perdoruesi, Fjalekalimi) VALUES (?, ?, ?)",
                new Object[]{url, user, password});
        db.close();
        db_connect_string = url;
        db_userid = user;
        db_password = password;
    }
}
