/*
 * Shows a dialog for choosing which notification categories to filter by. It has a list of
 * category rows and a strip (the "slider") of chips for the categories that are currently active.
 * onCreate copies the saved filter keys from NotificationCenterFragment, and onStart builds both
 * containers from them. Tapping a row toggles its checkmark and adds or removes the matching chip.
 * Apply or accept reads the hidden key stored in each chip, writes those keys back to
 * NotificationCenterFragment and dismisses; close and the back key only dismiss.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst.eNotificationType;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class NotificationFilterFragment extends MeaFragment {

    private static final String TAG = "NotificationFilterFragment";

    // Interfaces
    private DialogInterface.OnDismissListener mOnDismissListener;

    // List of filtered items
    private List<String> mFilterList = new ArrayList<>();

    // Components
    private View mLayout;
    /**
     * Kept from onCreateView so that rows and chips can be inflated later, when onStart and the
     * click handlers run.
     */
    private LayoutInflater mInflater;
    private MeaButton mResetFilterButton;




    public NotificationFilterFragment() {
    }

    /**
     * The listener is forwarded from onDismiss before the base class handles the dismissal.
     */
    public NotificationFilterFragment(DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing and then calling addAll copies the saved keys into this fragment's own list, so
        // toggling categories here does not change the source list until the selection is applied.
        mFilterList.clear();
        mFilterList.addAll(NotificationCenterFragment.getFilteredList());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mInflater = inflater;
        // attachToRoot is false because the view is returned and the framework attaches it itself.
        mLayout = mInflater.inflate(R.layout.notification_filter_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleAndIcon(L.get("features//notification//label//lbl_filter"), R.drawable.ic_filter);

        disableMenuButton();

        enableRightMultiPurposeButton(L.get("generalui//button//btn_apply"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys are read from the chips rather than from mFilterList, so toggles made
                // since onStart are included.
                NotificationCenterFragment.setFilteredList(getActiveItems());
                dismiss();
            }
        });

        enableLeftMultiPurposeButton(L.get("generalui//button//btn_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });

        // Reset filter button
        mResetFilterButton = (MeaButton) mLayout.findViewById(R.id.resetFilterButton);

        // Container view of items
        LinearLayout container = (LinearLayout) mLayout.findViewById(R.id.container);
        container.setBackgroundColor(mColors.getLighterBackgroundColor());
        // onStart can run again on the same view, for example after the dialog comes back from the
        // background; without clearing, the rows would be added a second time.
        container.removeAllViews();

        // Container view of active items below toolbar
        LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        // The chip strip is cleared for the same reason; it is rebuilt from mFilterList further
        // down.
        sliderContainer.removeAllViews();

        // Generate items dynamic
        addItemToFilter(eNotificationType.CHAT, container);
        // The order of these calls is the top-to-bottom order of the rows.
        addItemToFilter(eNotificationType.BEACON, container);
        addItemToFilter(eNotificationType.NEWS, container);
        addItemToFilter(eNotificationType.PUSH, container);
        addItemToFilter(eNotificationType.SYSTEM, container);

        MeaRegularTextView activeCatFilterTextView = (MeaRegularTextView)mLayout.findViewById(R.id.labelActiveFilter);
        // Starts at (0); updateCounter overwrites the label whenever chips exist.
        activeCatFilterTextView.setText(L.get("features//notification//label//lbl_active_categories") + " (0)");
        activeCatFilterTextView.setTextColor(mColors.getLighterFontColor());

        MeaRegularTextView catFilterTextView = (MeaRegularTextView)mLayout.findViewById(R.id.labelFilterList);
        catFilterTextView.setText(L.get("features//notification//label//lbl_filter_categories"));
        catFilterTextView.setTextColor(mColors.getLighterFontColor());


        mResetFilterButton.setText(L.get("features//notification//button//btn_reset"));
        mResetFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove all items in the slider
                LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
                // The reset button is only dimmed, not disabled, when nothing is active, so this
                // check makes a click on an empty strip do nothing.
                if (sliderContainer.getChildCount() > 0) {
                    sliderContainer.removeAllViews();
                    // Remove all checkmarks
                    LinearLayout container = (LinearLayout) mLayout.findViewById(R.id.container);
                    for (int i = 0; i < container.getChildCount(); i++) {
                        // Every row inflated from item_filter has a checkmark, and hiding it is
                        // what marks the row as unselected.
                        container.getChildAt(i).findViewById(R.id.checkmark).setVisibility(View.GONE);
                    }
                    updateCounter();
                }
            }
        });

        MeaButton acceptFilter = (MeaButton)mLayout.findViewById(R.id.acceptFilterButton);
        acceptFilter.setText(L.get("features//notification//button//btn_accept_filter"));
        acceptFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationCenterFragment.setFilteredList(getActiveItems());
                dismiss();
            }
        });

        // Fill slider with filters
        if (mFilterList.size() == 0) {
            // updateCounter is not called on this path, so the label keeps its initial (0).
            mResetFilterButton.setAlpha(0.5f);
        } else {
            updateCounter();
            // The loop runs backwards because addToActiveSlider inserts at index 0. For example,
            // [CHAT, NEWS] adds NEWS and then CHAT, which leaves the chips in the saved order
            // CHAT, NEWS.
            for (int i = mFilterList.size()-1; i >= 0; i--) {
                String filterName = mFilterList.get(i);
                // The saved key string is turned back into the enum, and isFilterActive checks it
                // again against mFilterList before a chip is added.
                eNotificationType etype = Utils.getEnumFromString(eNotificationType.class, filterName);
                if (isFilterActive(etype)) {
                    addToActiveSlider(etype);
                }
            }
        }

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // The method returns true for every key, so all key events are consumed and only
                // back has an effect.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return true;
            }
        });

    }


    /**
     * Adds one selectable row for eType to container. Its checkmark starts visible if eType is in
     * mFilterList. A click flips the checkmark and keeps the chip strip in step by adding or
     * removing that type's chip.
     */
    private void addItemToFilter(final eNotificationType eType, final LinearLayout container) {
        // Create views and set icons
        final View item = mInflater.inflate(R.layout.item_filter, container, false);
        // SRC_ATOP tints only the opaque pixels of the circle's background, so its shape stays the
        // same and it takes the category colour.
        item.findViewById(R.id.circle).getBackground().setColorFilter(mColors.getNotificationIconBackground(eType), PorterDuff.Mode.SRC_ATOP);
        MeaRegularTextView tv =(MeaRegularTextView)item.findViewById(R.id.filterName);
        tv.setText(getFilterNameFromEnum(eType, true));


        final MeaIconImageView checkmark = (MeaIconImageView)item.findViewById(R.id.checkmark);
        if (isFilterActive(eType)) {
            checkmark.setVisibility(View.VISIBLE);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkmark's visibility is the only record of whether the row is selected;
                // there is no separate flag.
                if (checkmark.getVisibility() == View.GONE) {
                    checkmark.setVisibility(View.VISIBLE);
                    addToActiveSlider(eType);
                } else {
                    checkmark.setVisibility(View.GONE);
                    removeFromSlider(eType);
                }
            }
        });
        // SYSTEM is the last row added in onStart, so its divider would sit below the final item.
        if (eType == eNotificationType.SYSTEM) {
            item.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        container.addView(item);
    }


    /**
     * Inflates a chip for eType and inserts it at the front of the strip. Its close icon clears
     * the matching row's checkmark and removes the chip.
     */
    private void addToActiveSlider(final eNotificationType eType) {
        final String filterName = getFilterNameFromEnum(eType, true);
        final LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        final View item = mInflater.inflate(R.layout.item_filter_active, sliderContainer, false);

        item.getBackground().setColorFilter(mColors.getNotificationIconBackground(eType), PorterDuff.Mode.SRC_ATOP);
        MeaMediumTextView filterNameTv = ((MeaMediumTextView)item.findViewById(R.id.filterName));
        filterNameTv.setText(filterName);
        filterNameTv.setTextColor(mColors.getCorporateContrastColor());

        // Save key in the item
        ((TextView)item.findViewById(R.id.filterKey)).setText(eType.toString());

        item.findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout container = (LinearLayout)mLayout.findViewById(R.id.container);
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    MeaRegularTextView tv = (MeaRegularTextView)child.findViewById(R.id.filterName);
                    // Rows keep no key, so the row is found by its localized label. This only
                    // works while each type has a distinct label.
                    if (tv.getText().toString().equals(filterName)) {
                        child.findViewById(R.id.checkmark).setVisibility(View.GONE);
                        break;
                    }
                }
                removeFromSlider(eType);
            }
        });
        // Index 0 puts the newest chip first.
        sliderContainer.addView(item, 0);
        updateCounter();
    }


    /**
     * Removes the first chip whose label matches eType's filter label, then refreshes the counter.
     * If no chip matches, the strip is left as it is and the counter is still refreshed.
     */
    private void removeFromSlider(final eNotificationType eType) {
        final LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        for (int i = 0; i < sliderContainer.getChildCount(); i++) {
            View child = sliderContainer.getChildAt(i);
            MeaMediumTextView tv = (MeaMediumTextView)child.findViewById(R.id.filterName);
            if (tv.getText().toString().equals(getFilterNameFromEnum(eType, true))) {
                sliderContainer.removeView(child);
                break;
            }
        }
        updateCounter();
    }


    private boolean isFilterActive(eNotificationType type) {
        // Compares key strings, e.g. CHAT's toString against the saved keys, so the saved list
        // must hold toString values.
        return mFilterList.contains(type.toString());
    }


    /**
     * The keys come back in chip order, newest first. An empty strip gives an empty list, which
     * clears the filter when applied.
     */
    private List<String> getActiveItems() {
        List<String> activeItems = new ArrayList<>();
        final LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        for (int i = 0; i < sliderContainer.getChildCount(); i++) {
            View child = sliderContainer.getChildAt(i);
            activeItems.add(((TextView)child.findViewById(R.id.filterKey)).getText().toString());
        }
        return activeItems;
    }


    // This will update the counter and activate the reset button when the items count is > 0;
    private void updateCounter() {
        LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        // The number of chips is the number of active categories shown in the label.
        int counter = sliderContainer.getChildCount();

        MeaRegularTextView label = (MeaRegularTextView) mLayout.findViewById(R.id.labelActiveFilter);
        label.setText(L.get("features//notification//label//lbl_active_categories") + " (" + counter + ")");
        label.setTextColor(mColors.getLighterFontColor());

        if (counter == 0) {
            mResetFilterButton.setAlpha(0.5f);
        }  else {
            mResetFilterButton.setAlpha(1);
        }
    }

    /**
     * Returns the localized label for type: the filter label when forFilter is true, otherwise the
     * "_one" variant. Any value not listed in the switch yields an empty string.
     */
    public static String getFilterNameFromEnum(eNotificationType type, boolean forFilter) {
        String result = "";

        switch (type) {
            case CHAT:
                result = forFilter ? L.get("features//notification//label//lbl_chat") : L.get("features//notification//label//lbl_chat_one");
                break;
            case NEWS:
                result = forFilter ? L.get("features//notification//label//lbl_news") : L.get("features//notification//label//lbl_news_one");
                break;
            case PUSH:
                result = forFilter ? L.get("features//notification//label//lbl_push") : L.get("features//notification//label//lbl_push_one");
                break;
            case BEACON:
                result = forFilter ? L.get("features//notification//label//lbl_ibeacon") : L.get("features//notification//label//lbl_ibeacon_one");
                break;
            case SYSTEM:
                result = forFilter ? L.get("features//notification//label//lbl_system") : L.get("features//notification//label//lbl_system_one");
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public void onPause() {
        mFilterList.clear();
        // The current chips are saved into mFilterList, so that the rebuild on the next onStart
        // keeps the selection in progress rather than going back to the saved filter.
        mFilterList = getActiveItems();
        super.onPause();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // This is null when the no-argument constructor was used.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }
}
