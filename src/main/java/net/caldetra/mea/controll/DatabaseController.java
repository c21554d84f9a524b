/*
 * Keeps one greenDAO master and session over AppSettings.db in static fields, and syncs generic
 * entity tables from server JSON. The shared session is created lazily by the constructor,
 * initDaoSession or getDaoSession, and renewSession replaces it. Each sync helper first collects
 * the primary keys already stored, either for the current convention or for the whole table. It
 * then turns each JSON object into an entity through an ObjectInsert callback and sorts it into
 * new or changed by loading the stored row with the same id. After that it deletes leftover rows
 * of the current convention, writes the inserts and updates in bulk, and reports the affected ids
 * in a DatabaseResult.
 */
package net.caldetra.mea.controll;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.interfaces.Id;
import net.caldetra.mea.model.greenDao.DaoMaster;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseController {
	
	private static final String TAG = "Database";

    protected GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    /**
     * Static, so every controller instance and every static helper shares one master and one
     * session until renewSession swaps both.
     */
    public static DaoMaster mDaoMaster;
    public static DaoSession mDaoSession;

    /**
     * Creates the master and the session only when they are still null, the same way
     * initDaoSession does. Building several controllers therefore reuses the first session.
     * IdentityScopeType.None makes each load build a fresh entity object, so the stored copy can
     * be compared with the newly parsed one.
     */
    public DatabaseController(){
        if(DatabaseController.mDaoMaster == null){
            mDaoMaster = new DaoMaster(AppSettings.db);
        }
        if(mDaoSession == null){
            mDaoSession =  mDaoMaster.newSession(IdentityScopeType.None);
        }
    }

    public static void initDaoSession(){
        if(DatabaseController.mDaoMaster == null){
            mDaoMaster = new DaoMaster(AppSettings.db);
        }
        if(mDaoSession == null){
            mDaoSession =  mDaoMaster.newSession(IdentityScopeType.None);
        }
    }

    /**
     * Builds one entity from one JSON object. The same createdPkList is passed to every call of
     * one sync run, and its content afterwards feeds the deletion step.
     */
    protected interface ObjectInsert<T> {
        T insert( List<Long> hintIdsList, JSONObject newObjectJSON ) throws JSONException;
    }

    /**
     * Decides whether a parsed entity differs from the stored one. Inside this class the name
     * hides java.lang.Comparable.
     */
    protected interface Comparable<T> {
        boolean equals( T newObject, T oldObject );
    }

    /**
     * Lets the caller choose how a changed entity is merged and whether it goes into
     * updateHintList; the sync method itself adds nothing to that list.
     */
    protected interface Updater<T> {
        void update( T newObject, T oldObject, List<T> updateHintList );
    }

    /**
     * Syncs a single JSON object. createdPkList starts with one 0 entry before the callback runs,
     * and the result collects the ids of the inserted or changed entity. If a JSONException
     * occurs, the result is returned with its error flag set.
     */
    protected <T extends Id> DatabaseResult insertJSONObject( JSONObject insertedJSONObject, AbstractDao<T, Long> dao, ObjectInsert<T> insert, Comparable<T> comparable, Long currentConventionId ) {

        long currentTime = System.currentTimeMillis();
        DatabaseResult databaseResult = new DatabaseResult();
        // Counted before any change; bounds the fallback loop over pois, and is then overwritten
        // with the post-sync count for the log line.
        long entitiesCount = dao.count();

        try {
            long poiImageID = 0;

            List<T> pois = dao.loadAll();
            List<Long> databasePkList = new ArrayList<Long>();
            List<Long> createdPkList = new ArrayList<Long>();
            boolean usePreselection = false;

            // With a convention id and a convention_id/conventionid property, the stored keys are
            // read by a raw query limited to that convention instead of taken from the whole
            // table. Query errors are swallowed, which leaves the key list partly filled or empty.
            if (currentConventionId != null) {
                for (Property property : dao.getProperties()) {
                    if (property.name.equalsIgnoreCase("convention_id") || property.name.equalsIgnoreCase("CONVENTIONID")) {
                        usePreselection = true;

                        String arg[] = {String.valueOf(currentConventionId)};
                        // The primary key is the only selected column, so cursor.getLong(0) reads
                        // it.
                        String selectQuery = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename() + " WHERE " + property.name + "=?";

                        Cursor cursor = null;

                        try {
                            cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(selectQuery, arg);

                            if (cursor.moveToFirst()) {
                                do {
                                    long pk = cursor.getLong(0);// the pk is the first column
                                    databasePkList.add(pk);
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor != null) cursor.close();
                        }
                    } else {
                        usePreselection = false;
                    }
                }
            }

            // Without preselection, every loaded entity's id counts as stored.
            if (!usePreselection) {
                for (int i = 0; i < entitiesCount; i++) {
                    T entity = pois.get(i);
                    databasePkList.add(entity.getId());
                }
            }

            List<T> newHintList = new ArrayList<T>();
            List<T> updateHintList = new ArrayList<T>();

            // The callback receives a list that already holds 0 as its first entry.
            createdPkList.add(poiImageID);
            T newObject = insert.insert(createdPkList, insertedJSONObject);
            // The id assigned by the callback decides which stored row, if any, this object is
            // matched against.
            T oldObject = dao.load(newObject.getId());

            // For example, a parsed entity with id 5 and no stored row 5 is queued for insert. If
            // row 5 exists and comparable.equals returns false, the entity is queued for update.
            // If it returns true, it is left out of both lists.
            if(oldObject == null) {
                newHintList.add(newObject);
            } else if(!comparable.equals(newObject, oldObject)) {
                updateHintList.add(newObject);
            }

            List<Long> deletedPoiIds = new ArrayList<Long>();
            // The ids that Utils.getDifferencesListLong returns for the stored and created key
            // lists become the deletion candidates.
            deletedPoiIds.addAll(Utils.getDifferencesListLong(databasePkList, createdPkList, ""));

            String conventionIdColumnName = "";

            // Finds the table's convention column. If several properties match, the last one wins,
            // and an empty name means no deletion can be scoped.
            for (Property property : dao.getProperties()) {
                if(property.name.equalsIgnoreCase("convention_id") || property.name.equalsIgnoreCase("conventionid") ){
                    conventionIdColumnName = property.name;
                }
            }

            long deleteCount = 0;

            // Before each delete, a select on both the convention column and the key checks that
            // the row exists in the current convention. For example, with convention 7 and
            // candidate 12, the arguments are {"7","12"}, and row 12 is deleted only if it belongs
            // to convention 7.
            for (Long deletePoiId : deletedPoiIds) {
                if(!conventionIdColumnName.isEmpty()){
                    String arg[] = {String.valueOf(currentConventionId), deletePoiId.toString()};

                    String selectQuery = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename();
                    selectQuery += " WHERE ";
                    selectQuery += conventionIdColumnName + "=?";
                    selectQuery += " AND ";
                    selectQuery += dao.getPkProperty().columnName + "=?";

                    Cursor cursor = null;
                    try {
                        cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(selectQuery, arg);

                        if (cursor.moveToFirst()) {
                            do {
                                long newId = deletePoiId;
                                long dbId = cursor.getLong(0);

                                if ( newId == dbId ){

                                    String query = "DELETE FROM " + dao.getTablename();
                                    query += " WHERE ";
                                    query += conventionIdColumnName + "=?";
                                    query += " AND ";
                                    query += dao.getPkProperty().columnName + "=?";

                                    // The DELETE reuses the same argument array, so it targets
                                    // exactly the row the select confirmed.
                                    DatabaseController.getDaoSession().getDatabase().execSQL(query, arg);

                                    deleteCount++;
                                }
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                }else{
                    // Tables without a convention column never have rows deleted here; each
                    // candidate only logs this error.
                    Log.e(TAG,"convention property is empty");
                }
            }

            // Ids are recorded before the writes below, so the result lists them even though the
            // rows are written afterwards.
            for (T t : newHintList) {
                databaseResult.addNewEntity(t.getId());
            }

            for (T t : updateHintList) {
                databaseResult.addUpdateEntity(t.getId());
            }

            // Inserts and updates run in two separate transactions, after the deletions.
            dao.insertInTx(newHintList);
            dao.updateInTx(updateHintList);

            entitiesCount = dao.count();
            long elapsedTime = System.currentTimeMillis() - currentTime;

            Log.d( TAG, "Insert" + dao.getClass().getSimpleName() + " ElapsedTime = " + elapsedTime + " | Entities: " + entitiesCount + " | Inserted: " + newHintList.size() + " | Updated: " + updateHintList.size() + " | Deleted: " + deleteCount );
        } catch (JSONException e) {
            databaseResult.errorOccurred();
        }

        return databaseResult;
    }

    /**
     * Syncs a whole JSON array, sorting each parsed entity with the Comparable. The stored key set
     * is gathered the same way as for a single object, but createdPkList starts empty.
     */
    protected <T extends Id> DatabaseResult insertJSONArray( JSONArray insertedJSONArray, AbstractDao<T, Long> dao, ObjectInsert<T> insert, Comparable<T> comparable, Long currentConventionId ) {
        long currentTime = System.currentTimeMillis();
        DatabaseResult databaseResult = new DatabaseResult();
        long entitiesCount = dao.count();

        try {
            List<T> dataList = dao.loadAll();
            List<Long> databasePkList = new ArrayList<Long>();
            List<Long> createdPkList = new ArrayList<Long>();
            boolean usePreselection = false;

            if (currentConventionId != null) {
                for (Property property : dao.getProperties()) {
                    if (property.name.equalsIgnoreCase("convention_id") || property.name.equalsIgnoreCase("conventionid") ) {
                        usePreselection = true;

                        String arg[] = {String.valueOf(currentConventionId)};
                        String selectQuery = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename() + " WHERE " + property.name + "=?";

                        Cursor cursor = null;

                        try {
                            cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(selectQuery, arg);

                            if (cursor.moveToFirst()) {
                                do {
                                    long pk = cursor.getLong(0);// the pk is the first column
                                    databasePkList.add(pk);
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor != null) cursor.close();
                        }
                    } else {
                        usePreselection = false;
                    }
                }
            }

            if (!usePreselection) {
                for (T t : dataList) {
                    databasePkList.add(t.getId());
                }
            }


            List<T> newHintList = new ArrayList<T>();
            List<T> updateHintList = new ArrayList<T>();

            // Each element is parsed and sorted in order. A JSONException from any element stops
            // the loop before deletions or writes happen, and the whole batch is discarded.
            for (int i = 0; i < insertedJSONArray.length(); i++) {
                JSONObject dataObject = insertedJSONArray.getJSONObject(i);
                T newObject = insert.insert(createdPkList, dataObject);
                T oldObject = dao.load(newObject.getId());

                if(oldObject == null) {
                    newHintList.add(newObject);
                } else if(!comparable.equals(newObject, oldObject)) {
                    updateHintList.add(newObject);
                }
            }

            // Deletion candidates come from the stored keys compared against the keys the
            // callbacks added while parsing the array.
            List<Long> deletedPoiIds = new ArrayList<Long>();
            deletedPoiIds.addAll(Utils.getDifferencesListLong(databasePkList, createdPkList, ""));

            String conventionIdColumnName = "";

            for (Property property : dao.getProperties()) {
                if(property.name.equalsIgnoreCase("convention_id") || property.name.equalsIgnoreCase("conventionid") ){
                    conventionIdColumnName = property.name;
                }
            }

            long deleteCount = 0;

            Cursor cursor;
            for (Long deletePoiId : deletedPoiIds) {
                if(!conventionIdColumnName.isEmpty()){
                    // Arguments are ordered to match the two placeholders: convention id first,
                    // then primary key.
                    String arg[] = {String.valueOf(currentConventionId), deletePoiId.toString()};

                    String selectQuery = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename();
                    selectQuery += " WHERE ";
                    selectQuery += conventionIdColumnName + "=?";
                    selectQuery += " AND ";
                    selectQuery += dao.getPkProperty().columnName + "=?";

                    cursor = null;
                    try {
                        cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(selectQuery, arg);

                        if (cursor.moveToFirst()) {
                            do {
                                long newId = deletePoiId;
                                long dbId = cursor.getLong(0);

                                if ( newId == dbId ){

                                    String query = "DELETE FROM " + dao.getTablename();
                                    query += " WHERE ";
                                    query += conventionIdColumnName + "=?";
                                    query += " AND ";
                                    query += dao.getPkProperty().columnName + "=?";

                                    DatabaseController.getDaoSession().getDatabase().rawQuery(query, arg).moveToFirst();

                                    deleteCount++;
                                }
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                }
            }

            for (T t : newHintList) {
                databaseResult.addNewEntity(t.getId());
            }

            for (T t : updateHintList) {
                databaseResult.addUpdateEntity(t.getId());
            }

            // New and changed entities are written only after the deletion pass.
            dao.insertInTx(newHintList);
            dao.updateInTx(updateHintList);

            entitiesCount = dao.count();
            long elapsedTime = System.currentTimeMillis() - currentTime;

            Log.d(TAG, "Insert" + dao.getClass().getSimpleName() + " ElapsedTime = " + elapsedTime + " | Entities: " + entitiesCount + " | Inserted: " + newHintList.size() + " | Updated: " + updateHintList.size() + " | Deleted: " + deleteCount);
        } catch (JSONException e) {
            databaseResult.errorOccurred();
        }

        return databaseResult;
    }

    /**
     * Same sync as the Comparable variant, except that the Updater callback handles stored rows.
     * It can merge old values into the new entity and chooses itself what goes into
     * updateHintList.
     */
    protected <T extends Id> DatabaseResult insertJSONArray( JSONArray insertedJSONArray, AbstractDao<T, Long> dao, ObjectInsert<T> insert, Updater<T> updater, Long currentConventionId ) {
        long currentTime = System.currentTimeMillis();
        long entitiesCount = dao.count();
        DatabaseResult databaseResult = new DatabaseResult();

        try {
            List<T> dataList = dao.loadAll();
            List<Long> databasePkList = new ArrayList<Long>();
            List<Long> createdPkList = new ArrayList<Long>();
            boolean usePreselection = false;

            if (currentConventionId != null) {
                for (Property property : dao.getProperties()) {
                    // Unlike the other variants, this loop breaks at the first matching property,
                    // so usePreselection stays true once a convention column has been found.
                    if (property.name.equalsIgnoreCase("convention_id") || property.name.equalsIgnoreCase("CONVENTIONID")) {
                        usePreselection = true;

                        String arg[] = {String.valueOf(currentConventionId)};
                        String selectQuery = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename() + " WHERE " + property.name + "=?";

                        Cursor cursor = null;

                        try {
                            cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(selectQuery, arg);

                            if (cursor.moveToFirst()) {
                                do {
                                    long pk = cursor.getLong(0);// the pk is the first column
                                    databasePkList.add(pk);
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cursor != null) cursor.close();
                        }
                        // Stops after the first convention column, so the stored keys are queried
                        // only once.
                        break;
                    }
                }
            }

            if (!usePreselection) {
                for (T t : dataList) {
                    databasePkList.add(t.getId());
                }
            }

            List<T> newHintList = new ArrayList<T>();
            List<T> updateHintList = new ArrayList<T>();

            for (int i = 0; i < insertedJSONArray.length(); i++) {
                JSONObject dataObject = insertedJSONArray.getJSONObject(i);
                T newObject = insert.insert(createdPkList, dataObject);
                T oldObject = dao.load(newObject.getId());

                if(oldObject == null) {
                    newHintList.add(newObject);
                } else {
                    // Every entity whose id already exists goes through the updater, even when it
                    // is unchanged. The updater decides whether it ends up being written.
                    updater.update(newObject, oldObject, updateHintList);
                }
            }

            List<Long> deletedPoiIds = new ArrayList<Long>();
            deletedPoiIds.addAll(Utils.getDifferencesListLong(databasePkList, createdPkList, ""));

            String conventionIdColumnName = "";

            for (Property property : dao.getProperties()) {
                if(property.name.equalsIgnoreCase("convention_id") || property.name.equalsIgnoreCase("conventionid") ){
                    conventionIdColumnName = property.name;
                }
            }

            long deleteCount = 0;
            Cursor cursor;
            for (Long deletePoiId : deletedPoiIds) {
                if(!conventionIdColumnName.isEmpty()){
                    // Confirmation and deletion follow the same convention-and-key rule as the
                    // other variants.
                    String arg[] = {String.valueOf(currentConventionId), deletePoiId.toString()};

                    String selectQuery = "SELECT " + dao.getPkProperty().columnName + " FROM " + dao.getTablename();
                    selectQuery += " WHERE ";
                    selectQuery += conventionIdColumnName + "=?";
                    selectQuery += " AND ";
                    selectQuery += dao.getPkProperty().columnName + "=?";

                    cursor = null;
                    try {
                        cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(selectQuery, arg);

                        if (cursor.moveToFirst()) {
                            do {
                                long newId = deletePoiId;
                                long dbId = cursor.getLong(0);

                                if ( newId == dbId ){

                                    String query = "DELETE FROM " + dao.getTablename();
                                    query += " WHERE ";
                                    query += conventionIdColumnName + "=?";
                                    query += " AND ";
                                    query += dao.getPkProperty().columnName + "=?";

                                    DatabaseController.getDaoSession().getDatabase().rawQuery(query, arg).moveToFirst();

                                    deleteCount++;
                                }
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                }else{
                    // Without a convention column, each candidate is only logged and nothing is
                    // deleted.
                    Log.e(TAG,"convention property is empty");
                }
            }

            for (T t : newHintList) {
                databaseResult.addNewEntity(t.getId());
            }

            for (T t : updateHintList) {
                databaseResult.addUpdateEntity(t.getId());
            }

            // Updates are applied to whatever the updater put into updateHintList.
            dao.insertInTx(newHintList);
            dao.updateInTx(updateHintList);

            entitiesCount = dao.count();
            long elapsedTime = System.currentTimeMillis() - currentTime;

            Log.d( TAG, "Insert" + dao.getClass().getSimpleName() + " ElapsedTime = " + elapsedTime + " | Entities: " + entitiesCount + " | Inserted: " + newHintList.size() + " | Updated: " + updateHintList.size() + " | Deleted: " + deleteCount );
        } catch (JSONException e) {
            databaseResult.errorOccurred();
        }

        return databaseResult;
    }

    /**
     * Returns 0 when the key is missing or its value cannot be read as a long. For example,
     * {"id":"abc"} gives 0, while {"id":"42"} gives 42, because JSONObject converts numeric
     * strings.
     */
    protected long getLongValue(JSONObject jsonObject, String key) {
        long ret = 0;

        try {
            ret = jsonObject.getLong(key);
        } catch (JSONException e) {}

        return ret;
    }
    
    /**
     * Creates the session on first use, so static callers don't need to build a controller first.
     */
    public static DaoSession getDaoSession(){
    	if(mDaoSession == null){
    	    initDaoSession();
        }
        return mDaoSession;
    }
    /**
     * Always builds a new master and session, even when some already exist. Later getDaoSession
     * calls return the new session.
     */
    public static void renewSession(){
        mDaoMaster = new DaoMaster(AppSettings.db);
        mDaoSession = mDaoMaster.newSession(IdentityScopeType.None);
    }
    
    /**
     * Collects the ids a sync inserted or updated and whether parsing failed. It is an inner
     * class, so it can only be created through a DatabaseController instance.
     */
    public final class DatabaseResult {
    	private final String TAG = DatabaseResult.class.getSimpleName();
    	
    	private List<Long> insertedEntitiesList = new ArrayList<Long>();
    	private List<Long> updatedEntitiesList = new ArrayList<Long>();
    	private boolean errorOccurred = false;
    	
    	public void addNewEntity(Long entityId) {
    		insertedEntitiesList.add(entityId);
    	}
    	
    	public void addUpdateEntity(Long entityId) {
    		updatedEntitiesList.add(entityId);
    	}
    	
    	/**
    	 * Private, yet the enclosing controller sets it, which Java allows for its nested classes.
    	 */
    	private void errorOccurred() {
    		this.errorOccurred = true;
    	}
    	
    	public boolean isErrorOccurred() {
    		return this.errorOccurred;
    	}
    	
    	/**
    	 * Returns the internal list itself, so changes the caller makes to it are visible in this
    	 * result.
    	 */
    	public List<Long> getInsertedEntitiesList() {
    		return insertedEntitiesList;
    	}  	
    	
    	public List<Long> getUpdatedEntitiesList() {
    		return updatedEntitiesList;
    	}
    }
}
