package open.batoru.core.gameplay;

import java.util.Optional;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardLoader;
import open.batoru.game.FieldData;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.game.ZoneDeck;
import open.batoru.game._3d.Card3D;
import open.batoru.ui.FX;
import open.batoru.ui.UI;

/**
 * What the client knows of one card of the game: its id (given by the server, 0 while unknown), its image set and
 * {@link Card.IndexedInstance} once its face is known, where it is, and the {@link Card3D} showing it.
 * <p>Ids: the host's cards are 1..999, the guest's 1001..1999; cards made during the game (tokens, copies) get free
 * ids counted the same way by both clients. Known ids are kept by the game's {@link CardIndexRegistry}.</p>
 */
public class CardIndex
{
    private int id;
    private String imageSet;
    private Card cardReference;
    private Card.IndexedInstance indexedInstance;
    private Card3D sourceCard3D;

    private GameConst.CardLocation location;
    private GameConst.CardLocation previousLocation;
    private GameConst.CardLocation oldLocation;
    private GameConst.CardLocation preTransientLocation;
    private GameConst.CardLocation overrideLocation;
    private GameConst.CardUnderType underType = GameConst.CardUnderType.NONE;
    private CardConst.CardFace cardFace = CardConst.CardFace.FRONT;
    private boolean isKnownByBothPlayers;
    private boolean isToken;
    private boolean isDowned;
    private boolean isFrozen;

    /**
     * Creates the index of an anonymous card.
     */
    public CardIndex(GameConst.CardLocation location)
    {
        this.location = location;
    }

    // ################ STATIC #################

    /**
     * @return The player owning the card with that id from the start of the game
     */
    public static Game.GamePlayerRole getOriginalOwner(int id)
    {
        return id > 1000 ? Game.GamePlayerRole.GUEST : Game.GamePlayerRole.HOST;
    }

    /**
     * @return True if the card belongs to the player of this client
     */
    public static boolean isOwnCard(CardIndex cardIndex)
    {
        return cardIndex != null && cardIndex.getCurrentOwnerSafe() == Game.getCurrentGame().getPlayerRole();
    }

    /**
     * Gives a card the id, and the image set when present, of the short packet data {@code id[:imageSet]}.
     */
    public static void assignCardFromShortPacketData(String data, Card3D card3D)
    {
        int id = parseId(data);
        if (id <= 0 || card3D == null)
            return;
        CardIndex cardIndex = card3D.getCardIndex();
        if (cardIndex.getSourceCard3D() == null)
            cardIndex.setSourceCard3D(card3D);
        String imageSet = parseImageSet(data);
        if (imageSet != null)
            cardIndex.setImageSet(id, imageSet);
        else
            cardIndex.setId(id);
        FX.run(card3D::updateImageSet);
    }

    // The id of short packet data, 0 for none
    private static int parseId(String data)
    {
        try
        {
            return data != null ? Integer.parseInt(data.split(":", 2)[0]) : 0;
        }
        catch (NumberFormatException ex)
        {
            return 0;
        }
    }

    // The image set of short packet data, or null
    private static String parseImageSet(String data)
    {
        String[] parts = data.split(":", 2);
        return parts.length > 1 && !parts[1].isEmpty() ? parts[1] : null;
    }

    /**
     * @see #getCardFromPacketData(String, Zone.ZonePosition)
     */
    public static Optional<Card3D> getCardFromPacketData(String data)
    {
        return getCardFromPacketData(data, Zone.ZonePosition.TOP);
    }

    /**
     * Finds the card the short packet data {@code id[:imageSet]} names: the card already holding that id, or else the
     * first anonymous card from the given end of the deck of the id's original owner (the LRIG deck for LRIG deck
     * cards). The card gets the data.
     */
    public static Optional<Card3D> getCardFromPacketData(String data, Zone.ZonePosition zonePosition)
    {
        int id = parseId(data);
        if (id <= 0)
            return Optional.empty();
        Card3D card3D = null;
        CardIndex known = Game.getCurrentGame().getIndexRegistry().getIndex(id);
        if (known != null && known.getSourceCard3D() != null)
            card3D = known.getSourceCard3D();
        else
        {
            Card cardObject = CardLoader.getCardByImageSet(parseImageSet(data));
            Deck.DeckType deckType = cardObject != null && !Deck.isMainDeckCard(cardObject) ? Deck.DeckType.LRIG : Deck.DeckType.MAIN;
            PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getOriginalOwner(id));
            ZoneDeck zoneDeck = field.getDeckZone(deckType);
            for (int i = 0; i < zoneDeck.getTotalCards() && card3D == null; i++)
            {
                Card3D candidate = zonePosition == Zone.ZonePosition.BOTTOM ? zoneDeck.getBottomCard(i) : zoneDeck.getTopCard(i);
                if (candidate != null && candidate.getCardIndex().getId() == 0)
                    card3D = candidate;
            }
        }
        if (card3D == null)
            return Optional.empty();
        assignCardFromShortPacketData(data, card3D);
        return Optional.of(card3D);
    }

    // ################ IDENTITY #################

    public int getId()
    {
        return id;
    }

    private void setId(int id)
    {
        if (this.id == id)
            return;
        CardIndexRegistry registry = Game.getCurrentGame().getIndexRegistry();
        if (this.id != 0)
            registry.unregister(this);
        this.id = id;
        if (id != 0)
        {
            CardIndex stale = registry.getIndex(id);
            if (stale != null && stale != this)
                stale.clearIdentity();
            registry.register(this);
        }
    }

    /**
     * Gives the card its id and its face: the image set's card data and a new instance of it.
     */
    public void setImageSet(int id, String imageSet)
    {
        setId(id);
        if (imageSet != null && imageSet.equals(this.imageSet) && indexedInstance != null)
            return;
        this.imageSet = imageSet;
        cardReference = imageSet != null ? CardLoader.getCardByImageSet(imageSet) : null;
        if (indexedInstance != null)
            indexedInstance.dispose();
        indexedInstance = cardReference != null ? cardReference.createIndexedInstance(id) : null;
        if (indexedInstance != null)
            indexedInstance.initCardAbilities();
    }

    /**
     * Gives a token card made during the game its id and image set.
     */
    public void setTokenImageSet(int id, String imageSet)
    {
        isToken = true;
        setImageSet(id, imageSet);
    }

    public boolean isToken()
    {
        return isToken;
    }

    /**
     * Forgets the face of the card (the id stays): it is hidden from this client again.
     */
    public void clearImageSet()
    {
        imageSet = null;
        cardReference = null;
        indexedInstance = null;
        isKnownByBothPlayers = false;
    }

    /**
     * Forgets the face and the id of the card: it became an anonymous card of a deck again (shuffle, card put back).
     */
    public void clearIdentity()
    {
        clearImageSet();
        if (id != 0)
        {
            Game.getCurrentGame().getIndexRegistry().unregister(this);
            id = 0;
        }
    }

    public String getImageSet()
    {
        return imageSet;
    }

    /**
     * @return The printed data of the card, or null while its face is unknown
     */
    public Card getCardReference()
    {
        return cardReference;
    }

    /**
     * @return The game instance of the card (current values, abilities), or null while its face is unknown
     */
    public Card.IndexedInstance getIndexedInstance()
    {
        return indexedInstance;
    }

    public void markAsKnownByBothPlayers(boolean set)
    {
        isKnownByBothPlayers = set;
    }

    public boolean isKnownByBothPlayers()
    {
        return isKnownByBothPlayers;
    }

    // ################ OWNER #################

    /**
     * @return The player controlling the card: its instance's owner when known, else the id's original owner, else
     * the owner of the side of the field the card is on
     */
    public Game.GamePlayerRole getCurrentOwnerSafe()
    {
        if (indexedInstance != null && indexedInstance.getCurrentOwner() != null)
            return indexedInstance.getCurrentOwner();
        if (id != 0)
            return getOriginalOwner(id);
        if (sourceCard3D != null && sourceCard3D.getOwnerZone() != null)
            return Card3D.getCurrentOwner(sourceCard3D);
        return Game.getCurrentGame().getPlayerRole();
    }

    // ################ 3D #################

    public Card3D getSourceCard3D()
    {
        return sourceCard3D;
    }

    public void setSourceCard3D(Card3D sourceCard3D)
    {
        this.sourceCard3D = sourceCard3D;
    }

    /**
     * @return The zone of the field where the card is
     */
    public Zone getZoneByLocation()
    {
        if (sourceCard3D != null && sourceCard3D.getOwnerZone() != null
                && sourceCard3D.getOwnerZone().getZoneLocation() == location)
            return sourceCard3D.getOwnerZone();
        return FieldData.getZoneByLocation(getCurrentOwnerSafe(), location);
    }

    // ################ LOCATION #################

    public GameConst.CardLocation getLocation()
    {
        return location;
    }

    /**
     * Sets where the card is now; the former places are kept as the previous and old locations.
     */
    public void setLocation(GameConst.CardLocation location)
    {
        if (this.location == location)
            return;
        GameConst.CardLocation from = this.location;
        oldLocation = previousLocation;
        previousLocation = from;
        this.location = location;
        if (!GameConst.CardLocation.isOnField(location))
        {
            isDowned = false;
            isFrozen = false;
        }
        Game game = Game.getCurrentGame();
        if (game != null)
            game.getChronoScheduler().onCardMoved(this, from, location);
    }

    /**
     * @return Where the card was before its last move
     */
    public GameConst.CardLocation getPreviousLocation()
    {
        return previousLocation;
    }

    public void setPreviousLocation(GameConst.CardLocation previousLocation)
    {
        this.previousLocation = previousLocation;
    }

    /**
     * @return Where the card was before its previous location
     */
    public GameConst.CardLocation getOldLocation()
    {
        return oldLocation;
    }

    /**
     * Remembers where the card is as a transient action (a move that may trigger "leaves" abilities) starts.
     */
    public void updatePreTransientLocation()
    {
        preTransientLocation = location;
    }

    /**
     * @return True if the card is at that location, or only looked at or revealed from there
     */
    public boolean isEffectivelyAtLocation(GameConst.CardLocation location)
    {
        return this.location == location || ((this.location == GameConst.CardLocation.LOOKED
                || this.location == GameConst.CardLocation.REVEALED) && previousLocation == location);
    }

    /**
     * Sets where the card goes instead when it leaves the field (see {@link open.batoru.core.gameplay.control.ControlTemporaryCardRules}).
     */
    public void setOverrideLocation(GameConst.CardLocation overrideLocation)
    {
        this.overrideLocation = overrideLocation;
    }

    public GameConst.CardLocation getOverrideLocation()
    {
        return overrideLocation;
    }

    public void resetOverrideLocation()
    {
        overrideLocation = null;
    }

    /**
     * @return True for a SIGNI on the field that is not under another card
     */
    public boolean isSIGNIOnField()
    {
        return GameConst.CardLocation.isSIGNI(location) && underType == GameConst.CardUnderType.NONE;
    }

    public GameConst.CardUnderType getUnderType()
    {
        return underType;
    }

    public void setUnderType(GameConst.CardUnderType underType)
    {
        this.underType = underType != null ? underType : GameConst.CardUnderType.NONE;
    }

    /**
     * @return True if the card is turned sideways (downed) on the field
     */
    public boolean isDowned()
    {
        return isDowned;
    }

    public void setDowned(boolean set)
    {
        isDowned = set;
    }

    /**
     * @return True if the card is frozen: it doesn't up in its owner's next up phase
     */
    public boolean isFrozen()
    {
        return isFrozen;
    }

    public void setFrozen(boolean set)
    {
        isFrozen = set;
    }

    public boolean isFaceUp()
    {
        return cardFace == CardConst.CardFace.FRONT;
    }

    public void setCardFace(CardConst.CardFace cardFace)
    {
        this.cardFace = cardFace;
    }

    /**
     * @return How much of its LRIG's limit the card uses on the field: its level
     */
    public int getSIGNILimitConsumption()
    {
        return indexedInstance != null ? indexedInstance.getLevel().getValue() : 0;
    }
}
