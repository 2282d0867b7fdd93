package open.batoru.game.overlay.log.events;

import open.batoru.core.Game;
import open.batoru.data.ability.Ability;
import open.batoru.game.overlay.log.LogEntry;

/**
 * Something that happened in a game and is shown in the game log. The event may be created on any
 * thread; its {@link LogEntry} is created on the JavaFX thread when the event is added to the log.
 * It can be disabled (e.g. when an override replaced the action) before or after that.
 */
public abstract class LogEvent {

    private LogEntry entry;
    private boolean isDisabled;
    private Ability sourceAbilityRC;

    /**
     * @return a new entry showing this event (JavaFX thread)
     */
    protected abstract LogEntry createEntry();

    /**
     * @return the entry of this event, created at the first call (JavaFX thread)
     */
    public final LogEntry getEntry() {
        if (entry == null) {
            entry = createEntry();
            applyState();
        }
        return entry;
    }

    public final boolean hasEntry() {
        return entry != null;
    }

    /**
     * Marks the event as not having happened, e.g. because an ability replaced it.
     *
     * @param sourceAbilityRC the ability that prevented it, or null
     */
    public void disable(Ability sourceAbilityRC) {
        isDisabled = true;
        this.sourceAbilityRC = sourceAbilityRC;
        applyState();
    }

    public void disable() {
        disable(null);
    }

    private void applyState() {
        if (entry != null && isDisabled) entry.disable(sourceAbilityRC);
    }

    /**
     * @return true if the given player is the player of this client
     */
    protected static boolean isOwn(Game.GamePlayerRole rolePlayer) {
        return rolePlayer == Game.getCurrentGame().getPlayerRole();
    }
}
