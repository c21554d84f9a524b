/*
 * Orders documents alphabetically by name, ignoring case, so "agenda" and "Agenda" compare equal.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Document;

public class DocumentsNameComparator implements Comparator<Document>{
	@Override
	public int compare(Document _lhs, Document _rhs) {
		return _lhs.getDocument_name().compareToIgnoreCase(_rhs.getDocument_name());
	}
}
