package open.batoru.core.gameplay.actions;

import open.batoru.catalog.SearchFilter;
import open.batoru.parsers.LanguageParser;

/**
 * The choosing player's side of the choice of a bond: one card of the catalog that has bond abilities.
 */
public class ActionManualChoiceCatalogBond extends ActionManualChoiceCatalog {

    public ActionManualChoiceCatalogBond() {
        // Bond abilities are marked {C, {U, {E or {A in the card text
        super(LanguageParser.getString("UI_GAME_WINDOW_BOND_TITLE"), 1, filter -> filter.applyKeywordFilter(
                new SearchFilter.AdvancedKeywordFilter("{C", cardObject -> cardObject.getDescription().matches("(?s).*\\{[UEA].*"))));
    }
}
