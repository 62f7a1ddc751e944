/*
 * Jackson fills id and name through the setters and drops any other key, so a missing field leaves
 * null instead of failing the parse.
 */
package com.selmetec.lichess.challenge.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The status object of a game, e.g. {id: 20, name: "started"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Status {
	Integer id;
	String name;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Status [id=" + id + ", name=" + name + "]";
	}
}
