/*
 * Drives the game's action queue with Step actions, each of which writes "name#orderId" to a
 * shared log when dispatched and then runs extra work, asks HOST's overrides, waits for the test,
 * or completes with its name as data. Each test gets a fresh game before it and closes it after,
 * so no queue state carries over. Actions are queued on the FX thread; the tests compare the log
 * with the expected order and read the completion, block and success flags. The order ids in the
 * log follow the dispatch order, not the queueing order, as the inserted actions in the first test
 * show.
 */
package open.batoru.core.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.core.EngineTestGame;
import open.batoru.core.Game;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceInteger;
import open.batoru.core.gameplay.actions.override.OverrideAction;
import open.batoru.core.gameplay.actions.override.OverrideResult;
import open.batoru.core.gameplay.callback.CallbackGameAction;
import open.batoru.core.gameplay.callback.CallbackThread;
import open.batoru.core.gameplay.rulechecks.ActionOverrideRuleCheck;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry.PlayerRuleCheckType;
import open.batoru.data.ability.events.GameEvent;

/**
 * The life of game actions in the game's queue: dispatch, completion, blocking by an override, chains of actions done
 * at once, and the actions an effect's thread queues.
 */
class GameActionTest {

    /**
     * Written by every Step and by the handlers the tests add; all of these run on the FX thread
     * or on a callback thread that the queue is waiting on.
     */
    private final List<String> log = new ArrayList<>();
    private Game game;

    /** Logs its dispatch; completes at once with its name (none when it ends with "-") unless told to wait or blocked. */
    private class Step extends GameAction<String> {
        final String name;
        /**
         * When true, dispatch returns without completing, so the test must add the data and call
         * setAsCompleted itself.
         */
        boolean isWaiting;
        /**
         * When set, dispatch first offers this event to HOST's active overrides.
         */
        GameConst.GameEventId event;
        /**
         * Runs at the start of dispatch, before any override or completion, for example to queue
         * actions while this one runs.
         */
        Runnable work = () -> {};

        Step(String name) {
            this.name = name;
        }

        @Override
        protected void dispatch() {
            log.add(name + "#" + getOrderId());
            work.run();
            // True when an override took the event; dispatch then stops, and the override test
            // shows the action still ends completed and blocked, with a single null data entry.
            if (event != null && applyActiveOverrideActions(Game.GamePlayerRole.HOST, new GameEvent(event, null, null, null, null)))
                return;
            if (isWaiting)
                return;
            // A null entry counts as a failed action: in the chain test "failed-" adds nothing to
            // the success count.
            getDataTable().add(name.endsWith("-") ? null : name);
            setAsCompleted();
        }
    }

    @BeforeEach
    void open() throws Exception {
        // A new game for each test keeps the queue and the rule checks of one test away from the
        // next.
        game = EngineTestGame.open();
    }

    @AfterEach
    void close() throws Exception {
        EngineTestGame.close();
    }

    /**
     * Adds the actions in the given order; the first one has already been dispatched when this
     * returns, since the first test checks the log right after.
     */
    private void queue(GameAction<?>... actions) throws Exception {
        FXTestSupport.onFX(() -> {
            for (GameAction<?> action : actions)
                game.getActionQueue().addAction(action);
            return null;
        });
    }

    @Test
    void queueWaitsForEachActionAndItsCompletionHandlersAddUp() throws Exception {
        Step first = new Step("first"), next = new Step("next"), inserted1 = new Step("in1"), inserted2 = new Step("in2");
        first.isWaiting = true;
        // Runs during first's dispatch, so both inserted actions are placed before next, which was
        // queued earlier.
        first.work = () -> {
            game.getActionQueue().addAction(inserted1); // queued while it runs: right after it, in order
            game.getActionQueue().addAction(inserted2);
        };
        first.setOnActionCompleted(() -> log.add("done 1"));
        // Completion handlers add up: both run, in the order they were added.
        first.setOnActionCompleted(() -> log.add("done 2"));
        queue(first, next);
        // While first waits, next is not dispatched.
        assertEquals(List.of("first#1"), log);

        FXTestSupport.onFX(() -> {
            first.getDataTable().add("first");
            first.setAsCompleted();
            first.setAsCompleted(); // once only
            first.setOnActionCompleted(() -> log.add("done late")); // runs at once
            return null;
        });
        // The handlers run before the queue moves on; the inserted actions get ids 2 and 3, and
        // next, queued before them, gets 4.
        assertEquals(List.of("first#1", "done 1", "done 2", "in1#2", "in2#3", "next#4", "done late"), log);
        // Successful because it completed with a non-null entry.
        assertTrue(first.isSuccessful());
        assertTrue(FXTestSupport.onFX(() -> game.getActionQueue().isIdle()));
    }

    @Test
    void overrideBlocksTheActionWithANullResult() throws Exception {
        ActionOverrideRuleCheck ruleCheck = game.getGameRules().getPlayerRuleChecks(Game.GamePlayerRole.HOST)
                .getRuleCheck(PlayerRuleCheckType.ACTION_OVERRIDE);
        // For any data the handler returns a global override on BANISH, so every BANISH event of
        // HOST is taken.
        ruleCheck.addRuleCheck(data -> new OverrideAction(GameConst.GameEventId.BANISH, OverrideAction.OverrideScope.GLOBAL,
                0, null, null), null);
        Step blocked = new Step("blocked"), other = new Step("other"), protectedStep = new Step("protected");
        blocked.event = GameConst.GameEventId.BANISH;
        // A DRAW event is not matched by the BANISH override.
        other.event = GameConst.GameEventId.DRAW;
        protectedStep.event = GameConst.GameEventId.BANISH;
        // Marked as not overridable, so the BANISH override leaves it alone.
        protectedStep.setAsNonOverridableAction();
        blocked.setOnActionCompleted(() -> log.add("completed"));
        blocked.setOnActionBlocked(() -> log.add("blocked handler"));
        queue(blocked, other, protectedStep);

        // Only the block handler runs for the blocked action; its completion handler never logs
        // "completed", and the queue goes on to the next actions.
        assertEquals(List.of("blocked#1", "blocked handler", "other#2", "protected#3"), log);
        assertTrue(blocked.isCompleted() && blocked.isBlocked() && !blocked.isSuccessful());
        assertEquals(1, blocked.getDataTable().size());
        assertNull(blocked.getDataTable().get());
        // The override result that blocked the action keeps the event it matched.
        assertEquals(GameConst.GameEventId.BANISH, blocked.getSourceOverrideResult().getOverrideActions().getFirst().getSourceEvent().getId());
        assertTrue(other.isSuccessful() && protectedStep.isSuccessful());
    }

    @Test
    void interruptedOverrideFallsBackToTheOtherMandatoryOne() throws Exception {
        // A GUEST result for a "banish" step, holding two mandatory BANISH overrides, which the
        // loop adds.
        OverrideResult result = new OverrideResult(Game.GamePlayerRole.GUEST, new Step("banish"));
        for (String name : List.of("failed-", "instead")) { // the failed one is chosen first
            // Each override, when executed, adds its Step to the action list it is given.
            OverrideAction override = new OverrideAction(GameConst.GameEventId.BANISH, OverrideAction.OverrideScope.GLOBAL, 0, null,
                    (list, sourceAbilityRC) -> {
                        list.setShouldPreserveSources(true);
                        list.addAction(new Step(name));
                    });
            // Each pass deals a new GUEST card to the left SIGNI zone; the ids go 1001, then 1002,
            // counting up from 1000.
            override.setSourceAbilityRC(EngineTestGame.deal(Game.GamePlayerRole.GUEST, GameConst.CardLocation.SIGNI_LEFT, "OB01-012")
                    .getIndexedInstance().getAbilityList().getFirst());
            result.addOverrideAction(override, new GameEvent(GameConst.GameEventId.BANISH, null, null, null, null));
        }
        CompletableFuture<Boolean> isOverridden = new CompletableFuture<>();
        CompletableFuture<GameAction<?>> choice = new CompletableFuture<>();
        // Catches the player's choice between the overrides when it is dispatched, so that the
        // test can answer it by its order id.
        game.getActionQueue().setOnActionDispatched(action -> {
            if (action instanceof ActionPlayerChoiceInteger)
                choice.complete(action);
        });
        // The override is run on a callback thread, and the queue holds the callback action until
        // resumeHaltedCallback.
        queue(new CallbackGameAction<Void>() {
            @Override
            protected void dispatch() {
                startCallbackThread(new CallbackThread(this) {
                    @Override
                    public void run() {
                        isOverridden.complete(result.execThreadedActionOverride(getSourceAction()));
                        resumeHaltedCallback();
                    }
                });
            }
        });
        // Index 0 picks the first override; the loopback receiver relays the packet back as the
        // choice.
        EngineTestGame.receiver.receive("PLCH|" + choice.get(10, TimeUnit.SECONDS).getOrderId() + "|0");
        // True although the chosen override failed, since the other mandatory one then ran.
        assertTrue(isOverridden.get(10, TimeUnit.SECONDS));
        // Ids 3 and 4: two actions that don't write to the log, the callback action and the
        // choice, were dispatched before them.
        assertEquals(List.of("failed-#3", "instead#4"), log);
    }

    @Test
    void chainDoneAtOnceCountsItsSuccessfulActions() throws Exception {
        Step first = new Step("first"), failed = new Step("failed-"), last = new Step("last");
        // The arguments are the previous action of the chain (null for the first), the position,
        // and the chain length.
        first.setAtOnce(null, 0, 3);
        failed.setAtOnce(first, 1, 3);
        last.setAtOnce(failed, 2, 3);
        queue(first, failed, last);

        // The count is the number of successful actions so far in the chain: first gives 1, failed
        // adds none and stays at 1, last brings it to 2.
        assertEquals(List.of(1, 1, 2), List.of(first.getNumAtOnce(), failed.getNumAtOnce(), last.getNumAtOnce()));
        assertEquals(List.of(false, false, true), List.of(first.isLastAtOnce(), failed.isLastAtOnce(), last.isLastAtOnce()));
        // An action outside any chain is its own last action.
        assertTrue(new Step("alone").isLastAtOnce());
    }

    @Test
    void effectThreadBlocksWhileItsNestedActionRuns() throws Exception {
        Step nested = new Step("nested"), after = new Step("after");
        // The nested action stays incomplete until the test completes it.
        nested.isWaiting = true;
        CompletableFuture<Boolean> threadDone = new CompletableFuture<>();
        CallbackGameAction<Void> effect = new CallbackGameAction<>() {
            @Override
            protected void dispatch() {
                log.add("effect#" + getOrderId());
                startCallbackThread(new CallbackThread(this) {
                    @Override
                    public void run() {
                        game.getActionQueue().addAction(nested); // returns once it has completed
                        threadDone.complete(nested.isSuccessful());
                        resumeHaltedCallback();
                    }
                });
            }
        };
        queue(effect, after);
        // The callback thread runs outside the FX thread, so the log is polled until both entries
        // are there.
        EngineTestGame.waitUntil(() -> log.size() == 2);
        assertEquals(List.of("effect#1", "nested#2"), log);
        // The thread is still held inside addAction.
        assertFalse(threadDone.isDone());

        FXTestSupport.onFX(() -> {
            nested.getDataTable().add("nested");
            // Completing nested releases the thread, and the thread then resumes the effect.
            nested.setAsCompleted();
            return null;
        });
        assertTrue(threadDone.get(10, TimeUnit.SECONDS));
        EngineTestGame.waitUntil(() -> game.getActionQueue().isIdle());
        // after is dispatched only once the effect has resumed, with id 3.
        assertEquals(List.of("effect#1", "nested#2", "after#3"), log);
    }
}
