/*
 * Orders dashboard items by ascending sort value, returning the difference of the two values.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.DashboardItems;

public class DashboardSortComperator implements Comparator<DashboardItems> {

	@Override
	public int compare(DashboardItems lhs, DashboardItems rhs) {
		return lhs.getSort() - rhs.getSort();
	}

}
