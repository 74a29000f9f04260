package com.tallarix.camera.canon.rice;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's activator.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.tallarix.camera.canon.rice";

	/**
	 * Hides the inherited lookup: when the platform has no such bundle (no running workbench), the
	 * path is resolved from this plug-in's own classpath.
	 */
	public static ImageDescriptor imageDescriptorFromPlugin(String pluginId, String imageFilePath) {
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, imageFilePath);
		return descriptor != null ? descriptor : ImageDescriptor.createFromURL(Activator.class.getResource("/" + imageFilePath));
	}

}
