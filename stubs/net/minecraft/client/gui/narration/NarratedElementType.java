// Stand-in for Minecraft's NarratedElementType, written for Tab Cleanup's build and launcher.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
	TITLE
}
