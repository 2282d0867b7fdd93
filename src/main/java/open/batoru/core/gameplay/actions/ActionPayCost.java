package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.callback.CallbackGameAction;
import open.batoru.core.gameplay.callback.CallbackThread;
import open.batoru.core.gameplay.callback.CostCallbackThread;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.CheckZoneAbility;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.events.GameEvent;

/**
 * Pays a cost list on its own callback thread, whose cost actions are nested in this action. With a source
 * event, it is the activation of its source ability: the extra costs (reduction, bet, additional, encore, modes)
 * are paid too, and the ability's resolution is queued.
 */
public class ActionPayCost extends CallbackGameAction<Integer> {
    private static boolean isPayingCosts;

    private final AbilityCostList costList;
    private final GameEvent sourceEvent;

    public ActionPayCost(AbilityCostList costList) {
        this(costList, null);
    }

    public ActionPayCost(AbilityCostList costList, GameEvent sourceEvent) {
        this.costList = costList;
        this.sourceEvent = sourceEvent;
    }

    /**
     * @return True when a cost choice action ended with a cost chosen to pay.
     */
    public static boolean isCostActionSuccessful(GameAction<Integer> action) {
        return action.isSuccessful() && action.getDataTable().get() >= 0;
    }

    /**
     * Ends the cost payment state, once the cost callback thread has paid.
     */
    public static void resetIsPayingCostsState() {
        isPayingCosts = false;
    }

    @Override
    protected void dispatch() {
        isPayingCosts = true;
        AbilityCost.setCallbackAction(this);
        if (sourceEvent != null && getSourceAbility() != null) getSourceAbility().setLastCostCallbackAction(this);
        CostCallbackThread threadCost = new CostCallbackThread(this, costList, sourceEvent);
        // A spell or ARTS being used chooses its targets before its costs are paid
        startCallbackThread(new CallbackThread(this) {
            @Override
            public void run() {
                if (sourceEvent != null && getSourceAbility() instanceof CheckZoneAbility ability) ability.onActivatedPreTarget();
                threadCost.run();
            }
        });
    }

    /**
     * Pays the costs at once, for an action that isn't an effect (a grow, a key): the cost actions nest in the
     * calling action, and the handler runs once they are paid.
     */
    void payFor(Runnable onPaid) {
        setOnActionCompleted(onPaid);
        dispatch();
    }

    @Override
    public void resumeHaltedCallback() {
        getDataTable().add(costList == null || costList.getDataArray().isEmpty() || costList.isPaid() ? 1 : null);
        super.resumeHaltedCallback();
    }
}
