/*
 * Abstract base for push notifications, parsed from the push's JSON payload plus its message and
 * data strings. Both constructors call the subclass's setType first, so mType is known before any
 * type-specific parsing. Chat pushes get their message and sender name split out, a chat link, a
 * validity check against the session and the stored convention profile, and an extra JSON bundle.
 * News pushes get a link built from convention and reference ids.
 */
package net.caldetra.mea.model.dataStructures;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushData {

    public String mMessageId = null;
    public String mMessage;
    public String mOriginMsg;
    public Long mConventionId;
    public Long mNotificationId;
    public String mReferenceId;
    public String mFromId;
    public String mToId;
    public long timeStamp;
    public boolean mToBeSwitch;
    public String mData;
    public String mTitle;
    public String mText;
    public String mLink;
    public NotificationConst.eNotificationType mType;
    public String mChatId;
    public String mImagePath = null;
    public JSONObject mExtraPushDataJson;
    public boolean inValidPush = false;

    /**
     * Runs inside the superclass constructor, before subclass field initializers, so it must only
     * assign mType.
     */
    public abstract void setType();

    public PushData(){
        inValidPush = false;

        setType();
        timeStamp = System.currentTimeMillis() / 1000L;
    }

    public PushData(JSONObject jsonPushData, String messagePush, String dataPush) {
        inValidPush = false;

        setType();

        // optString with a null fallback leaves missing keys as null rather than an empty string.
        mMessageId = jsonPushData.optString("message_id", null);

        // Chat pushes identify themselves by not_id; every other type uses reference_id.
        if(mType.equals(NotificationConst.eNotificationType.CHAT)) {
            mNotificationId = jsonPushData.optLong("not_id");
        } else {
            mReferenceId = jsonPushData.optString("reference_id");
        }

        mChatId = jsonPushData.optString("chat_id", null);
        // A missing convention id becomes -1.
        if (!jsonPushData.has("convention_id")) {
            mConventionId = -1L;
        }
        else {
            mConventionId = jsonPushData.optLong("convention_id", -1);
        }

        mFromId = jsonPushData.optString("from_id", null);
        mToId = jsonPushData.optString("to_id", null);
        mText = jsonPushData.optString("text", null);
        mLink = jsonPushData.optString("link", null);

        mData = dataPush;
        mMessage = messagePush;
        mOriginMsg = messagePush;
        timeStamp = System.currentTimeMillis() / 1000L;

        // Both branches above assign mConventionId, so this is true whenever the push's
        // convention, -1 included, differs from the current one.
        mToBeSwitch = (mConventionId != null && !mConventionId.equals(GlobalPreferences.getInstance().getCurrentConventionLong()));

        switch (mType) {
            case CHAT:
                // the message has the form "<sender name>:<text>"
                mMessage = mMessage.split(":", 2)[1];

                // get the sender's first and last name
                String fullName = messagePush.split(":")[0];
                // "Ana Maria Lee" gives first "Ana" and last "Maria"; a single word leaves the
                // last name empty.
                String[] nameParts = fullName.split(" ");
                String firstName = nameParts[0];
                String lastName = nameParts.length > 1 ? nameParts[1] : "";

                // Built from the full sender name, not the split parts.
                mLink = "chat-detail/" + mFromId + "/" + fullName;

                //Check for allowed status for chat
                ConventionProfile conventionProfile =
                        DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder().where
                                (ConventionProfileDao.Properties.Person_id.eq(mToId),
                                        ConventionProfileDao.Properties.Convention_id.eq(mConventionId)).unique();

                // Marked invalid unless a recipient id is present, the session is logged in as
                // that member, and the recipient's profile for this convention has a chat_allowed
                // value that is neither empty nor "no".
                inValidPush = mToId == null || mToId.isEmpty() ||
                              !SessionController.getInstance().isLoggedIn() ||
                              !SessionController.getInstance().getLoginData().getProfile().getMemberId().equals(mToId) ||
                              conventionProfile == null ||
                              conventionProfile.getChat_allowed() == null ||
                              conventionProfile.getChat_allowed().isEmpty() ||
                              conventionProfile.getChat_allowed().equals("no");

                // Extra JSON carries the sender and recipient ids and names, so later handling
                // need not parse the message again.
                mExtraPushDataJson = new JSONObject();

                try {
                    mExtraPushDataJson.put("extra_json_type", mType);
                    mExtraPushDataJson.put("chat_id", mChatId);
                    mExtraPushDataJson.put("from_id", mFromId);
                    mExtraPushDataJson.put("from_firstname", firstName);
                    mExtraPushDataJson.put("from_lastname", lastName);
                    mExtraPushDataJson.put("to_id", mToId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case NEWS:
                // Convention 12 with reference 345 gives "12/news/345".
                mLink = mConventionId + "/news/" + mReferenceId;
                break;

            // Other types keep the link read from the payload.
            default:
                break;
        }
    }
}
