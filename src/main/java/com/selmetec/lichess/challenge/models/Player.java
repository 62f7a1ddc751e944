/*
 * Jackson builds each Player through the setters when a challenge or game payload is read, and
 * skips keys with no matching property instead of failing. Callers then read the four fields
 * through the getters.
 */
package com.selmetec.lichess.challenge.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A lichess user as it appears in challenges and games (challenger, destUser, white, black).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Player {
	String id;
	String name;
	/**
	 * Boxed, so a rating missing from the JSON stays null rather than 0, and callers must check it
	 * before unboxing.
	 */
	Integer rating;
	/**
	 * Null for untitled users, since the key is then absent.
	 */
	String title;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getRating() {
		return rating;
	}

	public String getTitle() {
		return title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "Player [id=" + id + ", name=" + name + ", title=" + title + ", rating=" + rating + "]";
	}
}
