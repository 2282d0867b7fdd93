/*
 * Freezes a face-up SIGNI on the field: it marks the card, records it as the action's data and
 * fires a FREEZE event for abilities to react to, then adds a frozen texture to the card and
 * completes after a short wait.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.game.animations.AnimationWait;

/**
 * Freezes a SIGNI on the field: it won't up in its owner's next up phase (the up phase unfreezes it).
 */
public class ActionFreeze extends CardGameAction {
    private final CardIndex cardIndex;

    public ActionFreeze(CardIndex cardIndex) {
        this.cardIndex = cardIndex;
    }

    @Override
    protected void dispatch() {
        // Completes with no result when the card is missing, not in a SIGNI zone, face down or off
        // the field, already frozen, or shielded from effects, so a second freeze fires no event.
        if (cardIndex == null || !GameConst.CardLocation.isSIGNI(cardIndex.getLocation()) ||
                !Card3D.isFaceUpOnField(cardIndex.getSourceCard3D()) || cardIndex.isFrozen() ||
                ActionMoveCard.isAffectBlocked(this, cardIndex)) {
            completeEmpty();
            return;
        }
        cardIndex.setFrozen(true);
        addCardIndexData(cardIndex);
        GameEvent event = new GameEvent(GameConst.GameEventId.FREEZE, cardIndex, getSourceCardIndex(), getSourceAbility(),
                getSourceCost());
        event.setAtOnce(this);
        Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(event);
        // When this is the last action of its group, effects left waiting by the group's events
        // resolve once it completes.
        if (isLastAtOnce())
            setOnActionCompleted(() -> Game.getCurrentGame().getGameRules().getEffectProcessor().resolveWaitingEffects());
        Card3D card3D = cardIndex.getSourceCard3D();
        card3D.getCardMeshFace().addTextureLayer(UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.FROZEN));
        // Completion waits 300 ms after the texture is added.
        AnimationWait aniWait = new AnimationWait(300);
        aniWait.setOnAnimationFinished(this::setAsCompleted);
        aniWait.play();
    }
}
