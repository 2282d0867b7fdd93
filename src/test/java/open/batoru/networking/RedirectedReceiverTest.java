/*
 * Tests packet parsing and how RedirectedReceiver routes packets to redirects registered by order
 * id or by token. Each handler appends "name:packet" to got on the FX thread. delivered reads got
 * through onFX, so it sees every handler posted before it. Packets received before a matching
 * redirect exists are held and handed over when that redirect is registered.
 */
package open.batoru.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.networking.RedirectedReceiver.RedirectValidator;
import open.batoru.networking.connection.GameSendActionAttempt;

/**
 * The rules the game's packets are delivered by: arguments of a packet, redirects by order id and by token.
 */
class RedirectedReceiverTest {

    /**
     * JUnit builds a new test instance per method, so each test gets an empty receiver and list.
     */
    private final RedirectedReceiver receiver = new RedirectedReceiver(null);
    private final List<String> got = new ArrayList<>();

    @BeforeAll
    static void startFX() throws Exception {
        FXTestSupport.startToolkit(); // handlers run on the FX thread
    }

    // the receiver's handlers have run once the FX thread has done what was posted before
    private List<String> delivered() throws Exception {
        // The copy is taken on the FX thread, where the handlers write.
        return FXTestSupport.onFX(() -> List.copyOf(got));
    }

    private void redirect(GameSendActionAttempt attempt, RedirectValidator validator, String name) {
        receiver.setPacketRedirect(attempt, validator, packet -> got.add(name + ":" + packet));
    }

    @Test
    void argumentsAreTheFieldsAfterTheTokenEmptyOnesIncluded() {
        // Split on '|' this gives SELC, then 7, 1001:OB01-010, "", 0 and a trailing "", which is
        // five arguments with the empty ones kept.
        PacketParser packet = new PacketParser("SELC|7|1001:OB01-010||0|");
        assertEquals("SELC", packet.getToken());
        assertEquals(5, packet.getDataArgsNum());
        assertEquals("1001:OB01-010", packet.getDataArgument(1));
        assertEquals("", packet.getDataArgument(2));
        assertEquals("", packet.getDataArgument(4));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> packet.getDataArgument(5));
        assertEquals(0, new PacketParser("SURR").getDataArgsNum());
        // the first argument is the order id, except for the packets that have none
        assertEquals(7, packet.getOrderId());
        // The first argument here is numeric too, yet GDECK and LOGIN are packets without an order
        // id, so -1 is returned.
        assertEquals(-1, new PacketParser("GDECK|1|MAIN|40").getOrderId());
        assertEquals(-1, new PacketParser("LOGIN|!1|name|key").getOrderId());
    }

    @Test
    void orderIdRedirectTakesItsPacketOnceAndAnAttemptOnlyItsOwnToken() throws Exception {
        receiver.receive("PLCH|5|1"); // kept until a redirect claims it
        redirect(new GameSendActionAttempt("RQD", 5, "1", "HAND", "TOP", "0", "ALL"), RedirectValidator.ofGameAction(5), "rqd");
        // The null-attempt redirect takes the held PLCH packet. The one with an attempt waits for
        // its RQD token, and delivery follows that order.
        redirect(null, RedirectValidator.ofGameAction(5), "choice");
        receiver.receive("RQD|5|12:OB01-016");
        assertEquals(List.of("choice:PLCH|5|1", "rqd:RQD|5|12:OB01-016"), delivered());

        receiver.receive("PLCH|5|2"); // one-shot: nobody waits any more
        // PLCH|5|2 is held and handed over once this redirect is registered.
        redirect(null, RedirectValidator.ofSimpleGameAction(5), "simple");
        assertEquals("simple:PLCH|5|2", delivered().getLast());
    }

    @Test
    void packetOfAnotherOrderIdLeavesTheRedirectWaiting() throws Exception {
        redirect(null, RedirectValidator.ofGameAction(5), "five");
        // A packet with id 6 does not satisfy the id 5 redirect; it is held until the id 6
        // redirect below claims it.
        receiver.receive("SELC|6|0");
        assertEquals(List.of(), delivered());
        receiver.receive("SELC|5|1003");
        assertEquals(List.of("five:SELC|5|1003"), delivered());
        redirect(null, RedirectValidator.ofGameAction(6), "six");
        assertEquals("six:SELC|6|0", delivered().getLast());
    }

    @Test
    void tokenRedirectLastsUntilStoppedAfterOrderIdRedirects() throws Exception {
        // Both GDECK packets come in before any token redirect exists and reach it in arrival
        // order once it is set.
        receiver.receive("GDECK|1|MAIN|40");
        receiver.receive("GDECK|1|LRIG|41|42");
        receiver.setCustomPacketRedirectByToken("GDECK", packet -> got.add("deck:" + packet.getDataArgument(1)));
        receiver.setCustomPacketRedirectByToken("RET", packet -> got.add("ret:" + packet));
        redirect(null, RedirectValidator.ofGameAction(9), "nine");
        // RET|9 matches the order-id 9 redirect first; RET|10 matches none by id and falls to the
        // RET token redirect.
        receiver.receive("RET|9");
        receiver.receive("RET|10");
        assertEquals(List.of("deck:MAIN", "deck:LRIG", "nine:RET|9", "ret:RET|10"), delivered());

        // Once stopped, GDECK|2 is held again and handed to the new GDECK redirect, whose argument
        // 0 is "2".
        receiver.stopPacketRedirectByToken("GDECK");
        receiver.receive("GDECK|2|MAIN|40");
        assertEquals(4, delivered().size());
        receiver.setCustomPacketRedirectByToken("GDECK", packet -> got.add("again:" + packet.getDataArgument(0)));
        assertEquals("again:2", delivered().getLast());
    }
}
