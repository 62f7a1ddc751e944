package com.selmetec.lichess.challenge.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Null fields are left out when serialized. So days, fen, limit and increment are only sent once
 * they are set. The boolean rated is always sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChallengeRequest {


	/**
	 * The constant names are lowercase, so name() gives the lowercase text directly.
	 */
	public enum Color {
		random, white, black
	};

	private Integer days;

	private String fen;

	/**
	 * The JSON key is the literal "clock.increment", not a nested clock object.
	 */
	@JsonProperty("clock.increment")
	private Integer increment;

	@JsonProperty("clock.limit")
	private Integer limit;

	private boolean rated;

	/**
	 * Sent as "standard" unless setVariant replaces it. Setting it to null drops the field.
	 */
	private String variant = "standard";

	private String color;

	/**
	 * The int arguments are boxed, so both clock fields are always sent from this constructor.
	 */
	public ChallengeRequest(boolean rated, String color, int clockLimit, int clockIncrement) {
		this.rated = rated;
		this.color = color;
		this.limit = clockLimit;
		this.increment = clockIncrement;
	}

	/**
	 * Leaves both clock fields null, so no clock keys are sent.
	 */
	public ChallengeRequest(boolean rated, String color) {
		this.rated = rated;
		this.color = color;
	}

	/**
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * @return the days
	 */
	public Integer getDays() {
		return days;
	}

	/**
	 * @return the fen
	 */
	public String getFen() {
		return fen;
	}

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
	 * @return the variant
	 */
	public String getVariant() {
		return variant;
	}

	/**
	 * @return the rated
	 */
	public boolean isRated() {
		return rated;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * @param days
	 *            the days to set
	 */
	public void setDays(Integer days) {
		this.days = days;
	}

	/**
	 * @param fen
	 *            the fen to set
	 */
	public void setFen(String fen) {
		this.fen = fen;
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
	 * @param rated
	 *            the rated to set
	 */
	public void setRated(boolean rated) {
		this.rated = rated;
	}

	/**
	 * @param variant
	 *            the variant to set
	 */
	public void setVariant(String variant) {
		this.variant = variant;
	}
}
