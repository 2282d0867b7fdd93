package open.batoru.game.overlay.log;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import open.batoru.core.Disposable;
import open.batoru.parsers.LanguageParser;

/**
 * Game log entry of one line of text, optionally with the image of the card it is about and
 * the image of the card that caused it.
 */
public class LogEntryMessage extends LogEntry implements Disposable {

    private final HBox container = new HBox();

    /**
     * @param isOwn          true if the entry is about the player of this client (green), false otherwise (red)
     * @param imageSet       the image set of the card, null for a hidden card, or no image at all if {@code hasCard} is false
     * @param hasCard        whether the entry shows a card
     * @param text           the message
     * @param imageSetSource the image set of the card that caused it, or null
     */
    public LogEntryMessage(boolean isOwn, String imageSet, boolean hasCard, String text, String imageSetSource) {
        StackPane background = createGradientBackground(true, isOwn);
        background.setOpacity(0.5d);

        container.setAlignment(Pos.CENTER_LEFT);
        container.setSpacing(8);
        container.setPadding(new Insets(5, 5, 5, 10));
        if (hasCard) container.getChildren().add(createSmallCardImage(imageSet));

        Text textMessage = new Text(text);
        textMessage.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 12));
        textMessage.setFill(Color.WHITE);
        textMessage.setWrappingWidth(hasCard || imageSetSource != null ? 180 : 290);
        container.getChildren().add(textMessage);
        if (imageSetSource != null) container.getChildren().add(createSmallCardImage(imageSetSource));

        getChildren().addAll(background, container);
    }

    private static ImageView createSmallCardImage(String imageSet) {
        ImageView image = createCardImage(imageSet);
        image.setFitWidth(44);
        image.setFitHeight(61);
        image.setClip(null);
        return image;
    }

    @Override
    public void dispose() {
        for (var node : container.getChildren()) {
            if (node instanceof ImageView image) {
                image.setOnMouseEntered(null);
                image.setImage(null);
            }
        }
    }
}
