/*
 * Builds the slide-out menu from the database menu rows of the current convention and keeps one
 * shared instance of it. setupMenu either waits until the view exists (mSetupPending, attaching
 * the fragment to the menu container when it is not yet added) or calls buildMenu, which fills the
 * container with entries, folders, images and dividers, then the profile header and the counters,
 * and finally informs the registered MenuSetupNotifiers. The static sMenuCreated and sMenuFor
 * record whether a menu was built and for which convention and user, so checkMenuCreated can tell
 * when it is out of date. Entries given click listeners through the SubMenuListener methods are
 * collected in mEntries; the counter and highlight code later walk them by each view's [kind, key]
 * tag. Updates that may come from background threads are posted with runOnUiThread.
 */
package net.caldetra.mea.view.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.database.customQueries.MyPlanerQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NoteQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.menu.MenuScrollAniNotifier;
import net.caldetra.mea.interfaces.menu.MenuSetupNotifier;
import net.caldetra.mea.interfaces.menu.SubMenuListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.customViews.MeaMenuFolder;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

/**
 * Slide out menu of the MainActivity: profile header and the menu entries of the current convention
 */
public class MainMenuFragment extends Fragment implements SubMenuListener, MenuScrollAniNotifier {

    private static final String TAG = "MainMenuFragment";
    /**
     * First element of an entry's tag list: "parent" marks a top-level entry, "child" a submenu
     * entry. resetActiveEntry picks the background color by it, and only "parent" entries get
     * counters here.
     */
    private static final String TAG_PARENT = "parent";
    private static final String TAG_CHILD = "child";
    /**
     * Parent id passed to MenuQueries.getMenu to read the top-level rows.
     */
    private static final long NO_PARENT = -1;

    /**
     * Single shared menu, created by getInstance and dropped by reset.
     */
    private static MainMenuFragment sInstance;
    /**
     * True after a buildMenu that finished without an exception; cleared by reset and resetMenu.
     */
    private static boolean sMenuCreated = false;
    // the event and the user the menu was built for
    private static String sMenuFor;
    /**
     * Shared by all instances and kept by reset. It is copied before each round of callbacks, so a
     * notifier may add or remove itself while it is being called.
     */
    private static final List<MenuSetupNotifier> sMenuSetupNotifiers = new ArrayList<>();

    private MeaColor mColors = MeaColor.getInstance();
    private LayoutInflater mLayoutInflater;
    private View mMenuLayout;
    private ScrollView mScrollView;
    private LinearLayout mMenuItemContainer;
    private View mProfileLayout;

    /**
     * True from the start of setupMenu until buildMenu ends, including while setup waits for the
     * view; updateMenu does nothing while it is set.
     */
    private boolean mMenuSetupRunning = false;
    /**
     * A setup was asked for before the view existed; onViewCreated runs it then.
     */
    private boolean mSetupPending = false;
    /**
     * Set by setUpdateWaitingFlag and cleared by buildMenu, so updateMenu only rebuilds after the
     * data was marked as changed.
     */
    private boolean mUpdateWaiting = false;

    /**
     * All folders of the built menu, used to close the other folders and to update their counters.
     */
    private List<MeaMenuFolder> mFolders = new ArrayList<>();
    /**
     * Views that got a click listener through a SubMenuListener method; these carry the tags read
     * by setActiveStateForEntry and updateMenuCounter.
     */
    private List<View> mEntries = new ArrayList<>();
    /**
     * Entries currently drawn highlighted, so resetActiveEntry can restore exactly these.
     */
    private List<View> mActiveEntries = new ArrayList<>();

    /********************************
                 static
     ********************************/

    public static MainMenuFragment getInstance() {
        // Created lazily on the first call after start or after reset.
        if (sInstance == null) {
            sInstance = new MainMenuFragment();
        }
        return sInstance;
    }

    /**
     * True once getInstance has been called since the last reset.
     */
    public static boolean isMainMenuFragmentInitialized() {
        return sInstance != null;
    }

    /**
     * @return true if the menu is built, and for the current event and user
     */
    public static boolean checkMenuCreated() {
        // Compares the stored owner with the current one: convention "12" with logged-in member
        // "345" gives "12/345", logged out gives "12/". A change of convention or user makes this
        // false although sMenuCreated is still true.
        return sMenuCreated && menuFor().equals(sMenuFor);
    }

    private static String menuFor() {
        SessionController session = SessionController.getInstance();
        return GlobalPreferences.getInstance().getCurrentConventionString() + "/" + (session.isLoggedIn() ? session.getLoginData().getProfile().getMemberId() : "");
    }

    public static void addMenuNotifier(MenuSetupNotifier notifier) {
        // Registering the same notifier twice keeps one entry, so it is called once per setup.
        if (!sMenuSetupNotifiers.contains(notifier)) {
            sMenuSetupNotifiers.add(notifier);
        }
    }

    public static void removeMenuNotifier(MenuSetupNotifier notifier) {
        sMenuSetupNotifiers.remove(notifier);
    }

    public static void clearMenuNotifiers() {
        sMenuSetupNotifiers.clear();
    }

    /**
     * drops the menu instance: the next getInstance() creates a new menu that has to be set up again
     */
    public static void reset() {
        // Notifiers stay registered, so they also hear about the new menu's setup.
        sInstance = null;
        sMenuCreated = false;
    }

    /********************************
                lifecycle
     ********************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Kept for inflating entries and dividers later in buildMenu.
        mLayoutInflater = inflater;
        mMenuLayout = inflater.inflate(R.layout.main_menu_fragment, container, false);
        mScrollView = (ScrollView) mMenuLayout.findViewById(R.id.mainMenuScrollView);
        mMenuItemContainer = (LinearLayout) mMenuLayout.findViewById(R.id.mainMenuItemContainer);
        mProfileLayout = mMenuLayout.findViewById(R.id.mainMenuProfileLayout);
        // The header stays hidden until updateProfileInformation finds a logged-in user with a
        // profile.
        mProfileLayout.setVisibility(View.GONE);
        mMenuLayout.setBackgroundColor(mColors.getMenuBackgroundColor());
        return mMenuLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // a setup requested before the view existed is done now
        if (mSetupPending || sMenuCreated) {
            // Also rebuilds a menu that existed before, since onDestroyView cleared the entry
            // lists and views.
            setupMenu();
        }
    }

    @Override
    public void onDestroyView() {
        // The view references are dropped; the update methods check mMenuItemContainer or
        // mProfileLayout for null and do nothing until a new view exists.
        mMenuLayout = null;
        mScrollView = null;
        mMenuItemContainer = null;
        mProfileLayout = null;
        mFolders.clear();
        mEntries.clear();
        mActiveEntries.clear();
        super.onDestroyView();
    }

    /********************************
                  setup
     ********************************/

    /**
     * builds the menu of the current convention and informs the MenuSetupNotifiers
     */
    public void setupMenu() {
        Log.d(TAG, "setupMenu");
        // Without a current convention there are no rows to read, so the notifiers get an error at
        // once.
        if (GlobalPreferences.getInstance().getCurrentConventionLong() == null) {
            notifyMenuSetupError();
            return;
        }
        // Set before the view check, so isMenuSetupRunning reports true while setup waits for
        // onViewCreated as well.
        mMenuSetupRunning = true;

        if (mMenuItemContainer == null) {
            // the menu is built as soon as its view exists
            mSetupPending = true;
            BasicActivity activity = Controller.getInstance().getCurrentActivity();
            // Attaches itself only when it is not yet added to a fragment manager and the current
            // activity has a menu container; otherwise it waits until it is attached elsewhere.
            if (getFragmentManager() == null && activity != null && activity.findViewById(R.id.menuContainer) != null) {
                ViewController.performFragmentTransaction(activity.getSupportFragmentManager().beginTransaction().replace(R.id.menuContainer, this));
            }
            return;
        }
        mSetupPending = false;

        // An exception ends setup with the error callbacks and leaves sMenuCreated as it was.
        try {
            buildMenu();
        } catch (Exception e) {
            Log.e(TAG, "error during menu setup: " + e.getMessage());
            mMenuSetupRunning = false;
            notifyMenuSetupError();
            return;
        }
        sMenuCreated = true;
        mMenuSetupRunning = false;

        // Notifiers are only told after sMenuCreated is true, so a checkMenuCreated call from a
        // callback sees the new menu.
        for (MenuSetupNotifier notifier : new ArrayList<>(sMenuSetupNotifiers)) {
            notifier.menuIsCreated();
        }
    }

    public boolean isMenuSetupRunning() {
        return mMenuSetupRunning;
    }

    /**
     * removes all menu entries; the menu has to be set up again
     */
    public void resetMenu() {
        Log.d(TAG, "resetMenu");
        // Clears every flag so the next setupMenu starts from the beginning; the shared instance
        // and its notifiers stay.
        mMenuSetupRunning = false;
        mSetupPending = false;
        mUpdateWaiting = false;
        sMenuCreated = false;
        mFolders.clear();
        mEntries.clear();
        mActiveEntries.clear();
        // Without a view there is nothing to remove; the lists are cleared either way.
        if (mMenuItemContainer != null) {
            mMenuItemContainer.removeAllViews();
            mProfileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * marks that the menu data changed, the next updateMenu() rebuilds the menu
     */
    public void setUpdateWaitingFlag() {
        mUpdateWaiting = true;
    }

    /**
     * rebuilds a created menu from the database if an update is waiting
     */
    public void updateMenu() {
        // Skipped when nothing is waiting, a setup is running, no menu was built yet or the view
        // is gone; in those cases mUpdateWaiting stays set. An exception is only logged and leaves
        // the menu as far as it was rebuilt.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mUpdateWaiting || mMenuSetupRunning || !sMenuCreated || mMenuItemContainer == null) {
                    return;
                }
                try {
                    buildMenu();
                } catch (Exception e) {
                    Log.e(TAG, "error during menu update: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the top-level rows of the current convention. A row with child rows becomes a folder
     * whatever its type; other rows are built by type, and unknown types are skipped. Each added
     * view is followed by a divider, then come the event-list entry, the profile header and the
     * counters.
     */
    private void buildMenu() {
        Long conventionId = GlobalPreferences.getInstance().getCurrentConventionLong();

        // the menu is read from the database now, a waiting update is done with it
        mUpdateWaiting = false;
        // Records the convention and user this menu belongs to, for checkMenuCreated.
        sMenuFor = menuFor();
        mMenuLayout.setBackgroundColor(mColors.getMenuBackgroundColor());
        mMenuItemContainer.removeAllViews();
        mFolders.clear();
        mEntries.clear();
        mActiveEntries.clear();

        for (MenuItems item : MenuQueries.getInstance().getMenu(conventionId, NO_PARENT)) {
            View entry = null;

            // One extra query per top-level row, only to learn whether it has children.
            if (!MenuQueries.getInstance().getMenu(conventionId, item.getMenuItemId()).isEmpty()) {
                entry = createFolder(item);
            } else {
                switch (item.getType()) {
                    case "feature":
                        entry = createEntry(item);
                        setClickListenerForStaticPage(entry, item.getType(), item.getKey(), item.getLabel(), null);
                        break;
                    case "page":
                        entry = createEntry(item);
                        setClickListenerForGenericPage(entry, item.getKey());
                        break;
                    case "link":
                        entry = createEntry(item);
                        // The session flag is the string "yes" turned into a boolean, while extern
                        // is passed on as a string.
                        setClickListenerForLink(entry, item.getUrl(), item.getExtern(), "yes".equals(item.getSession()), false);
                        break;
                    case "person_list":
                    case "wall_of_idea":
                    case "voting":
                        entry = createEntry(item);
                        // These types pass their related id to the fragment factory; "feature"
                        // entries pass null.
                        setClickListenerForStaticPage(entry, item.getType(), item.getKey(), item.getLabel(), item.getRelatedId());
                        break;
                    case "image":
                        entry = createImage(item);
                        break;
                    default:
                        break;
                }
            }

            if (entry != null) {
                mMenuItemContainer.addView(entry);
                View divider = mLayoutInflater.inflate(R.layout.menu_item_group_divider, mMenuItemContainer, false);
                divider.setBackgroundColor(mColors.getMenuDividerColor());
                mMenuItemContainer.addView(divider);
            }
        }

        if (!GlobalPreferences.getInstance().isSingleEvent()) {
            // the app serves several events: the way back to their list, as the dashboard goes there
            MenuItems conventionList = new MenuItems();
            conventionList.setKey("convention-list");
            conventionList.setLabel(L.get("generalui//button//btn_to_conventionlist"));
            View entry = createEntry(conventionList);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the event: the menu flag of the current fragment is reset and the
                    // current convention cleared before the event list is shown, so the next
                    // chosen event gets its own menu.
                    ViewController.getCurrentFragment().resetMenuCreatedFlag();
                    GlobalPreferences.getInstance().setCurrentConvention("");
                    L.resetLocalization();
                    ViewController.changeFragment(new ConventionFragment(), false, false, true);
                }
            });
            // Added without a divider and not through a SubMenuListener method, so it is not in
            // mEntries and gets neither counter nor highlight.
            mMenuItemContainer.addView(entry);
        }

        updateProfileInformation();
        updateMenuCounter();
    }

    /**
     * Builds a single-line entry whose label is cut with an ellipsis. The icon is a hexadecimal
     * character code shown as text, e.g. "41" gives 65 and the character "A". A string that is not
     * hexadecimal throws from parseInt, which the callers of buildMenu catch.
     */
    private View createEntry(MenuItems item) {
        View entry = mLayoutInflater.inflate(R.layout.menu_item, mMenuItemContainer, false);
        entry.setBackgroundColor(mColors.getMenuBackgroundColor());

        TextView label = (TextView) entry.findViewById(R.id.menuItemText);
        label.setTextColor(mColors.getMenuTextColor());
        label.setText(item.getLabel());
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);

        MeaMenuIconTextView icon = (MeaMenuIconTextView) entry.findViewById(R.id.menuItemImage);
        if (item.getIcon() != null && !item.getIcon().isEmpty()) {
            Integer val = Integer.parseInt(item.getIcon(), 16);
            icon.setText(String.valueOf((char) val.intValue()));
            icon.setTextColor(mColors.getMenuTextColor());
        } else {
            // INVISIBLE keeps the icon's space, so the label sits where it does in entries that
            // have an icon.
            icon.setVisibility(View.INVISIBLE);
        }

        List<String> customTag = new ArrayList<>();
        customTag.add(TAG_PARENT);
        customTag.add(item.getKey());
        // Tag ["parent", key], read by the highlight and counter code.
        entry.setTag(customTag);
        return entry;
    }

    private View createFolder(MenuItems item) {
        // Folder with its own layout; the menu is passed in and later also given to showSubMenu.
        final MeaMenuFolder folder = new MeaMenuFolder(getActivity(), item.getMenuItemId(), this) {
            @Override
            public void inflateLayout(Context context) {
                LayoutInflater.from(context).inflate(R.layout.menu_folder, this, true);
            }
        };
        folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while any folder is opening or closing.
                if (MeaMenuFolder.isExpanding() || MeaMenuFolder.isCollapsing()) {
                    return;
                }
                if (folder.showsSubmenu()) {
                    folder.closeSubMenu(null);
                } else {
                    // Only one folder is open at a time: opening one closes every other open
                    // folder.
                    for (MeaMenuFolder other : mFolders) {
                        if (other != folder && other.showsSubmenu()) {
                            other.closeSubMenu(null);
                        }
                    }
                    folder.showSubMenu(MainMenuFragment.this, null);
                }
            }
        });
        mFolders.add(folder);
        return folder;
    }

    /**
     * Banner of full width whose height follows the image's aspect ratio. Only a banner with a URL
     * gets a click listener, and only then is it added to mEntries.
     */
    private View createImage(final MenuItems item) {
        ImageView banner = new ImageView(getActivity());
        banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        banner.setAdjustViewBounds(true);
        Glide.with(this).load("https://media-host.example" + item.getSrc()).into(banner);

        List<String> customTag = new ArrayList<>();
        customTag.add(TAG_PARENT);
        customTag.add(item.getKey());
        banner.setTag(customTag);
        if (item.getUrl() != null && !item.getUrl().isEmpty()) {
            setClickListenerForLink(banner, item.getUrl(), item.getExtern(), "yes".equals(item.getSession()), false);
        }
        return banner;
    }

    private void notifyMenuSetupError() {
        for (MenuSetupNotifier notifier : new ArrayList<>(sMenuSetupNotifiers)) {
            notifier.menuSetupError();
        }
    }

    /********************************
            SubMenuListener
     ********************************/

    @Override
    public void setClickListenerForLink(View itemView, final String link, final String extern, final boolean session, boolean isInternal) {
        mEntries.add(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewController.closeMenu();
                ViewController.changeFragment(link, "yes".equals(extern), session, true);
            }
        });
    }

    @Override
    public void setClickListenerForStaticPage(View itemView, final String type, final String key, final String title, final Object relatedId) {
        mEntries.add(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeaFragment fragment = ViewController.fragmentFactory(type, key, title, (Long) relatedId, true);
                if (fragment == null) {
                    ViewController.closeMenu();
                    if (key.equals("profile")) {
                        // the profile is a modal over the current screen, as its deep link opens it
                        ViewController.deepLinkNavigation(key);
                    } else {
                        Log.e(TAG, "no fragment for menu entry " + type + " " + key);
                    }
                    return;
                }
                resetActiveEntry();
                setActiveState(v);
                // the map has a back button instead of the menu: it goes over the current screen, as the content pages open it
                ViewController.changeFragment(fragment, fragment instanceof MapFragment, false, true);
            }
        });
    }

    @Override
    public void setClickListenerForGenericPage(View itemView, final String genericPageId) {
        mEntries.add(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetActiveEntry();
                setActiveState(v);
                ViewController.changeFragment(new GenericCustomPageFragment(genericPageId), false, false, true);
            }
        });
    }

    /********************************
            MenuScrollAniNotifier
     ********************************/

    /**
     * scrolls an opened folder into sight once its opening animation (duration in ms) has finished
     */
    @Override
    public void scrollTo(int duration, final MeaMenuFolder meaMenuFolder) {
        if (mScrollView == null) {
            return;
        }
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view can be destroyed during the delay, so the null check is repeated.
                if (mScrollView != null && meaMenuFolder.getBottom() > mScrollView.getScrollY() + mScrollView.getHeight()) {
                    mScrollView.smoothScrollTo(0, Math.min(meaMenuFolder.getTop(), meaMenuFolder.getBottom() - mScrollView.getHeight()));
                }
            }
        }, duration);
    }

    /********************************
              active entry
     ********************************/

    public void setActiveStateForEntry(String key) {
        for (View entry : mEntries) {
            if (key.equals(((List<String>) entry.getTag()).get(1))) {
                setActiveState(entry);
            }
        }
    }

    /**
     * Restores each highlighted entry by its tag kind: submenu entries get the drop-down
     * background, the others the menu background, and all get the normal text color.
     */
    public void resetActiveEntry() {
        for (View entry : mActiveEntries) {
            if (TAG_CHILD.equals(((List<String>) entry.getTag()).get(0))) {
                entry.setBackgroundColor(mColors.getMenuDropDownBgColor());
            } else {
                entry.setBackgroundColor(mColors.getMenuBackgroundColor());
            }
            setEntryTextColor(entry, mColors.getMenuTextColor());
        }
        mActiveEntries.clear();
    }

    private void setActiveState(View entry) {
        // Image banners are never highlighted and never enter mActiveEntries.
        if (entry instanceof ImageView) {
            return;
        }
        entry.setBackgroundColor(mColors.getMenuActiveBgColor());
        setEntryTextColor(entry, mColors.getMenuActiveTextColor());
        mActiveEntries.add(entry);
    }

    /**
     * Both ids are looked up with null checks, as not every entry view has a label or an icon.
     */
    private void setEntryTextColor(View entry, int color) {
        TextView label = (TextView) entry.findViewById(R.id.menuItemText);
        if (label != null) {
            label.setTextColor(color);
        }
        TextView icon = (TextView) entry.findViewById(R.id.menuItemImage);
        if (icon != null) {
            icon.setTextColor(color);
        }
    }

    /********************************
                counters
     ********************************/

    /**
     * updates the counters of news, notes, planner, chat and notification center entries
     */
    public void updateMenuCounter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the counters count the current event's entries: there are none without one
                if (mMenuItemContainer == null || GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
                    return;
                }
                for (MeaMenuFolder folder : mFolders) {
                    folder.counterUpdate();
                }
                for (View entry : mEntries) {
                    List<String> customTag = (List<String>) entry.getTag();
                    if (TAG_PARENT.equals(customTag.get(0)) && customTag.get(1) != null) {
                        updateEntryCounter(entry, customTag.get(1));
                    }
                }
            }
        });
    }

    /**
     * Each known key has its own count source; any other key returns before the counter is styled.
     * A count above 0 is shown as a number, 0 or less hides the badge with INVISIBLE so the row
     * keeps its layout.
     */
    private void updateEntryCounter(View entry, String key) {
        TextView counter = (TextView) entry.findViewById(R.id.menuItemCounter);
        if (counter == null) {
            return;
        }
        int count;
        switch (key) {
            case "news":
                count = NewsQueries.getInstance().getUnreadMessages();
                break;
            case "notes":
                count = NoteQueries.getInstance().getNoteCount();
                break;
            case "planner":
                count = MyPlanerQueries.getInstance().getMyPlanerCount();
                break;
            case "chat":
                count = ChatQueries.getInstance().getUnreadMsgCountForMenu();
                break;
            case "notification-center":
                count = NotificationQueries.getInstance().getNotificationCounter();
                break;
            default:
                return;
        }
        counter.setTextColor(mColors.getCorporateContrastColor());
        counter.getBackground().setColorFilter(mColors.getMenuIndicatorColor(), PorterDuff.Mode.SRC_ATOP);
        if (count > 0) {
            counter.setText(String.valueOf(count));
            counter.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.INVISIBLE);
        }
    }

    /********************************
                 profile
     ********************************/

    /**
     * shows name, photo and (with ranking enabled) points and rank of the logged in user at the top of the menu
     */
    public void updateProfileInformation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No header without a view; without a logged-in user with a profile it is hidden.
                if (mProfileLayout == null) {
                    return;
                }
                if (!SessionController.getInstance().isLoggedIn() || SessionController.getInstance().getLoginData().getProfile() == null) {
                    mProfileLayout.setVisibility(View.GONE);
                    return;
                }
                Profile profile = SessionController.getInstance().getLoginData().getProfile();

                mProfileLayout.setVisibility(View.VISIBLE);
                mProfileLayout.setBackgroundColor(mColors.getMenuBackgroundColor());
                mProfileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewController.closeMenu();
                        // The profile opens as an added fragment after the menu is closed.
                        ViewController.addFragment(new ProfileControllerFragment(EProfileViewType.profile_convention), true, true, true);
                    }
                });

                TextView name = (TextView) mProfileLayout.findViewById(R.id.mainMenuProfileName);
                name.setTextColor(mColors.getMenuTextColor());
                name.setText(profile.getFirstName() + " " + profile.getLastName());

                RoundedImageViewGlide photo = (RoundedImageViewGlide) mProfileLayout.findViewById(R.id.mainMenuProfileImage);
                // The letter tile from the initials is shown directly when the photo is empty or
                // the literal string "null", and otherwise serves as the placeholder while Glide
                // loads the photo.
                BitmapDrawable letterTile = new BitmapDrawable(getResources(), new LetterTileProvider(getActivity()).getLetterTile(profile.getFirstName(), profile.getLastName()));
                if (profile.getPhoto() == null || profile.getPhoto().isEmpty() || profile.getPhoto().equals("null")) {
                    photo.setImageDrawable(letterTile);
                } else {
                    Glide.with(MainMenuFragment.this).load(profile.getPhoto()).placeholder(letterTile).dontAnimate().into(photo);
                }

                TextView points = (TextView) mProfileLayout.findViewById(R.id.mainMenuProfilePoints);
                // Points and rank appear only with ranking enabled, otherwise the line takes no
                // space.
                if (GlobalPreferences.getInstance().isRankingEnabled()) {
                    points.setTextColor(mColors.getMenuTextColor());
                    points.setText(getGamificationText(profile.getMemberPoints(), profile.getMemberRank()));
                    points.setVisibility(View.VISIBLE);
                } else {
                    points.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * updates the profile information and counts the points up from the old score
     */
    public void updateGamification(final int oldScore, final int oldRank) {
        Log.d(TAG, "updateGamification from " + oldScore + " points, rank " + oldRank);
        updateProfileInformation();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProfileLayout == null || !GlobalPreferences.getInstance().isRankingEnabled() || !SessionController.getInstance().isLoggedIn()) {
                    return;
                }
                final TextView points = (TextView) mProfileLayout.findViewById(R.id.mainMenuProfilePoints);
                final int rank = SessionController.getInstance().getLoginData().getProfile().getMemberRank();
                ValueAnimator scoreAnimation = ValueAnimator.ofInt(oldScore, SessionController.getInstance().getLoginData().getProfile().getMemberPoints());
                scoreAnimation.setDuration(1000);
                scoreAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        points.setText(getGamificationText((Integer) animator.getAnimatedValue(), rank));
                    }
                });
                scoreAnimation.start();
            }
        });
    }

    private String getGamificationText(int points, int rank) {
        // E.g. 150 points and rank 3 give "150 <points label> | <place label> 3".
        return points + " " + L.get("features//gamification//label//lbl_points") + " | " + L.get("features//gamification//label//lbl_place") + " " + rank;
    }

    /**
     * view changes are done on the ui thread, some callers update the menu from background tasks
     */
    private void runOnUiThread(Runnable runnable) {
        // Without an activity the runnable is dropped, not queued for later.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }
}
