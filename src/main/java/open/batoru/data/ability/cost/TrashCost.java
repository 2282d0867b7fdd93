package open.batoru.data.ability.cost;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.CardIndexSnapshot;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionManualSearchDeck;
import open.batoru.core.gameplay.actions.ActionManualTargetCard;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceCard;
import open.batoru.core.gameplay.actions.ActionTrash;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.ModifiableVariable;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.CardFunctionalConditionalHandler;
import open.batoru.game.FieldData;
import open.batoru.game._3d.Card3D;

/**
 * This class represents the trash cost.
 * <p>When the trash cost is paid,
 * the source card or other card(s) (which can be chosen by this effect) are sent
 * to the trash,
 * either the LRIG trash or the main trash.
 */
public class TrashCost extends AbilityCost {
    /**
     * The handler check for any filters used in this cost.
     */
    private final CardFunctionalConditionalHandler handlerRuleCheck = (cardIndex) ->
            Game.getCurrentGame().getGameRules()
            .getPlayerRuleChecks(cardIndex.getCurrentOwnerSafe()).getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_CARD_BE_MOVED)
                    .check(cardIndex.getCurrentOwnerSafe(),
                            this.getSourceCardIndex(),
                            this.getSourceAbility(),
                            cardIndex.getLocation(),
                            Card3D.isMainDeckCard(cardIndex.getSourceCard3D()) ?
                                    GameConst.CardLocation.TRASH :
                                    GameConst.CardLocation.TRASH_LRIG) == RuleCheck.RuleCheckState.OK
            && cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_MOVED)
                    .check(cardIndex,
                            this.getSourceCardIndex(),
                            this.getSourceAbility(),
                            this,
                            Card3D.isMainDeckCard(cardIndex.getSourceCard3D()) ?
                                    GameConst.CardLocation.TRASH :
                                    GameConst.CardLocation.TRASH_LRIG) == RuleCheck.RuleCheckState.OK;

    /**
     * The location to trash from, if present, for this cost.
     */
    private GameConst.CardLocation location;


    /**
     * The constructor of this cost.
     */
    public TrashCost() {
    }


    /**
     * Creates a trash location cost reference based on the provided location.
     *
     * @param location {@link GameConst.CardLocation} location hint for this cost
     */
    public TrashCost(GameConst.CardLocation location) {
        // Exactly one card and no filter, so canBePaid() and pay() take the location path.
        this(1, 1, AbilityConst.ChoiceLogic.DEFAULT, null, null);
        // The field is set after the this() call, because the chained constructor has no location
        // parameter.
        this.location = location;
    }


    /**
     * Creates a trash cost reference based on the provided filter.
     *
     * @param filter {@link TargetFilter} filtering the cards to be trashed
     */
    public TrashCost(TargetFilter filter) {
        // Exactly one card matching the filter.
        this(1, 1, filter, null);
    }


    /**
     * Creates a trash cost reference based on the provided cost minimum count and filter.
     *
     * @param countMin {@link Integer} number of cards to be trashed
     * @param filter {@link TargetFilter} filtering the cards to be trashed
     */
    public TrashCost(int countMin, TargetFilter filter) {
        // The minimum is also used as the maximum, so exactly this many cards must be trashed.
        this(countMin, countMin, filter, null);
    }


    /**
     * Creates a trash cost reference based on the provided cost minimum and maximum count and filter.
     *
     * @param countMin {@link Integer} number of cards to be trashed
     * @param countMax {@link Integer} number of cards to be trashed
     * @param filter {@link TargetFilter} filtering the cards to be trashed
     */
    public TrashCost(int countMin, int countMax, TargetFilter filter) {
        this(countMin, countMax, filter, null);
    }


    /**
     * Creates a trash cost reference based on the provided cost minimum count and filter,
     * plus a condition.
     *
     * @param countMin {@link Integer} number of cards to be trashed
     * @param condition {@link ConditionHandler} condition to be fulfilled (nullable)
     * @param filter {@link TargetFilter} filtering the cards to be trashed
     */
    public TrashCost(int countMin, TargetFilter filter, ConditionHandler<CardIndex> condition) {
        // The minimum is also used as the maximum, so exactly this many cards must be trashed.
        this(countMin, countMin, filter, condition);
    }


    /**
     * Creates a trash cost reference based on the provided choice logic and cost count and filter.
     *
     * @param countMin {@link Integer} number of cards to be trashed
     * @param countMax {@link Integer} number of cards to be trashed
     * @param choiceLogic {@link AbilityConst.ChoiceLogic} to be used for ordering, if needed at all
     * @param filter {@link TargetFilter} filtering the cards to be trashed
     */
    public TrashCost(int countMin, int countMax,
                     AbilityConst.ChoiceLogic choiceLogic,
                     TargetFilter filter) {
        this(countMin, countMax, choiceLogic, filter, null);
    }


    /**
     * Creates a trash cost reference based on the provided costs count and filter,
     * plus a condition.
     *
     * @param countMin {@link Integer} number of cards to be trashed
     * @param countMax {@link Integer} number of cards to be trashed
     * @param filter {@link TargetFilter} filtering the cards to be trashed
     * @param condition {@link ConditionHandler} condition to be fulfilled (nullable)
     */
    public TrashCost(int countMin, int countMax, TargetFilter filter, ConditionHandler<CardIndex> condition) {
        // The choice logic falls back to DEFAULT.
        this(countMin, countMax, AbilityConst.ChoiceLogic.DEFAULT, filter, condition);
    }


    /**
     * Creates a trash cost reference based on the provided choice logic, cost count and filter,
     * plus a condition.
     *
     * @param countMin {@link Integer} number of cards to be trashed
     * @param countMax {@link Integer} number of cards to be trashed
     * @param choiceLogic {@link AbilityConst.ChoiceLogic} to be used for ordering, if needed at all
     * @param filter {@link TargetFilter} filtering the cards to be trashed
     * @param condition {@link ConditionHandler} condition to be fulfilled (nullable)
     */
    public TrashCost(int countMin, int countMax,
                     AbilityConst.ChoiceLogic choiceLogic,
                     TargetFilter filter, ConditionHandler<CardIndex> condition) {
        super(countMin, countMax, filter, condition);
        setChoiceLogic(choiceLogic);
        if (filter != null) {
            // Each candidate must pass both the player-level and the card-level move checks toward
            // TRASH for main deck cards, or TRASH_LRIG otherwise. A cost with no filter adds
            // neither check.
            this.addCustomFilterCheck(this.handlerRuleCheck);
        }
    }


    /**
     * Creates a trash cost reference based on the provided cost count and filter.
     *
     * @param externalDynamicValue {@link ModifiableVariable.ExternalValue} external reference to the dynamic cost count
     * @param filter {@link TargetFilter} filtering the cards to be trashed
     */
    public TrashCost(ModifiableVariable.ExternalValue<Integer> externalDynamicValue,
                     TargetFilter filter) {
        // The card count is read from the external value, not fixed here.
        super(externalDynamicValue, filter);
        if (filter != null) {
            // Same move checks as the count-based constructors, added only when a filter exists.
            this.addCustomFilterCheck(this.handlerRuleCheck);
        }
    }


    /**
     * Checks if there's at least one viable card to be trashed.
     *
     * @return {@code true} if the trash cost can be legally paid, {@code false} otherwise
     */
    @Override
    public boolean canBePaid() {
        // With a filter, the cost needs at least the minimum count of valid targets.
        if (this.getFilter() != null) {
            return this.getFilter().getValidTargetsCount() >= this.getCostMinCount();
        } else {
            GameConst.CardLocation srcLocation = this.location == null ?
                    this.getSourceCardIndex().getLocation() : this.location;
            // A card or zone that is already in a trash has nothing left to send there.
            if (srcLocation == GameConst.CardLocation.TRASH
                    || srcLocation == GameConst.CardLocation.TRASH_LRIG) return false;
            // With no location set, the source card itself is trashed, so any other location can
            // pay. A set location needs at least one card, because pay() takes its top card.
            return this.location == null ||
                    FieldData.getZoneByLocation(this.getPayerRole(),
                            this.location).getTotalCards() > 0;
        }
    }


    /**
     * Checks if there's at least one viable card to be trashed.
     * However, this check happens after the cost is already met and paid.
     *
     * @return {@code true} if the trash cost can be legally paid, {@code false} otherwise
     */
    @Override
    public boolean canBePaidWithResult() {
        // Craft cards among the filter's exported data are taken off the valid target count. For
        // example, 4 valid targets with 1 craft and a minimum of 3 gives 4 - 1 = 3 >= 3, so this
        // returns true.
        return this.canBePaid() &&
                (this.getFilter() == null || this.getFilter().getValidTargetsCount() -
                this.getFilter().getExportedData(true).stream()
                        .filter(c -> c.getCardReference().isCraft()).count()
                        >= this.getCostMinCount());
    }


    /**
     * Gets the total number of cards that are put into the trash.
     *
     * @return {@link Integer} the total number of cards
     */
    @Override
    public int getPaidNumWithResult() {
        // Counts only the paid cards whose source card now sits in the main or LRIG trash. For
        // example, 3 paid cards with 1 still in the hand gives 3 - 1 = 2.
        return this.getPaidCostData().size()
                - (int) this.getPaidCostData().stream()
                    .filter(c -> ((CardIndexSnapshot) c).getSourceCardIndex().getLocation() != GameConst.CardLocation.TRASH &&
                            ((CardIndexSnapshot) c).getSourceCardIndex().getLocation() != GameConst.CardLocation.TRASH_LRIG)
                    .count();
    }


    /**
     * Pays the trash cost.
     */
    @Override
    protected void pay() {
        if (this.getFilter() != null) {
            GameAction<CardIndex> action;
            if (PlayerControl.isChoosingPlayer(this.getPayerRole())) {
                int minCount = this.getCostMinCount();
                // An optional minimum of 0 becomes the maximum when this cost is forced mandatory
                // or follows a base cost. For example, 0..2 becomes 2..2, so the payer cannot skip
                // it.
                if (minCount == 0 && (checkForcedMandatoryState(true) || isPrecededByBaseCost())) {
                    minCount = this.getCostMaxCount();
                }
                // When the filter hints at the LRIG deck, the payer searches that deck instead of
                // targeting cards on the field.
                if (!this.getFilter().getHintLocationsData().contains(GameConst.CardLocation.DECK_LRIG)) {
                    action = new ActionManualTargetCard(minCount,
                            this.getCostMaxCount(),
                            this.getFilter(), this.getCondition(),
                            this.getChoiceLogic());
                } else {
                    action = new ActionManualSearchDeck(minCount, this.getCostMaxCount(),
                            this.getFilter(), this.getCondition(), this.getPayerRole(),
                            GameConst.CardLocation.DECK_LRIG);
                }
            } else {
                // A payer that is not the choosing player gets a choice action built from the
                // filter alone, with no counts, condition or choice logic passed in.
                action = new ActionPlayerChoiceCard(this.getFilter());
            }

            // The trash actions below read this action's data table, so it must be added first.
            this.addAction(action);

            // A null data table means no card was chosen, and then no trash action is queued.
            if (action.getDataTable().get() != null) {
                ActionTrash prevAction = null;
                for (int i = 0; i < action.getDataTable().size(); i++) {
                    ActionTrash actionTrash = new ActionTrash(action.getDataTable().get(i));
                    // Each trash is linked to the one before it, with its index and the total, so
                    // the whole selection is queued as one batch.
                    actionTrash.setAtOnce(prevAction, i, action.getDataTable().size());
                    prevAction = actionTrash;
                    this.addAction(actionTrash);
                }
            }
        } else {
            // Without a filter, either the source card is trashed or, when a location is set, the
            // top card of the payer's zone at that location is.
            GameAction<CardIndex> action = this.location == null ?
                    new ActionTrash(this.getSourceCardIndex()) :
                    new ActionTrash(FieldData.getZoneByLocation(this.getPayerRole(), this.location).getTopCard().getCardIndex());
            this.addAction(action);
        }
    }


    /**
     * Gets the target hint type for this cost.
     *
     * @return {@link TargetFilter.TargetHint} target hint type
     */
    @Override
    public TargetFilter.TargetHint getDefaultTargetHintType() {
        return TargetFilter.TargetHint.TRASH;
    }
}
