// Stand-in for the host SDK's ConstraintStringStringChoice: a list of named string choices.
package com.tallarix.gear.param;

import java.util.Arrays;

import com.tallarix.common.util.NamedChoice;

public class ConstraintStringStringChoice extends Constraint {

	private final NamedChoice[] choices;
	private final boolean strict;

	public ConstraintStringStringChoice(NamedChoice[] choices, boolean strict) {
		this.choices = choices.clone();
		this.strict = strict;
	}

	public NamedChoice[] getChoices() {
		return choices.clone();
	}

	public boolean isSameChoices(ConstraintStringStringChoice other) {
		return other != null && Arrays.equals(choices, other.choices);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (NamedChoice c : choices) {
			sb.append(sb.length() == 0 ? "" : ", ").append(c.<Object>getValue()).append('=').append(c.getName());
		}
		return "[" + sb + "]" + (strict ? "" : " or any");
	}
}
