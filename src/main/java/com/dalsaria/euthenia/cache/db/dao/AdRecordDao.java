/*
 * Extends the generic AdRecord DAO with two declared operations, deleteExpired and clear.
 */
package com.dalsaria.euthenia.cache.db.dao;

import com.dalsaria.euthenia.core.cache.db.model.AdRecord;

public interface AdRecordDao extends Dao<AdRecord> {
    int deleteExpired(long availDate);

    void clear();
}
