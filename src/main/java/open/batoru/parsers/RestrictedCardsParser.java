package open.batoru.parsers;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import open.batoru.data.Card;
import open.batoru.data.CardConst;

/**
 * Reads the restricted cards of the working folder ({@code restricted.txt},
 * one {@code <image set> <type>} pair a line, {@code #} for comments; no file
 * means no restrictions). Token cards are always restricted: they never go in
 * a deck.
 */
public final class RestrictedCardsParser
{
    public enum RestrictType
    {
        /** Not allowed in a deck. */
        BANNED,
        /** One copy at most in a deck. */
        LIMITED,
        /** Made during a game only. */
        TOKEN
    }

    private static final Path FILE = Path.of("restricted.txt");
    private static Map<String, RestrictType> restrictions;

    /**
     * @param cardObject A card
     * @return Its restriction, or null if it has none
     */
    public static RestrictType getRestriction(Card cardObject)
    {
        if (cardObject.getType() == CardConst.CardType.TOKEN)
            return RestrictType.TOKEN;
        return getRestrictions().get(cardObject.getImageSets().getPrimaryImageSet());
    }

    private static synchronized Map<String, RestrictType> getRestrictions()
    {
        if (restrictions == null)
        {
            restrictions = new HashMap<>();
            if (Files.exists(FILE))
            {
                try (BufferedReader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8))
                {
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        String[] args = line.trim().split("\\s+");
                        if (args.length == 2 && !args[0].startsWith("#"))
                        {
                            try {
                                restrictions.put(args[0], RestrictType.valueOf(args[1].toUpperCase()));
                            }
                            catch (IllegalArgumentException ex) {
                                System.err.println("Warning: Unknown restriction in " + FILE + " (" + line + "). Ignored.");
                            }
                        }
                    }
                }
                catch (IOException ex) {
                    System.err.println("Restriction Error: " + ex.getMessage());
                }
            }
        }
        return restrictions;
    }

    private RestrictedCardsParser() {}
}
