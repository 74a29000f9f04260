// Stand-in for the host SDK's param listener interface.
package com.tallarix.gear.param;

public interface IParamListener {

	void paramChanged(Param<?> param);
}
