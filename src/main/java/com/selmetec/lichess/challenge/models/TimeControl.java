package com.selmetec.lichess.challenge.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON fields are ignored, so this class can be filled from any time control object the
 * server sends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeControl {

	/**
	 * @return the increment
	 */
	public Integer getIncrement() {
		return increment;
	}

	/**
	 * @return the limit
	 */
	public Integer getLimit() {
		return limit;
	}

	/**
	 * @return the show
	 */
	public String getShow() {
		return show;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param increment
	 *            the increment to set
	 */
	public void setIncrement(Integer increment) {
		this.increment = increment;
	}

	/**
	 * @param limit
	 *            the limit to set
	 */
	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	/**
	 * @param show
	 *            the show to set
	 */
	public void setShow(String show) {
		this.show = show;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "TimeControl [type=" + type + ", limit =" + limit + ", increment =" + increment + " ,show =" + show
				+ "]";
	}

	/**
	 * Boxed, so a missing limit or increment stays null. Check for null before unboxing to int.
	 */
	Integer increment;
	Integer limit;
	/**
	 * Kept as the display text sent by the server. It is never derived from limit or increment.
	 */
	String show;
	String type;
}
