/*
 * Lists documents, and events that have documents, visible to the current user in the current
 * convention. Each query LEFT JOINs the document-to-user-group link table and keeps a document
 * when a link names one of the groups from getUserGroupsForQueries() or when it has no link at all
 * (IS NULL). DISTINCT folds several matching links into one row. Only ids are selected; each id is
 * then loaded as a full entity, documents with queryDeep and events with EventDao.load, in the
 * cursor's order of document name descending.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.DocumentDao;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;

public class DocumentQueries extends BaseQueries{

    private static final String TAG = "DocumentQueries";
    private static DocumentQueries sIntance;

    /**
     * Session captured when the singleton is built and used for the raw queries and the entity
     * loads.
     */
    private DaoSession mDaoSession = DatabaseController.getDaoSession();

    public static DocumentQueries getInstance() {
        if (sIntance == null) {
            sIntance = new DocumentQueries();
        }
        return sIntance;
    }

    private DocumentQueries() {

    }

    public List<Document> getDocumentsList() {
        List<Document> res = new ArrayList<>();

        // The group id list is put directly into the SQL text for IN (...); only the convention id
        // is a bound argument.
        String select = "SELECT DISTINCT documents." + DocumentDao.Properties.Id.columnName
                + " FROM documents LEFT JOIN Document_have_UserGroup"
                + " ON documents." + DocumentDao.Properties.Id.columnName
                + " = Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.Document_id.columnName
                + " WHERE documents." + DocumentDao.Properties.Convention_id.columnName + " =?"
                + " AND (Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName
                + " IN (" + getUserGroupsForQueries() + ")"
                + " OR Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )"
                + " ORDER BY documents." + DocumentDao.Properties.Document_name.columnName
                + " DESC";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, new String[]{mGlobalPrefs.getCurrentConventionString()});

        if (cursor != null && cursor.moveToFirst()){
            do {
                // queryDeep aliases the document table as T and also loads related entities;
                // get(0) takes the single document matching the id just read.
                res.add(mDaoSession.getDocumentDao().queryDeep("WHERE T." + DocumentDao.Properties.Convention_id.columnName + " =? AND T." + DocumentDao.Properties.Id.columnName + " =?",
                        mGlobalPrefs.getCurrentConventionString(), String.valueOf(cursor.getLong(0))).get(0));
            } while(cursor.moveToNext());
        }

        // The cursor is closed once all ids are read, and also when it held no rows.
        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        return res;
    }
    public List<Event> getEventsWithDocumentsList() {
        List<Event> res = new ArrayList<>();

        // Because the WHERE tests documents.convention_id, rows where the event has no document
        // carry NULL there and fail, so events without documents are excluded despite the LEFT
        // JOIN.
        String select = "SELECT DISTINCT events." + EventDao.Properties.Id.columnName
                + " FROM events LEFT JOIN documents"
                + " ON events." + EventDao.Properties.Id.columnName
                + " = documents." + DocumentDao.Properties.Event_id.columnName
                + " LEFT JOIN Document_have_UserGroup ON documents." + DocumentDao.Properties.Id.columnName
                + " = Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.Document_id.columnName
                + " WHERE documents." + DocumentDao.Properties.Convention_id.columnName + " =?"
                + " AND (Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName
                + " IN (" + getUserGroupsForQueries() + ")"
                + " OR Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )"
                + " ORDER BY documents." + DocumentDao.Properties.Document_name.columnName
                + " DESC";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, new String[]{mGlobalPrefs.getCurrentConventionString()});

        if (cursor != null && cursor.moveToFirst()){
            do {
                // Each distinct event id is loaded through the DAO, so every event appears at most
                // once.
                res.add(mDaoSession.getEventDao().load(cursor.getLong(0)));
            } while(cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        return res;
    }

    public List<Document> getDocumentsListByEventId(long eventId) {
        List<Document> res = new ArrayList<>();
        String select = "SELECT DISTINCT documents." + DocumentDao.Properties.Id.columnName
                + " FROM documents"
                + " LEFT JOIN Document_have_UserGroup ON documents." + DocumentDao.Properties.Id.columnName
                + " = Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.Document_id.columnName
                + " WHERE documents." + DocumentDao.Properties.Event_id.columnName + " =?"
                + " AND documents." + DocumentDao.Properties.Convention_id.columnName + " =?"
                + " AND (Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName
                + " IN (" + getUserGroupsForQueries() + ")"
                + " OR Document_have_UserGroup." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )"
                + " ORDER BY documents." + DocumentDao.Properties.Document_name.columnName
                + " DESC";

        // Bound arguments follow the placeholders in order: the event id first, then the
        // convention id.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, new String[]{String.valueOf(eventId), mGlobalPrefs.getCurrentConventionString()});
        if (cursor != null && cursor.moveToFirst()){
            do {
                res.add(mDaoSession.getDocumentDao().queryDeep("WHERE T." + DocumentDao.Properties.Convention_id.columnName + " =? AND T." + DocumentDao.Properties.Id.columnName + " =?",
                        mGlobalPrefs.getCurrentConventionString(), String.valueOf(cursor.getLong(0))).get(0));
            } while(cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        return res;
    }
}
