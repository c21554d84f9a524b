/*
 * Shows the quiz list in a ListView backed by QuizListViewAdapter and can open one quiz chosen by
 * a deep link. initDeepLinkParams stores the quiz ID, and onStart builds a fresh adapter, sends a
 * request for that ID and then clears it, so the request runs only once. onDestroyView removes the
 * adapter's notification-button listener.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.caldetra.mea.R;
import net.caldetra.mea.view.adapter.QuizListViewAdapter;

public class QuizOverviewFragment extends MeaFragment {
    private static String TAG = QuizOverviewFragment.class.getSimpleName();
    private View mLayout;
    private QuizListViewAdapter adapter;
    private Long deeplinkQuizId = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.quiz_overview_fragment, container, false);

        // Set background color
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitle("Quiz \u00dcbersicht");

        // A new adapter is built on every start, and it is the one whose listener onDestroyView
        // removes.
        adapter = new QuizListViewAdapter(mActivity);
        final ListView listView = (ListView) mLayout.findViewById(R.id.quizListView);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);

        if(deeplinkQuizId != null) {
            adapter.sendQuizRequest(deeplinkQuizId);
            deeplinkQuizId = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        enableMenuButton();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {
    }

    @Override
    public void onDestroyView() {
        adapter.removeNotificationBtnListener();
        super.onDestroyView();
    }

    @Override
    public boolean initDeepLinkParams(String query) {
        if (query.contains("/")) {
            // For the query "quiz/5", split("/")[1] is "5", which is stored as 5L until the next
            // onStart uses it.
            deeplinkQuizId = Long.parseLong(query.split("/")[1]);
        }
        return super.initDeepLinkParams(query);
    }
}
