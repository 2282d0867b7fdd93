package open.batoru.data;

import open.batoru.parsers.LanguageParser;

/**
 * Constants of the card data. The labels are read from the language file when
 * the enums load.
 */
public final class CardConst {

    public enum CardType {
        LRIG("CARD_TYPE_LRIG"),
        LRIG_ASSIST("CARD_TYPE_LRIG_ASSIST"),
        ARTS("CARD_TYPE_ARTS"),
        SIGNI("CARD_TYPE_SIGNI"),
        SPELL("CARD_TYPE_SPELL"),
        RESONA("CARD_TYPE_RESONA"),
        KEY("CARD_TYPE_KEY"),
        PIECE("CARD_TYPE_PIECE"),
        TOKEN("CARD_TYPE_TOKEN");

        public final String label;

        CardType(String label) {
            this.label = LanguageParser.getString(label);
        }

        /**
         * @return True for the types printed on landscape cards
         */
        public static boolean isCardInHorizontalOrientation(CardType type) {
            return type == KEY || type == PIECE;
        }

        /**
         * @return True for the types that are put on the SIGNI zones
         */
        public static boolean isSIGNI(CardType type) {
            return type == SIGNI || type == RESONA;
        }

        /**
         * @return True for the types that are put on the LRIG zones
         */
        public static boolean isLRIG(CardType type) {
            return type == LRIG || type == LRIG_ASSIST;
        }
    }

    public enum CardColor {
        WHITE('W'),
        RED('R'),
        BLUE('B'),
        GREEN('G'),
        BLACK('K'),
        COLORLESS('X');

        /** The colours a player may choose ("choose a colour"). */
        public static final CardColor[] UTIL_COLORS = {WHITE, RED, BLUE, GREEN, BLACK};

        public final String label;
        /** The letter of the colour in cost strings and in card text (%W...). */
        public final char shortLabel;

        CardColor(char shortLabel) {
            this.label = LanguageParser.getString("CARD_COLOR_" + name());
            this.shortLabel = shortLabel;
        }

        /**
         * @return The colour with this letter, or null
         */
        public static CardColor getColorByShortLabel(char shortLabel) {
            for (CardColor color : values())
                if (color.shortLabel == shortLabel)
                    return color;
            return null;
        }
    }

    public enum CardFace {
        FRONT,
        BACK
    }

    public enum CardLRIGType {
        /** For cards that any LRIG may use or play. */
        NO_LRIG_LIMIT,
        ARIA,
        LUMI;

        public final String label;

        CardLRIGType() {
            this.label = LanguageParser.getString("CARD_LRIG_TYPE_" + name());
        }
    }

    public enum CardLRIGTeam {
        /** Matches any team, as long as all LRIG share it. */
        ANY_TEAM,
        DAWN_CHOIR;

        public final String label;

        CardLRIGTeam() {
            this.label = LanguageParser.getString("CARD_LRIG_TEAM_" + name());
        }
    }

    public enum CardSIGNIClassFamily {
        WILDSONG,
        GEARBORN;

        public final String label;

        CardSIGNIClassFamily() {
            this.label = LanguageParser.getString("CARD_SIGNI_FAMILY_" + name());
        }
    }

    public enum CardSIGNIClass {
        FEATHER,
        CLOCKWORK;

        public final String label;

        CardSIGNIClass() {
            this.label = LanguageParser.getString("CARD_SIGNI_CLASS_" + name());
        }
    }

    public enum PlayFormat {
        ALL_STAR(0, "allstar"),
        KEY_SELECTION(1, "key"),
        DIVA_SELECTION(2, "diva");

        public final int id;
        /** Name of the format's icons ({@code formats/<shortLabel>}). */
        public final String shortLabel;
        public final String label;

        PlayFormat(int id, String shortLabel) {
            this.id = id;
            this.shortLabel = shortLabel;
            this.label = LanguageParser.getString("PLAY_FORMAT_" + name());
        }

        /**
         * @return The format with this id, or null
         */
        public static PlayFormat getPlayFormatById(int id) {
            for (PlayFormat format : values())
                if (format.id == id)
                    return format;
            return null;
        }
    }

    private CardConst() {}
}
