/*
 * Finds the hand cards the filter accepts and marks each one with a discard border. A CardPicker
 * registered on the player control collects the picks, within bounds trimmed to the valid cards.
 * The window's count and the hand's hover locks follow each pick. Confirm sends the picks' short
 * data under "SELC", or "0" when nothing was picked. The reply stops the borders, releases the
 * hover locks, clears the picker, removes the padding, closes the window and discards what the
 * echoed packet names. With no valid card or a maximum of 0, "0" is sent without opening any
 * window.
 */
package open.batoru.core.gameplay.actions;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.pickers.CardPicker;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.ability.AbilityConst;
import open.batoru.game.PlayerHand;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationBorderIcon;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCard;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

/**
 * The discarding player's side of a discard: picks cards of the hand (those the filter accepts), sends them
 * to the server, and discards them when the choice comes back.
 */
public class ActionManualDiscard extends ActionDiscard {
    private final int minPicks;
    private final int maxPicks;
    private final AbilityConst.ChoiceLogic choiceLogic;
    private final TargetFilter filter;
    private final ConditionHandler<CardIndex> condition;

    public ActionManualDiscard(int minPicks, int maxPicks, AbilityConst.ChoiceLogic choiceLogic, TargetFilter filter,
                               ConditionHandler<CardIndex> condition) {
        super(false);
        this.minPicks = minPicks;
        this.maxPicks = maxPicks;
        this.choiceLogic = choiceLogic;
        this.filter = filter;
        this.condition = condition;
    }

    @Override
    protected void dispatch() {
        // The hand read is that of the filter's source target role, or the local player's role
        // when there is no filter.
        Game.GamePlayerRole rolePlayer = filter != null ? filter.getSourceTargetRole() : Game.getCurrentGame().getPlayerRole();
        PlayerHand hand = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getHand();
        // A null filter accepts every card in the hand.
        List<Card3D> listValid = hand.getZoneCardList().stream().filter(card3D -> filter == null || filter.isPickValid(card3D)).toList();
        // Nothing to discard: the empty choice still goes to the other player
        if (listValid.isEmpty() || maxPicks == 0) {
            // The reply still goes through discardChosenCards, the same as a real pick.
            sendChoice(this, "SELC", packet -> discardChosenCards(packet, rolePlayer), "0");
            return;
        }
        // With maxPicks 3, minPicks 2 and one valid card, both bounds become 1, which also turns
        // on auto-confirm below.
        int max = Math.min(maxPicks, listValid.size());
        int min = Math.min(minPicks, max);
        List<AnimationBorderIcon> listAniBorder = new ArrayList<>();
        for (Card3D card3D : listValid) {
            // Each border is handed to the picker and stopped as a group when the reply arrives.
            AnimationBorderIcon aniBorder = new AnimationBorderIcon(card3D, TargetFilter.TargetHint.DISCARD);
            aniBorder.play();
            listAniBorder.add(aniBorder);
        }
        OverlayWindowCard window = new OverlayWindowCard(TargetFilter.TargetHint.DISCARD.getActionDescription(),
                LanguageParser.getString("UI_GAME_WINDOW_HAND_DESC"), min, max, choiceLogic);
        // The padding is keyed by the window alias and removed with the same alias when the reply
        // arrives.
        OverlayWindow.addPadding(window.getAlias());
        if (min == 1 && max == 1) window.setAutoConfirm(true);
        CardPicker picker = new CardPicker(min, max, listAniBorder);
        picker.setValidateCondition(condition);
        // Only cards from listValid can be picked. The condition handler set just above is applied
        // by the picker as well.
        picker.setOnPickValidate(listValid::contains);
        picker.setOnPickHandled((card3D, wasAdded) -> {
            window.updatePickedCount(picker.getPickedCount(), picker);
            // A picked card keeps its hover lock until the reply handler releases it.
            hand.setHoverAnimationLock(card3D, wasAdded);
        });
        // Registering the picker routes hand clicks to it. The reply handler sets it back to null.
        Game.getCurrentGame().getPlayerControl().setCurrentPicker(picker);

        window.getConfirmButton().setOnAction(e -> {
            window.setLocked(true);
            picker.setLocked(true);
            // The picks are read at confirm time, after the picker is locked, so they match what
            // is sent.
            List<CardIndex> listPicked = picker.getPickedCardIndexList();
            sendChoice(this, "SELC", packet -> {
                AnimationBorderIcon.stopAll(listAniBorder);
                picker.getPickedList().forEach(card3D -> hand.setHoverAnimationLock(card3D, false));
                Game.getCurrentGame().getPlayerControl().setCurrentPicker(null);
                OverlayWindow.removePadding(window.getAlias());
                OverlayWindow.close(window);
                // The echoed choice: a replay's recorded one when nobody picked here
                discardChosenCards(packet, rolePlayer);
            }, listPicked.isEmpty() ? new String[]{"0"} :
                    listPicked.stream().map(ActionPlayerChoice::toShortData).toArray(String[]::new));
        });
        OverlayWindow.display(window);
    }
}
