/*
 * Stores and reads a per-user search history in the SQLite table history, opened through
 * DatabaseHelper. Each row holds a keyword, the user id, the time it was added and a use count.
 * Lookups key on keyword and uid, and recent lists sort by addtime, newest first. The database is
 * opened writable once in the constructor and shared by all methods until close is called.
 */
package b2b.wine9.com.wineb2b.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import b2b.wine9.com.wineb2b.model.dao.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public SearchHistoryDao(Context context){
        this.dbHelper = new DatabaseHelper(context);
        // Because the database is opened here, no method reopens it, and the DAO cannot be used
        // again after close.
        this.database = dbHelper.getWritableDatabase();
    }

    public void insert(SearchHistory searchHistory) {
        // Rows are not checked for duplicates, so inserting a keyword already stored for the uid
        // adds a second row; findByKeywordAndUid and updateHistory act on an existing pair
        // instead.
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("keyword",searchHistory.getKeyword());
            values.put("addtime",searchHistory.getAddtime());
            values.put("uid",searchHistory.getUid());
            values.put("count",searchHistory.getCount());
            database.insert("history", null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public SearchHistory findByKeywordAndUid(String keyword,String uid){
        SearchHistory searchHistory = null;
        Cursor cursor = database.rawQuery("SELECT * FROM history where keyword=? and uid=?",new String[]{keyword,uid});
        // Only the first matching row is read, and keyword and uid are filled from the arguments
        // rather than the cursor.
        if (cursor.moveToFirst()){
            searchHistory = new SearchHistory();
            searchHistory.setKeyword(keyword);
            searchHistory.setAddtime(cursor.getLong(cursor.getColumnIndex("addtime")));
            searchHistory.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            // A uid that is not a decimal integer throws NumberFormatException here.
            searchHistory.setUid(Integer.parseInt(uid));
            searchHistory.setCount(cursor.getInt(cursor.getColumnIndex("count")));
        }
        cursor.close();
        return searchHistory;
    }

    public List<SearchHistory> findRecentByUid(String uid,String size){
        List<SearchHistory> searchHistoryLists = new ArrayList<>();
        database.beginTransaction();
        try {
            // size is bound as the LIMIT count, so "10" returns at most the ten newest rows for
            // the uid, and a uid with no rows gives an empty list.
            Cursor cursor = database.rawQuery("SELECT * FROM history WHERE uid=? order by addtime desc limit 0,?", new String[]{uid,size});
            while (cursor.moveToNext()){
                SearchHistory history = new SearchHistory();
                history.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
                history.setAddtime(cursor.getLong(cursor.getColumnIndex("addtime")));
                history.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                history.setUid(Integer.parseInt(uid));
                history.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                searchHistoryLists.add(history);
            }
            cursor.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return searchHistoryLists;
    }

    public boolean updateHistory(SearchHistory searchHistory){
        ContentValues values = new ContentValues();
        values.put("addtime", searchHistory.getAddtime());
        values.put("count", searchHistory.getCount());
        // Only addtime and count change, and the numeric uid is turned into text to match the
        // where clause.
        int rows = database.update("history",values,"keyword=? and uid=?",new String[]{searchHistory.getKeyword(),searchHistory.getUid()+""});
        return rows > 0;
    }

    public boolean  deleteByUidAndKeyword(String uid, String keyword){
       int rows = database.delete("history","uid=? and keyword=?",new String[]{uid,keyword});
        return rows > 0;
    }

    public boolean deleteByUid(String uid){
        int rows = database.delete("history","uid=?",new String[]{uid});
        return rows > 0;
    }

    public boolean deleteAll(){
        int rows = database.delete("history",null,null);
        return rows > 0;
    }
    
    public void close(){
        database.close();
    }
}
