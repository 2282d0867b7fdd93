package open.batoru;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

import open.batoru.parsers.LanguageParser;
import open.batoru.ui.ThemeController;
import open.batoru.ui.UI;
import open.batoru.ui.WindowController;

/**
 * The JavaFX application of the client: loads the settings, builds the
 * user interface and opens the main window.
 */
public class Main extends Application
{
    private static Stage stage;

    public static void main(String[] args)
    {
        launch(args);
    }

    @Override
    public void start(Stage primaryStage)
    {
        // Stored first so windows opened during start can find their owner through getStage.
        stage = primaryStage;

        // Settings are read before the UI is built and before the theme is chosen from them.
        Settings.INSTANCE.init();
        UI.init();

        Scene scene = new Scene(UI.getRoot(), 1280, 800);
        primaryStage.setScene(scene);
        ThemeController.applyTheme(Settings.INSTANCE.isUsingDarkTheme());

        primaryStage.setTitle(LanguageParser.getString("UI_TITLE"));
        primaryStage.setMinWidth(1024);
        primaryStage.setMinHeight(700);
        // The window position is saved on a close request, before stop ends the process.
        primaryStage.setOnCloseRequest(e -> WindowController.saveWindowPosition());
        primaryStage.show();
        WindowController.loadWindowPosition(); // once shown: some window managers ignore a size set before
    }

    @Override
    public void stop()
    {
        // Ends the JVM, so threads still running do not keep the client alive.
        System.exit(0);
    }

    /**
     * Retrieves the main window of the client.
     * @return Main stage, or null before the application has started
     */
    public static Stage getStage()
    {
        return stage;
    }
}
