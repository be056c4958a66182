/* Stand-in for LitePal (not served by any reachable registry): holds the application context and the
   SQLite database file ("litepal.db") that DataSupport models are stored in. The app calls
   initialize(Context) once, from its Application. */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LitePal {
    private static final String DATABASE_NAME = "litepal.db";
    private static final int DATABASE_VERSION = 1;

    private static Context context;
    private static SQLiteOpenHelper helper;

    private LitePal() {
    }

    public static synchronized void initialize(Context appContext) {
        Context app = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        if (app != context) {
            if (helper != null) {
                helper.close();
                helper = null;
            }
            context = app;
        }
    }

    /** The database; tables are made by DataSupport as models are used. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
