/*
 * Moves a card's 3D model into its current owner's look zone, logs the move as a look, and records
 * the card index as the action's result. When built from a zone position, dispatch first requests
 * card data, and onDataReceived resolves the card found at that position. If data has arrived but
 * no card was found, the action completes with a null result. The action completes only when the
 * move animation ends, after resetLookedCardIndex has restored how the card is displayed.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.events.EventMove;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.animations.tracker.TrackableSequentialTransition;
import open.batoru.game.overlay.log.events.LogEventMove;
import open.batoru.networking.PacketParser;
import open.batoru.ui.UI;

public class ActionLook extends GameAction<CardIndex>{
    /**
     * Set by the first constructor, or filled in by onDataReceived when the action was built from
     * a zone position; it stays null if the packet names no card there.
     */
    private CardIndex cardIndex;
    
    // Used for requestData() only!
    private Zone.ZonePosition zonePosition = Zone.ZonePosition.TOP;
    
    /**
     * Looks at a card specified by the passed in CardIndex.
     * If no CardIndex is provided, the card data is requested and the CardIndex is taken from the received data.
     * @param cardIndex the card to look at
     */
    public ActionLook(CardIndex cardIndex){
        this.cardIndex = cardIndex;
    }
    
    public ActionLook(Zone.ZonePosition zonePosition){
        this.zonePosition = zonePosition;
    }

    @Override
    protected void dispatch() {
        // With no card yet, the first pass asks for data; once data has arrived and no card was
        // resolved, the result is a single null entry.
        if(cardIndex == null){
            if(!isDataReceived()){
                requestData();
            }else{
                getDataTable().add(null);
                setAsCompleted();
            }
            return;
        }
        
        // The log event is built before the life cloth tracker call below, which passes it along.
        setLogEvent(new LogEventMove(new EventMove(cardIndex,
                getSourceCardIndex(),
                getSourceAbility(),
                getSourceCost(),
                GameConst.CardLocation.LOOKED),
                TargetFilter.TargetHint.LOOK));
        
        getDataTable().add(cardIndex);
        
        if(cardIndex.getLocation() == GameConst.CardLocation.LIFE_CLOTH){
            UI.getTabGame().getFieldSceneOverlay().getGameLog()
                    .getLifeClothTracker(cardIndex.getCurrentOwnerSafe())
                    .moveNext(cardIndex.getImageSet(), false, getLogEvent());
        }
        
        final AnimationCardMove aniMove = new AnimationCardMove(cardIndex.getSourceCard3D(), UI.getTabGame().getFieldScene().getGameField()
                .getPlayerFieldByRole(cardIndex.getCurrentOwnerSafe()).getLookZone());
        
        // An opponent's card with a known instance and a previous location, now in a non-public
        // location, is turned 180 degrees around z during the move.
        if(cardIndex.getIndexedInstance() != null && !CardIndex.isOwnCard(cardIndex) && cardIndex.getPreviousLocation() != null
                && !GameConst.CardLocation.isPublic(cardIndex.getLocation())){
            aniMove.setRotationOffset(new Vector3D(0, 0, 180));
        }else if(cardIndex.getIndexedInstance() == null && CardIndex.isOwnCard(cardIndex)){
            cardIndex.getSourceCard3D().showAsPrivate(cardIndex.getLocation() != GameConst.CardLocation.DECK_LRIG);
        }
        // Completion waits for the animation, so the result entry exists before the action
        // completes but the display reset happens only at the end.
        aniMove.setOnAnimationFinished(() -> {
            resetLookedCardIndex(cardIndex, getSourceAbility());
            setAsCompleted();
        });

        // A trash card whose owner is not the choosing player first goes to the reveal zone, then
        // to the look zone after a 300.0 delay, played in sequence under a tracker sized for two
        // animations.
        if(cardIndex.getLocation() == GameConst.CardLocation.TRASH && !PlayerControl.isChoosingPlayer(cardIndex.getCurrentOwnerSafe())){
            AnimationTracker tracker = new AnimationTracker(2);

            final TrackableSequentialTransition seqAni = new TrackableSequentialTransition(tracker);

            final AnimationCardMove aniReveal = new AnimationCardMove(cardIndex.getSourceCard3D(), UI.getTabGame().getFieldScene().getGameField()
                .getPlayerFieldByRole(cardIndex.getCurrentOwnerSafe()).getRevealZone());
            aniReveal.setAnimationTracker(tracker);

            seqAni.getAnimationList().add(aniReveal);

            aniMove.setDelay(300.0);
            seqAni.getAnimationList().add(aniMove);
            
            seqAni.play();
        }else{
            aniMove.play();
        }
    }
    
    /**
     * With a known instance in a game that is not neutral-perspective, only an opponent's card is
     * cleared, and only if its owner is the ability owner or its old location was public. In a
     * neutral-perspective game, a card whose previous location was not DECK_MAIN has its image set
     * cleared and rebuilt. With no instance, the card is shown as private unless it sits in
     * DECK_LRIG.
     */
    public static void resetLookedCardIndex(CardIndex cardIndex, Ability sourceAbility){
        if(cardIndex.getIndexedInstance() != null){
            if(!Game.getCurrentGame().isNeutralPerspectiveGame()){
                if(!CardIndex.isOwnCard(cardIndex)
                        && (cardIndex.getCurrentOwnerSafe() == sourceAbility.getAbilityOwner()
                        || GameConst.CardLocation.isPublic(cardIndex.getOldLocation()))){
                    cardIndex.getSourceCard3D().clearCardIndex();
                }
                return;
            }

            if(cardIndex.getPreviousLocation() != GameConst.CardLocation.DECK_MAIN){
                // Read before the image set is cleared, so the flag reflects the card as it was
                // before the reset.
                final boolean wasMainDeckCard = Card3D.isMainDeckCard(cardIndex.getSourceCard3D());

                cardIndex.clearImageSet();
                cardIndex.getSourceCard3D().updateImageSet();

                cardIndex.getSourceCard3D().showAsPrivate(wasMainDeckCard);
            }
        }else{
            cardIndex.getSourceCard3D().showAsPrivate(cardIndex.getLocation() != GameConst.CardLocation.DECK_LRIG);
        }
    }

    @Override
    protected void onDataReceived(PacketParser pp) {
        // A known card only receives its identity from the short packet data; otherwise the card
        // at zonePosition is looked up, and cardIndex is left null if none is found.
        if(cardIndex != null){
            CardIndex.assignCardFromShortPacketData(pp.getDataArgument(1), cardIndex.getSourceCard3D());
        }else{
            CardIndex.getCardFromPacketData(pp.getDataArgument(1), zonePosition).ifPresent((Card3D t) -> cardIndex = t.getCardIndex());
        }
    }
}
