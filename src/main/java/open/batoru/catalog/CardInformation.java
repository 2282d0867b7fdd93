/*
 * Opens a separate window describing one card, looked up by its image set. show builds a column of
 * labelled data, keeping only the lines that apply to the card's type, next to the card picture,
 * and puts the card text below them as HTML in a WebView. The window takes the main stage as its
 * owner, and that stage's stylesheets, when they exist. The source button is enabled again both
 * when no card matches the image set and when the window is hidden.
 */
package open.batoru.catalog;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import open.batoru.ImageCache;
import open.batoru.Main;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardLoader;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UIConst;

/**
 * The window of the "?" button of a card preview: the card's picture and all
 * its printed data. Closing it enables the button again.
 */
public class CardInformation {

    private final Button sourceButton;
    private final String imageSet;

    /**
     * @param sourceButton The button that opened the window, disabled while it is open
     * @param imageSet The image set of the card shown
     */
    public CardInformation(Button sourceButton, String imageSet) {
        this.sourceButton = sourceButton;
        this.imageSet = imageSet;
    }

    public void show() {
        Card cardObject = CardLoader.getCardByImageSet(imageSet);
        // No window opens for an unknown image set, so the button must be re-enabled here or it
        // would stay disabled.
        if (cardObject == null) {
            sourceButton.setDisable(false);
            return;
        }
        CardConst.CardType type = cardObject.getType();

        VBox data = new VBox(4);
        data.setPrefWidth(260);
        Label name = new Label(cardObject.getName());
        name.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 14));
        name.setWrapText(true);
        data.getChildren().addAll(name,
                new Label(LanguageParser.getString("CARD_INFO_IMAGE_SET") + " " + imageSet),
                new Label(LanguageParser.getString("CARD_INFO_TYPE") + " " + UtilCardDataFormatter.formatType(type)),
                new Label(LanguageParser.getString("CARD_INFO_COLOR") + " " + UtilCardDataFormatter.formatColor(cardObject.getColor())));
        // Level is shown for both LRIG and SIGNI cards. Limit is shown only for LRIG cards, with a
        // "+" for an assist LRIG. Power and class are shown only for SIGNI.
        if (CardConst.CardType.isLRIG(type) || CardConst.CardType.isSIGNI(type))
            data.getChildren().add(new Label(UtilCardDataFormatter.formatLevel(cardObject.getLevel())));
        if (CardConst.CardType.isLRIG(type))
            data.getChildren().add(new Label(UtilCardDataFormatter.formatLimit(cardObject.getLimit(), type == CardConst.CardType.LRIG_ASSIST)));
        if (CardConst.CardType.isSIGNI(type)) {
            data.getChildren().add(new Label(UtilCardDataFormatter.formatPower(cardObject.getPower())));
            data.getChildren().add(new Label(UtilCardDataFormatter.formatSIGNIClassFamily(cardObject.getSIGNIClass())));
        }
        // Coins appear only when positive, so a card with zero coins gets no coin line.
        if (cardObject.getCoins() > 0)
            data.getChildren().add(new Label(UtilCardDataFormatter.formatCoins(cardObject.getCoins())));
        // For a card that is not a LRIG, the LRIG type is labelled as a limit. An empty result
        // means the card has no LRIG restriction, and then no label is added.
        String lrigType = UtilCardDataFormatter.formatLRIGType(cardObject.getLRIGType(), !CardConst.CardType.isLRIG(type));
        if (!lrigType.isEmpty())
            data.getChildren().add(new Label(lrigType));
        if (cardObject.getLRIGTeam() != null)
            data.getChildren().add(new Label(LanguageParser.getString("CARD_INFO_TEAM") + " " + cardObject.getLRIGTeam().label));
        // The cost row, with its label and icon pane, is built only when the card has at least one
        // printed cost.
        if (!cardObject.getCost().getDataArray().isEmpty()) {
            TilePane costIcons = new TilePane(2, 2);
            costIcons.setPrefColumns(8);
            UtilCardDataFormatter.formatCostIcons(costIcons, cardObject, cardObject.getCostAsDataCostLists());
            HBox cost = new HBox(6, new Label(LanguageParser.getString("CARD_INFO_COST")), costIcons);
            cost.setAlignment(Pos.CENTER_LEFT);
            data.getChildren().add(cost);
        }

        ImageView image = new ImageView(ImageCache.INSTANCE.getCardImage(imageSet));
        image.setFitWidth(UIConst.ORIGINAL_CARD_WIDTH);
        image.setFitHeight(UIConst.ORIGINAL_CARD_HEIGHT);

        WebView description = new WebView();
        description.setContextMenuEnabled(false);
        // JavaScript is turned off and the context menu hidden, so the description is only
        // displayed as static content.
        description.getEngine().setJavaScriptEnabled(false);
        description.setPrefSize(520, 220);
        description.getEngine().loadContent(DescriptionParser.getThemedDescriptionParser().parseDescription(cardObject, true));

        VBox root = new VBox(10, new HBox(10, image, data), description);
        root.setPadding(new Insets(10));

        Stage stage = new Stage();
        stage.setTitle(cardObject.getName());
        Scene scene = new Scene(root);
        // Main.getStage() is null before the application starts, so the owner and stylesheets are
        // set only once it exists. Copying the stylesheets gives this window the main scene's
        // styling.
        if (Main.getStage() != null) {
            stage.initOwner(Main.getStage());
            if (Main.getStage().getScene() != null)
                scene.getStylesheets().setAll(Main.getStage().getScene().getStylesheets());
        }
        stage.setScene(scene);
        // Hiding the window, e.g. by closing it, re-enables the button that opened it.
        stage.setOnHidden(e -> sourceButton.setDisable(false));
        stage.show();
    }
}
