package open.batoru.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsParserTest {

    @Test
    void defaultsThenChangeWrittenAndReadBack(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("settings.txt");
        // The file does not exist yet, so every value is a default.
        SettingsParser parser = new SettingsParser(file);
        // keys read with equals or parsed without a catch have defaults
        assertEquals("default", parser.getValue("UI_THEME"));
        assertEquals("1", parser.getValue("WINDOW_REMEMBER"));
        assertEquals(0.35, parser.getDoubleValue("ANI_SPEED"));
        assertEquals(0, parser.getIntegerValue("LAST_DECK_FORMAT"));

        parser.updateValue("UI_THEME", "dark");
        parser.updateValue("UI_CARD_TEXT_SIZE", "12");
        // Written, then read back by a new parser on the same file.
        parser.writeSettings();

        SettingsParser reread = new SettingsParser(file);
        assertEquals("dark", reread.getValue("UI_THEME"));
        assertEquals(12, reread.getIntegerValue("UI_CARD_TEXT_SIZE"));
        // Another file starts from defaults: nothing carries over between parsers.
        assertEquals("default", new SettingsParser(dir.resolve("other.txt")).getValue("UI_THEME"));
        // a line without a separator and a comment are ignored, a value with '=' is kept whole
        Files.writeString(file, "# comment\nbroken line\nLAST_AUTH_REMEMBER_KEY=a=b\n");
        // Split at the first '=' only.
        assertEquals("a=b", new SettingsParser(file).getValue("LAST_AUTH_REMEMBER_KEY"));
    }
}
