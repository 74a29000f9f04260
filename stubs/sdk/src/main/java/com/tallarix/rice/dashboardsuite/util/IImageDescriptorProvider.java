// Stand-in for the host's tree node image provider interface.
package com.tallarix.rice.dashboardsuite.util;

import org.eclipse.jface.resource.ImageDescriptor;

public interface IImageDescriptorProvider {

	ImageDescriptor getImageDescriptor(int size);
}
