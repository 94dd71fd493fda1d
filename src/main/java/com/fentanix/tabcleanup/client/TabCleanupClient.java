/*
 * Registers a rebindable key, defaulting to backslash, in its own key category, and checks it at
 * the end of every client tick to open the config screen with the current screen as its parent.
 */
package com.fentanix.tabcleanup.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class TabCleanupClient implements ClientModInitializer {
	private static final KeyMapping.Category TAB_CLEANUP_CATEGORY = KeyMapping.Category.register(Identifier.withDefaultNamespace("tabcleanup"));
	private static KeyMapping openConfigKey;

	@Override
	public void onInitializeClient() {
		openConfigKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.tabcleanup.open_config",
			InputConstants.Type.KEYSYM,
			InputConstants.KEY_BACKSLASH,
			TAB_CLEANUP_CATEGORY
		));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Draining every queued click means several presses in one tick open at most one
			// screen, since the instanceof check then sees the screen just set.
			while (openConfigKey.consumeClick()) {
				if (!(client.screen instanceof TabCleanupScreen)) {
					client.setScreen(new TabCleanupScreen(client.screen));
				}
			}
		});
	}
}
