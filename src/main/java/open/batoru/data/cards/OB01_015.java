/*
 * Defines a white level 3 Clockwork SIGNI of 10000 power. Its auto ability is set on the ATTACK
 * event and draws a card when this SIGNI is the attacker. Its life burst banishes an opposing
 * SIGNI of level 2 or lower, chosen by the player.
 */
package open.batoru.data.cards;

import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.ability.AbilityCondition;

/**
 * Clockwork Colossus: level 3 SIGNI with an auto ability and a life burst.
 */
public class OB01_015 extends Card {

    public OB01_015() {
        super("OB01-015", "Clockwork Colossus", CardType.SIGNI);
        setColor(CardColor.WHITE);
        setLevel(3);
        setPower(10000);
        setSIGNIClass(CardSIGNIClassFamily.GEARBORN, CardSIGNIClass.CLOCKWORK);
        setDescription("@U: When this SIGNI attacks, draw one card.\n~#: Banish target level 2 or lower SIGNI on your opponent's field.@@");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        // The condition compares the event's caller with getCardIndex(), so only this SIGNI's own
        // attacks give OK; the effect ignores the caller and simply draws one card.
        return new IndexedInstance(cardId) {
            {
                // When this SIGNI attacks (the attack event's caller is the attacker)
                registerAutoAbility(GameConst.GameEventId.ATTACK, () -> draw(1))
                        .setCondition(caller -> caller == getCardIndex() ? AbilityCondition.ConditionState.OK : AbilityCondition.ConditionState.BAD);
                // Uses the same filter as the Radiant Refrain ARTS: opposing SIGNI whose
                // getValue() level is at most 2.
                registerLifeBurstAbility(() -> banish(playerTargetCard(new TargetFilter().ownedBy(getOpponent()).SIGNI()
                        .custom(cardIndex -> cardIndex.getIndexedInstance().getLevel().getValue() <= 2)).get()));
            }
        };
    }
}
