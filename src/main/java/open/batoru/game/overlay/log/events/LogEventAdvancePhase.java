/*
 * Logs a phase change as an arrow followed by the localized phase name, colored by whose turn it
 * is.
 */
package open.batoru.game.overlay.log.events;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game.overlay.log.LogEntry;
import open.batoru.game.overlay.log.LogEntryMessage;
import open.batoru.parsers.LanguageParser;

/**
 * The turn player went to the next phase.
 */
public class LogEventAdvancePhase extends LogEvent {

    private final GameConst.GamePhase phase;
    private final boolean isOwn;

    public LogEventAdvancePhase(GameConst.GamePhase phase) {
        this.phase = phase;
        // Whose turn it is gets read when the phase advances, not later when the entry is built.
        this.isOwn = Game.getCurrentGame().getGameRules().isOwnTurn();
    }

    @Override
    protected LogEntry createEntry() {
        // The language key comes from the enum constant name, so every GamePhase needs a matching
        // UI_GAME_PHASE_ string.
        return new LogEntryMessage(isOwn, null, false, "\u25b8 " + LanguageParser.getString("UI_GAME_PHASE_" + phase.name()), null);
    }
}
