package open.batoru.data.ability;

import java.util.ArrayList;
import java.util.List;

import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.EffectBucket;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.callback.CallbackGameAction;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.DataTable;
import open.batoru.data.ModifiableInteger;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.data.ability.stock.StockAbility;
import open.batoru.game.Zone;

/**
 * The base of every ability of a card (or of a player): where it comes from, when it is active,
 * its condition, its costs and its effect, and the data used to describe it.
 * <p>An ability belongs to the card whose id is its source card id. Abilities gained from another
 * ability keep that ability as their source attach ability; abilities attached to a player keep
 * that player's role.</p>
 */
public abstract class Ability implements Disposable
{
    /** Flag: the ability is used from its source card (cleared for abilities attached to a player). */
    public static final int FLAG_SOURCE_BOUND = 1;
    /** Flag: the ability works wherever its source card is, face up or not. */
    public static final int FLAG_ANY_LOCATION = 4;
    /** Flag: the ability keeps working when the abilities of its source card are disabled. */
    public static final int FLAG_PERSISTENT = 8;
    /** Flag: the ability was used at least once since its source card arrived where it is. */
    public static final int FLAG_USED = 32768;
    /** Flag: the ability is a copy of the ability of another card. */
    public static final int FLAG_COPIED = 131072;

    /**
     * Gives the variable part of a description (the text replacing <code>%1</code> between <code>{{</code> and <code>}}</code>).
     */
    @FunctionalInterface
    public interface DynamicAbilityDescriptionHandler
    {
        String getDescription();
    }

    /**
     * Changes the description of an ability to show a modified state (a changed cost...).
     */
    @FunctionalInterface
    public interface DescriptionModifier
    {
        String processModifier(Ability ability, String description);
    }

    /**
     * This timestamp counter is shared by every ability; a higher value is a later enable.
     */
    private static int lastTimestamp;

    private int sourceCardId;
    private int abilityId;
    private Ability sourceAttachAbility;
    private Game.GamePlayerRole sourceAttachPlayerRole;
    private StockAbility sourceStockAbility;

    private AbilityEffectNoSource effectNoSource;
    private AbilityEffectWithSource effectWithSource;
    private AbilityConditionNoSource conditionNoSource;
    private AbilityConditionWithSource conditionWithSource;
    private final List<AbilityCostList> costLists = new ArrayList<>();
    private CallbackGameAction<?> lastCostCallbackAction;

    private GameConst.GameEventId activeEvent;
    private int activeUseTiming;
    private int activeUnderFlags;
    private final StateFlags flags = new StateFlags();
    private int initialFlags;

    private boolean isDisabled;
    private boolean isMuted;
    private boolean isCancelled;
    private boolean lastActiveState;
    private int lastEnabledTimestamp;

    private ModifiableInteger useLimit;
    private AbilityConst.UseLimit useLimitType;
    private int useCount;
    private int useCountTurn;
    private boolean isBonded;
    private AbilityConditionNoSource recollectCondition;

    private CardFunctionalHandler handlerOnAbilityEnabled;
    private CardFunctionalHandler handlerOnAbilityDisabled;
    private Runnable handlerOnAbilityInit;

    private final List<String> nestedDescriptions = new ArrayList<>();
    private int nestedDescriptionOffset;
    private Ability nestedDescriptionSource;
    private String cachedDescription;
    private String cachedSourceCardImageSet;
    private String cachedSourceCardName;
    private boolean isCachingDescription;
    private DynamicAbilityDescriptionHandler handlerDynamicDescription;
    private DescriptionModifier enerCostDescriptionModifier;
    private DescriptionModifier coinCostDescriptionModifier;

    // Sources

    public void setSourceCardId(final int sourceCardId)
    {
        this.sourceCardId = sourceCardId;
    }

    public int getSourceCardId()
    {
        return sourceCardId;
    }

    /**
     * @return the card this ability belongs to.
     */
    public CardIndex getSourceCardIndex()
    {
        return Game.getCurrentGame().getIndexRegistry().getIndex(sourceCardId);
    }

    /**
     * Sets the position of this ability in the ability list of its card (used to find its description).
     */
    public void setAbilityId(final int abilityId)
    {
        this.abilityId = abilityId;
    }

    public int getAbilityId()
    {
        return abilityId;
    }

    /**
     * Sets the ability that gave this ability to its card or player.
     */
    public void setSourceAttachAbility(final Ability sourceAttachAbility)
    {
        this.sourceAttachAbility = sourceAttachAbility;
    }

    public Ability getSourceAttachAbility()
    {
        return sourceAttachAbility;
    }

    /**
     * Sets the player this ability is attached to, for player abilities.
     */
    public void setSourceAttachPlayerRole(final Game.GamePlayerRole rolePlayer)
    {
        this.sourceAttachPlayerRole = rolePlayer;
    }

    public Game.GamePlayerRole getSourceAttachPlayerRole()
    {
        return sourceAttachPlayerRole;
    }

    /**
     * Sets the stock ability (Lancer, Shadow...) this ability implements.
     */
    public void setSourceStockAbility(final StockAbility stockAbility)
    {
        this.sourceStockAbility = stockAbility;
    }

    public StockAbility getSourceStockAbility()
    {
        return sourceStockAbility;
    }

    /**
     * @return the player who uses this ability: the player it is attached to, or the owner of its card.
     */
    public Game.GamePlayerRole getAbilityOwner()
    {
        // A player ability uses its attached role. Otherwise the source card must be in the index
        // registry.
        return sourceAttachPlayerRole != null ? sourceAttachPlayerRole : getSourceCardIndex().getCurrentOwnerSafe();
    }

    /**
     * Follows the source attach abilities up to the ability that started the chain.
     * @param ability the ability to start from.
     * @return the first ability of the chain (the ability itself if it was not gained).
     */
    public static Ability getRootSourceAttachAbility(final Ability ability)
    {
        Ability root = ability;
        // The walk stops at null or at an ability whose source attach ability is itself.
        while (root.getSourceAttachAbility() != null && root.getSourceAttachAbility() != root)
        {
            root = root.getSourceAttachAbility();
        }
        return root;
    }

    // Effect and condition

    public void setEffect(final AbilityEffectNoSource effect)
    {
        // Setting one kind of effect clears the other, so at most one is ever set.
        this.effectNoSource = effect;
        this.effectWithSource = null;
    }

    public void setEffect(final AbilityEffectWithSource effect)
    {
        this.effectWithSource = effect;
        this.effectNoSource = null;
    }

    public void setCondition(final AbilityConditionNoSource condition)
    {
        this.conditionNoSource = condition;
        this.conditionWithSource = null;
    }

    public void setCondition(final AbilityConditionWithSource condition)
    {
        this.conditionWithSource = condition;
        this.conditionNoSource = null;
    }

    /**
     * Checks the condition of this ability.
     * @param cardIndex the card given to a condition that needs one (the source card or the caller of an event).
     * @return the state of the condition, {@link AbilityCondition.ConditionState#OK} without condition.
     */
    public AbilityCondition.ConditionState getConditionState(final CardIndex cardIndex)
    {
        if (conditionNoSource == null && conditionWithSource == null)
        {
            return AbilityCondition.ConditionState.OK;
        }

        // The condition runs as this ability (for the card code reading CardAbilities.getAbility())
        EffectBucket.pushResolving(this, null);
        // try/finally makes sure the pushed resolving entry is popped even if the condition
        // throws.
        try
        {
            // Filters built by the condition get this ability as their default source.
            TargetFilter.setDefaultSources(getSourceCardIndex(), this);
            return conditionWithSource != null ? conditionWithSource.getState(cardIndex) : conditionNoSource.getState();
        }
        finally
        {
            EffectBucket.popResolving();
            // After the pop, the sources go back to the ability still resolving. With none
            // resolving, they stay set to this ability.
            restoreDefaultSources();
        }
    }

    /**
     * Gives the filters created from now on the sources of the ability resolving (if any) again.
     */
    private static void restoreDefaultSources()
    {
        final Ability ability = EffectBucket.getCurrentResolvingAbility();
        if (ability != null)
        {
            TargetFilter.setDefaultSources(ability.getSourceCardIndex(), ability);
        }
    }

    /**
     * Resolves the effect of this ability for a card, outside of any event.
     * @param caller the card given to an effect that needs one.
     */
    public void resolveEffect(final CardIndex caller)
    {
        resolveEffect(caller, null);
    }

    /**
     * Resolves the effect of this ability for the event that triggered it.
     * @param event the event (its caller is given to an effect that needs a card).
     */
    public void resolveEffect(final GameEvent event)
    {
        resolveEffect(event != null ? event.getCallerCardIndex() : null, event);
    }

    private void resolveEffect(final CardIndex caller, final GameEvent event)
    {
        // A cancelled ability neither runs its effect nor counts a use.
        if (isCancelled)
        {
            return;
        }

        EffectBucket.pushResolving(this, event);
        try
        {
            TargetFilter.setDefaultSources(getSourceCardIndex(), this);
            // The use is counted before the effect runs, so the effect already sees FLAG_USED and
            // the new count.
            countUse();

            // effectWithSource wins. With no effect at all, the use is still counted.
            if (effectWithSource != null)
            {
                effectWithSource.handle(caller);
            }
            else if (effectNoSource != null)
            {
                effectNoSource.handle();
            }
        }
        finally
        {
            EffectBucket.popResolving();
            restoreDefaultSources();
        }
    }

    // Costs

    /**
     * Sets the alternative cost lists of this ability (one of them is paid to use it).
     */
    public void setCost(final List<AbilityCostList> costLists)
    {
        // setCost(null) leaves no cost. The old lists are dropped here, not disposed.
        this.costLists.clear();
        if (costLists != null)
        {
            costLists.forEach(this::addCostList);
        }
    }

    /**
     * Sets the alternative cost lists of this ability (one of them is paid to use it).
     */
    public void setCost(final AbilityCostList... costLists)
    {
        // List.of throws NullPointerException on a null element.
        setCost(List.of(costLists));
    }

    private void addCostList(final AbilityCostList costList)
    {
        costList.setSourceAbility(this);
        // Every cost list is given this ability's live list of alternatives.
        costList.setSourceDataCostLists(costLists);
        costLists.add(costList);
    }

    /**
     * @return the alternative cost lists of this ability (empty when it has no cost).
     */
    public List<AbilityCostList> getCostLists()
    {
        return costLists;
    }

    /**
     * @return what was paid for the cost list that was paid last (empty if none was paid).
     */
    public DataTable<AbilityCost.Payable> getCostPaidData()
    {
        // The first list in order that reports paid is the one used.
        for (final AbilityCostList costList : costLists)
        {
            if (costList.isPaid())
            {
                return costList.getPaidCostData();
            }
        }
        // When nothing was paid, a new empty table is returned on each call.
        return new DataTable<>();
    }

    /**
     * Remembers the action whose callback thread is paying the cost of this ability.
     */
    public void setLastCostCallbackAction(final CallbackGameAction<?> action)
    {
        this.lastCostCallbackAction = action;
    }

    // Activity

    /**
     * Sets the kind of event this ability reacts to.
     */
    public void setActiveEvent(final GameConst.GameEventId eventId)
    {
        this.activeEvent = eventId;
    }

    /**
     * Sets when this ability may be used: a mask of 1 (main phase), 2 (attack phase), 4 (spell cut-in).
     */
    public void setActiveUseTiming(final int useTiming)
    {
        this.activeUseTiming = useTiming;
    }

    /**
     * @return the under type flags of the card this ability works under (e.g.
     * {@link GameConst.CardUnderType#ATTACHED_ACCESSORY}); 0 for a card on top of its zone.
     */
    public int getActiveUnderFlags()
    {
        return activeUnderFlags;
    }

    /**
     * Checks if the given event triggers this ability.
     * <p>Using a card (ARTS, SPELL, PIECE) triggers the abilities of that very card wherever it is;
     * other events trigger abilities in an active location.</p>
     * @param event the event.
     * @return <code>true</code> if the ability reacts to the event.
     */
    public boolean isActiveDuringEvent(final GameEvent event)
    {
        // Disabled, muted or cancelled abilities never react, whatever the event.
        if (event.getId() != activeEvent || isDisabled() || isMuted || isCancelled)
        {
            return false;
        }

        return switch (event.getId())
        {
            // The caller must be the very same CardIndex object as the source card.
            case USE_ARTS, USE_SPELL, USE_PIECE -> event.getCallerCardIndex() == getSourceCardIndex();
            default -> isInActiveLocation();
        };
    }

    /**
     * Checks if the source card of this ability is where the ability works: on the field, face up and on top
     * of its zone (or under another card with the active under flags), anywhere for player abilities and
     * abilities flagged {@link #FLAG_ANY_LOCATION}.
     */
    public boolean isInActiveLocation()
    {
        // Player abilities and FLAG_ANY_LOCATION skip every check below, even field and face-up.
        if (sourceAttachPlayerRole != null || flags.hasValue(FLAG_ANY_LOCATION))
        {
            return true;
        }

        final CardIndex cardIndex = getSourceCardIndex();
        if (cardIndex == null || !GameConst.CardLocation.isOnField(cardIndex.getLocation()) || !cardIndex.isFaceUp())
        {
            return false;
        }
        final Zone zone = cardIndex.getZoneByLocation();
        // A card counts as under another card when its zone's top card is a different card but the
        // zone's list holds it.
        final boolean isUnderAnotherCard = zone != null && zone.getTopCard() != cardIndex.getSourceCard3D() &&
            zone.getZoneCardList().contains(cardIndex.getSourceCard3D());
        // With flags 0, the card must have no under type and lie on top. Otherwise the under type
        // flags must be exactly equal, not merely overlap.
        return activeUnderFlags == 0 ? cardIndex.getUnderType() == GameConst.CardUnderType.NONE && !isUnderAnotherCard :
            cardIndex.getUnderType().flags == activeUnderFlags;
    }

    /**
     * @return <code>true</code> if the ability works right now (enabled, not muted, in an active location).
     */
    public boolean isActivated()
    {
        return !isDisabled() && !isMuted && isInActiveLocation();
    }

    /**
     * Calls the enabled/disabled handlers when the ability started or stopped working.
     */
    public void update()
    {
        final boolean isActive = isActivated();
        // Handlers run only on a change. The call methods record the new state.
        if (isActive != lastActiveState)
        {
            if (isActive)
            {
                callOnAbilityEnabledHandler(getSourceCardIndex());
            }
            else
            {
                callOnAbilityDisabledHandler(getSourceCardIndex());
            }
        }
    }

    /**
     * @return the flags of this ability (see the FLAG_ constants).
     */
    public StateFlags getFlags()
    {
        return flags;
    }

    /**
     * Puts the state of this ability back as it was when it was initialized (when its card moves).
     */
    public void resetFlags()
    {
        // Flags go back to their value at onAbilityInit, so FLAG_USED is cleared unless it was set
        // then.
        flags.reset();
        flags.addValue(initialFlags);
        isMuted = false;
        isCancelled = false;
        useCount = 0;
        if (useLimit != null)
        {
            // The use limit goes back to its base count, which drops any change made to it.
            useLimit.resetValue();
        }
    }

    // Enable / disable

    public void enable()
    {
        // update runs only when the ability really was disabled. disable always calls update, but
        // update acts only on a change.
        if (internalEnable())
        {
            update();
        }
    }

    public void disable()
    {
        internalDisable();
        update();
    }

    /**
     * Marks this ability as enabled.
     * @return <code>true</code> if it was disabled.
     */
    protected final boolean internalEnable()
    {
        if (!isDisabled)
        {
            return false;
        }
        isDisabled = false;
        return true;
    }

    /**
     * Marks this ability as disabled.
     */
    protected final void internalDisable()
    {
        isDisabled = true;
    }

    public boolean isDisabled()
    {
        return isDisabled;
    }

    /**
     * @return <code>true</code> if this ability is muted: it stays on its card but does nothing.
     */
    public boolean isMuted()
    {
        return isMuted;
    }

    /**
     * Cancels this ability: its effect is not resolved.
     */
    public void setCancelled(final boolean set)
    {
        isCancelled = set;
    }

    public boolean isCancelled()
    {
        return isCancelled;
    }

    /**
     * Records when this ability was enabled last (later constant effects apply after earlier ones).
     */
    public void updateLastEnabledTimestamp()
    {
        lastEnabledTimestamp = ++lastTimestamp;
    }

    public int getLastEnabledTimestamp()
    {
        return lastEnabledTimestamp;
    }

    public void setOnAbilityEnabled(final CardFunctionalHandler handler)
    {
        this.handlerOnAbilityEnabled = handler;
    }

    public void setOnAbilityDisabled(final CardFunctionalHandler handler)
    {
        this.handlerOnAbilityDisabled = handler;
    }

    /**
     * Runs the handler given to {@link #setOnAbilityEnabled(CardFunctionalHandler)} (on the JavaFX thread).
     * @param cardIndex the card the ability now works on.
     */
    public void callOnAbilityEnabledHandler(final CardIndex cardIndex)
    {
        // The state is recorded even with no handler or a null card, so update compares against
        // the right value.
        lastActiveState = true;
        final CardFunctionalHandler handler = handlerOnAbilityEnabled;
        if (handler != null && cardIndex != null)
        {
            // The handler is read once, so a later setOnAbilityEnabled or dispose doesn't change a
            // run already queued.
            EffectBucket.runOnFx(() -> handler.handle(cardIndex));
        }
    }

    /**
     * Runs the handler given to {@link #setOnAbilityDisabled(CardFunctionalHandler)} (on the JavaFX thread).
     * @param cardIndex the card the ability stopped working on.
     */
    public void callOnAbilityDisabledHandler(final CardIndex cardIndex)
    {
        lastActiveState = false;
        final CardFunctionalHandler handler = handlerOnAbilityDisabled;
        if (handler != null && cardIndex != null)
        {
            EffectBucket.runOnFx(() -> handler.handle(cardIndex));
        }
    }

    // Life cycle

    public void setOnAbilityInit(final Runnable handler)
    {
        this.handlerOnAbilityInit = handler;
    }

    /**
     * Called once the ability is on its card (or player): remembers the data of its card and its flags.
     */
    public void onAbilityInit()
    {
        // Flags added after this point are lost at the next resetFlags.
        initialFlags = flags.getValue();
        cacheSourceCardData();

        if (handlerOnAbilityInit != null)
        {
            handlerOnAbilityInit.run();
        }
    }

    /**
     * Called when the resolution of this ability ended: lets the effect processor go on.
     */
    public void onAbilityEnd()
    {
        Game.getCurrentGame().getGameRules().getEffectProcessor().onAbilityResolved(this);
    }

    // Use limit, bond, recollect

    /**
     * Limits how many times this ability can be used.
     * @param type per turn or per game.
     * @param count the number of uses.
     */
    public void setUseLimit(final AbilityConst.UseLimit type, final int count)
    {
        useLimitType = type;
        useLimit = new ModifiableInteger(count);
    }

    /**
     * @return the number of uses allowed, <code>null</code> without limit.
     */
    public ModifiableInteger getModifiableUseLimit()
    {
        return useLimit;
    }

    /**
     * @return <code>true</code> if the ability was used as many times as its use limit allows.
     */
    public boolean isUseLimited()
    {
        // A limit of 0 always blocks, since 0 >= 0.
        return useLimit != null && getUseCount() >= useLimit.getValue();
    }

    private int getUseCount()
    {
        // A per-turn count from an earlier turn reads as 0. Used twice on turn 3, it reads 0 on
        // turn 4.
        return useLimitType == AbilityConst.UseLimit.TURN && useCountTurn != Game.getCurrentGame().getGameRules().getTurnCount() ? 0 : useCount;
    }

    private void countUse()
    {
        flags.addValue(FLAG_USED);
        if (useLimit != null)
        {
            // This builds on getUseCount, so the first use of a new turn sets the count to 1.
            useCount = getUseCount() + 1;
            useCountTurn = Game.getCurrentGame().getGameRules().getTurnCount();
        }
    }

    /**
     * @return <code>true</code> if this ability works only while its card's owner has the bond of the card.
     */
    public boolean isBonded()
    {
        return isBonded;
    }

    /**
     * @return <code>true</code> if this ability has a recollect condition, shown as unfulfilled while it is not met.
     */
    public boolean hasRecollect()
    {
        return recollectCondition != null;
    }

    public boolean isRecollectFulfilled()
    {
        if (recollectCondition == null)
        {
            return true;
        }
        // Unlike getConditionState, nothing is pushed as resolving here; only the default sources
        // are set and then restored.
        TargetFilter.setDefaultSources(getSourceCardIndex(), this);
        try
        {
            return recollectCondition.getState() == AbilityCondition.ConditionState.OK;
        }
        finally
        {
            restoreDefaultSources();
        }
    }

    /**
     * @return <code>true</code> if this ability is a copy of the ability of another card.
     */
    public boolean isCopied()
    {
        return flags.hasValue(FLAG_COPIED);
    }

    // Description

    /**
     * Adds the description of an ability nested in the text of this one (an ability it gives).
     */
    public void addNestedAbilityDescription(final String description)
    {
        nestedDescriptions.add(description);
    }

    /**
     * Appends text to a nested description.
     * @param index the nested description.
     * @param description the text to append.
     */
    public void appendNestedAbilityDescription(final int index, final String description)
    {
        // An index out of range appends a new entry: index 5 with 2 entries adds a third.
        if (index >= 0 && index < nestedDescriptions.size())
        {
            nestedDescriptions.set(index, nestedDescriptions.get(index) + description);
        }
        else
        {
            nestedDescriptions.add(description);
        }
    }

    public String getNestedAbilityDescription(final int index)
    {
        // An index out of range gives "".
        return index >= 0 && index < nestedDescriptions.size() ? nestedDescriptions.get(index) : "";
    }

    public int getTotalNestedAbilityDescriptions()
    {
        return nestedDescriptions.size();
    }

    /**
     * Sets which nested description of the source attach ability describes this ability; -1 to use the full
     * description instead.
     */
    public void setNestedDescriptionOffset(final int offset)
    {
        this.nestedDescriptionOffset = offset;
    }

    public int getNestedDescriptionOffset()
    {
        return nestedDescriptionOffset;
    }

    /**
     * @return the ability whose nested descriptions describe this (copied) ability, or <code>null</code>.
     */
    public Ability getNestedDescriptionSource()
    {
        return nestedDescriptionSource;
    }

    public void setDynamicAbilityDescription(final DynamicAbilityDescriptionHandler handler)
    {
        this.handlerDynamicDescription = handler;
    }

    public DynamicAbilityDescriptionHandler getDynamicAbilityDescriptionHandler()
    {
        return handlerDynamicDescription;
    }

    public DescriptionModifier getEnerCostDescriptionModifier()
    {
        return enerCostDescriptionModifier;
    }

    public DescriptionModifier getCoinCostDescriptionModifier()
    {
        return coinCostDescriptionModifier;
    }

    /**
     * Remembers the image set, name and description of the source card while they are known, so the
     * ability can still be shown once the card is hidden again.
     */
    public void cacheSourceCardData()
    {
        final CardIndex cardIndex = getSourceCardIndex();
        // The flag stops re-entry while a description is being built; getCachedAbilityDescription
        // calls back here while none is cached.
        if (cardIndex == null || cardIndex.getIndexedInstance() == null || isCachingDescription)
        {
            return;
        }

        isCachingDescription = true;
        try
        {
            // Null values don't overwrite the last known ones, so a hidden card keeps showing its
            // data.
            if (cardIndex.getImageSet() != null)
            {
                cachedSourceCardImageSet = cardIndex.getImageSet();
            }
            if (cardIndex.getCardReference() != null)
            {
                cachedSourceCardName = cardIndex.getCardReference().getName();
            }
            cachedDescription = DescriptionParser.getAbilityDescription(this);
        }
        catch (final RuntimeException ex)
        {
            // The description can't be built in this state: keep the last known one.
        }
        finally
        {
            isCachingDescription = false;
        }
    }

    /**
     * @return the description of this ability, as last known.
     */
    public String getCachedAbilityDescription()
    {
        // The description is built on first use. It is still "" if it can't be built.
        if (cachedDescription == null)
        {
            cacheSourceCardData();
        }
        return cachedDescription != null ? cachedDescription : "";
    }

    public String getCachedSourceCardImageSet()
    {
        return cachedSourceCardImageSet;
    }

    public String getCachedSourceCardName()
    {
        return cachedSourceCardName;
    }

    @Override
    public void dispose()
    {
        effectNoSource = null;
        effectWithSource = null;
        conditionNoSource = null;
        conditionWithSource = null;
        // The cost lists are only dropped here, not disposed.
        costLists.clear();
        lastCostCallbackAction = null;
        handlerOnAbilityEnabled = null;
        handlerOnAbilityDisabled = null;
        handlerOnAbilityInit = null;
        handlerDynamicDescription = null;
        nestedDescriptions.clear();
    }
}
