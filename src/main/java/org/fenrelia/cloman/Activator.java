package org.fenrelia.cloman;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Cloman plug-in: Eclipse creates it from the manifest, and it gives the
 * handlers, visitors, detector and preference classes the plug-in's preference store and the
 * workbench.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance, null while the plug-in is not started.
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
