package open.batoru.core.gameplay.actions;

import java.util.List;
import java.util.function.Consumer;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.gameplay.GameAction;
import open.batoru.game.ZoneDeck;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationWait;
import open.batoru.networking.PacketParser;
import open.batoru.ui.UI;

/**
 * Shuffles a player's main deck (or only the given number of cards from one end of it): both clients ask the
 * server ({@code SHUF}), which shuffles once; then the shuffled cards are anonymous again. Completes with the
 * number of cards the server shuffled.
 */
public class ActionShuffleDeck extends GameAction<Integer> {
    private final Game.GamePlayerRole rolePlayer;
    private final int offsetRange;
    private final Deck.DeckPosition position;

    public ActionShuffleDeck(Game.GamePlayerRole rolePlayer, int offsetRange, Deck.DeckPosition position) {
        this.rolePlayer = rolePlayer;
        this.offsetRange = offsetRange;
        this.position = position;
    }

    @Override
    protected void dispatch() {
        shuffle(this, rolePlayer, offsetRange, position, packet -> {
            getDataTable().add(Integer.parseInt(packet.getDataArgument(1)));
            AnimationWait aniWait = new AnimationWait(300);
            aniWait.setOnAnimationFinished(this::setAsCompleted);
            aniWait.play();
        });
    }

    /**
     * Has the server shuffle a deck (both clients ask, the server shuffles once), then makes the shuffled cards
     * anonymous again.
     */
    static void shuffle(GameAction<?> action, Game.GamePlayerRole rolePlayer, int offsetRange, Deck.DeckPosition position,
                        Consumer<PacketParser> onShuffled) {
        Consumer<PacketParser> handler = packet -> {
            ZoneDeck zoneDeck = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer)
                    .getDeckZone(Deck.DeckType.MAIN);
            List<Card3D> cards = zoneDeck.getZoneCardList();
            int count = offsetRange < 0 ? cards.size() : Math.min(offsetRange, cards.size());
            for (int i = 0; i < count; i++) {
                Card3D card3D = position == Deck.DeckPosition.TOP ? zoneDeck.getTopCard(i) : zoneDeck.getBottomCard(i);
                card3D.getCardIndex().clearIdentity();
                card3D.updateImageSet();
            }
            onShuffled.accept(packet);
        };
        sendChoice(action, "SHUF", handler, String.valueOf(rolePlayer.getId()), "MAIN",
                String.valueOf(offsetRange), position.name());
    }
}
