package open.batoru.core.gameplay.actions;

import java.util.ArrayList;
import java.util.List;

import open.batoru.Settings;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowEffectReorder;

/**
 * The choosing player's side of the order of their effects waiting to resolve together: how many places each
 * waiting effect moved, then 1 if the whole order was set at once (0 if only the next effect was chosen). The other
 * player takes it with an {@link ActionPlayerChoiceInteger}.
 */
public class ActionManualReorderEffects extends ActionPlayerChoiceInteger {

    @Override
    protected void dispatch() {
        OverlayWindowEffectReorder window = new OverlayWindowEffectReorder();
        window.getConfirmButton().setOnAction(e -> {
            window.lockControls(true);
            List<String> data = new ArrayList<>();
            window.getAbilityOrderDiffData().forEach(diff -> data.add(String.valueOf(diff)));
            data.add(Settings.INSTANCE.shouldReorderAtOnce() ? "1" : "0");
            sendWindowChoice(window, data.toArray(String[]::new));
        });
        OverlayWindow.display(window);
    }
}
