/*
 * Provides fast-scroll sections A to Z plus "#" for a list of strings. The constructor records,
 * per section, the index of the first item whose trimmed first character, upper-cased, matches it,
 * with digits counted as "#"; getPositionForSection then only reads that table.
 */
package net.caldetra.mea.util;

import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.List;

public class AlphabeticalIndexerForStringLists implements SectionIndexer {
    private List <String> mListOfStringItems;
    private String[] mSectionArray = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private int[] mPositionsArray;
    private boolean[] mAlreadyIncluded;
    private int mItemCount;
    private int mSectionCount;

    public AlphabeticalIndexerForStringLists(List <String> listOfStringItems){
        mListOfStringItems = listOfStringItems;
        mItemCount = mListOfStringItems.size();
        mSectionCount = mSections.length();
        mPositionsArray = new int[mSectionCount];
        mAlreadyIncluded = new boolean[mSectionCount];
        Arrays.fill(mPositionsArray, -1);
        Arrays.fill(mAlreadyIncluded, false);
        initPositions();
    }

    @Override
    public int getPositionForSection(int section) {
        // A section outside 0 to 26 throws ArrayIndexOutOfBoundsException.
        return mPositionsArray[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return mSectionArray;
    }

    private void initPositions(){
        for(int IndexForStringItems = 0; IndexForStringItems < mItemCount; IndexForStringItems++) {
            if(!mListOfStringItems.get(IndexForStringItems).trim().isEmpty()) {
                String firstLetterOfStringItem = mListOfStringItems.get(IndexForStringItems).trim().substring(0, 1).toUpperCase();
                // Any first character from 0 to 9 becomes "#"; characters that are neither A-Z nor
                // digits match no section and are skipped.
                for(int i = 0; i < 10; i++) {
                    if(firstLetterOfStringItem.equals(String.valueOf(i))) {
                        firstLetterOfStringItem = "#";
                    }
                }
                // Only the first matching item per section is kept, so later items never move a
                // section's position.
                if (mSections.contains(firstLetterOfStringItem) && !mAlreadyIncluded[mSections.indexOf(firstLetterOfStringItem)]) {
                    mPositionsArray[mSections.indexOf(firstLetterOfStringItem)] = IndexForStringItems;
                    mAlreadyIncluded[mSections.indexOf(firstLetterOfStringItem)] = true;
                }
            }
        }
        // Sections with no item take the position of the nearest earlier filled section, or 0
        // before any; e.g. ["apple", "Banana", "7up", "dog"] gives A=0, B=1, C=1, D=3, E through
        // Z=3, #=2.
        int lastPosition = 0;
        for(int IndexForPosition = 0; IndexForPosition < mPositionsArray.length; IndexForPosition++){
            if(mPositionsArray[IndexForPosition] == -1){
                mPositionsArray[IndexForPosition] = lastPosition;
            }
            else{
                lastPosition = mPositionsArray[IndexForPosition];
            }
        }
    }
}
