/*
 * Reads and writes notification rows through greenDAO for the app's current convention, using one
 * lazily created shared instance. The raw SQL queries join each notification to its user-group
 * links. A row is visible when it has no group links, or when one of its groups is in the list
 * from getUserGroupsForQueries; the matching ids are then loaded one by one as entities. The
 * builder-based queries take a NotificationDbFilter instead, and all four of its conditions are
 * always applied, with open ones matching broadly. Read state lives in Read_ts: null means unread,
 * markAllAsRead stores the marker "needsync", and setNotifcationReadTimestamp stores epoch
 * seconds.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.NotificationConst.eNotificationType;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.dataStructures.PushData;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.model.greenDao.NotificationsHaveUserGroupDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Custom queries for notifications.
 */
public class NotificationQueries extends BaseQueries{
	
	private final static String TAG = NotificationQueries.class.getSimpleName();
	
	private static NotificationQueries instance;

	/**
	 * Creates the single instance on the first call and returns that same one afterwards; the
	 * private constructor keeps other classes from making more.
	 */
	public static NotificationQueries getInstance(){
		if(instance == null){
			instance = new NotificationQueries();
		}
		return instance;
	}
	
	private NotificationQueries(){
	}
	
	/**
	 * Upserts a notification from push data and returns it freshly loaded with its related data.
	 * An existing row is reused, so a repeated push updates it instead of adding a copy. Chat
	 * pushes are matched by notification id plus convention; all other types are matched by
	 * reference id, convention and type, in any deleted or read state.
	 */
	public Notifications insertTempNotification(PushData pPushData) {
		
		Notifications _tmpNotification = null;

		if (pPushData.mType.equals(eNotificationType.CHAT)){
			_tmpNotification = mDaoSession.getNotificationsDao().queryBuilder().
					where(NotificationsDao.Properties.Notification_id.eq(pPushData.mNotificationId),
							NotificationsDao.Properties.Convention_id.eq(pPushData.mConventionId)).
					unique();
		} else {
			// The filter passes null for deleted and read so that rows are found whether deleted
			// or read; a null convention id here makes whereConventionId match rows with
			// convention -1.
			_tmpNotification = getNotificationByReferenceId(pPushData.mReferenceId, new NotificationDbFilter(null, null, pPushData.mConventionId, pPushData.mType));
		}

		if (_tmpNotification == null){
			_tmpNotification = new Notifications();
		}
		
		// Only chat pushes carry their own notification id. For other types a new entity keeps a
		// null id and gets one from the insert, while an existing entity keeps its stored id.
		if (pPushData.mType.equals(eNotificationType.CHAT)) {
			_tmpNotification.setNotification_id(pPushData.mNotificationId);
		}

		_tmpNotification.setTitle(pPushData.mTitle);
		_tmpNotification.setReference_id(pPushData.mReferenceId);
		_tmpNotification.setConvention_id(pPushData.mConventionId);
		// Clearing Read_ts here and Deleted below makes a re-sent push show up again as unread and
		// visible, even if the earlier row was read or deleted.
		_tmpNotification.setRead_ts(null);
		_tmpNotification.setMessage(String.valueOf(Utils.prepareContent(pPushData.mMessage)));
		_tmpNotification.setLink(pPushData.mLink);
		_tmpNotification.setJson(String.valueOf(pPushData.mExtraPushDataJson));
		_tmpNotification.setType(String.valueOf(pPushData.mType));
		_tmpNotification.setDeleted(false);
		_tmpNotification.setUnix_ts(pPushData.timeStamp);
		_tmpNotification.setImage(pPushData.mImagePath);


		// insertOrReplace overwrites any row with the same key; the reload below uses the id the
		// entity carries after this write.
		DatabaseController.getDaoSession().getNotificationsDao().insertOrReplace(_tmpNotification);

		return DatabaseController.getDaoSession().getNotificationsDao().
				loadDeep(_tmpNotification.getNotification_id());
	}

	/**
	 * Returns every visible, not deleted notification of the current convention or convention -1,
	 * newest first by Unix_ts.
	 */
	public List<Notifications> getNotificationList(){
		
		List<Notifications> res = new ArrayList<Notifications>();
		
		// The LEFT JOIN yields one row per group link, or one row with a null group id when a
		// notification has no links. DISTINCT folds a notification linked to two matching groups
		// back into a single id. The group list is spliced into the SQL text, not bound.
		String select = "SELECT DISTINCT notification." + NotificationsDao.Properties.Notification_id.columnName + " FROM notification"
				+ " LEFT JOIN Notifications_have_UserGroup ON " +
				"notification." + NotificationsDao.Properties.Notification_id.columnName +
				" = Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.Notifications_id.columnName +
				 " WHERE (notification." + NotificationsDao.Properties.Convention_id.columnName + " =? OR notification."
				 + NotificationsDao.Properties.Convention_id.columnName + " =? )"
				 + " AND notification." + NotificationsDao.Properties.Deleted.columnName + " =0"
				+ " AND (Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				+ " IN (" + getUserGroupsForQueries() + ") OR Notifications_have_UserGroup." +  NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				+ " IS NULL )ORDER BY notification." + NotificationsDao.Properties.Unix_ts.columnName + " DESC";

		// Bound in order: the current convention string for the first placeholder and "-1" for the
		// second.
		Cursor cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(select,
				new String[]{GlobalPreferences.getInstance().getCurrentConventionString(), "-1"});
		
		// Column 0 is the only selected column, the notification id; each id costs one extra load
		// through the DAO.
		if(cursor != null && cursor.moveToFirst()){
			do{
				res.add(DatabaseController.getDaoSession().getNotificationsDao().load(cursor.getLong(0)));
			}while(cursor.moveToNext());
			
		}
		// Closed on every path that gets a cursor, including when it has no rows.
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		
		return res;
		
	}

	/**
	 * Same as getNotificationList, but only for rows whose Type is one of pFilterList's values.
	 */
	public List<Notifications> getFilteredNotificationList(List<String> pFilterList){
		
		List<Notifications> res = new ArrayList<Notifications>();
		StringBuilder filter = new StringBuilder();
		List<String> args = new ArrayList<String>();

		// one bound placeholder per filter type
		for(int i = 0; i < pFilterList.size(); i++){
			filter.append("?");
			args.add(String.valueOf(pFilterList.get(i)));
			// A comma follows every placeholder except the last, so for two type names A and B the
			// filter becomes "?,?" and args holds A and B.
			if(i < pFilterList.size() - 1){
				filter.append(",");
			}
		}


		String select = "SELECT DISTINCT notification." + NotificationsDao.Properties.Notification_id.columnName + " FROM notification"
				+ " LEFT JOIN Notifications_have_UserGroup ON " +
				"notification." + NotificationsDao.Properties.Notification_id.columnName +
				" = Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.Notifications_id.columnName +
				 " WHERE (notification." + NotificationsDao.Properties.Convention_id.columnName + " =? OR notification."
				 + NotificationsDao.Properties.Convention_id.columnName + " =?)"
				+ " AND notification." + NotificationsDao.Properties.Type.columnName + " IN (" + filter + ")"
				+ " AND notification." + NotificationsDao.Properties.Deleted.columnName + " =0"
				+ " AND (Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				+ " IN (" + getUserGroupsForQueries() + ") OR Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				+ " IS NULL)ORDER BY notification." + NotificationsDao.Properties.Unix_ts.columnName + " DESC";

		// The convention placeholders come before the type list in the SQL, so their values are
		// inserted at the front: with types A and B the bound array ends as [current convention,
		// "-1", A, B].
		args.add(0, GlobalPreferences.getInstance().getCurrentConventionString());
		args.add(1, "-1");

		Cursor cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(select,
				args.toArray(new String[args.size()]));
		
		if(cursor != null && cursor.moveToFirst()){
			do{
				res.add(DatabaseController.getDaoSession().getNotificationsDao().load(cursor.getLong(0)));
			}while(cursor.moveToNext());
			
		} 
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		
		return res;
		
	}
	
	/**
	 * Returns the first notification whose Reference_id equals pPushId and that passes the filter,
	 * or null if none does. Only the first filter is used; with none, a default filter limits the
	 * search to the current convention.
	 */
	public Notifications getNotificationByReferenceId(@NonNull String pPushId, @NonNull NotificationDbFilter ... pFilters){
		
		NotificationDbFilter _tmpNotificationFilter;
		if(pFilters.length > 0){
			_tmpNotificationFilter = pFilters[0];
		}else{
			_tmpNotificationFilter = new NotificationDbFilter();
		}
		
		// All five conditions are joined with AND. Open filter conditions compare Notification_id
		// or Type with IS NOT NULL, so an open type condition still drops rows whose Type is null.
		QueryBuilder<Notifications> queryBuilder = DatabaseController.getDaoSession().getNotificationsDao().queryBuilder().
									where(NotificationsDao.Properties.Reference_id.eq(pPushId),
									  _tmpNotificationFilter.whereDeleted(),
									  _tmpNotificationFilter.whereRead(),
									  _tmpNotificationFilter.whereType(),
									  _tmpNotificationFilter.whereConventionId());
		
		List<Notifications> _notifications = queryBuilder.list();
		
		// No order is set on the query, so when several rows match, which one comes first is up to
		// the database.
		return _notifications == null || _notifications.size() == 0 ? null : _notifications.get(0);
	}

	/**
	 * Counts unread (null Read_ts), not deleted, visible notifications of the current convention
	 * or convention -1.
	 */
	public int getNotificationCounter(){
		
		int res = 0;
		
		String select = "SELECT DISTINCT notification." + NotificationsDao.Properties.Notification_id.columnName
				+ " FROM notification LEFT JOIN Notifications_have_UserGroup ON " +
				"notification." + NotificationsDao.Properties.Notification_id.columnName +
				" = Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.Notifications_id.columnName
				+ " WHERE (notification." + NotificationsDao.Properties.Convention_id.columnName + " =? OR notification."
				+ NotificationsDao.Properties.Convention_id.columnName + " =? )"
				+ " AND notification." + NotificationsDao.Properties.Read_ts.columnName + " IS NULL"
				+ " AND notification." + NotificationsDao.Properties.Deleted.columnName + " =0"
				+ " AND (Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				+ " IN (" + getUserGroupsForQueries() + ") OR Notifications_have_UserGroup."
				+  NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				+ " IS NULL )";

		Cursor cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(select,
				new String[]{GlobalPreferences.getInstance().getCurrentConventionString(), "-1"});

		// Stepping the cursor counts the distinct ids the query returns; the result is zero when
		// the cursor is empty.
		if(cursor != null && cursor.moveToFirst()){
			do{
				res++;
			}while(cursor.moveToNext());

		}

		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}

		return res;
	}
	
	/**
	 * Loads the same set of rows that getNotificationCounter counts, newest first.
	 */
	public List<Notifications> getUnreadNotifications(){
		
		List<Notifications> res = new ArrayList<Notifications>();
		
		String select = "SELECT DISTINCT notification." + NotificationsDao.Properties.Notification_id.columnName + " FROM notification"
				+ " LEFT JOIN Notifications_have_UserGroup ON " +
				"notification." + NotificationsDao.Properties.Notification_id.columnName +
				" = Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.Notifications_id.columnName +
				 " WHERE (notification." + NotificationsDao.Properties.Convention_id.columnName + " =? OR notification."
				 + NotificationsDao.Properties.Convention_id.columnName + " =? )"
				 + " AND notification." + NotificationsDao.Properties.Read_ts.columnName + " IS NULL"
				 + " AND notification." + NotificationsDao.Properties.Deleted.columnName + " =0"
				 + " AND (Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				 + " IN (" + getUserGroupsForQueries() + ") OR Notifications_have_UserGroup." +  NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				 + " IS NULL )ORDER BY notification." + NotificationsDao.Properties.Unix_ts.columnName + " DESC";

		Cursor cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(select,
				new String[]{GlobalPreferences.getInstance().getCurrentConventionString(), "-1"});
		
		if(cursor != null && cursor.moveToFirst()){
			do{
				res.add(DatabaseController.getDaoSession().getNotificationsDao().load(cursor.getLong(0)));
			}while(cursor.moveToNext());
			
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		
		return res;
	}

	/**
	 * Marks every unread, visible notification of the current or -1 convention as read locally and
	 * returns the changed entities. It uses the same query as getUnreadNotifications, without
	 * ordering.
	 */
	public List<Notifications> markAllAsRead(){
		
		List<Notifications> res = new ArrayList<Notifications>();
		
		String select = "SELECT DISTINCT notification." + NotificationsDao.Properties.Notification_id.columnName + " FROM notification"
				+ " LEFT JOIN Notifications_have_UserGroup ON " +
				"notification." + NotificationsDao.Properties.Notification_id.columnName +
				" = Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.Notifications_id.columnName +
				 " WHERE (notification." + NotificationsDao.Properties.Convention_id.columnName + " =? OR notification."
				 + NotificationsDao.Properties.Convention_id.columnName + " =? )"
				 + " AND notification." + NotificationsDao.Properties.Read_ts.columnName + " IS NULL"
				 + " AND notification." + NotificationsDao.Properties.Deleted.columnName + " =0"
				 + " AND (Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				 + " IN (" + getUserGroupsForQueries() + ") OR Notifications_have_UserGroup." +  NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				 + " IS NULL )";

		Cursor cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(select,
				new String[]{GlobalPreferences.getInstance().getCurrentConventionString(), "-1"});
		
		if(cursor != null && cursor.moveToFirst()){
			do{
				res.add(DatabaseController.getDaoSession().getNotificationsDao().load(cursor.getLong(0)));
			}while(cursor.moveToNext());
			
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		
		// Read_ts gets the marker "needsync" instead of a time, which is what
		// getNeedSyncNotifications later looks for; these rows then no longer count as unread.
		for(Notifications notifications : res){
			notifications.setRead_ts("needsync");
		}
		
		// All changed rows are written back in one transaction; with no unread rows the list is
		// empty and nothing changes.
		DatabaseController.getDaoSession().getNotificationsDao().insertOrReplaceInTx(res);
		
		return res;
	}

	/**
	 * Returns visible, not deleted notifications whose Read_ts holds the "needsync" marker set by
	 * markAllAsRead.
	 */
	public List<Notifications> getNeedSyncNotifications(){
		
		List<Notifications> res = new ArrayList<Notifications>();
		
		String select = "SELECT DISTINCT notification." + NotificationsDao.Properties.Notification_id.columnName + " FROM notification"
				+ " LEFT JOIN Notifications_have_UserGroup ON " +
				"notification." + NotificationsDao.Properties.Notification_id.columnName +
				" = Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.Notifications_id.columnName +
				 " WHERE (notification." + NotificationsDao.Properties.Convention_id.columnName + " =? OR notification."
				 + NotificationsDao.Properties.Convention_id.columnName + " =? )"
				 + " AND notification." + NotificationsDao.Properties.Read_ts.columnName + " =?"
				 + " AND notification." + NotificationsDao.Properties.Deleted.columnName + " =0"
				 + " AND (Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				 + " IN (" + getUserGroupsForQueries() + ") OR Notifications_have_UserGroup." +  NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				 + " IS NULL )";

		// The third value binds to the Read_ts placeholder, which follows the two convention
		// placeholders in the SQL.
		Cursor cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(select,
				new String[]{GlobalPreferences.getInstance().getCurrentConventionString(), "-1", "needsync"});
		
		if(cursor != null && cursor.moveToFirst()){
			do{
				res.add(DatabaseController.getDaoSession().getNotificationsDao().load(cursor.getLong(0)));
			}while(cursor.moveToNext());
			
		}
		
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return res;
	}
	
	/**
	 * Counts unread, visible, not deleted notifications newer than timestamp by loading them and
	 * taking the list size. timestamp must not be null, since isEmpty is called on it; an empty
	 * string drops the time bound and counts every such row with a Unix_ts.
	 */
	public int getMissedNotificationCounter(String timestamp){
		
		List<Notifications> res = new ArrayList<Notifications>();
		
		String select = "SELECT DISTINCT notification." + NotificationsDao.Properties.Notification_id.columnName + " FROM notification"
				+ " LEFT JOIN Notifications_have_UserGroup ON notification." 
				+ NotificationsDao.Properties.Notification_id.columnName + " = Notifications_have_UserGroup." 
				+ NotificationsHaveUserGroupDao.Properties.Notifications_id.columnName
				+ " WHERE (notification." + NotificationsDao.Properties.Convention_id.columnName + " =? OR notification."
				+ NotificationsDao.Properties.Convention_id.columnName + " =? ) AND ";

	     // The SQL text and the argument array below must change together. A non-empty timestamp
	     // such as "100" adds "Unix_ts > ?" and the args [convention, "-1", "100"]; the empty case
	     // has only two placeholders and two values.
	     if(!timestamp.isEmpty()){
		     select = select + "notification." + NotificationsDao.Properties.Unix_ts.columnName + " > ? AND ";
	     }else{
	    	 select = select + "notification." + NotificationsDao.Properties.Unix_ts.columnName + " IS NOT NULL AND ";
	     }
	     select = select + "notification." + NotificationsDao.Properties.Read_ts.columnName + " IS NULL"
	     		+ " AND notification." + NotificationsDao.Properties.Deleted.columnName + " =0"
				 + " AND (Notifications_have_UserGroup." + NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				 + " IN (" + getUserGroupsForQueries() + ") OR Notifications_have_UserGroup." +  NotificationsHaveUserGroupDao.Properties.UserGroup_id.columnName
				 + " IS NULL )ORDER BY notification." + NotificationsDao.Properties.Unix_ts.columnName + " DESC";

		Cursor cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(select,
				timestamp.isEmpty()
						? new String[]{GlobalPreferences.getInstance().getCurrentConventionString(), "-1"}
						: new String[]{GlobalPreferences.getInstance().getCurrentConventionString(), "-1", timestamp});
		
		if(cursor != null && cursor.moveToFirst()){
			do{
				res.add(DatabaseController.getDaoSession().getNotificationsDao().
						load(cursor.getLong(0)));
			}while(cursor.moveToNext());
			
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		
		// The ORDER BY above does not affect the count.
		return res.size();		
	}

	/**
	 * Returns notifications whose id is in notificationIdsList and that pass the first filter, or
	 * the default filter for the current convention when none is given.
	 */
	public List<Notifications> getNotifications(List<Long> notificationIdsList, @NonNull NotificationDbFilter ... pFilter ){
		
		NotificationDbFilter _tmpNotificationFilter;
		if(pFilter.length > 0){
			_tmpNotificationFilter = pFilter[0];
		}else{
			_tmpNotificationFilter = new NotificationDbFilter();
		}
		
		return DatabaseController.getDaoSession().getNotificationsDao().
											queryBuilder().where(NotificationsDao.Properties.Notification_id.in(notificationIdsList),
											 _tmpNotificationFilter.whereDeleted(),
											 _tmpNotificationFilter.whereRead(),
											 _tmpNotificationFilter.whereType(),
											 _tmpNotificationFilter.whereConventionId()).list();
		
	}
	
	/**
	 * Same as the id-list variant but without the id condition, so the filter alone chooses the
	 * rows.
	 */
	public List<Notifications> getNotifications(@NonNull NotificationDbFilter ... pFilter ){
		
		NotificationDbFilter _tmpNotificationFilter;
		if(pFilter.length > 0){
			_tmpNotificationFilter = pFilter[0];
		}else{
			_tmpNotificationFilter = new NotificationDbFilter();
		}
		
		return DatabaseController.getDaoSession().getNotificationsDao().
											queryBuilder().where(
											 _tmpNotificationFilter.whereDeleted(),
											 _tmpNotificationFilter.whereRead(),
											 _tmpNotificationFilter.whereType(),
											 _tmpNotificationFilter.whereConventionId()).list();
		
	}
	
	/**
	 * Stamps the current time in seconds into Read_ts of the notification with this reference id
	 * and type in the current convention, and does nothing when none matches. unique() expects at
	 * most one such row.
	 */
	public void setNotifcationReadTimestamp(Long referenceId, eNotificationType type){
		
		Notifications notification = DatabaseController.getDaoSession().getNotificationsDao().
				queryBuilder().where(NotificationsDao.Properties.Reference_id.eq(referenceId), 
									 NotificationsDao.Properties.Convention_id.eq(GlobalPreferences.
											 getInstance().getCurrentConventionString()),
									 NotificationsDao.Properties.Type.eq(type.toString())).unique();
		
		if(notification != null){
			/*
			 * Set the Read Timestamp value
			 */
			notification.setRead_ts(String.valueOf(System.currentTimeMillis()/1000));
			DatabaseController.getDaoSession().getNotificationsDao().update(notification);
		}
	}
	
	/**
	 * Deletes notification rows of every convention, not only the current one, then clears the
	 * stored notification timestamps and sets the missed counter to 0 to match the empty table.
	 */
	public void deleteNotifications(){
		DatabaseController.getDaoSession().getNotificationsDao().deleteAll();
		
		GlobalPreferences.getInstance().resetAllNotificationTimestamps();
		GlobalPreferences.getInstance().setNotificationMissedCounter(0);
	}

	/**
	 * Returns the newest unread notification with key "gamification" in the current convention, or
	 * null. Deleted rows are not excluded here.
	 */
	public Notifications getGamificationNotification(){
		List<Notifications> result = DatabaseController.getDaoSession().getNotificationsDao().
				queryBuilder().where(NotificationsDao.Properties.Key.eq("gamification"), 
						NotificationsDao.Properties.Read_ts.isNull(), 
						NotificationsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().
								getCurrentConventionString()))
				.orderDesc(NotificationsDao.Properties.Unix_ts).list();
		
		if(result != null && result.size() > 0){
			
			Log.e(TAG, "gamification notifications size " + result.size());
			
			return result.get(0);
		}
		
		return null;
	}

	/**
	 * Returns the first unread, not deleted notification with key "passwordExpiration" stored
	 * under convention -1, or null. No order is set, so with several matches the pick is up to the
	 * database.
	 */
	public Notifications getPasswordNearlyExpiredNotification(){
		List<Notifications> pwNearlyExpiredNot = mDaoSession.getNotificationsDao().
				queryBuilder().where(NotificationsDao.Properties.Key.eq("passwordExpiration"),
				NotificationsDao.Properties.Deleted.eq(false),
				NotificationsDao.Properties.Convention_id.eq(-1),
				NotificationsDao.Properties.Read_ts.isNull()).list();

		if(pwNearlyExpiredNot != null && pwNearlyExpiredNot.size() > 0){
			return pwNearlyExpiredNot .get(0);
		} else{

			return null;
		}
	}


	/***
	 * Filter options for notification queries
	 */
	public static final class NotificationDbFilter {

		/**
		 * Each null field leaves that aspect open, except conventionId, where null selects
		 * convention -1.
		 */
		private Long conventionId;
		private Boolean onlyDeleted;
		private Boolean onlyUnread;
		private eNotificationType type;

		/**
		 * Default filter: the current convention from preferences, any deleted or read state, and
		 * any non-null type.
		 */
		public NotificationDbFilter(){
			conventionId = GlobalPreferences.getInstance().getCurrentConventionLong();
			onlyDeleted = null;
			onlyUnread = null;
			type = null;
		}
		/**
		 * Any argument may be null; the where methods below define what null selects.
		 */
		public NotificationDbFilter(@Nullable Boolean onlyDeleted, @Nullable Boolean onlyUnread, @Nullable Long conventionId,
				@Nullable eNotificationType type){
			this.conventionId = conventionId;
			this.onlyDeleted = onlyDeleted;
			this.onlyUnread = onlyUnread;
			this.type = type;
		}

		/**
		 * true keeps only deleted rows, false only non-deleted ones. The null branch returns a
		 * condition that holds for every row with an id, since where() needs a condition in each
		 * slot.
		 */
		private WhereCondition whereDeleted(){
			return onlyDeleted != null ?
					(onlyDeleted ? new WhereCondition.PropertyCondition(NotificationsDao.Properties.Deleted, " =? ", true) :
							new WhereCondition.PropertyCondition(NotificationsDao.Properties.Deleted, " =? ", false)) :
							new WhereCondition.PropertyCondition(NotificationsDao.Properties.Notification_id, " IS NOT NULL");
		}

		/**
		 * true keeps rows with a null Read_ts; false keeps rows with any Read_ts, including the
		 * "needsync" marker; null keeps all rows with an id.
		 */
		private WhereCondition whereRead(){
			return onlyUnread != null ?
					(onlyUnread ? new WhereCondition.PropertyCondition(NotificationsDao.Properties.Read_ts, " IS NULL") :
							new WhereCondition.PropertyCondition(NotificationsDao.Properties.Read_ts, " IS NOT NULL")) :
							new WhereCondition.PropertyCondition(NotificationsDao.Properties.Notification_id, " IS NOT NULL");
		}

		/**
		 * Matches the enum constant's name; with no type set, rows with a null Type are still left
		 * out.
		 */
		private WhereCondition whereType(){
			return type == null ?
					new WhereCondition.PropertyCondition(NotificationsDao.Properties.Type, " IS NOT NULL") :
					new WhereCondition.PropertyCondition(NotificationsDao.Properties.Type, " =? ", type.name());
		}

		/**
		 * A null convention id matches only rows with convention -1, through a literal rather than
		 * a bound value; otherwise the id is bound.
		 */
		private WhereCondition whereConventionId(){
			return conventionId == null ?
					new WhereCondition.PropertyCondition(NotificationsDao.Properties.Convention_id, " =-1") :
					new WhereCondition.PropertyCondition(NotificationsDao.Properties.Convention_id, " =? ", conventionId);
		}


	}


}
