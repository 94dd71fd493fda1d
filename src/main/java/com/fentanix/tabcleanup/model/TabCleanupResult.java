package com.fentanix.tabcleanup.model;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The cleaned name, every token with its keep decision, whether the username anchor was found, and
 * the original text with legacy codes stripped.
 */
public record TabCleanupResult(Component cleanedComponent, List<TabToken> tokens, boolean anchored, String originalText) {
}
