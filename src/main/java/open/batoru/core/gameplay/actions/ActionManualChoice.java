package open.batoru.core.gameplay.actions;

import java.util.Arrays;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameAction;
import open.batoru.data.ability.Ability;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowChoice;

/**
 * The choosing player's side of a choice about an ability: yes (1) or no (2), or one of the given options
 * (1 for the first...). The window shows the ability; the chosen value is sent to the server and taken when it
 * comes back.
 */
public class ActionManualChoice extends GameAction<Integer> {
    private final Ability ability;
    private final String title;
    private final String[] options;
    private boolean isLocked;

    public ActionManualChoice(Ability ability) {
        this(ability, (String) null);
    }

    public ActionManualChoice(Ability ability, String title) {
        this(ability, title, null);
    }

    public ActionManualChoice(Ability ability, String[] options) {
        this(ability, null, options);
    }

    ActionManualChoice(Ability ability, String title, String[] options) {
        this.ability = ability;
        this.title = title;
        this.options = options;
    }

    /**
     * Only lets the player answer no (what is offered can't be done).
     */
    public void lockOptions() {
        isLocked = true;
    }

    @Override
    protected void dispatch() {
        OverlayWindowChoice window = new OverlayWindowChoice(title, ability, options != null ? Arrays.asList(options) : null);
        if (isLocked) window.lockOptions();
        // Button 0 is the hidden confirm button: the others give their index
        for (int i = 1; i < window.getTotalButtons(); i++) {
            int value = i;
            window.getButton(i).setOnAction(e -> {
                window.setLocked(true);
                Game.getCurrentGame().getPlayerControl().setLocked(true);
                sendChoice(this, "PLCH", packet -> {
                    Game.getCurrentGame().getPlayerControl().setLocked(false);
                    OverlayWindow.close(window);
                    getDataTable().add(value);
                    setAsCompleted();
                }, String.valueOf(value));
            });
        }
        decorateWindow(window);
        OverlayWindow.display(window);
    }

    /**
     * Adds to the window before it shows (nothing here).
     */
    void decorateWindow(OverlayWindowChoice window) {
    }
}
