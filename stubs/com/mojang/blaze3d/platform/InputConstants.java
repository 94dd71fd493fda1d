// Stand-in for Minecraft's InputConstants, written for Tab Cleanup's build, tests and launcher: the
// GLFW key and mouse button codes used.
package com.mojang.blaze3d.platform;

public final class InputConstants {
	public static final int MOUSE_BUTTON_LEFT = 0;
	public static final int KEY_SPACE = 32;
	public static final int KEY_BACKSLASH = 92;
	public static final int KEY_ESCAPE = 256;
	public static final int KEY_RETURN = 257;
	public static final int KEY_TAB = 258;
	public static final int KEY_NUMPADENTER = 335;

	private InputConstants() {
	}

	public enum Type {
		KEYSYM
	}
}
