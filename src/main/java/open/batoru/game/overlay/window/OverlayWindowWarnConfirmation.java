package open.batoru.game.overlay.window;

import java.util.function.Consumer;

import javafx.scene.control.Button;

import open.batoru.game.overlay.OverlayConst;

/**
 * Asks the player to confirm something with a warning: continue or cancel.
 */
public class OverlayWindowWarnConfirmation extends OverlayWindow {

    private final Button buttonCancel = createButton(OverlayConst.BUTTON_TEXT_CANCEL);

    public OverlayWindowWarnConfirmation(String description) {
        super(null, "\u26a0 " + description);
        getConfirmButton().setText(OverlayConst.BUTTON_TEXT_CONTINUE);
        addButton(buttonCancel);
    }

    /**
     * @param handler receives true when the player continues, false when they cancel
     */
    public void setOnConfirm(Consumer<Boolean> handler) {
        getConfirmButton().setOnAction(e -> handler.accept(true));
        buttonCancel.setOnAction(e -> handler.accept(false));
    }
}
