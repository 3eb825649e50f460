package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One square icon of an IconSet strip.
 */
public final class Icon {
	public final int width;
	public final int height;
	final Image image;
	final int offset;

	Icon(Image image, int offset, int size) {
		this.image = image;
		this.offset = offset;
		this.width = size;
		this.height = size;
	}
}
