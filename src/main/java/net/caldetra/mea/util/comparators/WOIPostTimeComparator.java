/*
 * Orders posts by descending mTimeInS, with the difference of the two values narrowed to int.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.dataStructures.WOIPostData;

public class WOIPostTimeComparator implements Comparator<WOIPostData> {

	@Override
	public int compare(WOIPostData _lhs, WOIPostData _rhs) {
		return (int) (_rhs.mTimeInS - _lhs.mTimeInS);
	}
}
