/*
 * Orders days by the natural order of their day_date values, using that type's compareTo.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Day;

public class DayComparator implements Comparator<Day> {
    @Override
    public int compare(Day lhs, Day rhs) {
        return lhs.getDay_date().compareTo(rhs.getDay_date());
    }
}
