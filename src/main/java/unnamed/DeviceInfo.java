package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Device description sent with every request: the platform name, the screen size the caller
 * passes in (for example a Canvas's getWidth/getHeight), and the heights of the large, medium and
 * small system fonts.
 */
public final class DeviceInfo {
    private final String screen;

    public DeviceInfo(int screenWidth, int screenHeight) {
        // For example 240 by 320 gives "240x320".
        this.screen = screenWidth + "x" + screenHeight;
    }

    /**
     * The microedition.platform property, or "unknown" when the platform does not set it.
     */
    public String getUserAgent() {
        String platform = System.getProperty("microedition.platform");
        return platform == null ? "unknown" : platform;
    }

    public String getScreen() {
        return this.screen;
    }

    public String getBigChar() {
        return fontHeight(Font.SIZE_LARGE);
    }

    public String getMidChar() {
        return fontHeight(Font.SIZE_MEDIUM);
    }

    public String getSmallChar() {
        return fontHeight(Font.SIZE_SMALL);
    }

    private static String fontHeight(int size) {
        // Heights are in pixels for the plain system face, returned as text.
        return String.valueOf(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size).getHeight());
    }
}
