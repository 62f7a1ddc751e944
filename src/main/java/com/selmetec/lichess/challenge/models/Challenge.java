package com.selmetec.lichess.challenge.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selmetec.lichess.ResponseVO;

/**
 * Unknown JSON fields are ignored, so new fields from the server do not break deserialization.
 * Fields absent from the JSON stay null. The boolean rated stays false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Challenge extends ResponseVO {
	Player challenger;
	String color;
	Player destUser;
	String id;
	/**
	 * This is a primitive, so a missing "rated" field reads as false, not as unknown.
	 */
	boolean rated;
	String speed;
	String status;
	TimeControl timeControl;
	Variant variant;

	/**
	 * @return the challenger
	 */
	public Player getChallenger() {
		return challenger;
	}

	/**
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * @return the destUser
	 */
	public Player getDestUser() {
		return destUser;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the speed
	 */
	public String getSpeed() {
		return speed;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the timeControl
	 */
	public TimeControl getTimeControl() {
		return timeControl;
	}

	/**
	 * @return the variant
	 */
	public Variant getVariant() {
		return variant;
	}

	/**
	 * @return the rated
	 */
	public boolean isRated() {
		return rated;
	}

	/**
	 * @param challenger
	 *            the challenger to set
	 */
	public void setChallenger(Player challenger) {
		this.challenger = challenger;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * @param destUser
	 *            the destUser to set
	 */
	public void setDestUser(Player destUser) {
		this.destUser = destUser;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param rated
	 *            the rated to set
	 */
	public void setRated(boolean rated) {
		this.rated = rated;
	}

	/**
	 * @param speed
	 *            the speed to set
	 */
	public void setSpeed(String speed) {
		this.speed = speed;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @param timeControl
	 *            the timeControl to set
	 */
	public void setTimeControl(TimeControl timeControl) {
		this.timeControl = timeControl;
	}

	/**
	 * @param variant
	 *            the variant to set
	 */
	public void setVariant(Variant variant) {
		this.variant = variant;
	}

	/**
	 * Log lines from this method start with the label ChallengeVO, not the class name.
	 */
	@Override
	public String toString() {
		return "ChallengeVO [id=" + id + ", status=" + status + ", challenger=" + challenger + ", destUser="
				+ destUser + ", variant=" + variant + ", rated=" + rated + ", speed=" + speed + ", timeControl="
				+ timeControl + ", color=" + color + "]";
	}

}
