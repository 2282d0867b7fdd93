/*
 * Holds the client's settings in an insertion-ordered map. The constructor fills the map with
 * defaults, then lays the file's pairs over them. The getters read from the map, and updateValue
 * changes it in memory only. writeSettings rewrites the whole file from the map, so changes last
 * only after that call. Keys read from the file that have no default are added after the defaults
 * and are written back in that order.
 */
package open.batoru.parsers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes the settings file of the client ({@value #FILE_NAME} in the
 * working folder), one {@code KEY=value} pair a line. Every key that the client
 * reads has a default value, used until the file sets another.
 */
public class SettingsParser
{
    public static final String FILE_NAME = "settings.txt";

    private final Path path;
    private final Map<String, String> values = new LinkedHashMap<>();

    public SettingsParser()
    {
        this(Path.of(FILE_NAME));
    }

    public SettingsParser(Path path)
    {
        // The path must be set before readSettings runs at the end of the constructor.
        this.path = path;
        values.put("LANG", "en");
        values.put("DECK", "decks/sample.deck");
        values.put("UI_THEME", "default");
        values.put("UI_CARD_TEXT_SIZE", "9");
        values.put("ANI_SPEED", "0.35");
        values.put("ALWAYS_SHOW_PREVIEW_IMAGESET", "0");
        values.put("PLAY_ANI_PHASE", "1");
        values.put("AUTO_SAVE_REPLAYS", "0");
        values.put("MUTE_GAME_CHAT", "0");
        values.put("AUTO_CONFIRM_SIGNI", "0");
        values.put("AUTO_CONFIRM_SPELL", "0");
        values.put("AUTO_CONFIRM_ACTION", "0");
        values.put("AUTO_CONFIRM_LRIG", "0");
        values.put("AUTO_CONFIRM_TARGETS", "0");
        values.put("AUTO_SKIP_CUTIN", "0");
        values.put("AUTO_SKIP_SIGNI", "0");
        values.put("AUTO_SKIP_LRIG", "0");
        values.put("EXPAND_ENER_PAY", "0");
        values.put("REORDER_AT_ONCE", "0");
        values.put("NOTIFY_WINDOW_FLASH", "1");
        values.put("NOTIFY_ALERT_SOUND", "1");
        values.put("LAST_AUTH_REMEMBER_USERNAME", "");
        values.put("LAST_AUTH_REMEMBER_KEY", "");
        values.put("LAST_DECK_FORMAT", "0");
        values.put("WINDOW_REMEMBER", "1");
        values.put("WINDOW_X", "");
        values.put("WINDOW_Y", "");
        values.put("WINDOW_WIDTH", "");
        values.put("WINDOW_HEIGHT", "");
        values.put("SERVER_HOST", "127.0.0.1");
        values.put("SERVER_PORT", "7300");
        values.put("SERVICE_HOST", "http://127.0.0.1:7301");
        // The file is read last so that its values replace the defaults; a line "WINDOW_X=" sets
        // an empty string.
        readSettings();
    }

    private void readSettings()
    {
        // With no file, the defaults stand; writeSettings then creates the file.
        if (!Files.isRegularFile(path))
            return;

        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                int separator = line.indexOf('=');
                // A separator above zero skips lines with no '=' or a leading '='; key and value
                // are both trimmed, so " ANI_SPEED = 0.5" gives "ANI_SPEED" and "0.5".
                if (separator > 0 && !line.startsWith("#"))
                    values.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
            }
        }
        catch (IOException ex) {
            // Pairs read before the error are kept.
            System.err.println("Settings Error: " + ex.getMessage());
        }
    }

    /**
     * Writes every setting to the settings file.
     */
    public void writeSettings()
    {
        // The file is truncated, so its comment lines are not kept.
        try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8))
        {
            for (Map.Entry<String, String> entry : values.entrySet())
            {
                writer.append(entry.getKey()).append('=').append(entry.getValue());
                writer.newLine();
            }
        }
        catch (IOException ex) {
            System.err.println("Settings Error: " + ex.getMessage());
        }
    }

    public String getValue(String key)
    {
        // Null for a key that neither the defaults nor the file set.
        return values.get(key);
    }

    public int getIntegerValue(String key)
    {
        // Throws NumberFormatException on an empty value, such as the WINDOW_X default, and on an
        // unknown key.
        return Integer.parseInt(values.get(key));
    }

    public double getDoubleValue(String key)
    {
        // An unknown key gives null, which makes parseDouble throw a NullPointerException.
        return Double.parseDouble(values.get(key));
    }

    public void updateValue(String key, String value)
    {
        values.put(key, value);
    }
}
