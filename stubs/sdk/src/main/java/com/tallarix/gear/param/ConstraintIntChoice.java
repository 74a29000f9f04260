// Stand-in for the host SDK's ConstraintIntChoice: a list of named int choices.
package com.tallarix.gear.param;

import java.util.Arrays;

import com.tallarix.common.util.NamedChoice;

public class ConstraintIntChoice extends Constraint {

	private final NamedChoice[] choices;

	public ConstraintIntChoice(NamedChoice[] choices) {
		this.choices = choices.clone();
	}

	public NamedChoice[] getChoices() {
		return choices.clone();
	}

	/** Index of the choice whose value is the given value, -1 when there is none. */
	public int getChoice(int value) {
		for (int i = 0; i < choices.length; i++) {
			Object v = choices[i].getValue();
			if (v instanceof Integer iv && iv.intValue() == value) {
				return i;
			}
		}
		return -1;
	}

	public boolean isSameChoices(ConstraintIntChoice other) {
		return other != null && Arrays.equals(choices, other.choices);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (NamedChoice c : choices) {
			sb.append(sb.length() == 0 ? "" : ", ").append(c.<Object>getValue()).append('=').append(c.getName());
		}
		return "[" + sb + "]";
	}
}
