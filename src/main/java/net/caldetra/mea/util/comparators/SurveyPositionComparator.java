/*
 * Orders event votings by their voting position using that value's own compareTo, so equal
 * positions compare as zero.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.EventsHaveVotings;

public class SurveyPositionComparator implements Comparator<EventsHaveVotings> {

	@Override
	public int compare(EventsHaveVotings lhs, EventsHaveVotings rhs) {
		return lhs.getVoting_position().compareTo(rhs.getVoting_position());
	}

}
