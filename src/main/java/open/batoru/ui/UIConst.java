/*
 * Holds shared pixel sizes and styling objects for the JavaFX views: card dimensions at several
 * display sizes, watermark mask bounds measured on the full-size card, and ready-made Background,
 * Border and font path constants. Everything is static and final and the class cannot be
 * instantiated, so values are read directly as UIConst.X, UIConst.Style.X or UIConst.Font.X.
 */
package open.batoru.ui;

import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

public final class UIConst
{
    /**
     * Full-size card dimensions in pixels; the smaller size sets below keep roughly the same
     * ratio, for example 175 by 244 is about 0.7 of 250 by 349.
     */
    public static final int ORIGINAL_CARD_WIDTH            = 250;
    public static final int ORIGINAL_CARD_HEIGHT           = 349;
    public static final int ORIGINAL_CARD_BORDER_RADIUS    = 24;
    /**
     * Mask bounds are in full-size card pixels and describe a band 211 wide (19 to 230) and 54
     * tall (147 to 201).
     */
    public static final int WATERMARK_MASK_WIDTH_START     = 19;
    public static final int WATERMARK_MASK_WIDTH_END       = 230;
    public static final int WATERMARK_MASK_HEIGHT_START    = 147;
    public static final int WATERMARK_MASK_HEIGHT_END      = 201;

    // watermark for horizontal cards.
    public static final int WATERMARK_HORIZONTAL_MASK_WIDTH_START     = 97;
    public static final int WATERMARK_HORIZONTAL_MASK_WIDTH_END       = 151;
    public static final int WATERMARK_HORIZONTAL_MASK_HEIGHT_START    = 69;
    public static final int WATERMARK_HORIZONTAL_MASK_HEIGHT_END      = 280;

    public static final int PREVIEW_CARD_WIDTH             = 175;
    public static final int PREVIEW_CARD_HEIGHT            = 244;
    public static final int PREVIEW_CARD_BORDER_RADIUS     = 21;
    /**
     * Smallest card size; each size set pairs a width, a height and a corner radius, all in
     * pixels.
     */
    public static final int CARD_WIDTH                     = 63;
    public static final int CARD_HEIGHT                    = 87;
    public static final int CARD_BORDER_RADIUS             = 9;
    public static final int BUILDER_CARD_WIDTH             = 100;
    public static final int BUILDER_CARD_HEIGHT            = 140;
    public static final int BUILDER_CARD_BORDER_RADIUS     = 11;
    public static final int HAND_CARD_WIDTH                = 125;
    public static final int HAND_CARD_HEIGHT               = 175;
    public static final int HAND_CARD_BORDER_RADIUS        = 15;

    /**
     * Background and Border instances are immutable in JavaFX, so one constant can be assigned to
     * any number of nodes. Fills pass null radii and insets, which gives square corners and no
     * inset.
     */
    public static class Style
    {
        public static final Background BACKGROUND_HOVER                     = new Background(new BackgroundFill(Color.web("#a6a6a6"), null, null));
        /**
         * #ccc is CSS shorthand for #cccccc.
         */
        public static final Background BACKGROUND_MID                       = new Background(new BackgroundFill(Color.web("#ccc"), null, null));

        public static final Background BACKGROUND_BLACK = new Background(new BackgroundFill(Color.BLACK, null, null));
        /**
         * Black at 0.9 opacity, nearly opaque, compared with 0.5 for BACKGROUND_OVERLAY and 0.1
         * for BACKGROUND_TRANSPARENT_OVERLAY.
         */
        public static final Background BACKGROUND_BLACK_SCREEN = new Background(new BackgroundFill(Color.color(0d, 0d, 0d, 0.9d), null, null));

        public static final Background BACKGROUND_TRANSPARENT               = new Background(new BackgroundFill(Color.TRANSPARENT, null, null));
        public static final Background BACKGROUND_TRANSPARENT_OVERLAY       = new Background(new BackgroundFill(Color.color(0d, 0d, 0d, 0.1d), null, null));
        /**
         * Unlike the black tint above, this one is white at 0.2 opacity, so it lightens what lies
         * beneath instead of darkening it.
         */
        public static final Background BACKGROUND_TRANSPARENT_OVERLAY_MESSAGE = new Background(new BackgroundFill(Color.color(1d, 1d, 1d, 0.2d), null, null));
        public static final Background BACKGROUND_WHITE                     = new Background(new BackgroundFill(Color.WHITE, null, null));
        public static final Background BACKGROUND_GREY                      = new Background(new BackgroundFill(Color.GREY, null, null));
        public static final Background BACKGROUND_KHAKI                     = new Background(new BackgroundFill(Color.KHAKI, null, null));

        /**
         * The file: URL resolves against the working directory, and the image is loaded when Style
         * is first initialized. With cover set to true, BackgroundSize ignores the -1 auto sizes
         * and the contain flag and scales the image to cover the whole region, keeping its aspect
         * ratio.
         */
        public static final Background BACKGROUND_GAME_FIELD                = new Background(new BackgroundImage(new Image("file:images/background.png"),                BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.DEFAULT, new BackgroundSize(-1, -1, false, false, true, true)));
        public static final Background BACKGROUND_GAME_FIELD_KEY            = new Background(new BackgroundImage(new Image("file:images/background_key.png"),            BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.DEFAULT, new BackgroundSize(-1, -1, false, false, true, true)));

        public static final Background BACKGROUND_GREEN_LIGHT               = new Background(new BackgroundFill(Color.LIGHTGREEN, null, null));
        public static final Background BACKGROUND_RED_DEEP                  = new Background(new BackgroundFill(Color.RED, null, null));

        public static final Background BACKGROUND_OVERLAY                   = new Background(new BackgroundFill(Color.color(0d, 0d, 0d, 0.5d), null, null));
        /**
         * Proportional coordinates from (0,0) to (1,0) run the gradient left to right across the
         * filled area, fully transparent at the left edge and solid at the right.
         */
        public static final Background BACKGROUND_OVERLAY_SIDE_GRADIENT     = new Background(new BackgroundFill(new LinearGradient(0d, 0d, 1d, 0d, true, CycleMethod.NO_CYCLE, new Stop[] {new Stop(0d, Color.TRANSPARENT), new Stop(1d, Color.LIGHTGREEN)}), null, null));
        public static final Background BACKGROUND_OVERLAY_SIDE_GRADIENT_RED = new Background(new BackgroundFill(new LinearGradient(0d, 0d, 1d, 0d, true, CycleMethod.NO_CYCLE, new Stop[] {new Stop(0d, Color.TRANSPARENT), new Stop(1d, Color.RED)}), null, null));

        /**
         * Each ability kind gets its own solid fill: blue for enter, green for action and amber
         * for auto.
         */
        public static final Background BACKGROUND_ABILITY_ENTER        = new Background(new BackgroundFill(Color.web("#2254a2"), null, null));
        public static final Background BACKGROUND_ABILITY_ACTION       = new Background(new BackgroundFill(Color.web("#24983c"), null, null));
        public static final Background BACKGROUND_ABILITY_AUTO         = new Background(new BackgroundFill(Color.web("#e1b622"), null, null));

        /**
         * BorderStroke.THIN gives a one-pixel stroke on all four sides.
         */
        public static final Border BORDER_SILVER = new Border(new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, null, BorderStroke.THIN));
        public static final Border BORDER_KHAKI = new Border(new BorderStroke(Color.KHAKI, BorderStrokeStyle.SOLID, null, BorderStroke.THIN));
        public static final Border BORDER_RED = new Border(new BorderStroke(Color.RED, BorderStrokeStyle.SOLID, null, BorderStroke.THIN));
        public static final Border BORDER_LIGHTGREEN = new Border(new BorderStroke(Color.LIGHTGREEN, BorderStrokeStyle.SOLID, null, BorderStroke.THIN));
        /**
         * Widths run top, right, bottom, left, so only the left and right sides get a four-pixel
         * grey line.
         */
        public static final Border BORDER_OVERLAY = new Border(new BorderStroke(Color.GREY, BorderStrokeStyle.SOLID, null, new BorderWidths(0, 4d, 0, 4d)));
        /**
         * Only the bottom edge is drawn, one pixel wide, which leaves a separating line under each
         * entry.
         */
        public static final Border BORDER_GAME_LOG_ENTRY = new Border(new BorderStroke(Color.WHITE, BorderStrokeStyle.SOLID, null, new BorderWidths(0, 0, 1d, 0)));
    }

    public static class Font
    {
        /**
         * Only the file URL is held here; this class loads no font itself.
         */
        public static final String SYMBOLA_PATH = "file:fonts/Symbola-12.ttf";
    }

    private UIConst() {}
}
