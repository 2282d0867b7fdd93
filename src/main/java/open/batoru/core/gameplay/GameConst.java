package open.batoru.core.gameplay;

import open.batoru.parsers.LanguageParser;

/**
 * Constants of the game rules shared by the engine and the game view.
 */
public final class GameConst
{
    /**
     * Place of a card during a game.
     */
    public enum CardLocation
    {
        DECK_MAIN,
        DECK_LRIG,
        HAND,
        ENER,
        TRASH,
        TRASH_LRIG,
        LIFE_CLOTH,
        LRIG,
        LRIG_ASSIST_LEFT,
        LRIG_ASSIST_RIGHT,
        SIGNI_LEFT,
        SIGNI_CENTER,
        SIGNI_RIGHT,
        CHECK_ZONE,
        KEY,
        REVEALED,
        LOOKED,
        EXCLUDED,
        ;

        /**
         * @return True for the places whose cards both players see.
         */
        public static boolean isPublic(CardLocation location)
        {
            return location != null && switch (location) {
                case DECK_MAIN, DECK_LRIG, HAND, LIFE_CLOTH, LOOKED -> false;
                default -> true;
            };
        }

        /**
         * @return True for the places whose cards only their owner sees.
         */
        public static boolean isPlayerPrivate(CardLocation location)
        {
            return location == DECK_LRIG || location == HAND || location == LOOKED;
        }

        public static boolean isOnField(CardLocation location)
        {
            return isSIGNI(location) || isLRIG(location) || location == KEY;
        }

        public static boolean isDeck(CardLocation location)
        {
            return location == DECK_MAIN || location == DECK_LRIG;
        }

        public static boolean isSIGNI(CardLocation location)
        {
            return location == SIGNI_LEFT || location == SIGNI_CENTER || location == SIGNI_RIGHT;
        }

        public static boolean isLRIG(CardLocation location)
        {
            return location == LRIG || location == LRIG_ASSIST_LEFT || location == LRIG_ASSIST_RIGHT;
        }
    }

    /**
     * Category of a card lying under another card or in a zone.
     */
    public enum CardUnderCategory
    {
        NONE(0, ""),
        ZONE(1, "UI_GAME_UNDER_CATEGORY_ZONE"),
        ATTACHED(2, "UI_GAME_UNDER_CATEGORY_ATTACHED"),
        ;

        public final int flags;
        public final String label;

        CardUnderCategory(int flags, String label)
        {
            this.flags = flags;
            this.label = label.isEmpty() ? "" : LanguageParser.getString(label);
        }
    }

    /**
     * Type of a card lying under another card or in a zone; its flags hold
     * the bits of its category.
     */
    public enum CardUnderType
    {
        NONE(CardUnderCategory.NONE, 0),
        ZONE_GENERIC(CardUnderCategory.ZONE, 1 << 2),
        ZONE_MAGIC_BOX(CardUnderCategory.ZONE, 1 << 3),
        ZONE_SEED(CardUnderCategory.ZONE, 1 << 4),
        ZONE_HASTALYK(CardUnderCategory.ZONE, 1 << 5),
        ATTACHED_ACCESSORY(CardUnderCategory.ATTACHED, 1 << 6),
        ;

        public final CardUnderCategory underCategory;
        public final int flags;

        CardUnderType(CardUnderCategory underCategory, int typeFlag)
        {
            this.underCategory = underCategory;
            this.flags = underCategory.flags | typeFlag;
        }
    }

    /**
     * Phases of a turn, in their order.
     */
    public enum GamePhase
    {
        UP,
        DRAW,
        ENER,
        GROW,
        MAIN,
        ATTACK_PRE,
        ATTACK_DEF,
        ATTACK_SIGNI,
        ATTACK_LRIG,
        END,
    }

    /**
     * Kinds of game events that abilities react to.
     */
    public enum GameEventId
    {
        ABILITY,
        ABILITY_DELAYED,
        ABILITY_GAIN,
        ATTACK,
        BANISH,
        BLOOM,
        CRUSH,
        DAMAGE,
        DISCARD,
        DOWN,
        DRAW,
        ENTER,
        FREEZE,
        MOVE,
        PLACE,
        REVEAL,
        TARGET,
        TRASH,
        UP,
        USE_ARTS,
        USE_PIECE,
        USE_SPELL,
    }

    /**
     * The three SIGNI zones of a player, from the player's left.
     */
    public enum SIGNIZonePosition
    {
        LEFT(CardLocation.SIGNI_LEFT),
        CENTER(CardLocation.SIGNI_CENTER),
        RIGHT(CardLocation.SIGNI_RIGHT),
        ;

        public final CardLocation location;

        SIGNIZonePosition(CardLocation location)
        {
            this.location = location;
        }

        public static SIGNIZonePosition getSIGNIPositionByCardLocation(CardLocation location)
        {
            for (SIGNIZonePosition position : values())
                if (position.location == location)
                    return position;
            return null;
        }

        /**
         * @return The position facing this one on the other player's side.
         */
        public static SIGNIZonePosition getOppositeSIGNIPosition(SIGNIZonePosition position)
        {
            return values()[values().length - 1 - position.ordinal()];
        }
    }

    private GameConst() {}
}
