/*
 * Maps ConventionHasPersonGroups objects to the convention_has_person_groups table, a two-column
 * link between convention ids and group ids. bindValues handles writes and readEntity handles
 * reads, both tied to the column order set by Properties and createTable. The table has no primary
 * key, so each key method returns null or false and every object is treated as keyless. As a
 * result, rows are never identified one by one through a key.
 */
package net.caldetra.mea.model.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "convention_has_person_groups".
 */
public class ConventionHasPersonGroupsDao extends AbstractDao<ConventionHasPersonGroups, Void> {

    public static final String TABLENAME = "convention_has_person_groups";

    /**
     * Properties of entity ConventionHasPersonGroups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match column positions: Convention_id is read at offset + 0 and bound at index
         * 1, and Group_id at offset + 1 and index 2.
         */
        public final static Property Convention_id = new Property(0, Long.class, "convention_id", false, "CONVENTION_ID");
        public final static Property Group_id = new Property(1, Long.class, "group_id", false, "GROUP_ID");
    }


    public ConventionHasPersonGroupsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to the superclass only; this DAO keeps no reference of its own and resolves
     * no relations.
     */
    public ConventionHasPersonGroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither column is a key or unique, so duplicate pairs and all-null rows can be inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"convention_has_person_groups\" (" + //
                "\"CONVENTION_ID\" INTEGER," + // 0: convention_id
                "\"GROUP_ID\" INTEGER);"); // 1: group_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"convention_has_person_groups\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConventionHasPersonGroups entity) {
        // Clearing first makes a skipped null field bind as NULL instead of keeping a value from
        // the previous entity.
        stmt.clearBindings();
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(1, convention_id);
        }
 
        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(2, group_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConventionHasPersonGroups entity) {
        stmt.clearBindings();
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(1, convention_id);
        }
 
        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(2, group_id);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is nothing to read and the result is null for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ConventionHasPersonGroups readEntity(Cursor cursor, int offset) {
        // Both columns are read from consecutive positions starting at offset; a SQL NULL stays a
        // null Long.
        ConventionHasPersonGroups entity = new ConventionHasPersonGroups( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // convention_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // group_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConventionHasPersonGroups entity, int offset) {
        entity.setConvention_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroup_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(ConventionHasPersonGroups entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ConventionHasPersonGroups entity) {
        // With no key field, every object reports a null key, even right after it was inserted.
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ConventionHasPersonGroups entity) {
        // Returning false marks every object as keyless, whether or not it has been inserted.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports the entity as updateable even though getKey always returns null.
        return true;
    }
  }
