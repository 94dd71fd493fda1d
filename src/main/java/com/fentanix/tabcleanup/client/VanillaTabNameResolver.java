/*
 * Rebuilds the name vanilla shows in the tab list. It uses the server-sent tab display name if
 * present, otherwise the profile name formatted by the player's team, and italicises it for
 * spectators. A copy is returned so that callers can change the result without editing the
 * component that PlayerInfo holds.
 */
package com.fentanix.tabcleanup.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;

public final class VanillaTabNameResolver {
	private VanillaTabNameResolver() {
	}

	public static Component getBaseDisplayName(PlayerInfo info) {
		Component base = info.getTabListDisplayName() != null
			? decorateName(info, info.getTabListDisplayName().copy())
			: decorateName(info, PlayerTeam.formatNameForTeam(info.getTeam(), Component.literal(info.getProfile().name())));
		return base.copy();
	}

	private static Component decorateName(PlayerInfo info, MutableComponent name) {
		return info.getGameMode() == GameType.SPECTATOR ? name.withStyle(ChatFormatting.ITALIC) : name;
	}
}
