// Stand-in for the host SDK's ISaveableDevice: a device the auto-saver can save.
package com.tallarix.gear.datasafe;

public interface ISaveableDevice {

	boolean isDirty();

	boolean save();
}
