// Stand-in for Minecraft's Font, written for Tab Cleanup's build, tests and launcher: every glyph
// is GLYPH_WIDTH pixels wide, and nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Font {
	public static final int GLYPH_WIDTH = 6;
	public final int lineHeight = 9;

	public int width(Component text) {
		return (int) text.getString().codePoints().count() * GLYPH_WIDTH;
	}

	/**
	 * Greedy wrap: each line takes glyphs while they fit, and a line break starts a new line.
	 */
	public List<FormattedCharSequence> split(Component text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		List<Component> line = new ArrayList<>();
		int lineWidth = 0;
		for (Component piece : text.toFlatList()) {
			StringBuilder run = new StringBuilder();
			for (int codePoint : piece.getString().codePoints().toArray()) {
				if (codePoint == '\n' || (lineWidth > 0 && lineWidth + GLYPH_WIDTH > maxWidth)) {
					addRun(line, run, piece);
					lines.add(new FormattedCharSequence(line));
					line = new ArrayList<>();
					lineWidth = 0;
					if (codePoint == '\n') {
						continue;
					}
				}
				run.appendCodePoint(codePoint);
				lineWidth += GLYPH_WIDTH;
			}
			addRun(line, run, piece);
		}
		if (!line.isEmpty()) {
			lines.add(new FormattedCharSequence(line));
		}
		return lines;
	}

	private static void addRun(List<Component> line, StringBuilder run, Component piece) {
		if (!run.isEmpty()) {
			line.add(Component.literal(run.toString()).setStyle(piece.getStyle()));
			run.setLength(0);
		}
	}
}
