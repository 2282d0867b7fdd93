/*
 * Logs the start of a turn as the localized turn label, the turn number, a dash and the turn
 * player's name.
 */
package open.batoru.game.overlay.log.events;

import open.batoru.core.Game;
import open.batoru.game.overlay.log.LogEntry;
import open.batoru.game.overlay.log.LogEntryMessage;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

/**
 * A new turn started.
 */
public class LogEventAdvanceTurn extends LogEvent {

    private final Game.GamePlayerRole roleTurnPlayer;
    private final int turnCount;

    public LogEventAdvanceTurn(Game.GamePlayerRole roleTurnPlayer, int turnCount) {
        this.roleTurnPlayer = roleTurnPlayer;
        this.turnCount = turnCount;
    }

    @Override
    protected LogEntry createEntry() {
        // Only the role and count are stored, so the player's side and name are looked up when the
        // entry is created, not when the event is.
        return new LogEntryMessage(isOwn(roleTurnPlayer), null, false, LanguageParser.getString("UI_GAME_LOG_TURN") + " " + turnCount
                + " \u2014 " + UI.getTabGame().getPlayerName(roleTurnPlayer), null);
    }
}
