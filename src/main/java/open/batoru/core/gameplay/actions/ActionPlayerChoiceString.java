package open.batoru.core.gameplay.actions;

import open.batoru.networking.PacketParser;

/**
 * The other player's side of a choice of names (cards chosen from the catalog, a bond...):
 * completes with the strings the choosing player sent.
 */
public class ActionPlayerChoiceString extends ActionPlayerChoice<String> {

    @Override
    void onChoiceReceived(PacketParser packet) {
        for (int i = 1; i < packet.getDataArgsNum(); i++)
            if (!packet.getDataArgument(i).equals("0")) getDataTable().add(packet.getDataArgument(i));
    }
}
