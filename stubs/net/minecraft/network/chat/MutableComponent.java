// Stand-in for Minecraft's MutableComponent, written for Tab Cleanup's build, tests and launcher: a
// literal text or a translation key, a style and the appended children.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import org.jspecify.annotations.Nullable;

public final class MutableComponent implements Component {
	private final @Nullable String text;
	private final @Nullable String key;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.EMPTY;

	MutableComponent(@Nullable String text, @Nullable String key) {
		this.text = text;
		this.key = key;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent append(String sibling) {
		return append(Component.literal(sibling));
	}

	public MutableComponent setStyle(Style style) {
		this.style = style;
		return this;
	}

	public MutableComponent withStyle(ChatFormatting formatting) {
		return setStyle(style.applyFormat(formatting));
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public String getString() {
		StringBuilder builder = new StringBuilder();
		toFlatList().forEach(piece -> builder.append(piece.tryCollapseToString()));
		return builder.toString();
	}

	@Override
	public MutableComponent copy() {
		MutableComponent copy = new MutableComponent(text, key).setStyle(style);
		copy.siblings.addAll(siblings);
		return copy;
	}

	@Override
	public List<Component> toFlatList() {
		List<Component> pieces = new ArrayList<>();
		flatten(Style.EMPTY, pieces);
		return pieces;
	}

	private void flatten(Style parent, List<Component> pieces) {
		Style effective = style.applyTo(parent);
		// A key is looked up as plain text, with no arguments or %s substitution, unlike
		// Minecraft's translatable contents.
		String contents = key == null ? text : Language.getOrDefault(key);
		if (!contents.isEmpty()) {
			pieces.add(Component.literal(contents).setStyle(effective));
		}
		// Only MutableComponent children work here; Minecraft visits any Component.
		siblings.forEach(sibling -> ((MutableComponent) sibling).flatten(effective, pieces));
	}

	@Override
	public @Nullable String tryCollapseToString() {
		return key == null && siblings.isEmpty() ? text : null;
	}

	@Override
	public String toString() {
		String contents = key == null ? "literal{" + text + "}" : "translation{" + key + "}";
		return contents + "[style=" + style + ", siblings=" + siblings + "]";
	}
}
