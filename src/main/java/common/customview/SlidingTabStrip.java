package common.customview;

/**
 * Colours of the tab strip under the main toolbar.
 */
public final class SlidingTabStrip {

    /** Selected-tab indicator by day (foam on the dark bar). */
    public static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFFF5EBDD;

    private SlidingTabStrip() {
    }
}
