/*
 * Gives Mod Menu a factory that builds the config screen from the parent screen Mod Menu passes
 * in.
 */
package com.fentanix.tabcleanup.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class TabCleanupModMenu implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return TabCleanupScreen::new;
	}
}
