// Stand-in for Minecraft's NarrationElementOutput, written for Tab Cleanup's build and launcher.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
	void add(NarratedElementType type, Component contents);
}
