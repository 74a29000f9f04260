// Stand-in for the host SDK's ConstraintIntRange (Integer bounds).
package com.tallarix.gear.param;

public class ConstraintIntRange extends ConstraintNumberRange {

	public ConstraintIntRange(int min, int max) {
		this(min, max, 1);
	}

	public ConstraintIntRange(int min, int max, int step) {
		super(Integer.valueOf(min), Integer.valueOf(max), Integer.valueOf(step));
	}
}
