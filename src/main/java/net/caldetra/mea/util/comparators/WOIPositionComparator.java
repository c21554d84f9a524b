/*
 * Orders event walls by ascending position, returning the difference of the two positions.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.EventsHaveWalls;

public class WOIPositionComparator implements Comparator<EventsHaveWalls> {
	@Override
	public int compare(EventsHaveWalls _lhs, EventsHaveWalls _rhs) {
	    return _lhs.getPosition() - _rhs.getPosition();
	}
}
