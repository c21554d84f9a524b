/*
 * Orders nominees alphabetically by name, ignoring case; equal names compare as zero.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Nominee;

public class NomineeNameComparator implements Comparator<Nominee>{
	@Override
	public int compare(Nominee _lhs, Nominee _rhs) {
		return _lhs.getName().compareToIgnoreCase(_rhs.getName());
	}
}
