/*
 * Orders JSON page elements by page_element_position parsed as an int. If either value is missing
 * or not numeric, the exception is swallowed and the pair compares equal.
 */
package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import org.json.JSONObject;

public class CustomPageComparator implements Comparator<JSONObject> {

	@Override
	public int compare(JSONObject _lhs, JSONObject _rhs) {
		int lhs, rhs, result = 0;
		try {
			lhs = Integer.parseInt(_lhs.getString("page_element_position"));
			rhs = Integer.parseInt(_rhs.getString("page_element_position"));

			if(lhs < rhs){
				result = -1;
			} else if (lhs > rhs){
				result = 1;
			}
		} catch (Exception e){

		}

		return result;
	}
}
