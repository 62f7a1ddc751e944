package com.selmetec.lichess.challenge.models;

/**
 * A plain bean with no Jackson annotations. Unlike the challenge models, unknown fields here
 * follow the mapper's default handling.
 */
public class SeekRequest {

String color ;
/**
 * Primitive, so an unset increment reads as 0 and cannot be told apart from an explicit 0.
 */
int increment ;
private boolean rated;
/**
 * Stays null unless set. Nothing here checks its format.
 */
String ratingRange ;
/**
 * Also primitive, so an unset time is 0.
 */
int time ;
String variant ;

/**
 * @return the color
 */
public String getColor() {
	return color;
}
/**
 * @return the increment
 */
public int getIncrement() {
	return increment;
}
/**
 * @return the ratingRange
 */
public String getRatingRange() {
	return ratingRange;
}
/**
 * @return the time
 */
public int getTime() {
	return time;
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
 * @param color the color to set
 */
public void setColor(String color) {
	this.color = color;
}
/**
 * @param increment the increment to set
 */
public void setIncrement(int increment) {
	this.increment = increment;
}
/**
 * @param rated the rated to set
 */
public void setRated(boolean rated) {
	this.rated = rated;
}
/**
 * @param ratingRange the ratingRange to set
 */
public void setRatingRange(String ratingRange) {
	this.ratingRange = ratingRange;
}
/**
 * @param time the time to set
 */
public void setTime(int time) {
	this.time = time;
}
/**
 * @param variant the variant to set
 */
public void setVariant(String variant) {
	this.variant = variant;
}
@Override
public String toString() {
	return "SeekRequest [rated=" + rated+ ", time=" + time + ", increment=" + increment + ", variant=" + variant
			+ ", color=" + color + ", ratingRange=" + ratingRange + "]";
}
}
