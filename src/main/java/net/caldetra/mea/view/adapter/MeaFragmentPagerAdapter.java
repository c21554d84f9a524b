/*
 * Backs a pager with exactly one page, whose fragment is a single PagingContentContainerFragment
 * created along with the adapter and returned for position 0.
 */
package net.caldetra.mea.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import net.caldetra.mea.view.fragments.PagingContentContainerFragment;

public class MeaFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private static final int sNumPages = 1;
    // The fragment shown on the single page.
    private PagingContentContainerFragment mContent = new PagingContentContainerFragment();

    public MeaFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch(position){
            case 0:
                fragment = mContent;
                break;
            // Any other position gives null; with getCount at 1 the pager asks only for position
            // 0.
            default:
                fragment = null;
                break;

        }

        // getItem is called to instantiate the fragment for the given page.

        return fragment;
    }

    @Override
    public int getCount() {
        return sNumPages;
    }

}
