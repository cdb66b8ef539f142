/*
 * Immutable holder of one theme's position and four colour ints, set once by the constructor and
 * only read back through the getters.
 */
package unnamed;

/**
 * One colour theme of the app; index is its position in AppUtils.getColorThemes().
 */
public class ColorTheme {

    private final int index;
    /**
     * All fields are final, so a changed theme needs a new instance.
     */
    private final int primaryColor;
    private final int primaryDarkColor;
    private final int accentColor;
    private final int highlightColor;

    public ColorTheme(int index, int primaryColor, int primaryDarkColor, int accentColor, int highlightColor) {
        this.index = index;
        this.primaryColor = primaryColor;
        this.primaryDarkColor = primaryDarkColor;
        this.accentColor = accentColor;
        this.highlightColor = highlightColor;
    }

    public int getIndex() {
        return index;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }
}
