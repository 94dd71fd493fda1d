// Stand-in for Fabric Loader, written for Tab Cleanup's build, tests and launcher: the game folder
// comes from the fabric.gameDir system property, else the working folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getConfigDir() {
		return Path.of(System.getProperty("fabric.gameDir", ".")).resolve("config");
	}
}
