// Stand-in for the host's NamedChoice: a choice value (int or String) with its display name.
package com.tallarix.common.util;

import java.util.Objects;

public class NamedChoice {

	private final Object value;
	private final String name;

	public NamedChoice(int value, String name) {
		this.value = Integer.valueOf(value);
		this.name = name;
	}

	public NamedChoice(String value, String name) {
		this.value = value;
		this.name = name;
	}

	@SuppressWarnings("unchecked")
	public <V> V getValue() {
		return (V) value;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NamedChoice other && Objects.equals(value, other.value) && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, name);
	}
}
