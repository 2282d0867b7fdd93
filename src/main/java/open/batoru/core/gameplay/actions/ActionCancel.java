/*
 * Cancels a card by setting the cancelled flag on each of its abilities that is neither disabled
 * nor already cancelled. A negate flash is played on the first such ability, and the action
 * completes when it finishes.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.Ability;
import open.batoru.game.animations.AnimationFlashEffectNegate;

/**
 * Cancels a card: its abilities that are about to resolve (a spell being used...) lose their effect.
 */
public class ActionCancel extends CardGameAction {
    private final CardIndex cardIndex;

    public ActionCancel(CardIndex cardIndex) {
        this.cardIndex = cardIndex;
    }

    @Override
    protected void dispatch() {
        // A null card, a card with no game instance, or a card shielded from this effect completes
        // empty with nothing changed.
        if (cardIndex == null || cardIndex.getIndexedInstance() == null || ActionMoveCard.isAffectBlocked(this, cardIndex)) {
            completeEmpty();
            return;
        }
        Ability abilityShown = null;
        for (Ability ability : cardIndex.getIndexedInstance().getAbilityList()) {
            // Skipping cancelled abilities means a second cancel on the same card finds nothing
            // and completes empty.
            if (ability.isDisabled() || ability.isCancelled()) continue;
            ability.setCancelled(true);
            if (abilityShown == null) abilityShown = ability;
        }
        if (abilityShown == null) {
            completeEmpty();
            return;
        }
        addCardIndexData(cardIndex);
        AnimationFlashEffectNegate aniNegate = new AnimationFlashEffectNegate(abilityShown);
        aniNegate.setOnAnimationFinished(this::setAsCompleted);
        aniNegate.play();
    }
}
