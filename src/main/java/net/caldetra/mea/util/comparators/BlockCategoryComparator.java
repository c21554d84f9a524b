/*
 * Orders block categories by their position string parsed as an int, so "2" sorts before "10". A
 * non-numeric position makes parseInt throw NumberFormatException.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.BlockCategory;

public class BlockCategoryComparator implements Comparator<BlockCategory> {

    @Override
    public int compare(BlockCategory lhs, BlockCategory rhs) {
        int lhsInt = Integer.parseInt(lhs.getPosition());
        int rhsInt = Integer.parseInt(rhs.getPosition());
        return Integer.compare(lhsInt, rhsInt);
    }
}
