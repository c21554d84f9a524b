/*
 * Maps WhiteListEntry objects to the WHITE_LIST_ENTRY table, which has no key and only a URL
 * column. Writing binds the url as parameter 1, and reading takes it from the cursor at the given
 * offset; NULL maps to a null string in both directions. The key type is Void. readKey, getKey and
 * updateKeyAfterInsert all return null and hasKey returns false, so entries cannot be told apart
 * by key, and an insert passes no row id back to the entity.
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
 * DAO for table "WHITE_LIST_ENTRY".
*/
public class WhiteListEntryDao extends AbstractDao<WhiteListEntry, Void> {

    public static final String TABLENAME = "WHITE_LIST_ENTRY";

    /**
     * Properties of entity WhiteListEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag false, since the table has no key column.
         */
        public final static Property Url = new Property(0, String.class, "url", false, "URL");
    }

    public WhiteListEntryDao(DaoConfig config) {
        super(config);
    }
    
    public WhiteListEntryDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; unlike the keyed DAOs, this one does not keep
        // it or give it to entities.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Has no PRIMARY KEY or UNIQUE constraint, so the same url can be stored in several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"WHITE_LIST_ENTRY\" (" + //
                "\"URL\" TEXT);"); // 0: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WHITE_LIST_ENTRY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WhiteListEntry entity) {
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            // A null url is left unbound, which stores NULL because clearBindings ran first.
            stmt.bindString(1, url);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WhiteListEntry entity) {
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is never a key to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public WhiteListEntry readEntity(Cursor cursor, int offset) {
        WhiteListEntry entity = new WhiteListEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WhiteListEntry entity, int offset) {
        // Refills an existing instance with the same NULL handling as the constructor above.
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(WhiteListEntry entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(WhiteListEntry entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(WhiteListEntry entity) {
        // false marks every entity as having no key.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
