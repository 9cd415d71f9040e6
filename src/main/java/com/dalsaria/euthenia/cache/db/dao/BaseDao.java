/*
 * Generic SQLite access: subclasses supply the table, row reading and the insert, update and key
 * values of an item, and every call here uses the one database held by DatabaseManager. Each
 * single write runs synchronized on the DAO, directly when the calling thread is already in a
 * transaction, otherwise inside a transaction of its own. Key-based methods (queryByKey, update,
 * delete, save) build their WHERE clause with buildKeyClause, so an item with no complete key
 * matches nothing. Batch methods open one transaction and call the single-row methods inside it,
 * which then take the direct path.
 */
package com.dalsaria.euthenia.cache.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.core.cache.db.helper.WhereClause;
import com.dalsaria.euthenia.core.cache.db.util.CursorUtils;
import com.dalsaria.euthenia.cache.db.manager.DatabaseManager;
import com.dalsaria.euthenia.cache.db.manager.DbOperation;
import com.dalsaria.euthenia.util.CollectionUtils;
import com.dalsaria.euthenia.util.lazy.Action;
import com.dalsaria.euthenia.util.lazy.ResultBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//对数据库的操作模型
public abstract class BaseDao<T> implements Dao<T> {
    private static final String TAG = BaseDao.class.getSimpleName();

    /**
     * Called once per row while query walks the cursor; it should read only the current row, since
     * moving the cursor would make query skip rows.
     */
    protected abstract T readRow(Cursor cursor);

    @NonNull
    protected abstract String getTableName();

    @NonNull
    protected abstract ContentValues toValues(T item);

    @NonNull
    protected abstract ContentValues toUpdateValues(T item);

    /**
     * Columns that identify a row; null or empty means the item has no usable key, and the
     * key-based methods then match nothing.
     */
    @Nullable
    protected abstract ContentValues toKeyValues(T item);

    /**
     * Monitor for all writes; because it is the DAO itself, it is shared with any code that
     * synchronizes on this instance, and separate DAO instances do not exclude each other.
     */
    private final Object lock = this;
    /**
     * Pieces joined by buildKeyClause into an equality WHERE clause with placeholders.
     */
    private static final String AND = " and ";
    private static final String EQUAL_QUESTION = " = ? ";

    @Override
    public void insert(final T item) {
        if (item != null) {
            final ContentValues values = toValues(item);
            // Already inside a transaction on this thread: run directly, so the caller's
            // transaction decides commit or rollback.
            if (getDatabase().isDbLockedByCurrentThread()) {
                synchronized (lock) {
                    insertInternal(getTableName(), values);
                }
            } else {
                // Otherwise the single insert gets its own transaction.
                runInTransaction(new Action() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            insertInternal(getTableName(), values);
                        }
                    }
                });
            }
        }
    }

    //批量插入
    @Override
    public void insertArray(T[] array) {
        if (!CollectionUtils.isEmpty(array)) {
            // Goes through insertList, so the whole array is inserted in one transaction.
            insertList(Arrays.asList(array));
        }
    }

    //批量插入
    @Override
    public void insertList(List<T> list) {
        if (list != null) {
            final int size = list.size();

            if (size > 0) {
                // Every item is converted before the transaction opens, so toValues runs outside
                // the database lock.
                final ContentValues[] values = new ContentValues[size];

                for (int index = 0; index < size; index++)
                    values[index] = toValues(list.get(index));

                // insertRows wraps all rows in one transaction.
                insertRows(getTableName(), values);
            }
        }
    }

    @Override
    @Nullable
    public T queryByKey(T item) {
        if (item != null) {
            // Null when the item has no complete key; the method then returns null without
            // querying.
            WhereClause clause = buildKeyClause(item);
            if (clause != null) {
                String selection = clause.getSelection();
                String[] args = clause.getArgs();
                // All columns, no ordering; if several rows share the key, the first row the
                // database returns wins.
                List<T> list = query(null, selection, args, null);
                if (list != null && !list.isEmpty())
                    return list.get(0);
            }
        }
        return null;
    }

    @Override
    public int update(final T item) {
        if (item != null) {
            // Update values and key are built before any locking; with an incomplete key nothing
            // is written and 0 is returned.
            final ContentValues values = toUpdateValues(item);
            final WhereClause where = buildKeyClause(item);
            if (where != null) {
                if (getDatabase().isDbLockedByCurrentThread()) {
                    synchronized (lock) {
                        return updateInternal(getTableName(), values, where.getSelection(), where.getArgs());
                    }
                } else {
                    Integer res = callInTransaction(new ResultBlock<Integer>() {
                        @Override
                        public Integer compute() {
                            synchronized (lock) {
                                return updateInternal(getTableName(), values, where.getSelection(), where.getArgs());
                            }
                        }
                    });
                    return res;
                }
            }
        }
        return 0;
    }

    @Override
    public int delete(T item) {
        // buildKeyClause also handles a null item, which yields 0 here.
        WhereClause where = buildKeyClause(item);
        if (where != null) {
            return deleteWhere(where.getSelection(), where.getArgs());
        } else {
            return 0;
        }
    }

    @Override
    public int deleteAll(final List<T> list) {
        // All deletes share one transaction, and each nested delete sees the lock held and runs
        // directly; the result is the total of rows removed, e.g. two items matching 1 and 0 rows
        // give 1.
        return callInTransaction(new ResultBlock<Integer>() {
            @Override
            public Integer compute() {
                int sum = 0;
                for (T item : list) {
                    sum += delete(item);
                }
                return sum;
            }
        });
    }

    @Override
    public void save(T item) {
        if (item != null) {
            // updateIfExists returns null when a row with the same key was found and updated, so
            // only an item without a stored match, or without a complete key, reaches insert.
            item = updateIfExists(item);
            if (item != null)
                insert(item);
        }
    }

    @Override
    public void saveList(List<T> list) {
        if (!CollectionUtils.isEmpty(list)) {
            // Collects items that had no existing row; stays null when every item was an update,
            // so no insert transaction is opened.
            List<T> items = null;
            for (T objectImpl : list) {
                // Each match is updated here, one transaction per update unless the caller already
                // holds one; only the misses are inserted afterwards in a single batch.
                if (updateIfExists(objectImpl) != null) {
                    if (items == null)
                        items = new ArrayList<>();
                    items.add(objectImpl);
                }
            }

            if (items != null && !items.isEmpty())
                insertList(items);
        }
    }

    @Override
    public void saveArray(T[] array) {
        if (!CollectionUtils.isEmpty(array)) {
            saveList(Arrays.asList(array));
        }
    }

    @Override
    public List<T> query(@Nullable String[] columns,
                         @Nullable String selection,
                         @Nullable String[] selectionArgs,
                         @Nullable String orderBy) {

        // Returns an empty list, never null, when nothing matches or the cursor is null.
        List<T> res = new ArrayList<>();
        Cursor cursor = queryInternal(getTableName(), columns, selection, selectionArgs, orderBy);
        try {
            if (cursor != null)
                while (cursor.moveToNext())
                    res.add(readRow(cursor));
        } finally {
            // The cursor is closed even if readRow throws.
            CursorUtils.close(cursor);
        }
        return res;
    }

    @Override
    public T queryFirst(@Nullable String[] columns,
                        @Nullable String selection,
                        @Nullable String[] selectionArgs,
                        @Nullable String orderBy) {

        List<T> res = query(columns, selection, selectionArgs, orderBy);
        // Reads every matching row and keeps only the first; null when none match.
        return (res != null && !res.isEmpty()) ? res.get(0) : null;
    }

    @Override
    public int deleteWhere(@Nullable final String whereClause,
                           @Nullable final String[] whereArgs) {

        if (getDatabase().isDbLockedByCurrentThread()) {
            synchronized (lock) {
                return deleteInternal(getTableName(), whereClause, whereArgs);
            }
        } else {
            return callInTransaction(new ResultBlock<Integer>() {
                @Override
                public Integer compute() {
                    synchronized (lock) {
                        return deleteInternal(getTableName(), whereClause, whereArgs);
                    }
                }
            });
        }
    }

    @Override
    public int updateWhere(@Nullable final ContentValues values,
                           @Nullable final String whereClause,
                           @Nullable final String[] whereArgs) {

        if (getDatabase().isDbLockedByCurrentThread()) {
            synchronized (lock) {
                return updateInternal(getTableName(), values, whereClause, whereArgs);
            }
        } else {
            return callInTransaction(new ResultBlock<Integer>() {
                @Override
                public Integer compute() {
                    synchronized (lock) {
                        return updateInternal(getTableName(), values, whereClause, whereArgs);
                    }
                }
            });
        }
    }

    @Override
    public int deleteFrom(final String table,
                          @Nullable final String whereClause,
                          @Nullable final String[] whereArgs) {

        if (getDatabase().isDbLockedByCurrentThread()) {
            synchronized (lock) {
                return deleteInternal(table, whereClause, whereArgs);
            }
        } else {
            return callInTransaction(new ResultBlock<Integer>() {
                @Override
                public Integer compute() {
                    synchronized (lock) {
                        return deleteInternal(table, whereClause, whereArgs);
                    }
                }
            });
        }
    }

    @Override
    public int updateFrom(final String table,
                          @Nullable final ContentValues values,
                          @Nullable final String whereClause,
                          @Nullable final String[] whereArgs) {

        if (getDatabase().isDbLockedByCurrentThread()) {
            synchronized (lock) {
                return updateInternal(table, values, whereClause, whereArgs);
            }
        } else {
            return callInTransaction(new ResultBlock<Integer>() {
                @Override
                public Integer compute() {
                    synchronized (lock) {
                        return updateInternal(table, values, whereClause, whereArgs);
                    }
                }
            });
        }
    }

    @Override
    public long insertRow(final String table, @Nullable final ContentValues values) {
        if (getDatabase().isDbLockedByCurrentThread()) {
            synchronized (lock) {
                return insertInternal(table, values);
            }
        } else {
            return callInTransaction(new ResultBlock<Long>() {
                @Override
                public Long compute() {
                    synchronized (lock) {
                        return insertInternal(table, values);
                    }
                }
            });
        }
    }

    @Override
    public int insertRows(final String table, @NonNull final ContentValues[] valuesArray) {
        // One outer transaction for all rows; each insertRow sees the lock held and inserts
        // directly. The value returned is the array length, e.g. 3 for three value sets.
        return callInTransaction(new ResultBlock<Integer>() {
            @Override
            public Integer compute() {
                for (ContentValues values : valuesArray)
                    insertRow(table, values);
                return valuesArray.length;
            }
        });
    }

    @Override
    public void executeSql(final String sql, final Object[] bindArgs) {
        // Same direct-or-own-transaction choice as the other writes.
        if (getDatabase().isDbLockedByCurrentThread()) {
            synchronized (lock) {
                execSqlInternal(sql, bindArgs);
            }
        } else {
            runInTransaction(new Action() {
                @Override
                public void run() {
                    synchronized (lock) {
                        execSqlInternal(sql, bindArgs);
                    }
                }
            });
        }
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return rawQueryInternal(sql, selectionArgs);
    }

    @Override
    public Cursor queryTable(String table,
                             @Nullable String[] columns,
                             @Nullable String selection,
                             @Nullable String[] selectionArgs,
                             @Nullable String orderBy) {

        return queryInternal(table, columns, selection, selectionArgs, orderBy);
    }

    @Override
    public void runInTransaction(@NonNull Action action) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            action.run();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public <R> R callInTransaction(@NonNull ResultBlock<R> block) {
        R ret;
        // Same commit-or-rollback rule as runInTransaction; the result is handed back only after
        // endTransaction has run.
        SQLiteDatabase database = getDatabase();

        database.beginTransaction();
        try {
            ret = block.compute();
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
        return ret;
    }

    /**
     * Returns null to mean the item was handled by an update, or the item itself to mean it still
     * has to be inserted; a null item also gives null.
     */
    @Nullable
    private T updateIfExists(T item) {
        if (item == null) {
            return null;
        }
        WhereClause clause = buildKeyClause(item);
        if (clause != null) {
            String selection = clause.getSelection();
            String[] args = clause.getArgs();

            // Existence check by key; the update below reuses the same selection and arguments.
            List<T> list = query(null, selection, args, null);
            if (list != null && !list.isEmpty()) {
                // Updates every row matching the key with toUpdateValues, through updateFrom's
                // locking path.
                updateFrom(getTableName(), toUpdateValues(item), selection, args);
                return null;
            }
        }
        return item;
    }

    /**
     * insertOrThrow raises an SQLException on failure instead of returning -1; DbOperation wraps
     * the call.
     */
    private long insertInternal(final String table, @Nullable final ContentValues values) {
        return new DbOperation<Long>(new ResultBlock<Long>() {
            @Override
            public Long compute() {
                return getDatabase().insertOrThrow(table, null, values);
            }
        }).execute();
    }

    /**
     * Unlike insert and update, delete is not wrapped in DbOperation.
     */
    private int deleteInternal(String table, @Nullable String whereClause, @Nullable String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    private Cursor queryInternal(String table,
                                 @Nullable String[] columns,
                                 @Nullable String selection,
                                 @Nullable String[] selectionArgs,
                                 @Nullable String orderBy) {

        // No grouping or having; whoever receives the cursor must close it.
        return getDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    private int updateInternal(final String table,
                               @Nullable final ContentValues values,
                               @Nullable final String whereClause,
                               @Nullable final String[] whereArgs) {

        return new DbOperation<Integer>(new ResultBlock<Integer>() {
            @Override
            public Integer compute() {
                return getDatabase().update(table, values, whereClause, whereArgs);
            }
        }).execute();
    }

    private void execSqlInternal(String sql, Object[] bindArgs) {
        getDatabase().execSQL(sql, bindArgs);
    }

    private Cursor rawQueryInternal(String sql, String[] selectionArgs) {
        return getDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Example: key values {id=7, type=video} give selection " id = ?  and type = ? " and args
     * ["7", "video"]; column order follows the keySet iteration, and args are filled in the same
     * loop, so they stay aligned.
     */
    @Nullable
    private WhereClause buildKeyClause(T item) {
        if (item == null) {
            return null;
        }
        ContentValues values = toKeyValues(item);
        if (values == null || values.size() <= 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        String[] args = new String[values.size()];

        int index = 0;
        boolean first = true;
        for (String key : values.keySet()) {
            if (first) {
                first = false;
                sb.append(' ').append(key).append(EQUAL_QUESTION);
            } else
                sb.append(AND).append(key).append(EQUAL_QUESTION);

            args[index] = values.getAsString(key);
            // A single null key value discards the whole clause, so the item counts as having no
            // key.
            if (args[index] == null) {
                return null;
            }
            index++;
        }
        return new WhereClause(sb.toString(), args);
    }

    /**
     * Fetched on every call from the DatabaseManager singleton, which opens the database once.
     */
    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getDatabase();
    }
}
