/*
 * Serves convention data from greenDAO: visibility and user-group access checks, timezone lookup,
 * ID lists, per-convention user profile flags, upcoming and past convention lists, and removal of
 * everything tied to a convention. The access filter (visible "yes", and either one of the user's
 * groups or no group, or only no group when logged out) is repeated in hasConventionAccess,
 * getUpcomingConventions and getPastConventions. The current convention comes from
 * GlobalPreferences, and the user from SessionController. Deletion walks many DAOs through one
 * generic helper that finds each table's convention column, then resets that convention's sync and
 * version preferences.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.ConventionDao;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ConventionQueries extends BaseQueries {

	private static ConventionQueries INSTANCE 						= null;
	/**
	 * Hides the inherited field of the same name, and every method here uses this one.
	 */
	protected DaoSession mDaoSession 								= DatabaseController.getDaoSession();

	protected ConventionDao mConventionDao;
	protected ConventionProfileDao mConventionProfileDao;

    public static ConventionQueries getInstance() {

        if (INSTANCE == null) {

			INSTANCE = new ConventionQueries();
        }

        return INSTANCE;
    }

	/**
	 * Private so that instances come only from getInstance; the two DAOs are fetched once and
	 * reused.
	 */
	private ConventionQueries(){
		mConventionDao = mDaoSession.getConventionDao(); 
		mConventionProfileDao = mDaoSession.getConventionProfileDao();
	}

	/**
	 * True only if the convention exists, is visible, and passes the group filter. Successive
	 * where calls are ANDed, and whereOr adds one OR group.
	 */
	public boolean hasConventionAccess(long conventionId) {

		boolean hasConventionAccess = false;

		QueryBuilder<Convention> queryBuilderConventions = mConventionDao.queryBuilder();
		Profile userProfile = SessionController.getInstance().getLoginData() != null ? SessionController.getInstance().getLoginData().getProfile() : null;

		queryBuilderConventions.where(ConventionDao.Properties.Id.eq(conventionId));
		queryBuilderConventions.where(ConventionDao.Properties.Visibile.eq("yes"));
		// A logged-in user sees conventions of any of their groups plus those with no group.
		if (userProfile != null) {
			List<Long> groupIds = new ArrayList<>();
			groupIds.addAll(getUserGroupsLong());
			queryBuilderConventions.whereOr(ConventionDao.Properties.UserGroup_id.in(groupIds),
										ConventionDao.Properties.UserGroup_id.isNull());
		}
		else {
			//user is logged out, show only conventions without a user group
			queryBuilderConventions.where(ConventionDao.Properties.UserGroup_id.isNull());
		}

		// Loads the matching entities and checks whether any exist.
		hasConventionAccess = queryBuilderConventions.list().size() > 0 ? true : false;


		return hasConventionAccess;
	}

	/**
	 * A null ID falls back to the device's default timezone ID, such as the one set in system
	 * settings.
	 */
	public String getConventionTimezone(@Nullable Long conventionID) {
		if (conventionID == null) {
			//return default timezone
			return TimeZone.getDefault().getID();
		}
		// A non-null ID must exist in the convention table, since the result of unique() is
		// dereferenced directly.
		Convention convention = mConventionDao.queryBuilder().where(ConventionDao.Properties.Id.eq(conventionID)).unique();
		return convention.getTimezone();
	}

	public String getConventionTimezone() {
		return getConventionTimezone(GlobalPreferences.getInstance().getCurrentConventionLong());
	}

	/**
	 * Raw SQL with no arguments returns every stored convention ID, visible or not. The list is
	 * empty when the table is empty.
	 */
	public List<Long> getAllConventionIds(){
		List<Long> resultList = new ArrayList<>();

		String selectQuery = "SELECT " + ConventionDao.Properties.Id.columnName + " FROM convention";
		Cursor cursor = mDaoSession.getDatabase().rawQuery(selectQuery, null);
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.moveToFirst()) {
				do {
					resultList.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return resultList;
	}


	/**
	 * Same scan as getAllConventionIds, but keeps only the IDs that GlobalPreferences marks as
	 * synced, keyed by the ID as a string.
	 */
	public List<Long> getAllSyncConventions() {
		List<Long> resultList = new ArrayList<>();

		String selectQuery = "SELECT " + ConventionDao.Properties.Id.columnName +
				" FROM convention";
		Cursor cursor = mDaoSession.getDatabase().rawQuery(selectQuery, null);
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.moveToFirst()) {
				do {
					if (mGlobalPrefs.isConventionSync(String.valueOf(cursor.getLong(0)))) {
						resultList.add(cursor.getLong(0));
					}
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return resultList;
	}

	/**
	 * Upserts the chat and email flags of the current convention's profile for the given member.
	 * The profile must not be null.
	 */
	public void updateConventionProfileOptionalSettings(Profile userprofile) {
		//Userprofile should not be NULL
		ConventionProfile convProfile = mConventionProfileDao.load(GlobalPreferences.getInstance().getCurrentConventionString() + userprofile.getMemberId());
		// The key is the convention string followed by the member ID, so convention "12" and
		// member "345" give "12345". A new row takes the flags only while logged in and ""
		// otherwise, with the remaining columns fixed defaults.
		if (convProfile == null) {
			//convProfile does not exist, insert empty permission
			ConventionProfile permission = new ConventionProfile(
					GlobalPreferences.getInstance().getCurrentConventionString() + userprofile.getMemberId(),
					SessionController.getInstance().isLoggedIn() ? userprofile.getChat():"",
					SessionController.getInstance().isLoggedIn() ? userprofile.getEmailFlag():"",
					"0",
					null,
					0,
					null,
					null,
					"null",
					0,
					0,
					userprofile.getMemberId(),
					GlobalPreferences.getInstance().getCurrentConventionLong()
					);
			mConventionProfileDao.insert(permission);
		}
		else {
			//convProfile already exists, set new permission
			convProfile.setChat_allowed(userprofile.getChat());
			convProfile.setEmail_allowed(userprofile.getEmailFlag());
			mConventionProfileDao.update(convProfile);
		}
	}


	/**
	 * Matches on person and current convention; unique() yields null when the member has no
	 * profile in this convention.
	 */
	public ConventionProfile getConventionProfile(String memberId) {
		return (ConventionProfile)mConventionProfileDao.queryBuilder().where(ConventionProfileDao.Properties.Person_id.eq(memberId), 
				ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).unique();
	}

	/**
	 * Copies convention-specific settings onto the given profile and returns that same object.
	 * Each feature flag that is off sets its field to null.
	 */
	public Profile addConventionProfileToProfile(Profile userprofile) {
		Log.w("ConventionQueries", "addConventionProfileToProfile");
		ConventionProfile convProfile = getConventionProfile(userprofile.getMemberId());

		// Tag IDs are taken from the person's "ownTag" and "searchTag" relations and stored as
		// strings.
		if (GlobalPreferences.getInstance().getMatchmakingEnabled()) {
			PersonQueries pq = new PersonQueries();
			List<Tag> tagListCreate = pq.getTagsFromPerson(userprofile.getMemberId(), "ownTag");
			List<String> hasTags = new ArrayList<>();
			List<String> searchTags = new ArrayList<>();
			for(Tag t: tagListCreate){
				hasTags.add(String.valueOf(t.getId()));
			}

			userprofile.setHasTags(hasTags);

			List<Tag> tagListPost = pq.getTagsFromPerson(userprofile.getMemberId(), "searchTag");
			for(Tag t: tagListPost){
				searchTags.add(String.valueOf(t.getId()));
			}
			userprofile.setSearchTags(searchTags);
		}
		else {
			userprofile.setSearchTags(null);
			userprofile.setHasTags(null);
		}

		// The chat flag also becomes null when the member has no convention profile.
		if (GlobalPreferences.getInstance().getChatEnabled()) {
			userprofile.setChat(convProfile != null ? convProfile.getChat_allowed() : null);
		}
		else {
			userprofile.setChat(null);
		}

		if (GlobalPreferences.getInstance().getUserProfileEmailEnabled()) {
			userprofile.setEmailFlag(convProfile != null ? convProfile.getEmail_allowed() : null);
		}
		else {
			userprofile.setEmailFlag(null);
		}

		return userprofile;
	}

	/**
	 * Upcoming conventions come first, then past ones. Both filter on End >= today versus End <
	 * today, so each convention appears at most once.
	 */
	public List<Convention> getConventionList() {
		List<Convention> res = new ArrayList<>();
		res.addAll(getUpcomingConventions());
		res.addAll(getPastConventions());
		return res;
	}

	/**
	 * Conventions whose End date is today or later, with Start and End not the text "null", that
	 * are visible and allowed for the user's groups.
	 */
	public List<Convention> getUpcomingConventions() {
		List<Convention> res = new ArrayList<>();
		String todayString = Format.DAY_FORMAT.format(new Date());

		QueryBuilder<Convention> queryBuilderConventions = mConventionDao.queryBuilder();
		Profile userProfile = SessionController.getInstance().getLoginData() != null ? SessionController.getInstance().getLoginData().getProfile() : null;

		queryBuilderConventions.where(ConventionDao.Properties.Start.notEq("null"), ConventionDao.Properties.End.notEq("null"));
		// End is compared as text against today's date formatted with Format.DAY_FORMAT. A
		// convention ending today still counts as upcoming.
		queryBuilderConventions.where(new WhereCondition.PropertyCondition(ConventionDao.Properties.End, ">=?", todayString));
		queryBuilderConventions.where(ConventionDao.Properties.Visibile.eq("yes"));
		if (userProfile != null) {
			List<Long> groupIds = new ArrayList<>();
			groupIds.addAll(getUserGroupsLong());
			queryBuilderConventions.whereOr(ConventionDao.Properties.UserGroup_id.in(groupIds),
					ConventionDao.Properties.UserGroup_id.isNull());
		}
		else {
			//user is logged out, show only conventions without a user group
			queryBuilderConventions.where(ConventionDao.Properties.UserGroup_id.isNull());
		}

		//a) order by start date, b) if start date is equal, show short events first
		//c) if start, end date are equal, sort alphabetically
		queryBuilderConventions.orderRaw("start ASC, end ASC, lower(name) ASC");

		res.addAll(queryBuilderConventions.list());

		return res;
	}


	/**
	 * The complement of getUpcomingConventions: End strictly before today, most recently ended
	 * first, with the same visibility and group filter.
	 */
	public List<Convention> getPastConventions() {
		List<Convention> res = new ArrayList<>();

		String todayString = Format.DAY_FORMAT.format(new Date());
		QueryBuilder<Convention> queryBuilderConventions = mConventionDao.queryBuilder();
		Profile userProfile = SessionController.getInstance().getLoginData() != null ? SessionController.getInstance().getLoginData().getProfile() : null;

		queryBuilderConventions.where(ConventionDao.Properties.Start.notEq("null"), ConventionDao.Properties.End.notEq("null"));
		queryBuilderConventions.where(new WhereCondition.PropertyCondition(ConventionDao.Properties.End, "<?", todayString));
		queryBuilderConventions.where(ConventionDao.Properties.Visibile.eq("yes"));

		if (userProfile != null) {
			List<Long> groupIds = new ArrayList<>();
			groupIds.addAll(getUserGroupsLong());
			queryBuilderConventions.whereOr(ConventionDao.Properties.UserGroup_id.in(groupIds),
					ConventionDao.Properties.UserGroup_id.isNull());
		}
		else {
			//user is logged out, show only conventions without a user group
			queryBuilderConventions.where(ConventionDao.Properties.UserGroup_id.isNull());
		}
		queryBuilderConventions.orderRaw("end DESC, name ASC, lower(name) ASC");

		res.addAll(queryBuilderConventions.list());

		return res ;
	}

	/**
	 * Wraps the single ID in a list and delegates to the list version.
	 */
	public void deleteConventionAndAllRelations(Long conventionId) {
		List<Long> deleteConventionId = new ArrayList<>();
		deleteConventionId.add(conventionId);
		deleteConventionAndAllRelations(deleteConventionId);
	}

	/**
	 * Deletes the rows of each listed DAO that belong to any of the given conventions, one table
	 * at a time. It then resets each convention's preferences, so the next sync treats it as never
	 * loaded.
	 */
	public void deleteConventionAndAllRelations(List<Long> deletedList) {
		Log.e(ConventionQueries.class.getSimpleName(), "deleteConventionAndAllRelations");
		deleteConventionRelatedEntities(deletedList, mDaoSession.getDocumentDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getEventDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getWallOfIdeaDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getNoteDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getChatDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getDayDao());

		deleteConventionRelatedEntities(deletedList, mDaoSession.getExhibitorDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getPhotoDao());

		deleteConventionRelatedEntities(deletedList, mDaoSession.getProductDao());

		deleteConventionRelatedEntities(deletedList, mDaoSession.getBeaconRegionDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getContextHintDao());

		deleteConventionRelatedEntities(deletedList, mDaoSession.getPointsOfInterestDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getImagePOIDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getNewsDao());

		deleteConventionRelatedEntities(deletedList, mDaoSession.getSponsorDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getSponsorCategoryDao());

		deleteConventionRelatedEntities(deletedList, mDaoSession.getNomineeDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getNomineeCategoryDao());

		deleteConventionRelatedEntities(deletedList, mDaoSession.getTagDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getPersonHasTagsDao());

		deleteConventionRelatedEntities(deletedList, mDaoSession.getQuizDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getSurveyDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getQuestionDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getAnswerDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getEventsHaveVotingsDao());

		deleteConventionRelatedEntities(deletedList, mDaoSession.getCustomEventDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getBlockDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getBlockCategoryDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getBlockHaveBlockCategoryDao());

		deleteConventionRelatedEntities(deletedList, mDaoSession.getLeadQuestionDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getLeadQuestionOptionDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getDefaultScheduleEntryDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getCustomPageDao());

		deleteConventionRelatedEntities(deletedList, mDaoSession.getEventsHaveWallsDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getMenuItemsDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getMenuItemsHaveUserGroupDao());
		deleteConventionRelatedEntities(deletedList, mDaoSession.getDashboardItemsDao());

		// Version -1 and an empty menu timestamp mark the config and offline data as absent for
		// that convention.
		for (Long conventionID : deletedList) {
			//reset config and convention sync flags
			mGlobalPrefs.setConventionConfigSync(false, String.valueOf(conventionID));
			mGlobalPrefs.setConventionSync(false, String.valueOf(conventionID));

			//set mVersionConfig and mVersionOffline to -1
			mGlobalPrefs.setVersionConfig(-1, String.valueOf(conventionID));
			mGlobalPrefs.setVersionOffline(-1, String.valueOf(conventionID));

			//empty menu timestamp
			mGlobalPrefs.setMenuTimestamp("", String.valueOf(conventionID));
		}
	}

	/**
	 * Deletes one table's rows for the given conventions. Returns 0 if at least one delete
	 * succeeded, or -1 if the table has no convention column, the list is empty, or every delete
	 * failed.
	 */
	private <T> int deleteConventionRelatedEntities(List<Long> convDeletedList, AbstractDao<T, ?> abstractDao) {
		int ret = -1;
		Property[] properties = abstractDao.getProperties ();
		String daoname = abstractDao.getTablename ();
		Log.d("DeleteConvention", daoname+" will be deleted");

		Property selProp = null;
		boolean convColExists = false;
		// Matches either spelling of the column name; if both exist, the later property wins.
		for (Property property : properties) {
			if(property.name.equals("convention_id") || property.name.equals("conventionId")){
				selProp = property;
				convColExists = true;
			}
		}

		// Tables with no convention column are left untouched.
		if(convColExists){
			for (Long curconvId : convDeletedList){
				QueryBuilder<T> qb = abstractDao.queryBuilder();
				qb.where(selProp.eq(curconvId));
				DeleteQuery<T> bd = qb.buildDelete();
				// The convention's sync flag is cleared for each table that has a convention
				// column, even before its delete runs.
				if(GlobalPreferences.getInstance().isConventionSync(String.valueOf(curconvId))){
					GlobalPreferences.getInstance().setConventionSync(false, String.valueOf(curconvId));
				}
				try{
					// Rows are deleted in the database without detaching already loaded entities
					// from the DAO's identity scope. A failure is logged and the next ID is still
					// processed.
					bd.executeDeleteWithoutDetachingEntities();
					ret = 0;
				} catch (Exception e){
					Log.e("DeleteConvention", "Delete ErrorCallback");
				}
			}
		}
		return ret;
	}

}
