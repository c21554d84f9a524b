/*
 * Orders persons by comparator last name and, only when those are equal ignoring case, by
 * comparator first name. Both strings come from Person rather than its raw name fields.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Person;

public class PersonsLastNameComparator implements Comparator<Person> {
    @Override
    public int compare(Person _lhs, Person _rhs) {
        String _lhst, _rhst;

        _lhst = _lhs.getComperatorLastname();
        _rhst = _rhs.getComperatorLastname();

        if (_lhst.compareToIgnoreCase(_rhst) != 0) {
            return _lhst.compareToIgnoreCase(_rhst);
        } else {
            _lhst = _lhs.getComperatorFirstname();
            _rhst = _rhs.getComperatorFirstname();
            return _lhst.compareToIgnoreCase(_rhst);
        }
    }
}
