package com.tallarix.camera.generic.canon.protocol.messageresponse;

import com.tallarix.camera.common.canon.protocol.messageresponse.AxisSpeedRangeResponseHandler;
import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.gear.param.ConstraintIntRange;

/**
 * Extension of AxisSpeedRangeResponseHandler that also applies the speed range
 * to a fixed speed parameter.
 * Handler to process focus speed range data from the camera.  The constraints
 * are replaced with a new speed range and velocity range.
 */
public class FocusSpeedRangeResponseHandler extends AxisSpeedRangeResponseHandler {

	/**
	 * The fixed speed parameter OID that will be registered with the new speed range.
	 */
   private final String fixedSpeedParamOid;
	
	/**
	 * Instantiates a new focus speed range response handler.
	 *
	 * @param fixedSpeedParamOid the fixed speed param oid
	 * @param speedParamOid the speed param oid
	 * @param velocityParamOid the velocity param oid
	 */
	public FocusSpeedRangeResponseHandler(String fixedSpeedParamOid, String speedParamOid, String velocityParamOid) {
		super(speedParamOid, velocityParamOid);
		this.fixedSpeedParamOid = fixedSpeedParamOid;
	}

	/**
	 * Replace constraint.
	 *
	 * @param device the device
	 * @param maxValue the max value
	 * @param minValue the min value
	 * @throws MessageHandlerException the message handler exception
	 */
	@Override
    protected void replaceConstraint(IParamUpdateHandler device, Integer maxValue, Integer minValue)
                                                                            throws MessageHandlerException {

        // A null bound or a range that does not increase is rejected before any constraint is
        // touched, so all three params keep their previous constraints.
        if ((maxValue == null) || (minValue == null) || (minValue.intValue() >= maxValue.intValue()))
            throw new MessageHandlerException("Invalid axis speed range from camera: min,max='" + minValue + ","
                                                                + maxValue + "'.");

        // calculate velocity min and max based on speed range difference
        int velocityMax = maxValue.intValue() - minValue.intValue();
        // The velocity range is symmetric about zero and as wide as the speed span. Example: speed
        // 1..100 gives velocity -99..99.
        int velocityMin = -velocityMax;
        
	     // create new speed constraint from int min/max, if range is valid (min < max)
	     ConstraintIntRange speedConstraint = createConstraint(minValue, maxValue);
	     
	     // create new velocity constraint, if range is valid (min < max)
	     ConstraintIntRange velocityConstraint = createConstraint(velocityMin, velocityMax);
        
	     // The three params are updated only if the velocity constraint was built. Otherwise the
	     // method throws and none of them changes. The fixed speed param shares the speed
	     // constraint instance.
	     if (velocityConstraint != null) {
	    		device.updateParamConstraint(getParamOid(), speedConstraint);
	    		device.updateParamConstraint(fixedSpeedParamOid, speedConstraint);
	        device.updateParamConstraint(getVelocityParamOid(), velocityConstraint);
	     }
	     else {
	        throw new MessageHandlerException("Failed to create constraint for parameter " + getParamOid() + 
                " from min, max '" + minValue + "," + maxValue + "'.");
	     }
    }
}
