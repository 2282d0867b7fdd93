/*
 * Shows a searchable catalog window whose cards come from a SearchFilter that the locked-filter
 * handler sets up first. Clicking a card image adds it to or removes it from one shared picked
 * list, and the confirm button is enabled only when exactly minPicks cards are picked. Typing in
 * the search field changes the filter, and each filter change rebuilds the grid from that same
 * list, so picks stay highlighted across searches. Confirm locks the window and the field and
 * sends the picked image sets under "PLCH". Only the reply closes the window, adds the picks to
 * the data table and completes the action.
 */
package open.batoru.core.gameplay.actions;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;

import open.batoru.catalog.SearchFilter;
import open.batoru.core.gameplay.GameAction;
import open.batoru.data.Card;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.parsers.LanguageParser;

/**
 * The choosing player's side of a choice in the card catalog (naming cards): the player searches the catalog,
 * within the locked filters, and picks the given number of cards; their image sets are sent to the server and
 * taken when they come back.
 */
public class ActionManualChoiceCatalog extends GameAction<String> {
    /**
     * Caps the grid at the first 60 results, so a broad search does not build an image for every
     * matching card.
     */
    private static final int MAX_SHOWN = 60;

    private final int minPicks;
    private final SearchFilter.LockedFiltersAction handlerFilters;
    private final String title;

    public ActionManualChoiceCatalog(int minPicks, SearchFilter.LockedFiltersAction handlerFilters) {
        this(LanguageParser.getString("UI_GAME_WINDOW_CATALOG_TITLE"), minPicks, handlerFilters);
    }

    ActionManualChoiceCatalog(String title, int minPicks, SearchFilter.LockedFiltersAction handlerFilters) {
        this.title = title;
        // Clamped so that at least one card is always asked for: 0 or -2 become 1.
        this.minPicks = Math.max(minPicks, 1);
        this.handlerFilters = handlerFilters;
    }

    @Override
    protected void dispatch() {
        List<String> listPicked = new ArrayList<>();
        // The description starts as the picked count over the target, for example "0 / 3", and
        // each click rewrites it.
        OverlayWindow window = new OverlayWindow(title, "0 / " + minPicks) {
            @Override
            public void forceFakeChoice(List<String> choices) {
                // A forced choice replaces the whole picked list, so the confirm handler sends
                // exactly those image sets.
                listPicked.clear();
                listPicked.addAll(choices);
                getConfirmButton().setDisable(false);
                super.forceFakeChoice(choices);
            }
        };
        SearchFilter filter = new SearchFilter();
        // The locked filters go on before the first updateList call reads the results.
        if (handlerFilters != null) handlerFilters.apply(filter);
        FlowPane paneCards = new FlowPane(5, 5);
        paneCards.setAlignment(Pos.CENTER);
        ScrollPane scrollCards = new ScrollPane(paneCards);
        scrollCards.setFitToWidth(true);
        scrollCards.setPrefHeight(300);
        TextField fieldSearch = new TextField();
        fieldSearch.setPromptText(LanguageParser.getString("UI_GAME_WINDOW_CATALOG_SEARCH"));
        // Opacity comes from listPicked rather than from the old images, so a card picked before a
        // new search shows at full opacity again and unpicked cards show at 0.6.
        Runnable updateList = () -> {
            paneCards.getChildren().clear();
            for (Card cardObject : filter.getResults().stream().limit(MAX_SHOWN).toList()) {
                String imageSet = cardObject.getImageSets().getPrimaryImageSet();
                ImageView imageCard = OverlayWindow.createCardImage(imageSet);
                imageCard.setOpacity(listPicked.contains(imageSet) ? 1 : 0.6);
                imageCard.setOnMouseClicked(e -> {
                    // Once confirm locks the window, clicks are ignored, so the list being sent
                    // can't change.
                    if (window.isLocked()) return;
                    // With minPicks 2 and A and B picked, clicking C does nothing because the list
                    // is full, while clicking A unpicks it and frees a slot.
                    if (!listPicked.remove(imageSet) && listPicked.size() < minPicks) listPicked.add(imageSet);
                    imageCard.setOpacity(listPicked.contains(imageSet) ? 1 : 0.6);
                    window.updateDescriptionText(listPicked.size() + " / " + minPicks);
                    window.getConfirmButton().setDisable(listPicked.size() != minPicks);
                });
                paneCards.getChildren().add(imageCard);
            }
        };
        // Each filter change reruns updateList against the current results.
        filter.setOnFilterChanged(updateList);
        fieldSearch.textProperty().addListener((obs, old, text) -> filter.filterText(text));
        updateList.run();
        window.getContentNode().getChildren().addAll(fieldSearch, scrollCards);
        // Starts disabled; only the click handler or a forced choice enables it.
        window.getConfirmButton().setDisable(true);
        window.getConfirmButton().setOnAction(e -> {
            window.setLocked(true);
            fieldSearch.setDisable(true);
            // The reply handler adds listPicked, which may hold the forced choices, not the
            // clicked ones.
            sendChoice(this, "PLCH", packet -> {
                OverlayWindow.close(window);
                getDataTable().addAll(listPicked);
                setAsCompleted();
            }, listPicked.toArray(String[]::new));
        });
        OverlayWindow.display(window);
    }
}
