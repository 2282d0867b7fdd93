package open.batoru.core.gameplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import open.batoru.core.Game;
import open.batoru.core.gameplay.actions.ActionManualChoice;
import open.batoru.core.gameplay.actions.ActionManualChoiceCost;
import open.batoru.core.gameplay.actions.ActionManualDecideLifeBurst;
import open.batoru.core.gameplay.actions.ActionManualReorderEffects;
import open.batoru.core.gameplay.actions.ActionPayCost;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceInteger;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.rulechecks.CostRuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.DataTable;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.CheckZoneAbility;
import open.batoru.data.ability.LifeBurstAbility;
import open.batoru.data.ability.TriggerAbility;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.GameField;
import open.batoru.game.overlay.effects.OverlayEffectsSidebar;
import open.batoru.ui.FX;
import open.batoru.ui.UI;

/**
 * The abilities of one player waiting to resolve, in order, with the events that triggered them.
 * <p>Resolving an ability: when several wait, their player first orders them (the next one, or all at once); the
 * Life Bursts waiting are decided together; an optional one is offered to its player (to pay one of its costs, or to
 * use it at all); then its cost is paid and its effect resolved by the action queue
 * ({@link ActionPayCost}, which resolves the effect afterwards). When the resolution ends
 * ({@link Ability#onAbilityEnd()}), the effect processor goes on with the next waiting ability.</p>
 * <p>The ability and event resolving right now (innermost first when resolutions nest) are kept for the
 * effects and conditions of the cards ({@link open.batoru.data.ability.CardAbilities#getAbility()}).</p>
 */
public class EffectBucket
{
    private static final List<Ability> resolvingAbilities = new ArrayList<>();
    private static final List<GameEvent> resolvingEvents = new ArrayList<>();
    private static Ability lastAbility;
    private static GameEvent lastEvent;

    private final Game.GamePlayerRole rolePlayer;
    private final List<Ability> abilities = new ArrayList<>();
    private final List<GameEvent> events = new ArrayList<>();
    private int completedEffects;
    private Ability currentAbility;
    private final List<CardIndex> cardsToClear = new ArrayList<>();
    // the Life Bursts decided (used or not), and the number of abilities when the last order was set at once
    private final Map<Ability, Boolean> decidedLifeBursts = new HashMap<>();
    private int orderedCount = -1;

    EffectBucket(final Game.GamePlayerRole rolePlayer)
    {
        this.rolePlayer = rolePlayer;
    }

    // Resolution context

    /**
     * Marks an ability as resolving (until {@link #popResolving()}); with an event, they also become the last ones.
     */
    public static synchronized void pushResolving(final Ability ability, final GameEvent event)
    {
        resolvingAbilities.add(ability);
        resolvingEvents.add(event);
        if (event != null)
        {
            lastAbility = ability;
            lastEvent = event;
        }
    }

    /**
     * Ends the resolution marked by the last {@link #pushResolving(Ability, GameEvent)}.
     */
    public static synchronized void popResolving()
    {
        if (!resolvingAbilities.isEmpty())
        {
            resolvingAbilities.removeLast();
            resolvingEvents.removeLast();
        }
    }

    /**
     * @return the ability whose effect or condition is being resolved, or <code>null</code>.
     */
    public static synchronized Ability getCurrentResolvingAbility()
    {
        return resolvingAbilities.isEmpty() ? null : resolvingAbilities.getLast();
    }

    /**
     * @return the event that triggered the ability being resolved, or <code>null</code>.
     */
    public static synchronized GameEvent getCurrentResolvingEvent()
    {
        return resolvingEvents.isEmpty() ? null : resolvingEvents.getLast();
    }

    /**
     * @return the last ability that was checked or resolved.
     */
    public static synchronized Ability getLastAbility()
    {
        return lastAbility;
    }

    /**
     * @return the last event that was processed.
     */
    public static synchronized GameEvent getLastEvent()
    {
        return lastEvent;
    }

    static synchronized void setLast(final Ability ability, final GameEvent event)
    {
        if (ability != null)
        {
            lastAbility = ability;
        }
        if (event != null)
        {
            lastEvent = event;
        }
    }

    /**
     * @param ability an ability.
     * @return <code>false</code> if its player may decline it when it resolves: a Life Burst, or a triggered
     * ability with a cost. Abilities a player chose to use are mandatory.
     */
    public static boolean isAbilityMandatory(final Ability ability)
    {
        if (ability instanceof LifeBurstAbility)
        {
            return false;
        }
        return !(ability instanceof TriggerAbility) || ability.getCostLists().stream().allMatch(costList -> costList.getDataArray().isEmpty());
    }

    // Content

    /**
     * @return every ability of this bucket, including the ones already resolved
     * (from {@link #getCompletedEffectsNum()} on, the waiting ones).
     */
    public List<Ability> getAbilityList()
    {
        return abilities;
    }

    public int getAbilitiesNum()
    {
        return abilities.size();
    }

    /**
     * @return the number of abilities of this bucket already resolved (or declined).
     */
    public int getCompletedEffectsNum()
    {
        return completedEffects;
    }

    boolean hasWaitingAbilities()
    {
        return completedEffects < abilities.size();
    }

    /**
     * @param cardIndex a card.
     * @return <code>true</code> if no ability of the card waits in this bucket.
     */
    public boolean hasNoAwaitingAbilities(final CardIndex cardIndex)
    {
        for (int i = completedEffects; i < abilities.size(); i++)
        {
            if (abilities.get(i).getSourceCardIndex() == cardIndex)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides the identity of a card again once every waiting ability has resolved (the card had to stay known
     * while one of its abilities waited).
     */
    public void setClearCardIndexAfterFinalResolution(final CardIndex cardIndex)
    {
        if (!cardsToClear.contains(cardIndex))
        {
            cardsToClear.add(cardIndex);
        }
    }

    void addAbility(final Ability ability, final GameEvent event)
    {
        abilities.add(ability);
        events.add(event);
        ability.cacheSourceCardData();
        updateSidebar(sidebar -> sidebar.addEffect(ability));
    }

    boolean isResolving(final Ability ability)
    {
        return currentAbility != null && currentAbility == ability;
    }

    // Resolution

    /**
     * Starts resolving the next waiting ability; {@link EffectProcessing#onAbilityResolved(Ability)} is called
     * when it ends (or at once if it is declined).
     */
    void resolveNextAbility()
    {
        if (abilities.size() - completedEffects >= 2 && abilities.size() != orderedCount)
        {
            reorder();
            return;
        }
        resolveAbility();
    }

    private void resolveAbility()
    {
        final Ability ability = abilities.get(completedEffects);
        final GameEvent event = events.get(completedEffects);
        currentAbility = ability;
        setLast(ability, event);

        if (ability.isDisabled() || ability.isMuted() || ability.isCancelled())
        {
            skipCurrentAbility();
            return;
        }
        if (ability instanceof LifeBurstAbility && !decidedLifeBursts.containsKey(ability))
        {
            decideLifeBursts();
            return;
        }
        if (Boolean.FALSE.equals(decidedLifeBursts.get(ability)))
        {
            skipCurrentAbility();
            return;
        }

        final List<AbilityCostList> costLists = getCostLists(ability);
        final boolean isMandatory = isAbilityMandatory(ability) || decidedLifeBursts.containsKey(ability);

        final boolean isPayable;
        if (ability instanceof CheckZoneAbility checkZoneAbility)
        {
            // The cost of a card used may change (dynamic cost, reduction)
            checkZoneAbility.updateDynamicCost();
            isPayable = checkZoneAbility.canPayCost();
        }
        else
        {
            isPayable = AbilityCostList.canPayDataCostLists(costLists);
        }

        if (!costLists.isEmpty() && !isPayable)
        {
            // No cost can be paid (both players see it): the ability can't be used
            skipCurrentAbility();
        }
        else if (costLists.isEmpty())
        {
            if (isMandatory)
            {
                activate(ability, event, null);
            }
            else
            {
                askActivation(ability, event);
            }
        }
        else if (isMandatory && costLists.size() == 1)
        {
            activate(ability, event, costLists.getFirst());
        }
        else
        {
            chooseCost(ability, event, costLists, isMandatory);
        }
    }

    /**
     * @return the cost lists to choose from to use the ability: its own (for a Life Burst, the costs effects
     * put on using Life Bursts), without the empty ones.
     */
    private static List<AbilityCostList> getCostLists(final Ability ability)
    {
        List<AbilityCostList> costLists = ability.getCostLists();
        if (ability instanceof LifeBurstAbility && ability.getSourceCardIndex() != null && ability.getSourceCardIndex().getIndexedInstance() != null)
        {
            final CostRuleCheck ruleCheck = ability.getSourceCardIndex().getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.COST_TO_USE_LB);
            costLists = ruleCheck.check(ability.getSourceCardIndex()).getSourceCostList().getSourceDataCostLists();
        }
        return costLists.stream().filter(costList -> !costList.getDataArray().isEmpty()).toList();
    }

    /**
     * The player orders their waiting abilities: each moves by its value of the choice; with the last value 1 the
     * whole order was set, and they aren't asked again until more abilities wait.
     */
    private void reorder()
    {
        final GameAction<Integer> action = PlayerControl.isChoosingPlayer(rolePlayer) ? new ActionManualReorderEffects() : new ActionPlayerChoiceInteger();
        action.setOnActionDispatched(() -> GameField.highlightPlayerField(rolePlayer));
        action.setOnActionCompleted(() ->
        {
            final DataTable<Integer> data = action.getDataTable();
            final int waiting = abilities.size() - completedEffects;
            if (data.size() == waiting + 1)
            {
                final List<Ability> orderedAbilities = new ArrayList<>(Collections.nCopies(waiting, null));
                final List<GameEvent> orderedEvents = new ArrayList<>(Collections.nCopies(waiting, null));
                for (int i = 0; i < waiting; i++)
                {
                    orderedAbilities.set(i + data.get(i), abilities.get(completedEffects + i));
                    orderedEvents.set(i + data.get(i), events.get(completedEffects + i));
                }
                abilities.subList(completedEffects, abilities.size()).clear();
                abilities.addAll(orderedAbilities);
                events.subList(completedEffects, events.size()).clear();
                events.addAll(orderedEvents);
                orderedCount = data.getLast() == 1 ? abilities.size() : -1;
                updateSidebar(sidebar -> sidebar.reorderEffects(this, data));
            }
            resolveAbility();
        });
        Game.getCurrentGame().getActionQueue().addAction(action);
    }

    /**
     * The player decides which of the waiting Life Bursts to use, in one window for the cards they belong to.
     */
    private void decideLifeBursts()
    {
        final List<CardIndex> cards = new ArrayList<>();
        for (int i = completedEffects; i < abilities.size(); i++)
        {
            if (abilities.get(i) instanceof LifeBurstAbility && !cards.contains(abilities.get(i).getSourceCardIndex()))
            {
                cards.add(abilities.get(i).getSourceCardIndex());
            }
        }
        final GameAction<Integer> action = PlayerControl.isChoosingPlayer(rolePlayer) ? new ActionManualDecideLifeBurst(cards) : new ActionPlayerChoiceInteger();
        action.setOnActionDispatched(() -> GameField.highlightPlayerField(rolePlayer));
        action.setOnActionCompleted(() ->
        {
            // the button (1: use), then a value for each Life Burst of the cards, in the window's order
            final DataTable<Integer> data = action.getDataTable();
            int index = 1;
            for (final CardIndex cardIndex : cards)
            {
                for (final Ability ability : cardIndex.getIndexedInstance().getAbilityList())
                {
                    if (ability instanceof LifeBurstAbility)
                    {
                        final boolean isUsed = Integer.valueOf(1).equals(data.get()) && index < data.size() && Integer.valueOf(1).equals(data.get(index));
                        index++;
                        if (abilities.subList(completedEffects, abilities.size()).contains(ability))
                        {
                            decidedLifeBursts.put(ability, isUsed);
                            if (isUsed)
                            {
                                updateSidebar(sidebar -> sidebar.confirmNonMandatoryEffect(ability));
                            }
                        }
                    }
                }
            }
            resolveAbility();
        });
        Game.getCurrentGame().getActionQueue().addAction(action);
    }

    private void askActivation(final Ability ability, final GameEvent event)
    {
        final GameAction<Integer> action = PlayerControl.isChoosingPlayer(rolePlayer) ? new ActionManualChoice(ability) : new ActionPlayerChoiceInteger();
        action.setOnActionDispatched(() -> GameField.highlightPlayerField(rolePlayer));
        action.setOnActionCompleted(() ->
        {
            if (action.getDataTable().get() != null && action.getDataTable().get() == 1)
            {
                updateSidebar(sidebar -> sidebar.confirmNonMandatoryEffect(ability));
                activate(ability, event, null);
            }
            else
            {
                skipCurrentAbility();
            }
        });
        Game.getCurrentGame().getActionQueue().addAction(action);
    }

    private void chooseCost(final Ability ability, final GameEvent event, final List<AbilityCostList> costLists, final boolean isMandatory)
    {
        for (final AbilityCostList costList : costLists)
        {
            costList.setSourceAbility(ability);
            costList.setPayerRole(rolePlayer);
        }

        final GameAction<Integer> action = PlayerControl.isChoosingPlayer(rolePlayer) ? new ActionManualChoiceCost(costLists, isMandatory) : new ActionPlayerChoiceInteger();
        action.setOnActionDispatched(() -> GameField.highlightPlayerField(rolePlayer));
        action.setOnActionCompleted(() ->
        {
            if (ActionPayCost.isCostActionSuccessful(action))
            {
                updateSidebar(sidebar -> sidebar.confirmNonMandatoryEffect(ability));
                activate(ability, event, costLists.get(action.getDataTable().get()));
            }
            else
            {
                skipCurrentAbility();
            }
        });
        Game.getCurrentGame().getActionQueue().addAction(action);
    }

    private void activate(final Ability ability, final GameEvent event, final AbilityCostList costList)
    {
        if (costList != null)
        {
            costList.setSourceAbility(ability);
            costList.setPayerRole(rolePlayer);
        }

        final ActionPayCost action = new ActionPayCost(costList, event);
        action.setSourceAbility(ability);
        Game.getCurrentGame().getActionQueue().addAction(action);
    }

    private void skipCurrentAbility()
    {
        if (currentAbility instanceof CheckZoneAbility)
        {
            // The card used leaves the check zone all the same
            currentAbility.onAbilityEnd();
        }
        else
        {
            Game.getCurrentGame().getGameRules().getEffectProcessor().onAbilityResolved(currentAbility);
        }
    }

    /**
     * Marks the ability being resolved as done.
     */
    void completeCurrentAbility()
    {
        final Ability ability = currentAbility;
        currentAbility = null;
        completedEffects++;
        decidedLifeBursts.remove(ability);
        updateSidebar(sidebar -> sidebar.removeEffect(ability));
    }

    /**
     * Empties this bucket once every ability resolved, and hides again the cards waiting for it.
     */
    void onFinalResolution()
    {
        if (hasWaitingAbilities() || currentAbility != null)
        {
            return;
        }

        abilities.clear();
        events.clear();
        completedEffects = 0;
        orderedCount = -1;

        final List<CardIndex> cards = new ArrayList<>(cardsToClear);
        cardsToClear.clear();
        cards.forEach(cardIndex -> runOnFx(() -> cardIndex.getSourceCard3D().clearCardIndex()));
    }

    /**
     * Updates the effects sidebar of the game view on the JavaFX thread (nothing without a view).
     */
    private static void updateSidebar(final Consumer<OverlayEffectsSidebar> update)
    {
        runOnFx(() ->
        {
            if (UI.getTabGame() != null && UI.getTabGame().getFieldSceneOverlay() != null)
            {
                update.accept(UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar());
            }
        });
    }

    /**
     * Runs a task on the JavaFX thread (nothing without a JavaFX toolkit: engine without view).
     */
    public static void runOnFx(final Runnable task)
    {
        try
        {
            FX.run(task);
        }
        catch (final IllegalStateException ex)
        {
            // No JavaFX toolkit (engine without view): nothing to show
        }
    }

    void clear()
    {
        abilities.clear();
        events.clear();
        cardsToClear.clear();
        completedEffects = 0;
        currentAbility = null;
        decidedLifeBursts.clear();
        orderedCount = -1;
    }

    static synchronized void clearContext()
    {
        resolvingAbilities.clear();
        resolvingEvents.clear();
        lastAbility = null;
        lastEvent = null;
    }
}
