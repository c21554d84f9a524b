/*
 * Records which locations the user has visited in a convention by stamping a visit time on
 * Locations rows. updateMyLocationVisits first clears every visit of the convention with a raw
 * UPDATE and then stamps only the ids it is given. Each call therefore replaces the visited set
 * instead of adding to it.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.LocationsDao;

public class LocationsQueries extends BaseQueries {

    private static final String TAG = "NewsQueries";

    private static LocationsQueries sInstance;

    /**
     * Static and set by the private constructor, so it can only be used after getInstance has run
     * once.
     */
    private static LocationsDao sLocationsDao;

    public static LocationsQueries getInstance() {
        if(sInstance == null) {
            sInstance = new LocationsQueries();
        }
        return sInstance;
    }

    private LocationsQueries() {
        sLocationsDao = mDaoSession.getLocationsDao();
    }

    public void updateMyLocationVisits(List<String> updateList, String conventionId ) {

        // The reset runs before the empty check, so a null or empty list clears all visits of the
        // convention.
        resetMyLocationVisits(conventionId);
        if(updateList == null || updateList.isEmpty()) {
            return;
        }
        List<Locations> updateLocationList = new ArrayList<>();
        for(String current: updateList){
            // Ids that are not found in conventionId are skipped without error.
            Locations updateLocation = sLocationsDao.queryBuilder().where(LocationsDao.Properties.Id.eq(current),
                    LocationsDao.Properties.Convention_id.eq(conventionId)).unique();
            if(updateLocation != null) {
                // Stores whole seconds since the epoch; for example, 5250 ms becomes 5.
                updateLocation.setVisited_ts(System.currentTimeMillis()/1000);
                updateLocationList.add(updateLocation);
            }
        }
        if(!updateLocationList.isEmpty()) {
            // Writes all stamped rows in one transaction, and writes nothing when no id matched.
            sLocationsDao.updateInTx(updateLocationList);
        }
    }

    public void resetMyLocationVisits(String conventionId) {
        String UPDATE = "UPDATE LOCATIONS" +
                " SET " + LocationsDao.Properties.Visited_ts.columnName + "=null," +
                LocationsDao.Properties.NeedSync.columnName + "=?" +
                " WHERE " + LocationsDao.Properties.Convention_id.columnName + "=?";
        // The UPDATE clears Visited_ts and sets NeedSync to the bound "0" for every row of
        // conventionId, and the statement is run by moving the returned cursor.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(UPDATE, new String[]{"0", conventionId});

        // The empty loop only steps the cursor, because an UPDATE yields no rows to read.
        if(cursor != null && cursor.moveToFirst()){
            do{
            }while(cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Same reset as resetMyLocationVisits but across every convention, with "0" as the only bound
     * value.
     */
    public void resetAllMyLocationVisits() {
        String UPDATE = "UPDATE LOCATIONS" +
                " SET " + LocationsDao.Properties.Visited_ts.columnName + "=null," +
                LocationsDao.Properties.NeedSync.columnName + "=?";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(UPDATE, new String[]{"0"});

        if(cursor != null && cursor.moveToFirst()){
            do{
            }while(cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
