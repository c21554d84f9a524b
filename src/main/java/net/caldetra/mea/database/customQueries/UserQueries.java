/*
 * Provides lookups about the logged-in user and wipes locally stored personal data.
 * getUserGroupIds resolves the groups of the current profile plus their direct child groups.
 * deleteAllUserData calls the reset method of each content query class in turn.
 */
package net.caldetra.mea.database.customQueries;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.GroupIsInGroup;
import net.caldetra.mea.model.greenDao.GroupIsInGroupDao;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.UserGroup;
import net.caldetra.mea.model.greenDao.UserGroupDao;

import org.greenrobot.greendao.query.QueryBuilder;

public class UserQueries extends BaseQueries {


    private static final String TAG = "UserQueries";
    private static UserQueries sInstance;

    private PersonDao mPersonDao;
    private PersonHasTagsDao mPersonHasTagsDao;
    private ConventionProfileDao mConventionProfileDao;

    public static UserQueries getInstance(){
        if(sInstance == null){
            sInstance = new UserQueries();
        }

        return sInstance;
    }

    public UserQueries(){
        mPersonDao = mDaoSession.getPersonDao();
        mPersonHasTagsDao = mDaoSession.getPersonHasTagsDao();
        mConventionProfileDao = mDaoSession.getConventionProfileDao();

    }

    /**
     * Needs a logged-in session with a profile. It keeps only the profile group ids that exist in
     * the UserGroup table, then adds the children listed in GroupIsInGroup for those parents,
     * following just one level of nesting.
     */
    @Deprecated
    public List<Long> getUserGroupIds(){
        Profile currentProfile = SessionController.getInstance().getLoginData().getProfile();

        QueryBuilder<UserGroup> userGroupQuery = mDaoSession.getUserGroupDao().queryBuilder();
        userGroupQuery.where(
                UserGroupDao.Properties.Id.in(currentProfile.getGroups())
        );

        List<UserGroup> userGroupList = userGroupQuery.build().list();

        List<Long> userGroupIds = new ArrayList<>();

        for(UserGroup current: userGroupList){
            userGroupIds.add(current.getId());
        }

        List<GroupIsInGroup> GroupIsInGroupList = mDaoSession.getGroupIsInGroupDao().queryBuilder()
                .where(GroupIsInGroupDao.Properties.ParentID.in(userGroupIds))
                .build().list();

        for(GroupIsInGroup current : GroupIsInGroupList){
            userGroupIds.add(current.getGroupID());
        }

        return userGroupIds;
    }

    /**
     * Delegates to the helper inherited from BaseQueries, the same text that the quiz query
     * splices into its IN list.
     */
    public String getUserGroupsAsString(){
        return getUserGroupsForQueries();
    }

    /**
     * Resets planner blocks, favourites, read news, notes, location visits and quiz results. The
     * quiz reset used here covers every convention, not only the current one.
     */
    public void deleteAllUserData(){
        BlockQueries.getInstance().resetAllMyPlannerBlocks();
        ExhibitorQueries.getsInstance().resetAllMyExhibitorFavs();
        new PersonQueries().resetMyPersonFavs();
        NewsQueries.getInstance().resetAllNewsFavsAndRead();
        NoteQueries.getInstance().resetAllMyNotes();
        LocationsQueries.getInstance().resetAllMyLocationVisits();
        QuizQueries.getInstance().resetAllQuizUserdata();
    }

}
