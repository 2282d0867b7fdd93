/*
 * Checks that the Home tab sends its sign-in key again after a sign-in that brought no new key. A
 * plain ServerSocket on loopback port 7330 plays the server: signInKey accepts one connection,
 * reads the sign-in line, answers it and closes. The first answer accepts the name with no key and
 * the second refuses as already signed in. Both times, the key the client sent must still be k33.
 */
package open.batoru.ui.home;

import static open.batoru.game.ViewNodes.await;
import static open.batoru.game.ViewNodes.button;
import static open.batoru.game.ViewNodes.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javafx.scene.Node;
import javafx.scene.control.PasswordField;

import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.Settings;
import open.batoru.ui.UI;

class UITabHomeTest {

    @Test
    void keyIsSentAgainAfterASignInThatGaveNoNewKeyAndADroppedConnection() throws Exception {
        FXTestSupport.startProgram();
        // Backlog 1 on loopback only; the settings below point the client at this port.
        try (ServerSocket server = new ServerSocket(7330, 1, InetAddress.getLoopbackAddress())) {
            Settings.INSTANCE.getParser().updateValue("SERVER_HOST", "127.0.0.1");
            Settings.INSTANCE.getParser().updateValue("SERVER_PORT", "7330");
            FXTestSupport.onFX(() -> {
                Node home = UI.getTabHome().getTabRoot();
                find(home, PasswordField.class).setText("k33");
                button(home, "UI_HOME_SIGN_IN").fire();
                return null;
            });
            // The key is field 2 of the client's sign-in line.
            assertEquals("k33", signInKey(server, "LOGIN|!1|ann|")); // accepted with no new key, then dropped
            // Waits until the dropped connection re-enables the sign-in button.
            await(() -> !button(UI.getTabHome().getTabRoot(), "UI_HOME_SIGN_IN").isDisabled());
            FXTestSupport.onFX(() -> {
                button(UI.getTabHome().getTabRoot(), "UI_HOME_SIGN_IN").fire();
                return null;
            });
            assertEquals("k33", signInKey(server, "LOGIN|!3|SIGNED_IN"));
        }
    }

    /**
     * Takes a client's sign-in, answers it and drops the connection; returns the key it sent.
     */
    private static String signInKey(ServerSocket server, String answer) throws Exception {
        // Closing the socket at the end of the try drops the connection after the answer.
        try (Socket client = server.accept()) {
            String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
            Writer writer = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
            writer.write(answer + "\n");
            writer.flush();
            // The -1 limit keeps empty fields, so a sign-in with an empty key still has a field 2.
            return line.split("\\|", -1)[2];
        }
    }
}
