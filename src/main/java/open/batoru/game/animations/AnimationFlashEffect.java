/*
 * Shows a one-second flash over the field: a card image inside a rounded clip, with a white
 * gradient bar sweeping down across it. The constructor builds the node, attaches it to the game
 * tab's field scene overlay and refreshes the overlay's card preview straight away, so the overlay
 * changes as soon as the object exists. The finished handler detaches the node again. interpolate
 * moves only the bar's top anchor, and the protected getters let subclasses restyle the bar, add
 * layers or replace the sweep.
 */
package open.batoru.game.animations;

import javafx.animation.Interpolator;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;

import open.batoru.ImageCache;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.CardConst;
import open.batoru.data.CardDataImageSet;
import open.batoru.data.CardLoader;
import open.batoru.data.ability.Ability;
import open.batoru.game.animations.tracker.TrackableAnimation;
import open.batoru.game.overlay.OverlayConst;
import open.batoru.ui.UI;

/**
 * On construction, this animation creates and adds an overlay node to the game tab's field
 * scene overlay. It also updates the overlay's card preview with the given {@link CardIndex}.
 *
 * The node is removed from the overlay when the animation finishes.
 *
 */
public class AnimationFlashEffect extends TrackableAnimation {

    private final AnchorPane node;
    private final ImageView image;
    private final Rectangle separator;
    /**
     * separatorEndY is the distance added at frac 1, not an absolute end position: the top anchor
     * runs from -254.5 to -254.5 + 778 = 523.5.
     */
    private final double separatorStartY;
    private final double separatorEndY;

    public static final int DURATION = 1000;

    public AnimationFlashEffect(Ability ability) {
        this(ability.getSourceCardIndex(), ability.getCachedSourceCardImageSet());
    }

    public AnimationFlashEffect(CardIndex cardIndex) {
        this(cardIndex, null);
    }

    /**
     * imageSetFallback is used only when the card index has no image set of its own. The public
     * CardIndex constructor passes null, so in that case the image comes from the index alone.
     */
    private AnimationFlashEffect(CardIndex cardIndex, String imageSetFallback) {
        setCycleDuration(DURATION);
        setInterpolator(Interpolator.LINEAR);

        node = new AnchorPane();
        node.setMinSize(OverlayConst.OVERLAY_FLASH_CARD_WIDTH, OverlayConst.OVERLAY_FLASH_CARD_HEIGHT);
        node.setMaxSize(OverlayConst.OVERLAY_FLASH_CARD_WIDTH, OverlayConst.OVERLAY_FLASH_CARD_HEIGHT);

        image = new ImageView(ImageCache.INSTANCE.getCardImage(
                (cardIndex.getImageSet() != null) ? cardIndex.getImageSet() : imageSetFallback));

        separator = new Rectangle(500, OverlayConst.OVERLAY_FLASH_EFFECT_SEPARATOR_SIZE);
        separatorStartY = -254.5;
        separatorEndY = 778;

        // Horizontal card types, or image sets with a vertical mask, turn the whole node by -90
        // and the image by a further -180. That is a net image turn of -270, the same as +90. The
        // bar is also tilted the other way. A null card reference always takes the upright branch.
        if(cardIndex.getCardReference() != null
                && (CardConst.CardType.isCardInHorizontalOrientation(
                        cardIndex.getCardReference().getType())
                        || CardLoader.getImageSetMaskType(cardIndex.getImageSet())
                            == CardDataImageSet.MaskType.VERTICAL)) {
            separator.setRotate(-OverlayConst.OVERLAY_FLASH_EFFECT_SEPARATOR_ANGLE);
            image.setRotate(-180);
            node.setRotate(-90);
        } else {
            separator.setRotate(OverlayConst.OVERLAY_FLASH_EFFECT_SEPARATOR_ANGLE);
        }
        separator.setStyle("-fx-fill: linear-gradient(transparent 0%, white 40%, white 60%, transparent 100%);");

        Rectangle clip = new Rectangle(OverlayConst.OVERLAY_FLASH_CARD_WIDTH, OverlayConst.OVERLAY_FLASH_CARD_HEIGHT);
        clip.setArcWidth(OverlayConst.OVERLAY_FLASH_CARD_BORDER_RADIUS); clip.setArcHeight(OverlayConst.OVERLAY_FLASH_CARD_BORDER_RADIUS);
        node.setClip(clip);

        node.setMouseTransparent(true);
        node.getChildren().addAll(image, separator);

        AnchorPane.setTopAnchor(separator, separatorStartY);
        AnchorPane.setLeftAnchor(separator, -125d);

        UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().add(node);
        UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(cardIndex);

        setOnAnimationFinished(() -> {
            UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().remove(node);
        });
    }

    @Override
    protected void interpolate(double frac) {
        AnchorPane.setTopAnchor(separator, separatorStartY + (separatorEndY * frac));
    }

    protected final double getSeparatorStartY() {
        return separatorStartY;
    }

    protected final double getSeparatorEndY() {
        return separatorEndY;
    }

    protected final ImageView getNodeImage() {
        return image;
    }

    protected final Rectangle getNodeSeparator() {
        return separator;
    }

    protected final AnchorPane getNode() {
        return node;
    }
}
