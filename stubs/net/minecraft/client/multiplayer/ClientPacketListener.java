// Stand-in for Minecraft's ClientPacketListener, written for Tab Cleanup's build, tests and
// launcher: the listed players of the connection.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ClientPacketListener {
	private final List<PlayerInfo> listedPlayers = new ArrayList<>();

	public Collection<PlayerInfo> getListedOnlinePlayers() {
		return listedPlayers;
	}

	public void addPlayer(PlayerInfo info) {
		listedPlayers.add(info);
	}
}
