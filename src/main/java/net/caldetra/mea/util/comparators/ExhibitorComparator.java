/*
 * Orders exhibitors alphabetically by name, ignoring case; equal names compare as zero.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Exhibitor;

public class ExhibitorComparator implements Comparator<Exhibitor> {

	@Override
	public int compare(Exhibitor _lhs, Exhibitor _rhs) {
		return _lhs.getName().compareToIgnoreCase(_rhs.getName());
	}
}
