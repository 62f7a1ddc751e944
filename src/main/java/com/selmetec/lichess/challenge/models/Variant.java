package com.selmetec.lichess.challenge.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The variant object of a challenge or game, e.g. {key: "standard", name: "Standard"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Variant {
	String key;
	String name;

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Variant [key=" + key + ", name=" + name + "]";
	}
}
