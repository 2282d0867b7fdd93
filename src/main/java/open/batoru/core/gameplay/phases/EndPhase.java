/*
 * Discards the turn player's hand down to six cards when it holds more, then expires the effects
 * lasting until the end of the turn as the phase ends.
 */
package open.batoru.core.gameplay.phases;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.actions.ActionDiscard;
import open.batoru.core.gameplay.actions.ActionManualDiscard;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.ability.AbilityConst;
import open.batoru.ui.UI;

/**
 * End phase: the turn player discards down to six cards in hand; the effects lasting until the end of the turn end
 * with it.
 */
public class EndPhase extends Phase
{
    private static final int MAX_HAND_SIZE = 6;

    EndPhase(GamePhase id)
    {
        super(id);
    }

    @Override
    void onStart()
    {
        int excess = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getTurnPlayer())
                .getHand().getTotalCards() - MAX_HAND_SIZE;
        // With six cards or fewer nothing is queued, so Phase.internalOnStart ends the phase at
        // once; with nine cards, excess is 3.
        if (excess <= 0)
            return;
        GameAction<CardIndex> actionDiscard;
        // The choosing player must pick exactly the excess (minimum and maximum both equal it)
        // from their own hand.
        if (PlayerControl.isChoosingPlayer(getTurnPlayer()))
            actionDiscard = new ActionManualDiscard(excess, excess, AbilityConst.ChoiceLogic.DEFAULT,
                    new TargetFilter(TargetFilter.TargetHint.DISCARD, getTurnPlayer()).own().fromHand(), null);
        else
            actionDiscard = new ActionDiscard();
        // Set before queueing so the phase ends only after this discard completes.
        endAfter(actionDiscard);
        queueAction(actionDiscard);
    }

    @Override
    void onEnd()
    {
        Game.getCurrentGame().getChronoScheduler().expireOnTurnEnd();
    }
}
