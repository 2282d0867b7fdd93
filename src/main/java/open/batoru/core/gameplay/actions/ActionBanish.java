package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game._3d.Card3D;

/**
 * Banishes a SIGNI: it leaves the field for its owner's ener zone (a resona for the LRIG trash),
 * firing the banish event that override effects may replace.
 */
public class ActionBanish extends ActionPutInEner {

    public ActionBanish(CardIndex cardIndex) {
        super(cardIndex);
    }

    @Override
    boolean isActionBlocked() {
        return !GameConst.CardLocation.isSIGNI(getCardIndex().getLocation()) || !Card3D.isFaceUpOnField(getCardIndex().getSourceCard3D()) ||
                isCardBlocked(this, getCardIndex(), CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_BANISHED);
    }

    @Override
    AbilityConst.ActionDescription getHint() {
        return TargetFilter.TargetHint.BANISH;
    }

    @Override
    GameEvent[] getEvents() {
        return new GameEvent[]{new GameEvent(GameConst.GameEventId.BANISH, getCardIndex(), getSourceCardIndex(),
                getSourceAbility(), getSourceCost())};
    }
}
