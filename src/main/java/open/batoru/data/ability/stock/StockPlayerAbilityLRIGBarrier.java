/*
 * Gives a player a one-use barrier that overrides the next damage event whose source card is a
 * LRIG, then removes itself. The constructor wraps a global damage override in a constant ability
 * through a player rule-check modifier, with the condition and handler methods below as its
 * callbacks. Enabling and disabling the ability add or remove the LRIG barrier indicator on the
 * attached player's life cloth zone.
 */
package open.batoru.data.ability.stock;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.override.OverrideAction;
import open.batoru.core.gameplay.actions.override.OverrideActionList;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.CardConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.CardAbilities;
import open.batoru.data.ability.ConstantAbility;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.data.ability.modifiers.PlayerRuleCheckModifier;
import open.batoru.game.FieldZoneBarrierIndicators;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

/**
 * Models Stock Player Ability: [WXDi-P12-TK02A] LRIG Barrier
 * The next time you would be dealt damage by a LRIG, the damage is overridden and this ability is removed.
 * */

public final class StockPlayerAbilityLRIGBarrier extends StockPlayerAbilityToken
{
    public StockPlayerAbilityLRIGBarrier()
    {
        super("WXDi-P12-TK02A", 1);

        // The override is built per rule-check request and applies to DAMAGE events in GLOBAL
        // scope, filtered by the condition method and resolved by the handler.
        ConstantAbility ability = new ConstantAbility(new PlayerRuleCheckModifier<>(PlayerRuleCheckRegistry.PlayerRuleCheckType.ACTION_OVERRIDE, 1, data -> new OverrideAction(GameConst.GameEventId.DAMAGE, OverrideAction.OverrideScope.GLOBAL, 0, this::onConstEffModOverrideCond, this::onConstEffModOverrideHandler)));
        setAbility(ability);

        setAbilityDescription(LanguageParser.getString("CARD_TEXT_STOCK_ABILITY_LRIG_BARRIER"));

        // UI Action.
        ability.setOnAbilityEnabled(cardIndex -> UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getAbility().getSourceAttachPlayerRole()).getLifeClothZone().getZoneBarrierIndicators().addIndicator(FieldZoneBarrierIndicators.BarrierType.LRIG));
        // Both callbacks look up the field by the ability's attached player role, so the indicator
        // follows whoever holds the token.
        ability.setOnAbilityDisabled(cardIndex -> UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getAbility().getSourceAttachPlayerRole()).getLifeClothZone().getZoneBarrierIndicators().removeIndicator(FieldZoneBarrierIndicators.BarrierType.LRIG));
    }

    /**
     * Only damage whose source card type is LRIG matches; damage from other sources is not
     * overridden.
     */
    private boolean onConstEffModOverrideCond(CardIndex cardIndex, GameEvent event, Ability sourceAbilityRC)
    {
        return CardConst.CardType.isLRIG(event.getSource().getCardReference().getType());
    }

    /**
     * The handler leaves the action list untouched and only removes this ability, so the barrier
     * works once.
     */
    private void onConstEffModOverrideHandler(OverrideActionList list, Ability sourceAbilityRC)
    {
        CardAbilities.removePlayerAbility(getAbility());
    }
}
