/*
 * Supplies three fixed, styled tab names for the preview when there are neither live players nor
 * saved snapshots. Between them they cover bracketed tags before and after the name, a leading
 * symbol and decorative words after the name. The fixed UUIDs keep each sample's profile id
 * stable.
 */
package com.fentanix.tabcleanup.config;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class PreviewSamples {
	private PreviewSamples() {
	}

	public static List<TabPreviewEntry> entries() {
		// Unlike the first two entries, whose parts each carry their own colour, the third is one
		// single-styled component with repeated tags to show duplicate collapsing.
		return List.of(
			new TabPreviewEntry(
				UUID.fromString("f423fcbf-340f-4ae0-b7f5-0fd9ee1ff2df"),
				"Marlow",
				Component.literal("[Rank] ").withStyle(ChatFormatting.GOLD)
					.append(Component.literal("🛡 ").withStyle(ChatFormatting.AQUA))
					.append(Component.literal("Marlow").withStyle(ChatFormatting.WHITE))
					.append(Component.literal(" ✦ Globex CEO ").withStyle(ChatFormatting.GRAY))
					.append(Component.literal("[Veteran]").withStyle(ChatFormatting.GREEN))
			),
			new TabPreviewEntry(
				UUID.fromString("4f216d2d-4e9d-4476-9e76-5ae5ab4d8db7"),
				"Alice",
				Component.literal("[Admin] ").withStyle(ChatFormatting.RED)
					.append(Component.literal("★ ").withStyle(ChatFormatting.YELLOW))
					.append(Component.literal("Alice").withStyle(ChatFormatting.WHITE))
					.append(Component.literal(" [Builder]").withStyle(ChatFormatting.BLUE))
			),
			new TabPreviewEntry(
				UUID.fromString("27331486-68dd-47a1-9c60-e1e947f3d622"),
				"Nova",
				Component.literal("[VIP] [VIP] Nova ✦ Astral [Veteran] [Veteran]").withStyle(ChatFormatting.LIGHT_PURPLE)
			)
		);
	}
}
