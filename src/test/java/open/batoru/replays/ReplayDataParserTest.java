/*
 * Feeds hand-written replay files to ReplayDataParser and checks what it reports. parse() writes a
 * header and lines into a fresh file in the temporary folder, or leaves no file when the header is
 * null, and then runs the parser. One test covers refusals: a missing file, missing packets,
 * malformed headers and an older version. The other covers accepted files with and without the
 * Info line.
 */
package open.batoru.replays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import open.batoru.core.Game;
import open.batoru.replays.ReplayDataParser.ParseResult;

/**
 * The rules a replay file must meet: a header {@code O!b|version|user|userOP|roleId|gameId|formatId[|startMillis]}
 * of a supported version, then an optional Info line, then the recorded packets.
 */
class ReplayDataParserTest {

    /**
     * Two packets in the form a game stream records, used as the body after each header.
     */
    private static final List<String> PACKETS = List.of("GSTART|7|2|1|a|b|5|0|NONE|10|3", "GDECK|1|MAIN|40");

    @TempDir
    Path dir;

    @Test
    void unreadableMalformedAndOldReplaysAreRefused() throws IOException {
        // A null header leaves no file, so there is nothing to read.
        assertEquals(ParseResult.FAILED_TO_READ, parse(null).getParseResult());
        assertEquals(ParseResult.INVALID_FORMAT, parse("O!b|0.13.0|a|b|2|7|0").getParseResult()); // packets missing
        // Each header breaks one rule: a wrong leading field, only six fields, a non-numeric role,
        // a non-numeric start time, or a version that is not a number.
        for (String header : List.of("replay|0.13.0|a|b|2|7|0", "O!b|0.13.0|a|b|2|7", "O!b|0.13.0|a|b|two|7|0",
                "O!b|0.13.0|a|b|2|7|0|later", "O!b|latest|a|b|2|7|0"))
            assertEquals(ParseResult.INVALID_FORMAT, parse(header, PACKETS.toArray(String[]::new)).getParseResult(), header);
        // A well-formed header with an older version is refused, but the parser still reports that
        // version.
        ReplayDataParser old = parse("O!b|0.12.9|a|b|2|7|0", PACKETS.toArray(String[]::new));
        assertEquals(ParseResult.VERSION_NOT_SUPPORTED, old.getParseResult());
        assertEquals("0.12.9", old.getReplayVersion());
    }

    @Test
    void theInfoLineIsOptionalAndABadOneOnlyWarns() throws IOException {
        ReplayDataParser noInfo = parse("O!b|0.13.0-beta|a|b|2|7|0|1234", PACKETS.toArray(String[]::new));
        assertEquals(ParseResult.SUCCESS, noInfo.getParseResult());
        assertEquals(PACKETS, noInfo.getData());
        // Role id 2 maps to GUEST, and the optional eighth header field gives the start time 1234.
        assertEquals(List.of("a", "b", Game.GamePlayerRole.GUEST, 7, 1234L), List.of(noInfo.getUsername(),
                noInfo.getUsernameOP(), noInfo.getPlayerRole(), noInfo.getGameId(), noInfo.getTimestampGameStart()));
        // With no Info line there is no win flag.
        assertNull(noInfo.isWin());

        ReplayDataParser badInfo = parse("O!b|1.2.3|a|b|1|7|0", "Info|3|true|x", PACKETS.get(0), PACKETS.get(1));
        assertEquals(ParseResult.SUCCESS, badInfo.getParseResult());
        assertEquals(PACKETS, badInfo.getData());
        // Info|3|true|x is read field by field: 3 turns and a win are kept before the bad field x,
        // and the end reason stays NORMAL.
        assertEquals(List.of(3, true), List.of(badInfo.getTotalTurns(), badInfo.isWin())); // read up to the fault
        assertEquals(ReplayDataParser.GameEndReason.NORMAL, badInfo.getGameEndReason());
    }

    private ReplayDataParser parse(String header, String... lines) throws IOException {
        Path path = dir.resolve("game.replay");
        // Deleted first so that each call starts with no file, which the null-header case needs.
        Files.deleteIfExists(path);
        if (header != null)
            Files.write(path, (header + "\n" + String.join("\n", lines)).lines().toList());
        ReplayDataParser parser = new ReplayDataParser(path);
        parser.parse();
        return parser;
    }
}
