package open.batoru.game.animations;

import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Polygon;

import open.batoru.data.ability.Ability;
import open.batoru.game._3d.textures.UtilTexture;

/**
 * Extends {@link AnimationFlashEffect} to display both a regular and greyed-out card preview when flashing.
 * As the separator sweeps across, the regular image is clipped away to reveal the greyed-out one beneath it.
 *
 */
public class AnimationFlashEffectNegate extends AnimationFlashEffect {

    private static final double WIDTH = 250.0;
    private static final double HEIGHT = 349.0;
    private static final double WIDTH_STEP = 525.0;
    private static final double HEIGHT_STEP = 732.9;

    public AnimationFlashEffectNegate(Ability ability) {
        super(ability);

        ImageView imageGrey = new ImageView(UtilTexture.grayscale(getNodeImage().getImage()));
        imageGrey.setRotate(getNodeImage().getRotate());

        // Reverse the starting and ending position so the separator starts from the bottom
        AnchorPane.setTopAnchor(getNodeSeparator(), null);
        AnchorPane.setBottomAnchor(getNodeSeparator(), getSeparatorStartY());

        getNode().getChildren().add(getNode().getChildren().indexOf(getNodeImage()), imageGrey);
    }

    @Override
    protected void interpolate(double frac) {
        AnchorPane.setBottomAnchor(getNodeSeparator(), getSeparatorStartY() + (getSeparatorEndY() * frac));

        if(getNode().getRotate() == 0) {
            getNodeImage().setClip(new Polygon(
                    0, 0,
                    WIDTH, 0,
                    WIDTH, HEIGHT - (HEIGHT_STEP * frac),
                    WIDTH - (WIDTH_STEP * frac), HEIGHT,
                    0, HEIGHT));
        } else { // Card is in horizontal orientation, so inverse height and width
            getNodeImage().setClip(new Polygon(
                    0, 0,
                    WIDTH - (WIDTH_STEP * frac), 0,
                    WIDTH, HEIGHT_STEP * frac,
                    WIDTH, HEIGHT,
                    0, HEIGHT));
        }
    }
}
