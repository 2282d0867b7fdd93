package open.batoru.data.cards;

import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.Card;
import open.batoru.data.CardConst.*;
import open.batoru.data.ability.cost.CoinCost;

/**
 * Aria, Grand Chorus: level 3 LRIG with an enter ability and an action ability paid with a coin.
 */
public class OB01_004 extends Card {

    public OB01_004() {
        super("OB01-004", "Aria, Grand Chorus", CardType.LRIG);
        setColor(CardColor.WHITE);
        setLevel(3);
        setLimit(7);
        setCost("WWW");
        setCoins(1);
        setLRIGType(CardLRIGType.ARIA);
        setLRIGTeam(CardLRIGTeam.DAWN_CHOIR);
        setDescription("@E: Draw one card.\n@A #C: Until end of turn, target SIGNI on your field gets +3000 power.");
    }

    @Override
    protected IndexedInstance newIndexedInstance(int cardId) {
        return new IndexedInstance(cardId) {
            {
                registerEnterAbility(() -> draw(1));
                // Coin: target SIGNI on your field gets +3000 power until end of turn
                registerActionAbility(new CoinCost(1), () ->
                        gainPower(playerTargetCard(new TargetFilter().own().SIGNI()).get(), 3000, ChronoDuration.turnEnd()));
            }
        };
    }
}
