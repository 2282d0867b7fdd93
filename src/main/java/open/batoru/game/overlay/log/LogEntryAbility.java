/*
 * Log row for an ability: the card name on top, the card image on the left, and an optional khaki
 * action line above the ability description in the centre, over a half-opacity gradient that is
 * green for the player's own card and red otherwise. When a source image set is given and the
 * source description differs, a small toggle over the image swaps both the description and the
 * image to the source ability's and back. A separate constructor builds a one-line resolve header
 * instead. dispose detaches the toggle handler, the image and its hover handler.
 */
package open.batoru.game.overlay.log;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import open.batoru.ImageCache;
import open.batoru.core.Disposable;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

public class LogEntryAbility extends LogEntry implements Disposable {

    /**
     * Both fields stay null in the header-row constructor, and the button also stays null when no
     * toggle is built; dispose checks for this.
     */
    private ImageView imageCard;
    private ToggleButton buttonSourceAbility;

    public LogEntryAbility(boolean isOwnCard, String imageSet, String cardName,
                           String abilityDescription, String action) {
        // Passes a null source image set, so no source toggle is built.
        this(isOwnCard, imageSet, cardName, null, abilityDescription, null, action);
    }

    public LogEntryAbility(boolean isOwnCard, String imageSet, String cardName,
                           String abilitySourceImageSet, String abilityDescription, String abilitySourceDescription,
                           String action) {
        super();

        StackPane backgrounds = new StackPane();
        backgrounds.getChildren().add(createGradientBackground(true, isOwnCard));
        backgrounds.setOpacity(0.5d);

        getChildren().add(backgrounds);

        BorderPane borderPane = new BorderPane();
        borderPane.setPadding(new Insets(10));

        VBox containerCenter = new VBox();
        StackPane containerDesc = createCardAbilityDescription(abilityDescription);
        imageCard = createCardImage(imageSet);

        // abilityDescription must be non-null here because equals is called on it.
        if(abilitySourceImageSet != null && !abilityDescription.equals(abilitySourceDescription)) {
            StackPane containerCardImage = new StackPane();

            buttonSourceAbility = new ToggleButton("\ud83d\udd17");
            buttonSourceAbility.setFont(Font.loadFont("file:fonts/Symbola-12.ttf", 14));
            buttonSourceAbility.setMinSize(24, 24);
            buttonSourceAbility.setMaxSize(24, 24);
            buttonSourceAbility.setPadding(Insets.EMPTY);
            buttonSourceAbility.setFocusTraversable(false);
            StackPane.setMargin(buttonSourceAbility, new Insets(0, 0, 5, 5));
            StackPane.setAlignment(buttonSourceAbility, Pos.BOTTOM_LEFT);
            containerCardImage.getChildren().addAll(imageCard, buttonSourceAbility);

            StackPane containerSourceAbility = createCardAbilityDescription(abilitySourceDescription);

            // The original image is captured once so that turning the toggle off restores it
            // without another lookup.
            final Image refImageCard = imageCard.getImage();
            // Toggles between this ability's description/image and those of its source ability
            buttonSourceAbility.setOnAction(e -> {
                boolean isSelected = buttonSourceAbility.isSelected();

                // The description is always the last child of containerCenter because it is added
                // after the optional action text. With an action, the children are [action,
                // description], so index 1 is replaced.
                containerCenter.getChildren().set(containerCenter.getChildren().size() - 1, isSelected?containerSourceAbility:containerDesc);

                imageCard.setImage(isSelected?
                        ImageCache.INSTANCE.getCardImage(abilitySourceImageSet) :
                        refImageCard);
                // Each toggle installs a new hover handler that replaces the previous one, so the
                // preview matches the image currently shown.
                imageCard.setOnMouseEntered(event -> UI.getTabGame().getFieldSceneOverlay().getCardPreview()
                        .update(isSelected ? abilitySourceImageSet : imageSet));
            });

            borderPane.setLeft(containerCardImage);
        } else {
            borderPane.setLeft(imageCard);
        }

        Text textCardName = new Text(cardName);
        textCardName.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 12));
        textCardName.setFill(Color.WHITE);
        textCardName.setWrappingWidth(250);
        textCardName.setTextAlignment(TextAlignment.CENTER);

        borderPane.setTop(textCardName);
        BorderPane.setMargin(textCardName, new Insets(0, 0, 5, 0));
        BorderPane.setAlignment(textCardName, Pos.CENTER);

        containerCenter.setPadding(new Insets(5, 0, 0, 0));

        if(action != null) {
            Text textAction = new Text(action);
            textAction.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 12));
            textAction.setFill(Color.KHAKI);

            containerCenter.getChildren().add(textAction);

            // With an action line, the description shrinks from 80 to 70px to make room.
            containerDesc.setMinHeight(70d);
            containerDesc.setMaxHeight(70d);
        }
        containerCenter.getChildren().add(containerDesc);

        borderPane.setCenter(containerCenter);
        BorderPane.setMargin(containerCenter, new Insets(0, 0, 0, 5));

        getChildren().add(borderPane);
    }

    /**
     * Header row: it holds only the background and the resolve label, left-aligned.
     */
    public LogEntryAbility(boolean isOwnCard) {
        super();

        setAlignment(Pos.CENTER_LEFT);

        StackPane background = createGradientBackground(true, isOwnCard);
        background.setOpacity(0.5d);

        Text textAction = new Text("\ud83d\uddf2" + " " + LanguageParser.getString("UI_GAME_LOG_ABILITY_RESOLVE") + ":");
        textAction.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 12));
        textAction.setFill(Color.KHAKI);
        StackPane.setMargin(textAction, new Insets(5, 5, 5, 10));

        getChildren().addAll(background, textAction);
    }

    @Override
    public void dispose() {
        // Clears only what the full constructor may have set.
        if(buttonSourceAbility != null) buttonSourceAbility.setOnAction(null);
        if(imageCard != null) {
            imageCard.setImage(null);
            imageCard.setOnMouseEntered(null);
        }
    }

}
