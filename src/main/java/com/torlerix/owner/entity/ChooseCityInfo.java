/*
 * A holder for the city list: city is a plain field with a getter and setter, null until set.
 */
package com.torlerix.owner.entity;

import java.util.List;

/**
 * The city list shown by ChooseCityActivity.
 */
public class ChooseCityInfo {

	private List<ChooseCityInfoList> city;

	public List<ChooseCityInfoList> getCity() {
		return city;
	}

	public void setCity(List<ChooseCityInfoList> city) {
		this.city = city;
	}
}
