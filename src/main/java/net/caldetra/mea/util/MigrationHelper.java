package net.caldetra.mea.util;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.DaoMaster;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO schema upgrades that keep the stored rows: the tables of the given DAOs are moved aside, created again
 * in the current schema and refilled with the columns that the old and the new table have in common.
 */
public class MigrationHelper {

    private static final String TEMP_SUFFIX = "_TEMP";

    private static MigrationHelper sInstance;

    public static MigrationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MigrationHelper();
        }
        return sInstance;
    }

    /**
     * Brings the tables of the given DAOs to the current schema, keeping their rows, and creates the tables that
     * do not exist yet.
     */
    public void migrate(Database db, List<Class<? extends AbstractDao<?, ?>>> daoClasses) {
        List<DaoConfig> saved = saveTables(db, daoClasses);
        DaoMaster.createAllTables(db, true);
        restoreTables(db, saved);
    }

    /** Drops and recreates all tables; only the custom (own planner) events are kept. */
    public void dropAllSaveCustomEvents(Database db) {
        List<Class<? extends AbstractDao<?, ?>>> daoClasses = new ArrayList<>();
        daoClasses.add(CustomEventDao.class);
        List<DaoConfig> saved = saveTables(db, daoClasses);
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        restoreTables(db, saved);
    }

    /** Renames the existing tables of the given DAOs to their temp names; returns the configs of those tables. */
    private List<DaoConfig> saveTables(Database db, List<Class<? extends AbstractDao<?, ?>>> daoClasses) {
        List<DaoConfig> saved = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            if (tableExists(db, daoConfig.tablename)) {
                db.execSQL("DROP TABLE IF EXISTS \"" + daoConfig.tablename + TEMP_SUFFIX + "\"");
                db.execSQL("ALTER TABLE \"" + daoConfig.tablename + "\" RENAME TO \"" + daoConfig.tablename + TEMP_SUFFIX + "\"");
                saved.add(daoConfig);
            }
        }
        return saved;
    }

    /** Copies the common columns from the temp tables into the new tables and drops the temp tables. */
    private void restoreTables(Database db, List<DaoConfig> saved) {
        for (DaoConfig daoConfig : saved) {
            String tempTable = daoConfig.tablename + TEMP_SUFFIX;
            List<String> oldColumns = getColumns(db, tempTable);
            List<String> columns = new ArrayList<>();
            for (String column : daoConfig.allColumns) {
                if (oldColumns.contains(column)) {
                    columns.add("\"" + column + "\"");
                }
            }
            if (!columns.isEmpty()) {
                String columnList = TextUtils.join(",", columns);
                db.execSQL("INSERT INTO \"" + daoConfig.tablename + "\" (" + columnList + ") SELECT " + columnList
                        + " FROM \"" + tempTable + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTable + "\"");
        }
    }

    private boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private List<String> getColumns(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            return Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
    }
}
