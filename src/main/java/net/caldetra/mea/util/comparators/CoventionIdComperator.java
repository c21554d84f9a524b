/*
 * Orders conventions by ascending id, using the difference of the two ids cast to int.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Convention;

public class CoventionIdComperator implements Comparator<Convention> {
    @Override
    public int compare(Convention lhs, Convention rhs) {
        return (int)(lhs.getId() - rhs.getId());
    }
}
