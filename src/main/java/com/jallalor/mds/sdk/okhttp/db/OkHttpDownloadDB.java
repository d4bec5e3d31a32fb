/*
 * Keeps download progress in a SQLite table keyed by tag, storing each Progress as a Gson JSON
 * string. Every call opens the database file, creating its directory and table if needed, runs one
 * statement and closes it, so nothing stays open between calls. The three public methods are
 * synchronized on the single eager instance, so they never overlap.
 */
package com.jallalor.mds.sdk.okhttp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.io.File;

/**
 * 下载记录 download.db (菜单根目录下): 每个车型号一条, 为其下载进度的 JSON
 */
public class OkHttpDownloadDB {
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS download (tag TEXT PRIMARY KEY, progress TEXT)";
    private static final OkHttpDownloadDB instance = new OkHttpDownloadDB();

    public static OkHttpDownloadDB getInstance() {
        return instance;
    }

    public synchronized Progress get(String tag) {
        SQLiteDatabase db = open();
        try (Cursor cursor = db.rawQuery("SELECT progress FROM download WHERE tag = ?", new String[]{tag})) {
            // An unknown tag gives null; tag is the primary key, so at most one row can match.
            return cursor.moveToFirst() ? GsonUtils.fromJson(cursor.getString(0), Progress.class) : null;
        } finally {
            db.close();
        }
    }

    public synchronized void replace(Progress progress) {
        SQLiteDatabase db = open();
        // REPLACE overwrites any row with the same tag, so each tag keeps only its latest
        // progress.
        db.execSQL("REPLACE INTO download VALUES (?, ?)", new Object[]{progress.tag, GsonUtils.toJsonStr(progress)});
        db.close();
    }

    public synchronized void delete(String tag) {
        SQLiteDatabase db = open();
        db.execSQL("DELETE FROM download WHERE tag = ?", new Object[]{tag});
        db.close();
    }

    private static SQLiteDatabase open() {
        new File(AppDirectories.rootDir).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(AppDirectories.rootDir, "download.db"), null);
        db.execSQL(CREATE_TABLE);
        return db;
    }
}
