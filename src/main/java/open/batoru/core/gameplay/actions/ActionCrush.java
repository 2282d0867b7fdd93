package open.batoru.core.gameplay.actions;

import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.LifeBurstAbility;
import open.batoru.data.ability.events.EventCrush;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.Zone;

/**
 * Crushes the top card of a player's life cloth: it is shown and goes to the ener zone, and the crush event
 * lets its Life Burst trigger ({@link AbilityConst.LifeBurst#IGNORE}: not the Life Bursts it only gained).
 * Completes with the crushed card.
 */
public class ActionCrush extends ActionMoveCard {
    private final AbilityConst.LifeBurst lifeBurst;

    public ActionCrush(Game.GamePlayerRole rolePlayer, AbilityConst.LifeBurst lifeBurst) {
        this.rolePlayer = rolePlayer;
        this.location = GameConst.CardLocation.LIFE_CLOTH;
        this.lifeBurst = lifeBurst;
    }

    @Override
    protected void dispatch() {
        if (!prepareCard(true)) return;
        if (getCardIndex().getLocation() != GameConst.CardLocation.LIFE_CLOTH || isMoveBlocked(GameConst.CardLocation.ENER)) {
            completeEmpty();
            return;
        }
        if (lifeBurst == AbilityConst.LifeBurst.IGNORE && getCardIndex().getIndexedInstance() != null) {
            List<Ability> listGained = getCardIndex().getIndexedInstance().getAbilityList().stream().filter(ability ->
                    ability instanceof LifeBurstAbility && ability.getSourceAttachAbility() != null && !ability.isDisabled()).toList();
            listGained.forEach(Ability::disable);
            setOnActionCompleted(() -> listGained.forEach(Ability::enable));
        }
        if (fireMoveEvents(GameConst.CardLocation.ENER, AbilityConst.ActionHint.CRUSH, true, getEvents())) return;
        addCardIndexData();
        playMove(getField(rolePlayer).getEnerZone(), Zone.ZonePosition.TOP, null);
    }

    GameEvent[] getEvents() {
        return new GameEvent[]{new EventCrush(getCardIndex(), getSourceCardIndex(), getSourceAbility(), getSourceCost())};
    }
}
