package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.canon.protocol.ICanonConverter;
import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintNumberRange;

/**
 * This handles the min/max values for an axis' position parameter such as
 * for pan or tilt position.
 */
public class AxisPosRangeResponseHandler extends CanonRangeResponseHandler {

	private final String degreeParamOid;
	
	/**
	 * Constructor
	 * @param protocolParamOid the Canon protocol parameter OID
	 * @param degreeParamOid the cameraproxy parameter OID to set for degrees
	 * @param degreeConverter the converter to convert between degrees and offsets
	 */
	public AxisPosRangeResponseHandler(
			String protocolParamOid, String degreeParamOid, ICanonConverter<Integer, Number> degreeConverter) {
		// Step size 1 is used for the degree float range that createConstraint builds.
		super(protocolParamOid, degreeConverter, 1f);
		this.degreeParamOid = degreeParamOid;
	}
	
	@Override
	protected void replaceConstraint(IParamUpdateHandler device, Integer maxValue, Integer minValue) 
			throws MessageHandlerException {
		// An empty or inverted range is logged at debug and dropped without throwing, so the
		// response still counts as handled and both constraints stay as they were.
		if (minValue >= maxValue) {
			device.getLogger().debug(
					"Ignored range constraint change for parameter " + getParamOid() + " " +
					"as the minimum, " + minValue + ", is >= to the maximum, " + maxValue);
			return;
		}
		
		// Step: Create new constraint for position and degrees
		ConstraintNumberRange posConstraint = new ConstraintIntRange(minValue, maxValue);
		// The position range stays in raw camera units, while the degree range takes its display
		// bounds from the converter.
		ConstraintNumberRange degreeConstraint = createConstraint(minValue, maxValue);
		if (degreeConstraint != null) {
			// Step: Update the constraints
			device.updateParamConstraint(getParamOid(), posConstraint);
			device.updateParamConstraint(this.degreeParamOid, degreeConstraint);
		} else {
			throw new MessageHandlerException(
					"Failed to create constraint for parameter " + getParamOid() + " " +
							"from min, max '" + minValue + "," + maxValue + "'.");
		}
	}
}
