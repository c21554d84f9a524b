/*
 * Orders weather entries by their time string, compared alphabetically ignoring case rather than
 * as a parsed time.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.dataStructures.WeatherData;

public class WeatherDataComparator implements Comparator<WeatherData> {
	@Override
	public int compare(WeatherData _lhs, WeatherData _rhs) {
		return _lhs.mTime.compareToIgnoreCase(_rhs.mTime);
	}
}
