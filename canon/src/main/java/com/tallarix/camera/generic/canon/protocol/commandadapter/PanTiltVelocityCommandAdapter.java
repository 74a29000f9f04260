/*
 * Turns one packed pan/tilt velocity into direction and speed values for the Canon control
 * command. A nonzero axis gets a direction word and a speed equal to its magnitude plus an offset;
 * a zero axis stays "stop" with a null speed.
 */
package com.tallarix.camera.generic.canon.protocol.commandadapter;

import com.tallarix.camera.common.canon.protocol.CanonCommandType;
import com.tallarix.camera.common.canon.protocol.messagegenerator.ICommandAdapter;
import com.tallarix.camera.generic.canon.protocol.CanonXcProtocolAdapter;

import java.util.function.IntSupplier;

public class PanTiltVelocityCommandAdapter implements ICommandAdapter {

	private final String panSetting = "c.1.pan",
			panSpeedSetting = "c.1.pan.speed.dir",
			tiltSetting = "c.1.tilt",
			tiltSpeedSetting = "c.1.tilt.speed.dir";

	private final IntSupplier panTiltOffsetProvider;

	public PanTiltVelocityCommandAdapter(IntSupplier panTiltOffsetProvider) {
		// A null provider falls back to the fixed adapter offset constant.
		this.panTiltOffsetProvider = panTiltOffsetProvider != null ? panTiltOffsetProvider : () -> CanonXcProtocolAdapter.PANTILT_VEL_OFFSET;
	}

	private int getPanTiltOffset() {
		int offset = this.panTiltOffsetProvider.getAsInt();
		// A provider result of zero or less is also replaced by that same constant.
		return offset > 0 ? offset : CanonXcProtocolAdapter.PANTILT_VEL_OFFSET;
	}

	@Override
	public String[] getCamSettings() {
		return new String[] {panSetting, panSpeedSetting, tiltSetting, tiltSpeedSetting};
	}

	@Override public Object[] getApiValues(Object uiValue) {
		int combinedVal = (int)uiValue;
		Integer panSpeed = null;
		Integer tiltSpeed = null;
		String panDir = "stop";
		String tiltDir = "stop";
		int panTiltOffset = getPanTiltOffset();
		int panVal = CanonXcProtocolAdapter.unpackPanFromCombinedVel(combinedVal);
		int tiltVal = CanonXcProtocolAdapter.unpackTiltFromCombinedVel(combinedVal);
		if (panVal > 0) {
			panDir = "right";
			panSpeed = Math.abs(panVal) + panTiltOffset;
		}
		else if (panVal < 0) {
			panDir = "left";
			// For example, a pan value of -3 with an offset of 4 gives "left" and a speed of 7.
			panSpeed = Math.abs(panVal) + panTiltOffset;
		}
		if (tiltVal > 0) {
			tiltDir = "up";
			tiltSpeed = Math.abs(tiltVal) + panTiltOffset;
		}
		else if (tiltVal < 0) {
			tiltDir = "down";
			tiltSpeed = Math.abs(tiltVal) + panTiltOffset;
		}
		// The element order must match the setting names from getCamSettings: pan, pan speed,
		// tilt, tilt speed.
		return new Object[] {panDir,panSpeed,tiltDir,tiltSpeed};
	}

	@Override public CanonCommandType getCommandType() {
		return CanonCommandType.Control;
	}

}
