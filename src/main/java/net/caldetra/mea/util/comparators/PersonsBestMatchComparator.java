/*
 * Orders persons by their match count in the supplied map, highest count first. Ties are broken by
 * comparator last name, then comparator first name, ignoring case.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;
import java.util.HashMap;

import net.caldetra.mea.model.greenDao.Person;

public class PersonsBestMatchComparator implements Comparator<Person>{
	private HashMap<String, Integer> mPersonMatchList;

	public PersonsBestMatchComparator(HashMap<String, Integer> _mPersonMatchList) {
		mPersonMatchList = _mPersonMatchList;
	}

	@Override
	public int compare(Person _lhs, Person _rhs) {
		String _lhst, _rhst;

		// Every compared person's ID must be a key in the map, because a null count cannot be
		// unboxed for the comparison.
		if(mPersonMatchList.get(_lhs.getID()) < mPersonMatchList.get(_rhs.getID())){
			return 1;
		} else if(mPersonMatchList.get(_lhs.getID()) > mPersonMatchList.get(_rhs.getID())){
			return -1;
		} else {

			_lhst = _lhs.getComperatorLastname();
			_rhst = _rhs.getComperatorLastname();

			if(_lhst.compareToIgnoreCase(_rhst) != 0){
				return _lhst.compareToIgnoreCase(_rhst);
			} else {
				_lhst = _lhs.getComperatorFirstname();
				_rhst = _rhs.getComperatorFirstname();
				return _lhst.compareToIgnoreCase(_rhst);
			}
		}
	}
}
