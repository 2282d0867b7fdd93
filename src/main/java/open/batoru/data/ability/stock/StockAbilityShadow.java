package open.batoru.data.ability.stock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.CardRuleCheckData;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCondition;
import open.batoru.data.ability.AbilityConditionWithSource;
import open.batoru.data.ability.ConstantAbility;
import open.batoru.data.ability.modifiers.RuleCheckModifier;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.parsers.LanguageParser;

/**
 * Models Stock Ability: Shadow.
 * *Shadow [Add Condition] makes the SIGNI unable to be chosen by the opponent's abilities.
 * */

public final class StockAbilityShadow extends StockAbility
{
    /**
     * A reference to the additional condition that allows this Ability to be used.
     * Some SIGNI have "Shadow [when another <X> is downed/on the field/etc]" which adds this extra check.
     * */
    private AbilityConditionWithSource addCondition;

    public StockAbilityShadow()
    {
        this(null);
    }

    public StockAbilityShadow(AbilityConditionWithSource addCondition)
    {
        this(addCondition, 0);
    }

    public StockAbilityShadow(AbilityConditionWithSource addCondition, int offsetAbilityId)
    {
        this(addCondition, null, offsetAbilityId);
    }

    public StockAbilityShadow(AbilityConditionWithSource addCondition, Ability.DynamicAbilityDescriptionHandler handlerDynamicDescription)
    {
        this(addCondition, handlerDynamicDescription, 0);
    }

    /**
     * @param offsetAbilityId: number of earlier Shadow texts in the source description
     *                         to skip before taking the one describing this Ability.
     **/
    public StockAbilityShadow(AbilityConditionWithSource addCondition, Ability.DynamicAbilityDescriptionHandler handlerDynamicDescription, int offsetAbilityId)
    {
        this.addCondition = addCondition;

        ConstantAbility ability = new ConstantAbility(new RuleCheckModifier<>(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_TARGETED, this::onConstEffModRuleCheck));
        ability.setDynamicAbilityDescription(handlerDynamicDescription);
        setAbility(ability);

        String textShadow = LanguageParser.getString("CARD_TEXT_STOCK_ABILITY_SHADOW");

        // Single shadow effect.
        if(addCondition == null) setAbilityDescription(textShadow);

        // Shadow with condition which needs to be chosen from the SIGNI's Text (example: <Asagi> *[[Shadow [your other <Asagi>]]]).
        else
        {
            ability.setOnAbilityInit(() ->
            {
                String sourceDescription = DescriptionParser.getAbilityDescription(ability.getSourceAttachAbility() != null ? ability.getSourceAttachAbility() : ability);
                int tokenStart = textShadow.indexOf('[');
                String textConstHeader = textShadow.substring(0, tokenStart);
                String textShadowStart = textShadow.substring(tokenStart, textShadow.length() - 2);
                if(PATTERN_SHADOW_TEXT == null) PATTERN_SHADOW_TEXT = Pattern.compile(Pattern.quote(textShadowStart) + "(.*?)]]");
                Matcher matcher = PATTERN_SHADOW_TEXT.matcher(sourceDescription);
                for(int i = 0; i <= offsetAbilityId; i++) if(!matcher.find()) break;
                setAbilityDescription(matcher.hitEnd() ? textShadow : textConstHeader + matcher.group());
            });
        }

        ability.setOnAbilityEnabled(cardIndex -> cardIndex.getSourceCard3D().getCardMeshFace().addTextureLayer(UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.SHADOW)));
        ability.setOnAbilityDisabled(cardIndex -> cardIndex.getSourceCard3D().getCardMeshFace().removeTextureLayer(UtilTextureLayer.TextureType.SHADOW.alias));
    }

    private static Pattern PATTERN_SHADOW_TEXT;

    /**
     * Rule check: If a can be targeted rulecheck is asked, block if valid.
     * */
    private RuleCheck.RuleCheckState onConstEffModRuleCheck(CardRuleCheckData data)
    {
        TargetFilter.setDefaultSources(getAbility().getSourceCardIndex(), getAbility());
        return data.getSourceAbility() != null && data.getGenericData(0) != getAbility().getSourceCardIndex().getIndexedInstance().getCurrentOwner() && (addCondition == null || (data.getSourceCardIndex() != null && data.getSourceAbility().getSourceAttachPlayerRole() == null && addCondition.getState(data.getSourceCardIndex()) == AbilityCondition.ConditionState.OK)) ? RuleCheck.RuleCheckState.BLOCK : RuleCheck.RuleCheckState.IGNORE;
    }

    @Override
    public void dispose()
    {
        // De-allocate.
        addCondition = null;
        super.dispose();
    }
}
