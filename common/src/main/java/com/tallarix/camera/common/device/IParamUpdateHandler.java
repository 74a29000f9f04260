/*
 * Contract linking parameters to a camera: look up a Param by object ID, send a new value or
 * constraint for a parameter key, or request a key's update from the camera.
 */
package com.tallarix.camera.common.device;

import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;

public interface IParamUpdateHandler {
	
	Param<?> getParam(ObjectID oid);
	ICameraLogger getLogger();
	/**
	 * Value and constraint updates may fail with MessageHandlerException.
	 */
	void updateCameraParam(String paramKey, Object value) throws MessageHandlerException;
	void updateParamConstraint(String paramKey, Constraint constraint) throws MessageHandlerException;
	void requestParamUpdateFromCamera(String paramKey);
	
}
