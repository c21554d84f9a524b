/*
 * Plain data holder for one convention's fields. Each field is public and also reachable through a
 * matching getter and setter.
 */
package net.caldetra.mea.view.adapter;

import java.util.Date;

/**
 * Reading or writing a field directly and going through its accessor act on the same value, with
 * no checks on either path.
 */
public class ConventionDataTemp {
	public int convention_id;
	public String convention_name;
	public String convention_description;
	public String convention_feature_image;
	public String convention_language;
	public String convention_city;
	public String convention_country;
	public int group_id;
	public int join_group;
	/**
	 * Stored as a String, unlike the int and Date fields around it.
	 */
	public String convention_visible;
	public Date convention_start;
	public Date convention_end;
	
	/**
	 * Copies each argument into the field of the same name without any validation.
	 */
	public ConventionDataTemp(int convention_id, String convention_name, String convention_description, 
			String convention_feature_image, String convention_language, String convention_city,
			String convention_country, int group_id, int join_group, String convention_visible,
			Date convention_start, Date convention_end){
		this.convention_id = convention_id;
		this.convention_name = convention_name;
		this.convention_description = convention_description;
		this.convention_feature_image = convention_feature_image;
		this.convention_language = convention_language;
		this.convention_city = convention_city;
		this.convention_country = convention_country;
		this.group_id = group_id;
		this.join_group = join_group;
		this.convention_visible = convention_visible;
		// The Date references are kept as passed, so later changes to those Date objects show
		// through this holder.
		this.convention_start = convention_start;
		this.convention_end = convention_end;

	}

	/**
	 * The getters and setters below read and write their fields directly.
	 */
	public int getConvention_id() {
		return convention_id;
	}

	public void setConvention_id(int convention_id) {
		this.convention_id = convention_id;
	}

	public String getConvention_name() {
		return convention_name;
	}

	public void setConvention_name(String convention_name) {
		this.convention_name = convention_name;
	}

	public String getConvention_description() {
		return convention_description;
	}

	public void setConvention_description(String convention_description) {
		this.convention_description = convention_description;
	}

	public String getConvention_feature_image() {
		return convention_feature_image;
	}

	public void setConvention_feature_image(String convention_feature_image) {
		this.convention_feature_image = convention_feature_image;
	}

	public String getConvention_language() {
		return convention_language;
	}

	public void setConvention_language(String convention_language) {
		this.convention_language = convention_language;
	}

	public String getConvention_city() {
		return convention_city;
	}

	public void setConvention_city(String convention_city) {
		this.convention_city = convention_city;
	}

	public String getConvention_country() {
		return convention_country;
	}

	public void setConvention_country(String convention_country) {
		this.convention_country = convention_country;
	}

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public int getJoin_group() {
		return join_group;
	}

	public void setJoin_group(int join_group) {
		this.join_group = join_group;
	}

	public String getConvention_visible() {
		return convention_visible;
	}

	public void setConvention_visible(String convention_visible) {
		this.convention_visible = convention_visible;
	}

	public Date getConvention_start() {
		return convention_start;
	}

	public void setConvention_start(Date convention_start) {
		this.convention_start = convention_start;
	}

	public Date getConvention_end() {
		return convention_end;
	}

	public void setConvention_end(Date convention_end) {
		this.convention_end = convention_end;
	}
}
