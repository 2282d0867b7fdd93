/*
 * Shows a mode-choice window for an ability, bounded by minimum and maximum picks, a disabled-mode
 * bitmask, an optional repeat tracker and an optional cost list. Confirming locks the window and
 * player control, then sends a PLCH attempt with the picked modes, followed by the tracker's
 * repeat data when a tracker is present. The reply matching this action's order id unlocks
 * control, records the picked modes, closes the window and completes the action.
 */
package open.batoru.core.gameplay.actions;

import java.net.UnknownHostException;

import javafx.event.ActionEvent;

import open.batoru.Log;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.gameplay.GameAction;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.ModalAbility;
import open.batoru.data.ability.ModalChoiceRepeatTracker;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowChoiceMode;
import open.batoru.networking.PacketParser;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.connection.GameSendActionAttempt;

public class ActionManualChoiceMode extends GameAction<Integer>{
    private final int minPicks;
    private final int maxPicks;
    /**
     * The ModalAbility constructor never sets this, so it stays 0 there; the other constructor
     * leaves sourceCostList null.
     */
    private int bitsDisabled;
    private final Ability sourceAbility;
    private final ModalChoiceRepeatTracker repeatChoiceTracker;
    private AbilityCostList sourceCostList;
    
    public ActionManualChoiceMode(int minPicks, int maxPicks, Ability sourceAbility, int bitsDisabled, ModalChoiceRepeatTracker repeatChoiceTracker){
        this.minPicks = minPicks;
        this.maxPicks = maxPicks;
        this.bitsDisabled = bitsDisabled;
        this.sourceAbility = sourceAbility;
        this.repeatChoiceTracker = repeatChoiceTracker;
    }
    
    /**
     * The pick limits are read once, at construction, from the ability's current values.
     */
    public ActionManualChoiceMode(ModalAbility sourceAbility, AbilityCostList sourceCostList){
        minPicks = sourceAbility.getModeChoiceMinPicks().getValue();
        maxPicks = sourceAbility.getModeChoiceMaxPicks().getValue();
        this.sourceAbility = sourceAbility;
        this.repeatChoiceTracker = sourceAbility.getModalChoiceRepeatTracker();
        this.sourceCostList = sourceCostList;
    }
    
    @Override
    protected void dispatch() {
        final OverlayWindowChoiceMode window = new OverlayWindowChoiceMode(minPicks, maxPicks, sourceAbility, bitsDisabled, repeatChoiceTracker, sourceCostList);
        window.getConfirmButton().setOnAction((ActionEvent t) -> {
            window.setLocked(true);
            Game.getCurrentGame().getPlayerControl().setLocked(true);
            
            // The picked modes value is written in decimal, and the repeat data is appended right
            // after it with no separator.
            String packetData = String.valueOf(window.getPickedModes());
            if(repeatChoiceTracker != null){
                packetData += repeatChoiceTracker.exportChoiceRepeatsData();
            }
            
            try {
                final GameSendActionAttempt attempt = new GameSendActionAttempt("PLCH", this, packetData);
                Player.getNetworkFrame().getGameReceiver().setPacketRedirect(attempt, RedirectedReceiver.RedirectValidator.ofGameAction(getOrderId()), (PacketParser pp) -> {
                    Game.getCurrentGame().getPlayerControl().setLocked(false);

                    // Picked modes are read from the window again when the reply arrives, not from
                    // the packet that was sent.
                    getDataTable().add(window.getPickedModes());
                    OverlayWindow.close(window);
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
