/*
 * Creates the SQLite file fonts.db at schema version 1 with one table, UserFontsTable, holding an
 * id, package name, app name, font name and path per row.
 */
package com.ek.emojikeyboard.font;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FontDatabaseHelper extends SQLiteOpenHelper {

    public FontDatabaseHelper(Context context) {
        super(context, "fonts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            createTables(db);
        } catch (SQLException e) {
            // Thrown on, so the open fails and the next one creates the table again.
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // The table is created with IF NOT EXISTS, so an upgrade leaves an existing UserFontsTable
        // and its rows as they are.
        onCreate(db);
    }

    public void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS UserFontsTable" +
                "(_id INTEGER PRIMARY KEY," +
                "pkgName VARCHAR," +
                "appName NVARCHAR," +
                "FontName VARCHAR," +
                "path VARCHAR)");
    }

}
