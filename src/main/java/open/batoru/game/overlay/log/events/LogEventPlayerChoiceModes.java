/*
 * Builds the text of the chosen modes once, at construction, from a bit mask and the repeat
 * counts. The entry then shows that text after the localized choice label, colored by the
 * chooser's side.
 */
package open.batoru.game.overlay.log.events;

import java.util.StringJoiner;

import open.batoru.core.Game;
import open.batoru.data.ability.ModalChoiceRepeatTracker;
import open.batoru.game.overlay.log.LogEntry;
import open.batoru.game.overlay.log.LogEntryMessage;
import open.batoru.parsers.LanguageParser;

/**
 * A player chose the modes of a modal ability; each chosen mode is shown as its number (from 1), once per repeat.
 */
public class LogEventPlayerChoiceModes extends LogEvent {

    private final Game.GamePlayerRole rolePlayer;
    private final String modes;

    public LogEventPlayerChoiceModes(Game.GamePlayerRole rolePlayer, int bitsModes, ModalChoiceRepeatTracker choiceRepeatTracker) {
        this.rolePlayer = rolePlayer;
        StringJoiner joiner = new StringJoiner(", ");
        // Scans all 32 bits from the lowest; a set bit n means mode n+1, written repeats+1 times,
        // or once when there is no tracker. Example: bits 0b101, with the tracker reporting 1
        // repeat for index 2, gives "1, 3, 3".
        for (int mode = 0; mode < Integer.SIZE; mode++) {
            if ((bitsModes & (1 << mode)) == 0) continue;
            int repeats = choiceRepeatTracker == null ? 0 : choiceRepeatTracker.getChoiceRepeats(mode);
            for (int i = 0; i <= repeats; i++) joiner.add(String.valueOf(mode + 1));
        }
        this.modes = joiner.toString();
    }

    @Override
    protected LogEntry createEntry() {
        return new LogEntryMessage(isOwn(rolePlayer), null, false, LanguageParser.getString("UI_GAME_LOG_CHOICE") + ": " + modes, null);
    }
}
