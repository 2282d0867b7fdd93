package open.batoru.game.overlay;

import java.util.EnumMap;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import open.batoru.ImageCache;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.game.overlay.log.LogEntry;
import open.batoru.game.overlay.log.events.LogEvent;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.FX;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;
import open.batoru.ui.UtilDispose;

/**
 * The side panel listing what happened in the game, newest at the bottom, with a tracker of the
 * Life Cloth each player lost or gained and a tracker of the excluded cards.
 */
public class OverlayGameLog extends OverlayGameSidePanel {

    private final VBox containerEntries = new VBox();
    private final ScrollPane scrollEntries = new ScrollPane(containerEntries);
    private final Map<Game.GamePlayerRole, LifeClothTracker> mapLifeClothTrackers = new EnumMap<>(Game.GamePlayerRole.class);
    private final ExcludedCardsTracker trackerExcluded = new ExcludedCardsTracker();

    public OverlayGameLog() {
        super(LanguageParser.getString("UI_GAME_LOG_TITLE"));
        //Without its art, the panel's border would hide the log
        getChildren().removeIf(node -> node instanceof ImageView image && image.getImage() == ImageCache.TEXTURE_ERROR);
        Game.GamePlayerRole roleOwn = Game.getCurrentGame().getPlayerRole();
        for (Game.GamePlayerRole rolePlayer : new Game.GamePlayerRole[] {Game.GamePlayerRole.getOpponentRole(roleOwn), roleOwn}) {
            LifeClothTracker tracker = new LifeClothTracker(rolePlayer);
            mapLifeClothTrackers.put(rolePlayer, tracker);
            getContentNode().getChildren().add(tracker);
        }
        getContentNode().getChildren().add(trackerExcluded);

        containerEntries.setFillWidth(true);
        scrollEntries.setFitToWidth(true);
        scrollEntries.setStyle("-fx-background: transparent; -fx-background-color: transparent;");
        scrollEntries.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        VBox.setMargin(scrollEntries, new Insets(5));
        VBox.setVgrow(scrollEntries, Priority.ALWAYS);
        getContentNode().getChildren().add(scrollEntries);
        getContentNode().setSpacing(5);
        UtilDispose.TEMP.attachChildDisposeListener(containerEntries);
        StackPane.setAlignment(this, Pos.CENTER_RIGHT);
    }

    /**
     * Adds the entry of an event at the bottom of the log (on the JavaFX thread).
     */
    public void addEntry(LogEvent event) {
        FX.run(() -> {
            LogEntry entry = event.getEntry();
            if (entry.getParent() == null) containerEntries.getChildren().add(entry);
            scrollEntries.layout();
            scrollEntries.setVvalue(1);
        });
    }

    /**
     * Scrolls the log to the entry of an event, if it is in the log.
     */
    private void showEntry(LogEvent event) {
        if (event == null || !event.hasEntry() || event.getEntry().getParent() != containerEntries) return;
        if (!isEnabled()) toggle();
        double height = containerEntries.getHeight() - scrollEntries.getViewportBounds().getHeight();
        if (height > 0) scrollEntries.setVvalue(event.getEntry().getBoundsInParent().getMinY() / height);
    }

    public LifeClothTracker getLifeClothTracker(Game.GamePlayerRole rolePlayer) {
        return mapLifeClothTrackers.get(rolePlayer);
    }

    public ExcludedCardsTracker getExcludedCardsTracker() {
        return trackerExcluded;
    }

    @Override
    public void dispose() {
        super.dispose();
        containerEntries.getChildren().clear();
        UtilDispose.TEMP.detachChildDisposeListener(containerEntries);
        mapLifeClothTrackers.values().forEach(Tracker::clear);
        trackerExcluded.clear();
    }

    /**
     * A titled row of small card images, each linked to a log event.
     */
    private abstract class Tracker extends VBox {

        private final FlowPane containerCards = new FlowPane(3, 3);

        Tracker(String title) {
            Text text = OverlayWindow.createText(Color.KHAKI, 12, title);
            setPadding(new Insets(0, 10, 0, 10));
            setSpacing(2);
            getChildren().addAll(text, containerCards);
        }

        final void addCard(String imageSet, Color color, String mark, LogEvent event) {
            FX.run(() -> {
                StackPane container = new StackPane();
                container.setPadding(new Insets(1));
                container.setBackground(new Background(new BackgroundFill(color, null, null)));
                if (mark == null) {
                    ImageView image = LogEntry.createCardImage(imageSet);
                    image.setFitWidth(22);
                    image.setFitHeight(30);
                    image.setClip(null);
                    container.getChildren().add(image);
                } else {
                    Text text = new Text(mark);
                    text.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 16));
                    text.setFill(Color.WHITE);
                    container.setMinSize(24, 32);
                    container.getChildren().add(text);
                }
                container.setOnMouseClicked(e -> showEntry(event));
                containerCards.getChildren().add(container);
            });
        }

        final void clear() {
            for (Node node : containerCards.getChildren()) {
                node.setOnMouseClicked(null);
                if (node instanceof StackPane pane && pane.getChildren().getFirst() instanceof ImageView image) {
                    image.setOnMouseEntered(null);
                    image.setImage(null);
                }
            }
            containerCards.getChildren().clear();
        }
    }

    /**
     * The Life Cloth a player lost (with the card when known, red when crushed) or gained.
     */
    public final class LifeClothTracker extends Tracker {

        LifeClothTracker(Game.GamePlayerRole rolePlayer) {
            super(LanguageParser.getString("UI_GAME_LOG_LIFECLOTH") + " \u2014 " + UI.getTabGame().getPlayerName(rolePlayer));
        }

        /**
         * Records a Life Cloth leaving the zone.
         *
         * @param imageSet  the card, or null if it is hidden
         * @param isCrushed true if it was crushed
         * @param event     the log event of the move
         */
        public void moveNext(String imageSet, boolean isCrushed, LogEvent event) {
            addCard(imageSet, isCrushed ? Color.RED : Color.GREY, null, event);
        }

        /**
         * Records a card added to the Life Cloth.
         */
        public void healNext(LogEvent event) {
            addCard(null, Color.LIGHTGREEN.darker(), "+", event);
        }
    }

    /**
     * The cards excluded from the game.
     */
    public final class ExcludedCardsTracker extends Tracker {

        ExcludedCardsTracker() {
            super(LanguageParser.getString("UI_GAME_LOG_EXCLUDED"));
            setBorder(UIConst.Style.BORDER_GAME_LOG_ENTRY);
        }

        public void addExcludedCard(CardIndex cardIndex, LogEvent event) {
            addCard(cardIndex.getImageSet(), Color.DIMGREY, null, event);
        }
    }
}
