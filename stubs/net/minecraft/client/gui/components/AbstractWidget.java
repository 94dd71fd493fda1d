// Stand-in for Minecraft's AbstractWidget, written for Tab Cleanup's build, tests and launcher.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
	public boolean active = true;
	protected boolean isHovered;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final Component message;
	private boolean focused;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRight() {
		return x + width;
	}

	public int getBottom() {
		return y + height;
	}

	public Component getMessage() {
		return message;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean isHoveredOrFocused() {
		return isHovered || focused;
	}

	/**
	 * Unlike Minecraft, which also requires the widget to be active and visible, this checks the
	 * bounds alone.
	 */
	public boolean isMouseOver(double mouseX, double mouseY) {
		return mouseX >= x && mouseY >= y && mouseX < getRight() && mouseY < getBottom();
	}

	public void onClick(MouseButtonEvent event, boolean doubleClick) {
	}

	public boolean keyPressed(KeyEvent event) {
		return false;
	}

	/**
	 * Only records the sound's name, where Minecraft plays a click sound instance.
	 */
	public void playDownSound(SoundManager soundManager) {
		soundManager.play("ui.button.click");
	}

	public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		isHovered = isMouseOver(mouseX, mouseY);
		extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
	}

	protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

	public final void updateNarration(NarrationElementOutput output) {
		updateWidgetNarration(output);
	}

	protected abstract void updateWidgetNarration(NarrationElementOutput output);
}
