package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.canon.protocol.CanonNumConverter;
import com.tallarix.camera.common.canon.protocol.ICanonConverter;
import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintFloatRange;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;

/**
 * This handler takes in a data in the form of a comma delimited string containing two
 * values representing the max and min values for a parameter.
 * This is used for the lens ranges such as iris, zoom and focus.
 */
public class CanonRangeResponseHandler extends CanonBaseResponseHandler implements ICanonConversionHandler<Integer, Number>  {

	/** this constant defines the assumed index of the high value */
	protected static final int MAX_INDEX = 0;
	/** this constant defines the assumed index of the low value */
	protected static final int MIN_INDEX = 1;
	/** the maximum number of values in the range */
	protected static final int ARRAY_SIZE = 2;

	private static final int DEFAULT_CONVERSION_OPERAND = 1;
	private static final int DEFAULT_STEP_SIZE = 1;
	private static final int DEFAULT_PRECISION = 0;

	private final ICanonConverter<Integer, Number> converter;
	/**
	 * This stays 1 unless the three-argument constructor is used.
	 */
	private float stepSize = DEFAULT_STEP_SIZE;

	/**
	 * Constructor
	 * @param paramOid The OID of the camera parameter to set
	 */
	public CanonRangeResponseHandler(String paramOid) {
		this(paramOid, new CanonNumConverter(DEFAULT_CONVERSION_OPERAND));
	}
	
	/**
	 * Constructor
	 * @param paramOid The OID of the camera parameter to set
	 * @param converter the converter to use
	 */
	public CanonRangeResponseHandler(String paramOid, ICanonConverter<Integer, Number> converter) {
		super(paramOid);
		this.converter = converter;
	}

	/**
	 * Constructor
	 * @param paramOid The OID of the camera parameter to set
	 * @param converter the converter to use
	 * @param stepSize the step size to use for the float range
	 */
	public CanonRangeResponseHandler(String paramOid, ICanonConverter<Integer, Number> converter, float stepSize) {
		super(paramOid);
		this.converter = converter;
		this.stepSize = stepSize;
	}

	/**
	 * @return the converter
	 */
	@Override
	public ICanonConverter<Integer, Number> getConverter() {
		return this.converter;
	}
	
	/** @return the step size */
	public float getStepSize() {
		return this.stepSize;
	}
	
	@Override
	protected void handleData(IParamUpdateHandler device, String data) throws MessageHandlerException {
		// Step: Parse data into max/min values
		String[] values = data.split(",");
		// The camera sends the maximum first, then the minimum, so "100,0" means max 100 and min
		// 0. split drops a trailing empty field, so "100," fails this check.
		if (values.length != ARRAY_SIZE) {
			throw new MessageHandlerException(
					"Failed to parse data '" + data + "' " +
					"into two values for range constrained parameter " + getParamOid() + ".");
		}
		
		boolean doReplace = false;
		// Step: Parse the data values
		Integer[] maxMin = parseData(values);
		Integer maxValue = maxMin[MAX_INDEX];
		Integer minValue = maxMin[MIN_INDEX];
		
		// Step: Locate the parameter and determine if there is a change
		Param<?> param = device.getParam(OIDUtils.getFrom(getParamOid()));
		if (param != null) {
			// Step: Determine if there is a change for the parameter
			Constraint oldConstraint = param.getConstraint();
			if (oldConstraint instanceof ConstraintNumberRange) {
				ConstraintNumberRange oldRangeConstraint = (ConstraintNumberRange) oldConstraint;
				// A missing bound keeps its old value: "abc,5" with an old range of 0..100 gives
				// 5..100.
				if (minValue == null) {
					minValue = oldRangeConstraint.getMinval().intValue();
				}
				if (maxValue == null) {
					maxValue = oldRangeConstraint.getMaxval().intValue();
				}
				// Step: Replace if changed
				if (minValue.intValue() != oldRangeConstraint.getMinval().intValue() || 
					maxValue.intValue() != oldRangeConstraint.getMaxval().intValue()) {
					doReplace = true;
				}
			} else {
				// With no previous numeric range the constraint is always replaced, which needs both
				// bounds.
				if (minValue == null || maxValue == null) {
					throw new MessageHandlerException(
							"Failed to parse data '" + data + "' " +
							"into two values for range constrained parameter " + getParamOid() + ".");
				}
				doReplace = true;
			}
		} else {
			throw new MessageHandlerException("Unable to locate parameter for " + getParamOid());
		}
	
		// An unchanged range leaves the constraint untouched.
		if (doReplace) {
			// Step: Value changed, replace constraint and request update
			replaceConstraint(device, maxValue, minValue);
		}
	}

	/**
	 * Parses the list values into the max, min values. A value that fails
	 * to parse is returned as null.
	 * @param data the data values to parse.
	 * @return an array of the values
	 * @throws MessageHandlerException the protocol message exception
	 */
	protected Integer[] parseData(String[] data) throws MessageHandlerException {
		Integer[] result = new Integer[ARRAY_SIZE];
		
		// Step: Parse low and high values
		int parseFails = 0;
		try {
			// Indexing is in bounds because handleData has already checked that there are exactly
			// two values.
			result[MAX_INDEX] = Integer.parseInt(data[MAX_INDEX]);
		} catch (NumberFormatException e) {
			result[MAX_INDEX] = null;
			parseFails++;
		}
		try {
			result[MIN_INDEX] = Integer.parseInt(data[MIN_INDEX]);
		} catch (NumberFormatException e) {
			parseFails++;
			result[MIN_INDEX] = null;
			// The exception is raised only here, once both bounds have failed. A single failure
			// leaves one null bound for the caller to fill.
			if (parseFails >= ARRAY_SIZE) {
				throw new MessageHandlerException(
						"Failed to parse constraint data " + String.join(",", data) + " " +
								"for parameter " + getParamOid() + " as a range.", e);
			}
		}
		return result;
	}
	
	/**
	 * Creates a two value constraint
	 * @param min the touple's minimum value
	 * @param max the touple's maximum value
	 * @return the created constraint
	 */
	protected ConstraintNumberRange createConstraint(Integer min, Integer max) {
		// The raw camera values become the range itself, and the converter's output gives the
		// display bounds.
		float displayMin = getConverter().getUiValue(min).floatValue();
		float displayMax = getConverter().getUiValue(max).floatValue();
		return new ConstraintFloatRange(min.floatValue(), max.floatValue(), displayMin, displayMax, stepSize, DEFAULT_PRECISION);
	}
	
	/**
	 * Replaces the parameter's constraints based on the new range.
	 * @param device the device handling the message
	 * @param maxValue the new range max
	 * @param minValue the new range min
	 * @throws MessageHandlerException When something goes wrong during update
	 */
	protected void replaceConstraint(IParamUpdateHandler device, Integer maxValue, Integer minValue) 
			throws MessageHandlerException {
		// An empty or inverted range is logged at debug and ignored without an exception, so the
		// response still counts as handled.
		if (minValue >= maxValue) {
			device.getLogger().debug(
					"Ignored range constraint change for parameter " + getParamOid() + " " +
					"as the minimum, " + minValue + ", is >= to the maximum, " + maxValue);
			return;
		}
		
		// Step: Create new constraint
		ConstraintNumberRange constraint = createConstraint(minValue, maxValue);
		if (constraint != null) {
			// Step: Update the constraint
			device.updateParamConstraint(getParamOid(), constraint);
		} else {
			throw new MessageHandlerException(
					"Failed to create constraint for parameter " + getParamOid() + " " +
							"from min, max '" + minValue + "," + maxValue + "'.");
		}
	}
}
