/*
 * Base for query helpers: it holds the DAO session and global preferences and works out which user
 * groups the logged-in user belongs to. A group counts if it is listed in the login profile or is
 * reached by walking parent links upward through the group-in-group relation table, recursively.
 * Results come back as strings for SQL arguments, as a comma-joined string, or as longs. The lists
 * are rebuilt under a lock on each call.
 */
package net.caldetra.mea.database.customQueries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.GroupIsInGroup;
import net.caldetra.mea.model.greenDao.GroupIsInGroupDao;
import net.caldetra.mea.settings.GlobalPreferences;

public class BaseQueries {

    private static final String TAG = BaseQueries.class.getSimpleName();

    /**
     * Instance lists that hold the last computed groups. Each also serves as the lock for the
     * method that fills it, and that method returns the list itself rather than a copy.
     */
    private List<String> sUserGroups = new ArrayList<>();
    private List<Long> sUserGroupsLong = new ArrayList<>();

    protected DaoSession mDaoSession;
    protected GlobalPreferences mGlobalPrefs;

    public BaseQueries(){
        mDaoSession = DatabaseController.getDaoSession();
        mGlobalPrefs = GlobalPreferences.getInstance();
    }

    /**
     * Returns the direct children of the given group only; the contains check drops repeated child
     * ids.
     */
    protected List<Long> getChildGroup(long id) {
        List<Long> childGroup = new ArrayList<>();

        List<GroupIsInGroup> list = mDaoSession.getGroupIsInGroupDao().queryBuilder()
                .where(GroupIsInGroupDao.Properties.ParentID.eq(id))
                .build()
                .list();

        for (GroupIsInGroup g : list) {
            if (!childGroup.contains(g.getGroupID())) {
                childGroup.add(g.getGroupID());
            }
        }

        return childGroup;
    }

    /*
    *   Returns the user groups as a comma separated list, "0" if there are none
    * */
    protected String getUserGroupsForQueries(){
        List<String> groupStrings = new ArrayList<>();
        groupStrings.addAll(getUserGroupsString());
        StringBuilder getGroupsString = new StringBuilder();

        if (groupStrings.size() == 0){
            groupStrings.add("0");
        }
        // Joins with commas and no trailing comma; for example, groups "4" and "9" give "4,9".
        for (int i = 0; i < groupStrings.size(); i++) {
            getGroupsString.append(groupStrings.get(i));
            if (i< groupStrings.size() - 1){
                getGroupsString.append(",");
            }

        }

        return getGroupsString.toString();
    }

    public List<String> getUserGroupsString() {
        synchronized (sUserGroups) {
            // The list is emptied first, so the groups are recomputed from the current session on
            // every call. When nobody is logged in, the list comes back empty.
            sUserGroups.clear();
            if (sUserGroups.isEmpty()) {
                if (SessionController.getInstance().isLoggedIn()) {

                    Profile profile = SessionController.getInstance().getLoginData().getProfile();

                    // The profile's own groups go in first, then each parent found by the
                    // recursive walk. For example, if 7 has parent 3 and 3 has parent 1, profile
                    // group 7 yields 7, 3 and 1.
                    sUserGroups.addAll(profile.getGroups());
                    List<GroupIsInGroup> testList = getGroupsFromGroupsSoundaBitSillyButWorks(profile.getGroups());

                    for (GroupIsInGroup g : testList) {
                        sUserGroups.add(String.valueOf(g.getParentID()));
                    }

                    // Passing through a HashSet removes duplicates from groups reached by several
                    // paths but loses the insertion order.
                    Set<String> s = new HashSet<>(sUserGroups);
                    sUserGroups.clear();
                    sUserGroups.addAll(s);


                }
            }

            return sUserGroups;
        }
    }

    // collects the group relations of the given groups and, recursively, of all their parents
    private List<GroupIsInGroup> getGroupsFromGroupsSoundaBitSillyButWorks(List<String> groupsToQuery) {
        // Each relation with a parent starts another query for that parent's own links. The walk
        // ends only if the parent links form no cycle.
        List<GroupIsInGroup> groupTree = new ArrayList<>();
        List<GroupIsInGroup> result = new ArrayList<>();

        List<GroupIsInGroup> list = mDaoSession.getGroupIsInGroupDao().queryBuilder()
                .where(GroupIsInGroupDao.Properties.GroupID.in(groupsToQuery))
                .build()
                .list();

        for (GroupIsInGroup g : list) {
            if (g.getParentID() != null) {
                groupTree.addAll(getGroupsFromGroupsSoundaBitSillyButWorks(Arrays.asList(String.valueOf(g.getParentID()))));
            }
        }

        result.addAll(list);
        result.addAll(groupTree);

        return result;
    }

    public List<Long> getUserGroupsLong() {
        synchronized (sUserGroupsLong) {
            sUserGroupsLong.clear();
            if (!SessionController.getInstance().isLoggedIn()) {
                return sUserGroupsLong;
            }
            if (!sUserGroupsLong.isEmpty()) {
                return sUserGroupsLong;
            }

            Profile profile = SessionController.getInstance().getLoginData().getProfile();

            for (String g : profile.getGroups()) {
                // Long.valueOf throws NumberFormatException if a profile group is not a decimal
                // number.
                sUserGroupsLong.add(Long.valueOf(g));
            }

            List<GroupIsInGroup> testList = getGroupsFromGroupsSoundaBitSillyButWorks(profile.getGroups());

            for (GroupIsInGroup g : testList) {
                sUserGroupsLong.add(g.getParentID());
            }

            // Removes duplicates, for example a parent shared by two profile groups, and loses the
            // order in the same way as the string version.
            Set<Long> s = new HashSet<>(sUserGroupsLong);
            sUserGroupsLong.clear();
            sUserGroupsLong.addAll(s);

            return sUserGroupsLong;
        }
    }
}
