/*
 * Orders event entries by day, then start time, then end time, then event name, then room; names
 * and rooms are compared ignoring case.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.util.Utils;

public class EventStartTimeComparator implements Comparator<EventData> {
	@Override
	public int compare(EventData _lhs, EventData _rhs) {
		int result;

		result = _lhs.mDay.getDay_date().compareTo(_rhs.mDay.getDay_date());

		if(result == 0){
			result = _lhs.mStartTime.compareTo(_rhs.mStartTime);
			if(result == 0){
				// The end-time step runs only when both entries have an end time. Otherwise the
				// event name decides, even though the end times differ.
				if(Utils.hasContent(_lhs.mEndTime) && Utils.hasContent(_rhs.mEndTime)){
					result = _lhs.mEndTime.compareTo(_rhs.mEndTime);
					if(result == 0){
						result = _lhs.mEvent.getName().compareToIgnoreCase(_rhs.mEvent.getName());
						if(result == 0){
							result = _lhs.mBlock.getRoom().compareToIgnoreCase(_rhs.mBlock.getRoom());
						}
					}
				} else {
					result = _lhs.mEvent.getName().compareToIgnoreCase(_rhs.mEvent.getName());
					if(result == 0){
						result = _lhs.mBlock.getRoom().compareToIgnoreCase(_rhs.mBlock.getRoom());
					}
				}
			}
		}

		return result;
	}
}
