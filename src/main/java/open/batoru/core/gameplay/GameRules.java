/*
 * Keeps the turn and phase state of a match: the turn count, the turn player, and per-turn flags
 * for retire, guard step, refresh count and forced termination. Phase changes run through the
 * PhaseList in two halves: advancePhase ends the current phase, and advanceNextPhaseStart moves to
 * and starts the next one, rolling into a new turn after END. Per-role rule check registries can
 * force a phase skip or keep the turn with the same player. When the game is active, turn count
 * and turn player are mirrored into room properties, and each change also updates the on-screen
 * controls and game log.
 */
package open.batoru.core.gameplay;

import open.batoru.Settings;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.phases.PhaseList;
import open.batoru.core.gameplay.rulechecks.PlayerRuleCheckData;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.core.rooms.Room;
import open.batoru.game.GameField;
import open.batoru.game.overlay.log.events.LogEventAdvancePhase;
import open.batoru.game.overlay.log.events.LogEventAdvanceTurn;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;
import open.batoru.ui.WindowController;

public class GameRules implements Disposable {
	private final PhaseList phaseList;
	private final EffectProcessing processEffects;
	private final RuleProcessing processRules;
	/**
	 * One registry per role, chosen by getPlayerRuleChecks; the host and guest checks never share
	 * state.
	 */
	private final PlayerRuleCheckRegistry ruleChecksHost;
	private final PlayerRuleCheckRegistry ruleChecksGuest;
	/**
	 * Stays 0 until initFirstTurn sets it to 1, and the setup methods only act while it is still
	 * 0.
	 */
	private int turnCount;
	private Game.GamePlayerRole roleTurnPlayer;
	private boolean wasRetireUsed;
	private boolean isGuardStep;
	/**
	 * Reset to 0 at every turn change by advanceTurn; only incremented from outside through
	 * incrementTurnPlayerRefreshesCount.
	 */
	private int countTurnPlayerRefreshes;
	private boolean isTurnTerminated;

	public GameRules() {
		phaseList = new PhaseList();
		processEffects = new EffectProcessing();
		processRules = new RuleProcessing();
		ruleChecksHost = new PlayerRuleCheckRegistry();
		ruleChecksGuest = new PlayerRuleCheckRegistry();
	}

	public final PlayerRuleCheckRegistry getPlayerRuleChecks(Game.GamePlayerRole rolePlayer) {
		if (rolePlayer == Game.GamePlayerRole.HOST) return ruleChecksHost;
		if (rolePlayer == Game.GamePlayerRole.GUEST) return ruleChecksGuest;
		// Any other role, including null, is rejected instead of falling back to a registry.
		throw new IllegalArgumentException();
	}

	public void advancePhase() {
		// Only on turn 1 while in MAIN does the turn skip ahead; for example turnCount 2 in MAIN
		// ends the phase normally. With turnCount 0 and MAIN, skipFirstTurnAttackPhase returns at
		// once and nothing advances.
		if (turnCount > 1 || phaseList.getCurrentPhase().getId() != GameConst.GamePhase.MAIN)
			advanceNextPhaseEnd();
		else skipFirstTurnAttackPhase();// skip this for first turn player
	}

	private void advanceNextPhaseEnd() {
		StateRuleCheck rc = getPlayerRuleChecks(roleTurnPlayer)
				.getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.MUST_SKIP_PHASE);
		// The check gets the id of the upcoming phase; an OK result means the turn player must
		// skip it, so the skip is recorded before the current phase's end hook runs.
		if (rc.check(new PlayerRuleCheckData(roleTurnPlayer, null, null, phaseList.getNextPhase().getId()))
				== RuleCheck.RuleCheckState.OK) {
			phaseList.skipNextPhase();
		}
		phaseList.getCurrentPhase().internalOnEnd();
	}

	public void advanceNextPhaseStart() {
		// The turn change happens before the phase id moves, so the new turn's log entry comes
		// before the entry for its first phase.
		if (phaseList.getCurrentPhase().getId() == GameConst.GamePhase.END) advanceTurn();
		phaseList.advancePhaseId();
		UI.getTabGame().getFieldSceneOverlay().getGameLog()
				.addEntry(new LogEventAdvancePhase(phaseList.getCurrentPhase().getId()));
		if (Settings.INSTANCE.shouldPlayPhaseAnimation())
			UI.getTabGame().getFieldSceneOverlay().flashGameMessage(LanguageParser.getString("UI_GAME_PHASE_" + phaseList.getCurrentPhase().getId().name()));
		// After forceEndTurn, the next phase starts with forced effect calls turned off. The flag
		// is cleared only after internalOnStart, so the start hook can still see
		// isTurnTerminated().
		if (isTurnTerminated) phaseList.getCurrentPhase().setShouldForceCallNextEffects(false);
		phaseList.getCurrentPhase().internalOnStart();
		isTurnTerminated = false;
	}

	private void advanceTurn() {
		Game game = Game.getCurrentGame();
		turnCount++;
		if (game.isActiveGame()) {
			game.getRoom().getTurnCountProperty().set(turnCount);
		}
		StateRuleCheck rc = getPlayerRuleChecks(roleTurnPlayer)
				.getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.MUST_PASS_TURN_PLAYER);
		// If the check does not return OK, the same player keeps the turn and only the counter
		// advances.
		if (rc.check(roleTurnPlayer) == RuleCheck.RuleCheckState.OK) {
			roleTurnPlayer = getTurnPlayerOpponent(); // switch turn player
			if (game.isActiveGame()) {
				game.getRoom().getTurnPlayerRoleIdProperty().set(roleTurnPlayer.getId());
			}
		}
		if (game.isActiveGame() && game.getRoom().getTimeLimitMode() == Room.TimeLimit.PER_TURN) {
			// The incoming player's clock restarts from the room limit, for example 3 minutes
			// gives 180, and then becomes the running timer.
			game.setPlayerTimer(roleTurnPlayer, game.getRoom().getTimeLimitMinutes() * 60);
			game.switchPlayerTimer(roleTurnPlayer);
		}
		wasRetireUsed = false;
		countTurnPlayerRefreshes = 0;
		UI.getTabGame().getFieldSceneOverlay().getGameControls().getButtonRetire().setDisable(false);
		UI.getTabGame().getFieldSceneOverlay().getGameControls().getButtonNextPhase()
				.setDisable((roleTurnPlayer != game.getPlayerRole()));
		UI.getTabGame().getFieldSceneOverlay().getGameControls().setTurnCountNum(turnCount);
		UI.getTabGame().getFieldSceneOverlay().getGameControls().setActiveTurnPlayerArrow(roleTurnPlayer);

		GameField.highlightPlayerField(null);// dehighlight
		UI.getTabGame().getFieldSceneOverlay().getGameLog()
				.addEntry(new LogEventAdvanceTurn(roleTurnPlayer, turnCount));
		if (roleTurnPlayer == game.getPlayerRole()) WindowController.requestAttention();
	}

	public void setStartingPlayer(Game.GamePlayerRole rolePlayerFirst) {
		// Ignored once the first turn has begun, so the starting player cannot be changed
		// mid-game.
		if (turnCount != 0) return;
		roleTurnPlayer = rolePlayerFirst;
		if (Game.getCurrentGame().isActiveGame()) {
			Game.getCurrentGame().getRoom().getTurnPlayerRoleIdProperty().set(roleTurnPlayer.getId());
		}
		UI.getTabGame().getFieldSceneOverlay().getGameControls().setActiveTurnPlayerArrow(rolePlayerFirst);
	}

	public void initFirstTurn() {
		if (turnCount != 0) return;
		turnCount = 1;
		if (Game.getCurrentGame().isActiveGame()) {
			Game.getCurrentGame().getRoom().getTurnCountProperty().set(turnCount);
		}
		UI.getTabGame().getFieldSceneOverlay().getGameControls().setTurnCountNum(1);
		GameField.highlightPlayerField(null);
		// Jumps straight to phase index 1 and starts it. Unlike advanceNextPhaseStart, this adds
		// no log entry or phase animation.
		phaseList.setPhaseId(1);
		phaseList.getCurrentPhase().internalOnStart();
	}

	public void skipFirstTurnAttackPhase() {
		if (turnCount != 1) return;
		phaseList.getCurrentPhase().internalOnEnd();
		// Ends the current phase and moves to the index just before the last phase, bypassing the
		// phases in between. It does this only on turn 1.
		phaseList.setPhaseId(phaseList.getLastPhaseIndex() - 1);
	}

	public void forceEndTurn() {
		phaseList.setPhaseId(phaseList.getLastPhaseIndex() - 1);
		phaseList.getCurrentPhase().setShouldForceCallNextEffects(false);
		// Set before advancePhase so the next advanceNextPhaseStart can detect the forced end;
		// that method clears it again after starting the phase.
		isTurnTerminated = true;
		advancePhase();
		phaseList.getCurrentPhase().setShouldForceCallNextEffects(false);// can still be set to true
	}

	public boolean isTurnTerminated() {
		return isTurnTerminated;
	}

	public PhaseList getPhaseList() {
		return phaseList;
	}

	public EffectProcessing getEffectProcessor() {
		return processEffects;
	}

	public RuleProcessing getRuleProcessor() {
		return processRules;
	}

	public void setRetireAsUsed() {
		wasRetireUsed = true;
		UI.getTabGame().getFieldSceneOverlay().getGameControls().getButtonRetire().setDisable(true);
	}

	public boolean wasRetireUsed() {
		return wasRetireUsed;
	}

	public void setIsGuardStep(boolean set) {
		isGuardStep = set;
	}

	public boolean isGuardStep() {
		return isGuardStep;
	}

	public void incrementTurnPlayerRefreshesCount() {
		countTurnPlayerRefreshes++;
	}

	public int getTurnPlayerRefreshesCount() {
		return countTurnPlayerRefreshes;
	}

	/**
	 * @return turn count
	 */
	public int getTurnCount() {
		return turnCount;
	}

	/**
	 * Turn player ID can be with respect to game perspective, not the current game
	 * field.
	 *
	 * @return turn player ID
	 */
	public Game.GamePlayerRole getTurnPlayer() {
		return roleTurnPlayer;
	}

	public Game.GamePlayerRole getTurnPlayerOpponent() {
		return Game.GamePlayerRole.getOpponentRole(roleTurnPlayer);
	}

	public boolean isOwnTurn() {
		return roleTurnPlayer == Game.getCurrentGame().getPlayerRole();
	}

	@Override
	public void dispose() {
		phaseList.dispose();
		processEffects.dispose();
		processRules.dispose();
		ruleChecksHost.dispose();
		ruleChecksGuest.dispose();
	}
}
