package open.batoru.data.ability.stock;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.ability.ConstantAbility;
import open.batoru.data.ability.modifiers.PlayerRuleCheckModifier;
import open.batoru.game.FieldZone;
import open.batoru.parsers.LanguageParser;

/**
 * Models Stock Player Ability: Hastalyk.
 * While a Hastalyk lies in a SIGNI zone, the player of that zone can't put SIGNI onto it.
 */
public final class StockPlayerAbilityHastalyk extends StockAbility
{
    /**
     * @param rolePlayerZone the player whose zone holds the Hastalyk.
     * @param fieldZone the zone holding the Hastalyk.
     */
    public StockPlayerAbilityHastalyk(final Game.GamePlayerRole rolePlayerZone, final FieldZone fieldZone)
    {
        final GameConst.SIGNIZonePosition zonePosition = GameConst.SIGNIZonePosition.getSIGNIPositionByCardLocation(fieldZone.getZoneLocation());
        setAbility(new ConstantAbility(new PlayerRuleCheckModifier<>(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_NEWLY_PUT_SIGNI_ON_FIELD, 3,
            data -> data.getPlayerRole() == rolePlayerZone && data.getGenericData(0) == zonePosition ?
                RuleCheck.RuleCheckState.BLOCK : RuleCheck.RuleCheckState.IGNORE)));
        setAbilityDescription(LanguageParser.getString("CARD_TEXT_STOCK_ABILITY_HASTALYK"));
    }
}
