package open.batoru.game.overlay.window;

import java.util.List;

/**
 * A window in which the player picks one of several listed abilities; the pick is given to the
 * handler as its index in the list (-1 to skip).
 */
public abstract class OverlayWindowChoiceEffect extends OverlayWindow {

    /**
     * Receives the index of the chosen ability.
     */
    @FunctionalInterface
    public interface OnAbilityChosenHandler {
        void handle(Integer arrayId);
    }

    private OnAbilityChosenHandler handlerAbilityChosen;

    public OverlayWindowChoiceEffect(String title, String description) {
        super(title, description);
    }

    public void setOnAbilityChosen(OnAbilityChosenHandler handler) {
        handlerAbilityChosen = handler;
    }

    protected OnAbilityChosenHandler getOnAbilityChosenHandler() {
        return handlerAbilityChosen;
    }

    @Override
    public void forceFakeChoice(List<String> choices) {
        if (handlerAbilityChosen != null) handlerAbilityChosen.handle(Integer.parseInt(choices.getFirst()));
    }
}
