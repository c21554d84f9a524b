/*
 * Merges a batch of server notification records into the local greenDAO store and reports which
 * notification ids were written. For each record it builds a Notifications entity and rebuilds its
 * user-group links. It rewrites the text or link for app-update notices and for the gamification,
 * password-expiration and location keys. It then looks up matching stored rows and sorts the
 * record into insert, update or delete lists, which are written to the database only after the
 * loop. A newly seen password-expiration notice is then shown, either in the app or as a system
 * notification.
 */
package net.caldetra.mea.database;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.model.greenDao.NotificationsHaveUserGroup;
import net.caldetra.mea.model.greenDao.NotificationsHaveUserGroupDao;
import net.caldetra.mea.network.request.NotificationRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.BasicActivity;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the mDaoSession inherited from DatabaseController for every query and write.
 */
public class NotificationData extends DatabaseController {

	private static final String TAG = NotificationData.class.getSimpleName();
	
	
	// ########################INSERT###################################
	private boolean isPwExpirationNotification = false;
	/**
	 * Set only when a password-expiration record has no stored row at all; read after the database
	 * writes to decide what to display.
	 */
	private Notifications pwExpirationNotification = null;
	
	/**
	 * Returns new-entity ids for every row in the insert list, including replacements of matched
	 * rows, and update ids for changed rows that kept their primary key.
	 */
	public DatabaseResult insertNotifications(	
			List<NotificationRequest.NotificationDataMapper> notificationsList) {
		long start = System.currentTimeMillis();
		
		List<Notifications> insertList = new ArrayList<Notifications>();
		List<Notifications> updateList = new ArrayList<Notifications>();
		List<Notifications> deleteList = new ArrayList<Notifications>();
		List<NotificationsHaveUserGroup> insertGroupList = new ArrayList<NotificationsHaveUserGroup>();
		
		QueryBuilder<Notifications> qb;
		for(NotificationRequest.NotificationDataMapper current : notificationsList){
			// Reset per record so the flag reflects only the current record's key.
			isPwExpirationNotification = false;
			
			// Create json object from from user stuff
			JSONObject json = new JSONObject();
			// Without a sender the stored JSON is the empty object "{}".
			if(current.getFromId() != null) {
				try {
					json.put("from_id", current.getFromId());
					json.put("from_firstname", current.getFromFirstName());
					json.put("from_lastname", current.getFromLastName());
				} catch (JSONException e) {
					e.printStackTrace();	
				}
			}
			
			// getType() and getDeleted() must be non-null here; deleted becomes true only for
			// exactly "yes", a missing message becomes "" and a missing convention id becomes -1.
			Notifications notification = new Notifications(	current.getNotificationId(),
																current.getUnixTimestamp(),
																current.getType().toUpperCase(),
																current.getTitle(),
																current.getMessage() == null ? "" : current.getMessage(),
																current.getImage(),
																current.getLink(),
																(current.getDeleted().equals("yes") ? true : false),
																current.getVersion(),
																current.getReferenceId(),
																current.getKey(),
																json.toString(),
																current.getReadTimestamp(),
																current.getConventionId() == null ? -1 : current.getConventionId());
			
			// the groups sent now replace the ones stored from an earlier sync
			mDaoSession.getNotificationsHaveUserGroupDao().queryBuilder().where(NotificationsHaveUserGroupDao.Properties.Notifications_id.eq(current.getNotificationId())).buildDelete().executeDeleteWithoutDetachingEntities();
			// Links are re-added only when deleted is exactly "no", so any other value leaves the
			// notification with no groups after the delete above; new links are buffered and
			// inserted after the loop.
			if(current.getDeleted().equals("no") && current.getGroups() != null) {
				for(Long currentGroupId : current.getGroups()) {
					NotificationsHaveUserGroup group = new NotificationsHaveUserGroup(null,
														current.getNotificationId(),
														currentGroupId,
														current.getConventionId());
					insertGroupList.add(group);
				}
			}
			
			//-------------check if update recieved------------
			if(notification.getVersion() != null){
				// A non-null version marks an app-update notice: the first literal "%@" in the
				// localized text is replaced by the version, and the title is localized too.
				String ver = L.get("features//appupdater//alert//alertmessage//alert_msg_new_version").replaceFirst("\\%@", current.getVersion());
				notification.setMessage(ver);
				notification.setTitle(L.get("features//appupdater//alert//alerttitle//alert_title_new_version"));
			}
			
			//--------------check if a key is defined--------------------
			if(notification.getKey() != null){
				Locations locations;
				// Keys not listed here leave the received message, link and reference id
				// unchanged.
				switch (notification.getKey()) {
					case "gamification":
						notification.setMessage(L.get("features//gamification//label//lbl_info_notification").replaceFirst("\\%@", current.getMeta()));
						notification.setReference_id(notification.getKey());
						notification.setLink(Controller.getInstance().getCurrentApplication().getResources().getString(R.string.custom_schema) + "://" + GlobalPreferences.getInstance().getCurrentConventionString() +  "/leaderboard");
						break;

					case "passwordExpiration":
                        // Uses replace, so every "%@" is filled with the meta value, unlike the
                        // replaceFirst calls elsewhere.
                        final String newMsg = L.get("generalui//label//lbl_pw_nearly_expired").replace("%@", current.getMeta());
                        notification.setMessage(newMsg);
                        notification.setReference_id(notification.getKey());

                        isPwExpirationNotification = true;
                        break;
					case "location":

						// Here the reference id must be a decimal number, otherwise Long.valueOf
						// throws.
						locations = DatabaseController.getDaoSession().getLocationsDao().load(Long.valueOf(notification.getReference_id()));

						// If no location row exists, the received message and link are kept.
						if(locations != null){
							notification.setMessage(locations.getPopup());
							notification.setLink(locations.getLink_target());
						}
						break;
				}
			}

			//------------- Check if the notification is already in the DB or not ------
			qb = mDaoSession.getNotificationsDao().queryBuilder();
			
			//Logic for app updates
			if(notification.getKey() != null &&	notification.getKey().equals("update")){
				// Any stored row with reference id "appupdate" in the same convention counts as a
				// match, so it is deleted and the new update notice is inserted.
				qb.where(NotificationsDao.Properties.Reference_id.eq("appupdate"));
				
			//Logic for chat
			} else if(notification.getType().equalsIgnoreCase("chat")) {
				// Chat notifications match only by notification id, never by reference id.
				qb.where(NotificationsDao.Properties.Notification_id.eq(notification.getNotification_id()));
				
			//Normal logic
			} else {
				// Tests the server's reference id but queries the entity's, which the gamification
				// and password branches replaced with the key; for example, a gamification record
				// whose server reference id is set matches every stored "gamification" row.
				if(current.getReferenceId() != null) {
					qb.where(NotificationsDao.Properties.Reference_id.eq(notification.getReference_id()));
				} else {
					qb.where(NotificationsDao.Properties.Notification_id.eq(notification.getNotification_id()));
				}
			}
			
			// Matches are limited to the same convention id, -1 when none was sent.
			qb.where(NotificationsDao.Properties.Convention_id.eq(notification.getConvention_id()));
			
			// get list with notifications already present in db
			List<Notifications> tempList = qb.list();
			
			//----------------something was found--------
			if(tempList != null && tempList.size() > 0){
				
				// Keeps the first match's read timestamp unless it is empty or the text "null", so
				// a re-sent notification stays read.
				if(tempList.get(0).getRead_ts() != null && !tempList.get(0).getRead_ts().isEmpty() && !tempList.get(0).getRead_ts().equals("null")){
					notification.setRead_ts(tempList.get(0).getRead_ts());
				}
				
				// Each match is removed and the fresh entity inserted, so the id is reported as
				// new even when it already existed.
				insertList.add(notification);
				deleteList.addAll(tempList);
				continue;
			}
			
			// -----------------nothing matched the query, so compare with an entry stored under the same id---------------
			Notifications old = mDaoSession.getNotificationsDao().load(notification.getNotification_id());
			// The query found nothing, but a row may still share this primary key, for example
			// after its reference id or convention changed.
			if(old != null){
				
				// Null-safe equality: two nulls count as equal, one null does not.
				boolean messageSimilar = (notification.getMessage() == null && old.getMessage() == null) || (notification.getMessage() != null && old.getMessage() != null && notification.getMessage().equals(old.getMessage()));
				boolean imageSimilar = (notification.getImage() == null && old.getImage() == null) || (notification.getImage() != null && old.getImage() != null && notification.getImage().equals(old.getImage()));
				boolean linkSimilar = (notification.getLink() == null && old.getLink() == null) || (notification.getLink() != null && old.getLink() != null && notification.getLink().equals(old.getLink()));
				boolean versionSimilar = (notification.getVersion() == null && old.getVersion() == null) || (notification.getVersion() != null && old.getVersion() != null && notification.getVersion().equals(old.getVersion()));
				boolean keySimilar = (notification.getKey() == null && old.getKey() == null) || (notification.getKey() != null && old.getKey() != null && notification.getKey().equals(old.getKey()));
				boolean readSimilar = (notification.getRead_ts() == null && old.getRead_ts() == null) || (notification.getRead_ts() != null && old.getRead_ts() != null && notification.getRead_ts().equals(old.getRead_ts()));
				boolean titleSimilar = (notification.getTitle() == null && old.getTitle() == null) || (notification.getTitle() != null && old.getTitle() != null && notification.getTitle().equals(old.getTitle()));
				boolean refIdSimilar = (notification.getReference_id() == null && old.getReference_id() == null) || (notification.getReference_id() != null && old.getReference_id() != null && notification.getReference_id().equals(old.getReference_id()));
				
				// Convention id, image source JSON and meta are not part of this comparison.
				boolean cond = 	notification.getUnix_ts().equals(old.getUnix_ts()) &&
								notification.getType().equals(old.getType()) &&
								notification.getDeleted() == old.getDeleted() && 
								refIdSimilar &&
								messageSimilar &&
								imageSimilar &&
								linkSimilar &&
								versionSimilar &&
								keySimilar &&
								readSimilar &&
								titleSimilar;


				
				// Changed rows are updated; if every field is equal, nothing is written for this
				// record.
				if(!cond){
					updateList.add(notification);
				}
			}else{
				
				// Only records with no stored row reach here, so a password notice already stored
				// is not shown again.
				if(isPwExpirationNotification){
					isPwExpirationNotification = false;
					pwExpirationNotification = notification;
                }

				insertList.add(notification);
			}
		}
		
		// So now we know which elements are going to be inserted and updated, and of course which ones exist in db and need to be removed when doing an update
		//-----------Put changes into result ----------------------------
		DatabaseResult result = new DatabaseResult();
		// Ids are gathered before the writes.
		for(Notifications n: insertList){
			
			result.addNewEntity(n.getNotification_id());
		}
		
		for(Notifications n: updateList){
			
			result.addUpdateEntity(n.getNotification_id());
		}
		
		// Delete and insert/replace
		mDaoSession.getNotificationsDao().deleteInTx(deleteList);
		// Deletes run first, so replaced rows with other ids are gone; insertOrReplace also
		// handles a batch sending one id twice, where the later entity wins. Each call is its own
		// transaction.
		mDaoSession.getNotificationsDao().updateInTx(updateList);
		mDaoSession.getNotificationsDao().insertOrReplaceInTx(insertList);
		// Group links are inserted after the notifications.
		mDaoSession.getNotificationsHaveUserGroupDao().insertInTx(insertGroupList);
		
		
		long end = System.currentTimeMillis();
		// Loads every stored notification just to count them for the log line.
		Log.d(TAG,"InsertNotificationData ElapsedTime = " + (end - start) + 
				" | Entities: "+ mDaoSession.getNotificationsDao().loadAll().size() + 
				" | Inserted: " + insertList.size() + 
				" | Updated: " + updateList.size() + 
				" | Deleted: " + deleteList.size());

		if(pwExpirationNotification != null){
			Log.e(TAG, "show pwExpirationNotification");
			// The link opens the profile screen, with the convention segment only when one is
			// selected, e.g. prefix plus "profile" or prefix plus convention and "/profile".
			String link = "net.caldetra.mea.evsw://";

			if(GlobalPreferences.getInstance().getCurrentConventionLong() == null){
				link += "profile";
			}else{
				link += GlobalPreferences.getInstance().getCurrentConventionString() + "/profile";
			}

			pwExpirationNotification.setLink(link);

			BasicActivity basicActivity = Controller.getInstance().getCurrentActivity();
			Main mainApp = (Main) Controller.getInstance().getCurrentApplication();
			// In the foreground with the screen unlocked, the notice is queued in the app only if
			// the current activity exists and is not destroyed; otherwise nothing is shown.
			if(Utils.isInForeground(mainApp) && !Utils.isScreenLocked(mainApp)){

				if(basicActivity != null && basicActivity.isDestroyed() == false){
					PushController.addToPending(pwExpirationNotification, true, false, false);
				}
			}else{
				// In the background or on a locked screen, a system notification is displayed
				// instead.
				MeaSystemNotificationManager.displayTempNotification(pwExpirationNotification, false, mainApp);
			}
		}

		return result;
	}
}
