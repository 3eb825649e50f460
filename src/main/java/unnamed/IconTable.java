package unnamed;

import multime.MultiME;

/**
 * <p>This class provides the means to access
 * particular icons and the corresponding title strings
 * by their indices in a single location.</p>
 * 
 */
public final class IconTable {

    private final IconSet images;
    public final String[] names;

    public IconTable(IconSet ico, String[] titles) {
        images = ico;
        names = titles;
    }

    /** <p>Provides the icon corresponding to the specified numeric constant.</p> */
    public final Icon getImage(int ix) {
        final int value = (0 > ix) ? ix
                /** Negative values pass unchanged, others are masked to a byte */
                : (ix & 0xFF);
        // Example: 0x105 is masked to 5, while -1 reaches the icon set unchanged.
        return images.getIcon(value);
    }

    /** <p>Provides the string corresponding to the specified numeric constant.</p> */
    public final String getName(final int ix) {
        final int val = (0 > ix) ? ix
                /** Negative values pass unchanged, others are masked to a byte */
                : (ix & 0xFF);
        // Negative indices and those at or past names.length fall back to the localized c4 string.
        return (val < 0) || (val >= names.length) ? LocaleStrings.get("c4")
                : names[val];
    }

    static {MultiME.classLoaded("br");}
    public static void staticSuperCleaningRoutine(){}
    public static void staticClinitSuperClone(){MultiME.classLoaded("br");}
}
