/*
 * Orders persons by company, then last name, then first name, all ignoring case, after
 * checkForUmlautsAndNumbers rewrites a leading umlaut or digit. Persons with no company sort after
 * every person that has one.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Person;

public class PersonsCompanyComparator implements Comparator<Person>{
	@Override
	public int compare(Person _lhs, Person _rhs) {
		String _lhst, _rhst;
		_lhst = checkForUmlautsAndNumbers(_lhs.getCompany());
		_rhst = checkForUmlautsAndNumbers(_rhs.getCompany());

		// The literal text "null" is treated as an empty company.
		if(_lhst.equals("null")){
			_lhst="";
		}
		if(_rhst.equals("null")){
			_rhst="";
		}

		if(_lhst.compareToIgnoreCase(_rhst) != 0){
			// An empty company loses to any non-empty one. For example, "" against "Acme" returns
			// 1, so the blank entry goes last.
			if(_lhst.equalsIgnoreCase("") && !_rhst.equalsIgnoreCase("")){
				return 1;
			} else if(_rhst.equalsIgnoreCase("") && !_lhst.equalsIgnoreCase("")){
				return -1;
			} else {
			return _lhst.compareToIgnoreCase(_rhst);
			}
		}
		else {
			_lhst = checkForUmlautsAndNumbers(_lhs.getLastname());
			_rhst = checkForUmlautsAndNumbers(_rhs.getLastname());

			if(_lhst.compareToIgnoreCase(_rhst) != 0){
				return _lhst.compareToIgnoreCase(_rhst); 
			} else {
				_lhst = checkForUmlautsAndNumbers(_lhs.getFirstname());
				_rhst = checkForUmlautsAndNumbers(_rhs.getFirstname());
				return _lhst.compareToIgnoreCase(_rhst);
			}
		}
	}

	/**
	 * Rewrites only the first character. A leading Ä, Ö or Ü becomes Ae, Oe or Ue, so it sorts
	 * with A, O or U. A leading digit gets an Ä prefix, so "3M" becomes "Ä3M", which sorts after
	 * all plain Latin letters.
	 */
	private String checkForUmlautsAndNumbers(String _toCheck){
		String returnString = "";

		if(_toCheck.startsWith("Ä")){
			returnString = _toCheck.replaceFirst("Ä", "Ae");
		} else if(_toCheck.startsWith("Ö")){
			returnString = _toCheck.replaceFirst("Ö", "Oe");
		} else if(_toCheck.startsWith("Ü")){
			returnString = _toCheck.replaceFirst("Ü", "Ue");
		} else if(_toCheck.startsWith("0") || _toCheck.startsWith("1") || _toCheck.startsWith("2") || _toCheck.startsWith("3") || _toCheck.startsWith("4") || _toCheck.startsWith("5") || _toCheck.startsWith("6") || _toCheck.startsWith("7") || _toCheck.startsWith("8") || _toCheck.startsWith("9")){
			returnString = "Ä" + _toCheck;
		}
		else {
			returnString = _toCheck;
		}

		return returnString;
	}
}
