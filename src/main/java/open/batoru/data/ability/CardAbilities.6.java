package open.batoru.data.ability;

import javafx.application.Platform;
import open.batoru.core.Deck;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.CardIndexSnapshot;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionCallDelayedEffect;
import open.batoru.core.gameplay.actions.ActionCancel;
import open.batoru.core.gameplay.actions.ActionCraft;
import open.batoru.core.gameplay.actions.ActionEmpty;
import open.batoru.core.gameplay.actions.ActionFlip;
import open.batoru.core.gameplay.actions.ActionForceTurnEnd;
import open.batoru.core.gameplay.actions.ActionFreeze;
import open.batoru.core.gameplay.actions.ActionGainBond;
import open.batoru.core.gameplay.actions.ActionGainCoins;
import open.batoru.core.gameplay.actions.ActionGainPower;
import open.batoru.core.gameplay.actions.ActionGainValue;
import open.batoru.core.gameplay.actions.ActionGameEnd;
import open.batoru.core.gameplay.actions.ActionGrow;
import open.batoru.core.gameplay.actions.ActionInviteCollaboLivers;
import open.batoru.core.gameplay.actions.ActionManualGrow;
import open.batoru.core.gameplay.actions.ActionManualSearchDeck;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceCard;
import open.batoru.core.gameplay.actions.ActionPutOnFieldKey;
import open.batoru.core.gameplay.actions.ActionPutOnFieldSpell;
import open.batoru.core.gameplay.actions.ActionRequestInfoDeck;
import open.batoru.core.gameplay.actions.ActionRide;
import open.batoru.core.gameplay.actions.ActionSetBasePower;
import open.batoru.core.gameplay.actions.ActionSetBaseValue;
import open.batoru.core.gameplay.actions.ActionShuffleDeck;
import open.batoru.core.gameplay.actions.ActionTransform;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.CardRuleCheckData;
import open.batoru.core.gameplay.rulechecks.PlayerRuleCheckData;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardLoader;
import open.batoru.data.DataTable;
import open.batoru.data.ModifiableInteger;
import open.batoru.data.ModifiableVariable;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.events.GameEventTrigger;
import open.batoru.data.ability.modifiers.CostModifier;
import open.batoru.game.GameField;
import open.batoru.ui.UI;

/**
 * All default implementations of {@link CardAbilities} methods.
 */
public abstract class CardAbilities implements Disposable {

    /**
     * Card index of the source card.
     */
    private CardIndex cardIndex;

    /**
     * Freeze the target SIGNI.
     * @param indexSIGNI target SIGNI.
     */
    public final boolean freeze(CardIndex indexSIGNI)
    {
        return addSingleCardAction(indexSIGNI, ActionFreeze::new);
    }

    /**
     * Freeze the targets SIGNI.
     * @param dataSIGNI targets.
     * @return the number of targets affected.
     */
    public final int freeze(DataTable<CardIndex> dataSIGNI)
    {
        return addMultiCardAction(dataSIGNI, ActionFreeze::new);
    }

    // Flip actions

    /**
     * Flip the target card.
     * @param indexCard target card.
     * @param toEndBeforePhase the face to flip the card to.
     * @see #flip(CardIndex, CardConst.CardFace, boolean)
     * @see #flip(DataTable, CardConst.CardFace)
     */
    public final boolean flip(CardIndex indexCard, CardConst.CardFace toEndBeforePhase)
    {
        return flip(indexCard, toEndBeforePhase, false);
    }

    /**
     * Flip the target card.
     * @param indexCard target card.
     * @param toEndBeforePhase the face to flip the card to.
     * @param keepAtEnd {@code true} to allow flipping when the place is occupied.
     * @see #flip(CardIndex, CardConst.CardFace)
     * @see #flip(DataTable, CardConst.CardFace)
     */
    public final boolean flip(CardIndex indexCard, CardConst.CardFace toEndBeforePhase, boolean keepAtEnd)
    {
        return addSingleCardAction(indexCard, c -> new ActionFlip(indexCard, toEndBeforePhase, keepAtEnd));
    }

    /**
     * Flip the targets cards.
     * @param dataCards targets.
     * @param toEndBeforePhase the face to flip the cards to.
     * @return the number of targets affected.
     */
    public final int flip(DataTable<CardIndex> dataCards, CardConst.CardFace toEndBeforePhase)
    {
        return addMultiCardAction(dataCards, indexCard -> new ActionFlip(indexCard, toEndBeforePhase));
    }

    /**
     * Gain power for a target SIGNI.
     * @param indexSIGNI target SIGNI.
     * @param addValue the added power.
     * @param chrono duration of this effect.
     * @see #gainValue(CardIndex, ModifiableVariable, Object, ChronoDuration)
     * @see #gainValue(CardIndex, ModifiableVariable, Object, ChronoRecordScheduler.ChronoRecord)
     */
    public final void gainPower(CardIndex indexSIGNI, double addValue, ChronoDuration chrono)
    {
        addSingleCardAction(indexSIGNI, c -> new ActionGainPower(indexSIGNI, addValue, chrono));
    }

    /**
     * Gain power for target SIGNI.
     * @param dataSIGNI target SIGNI.
     * @param addValue the added power.
     * @param chrono duration of this effect.
     * @see #gainValue(CardIndex, ModifiableVariable, Object, ChronoDuration)
     * @see #gainValue(CardIndex, ModifiableVariable, Object, ChronoRecordScheduler.ChronoRecord)
     */
    public final void gainPower(DataTable<CardIndex> dataSIGNI, double addValue, ChronoDuration chrono)
    {
        addMultiCardAction(dataSIGNI, indexSIGNI -> new ActionGainPower(indexSIGNI, addValue, chrono));
    }

    /**
     * Set base power for a target SIGNI.
     * @param indexSIGNI target SIGNI.
     * @param newValue the power to set.
     * @param chrono duration of this effect.
     * @see #setBaseValue(CardIndex, ModifiableVariable, Object, ChronoDuration)
     * @see #setBaseValue(CardIndex, ModifiableVariable, Object, ChronoRecordScheduler.ChronoRecord)
     */
    public final void setBasePower(CardIndex indexSIGNI, double newValue, ChronoDuration chrono)
    {
        addSingleCardAction(indexSIGNI, c -> new ActionSetBasePower(indexSIGNI, newValue, chrono));
    }

    /**
     * Set base power for target SIGNI.
     * @param dataSIGNI target SIGNI.
     * @param newValue the power to set.
     * @param chrono duration of this effect.
     * @see #setBaseValue(CardIndex, ModifiableVariable, Object, ChronoDuration)
     * @see #setBaseValue(CardIndex, ModifiableVariable, Object, ChronoRecordScheduler.ChronoRecord)
     */
    public final void setBasePower(DataTable<CardIndex> dataSIGNI, double newValue, ChronoDuration chrono)
    {
        addMultiCardAction(dataSIGNI, indexSIGNI -> new ActionSetBasePower(indexSIGNI, newValue, chrono));
    }

    /**
     * Gain some value for a target card.
     * @param indexCard source card to record the value.
     * @param mod the modifiable value to update.
     * @param addValue the value (data type) to add.
     * @param chrono duration of this effect.
     * @param <T> data type of modifiable value to update.
     * @param <V> data type of the whole modifiable value.
     * @param <M> the modifiable value type.
     * @see #gainPower(CardIndex, double, ChronoDuration)
     * @see #gainPower(DataTable, double, ChronoDuration)
     */
    public final <T, V, M extends ModifiableVariable<T, V, M>>
        void gainValue(CardIndex indexCard, ModifiableVariable<T, V, M> mod, T addValue, ChronoDuration chrono)
    {
        gainValue(indexCard, mod, addValue, new ChronoRecordScheduler.ChronoRecord(indexCard, chrono));
    }

    /**
     * Gain some value for a target card.
     * @param indexCard source card to record the value.
     * @param mod the modifiable value to update.
     * @param addValue the value (data type) to add.
     * @param chrono the chrono record to follow.
     * @param <T> data type of modifiable value to update.
     * @param <V> data type of the whole modifiable value.
     * @param <M> the modifiable value type.
     * @see #gainPower(CardIndex, double, ChronoDuration)
     * @see #gainPower(DataTable, double, ChronoDuration)
     */
    public final <T, V, M extends ModifiableVariable<T, V, M>>
        void gainValue(CardIndex indexCard, ModifiableVariable<T, V, M> mod, T addValue, ChronoRecordScheduler.ChronoRecord chrono)
    {
        if (indexCard == null || mod == null || addValue == null)
            return;

        ActionGainValue<T, V, M> gain = new ActionGainValue<>(indexCard, mod, addValue, chrono);
        addAction(gain);
    }

    /**
     * Set base value for a target card.
     * @param indexCard source card to record the value.
     * @param mod the modifiable value to update.
     * @param newValue the value (data type) to set.
     * @param chrono duration of this effect.
     * @param <T> data type of modifiable value to update.
     * @param <V> data type of the whole modifiable value.
     * @param <M> the modifiable value type.
     * @see #setBasePower(CardIndex, double, ChronoDuration)
     * @see #setBasePower(DataTable, double, ChronoDuration)
     */
    public final <T, V, M extends ModifiableVariable<T, V, M>>
        void setBaseValue(CardIndex indexCard, ModifiableVariable<T, V, M> mod, V newValue, ChronoDuration chrono)
    {
        setBaseValue(indexCard, mod, newValue, new ChronoRecordScheduler.ChronoRecord(indexCard, chrono));
    }

    /**
     * Set base value for a target card.
     * @param indexCard source card to record the value.
     * @param mod the modifiable value to update.
     * @param newValue the value (data type) to set.
     * @param chrono the chrono record to follow.
     * @param <T> data type of modifiable value to update.
     * @param <V> data type of the whole modifiable value.
     * @param <M> the modifiable value type.
     * @see #setBasePower(CardIndex, double, ChronoDuration)
     * @see #setBasePower(DataTable, double, ChronoDuration)
     */
    public final <T, V, M extends ModifiableVariable<T, V, M>>
    void setBaseValue(CardIndex indexCard, ModifiableVariable<T, V, M> mod, V newValue, ChronoRecordScheduler.ChronoRecord chrono)
    {
        if (indexCard == null || mod == null || newValue == null)
            return;

        ActionSetBaseValue<T, V, M> gain = new ActionSetBaseValue<>(indexCard, mod, newValue, chrono);
        addAction(gain);
    }

    /**
     * Add some card rule check handler.
     * @param ruleCheckType rule check type.
     * @param indexCard card to record.
     * @param chrono duration of this effect.
     * @param handler the handler to process.
     * @param <T> data type of the rule check.
     * @param <V> the rule check type.
     * @see #addPlayerRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType, Game.GamePlayerRole, ChronoDuration, RuleCheck.RuleCheckHandler)
     */
    public final <T, V extends CardRuleCheckData>
        void addCardRuleCheck(CardRuleCheckRegistry.CardRuleCheckType ruleCheckType, CardIndex indexCard,
                              ChronoDuration chrono, RuleCheck.RuleCheckHandler<T, V> handler)
    {
        addCardRuleCheck(ruleCheckType, indexCard, new ChronoRecordScheduler.ChronoRecord(indexCard, chrono), handler);
    }

    /**
     * Add some card rule check handler.
     * @param ruleCheckType rule check type.
     * @param indexCard card to record.
     * @param chrono chrono record to follow.
     * @param handler the handler to process.
     * @param <T> data type of the rule check.
     * @param <V> the rule check type.
     * @see #addPlayerRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType, Game.GamePlayerRole, ChronoDuration, RuleCheck.RuleCheckHandler)
     */
    @SuppressWarnings("unchecked")
    public final <T, V extends CardRuleCheckData>
        void addCardRuleCheck(CardRuleCheckRegistry.CardRuleCheckType ruleCheckType, CardIndex indexCard,
                              ChronoRecordScheduler.ChronoRecord chrono, RuleCheck.RuleCheckHandler<T, V> handler)
    {
        RuleCheck<T, V> ruleCheck = (RuleCheck<T, V>) indexCard.getIndexedInstance().getRCRegistry().getRuleCheck(ruleCheckType);
        chrono.assignOwner(getOwner());
        chrono.setOnChronoRecordAdded(() -> ruleCheck.addRuleCheck(handler, getAbility()));
        chrono.setOnChronoRecordExpired(() -> ruleCheck.removeRuleCheck(handler));

        Game.getCurrentGame().getChronoScheduler().addChronoRecord(chrono);
    }

    /**
     * Add some player rule check handler.
     * @param ruleCheckType rule check type.
     * @param rolePlayer role of the target player.
     * @param chrono duration of this effect.
     * @param handler the handler to process.
     * @param <T> data type of the rule check.
     * @param <V> the rule check type.
     * @see #addCardRuleCheck(CardRuleCheckRegistry.CardRuleCheckType, CardIndex, ChronoDuration, RuleCheck.RuleCheckHandler)
     */
    public final <T, V extends PlayerRuleCheckData>
        void addPlayerRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType ruleCheckType, Game.GamePlayerRole rolePlayer,
                                ChronoDuration chrono, RuleCheck.RuleCheckHandler<T, V> handler)
    {
        addPlayerRuleCheck(ruleCheckType, rolePlayer, new ChronoRecordScheduler.ChronoRecord(chrono), handler);
    }

    /**
     * Add some player rule check handler.
     * @param ruleCheckType rule check type.
     * @param rolePlayer role of the target player.
     * @param chrono chrono record to follow.
     * @param handler the handler to process.
     * @param <T> data type of the rule check.
     * @param <V> the rule check type.
     * @see #addCardRuleCheck(CardRuleCheckRegistry.CardRuleCheckType, CardIndex, ChronoRecordScheduler.ChronoRecord, RuleCheck.RuleCheckHandler)
     */
    @SuppressWarnings("unchecked")
    public final <T, V extends PlayerRuleCheckData>
        void addPlayerRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType ruleCheckType, Game.GamePlayerRole rolePlayer,
                                ChronoRecordScheduler.ChronoRecord chrono, RuleCheck.RuleCheckHandler<T, V> handler)
    {
        RuleCheck<T, V> ruleCheck = (RuleCheck<T, V>) Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayer).getRuleCheck(ruleCheckType);
        if (ruleCheckType != PlayerRuleCheckRegistry.PlayerRuleCheckType.MUST_PASS_TURN_PLAYER)
            chrono.assignOwner(getOwner());
        chrono.setOnChronoRecordAdded(() -> ruleCheck.addRuleCheck(handler, getAbility()));
        chrono.setOnChronoRecordExpired(() -> ruleCheck.removeRuleCheck(handler));

        Game.getCurrentGame().getChronoScheduler().addChronoRecord(chrono);
    }

    /**
     * Set some player rule value.
     * @param rolePlayer role of the target player.
     * @param ruleValueType rule value type.
     * @param newValue new value to update.
     * @param chrono duration of this effect.
     * @see #addPlayerRuleValue(Game.GamePlayerRole, PlayerRuleCheckRegistry.PlayerRuleValueType, Integer, ChronoDuration)
     */
    public void setPlayerRuleValue(Game.GamePlayerRole rolePlayer, PlayerRuleCheckRegistry.PlayerRuleValueType ruleValueType, Integer newValue, ChronoDuration chrono)
    {
        if (rolePlayer == null || ruleValueType == null)
            return;

        ModifiableInteger mod = Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayer).getRuleValue(ruleValueType);
        ModifiableVariable.ModifiableValueReference<Integer> valueReference = mod.setBaseValue(newValue);
        ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(chrono);
        record.assignOwner(getOwner());
        record.setOnChronoRecordAdded(() -> mod.setBaseValue(valueReference));
        record.setOnChronoRecordExpired(() -> mod.removeBaseValue(valueReference));
        Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);
    }

    /**
     * Add some player rule value.
     * @param rolePlayer role of the target player.
     * @param ruleValueType rule value type.
     * @param newValue new value to update.
     * @param chrono duration of this effect.
     * @see #setPlayerRuleValue(Game.GamePlayerRole, PlayerRuleCheckRegistry.PlayerRuleValueType, Integer, ChronoDuration)
     */
    public void addPlayerRuleValue(Game.GamePlayerRole rolePlayer, PlayerRuleCheckRegistry.PlayerRuleValueType ruleValueType, Integer newValue, ChronoDuration chrono)
    {
        if (rolePlayer == null || ruleValueType == null)
            return;

        ModifiableInteger mod = Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayer).getRuleValue(ruleValueType);
        ModifiableVariable.ModifiableValueReference<Integer> valueReference = mod.addValue(newValue);
        ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(chrono);
        record.assignOwner(getOwner());
        record.setOnChronoRecordAdded(() -> mod.addValue(valueReference));
        record.setOnChronoRecordExpired(() -> mod.removeValue(valueReference));
        Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);
    }

    /**
     * Look a card in the main deck.
     * @param targetFilter the target filter.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(TargetFilter targetFilter)
    {
        return searchDeck(getOwner(), 0, 1, targetFilter, null, Deck.DeckType.MAIN);
    }

    /**
     * Look a card in the deck of the given type.
     * @param targetFilter the target filter.
     * @param deckType the deck type to look for the target.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(TargetFilter targetFilter, Deck.DeckType deckType)
    {
        return searchDeck(getOwner(), 0, 1, targetFilter, null, deckType);
    }

    /**
     * Look some cards in the main deck.
     * @param maxSearch number of cards to search (used as both minimum and maximum).
     * @param targetFilter the target filter.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(int maxSearch, TargetFilter targetFilter)
    {
        return searchDeck(getOwner(), maxSearch, maxSearch, targetFilter, null, Deck.DeckType.MAIN);
    }

    /**
     * Look some cards in the main deck.
     * @param minSearch minimum number of search.
     * @param maxSearch maximum number of search.
     * @param targetFilter the target filter.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(int minSearch, int maxSearch, TargetFilter targetFilter)
    {
        return searchDeck(getOwner(), minSearch, maxSearch, targetFilter, null, Deck.DeckType.MAIN);
    }

    /**
     * Look some cards in the main deck.
     * <p>You can specify condition to support more detailed queries.</p>
     * @param minSearch minimum number of search.
     * @param maxSearch maximum number of search.
     * @param targetFilter the target filter.
     * @param condition the condition to filter targets before picking up.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(int minSearch, int maxSearch, TargetFilter targetFilter,
                                                 ConditionHandler<CardIndex> condition)
    {
        return searchDeck(getOwner(), minSearch, maxSearch, targetFilter, condition, Deck.DeckType.MAIN);
    }

    /**
     * Look some cards in the deck of the specified player.
     * @param rolePlayer role of the player whose field is highlighted.
     * @param minSearch minimum number of search.
     * @param maxSearch maximum number of search.
     * @param targetFilter the target filter.
     * @param deckType the deck type to look for the target.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(Game.GamePlayerRole rolePlayer, int minSearch, int maxSearch,
                                                 TargetFilter targetFilter, Deck.DeckType deckType)
    {
        return searchDeck(rolePlayer, minSearch, maxSearch, targetFilter, null, deckType);
    }

    /**
     * Look some cards in the deck of the specified player.
     * <p>You can specify condition to support more detailed queries.</p>
     * @param rolePlayer role of the player whose field is highlighted.
     * @param minSearch minimum number of search.
     * @param maxSearch maximum number of search.
     * @param targetFilter the target filter.
     * @param condition the condition to filter targets before picking up.
     * @param deckType the deck type to look for the target.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(Game.GamePlayerRole rolePlayer, int minSearch, int maxSearch,
                                                 TargetFilter targetFilter, ConditionHandler<CardIndex> condition,
                                                 Deck.DeckType deckType)
    {
        GameConst.CardLocation searchLocation = deckType == Deck.DeckType.LRIG ? GameConst.CardLocation.DECK_LRIG : GameConst.CardLocation.DECK_MAIN;
        if (targetFilter != null)
        {
            targetFilter = targetFilter.own().fromLocation(searchLocation);
            targetFilter.setSourceAbility(getAbility());
        }

        // For manual control, acquire the deck info and search deck. Otherwise, do the usual picking up.
        GameAction<CardIndex> action;
        Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));
        if (PlayerControl.isChoosingPlayer(rolePlayer)) // Manual control
        {
            // Calls to get required deck data for using later
            ActionRequestInfoDeck actionDeckInfo = new ActionRequestInfoDeck();
            addAction(actionDeckInfo);

            // Search
            action = new ActionManualSearchDeck(minSearch, maxSearch, targetFilter, condition, getOwner(), searchLocation);
        }

        else // Automatic control
        {
            // Empty action in place of the deck info request
            ActionEmpty<CardIndex> actionDeckInfo = new ActionEmpty<>();
            addAction(actionDeckInfo);

            // Pick up
            action = new ActionPlayerChoiceCard();
        }

        addAction(action);
        return action.getDataTable();
    }

    // Shuffle deck actions

    /**
     * Shuffle the card's owner's deck.
     * @return {@code true} if shuffling are completed successfully.
     * @see #shuffleDeck(int, Deck.DeckPosition)
     * @see #shuffleDeck(Game.GamePlayerRole)
     * @see #shuffleDeck(Game.GamePlayerRole, int, Deck.DeckPosition)
     */
    public final boolean shuffleDeck() {
        return shuffleDeck(-1, Deck.DeckPosition.TOP);
    }

    /**
     * Shuffle player's deck.
     * @param rolePlayer the player to shuffle card deck.
     * @return {@code true} if shuffling are completed successfully.
     * @see #shuffleDeck(int, Deck.DeckPosition)
     * @see #shuffleDeck()
     * @see #shuffleDeck(Game.GamePlayerRole, int, Deck.DeckPosition)
     */
    public final boolean shuffleDeck(Game.GamePlayerRole rolePlayer) {
        return shuffleDeck(rolePlayer, -1, Deck.DeckPosition.TOP);
    }

    /**
     * Shuffle card owner's deck.
     * @param offsetRange offset of selected cards from the specified deck position (can be {@code -1} to select all).
     * @param position the starting deck position to shuffle.
     * @return {@code true} if shuffling are completed successfully.
     * @see #shuffleDeck()
     * @see #shuffleDeck(Game.GamePlayerRole)
     * @see #shuffleDeck(Game.GamePlayerRole, int, Deck.DeckPosition)
     */
    public final boolean shuffleDeck(int offsetRange, Deck.DeckPosition position) {
        return shuffleDeck(getOwner(), offsetRange, position);
    }

    /**
     * Shuffle player's deck.
     * @param rolePlayer the player to shuffle the deck.
     * @param offsetRange offset of selected cards from the specified deck position (can be {@code -1} to select all).
     * @param position the starting deck position to shuffle.
     * @return {@code true} if shuffling are completed successfully.
     * @see #shuffleDeck()
     * @see #shuffleDeck(Game.GamePlayerRole)
     * @see #shuffleDeck(int, Deck.DeckPosition)
     */
    public final boolean shuffleDeck(Game.GamePlayerRole rolePlayer, int offsetRange, Deck.DeckPosition position) {
        ActionShuffleDeck action = new ActionShuffleDeck(rolePlayer, offsetRange, position);
        addAction(action);

        return action.isSuccessful();
    }

    /**
     * Shuffle the player's LIFE CLOTH deck.
     * <p>Currently only adds an empty action.</p>
     */
    public final void shuffleLifeCloth() {
        addAction(new ActionEmpty<>());
    }

    /**
     * Cancel the target card.
     * @param indexCard target card.
     * @return {@code true} if the cancellation is completed successfully.
     */
    public final boolean cancel(CardIndex indexCard) {
        return addSingleCardAction(indexCard, ActionCancel::new);
    }

    /**
     * Transform a card into another.
     * @param target card to transform.
     * @param imageSetSource image set of the new transformed card.
     * @param chrono duration of this effect.
     * @return some newly created card represented as a card instance.
     */
    public final Card.IndexedInstance transform(CardIndex target, String imageSetSource, ChronoDuration chrono) {
        ActionTransform action = new ActionTransform(target, imageSetSource, chrono);
        addAction(action);

        return action.getDataTable().get();
    }

    /**
     * Craft some card.
     * @param imageSet image set of the crafted card.
     * @return a card index of the crafted card.
     */
    public final CardIndex craft(String imageSet) {
        ActionCraft action = new ActionCraft(getOwner(), imageSet);
        addAction(action);

        return action.getDataTable().get();
    }

    /**
     * Increase the amount of coins for the owner of this card by some value.
     * @param value the coins to add to the player.
     */
    public final void gainCoins(int value) {
        ActionGainCoins action = new ActionGainCoins(getOwner(), value);
        addAction(action);
    }

    /**
     * Invite some number of collabo livers for the owner of this card.
     * @param maxCount invite count.
     */
    public final void inviteCollaboLivers(int maxCount) {
        ActionInviteCollaboLivers action = new ActionInviteCollaboLivers(getOwner(), maxCount);
        addAction(action);
    }

    /**
     * Drive a signi by this LRIG.
     * @param indexCard card to drive this LRIG.
     */
    public final void ride(CardIndex indexCard) {
        if (indexCard == null || !GameConst.CardLocation.isLRIG(getCardIndex().getLocation()))
            return;

        // Cancels ride effects of the other SIGNI in drive
        DataTable<CardIndex> listSIGNIInDrive = new TargetFilter().own().SIGNI().drive().except(indexCard).getExportedData(true);
        for (int i = 0; i < listSIGNIInDrive.size(); i++)
            Game.getCurrentGame().getChronoScheduler().eraseChronoRecords(listSIGNIInDrive.get(i), "ride");

        // Drive
        addSingleCardAction(indexCard, c -> new ActionRide(indexCard));
    }

    /**
     * Drive some signis by this LRIG.
     * @param dataSIGNI data SIGNI to drive.
     */
    public final void ride(DataTable<CardIndex> dataSIGNI) {
        if (!GameConst.CardLocation.isLRIG(getCardIndex().getLocation()))
            return;

        addMultiCardAction(dataSIGNI, ActionRide::new);
    }

    /**
     * Stop effect for this card of riding a signi.
     */
    public final void stopRide(){
        if (!GameConst.CardLocation.isLRIG(getCardIndex().getLocation()))
            return;

        // Cancels ride effects of the SIGNI in drive
        DataTable<CardIndex> listSIGNIInDrive = new TargetFilter().own().SIGNI().drive().getExportedData(true);
        for (int i = 0; i < listSIGNIInDrive.size(); i++)
            Game.getCurrentGame().getChronoScheduler().eraseChronoRecords(listSIGNIInDrive.get(i), "ride");
    }

    public final void becomeCheer() {
    }

    // Playing actions

    /**
     * Play the target card.
     * @param indexCard target card to use.
     * @return {@code true} on success.
     * @see #use(DataTable, CostModifier)
     * @see #use(Game.GamePlayerRole, CardIndex, CostModifier)
     */
    public final boolean use(CardIndex indexCard) {
        if (indexCard == null)
            return false;
        return use(indexCard.getCurrentOwnerSafe(), indexCard);
    }

    /**
     * Play the target card.
     * @param indexCard target card to use.
     * @param costModifier cost modifier.
     * @return {@code true} on success.
     * @see #use(DataTable, CostModifier)
     * @see #use(Game.GamePlayerRole, CardIndex, CostModifier)
     */
    public final boolean use(CardIndex indexCard, CostModifier costModifier) {
        if (indexCard == null)
            return false;
        return use(indexCard.getCurrentOwnerSafe(), indexCard, costModifier);
    }

    /**
     * Play the target card.
     * @param rolePlayerUser player to use this card.
     * @param indexCard target card to use.
     * @return {@code true} on success.
     * @see #use(Game.GamePlayerRole, CardIndex, CostModifier)
     * @see #use(DataTable, CostModifier)
     */
    public final boolean use(Game.GamePlayerRole rolePlayerUser, CardIndex indexCard) {
        return use(rolePlayerUser, indexCard, null);
    }

    /**
     * Play the target card.
     * <p>You can specify a cost modifier for this payment.</p>
     * @param rolePlayerUser player to use this card.
     * @param indexCard target card to use.
     * @param costModifier cost modifier.
     * @return {@code true} on success.
     * @see #use(Game.GamePlayerRole, CardIndex)
     * @see #use(DataTable, CostModifier)
     */
    public final boolean use(Game.GamePlayerRole rolePlayerUser, CardIndex indexCard, CostModifier costModifier) {
        return addSingleCardAction(indexCard, c -> new ActionPutOnFieldSpell(indexCard, rolePlayerUser, costModifier));
    }

    /**
     * Play some target cards.
     * <p>These cards are played at once.</p>
     * <p>You can specify a cost modifier for this payment.</p>
     * @param dataResolvingSpells target cards to use.
     * @param costModifier cost modifier.
     * @return the number of cards played at once.
     * @see #use(CardIndex, CostModifier)
     * @see #use(CardIndex)
     * @see #use(Game.GamePlayerRole, CardIndex, CostModifier)
     */
    public final int use(DataTable<CardIndex> dataResolvingSpells, CostModifier costModifier) {
        if (dataResolvingSpells == null || dataResolvingSpells.isEmpty() || dataResolvingSpells.get() == null)
            return 0;

        ActionPutOnFieldSpell prevAction = null;
        for (int i = dataResolvingSpells.size() - 1; i >= 0; i--) {
            ActionPutOnFieldSpell action = new ActionPutOnFieldSpell(dataResolvingSpells.get(i), dataResolvingSpells.get(i).getCurrentOwnerSafe(), costModifier);
            action.setAtOnce(prevAction, dataResolvingSpells.size() - 1 - i, dataResolvingSpells.size());
            prevAction = action;

            addAction(action);
        }
        return prevAction.getNumAtOnce();
    }

    /**
     * Put the target key card on the field.
     * <p>You can specify cost modifiers for this payment.</p>
     * @param indexCard target card.
     * @param costModifiers any cost modifier (provide more if needed).
     * @return {@code true} on playing successfully.
     */
    public final boolean putKeyOnField(CardIndex indexCard, CostModifier... costModifiers) {
        return addSingleCardAction(indexCard, c -> new ActionPutOnFieldKey(indexCard, costModifiers));
    }

    /**
     * Make a delayed effect for this ability.
     * @param chrono duration for this effect.
     * @param delayedEffect the effect to do delayed.
     */
    public final void callDelayedEffect(ChronoDuration chrono, AbilityEffectNoSource delayedEffect) {
        callDelayedEffect(new ChronoRecordScheduler.ChronoRecord(chrono), this.getAbility(), delayedEffect);
    }

    /**
     * Make a delayed effect for the given ability.
     * @param chrono duration for this effect.
     * @param delayedSource target ability to do delayed effect.
     * @param delayedEffect the effect to do delayed.
     */
    public final void callDelayedEffect(ChronoDuration chrono, Ability delayedSource, AbilityEffectNoSource delayedEffect) {
        callDelayedEffect(new ChronoRecordScheduler.ChronoRecord(chrono), delayedSource, delayedEffect);
    }

    /**
     * Make a delayed effect for this ability.
     * @param chrono record chrono to track.
     * @param delayedEffect the effect to do delayed.
     */
    public final void callDelayedEffect(ChronoRecordScheduler.ChronoRecord chrono, AbilityEffectNoSource delayedEffect) {
        callDelayedEffect(chrono, this.getAbility(), delayedEffect);
    }

    /**
     * Make a delayed effect for the given ability.
     * @param chrono record chrono to track.
     * @param delayedSource target ability to do delayed effect.
     * @param delayedEffect the effect to do delayed.
     */
    public final void callDelayedEffect(ChronoRecordScheduler.ChronoRecord chrono, Ability delayedSource, AbilityEffectNoSource delayedEffect) {
        ActionCallDelayedEffect action = new ActionCallDelayedEffect(getCardIndex(), delayedSource, chrono, delayedEffect);
        addAction(action);
    }

    /**
     * Make a delayed effect for this ability, called on an event trigger.
     * @param eventTrigger event trigger to track.
     * @param delayedEffect the effect to do delayed.
     */
    public final  void callDelayedEffect(GameEventTrigger eventTrigger, AbilityEffectNoSource delayedEffect) {
        ActionCallDelayedEffect action = new ActionCallDelayedEffect(getCardIndex(), this.getAbility(), eventTrigger, delayedEffect);
        addAction(action);
    }

    /**
     * Make this card grow.
     * @param cardIndexNextLRIG the lrig to grow to.
     * @return {@code false} on failed to grow.
     */
    public final boolean grow(CardIndex cardIndexNextLRIG) {
        ActionGrow action = new ActionGrow(cardIndexNextLRIG);
        addAction(action);

        return action.isSuccessful();
    }

    /**
     * Make this card grow to a manually selected card.
     * @param cardIndexCurrentLRIG the current lrig of player's field.
     * @return the lrig to grow to or {@code null} on failed.
     */
    public final CardIndex manualGrow(CardIndex cardIndexCurrentLRIG) {
        if (cardIndexCurrentLRIG == null || !GameConst.CardLocation.isLRIG(cardIndexCurrentLRIG.getLocation()))
            return null;

        GameAction<CardIndex> action;
        if (PlayerControl.isChoosingPlayer(getOwner()))
        {
            CardIndex cardIndexNextLRIG = ActionManualGrow.getNextGrowCandidateLRIG(cardIndexCurrentLRIG);
            action = new ActionManualGrow(cardIndexCurrentLRIG, cardIndexNextLRIG, cardIndexCurrentLRIG.getCardReference().getType() == CardConst.CardType.LRIG_ASSIST);
        }

        else // Automated
        {
            action = new ActionGrow();
        }

        addAction(action);
        return action.isSuccessful() ? action.getDataTable().get() : null;
    }

    /**
     * Force ending the current turn.
     */
    public final void forceTurnEnd(){
        ActionForceTurnEnd action = new ActionForceTurnEnd();
        addAction(action);
    }

    /**
     * Force ending the current phase; currently does nothing.
     */
    public final void forcePhaseEnd() {
    }

    /**
     * Force lose game for some player, ending the game with the opponent as winner.
     * @param rolePlayer role of the target player.
     */
    public final void forceGameLoss(Game.GamePlayerRole rolePlayer){
        ActionGameEnd action = new ActionGameEnd(Game.GamePlayerRole.getOpponentRole(rolePlayer), false);
        addAction(action);
    }

    /**
     * Gain the bond card with the given image set.
     * <p>Does nothing if no card is found for the image set.</p>
     * @param imageSet image set of the target card.
     */
    public final void gainBond(String imageSet) {
        Card cardObject = CardLoader.getCardByImageSet(imageSet);
        if (cardObject == null)
            return;

        ActionGainBond action = new ActionGainBond(getOwner(), cardObject);
        addAction(action);
    }

    /**
     * Returns whether this card are acquired in the bond card pool as active.
     * @return {@code true} if a bond card are active.
     */
    public final boolean hasActiveBond()
    {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getOwner()).getData()
                .hasStudentBond(getCardIndex().getCardReference().getImageSets().getPrimaryImageSet());
    }

    /**
     * Use song fragment from the game data.
     * <p>This call assumes that the object in the game data, which are retrieved by {@link #getAbility()}#{@link Ability#getCostPaidData()} are a song fragment cost, which is also a card index snapshot.</p>
     */
    public final void useSongFragment(){
        DataTable<AbilityCost.Payable> data = getAbility().getCostPaidData();
        if (data == null || data.isEmpty())
            return;

        if (data.get() instanceof CardIndexSnapshot)
            useSongFragment(((CardIndexSnapshot) data.get()).getSourceCardIndex());
    }
}
