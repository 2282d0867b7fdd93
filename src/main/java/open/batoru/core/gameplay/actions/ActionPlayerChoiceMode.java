package open.batoru.core.gameplay.actions;

import open.batoru.data.ability.ModalAbility;
import open.batoru.networking.PacketParser;

/**
 * The other player's side of {@link ActionManualChoiceMode} for a modal ability being activated:
 * completes with the chosen modes and counts the repeated modes into the ability's tracker.
 */
public class ActionPlayerChoiceMode extends ActionPlayerChoice<Integer> {
    private final ModalAbility ability;

    public ActionPlayerChoiceMode(ModalAbility ability) {
        this.ability = ability;
    }

    @Override
    void onChoiceReceived(PacketParser packet) {
        getDataTable().add(Integer.parseInt(packet.getDataArgument(1)));
        // The modes are followed by (mode, repeats) pairs
        if (ability.getModalChoiceRepeatTracker() != null)
            for (int i = 2; i + 1 < packet.getDataArgsNum(); i += 2)
                ability.getModalChoiceRepeatTracker().incrementChoiceRepeats(
                        Integer.parseInt(packet.getDataArgument(i)), Integer.parseInt(packet.getDataArgument(i + 1)));
    }
}
