/*
 * Synchronises one convention's documents with a JSON array. It collects the stored keys for that
 * convention, parses each entry into a Document, and marks it new or changed by loading the stored
 * row with the same id. It then deletes removed keys, inserts new rows and updates changed ones.
 * The counts before and after give the logged number of deleted rows.
 */
package net.caldetra.mea.database;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.DocumentDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentsData extends DatabaseController {

    private static final String TAG = "Database";

    public void insertDocuments(JSONArray documents, Long conventionId) {

        long start = System.currentTimeMillis();
        JSONObject dataObject;

        DocumentDao documentsDao = mDaoSession.getDocumentDao();
        // This count and the old key list below cover only the given convention's documents.
        long oldSize = documentsDao.queryBuilder().where(DocumentDao.Properties.Convention_id.eq(conventionId)).count();

        try {
            List<Document> oldDocumentsList = documentsDao.queryBuilder().where(DocumentDao.Properties.Convention_id.eq(conventionId)).list();
            List<Long> oldPkList = new ArrayList<Long>();
            List<Long> newPkList = new ArrayList<Long>();

            for(Document currentOldDocument : oldDocumentsList){
                oldPkList.add(currentOldDocument.getId());
            }

            List<Document> insertList = new ArrayList<Document>();
            List<Document> updateList = new ArrayList<Document>();


            for(int IndexForNewDocuments = 0; IndexForNewDocuments < documents.length(); IndexForNewDocuments++){

                dataObject = documents.getJSONObject(IndexForNewDocuments);
                newPkList.add(dataObject.getLong("document_id"));


                Document newDocument = new Document(dataObject.getLong("document_id"), dataObject.getString("document_name"),
                        dataObject.getString("document_file"),
                        Long.valueOf(dataObject.getString("event_id")),
                        Long.valueOf(dataObject.getString("convention_id")));

                // Loaded by key alone, not filtered by convention.
                Document oldDocument = documentsDao.load(newDocument.getId());

                if(oldDocument == null){
                    insertList.add(newDocument);
                }
                else{
                    // Only name, file and event id are compared, so a changed convention_id alone
                    // does not trigger an update.
                    boolean unchanged =
                            (newDocument.getDocument_name().equals(oldDocument.getDocument_name())) && (newDocument.getDocument_file().equals(oldDocument.getDocument_file())) &&
                                    (newDocument.getEvent_id() == oldDocument.getEvent_id());

                    if(!unchanged){
                        updateList.add(newDocument);
                    }
                }
            }

            // All parsing ends before this first write, so a JSONException leaves this
            // convention's documents as they were.
            documentsDao.deleteByKeyInTx(Utils.getDifferencesListLong(oldPkList, newPkList, "Documents"));

            documentsDao.insertInTx(insertList);

            documentsDao.updateInTx(updateList);

            long deleted = 0;

            long newSize = documentsDao.queryBuilder().where(DocumentDao.Properties.Convention_id.eq(conventionId)).count();

            if(oldSize>newSize)
                deleted = oldSize - newSize;

            long end = System.currentTimeMillis();

            Log.d(TAG, "InsertDocuments ElapsedTime = "+(end-start)+" | Entities: "+newSize+" | Inserted: "+insertList.size()+" | Updated: "+updateList.size()+" | Deleted: "+deleted);
        } catch (JSONException e) {
            Log.d(TAG, "InsertDocuments failed, no documents synced: " + e.getMessage());
        }

    }
}
