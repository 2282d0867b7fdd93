package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.events.EventReveal;
import open.batoru.game.animations.AnimationFlashEffect;

/**
 * Shows a card to both players for a moment, where it is (a card of the hand...), and fires the reveal event.
 */
public class ActionQuickReveal extends ActionMoveCard {

    public ActionQuickReveal(CardIndex cardIndex) {
        super(cardIndex);
    }

    @Override
    protected void dispatch() {
        if (!prepareCard(true)) return;
        getCardIndex().markAsKnownByBothPlayers(true);
        addCardIndexData();
        EventReveal event = new EventReveal(getCardIndex(), getSourceCardIndex(), getSourceAbility());
        event.setAtOnce(this);
        Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilities(event);
        AnimationFlashEffect aniFlash = new AnimationFlashEffect(getCardIndex());
        aniFlash.setOnAnimationFinished(this::setAsCompleted);
        aniFlash.play();
    }
}
