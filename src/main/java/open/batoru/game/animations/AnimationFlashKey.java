/*
 * Fades between a card's landscape image and the key card back in a one-second ease-out. Both
 * images are stacked in a rounded-clip pane whose width and height are the flash card's swapped,
 * with the card image turned 90 degrees to fit. The pane is added to the field scene overlay, and
 * the card preview updated, in the constructor; the pane is removed when the animation finishes.
 */
package open.batoru.game.animations;

import javafx.animation.Interpolator;
import javafx.geometry.Insets;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;

import open.batoru.ImageCache;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.game.animations.tracker.TrackableAnimation;
import open.batoru.game.overlay.OverlayConst;
import open.batoru.ui.UI;

public class AnimationFlashKey extends TrackableAnimation {

    private final ImageView imageTop;

    public static final int DURATION = 1000;

    public AnimationFlashKey(CardIndex cardIndex, boolean isActive) {
        setCycleDuration(DURATION);
        setInterpolator(Interpolator.EASE_OUT);

        StackPane node = new StackPane();
        node.setMinSize(OverlayConst.OVERLAY_FLASH_CARD_HEIGHT, OverlayConst.OVERLAY_FLASH_CARD_WIDTH);
        node.setMaxSize(OverlayConst.OVERLAY_FLASH_CARD_HEIGHT, OverlayConst.OVERLAY_FLASH_CARD_WIDTH);

        ImageView imageCard = new ImageView(ImageCache.INSTANCE.getCardImage(cardIndex.getImageSet()));
        imageCard.setRotate(90);

        ImageView imageKeyBack = new ImageView(ImageCache.INSTANCE.getKeyCardBackImage());

        // With isActive the key back sits on top and fades out to reveal the card. Otherwise the
        // card sits on top and fades to reveal the key back. In both cases only imageTop's opacity
        // (1 - frac) changes.
        if(isActive) {
            node.getChildren().addAll(imageCard, imageKeyBack);
            imageTop = imageKeyBack;
        } else {
            node.getChildren().addAll(imageKeyBack, imageCard);
            imageTop = imageCard;
        }

        Rectangle clip = new Rectangle(OverlayConst.OVERLAY_FLASH_CARD_HEIGHT, OverlayConst.OVERLAY_FLASH_CARD_WIDTH);
        clip.setArcWidth(OverlayConst.OVERLAY_FLASH_CARD_BORDER_RADIUS); clip.setArcHeight(OverlayConst.OVERLAY_FLASH_CARD_BORDER_RADIUS);
        node.setClip(clip);

        StackPane.setMargin(node, new Insets(-1, 0, 0, 0));

        UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().add(node);
        UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(cardIndex);

        setOnAnimationFinished(() -> {
            UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().remove(node);
        });
    }

    @Override
    protected void interpolate(double frac) {
        imageTop.setOpacity(1 - frac);
    }

}
