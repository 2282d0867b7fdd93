package open.batoru.ui.deck;

import javafx.scene.control.TextFormatter;

/**
 * Helpers for the number fields of the deck editor's filters.
 */
public final class OptionFilters {

    /**
     * @return A new formatter that lets a field hold up to five digits only
     */
    public static TextFormatter<String> formatterNumerical() {
        return new TextFormatter<>(change -> change.getControlNewText().matches("\\d{0,5}") ? change : null);
    }

    /**
     * @param text The text of a number field
     * @return Its number, or null if the field is empty or holds no number
     */
    public static Integer parseNumberOptionFilter(String text) {
        if (text == null || text.isBlank())
            return null;
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private OptionFilters() {}
}
