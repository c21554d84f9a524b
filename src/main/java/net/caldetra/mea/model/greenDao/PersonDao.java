/*
 * Maps Person objects to rows of the "person" table and back for greenDAO's AbstractDao. The key
 * is the string ID, which callers must supply: the table declares it TEXT PRIMARY KEY NOT NULL,
 * and inserting does not derive it from the rowid. bindValues writes each field at the 1-based
 * index of its Property ordinal plus one, and readEntity reads it at offset plus that ordinal. The
 * column list in createTable, Properties, binding and reading must therefore keep a single order.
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
 * DAO for table "person".
*/
public class PersonDao extends AbstractDao<Person, String> {

    /**
     * The same table name also appears literally in createTable and dropTable. PersonHasTagsDao's
     * joined select joins this table on its ID column.
     */
    public static final String TABLENAME = "person";

    /**
     * Properties of entity Person.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run from 0 to 17 in createTable's column order, and only ID (ordinal 0) is
         * flagged as the primary key. Property names keep their field spelling, such as
         * "needSync", while column names are upper case with underscores, such as NEED_SYNC.
         */
        public final static Property ID = new Property(0, String.class, "ID", true, "ID");
        public final static Property Title = new Property(1, String.class, "Title", false, "TITLE");
        public final static Property Firstname = new Property(2, String.class, "Firstname", false, "FIRSTNAME");
        public final static Property Lastname = new Property(3, String.class, "Lastname", false, "LASTNAME");
        public final static Property ComperatorFirstname = new Property(4, String.class, "ComperatorFirstname", false, "COMPERATOR_FIRSTNAME");
        public final static Property ComperatorLastname = new Property(5, String.class, "ComperatorLastname", false, "COMPERATOR_LASTNAME");
        public final static Property FotoPath = new Property(6, String.class, "FotoPath", false, "FOTO_PATH");
        public final static Property ThumbnailPath = new Property(7, String.class, "ThumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Email = new Property(8, String.class, "Email", false, "EMAIL");
        public final static Property Company = new Property(9, String.class, "Company", false, "COMPANY");
        public final static Property CompanyPosition = new Property(10, String.class, "CompanyPosition", false, "COMPANY_POSITION");
        public final static Property Desc = new Property(11, String.class, "Desc", false, "DESC");
        public final static Property City = new Property(12, String.class, "City", false, "CITY");
        /**
         * Deleted is plain text in a TEXT column, not converted to 1 or 0 the way Favorite and
         * NeedSync are.
         */
        public final static Property Deleted = new Property(13, String.class, "Deleted", false, "DELETED");
        public final static Property Favorite = new Property(14, Boolean.class, "Favorite", false, "FAVORITE");
        public final static Property NeedSync = new Property(15, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property PersonUnixTS = new Property(16, Long.class, "PersonUnixTS", false, "PERSON_UNIX_TS");
        public final static Property SetupCompleteUnixTS = new Property(17, Long.class, "SetupCompleteUnixTS", false, "SETUP_COMPLETE_UNIX_TS");
    }

    /**
     * Set only by the two-argument constructor and handed to each attached Person; with the
     * one-argument constructor it stays null.
     */
    private DaoSession daoSession;

    public PersonDao(DaoConfig config) {
        super(config);
    }
    
    public PersonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement gets IF NOT EXISTS, so a repeated call does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because the key is TEXT and NOT NULL, inserting a Person whose ID is null violates the
        // constraint instead of producing a generated key. All other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"person\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: ID
                "\"TITLE\" TEXT," + // 1: Title
                "\"FIRSTNAME\" TEXT," + // 2: Firstname
                "\"LASTNAME\" TEXT," + // 3: Lastname
                "\"COMPERATOR_FIRSTNAME\" TEXT," + // 4: ComperatorFirstname
                "\"COMPERATOR_LASTNAME\" TEXT," + // 5: ComperatorLastname
                "\"FOTO_PATH\" TEXT," + // 6: FotoPath
                "\"THUMBNAIL_PATH\" TEXT," + // 7: ThumbnailPath
                "\"EMAIL\" TEXT," + // 8: Email
                "\"COMPANY\" TEXT," + // 9: Company
                "\"COMPANY_POSITION\" TEXT," + // 10: CompanyPosition
                "\"DESC\" TEXT," + // 11: Desc
                "\"CITY\" TEXT," + // 12: City
                "\"DELETED\" TEXT," + // 13: Deleted
                "\"FAVORITE\" INTEGER," + // 14: Favorite
                "\"NEED_SYNC\" INTEGER," + // 15: needSync
                "\"PERSON_UNIX_TS\" INTEGER," + // 16: PersonUnixTS
                "\"SETUP_COMPLETE_UNIX_TS\" INTEGER);"); // 17: SetupCompleteUnixTS
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that does not exist fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"person\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Person entity) {
        // Clearing resets every parameter to NULL, so null fields end up NULL in the row instead
        // of carrying a value bound earlier.
        stmt.clearBindings();
 
        String ID = entity.getID();
        if (ID != null) {
            // ID binds to index 1. A null ID is left unbound, and the NOT NULL key column then
            // rejects the insert.
            stmt.bindString(1, ID);
        }
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(2, Title);
        }
 
        String Firstname = entity.getFirstname();
        if (Firstname != null) {
            stmt.bindString(3, Firstname);
        }
 
        String Lastname = entity.getLastname();
        if (Lastname != null) {
            stmt.bindString(4, Lastname);
        }
 
        String ComperatorFirstname = entity.getComperatorFirstname();
        if (ComperatorFirstname != null) {
            stmt.bindString(5, ComperatorFirstname);
        }
 
        String ComperatorLastname = entity.getComperatorLastname();
        if (ComperatorLastname != null) {
            stmt.bindString(6, ComperatorLastname);
        }
 
        String FotoPath = entity.getFotoPath();
        if (FotoPath != null) {
            stmt.bindString(7, FotoPath);
        }
 
        String ThumbnailPath = entity.getThumbnailPath();
        if (ThumbnailPath != null) {
            stmt.bindString(8, ThumbnailPath);
        }
 
        String Email = entity.getEmail();
        if (Email != null) {
            stmt.bindString(9, Email);
        }
 
        String Company = entity.getCompany();
        if (Company != null) {
            stmt.bindString(10, Company);
        }
 
        String CompanyPosition = entity.getCompanyPosition();
        if (CompanyPosition != null) {
            stmt.bindString(11, CompanyPosition);
        }
 
        String Desc = entity.getDesc();
        if (Desc != null) {
            stmt.bindString(12, Desc);
        }
 
        String City = entity.getCity();
        if (City != null) {
            stmt.bindString(13, City);
        }
 
        String Deleted = entity.getDeleted();
        if (Deleted != null) {
            // Deleted is bound as the string it holds, unchanged.
            stmt.bindString(14, Deleted);
        }
 
        Boolean Favorite = entity.getFavorite();
        if (Favorite != null) {
            // Favorite and needSync map true to 1 and false to 0. A null value leaves the column
            // NULL, a third state distinct from false.
            stmt.bindLong(15, Favorite ? 1L: 0L);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(16, needSync ? 1L: 0L);
        }
 
        Long PersonUnixTS = entity.getPersonUnixTS();
        if (PersonUnixTS != null) {
            // The timestamps are stored as INTEGER through bindLong; the last index, 18, belongs
            // to SetupCompleteUnixTS at ordinal 17.
            stmt.bindLong(17, PersonUnixTS);
        }
 
        Long SetupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (SetupCompleteUnixTS != null) {
            stmt.bindLong(18, SetupCompleteUnixTS);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Person entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; the indexes of
        // both overloads must stay identical.
        stmt.clearBindings();
 
        String ID = entity.getID();
        if (ID != null) {
            stmt.bindString(1, ID);
        }
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(2, Title);
        }
 
        String Firstname = entity.getFirstname();
        if (Firstname != null) {
            stmt.bindString(3, Firstname);
        }
 
        String Lastname = entity.getLastname();
        if (Lastname != null) {
            stmt.bindString(4, Lastname);
        }
 
        String ComperatorFirstname = entity.getComperatorFirstname();
        if (ComperatorFirstname != null) {
            stmt.bindString(5, ComperatorFirstname);
        }
 
        String ComperatorLastname = entity.getComperatorLastname();
        if (ComperatorLastname != null) {
            stmt.bindString(6, ComperatorLastname);
        }
 
        String FotoPath = entity.getFotoPath();
        if (FotoPath != null) {
            stmt.bindString(7, FotoPath);
        }
 
        String ThumbnailPath = entity.getThumbnailPath();
        if (ThumbnailPath != null) {
            stmt.bindString(8, ThumbnailPath);
        }
 
        String Email = entity.getEmail();
        if (Email != null) {
            stmt.bindString(9, Email);
        }
 
        String Company = entity.getCompany();
        if (Company != null) {
            stmt.bindString(10, Company);
        }
 
        String CompanyPosition = entity.getCompanyPosition();
        if (CompanyPosition != null) {
            stmt.bindString(11, CompanyPosition);
        }
 
        String Desc = entity.getDesc();
        if (Desc != null) {
            stmt.bindString(12, Desc);
        }
 
        String City = entity.getCity();
        if (City != null) {
            stmt.bindString(13, City);
        }
 
        String Deleted = entity.getDeleted();
        if (Deleted != null) {
            stmt.bindString(14, Deleted);
        }
 
        Boolean Favorite = entity.getFavorite();
        if (Favorite != null) {
            stmt.bindLong(15, Favorite ? 1L: 0L);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(16, needSync ? 1L: 0L);
        }
 
        Long PersonUnixTS = entity.getPersonUnixTS();
        if (PersonUnixTS != null) {
            stmt.bindLong(17, PersonUnixTS);
        }
 
        Long SetupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (SetupCompleteUnixTS != null) {
            stmt.bindLong(18, SetupCompleteUnixTS);
        }
    }

    @Override
    protected final void attachEntity(Person entity) {
        super.attachEntity(entity);
        // After the base attach, the entity receives this DAO's session, or null if the
        // one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the ID column at offset; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Person readEntity(Cursor cursor, int offset) {
        // Each of the 18 columns is read at offset plus its ordinal, with NULL becoming null. For
        // Favorite and needSync, any non-zero value read through getShort becomes true.
        Person entity = new Person( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // ID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Firstname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Lastname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ComperatorFirstname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ComperatorLastname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // FotoPath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ThumbnailPath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Email
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // Company
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // CompanyPosition
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // Desc
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // City
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // Deleted
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // Favorite
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // needSync
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // PersonUnixTS
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // SetupCompleteUnixTS
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Person entity, int offset) {
        // Refreshes all 18 fields of an existing Person in place, reading the columns in the same
        // order as the constructor call above.
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setComperatorFirstname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setComperatorLastname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFotoPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThumbnailPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCompany(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCompanyPosition(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDesc(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCity(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeleted(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFavorite(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setNeedSync(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setPersonUnixTS(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setSetupCompleteUnixTS(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Person entity, long rowId) {
        // The rowId is ignored, since the key is the ID the caller supplied. The entity is left
        // unchanged and its ID is returned; example: rowId 5 for a Person with ID "a" returns "a".
        return entity.getID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Person entity) {
        if(entity != null) {
            // A null entity yields a null key rather than an exception.
            return entity.getID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Person entity) {
        // A Person counts as having a key only when its ID is non-null.
        return entity.getID() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
