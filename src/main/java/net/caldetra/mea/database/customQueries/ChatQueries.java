/*
 * Reads and updates chat messages stored through the greenDAO Chat table, always filtered by the
 * convention held in GlobalPreferences and, where a user matters, by the logged-in member's ID
 * from SessionController. Callers get the instance from the lazy singleton, then use plain key
 * lookups, raw SQL for unread and read message IDs, per-partner grouped queries for the menu badge
 * and conversation overview, and one UPDATE that marks a conversation as read. The DAO session and
 * global preferences come from the inherited BaseQueries fields.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public class ChatQueries extends BaseQueries {

	/**
	 * Created on the first getInstance call and reused for the rest of the process.
	 */
	private static ChatQueries INSTANCE = null;
	private final static String TAG = "ChatQueries";

	public static ChatQueries getInstance() {

		if (INSTANCE == null) {

			INSTANCE = new ChatQueries();
		}

		return INSTANCE;
	}

	/**
	 * Looks up the message by primary key; a message that is not stored yet returns false.
	 */
	public boolean doesChatMsgExists(long msgId){
		Chat chat = mDaoSession.getChatDao().load(msgId);
		return chat != null;
	}

	/**
	 * A message that is not stored counts as unread, so callers cannot tell "missing" from
	 * "unread" with this call alone.
	 */
	public boolean isChatMsgRead(long msgId){
		Chat chat = mDaoSession.getChatDao().load(msgId);
		return chat != null ? chat.getReadMsg(): false;
	}

	/**
	 * Counts conversation partners with unread messages, not messages: GROUP BY partner folds each
	 * partner to one row, so 3 unread from A and 1 from B gives 2.
	 */
	public int getUnreadMsgCountForMenu() {
		List<Chat> currentConversations = new ArrayList<>();
		int count = 0;

		if (SessionController.getInstance().isLoggedIn()) {
			DaoSession chatDaoSession = DatabaseController.getDaoSession();
			String userID = SessionController.getInstance().getLoginData().getProfile().getMemberId();
			// The six values fill the placeholders in order: member ID, unread flag "0" and
			// convention for the outgoing branch, then the same three for the incoming branch.
			String[] params = new String[]{userID, "0", GlobalPreferences.getInstance().getCurrentConventionString(), userID, "0",  GlobalPreferences.getInstance().getCurrentConventionString()};

			//select unread messages, one row per conversation partner
			String select = " WHERE "
					+ "( "
					+ ChatDao.Properties.FromID.columnName + " =?  AND "
					+ ChatDao.Properties.ToID.columnName+ " = "+ ChatDao.Properties.Partner.columnName + " AND "
					+ ChatDao.Properties.ReadMsg.columnName + " =?   "
					+ " AND " + ChatDao.Properties.Convention_id.columnName + " =? ) OR "
					+ "( "
					+ ChatDao.Properties.FromID.columnName + " = "  + ChatDao.Properties.Partner.columnName + " AND "
					+ ChatDao.Properties.ToID.columnName + " =?  AND "
					+ ChatDao.Properties.ReadMsg.columnName + " =?   "
					+ " AND " + ChatDao.Properties.Convention_id.columnName + " =? ) "
					+ " GROUP BY "
					+ ChatDao.Properties.Partner.columnName
					+ " ORDER BY " + ChatDao.Properties.Unix_ts.columnName + " DESC";

			// Any query failure is logged and the method returns 0; it also returns 0 when nobody
			// is logged in.
			try {
				currentConversations = chatDaoSession.getChatDao().queryRaw(select, params);
				count = currentConversations.size();
			}
			catch (Exception e) {
				Log.e(TAG, "error while selecting unread msg count");
			}
		}
		return count;
	}

	/**
	 * Returns the IDs of messages the partner sent to the current member that are still unread
	 * ("0") in the current convention; the list is empty when none match.
	 */
	public List<Long> getUnreadMsgForConversation(String convPartner){
		List<Long> chatList = new ArrayList<>();
		String userId = SessionController.getInstance().getLoginData().getProfile().getMemberId();
		// Order matches the placeholders: convention, sender = partner, receiver = member, read
		// flag.
		String[] params = new String[]{mGlobalPrefs.getCurrentConventionString(), convPartner, userId, "0"};

		String select = " SELECT " + ChatDao.Properties.MessageID.columnName +
						" FROM chat" +
						" WHERE " + ChatDao.Properties.Convention_id.columnName + "=? AND " +
						ChatDao.Properties.FromID.columnName + "=? AND " +
						ChatDao.Properties.ToID.columnName + "=? AND " +
						ChatDao.Properties.ReadMsg.columnName + "=?";
		// Column 0 is MessageID, the only column selected.
		Cursor cursor = mDaoSession.getDatabase().rawQuery(select, params);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					chatList.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return chatList;
	}

	/**
	 * Sets the read flag to "1" for every unread message in both directions between the member and
	 * the partner, then refreshes the main menu badge.
	 */
	public void updateReadStatusForConversation(String conversationPartner){
		String userId = SessionController.getInstance().getLoginData().getProfile().getMemberId();
		// The first value fills SET; the rest fill WHERE: convention, member as receiver with
		// partner as sender, member as sender with partner as receiver, then unread "0".
		String[] params = new String[]{"1", mGlobalPrefs.getCurrentConventionString(), userId, conversationPartner,
				userId, conversationPartner, "0"};
		String updateStmt = "UPDATE chat" +
				" SET " + ChatDao.Properties.ReadMsg.columnName + "=?" +
				" WHERE " + ChatDao.Properties.Convention_id.columnName + " =? " + " AND " +
				"((" + ChatDao.Properties.ToID.columnName + " =?  AND " + ChatDao.Properties.FromID.columnName + "=? " +
				") OR (" +
				ChatDao.Properties.FromID.columnName + " =?  AND " + ChatDao.Properties.ToID.columnName + "=? " +
				")) AND " +
				ChatDao.Properties.ReadMsg.columnName + "=?";
		// rawQuery compiles the UPDATE, and the statement runs when the cursor is stepped, so the
		// moveToFirst loop is what applies the change.
		Cursor cursor = mDaoSession.getDatabase().rawQuery(updateStmt, params);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					//do nothing
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		//update message counter in Mainmenu
		if (MainMenuFragment.isMainMenuFragmentInitialized()) {
			MainMenuFragment.getInstance().updateMenuCounter();
		}
	}

	/**
	 * Same query as getUnreadMsgForConversation but with read flag "1": the IDs of messages from
	 * the partner that the member has already read.
	 */
	public List<Long> getListOfReadMsgFromConversation(String conversationPartner) {
		List<Long> chatList = new ArrayList<>();
		String userId = SessionController.getInstance().getLoginData().getProfile().getMemberId();
		String[] params = new String[]{mGlobalPrefs.getCurrentConventionString(), conversationPartner, userId, "1"};

		String select = " SELECT " + ChatDao.Properties.MessageID.columnName +
				" FROM chat" +
				" WHERE " + ChatDao.Properties.Convention_id.columnName + "=? AND " +
				ChatDao.Properties.FromID.columnName + "=? AND " +
				ChatDao.Properties.ToID.columnName + "=? AND " +
				ChatDao.Properties.ReadMsg.columnName + "=?";
		Cursor cursor = mDaoSession.getDatabase().rawQuery(select, params);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					chatList.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		Log.e(TAG, "getReadMsgForConversation " + chatList.size());
		return chatList;
	}

	/**
	 * Returns every message whose partner column matches, in both directions, oldest first by Unix
	 * timestamp.
	 */
	public List<Chat> getListOfMsgFromConversation(String conversationPartner) {
		return mDaoSession.getChatDao().queryBuilder()
				.where(ChatDao.Properties.Partner.eq(conversationPartner),
						ChatDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
				.orderAsc(ChatDao.Properties.Unix_ts)
				.list();
	}

	/**
	 * Builds one row per partner for the conversation list. Rows whose partner entity is missing
	 * or marked deleted "yes" are dropped, and a query failure leaves the list empty.
	 */
	public List<Chat> getChatOverview() {

		List<Chat> list = new ArrayList<>();
		if (SessionController.getInstance().isLoggedIn()) {
			String userId = SessionController.getInstance().getLoginData().getProfile().getMemberId();
			String[] params = new String[]{userId, userId, mGlobalPrefs.getCurrentConventionString()};

			// Keeps rows where the member is sender or receiver and the other side is the partner,
			// in the current convention.
			String select = " WHERE " +
					"(( " + ChatDao.Properties.FromID.columnName + " =?  Or " + ChatDao.Properties.FromID.columnName + " = "+ ChatDao.Properties.Partner.columnName + ") AND " +
					"(" + ChatDao.Properties.ToID.columnName + " =?  OR " + ChatDao.Properties.ToID.columnName + " = "+ ChatDao.Properties.Partner.columnName + ")" +
					" AND " + ChatDao.Properties.Convention_id.columnName + " =? ) "
					+ " GROUP BY "
					+ ChatDao.Properties.Partner.columnName
					+ " ORDER BY " + ChatDao.Properties.Unix_ts.columnName	+ " DESC";

			try {
				list = mDaoSession.getChatDao().queryRaw(select, params);

				//check if person is deleted
				Iterator<Chat> iterator = list.iterator();
				while (iterator.hasNext()) {
					Chat current = iterator.next();
					if (current.getPartnerEntity() == null || current.getPartnerEntity().getDeleted().equals("yes")){
						iterator.remove();
					}
				}
			}
			catch (Exception ignored) {

			}
		}

		return list;
	}

}
