package com.tallarix.camera.generic.canon.protocol.messageresponse;

import com.tallarix.camera.common.canon.protocol.messageresponse.CanonStrChoiceResponseHandler;
import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;

/**
 * Handler to process string choice data from a Canon API param response, to drive
 * the param in the Viper model.  Also updates a related param with its 'on' value
 * when the data matches it, otherwise with its 'off' value.
 */
public class StrModeEnableResponseHandler extends CanonStrChoiceResponseHandler {

    /**
     * The param OID of the related param.
     */
	private final String onParamOid;
	
    /**
     * The param value for the 'ON' option of related param OID.
     */
    private final String onParamValue;
    
    /**
     * The param value for the 'OFF' option of related param OID.
     */
    private final String offParamValue;
    
    /** Default 'Off' value if not specified. */
    private static final String DEFAULT_OFF_VALUE = "off";
	
    /**
     * Instantiates a new string mode enable response handler.
     *
     * @param paramOid the param oid
     * @param onParamOid the param oid for on
     * @param onParamValue the related param value for on
     */
    public StrModeEnableResponseHandler(String paramOid, String onParamOid, String onParamValue) {
    		// With no off value given, the related param is set to "off".
    		this(paramOid, onParamOid, onParamValue, DEFAULT_OFF_VALUE);
    }

    /**
     * Instantiates a new string mode enable response handler.
     *
     * @param paramOid the param oid
     * @param onParamOid the param oid for on
     * @param onParamValue the related param value for on
     * @param offParamValue the related param value for off
     */
    public StrModeEnableResponseHandler(String paramOid, String onParamOid, String onParamValue,
    															String offParamValue) {
        super(paramOid);
        this.onParamOid = onParamOid;
        this.onParamValue = onParamValue;
        this.offParamValue = offParamValue;
    }

    /**
     * Handle data.
     *
     * @param device the device
     * @param data the data
     * @throws MessageHandlerException the message handler exception
     */
    @Override
    protected void handleData(IParamUpdateHandler device, String data) throws MessageHandlerException {
    	
        // The base choice update runs first. If it throws, the related param is left unchanged.
        super.handleData(device, data);

        // Any data other than an exact, case-sensitive match of onParamValue sets the off value.
        // This includes null data.
        String onOffValue = offParamValue;
        
        if (onParamValue.equals(data)) {
	        	onOffValue = onParamValue;
        }

	    	// update related parameter
        device.updateCameraParam(onParamOid, onOffValue);
    }
}
