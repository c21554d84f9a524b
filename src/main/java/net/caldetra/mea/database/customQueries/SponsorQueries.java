/*
 * Loads sponsor categories and sponsors of the current convention from the local greenDAO
 * database. Category lookups fall back to the full category list of the convention when the
 * requested ids give nothing. getSponsorsByCategories builds raw SQL with one bound placeholder
 * per category id. It orders the result by the sort mode stored in the singleton, which setSort
 * changes for every later caller. The two DAOs are taken from the inherited session when the
 * instance is first created.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.SponsorCategory;
import net.caldetra.mea.model.greenDao.SponsorCategoryDao;
import net.caldetra.mea.model.greenDao.SponsorDao;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

public class SponsorQueries extends BaseQueries {

    private static final String TAG = "SponsorQueries";

    private static SponsorQueries sInstance;

    private SponsorCategoryDao mSponsorCategoryDao;
    private SponsorDao mSponsorDao;
    /**
     * Sort mode shared through the singleton. It starts as position and only
     * getSponsorsByCategories reads it.
     */
    private eSponsorSort mSort;

    public void setSort(eSponsorSort sort) {
        this.mSort = sort;
    }

    public eSponsorSort getSort() {
        return mSort;
    }

    public enum eSponsorSort {
        position, random
    }

    public static SponsorQueries getInstance(){
        if(sInstance == null){
            sInstance = new SponsorQueries();
        }

        return sInstance;
    }

    private SponsorQueries(){
        mSponsorCategoryDao = mDaoSession.getSponsorCategoryDao();
        mSponsorDao = mDaoSession.getSponsorDao();

        mSort = eSponsorSort.position;
    }

    public List<SponsorCategory> getSponsorCategories(){
        return mSponsorCategoryDao.queryBuilder()
                .where(SponsorCategoryDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .orderAsc(SponsorCategoryDao.Properties.CategoryPosition)
                .list();
    }

    /**
     * Null or empty ids, and ids that match no category of the current convention, all yield every
     * category of the convention in position order rather than an empty list.
     */
    public List<SponsorCategory> getSponsorCategoriesByIds(List<Long> ids){
        List<SponsorCategory> res;

        if(ids != null && !ids.isEmpty()) {
            res = mSponsorCategoryDao.queryBuilder()
                    .where(SponsorCategoryDao.Properties.Id.in(ids), SponsorCategoryDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                    .orderAsc(SponsorCategoryDao.Properties.CategoryPosition)
                    .list();

            if(res == null || res.isEmpty()){
                res = getSponsorCategories();
            }
        }else {
            res = getSponsorCategories();
        }

        return res;
    }

    public List<Sponsor> getSponsorByCategoryId(Long id){
        QueryBuilder<Sponsor> sponsorQueryBuilder = mSponsorDao.queryBuilder();
        Join catJoin = sponsorQueryBuilder.join(SponsorDao.Properties.SponsorCategory_id, SponsorCategory.class, SponsorCategoryDao.Properties.Id);
        sponsorQueryBuilder.where(SponsorDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()));

        // A null id skips the category filter, so the query returns all sponsors of the convention
        // ordered by their sort value.
        if(id != null){
            catJoin.where(SponsorCategoryDao.Properties.Id.eq(id));
        }

        sponsorQueryBuilder.orderAsc(SponsorDao.Properties.Sort);

        return sponsorQueryBuilder.list();
    }

    public List<Sponsor> getSponsorsByCategories(List<Long> catIds){
        int currentIndex = 0;
        List<Sponsor> res = new ArrayList<>();
        String[] args;

        // args holds the convention id twice, once for the sponsor check and once for the category
        // check, followed by the category ids. For example, catIds [4, 7] gives [conv, conv, "4",
        // "7"].
        if(catIds != null && !catIds.isEmpty()) {
            args = new String[catIds.size()+2];
        } else {
            args = new String[2];
        }

        args[0] = mGlobalPrefs.getCurrentConventionString();
        args[1] = args[0];

        int counter = 0;
        currentIndex = 2;
        // The loop adds nothing when args has no slots past the two convention values, which is
        // the case for a null or empty list.
        while (catIds != null && counter < catIds.size() && args.length > 2 && currentIndex < args.length) {
            args[currentIndex] = String.valueOf(catIds.get(counter));
            currentIndex++;
            counter++;
        }

        // The category convention has to equal the bound value, which a NULL column never does. So
        // sponsors without a matching category row are dropped even though the join is outer.
        String query = "SELECT DISTINCT * FROM sponsors" +
                " LEFT OUTER JOIN sponsorcategory ON sponsors." + SponsorDao.Properties.SponsorCategory_id.columnName +
                " = sponsorcategory." + SponsorCategoryDao.Properties.Id.columnName +
                " WHERE sponsors." + SponsorDao.Properties.Convention_id.columnName + " =?" +
                " AND sponsorcategory." + SponsorCategoryDao.Properties.Convention_id.columnName + " =?";

        // args is longer than 2 only for a non-empty list. One "?" is then added per id and the
        // trailing comma removed, so two ids give IN (?,?).
        if(args.length > 2){
            query += " AND sponsorcategory." + SponsorCategoryDao.Properties.Id.columnName + " IN (";
            for(int i = 0; i < catIds.size(); i++){
                query += "?,";
            }

            if(query.endsWith(",")){
                query = query.substring(0, query.length() - 1);
            }

            query += ")";
        }

        // Grouping by sponsor id returns each sponsor once.
        query += " GROUP BY sponsors." + SponsorDao.Properties.Id.columnName;

        // Random mode reshuffles on every call. Otherwise sponsors are ordered by category
        // position and then by their own sort value.
        if(mSort == eSponsorSort.random){
            query += " ORDER BY RANDOM()";
        }else {
            query += " ORDER BY sponsorcategory." + SponsorCategoryDao.Properties.CategoryPosition.columnName + " ASC,sponsors." + SponsorDao.Properties.Sort.columnName + " ASC";
        }

        Cursor cursor = mDaoSession.getDatabase().rawQuery(query, args);

        if(cursor != null){
            if(cursor.moveToFirst()) {
                do {
                    // SELECT * lists the sponsors columns first, so indexes 0 to 6 are read by
                    // position into the Sponsor constructor. Any change to the sponsors table
                    // layout or to that constructor has to be matched here.
                    res.add(new Sponsor(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getString(4), cursor.getLong(5), cursor.getLong(6)));
                }while (cursor.moveToNext());
            }

            cursor.close();
        }

        return res;
    }

}
