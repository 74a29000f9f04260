// Stand-in for the host SDK's ConstraintFloatRange (Float bounds plus display bounds).
package com.tallarix.gear.param;

public class ConstraintFloatRange extends ConstraintNumberRange {

	private final float displayMin;
	private final float displayMax;
	private final int precision;

	public ConstraintFloatRange(float min, float max, float displayMin, float displayMax, float step, int precision) {
		super(Float.valueOf(min), Float.valueOf(max), Float.valueOf(step));
		this.displayMin = displayMin;
		this.displayMax = displayMax;
		this.precision = precision;
	}

	public float getDisplayMin() {
		return displayMin;
	}

	public float getDisplayMax() {
		return displayMax;
	}

	@Override
	public String toString() {
		return super.toString() + " (display " + displayMin + ".." + displayMax + ", " + precision + " dp)";
	}
}
