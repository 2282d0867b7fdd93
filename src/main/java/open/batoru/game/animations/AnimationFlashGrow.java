/*
 * Reveals a new card image over an old one in one second, from the bottom edge upward, with a
 * white gradient bar riding the boundary. Both images are stacked in a rounded clip. The node
 * joins the field scene overlay in the constructor and leaves it in the finished handler.
 * interpolate crops and repositions only the new image and the bar.
 */
package open.batoru.game.animations;

import javafx.animation.Interpolator;
import javafx.geometry.Rectangle2D;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;

import open.batoru.ImageCache;
import open.batoru.game.animations.tracker.TrackableAnimation;
import open.batoru.game.overlay.OverlayConst;
import open.batoru.ui.UI;

/**
 * An animated flash effect that reveals a new card image over an old one, from the bottom up.
 *
 * Creates and adds an overlay node to the game tab's field scene overlay on construction.
 * The node is removed from the overlay when the animation finishes.
 *
 */
public class AnimationFlashGrow extends TrackableAnimation {

    private final AnchorPane node;
    private final ImageView imageNew;
    private final Rectangle separator;

    public static final int DURATION = 1000;

    public AnimationFlashGrow(String imageSetOld, String imageSetNew) {
        setCycleDuration(DURATION);
        setInterpolator(Interpolator.LINEAR);

        node = new AnchorPane();
        node.setMinSize(OverlayConst.OVERLAY_FLASH_CARD_WIDTH, OverlayConst.OVERLAY_FLASH_CARD_HEIGHT);
        node.setMaxSize(OverlayConst.OVERLAY_FLASH_CARD_WIDTH, OverlayConst.OVERLAY_FLASH_CARD_HEIGHT);

        ImageView imageOld = new ImageView(
                ImageCache.INSTANCE.getCardImage(imageSetOld));
        imageNew = new ImageView(
                ImageCache.INSTANCE.getCardImage(imageSetNew));

        separator = new Rectangle(OverlayConst.OVERLAY_FLASH_CARD_WIDTH, OverlayConst.OVERLAY_FLASH_GROW_SEPARATOR_HEIGHT);
        separator.setStyle("-fx-fill: linear-gradient(transparent 0%, white 40%, white 60%, transparent 100%);");

        Rectangle clip = new Rectangle(OverlayConst.OVERLAY_FLASH_CARD_WIDTH, OverlayConst.OVERLAY_FLASH_CARD_HEIGHT);
        clip.setArcWidth(OverlayConst.OVERLAY_FLASH_CARD_BORDER_RADIUS); clip.setArcHeight(OverlayConst.OVERLAY_FLASH_CARD_BORDER_RADIUS);
        node.setClip(clip);

        node.setMouseTransparent(true);
        node.getChildren().addAll(imageOld, imageNew, separator);

        UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().add(node);

        setOnAnimationFinished(() -> {
            UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().remove(node);
        });
    }

    @Override
    protected void interpolate(double frac) {
        // The new image's viewport is its bottom slice of height H*frac, and its top anchor is set
        // to the same y so the slice lines up with the old image beneath. At frac 0.5 it shows
        // rows H/2 to H placed at H/2; at frac 0 the viewport has zero height.
        double currentHeight = OverlayConst.OVERLAY_FLASH_CARD_HEIGHT * frac;
        double currentY = OverlayConst.OVERLAY_FLASH_CARD_HEIGHT - currentHeight;
        imageNew.setViewport(new Rectangle2D(0, currentY, OverlayConst.OVERLAY_FLASH_CARD_WIDTH, currentHeight));
        AnchorPane.setTopAnchor(imageNew, currentY);

        // Keeps the bar's bottom edge 30 units below the reveal line, measured from the node's
        // bottom, so the bar straddles the boundary.
        AnchorPane.setBottomAnchor(separator, currentHeight - 30);
    }

}
