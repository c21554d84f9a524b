/*
 * Reads and resets quiz rows in the local greenDAO database for the selected convention.
 * getQuizList selects the ids of visible quizzes with raw SQL and then loads each full entity
 * through QuizDao, so the result keeps the SQL order. updateQuizUserdata first clears the stored
 * results of the current convention and then writes back the results it is given, so any quiz left
 * out of that data stays cleared. The convention id comes from mGlobalPrefs. The DAO session is
 * fetched once, when the singleton is created.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.greenDao.QuizDao;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroupDao;
import net.caldetra.mea.network.request.QuizRequest;
import net.caldetra.mea.network.request.UserDataRequest;

public class QuizQueries extends BaseQueries {

    private static final String TAG = QuizQueries.class.getSimpleName();
    private static QuizQueries sIntance;
    /**
     * Taken from DatabaseController once in the constructor and reused by every query method of
     * this class.
     */
    private DaoSession mDaoSession;

    public static QuizQueries getInstance(){
        if(sIntance == null){
            sIntance = new QuizQueries();
        }

        return sIntance;
    }

    private QuizQueries(){
        mDaoSession = DatabaseController.getDaoSession();
    }

    /**
     * load the quizzes of the current convention that are visible to the current user
     *
     * @return
     */
    public List<Quiz> getQuizList(){
        List<Quiz> res = new ArrayList<>();
        String query = "";
        Cursor cursor;

        // Logged-in users see quizzes linked to one of their groups, plus quizzes with no group
        // link, whose visibility is 0, 2 or 3. Anonymous users see only quizzes with no group
        // link, whose visibility is 0 or 1.
        if(SessionController.getInstance().isLoggedIn()){
            // The LEFT JOIN gives one row per group link, so DISTINCT stops a quiz tied to two of
            // the user's groups from appearing twice. The group id list is spliced in as text from
            // getUserGroupsForQueries, while the convention and visibility values are bound to the
            // ? placeholders in order.
            query = "" +
                    "SELECT DISTINCT quiz."+ QuizDao.Properties.Id.columnName +
                    " FROM quiz" +
                    " LEFT JOIN Quiz_have_UserGroup" +
                    " ON quiz."+ QuizDao.Properties.Id.columnName +" = Quiz_have_UserGroup."+QuizHaveUserGroupDao.Properties.Quiz_id.columnName +
                    " WHERE quiz."+ QuizDao.Properties.Convention_id.columnName +" =?" +
                    " AND (Quiz_have_UserGroup."+QuizHaveUserGroupDao.Properties.UserGroup_id.columnName +" IN (" + getUserGroupsForQueries() +
                    ") OR Quiz_have_UserGroup."+QuizHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )" +
                    " AND (" +
                    "quiz." + QuizDao.Properties.Visibility.columnName +" =? " +
                    " OR quiz." + QuizDao.Properties.Visibility.columnName +" =? OR quiz." + QuizDao.Properties.Visibility.columnName + "=?) " +
                    " ORDER BY quiz."+ QuizDao.Properties.Position.columnName +" ASC";

            cursor = mDaoSession.getDatabase().rawQuery(query,
                    new String[]{mGlobalPrefs.getCurrentConventionString(), String.valueOf(0), String.valueOf(2), String.valueOf(3)});
        }else{
            query = "" +
                    "SELECT DISTINCT quiz."+ QuizDao.Properties.Id.columnName +
                    " FROM quiz" +
                    " LEFT JOIN Quiz_have_UserGroup" +
                    " ON quiz."+ QuizDao.Properties.Id.columnName +" = Quiz_have_UserGroup."+QuizHaveUserGroupDao.Properties.Quiz_id.columnName +
                    " WHERE quiz."+ QuizDao.Properties.Convention_id.columnName +" =?" +
                    " AND Quiz_have_UserGroup."+QuizHaveUserGroupDao.Properties.UserGroup_id.columnName +" IS NULL " +
                    " AND (" +
                    "quiz." + QuizDao.Properties.Visibility.columnName +" =? " +
                    " OR quiz." + QuizDao.Properties.Visibility.columnName +" =?) " +
                    " ORDER BY quiz."+ QuizDao.Properties.Position.columnName +" ASC";

            cursor = mDaoSession.getDatabase().rawQuery(query,
                    new String[]{mGlobalPrefs.getCurrentConventionString(), String.valueOf(0), String.valueOf(1)});

        }

        // Column 0 is the quiz id, and each quiz is loaded one at a time in the position order of
        // the query.
        if(cursor != null && cursor.moveToFirst()){
            do {
                res.add(mDaoSession.getQuizDao().load(cursor.getLong(0)));
            }while (cursor.moveToNext());
        }

        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }

        return res;
    }

    /**
     * The reset runs before any result is written, so the list passed in is treated as the
     * complete set of results for the current convention.
     */
    public void updateQuizUserdata(List<UserDataRequest.QuizData> data){
        resetQuizUserdata();

        List<Quiz> updateListe = new ArrayList<>();

        for(UserDataRequest.QuizData qd : data){
            Quiz q = mDaoSession.getQuizDao().load(qd.getQuiz_id());
            if(q != null){
                // check if result exists
                if(qd.getResults() != null){
                    q.setFinished(qd.getFinished());
                    String answeredList = "";
                    // Adds one correctness flag per answered question. For example, answers that
                    // are correct, wrong, correct give "true,false,true," before the trailing
                    // comma is cut.
                    for(QuizRequest.QuizResultDataMapper ad : qd.getResults()){
                        answeredList += ad.getAnswer().isCorrect() + ",";
                    }

                    // An empty results list leaves the string as "" and skips the cut, so the quiz
                    // still gets its finished flag and empty userdata.
                    if(answeredList.length() > 0){
                        answeredList = (String)answeredList.subSequence(0, answeredList.length() - 1);
                    }

                    q.setUserdata(answeredList);

                    updateListe.add(q);
                }
            }
        }

        // All changed quizzes are written in one transaction.
        mDaoSession.getQuizDao().updateInTx(updateListe);
    }

    /**
     * Sets userdata to "" and finished to 0, but only for rows of the current convention.
     * resetAllQuizUserdata does the same without the convention filter.
     */
    public void resetQuizUserdata(){
        String query = "" +
                "UPDATE quiz" +
                " SET "+ QuizDao.Properties.Userdata.columnName + "=?," + QuizDao.Properties.Finished.columnName +"=?" +
                " WHERE "+ QuizDao.Properties.Convention_id.columnName +"=?";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(query,
                new String[]{"", "0", mGlobalPrefs.getCurrentConventionString()});

        // stepping the cursor executes the update
        if(cursor != null && cursor.moveToFirst()){
            do {

            }while (cursor.moveToNext());
        }

        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
    }

    /**
     * Clears quiz results for every convention, and is the reset that deleteAllUserData uses.
     */
    public void resetAllQuizUserdata(){
        String query = "" +
                "UPDATE quiz" +
                " SET "+ QuizDao.Properties.Userdata.columnName + "=?," + QuizDao.Properties.Finished.columnName +"=?";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(query, new String[]{"", "0"});

        if(cursor != null && cursor.moveToFirst()){
            do {

            }while (cursor.moveToNext());
        }

        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
    }
}
