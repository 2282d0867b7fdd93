package open.batoru.core.gameplay.actions;

import java.net.UnknownHostException;
import java.util.StringJoiner;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import open.batoru.Log;
import open.batoru.core.Game;
import open.batoru.core.Game.GamePlayerRole;
import open.batoru.core.Player;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst.CardLocation;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.pickers.TargetFilter.TargetHint;
import open.batoru.data.ability.events.EventTarget;
import open.batoru.game.FieldData;
import open.batoru.game._3d.Card3D;
import open.batoru.game.overlay.OverlayAlertMessage;
import open.batoru.game.overlay.log.events.LogEventTarget;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCardList;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.connection.GameSendActionAttempt;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

// Searching card from zone of current player's choice.
public class ActionManualSearchDeck extends GameAction<CardIndex>
{
    private final int minPicks;
    private final int maxPicks;
    private final TargetFilter filter;
    private final ConditionHandler<CardIndex> condition;
    private final Game.GamePlayerRole rolePlayer;
    private final CardLocation location;
    private final boolean isPrivateLocation;
    private CheckBox checkBoxIsPlayable;


    public ActionManualSearchDeck(int minPicks, int maxPicks, TargetFilter filter, ConditionHandler<CardIndex> condition,
                                  GamePlayerRole rolePlayer, CardLocation location) {
        super();
        this.minPicks = minPicks;
        this.maxPicks = maxPicks;
        this.filter = filter;
        this.condition = condition;
        this.rolePlayer = rolePlayer;
        this.location = location;
        isPrivateLocation = filter.getHintLocationsData().contains(CardLocation.DECK_MAIN) ||
                filter.getHintLocationsData().contains(CardLocation.DECK_LRIG);
    }


    @Override
    protected void dispatch() {
        // Pass automatically if no cards should be picked.
        if (minPicks == 0 && maxPicks == 0) {
            ActionPlayerChoice.sendChoice(this, "SEARCH", pp -> { getDataTable().add(null); setAsCompleted(); }, "0");
            return;
        }

        // Pass automatically if supply zone is empty or actual count of valid targets is too low.
        // If supply zone belongs to player (confidential locations) we leave empty selection to player's discretion.
        int countValid = filter.getValidTargetsCount();
        if ((!isPrivateLocation && (countValid == 0 || countValid < minPicks)) ||
                (isPrivateLocation && filter.getTotalTargetsCount() == 0)) {
            OverlayAlertMessage.show(LanguageParser.getString("UI_GAME_ALERT_TARGETS"), Color.RED, 600);
            ActionPlayerChoice.sendChoice(this, "SEARCH", pp -> { getDataTable().add(null); setAsCompleted(); }, "0");
            return;
        }

        // If filter includes both owners (flags 3), use the given role.
        // If it includes only the owner (flags 1) and the given role is this player's, use this player's role.
        // Otherwise use the opponent's role.
        Game.GamePlayerRole rolePlayerFilter;
        if (filter.getHintOwnerFlags() == 3) {
            rolePlayerFilter = rolePlayer;
        }
        else if (filter.getHintOwnerFlags() == 1 && rolePlayer ==
                     Game.getCurrentGame().getPlayerRole()) {
            rolePlayerFilter = Game.getCurrentGame().getPlayerRole();
        }
        else rolePlayerFilter = Game.GamePlayerRole.getOpponentRole(Game.getCurrentGame().getPlayerRole());

        OverlayWindowCardList window = new OverlayWindowCardList(
                LanguageParser.getString("UI_GAME_WINDOW_SEARCH_TITLE") +
                        (rolePlayer == Game.getCurrentGame().getPlayerRole() ? "" :
                                LanguageParser.getString("UI_GAME_WINDOW_SEARCH_TITLE_OP")) +
                        (location == CardLocation.TRASH || location == CardLocation.TRASH_LRIG ?
                        TargetHint.TRASH.getActionDescription() :
                        LanguageParser.getString("UI_GAME_WINDOW_SEARCH_TITLE_DECK")), filter.getHintTargetType().
                getActionDescription(), FieldData.getZoneByLocation(rolePlayerFilter, location).getZoneCardList(),
                filter.getCardValidator(), condition, minPicks, maxPicks);

        if (location != CardLocation.DECK_LRIG && location != CardLocation.TRASH_LRIG)
            window.enableCardSorting();

        // Show "filter by isPlayable" checkbox (filter flag 1) and display it using alignment workaround.
        if (minPicks > 0 && (filter.getHintFilterFlags() & 1) != 0) {
            StackPane containerCheckBox = new StackPane();
            containerCheckBox.setAlignment(Pos.CENTER_LEFT);
            containerCheckBox.setPadding(new Insets(0, 0, 0, 5));
            checkBoxIsPlayable = new CheckBox(LanguageParser.getString("UI_GAME_WINDOW_CHECKBOX_PLAYABLE"));
            checkBoxIsPlayable.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 12));
            checkBoxIsPlayable.setTextFill(Color.KHAKI);
            checkBoxIsPlayable.setSelected(true);
            checkBoxIsPlayable.setOnAction(e -> { filter.setHintFilterFlags(filter.getHintFilterFlags() ^
                    1); window.updateList(); });
            containerCheckBox.getChildren().add(checkBoxIsPlayable);
            HBox.setMargin(containerCheckBox, new Insets(0, 10, 0, 0));
            window.getContentInfoNode().getChildren().addFirst(containerCheckBox);
        }

        // Enable auto-confirm if exactly one card is to be picked.
        if (minPicks == 1 && maxPicks == 1) window.setAutoConfirm(true);

        // Hijack default onAction action for confirm button, we need to complete action before closing window.
        window.getConfirmButton().setOnAction(e -> {

            if (checkBoxIsPlayable != null)
                checkBoxIsPlayable.setDisable(true);
            window.setLocked(true);
            StringJoiner packetData = new StringJoiner("|");

            if (window.getPickedCount() > 0)
                for (int i = 0; i < window.getPickedCount(); i++)
                    packetData.add(String.valueOf(window.getPickedList().get(i).getCardIndex().getId()));
            else {
                packetData.setEmptyValue(String.valueOf(0)); // 0 stands for no picked card.
                getDataTable().add(null);
            }

            try {
                GameSendActionAttempt attempt = new GameSendActionAttempt("SEARCH", this, packetData.toString());
                Player.getNetworkFrame().getGameReceiver().setPacketRedirect(
                        attempt, RedirectedReceiver.RedirectValidator.ofGameAction(getOrderId()),
                        (pp) -> {

                    // Write picked cards to CardIndex output.
                    for (Card3D card3D : window.getPickedList())
                        getDataTable().add(card3D.getCardIndex());

                    // Activate targeting-triggers - everything is done at once.
                    if (filter.isTargeted() && getDataTable().get() != null) {
                        for (int i = 0; i < getDataTable().size(); i++) {
                            UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar().setEffectChosenTarget(
                                    getSourceAbility(), filter.getSourceTargetRole(), getDataTable().get(i));
                            EventTarget event = new EventTarget(getDataTable().get(i), getSourceCardIndex(),
                                    getSourceAbility(), getSourceCost(), filter.getSourceTargetRole());
                            event.setAtOnce(i, getDataTable().size());

                            // Log the target event only if the action isn't part of a cost.
                            if (getSourceCost() == null)
                                setLogEvent(new LogEventTarget(event));
                            Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(event);
                        }
                        Game.getCurrentGame().getGameRules().getEffectProcessor().resolveWaitingEffects();
                    }
                    OverlayWindow.close(window);

                    // Complete the action only after the window is closed.
                    setAsCompleted();
                });
                attempt.send();
            } catch (UnknownHostException ex) { Log.printMessage(ex); }
        });

        // If trash has no valid targets, skip the window and confirm an empty selection.
        if ((location == CardLocation.TRASH || location == CardLocation.TRASH_LRIG) &&
                window.getTotalValidTargets() == 0) {
            OverlayAlertMessage.show(LanguageParser.getString("UI_GAME_ALERT_TARGETS"), Color.RED, 600);
            window.getConfirmButton().fire();
        }
        else OverlayWindow.display(window);
    }
}
