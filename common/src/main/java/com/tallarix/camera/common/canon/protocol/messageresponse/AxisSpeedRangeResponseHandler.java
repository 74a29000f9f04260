package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.gear.param.ConstraintIntRange;

/**
 * This handles the data for an axis' speed parameter values such as
 * for pan or tilt speed.
 */
public class AxisSpeedRangeResponseHandler extends CanonRangeResponseHandler {
	
	private final String velocityParamOid;
	
	/**
	 * Constructor when there is no velocity param.
	 * @param speedParamOid the Canon protocol speed parameter OID
	 */
	public AxisSpeedRangeResponseHandler(String speedParamOid) {
		this(speedParamOid, null);
	}
	/**
	 * Constructor
	 * @param speedParamOid the Canon protocol speed parameter OID
	 * @param velocityParamOid the cameraproxy parameter OID to set for velocity
	 */
	public AxisSpeedRangeResponseHandler(String speedParamOid, String velocityParamOid) {
		super(speedParamOid);
		this.velocityParamOid = velocityParamOid;
	}
	
	/**
	 * @return the velocity param OID or null when no velocity param exists
	 */
	public String getVelocityParamOid() {
		return this.velocityParamOid;
	}

	@Override
	protected void replaceConstraint(IParamUpdateHandler device, Integer maxValue, Integer minValue) 
			throws MessageHandlerException {
		// Unlike the base class, an empty or inverted range is an error here, so processResponse
		// logs it and returns false. A null bound reaches this point when one value failed to
		// parse and the old constraint was not a number range.
		if ((maxValue == null) || (minValue == null) || (minValue >= maxValue)) {
			throw new MessageHandlerException(
					"Invalid axis speed range from camera: min,max='" + minValue + "," + maxValue + "'.");
		}
	
		// The positive velocity is the width of the speed range
		int velocityMax = (maxValue - minValue);
		// The negative velocity is the negative equivalent of the above
		int velocityMin = -velocityMax;
		
		// Step: Create new constraints
		ConstraintIntRange speedConstraint = createConstraint(minValue, maxValue);
		ConstraintIntRange velocityConstraint = createConstraint(velocityMin, velocityMax);
		
		// Step: Update the constraints
		if (velocityConstraint != null) {
			device.updateParamConstraint(getParamOid(), speedConstraint);
			device.updateParamConstraint(this.velocityParamOid, velocityConstraint);
		} else {
			throw new MessageHandlerException(
					"Failed to create constraint for parameter " + getParamOid() + " " +
							"from min, max '" + minValue + "," + maxValue + "'.");
		}
	}

	/**
	 * This override returns plain integer ranges, so neither the converter nor the handler's step
	 * size is used for speed or velocity.
	 */
	@Override
	protected ConstraintIntRange createConstraint(Integer min, Integer max) {
		return new ConstraintIntRange(min, max);
	}
}
