/*
 * Plays the base flash over a card with a tinted gradient bar instead of the white one. At the
 * same time it shows a song fragment icon in its own mouse-transparent pane on the field scene
 * overlay. That pane is attached in the constructor, and its removal is registered as the finished
 * handler.
 */
package open.batoru.game.animations;

import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

import open.batoru.ImageCache;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.game.overlay.OverlayConst;
import open.batoru.ui.UI;

public class AnimationFlashSongFragment extends AnimationFlashEffect {

    private final StackPane node;

    public AnimationFlashSongFragment(CardIndex cardIndex) {
        super(cardIndex);

        getNodeSeparator().setStyle("-fx-fill: linear-gradient(#dde1af66,#d0a6c2,#8dbbdf66);");

        node = new StackPane();
        node.setMinSize(OverlayConst.OVERLAY_FLASH_CARD_WIDTH, OverlayConst.OVERLAY_FLASH_CARD_HEIGHT);

        ImageView iconSongFragment = new ImageView(ImageCache.INSTANCE.getImageIcon("song_fragment"));

        node.getChildren().add(iconSongFragment);

        node.setMouseTransparent(true);
        UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().add(node);

        setOnAnimationFinished(() -> {
               UI.getTabGame().getFieldSceneOverlay().getNode().getChildren().remove(node);
        });
    }

}
