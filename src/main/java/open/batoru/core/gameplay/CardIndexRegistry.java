package open.batoru.core.gameplay;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import open.batoru.core.Disposable;
import open.batoru.core.Game;

/**
 * The game's cards by id, and the ids of the cards made during the game (tokens, ability copies).
 * Both clients make those cards in the same order, so they get the same ids.
 */
public class CardIndexRegistry implements Disposable
{
    // free ids start after the deck ids of each player (host 1..999, guest 1001..1999)
    private static final int FREE_ID_START = 501;

    private final Map<Integer, CardIndex> indexes = new HashMap<>();
    private int countFreeHost;
    private int countFreeGuest;

    /**
     * @return The card with that id, or null if no card holds it
     */
    public CardIndex getIndex(int id)
    {
        return indexes.get(id);
    }

    /**
     * @return Every card of the game that has an id, in no particular order
     */
    public Collection<CardIndex> getAllIndexes()
    {
        return List.copyOf(indexes.values());
    }

    /**
     * Makes a card that is not part of a deck (a token, a copy), with the next free id of the player.
     */
    public CardIndex createFreeIndex(Game.GamePlayerRole roleOwner, GameConst.CardLocation location)
    {
        CardIndex cardIndex = new CardIndex(location);
        int id = roleOwner == Game.GamePlayerRole.GUEST ? 1000 + FREE_ID_START + countFreeGuest++ : FREE_ID_START + countFreeHost++;
        cardIndex.setImageSet(id, null);
        return cardIndex;
    }

    void register(CardIndex cardIndex)
    {
        indexes.put(cardIndex.getId(), cardIndex);
    }

    void unregister(CardIndex cardIndex)
    {
        indexes.remove(cardIndex.getId(), cardIndex);
    }

    @Override
    public void dispose()
    {
        indexes.clear();
    }
}
