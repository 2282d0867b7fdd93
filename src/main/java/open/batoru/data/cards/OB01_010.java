/*
 * Defines a white level 2 Feather SIGNI. Its auto ability, set on the ATTACK event, passes the
 * attacker as caller and gives it +2000 until end of turn. The condition limits this to the
 * owner's SIGNI. Its life burst lowers a chosen opposing SIGNI by 5000 for the turn.
 */
package open.batoru.data.cards;

import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.ability.AbilityCondition;

/**
 * Feather Lancer: level 2 SIGNI with an auto ability and a life burst.
 */
public class OB01_010 extends Card {

    public OB01_010() {
        super("OB01-010", "Feather Lancer", CardType.SIGNI);
        setColor(CardColor.WHITE);
        setLevel(2);
        setPower(7000);
        setSIGNIClass(CardSIGNIClassFamily.WILDSONG, CardSIGNIClass.FEATHER);
        setDescription("@U: When one of your SIGNI attacks, that SIGNI gets +2000 power until end of turn.\n~#: Until end of turn, target SIGNI on your opponent's field gets --5000 power.@@");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        // The condition gives OK only when the caller is owned by this card's player and its
        // location is a SIGNI zone; an attack by the opponent's cards, or by a card outside a
        // SIGNI zone, gives BAD.
        return new IndexedInstance(cardId) {
            {
                // When one of your SIGNI attacks (the attack event's caller is the attacker)
                registerAutoAbility(GameConst.GameEventId.ATTACK, caller -> gainPower(caller, 2000, ChronoDuration.turnEnd()))
                        .setCondition(caller -> isOwnCard(caller) && GameConst.CardLocation.isSIGNI(caller.getLocation()) ? AbilityCondition.ConditionState.OK : AbilityCondition.ConditionState.BAD);
                // The amount is negative, so a 7000-power SIGNI picked here drops to 2000 until
                // end of turn.
                registerLifeBurstAbility(() ->
                        gainPower(playerTargetCard(new TargetFilter().ownedBy(getOpponent()).SIGNI()).get(), -5000, ChronoDuration.turnEnd()));
            }
        };
    }
}
