package open.batoru.ui;

import javafx.stage.Screen;

import open.batoru.Main;
import open.batoru.Settings;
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

    private WindowController() {}
}
