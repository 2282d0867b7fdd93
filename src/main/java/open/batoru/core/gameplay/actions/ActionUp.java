package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;

/**
 * Ups a downed SIGNI or LRIG on the field: it is turned upright again.
 */
public class ActionUp extends CardGameAction {
    private final CardIndex cardIndex;

    public ActionUp(CardIndex cardIndex) {
        this.cardIndex = cardIndex;
    }

    @Override
    protected void dispatch() {
        ActionDown.setDowned(this, cardIndex, false, CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_UPPED,
                GameConst.GameEventId.UP);
    }
}
