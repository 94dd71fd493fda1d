// Stand-in for Minecraft's PlayerTabOverlay, written for Tab Cleanup's build, tests and launcher:
// the name the tab list draws for a player, with the RETURN injectors that the launcher found
// called as Mixin weaves them.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class PlayerTabOverlay {
	public static final List<BiConsumer<PlayerInfo, CallbackInfoReturnable<Component>>> RETURN_INJECTORS = new ArrayList<>();

	/**
	 * The tab display name, else the team-formatted profile name; spectators in italics.
	 */
	public Component getNameForDisplay(PlayerInfo info) {
		MutableComponent name = info.getTabListDisplayName() != null
			? info.getTabListDisplayName().copy()
			: PlayerTeam.formatNameForTeam(info.getTeam(), Component.literal(info.getProfile().name()));
		Component result = info.getGameMode() == GameType.SPECTATOR ? name.withStyle(ChatFormatting.ITALIC) : name;
		CallbackInfoReturnable<Component> callback = new CallbackInfoReturnable<>("getNameForDisplay", true, result);
		RETURN_INJECTORS.forEach(injector -> injector.accept(info, callback));
		return callback.getReturnValue();
	}
}
