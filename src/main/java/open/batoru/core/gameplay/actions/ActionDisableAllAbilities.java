/*
 * Fixes the set of abilities to disable, then hands the disable period to a chrono record. When
 * the record is added, those abilities are disabled, a blocking rule check is added if requested,
 * and a disabled texture is put on the card. When the record expires, all of this is undone and
 * constant abilities are recomputed. The action completes right after scheduling. A missing card,
 * a card whose abilities can't be disabled, or a card shielded from the effect completes empty.
 */
package open.batoru.core.gameplay.actions;

import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.RuleCheckData;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.AbilityFunctionalConditionalHandler;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.ui.FX;

/**
 * Disables the abilities of a card (all of them, or those the handler accepts; not the persistent ones, like
 * delayed effects) for a duration. With
 * {@link AbilityConst.AbilityGain#BLOCK} the card can't gain abilities meanwhile either.
 */
public class ActionDisableAllAbilities extends CardGameAction {
    private final CardIndex cardIndex;
    private final AbilityFunctionalConditionalHandler handlerAbility;
    private final AbilityConst.AbilityGain locked;
    private final ChronoDuration chronoDuration;

    public ActionDisableAllAbilities(CardIndex cardIndex, AbilityFunctionalConditionalHandler handlerAbility,
                                     AbilityConst.AbilityGain locked, ChronoDuration chronoDuration) {
        this.cardIndex = cardIndex;
        this.handlerAbility = handlerAbility;
        this.locked = locked;
        this.chronoDuration = chronoDuration;
    }

    @Override
    protected void dispatch() {
        if (cardIndex == null || cardIndex.getIndexedInstance() == null ||
                ActionMoveCard.isCardBlocked(this, cardIndex, CardRuleCheckRegistry.CardRuleCheckType.CAN_ABILITY_BE_DISABLED) ||
                ActionMoveCard.isAffectBlocked(this, cardIndex)) {
            completeEmpty();
            return;
        }
        // The list is taken once here: abilities gained later stay active, and ones already
        // disabled are left out, so expiry re-enables only what this action turned off.
        List<Ability> listAbilities = cardIndex.getIndexedInstance().getAbilityList().stream()
                .filter(ability -> !ability.isDisabled() && !ability.getFlags().hasValue(Ability.FLAG_PERSISTENT) &&
                        (handlerAbility == null || handlerAbility.handle(ability))).toList();
        StateRuleCheck ruleCheck = cardIndex.getIndexedInstance().getRCRegistry()
                .getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_ABILITY_BE_ATTACHED);
        // One handler instance per action lets removeRuleCheck on expiry take out only this lock;
        // it answers BLOCK for every attach check.
        RuleCheck.RuleCheckHandler<RuleCheck.RuleCheckState, RuleCheckData> handlerLock = data -> RuleCheck.RuleCheckState.BLOCK;
        // State changes run from the record's added hook rather than directly, so they are tied to
        // the record's lifetime.
        Runnable onAdded = () -> {
            listAbilities.forEach(Ability::disable);
            if (locked == AbilityConst.AbilityGain.BLOCK) ruleCheck.addRuleCheck(handlerLock, getSourceAbility());
            // Mesh texture edits are passed through FX.run rather than done inline.
            FX.run(() -> cardIndex.getSourceCard3D().getCardMeshFace()
                    .addTextureLayer(UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.DISABLED)));
        };
        ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(cardIndex, chronoDuration);
        record.setOnChronoRecordAdded(onAdded);
        record.setOnChronoRecordExpired(() -> {
            listAbilities.forEach(Ability::enable);
            ruleCheck.removeRuleCheck(handlerLock);
            FX.run(() -> cardIndex.getSourceCard3D().getCardMeshFace().removeTextureLayer(UtilTextureLayer.TextureType.DISABLED.alias));
            // After the abilities are re-enabled, constant abilities are recomputed so their
            // effects apply again.
            Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilities();
        });
        Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);
        // Recomputed right after scheduling, so constant effects reflect the disabled abilities
        // once the added hook has run.
        Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilities();
        addCardIndexData(cardIndex);
        setAsCompleted();
    }
}
