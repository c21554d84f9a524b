/*
 * Lists the user's chat conversations from the local database, with a spinner at start and a
 * placeholder text when there are none. onStart, given login data, binds the views and shows
 * stored conversations. It then asks the backend for the overview, and the request's callback
 * rebuilds the list from the database while the view exists. Every broadcast on the push action
 * triggers another backend reload. onDestroyView removes the network listener and the push
 * receiver and cancels the latest overview request.
 */
package net.caldetra.mea.view.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.ChatOverviewRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.ChatOverviewAdapter;

public class ChatOverviewFragment extends MeaFragment implements NetworkControllerListener {

    private static final String TAG = "ChatOverviewFragment";
    /**
     * Static, so the title set through setName is shared by every instance.
     */
    private static String mName;

    private ListView mChatListView;
    private TextView mNoChatText;
    private ProgressBar mSpinner;
    private BroadcastReceiver mReceiver;

    private ChatOverviewAdapter mAdapter;
    /**
     * Latest overview request; each reload replaces it, so onDestroyView cancels only the most
     * recent one.
     */
    private ChatOverviewRequest mChatOverViewRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.chat_overview, container, false);

        view.setBackgroundColor(mColors.getBackgroundColor());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");

        // Without login data nothing is bound or registered, and errorHandling runs instead.
        if (mSessionController.getLoginData() != null) {

            mPiwikTracker.trackScreenView("chat", null, mActivity.getApplicationContext());

            setTitle(mName);
            enableMenuButton();

            // Views are looked up before loadConversations, which needs the list, spinner and
            // placeholder.
            mNoChatText = (TextView) getView().findViewById(R.id.noChatText);
            mNoChatText.setTextColor(mColors.getLighterFontColor());
            mNoChatText.setText(L.get("features//chat//label//lbl_placeholder"));

            mChatListView = (ListView) getView().findViewById(R.id.chatListView);

            mChatListView.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
            mChatListView.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));

            enableSaveListViewPosition(mChatListView);

            mSpinner = (ProgressBar) getView().findViewById(R.id.progressSpinner);
            mSpinner.getIndeterminateDrawable().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            // The spinner stays visible until the first showList or showText call.
            mSpinner.setVisibility(View.VISIBLE);

            // Register to Listener and reload chat overview list
            registerPushListener();

            // Load chat conversations (if there are some)
            loadConversations();

            // Reload messages from backend
            reloadMessagesFromBackend();

            // Add network listener
            mNetworkController.addNetworkListener(this);
        } else {
            errorHandling();
        }
    }

    @Override
    public void onDestroyView() {

        Log.d(TAG, "onDestroyView");

        // Remove network listener
        mNetworkController.removeNetworkListener(this);

        // always unregister push listener
        if (mReceiver != null && !mActivity.isDestroyed()) {
            mActivity.unregisterReceiver(mReceiver);
        }
        // Cleared even when unregistering was skipped because the activity was already destroyed.
        mReceiver = null;

        // cancel async task if it exists
        if (mChatOverViewRequest != null) {
            mChatOverViewRequest.cancel(true);
        }

        super.onDestroyView();
    }

    /**
     * showText and showList both hide the spinner and then show either the placeholder or the
     * list, never both.
     */
    private void showText() {
        mSpinner.setVisibility(View.GONE);
        mNoChatText.setVisibility(View.VISIBLE);
        mChatListView.setVisibility(View.GONE);
    }

    private void showList() {
        mSpinner.setVisibility(View.GONE);
        mNoChatText.setVisibility(View.GONE);
        mChatListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        if (mActivity != null && !mActivity.isDestroyed()) {
            // Redraws rows after a single image download, only while the activity is alive.
            if (type == EEventType.downloadSingleImage && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getName() { return mName; }
    @Override
    public void setName(String name) { mName = name; }

    // Requests the list of all conversations you have started to load
    // This callback reloads the UI when a new / changed chat message is in the database
    private void reloadMessagesFromBackend(){
        // An interruption starts the whole reload again, replacing the stored request.
        mChatOverViewRequest = new ChatOverviewRequest(BaseRequest.eIndicator.notification, "", true, 0.0f)
        {
            @Override
            protected void interrupted() {
                reloadMessagesFromBackend();
            }
        };

        mChatOverViewRequest.setCallback(new BaseRequest.Callback() {
            @Override
            public void callback() {
                // check again if view still exists then do something with it
                if(getView() != null){
                    loadConversations();
                }
            }
        });

        // Runs with no arguments; only the callback touches the UI.
        mChatOverViewRequest.execute();
    }

    private void loadConversations() {
        // Rebuilds the adapter from the database on every call, handing it the fragment manager.
        mAdapter = new ChatOverviewAdapter(mActivity, R.layout.item_chat, getFragmentManager(), ChatQueries.getInstance().getChatOverview());
        mAdapter.setBackgroundColor(mColors.getLighterBackgroundColor());
        mAdapter.notifyDataSetChanged();
        mChatListView.setAdapter(mAdapter);

        // An empty overview shows the placeholder instead of the list.
        if (mAdapter.getCount() > 0) showList();
        else showText();
    }

    // Listen to all pushers -> in case new chat message arrives
    private void registerPushListener() {
        // Register Broadcast Receiver
        IntentFilter intentFilter = new IntentFilter();
        // Every push broadcast reloads, whatever its content.
        intentFilter.addAction(IntentDefinitions.Push.ACTION);
        // Drops a receiver from an earlier start, so each push triggers one reload rather than
        // several.
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadMessagesFromBackend();
            }
        };

        // Register Receiver
        mActivity.registerReceiver(mReceiver, intentFilter);
    }
}
