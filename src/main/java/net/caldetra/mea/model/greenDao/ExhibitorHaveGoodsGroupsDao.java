/*
 * Maps rows of a link table, which holds an id and three nullable foreign-key columns for
 * exhibitor, goods group and convention, to ExhibitorHaveGoodsGroups entities for greenDAO's
 * AbstractDao. Binding writes fields into statements by 1-based position and reading takes them
 * back by 0-based cursor offset, both in the column order fixed by Properties and createTable.
 * Three lazily built, cached queries serve the to-many lookups made from the related entities. The
 * deep path joins the three related tables in one SELECT and splits each result row into the link
 * entity and its three targets.
 */
package net.caldetra.mea.model.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "Exhibitor_have_GoodsGroups".
*/
public class ExhibitorHaveGoodsGroupsDao extends AbstractDao<ExhibitorHaveGoodsGroups, Long> {

    public static final String TABLENAME = "Exhibitor_have_GoodsGroups";

    /**
     * Properties of entity ExhibitorHaveGoodsGroups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the column order in createTable, the bind indexes (ordinal
         * plus one) and the cursor offsets in readEntity; only Id carries the primary-key flag and
         * maps to column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Exhibitor_id = new Property(1, Long.class, "Exhibitor_id", false, "EXHIBITOR_ID");
        public final static Property GoodsGroups_id = new Property(2, Long.class, "GoodsGroups_id", false, "GOODS_GROUPS_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, yet attachEntity, getSelectDeep and
     * loadCurrentDeep all read it, so deep loading needs the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Each of these is built on first use by its _query method and then reused; creation is
     * guarded by synchronized (this).
     */
    private Query<ExhibitorHaveGoodsGroups> exhibitor_HaveGoodsGroupsQuery;
    private Query<ExhibitorHaveGoodsGroups> goodsGroups_HasExhibitorQuery;
    private Query<ExhibitorHaveGoodsGroups> convention_ExhibitorHaveGoodsGroupsListQuery;

    public ExhibitorHaveGoodsGroupsDao(DaoConfig config) {
        super(config);
    }
    
    public ExhibitorHaveGoodsGroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS, calling this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The three id columns carry no FOREIGN KEY constraint, so a row may point at a target
        // that does not exist.
        db.execSQL("CREATE TABLE " + constraint + "\"Exhibitor_have_GoodsGroups\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EXHIBITOR_ID\" INTEGER," + // 1: Exhibitor_id
                "\"GOODS_GROUPS_ID\" INTEGER," + // 2: GoodsGroups_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Exhibitor_have_GoodsGroups\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExhibitorHaveGoodsGroups entity) {
        // Statements are reused, and a null field below skips its bind, so without clearing, that
        // slot would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so on insert SQLite assigns the next AUTOINCREMENT
            // value.
            stmt.bindLong(1, id);
        }
 
        Long Exhibitor_id = entity.getExhibitor_id();
        if (Exhibitor_id != null) {
            stmt.bindLong(2, Exhibitor_id);
        }
 
        Long GoodsGroups_id = entity.getGoodsGroups_id();
        if (GoodsGroups_id != null) {
            stmt.bindLong(3, GoodsGroups_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    /**
     * Same binding for Android's SQLiteStatement; both overloads must change together when a
     * column is added.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ExhibitorHaveGoodsGroups entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Exhibitor_id = entity.getExhibitor_id();
        if (Exhibitor_id != null) {
            stmt.bindLong(2, Exhibitor_id);
        }
 
        Long GoodsGroups_id = entity.getGoodsGroups_id();
        if (GoodsGroups_id != null) {
            stmt.bindLong(3, GoodsGroups_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void attachEntity(ExhibitorHaveGoodsGroups entity) {
        super.attachEntity(entity);
        // Handing the session to the entity is what lets its lazy relation getters load their
        // targets later.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is non-zero when this entity's columns are not the first in the row, as in
        // the joined deep select.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExhibitorHaveGoodsGroups readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; each isNull check keeps SQL NULL as null, since getLong
        // alone would return 0.
        ExhibitorHaveGoodsGroups entity = new ExhibitorHaveGoodsGroups( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Exhibitor_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // GoodsGroups_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExhibitorHaveGoodsGroups entity, int offset) {
        // Overwrites every field of an existing instance, including setting fields back to null
        // when their column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExhibitor_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGoodsGroups_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ExhibitorHaveGoodsGroups entity, long rowId) {
        // The rowId SQLite returns becomes the entity's id, so an entity inserted with a null id
        // holds its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ExhibitorHaveGoodsGroups entity) {
        return entity != null ? entity.getId() : null;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(ExhibitorHaveGoodsGroups entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "Exhibitor_HaveGoodsGroups" to-many relationship of Exhibitor. */
    public List<ExhibitorHaveGoodsGroups> _queryExhibitor_HaveGoodsGroups(Long Exhibitor_id) {
        synchronized (this) {
            // The null check sits inside the lock so two threads cannot both build the query.
            if (exhibitor_HaveGoodsGroupsQuery == null) {
                QueryBuilder<ExhibitorHaveGoodsGroups> queryBuilder = queryBuilder();
                // The null in eq is a placeholder; parameter 0 is filled with the real id on every
                // call.
                queryBuilder.where(Properties.Exhibitor_id.eq(null));
                exhibitor_HaveGoodsGroupsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread instance, so setting the parameter here does not
        // disturb another thread using the same cached query.
        Query<ExhibitorHaveGoodsGroups> query = exhibitor_HaveGoodsGroupsQuery.forCurrentThread();
        query.setParameter(0, Exhibitor_id);
        return query.list();
    }

    /** Internal query to resolve the "hasExhibitor" to-many relationship of GoodsGroups. */
    public List<ExhibitorHaveGoodsGroups> _queryGoodsGroups_HasExhibitor(Long GoodsGroups_id) {
        synchronized (this) {
            if (goodsGroups_HasExhibitorQuery == null) {
                QueryBuilder<ExhibitorHaveGoodsGroups> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GoodsGroups_id.eq(null));
                goodsGroups_HasExhibitorQuery = queryBuilder.build();
            }
        }
        Query<ExhibitorHaveGoodsGroups> query = goodsGroups_HasExhibitorQuery.forCurrentThread();
        // Same pattern as the exhibitor lookup, keyed on the goods group id.
        query.setParameter(0, GoodsGroups_id);
        return query.list();
    }

    /** Internal query to resolve the "convention_ExhibitorHaveGoodsGroupsList" to-many relationship of Convention. */
    public List<ExhibitorHaveGoodsGroups> _queryConvention_ExhibitorHaveGoodsGroupsList(Long convention_id) {
        synchronized (this) {
            if (convention_ExhibitorHaveGoodsGroupsListQuery == null) {
                QueryBuilder<ExhibitorHaveGoodsGroups> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_ExhibitorHaveGoodsGroupsListQuery = queryBuilder.build();
            }
        }
        Query<ExhibitorHaveGoodsGroups> query = convention_ExhibitorHaveGoodsGroupsListQuery.forCurrentThread();
        // Same pattern again, keyed on the convention id.
        query.setParameter(0, convention_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached; the string depends only on the column lists, so later calls reuse
        // it.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Aliases T, T0, T1 and T2 must match the FROM and JOIN clauses below, and this column
            // order fixes the offsets used in loadCurrentDeep.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getExhibitorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getGoodsGroupsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM Exhibitor_have_GoodsGroups T");
            // LEFT JOIN keeps a link row even when its foreign key is null or points nowhere; the
            // target's columns then come back NULL.
            builder.append(" LEFT JOIN exhibitors T0 ON T.\"EXHIBITOR_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN GOODS_GROUPS T1 ON T.\"GOODS_GROUPS_ID\"=T1.\"ID\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ExhibitorHaveGoodsGroups loadCurrentDeep(Cursor cursor, boolean lock) {
        ExhibitorHaveGoodsGroups entity = loadCurrent(cursor, 0, lock);
        // This entity's columns come first, from offset 0; each related DAO's column count then
        // moves the offset on. With 4 link columns and, say, 6 exhibitor columns, the exhibitor
        // starts at 4 and the goods group at 10.
        int offset = getAllColumns().length;

        Exhibitor exhibitor = loadCurrentOther(daoSession.getExhibitorDao(), cursor, offset);
        // Setting the target through the entity's setter also records it as resolved, so the lazy
        // getter does not query again.
        entity.setExhibitor(exhibitor);
        offset += daoSession.getExhibitorDao().getAllColumns().length;

        GoodsGroups goodsGroups = loadCurrentOther(daoSession.getGoodsGroupsDao(), cursor, offset);
        entity.setGoodsGroups(goodsGroups);
        offset += daoSession.getGoodsGroupsDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public ExhibitorHaveGoodsGroups loadDeep(Long key) {
        // Fails unless the entity has exactly one primary-key column; a null key returns null
        // without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the equality test on T's key with a ? placeholder, filled by key.toString()
        // below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row gives null; more than one row is treated as an error.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true for a single row; the list path passes false because it holds the
            // identity-scope lock for its whole loop.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ExhibitorHaveGoodsGroups objects. */
    public List<ExhibitorHaveGoodsGroups> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ExhibitorHaveGoodsGroups> list = new ArrayList<ExhibitorHaveGoodsGroups>(count);
        
        // An empty cursor returns an empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The lock is held across the loop and released in finally, even when loading a
                // row throws; reserveRoom sizes the scope for count entries.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<ExhibitorHaveGoodsGroups> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed even when loading throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ExhibitorHaveGoodsGroups> queryDeep(String where, String... selectionArg) {
        // where is appended raw after the deep select, so it must start with its own keyword, such
        // as WHERE, and use alias T for this table's columns; selectionArg fills the ?
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
