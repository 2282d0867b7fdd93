package open.batoru.game.overlay.window;

import javafx.geometry.Pos;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import open.batoru.ImageCache;
import open.batoru.data.CardConst;
import open.batoru.parsers.LanguageParser;

/**
 * The window shown while an Ener cost is paid by picking cards of the Ener zone: it shows the
 * part of the cost that is left to pay as {@link EnerIcon}s.
 */
public class OverlayWindowEnerCost extends OverlayWindowCard {

    private final FlowPane containerIcons = new FlowPane(4, 4);

    /**
     * @param costString the cost, one color letter per Ener (see {@link CardConst.CardColor#shortLabel})
     */
    public OverlayWindowEnerCost(String costString, int minPicks, int maxPicks) {
        super(LanguageParser.getString("UI_GAME_WINDOW_COST_TITLE"), null, minPicks, maxPicks);
        containerIcons.setAlignment(Pos.CENTER);
        getContentNode().getChildren().add(containerIcons);
        setCost(costString);
    }

    /**
     * Shows the part of the cost that is left to pay.
     */
    public void setCost(String costString) {
        containerIcons.getChildren().clear();
        for (char color : costString.toCharArray()) {
            CardConst.CardColor cardColor = CardConst.CardColor.getColorByShortLabel(color);
            if (cardColor != null) containerIcons.getChildren().add(new EnerIcon(cardColor));
        }
    }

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
