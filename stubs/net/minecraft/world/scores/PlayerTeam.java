// Stand-in for Minecraft's PlayerTeam, written for Tab Cleanup's build, tests and launcher.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jspecify.annotations.Nullable;

public final class PlayerTeam {
	private final Component prefix;
	private final ChatFormatting color;
	private final Component suffix;

	public PlayerTeam(Component prefix, ChatFormatting color, Component suffix) {
		this.prefix = prefix;
		this.color = color;
		this.suffix = suffix;
	}

	/**
	 * The team's prefix, the name in the team's colour, and its suffix; the name alone without a
	 * team.
	 */
	public static MutableComponent formatNameForTeam(@Nullable PlayerTeam team, Component name) {
		if (team == null) {
			return name.copy();
		}
		return Component.empty().append(team.prefix).append(name.copy().withStyle(team.color)).append(team.suffix);
	}
}
