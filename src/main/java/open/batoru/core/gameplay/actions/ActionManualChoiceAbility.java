/*
 * Shows a window listing abilities and waits for the player to pick one, or to skip when skipping
 * is allowed. On a pick, the window and player control are locked, a PLCH attempt carrying the
 * chosen array id is sent, and a redirect waits for the reply matching this action's order id. The
 * reply unlocks control, closes the window, records the id and completes the action.
 */
package open.batoru.core.gameplay.actions;

import java.net.UnknownHostException;
import java.util.List;

import open.batoru.Log;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.gameplay.GameAction;
import open.batoru.data.ability.Ability;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowEffectUseOverride;
import open.batoru.networking.PacketParser;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.connection.GameSendActionAttempt;

public class ActionManualChoiceAbility extends GameAction<Integer>{
    /**
     * The chosen value when the ability choice is skipped
     */
    public static final int ABILITY_CHOICE_SKIPPED = -1;
    
    private final List<Ability> listAbilities;
    private final boolean allowSkip;
    
    public ActionManualChoiceAbility(List<Ability> listAbilities, boolean allowSkip){
        this.listAbilities = listAbilities;
        this.allowSkip = allowSkip;
        
    }
    
    @Override
    protected void dispatch() {
        final OverlayWindowEffectUseOverride window = new OverlayWindowEffectUseOverride(listAbilities, allowSkip);
        window.setOnAbilityChosen((Integer arrayId) -> {
            // Locking both the window and player control keeps a second choice from being sent
            // while the reply is pending.
            window.setLocked(true);
            Game.getCurrentGame().getPlayerControl().setLocked(true);
            
            try {
                final GameSendActionAttempt attempt = new GameSendActionAttempt("PLCH", this, String.valueOf(arrayId));
                // The redirect is set before send, and its handler is the only path that unlocks
                // control and completes the action.
                Player.getNetworkFrame().getGameReceiver().setPacketRedirect(attempt, RedirectedReceiver.RedirectValidator.ofGameAction(getOrderId()), (PacketParser pp) -> {
                    Game.getCurrentGame().getPlayerControl().setLocked(false);
                    
                    OverlayWindow.close(window);
                    getDataTable().add(arrayId);
                    setAsCompleted();
                });
                attempt.send();
            } catch (UnknownHostException ex) {
                Log.printMessage(ex);
            }
        });
        OverlayWindow.display(window);
    }
}
