/*
 * Plain getters and setters over one city row. is_hot keeps its underscore name and stays a
 * String, so testing for a hot city is a string comparison, not a boolean check.
 */
package com.torlerix.owner.entity;

/**
 * One city of the city list: its name, code, index letter and whether it is a hot city ("1").
 */
public class ChooseCityInfoList {

	private int id;
	private String city;
	private String code;
	/**
	 * The letter the city is grouped under, kept as a String rather than a char.
	 */
	private String alphabet;
	private String is_hot;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAlphabet() {
		return alphabet;
	}

	public void setAlphabet(String alphabet) {
		this.alphabet = alphabet;
	}

	public String getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(String is_hot) {
		this.is_hot = is_hot;
	}
}
