/*
 * Defines a white assist LRIG whose action ability is paid with one colourless ENER, draws one
 * card, and is limited to one use per turn.
 */
package open.batoru.data.cards;

import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.cost.EnerCost;

/**
 * Lumi, Little Helper: assist LRIG with an action ability.
 */
public class OB01_005 extends Card {

    public OB01_005() {
        super("OB01-005", "Lumi, Little Helper", CardType.LRIG_ASSIST);
        setColor(CardColor.WHITE);
        setLevel(1);
        setLimit(1);
        // X is colourless ENER, the same character that a cost reduction deletes when a cost lacks
        // the reduced colour.
        setCost("X");
        setLRIGType(CardLRIGType.LUMI);
        setLRIGTeam(CardLRIGTeam.DAWN_CHOIR);
        setDescription("@A %X: Draw one card. ((Use this ability only once per turn.))");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        return new IndexedInstance(cardId) {
            {
                // setUseLimit is called on the ability that registerActionAbility returns;
                // EnerCost("X") is the %X in the text.
                registerActionAbility(new EnerCost("X"), () -> draw(1)).setUseLimit(AbilityConst.UseLimit.TURN, 1);
            }
        };
    }
}
