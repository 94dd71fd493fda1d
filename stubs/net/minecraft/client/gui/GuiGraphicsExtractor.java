// Stand-in for Minecraft's GuiGraphicsExtractor, written for Tab Cleanup's build, tests and
// launcher. It is no renderer: it records each text drawn with its position and colour, and
// ignores fills.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class GuiGraphicsExtractor {
	private final List<DrawnText> texts = new ArrayList<>();

	public List<DrawnText> texts() {
		return texts;
	}

	public void fill(int x1, int y1, int x2, int y2, int color) {
	}

	public void text(Font font, Component text, int x, int y, int color) {
		texts.add(new DrawnText(text.toFlatList(), x, y, color));
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
		texts.add(new DrawnText(text.runs(), x, y, color));
	}

	public void centeredText(Font font, Component text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color);
	}

	public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color, boolean dropShadow) {
		int lineY = y;
		for (FormattedCharSequence line : font.split(text, width)) {
			text(font, line, x, lineY, color);
			lineY += font.lineHeight;
		}
	}

	/**
	 * A drawn text as its styled runs.
	 */
	public record DrawnText(List<Component> runs, int x, int y, int color) {
		public String text() {
			StringBuilder builder = new StringBuilder();
			runs.forEach(run -> builder.append(run.getString()));
			return builder.toString();
		}
	}
}
