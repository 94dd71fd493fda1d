// Stand-in for Minecraft's MouseButtonEvent, written for Tab Cleanup's build, tests and launcher.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
