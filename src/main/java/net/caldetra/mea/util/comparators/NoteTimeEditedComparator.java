/*
 * Orders notes by their time value. Notes with equal times are ordered by their event's name,
 * ignoring case.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Note;

public class NoteTimeEditedComparator implements Comparator<Note> {
	@Override
	public int compare(Note _lhs, Note _rhs) {
		return _lhs.getTime().compareTo(_rhs.getTime()) != 0 ?
				_lhs.getTime().compareTo(_rhs.getTime())
				: _lhs.getEvent().getName().compareToIgnoreCase(_rhs.getEvent().getName());
	}
}
