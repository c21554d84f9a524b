/*
 * Holds the database schema: one static method creates every entity table, one drops them all, and
 * the constructor registers each DAO class so that sessions can be built from the resulting config
 * map. The create, drop and register lists name the same DAOs in the same order, so a new entity
 * DAO must be added to all three. SCHEMA_VERSION is handed to the Android open helper, which calls
 * onCreate on a fresh file and onUpgrade when the stored version is older. DevOpenHelper answers
 * an upgrade by dropping and recreating every table. Sessions share the master's database and
 * config map.
 */
package net.caldetra.mea.model.greenDao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 42): knows all DAOs.
*/ 
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper compares this with the version stored in the database file. Raising it makes
     * the next open run onUpgrade, which under DevOpenHelper erases every stored row.
     */
    public static final int SCHEMA_VERSION = 42;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Runs each DAO's own createTable on the same database in turn. With ifNotExists false, a
        // table that already exists makes its CREATE statement throw, and the calls after it do
        // not run.
        ColorsDao.createTable(db, ifNotExists);
        WhiteListEntryDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        CustomEventDao.createTable(db, ifNotExists);
        DayDao.createTable(db, ifNotExists);
        BlockCategoryDao.createTable(db, ifNotExists);
        BlockDao.createTable(db, ifNotExists);
        WallOfIdeaDao.createTable(db, ifNotExists);
        PersonDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        PersonHasTagsDao.createTable(db, ifNotExists);
        AnswerDao.createTable(db, ifNotExists);
        QuestionDao.createTable(db, ifNotExists);
        SurveyDao.createTable(db, ifNotExists);
        EventsHaveVotingsDao.createTable(db, ifNotExists);
        LeadQuestionOptionDao.createTable(db, ifNotExists);
        LeadQuestionDao.createTable(db, ifNotExists);
        UserGroupDao.createTable(db, ifNotExists);
        NomineeCategoryDao.createTable(db, ifNotExists);
        NomineeDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        PhotoAlbumDao.createTable(db, ifNotExists);
        SponsorDao.createTable(db, ifNotExists);
        SponsorCategoryDao.createTable(db, ifNotExists);
        ExhibitorDao.createTable(db, ifNotExists);
        GoodsGroupsDao.createTable(db, ifNotExists);
        NewsDao.createTable(db, ifNotExists);
        DocumentDao.createTable(db, ifNotExists);
        QuizDao.createTable(db, ifNotExists);
        ChatDao.createTable(db, ifNotExists);
        DefaultScheduleEntryDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        // Creates the CustomPage table, whose CONVENTION_ID column the CustomPage deep query joins
        // against the convention table.
        CustomPageDao.createTable(db, ifNotExists);
        ContextHintDao.createTable(db, ifNotExists);
        ProductDao.createTable(db, ifNotExists);
        BeaconRegionDao.createTable(db, ifNotExists);
        PointsOfInterestDao.createTable(db, ifNotExists);
        ImagePOIDao.createTable(db, ifNotExists);
        ConventionDao.createTable(db, ifNotExists);
        ConventionHasPersonGroupsDao.createTable(db, ifNotExists);
        PersonListSyncDao.createTable(db, ifNotExists);
        MenuItemsDao.createTable(db, ifNotExists);
        DashboardItemsDao.createTable(db, ifNotExists);
        NotificationsDao.createTable(db, ifNotExists);
        EventsHaveWallsDao.createTable(db, ifNotExists);
        EventsHaveSpeakersDao.createTable(db, ifNotExists);
        PersonHasGroupsDao.createTable(db, ifNotExists);
        GroupIsInGroupDao.createTable(db, ifNotExists);
        ConventionProfileDao.createTable(db, ifNotExists);
        LocationsDao.createTable(db, ifNotExists);
        PhotoHavePhotoAlbumDao.createTable(db, ifNotExists);
        ExhibitorHaveGoodsGroupsDao.createTable(db, ifNotExists);
        ExhibitorHaveDocumentDao.createTable(db, ifNotExists);
        ExhibitorHaveEventDao.createTable(db, ifNotExists);
        NewsHaveUserGroupDao.createTable(db, ifNotExists);
        BlockHaveUserGroupDao.createTable(db, ifNotExists);
        BlockHaveBlockCategoryDao.createTable(db, ifNotExists);
        DashboardItemsHaveUserGroupDao.createTable(db, ifNotExists);
        MenuItemsHaveUserGroupDao.createTable(db, ifNotExists);
        ContextHintHaveUserGroupDao.createTable(db, ifNotExists);
        NotificationsHaveUserGroupDao.createTable(db, ifNotExists);
        DocumentHaveUserGroupDao.createTable(db, ifNotExists);
        QuizHaveUserGroupDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Passing ifExists true lets the whole list run even when some tables were never created.
        // The DAOs are visited in the same order as createAllTables.
        ColorsDao.dropTable(db, ifExists);
        WhiteListEntryDao.dropTable(db, ifExists);
        EventDao.dropTable(db, ifExists);
        CustomEventDao.dropTable(db, ifExists);
        DayDao.dropTable(db, ifExists);
        BlockCategoryDao.dropTable(db, ifExists);
        BlockDao.dropTable(db, ifExists);
        WallOfIdeaDao.dropTable(db, ifExists);
        PersonDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        PersonHasTagsDao.dropTable(db, ifExists);
        AnswerDao.dropTable(db, ifExists);
        QuestionDao.dropTable(db, ifExists);
        SurveyDao.dropTable(db, ifExists);
        EventsHaveVotingsDao.dropTable(db, ifExists);
        LeadQuestionOptionDao.dropTable(db, ifExists);
        LeadQuestionDao.dropTable(db, ifExists);
        UserGroupDao.dropTable(db, ifExists);
        NomineeCategoryDao.dropTable(db, ifExists);
        NomineeDao.dropTable(db, ifExists);
        PhotoDao.dropTable(db, ifExists);
        PhotoAlbumDao.dropTable(db, ifExists);
        SponsorDao.dropTable(db, ifExists);
        SponsorCategoryDao.dropTable(db, ifExists);
        ExhibitorDao.dropTable(db, ifExists);
        GoodsGroupsDao.dropTable(db, ifExists);
        NewsDao.dropTable(db, ifExists);
        DocumentDao.dropTable(db, ifExists);
        QuizDao.dropTable(db, ifExists);
        ChatDao.dropTable(db, ifExists);
        DefaultScheduleEntryDao.dropTable(db, ifExists);
        NoteDao.dropTable(db, ifExists);
        CustomPageDao.dropTable(db, ifExists);
        ContextHintDao.dropTable(db, ifExists);
        ProductDao.dropTable(db, ifExists);
        BeaconRegionDao.dropTable(db, ifExists);
        PointsOfInterestDao.dropTable(db, ifExists);
        ImagePOIDao.dropTable(db, ifExists);
        ConventionDao.dropTable(db, ifExists);
        ConventionHasPersonGroupsDao.dropTable(db, ifExists);
        PersonListSyncDao.dropTable(db, ifExists);
        MenuItemsDao.dropTable(db, ifExists);
        DashboardItemsDao.dropTable(db, ifExists);
        NotificationsDao.dropTable(db, ifExists);
        EventsHaveWallsDao.dropTable(db, ifExists);
        EventsHaveSpeakersDao.dropTable(db, ifExists);
        PersonHasGroupsDao.dropTable(db, ifExists);
        GroupIsInGroupDao.dropTable(db, ifExists);
        ConventionProfileDao.dropTable(db, ifExists);
        LocationsDao.dropTable(db, ifExists);
        PhotoHavePhotoAlbumDao.dropTable(db, ifExists);
        ExhibitorHaveGoodsGroupsDao.dropTable(db, ifExists);
        ExhibitorHaveDocumentDao.dropTable(db, ifExists);
        ExhibitorHaveEventDao.dropTable(db, ifExists);
        NewsHaveUserGroupDao.dropTable(db, ifExists);
        BlockHaveUserGroupDao.dropTable(db, ifExists);
        BlockHaveBlockCategoryDao.dropTable(db, ifExists);
        DashboardItemsHaveUserGroupDao.dropTable(db, ifExists);
        MenuItemsHaveUserGroupDao.dropTable(db, ifExists);
        ContextHintHaveUserGroupDao.dropTable(db, ifExists);
        NotificationsHaveUserGroupDao.dropTable(db, ifExists);
        DocumentHaveUserGroupDao.dropTable(db, ifExists);
        QuizHaveUserGroupDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it supplies only onCreate. Each constructor pins the helper to
     * SCHEMA_VERSION, and upgrade handling is left to the subclass.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        /**
         * Same as above, with a CursorFactory that the base helper uses when it opens the
         * database.
         */
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because a fresh database should hold none of these tables, so a name
            // clash fails loudly instead of silently keeping an old table.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        /**
         * Inherits onCreate and the version from OpenHelper and adds only the destructive upgrade
         * below.
         */
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true because tables added in the new schema do not yet exist in the old
            // file. Every stored row is lost here.
            dropAllTables(db, true);
            // Recreating must come after the drop; otherwise onCreate's plain CREATE statements
            // would fail on the tables still present.
            onCreate(db);
        }
    }

    /**
     * Opening a writable database through DevOpenHelper runs onCreate or the drop-and-recreate
     * upgrade as needed. The helper is not kept, and the session uses the default Session identity
     * scope.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface and delegates to the
        // constructor below.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        // The base class stores the database and version. Each registerDaoClass call then adds
        // that DAO's configuration to daoConfigMap, which newSession hands to every DaoSession.
        super(db, SCHEMA_VERSION);
        // A DAO missing from this list has no entry in daoConfigMap, so sessions built from this
        // master have no configuration for it.
        registerDaoClass(ColorsDao.class);
        registerDaoClass(WhiteListEntryDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(CustomEventDao.class);
        registerDaoClass(DayDao.class);
        registerDaoClass(BlockCategoryDao.class);
        registerDaoClass(BlockDao.class);
        registerDaoClass(WallOfIdeaDao.class);
        registerDaoClass(PersonDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(PersonHasTagsDao.class);
        registerDaoClass(AnswerDao.class);
        registerDaoClass(QuestionDao.class);
        registerDaoClass(SurveyDao.class);
        registerDaoClass(EventsHaveVotingsDao.class);
        registerDaoClass(LeadQuestionOptionDao.class);
        registerDaoClass(LeadQuestionDao.class);
        registerDaoClass(UserGroupDao.class);
        registerDaoClass(NomineeCategoryDao.class);
        registerDaoClass(NomineeDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(PhotoAlbumDao.class);
        registerDaoClass(SponsorDao.class);
        registerDaoClass(SponsorCategoryDao.class);
        registerDaoClass(ExhibitorDao.class);
        registerDaoClass(GoodsGroupsDao.class);
        registerDaoClass(NewsDao.class);
        registerDaoClass(DocumentDao.class);
        registerDaoClass(QuizDao.class);
        registerDaoClass(ChatDao.class);
        registerDaoClass(DefaultScheduleEntryDao.class);
        registerDaoClass(NoteDao.class);
        registerDaoClass(CustomPageDao.class);
        registerDaoClass(ContextHintDao.class);
        registerDaoClass(ProductDao.class);
        registerDaoClass(BeaconRegionDao.class);
        registerDaoClass(PointsOfInterestDao.class);
        registerDaoClass(ImagePOIDao.class);
        registerDaoClass(ConventionDao.class);
        registerDaoClass(ConventionHasPersonGroupsDao.class);
        registerDaoClass(PersonListSyncDao.class);
        registerDaoClass(MenuItemsDao.class);
        registerDaoClass(DashboardItemsDao.class);
        registerDaoClass(NotificationsDao.class);
        registerDaoClass(EventsHaveWallsDao.class);
        registerDaoClass(EventsHaveSpeakersDao.class);
        registerDaoClass(PersonHasGroupsDao.class);
        registerDaoClass(GroupIsInGroupDao.class);
        registerDaoClass(ConventionProfileDao.class);
        registerDaoClass(LocationsDao.class);
        registerDaoClass(PhotoHavePhotoAlbumDao.class);
        registerDaoClass(ExhibitorHaveGoodsGroupsDao.class);
        registerDaoClass(ExhibitorHaveDocumentDao.class);
        registerDaoClass(ExhibitorHaveEventDao.class);
        registerDaoClass(NewsHaveUserGroupDao.class);
        registerDaoClass(BlockHaveUserGroupDao.class);
        registerDaoClass(BlockHaveBlockCategoryDao.class);
        registerDaoClass(DashboardItemsHaveUserGroupDao.class);
        registerDaoClass(MenuItemsHaveUserGroupDao.class);
        registerDaoClass(ContextHintHaveUserGroupDao.class);
        registerDaoClass(NotificationsHaveUserGroupDao.class);
        registerDaoClass(DocumentHaveUserGroupDao.class);
        registerDaoClass(QuizHaveUserGroupDao.class);
    }
    
    public DaoSession newSession() {
        // The Session scope caches loaded entities per session, so loading the same key twice in
        // one session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the caching mode, for example IdentityScopeType.None to turn the
        // per-session entity cache off.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
