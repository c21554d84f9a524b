/*
 * Orders persons by their raw last name, ignoring case, with no first-name tie-break.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Person;

public class SpeakerComparator implements Comparator<Person> {
	@Override
	public int compare(Person lhs, Person rhs) {
		return lhs.getLastname().compareToIgnoreCase(rhs.getLastname());
	}
}
