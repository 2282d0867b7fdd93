/*
 * Logs a player's choice as the localized choice label followed by the option text, colored by the
 * chooser's side.
 */
package open.batoru.game.overlay.log.events;

import open.batoru.core.Game;
import open.batoru.game.overlay.log.LogEntry;
import open.batoru.game.overlay.log.LogEntryMessage;
import open.batoru.parsers.LanguageParser;

/**
 * A player chose one of the options offered by an ability.
 */
public class LogEventPlayerChoiceOption extends LogEvent {

    private final Game.GamePlayerRole rolePlayer;
    private final String option;

    public LogEventPlayerChoiceOption(Game.GamePlayerRole rolePlayer, String option) {
        this.rolePlayer = rolePlayer;
        this.option = option;
    }

    @Override
    protected LogEntry createEntry() {
        // The option string is shown exactly as given, and the side is decided only when the entry
        // is built.
        return new LogEntryMessage(isOwn(rolePlayer), null, false, LanguageParser.getString("UI_GAME_LOG_CHOICE") + ": " + option, null);
    }
}
