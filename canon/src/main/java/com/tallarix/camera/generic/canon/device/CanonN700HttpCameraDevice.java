package com.tallarix.camera.generic.canon.device;

import com.tallarix.camera.generic.canon.device.model.CanonHttpCameraModel;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.InputStream;

/**
 * Implements the N700-specific settings for a Canon ISE compatible camera controlled
 * using the Canon HTTP command set.
 */
public class CanonN700HttpCameraDevice extends CanonHttpCameraDevice {

	/**
	 * Delegates with the N700 type fixed, so this class always reports itself as a CR-N700.
	 */
	public CanonN700HttpCameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings settings) {
		super(slotNum, frame, settings, CanonPtzCameraType.N700);
	}

	@Override
	protected ICameraModel createCameraModel() {
		return new CanonHttpCameraModel(this);
	}

	/**
	 * Get the resource stream for the view template for this device.
	 * Subclasses should override this method to provide their own device-specific view templates.
	 * @return Stream for the N700 view template
	 */
	@Override
	protected InputStream getDeviceResourceStream() {
		// Resolved relative to the package of CanonHttpCameraDevice, so the template must sit in
		// its "templates" folder. A missing resource yields null rather than an exception.
		return CanonHttpCameraDevice.class.getResourceAsStream("templates/CanonN700.ogjson");
	}
	
	@Override
	public ExternalObject getExternalObject(final int oid, final boolean storeInCache, final boolean forceRefresh) throws ExternalObjectException {
        try {
        	final ExternalObject eo;
            switch (oid) {
                // The paint and config windows come from shared grid templates. All other OIDs go
                // to the base implementation.
                case 0x1f6:
                	// Paintbox settings window
                    eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", CanonHttpCameraDevice.class.getResource("templates/Canon-Paint.grid"));
                    // Both grid windows have their status display turned off.
                    ExternalObjectCreator.getDefault().setShowStatus(eo, false);
                    break;
                case 0x1f7:
                	// Camera configuration window
        			eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", CanonHttpCameraDevice.class.getResource("templates/Canon-Config.grid"));
                    ExternalObjectCreator.getDefault().setShowStatus(eo, false);
                    break;
                default:
                    eo = super.getExternalObject(oid, storeInCache, forceRefresh);
                    break;
            }
            return eo;
        } catch (Exception e) {
            // OID is logged in hex, so 502 appears as "1f6".
            getLogger().exception(e, "loading external object " + Integer.toHexString(oid));
        }
        // Any failure falls back to the base implementation. If the base call in the default case
        // threw, it runs a second time here, and that exception propagates.
        return super.getExternalObject(oid, storeInCache, forceRefresh);
	}

}
