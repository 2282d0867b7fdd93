package open.batoru.core.gameplay.actions;

import open.batoru.networking.PacketParser;

/**
 * The other player's side of a choice of numbers (an option, a cost, a mode, an ability, amounts...):
 * completes with the numbers the choosing player sent.
 */
public class ActionPlayerChoiceInteger extends ActionPlayerChoice<Integer> {

    @Override
    void onChoiceReceived(PacketParser packet) {
        for (int i = 1; i < packet.getDataArgsNum(); i++)
            getDataTable().add(Integer.parseInt(packet.getDataArgument(i)));
    }
}
