// Stand-in for Minecraft's ServerData, written for Tab Cleanup's build, tests and launcher.
package net.minecraft.client.multiplayer;

public final class ServerData {
	public String ip;

	public ServerData(String ip) {
		this.ip = ip;
	}
}
