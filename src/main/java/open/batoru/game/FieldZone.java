package open.batoru.game;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

import open.batoru.ImageCache;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Plane;
import open.batoru.game._3d.Vector3D;
import open.batoru.game.animations.AnimationTexturedMeshFlash;
import open.batoru.ui.UI;

/**
 * Represents a specific field zone. Holds a reference to a plane as a zone
 * mesh to simulate the zone's usually frame-colored material.
 * The mesh can be flashed for effect usage things.
 */
public abstract class FieldZone extends Zone implements TargetFilter.Targetable, Disposable {

    // ################ DEFAULT COLORS ################
    /**
     * This is the default color of the zone mesh, used as the fallback color
     * when not managed by a flash animation.
     */
    private Color defaultColor = Color.WHITE;

    /**
     * The flash animation of this zone. This animation will update
     * the zone color only when active.
     */
    private AnimationTexturedMeshFlash aniFlash;

    // ############## ACTUAL MESH #################
    /**
     * The zone's mesh. Holds the actual material to be affected. 3D cards will
     * always be positioned based on this plane.
     */
    private final Plane zoneMesh;

    /**
     * Creates a new field zone.
     * @param x the mesh's x value
     * @param y the mesh's y value
     * @param width the width as defined in {@link FieldConst}
     * @param height the height as defined in {@link FieldConst}
     * @param zoneType the pattern type
     */
    public FieldZone(double x, double y, int width, int height, ZoneType zoneType) {
        super(width, height);
        zoneMesh = new Plane(width, height, ImageCache.INSTANCE.getImage(ImageCache.getZoneTexturePath(zoneType)));
        getNode().getChildren().addAll(zoneMesh);
        getNode().setTranslate(x,y);
        installMouseEvents();
    }

    /**
     * Installs mouse events to the zone. Hovering the mesh installs or
     * uninstalls the zone highlighter, and clicking the zone is relayed to
     * {@link PlayerControl#onZoneClicked}.
     */
    private void installMouseEvents() {
        zoneMesh.setOnMouseEntered(e -> installZoneHighlighter());
        zoneMesh.setOnMouseExited(e -> uninstallZoneHighlighter());
        getNode().setOnMouseClicked(e -> Game.getCurrentGame().getPlayerControl().onZoneClicked(this));
    }

    /**
     * Returns the origin adjustment of a card added to this zone. This is set
     * up so the height-increase is on the z-axis.
     *
     * @param index the card index on this zone, basically the amount of cards owned before the card was added
     * @return by how much a card at the specified index should be moved
     */
    @Override
    protected Vector3D getCardOriginOffset(int index) {
        return new Vector3D(0, 0, -index * FieldConst.FIELD_CARD_THICKNESS);
    }

    /**
     * Prepares the rearrange animation for zones which are stacked along the
     * z-axis. Only the cards from the last modified index onwards are moved.
     *
     * @param rearrangeType the action type that was causing the rearrange update trigger
     * @param addPosition the position a card was added to, if the rearrange type was to cause a card addition
     */
    @Override
    public void prepareRearrangeAnimation(OnRearrangeAnimationInterpolateHandler.RearrangeType rearrangeType, ZonePosition addPosition) {
        if (getLastModifiedIndex() == -1 || getZoneCardList().isEmpty() ||
                getLastModifiedIndex() == getTotalCards()) return;

        final int offset = (rearrangeType == OnRearrangeAnimationInterpolateHandler.RearrangeType.CARD_ADDED && addPosition == ZonePosition.BOTTOM) ? 1 : 0;

        final List<RearrangeAnimationData> listData = new ArrayList<>();

        for (int i = getLastModifiedIndex(); i < getTotalCards(); i++) {
            final Card3D card3D = getZoneCardList().get(i);
            final double start = card3D.getTransZ();
            final double end = getCardOriginOffset(i + offset).getZ();
            final double diff = start - end;
            if (diff != 0) listData.add(new RearrangeAnimationData(card3D, start, diff));
        }

        setOnRearrangeAnimationInterpolate((frac) -> {
            for (RearrangeAnimationData data : listData) {
                data.card3D().setTransZ(data.start() - data.diff() * (frac));
            }
        });
    }



    // ################# OTHERS #####################
    /**
     * The mesh of the zone is the background plane which simulates the pattern
     * of the zone on the field.
     *
     * @return the zone mesh
     */
    public final Plane getZoneMesh() {
        return zoneMesh;
    }

    /**
     * Changes the default color and applies it to the zone mesh.
     * @param color the color
     */
    public void setDefaultColor(Color color) {
        defaultColor = color;
        zoneMesh.getMaterial().setDiffuseColor(color);
    }

    /**
     * The default color where the zone most commonly defaults to.
     * @return the default color as the fallback color
     */
    public Color getDefaultColor() {
        return defaultColor;
    }

    /**
     * Flashes the zone mesh between the default color and the target color,
     * stopping any previous flash animation first.
     * @param color the flash-sided color
     */
    public void flashZoneMesh(Color color) {
        if (aniFlash != null) aniFlash.stop();
        aniFlash = new AnimationTexturedMeshFlash(zoneMesh, defaultColor, color, true);
        aniFlash.play();
    }

    /**
     * Installs the zone highlighter of the matching player field to this zone.
     */
    public void installZoneHighlighter() {
        UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByZoneFlip(isFlipped()).getZoneHighlighter().install(this);
    }

    /**
     * Uninstalls the zone highlighter of the matching player field. Usually
     * called on the mouseExit event.
     */
    public void uninstallZoneHighlighter() {
        UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByZoneFlip(isFlipped()).getZoneHighlighter().uninstall();
    }

    /**
     * Checks if this zone is visible and has a top card that is face up on the field.
     *
     * @param zone the zone
     * @return true if the zone is occupied
     */
    public static boolean isOccupied(FieldZone zone) {
        return zone.getNode().isVisible() && Card3D.isFaceUpOnField(zone.getTopCard());
    }

    /**
     * Destroys the field zone by removing mouse events and clearing the mesh's
     * diffuse map.
     */
    @Override
    public void dispose() {
        super.dispose();
        zoneMesh.setOnMouseEntered(null);
        zoneMesh.setOnMouseExited(null);
        getNode().setOnMouseClicked(null);
        zoneMesh.getMaterial().setDiffuseMap(null);
    }

    /**
     * Represents each field zone that are present in the game. Each zone affects
     * the mesh's texture.
     */
    public enum ZoneType {
        /**
         * The SIGNI zone/space.
         */
        SIGNI,
        /**
         * The cheer zone, used by Cheer decks.
         */
        CHEER,
        /**
         * The LRIG place/space.
         */
        LRIG,
        /**
         * The standard deck zone.
         */
        DECK_MAIN,
        /**
         * The LRIG deck zone.
         */
        DECK_LRIG,
        /**
         * The trash zone.
         */
        TRASH,
        /**
         * The {@link GameConst.CardLocation#TRASH_LRIG LRIG trash zone}.
         */
        TRASH_LRIG,
        /**
         * The check zone.
         */
        CHECK,
        /**
         * The LRIG key zone.
         */
        LRIG_KEY,
        /**
         * The key zone.
         */
        KEY,
        /**
         * The ener deck zone.
         */
        ENER,
        /**
         * The life cloth zone.
         */
        LIFE_CLOTH
    }
}
