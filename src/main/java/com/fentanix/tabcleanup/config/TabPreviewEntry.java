/*
 * One preview row: a profile id, the plain username and the styled display name.
 */
package com.fentanix.tabcleanup.config;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public record TabPreviewEntry(UUID profileId, String username, Component displayName) {
}
