package open.batoru.game._3d;

import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import open.batoru.ImageCache;
import open.batoru.core.Deck;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.EffectBucket;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game.FieldConst;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.ui.FX;
import open.batoru.ui.UI;

public class Card3D extends Group3D implements Disposable {
    private CardIndex cardIndex;
    private ShatteredCard shatter;
    private Plane glow;
    /**
     * Card mesh showing the card's face image. It is hidden while no image set is known.
     */
    private final CardMeshPlane cardMeshFace;

    /**
     * Card mesh showing the edge of the card between the face and the back.
     */
    private final CardMeshEdge cardMeshEdge;

    /**
     * Card mesh showing the card back image, rotated to face the opposite side of {@link #cardMeshFace}.
     */
    private final CardMeshPlane cardMeshBack;

    /**
     * The "view cards under" button of this card. This button
     * can be added or removed to this card on the field.
     */
    private final CardViewUnderCardsButton buttonViewUnderCards = new CardViewUnderCardsButton();

    /**
     * The zone, under which this card is currently located.
     */
    private Zone zoneOwner;

    /**
     * Default constructor
     *
     * @param deckType The type of this card, to adjust the default
     *                 textures.
     */
    public Card3D(Deck.DeckType deckType) {
        // The deck type only decides the starting location, main deck or LRIG deck.
        cardIndex = new CardIndex(deckType == Deck.DeckType.MAIN ? GameConst.CardLocation.DECK_MAIN : GameConst.CardLocation.DECK_LRIG);

        //Create meshes
        cardMeshFace = new CardMeshPlane(null); //Intentionally set to null, the texture gets set later by updateImageSet()
        // The face stays hidden until updateImageSet finds an image set.
        cardMeshFace.setVisible(false);
        cardMeshEdge = new CardMeshEdge(deckType);
        cardMeshBack = new CardMeshPlane(deckType == Deck.DeckType.MAIN ? ImageCache.INSTANCE.getMainCardBackImage() : ImageCache.INSTANCE.getLRIGCardBackImage());

        //Setup meshes
        cardMeshFace.setTransZ(-FieldConst.FIELD_CARD_THICKNESS);
        // Turned to face away from the face mesh.
        cardMeshBack.setRotateY(180);

        getChildren().addAll(cardMeshFace, cardMeshEdge, cardMeshBack);

        setPivot(0, 0, -2);

        installMouseEvents();
    }

    /**
     * Installs all mouse event handlers for instances of this card.
     * <p>
     * This method is called automatically by the constructor of the card
     */
    public final void installMouseEvents() {
        setOnMouseEntered(e -> {
            //Update card zoom window, if not denied
            if (cardIndex.getIndexedInstance() != null && !e.isAltDown() && cardMeshFace.isVisible()) {
                //The game card preview should receive the card image set instead
                if (cardIndex.getImageSet() != null) {
                    UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(cardIndex);

                    //Lock the preview for cards not owned by the player
                    if (!CardIndex.isOwnCard(cardIndex)) {
                        // Previews of cards not owned by the player stay locked until the mouse
                        // leaves the card.
                        UI.getTabGame().getFieldSceneOverlay().getCardPreview().setLocked(true);
                    }
                }
            }

            //Forward mouse event to owner zone
            if (zoneOwner != null) {
                // Hover events are forwarded so the zone mesh still reacts while this card covers
                // it.
                if (zoneOwner instanceof FieldZone cont) {
                    cont.getZoneMesh().fireEvent(e);
                }

                //Immediately show the button onHover if this is the top most card in the zone
                if (this == zoneOwner.getTopCard()) {
                    //Show the ViewUnderCardsButton, if the card has cards underneath
                    if (zoneOwner.getTotalCards() >= 2 && CardViewUnderCardsButton.getAllowedUnderTargetsList().isEmpty()) {
                        // Operator precedence matters here. The && binds tighter than ||, so the
                        // neutral-perspective check only limits the unflipped LRIG deck branch.
                        // Public zones other than ENER and REVEALED always qualify.
                        if (GameConst.CardLocation.isPublic(zoneOwner.getZoneLocation()) && zoneOwner.getZoneLocation() != GameConst.CardLocation.ENER && zoneOwner.getZoneLocation() != GameConst.CardLocation.REVEALED
                                || (!zoneOwner.isFlipped() && zoneOwner.getZoneLocation() == GameConst.CardLocation.DECK_LRIG) && !Game.getCurrentGame().isNeutralPerspectiveGame()) {
                            showViewCardsUnderButton();
                        }
                    }
                }
            }
        });

        setOnMouseExited(e -> {
            //Forward mouse event to owner zone
            if (zoneOwner != null) {
                if (zoneOwner instanceof FieldZone cont) {
                    cont.getZoneMesh().fireEvent(e);
                }

                // The button is kept while a list of allowed under-targets is active, so it stays
                // clickable.
                if (CardViewUnderCardsButton.getAllowedUnderTargetsList().isEmpty()) {
                    hideViewCardsUnderButton();
                }
            }

            // The preview is unlocked on every exit, whether or not this card locked it.
            UI.getTabGame().getFieldSceneOverlay().getCardPreview().setLocked(false);
        });

        setOnMouseClicked(e -> Game.getCurrentGame().getPlayerControl().onCardClicked(this));
    }

    /**
     * Displays {@link #buttonViewUnderCards} to be viewed and clicked.
     */
    public void showViewCardsUnderButton() {
        // This guard keeps the button from being added to the children twice.
        if (getChildren().contains(buttonViewUnderCards)) {
            return;
        }

        //Move the button to the correct side of the card
        buttonViewUnderCards.setTransZ(getRotateY() == 180 ? 20 : -20);

        buttonViewUnderCards.setRotateY(getRotateY());
        buttonViewUnderCards.setOwnerZone(zoneOwner);

        getChildren().add(buttonViewUnderCards);
    }

    /**
     * Hides {@link #buttonViewUnderCards} from the card zone.
     */
    public void hideViewCardsUnderButton() {
        getChildren().remove(buttonViewUnderCards);
    }

    /**
     * @return The {@link CardViewUnderCardsButton} of this card.
     */
    public CardViewUnderCardsButton getViewUnderCardsButton() {
        return buttonViewUnderCards;
    }

    /**
     * Updates the image of {@link #cardMeshFace} directly based on {@link CardIndex#getImageSet()}.
     * This gets called automatically by {@link #setCardIndex(CardIndex)} and {@link #setImageSet(int, String)}.
     */
    public void updateImageSet() {
        //If this card has got at least a basic image set, use it.
        //Otherwise, remove the image for this card, as the default behavior.
        if (cardIndex.getImageSet() != null) {
            cardMeshFace.setDefaultTexture(ImageCache.INSTANCE.getCardImage(cardIndex.getImageSet()));
            cardMeshFace.setVisible(true);
        } else {
            cardMeshFace.setDefaultTexture(null);
            cardMeshFace.setVisible(false);
        }
    }

    /**
     * Sets the card index property of this card.
     * <p>
     * This replaces the current index and registers this card as the
     * source of the new index, so this method must only be used if you are
     * ready to handle the consequences.
     *
     * @param cardIndex The new card index.
     */
    @Deprecated
    public void setCardIndex(CardIndex cardIndex) {
        this.cardIndex = cardIndex;
        // This card becomes the index's source, which dispose() later undoes.
        cardIndex.setSourceCard3D(this);

        //Update image set
        updateImageSet();
    }

    /**
     * Just like {@link #setCardIndex(CardIndex)}, but takes the card index of another card
     * without registering this card as its source.
     *
     * @param source The card to transfer the card index from.
     */
    final void adoptCardIndex(Card3D source) {
        // This does not change the index's source card, so disposing this card leaves the source
        // link intact.
        this.cardIndex = source.getCardIndex();

        //Update image set
        updateImageSet();
    }

    /**
     * Shortcut for indexing a card and setting the image set.
     *
     * @param idCard   The ID of the card to index.
     * @param imageSet The image set key.
     */
    public void setImageSet(int idCard, String imageSet) {
        cardIndex.setImageSet(idCard, imageSet);
        updateImageSet();
    }

    /**
     * Removes the image set of this card while it is hidden, to avoid
     * the card being known.
     * <p>
     * If the card still has awaiting abilities, the removal is postponed
     * until they are resolved.
     */
    public void clearCardIndex() {
        clearCardIndex(null);
    }

    /**
     * Does essentially the same as {@link #clearCardIndex()}, but runs the following handler on pre immediate clear.
     *
     * @param handlerOnPreImmediateClear The target action to run on pre immediate clear.
     */
    public void clearCardIndex(Runnable handlerOnPreImmediateClear) {
        //Only remove the information when the card is hidden
        if (!GameConst.CardLocation.isPublic(cardIndex.getLocation()) && (!GameConst.CardLocation.isPlayerPrivate(cardIndex.getLocation()) || (!CardIndex.isOwnCard(cardIndex) && !Game.getCurrentGame().isNeutralPerspectiveGame()))) {
            //Check for awaiting abilities
            EffectBucket sourceBucket = Game.getCurrentGame().getGameRules().getEffectProcessor().getPlayerBucket(cardIndex.getCurrentOwnerSafe());

            // While abilities of this card are still awaiting, clearing is handed to the bucket
            // for after final resolution, and the handler is not run at all.
            if (sourceBucket.hasNoAwaitingAbilities(cardIndex)) {
                if (handlerOnPreImmediateClear != null) {
                    handlerOnPreImmediateClear.run();
                }

                //Remove information and remove the image from display
                cardIndex.clearImageSet();

                //Update the image on the FX thread
                FX.run(this::updateImageSet);
            } else {
                //Save the card index for future image removal (after the currently awaiting ability has processed)
                sourceBucket.setClearCardIndexAfterFinalResolution(cardIndex);
            }
        }
    }

    /**
     * @return The visible card mesh of this card, depending on the {@link #getRotateY()} value
     * of this card.
     */
    public CardMeshPlane getVisibleMesh() {
        // The face is used only when the card is indexed and not turned by 180 degrees. Otherwise
        // the back is used.
        return getCardIndex().getIndexedInstance() != null && getRotateY() != 180 ? cardMeshFace : cardMeshBack;
    }

    /**
     * @return The {@link #cardMeshFace} of this card.
     */
    public CardMeshPlane getCardMeshFace() {
        return cardMeshFace;
    }

    /**
     * @return The {@link #cardMeshBack} of this card.
     */
    public CardMeshPlane getCardMeshBack() {
        return cardMeshBack;
    }

    /**
     * @return The {@link #cardIndex} of this card.
     */
    public CardIndex getCardIndex() {
        return cardIndex;
    }

    //Set/getter for #zoneOwner

    public void setOwnerZone(Zone zone) {
        this.zoneOwner = zone;
    }

    public Zone getOwnerZone() {
        return zoneOwner;
    }

    /**
     * Makes {@link #cardMeshFace} visible. Only meant for visibility switching
     * in the user interface.
     */
    public void showFace() {
        // This only changes visibility. The texture is left as it is, and may be null.
        cardMeshFace.setVisible(true);
    }

    /**
     * Makes {@link #cardMeshBack} visible.
     */
    public void showBack() {
        cardMeshBack.setVisible(true);
    }

    public void hideFace() {
        cardMeshFace.setVisible(false);
    }

    public void hideBack() {
        cardMeshBack.setVisible(false);
    }

    /**
     * Adds or removes this card from the game data's list of private cards whose
     * image set should be cleared.
     *
     * @param set True to add the card for image removal, false to remove it.
     */
    public void setShouldClearImageSet(boolean set) {
        if (set) {
            // Membership is stored in the game data, not in this card.
            Game.getCurrentGame().getGameData().addPrivateCardImageSetToClear(this);
        } else {
            Game.getCurrentGame().getGameData().removePrivateCardImageSetToClear(this);
        }
    }

    /**
     * @return True if this card is marked for image removal at the moment (see {@link #setShouldClearImageSet(boolean)}).
     */
    public boolean shouldClearImageSet() {
        return Game.getCurrentGame().getGameData().shouldClearPrivateCardImageSet(this);
    }

    /**
     * @param card The card to check.
     * @return True when the given card is indexed, face up, currently on field
     * and not in state 256.
     */
    public static boolean isFaceUpOnField(Card3D card) {
        // The indexed instance is checked for null before isState is called on it. The order of
        // these checks must be kept.
        return card != null && card.getCardIndex().getIndexedInstance() != null && card.getCardIndex().isFaceUp() && GameConst.CardLocation.isOnField(card.getCardIndex().getLocation()) && !card.getCardIndex().getIndexedInstance().isState(256);
    }

    /**
     * @return True if the card's back image is the {@link open.batoru.core.Deck.DeckType#MAIN}
     * card back image.
     */
    public static boolean isMainDeckCard(Card3D card) {
        // This relies on the constructor having set the back texture from the same ImageCache
        // getters, so equals matches the main back image.
        return card != null && card.getCardMeshBack().getDefaultTexture().equals(ImageCache.INSTANCE.getMainCardBackImage());
    }

    /**
     * Bridge for obtaining the {@link open.batoru.core.Game.GamePlayerRole} the specified
     * card belongs to.
     *
     * @param card The card to obtain the role of.
     * @return The card's current owner.
     */
    public static Game.GamePlayerRole getCurrentOwner(Card3D card) {
        // The card must have an owner zone, otherwise this throws. A flipped zone means the
        // opponent of the local player.
        return card.getOwnerZone().isFlipped() ? Game.GamePlayerRole.getOpponentRole(Game.getCurrentGame().getPlayerRole()) : Game.getCurrentGame().getPlayerRole();
    }

    /**
     * Displays the face of this card with the appropriate card back image.
     *
     * @param isMainDeckCard True to use the card back of the main deck, false to
     *                       use the card back of the LRIG deck.
     */
    public void showAsPrivate(boolean isMainDeckCard) {
        // The card back texture goes onto the face mesh, so both sides show a back until
        // hidePrivate or updateImageSet.
        cardMeshFace.setDefaultTexture(isMainDeckCard ? ImageCache.INSTANCE.getMainCardBackImage() : ImageCache.INSTANCE.getLRIGCardBackImage());
        cardMeshFace.setVisible(true);
    }

    /**
     * Does the opposite of {@link #showAsPrivate(boolean)}.
     * <p>
     * The face will be empty and hidden.
     */
    public void hidePrivate() {
        cardMeshFace.setDefaultTexture(null);
        cardMeshFace.setVisible(false);
    }

    /**
     * Hides the card meshes and shows a {@link ShatteredCard} for this card instead.
     * If the card is currently shattered, no action is taken.
     */
    public void shatter() {
        if (shatter != null) {
            return;
        }

        hideFace();
        hideBack();
        cardMeshEdge.setVisible(false);

        shatter = new ShatteredCard(this);

        getChildren().add(shatter);
    }

    /**
     * Does the opposite of {@link #shatter()}
     * <p>
     * If the card is not shattered, no action is taken.
     */
    public void removeShatter() {
        if (shatter == null) {
            return;
        }

        // The face is only restored when it has a texture, so an unknown card stays face-hidden.
        // The back and edge always come back.
        if (cardMeshFace.getDefaultTexture() != null) showFace();
        showBack();
        cardMeshEdge.setVisible(true);

        getChildren().remove(shatter);

        // The shatter is removed from the children before being disposed. Resetting it to null
        // lets shatter() create a new one.
        shatter.dispose();
        shatter = null;
    }

    /**
     * @return See {@link #shatter}
     */
    public ShatteredCard getShatter() {
        return shatter;
    }

    /**
     * Puts a glow around this card.
     * <p>
     * The glow is a {@link Plane} added to the owner's player field, which follows
     * the translation of this card.
     * <p>
     * If this card already glows, the existing glow is reused and only its color
     * is updated. Use {@link #removeGlow()} to hide it.
     *
     * @param color The color of the glow.
     */
    public void glow(Color color) {
        if (glow == null) {
            Image texture = ImageCache.INSTANCE.getImage("textures/gfx/card_glow.png");

            glow = new Plane((int) texture.getWidth(), (int) texture.getHeight(), texture);
            // It is unmanaged so it does not take part in the field's layout.
            glow.setManaged(false);

            // The glow is attached to the field of the card's original owner, not to this card, so
            // it stays in place while the card is reparented.
            UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(CardIndex.getOriginalOwner(cardIndex.getId())).getChildren().add(glow);

            //Align the glow with the card
            glow.setTranslate(this);
            glow.setRotate(this);

            //Add handler to update the glow translate value at the action of a translation
            setOnTranslated((x, y, z) -> glow.setTranslate(x, y, z));
        } else {
            glow.setVisible(true);
        }

        //Update the color
        glow.getMaterial().setDiffuseColor(color);
    }

    /**
     * Visually removes the current glow instance off this card object. Basically the opposite of {@link #glow}
     * Does nothing if the card has no glow.
     * <p>
     * This method only sets the {@link #glow}'s visibility to false.
     */
    public void removeGlow() {
        if (glow != null) {
            // The glow plane is only hidden and stays in the field, so a later glow() reuses it.
            glow.setVisible(false);
        }
    }

    @Override
    public void dispose() {
        //Remove all event handlers
        setOnMouseEntered(null);
        setOnMouseExited(null);
        setOnMouseClicked(null);

        //Dispose meshes
        cardMeshFace.dispose();
        cardMeshBack.dispose();

        buttonViewUnderCards.dispose();

        // This restores and disposes any shatter before the references are dropped.
        removeShatter();

        //Remove all references
        zoneOwner = null;

        // The source link is only reset when this card registered itself through setCardIndex. An
        // index taken by adoptCardIndex stays linked to its original card.
        if (cardIndex.getSourceCard3D() == this) {
            cardIndex.setSourceCard3D(null);
        }
        // After dispose, getCardIndex returns null and most methods of this card will throw.
        cardIndex = null;
    }
}
