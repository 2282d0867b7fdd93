package open.batoru.ui;

import javafx.scene.Scene;

import open.batoru.Main;

/**
 * Switches the stylesheets of the main window between the light and the dark
 * theme.
 */
public final class ThemeController
{
    private static final String STYLE_LIGHT = ThemeController.class.getResource("/css/light.css").toExternalForm();
    private static final String STYLE_DARK = ThemeController.class.getResource("/css/dark.css").toExternalForm();

    /**
     * Applies a theme to the main window at once.
     *
     * @param isDark Uses the dark theme if true, the light one otherwise
     */
    public static void applyTheme(boolean isDark)
    {
        Scene scene = Main.getStage() != null ? Main.getStage().getScene() : null;
        if (scene == null)
            return;

        scene.getStylesheets().setAll(isDark ? STYLE_DARK : STYLE_LIGHT);
    }

    private ThemeController() {}
}
