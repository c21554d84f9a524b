/*
 * Shows one chat conversation and sends messages to that partner, keeping the local chat table and
 * read flags in step with the backend. onStart binds the views and renders stored messages. It
 * then starts a backend fetch whose callback re-renders only while the fragment is active, and a
 * broadcast receiver appends pushes from the current partner. Sent text appears in the list at
 * once and reaches the database only when the post callback delivers an id other than -1. The
 * loaders read the partner id from a static field shared by all instances. onDestroyView undoes
 * the listeners, receiver and keyboard mode set on start.
 */
package net.caldetra.mea.view.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.ChatDetailRequest;
import net.caldetra.mea.network.request.PostChatMessage;
import net.caldetra.mea.network.request.SyncChatRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.ChatDetailAdapter;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class ChatDetailFragment extends MeaFragment implements NetworkControllerListener, BackButtonListener {

    private static final String TAG = "ChatDetailFragment";
    /**
     * Static, so the name set through setName on any instance is the one every instance returns
     * from getName.
     */
    private static String mName;
    private ListView mListView;
    private EditText mMessageInput;
    private MeaRegularTextView mSendButton;
    private ChatDao mChatDao;
    /**
     * Guards loadMessages so that a missing partner id redirects this instance to the error screen
     * only once.
     */
    private boolean mRedirect = false;
    /**
     * Chooses in backButtonPressed between handing back to the activity and opening a fresh
     * overview.
     */
    private boolean mFromOverView = true;
    private ChatQueries mChatQueries = ChatQueries.getInstance();
    private String mReceiverName;
    private Profile mMyProfile; // The currently logged in user
    /**
     * Static partner id read by loadMessages, the backend requests and saveMessage; setReceiverID,
     * onStart and a state restore on any instance overwrite it for all of them.
     */
    private static String sReceiverID; // The user you chat with
    private String mReceiverID; // The user this fragment instance chats with
    private String mReceiverLastName;
    private String mReceiverFirstName;
    private ChatDetailAdapter mAdapter;
    private String myID;
    private BroadcastReceiver mReceiver;
    /**
     * Time, text and sender of the last message accepted by addMessageToListView, used to drop a
     * repeat arriving within a second.
     */
    private long mLastReceivedTime;
    private String mLastReceivedMessage;
    private String mLastReceivedId;
    private View mChatDetailLayout;
    private LayoutInflater mLayoutInflater;
    private ViewGroup mViewGroup;
    /**
     * Latest conversation fetch; a retry replaces it, and onDestroyView cancels it only while its
     * status is RUNNING.
     */
    private ChatDetailRequest mRequest;
    /**
     * Set in onCreateView and cleared in onDestroyView; the fetch callback reloads messages only
     * while it is true.
     */
    private static boolean sActive;
    /**
     * Runs the sync tasks and the conversation fetch for this instance; created in onCreate.
     */
    private ThreadPoolExecutor mThreadPoolExecutor;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an arguments bundle the field keeps its default of true; with one, a missing
        // fromOverview key yields false.
        if(getArguments() != null){
            mFromOverView = getArguments().getBoolean("fromOverview", false);
        }

        // Core and maximum size are both AppSettings.maxCores with a queue of two slots, so with
        // every thread busy and two tasks waiting, a further execute call is rejected under the
        // default AbortPolicy with RejectedExecutionException.
        mThreadPoolExecutor = new ThreadPoolExecutor(AppSettings.maxCores, AppSettings.maxCores, 2L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(2));
        // Lets even core threads end after 2 seconds idle, so an idle pool holds no threads.
        mThreadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        // Kept for inflating the footer view in onStart.
        mLayoutInflater = inflater;
        mViewGroup = container;

        // Reads the profile from the session's login data; the member id becomes the sender of
        // outgoing messages and the key for the convention profile lookup.
        mMyProfile = mSessionController.getLoginData().getProfile();
        myID = mMyProfile.getMemberId();
        mChatDao = mDaoSession.getChatDao();
        // Resets the duplicate check for each new view; with a time of -1 any real timestamp is
        // far more than a second later.
        mLastReceivedTime = -1;
        mLastReceivedId = "";
        mLastReceivedMessage = "";

        mChatDetailLayout = inflater.inflate(R.layout.chat_conversation, container, false);

        mChatDetailLayout.setBackgroundColor(mColors.getBackgroundColor());

        // Resizes the window above the soft keyboard while the chat is shown; onDestroyView
        // switches back to ADJUST_PAN.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        sActive = true;

        return mChatDetailLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        // An id set on this instance is written back into the static field, so an id left there by
        // another instance is replaced for this one.
        if (mReceiverID != null) {
            sReceiverID = mReceiverID;
        }

        mPiwikTracker.trackScreenView("chat-detail/"+sReceiverID, null, mActivity.getApplicationContext());

        setTitle(mReceiverName);
        enableBackButton();

        String eventID = mGlobalPreferences.getCurrentConventionString();

        // Looks up the user's profile for the current convention; chat counts as allowed only when
        // one exists and its chat_allowed value is exactly "yes", otherwise the input and send
        // button are hidden below.
        ConventionProfile convProfile = mDaoSession.getConventionProfileDao().queryBuilder().where(ConventionProfileDao.Properties.Convention_id.eq(eventID), ConventionProfileDao.Properties.Person_id.eq(myID)).unique();
        boolean chatAllowedForConv = false;
        if(convProfile != null) {
            chatAllowedForConv = convProfile.getChat_allowed().equals("yes") ? true : false;
        }

        mNetworkController.addNetworkListener(this);
        mActivity.setBackButtonListener(this);

        // Sync and read-status update run before the views are bound; both use the static id just
        // set.
        sendChatSyncRequest(sReceiverID);

        mChatQueries.updateReadStatusForConversation(sReceiverID);

        // Views must be bound before loadMessages below, which sets the adapter on mListView.
        mListView = (ListView)mChatDetailLayout.findViewById(R.id.messagesList);
        mMessageInput = (EditText)mChatDetailLayout.findViewById(R.id.messageInput);

        mMessageInput.setHintTextColor(mColors.getInputPlaceholderColor());
        mMessageInput.setTextColor(mColors.getFontColor());

        mMessageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Posts the scroll 300 ms later through a Handler on the UI thread instead of
                // scrolling during the focus change.
                if(hasFocus){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToEnd();
                        }
                    }, 300);
                }
            }
        });

        mSendButton = (MeaRegularTextView)mChatDetailLayout.findViewById(R.id.sendButton);

        mSendButton.setText(L.get("generalui//button//btn_send"));
        mSendButton.setTextColor(mColors.getFontColor());
        mSendButton.disableColorChange();
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send message
                if(!mMessageInput.getText().toString().trim().equals("")) {
                    // Whitespace-only input is ignored, but the untrimmed text is what gets sent.
                    sendMessageToBackend();
                }
            }
        });

        if(!chatAllowedForConv){
            mMessageInput.setVisibility(View.GONE);
            mSendButton.setVisibility(View.GONE);
        }

        final View footer = mLayoutInflater.inflate( R.layout.twitter_footer, mViewGroup, false);
        footer.setVisibility( View.GONE );

        // Pull messages from DB (even if we don't have any DB entries)
        loadMessages();

        // Send request to Backend
        sendBackendRequest();

        // Registered after loadMessages, so pushed messages are appended to an adapter that
        // already exists.
        registerPushListener();

        super.onStart();
    }

    /**
     * Runs a SyncChatRequest for the given id on the pool; the id is captured, so later changes to
     * the static id do not affect it. On interruption the whole call repeats, queueing a fresh
     * task on the pool.
     */
    private void sendChatSyncRequest(final String receiverID){
        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new SyncChatRequest(){
                    @Override
                    protected void interrupted() {
                        sendChatSyncRequest(receiverID);
                    }
                }.execute(receiverID);
            }
        });
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");

        // Uses this instance's id rather than the static one, which another instance may have
        // changed.
        mChatQueries.updateReadStatusForConversation(mReceiverID);

        // cancel async task if running
        if(mRequest != null && mRequest.getStatus().equals(AsyncTask.Status.RUNNING))
            mRequest.cancel(true);

        // A final sync for this partner before the listeners are removed.
        sendChatSyncRequest(mReceiverID);

        mNetworkController.removeNetworkListener(this);
        mActivity.removeBackButtonListener(this);

        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // unregister chat push listener
        if(mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        // From here on, a late fetch callback skips loadMessages.
        sActive = false;

        super.onDestroyView();
    }

    /**
     * Static, so it reflects the view most recently created or destroyed by any instance.
     */
    public static boolean isActive() {
        return sActive;
    }

    /**
     * Returns the shared static id, which may have been set by a different instance than the
     * caller.
     */
    public static String getReceiverID() {
        return sReceiverID;
    }

    /**
     * Per-instance id; the push receiver compares incoming senders against it.
     */
    public String getPartnerId() {
        return mReceiverID;
    }

    // Receiver ID is the person you write to / you chat to
    public void setReceiverID(String id) { sReceiverID = id; mReceiverID = id; }

    public void setReceiverName(String name) { mReceiverName = name; }

    public void setReceiverLastName(String lastName) { mReceiverLastName = lastName; }

    public void setReceiverFirstName(String firstName) { mReceiverFirstName = firstName; }

    /**
     * Stores an outgoing message under msgId, marked read and stamped with the current device time
     * and convention. Names come from the Person row stored for the static id, or else from the
     * names set on this fragment. insertOrReplace means a second save with the same msgId
     * overwrites the first.
     */
    private void saveMessage(long msgId,String msgInput) {
        PersonDao personDao = DatabaseController.getDaoSession().getPersonDao();
        Person chatPartner = personDao.load(sReceiverID);

        Chat chat = new Chat();
        chat.setMessageID(msgId);
        chat.setFromID(myID);
        chat.setText(msgInput);
        chat.setToID(sReceiverID);
        chat.setPartner(sReceiverID);
        chat.setReadMsg(true);

        if(chatPartner != null) {
            chat.setFirstname(chatPartner.getFirstname());
            chat.setLastname(chatPartner.getLastname());
        } else {
            chat.setFirstname(mReceiverFirstName);
            chat.setLastname(mReceiverLastName);
        }

        Date nowDate = new Date();
        chat.setUnix_ts(nowDate.getTime());
        chat.setConvention_id(mGlobalPreferences.getCurrentConventionLong());

        mChatDao.insertOrReplace(chat);
    }

    /**
     * Builds a ChatDetailRequest whose callback reloads the stored conversation while the fragment
     * is active, and runs it on the pool. An interruption builds and runs a new request, replacing
     * mRequest. The static receiver id is read when the pool task runs, not when this method is
     * called.
     */
    private void sendBackendRequest() {
        Log.d(TAG, "sendBackendRequest");

        mRequest = new ChatDetailRequest(BaseRequest.eIndicator.full, "", true, 0.0f) {
            @Override
            protected void interrupted() {
                sendBackendRequest();
            }
        };

        mRequest.setCallback(new BaseRequest.Callback() {
            @Override
            public void callback() {
                if(sActive){
                    loadMessages();
                }
            }
        });
        // Execute request
        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mRequest.execute(sReceiverID);
            }
        });
    }

    /**
     * Marks only the newest message of the current conversation as read, writing to the database
     * only when it was unread; an empty conversation is left as is.
     */
    private void reloadAndUpdateLastMessage(){
        Log.d(TAG, "reloadAndUpdateLastMessage");

        List<Chat> messages = mChatQueries.getListOfMsgFromConversation(sReceiverID);

        if(messages.size() > 0){
            Chat lastMsg = messages.get(messages.size() - 1);

            if(lastMsg != null) {
                if(!lastMsg.getReadMsg()) {
                    lastMsg.setReadMsg(true);
                    mChatDao.update(lastMsg);
                }
            }
        }
    }


    // Loads existing message for recieverID from database and shows them in the fragment
    // Also updates read timestamp for chat in NotificationEntity
    private void loadMessages() {
        Log.d(TAG, "loadMessages");

        // A null id sends the user to ErrorFragment once; later calls on this instance then do
        // nothing.
        if(sReceiverID == null) {
            if(!mRedirect) {
                mRedirect = true;
                mViewController.changeFragment(new ErrorFragment(), false, false, false);
            }
        } else {
            // we have a sender id so lets get the chat messages
            List<Chat> messages = mChatQueries.getListOfMsgFromConversation(sReceiverID);
            Log.d(TAG, "loadMessages - messages.size(): " + messages.size());
            // A new adapter over the conversation replaces the previous one on every load.
            mAdapter = new ChatDetailAdapter(mActivity, messages, mReceiverFirstName, mReceiverLastName);

            mListView.setAdapter(mAdapter);

            // update chat notification read timestamp with the last message
            if(messages.size() > 0) {
                // Passes the last message's id as the chat notification read timestamp; with no
                // messages the timestamp is left unchanged.
                Long newTS = messages.get(messages.size() - 1).getMessageID();
                NotificationQueries.getInstance().setNotifcationReadTimestamp(newTS, NotificationConst.eNotificationType.CHAT);
            }

            // Scrolls 300 ms later, after the new adapter has been set.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToEnd();
                }
            }, 300);
        }
    }

    // Listens for incoming chat pushes and adds messages from the current partner to the list
    private void registerPushListener() {

        Log.d(TAG, "registerPushListener");

        // Register Broad Cast Receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentDefinitions.Chat.ACTION);
        // Unregisters a receiver left from an earlier start so only one stays registered for this
        // fragment.
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A push without chat_id gets a generated id instead of -1.
                long msgId = intent.getLongExtra("chat_id", -1);
                String message = intent.getStringExtra("message");
                String partnerId = intent.getStringExtra("from_id");

                if (msgId == -1) {
                    msgId = Utils.generateLong();
                }

                // Only pushes whose sender matches this instance's partner are shown; others, and
                // pushes lacking text or sender, are ignored.
                if (partnerId != null && message != null && partnerId.equals(getPartnerId())) {

                    // Keeps the text after the first ": " separator, e.g. "Anna: hi" becomes "hi";
                    // with "a: b: c" only "b" survives, and text without the separator is kept
                    // whole.
                    String[] arr = message.split(": ");
                    if (arr.length > 1) {
                        message = arr[1];
                    }

                    // Uses the receipt time on the device, not a time from the push.
                    addMessageToListView(message, partnerId, System.currentTimeMillis(), msgId);

                    // send back end request that we've received this message
                    sendPushRegisterRequest(partnerId);
                }
            }
        };

        // Register Receiver
        mActivity.registerReceiver(mReceiver, intentFilter);

    }

    /**
     * Fetches the partner's conversation straight away, not on the pool, then marks its newest
     * message read; an interruption repeats the call.
     */
    private void sendPushRegisterRequest(final String partnerId) {
        Log.d(TAG, "sendPushRegisterRequest");

        ChatDetailRequest req = new ChatDetailRequest(BaseRequest.eIndicator.full, "", true, 0.0f) {
            @Override
            protected void interrupted() {
                sendPushRegisterRequest(partnerId);
            }
        };
        req.setCallback(new BaseRequest.Callback() {
            @Override
            public void callback() {
                reloadAndUpdateLastMessage();
            }
        });
        req.execute(partnerId);
    }

    /**
     * Jumps to the last row of whatever adapter the list currently holds.
     */
    private void scrollToEnd() {
        mListView.setSelection(mListView.getCount() - 1);
    }

    /**
     * Appends a message to the current adapter only, not the database. The receiverID argument is
     * the sender: the partner for pushes, the own member id for sent messages. Same text from the
     * same sender within 1000 ms of the last accepted one is dropped; e.g. "hi" from X accepted at
     * 5000 is dropped again at 5600 but kept at 6200, since dropped copies do not move the
     * reference time.
     */
    private void addMessageToListView(String message, String receiverID, long timeReceived, long msgId){
        boolean isDuplicate = (timeReceived - mLastReceivedTime < 1000 && mLastReceivedMessage.equals(message) && mLastReceivedId.equals(receiverID));
        if(!isDuplicate) {
            mLastReceivedTime = timeReceived;
            mLastReceivedMessage = message;
            mLastReceivedId = receiverID;

            // Casts whatever adapter the list holds; loadMessages must have set one first.
            ChatDetailAdapter adapter = (ChatDetailAdapter)mListView.getAdapter();

            Chat detail = new Chat();
            detail.setMessageID(msgId);
            detail.setText(message);
            detail.setToID(myID);
            detail.setPartner(receiverID);
            detail.setFromID(receiverID);
            detail.setReadMsg(true);

            Date date = new Date();
            // The stored timestamp is the current time; timeReceived only feeds the duplicate
            // check.
            detail.setUnix_ts(date.getTime());
            adapter.addMsg(detail);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToEnd();
                }
            }, 300);
        }
    }

    /**
     * Posts the typed text under a generated id, shows it in the list at once, then clears the
     * input; the database write waits for the post callback.
     */
    private void sendMessageToBackend() {

        // Order of params is text, partner id, then the generated id as a string.
        String[] params = new String[3];

        long customMsgId = Utils.generateLong();

        String msgInput = mMessageInput.getText().toString();
        params[0] = msgInput;
        params[1] = sReceiverID;
        params[2] = String.valueOf(customMsgId);

        sendChatMessageRequest(params);

        addMessageToListView(mMessageInput.getText().toString(), mMyProfile.getMemberId(), System.currentTimeMillis(), customMsgId);

        mMessageInput.setText("");
    }

    /**
     * Posts the message; an interruption re-posts it with the same params, id included. The
     * callback reads a status string: "400" with views and listener present hides the input and
     * explains that the partner has disabled chat, "200" does nothing, and any other status shows
     * an error alert. Exceptions while reading the status are swallowed.
     */
    private void sendChatMessageRequest(final String[] params) {

        final String msgInput = params[0];

        final PostChatMessage req = new PostChatMessage(BaseRequest.eIndicator.notification, "", true, 0.0f) {
            @Override
            protected void interrupted() {
                sendChatMessageRequest(params);
            }
        };

        req.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                try {
                    // get() blocks until the request's result is ready, then the result is cast to
                    // a status string.
                    String status = (String) req.get();

                    if (status.equals("400") && mSendButton != null && mMessageInput != null && mReqResListener != null) {
                        mSendButton.setVisibility(View.GONE);
                        mMessageInput.setVisibility(View.GONE);
                        Utils.alert(L.get("features//chat//label//msg_other_disabled_chat"), L.get("generalui//button//btn_ok"), mReqResListener, mActivity);

                    } else if (status.equals("200") || status.equals("400")) {

                    } else {

                        if (mReqResListener != null) {
                            Utils.alert(L.get("generalui//alert//alerttitle//alert_title_error"), L.get("generalui//button//btn_ok"), mReqResListener, mActivity);
                        }
                    }
                } catch (Exception e) {
                }

                // Here params is the callback's argument, not the outer array; a string other than
                // "-1" becomes the id under which the text is saved before the adapter is
                // refreshed.
                if (params instanceof String && !(Long.valueOf((String) params) == -1)) {
                    saveMessage(Long.valueOf((String) params), msgInput);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        scrollToEnd();
                    }
                }
            }
        });

        req.execute(params);
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        // Redraws rows when a single image download finishes, only while the activity still
        // exists.
        if (mActivity != null && !mActivity.isDestroyed()) {
            if(type == EEventType.downloadSingleImage && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean initDeepLinkParams(String query) {
        // Expects at least three "/"-separated parts, taking the id from the second and the name
        // from the third; e.g. "x/42/Anna" sets id "42" and name "Anna", while "x/42" returns
        // false and sets nothing.
        boolean result = true;
        String[] params = query.split("/");

        if (params.length < 3) {
            result = false;
        } else {
            setReceiverID(params[1]);
            setReceiverName(params[2]);
        }

        return result;
    }

    // how does the fragment call itself
    @Override
    public String getName() { return mName; }
    @Override
    public void setName(String name) {
        mName = name;
    }


    @Override
    public void backButtonPressed() {

        // With an empty back stack, or when not opened from the overview, replaces the main view
        // with a new overview; otherwise leaves back handling to the activity.
        if(getFragmentManager().getBackStackEntryCount() == 0 || !mFromOverView){
            getFragmentManager().beginTransaction().replace(R.id.mainView, new ChatOverviewFragment()).commit();
        } else {
            mActivity.handleBackButton();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null id is saved; a missing key restores as null in onActivityCreated, and
        // loadMessages then redirects to the error screen.
        if(mReceiverID != null){
            outState.putString("receiverID", mReceiverID);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null){
            sReceiverID = savedInstanceState.getString("receiverID");
            mReceiverID = sReceiverID;
        }
    }

    /**
     * Re-enables the back button when the user confirms an alert from the message post.
     */
    private DialogInterface.OnClickListener mReqResListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            enableBackButton();
        }
    };
}
