/*
 * Returns 1 for every pair, so no field of the points affects the resulting order.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.PointsOfInterest;

public class PointsOfInterestIndexComparator implements Comparator<PointsOfInterest> {

	@Override
	public int compare(PointsOfInterest lhs, PointsOfInterest rhs) {
		return 1;
	}

}
