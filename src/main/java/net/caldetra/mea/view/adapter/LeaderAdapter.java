/*
 * Specializes the persons list to the leader: refreshData rebuilds the list with at most one
 * person, the logged-in user's own record, and only when that profile is in the group with id 1.
 * getView keeps the parent's row and sets a click handler that opens that person's details
 * fragment.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;

@Deprecated
public class LeaderAdapter extends PersonsListViewAdapter {

    public LeaderAdapter(Activity activity, int layResId, FragmentManager fManager){
        super(activity, layResId, fManager, -1L, -1L);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        // Inflation and binding are the parent's; only the click handler is set here.
        View ret = super.getView(position, convertView, parent);

        LinearLayout listEntry = (LinearLayout) ret.findViewById(R.id.participandlistEntryLayout);

        listEntry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so the click opens whoever is at that
                // index in mPersonsList.
                PersonsDetailsFragment f = new PersonsDetailsFragment(mPersonsList.get(position).getID());
                f.setComingFromPersonsListTrue();
                // Replacing mainView and adding to the back stack lets Back return to this list.
                mFragmentManager.beginTransaction().replace(R.id.mainView, f).addToBackStack("PARTICIPANT_DETAIL").commit();
            }
        });

        return ret;
    }

    @Override
    public void refreshData(){
        mPersonDao = DatabaseController.getDaoSession().getPersonDao();
        mTagList = initTagsList();
        // A fresh list on each refresh, so it never holds more than one entry.
        mPersonsList = new ArrayList<>();
        MeaUserManager currentUserPreferences = MeaUserManager.getInstance();

        Profile currentProfile = null;
        if(SessionController.getInstance().getLoginData() != null) {
            currentProfile = SessionController.getInstance().getLoginData().getProfile();
        }

        // The lead group is identified by this fixed id.
        long leadGroupID = 1;
        if(currentUserPreferences.isInGroup(currentProfile, leadGroupID)) {
            mPersonsList.add(mPersonDao.load(currentProfile.getMemberId()));
            Log.d("LeaderAdapter", "User is Lead");
        }

        // The profile's search tags are read only when the user is logged in.
        if (mUserIsLoggedIn){
            mOwnSearchTags = currentProfile.getSearchTags();
        }
    }
}
