package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.canon.protocol.ICanonConverter;
import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the base handler for all lists given as comma delimted strings.
 */
public abstract class CanonListResponseHandler<T, R> extends CanonBaseResponseHandler implements ICanonConversionHandler<T, R> {

	private final ICanonConverter<T, R> converter;
	/**
	 * The name map is not final: setNameMap can swap it or set it to null later.
	 */
	private Map<Integer, String> nameMap;

	/**
	 * Constructor
	 * @param paramOid the protocol OID for the parameter
	 */
	protected CanonListResponseHandler(String paramOid) {
		// The shorter constructors supply an empty, mutable name map rather than null.
		this(paramOid, null, new HashMap<Integer, String>());
	}
	
	/**
	 * Constructor
	 * @param paramOid the Canon parameter's OID
	 * @param converter the converter to use to conver the UI value to the Canon value.
	 */
	protected CanonListResponseHandler(String paramOid, ICanonConverter<T, R> converter) {
		this(paramOid, converter, new HashMap<Integer, String>());
	}
	
	/**
	 * Constructor
	 * @param paramOid the Canon parameter's OID
	 * @param converter the converter to use to conver the UI value to the Canon value.
	 * @param nameMap the name map for the UI value
	 */
	protected CanonListResponseHandler(String paramOid, ICanonConverter<T, R> converter, Map<Integer, String> nameMap) {
		super(paramOid);
		this.converter = converter;
		this.nameMap = nameMap;
	}

	/**
	 * Parses the list from the data string
	 * @param device the device requesting the update
	 * @param data the string parsed from the message
	 * @return the list of integer data values
	 * @throws MessageHandlerException When any exception occurs parsing the data
	 */
	protected abstract int[] parseData(IParamUpdateHandler device, String[] data) throws MessageHandlerException;

	@Override
	protected void handleData(IParamUpdateHandler device, String data) throws MessageHandlerException {
		
		// Step : Parse the data value
		String[] values = data.split(",");
		int[] listValues = parseData(device, values);
			
		// Step: Check value list against the existing list
		boolean isChanged = false;
		try {
			// A missing parameter shows up as a NullPointerException on getConstraint and is
			// reported as a MessageHandlerException.
			Param<?> param = device.getParam(OIDUtils.getFrom(getParamOid()));
			Constraint oldConstraint = param.getConstraint();
			// Only choice and range constraints are updated. Any other constraint type leaves the
			// parameter as it is and requests no refresh.
			if (oldConstraint instanceof ConstraintIntChoice) {
				// Step: Compare the list with the previous constraint
				ConstraintIntChoice oldIntChoice = (ConstraintIntChoice) oldConstraint;
		
				// Step: Create new constraint for gain
				ConstraintIntChoice constraint = createChoiceConstraint(listValues);
				// Step: Replace if changed
				if (! oldIntChoice.isSameChoices(constraint)) {
					device.getLogger().info("Updating choice constraint for " + getParamOid());
					device.updateParamConstraint(getParamOid(), constraint);
					isChanged = true;
				}
			} else if (oldConstraint instanceof ConstraintIntRange) {
				ConstraintIntRange oldIntRange = (ConstraintIntRange) oldConstraint;

				// Step: Replace if changed
				isChanged = updateRangeConstraint(device, listValues, oldIntRange);
			}
			
			// The refresh is requested only after a constraint was actually replaced.
			if (isChanged) {
				// Step: Request a param update because it sometimes changes when an option changes
				device.requestParamUpdateFromCamera(getParamOid());
			}
		} catch (NullPointerException e) {
			throw new MessageHandlerException("Unable to locate parameter for " + getParamOid());
		}
	}

	/**
	 * Creates the choice constraint from the option values in the list
	 * @param newValues the choice values
	 * @return the new choice constraint using the canon values.
	 * @throws MessageHandlerException When any error occurs creating the constraint.
	 */
	protected ConstraintIntChoice createChoiceConstraint(int[] newValues) throws MessageHandlerException {
		// Choice values are the parsed values in list order. Only their names go through
		// getValDisplayName, so a failed name aborts the whole constraint.
		List<NamedChoice> choiceList = new ArrayList<NamedChoice>(newValues.length);
		for (int i = 0; i < newValues.length; i++) {
			int value = newValues[i];
			String displayName = getValDisplayName(value);
			choiceList.add(new NamedChoice(value, displayName));
		}
		
		// Step: Create named choices
		return new ConstraintIntChoice(choiceList.toArray(new NamedChoice[choiceList.size()]));
	}

	/**
	 * @return a map of canon value to UI display name for the canon value. 
	 * Set to null for no name mapping.
	 */
	public Map<Integer, String> getNameMap() {
		return this.nameMap;
	}
	
	/**
	 * Sets the name map for the Canon value to UI display name. Set to null for no name
	 * mapping.
	 * @param nameMap the name map to set
	 */
	public void setNameMap(Map<Integer, String> nameMap) {
		this.nameMap = nameMap;
	}

	/* (non-Javadoc)
	 * @see com.tallarix.camera.common.canon.protocol.messageresponse.ICanonConversionHandler#getConverter()
	 */
	@Override
	public ICanonConverter<T, R> getConverter() {
		return this.converter;
	}
	
	/**
	 * Gets the value display name
	 * @param canonValue the canon value
	 * @return the display name for the value
	 * @throws MessageHandlerException When there is an error converting the data value to a display name
	 */
	protected String getValDisplayName(int canonValue) throws MessageHandlerException {
		String displayName = null;
		
		// Step: Map value to the display name.
		if (this.nameMap != null) {
			// Step: Get mapping to name
			displayName = this.nameMap.get(canonValue);
		}
		if (displayName == null) {
			// Step: Convert value to a string
			displayName = Integer.toString(canonValue);
		}
		
		return displayName;
	}
	
	/**
	 * For a range constraint the list is reduced to its smallest and largest entries, so "3,-6,0"
	 * gives -6..3. The old step size is kept.
	 */
	private boolean updateRangeConstraint(IParamUpdateHandler device, int[] listValues,
			ConstraintIntRange oldIntRange) throws MessageHandlerException {
		Integer newMin = listValues[0];
		Integer newMax = listValues[0];
		for (int val : listValues) {
			if (val < newMin) {
				newMin = val;
			}
			if (val > newMax) {
				newMax = val;
			}
		}
		
		// Step: Check for change
		if (oldIntRange.getMinval().intValue() == newMin.intValue() && 
			oldIntRange.getMaxval().intValue() == newMax.intValue()) {
			// Step: no change detected
			return false;
		}
		
		// Step: The values have changed
		device.getLogger().info("Updating range constraint for " + getParamOid() + " to " + newMin + " to " + newMax);
		// Step: Create the new constraint with the same step size
		ConstraintIntRange newConstraint = new ConstraintIntRange(
				newMin, newMax, Integer.valueOf(oldIntRange.getStepSize().intValue()));
		// Step: Update the constraint
		device.updateParamConstraint(getParamOid(), newConstraint);
		return true;
	}
}
