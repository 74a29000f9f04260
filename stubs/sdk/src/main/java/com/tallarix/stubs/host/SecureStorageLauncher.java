// Stand-in for the host's start of secure storage: a minimal Equinox with the bundles Eclipse secure
// storage needs, its keyring and password files in a folder the caller gives.
package com.tallarix.stubs.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public final class SecureStorageLauncher {

	private static final String[] BUNDLES = {"org.eclipse.equinox.common", "org.eclipse.core.jobs",
			"org.eclipse.equinox.registry", "org.osgi.service.prefs", "org.eclipse.equinox.preferences",
			"org.eclipse.equinox.security"};

	private SecureStorageLauncher() {
	}

	/**
	 * Starts Equinox once per JVM (later calls return at once); afterwards
	 * SecurePreferencesFactory.getDefault() works on the files in the folder.
	 */
	public static synchronized void start(File dir) throws Exception {
		if (EclipseStarter.isRunning()) {
			return;
		}
		Path folder = Files.createDirectories(dir.toPath().toAbsolutePath());
		Path password = folder.resolve("password");
		if (!Files.exists(password)) {
			Files.writeString(password, "stand-in secure storage password");
		}
		Map<String, String> props = new HashMap<>();
		// Boot delegation: the bundles load these packages from the application classpath, so the
		// secure storage the application calls is the one these bundles start. equinox.common's
		// org.eclipse.core.internal.runtime stays in its bundle: its activator looks the bundle up
		// from its own class.
		props.put("org.osgi.framework.bootdelegation", "org.eclipse.core.runtime,org.eclipse.core.runtime.*,"
				+ "org.eclipse.core.internal.registry,org.eclipse.core.internal.registry.*,org.eclipse.core.internal.jobs,"
				+ "org.eclipse.core.internal.preferences,org.eclipse.core.internal.preferences.*,org.eclipse.equinox.*,"
				+ "org.osgi.service.prefs");
		props.put("osgi.parentClassloader", "app");
		props.put("osgi.clean", "true");
		for (String area : new String[] {"install", "configuration", "instance", "user"}) {
			props.put("osgi." + area + ".area", folder.resolve(area).toUri().toString());
		}
		EclipseStarter.setInitialProperties(props);
		BundleContext context = EclipseStarter.startup(new String[] {
				"-eclipse.keyring", folder.resolve("secure_storage").toString(),
				"-eclipse.password", password.toString()}, null);
		List<Bundle> bundles = new ArrayList<>();
		for (String name : BUNDLES) {
			bundles.add(context.installBundle(findJar(name).toUri().toString()));
		}
		for (Bundle bundle : bundles) {
			bundle.start();
		}
	}

	/** Stops Equinox if it runs. */
	public static synchronized void stop() throws Exception {
		if (EclipseStarter.isRunning()) {
			EclipseStarter.shutdown();
		}
	}

	/** The bundle's jar on the classpath, else the newest one in the local Maven repository. */
	private static Path findJar(String name) throws IOException {
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			String file = Path.of(entry).getFileName().toString();
			if (file.startsWith(name + "-") && file.endsWith(".jar")) {
				return Path.of(entry);
			}
		}
		Path repo = Path.of(System.getProperty("user.home"), ".m2", "repository");
		for (String group : new String[] {"org/eclipse/platform", "org/osgi"}) {
			Path dir = repo.resolve(group).resolve(name);
			if (Files.isDirectory(dir)) {
				try (Stream<Path> versions = Files.list(dir)) {
					Path version = versions.sorted().reduce((a, b) -> b).orElseThrow();
					return version.resolve(name + "-" + version.getFileName() + ".jar");
				}
			}
		}
		throw new IOException("No jar for bundle " + name);
	}

}
