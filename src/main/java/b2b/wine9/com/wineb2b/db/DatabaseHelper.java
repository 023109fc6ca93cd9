/*
 * Opens the app's SQLite file wineb2b.db at schema version 1, and on the first open creates a
 * history table for search keywords with time added, user id and count.
 */
package b2b.wine9.com.wineb2b.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：搜索历史
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wineb2b.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrements, so each inserted row gets its own new id.
        db.execSQL("CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, addtime INTEGER, uid INTEGER, count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
