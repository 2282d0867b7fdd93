package open.batoru.data.ability.stock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.EffectBucket;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCondition;
import open.batoru.data.ability.AbilityConditionNoSource;
import open.batoru.data.ability.AbilityConditionWithSource;
import open.batoru.data.ability.AbilityEffectWithSource;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.parsers.LanguageParser;

/**
 * Models Stock Ability: Lancer.
 * *Lancer [Add Condition] makes the SIGNI crush the opponent when it banishes a SIGNI.
 * */

public final class StockAbilityLancer extends StockAbility
{
    /**
     * A reference to the additional condition that allows this Ability to be used.
     * Some SIGNI have "Lancer [...condition...]" which adds this extra check.
     * */
    private AbilityConditionWithSource addCondition;

    public StockAbilityLancer()
    {
        // Without an added condition the plain Lancer text is used as the description.
        this(null, null);
    }

    public StockAbilityLancer(AbilityConditionWithSource addCondition)
    {
        this(addCondition, null);
    }

    /**
     * Used on copies of an existing Lancer Ability.
     * */
    public StockAbilityLancer(StockAbilityLancer sourceAbilityRef)
    {
        // A copy shares the source's added condition and takes its description text from the
        // source's ability.
        this(sourceAbilityRef.addCondition, sourceAbilityRef);
    }

    private StockAbilityLancer(AbilityConditionWithSource addCondition, StockAbilityLancer sourceAbilityRef)
    {
        this.addCondition = addCondition;

        LancerAbility ability = new LancerAbility(this::onLancerEffCond, this::onLancerEff);
        setAbility(ability);

        String textLancer = LanguageParser.getString("CARD_TEXT_STOCK_ABILITY_LANCER");

        // Single lancer effect.
        if(addCondition == null) setAbilityDescription(textLancer);

        // Lancer with condition which needs to be chosen from the SIGNI's Text (<Asagi> *[[Lancer [your upped <Asagi>]]]).
        else
        {
            // Copies take the description from the source Lancer's ability.
            ability.setOnAbilityInit(() ->
            {
                // Copies read the text of the source Lancer's ability. If that ability came from
                // an attached ability, the attached one's text is parsed instead.
                Ability abilityRef = sourceAbilityRef == null ? ability : sourceAbilityRef.getAbility();
                String sourceDescription = DescriptionParser.getAbilityDescription(abilityRef.getSourceAttachAbility() != null ? abilityRef.getSourceAttachAbility() : abilityRef);

                // Split the text into its header and the start of the bracketed condition.
                int tokenStart = textLancer.indexOf('[');
                String textConstHeader = textLancer.substring(0, tokenStart);
                // This drops the final two characters of the localized text. The pattern then
                // starts at the opening '[' and lazily runs to the first "]]" in the card text.
                String textLancerStart = textLancer.substring(tokenStart, textLancer.length() - 2);

                // The pattern is static and built once from the first text it sees, so every
                // instance shares it.
                if(PATTERN_LANCER_TEXT == null) PATTERN_LANCER_TEXT = Pattern.compile(Pattern.quote(textLancerStart) + "(.*?)]]");
                Matcher matcher = PATTERN_LANCER_TEXT.matcher(sourceDescription);
                // If nothing matches, the plain Lancer text is used. Otherwise the header is
                // joined to the whole matched bracket text, including its opening.
                setAbilityDescription(!matcher.find() ? textLancer : textConstHeader + matcher.group());
            });
        }

        ability.setOnAbilityEnabled(cardIndex -> cardIndex.getSourceCard3D().getCardMeshFace().addTextureLayer(UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.LANCER)));
        ability.setOnAbilityDisabled(cardIndex -> cardIndex.getSourceCard3D().getCardMeshFace().removeTextureLayer(UtilTextureLayer.TextureType.LANCER.alias));
    }

    private static Pattern PATTERN_LANCER_TEXT;

    /**
     * Tests if the pre-conditions for Lancer are met.
     * */
    private AbilityCondition.ConditionState onLancerEffCond()
    {
        // Check context.
        if(!(EffectBucket.getLastEvent().getSourceCardIndex() == getAbility().getSourceCardIndex() && EffectBucket.getLastEvent().getSourceAbility() == null)) return AbilityCondition.ConditionState.BAD;

        // Skip if the SIGNI has an active S-Lancer Ability.
        for(Ability ability : getAbility().getSourceCardIndex().getIndexedInstance().getAbilityList())
            if(ability.getSourceStockAbility() instanceof StockAbilitySLancer && !ability.isMuted() && !ability.isDisabled())
                return AbilityCondition.ConditionState.BAD;

        // Skip if another Lancer Ability of this SIGNI is still pending in this bucket.
        EffectBucket sourceBucket = Game.getCurrentGame().getGameRules().getEffectProcessor().getSourceBucket(getAbility());
        // Only effects not yet completed in the bucket are scanned. A pending Lancer from the same
        // card makes this one fail, so the opponent is crushed once per bucket.
        for(int i = sourceBucket.getCompletedEffectsNum(); i < sourceBucket.getAbilitiesNum(); i++)
        {
            Ability ability = sourceBucket.getAbilityList().get(i);
            if(ability.getSourceStockAbility() instanceof StockAbilityLancer && ability.getSourceCardIndex() == getAbility().getSourceCardIndex())
                return AbilityCondition.ConditionState.BAD;
        }

        // Check the additional Lancer condition, if defined.
        return addCondition != null && addCondition.getState(EffectBucket.getLastEvent().getCallerCardIndex()) != AbilityCondition.ConditionState.OK ? AbilityCondition.ConditionState.BAD : AbilityCondition.ConditionState.OK;
    }

    /**
     * Lancer's effect is to crush the opponent.
     * */
    private void onLancerEff(CardIndex caller)
    {
        // The opponent crushed is the one belonging to the owner of the Lancer's source card.
        getAbility().getSourceCardIndex().getIndexedInstance().crush(getAbility().getSourceCardIndex().getIndexedInstance().getOpponent());
    }

    @Override
    public void dispose()
    {
        // De-allocate.
        addCondition = null;
        // The reference is cleared before the base class disposes.
        super.dispose();
    }

    static class LancerAbility extends open.batoru.data.ability.Ability
    {
        public LancerAbility(AbilityConditionNoSource condition, AbilityEffectWithSource effect)
        {
            setEffect(effect);
            setCondition(condition);
            // The trigger fires on banish events; the condition decides whether this SIGNI caused
            // the banish.
            setActiveEvent(GameConst.GameEventId.BANISH);
        }
    }
}
