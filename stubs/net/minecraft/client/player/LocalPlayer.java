// Stand-in for Minecraft's LocalPlayer, written for Tab Cleanup's build, tests and launcher.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;

public final class LocalPlayer {
	public final ClientPacketListener connection;

	public LocalPlayer(ClientPacketListener connection) {
		this.connection = connection;
	}
}
