package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.EventCrush;
import open.batoru.data.ability.events.GameEvent;

/**
 * Deals damage to a player: the top card of their life cloth is crushed and its Life Burst offered. A player
 * damaged with no life cloth left loses the game. Damage prevention effects override the damage event.
 */
public class ActionDamage extends ActionCrush {

    public ActionDamage(Game.GamePlayerRole rolePlayer) {
        super(rolePlayer, AbilityConst.LifeBurst.ACTIVATE);
    }

    @Override
    protected void dispatch() {
        if (getCardIndex() == null && getField(rolePlayer).getLifeClothZone().getTotalCards() == 0) {
            GameEvent event = new GameEvent(GameConst.GameEventId.DAMAGE, null, getSourceCardIndex(), getSourceAbility(), getSourceCost());
            event.setAtOnce(this);
            if (applyActiveOverrideActions(rolePlayer, event)) return;
            completeEmpty();
            Game.getCurrentGame().getActionQueue().addAction(new ActionGameEnd(Game.GamePlayerRole.getOpponentRole(rolePlayer), false));
            return;
        }
        super.dispatch();
    }

    @Override
    GameEvent[] getEvents() {
        return new GameEvent[]{new GameEvent(GameConst.GameEventId.DAMAGE, getCardIndex(), getSourceCardIndex(), getSourceAbility(),
                getSourceCost()), new EventCrush(getCardIndex(), getSourceCardIndex(), getSourceAbility(), getSourceCost())};
    }
}
