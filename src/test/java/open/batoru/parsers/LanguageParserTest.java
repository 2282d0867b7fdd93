package open.batoru.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Runs in the test run folder, which holds the shipped language files.
 */
class LanguageParserTest {

    @Test
    void lookupOfShippedLanguage() {
        LanguageParser.gatherAvailableLanguages();
        // Each option reads as code, a space, then name.
        assertTrue(LanguageParser.OPTION_LANGUAGES.contains("en English"));

        LanguageParser.load("en");
        assertEquals("Deck Edit", LanguageParser.getString("UI_TAB_DECK_EDIT"));
        // An unknown key comes back as the key itself.
        assertEquals("UNKNOWN_KEY", LanguageParser.getString("UNKNOWN_KEY"));

        // an unknown language keeps the default texts
        LanguageParser.load("xx");
        assertEquals("Settings", LanguageParser.getString("UI_TAB_SETTINGS"));
    }
}
