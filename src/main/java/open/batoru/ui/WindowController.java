package open.batoru.ui;

import java.awt.Toolkit;

import javafx.stage.Screen;

import open.batoru.Main;
import open.batoru.Settings;
import open.batoru.core.Game;
import open.batoru.parsers.SettingsParser;

public class WindowController
{
    public static void saveWindowPosition()
    {
        if (Main.getStage() == null)
        {
            return;
        }

        SettingsParser parser = Settings.INSTANCE.getParser();
        if (!parser.getValue("WINDOW_REMEMBER").equals("1"))
        {
            return;
        }

        parser.updateValue("WINDOW_X", String.valueOf(Main.getStage().getX()));
        parser.updateValue("WINDOW_Y", String.valueOf(Main.getStage().getY()));
        parser.updateValue("WINDOW_WIDTH", String.valueOf(Main.getStage().getWidth()));
        parser.updateValue("WINDOW_HEIGHT", String.valueOf(Main.getStage().getHeight()));
        parser.writeSettings();
    }

    public static void loadWindowPosition()
    {
        SettingsParser parser = Settings.INSTANCE.getParser();
        if (!parser.getValue("WINDOW_REMEMBER").equals("1"))
        {
            return;
        }

        try
        {
            double x = parser.getDoubleValue("WINDOW_X");
            double y = parser.getDoubleValue("WINDOW_Y");
            double width = parser.getDoubleValue("WINDOW_WIDTH");
            double height = parser.getDoubleValue("WINDOW_HEIGHT");

            // make sure the saved window position is inside a visible screen.
            double centerX = x + width / 2;
            double centerY = y + height / 2;

            if (Screen.getScreens().stream().anyMatch(screen -> screen.getVisualBounds().contains(centerX, centerY)))
            {
                Main.getStage().setX(x);
                Main.getStage().setY(y);
                Main.getStage().setWidth(width);
                Main.getStage().setHeight(height);
            }
        }
        catch (NumberFormatException ignored)
        {}
    }

    /**
     * Asks for the player's attention while the main window doesn't have the focus and the game waits for them (not
     * while watching a replay or a game): the window comes to the front and the platform's beep sounds, as the
     * notification settings say.
     */
    public static void requestAttention()
    {
        if (Main.getStage() == null || Main.getStage().isFocused()
            || Game.getCurrentGame() != null && Game.getCurrentGame().getFakeReceiver() != null)
        {
            return;
        }
        if (Settings.INSTANCE.isNotificationWindowFlashEnabled())
        {
            Main.getStage().toFront();
        }
        if (Settings.INSTANCE.isNotificationAlertSoundEnabled())
        {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    private WindowController() {}
}
