/*
 * Builds the deck editor tab from three panels: a card catalog on the left, the edited deck in the
 * center and a card preview on the right. The inner CardCatalog and DeckBuilder share the outer
 * preview and reach each other. Hovering a card in either list updates the preview. A double-click
 * in the catalog adds a copy through DeckBuilder, and a double-click or the minus button in the
 * deck removes one. The deck itself is not held here: every read goes to
 * Settings.INSTANCE.getCurrentDeck(), and each accepted change ends with reloadDeck() redrawing
 * both deck lists.
 */
package open.batoru.ui.deck;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import open.batoru.Settings;
import open.batoru.catalog.CardPreview;
import open.batoru.catalog.SearchFilter;
import open.batoru.catalog.UtilCardDataFormatter;
import open.batoru.core.Deck;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardLoader;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;
import open.batoru.ui.UITab;

/**
 * The deck editor: the card catalog with its filters, the card preview and the
 * deck being built, with the deck file it is loaded from and saved to.
 */
public class UITabDeck extends UITab implements UI.Selectable {

    private final CardPreview cardPreview = new CardPreview();
    /**
     * Assigned in the constructor rather than here, because field initializers run before the
     * constructor body; this way the catalog is built only after the card data and both decks have
     * been loaded.
     */
    private final CardCatalog cardCatalog;
    private final DeckBuilder deckBuilder = new DeckBuilder();
    private final Label labelDeckFileName = new Label();

    public UITabDeck() {
        // Card data and the edit and play decks are loaded before the catalog is built and before
        // reloadDeck() reads the current deck at the end.
        CardLoader.load();
        Settings.INSTANCE.loadDeckCards(Settings.DeckSource.EDIT);
        Settings.INSTANCE.loadDeckCards(Settings.DeckSource.PLAY);

        cardCatalog = new CardCatalog();

        Button buttonLoad = new Button(LanguageParser.getString("UI_DECK_BUTTON_LOAD"));
        // Only Settings is asked to load; nothing in this handler refreshes the file label or the
        // deck lists.
        buttonLoad.setOnAction(e -> Settings.INSTANCE.loadDeckFile(Settings.DeckSource.EDIT));
        Button buttonSave = new Button(LanguageParser.getString("UI_DECK_BUTTON_SAVE"));
        buttonSave.setOnAction(e -> Settings.INSTANCE.saveDeckFile());
        HBox bar = new HBox(10, buttonLoad, buttonSave, labelDeckFileName);
        bar.setAlignment(Pos.CENTER_LEFT);
        // The label is filled once here; a later change of deck file shows only when
        // updateCurrentDeckFileName() is called again.
        updateCurrentDeckFileName();

        VBox center = new VBox(10, bar, deckBuilder.getNode());
        // Lets the deck lists take the height left under the button bar.
        VBox.setVgrow(deckBuilder.getNode(), Priority.ALWAYS);

        cardPreview.getNode().setPrefWidth(270);
        cardPreview.getNode().getStyleClass().add("ui_deck_panel_preview");
        // Left, center and right regions of the tab's BorderPane, each with a 5-pixel margin.
        addToTab(cardCatalog.getNode(), Position.LEFT, new Insets(5));
        addToTab(center, Position.CENTER, new Insets(5));
        addToTab(cardPreview.getNode(), Position.RIGHT, new Insets(5));
        // Fills both deck lists and their count labels from the deck loaded above.
        deckBuilder.reloadDeck();
    }

    /**
     * Shows the name of the edited deck's file.
     */
    public void updateCurrentDeckFileName() {
        // The label text is the localized prefix, a space, then the source file name of Settings'
        // current deck.
        labelDeckFileName.setText(LanguageParser.getString("UI_DECK_CURRENT_FILE") + " "
                + Settings.INSTANCE.getCurrentDeck().getSourceFileName());
    }

    public DeckBuilder getDeckBuilder() {
        return deckBuilder;
    }

    public CardCatalog getCardCatalog() {
        return cardCatalog;
    }

    public CardPreview getCardPreview() {
        return cardPreview;
    }

    @Override
    public void onSelected() {
        // Reaches the catalog's private picker field, which the outer class may do with its inner
        // classes; each selection of the tab re-syncs the picker with the theme.
        cardCatalog.advancedFilters.syncWithTheme();
    }

    @Override
    public void onDeselected() {
        // nothing
    }

    /**
     * Builds the catalog line from the primary image set, two spaces, the name, two spaces and the
     * type in parentheses; image set S, name N and a type formatted as T give "S  N  (T)".
     */
    private static String formatCard(Card cardObject) {
        return cardObject.getImageSets().getPrimaryImageSet() + "  " + cardObject.getName()
                + "  (" + UtilCardDataFormatter.formatType(cardObject.getType()) + ")";
    }

    /**
     * The list of all cards, narrowed by the search filter.
     */
    public class CardCatalog {
        private final VBox node = new VBox(5);
        private final SearchFilter searchFilter = new SearchFilter();
        private final ListView<Card> listCards = new ListView<>();
        /**
         * Final but assigned in the constructor, since it needs the toggle button created there.
         */
        private final AdvancedFiltersPicker advancedFilters;

        private CardCatalog() {
            TextField fieldSearch = new TextField();
            fieldSearch.setPromptText(LanguageParser.getString("UI_DECK_SEARCH"));
            // Every keystroke narrows the search at once; there is no submit step.
            fieldSearch.textProperty().addListener((ov, oldValue, newValue) -> searchFilter.filterText(newValue));

            ComboBox<CardConst.CardType> boxType = new ComboBox<>(FXCollections.observableArrayList(CardConst.CardType.values()));
            // A null entry first stands for no type filter; TypeCell shows it as the any-type
            // label, and choosing it passes null to both filters.
            boxType.getItems().addFirst(null);
            boxType.setPromptText(LanguageParser.getString("CARD_INFO_TYPE"));
            // The same cell class draws the closed box and each row of its drop-down.
            boxType.setButtonCell(new TypeCell());
            boxType.setCellFactory(v -> new TypeCell());

            ToggleButton buttonAdvanced = new ToggleButton(LanguageParser.getString("UI_DECK_FILTER_BUTTON_ADVANCED"));
            advancedFilters = new AdvancedFiltersPicker(buttonAdvanced);
            // The picker shows only while the toggle is on, and is drawn over the list from its
            // top-left corner in the StackPane below instead of taking space of its own.
            advancedFilters.visibleProperty().bind(buttonAdvanced.selectedProperty());
            StackPane.setAlignment(advancedFilters, Pos.TOP_LEFT);
            boxType.valueProperty().addListener((ov, oldValue, newValue) -> {
                searchFilter.filterType(newValue);
                // A type change also goes to the picker, which receives the new type, null
                // included.
                advancedFilters.toggleFiltersByCardType(newValue);
            });

            Button buttonClear = new Button(LanguageParser.getString("UI_DECK_FILTER_CLEAR"));
            // Each reset goes through the listeners above: clearing the field and setting the box
            // to null update the search filter as typing or choosing would, though the box's
            // listener fires only if a type was chosen.
            buttonClear.setOnAction(e -> {
                fieldSearch.clear();
                boxType.setValue(null);
                advancedFilters.clear();
            });

            listCards.setPrefWidth(420);
            listCards.setCellFactory(v -> new ListCell<>() {
                {
                    // Cells are reused for other rows, so handlers read getItem() when the event
                    // comes instead of capturing a card; empty rows have a null item and are
                    // skipped.
                    setOnMouseEntered(e -> {
                        if (getItem() != null)
                            cardPreview.update(getItem().getImageSets().getPrimaryImageSet());
                    });
                    setOnMouseClicked(e -> {
                        // Only a double-click adds, and it adds the card's primary image set, the
                        // same string key the deck lists hold.
                        if (getItem() != null && e.getClickCount() == 2)
                            deckBuilder.addNewCardToDeck(getItem().getImageSets().getPrimaryImageSet());
                    });
                }

                @Override
                protected void updateItem(Card item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty cells must clear their text, or a reused cell keeps the line of the
                    // card it showed before.
                    setText(empty || item == null ? null : formatCard(item));
                }
            });
            // Each filter change replaces the whole list with the current results.
            searchFilter.setOnFilterChanged(() -> listCards.getItems().setAll(searchFilter.getResults()));
            // Fills the list once now, before any filter change has happened.
            listCards.getItems().setAll(searchFilter.getResults());

            StackPane listWithFilters = new StackPane(listCards, advancedFilters);
            VBox.setVgrow(listWithFilters, Priority.ALWAYS);
            node.getChildren().addAll(fieldSearch, new HBox(5, boxType, buttonAdvanced, buttonClear), listWithFilters);
        }

        public SearchFilter getSearchFilter() {
            return searchFilter;
        }

        private VBox getNode() {
            return node;
        }
    }

    private static class TypeCell extends ListCell<CardConst.CardType> {
        @Override
        protected void updateItem(CardConst.CardType item, boolean empty) {
            super.updateItem(item, empty);
            // Handles three cases: an empty cell shows nothing, the null entry shows the any-type
            // label, and a type shows its formatted name.
            setText(empty ? null : item == null ? LanguageParser.getString("UI_DECK_FILTER_ANY_TYPE") : UtilCardDataFormatter.formatType(item));
        }
    }

    /**
     * The edited deck, its main and LRIG parts each listed with the number of
     * copies of every card.
     */
    public class DeckBuilder {
        private final HBox node = new HBox(10);
        /**
         * One list and one label per deck type; LinkedHashMap keeps them in enum order, the same
         * order their boxes are added to the node.
         */
        private final Map<Deck.DeckType, ListView<String>> lists = new LinkedHashMap<>();
        private final Map<Deck.DeckType, Label> labels = new LinkedHashMap<>();

        private DeckBuilder() {
            for (Deck.DeckType deckType : Deck.DeckType.values()) {
                ListView<String> list = new ListView<>();
                list.setCellFactory(v -> new ListCell<>() {
                    {
                        setOnMouseEntered(e -> {
                            if (getItem() != null)
                                cardPreview.update(getItem());
                        });
                        setOnMouseClicked(e -> {
                            if (getItem() != null && e.getClickCount() == 2)
                                removeCardFromDeck(getItem());
                        });
                    }

                    @Override
                    protected void updateItem(String imageSet, boolean empty) {
                        super.updateItem(imageSet, empty);
                        if (empty || imageSet == null) {
                            setText(null);
                            setGraphic(null);
                            return;
                        }
                        // Rows are distinct image sets, so the copy count is taken from the full
                        // deck list each time a cell is drawn; a list [A, A, B] gives rows A and
                        // B, and row A reads "2 × A".
                        long copies = Settings.INSTANCE.getCurrentDeck().getDeckList(deckType).stream().filter(imageSet::equals).count();
                        // A new button is made on each update so its handler holds this row's
                        // image set.
                        Button buttonRemove = new Button("−");
                        buttonRemove.setOnAction(e -> removeCardFromDeck(imageSet));
                        setGraphic(buttonRemove);
                        setText(copies + " × " + imageSet + "  " + CardLoader.getCardByImageSet(imageSet).getName());
                    }
                });
                Label label = new Label();
                VBox box = new VBox(5, label, list);
                VBox.setVgrow(list, Priority.ALWAYS);
                HBox.setHgrow(box, Priority.ALWAYS);
                node.getChildren().add(box);
                lists.put(deckType, list);
                labels.put(deckType, label);
            }
        }

        /**
         * Shows the cards of the edited deck again.
         */
        public void reloadDeck() {
            Deck deck = Settings.INSTANCE.getCurrentDeck();
            for (Deck.DeckType deckType : Deck.DeckType.values()) {
                // distinct() keeps the first position of each image set, so duplicates collapse
                // into one row whose count the cell computes.
                lists.get(deckType).getItems().setAll(deck.getDeckList(deckType).stream().distinct().toList());
                // Redraws the cells even when the distinct rows are unchanged, as when a second
                // copy of a listed card is added, so the copy counts stay current.
                lists.get(deckType).refresh();
                // Any type other than MAIN is labelled as the LRIG part; the number is the total
                // of copies, so [A, A, B] shows 3.
                labels.get(deckType).setText(LanguageParser.getString(deckType == Deck.DeckType.MAIN ? "UI_DECK_MAIN" : "UI_DECK_LRIG")
                        + " (" + deck.getDeckList(deckType).size() + ")");
            }
        }

        /**
         * Adds a copy of a card to the edited deck.
         *
         * @param imageSet Image set of the card
         */
        public void addNewCardToDeck(String imageSet) {
            // addCard reports a rejected card with -1, and then the lists are left as they are.
            if (Settings.INSTANCE.getCurrentDeck().addCard(imageSet) != -1)
                reloadDeck();
        }

        private void removeCardFromDeck(String imageSet) {
            // Redraws only when the deck reports that a copy was removed.
            if (Settings.INSTANCE.getCurrentDeck().removeCard(imageSet))
                reloadDeck();
        }

        private HBox getNode() {
            return node;
        }
    }
}
