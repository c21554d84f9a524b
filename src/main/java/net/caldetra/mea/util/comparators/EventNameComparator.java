/*
 * Orders events alphabetically by name, ignoring case; equal names compare as zero.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Event;

public class EventNameComparator implements Comparator<Event> {
	@Override
	public int compare(Event _lhs, Event _rhs) {
		return _lhs.getName().compareToIgnoreCase(_rhs.getName());
	}
}
