// Stand-in for Minecraft's Component, written for Tab Cleanup's build, tests and launcher.
package net.minecraft.network.chat;

import java.util.List;

import org.jspecify.annotations.Nullable;

public interface Component {
	static MutableComponent literal(String text) {
		return new MutableComponent(text, null);
	}

	static MutableComponent empty() {
		return literal("");
	}

	static MutableComponent translatable(String key) {
		return new MutableComponent(null, key);
	}

	/**
	 * The text of the whole tree.
	 */
	String getString();

	Style getStyle();

	MutableComponent copy();

	/**
	 * One literal per non-empty run of text, carrying its effective style.
	 */
	List<Component> toFlatList();

	/**
	 * The text of a literal with no children, else null.
	 */
	@Nullable String tryCollapseToString();
}
