package open.batoru.catalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardLoader;

/**
 * The filters of the card catalog: a text search, the card type, card sets, a
 * cost range and keyword filters (which may be inverted). A card is shown if
 * it passes all of them.
 */
public class SearchFilter {

    /**
     * A test of a card that a keyword filter uses besides the keyword.
     */
    @FunctionalInterface
    public interface AlternativeCardFilter {
        boolean test(Card cardObject);
    }

    /**
     * Sets filters that the user cannot change, e.g. for a choice in the catalog during a game.
     */
    @FunctionalInterface
    public interface LockedFiltersAction {
        void apply(SearchFilter filter);
    }

    /**
     * Passes the cards whose text holds a keyword (in the card text markup) or
     * that pass the alternative test; when inverted, passes the other cards.
     */
    public static class AdvancedKeywordFilter {
        private final String keyword;
        private final AlternativeCardFilter alternativeCardFilter;
        /**
         * Public and mutable; changing it does not run onFilterChanged, so results are not
         * refreshed by it.
         */
        public boolean isInverted;

        /**
         * @param keywordText The keyword; surrounding spaces are ignored
         * @param alternativeCardFilter Another test that passes a card, or null
         */
        public AdvancedKeywordFilter(String keywordText, AlternativeCardFilter alternativeCardFilter) {
            // A null keyword text throws here.
            this.keyword = keywordText.trim();
            this.alternativeCardFilter = alternativeCardFilter;
        }

        public boolean matches(Card cardObject) {
            // An empty keyword never matches, so only the alternative test can pass the card.
            boolean found = (!keyword.isEmpty() && cardObject.getDescription().contains(keyword))
                    || (alternativeCardFilter != null && alternativeCardFilter.test(cardObject));
            // Inverting passes exactly the cards the plain filter rejects.
            return found != isInverted;
        }
    }

    private String text = "";
    private CardConst.CardType type;
    private List<String> sets = List.of();
    private Integer costLower;
    private Integer costHigher;
    private final List<AdvancedKeywordFilter> keywordFilters = new ArrayList<>();
    private Runnable onFilterChanged;

    /**
     * @param onFilterChanged Run after any filter changes, or null
     */
    public void setOnFilterChanged(Runnable onFilterChanged) {
        this.onFilterChanged = onFilterChanged;
    }

    private void changed() {
        if (onFilterChanged != null)
            onFilterChanged.run();
    }

    /**
     * Passes the cards whose name, image set or text holds this text (any case).
     */
    public void filterText(String text) {
        // Lower-cased once here so that matches only lower-cases the card side; null clears the
        // text filter.
        this.text = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        changed();
    }

    /**
     * @param type The only card type passed, or null for all
     */
    public void filterType(CardConst.CardType type) {
        this.type = type;
        changed();
    }

    /**
     * @param setCodes Passes the cards with an image set starting with one of
     * these (e.g. "OB01"); none for all
     */
    public void filterSets(String... setCodes) {
        // A null code, or a null array, makes List.of throw NullPointerException.
        this.sets = List.of(setCodes);
        changed();
    }

    /**
     * @param value Lowest total cost passed, or null for none
     */
    public void filterCostLower(Integer value) {
        this.costLower = value;
        changed();
    }

    /**
     * @param value Highest total cost passed, or null for none
     */
    public void filterCostHigher(Integer value) {
        this.costHigher = value;
        changed();
    }

    public void applyKeywordFilter(AdvancedKeywordFilter filter) {
        // A filter already applied is not added twice, but the callback still runs.
        if (!keywordFilters.contains(filter))
            keywordFilters.add(filter);
        changed();
    }

    public void removeKeywordFilter(AdvancedKeywordFilter filter) {
        keywordFilters.remove(filter);
        changed();
    }

    public void clearKeywordFilter() {
        keywordFilters.clear();
        changed();
    }

    /**
     * @return True if the card passes every filter
     */
    public boolean matches(Card cardObject) {
        if (!text.isEmpty() && !cardObject.getName().toLowerCase(Locale.ROOT).contains(text)
                && !cardObject.getDescription().toLowerCase(Locale.ROOT).contains(text)
                && cardObject.getImageSets().getImageSets().stream().noneMatch(imageSet -> imageSet.toLowerCase(Locale.ROOT).contains(text)))
            return false;
        if (type != null && cardObject.getType() != type)
            return false;
        // A card with several image sets passes if any one of them starts with any selected code.
        if (!sets.isEmpty() && cardObject.getImageSets().getImageSets().stream().noneMatch(imageSet -> sets.stream().anyMatch(imageSet::startsWith)))
            return false;
        if ((costLower != null || costHigher != null) && !matchesCost(cardObject))
            return false;
        // With no keyword filters, every card passes this step.
        return keywordFilters.stream().allMatch(filter -> filter.matches(cardObject));
    }

    // SIGNI have no cost; other cards count the icons of their cheapest printed cost.
    private boolean matchesCost(Card cardObject) {
        // Once either cost bound is set, SIGNI never pass.
        if (CardConst.CardType.isSIGNI(cardObject.getType()))
            return false;
        // A cost's size is the length of its printed string, and the shortest one counts: a
        // 3-character and a 2-character cost give 2, and no printed cost gives 0.
        int cost = cardObject.getCost().getDataArray().stream().mapToInt(String::length).min().orElse(0);
        return (costLower == null || cost >= costLower) && (costHigher == null || cost <= costHigher);
    }

    /**
     * @return The cards of the set that pass every filter, in catalog order
     */
    public List<Card> getResults() {
        // Keeps CardLoader's order; Stream.toList returns an unmodifiable list.
        return CardLoader.getCards().stream().filter(this::matches).toList();
    }
}
