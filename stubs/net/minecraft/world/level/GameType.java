// Stand-in for Minecraft's GameType, written for Tab Cleanup's build, tests and launcher.
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL,
	CREATIVE,
	ADVENTURE,
	SPECTATOR
}
