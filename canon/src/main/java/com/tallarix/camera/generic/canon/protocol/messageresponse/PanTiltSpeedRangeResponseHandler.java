package com.tallarix.camera.generic.canon.protocol.messageresponse;

import com.tallarix.camera.common.canon.protocol.messageresponse.CanonRangeResponseHandler;
import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.camera.generic.canon.protocol.CanonXcProtocolAdapter;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintNumberRange;

import java.util.function.IntConsumer;

/**
 * Handler to process pan/tilt speed range data from Canon API, and to use it to update
 * the constraint.  The pan/tilt velocity constraint range is changed to range
 * from -(max - min) speed to +(max - min) speed.  The min speed is passed to the
 * offset updater, if there is one.
 */
public class PanTiltSpeedRangeResponseHandler extends CanonRangeResponseHandler {

	/**
	 * Notifier for content provider to update the offset value with the minimum speed.
	 */
	private final IntConsumer offsetUpdater;
	
	/**
	 * Instantiates a new pan tilt speed range response handler.
	 *
	 * @param paramOid the param oid
	 * @param offsetUpdater will be given the min speed for setting the offset value.
	 */
	public PanTiltSpeedRangeResponseHandler(String paramOid, IntConsumer offsetUpdater) {
		super(paramOid);
		this.offsetUpdater = offsetUpdater;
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

        // A null bound or a range that does not increase is rejected before the offset updater or
        // any constraint is touched.
        if ((maxValue == null) || (minValue == null) || (minValue.intValue() >= maxValue.intValue()))
            throw new MessageHandlerException("Invalid pan/tilt speed range from camera: min,max='" + minValue + ","
                                                                + maxValue + "'.");

        // calculate velocity min and max based on speed range difference
        int velocityMax = maxValue.intValue() - minValue.intValue();
        // Example: speed 1..50 gives velocity -49..49 for each axis.
        int velocityMin = -velocityMax;

        // The min speed reaches the offset updater before the combined constraint is checked. The
        // offset is therefore updated even when the method later throws.
        if (offsetUpdater != null) {
        		offsetUpdater.accept(minValue);
        }
		// create new velocity constraint for separate pan and tilt
		ConstraintNumberRange velocityConstraint = new ConstraintIntRange(velocityMin, velocityMax);
			
		// create new velocity constraint for combined, if range is valid (min < max)
		ConstraintNumberRange combinedConstraint = createConstraint(velocityMin, velocityMax);
	        
	     if (combinedConstraint != null) {
	    		// Separate pan and tilt use the plain signed range. The combined param uses the
	    		// packed range from createConstraint.
	    		device.updateParamConstraint("ptzjoystick.vel.pan", velocityConstraint);
	        device.updateParamConstraint("ptzjoystick.vel.tilt", velocityConstraint);
	        device.updateParamConstraint("ptzjoystick.vel.pantilt", combinedConstraint);
	     }
	     else {
	        throw new MessageHandlerException("Failed to create constraint for parameter " + getParamOid() + 
                " from min, max '" + minValue + "," + maxValue + "'.");
	     }
    }
	
	/**
	 * Creates the constraint.
	 *
	 * @param velocityMin the velocity min
	 * @param velocityMax the velocity max
	 * @return the constraint number range
	 */
	@Override
    protected ConstraintNumberRange createConstraint(Integer velocityMin, Integer velocityMax)  {
	
   		// Both axes are packed at the same extreme: all-min for the low bound and all-max for the
   		// high bound.
   		int combinedMin = CanonXcProtocolAdapter.packCombinedVelFromPanTilt(velocityMin, velocityMin);
			int combinedMax = CanonXcProtocolAdapter.packCombinedVelFromPanTilt(velocityMax, velocityMax);

        // Returns null when packing does not give a strictly increasing range. The caller turns
        // that into an exception.
        if (combinedMin >= combinedMax) {
            return null;
        }
        
        return new ConstraintIntRange(combinedMin, combinedMax);
	}
	
}
