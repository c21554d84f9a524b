package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.dataStructures.WOIPostData;

/**
 * Orders posts by like count, most likes first. Posts with equal likes are ordered by the time
 * comparator, so the larger mTimeInS comes first.
 */
public class WOIPostLikeComparator implements Comparator<WOIPostData> {

	private WOIPostTimeComparator mTimeComparator;

	public WOIPostLikeComparator(){
		mTimeComparator = new WOIPostTimeComparator();
	}

	@Override
	public int compare(WOIPostData _lhs, WOIPostData _rhs) {
		int compareLikes = _rhs.mLikes - _lhs.mLikes;
		if(compareLikes == 0){
			compareLikes = mTimeComparator.compare(_lhs, _rhs);
		}
		return compareLikes;
	}
}
