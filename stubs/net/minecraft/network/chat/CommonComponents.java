// Stand-in for Minecraft's CommonComponents, written for Tab Cleanup's build, tests and launcher.
package net.minecraft.network.chat;

public final class CommonComponents {
	public static final Component GUI_DONE = Component.translatable("gui.done");

	private CommonComponents() {
	}
}
