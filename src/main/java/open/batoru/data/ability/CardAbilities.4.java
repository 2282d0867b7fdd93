package open.batoru.data.ability;

import javafx.application.Platform;
import javafx.scene.paint.Color;

import open.batoru.ImageCache;
import open.batoru.UtilRandom;
import open.batoru.core.Deck;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionAddToHand;
import open.batoru.core.gameplay.actions.ActionEffectActivateResolve;
import open.batoru.core.gameplay.actions.ActionFlip;
import open.batoru.core.gameplay.actions.ActionLook;
import open.batoru.core.gameplay.actions.ActionPutOnZone;
import open.batoru.core.gameplay.actions.ActionQuickReveal;
import open.batoru.core.gameplay.actions.ActionReturnToDeck;
import open.batoru.core.gameplay.actions.ActionReveal;
import open.batoru.core.gameplay.actions.ActionTrash;
import open.batoru.core.gameplay.actions.ActionZoneAttachObject;
import open.batoru.core.gameplay.actions.ActionZoneRemoveObject;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.CardConst;
import open.batoru.data.DataTable;
import open.batoru.data.ability.events.EventBloom;
import open.batoru.data.ability.events.EventReveal;
import open.batoru.data.ability.modifiers.PlayerAbilityGainModifier;
import open.batoru.data.ability.stock.StockPlayerAbilityHastalyk;
import open.batoru.game.FieldData;
import open.batoru.game.FieldStackZone;
import open.batoru.game.FieldZone;
import open.batoru.game.FieldZoneStackOrderIndicator;
import open.batoru.game.Zone;
import open.batoru.game.ZoneDeck;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.AnimationCardSpriteSpray;
import open.batoru.game.animations.AnimationMagicBox;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.animations.tracker.TrackableAnimation;
import open.batoru.game.animations.tracker.TrackableSequentialTransition;

public abstract class CardAbilities implements Disposable {

    private CardIndex cardIndex;
    private static ActionEffectActivateResolve callbackAction;

    // <editor-fold defaultstate="collapsed" desc="ZONE OBJECTS">
    /**
     * Attach a zone object to a {@linkplain FieldStackZone}
     *
     * @param fieldZone a field stack zone
     * @param underType the type of zone object to be attached
     * @return true if the action was completed
     */
    public final boolean attachZoneObject(FieldZone fieldZone, GameConst.CardUnderType underType) {
        if (fieldZone instanceof FieldStackZone fieldStackZone
                && underType != null
                && underType.underCategory == GameConst.CardUnderCategory.ZONE) {

            ActionZoneAttachObject action = new ActionZoneAttachObject(fieldStackZone, underType);
            addAction(action);
            if (action.isSuccessful()) {
                if (underType == GameConst.CardUnderType.ZONE_HASTALYK) {
                    // this ability will be added to the other player of the hastalyk
                    Game.GamePlayerRole rolePlayerZone = getOpponent();
                    // register a temporary player ability
                    PlayerAbilityGainModifier modifier = new PlayerAbilityGainModifier(
                            getOwner(), // hastalyk remains under current player
                            fieldStackZone,// this ability will be active as long as hastalyk remains attached
                            () -> new StockPlayerAbilityHastalyk(rolePlayerZone, fieldZone).getAbility()
                    );
                    ConstantAbility attachedConst = new ConstantAbility(modifier);
                    attachedConst.setCondition(() -> {
                        if (!fieldStackZone.hasZoneObject(GameConst.CardUnderType.ZONE_HASTALYK)) {
                            // the hastalyk is gone, drop the ability from the player
                            Game.getCurrentGame().getPlayerGameData(rolePlayerZone).removePlayerAbility(attachedConst);
                            return (AbilityCondition.ConditionState.BAD);
                        }
                        return (AbilityCondition.ConditionState.OK);
                    });
                    modifier.setSourceAbility(attachedConst);
                    attachPlayerAbility(rolePlayerZone, attachedConst, ChronoDuration.permanent());
                }
                return (true);
            }

            else {
                return (false);
            }
        }

        return (false);
    }

    /**
     * Remove a zone object from the given zone
     *
     * @param fieldZone a field stack zone
     * @param underType the type of zone object to be removed <em>provided that
     * the zone contains this type of objects otherwise, nothing will
     * happen</em>
     * @return true if the action is completed
     */
    public final boolean removeZoneObject(FieldZone fieldZone, GameConst.CardUnderType underType) {
        if (fieldZone instanceof FieldStackZone
                && underType != null
                && underType.underCategory == GameConst.CardUnderCategory.ZONE) {

            ActionZoneRemoveObject action = new ActionZoneRemoveObject((FieldStackZone) fieldZone, underType);
            addAction(action);
            return (action.isSuccessful());
        }
        return (false);
    }

    /**
     * Determine if the zone where the parent card of the ability is currently
     * located, if any, contains a zone object of the given type
     *
     * @param underType
     * @return true if there is a zone object in current location
     * {@linkplain CardIndex#getZoneByLocation()}
     */
    public final boolean hasZoneObject(GameConst.CardUnderType underType) {
        return (getCardIndex().getZoneByLocation() instanceof FieldStackZone fieldStackZone
                && fieldStackZone.hasZoneObject(underType));
    }
    // </editor-fold>

    /**
     * Put the given card as {@linkplain GameConst.CardUnderType#ZONE_MAGIC_BOX}
     * under one of your {@linkplain CardConst.CardType#SIGNI} zones, trashing
     * any magic box already there
     *
     * @param cardIndex
     */
    public final void putAsMagicBox(CardIndex cardIndex) {
        if (cardIndex == null) {
            return;
        }

        FieldZone fieldZone = playerTargetZone(new TargetFilter().own().SIGNI()).get();
        if (fieldZone == null) {
            return;
        }
        // trash any existing magic box
        for (int i = 0; i < fieldZone.getTotalCards(); i++) {
            CardIndex cardIndexZone = fieldZone.getZoneCardList().get(i).getCardIndex();
            if (cardIndexZone.getUnderType() == GameConst.CardUnderType.ZONE_MAGIC_BOX) {
                ActionTrash action = new ActionTrash(cardIndexZone);
                action.setCallbackAction(callbackAction);
                Game.getCurrentGame().getActionQueue().addAction(action);
                break;
            }
        }

        // put new magic box under the target zone
        ActionPutOnZone action = new ActionPutOnZone(cardIndex, fieldZone.getZoneLocation(), GameConst.CardUnderType.ZONE_MAGIC_BOX);
        action.setOnActionDispatched(() -> {
            AnimationMagicBox.playAnimations(cardIndex, fieldZone, true);
        });
        addAction(action);
    }

    /**
     * Put the given card as {@linkplain GameConst.CardUnderType#ZONE_SEED}
     * under one of your {@linkplain CardConst.CardType#SIGNI} zones, trashing
     * any seed already there
     *
     * @param cardIndex the card to be put under your zone
     */
    public final void putAsSeed(CardIndex cardIndex) {

        if (cardIndex == null) {
            return;
        }

        FieldZone fieldZone = playerTargetZone(new TargetFilter().own().SIGNI()).get();
        if (fieldZone == null) {
            return;
        }
        // trash any existing seed
        for (int i = 0; i < fieldZone.getTotalCards(); i++) {
            CardIndex cardIndexZone = fieldZone.getZoneCardList().get(i).getCardIndex();
            if (cardIndexZone.getUnderType() == GameConst.CardUnderType.ZONE_SEED) {
                ActionTrash action = new ActionTrash(cardIndexZone);
                action.setCallbackAction(callbackAction);
                Game.getCurrentGame().getActionQueue().addAction(action);
                break;
            }
        }

        // put new seed under the target zone
        ActionPutOnZone action = new ActionPutOnZone(cardIndex, fieldZone.getZoneLocation(), GameConst.CardUnderType.ZONE_SEED);
        addAction(action);
    }

    /**
     * Flip the given SIGNI face up, if its zone is not occupied, then dispatch
     * a bloom event and play the bloom animation
     *
     * @param cardIndex the card to be bloomed
     */
    public final void bloom(CardIndex cardIndex) {

        if (cardIndex == null) {
            return;
        }

        if (!GameConst.CardLocation.isSIGNI(cardIndex.getLocation())) {
            return;
        }

        FieldZone fieldZone = (FieldZone) FieldData.getZoneByLocation(cardIndex.getCurrentOwnerSafe(), cardIndex.getLocation());
        if (fieldZone == null || FieldZone.isOccupied(fieldZone)) {
            return;
        }

        ActionFlip actionFlip = new ActionFlip(cardIndex, CardConst.CardFace.FRONT);
        actionFlip.setCallbackAction(callbackAction);

        actionFlip.setOnActionCompleted(() -> {
            if (actionFlip.isSuccessful()) {
                if (CardConst.CardType.isSIGNI(cardIndex.getCardReference().getType())) {
                    Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilities(new EventBloom(cardIndex));
                }
            }
        });

        actionFlip.setOnActionDispatched(() -> {
            AnimationCardSpriteSpray aniSpray = new AnimationCardSpriteSpray(cardIndex.getSourceCard3D(),
                    8 * 7, // number of sprites
                    12 * 6, // paint this number of sprites while sweeping
                    8, // sprite-width
                    12, // sprite-height
                    180, // azimuth min value
                    220, // azimuth max value                    
                    60, // altitude min value
                    180, // altitude max value
                    100, // speed min value
                    150, // speed max value
                    () -> ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath("bloom/flower1")), // sprite image provider
                    () -> Color.hsb(UtilRandom.get(360), 0.8, 1.0) // sprite tint color provider
            );
            aniSpray.setStaticCycleDuration(1000.00);
            aniSpray.setDelay(100);
            aniSpray.play();

            AnimationCardSpriteSpray aniSpray2 = new AnimationCardSpriteSpray(cardIndex.getSourceCard3D(),
                    7 * 6,
                    8 * 8,
                    12,
                    12, // sprite-height
                    280, // azimuth min value
                    320, // azimuth max value
                    0, // altitude min value
                    360, // altitude max value
                    150, // speed min value
                    200, // speed max value
                    () -> ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath("bloom/petal" + UtilRandom.get(1, 3))), // sprite image provider
                    () -> Color.hsb(UtilRandom.get(360), 0.8, 1.0) // sprite tint color provider
            );
            aniSpray2.setStaticCycleDuration(1000.00);
            aniSpray2.setDelay(100);
            aniSpray2.play();

            AnimationCardSpriteSpray aniSpray3 = new AnimationCardSpriteSpray(cardIndex.getSourceCard3D(),
                    32,
                    8 * 8,
                    6,
                    6,
                    80, // azimuth min value
                    120, // azimuth max value
                    360, // altitude min value
                    720, // altitude max value
                    50, // speed min value
                    100, // speed max value
                    () -> ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath("bloom/petal" + UtilRandom.get(1, 3))), // sprite image provider
                    () -> Color.hsb(UtilRandom.get(360), 0.8, 1.0) // sprite tint color provider
            );
            aniSpray3.setStaticCycleDuration(1000.00);
            aniSpray3.setDelay(100);
            aniSpray3.play();

        });
        Game.getCurrentGame().getActionQueue().addAction(actionFlip);
    }

    // <editor-fold defaultstate="collapsed" desc="LOOK">
    /**
     * Look at the top card of your {@linkplain GameConst.CardLocation#DECK_MAIN
     * deck}
     *
     * @return the looked card
     */
    public final CardIndex look() {
        return look(GameConst.CardLocation.DECK_MAIN);
    }

    /**
     * Look at the top card of your zone
     *
     * @param location the player's zone to be looked at
     * @return the looked card
     */
    public final CardIndex look(GameConst.CardLocation location) {
        return look(location, Zone.ZonePosition.TOP);
    }

    public final CardIndex look(GameConst.CardLocation location, Zone.ZonePosition zonePosition) {
        return look(getOwner(), location, zonePosition);
    }

    public final CardIndex look(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        return look(rolePlayer, location, Zone.ZonePosition.TOP);
    }

    /**
     * look at a card of a specific player zone
     *
     * @param rolePlayer the player whose deck we want to look
     * @param location the player's zone to be looked at
     * @param zonePosition zone edge card list is {@linkplain Zone.ZonePosition#TOP
     * TOP} to
     * {@linkplain Zone.ZonePosition#BOTTOM bottom}. Top edge is the first card
     * and bottom edge is the last card
     * @return the looked card
     */
    public final CardIndex look(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, Zone.ZonePosition zonePosition) {
        // ActionLook has its own card data table
        ActionLook action = new ActionLook(zonePosition);
        addAction(action);
        return action.getDataTable().get();
    }

    /**
     * Look at the given card
     *
     * @param cardIndex
     * @return true if the action is completed
     */
    public final boolean look(CardIndex cardIndex) {
        return addSingleCardAction(cardIndex, ActionLook::new);
    }

    public final void look(int numToLook) {
        look(numToLook, GameConst.CardLocation.DECK_MAIN);
    }

    /**
     * Look at the first X cards in your zone
     *
     * @param numToLook the number of cards to look
     * @param location the zone where to look on
     */
    public final void look(int numToLook, GameConst.CardLocation location) {
        look(numToLook, getOwner(), location);
    }

    public final void look(int numToLook, Game.GamePlayerRole rolePlayer) {
        look(numToLook, rolePlayer, GameConst.CardLocation.DECK_MAIN);
    }

    /**
     * look at a few cards in a player zone
     *
     * @param numToLook the number of cards to look
     * @param rolePlayer the player whose zone we want to look
     * @param location the location we will look on
     */
    public final void look(int numToLook, Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        if (location == null) {
            return;
        }

        int numInZone = FieldData.getZoneByLocation(rolePlayer, location).getTotalCards();
        if (numToLook > numInZone) {
            numToLook = numInZone;
        }
        ActionLook prevAction = null;
        for (int i = 0; i < numToLook; i++) {
            // we look at the top card of the zone
            ActionLook action = new ActionLook(Zone.ZonePosition.TOP);
            action.setAtOnce(prevAction, i, numToLook);
            prevAction = action;
            addAction(action);
        }
    }

    /**
     * Look at the cards of the given data
     *
     * @param data a valid data table (not null)
     * @return the number of successful actions
     */
    public final int look(DataTable<CardIndex> data) {
        return addMultiCardAction(data, ActionLook::new);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="REVEAL">

    /**
     * Reveal the top card of your deck.
     *
     * @return the revealed card index
     */
    public final CardIndex reveal() {
        return reveal(GameConst.CardLocation.DECK_MAIN);
    }

    /**
     * Reveal the top card of your zone.
     *
     * @param location a player's concrete zone as defined in the location list
     * {@linkplain GameConst.CardLocation}
     * @return the revealed card index
     */
    public final CardIndex reveal(GameConst.CardLocation location) {
        return reveal(location, Zone.ZonePosition.TOP);
    }

    /**
     * Reveal a card in your specific zone.
     *
     * @param location a player's specific zone as defined in the zone location
     * list {@linkplain GameConst.CardLocation}
     * @param zonePosition the position within the zone to reveal the card
     * @return the revealed card index
     */
    public final CardIndex reveal(GameConst.CardLocation location, Zone.ZonePosition zonePosition) {
        // we want to force a reveal => isSilent = false
        return reveal(getOwner(), location, zonePosition, false);
    }

    /**
     * Reveal the top card of the given player's deck.
     *
     * @param rolePlayer the player we want the reveal to apply to
     * @return the revealed card index
     */
    public final CardIndex reveal(Game.GamePlayerRole rolePlayer) {
        return reveal(rolePlayer, GameConst.CardLocation.DECK_MAIN);
    }

    public final CardIndex reveal(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        return reveal(rolePlayer, location, false);
    }

    public final CardIndex reveal(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, boolean isSilent) {
        return reveal(rolePlayer, location, Zone.ZonePosition.TOP, isSilent);
    }

    /**
     * reveal a card of the {@linkplain open.batoru.core.Game.GamePlayerRole player}'s
     * zone at a given position
     *
     * @param rolePlayer the player we want the reveal to apply to
     * @param zonePosition the position within the zone to reveal the card
     * @param isSilent if the reveal action will be silent
     * @return the revealed card index, or null if the zone is empty
     */
    public final CardIndex reveal(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, Zone.ZonePosition zonePosition, boolean isSilent) {
        Zone zone = FieldData.getZoneByLocation(rolePlayer, location);
        if (zone.getZoneCardList().isEmpty()) {
            return (null);
        }
        ActionReveal action = new ActionReveal(zonePosition, isSilent);
        addAction(action);
        return action.getDataTable().get();
    }

    /**
     * Reveal the given card index
     *
     * @param cardIndex
     * @return true if the action is completed
     */
    public final boolean reveal(CardIndex cardIndex) {
        return addSingleCardAction(cardIndex, c -> new ActionReveal(cardIndex, false));
    }

    public final int reveal(int numToReveal) {
        return reveal(numToReveal, GameConst.CardLocation.DECK_MAIN);
    }

    /**
     * Reveal the top {@code numToReveal} cards from current player's zone
     *
     * @param numToReveal the number of cards to reveal
     * @param location the player's zone
     * @return number of cards revealed
     */
    public final int reveal(int numToReveal, GameConst.CardLocation location) {
        return reveal(numToReveal, getOwner(), location);
    }

    /**
     * Reveal the top {@code numToReveal} cards from the given player's zone
     *
     * @param numToReveal the number of cards to reveal
     * @param rolePlayer the player we want the reveal to apply to
     * @return number of cards revealed
     */
    public final int reveal(int numToReveal, Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        return reveal(numToReveal, rolePlayer, location, false);
    }

    /**
     * Reveal the top {@code numToReveal} cards from the given player's zone
     *
     * @param numToReveal the number of cards to reveal
     * @param rolePlayer the player we want the reveal to apply to
     * @return number of cards revealed
     */
    public final int reveal(int numToReveal, Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, boolean isSilent) {
        if (numToReveal <= 0 || location == null) {
            return (0);
        }

        int numInZone = FieldData.getZoneByLocation(rolePlayer, location).getTotalCards();
        if (numToReveal > numInZone) {
            numToReveal = numInZone;
        }
        ActionReveal prevAction = null;
        for (int i = 0; i < numToReveal; i++) {
            // we reveal the cards from the top of the given zone
            ActionReveal action = new ActionReveal(Zone.ZonePosition.TOP, isSilent);
            action.setAtOnce(prevAction, i, numToReveal);
            prevAction = action;
            addAction(action);
        }
        // nothing was revealed when the zone is empty
        return (prevAction != null ? prevAction.getNumAtOnce() : 0);
    }

    /**
     * reveal a few cards in player deck
     *
     * @param data the dataTable to read
     * @return the number of successfully revealed cards
     */
    public final int reveal(DataTable<CardIndex> data) {
        return reveal(data, false);
    }

    /**
     * reveal a few cards in player deck
     *
     * @param data the dataTable to read
     * @param isSilent if the reveal action is silent
     * @return the number of successfully revealed cards
     */
    public final int reveal(DataTable<CardIndex> data, boolean isSilent) {
        return addMultiCardAction(data, cardIndex -> new ActionReveal(cardIndex, isSilent));
    }

    /**
     * Silently reveal the {@link Game.GamePlayerRole player's} deck until a
     * card satisfies the given stop condition, then dispatch a reveal event
     * for every revealed card, with the ability's source card index as source
     *
     * @param rolePlayer the player whose deck we want to reveal
     * @param handlerStopCondition the card processor that stops the reveal
     * process. the card index that triggered the callback handler will be the
     * card returned by this method
     * @return the revealed card index, or null if the deck ran out
     */
    public final CardIndex revealUntil(Game.GamePlayerRole rolePlayer, CardFunctionalConditionalHandler handlerStopCondition) {

        CardIndex cardIndex;
        DataTable<CardIndex> data = new DataTable<>();
        // if there's no card left to reveal to the given player then stop
        do {
            if (((cardIndex = reveal(rolePlayer, GameConst.CardLocation.DECK_MAIN, true)) == null)) {
                return (null);
            }
            data.add(cardIndex);
        } while (!handlerStopCondition.handle(cardIndex));

        // once the reveal event's done, dispatch a reveal event. we need to have the atOnce info before dispatching
        for (int i = 0; i < data.size(); i++) {
            EventReveal eventReveal = new EventReveal(data.get(i), getAbility().getSourceCardIndex(), getAbility());
            eventReveal.setAtOnce(i, data.size());
            Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(eventReveal);
        }
        Game.getCurrentGame().getGameRules().getEffectProcessor().resolveWaitingEffects();
        return (cardIndex);

    }

    /**
     * Quickly reveal the given card index.
     *
     * @param cardIndex the card index to reveal
     */
    public final void quickReveal(CardIndex cardIndex) {
        ActionQuickReveal action = new ActionQuickReveal(cardIndex);
        addAction(action);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ADD TO HAND">
    public final boolean addToHand(CardIndex cardIndex) {
        return addSingleCardAction(cardIndex, ActionAddToHand::new);
    }

    public final int addToHand(DataTable<CardIndex> data) {
        return (addMultiCardAction(data, ActionAddToHand::new));
    }

    public final boolean addToHand(GameConst.CardLocation location) {
        return addToHand(getOwner(), location);
    }

    public final boolean addToHand(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        ActionAddToHand action = new ActionAddToHand();
        addAction(action);
        return action.isSuccessful();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="RETURN TO DECK">
    /**
     * Return the given card index to the corresponding player's deck
     *
     * @param cardIndex
     * @param position the top or the bottom of the deck
     * @return true if the action is completed
     */
    public final boolean returnToDeck(CardIndex cardIndex, Deck.DeckPosition position) {
        return returnToDeck(cardIndex, position, 0);
    }

    /**
     * Return the given card index to deck
     *
     * @param cardIndex
     * @param position the top or the bottom of the deck
     * @param offset offset from top or bottom
     * @return true if the action is completed
     */
    public final boolean returnToDeck(CardIndex cardIndex, Deck.DeckPosition position, int offset) {
        return addSingleCardAction(cardIndex, c -> new ActionReturnToDeck(cardIndex, position));
    }

    public final int returnToDeck(DataTable<CardIndex> data, Deck.DeckPosition position) {
        return (addMultiCardAction(data, cardIndex -> new ActionReturnToDeck(cardIndex, position)));
    }

    public final boolean returnToDeck(GameConst.CardLocation location, Deck.DeckPosition position) {
        return returnToDeck(getOwner(), location, position);
    }

    public final boolean returnToDeck(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, Deck.DeckPosition position) {
        return addSingleCardAction(cardIndex, c -> new ActionReturnToDeck(rolePlayer, location, position));
    }

    /**
     *
     * @param location
     * @param position
     */
    public final void returnToDeckOrdered(GameConst.CardLocation location, Deck.DeckPosition position) {
        returnToDeckOrdered(location, position, 1, 100);
    }

    public final void returnToDeckOrdered(GameConst.CardLocation location, Deck.DeckPosition position, int maxPicks) {
        returnToDeckOrdered(location, position, 1, maxPicks);
    }

    public final void returnToDeckOrdered(GameConst.CardLocation location, Deck.DeckPosition position, int minPicks, int maxPicks) {
        returnToDeckOrdered(getOwner(), location, position, minPicks, maxPicks);
    }

    /**
     * return one by one a few cards to the given player's deck at the given
     * edge
     *
     * @param rolePlayer the player who returns the cards
     * @param position the position of the card within the zone
     * @param minPicks minimum number of cards to return
     * @param maxPicks maximum number of cards to return
     */
    private void returnToDeckOrdered(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, Deck.DeckPosition position, int minPicks, int maxPicks) {

        if (location != GameConst.CardLocation.LOOKED && location != GameConst.CardLocation.REVEALED && location != GameConst.CardLocation.HAND) {
            return;
        }

        Zone zone = FieldData.getZoneByLocation(rolePlayer, location);
        if (zone == null || zone.getTotalCards() == 0) {
            return;
        }
        final FieldZoneStackOrderIndicator orderIndicator;

        if (PlayerControl.isChoosingPlayer(rolePlayer)) {
            orderIndicator = new FieldZoneStackOrderIndicator();
            // initiate return indicator
            final int totalCards = zone.getTotalCards();
            final ZoneDeck zoneDeck = (ZoneDeck) FieldData.getZoneByLocation(rolePlayer, GameConst.CardLocation.DECK_MAIN);
            final FieldZoneStackOrderIndicator fzsoc = orderIndicator;
            Platform.runLater(() -> {
                fzsoc.build(position == Deck.DeckPosition.TOP ? Zone.ZonePosition.TOP : Zone.ZonePosition.BOTTOM, Math.min(totalCards, maxPicks));
                TrackableAnimation ani = fzsoc.attachToZone(zoneDeck);
                ani.setOnAnimationFinished(() -> {
                    callbackAction.getCallbackThread().resume("ani");
                });
                ani.play();
            });
            callbackAction.getCallbackThread().pause("ani");
        }

        else {
            orderIndicator = null;
        }

        // if the action come from revealed zone, move cards to looked zone in order to allow the picker to pick the cards and spread animation
        if (location == GameConst.CardLocation.REVEALED) {
            final Zone zoneRevealed = zone;
            final Zone zoneLooked = FieldData.getZoneByLocation(rolePlayer, GameConst.CardLocation.LOOKED);
            if (zoneLooked == null) {
                return;
            }

            Platform.runLater(() -> {
                AnimationTracker tracker = new AnimationTracker(zoneRevealed.getTotalCards());
                tracker.setOnTrackerAllFinished(() -> {
                    callbackAction.getCallbackThread().resume("ani");
                });
                TrackableSequentialTransition seqAni = new TrackableSequentialTransition(tracker);
                for (Card3D card3D : zoneRevealed.getZoneCardList()) {
                    AnimationCardMove aniMove = new AnimationCardMove(card3D, zoneLooked);
                    aniMove.setOnAnimationFinished(() -> {
                        ActionLook.resetLookedCardIndex(card3D.getCardIndex(), getAbility());
                    });
                    aniMove.setAnimationTracker(tracker);
                    seqAni.getAnimationList().add(aniMove);
                }

                seqAni.play();
            });

            callbackAction.getCallbackThread().pause("ani");
            zone = zoneLooked;
        }

        // create the target filter. if required zone is the hand, we need to make it a hand-based filter
        final TargetFilter filter = new TargetFilter(
                position == Deck.DeckPosition.TOP
                        ? TargetFilter.TargetHint.TOP
                        : TargetFilter.TargetHint.BOTTOM
        ).own();

        TargetFilter filterPicker = location != GameConst.CardLocation.HAND ? filter.fromLooked() : filter.fromHand();
        int picks = 0;
        CardIndex cardIndex;
        while (zone.getTotalCards() > 0 && picks++ < maxPicks && (cardIndex = playerTargetCard(rolePlayer, minPicks == 0 ? 0 : 1, 1, filterPicker).get()) != null) {
            final String imageSet = cardIndex.getImageSet();
            returnToDeck(cardIndex, position);
            if (orderIndicator != null) {
                Platform.runLater(() -> {
                    orderIndicator.next(imageSet);
                });
            }
        }

        // detach return indicator
        if (orderIndicator != null) {
            final FieldZoneStackOrderIndicator fzsoc = orderIndicator;
            Platform.runLater(() -> {
                TrackableAnimation ani = fzsoc.detach();
                ani.setOnAnimationFinished(() -> {
                    callbackAction.getCallbackThread().resume("ani");
                });
                ani.play();
            });
            callbackAction.getCallbackThread().pause("ani");
        }

    }

    /**
     * Return one by one the given cards to the deck of their owner at the
     * given position
     *
     * @param data the dataTable to read
     * @param position the position of the card within the zone
     * @return number of returned cards
     */
    public final int returnToDeckOrdered(DataTable<CardIndex> data, Deck.DeckPosition position) {
        if (data == null || data.get() == null) {
            return 0;
        }

        data.andRemoveIf(c -> ActionReturnToDeck.isMovementBlocked(c, getAbility().getSourceCardIndex(), getAbility(), null));
        // don't transfer to looked if we have nothing to return
        if (data.isEmpty()) {
            return 0;
        }

        // if we have only one card, just return it
        else if (data.size() == 1) {
            return returnToDeck(data, position);
        }

        look(data);
        // now the look order is activated, we will have to return looked cards at the picker choice
        returnToDeckOrdered(data.get().getCurrentOwnerSafe(), GameConst.CardLocation.LOOKED, position, 1, 100);
        return data.size();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="PUT ON FIELD">
    /**
     * Put card on field
     *
     * @param cardIndex the card to put
     * @param location the location where to put
     * @return true is the action is completed successfully
     */
    public final boolean putOnField(CardIndex cardIndex, GameConst.CardLocation location) {
        return putOnField(cardIndex, location, 0);
    }
    // </editor-fold>

}
