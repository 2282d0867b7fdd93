package open.batoru.core.gameplay.actions;

import java.util.concurrent.CancellationException;

import open.batoru.Log;
import open.batoru.core.gameplay.callback.CallbackGameAction;
import open.batoru.core.gameplay.callback.CallbackThread;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.CardAbilities;
import open.batoru.data.ability.events.EventActivateAbility;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.overlay.log.events.LogEventEffectResolve;

/**
 * Resolves the effect of an ability for the event that triggered it, on the action's callback thread, where
 * the card code runs: the actions it queues are nested in this one, and its animations pause the thread.
 */
public class ActionEffectActivateResolve extends CallbackGameAction<Ability> {
    private final Ability ability;
    private final GameEvent sourceEvent;

    public ActionEffectActivateResolve(Ability ability, GameEvent sourceEvent) {
        this.ability = ability;
        this.sourceEvent = sourceEvent;
        setSourceAbility(ability);
    }

    @Override
    protected void dispatch() {
        setLogEvent(new LogEventEffectResolve(new EventActivateAbility(ability)));
        getDataTable().add(ability);
        startCallbackThread(new CallbackThread(this) {
            @Override
            public void run() {
                CardAbilities.setEffectCallbackAction(ActionEffectActivateResolve.this);
                try {
                    ability.resolveEffect(sourceEvent);
                } catch (CancellationException ex) {
                    return; // the game was closed
                } catch (RuntimeException ex) {
                    Log.printMessage(ex);
                }
                ability.onAbilityEnd();
                resumeHaltedCallback();
            }
        });
    }
}
