/*
 * Plain-text form of a preview entry that Gson stores in the config file. Only the display string
 * is kept, so styles and colours are lost on the round trip.
 */
package com.fentanix.tabcleanup.config;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public final class PreviewEntrySnapshot {
	public String username = "";
	public String displayText = "";

	public PreviewEntrySnapshot() {
	}

	public PreviewEntrySnapshot(String username, String displayText) {
		this.username = username;
		this.displayText = displayText;
	}

	public static PreviewEntrySnapshot of(String username, Component displayName) {
		return new PreviewEntrySnapshot(username, displayName.getString());
	}

	public TabPreviewEntry toPreviewEntry() {
		return new TabPreviewEntry(
			UUID.nameUUIDFromBytes((username + "|" + displayText).getBytes()),
			username,
			Component.literal(displayText)
		);
	}
}
