/*
 * Asks the local player to choose one of several ability cost lists and reports the chosen id as
 * the action's result. Dispatch builds a cost window; if the choice is optional and nothing is
 * payable, it sends -1 at once. Otherwise the window's callback locks input, sends the chosen id
 * over the network and waits for the redirected reply before recording the id and completing. A
 * mandatory choice with at most one payable option is answered automatically without showing the
 * window.
 */
package open.batoru.core.gameplay.actions;

import java.net.UnknownHostException;
import java.util.List;

import open.batoru.Log;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.gameplay.GameAction;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowChoiceCost;
import open.batoru.networking.PacketParser;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.connection.GameSendActionAttempt;
import open.batoru.parsers.LanguageParser;

public class ActionManualChoiceCost extends GameAction<Integer>{
    private final String title;
    protected final List<AbilityCostList> dataCostLists;
    private final boolean isMandatory;
    /**
     * Set only through forceDisableSkip, which returns this so it can be chained after
     * construction and before dispatch.
     */
    protected boolean shouldDisableSkip;

    public ActionManualChoiceCost(List<AbilityCostList> dataCostLists){
        this(dataCostLists, false);
    }
    
    public ActionManualChoiceCost(List<AbilityCostList> dataCostLists, boolean isMandatory){
        this(LanguageParser.getString("UI_GAME_WINDOW_COST_TITLE"), dataCostLists, isMandatory);
    }
    
    protected ActionManualChoiceCost(String title, List<AbilityCostList> dataCostLists, boolean isMandatory){
        this.title = title;
        this.dataCostLists = dataCostLists;
        this.isMandatory = isMandatory;
    }
    
    public final ActionManualChoiceCost forceDisableSkip(boolean shouldDisableSkip){
        this.shouldDisableSkip = shouldDisableSkip;
        return this;
    }

    @Override
    protected void dispatch() {
        final OverlayWindowChoiceCost window = new OverlayWindowChoiceCost(title, dataCostLists, isMandatory);
        // The confirm button is hidden only when at least one cost list is payable.
        if(shouldDisableSkip && !window.getDataPayableCostLists().isEmpty()){
            window.hideConfirmButton();
        }
        
        // An optional cost with nothing payable finishes without a choice
        if(!isMandatory && window.getDataPayableCostLists().isEmpty()){
            ActionPlayerChoice.sendChoice(this, "PLCH", pp -> setAsCompleted(), "-1");
            return;
        }
        window.setOnCostChosen((int costId) -> {
            // With a fake receiver, a skipped optional cost finishes without sending a choice
            if(Game.getCurrentGame().getFakeReceiver() != null && !isMandatory && costId == -1){
                OverlayWindow.close(window);
                setAsCompleted();
                return;
            }

            // Both locks stop further input while the choice is in flight; only player control is
            // unlocked in the reply handler, as the window is closed there.
            window.setLocked(true);
            Game.getCurrentGame().getPlayerControl().setLocked(true);

            try {
                final GameSendActionAttempt attempt = new GameSendActionAttempt("PLCH", this, String.valueOf(costId));
                // The redirect is registered before send so the reply matching this action's order
                // id reaches the handler below.
                Player.getNetworkFrame().getGameReceiver().setPacketRedirect(attempt, RedirectedReceiver.RedirectValidator.ofGameAction(getOrderId()), (PacketParser pp) -> {
                    Game.getCurrentGame().getPlayerControl().setLocked(false);

                    OverlayWindow.close(window);
                    // The chosen id becomes the action's result only once the reply arrives.
                    getDataTable().add(costId);
                    setAsCompleted();
                });
                attempt.send();
            } catch (UnknownHostException ex) {
                Log.printMessage(ex);
            }
        });
        
        addWindow(window);
    }

    void addWindow(OverlayWindowChoiceCost window) {
        // The window is shown for an optional choice with something payable, for two or more
        // payable options, or with a fake receiver.
        if(!(isMandatory || window.getDataPayableCostLists().isEmpty())
                || window.getDataPayableCostLists().size() >= 2
                // The window is always shown with a fake receiver
                || Game.getCurrentGame().getFakeReceiver() != null){
            OverlayWindow.display(window);
        }else{
            // For example, a mandatory choice whose only payable entry is 3 calls the handler with
            // 3; with no payable entry it passes -1.
            window.getOnCostChosenHandler().handle(window.getDataPayableCostLists().size() == 1 ? window.getDataPayableCostLists().getFirst() : -1);
        }
    }
}
