/*
 * Builds a delayed ability for a player and arms either an event trigger or a chrono record; when
 * that fires, the effect processor handles an ABILITY_DELAYED event carrying the ability. Each
 * public constructor supplies exactly one of the two waiting modes and leaves the other null, and
 * the private constructor stores both. The dispatch registers the ability on the player's game
 * data before arming, then completes at once, so the action ends long before the delayed effect
 * resolves.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityEffectNoSource;
import open.batoru.data.ability.DelayedAbility;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.data.ability.events.GameEventTrigger;

/**
 * Sets up a delayed effect: a delayed ability of the player, attached to the source ability, that triggers when
 * the chrono record ends (e.g. at the end of the turn) or at the first event the trigger waits for, then
 * leaves once resolved. Completes with the delayed ability.
 */
public class ActionCallDelayedEffect extends GameAction<Ability> {
    private final CardIndex sourceCardIndex;
    private final Ability delayedSource;
    private final ChronoRecordScheduler.ChronoRecord chrono;
    private final GameEventTrigger eventTrigger;
    private final AbilityEffectNoSource delayedEffect;

    public ActionCallDelayedEffect(CardIndex sourceCardIndex, Ability delayedSource, ChronoRecordScheduler.ChronoRecord chrono,
                                   AbilityEffectNoSource delayedEffect) {
        this(sourceCardIndex, delayedSource, chrono, null, delayedEffect);
    }

    public ActionCallDelayedEffect(CardIndex sourceCardIndex, Ability delayedSource, GameEventTrigger eventTrigger,
                                   AbilityEffectNoSource delayedEffect) {
        this(sourceCardIndex, delayedSource, null, eventTrigger, delayedEffect);
    }

    private ActionCallDelayedEffect(CardIndex sourceCardIndex, Ability delayedSource, ChronoRecordScheduler.ChronoRecord chrono,
                                    GameEventTrigger eventTrigger, AbilityEffectNoSource delayedEffect) {
        this.sourceCardIndex = sourceCardIndex;
        this.delayedSource = delayedSource;
        this.chrono = chrono;
        this.eventTrigger = eventTrigger;
        this.delayedEffect = delayedEffect;
    }

    @Override
    protected void dispatch() {
        // With an attached source ability the owner is that ability's owner, else the source
        // card's current owner; onAbilityEnd captures this same role, so removal targets the
        // player the ability was added to even if the card later changes hands.
        Game.GamePlayerRole rolePlayer = delayedSource != null ? delayedSource.getAbilityOwner() : sourceCardIndex.getCurrentOwnerSafe();
        DelayedAbility ability = new DelayedAbility(delayedEffect) {
            @Override
            public void onAbilityEnd() {
                Game.getCurrentGame().getPlayerGameData(rolePlayer).removePlayerAbility(this);
                super.onAbilityEnd();
            }
        };
        ability.setSourceCardId(sourceCardIndex.getId());
        ability.setSourceAttachAbility(delayedSource);
        ability.setSourceAttachPlayerRole(rolePlayer);
        ability.onAbilityInit();
        Game.getCurrentGame().getPlayerGameData(rolePlayer).addPlayerAbility(ability);
        // One handler serves both waiting modes; the event names the source card as both subject
        // and source, passes the new ability, and has no cost.
        Runnable handlerCall = () -> Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilities(
                new GameEvent(GameConst.GameEventId.ABILITY_DELAYED, sourceCardIndex, sourceCardIndex, ability, null));
        // A set event trigger wins: the chrono is only used when no trigger was given, which is
        // the chrono constructor's case.
        if (eventTrigger != null) {
            eventTrigger.setOnTriggered(event -> handlerCall.run());
            Game.getCurrentGame().getGameRules().getEffectProcessor().addEventTrigger(eventTrigger);
        } else {
            chrono.setOnChronoRecordExpired(handlerCall);
            Game.getCurrentGame().getChronoScheduler().addChronoRecord(chrono);
        }
        // The caller gets the delayed ability from the data table right away; completing here does
        // not wait for the trigger or the record.
        getDataTable().add(ability);
        setAsCompleted();
    }
}
