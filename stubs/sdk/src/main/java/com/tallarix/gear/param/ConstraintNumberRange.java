// Stand-in for the host SDK's ConstraintNumberRange: a min..max range with a step.
package com.tallarix.gear.param;

public abstract class ConstraintNumberRange extends Constraint {

	private final Number minval;
	private final Number maxval;
	private final Number stepSize;

	protected ConstraintNumberRange(Number minval, Number maxval, Number stepSize) {
		this.minval = minval;
		this.maxval = maxval;
		this.stepSize = stepSize;
	}

	public Number getMinval() {
		return minval;
	}

	public Number getMaxval() {
		return maxval;
	}

	public Number getStepSize() {
		return stepSize;
	}

	@Override
	public String toString() {
		return minval + ".." + maxval + " step " + stepSize;
	}
}
