package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.tracker.TrackableAnimation;

/**
 * Downs a SIGNI or LRIG on the field: it is turned sideways.
 */
public class ActionDown extends CardGameAction {
    private final CardIndex cardIndex;

    public ActionDown(CardIndex cardIndex) {
        this.cardIndex = cardIndex;
    }

    @Override
    protected void dispatch() {
        setDowned(this, cardIndex, true, CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_DOWNED, GameConst.GameEventId.DOWN);
    }

    /**
     * Downs or ups a card on the field unless it already is, or a rule check blocks it; fires the event and
     * turns the card, then completes the action.
     */
    static void setDowned(CardGameAction action, CardIndex cardIndex, boolean isDowned,
                          CardRuleCheckRegistry.CardRuleCheckType ruleCheckType, GameConst.GameEventId eventId) {
        if (cardIndex == null || !Card3D.isFaceUpOnField(cardIndex.getSourceCard3D()) ||
                cardIndex.getLocation() == GameConst.CardLocation.KEY || cardIndex.isDowned() == isDowned ||
                ActionMoveCard.isCardBlocked(action, cardIndex, ruleCheckType) ||
                ActionMoveCard.isAffectBlocked(action, cardIndex)) {
            action.completeEmpty();
            return;
        }
        cardIndex.setDowned(isDowned);
        action.addCardIndexData(cardIndex);
        GameEvent event = new GameEvent(eventId, cardIndex, action.getSourceCardIndex(), action.getSourceAbility(),
                action.getSourceCost());
        event.setAtOnce(action);
        Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(event);
        if (action.isLastAtOnce()) action.setOnActionCompleted(() ->
                Game.getCurrentGame().getGameRules().getEffectProcessor().resolveWaitingEffects());
        rotateCard(cardIndex.getSourceCard3D(), isDowned ? 90 : -90, action::setAsCompleted);
    }

    /**
     * Turns a card on its zone by the given angle, then runs the handler.
     */
    static void rotateCard(Card3D card3D, double angle, Runnable onFinished) {
        double rotateStart = card3D.getRotateZ();
        TrackableAnimation aniRotate = new TrackableAnimation() {
            {
                setCycleDuration(200);
            }

            @Override
            protected void interpolate(double frac) {
                card3D.setRotateZ(rotateStart + angle * frac);
            }
        };
        aniRotate.setOnAnimationFinished(onFinished);
        aniRotate.play();
    }
}
