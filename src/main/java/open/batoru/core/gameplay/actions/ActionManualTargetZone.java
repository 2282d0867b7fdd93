/*
 * Lets the local player pick field zones for an effect, then builds the action's result from the
 * server's reply to that choice. dispatch gathers the candidate zones of both players from the
 * filter's hint locations. It then either sends the empty choice at once, or marks each candidate
 * with a border animation, opens a counting window and installs a Picker as the player control's
 * current picker. Confirming sends the picks, and only the reply tears the marks, picker and
 * window down and fills the data table from the echoed arguments.
 */
package open.batoru.core.gameplay.actions;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.Picker;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.game.FieldData;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.game.animations.AnimationBorderIcon;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCard;
import open.batoru.parsers.LanguageParser;

/**
 * The choosing player's side of a choice of field zones: the zones the filter accepts are marked, the player
 * clicks them; the picked zones ({@code roleId:LOCATION}, or 0 for none) are sent to the server and taken when
 * they come back. With no zone to pick, the empty choice is sent at once.
 */
public class ActionManualTargetZone extends GameAction<FieldZone> {
    /**
     * Pick bounds; the upper one is capped again by the number of candidate zones in dispatch.
     */
    private final int minPicks;
    private final int maxPicks;
    private final TargetFilter filter;
    /**
     * When null, any picked list that meets the bounds may be confirmed.
     */
    private final ConditionHandler<FieldZone> condition;

    public ActionManualTargetZone(int minPicks, int maxPicks, TargetFilter filter, ConditionHandler<FieldZone> condition) {
        this.minPicks = minPicks;
        this.maxPicks = maxPicks;
        this.filter = filter;
        this.condition = condition;
    }

    /**
     * @return The zone of data {@code roleId:LOCATION}, or null ("0").
     */
    static FieldZone getZoneFromData(String data) {
        // The no-zone marker "0" splits into one part and gives null; a non-numeric role id or an
        // unknown location name throws from parseInt or valueOf.
        String[] parts = data.split(":");
        if (parts.length < 2) return null;
        // A location whose zone isn't a FieldZone also gives null.
        return FieldData.getZoneByLocation(Game.GamePlayerRole.getRoleById(Integer.parseInt(parts[0])),
                GameConst.CardLocation.valueOf(parts[1])) instanceof FieldZone zone ? zone : null;
    }

    @Override
    protected void dispatch() {
        List<FieldZone> listValid = new ArrayList<>();
        // Every role is crossed with every hint location; hidden zones and zones the filter
        // rejects are skipped, and the contains check keeps a zone reached twice from being listed
        // twice.
        for (Game.GamePlayerRole role : Game.GamePlayerRole.values())
            for (GameConst.CardLocation location : filter.getHintLocationsData())
                if (FieldData.getZoneByLocation(role, location) instanceof FieldZone zone && zone.getNode().isVisible() &&
                        filter.isPickValid(zone) && !listValid.contains(zone)) listValid.add(zone);
        // E.g. maxPicks 3 with 2 candidates gives max 2; minPicks 3 with 2 candidates can't be
        // met, so the choice passes.
        int max = Math.min(maxPicks, listValid.size());
        if (max == 0 || listValid.size() < minPicks) {
            // Passing still goes through sendChoice so the other side receives "0"; the reply
            // completes with no result.
            sendChoice(this, "SELC", packet -> completeEmpty(), "0");
            return;
        }
        List<AnimationBorderIcon> listAniBorder = new ArrayList<>();
        for (FieldZone zone : listValid) {
            // The icons are kept so the reply can stop them all together.
            AnimationBorderIcon aniBorder = new AnimationBorderIcon(zone, filter.getHintTargetType());
            aniBorder.play();
            listAniBorder.add(aniBorder);
        }
        OverlayWindowCard window = new OverlayWindowCard(filter.getHintTargetType().getActionDescription(),
                LanguageParser.getString("UI_GAME_WINDOW_ZONE_DESC"), minPicks, max);
        Picker<FieldZone> picker = new Picker<>(minPicks, max);
        // Only the marked candidates can be picked.
        picker.setOnPickValidate(listValid::contains);
        picker.setOnPickHandled((zone, wasAdded) -> {
            if (wasAdded) zone.installZoneHighlighter();
            else zone.uninstallZoneHighlighter();
            window.updatePickedCount(picker.getPickedCount());
            // The condition is checked against the whole picked list after every add or removal.
            if (condition != null && !condition.isValid(picker.getPickedList())) window.getConfirmButton().setDisable(true);
        });
        Game.getCurrentGame().getPlayerControl().setCurrentPicker(picker);
        window.getConfirmButton().setOnAction(e -> {
            // Locking keeps the picks from changing while the reply is awaited.
            window.setLocked(true);
            picker.setLocked(true);
            List<FieldZone> listPicked = picker.getPickedList();
            sendChoice(this, "SELC", packet -> {
                AnimationBorderIcon.stopAll(listAniBorder);
                listPicked.forEach(FieldZone::uninstallZoneHighlighter);
                Game.getCurrentGame().getPlayerControl().setCurrentPicker(null);
                OverlayWindow.close(window);
                // The echoed choice: a replay's recorded one when nobody picked here
                for (int i = 1; i < packet.getDataArgsNum(); i++) {
                    FieldZone zone = getZoneFromData(packet.getDataArgument(i));
                    if (zone != null) getDataTable().add(zone);
                }
                // A lone null marks an empty choice, the same result shape ActionPlayerChoice
                // completes with.
                if (getDataTable().isEmpty()) getDataTable().add(null);
                setAsCompleted();
            }, listPicked.isEmpty() ? new String[]{"0"} : listPicked.stream().map(zone ->
                    Zone.getZoneOwner(zone.isFlipped()).getId() + ":" + zone.getZoneLocation().name()).toArray(String[]::new));
        });
        OverlayWindow.display(window);
    }
}
