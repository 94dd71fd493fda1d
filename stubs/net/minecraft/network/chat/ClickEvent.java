// Stand-in for Minecraft's ClickEvent, written for Tab Cleanup's build and tests.
package net.minecraft.network.chat;

public record ClickEvent(String value) {
}
