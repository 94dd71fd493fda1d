// Stand-in for Minecraft's KeyMapping, written for Tab Cleanup's build, tests and launcher: a named
// key that counts its presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class KeyMapping {
	private final String name;
	private final int keyCode;
	private final Category category;
	private int clickCount;

	/**
	 * Unlike Minecraft's KeyMapping, the type argument is ignored here and the mapping is not
	 * recorded in any global table.
	 */
	public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
		this.name = name;
		this.keyCode = keyCode;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public Category getCategory() {
		return category;
	}

	public boolean matches(KeyEvent event) {
		return event.key() == keyCode;
	}

	public void click() {
		clickCount++;
	}

	public boolean consumeClick() {
		if (clickCount == 0) {
			return false;
		}
		clickCount--;
		return true;
	}

	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}

		public Component label() {
			return Component.translatable("key.category." + id.namespace() + "." + id.path());
		}
	}
}
