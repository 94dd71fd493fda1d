// Stand-in for Minecraft's HoverEvent, written for Tab Cleanup's build and tests.
package net.minecraft.network.chat;

public record HoverEvent(Component value) {
}
