package open.batoru;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Path;

/**
 * Runs the server stand-in ({@code stubs/BatoruServer.java}) on free loopback
 * ports for a test, and points the program's settings at it.
 */
public final class StandInServer implements AutoCloseable {

    private final Process process;
    public final int port;

    public StandInServer() throws IOException {
        port = freePortPair();
        Path source = Path.of(System.getProperty("project.root"), "stubs", "BatoruServer.java");
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                source.toString(), String.valueOf(port)).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = output.readLine(); // the stand-in prints one line once it listens
        if (line == null || !line.contains("port " + port))
            throw new IOException("The stand-in did not start: " + line);
        Thread.ofVirtual().start(() -> output.lines().forEach(l -> {})); // keep its output flowing
    }

    /**
     * Points the program's settings (server and HTTP service) at this stand-in.
     */
    public void useInSettings() {
        Settings.INSTANCE.init();
        Settings.INSTANCE.getParser().updateValue("SERVER_HOST", "127.0.0.1");
        Settings.INSTANCE.getParser().updateValue("SERVER_PORT", String.valueOf(port));
        Settings.INSTANCE.getParser().updateValue("SERVICE_HOST", "http://127.0.0.1:" + (port + 1));
    }

    /**
     * Asks the system for a free port, closes it, then checks that port + 1 can also be bound.
     * Gives up after 50 tries. Both sockets are closed again before the port is returned.
     */
    private static int freePortPair() throws IOException {
        for (int i = 0; i < 50; i++) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            try (ServerSocket next = new ServerSocket(port + 1)) {
                return port;
            } catch (IOException ignored) {
                // try another pair
            }
        }
        throw new IOException("No free port pair");
    }

    @Override
    public void close() {
        // Asks the process to end and doesn't wait for it.
        process.destroy();
    }
}
