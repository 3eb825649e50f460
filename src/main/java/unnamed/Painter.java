package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws on the Canvas through colour schemes: 29 to 34 menus (background, frame, text, focus,
 * focus frame, focused text), 45 to 48 forms (text, muted, frame, field background).
 */
public final class Painter {
	/** 0 plain, 1 bold. */
	public static final Font[] fonts = {
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)};
	public static final Font menuFont = fonts[0];

	private static final int[] SCHEME = {
		0xF0F0F0, 0x404040, 0x000000, 0x9CC3F0, 0x2060B0, 0x000000, // 29..34
		0x000000, 0x808080, 0x606060, 0xFFFFFF, 0xFFFFFF};             // 45..48, 49 screen
	private final Graphics g;
	private final int width;
	private final int height;

	public Painter(Graphics g, int width, int height) {
		this.g = g;
		this.width = width;
		this.height = height;
	}

	public static int colorOf(byte scheme) {
		int i = (45 <= scheme) ? scheme - 45 + 6 : scheme - 29;
		return (0 <= i && i < SCHEME.length) ? SCHEME[i] : 0;
	}

	/** Adds delta to each of the three channels, kept within 0..255. */
	public static int adjustColor(int color, int delta) {
		int result = 0;
		for (int shift = 0; shift < 24; shift += 8) {
			int c = Math.max(0, Math.min(255, ((color >> shift) & 0xFF) + delta));
			result |= c << shift;
		}
		return result;
	}

	public void setColor(byte scheme) {
		g.setColor(colorOf(scheme));
	}

	public void setFont(Font font) {
		g.setFont(font);
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void resetClip() {
		g.setClip(0, 0, width, height);
	}

	/** Mode 1 writes list text: the colour of scheme 31. */
	public void setMode(byte mode) {
		setColor((byte) (30 + mode));
	}

	public void fillBox(int x, int y, int w, int h, byte scheme) {
		setColor(scheme);
		g.fillRect(x, y, w, h);
	}

	public void drawBox(int x, int y, int w, int h, byte scheme) {
		setColor(scheme);
		g.drawRect(x, y, w, h);
	}

	/** A vertical gradient from c1 at the top to c2 at the bottom. */
	public void fillGradient(int c1, int c2, int x, int y, int w, int h) {
		for (int i = 0; i < h; ++i) {
			int color = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				int a = (c1 >> shift) & 0xFF;
				int b = (c2 >> shift) & 0xFF;
				color |= (a + (b - a) * i / Math.max(1, h - 1)) << shift;
			}
			g.setColor(color);
			g.drawLine(x, y + i, x + w - 1, y + i);
		}
	}

	public void drawFocusFrame(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	/** A bar whose thumb shows visible of total rows from top. */
	public void drawScrollbar(int x, int y, int w, int h, int top, int visible, int total, byte back, byte front) {
		fillBox(x, y, w, h, back);
		drawBox(x, y, w, h, front);
		if (0 < total) {
			int thumb = Math.max(3, h * visible / total);
			fillBox(x + 1, y + (h - thumb) * top / Math.max(1, total - visible), w - 1, thumb, front);
		}
	}

	/** Draws the icon centered on cx, cy; a null icon draws nothing. */
	public void drawIcon(Icon icon, int cx, int cy) {
		if (null != icon) {
			g.drawRegion(icon.image, icon.offset, 0, icon.width, icon.height, Sprite.TRANS_NONE,
					cx - icon.width / 2, cy - icon.height / 2, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Draws count icons of before, then the text, then the icons of after, on one row of width w.
	 */
	public void drawIcons(Icon[] before, String text, Icon[] after, int count, int x, int y, int w) {
		int h = g.getFont().getHeight();
		for (int i = 0; i < count; ++i) {
			if (null != before[i]) {
				drawIcon(before[i], x + before[i].width / 2, y + h / 2);
				x += before[i].width + 1;
			}
		}
		g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
		x += g.getFont().stringWidth(text) + 1;
		for (int i = 0; i < after.length; ++i) {
			if (null != after[i]) {
				drawIcon(after[i], x + after[i].width / 2, y + h / 2);
				x += after[i].width + 1;
			}
		}
	}

	public void drawString(String s, int x, int y, int anchor) {
		g.drawString(s, x, y, anchor);
	}

	/** Draws the text indented by indent within a row of width w. */
	public void drawString(String s, int indent, int x, int y, int w) {
		drawTextBox(s, x + indent, y, w - indent, g.getFont().getHeight());
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	/** Draws the text clipped to its box. */
	public void drawTextBox(String s, int x, int y, int w, int h) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
		g.setClip(cx, cy, cw, ch);
	}

	/** Draws the image at x, y, clipped to w by h. */
	public void drawImage(Image image, int x, int y, int w, int h) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		g.setClip(cx, cy, cw, ch);
	}

	public Graphics getGraphics() {
		return g;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
