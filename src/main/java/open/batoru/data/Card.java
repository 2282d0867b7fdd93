package open.batoru.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.CardAbilities;
import open.batoru.data.ability.StateFlags;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.parsers.RestrictedCardsParser;

/**
 * The printed data of a card. Each card of the set is a subclass (in
 * {@code open.batoru.data.cards}) that sets its data in its constructor;
 * {@link CardLoader} holds one object of each.
 * <p>
 * The card text uses the markup of
 * {@link open.batoru.catalog.description.DescriptionParser}.
 */
public abstract class Card {

    /** Use timing bit: usable in the main phase. */
    public static final int USE_TIMING_MAIN = 1;
    /** Use timing bit: usable in the attack phase. */
    public static final int USE_TIMING_ATTACK = 2;
    /** Use timing bit: usable in response to a spell. */
    public static final int USE_TIMING_SPELL_CUT_IN = 4;
    /** Card flag: a CRAFT card, made during a game instead of being in a deck. */
    public static final int FLAG_CRAFT = 8;

    private final String name;
    private final CardConst.CardType type;
    private final CardDataImageSet imageSets;
    /**
     * A card that never calls setColor is colourless.
     */
    private CardDataColor color = new CardDataColor(List.of(CardConst.CardColor.COLORLESS));
    private int level;
    private int limit;
    private int power;
    private int coins;
    private final PrintedCost cost = new PrintedCost();
    /**
     * The default LRIG type is NO_LRIG_LIMIT when setLRIGType isn't called.
     */
    private CardDataLRIGType lrigType = new CardDataLRIGType(List.of(CardConst.CardLRIGType.NO_LRIG_LIMIT));
    private CardConst.CardLRIGTeam lrigTeam;
    private CardDataSIGNIClass signiClass = new CardDataSIGNIClass(List.of());
    /**
     * The description starts empty, not null, so hasLifeBurst and startsWith calls on it never
     * meet null.
     */
    private String description = "";
    private int useTiming;
    private int cardFlags;
    /**
     * This stays null unless setLinkedImageSets is called.
     */
    private List<String> linkedImageSets;

    /**
     * The printed costs of a card: alternatives, each a string of colour
     * letters ({@link CardConst.CardColor#shortLabel}) with 'C' for a coin.
     */
    public static final class PrintedCost {
        /**
         * Alternatives keep the order of setCost. getCostAsDataCostLists builds its lists in this
         * same order.
         */
        private final List<String> costs = new ArrayList<>();

        public List<String> getDataArray() {
            // This is a read-only view; only setCost adds to the list.
            return Collections.unmodifiableList(costs);
        }
    }

    /**
     * @param imageSet The primary image set (card number)
     * @param name The card name
     * @param type The card type
     */
    protected Card(String imageSet, String name, CardConst.CardType type) {
        // Further prints join this set through addImageSet.
        this.imageSets = new CardDataImageSet(imageSet);
        this.name = name;
        this.type = type;
    }

    // definition

    protected final void setColor(CardConst.CardColor... colors) {
        // This replaces the colours. List.of throws NullPointerException on a null element, and no
        // colours gives an empty list.
        color = new CardDataColor(List.of(colors));
    }

    protected final void setLevel(int level) {
        this.level = level;
    }

    protected final void setLimit(int limit) {
        this.limit = limit;
    }

    protected final void setPower(int power) {
        this.power = power;
    }

    protected final void setCoins(int coins) {
        this.coins = coins;
    }

    /**
     * @param costs The alternative costs, e.g. "WWX"
     */
    protected final void setCost(String... costs) {
        // This adds to the alternatives already set; it doesn't replace them. Two calls give the
        // alternatives of both.
        cost.costs.addAll(Arrays.asList(costs));
    }

    protected final void setLRIGType(CardConst.CardLRIGType... types) {
        // List.of throws NullPointerException on a null element.
        lrigType = new CardDataLRIGType(List.of(types));
    }

    protected final void setLRIGTeam(CardConst.CardLRIGTeam team) {
        lrigTeam = team;
    }

    protected final void setSIGNIClass(CardConst.CardSIGNIClassFamily family, CardConst.CardSIGNIClass signiClass) {
        // This replaces any class already set with this single class.
        this.signiClass = new CardDataSIGNIClass(List.of(new CardDataSIGNIClass.CardSIGNIClassValue(family, signiClass)));
    }

    protected final void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param useTiming The USE_TIMING_* bits
     */
    protected final void setUseTiming(int useTiming) {
        this.useTiming = useTiming;
    }

    /**
     * @param cardFlags The FLAG_* bits
     */
    protected final void setCardFlags(int cardFlags) {
        this.cardFlags = cardFlags;
    }

    /**
     * @param imageSets The cards this card refers to, shown beside its preview
     */
    protected final void setLinkedImageSets(String... imageSets) {
        // The list is immutable, and List.of rejects null entries.
        linkedImageSets = List.of(imageSets);
    }

    /**
     * Adds another print of this card.
     */
    protected final void addImageSet(String imageSet, CardDataImageSet.MaskType maskType) {
        imageSets.addImageSet(imageSet, maskType);
    }

    // data

    public String getName() {
        return name;
    }

    public CardConst.CardType getType() {
        return type;
    }

    public CardDataColor getColor() {
        return color;
    }

    public int getLevel() {
        return level;
    }

    public int getLimit() {
        return limit;
    }

    public int getPower() {
        return power;
    }

    public int getCoins() {
        return coins;
    }

    public PrintedCost getCost() {
        return cost;
    }

    /**
     * Builds the ENER costs of the printed costs, one cost list for each
     * alternative.
     *
     * @return New cost lists, which the caller may dispose
     */
    public List<AbilityCostList> getCostAsDataCostLists() {
        List<AbilityCostList> costLists = new ArrayList<>();
        // Each call builds new cost lists. Letters that aren't colour short labels, such as the
        // coin letter, are dropped. A string with no colour letters gives an EnerCost of "".
        for (String costString : cost.costs) {
            StringBuilder enerCost = new StringBuilder();
            for (char c : costString.toCharArray())
                if (CardConst.CardColor.getColorByShortLabel(c) != null)
                    enerCost.append(c);
            // There is one list per alternative in the same order, so entry i matches
            // getCost().getDataArray().get(i).
            costLists.add(new AbilityCostList(new EnerCost(enerCost.toString())));
        }
        return costLists;
    }

    public CardDataLRIGType getLRIGType() {
        return lrigType;
    }

    /**
     * @return The LRIG team, or null
     */
    public CardConst.CardLRIGTeam getLRIGTeam() {
        return lrigTeam;
    }

    public CardDataSIGNIClass getSIGNIClass() {
        return signiClass;
    }

    public CardDataImageSet getImageSets() {
        return imageSets;
    }

    /**
     * @return The image sets of the cards this card refers to, or null
     */
    public List<String> getLinkedImageSets() {
        return linkedImageSets;
    }

    /**
     * @return The card text in the markup of the description parser
     */
    public String getDescription() {
        return description;
    }

    public int getUseTiming() {
        return useTiming;
    }

    public int getCardFlags() {
        return cardFlags;
    }

    public boolean isCraft() {
        return (cardFlags & FLAG_CRAFT) != 0;
    }

    /**
     * @return True if the card text has a life burst ("~#")
     */
    public boolean hasLifeBurst() {
        // The mark is found anywhere in the text, not only at its start.
        return description.contains("~#");
    }

    /**
     * @return The restriction of this card, or null
     */
    public RestrictedCardsParser.RestrictType getBanlistRestriction() {
        return RestrictedCardsParser.getRestriction(this);
    }

    /**
     * Creates the instance of this card for one card of a game, its values
     * starting from the printed data.
     *
     * @param cardId Id of the card in the game
     */
    public final IndexedInstance createIndexedInstance(int cardId) {
        // load runs after construction, so a subclass constructor can't read the printed values
        // from the instance.
        IndexedInstance instance = newIndexedInstance(cardId);
        instance.load(this);
        return instance;
    }

    /**
     * @return A new instance of the class holding this card's abilities
     */
    protected IndexedInstance newIndexedInstance(int cardId) {
        return new IndexedInstance(cardId);
    }

    /**
     * A card in a game: its current values, which effects change, its state, its owner and its abilities.
     * A new instance is made each time the card's face becomes known; the card classes override
     * {@link #newIndexedInstance(int)} to return a subclass registering the card's abilities (see
     * {@link CardAbilities}).
     * <p>Each instance has an instance id; it changes when the card moves on (becomes a new object for the
     * rules), and the handlers set with {@link #setOnInstanceIdUpdated(Consumer)} are told.</p>
     */
    public static class IndexedInstance extends CardAbilities {

        private static int lastInstanceId;

        private CardDataType cardType;
        private CardDataColor color;
        private ModifiableInteger level;
        private ModifiableInteger limit;
        private ModifiableDouble power;
        private CardDataLRIGType lrigType;
        private CardDataSIGNIClass signiClass;
        private ModifiableInteger useTimingFlags;
        private final List<AbilityCostList> costLists = new ArrayList<>();
        private final StateFlags cardStateFlags = new StateFlags();
        private Game.GamePlayerRole currentOwner;
        private String originalImageSet;
        /**
         * Every instance takes the next value of one counter shared by all instances; the first id
         * is 1.
         */
        private int instanceId = ++lastInstanceId;
        private final List<Consumer<Integer>> handlersInstanceIdUpdated = new ArrayList<>();

        public IndexedInstance(int cardId) {
            super(cardId);
        }

        private void load(Card cardObject) {
            cardType = new CardDataType(cardObject.getType());
            // Each instance gets its own data objects built from the printed values, which
            // resetStats returns to.
            color = new CardDataColor(cardObject.getColor().getValue());
            level = new ModifiableInteger(cardObject.getLevel());
            limit = new ModifiableInteger(cardObject.getLimit());
            power = new ModifiableDouble(cardObject.getPower());
            lrigType = new CardDataLRIGType(cardObject.getLRIGType().getValue());
            signiClass = new CardDataSIGNIClass(cardObject.getSIGNIClass().getValue());
            useTimingFlags = new ModifiableInteger(cardObject.getUseTiming());
            // Every cost list gets the whole list of alternatives of this instance.
            costLists.addAll(cardObject.getCostAsDataCostLists());
            costLists.forEach(costList -> costList.setSourceDataCostLists(costLists));
        }

        public CardDataType getCardType() {
            return cardType;
        }

        public CardDataColor getColor() {
            return color;
        }

        public ModifiableInteger getLevel() {
            return level;
        }

        public ModifiableInteger getLimit() {
            return limit;
        }

        public ModifiableDouble getPower() {
            return power;
        }

        public CardDataLRIGType getLRIGType() {
            return lrigType;
        }

        public CardDataSIGNIClass getSIGNIClass() {
            return signiClass;
        }

        /**
         * @return When the card may be used: a mask of the USE_TIMING_* bits
         */
        public ModifiableInteger getUseTimingFlags() {
            return useTimingFlags;
        }

        /**
         * @return The current costs, one list for each alternative
         */
        public List<AbilityCostList> getCost() {
            // This is the live list, not a copy. ActionGrow.getGrowCost sets the payer and source
            // on its first entry.
            return costLists;
        }

        /**
         * Puts every value changed by effects back to its printed value.
         */
        public void resetStats() {
            // Cost lists and state flags aren't reset here.
            cardType.resetValue();
            color.resetValue();
            level.resetValue();
            limit.resetValue();
            power.resetValue();
            lrigType.resetValue();
            signiClass.resetValue();
            useTimingFlags.resetValue();
        }

        /**
         * @return The state bits of the card (see {@link #isState(int)})
         */
        public StateFlags getCardStateFlags() {
            return cardStateFlags;
        }

        /**
         * @return True if any of these state bits is set
         */
        public boolean isState(int state) {
            // Any bit is enough: with state 3, a card with only bit 2 set matches.
            return (cardStateFlags.getValue() & state) != 0;
        }

        /**
         * @return The player controlling the card
         */
        public Game.GamePlayerRole getCurrentOwner() {
            // The owner is filled lazily: until it is set, the original owner of the card id is
            // used and kept.
            if (currentOwner == null)
                currentOwner = CardIndex.getOriginalOwner(getCardId());
            return currentOwner;
        }

        /**
         * @return The id of this object for the rules: it changes when the card moves on
         */
        public int getInstanceId() {
            return instanceId;
        }

        /**
         * Adds a handler told (with the old id) when the instance id changes.
         */
        public void setOnInstanceIdUpdated(Consumer<Integer> handler) {
            handlersInstanceIdUpdated.add(handler);
        }

        /**
         * The card moved on: its abilities lose the states effects gave them, and it becomes a new object
         * (a new instance id).
         */
        public void resetAbilityFlags() {
            // The ability flags are reset before the id changes. The handlers get the old id and
            // can read the new one.
            getAbilityList().forEach(Ability::resetFlags);

            int oldInstanceId = instanceId;
            instanceId = ++lastInstanceId;
            // The handlers are called on a copy, so one may add handlers while being told.
            new ArrayList<>(handlersInstanceIdUpdated).forEach(handler -> handler.accept(oldInstanceId));
        }

        /**
         * @return The image set of the card this one is a copy of, or null
         */
        public String getOriginalImageSet() {
            return originalImageSet;
        }

        /**
         * @return True if the card is known and has this SIGNI class
         */
        protected static boolean isSIGNIClass(CardIndex cardIndex, CardConst.CardSIGNIClass signiClass) {
            // A card with no instance is never of any class.
            return cardIndex.getIndexedInstance() != null && cardIndex.getIndexedInstance().getSIGNIClass().getValue().stream()
                    .anyMatch(value -> value.signiClass() == signiClass);
        }

        @Override
        public void dispose() {
            super.dispose();
            // The cost lists were built for this instance by getCostAsDataCostLists, so they are
            // disposed with it.
            costLists.forEach(AbilityCostList::dispose);
            costLists.clear();
            handlersInstanceIdUpdated.clear();
        }
    }
}
