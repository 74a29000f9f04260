// Stand-in for the host SDK's ParamNumber: a numeric param holding Integer (or Float) values.
package com.tallarix.gear.param;

public class ParamNumber extends Param<Number> {

	private final boolean isFloat;

	public ParamNumber(ObjectID oid, Number defaultValue, Constraint c, int access, boolean isFloat) {
		super(oid, defaultValue == null ? null : isFloat ? (Number) defaultValue.floatValue() : (Number) defaultValue.intValue(), c, access);
		this.isFloat = isFloat;
	}

	@Override
	Object convert(Object value) throws ParameterEncodingException {
		Number n;
		if (value instanceof Number num) {
			n = num;
		} else if (value instanceof String s) {
			try {
				n = Double.valueOf(s.trim());
			} catch (NumberFormatException e) {
				throw new ParameterEncodingException("Not a number for " + getOid() + ": " + s);
			}
		} else {
			throw new ParameterEncodingException("Not a number for " + getOid() + ": " + value);
		}
		return isFloat ? (Number) n.floatValue() : (Number) n.intValue();
	}
}
