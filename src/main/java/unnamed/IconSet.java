package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A PNG strip of square icons, as high as each icon is wide.
 */
public final class IconSet {
	private final Icon[] icons;

	private IconSet(Icon[] icons) {
		this.icons = icons;
	}

	/** A missing or broken image gives an empty set. */
	public static IconSet load(String png) {
		try {
			Image image = Image.createImage(png);
			int size = image.getHeight();
			Icon[] icons = new Icon[image.getWidth() / size];
			for (int i = 0; i < icons.length; ++i) {
				icons[i] = new Icon(image, i * size, size);
			}
			return new IconSet(icons);
		} catch (Exception e) {
			return new IconSet(new Icon[0]);
		}
	}

	/** Null out of range. */
	public Icon getIcon(int index) {
		return (0 <= index && index < icons.length) ? icons[index] : null;
	}
}
