package open.batoru.core.gameplay.rulechecks.player;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.rulechecks.PlayerRuleCheckData;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.RuleCheckData;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;
import open.batoru.data.ability.Ability;
import open.batoru.game.FieldZone;
import open.batoru.game.PlayerField;
import open.batoru.game.ZoneSIGNI;
import open.batoru.ui.UI;

/**
 * The player rulecheck telling whether a SIGNI may be placed on one of the player's SIGNI zones. Its source card is
 * the SIGNI, its generic data the {@link GameConst.SIGNIZonePosition}. By default the placing rules apply, counting
 * the SIGNI already in that zone as gone (it is replaced or risen on):
 * <ul>
 * <li>the SIGNI's level is not above the center LRIG's level;</li>
 * <li>the SIGNI limit the SIGNI use in total does not pass the center LRIG's limit;</li>
 * <li>the number of SIGNI does not pass the player's {@link PlayerRuleCheckRegistry.PlayerRuleValueType#MAX_ALLOWED_SIGNI}.</li>
 * </ul>
 */
public final class RuleCheckCanPlaceSIGNIOnZone extends StateRuleCheck {

    /**
     * Creates an instance with the placing rules as its default.
     */
    public RuleCheckCanPlaceSIGNIOnZone() {
        super(RuleCheckCanPlaceSIGNIOnZone::checkPlacingRules);
    }

    /**
     * Checks if a SIGNI may be placed on a zone.
     * @param ruleCheck The rulecheck of the player.
     * @param rolePlayer The player whose zone it is.
     * @param cardIndex The SIGNI.
     * @param sourceAbility The ability placing it, or null.
     * @param zonePosition The zone.
     * @return True if the result allows it.
     */
    public static boolean matchesResult(RuleCheckCanPlaceSIGNIOnZone ruleCheck, Game.GamePlayerRole rolePlayer,
                                        CardIndex cardIndex, Ability sourceAbility, GameConst.SIGNIZonePosition zonePosition) {
        return zonePosition != null &&
                ruleCheck.check(rolePlayer, cardIndex, sourceAbility, zonePosition) == RuleCheck.RuleCheckState.OK;
    }

    private static RuleCheck.RuleCheckState checkPlacingRules(RuleCheckData data) {
        final Game.GamePlayerRole rolePlayer = ((PlayerRuleCheckData) data).getPlayerRole();
        final CardIndex cardIndex = data.getSourceCardIndex();
        final GameConst.SIGNIZonePosition zonePosition = (GameConst.SIGNIZonePosition) data.getGenericData(0);
        if (rolePlayer == null || cardIndex == null || cardIndex.getIndexedInstance() == null || zonePosition == null)
            return RuleCheck.RuleCheckState.BLOCK;

        final PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer);
        if (!FieldZone.isOccupied(field.getLRIGZone())) return RuleCheck.RuleCheckState.BLOCK;
        final CardIndex cardIndexLRIG = field.getLRIGZone().getTopCard().getCardIndex();

        // Level
        if (cardIndex.getIndexedInstance().getLevel().getValue() > cardIndexLRIG.getIndexedInstance().getLevel().getValue())
            return RuleCheck.RuleCheckState.BLOCK;

        // Limit and count, with the SIGNI of the other zones (the SIGNI itself may already be on one)
        double sumLimit = cardIndex.getSIGNILimitConsumption();
        int count = 1;
        for (GameConst.SIGNIZonePosition position : GameConst.SIGNIZonePosition.values()) {
            final ZoneSIGNI zone = field.getSIGNIZone(position);
            if (position == zonePosition || !FieldZone.isOccupied(zone) || zone.getTopCard().getCardIndex() == cardIndex) continue;
            sumLimit += zone.getTopCard().getCardIndex().getSIGNILimitConsumption();
            count++;
        }
        if (sumLimit > cardIndexLRIG.getIndexedInstance().getLimit().getValue()) return RuleCheck.RuleCheckState.BLOCK;

        return count > Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayer)
                .getRuleValue(PlayerRuleCheckRegistry.PlayerRuleValueType.MAX_ALLOWED_SIGNI).getValue()
                ? RuleCheck.RuleCheckState.BLOCK : RuleCheck.RuleCheckState.OK;
    }
}
