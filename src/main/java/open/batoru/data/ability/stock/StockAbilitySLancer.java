package open.batoru.data.ability.stock;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.EffectBucket;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.AbilityCondition;
import open.batoru.data.ability.AutoAbility;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.parsers.LanguageParser;

/**
 * Models Stock Ability: S-Lancer.
 * *S-Lancer makes the SIGNI crush two of the opponent's life cloth when it banishes a SIGNI by battle.
 * A SIGNI with an active S-Lancer ignores its Lancer.
 */
public final class StockAbilitySLancer extends StockAbility
{
    public StockAbilitySLancer()
    {
        final AutoAbility ability = new AutoAbility(GameConst.GameEventId.BANISH, this::onSLancerEff);
        ability.setCondition(this::onSLancerEffCond);
        setAbility(ability);

        setAbilityDescription(LanguageParser.getString("CARD_TEXT_STOCK_ABILITY_SLANCER"));

        ability.setOnAbilityEnabled(cardIndex -> cardIndex.getSourceCard3D().getCardMeshFace().addTextureLayer(UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.SLANCER)));
        ability.setOnAbilityDisabled(cardIndex -> cardIndex.getSourceCard3D().getCardMeshFace().removeTextureLayer(UtilTextureLayer.TextureType.SLANCER.alias));
    }

    /**
     * S-Lancer works when its SIGNI banished the caller by battle (not by an effect).
     */
    private AbilityCondition.ConditionState onSLancerEffCond(final CardIndex caller)
    {
        return EffectBucket.getLastEvent().getSourceCardIndex() == getAbility().getSourceCardIndex() && EffectBucket.getLastEvent().getSourceAbility() == null ?
            AbilityCondition.ConditionState.OK : AbilityCondition.ConditionState.BAD;
    }

    private void onSLancerEff(final CardIndex caller)
    {
        for (int i = 0; i < 2; i++)
        {
            getAbility().getSourceCardIndex().getIndexedInstance().crush(getAbility().getSourceCardIndex().getIndexedInstance().getOpponent());
        }
    }
}
