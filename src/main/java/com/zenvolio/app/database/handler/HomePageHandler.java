/*
 * Caches home page sections as JSON text in a one-table SQLite database, one row per role,
 * interest and page type. saveHomePageData builds a fresh helper on each call, writes one row and
 * closes the helper again, so no connection is held between saves.
 */
package com.zenvolio.app.database.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.MyGsonUtils;

import java.util.List;

/**
 * The home page cache: the last sections shown to a role, per interest and page type.
 */
public class HomePageHandler extends SQLiteOpenHelper {

    /**
     * Private, so only saveHomePageData creates one, from the application context.
     */
    private HomePageHandler(Context context) {
        super(context, "home_page.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key is what lets replace overwrite the earlier row for a triple
        // instead of adding a second one.
        db.execSQL("CREATE TABLE home_page (rid INTEGER, iid INTEGER, type INTEGER, page_show TEXT, PRIMARY KEY (rid, iid, type))");
    }

    /**
     * Runs only when the version given to the constructor rises above the stored one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void saveHomePageData(List<HomeTypeContent> pageShow, long rid, long iid, int type) {
        ContentValues values = new ContentValues();
        values.put("rid", rid);
        values.put("iid", iid);
        values.put("type", type);
        // The whole list is stored as one JSON string in page_show.
        values.put("page_show", MyGsonUtils.toJson(pageShow));
        HomePageHandler handler = new HomePageHandler(BaseApplication.getContext());
        // replace is SQLite's INSERT OR REPLACE: a row with the same rid, iid and type is deleted,
        // then this one is inserted.
        handler.getWritableDatabase().replace("home_page", null, values);
        handler.close();
    }
}
