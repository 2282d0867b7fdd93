package open.batoru.networking;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * One packet of the server protocol: a line {@code TOKEN|arg0|arg1|...}.
 */
public class PacketParser
{
    // game packets whose first argument is not an order id
    private static final Set<String> TOKENS_WITHOUT_ORDER = Set.of("GSTART", "GDECK", "GEND", "DINFO");

    private final String packet;
    private final String[] fields;

    public PacketParser(String packet)
    {
        this.packet = packet;
        this.fields = packet.split("\\|", -1);
    }

    public String getToken()
    {
        return fields[0];
    }

    /**
     * @param index Index of the argument, 0 being the first field after the token
     * @return The argument
     * @throws ArrayIndexOutOfBoundsException If the packet has no such argument
     */
    public String getDataArgument(int index)
    {
        if (index < 0 || index >= getDataArgsNum())
            throw new ArrayIndexOutOfBoundsException("Packet " + getToken() + " has no argument " + index);
        return fields[index + 1];
    }

    /**
     * @return Number of fields after the token
     */
    public int getDataArgsNum()
    {
        return fields.length - 1;
    }

    /**
     * @return The arguments from an index on
     */
    List<String> getDataArguments(int from)
    {
        return Arrays.asList(fields).subList(Math.min(from + 1, fields.length), fields.length);
    }

    /**
     * @return The order id of a game packet (its first argument), or -1 if it has none
     */
    int getOrderId()
    {
        if (getDataArgsNum() < 1 || TOKENS_WITHOUT_ORDER.contains(getToken()))
            return -1;
        try {
            return Integer.parseInt(fields[1]);
        }
        catch (NumberFormatException ex) {
            return -1;
        }
    }

    @Override
    public String toString()
    {
        return packet;
    }
}
