// Stand-in for Mod Menu's ModMenuApi, written for Tab Cleanup's build and launcher.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
	ConfigScreenFactory<?> getModConfigScreenFactory();
}
