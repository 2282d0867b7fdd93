package open.batoru.core.gameplay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import open.batoru.Log;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCondition;
import open.batoru.data.ability.ConstantEffect;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.data.ability.events.GameEventTrigger;
import open.batoru.ui.FX;

/**
 * Processes the abilities of the game: finds the abilities each event triggers and puts them into the
 * bucket of their player, resolves the waiting abilities one at a time (the turn player's first), and keeps
 * the constant abilities up to date.
 */
public class EffectProcessing implements Disposable
{
    private final EffectBucket bucketHost = new EffectBucket(Game.GamePlayerRole.HOST);
    private final EffectBucket bucketGuest = new EffectBucket(Game.GamePlayerRole.GUEST);
    private EffectBucket resolvingBucket;
    private final List<GameEventTrigger> eventTriggers = new ArrayList<>();

    private boolean isUpdatingConstants;
    private boolean mustUpdateConstantsAgain;
    private final List<Runnable> constantUpdateJobs = new ArrayList<>();

    // Buckets

    /**
     * @param rolePlayer a player.
     * @return the bucket of the abilities of that player.
     */
    public EffectBucket getPlayerBucket(final Game.GamePlayerRole rolePlayer)
    {
        return rolePlayer == Game.GamePlayerRole.GUEST ? bucketGuest : bucketHost;
    }

    /**
     * @return the bucket of the turn player, whose abilities resolve first.
     */
    public EffectBucket getTurnPlayerBucket()
    {
        return getPlayerBucket(Game.getCurrentGame().getGameRules().getTurnPlayer());
    }

    /**
     * @param ability an ability.
     * @return the bucket holding the ability (the bucket of its player if it holds it).
     */
    public EffectBucket getSourceBucket(final Ability ability)
    {
        return bucketGuest.getAbilityList().contains(ability) ? bucketGuest :
            bucketHost.getAbilityList().contains(ability) ? bucketHost : getPlayerBucket(ability.getAbilityOwner());
    }

    // Events

    /**
     * Processes events and resolves the abilities they trigger, unless an ability is being resolved
     * (they resolve after it then).
     */
    public void processAbilities(final GameEvent... events)
    {
        processAbilitiesAndWait(events);
        resolveWaitingEffects();
    }

    /**
     * Processes events: the abilities they trigger wait until {@link #resolveWaitingEffects()}.
     */
    public void processAbilitiesAndWait(final GameEvent... events)
    {
        for (final GameEvent event : events)
        {
            if (event == null)
            {
                continue;
            }

            GameLog.addRecord(event);
            EffectBucket.setLast(null, event);

            for (final GameEventTrigger trigger : new ArrayList<>(eventTriggers))
            {
                if (trigger.check(event))
                {
                    eventTriggers.remove(trigger);
                    trigger.callOnTriggered(event);
                }
            }

            for (final Ability ability : collectAbilities())
            {
                if (!ability.isActiveDuringEvent(event) || ability.isUseLimited())
                {
                    continue;
                }

                AbilityCondition.ConditionState state = AbilityCondition.ConditionState.BAD;
                EffectBucket.pushResolving(ability, event);
                try
                {
                    state = ability.getConditionState(event.getCallerCardIndex());
                }
                catch (final RuntimeException ex)
                {
                    Log.printMessage(ex);
                }
                finally
                {
                    EffectBucket.popResolving();
                }

                if (state != AbilityCondition.ConditionState.BAD)
                {
                    getPlayerBucket(ability.getAbilityOwner()).addAbility(ability, event);
                }
            }
        }
    }

    /**
     * Starts resolving the waiting abilities, unless an ability is being resolved already.
     */
    public void resolveWaitingEffects()
    {
        if (resolvingBucket != null)
        {
            return;
        }

        final EffectBucket bucketTurnPlayer = getTurnPlayerBucket();
        final EffectBucket bucketOther = bucketTurnPlayer == bucketHost ? bucketGuest : bucketHost;
        resolvingBucket = bucketTurnPlayer.hasWaitingAbilities() ? bucketTurnPlayer : bucketOther.hasWaitingAbilities() ? bucketOther : null;

        if (resolvingBucket != null)
        {
            resolvingBucket.resolveNextAbility();
        }
        else
        {
            bucketTurnPlayer.onFinalResolution();
            bucketOther.onFinalResolution();
        }
    }

    /**
     * Called when an ability ended its resolution (or was declined): the next waiting ability resolves.
     * Abilities resolved outside of the buckets are ignored.
     */
    public void onAbilityResolved(final Ability ability)
    {
        if (resolvingBucket == null || !resolvingBucket.isResolving(ability))
        {
            return;
        }

        resolvingBucket.completeCurrentAbility();
        resolvingBucket = null;
        FX.run(this::resolveWaitingEffects);
    }

    /**
     * Waits for an event: the trigger fires once, at the first event it matches.
     */
    public void addEventTrigger(final GameEventTrigger trigger)
    {
        eventTriggers.add(trigger);
    }

    /**
     * @return the abilities of every known card (by card id, the same order on both clients) and of both players.
     */
    private List<Ability> collectAbilities()
    {
        final List<Ability> abilities = new ArrayList<>();
        final List<CardIndex> cards = new ArrayList<>(Game.getCurrentGame().getIndexRegistry().getAllIndexes());
        cards.sort(Comparator.comparingInt(CardIndex::getId));
        for (final CardIndex cardIndex : cards)
        {
            if (cardIndex.getIndexedInstance() != null)
            {
                abilities.addAll(cardIndex.getIndexedInstance().getAbilityList());
            }
        }
        abilities.addAll(Game.getCurrentGame().getPlayerGameData(Game.GamePlayerRole.HOST).getPlayerAbilities());
        abilities.addAll(Game.getCurrentGame().getPlayerGameData(Game.GamePlayerRole.GUEST).getPlayerAbilities());
        return abilities;
    }

    // Constant abilities

    /**
     * Updates every constant ability (and the working state of the other abilities). Called during an
     * update, it updates again once that update ends.
     */
    public void updateConstantAbilities()
    {
        if (isUpdatingConstants)
        {
            mustUpdateConstantsAgain = true;
            return;
        }

        // A few passes at most: an update may change what other constant abilities see
        int passes = 0;
        do
        {
            mustUpdateConstantsAgain = false;
            updateConstantAbilitiesUnsafe();
        }
        while (mustUpdateConstantsAgain && ++passes < 4);
    }

    /**
     * Updates every constant ability at once, even during another update (when an ability is gained in the
     * middle of one).
     */
    public void updateConstantAbilitiesUnsafe()
    {
        final boolean isOuterUpdate = !isUpdatingConstants;
        isUpdatingConstants = true;
        try
        {
            // Abilities whose card is no longer known (shuffled back into a deck) are left alone
            final List<Ability> abilities = collectAbilities();
            abilities.removeIf(ability -> ability.getSourceCardIndex() == null);
            abilities.stream().filter(ConstantEffect.class::isInstance)
                .sorted(Comparator.comparingInt((Ability ability) -> ((ConstantEffect) ability).getPriority()).thenComparingInt(Ability::getLastEnabledTimestamp))
                .forEach(ability -> updateAbility(() -> ((ConstantEffect) ability).update()));
            abilities.stream().filter(ability -> !(ability instanceof ConstantEffect)).forEach(ability -> updateAbility(ability::update));
        }
        finally
        {
            if (isOuterUpdate)
            {
                isUpdatingConstants = false;
                final List<Runnable> jobs = new ArrayList<>(constantUpdateJobs);
                constantUpdateJobs.clear();
                jobs.forEach(Runnable::run);
            }
        }
    }

    // One failing ability must not stop the update of the others
    private static void updateAbility(final Runnable update)
    {
        try
        {
            update.run();
        }
        catch (final RuntimeException ex)
        {
            Log.printMessage(ex);
        }
    }

    /**
     * Runs a job after the next update of the constant abilities (when changing abilities during the update
     * would disturb it).
     */
    public void addConstantUpdatePostProcessingJob(final Runnable job)
    {
        constantUpdateJobs.add(job);
    }

    @Override
    public void dispose()
    {
        bucketHost.clear();
        bucketGuest.clear();
        resolvingBucket = null;
        eventTriggers.clear();
        constantUpdateJobs.clear();
        EffectBucket.clearContext();
    }
}
