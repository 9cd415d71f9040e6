/*
 * Process-wide holder of the single writable SQLite database: the first getInstance call builds
 * the manager, which opens the database through DbOpenHelper with the application context from
 * DalsariaAdManager, and later calls return the same handle.
 */
package com.dalsaria.euthenia.cache.db.manager;

import android.database.sqlite.SQLiteDatabase;

import com.dalsaria.euthenia.core.cache.db.helper.DbContext;
import com.dalsaria.euthenia.core.cache.db.helper.DbOpenHelper;
import com.dalsaria.euthenia.manager.DalsariaAdManager;

public final class DatabaseManager {
    private static DatabaseManager instance;

    private SQLiteDatabase database;

    /**
     * Lazy creation is synchronized, so threads arriving at once share one instance and database.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null)
            instance = new DatabaseManager();
        return instance;
    }

    /**
     * Opening happens only here; getDatabase never reopens, so every DAO shares this handle.
     */
    private DatabaseManager() {
        DbContext dbContext = new DbContext(DalsariaAdManager.getInstance().getApplicationContext());
        DbOpenHelper openHelper = new DbOpenHelper(dbContext);
        database = openHelper.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
