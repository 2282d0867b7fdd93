/*
 * Looks up card data by image set and adds a new 3D card to the matching deck zone of the player's
 * field. It gives the card a fresh index at that deck location and tags the index as a token of
 * the image set. The card is then animated into the reveal zone, and the action completes when the
 * animation ends. A null or unknown image set completes empty.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.Card;
import open.batoru.data.CardLoader;
import open.batoru.game.PlayerField;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.ui.UI;

/**
 * Crafts a card for a player: a new token card of the image set is made (on top of the deck it belongs to) and
 * shown in the player's reveal zone. Completes with the crafted card.
 */
public class ActionCraft extends CardGameAction {
    private final Game.GamePlayerRole rolePlayer;
    private final String imageSet;

    public ActionCraft(Game.GamePlayerRole rolePlayer, String imageSet) {
        this.rolePlayer = rolePlayer;
        this.imageSet = imageSet;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void dispatch() {
        Card cardObject = imageSet != null ? CardLoader.getCardByImageSet(imageSet) : null;
        if (cardObject == null) {
            completeEmpty();
            return;
        }
        // The deck zone and the index location follow the same flag, so a main deck card sits in
        // the main deck zone at DECK_MAIN and any other card sits in the LRIG deck.
        boolean isMainDeckCard = Deck.isMainDeckCard(cardObject);
        PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer);
        Card3D card3D = field.getDeckZone(isMainDeckCard ? Deck.DeckType.MAIN : Deck.DeckType.LRIG).addNewCard();
        CardIndex cardIndex = Game.getCurrentGame().getIndexRegistry().createFreeIndex(rolePlayer,
                isMainDeckCard ? GameConst.CardLocation.DECK_MAIN : GameConst.CardLocation.DECK_LRIG);
        card3D.setCardIndex(cardIndex);
        // The token image set is stored on the index before the mesh is refreshed, so the refresh
        // can use it.
        cardIndex.setTokenImageSet(cardIndex.getId(), imageSet);
        card3D.updateImageSet();
        // The card is recorded before the animation starts, so it is in the data table by the time
        // setAsCompleted runs.
        addCardIndexData(cardIndex);
        AnimationCardMove aniMove = new AnimationCardMove(card3D, field.getRevealZone());
        aniMove.setOnAnimationFinished(this::setAsCompleted);
        aniMove.play();
    }
}
