/*
 * Orders tag views by their width before drawing, widest first, because lhs's width is subtracted
 * from rhs's.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.view.customViews.TagView;

public class TagWidthComparator implements Comparator<TagView> {
	@Override
	public int compare(TagView lhs, TagView rhs) {
		return rhs.getTagWidthBeforeDrawing() - lhs.getTagWidthBeforeDrawing();
	}
}
