package com.obrinex.lib_eco_im.client.data;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Builds a dao over a table config whose table name differs from the class's own. ORMLite's
 * DaoManager would hand back the dao it caches for the class, i.e. the one of the default table,
 * so each renamed table gets a dao of its own here (callers cache them by table name).
 */
final class DBRenameTableDaoManager {

    private DBRenameTableDaoManager() {
    }

    static <T, ID> Dao<T, ID> createDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig)
            throws SQLException {
        return new BaseDaoImpl<T, ID>(connectionSource, tableConfig) {
        };
    }
}
