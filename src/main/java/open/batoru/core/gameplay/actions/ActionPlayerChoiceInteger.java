package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.networking.PacketParser;

/**
 * The other player's side of a choice of numbers (an option, a cost, a mode, an ability, amounts...):
 * completes with the numbers the choosing player sent.
 */
public class ActionPlayerChoiceInteger extends ActionPlayerChoice<Integer> {

    @Override
    void onChoiceReceived(PacketParser packet) {
        for (int i = 1; i < packet.getDataArgsNum(); i++)
            getDataTable().add(Integer.parseInt(packet.getDataArgument(i)));
    }

    /**
     * The choosing player's side: sends the numbers chosen in a window (locked meanwhile by the caller); the echo
     * closes the window and completes the action with them.
     */
    void sendWindowChoice(OverlayWindow window, String... data) {
        Game.getCurrentGame().getPlayerControl().setLocked(true);
        sendChoice(this, "PLCH", packet -> {
            Game.getCurrentGame().getPlayerControl().setLocked(false);
            OverlayWindow.close(window);
            onChoiceReceived(packet);
            setAsCompleted();
        }, data);
    }
}
