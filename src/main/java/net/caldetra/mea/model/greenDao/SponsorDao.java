/*
 * Maps Sponsor objects to rows of the sponsors table and back, through the SQLite access of the
 * DAO base class. Four places must agree on column order: the Properties ordinals, the CREATE
 * TABLE text, the 1-based bind indexes and the 0-based cursor offsets. The DaoSession given to the
 * constructor is handed to each attached entity. It also supplies the category and convention DAOs
 * whose columns are joined in for deep loads. The per-relation list queries and the deep SELECT
 * text are each built once on first use and then reused.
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
 * DAO for table "sponsors".
*/
public class SponsorDao extends AbstractDao<Sponsor, Long> {

    public static final String TABLENAME = "sponsors";

    /**
     * Properties of entity Sponsor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key. Each ordinal equals the cursor offset read in
         * readEntity and is one less than the bind index in bindValues, so moving a property means
         * changing all three.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Link = new Property(2, String.class, "link", false, "LINK");
        public final static Property Sort = new Property(3, long.class, "sort", false, "SORT");
        public final static Property Pic = new Property(4, String.class, "pic", false, "PIC");
        /**
         * The two foreign keys are nullable Longs: bindValues leaves them unbound when null, and
         * readEntity turns SQL NULL back into Java null.
         */
        public final static Property SponsorCategory_id = new Property(5, Long.class, "SponsorCategory_id", false, "SPONSOR_CATEGORY_ID");
        public final static Property Convention_id = new Property(6, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * yet attachEntity, getSelectDeep and loadCurrentDeep all read it.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _querySponsorCategory_SponsorList and shared afterwards, with
     * each call taking its own per-thread copy.
     */
    private Query<Sponsor> sponsorCategory_SponsorListQuery;
    private Query<Sponsor> convention_SponsorListQuery;
    /**
     * Deep SELECT text cached by getSelectDeep; it stays null until first built.
     */
    private String selectDeep;

    public SponsorDao(DaoConfig config) {
        super(config);
    }
    
    public SponsorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "sponsors" (...),
        // so running it on an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so updateKeyAfterInsert
        // can copy the inserted row id back into the entity. SORT is NOT NULL to match the
        // primitive long field.
        db.execSQL("CREATE TABLE " + constraint + "\"sponsors\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"LINK\" TEXT," + // 2: link
                "\"SORT\" INTEGER NOT NULL ," + // 3: sort
                "\"PIC\" TEXT," + // 4: pic
                "\"SPONSOR_CATEGORY_ID\" INTEGER," + // 5: SponsorCategory_id
                "\"CONVENTION_ID\" INTEGER);"); // 6: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"sponsors\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Sponsor entity) {
        // Clearing first resets every parameter to NULL. A field skipped below because it is null
        // is then stored as NULL instead of keeping the previous entity's value on a reused
        // statement.
        stmt.clearBindings();
        // id and sort are primitives, so they are always bound; index 1 is _id, and each index is
        // its column ordinal plus one.
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }
        stmt.bindLong(4, entity.getSort());
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(5, pic);
        }
 
        Long SponsorCategory_id = entity.getSponsorCategory_id();
        if (SponsorCategory_id != null) {
            stmt.bindLong(6, SponsorCategory_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, but on the raw Android statement. The
     * two must stay identical, or rows written through one path would differ from rows written
     * through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Sponsor entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }
        stmt.bindLong(4, entity.getSort());
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(5, pic);
        }
 
        Long SponsorCategory_id = entity.getSponsorCategory_id();
        if (SponsorCategory_id != null) {
            stmt.bindLong(6, SponsorCategory_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Sponsor entity) {
        super.attachEntity(entity);
        // Gives the entity the session, so its relation getters and its own delete, update and
        // refresh calls can reach the DAOs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which can begin after column 0 in a
        // joined row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Sponsor readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so SQL NULL becomes Java null rather
        // than a default such as 0. offset shifts every read; with offset 7, id comes from column
        // 7 and pic from column 11.
        Sponsor entity = new Sponsor( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // link
            cursor.getLong(offset + 3), // sort
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pic
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // SponsorCategory_id
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Sponsor entity, int offset) {
        // Refills an existing instance in place, using the same offsets and null handling as the
        // constructor path above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSort(cursor.getLong(offset + 3));
        entity.setPic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSponsorCategory_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setConvention_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Sponsor entity, long rowId) {
        // rowId is the rowid SQLite assigned on insert; because _id aliases it, writing it into id
        // keeps the object and its row in step.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Sponsor entity) {
        // Because id is a primitive, any non-null entity yields a key, including 0 for one whose
        // id was never set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Sponsor entity) {
        // Throws for every entity passed, whatever its id.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "sponsorList" to-many relationship of SponsorCategory. */
    public List<Sponsor> _querySponsorCategory_SponsorList(Long SponsorCategory_id) {
        // Locking on the DAO makes the one-time build happen once even when threads race. The
        // built query is then used outside the lock.
        synchronized (this) {
            if (sponsorCategory_SponsorListQuery == null) {
                QueryBuilder<Sponsor> queryBuilder = queryBuilder();
                // eq(null) only declares parameter 0; the real category id is supplied on each
                // call through setParameter.
                queryBuilder.where(Properties.SponsorCategory_id.eq(null));
                sponsorCategory_SponsorListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so the setParameter below
        // does not disturb a concurrent call on another thread.
        Query<Sponsor> query = sponsorCategory_SponsorListQuery.forCurrentThread();
        query.setParameter(0, SponsorCategory_id);
        return query.list();
    }

    /** Internal query to resolve the "sponsorList" to-many relationship of Convention. */
    public List<Sponsor> _queryConvention_SponsorList(Long convention_id) {
        synchronized (this) {
            if (convention_SponsorListQuery == null) {
                QueryBuilder<Sponsor> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_SponsorListQuery = queryBuilder.build();
            }
        }
        Query<Sponsor> query = convention_SponsorListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    protected String getSelectDeep() {
        // This check is not locked, so concurrent first calls may each build the text; every build
        // yields the same string.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column blocks are written as sponsor (alias T), then category (T0), then convention
            // (T1). loadCurrentDeep reads them back by offset in exactly this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getSponsorCategoryDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM sponsors T");
            // LEFT JOIN keeps sponsors whose category or convention id is null or has no matching
            // row; the joined columns then come back NULL.
            builder.append(" LEFT JOIN sponsorcategory T0 ON T.\"SPONSOR_CATEGORY_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN convention T1 ON T.\"CONVENTION_ID\"=T1.\"_id\"");
            // The trailing space lets loadDeep and queryDeep append their clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Sponsor loadCurrentDeep(Cursor cursor, boolean lock) {
        Sponsor entity = loadCurrent(cursor, 0, lock);
        // Example: sponsors has 7 columns, so the category block starts at offset 7 and the
        // convention block at 7 plus the category column count.
        int offset = getAllColumns().length;

        SponsorCategory sponsorCategory = loadCurrentOther(daoSession.getSponsorCategoryDao(), cursor, offset);
        entity.setSponsorCategory(sponsorCategory);
        offset += daoSession.getSponsorCategoryDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public Sponsor loadDeep(Long key) {
        // A deep load by key needs exactly one primary-key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the comparison of _id on alias T with a placeholder, which is bound to the key's
        // string form.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because, unlike the list path, no caller holds the identity-scope lock
            // here.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new Sponsor objects. */
    public List<Sponsor> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count. An empty cursor skips the loop and returns an empty
        // list without touching the identity scope.
        int count = cursor.getCount();
        List<Sponsor> list = new ArrayList<Sponsor>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole loop, with room reserved for every row,
                // so each loadCurrentDeep call passes lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even if reading a row throws. The cursor
                // is not closed here; the caller owns it.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Sponsor> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor whether loading succeeds or throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Sponsor> queryDeep(String where, String... selectionArg) {
        // where is appended right after the deep SELECT, so it must carry its own keyword. For
        // example, queryDeep("WHERE T.\"SORT\" > ?", "5") returns sponsors with sort above 5,
        // loaded together with their joined category and convention.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
