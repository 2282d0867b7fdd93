/*
 * Cost choice for guarding: it passes the guard hint text and true to the parent constructor,
 * applies the forced skip setting, then decides in addWindow whether to show the window or answer
 * it at once.
 */
package open.batoru.core.gameplay.actions;

import java.util.List;

import open.batoru.core.Game;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowChoiceCost;
import open.batoru.parsers.LanguageParser;

public class ActionManualChoiceCostGuard extends ActionManualChoiceCost{

    public ActionManualChoiceCostGuard(List<AbilityCostList> dataCostLists, boolean shouldDisableGuardSkip) {
        super(LanguageParser.getString("ABILITY_TARGET_HINT_GUARD"), dataCostLists, true);
        forceDisableSkip(shouldDisableGuardSkip);
    }

    @Override
    final void addWindow(OverlayWindowChoiceCost window) {
        // Because && binds before ||, the window is shown if payable lists exist and there is more
        // than one, or if the single list's data array does not have exactly one element and skip
        // is not disabled. Example: one payable list whose data array has one element skips
        // display and passes that list's index to the handler; no payable lists pass -1.
        if((!window.getDataPayableCostLists().isEmpty()
                && (window.getDataPayableCostLists().size() != 1
                        || dataCostLists.get(window.getDataPayableCostLists().getFirst()).getDataArray().size() != 1
                        && !shouldDisableSkip))
                // The window is always shown with a fake receiver
                || Game.getCurrentGame().getFakeReceiver() != null){
            OverlayWindow.display(window);
        }else{
            window.getOnCostChosenHandler().handle(window.getDataPayableCostLists().size() == 1 ? window.getDataPayableCostLists().getFirst() : -1);
        }
    }
}
