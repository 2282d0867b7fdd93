/*
 * Lets the player pick between minPicks and maxPicks cards from the top player field's hand, using
 * a CardPicker together with a card window. Confirming sends a SELCH attempt with the picked
 * count. The reply records each picked card that the owner's rule check allows to move from HAND
 * to TRASH. An empty hand sends "0" straight away and completes with a null result, with no window
 * shown.
 */
package open.batoru.core.gameplay.actions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;

import open.batoru.Log;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.CardPicker;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.game.PlayerHand;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.game.animations.AnimationBorderIcon;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCard;
import open.batoru.networking.PacketParser;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.connection.GameSendActionAttempt;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

public class ActionManualChoiceHand extends GameAction<CardIndex>{
    /**
     * Not final because dispatch clamps both limits to the hand size.
     */
    private int minPicks;
    private int maxPicks;
    
    public ActionManualChoiceHand(int minPicks, int maxPicks){
        this.minPicks = minPicks;
        this.maxPicks = maxPicks;
    }

    @Override
    protected void dispatch() {
        final PlayerHand hand = UI.getTabGame().getFieldScene().getGameField().getTopPlayerField().getHand();
        
        // Do not show anything if the hand is empty
        if(hand.getTotalCards() == 0){
            ActionPlayerChoice.sendChoice(this, "SELCH", pp -> { getDataTable().add(null); setAsCompleted(); }, "0");
            return;
        }
        
        // Clamping example: min 3 and max 3 with two cards in hand gives max 2, then min 2.
        if(maxPicks > hand.getTotalCards()){
            maxPicks = hand.getTotalCards();
        }
        
        if(minPicks > maxPicks){
            minPicks = maxPicks;
        }
        
        final List<AnimationBorderIcon> listAniBorder = new ArrayList<>();
        // Each hand card gets a DISCARD border icon; the list is kept so all of them can be
        // stopped when the reply arrives.
        for(Card3D card3D : hand.getZoneCardList()){
            final AnimationBorderIcon aniBorder = new AnimationBorderIcon(card3D, TargetFilter.TargetHint.DISCARD);
            aniBorder.play();
            
            listAniBorder.add(aniBorder);
        }
        
        final OverlayWindowCard window = new OverlayWindowCard(null, LanguageParser.getString("UI_GAME_WINDOW_HAND_DESC"), minPicks, maxPicks);
        OverlayWindow.addPadding(window.getAlias());
        
        // With exactly one card to pick, the window confirms by itself.
        if(minPicks == 1 && maxPicks == 1){
            window.setAutoConfirm(true);
        }
        
        final CardPicker picker = new CardPicker(minPicks, maxPicks);
        picker.setOnPickValidate(hand::isCardInHand);
        // Each pick refreshes the window's count and holds the card's hover animation while it is
        // picked, releasing it when the card is unpicked.
        picker.setOnPickHandled((Card3D pickedCard, boolean wasAdded) -> {
            window.updatePickedCount(picker.getPickedCount(), picker);
            hand.setHoverAnimationLock(pickedCard, wasAdded);
        });
        Game.getCurrentGame().getPlayerControl().setCurrentPicker(picker);
        
        window.getConfirmButton().setOnAction((ActionEvent t) -> {
            window.setLocked(true);
            Game.getCurrentGame().getPlayerControl().getCurrentPicker().setLocked(true);

            try {
                // Only the number of picked cards goes into the packet, not which cards were
                // picked.
                final GameSendActionAttempt attempt = new GameSendActionAttempt("SELCH", this, String.valueOf(picker.getPickedCount()));
                Player.getNetworkFrame().getGameReceiver().setPacketRedirect(attempt, RedirectedReceiver.RedirectValidator.ofSimpleGameAction(getOrderId()), (PacketParser pp) -> {
                    
                    // Stop animations and locker lock, as well as removing texture
                    AnimationBorderIcon.stopAll(listAniBorder);
                    for(Card3D card3D : picker.getPickedList()){
                        card3D.getCardMeshBack().removeTextureLayer(UtilTextureLayer.TextureType.SELECTED.alias);
                        hand.setHoverAnimationLock(card3D, false);
                        
                        // A card that fails the HAND to TRASH move check still loses its selection
                        // texture and hover lock, but it is neither recorded nor marked as chosen.
                        if(Game.getCurrentGame().getGameRules().getPlayerRuleChecks(card3D.getCardIndex().getCurrentOwnerSafe())
                                .getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_CARD_BE_MOVED)
                                .check(card3D.getCardIndex().getCurrentOwnerSafe(), this, GameConst.CardLocation.HAND, GameConst.CardLocation.TRASH)
                                == RuleCheck.RuleCheckState.OK){
                            getDataTable().add(card3D.getCardIndex());
                            hand.markCardAsChosen(card3D);
                        }
                    }
                    
                    // A null entry marks a reply in which no picked card passed the check.
                    if(getDataTable().isEmpty()){
                        getDataTable().add(null);
                    }
                    
                    // Clearing the current picker stops later clicks from reaching this finished
                    // selection.
                    Game.getCurrentGame().getPlayerControl().setCurrentPicker(null);
                    OverlayWindow.removePadding(window.getAlias());
                    OverlayWindow.close(window);
                    setAsCompleted();
                });
                attempt.send();
            } catch (UnknownHostException ex) {
                Log.printMessage(ex);
            }
        });
        
        OverlayWindow.display(window);
    }
}
