// Stand-in for Minecraft's PlayerInfo, written for Tab Cleanup's build, tests and launcher.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;

import org.jspecify.annotations.Nullable;

public final class PlayerInfo {
	private final GameProfile profile;
	private @Nullable Component tabListDisplayName;
	private int tabListOrder;
	private @Nullable PlayerTeam team;
	private GameType gameMode = GameType.SURVIVAL;

	public PlayerInfo(GameProfile profile) {
		this.profile = profile;
	}

	public GameProfile getProfile() {
		return profile;
	}

	public @Nullable Component getTabListDisplayName() {
		return tabListDisplayName;
	}

	public void setTabListDisplayName(@Nullable Component tabListDisplayName) {
		this.tabListDisplayName = tabListDisplayName;
	}

	public int getTabListOrder() {
		return tabListOrder;
	}

	public void setTabListOrder(int tabListOrder) {
		this.tabListOrder = tabListOrder;
	}

	/**
	 * Minecraft looks the team up on the level's scoreboard by profile name and has no setter;
	 * here it is whatever setTeam stored.
	 */
	public @Nullable PlayerTeam getTeam() {
		return team;
	}

	public void setTeam(@Nullable PlayerTeam team) {
		this.team = team;
	}

	public GameType getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameType gameMode) {
		this.gameMode = gameMode;
	}
}
