package com.fentanix.tabcleanup.mixin;

import com.fentanix.tabcleanup.client.TabCleanupState;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands every name the tab list draws to the shared state, which cleans it by the active rules.
 */
@Mixin(PlayerTabOverlay.class)
public final class PlayerTabOverlayMixin {
	@Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
	private void tabcleanup$cleanDisplayName(PlayerInfo info, CallbackInfoReturnable<Component> cir) {
		cir.setReturnValue(TabCleanupState.get().cleanDisplayName(info, cir.getReturnValue()));
	}
}
