/*
 * Builds the *Can't Attack stock ability: a constant ability holding an attack modifier set to
 * CANT_ATTACK, a localized description, and hooks that show a texture layer on the card face while
 * enabled.
 */
package open.batoru.data.ability.stock;

import open.batoru.data.ability.ConstantAbility;
import open.batoru.data.ability.modifiers.AttackModifier;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.parsers.LanguageParser;

/**
 * Models Stock Ability: *Can't Attack.
 * */

public final class StockAbilityCantAttack extends StockAbility
{
    public StockAbilityCantAttack()
    {
        ConstantAbility ability = new ConstantAbility(new AttackModifier(AttackModifier.CANT_ATTACK));
        setAbility(ability);

        setAbilityDescription(LanguageParser.getString("CARD_TEXT_STOCK_ABILITY_CANTATK"));

        // The layer added here is taken off again in the disabled hook by its alias.
        ability.setOnAbilityEnabled(cardIndex -> cardIndex.getSourceCard3D().getCardMeshFace().addTextureLayer(UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.CANTATK)));
        ability.setOnAbilityDisabled(cardIndex -> cardIndex.getSourceCard3D().getCardMeshFace().removeTextureLayer(UtilTextureLayer.TextureType.CANTATK.alias));
    }
}
