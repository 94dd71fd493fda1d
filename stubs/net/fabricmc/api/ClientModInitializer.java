// Stand-in for Fabric Loader's ClientModInitializer, written for Tab Cleanup's build and launcher.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
