/*
 * Builds the advanced filter panel for the deck catalog. The panel is a fixed-size stack with cost
 * range fields along the top and a two-column grid of tri-state keyword options below. Each option
 * pairs a FilterCheckBox with a WebView that renders its keyword through the current themed
 * DescriptionParser. Checking, inverting or unchecking an option applies, inverts or removes its
 * AdvancedKeywordFilter on the catalog's SearchFilter. The number of selected options is kept in
 * enabledFilters and shown on the toggle button that opened the panel, and clear resets every
 * control and the search filter together.
 */
package open.batoru.ui.deck;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;

import open.batoru.Settings;
import open.batoru.catalog.SearchFilter;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

public class AdvancedFiltersPicker extends StackPane {
    /**
     * Shared by all instances and built only once, by the first constructor call, from the game
     * language set at that moment; a later language change does not rebuild it.
     */
    private static Function<String, Boolean> checkerFuncIsCrossedText;
    /**
     * Finds text between ASCII or full-width angle brackets; the lazy group stops at the nearest
     * closing bracket, so "<A> and <B>" first matches "<A>".
     */
    private static final Pattern patternSIGNIClass = Pattern.compile("[<＜](.*?)[>＞]");

    private final GridPane grid = new GridPane();
    private final ToggleButton sourceButton;
    /**
     * Count of options treated as selected. It drives the bracketed number on sourceButton and
     * whether the button has its enabled style class, and only clear resets it to zero.
     */
    private int enabledFilters;

    private final TextField filterCostLower;
    private final TextField filterCostHigher;

    private final List<AdvancedFilterOption> listFilterOptions = new ArrayList<>();
    private DescriptionParser descriptionParser = DescriptionParser.getThemedDescriptionParser();

    public AdvancedFiltersPicker(ToggleButton sourceButton) {
        this.sourceButton = sourceButton;
        getStyleClass().add("ui_deck_panel_window_advanced_filters");
        setMinSize(400, 445);
        // Max equals min, so the panel stays fixed at 400 by 445.
        setMaxSize(getMinWidth(), getMinHeight());
        setPadding(new Insets(10.0d));

        // The 30-pixel top inset leaves a band for the cost controls, which are stacked over the
        // grid rather than placed inside it.
        grid.setPadding(new Insets(30.0d, 0.0d, 0.0d, 0.0d));
        grid.setHgap(10.0d);
        grid.setVgap(5.0d);

        // In Japanese the cross keyword only counts when it is not part of a longer katakana word
        if (checkerFuncIsCrossedText == null) {
            if (!Settings.INSTANCE.getGameLanguage().equals("jp")) {
                String textCross = LanguageParser.getString("CARD_TEXT_CROSS").toLowerCase();
                // Tests for the lowercased keyword as a plain substring; the description itself is
                // not lowercased here.
                checkerFuncIsCrossedText = description -> description.contains(textCross);
            } else {
                // The lookbehind and lookahead reject a match that has katakana on either side, so
                // the keyword counts only when it stands next to non-katakana characters or at the
                // ends of the text.
                Pattern patternIsolatedCross = Pattern.compile("(?<!\\p{InKatakana})"
                        + LanguageParser.getString("CARD_TEXT_CROSS") + "(?!\\p{InKatakana})");
                checkerFuncIsCrossedText = description -> patternIsolatedCross.matcher(description).find();
            }
        }

        Label labelCost = new Label(LanguageParser.getString("CARD_INFO_COST"));
        filterCostLower = new TextField();
        filterCostLower.setPromptText("X≤");
        filterCostLower.setTextFormatter(OptionFilters.formatterNumerical());
        filterCostLower.setPrefWidth(30d);
        filterCostHigher = new TextField();
        filterCostHigher.setPromptText("≤X");
        filterCostHigher.setTextFormatter(OptionFilters.formatterNumerical());
        filterCostHigher.setPrefWidth(filterCostLower.getPrefWidth());
        HBox boxFilter = new HBox();
        boxFilter.setAlignment(Pos.BASELINE_CENTER);
        boxFilter.setSpacing(5d);
        boxFilter.getChildren().addAll(filterCostLower, labelCost, filterCostHigher);
        // Each edit re-parses the field and pushes the lower bound straight to the catalog's
        // SearchFilter.
        filterCostLower.textProperty().addListener((ov, oldValue, newValue) -> UI.getTabDeck().getCardCatalog().getSearchFilter()
                                                                                 .filterCostLower(OptionFilters.parseNumberOptionFilter(newValue)));
        // Disabling pushes an empty bound, and re-enabling pushes the kept text again, so a
        // disabled field suspends its bound without losing what was typed.
        filterCostLower.disableProperty().addListener((ov, oldValue, newValue) -> UI.getTabDeck().getCardCatalog().getSearchFilter()
                                                                                    .filterCostLower(OptionFilters.parseNumberOptionFilter(newValue ? "" : filterCostLower.getText())));
        filterCostHigher.textProperty().addListener((ov, oldValue, newValue) -> UI.getTabDeck().getCardCatalog().getSearchFilter()
                                                                                  .filterCostHigher(OptionFilters.parseNumberOptionFilter(newValue)));
        filterCostHigher.disableProperty().addListener((ov, oldValue, newValue) -> UI.getTabDeck().getCardCatalog().getSearchFilter()
                                                                                     .filterCostHigher(OptionFilters.parseNumberOptionFilter(newValue ? "" : filterCostHigher.getText())));

        BorderPane containerControls = new BorderPane();
        containerControls.setRight(boxFilter);
        // Capped at the grid's top padding (30), so the controls fill only the band above the
        // grid.
        containerControls.setMaxHeight(grid.getPadding().getTop());
        StackPane.setAlignment(containerControls, Pos.TOP_CENTER);

        getChildren().addAll(grid, containerControls);
        populate();
    }

    private void populate() {
        // Order decides layout: options fill the grid left then right, row by row, so each
        // consecutive pair shares a row.
        addFilter("@C");
        addFilter("{C");
        addFilter("@U");
        addFilter("{U");
        addFilter("@E");
        addFilter("{E");
        addFilter("@A");
        addFilter("{A");
        // The lambda is handed to AdvancedKeywordFilter as its alternative card filter alongside
        // the keyword.
        addFilter("$T1", (c) -> c.getDescription().contains("$T2"));
        addFilter("$G1");
        // Use timing is a bit set, and each test keeps a card whose given bit is set, so a card
        // with several timings matches several of these options.
        addFilter("-M", (c) -> (c.getUseTiming() & Card.USE_TIMING_MAIN) != 0);
        addFilter("-A", (c) -> (c.getUseTiming() & Card.USE_TIMING_ATTACK) != 0);
        addFilter("-S", (c) -> (c.getUseTiming() & Card.USE_TIMING_SPELL_CUT_IN) != 0);
        addFilter("&E");
        // The extension changes only the rendered label; the filter keyword stays "=R".
        addFilter("=R", "/ &R", c -> c.getDescription().contains("&R"));
        addFilter("=H");
        addFilter("=X", "/ #H", c -> c.getDescription().contains("#H") || checkerFuncIsCrossedText.apply(c.getDescription()));
        addFilter("=I", "/ " + LanguageParser.getString("CARD_TEXT_DRIVE"), c -> c.getDescription().contains(LanguageParser.getString("CARD_TEXT_DRIVE").toLowerCase()) || c.getDescription().contains("\\C") || c.getDescription().contains("\\U"));
        addFilter("=T");
        // Matches a card that has coins or has any cost entry containing "C".
        addFilter(" #C", c -> c.getCoins() > 0 || c.getCost().getDataArray().stream().anyMatch(cost -> cost.contains("C")));
        addFilter("=E");
        addFilter(" #D");
        addFilter(" #S", c -> (c.getCardFlags() & 0x20) != 0);
        addFilter(" #F", c -> (c.getCardFlags() & 0x400000) != 0);
        // Cost Icons
        addFilter("%X", c -> c.getCost().getDataArray().stream().anyMatch(cost -> cost.contains(String.valueOf(CardConst.CardColor.COLORLESS.shortLabel))));
        addFilter("%W", c -> c.getCost().getDataArray().stream().anyMatch(cost -> cost.contains(String.valueOf(CardConst.CardColor.WHITE.shortLabel))));
        addFilter("%R", c -> c.getCost().getDataArray().stream().anyMatch(cost -> cost.contains(String.valueOf(CardConst.CardColor.RED.shortLabel))));
        addFilter("%B", c -> c.getCost().getDataArray().stream().anyMatch(cost -> cost.contains(String.valueOf(CardConst.CardColor.BLUE.shortLabel))));
        addFilter("%G", c -> c.getCost().getDataArray().stream().anyMatch(cost -> cost.contains(String.valueOf(CardConst.CardColor.GREEN.shortLabel))));
        addFilter("%K", c -> c.getCost().getDataArray().stream().anyMatch(cost -> cost.contains(String.valueOf(CardConst.CardColor.BLACK.shortLabel))));
        // Cost Icons End
        // Custom Flags
        addFilter(LanguageParser.getString("UI_DECK_FILTER_CHECKBOX_ADVANCED_PARTNER"), c -> (c.getCardFlags() & 0x40) != 0);
        // The label is loaded as HTML into a WebView, so its angle brackets are written as
        // entities; a card matches when patternSIGNIClass finds any bracketed text in its
        // description.
        addFilter("&lt;" + LanguageParser.getString("UI_GAME_WINDOW_COMBOBOX_SORT_CLASS") + "&gt;", c -> patternSIGNIClass.matcher(c.getDescription()).find());
        // Custom Flags End
    }

    /**
     * Compares parser instances by identity, so labels are reloaded only when
     * getThemedDescriptionParser returns a different object from the one last used; repeated calls
     * without a theme change do nothing.
     */
    public void syncWithTheme() {
        DescriptionParser currentThemedParser = DescriptionParser.getThemedDescriptionParser();
        if (descriptionParser == currentThemedParser) return; // No need to sync themes
        descriptionParser = currentThemedParser;
        for (AdvancedFilterOption filterOption : listFilterOptions)
            filterOption.reloadContent();
    }

    /**
     * The shorter overloads pass null for the extension and for the alternative filter.
     */
    private void addFilter(String keywordText) {
        addFilter(keywordText, null);
    }

    private void addFilter(String keywordText, SearchFilter.AlternativeCardFilter alternativeCardFilter) {
        addFilter(keywordText, null, alternativeCardFilter);
    }

    private void addFilter(String keywordText, String keywordTextExtension, SearchFilter.AlternativeCardFilter alternativeCardFilter) {
        AdvancedFilterOption filterOption = new AdvancedFilterOption(keywordText, keywordTextExtension, alternativeCardFilter);
        if (keywordText.isEmpty()) filterOption.setVisible(false); // Adds empty box for separation
        // The cell comes from the count before adding: index 4 lands in column 0, row 2, and index
        // 5 in column 1, row 2.
        grid.add(filterOption, listFilterOptions.size() % 2, listFilterOptions.size() / 2);
        listFilterOptions.add(filterOption);
    }

    /**
     * A separator still takes one grid cell, so every option added after it shifts by one
     * position.
     */
    private void addSeparator() {
        addFilter("");
    }

    public void toggleFiltersByCardType(CardConst.CardType filterType) {
        // A null type leaves the cost fields enabled; disabling them clears both bounds through
        // the disable listeners.
        boolean set = filterType != null && CardConst.CardType.isSIGNI(filterType);
        filterCostLower.setDisable(set);
        filterCostHigher.setDisable(set);
    }

    public void clear() {
        // Clearing the fields fires their text listeners, which reset both cost bounds.
        filterCostLower.clear();
        filterCostHigher.clear();
        // setSelected and setIndeterminate do not fire the action handler, so the counter and the
        // button are reset by hand below instead.
        listFilterOptions.forEach(filterOption -> { filterOption.checkBox.setSelected(false); filterOption.checkBox.setIndeterminate(false); });
        enabledFilters = 0;
        sourceButton.setText(LanguageParser.getString("UI_DECK_FILTER_BUTTON_ADVANCED"));
        sourceButton.getStyleClass().remove("ui_deck_panel_window_advanced_filters_button_enabled");
        UI.getTabDeck().getCardCatalog().getSearchFilter().clearKeywordFilter();
    }

    /**
     * Non-static, so its handler updates the enclosing panel's enabledFilters and sourceButton and
     * renders with the panel's current descriptionParser.
     */
    public class AdvancedFilterOption extends HBox {
        private final CheckBox checkBox;
        private final WebView webView;

        private final StringBuilder description;
        private final SearchFilter.AdvancedKeywordFilter advancedFilter;

        public AdvancedFilterOption(String keywordText, String keywordTextExtension, SearchFilter.AlternativeCardFilter alternativeCardFilter) {
            setAlignment(Pos.CENTER);
            setSpacing(5.0d);
            setMinSize(185, 20);
            setMaxSize(getMinWidth(), getMinHeight());

            // One filter object is kept per option, so inverting it only flips isInverted on the
            // same instance before it is applied again.
            advancedFilter = new SearchFilter.AdvancedKeywordFilter(keywordText, alternativeCardFilter);

            checkBox = new FilterCheckBox();
            checkBox.setAllowIndeterminate(true);
            checkBox.setOnAction(e -> {
                // A fully unchecked box removes the filter and lowers the count; when the count
                // reaches zero the button loses its bracketed number and its enabled style.
                if (!checkBox.isSelected() && !checkBox.isIndeterminate()) {
                    UI.getTabDeck().getCardCatalog().getSearchFilter().removeKeywordFilter(advancedFilter);
                    enabledFilters--;
                    if (enabledFilters > 0) {
                        sourceButton.setText(LanguageParser.getString("UI_DECK_FILTER_BUTTON_ADVANCED") + " [" + enabledFilters + "]");
                    } else {
                        sourceButton.setText(LanguageParser.getString("UI_DECK_FILTER_BUTTON_ADVANCED"));
                        sourceButton.getStyleClass().remove("ui_deck_panel_window_advanced_filters_button_enabled");
                    }
                } else {
                    // Any other state applies the filter, inverted when indeterminate. Only a
                    // selected box raises the count, and the enabled style is added on the step
                    // from 0 to 1.
                    advancedFilter.isInverted = checkBox.isIndeterminate();
                    UI.getTabDeck().getCardCatalog().getSearchFilter().applyKeywordFilter(advancedFilter);
                    if (checkBox.isSelected()) {
                        enabledFilters++;
                        sourceButton.setText(LanguageParser.getString("UI_DECK_FILTER_BUTTON_ADVANCED") + " [" + enabledFilters +"]");
                        if (enabledFilters == 1) sourceButton.getStyleClass().add("ui_deck_panel_window_advanced_filters_button_enabled");
                    }
                }
            });

            webView = new WebView();
            webView.setContextMenuEnabled(false);
            webView.getEngine().setJavaScriptEnabled(false);

            // The label text is the keyword plus the optional extension, so "=R" and "/ &R" give
            // "=R/ &R", while the filter itself sees only the keyword.
            description = new StringBuilder(keywordText);
            if (keywordTextExtension != null) description.append(keywordTextExtension);
            reloadContent();
            webView.setMaxSize(160, 20);

            getChildren().addAll(checkBox, webView);
        }

        /**
         * Parses the stored label with the panel's current parser and replaces the WebView page;
         * the inline style hides scrollbars inside the 160 by 20 view.
         */
        public final void reloadContent() {
            webView.getEngine().loadContent("<style>body {overflow: hidden;}</style>" + descriptionParser.parseDescription(description.toString()));
        }
    }

    public static class FilterCheckBox extends CheckBox {
        // Advances the state once before the base class cycles it again,
        // so the three states are passed through in a different order.

        @Override
        public void fire() {
            // The else branches bind to the inner ifs, so the whole chain is skipped when the box
            // is disabled. Otherwise unchecked becomes indeterminate, indeterminate becomes
            // selected, and selected becomes unchecked.
            if (!isDisabled())
                if (!isSelected() && !isIndeterminate()) setIndeterminate(true);
                else if (isIndeterminate()) { setSelected(true); setIndeterminate(false);
                } else if (isSelected() && !isIndeterminate()) { setSelected(false); setIndeterminate(false); }

            // The base fire then takes its own step and raises the ActionEvent that the
            // AdvancedFilterOption handler reads.
            super.fire();
        }
    }
}
