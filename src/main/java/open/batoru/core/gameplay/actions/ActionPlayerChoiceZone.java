package open.batoru.core.gameplay.actions;

import javafx.scene.paint.Color;

import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.game.FieldZone;
import open.batoru.networking.PacketParser;

/**
 * The other player's side of {@link ActionManualTargetZone}: completes with the zones the choosing player
 * picked (each sent as {@code roleId:LOCATION}), flashed on the field.
 */
public class ActionPlayerChoiceZone extends ActionPlayerChoice<FieldZone> {
    private final TargetFilter filter;

    public ActionPlayerChoiceZone(TargetFilter filter) {
        this.filter = filter;
    }

    @Override
    void onChoiceReceived(PacketParser packet) {
        for (int i = 1; i < packet.getDataArgsNum(); i++) {
            FieldZone zone = ActionManualTargetZone.getZoneFromData(packet.getDataArgument(i));
            if (zone != null && filter.getHintLocationsData().contains(zone.getZoneLocation())) {
                getDataTable().add(zone);
                zone.flashZoneMesh(Color.KHAKI);
            }
        }
    }
}
