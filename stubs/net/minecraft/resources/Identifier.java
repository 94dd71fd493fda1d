// Stand-in for Minecraft's Identifier, written for Tab Cleanup's build, tests and launcher.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
	public static Identifier withDefaultNamespace(String path) {
		return new Identifier("minecraft", path);
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
