package unnamed;

/**
 * Colour step used for the outlines and shadow lines of menus and list items.
 */
public final class ColorUtil {

    // Scales each RGB channel by 15/16, keeping the alpha byte
    public static int shade(final int color) {
        // Example: 0xFF808080 becomes 0xFF787878, because 128 * 15 >> 4 = 120.
        return color >>> 24 << 24 | ((color >> 16 & 0xFF) * 15 >> 4) << 16 | ((color >> 8 & 0xFF) * 15 >> 4) << 8 | ((color & 0xFF) * 15 >> 4);
    }
}
