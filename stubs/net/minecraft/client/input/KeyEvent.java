// Stand-in for Minecraft's KeyEvent, written for Tab Cleanup's build, tests and launcher.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
