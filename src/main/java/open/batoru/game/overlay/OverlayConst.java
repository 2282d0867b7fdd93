/*
 * Holds the fixed sizes and timings shared by the overlay widgets: the card preview panel, modal
 * windows and their card thumbnails, the full card flash effect and alert hold times. It also
 * holds the localized button labels, each looked up once through LanguageParser when the class is
 * first initialized. The class cannot be instantiated.
 */
package open.batoru.game.overlay;

import open.batoru.parsers.LanguageParser;

public class OverlayConst {
    /* -- Card information preview panel -- */
    public static final int OVERLAY_CARD_PREVIEW_WIDTH = 250;
    /* -- Card information preview panel -- */

    /* -- Modal window related constants -- */
    public static final int OVERLAY_WINDOW_WIDTH = 700;
    /**
     * 660 is 40 less than OVERLAY_WINDOW_WIDTH, which leaves that much of the window outside the
     * content area.
     */
    public static final int OVERLAY_WINDOW_CONTENT_WIDTH = 660;
    public static final int OVERLAY_WINDOW_BUTTON_WIDTH = 200;
    /**
     * The card thumbnail sizes are doubles, so fractional values are kept rather than rounded to
     * whole units.
     */
    public static final double OVERLAY_WINDOW_CARD_WIDTH = 44.099999999999994;
    public static final double OVERLAY_WINDOW_CARD_HEIGHT = 60.9;
    public static final double OVERLAY_WINDOW_CARD_BORDER_RADIUS = 6.3;
    /* -- Modal window related constants -- */

    /* -- Full card preview effect related constants -- */
    public static final int OVERLAY_FLASH_CARD_WIDTH = 250;
    public static final int OVERLAY_FLASH_CARD_HEIGHT = 349;
    public static final int OVERLAY_FLASH_CARD_BORDER_RADIUS = 26;
    public static final int OVERLAY_FLASH_GROW_SEPARATOR_HEIGHT = 60;
    /**
     * The angle is negative, unlike the other sizes in this group.
     */
    public static final int OVERLAY_FLASH_EFFECT_SEPARATOR_ANGLE = -54;
    public static final int OVERLAY_FLASH_EFFECT_SEPARATOR_SIZE = 80;
    /* -- Full card preview effect related constants -- */

    /* -- Alert related constants -- */
    public static final int OVERLAY_ALERT_HOLDTIME_DEFAULT = 200;
    /**
     * Important alerts are held three times as long as default ones: 600 against 200.
     */
    public static final int OVERLAY_ALERT_HOLDTIME_IMPORTANT = 600;
    /* -- Alert related constants -- */

    /* ---- Button definitions ---- */
    public static final String BUTTON_TEXT_CONFIRM = LanguageParser.getString("UI_GAME_WINDOW_BUTTON_CONFIRM");
    public static final String BUTTON_TEXT_CONTINUE = LanguageParser.getString("UI_GAME_WINDOW_BUTTON_CONTINUE");
    public static final String BUTTON_TEXT_SEND = LanguageParser.getString("UI_GAME_WINDOW_BUTTON_CONTINUE");
    public static final String BUTTON_TEXT_SKIP = LanguageParser.getString("UI_GAME_WINDOW_BUTTON_SKIP");
    public static final String BUTTON_TEXT_CANCEL = LanguageParser.getString("UI_GAME_WINDOW_BUTTON_CANCEL");
    public static final String BUTTON_TEXT_CLOSE = LanguageParser.getString("UI_GAME_WINDOW_BUTTON_CLOSE");
    /* ---- Button definitions ---- */

    private OverlayConst() {}
}
