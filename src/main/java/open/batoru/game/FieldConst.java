package open.batoru.game;

import javafx.scene.paint.Color;

/**
 * Represents game board related constants.
 */
public final class FieldConst {

    //############ GENERAL 3D CARDS #############

    /**
     * The width of a card.
     */
    public static final int FIELD_CARD_WIDTH = 250;
    /**
     * The height of a card.
     */
    public static final int FIELD_CARD_HEIGHT = 349;

    /**
     * The height of the z-axis increase per card in a zone.
     */
    public static final double FIELD_CARD_THICKNESS = 4;



    //############ GENERAL 3D FIELD #############

    /**
     * The camera's vertical field-of-view in degrees.
     */
    public static final int FIELD_3D_CAMERA_FOV = 65;
    /**
     * The camera's near plane value, i.e. the minimum view distance.
     */
    public static final int FIELD_3D_CAMERA_NEARCLIP = 100;
    /**
     * The camera's far plane value, i.e. the maximum view distance.
     */
    public static final int FIELD_3D_CAMERA_FARCLIP = 4096;

    /**
     * The default camera z-offset.
     */
    public static final int FIELD_3D_CAMERA_DISTANCE = -2100;
    /**
     * The default camera vertical rotation in degree.
     */
    public static final int FIELD_3D_CAMERA_YAWOFFSET = 30;

    /**
     * The default camera x-offset when the field is flipped, i.e. in non-spectate mode.
     */
    public static final int FIELD_3D_CAMERA_XOFFSET = 750;
    /**
     * The default camera y-offset when the field is flipped, i.e. in non-spectate mode.
     */
    public static final int FIELD_3D_CAMERA_YOFFSET = 1200;
    /**
     * The default camera z-offset when the field is flipped, i.e. in non-spectate mode.
     */
    public static final int FIELD_3D_CAMERA_ZOFFSET = -10;

    /**
     * The far z-offset for selected cards and card symbols.
     */
    public static final int FIELD_3D_GFX_FAR_Z = 2000;



    //############### IN-GAME COLORS ###############

    /**
     * The global color of dimmed objects (e.g. non-flashing LRIG ability zone overlays).
     */
    public static final Color FIELD_COLOR_DIMMED = Color.rgb(194, 194, 194);

    /**
     * The global color for flashing objects affecting the player.
     */
    public static final Color FIELD_COLOR_OWN = Color.rgb(120, 180, 255);
    /**
     * The global color for flashing objects affecting the opponent.
     */
    public static final Color FIELD_COLOR_OPPONENT = Color.rgb(255, 100, 100);

    /**
     * The global color for rotated cards like in choice selections.
     */
    public static final Color FIELD_COLOR_DARK = Color.rgb(80, 80, 80);


    //################ ZONES ###############

    /**
     * The x-offset for non-player sided field zones.
     * Includes central decks, Ener, Key, Cheer, trash and check.
     */
    public static final int FIELD_XOFFSET = 400;
    /**
     * The y-offset for top player field zones.
     */
    public static final int FIELD_TOP_PLAYER_YOFFSET = 700;
    /**
     * The y-offset for bottom player field zones.
     */
    public static final int FIELD_BOTTOM_PLAYER_YOFFSET = 1200;

    /**
     * The horizontal padding between a player's main zone rows.
     */
    public static final int FIELD_ZONE_HSPACING = 90;
    /**
     * The vertical padding between a player's main zone rows.
     */
    public static final int FIELD_ZONE_VSPACING = 160;

    /**
     * The width of a power change number animation texture.
     */
    public static final int FIELD_ZONE_NUMBERS_WIDTH = 45;
    /**
     * The height of a power change number animation texture.
     */
    public static final int FIELD_ZONE_NUMBERS_HEIGHT = 64;
    /**
     * The horizontal padding between numbers of a power change animation.
     */
    public static final int FIELD_ZONE_NUMBERS_SPACING = 5;
    /**
     * The y-offset of a zone's power-change indicator animation.
     */
    public static final int FIELD_ZONE_NUMBERS_YOFFSET = 185;

    /**
     * The width of a zone's offense rate indicator arrow.
     */
    public static final int FIELD_ZONE_ARROW_WIDTH = 64;
    /**
     * The height of a zone's offense rate indicator arrow.
     */
    public static final int FIELD_ZONE_ARROW_HEIGHT = 34;
    /**
     * The y-offset for SIGNI zone offense rate indicator arrows.
     */
    public static final int FIELD_ZONE_ARROW_YOFFSET = -235;

    /**
     * The default width for a card zone.
     */
    public static final int FIELD_CARD_ZONE_WIDTH = 349;
    /**
     * The default height for a card zone.
     */
    public static final int FIELD_CARD_ZONE_HEIGHT = 450;

    /**
     * The default y-offset for a SIGNI zone.
     */
    public static final int FIELD_SIGNI_ZONE_CARD_YOFFSET = -24;
    /**
     * The default y-offset LRIG/assist zone.
     */
    public static final int FIELD_LRIG_ASSIST_ZONE_CARD_YOFFSET = 14;

    /**
     * The width for a Key zone.
     */
    public static final int FIELD_KEY_ZONE_WIDTH = 395;
    /**
     * The height for a Key zone.
     */
    public static final int FIELD_KEY_ZONE_HEIGHT = 450;

    /**
     * The width of the Life Cloth zone mesh.
     */
    public static final int FIELD_LIFECLOTH_ZONE_WIDTH = 1054;
    /**
     * The height of the Life Cloth zone mesh.
     */
    public static final int FIELD_LIFECLOTH_ZONE_HEIGHT = 269;

    /**
     * The width of the Ener zone mesh.
     */
    public static final int FIELD_ENER_ZONE_WIDTH = 369;
    /**
     * The height of the Ener zone mesh.
     */
    public static final int FIELD_ENER_ZONE_HEIGHT = 973;

    /**
     * The offset between the hand and the top edge of the field.
     */
    public static final int FIELD_HAND_ZOFFSET = -160;



    //################# OTHERS #################

    /**
     * The maximum amount of Life Cloth cards that fit into a row.
     */
    public static final int FIELD_ZONE_LIFECLOTH_MAX_FIT = 7;
    /**
     * The maximum amount of Ener cards that fit into a row.
     */
    public static final int FIELD_ZONE_ENER_MAX_FIT = 9;
    /**
     * The maximum amount of cards that fit into a hand row per line in the hand zone.
     */
    public static final int FIELD_HAND_MAX_FIT = 7;
    /**
     * The offset of the LRIG coin towards non-flipped/to the bottom from its origin.
     */
    public static final int FIELD_ZONE_LRIG_COIN_ZOFFSET = -64;
    /**
     * The origin of the start of a y-offset for each row of Ener cards.
     */
    public static final int FIELD_ZONE_ENER_OFFSET_ORIGIN = -350;
    /**
     * The origin of the start of a y-offset for each row of Life Cloth cards.
     */
    public static final int FIELD_ZONE_LIFECLOTH_OFFSET_ORIGIN = -340;

    /**
     * The ratio for Ener color cost symbols compared to Ener symbols.
     */
    public static final double FIELD_ZONE_ENER_COLORCOST_SIZE_RATIO = .83;

    /**
     * The width/height of a zone's barrier indicator.
     */
    public static final int FIELD_ZONE_BARRIER_INDICATOR_SIZE = 75;


    private FieldConst() {}

}
