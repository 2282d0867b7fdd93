package open.batoru.game.overlay.window;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import open.batoru.ImageCache;
import open.batoru.data.CardConst;

/**
 * Ener costs as the cost windows show them: {@link EnerIcon}, one Ener of a color.
 */
public class OverlayWindowEnerCost {

    /**
     * One Ener of a color: a disc of the color, under the color's icon when there is one.
     */
    public static class EnerIcon extends StackPane {

        private static final double SIZE = 24;

        public EnerIcon(CardConst.CardColor color) {
            Circle circle = new Circle(SIZE / 2, color == CardConst.CardColor.COLORLESS ? Color.LIGHTGREY : Color.web(color.name()));
            circle.setStroke(Color.GREY);
            getChildren().add(circle);
            Image image = ImageCache.INSTANCE.getImageIcon(ImageCache.getColorIconPath(color));
            if (image != ImageCache.TEXTURE_ERROR) {
                ImageView icon = new ImageView(image);
                icon.setFitWidth(SIZE);
                icon.setFitHeight(SIZE);
                getChildren().add(icon);
            }
            setMaxSize(SIZE, SIZE);
        }
    }
}
