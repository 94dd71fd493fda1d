// Stand-in for Minecraft's Screen, written for Tab Cleanup's build, tests and launcher: layout,
// drawing of its widgets, clicks, Escape, and Tab focus.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class Screen {
	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	private final List<AbstractWidget> widgets = new ArrayList<>();
	private @Nullable AbstractWidget focused;

	protected Screen(Component title) {
		this.title = title;
	}

	/**
	 * Lays the screen out anew: widgets are cleared, then init adds them again.
	 */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		widgets.clear();
		focused = null;
		init();
	}

	protected void init() {
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		widgets.add(widget);
		return widget;
	}

	public List<AbstractWidget> children() {
		return widgets;
	}

	public @Nullable AbstractWidget getFocused() {
		return focused;
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		for (AbstractWidget widget : widgets) {
			widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
	}

	/**
	 * Unlike Minecraft, this ignores which button was pressed and never focuses the clicked
	 * widget. The first widget under the pointer ends the search, even an inactive one, which then
	 * gives false instead of letting a later widget take the click.
	 */
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (AbstractWidget widget : widgets) {
			if (widget.isMouseOver(event.x(), event.y())) {
				if (widget.active) {
					widget.onClick(event, doubleClick);
				}
				return widget.active;
			}
		}
		return false;
	}

	/**
	 * Escape closes, Tab focuses the next active widget, other keys go to the focused one.
	 */
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == InputConstants.KEY_ESCAPE) {
			onClose();
			return true;
		}
		// Always moves forward through the widgets; Minecraft moves backward on Shift+Tab, and
		// this event carries no modifiers to check.
		if (event.key() == InputConstants.KEY_TAB) {
			int start = widgets.indexOf(focused);
			for (int step = 1; step <= widgets.size(); step++) {
				AbstractWidget next = widgets.get((start + step) % widgets.size());
				if (next.active) {
					setFocused(next);
					return true;
				}
			}
			return false;
		}
		return focused != null && focused.keyPressed(event);
	}

	private void setFocused(AbstractWidget widget) {
		if (focused != null) {
			focused.setFocused(false);
		}
		focused = widget;
		widget.setFocused(true);
	}

	public void onClose() {
		minecraft.setScreen(null);
	}
}
