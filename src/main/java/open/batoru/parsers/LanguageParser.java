package open.batoru.parsers;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Loads the texts of the user interface from the language files of the
 * working folder ({@code lang/<id>.lang}, one {@code KEY=text} pair a line,
 * {@code \n} standing for a line break). The key {@code LANG_NAME} holds the
 * name of the language.
 */
public final class LanguageParser
{
    private static final Path FOLDER = Path.of("lang");
    private static final String DEFAULT_LANGUAGE = "en";

    /**
     * Languages available in the working folder, each as {@code "<id> <name>"}.
     */
    public static final ObservableList<String> OPTION_LANGUAGES = FXCollections.observableArrayList();

    private static final Map<String, String> strings = new HashMap<>();

    /**
     * Lists the language files of the working folder in {@link #OPTION_LANGUAGES}.
     */
    public static void gatherAvailableLanguages()
    {
        List<String> found = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(FOLDER, "*.lang"))
        {
            for (Path file : files)
            {
                String id = file.getFileName().toString().replaceFirst("\\.lang$", "");
                found.add(id + " " + readFile(file).getOrDefault("LANG_NAME", id));
            }
        }
        catch (IOException ex) {
            System.err.println("Language Error: " + ex.getMessage());
        }
        found.sort(null);
        if (!OPTION_LANGUAGES.equals(found)) // a control may be showing the list
            OPTION_LANGUAGES.setAll(found);
    }

    /**
     * Loads a language. Keys that the language lacks keep the text of the
     * default language.
     *
     * @param lang Language identifier
     */
    public static void load(String lang)
    {
        strings.clear();
        strings.putAll(readFile(FOLDER.resolve(DEFAULT_LANGUAGE + ".lang")));
        if (lang != null && !lang.equals(DEFAULT_LANGUAGE))
            strings.putAll(readFile(FOLDER.resolve(lang + ".lang")));
    }

    private static Map<String, String> readFile(Path file)
    {
        Map<String, String> map = new HashMap<>();
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                int separator = line.indexOf('=');
                if (separator > 0 && !line.startsWith("#"))
                    map.put(line.substring(0, separator).trim(), line.substring(separator + 1).replace("\\n", "\n"));
            }
        }
        catch (IOException ex) {
            System.err.println("Language Error: " + ex.getMessage());
        }
        return map;
    }

    /**
     * Retrieves a text of the loaded language.
     *
     * @param key Text key
     * @return The text, or the key itself if the language has no such text
     */
    public static String getString(String key)
    {
        return strings.getOrDefault(key, key);
    }

    private LanguageParser() {}
}
