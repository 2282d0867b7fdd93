package open.batoru.data.ability;

import open.batoru.parsers.LanguageParser;

/**
 * Defines useful constants for abilities and effects.
 */
@SuppressWarnings("unused")
public final class AbilityConst
{
    /**
     * Defines comparisons of a new printed value with the current value.
     */
    public static class PrintedValue
    {
        /**Indicates that the new printed value is lower than the current value.*/
        public final static int LOWER_THAN_CURRENT = -1;
        /**Indicates that the new printed value is equal to the current value.*/
        public final static int EQUAL_TO_CURRENT = 0;
        /**Indicates that the new printed value is higher than the current value.*/
        public final static int HIGHER_THAN_CURRENT = 1;
    }

    /**
     * Defines how Life Bursts of gained abilities are handled.
     */
    public enum LifeBurst
    {
        /**Indicates that the Life Burst must be activated even if this is a gained ability.*/
        ACTIVATE,
        /**Indicates that the Life Burst must be ignored if this is a gained ability.*/
        IGNORE,
    }

    /**
     * Defines ability use limit methods.
     */
    public enum UseLimit
    {
        /** Indicates ability use limit applies per turn */
        TURN,
        /** Indicates ability use limit applies once per game*/
        GAME
    }

    /**
     * Defines choice logic types.
     */
    public enum ChoiceLogic
    {
        /**
         * Indicates that the default logic is applied for the {@link ModalAbility}.
         */
        DEFAULT,
        /**
         * Indicates boolean logic is desired.
         */
        BOOLEAN;
    }

    /**
     * Defines inner ability gain methods.
     */
    public enum AbilityGain
    {
        /**Indicates that the ability is allowed to be added to a list when being granted or gained by a card.*/
        ALLOW,
        /**Indicates that the ability is not allowed to be added to a list when being granted or gained by a card.*/
        BLOCK;
    }

    /**
     * Defines the {@link ActionDescription} which enables getting the description
     * of a single action when building a sentence.
     */
    public interface ActionDescription
    {
        /**
         * Gets the description of this instance.
         * @return the description of this instance.
         */
        String getActionDescription();
    }

    /**
     * Defines action hints for ABILITY and CARD strings.
     */
    public enum ActionHint implements ActionDescription
    {
        /**Indicates that a card must be owned by the owner of the ability.*/
        OWN("ABILITY_ACTION_HINT_OWN"),
        /**Indicates that a card must be owned by the opponent of the owner of the ability.*/
        OPPONENT("ABILITY_ACTION_HINT_OPPONENT"),
        /**Indicates that a card must be placed in the owner's trash.*/
        TRASH("ABILITY_TARGET_HINT_TRASH"),
        /**Indicates that a card must be trashed from the field.*/
        CRUSH("ABILITY_ACTION_HINT_CRUSH"),
        /**Indicates that a card must be drawn from the deck.*/
        DRAW("ABILITY_ACTION_HINT_DRAW"),
        /**Indicates that a card must be discarded.*/
        DISCARD("ABILITY_ACTION_HINT_DISCARD"),
        /**Indicates that a card must be set to the player's exceed section.*/
        EXCEED("ABILITY_ACTION_HINT_EXCEED"),
        /**Indicates that a card must be set to the player's ENER section.*/
        ENER("ABILITY_ACTION_HINT_ENER"),
        /**Indicates that a card must be sent to hand.*/
        HAND("ABILITY_ACTION_HINT_HAND"),
        /**Indicates that a card must be placed on the field.*/
        FIELD("ABILITY_ACTION_HINT_FIELD"),
        /**Indicates that a card must be placed under another.*/
        UNDER("UNDER_CATEGORY_INFO_UNDER"),
        /**Indicates that a card must move to the top of the deck.*/
        TOP("ABILITY_ACTION_HINT_TOP"),
        /**Indicates that a card must move to the bottom of the deck.*/
        BOTTOM("ABILITY_ACTION_HINT_BOTTOM"),
        /**Indicates that a card must move face up.*/
        FACE_UP("ABILITY_ACTION_HINT_FACEUP"),
        /**Indicates that a card must move face down.*/
        FACE_DOWN("ABILITY_ACTION_HINT_FACEDOWN"),
        /**Indicates that a card must be revealed and then checked to see if its level is even.*/
        EVEN("ABILITY_ACTION_HINT_EVEN"),
        /**Indicates that a card must be revealed and then checked to see if its level is odd.*/
        ODD("ABILITY_ACTION_HINT_ODD"),

        AUTO("CARD_TEXT_AUTO"),
        ASSASSIN("ABILITY_ACTION_HINT_ASSASSIN"),
        DOUBLECRUSH("ABILITY_ACTION_HINT_DOUBLECRUSH"),
        LANCER("ABILITY_ACTION_HINT_LANCER"),
        CANTATK("ABILITY_ACTION_HINT_CANTATK"),
        SHADOW("ABILITY_ACTION_HINT_SHADOW"),
        ;

        private final String description;

        ActionHint(final String description)
        {
            this.description = LanguageParser.getString(description);
        }

        @Override
        public String getActionDescription()
        {
            return description;
        }
    }

    /**String used to make a {@link ChoiceEffect} select all LRIG cards which are considered cards with the same name.*/
    public final static String STRING_VALUE_ALL_LRIG_CARD_NAMES = "ALL";

    /**The value used to indicate an unlimited maximum count.*/
    public final static int MAX_UNLIMITED = 100;

    // Enter state inner class section
    /**
     * Defines ability enter states.
     */
    public static class Enter
    {
        /**Indicates that the ability must be activated when entering play.*/
        public final static int ACTIVATE = 0;
        /**Indicates that the ability must not be activated when entering play.*/
        public final static int DONT_ACTIVATE = 1;
        /**Indicates that the ability must be downed when entering play.*/
        public final static int DOWNED = 2;

        /**Indicates that the ability must not be added to the thread when entering play.*/
        public final static int NO_ABILITIES = 4;

        /**Indicates that the ability must be activated when entering play attacking.*/
        public final static int ATTACKING = 8;
    }
    // Enter state end

    private AbilityConst()
    {
        // Does nothing.
    }
}
