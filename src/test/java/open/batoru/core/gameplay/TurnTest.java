/*
 * Plays whole turns on an empty or nearly empty field: each test opens a game, places cards and
 * rule checks, then calls play, which installs a queue listener and starts the turns. For each
 * dispatched action the listener records the phase it ran in (as "turn player phase"), counts the
 * move actions per phase, notes the card of each ability whose action ran, and answers each move
 * up to the turn limit. A move is first given to onMove; if that doesn't handle it, HOST goes on
 * through the next phase request and GUEST through a MOVE packet that the loopback server relays.
 * play returns once the main phase of the turn after the limit is reached, and the game is closed
 * after each test.
 */
package open.batoru.core.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Predicate;

import javafx.event.Event;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.Settings;
import open.batoru.core.EngineTestGame;
import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.rulechecks.RuleCheck.RuleCheckState;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry.PlayerRuleCheckType;
import open.batoru.game.FieldData;
import open.batoru.game.ViewNodes;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.overlay.window.OverlayWindowEffectReorder;
import open.batoru.ui.UI;

/**
 * Turns played by the engine on an empty field: the phases follow each other as the rules say, each player going on
 * with "next phase" (the own player through the next phase button's request, the opponent's move through the server);
 * the records of lasting effects end with their duration or when their card leaves its place.
 */
class TurnTest {

    private static final Game.GamePlayerRole HOST = Game.GamePlayerRole.HOST, GUEST = Game.GamePlayerRole.GUEST;
    /**
     * All phases in enum declaration order, which the expected lists take to be the order of a
     * turn.
     */
    private static final List<GamePhase> TURN = List.of(GamePhase.values());
    /**
     * From ATTACK_PRE up to, but not including, END: the attack steps.
     */
    private static final List<GamePhase> ATTACK = TURN.subList(TURN.indexOf(GamePhase.ATTACK_PRE), TURN.indexOf(GamePhase.END));

    /**
     * A phase is added only when it differs from the last one added, so each phase appears once
     * per turn.
     */
    private final List<String> phases = new ArrayList<>();
    private final Map<String, Integer> moves = new HashMap<>(); // moves asked for in each phase
    private final List<Integer> effectCards = new ArrayList<>(); // the cards of the abilities whose actions ran, in turn
    private Game game;
    // runs as a player may move; true when it moved instead of going to the next phase
    private Predicate<PlayerControl.MoveAction> onMove = move -> false;

    @AfterEach
    void close() throws Exception {
        EngineTestGame.close();
    }

    // Plays until the main phase of the turn after the given one, listing the phases the actions ran in
    private void play(Game.GamePlayerRole first, int turns) throws Exception {
        GameRules rules = game.getGameRules();
        FXTestSupport.onFX(() -> {
            // Runs on the FX thread for every action the queue dispatches, for the rest of the
            // game.
            game.getActionQueue().setOnActionDispatched(action -> {
                if (phases.isEmpty() || !phases.getLast().equals(phase()))
                    phases.add(phase());
                if (action instanceof PlayerControl.MoveAction move)
                    moves.merge(phase(), 1, Integer::sum);
                // Consecutive actions of the same card are noted once, so the list gives the order
                // in which the cards' effects resolved.
                if (action.getSourceAbility() != null && (effectCards.isEmpty()
                        || effectCards.getLast() != action.getSourceAbility().getSourceCardIndex().getId()))
                    effectCards.add(action.getSourceAbility().getSourceCardIndex().getId());
                // Moves after the turn limit are never answered, so the game stops at a move in
                // the main phase of the next turn.
                if (action instanceof PlayerControl.MoveAction move && rules.getTurnCount() <= turns)
                    ActionQueue.runLater(() -> {
                        if (onMove.test(move))
                            return;
                        if (move.getRole() == game.getPlayerRole())
                            game.getPlayerControl().requestNextPhase();
                        else
                            EngineTestGame.receiver.receive("MOVE|" + move.getOrderId() + "|NEXT|0|-1");
                    });
            });
            return null;
        });
        EngineTestGame.startTurns(game, first);
        // For example, with turns 3 this waits for "4 ... MAIN".
        EngineTestGame.waitUntil(() -> rules.getTurnCount() > turns && rules.getPhaseList().getCurrentPhase().getId() == GamePhase.MAIN);
    }

    private String phase() {
        GameRules rules = game.getGameRules();
        // For example "2 GUEST MAIN".
        return rules.getTurnCount() + " " + rules.getTurnPlayer() + " " + rules.getPhaseList().getCurrentPhase().getId();
    }

    // The phases of a turn up to the given one (the first turn of the game begins with the draw)
    private static List<String> turn(int count, Game.GamePlayerRole role, GamePhase last, List<GamePhase> skipped) {
        // The first turn starts at index 1, leaving out the enum's first phase; turn(3, HOST,
        // MAIN, none) gives "3 HOST" followed by each phase from the first up to MAIN.
        return TURN.subList(count == 1 ? 1 : 0, TURN.indexOf(last) + 1).stream().filter(phase -> !skipped.contains(phase))
                .map(phase -> count + " " + role + " " + phase).toList();
    }

    @Test
    void turnsFollowThePhaseOrderAndRecordsExpireWithTheirDuration() throws Exception {
        game = EngineTestGame.open();
        // Id 1005 is a GUEST card; its ability is used as GUEST's first move in turn 2.
        EngineTestGame.put(1005, "OB01-009", GameConst.CardLocation.ENER);
        Map<String, String> expired = new HashMap<>();
        onMove = move -> {
            // A count of 1 means the first move of that phase; the second move then goes on to the
            // next phase.
            if (phase().equals("2 GUEST MAIN") && moves.get(phase()) == 1) { // a move whose work is done at once
                EngineTestGame.receiver.receive("MOVE|" + move.getOrderId() + "|ABILITY|1005|9");
                return true;
            }
            // Runs once, on HOST's first move of turn 1, adding a record that lasts to the turn's
            // end and one that is permanent.
            if (phase().equals("1 HOST MAIN") && expired.isEmpty()) {
                expired.put("added", phase());
                Map.of("turn", ChronoDuration.turnEnd(), "permanent", ChronoDuration.permanent()).forEach((name, duration) -> {
                    ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(duration);
                    record.setOnChronoRecordExpired(() -> expired.put(name, phase()));
                    game.getChronoScheduler().addChronoRecord(record);
                });
            }
            if (!phase().equals("3 HOST MAIN"))
                return false;
            // Retiring instead of going on takes turn 3 from MAIN straight to END.
            game.getPlayerControl().requestRetire();
            return true;
        };
        play(HOST, 3);

        // Turn 1 has no attack steps.
        List<String> expected = new ArrayList<>(turn(1, HOST, GamePhase.END, ATTACK)); // no attack on the first turn
        expected.addAll(turn(2, GUEST, GamePhase.END, List.of()));
        expected.addAll(turn(3, HOST, GamePhase.MAIN, List.of()));
        expected.add("3 HOST END"); // retired
        expected.addAll(turn(4, GUEST, GamePhase.MAIN, List.of()));
        assertEquals(expected, phases);
        assertEquals(2, moves.get("2 GUEST MAIN")); // the ability, then the next phase
        // The turn-end record expired in turn 1's END; the permanent one never expired.
        assertEquals(Map.of("added", "1 HOST MAIN", "turn", "1 HOST END"), expired);
    }

    @Test
    void ruleChecksSkipPhasesAndKeepTheTurn() throws Exception {
        game = EngineTestGame.open();
        PlayerRuleCheckRegistry ruleChecks = game.getGameRules().getPlayerRuleChecks(GUEST);
        // GUEST skips GROW and ATTACK_SIGNI in every turn.
        ruleChecks.<StateRuleCheck>getRuleCheck(PlayerRuleCheckType.MUST_SKIP_PHASE).addRuleCheck(data ->
                List.of(GamePhase.GROW, GamePhase.ATTACK_SIGNI).contains(data.getGenericData(0)) ? RuleCheckState.OK : RuleCheckState.IGNORE, null);
        // Blocking the pass of the turn player keeps every turn with GUEST, so turns 1 to 3 are
        // all GUEST's.
        ruleChecks.<StateRuleCheck>getRuleCheck(PlayerRuleCheckType.MUST_PASS_TURN_PLAYER).addRuleCheck(data ->
                RuleCheckState.BLOCK, null);
        play(GUEST, 2);

        // Turn 1 also has no attack steps, so GROW and all four attack steps are missing.
        List<GamePhase> skipped = List.of(GamePhase.GROW, GamePhase.ATTACK_PRE, GamePhase.ATTACK_DEF,
                GamePhase.ATTACK_SIGNI, GamePhase.ATTACK_LRIG);
        List<String> expected = new ArrayList<>(turn(1, GUEST, GamePhase.END, skipped));
        expected.addAll(turn(2, GUEST, GamePhase.END, List.of(GamePhase.GROW, GamePhase.ATTACK_SIGNI)));
        expected.addAll(turn(3, GUEST, GamePhase.MAIN, List.of(GamePhase.GROW)));
        assertEquals(expected, phases);
    }

    @Test
    void recordsOfACardEndWhenItLeavesItsPlace() throws Exception {
        game = EngineTestGame.open();
        // Card 5 is HOST's, on its left SIGNI zone.
        CardIndex signi = EngineTestGame.put(5, "OB01-009", GameConst.CardLocation.SIGNI_LEFT);
        List<String> ended = new ArrayList<>();
        FXTestSupport.onFX(() -> {
            for (String tag : List.of("ride", "power")) {
                // Both records are bound to this card and last until the turn's end.
                ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(signi, ChronoDuration.turnEnd());
                record.setTag(tag);
                record.setOnChronoRecordDisabled(() -> ended.add(tag + " stopped"));
                record.setOnChronoRecordExpired(() -> ended.add(tag + " ended"));
                game.getChronoScheduler().addChronoRecord(record);
            }
            return null;
        });
        for (GameConst.CardLocation location : List.of(GameConst.CardLocation.SIGNI_RIGHT, GameConst.CardLocation.REVEALED,
                GameConst.CardLocation.SIGNI_RIGHT))
            move(signi, location); // still on the field
        assertEquals(List.of(), ended);
        FXTestSupport.onFX(() -> {
            // The "ride" records of the card are erased here; the log is first read again after
            // the move to the trash.
            game.getChronoScheduler().eraseChronoRecords(signi, "ride");
            return null;
        });
        move(signi, GameConst.CardLocation.TRASH);
        // Each record is stopped and then ended, the ride record before the power record.
        assertEquals(List.of("ride stopped", "ride ended", "power stopped", "power ended"), ended);
    }

    @Test
    void anUnguardedLRIGAttackCrushesALifeCloth() throws Exception {
        game = EngineTestGame.open();
        // GUEST skips GROW, so turn 2 goes on to the attack without a grow.
        game.getGameRules().getPlayerRuleChecks(GUEST).<StateRuleCheck>getRuleCheck(PlayerRuleCheckType.MUST_SKIP_PHASE)
                .addRuleCheck(data -> data.getGenericData(0) == GamePhase.GROW ? RuleCheckState.OK : RuleCheckState.IGNORE, null);
        // The HOST life cloth that GUEST's LRIG 1002 attacks.
        CardIndex life = EngineTestGame.put(5, "OB01-009", GameConst.CardLocation.LIFE_CLOTH);
        CardIndex lrig = EngineTestGame.put(1002, "OB01-002", GameConst.CardLocation.LRIG);
        onMove = move -> {
            // Only GUEST's first move in its LRIG attack step is an attack; later moves go on to
            // the next phase.
            if (!phase().equals("2 GUEST ATTACK_LRIG") || moves.get(phase()) > 1)
                return false;
            EngineTestGame.receiver.receive("MOVE|" + move.getOrderId() + "|ATTACK|1002|-1");
            return true;
        };
        // HOST starts, so turn 2 is GUEST's, and play stops at turn 3's main phase.
        play(HOST, 2);
        assertEquals(GameConst.CardLocation.ENER, life.getLocation()); // the host had no card to guard with
        // The LRIG that attacked is downed.
        assertTrue(lrig.isDowned());
    }

    @Test
    void effectsWaitingTogetherResolveInTheOrderChosenInTheReorderWindow() throws Exception {
        game = EngineTestGame.open();
        // HOST skips ENER in its turns.
        game.getGameRules().getPlayerRuleChecks(HOST).<StateRuleCheck>getRuleCheck(PlayerRuleCheckType.MUST_SKIP_PHASE)
                .addRuleCheck(data -> data.getGenericData(0) == GamePhase.ENER ? RuleCheckState.OK : RuleCheckState.IGNORE, null);
        EngineTestGame.put(5, "OB01-010", GameConst.CardLocation.SIGNI_LEFT); // when one of its owner's SIGNI attacks: +2000
        CardIndex colossus = EngineTestGame.put(6, "OB01-015", GameConst.CardLocation.SIGNI_CENTER); // when it attacks: draw
        // A GUEST life cloth for HOST's SIGNI to attack.
        EngineTestGame.put(1005, "OB01-009", GameConst.CardLocation.LIFE_CLOTH);
        onMove = move -> {
            // Only HOST's first move in its SIGNI attack step in turn 2 clicks the colossus to
            // attack; later moves go on.
            if (!phase().equals("2 HOST ATTACK_SIGNI") || moves.get(phase()) > 1)
                return false;
            game.getPlayerControl().onCardClicked(colossus.getSourceCard3D());
            return true;
        };
        // both trigger on the attack: the host chooses the colossus's, second in the window, to resolve next
        CompletableFuture<Void> chosen = CompletableFuture.runAsync(() -> {
            try {
                // Runs off the FX thread and waits until the reorder window appears among the
                // overlay windows, then takes the entry list from its scroll pane.
                VBox entries = (VBox) ViewNodes.find(ViewNodes.await(() -> ViewNodes.find(
                        UI.getTabGame().getFieldSceneOverlay().getWindowsNode(), OverlayWindowEffectReorder.class)), ScrollPane.class).getContent();
                FXTestSupport.onFX(() -> {
                    // A primary click on the second entry, index 1, which is the colossus's
                    // effect.
                    Event.fireEvent(entries.getChildren().get(1), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                            MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, true, null));
                    return null;
                });
            } catch (Exception ex) {
                // runAsync can't throw checked exceptions, so the failure is wrapped; chosen.get
                // below rethrows it in the test thread.
                throw new CompletionException(ex);
            }
        });
        // GUEST starts, so turn 2 is HOST's.
        play(GUEST, 2);
        chosen.get();
        // Card 6's effect ran before card 5's, in the chosen order.
        assertEquals(List.of(6, 5), effectCards);
    }

    @Test
    void skipSettingsPassTheOwnAttackStepsWithoutAMove() throws Exception {
        game = EngineTestGame.open();
        // The current settings are saved so that the finally block can restore them for other
        // tests.
        boolean skipSIGNI = Settings.INSTANCE.shouldAutoSkipSIGNIAttackPhase(), skipLRIG = Settings.INSTANCE.shouldAutoSkipLRIGAttackPhase();
        Settings.INSTANCE.setShouldAutoSkipSIGNIAttackPhase(true);
        Settings.INSTANCE.setShouldAutoSkipLRIGAttackPhase(true);
        // the host's player does nothing in its attack steps
        onMove = move -> move.getRole() == HOST && List.of("ATTACK_SIGNI", "ATTACK_LRIG").contains(phase().split(" ")[2]);
        try {
            play(HOST, 3);
        } finally {
            Settings.INSTANCE.setShouldAutoSkipSIGNIAttackPhase(skipSIGNI);
            Settings.INSTANCE.setShouldAutoSkipLRIGAttackPhase(skipLRIG);
        }
        // Turn 3 passed both of HOST's attack steps and reached GUEST's turn 4.
        assertTrue(phases.containsAll(List.of("3 HOST ATTACK_SIGNI", "3 HOST ATTACK_LRIG", "4 GUEST MAIN")));
    }

    /**
     * Starts the move to the card's current owner's zone, then waits until the card index reports
     * the new location.
     */
    private static void move(CardIndex cardIndex, GameConst.CardLocation location) throws Exception {
        FXTestSupport.onFX(() -> {
            new AnimationCardMove(cardIndex.getSourceCard3D(), FieldData.getZoneByLocation(cardIndex.getCurrentOwnerSafe(), location)).play();
            return null;
        });
        EngineTestGame.waitUntil(() -> cardIndex.getLocation() == location);
    }
}
