/*
 * Handles the ener charge through the window only when no card index is set yet; otherwise the
 * parent's dispatch runs. Hand cards and occupied SIGNI zones get ener borders, and a CardPicker
 * on the player control accepts at most one of them. Confirm sends the picked card's short data,
 * or the short data of null, under "SELC". The reply stops the borders, clears the picker, closes
 * the window and charges the card found from the echoed argument.
 */
package open.batoru.core.gameplay.actions;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.CardPicker;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.game.FieldZone;
import open.batoru.game.PlayerField;
import open.batoru.game.ZoneSIGNI;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationBorderIcon;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCard;
import open.batoru.parsers.LanguageParser;

/**
 * The turn player's ener phase charge: the player may pick a card from the hand or one of their SIGNI,
 * the choice is sent to the server, and the card goes to the ener zone when it comes back.
 */
public class ActionManualEnerCharge extends ActionEnerCharge {

    public ActionManualEnerCharge() {
        super(false);
    }

    @Override
    protected void dispatch() {
        // With a card index already set, the parent handles the charge without a window.
        if (getCardIndex() != null) {
            super.dispatch();
            return;
        }
        Game.GamePlayerRole rolePlayer = getRolePlayer();
        PlayerField field = getField(rolePlayer);
        List<AnimationBorderIcon> listAniBorder = new ArrayList<>();
        for (Card3D card3D : field.getHand().getZoneCardList())
            listAniBorder.add(new AnimationBorderIcon(card3D, TargetFilter.TargetHint.ENER));
        // Each occupied SIGNI zone gets its border on the zone, not on a card.
        for (GameConst.SIGNIZonePosition position : GameConst.SIGNIZonePosition.values())
            if (FieldZone.isOccupied(field.getSIGNIZone(position)))
                listAniBorder.add(new AnimationBorderIcon(field.getSIGNIZone(position), TargetFilter.TargetHint.ENER));
        listAniBorder.forEach(AnimationBorderIcon::play);

        // The bounds 0 and 1 make the charge optional: confirm with no pick sends a null card.
        OverlayWindowCard window = new OverlayWindowCard(LanguageParser.getString("UI_GAME_WINDOW_ENER_TITLE"),
                LanguageParser.getString("UI_GAME_WINDOW_ENER_DESC"), 0, 1);
        CardPicker picker = new CardPicker(0, 1, listAniBorder);
        // Hand cards always pass. A SIGNI passes only as the top card of an occupied zone whose
        // current owner is the charging role, so a card under the top card is rejected.
        picker.setOnPickValidate(card3D -> card3D.getOwnerZone() == field.getHand() ||
                card3D.getOwnerZone() instanceof ZoneSIGNI zone && FieldZone.isOccupied(zone) && zone.getTopCard() == card3D &&
                        card3D.getCardIndex().getCurrentOwnerSafe() == rolePlayer);
        picker.setOnPickHandled((card3D, wasAdded) -> window.updatePickedCount(picker.getPickedCount(), picker));
        Game.getCurrentGame().getPlayerControl().setCurrentPicker(picker);

        window.getConfirmButton().setOnAction(e -> {
            window.setLocked(true);
            picker.setLocked(true);
            // Only the first picked card counts, since the picker allows one pick.
            CardIndex cardIndex = picker.getPickedCount() > 0 ? picker.getPickedList().getFirst().getCardIndex() : null;
            sendChoice(this, "SELC", packet -> {
                AnimationBorderIcon.stopAll(listAniBorder);
                Game.getCurrentGame().getPlayerControl().setCurrentPicker(null);
                OverlayWindow.close(window);
                // The echoed choice: a replay's recorded one when nobody picked here
                chargeChosenCard(ActionPlayerChoice.findCard(packet.getDataArgument(1), rolePlayer, GameConst.CardLocation.HAND));
            }, ActionPlayerChoice.toShortData(cardIndex));
        });
        OverlayWindow.display(window);
    }
}
