/*
 * Builds the settings tab as one fixed-width vertical column of labelled rows, each pairing a
 * localized label with a control whose listener writes into the Settings singleton as soon as the
 * user changes it. A few controls also push the change into the live interface: the theme, the
 * card description headers, and the image-set text in card previews. The animation-speed slider
 * works differently: it stores nothing while dragged, and its position is converted back to a
 * duration and stored only when the tab is deselected, after which the settings are written out.
 * Rows appear in the order the constructor adds them, with separators and one title grouping them.
 */
package open.batoru.ui.settings;

import java.util.Locale;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Slider;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.util.StringConverter;

import open.batoru.Settings;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.ThemeController;
import open.batoru.ui.UI;
import open.batoru.ui.UITab;

public class UITabSettings extends UITab implements UI.Selectable {

    /**
     * Bounds of the stored animation duration, reused as the slider range. The slider shows the
     * mirrored value, so a stored 0.25 appears at 0.15 + 0.55 - 0.25 = 0.45.
     */
    private static final double ANI_SPEED_MIN = 0.15;
    private static final double ANI_SPEED_MAX = 0.55;

    /**
     * Inclusive range of card text sizes offered in the combo box, giving ten choices from "6" to
     * "15".
     */
    private static final int UI_TEXT_CARD_SIZE_MIN = 6;
    private static final int UI_TEXT_CARD_SIZE_MAX = 15;

    /**
     * Every helper appends to this column, so the order of addSetting, addTitle and addSeparator
     * calls in the constructor is the order shown on screen.
     */
    private final VBox content = new VBox();

    /**
     * Kept as a field because onDeselected reads its value when the tab is left.
     */
    private final Slider sliderAniSpeed;

    public UITabSettings() {
        content.setFillWidth(true);
        content.setPadding(new Insets(10));
        content.setMinWidth(800);
        content.setMaxWidth(800);
        content.setSpacing(15);

        ComboBox<String> boxLanguage = new ComboBox<>(LanguageParser.OPTION_LANGUAGES);
        // Selects the first option that begins with the stored language code; if none matches, an
        // empty string is selected. The listener below stores the text before the first space,
        // which is why a prefix match pairs an option with the stored code.
        boxLanguage.getSelectionModel().select(boxLanguage.getItems().stream().filter(string -> string.startsWith(Settings.INSTANCE.getGameLanguage())).findFirst().orElse(""));
        // Each option must contain a space, since the stored language is the substring before it.
        boxLanguage.valueProperty().addListener((observable, oldValue, newValue) ->
                Settings.INSTANCE.setGameLanguage(newValue.substring(0, newValue.indexOf(" ")))
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_LANGUAGE"), boxLanguage);

        // The slider is inverted: the stored value is a duration, so moving right makes animations faster
        sliderAniSpeed = new Slider(ANI_SPEED_MIN, ANI_SPEED_MAX, Math.max(ANI_SPEED_MIN, Math.min(ANI_SPEED_MAX, (ANI_SPEED_MIN + ANI_SPEED_MAX) - Settings.INSTANCE.getAnimationSpeed())));
        sliderAniSpeed.setShowTickLabels(true);
        sliderAniSpeed.setShowTickMarks(true);
        // With a major unit of 0.2 and three minor ticks between majors, ticks fall every 0.05, so
        // snapping keeps the value on steps such as 0.15, 0.20 and 0.25.
        sliderAniSpeed.setSnapToTicks(true);
        sliderAniSpeed.setMinorTickCount(3);
        sliderAniSpeed.setMajorTickUnit(0.2f);
        sliderAniSpeed.setLabelFormatter(new StringConverter<Double>() {
            @Override
            public String toString(Double aDouble) {
                // Only a value equal to one of the two bounds gets a label, so the ends read
                // slower and faster and any tick in between shows no text.
                return aDouble == ANI_SPEED_MIN ? LanguageParser.getString("UI_SETTINGS_SPEED_SLOWER") : aDouble == ANI_SPEED_MAX ? LanguageParser.getString("UI_SETTINGS_SPEED_FASTER") : "";
            }

            @Override
            public Double fromString(String s) {
                return null;
            }
        });
        addSetting(LanguageParser.getString("UI_SETTINGS_SPEED"), sliderAniSpeed);

        CheckBox checkBoxUseDarkTheme = new CheckBox();
        checkBoxUseDarkTheme.setSelected(Settings.INSTANCE.isUsingDarkTheme());
        // The flag is stored first and the theme is then applied at once, so the change shows
        // without a restart.
        checkBoxUseDarkTheme.setOnAction(event -> {
            Settings.INSTANCE.setUseDarkTheme(checkBoxUseDarkTheme.isSelected());
            ThemeController.applyTheme(checkBoxUseDarkTheme.isSelected());
        });
        addSetting(LanguageParser.getString("UI_SETTINGS_DARK_THEME"), checkBoxUseDarkTheme);

        ComboBox<String> boxCardTextSize = new ComboBox<>(); {
            // Items are strings so they can be matched against, and stored as, the string value
            // kept under UI_CARD_TEXT_SIZE.
            for (int i = UI_TEXT_CARD_SIZE_MIN; i <= UI_TEXT_CARD_SIZE_MAX; i++) {
                boxCardTextSize.getItems().add(String.valueOf(i));
            }
            boxCardTextSize.getSelectionModel().select(Settings.INSTANCE.getParser().getValue("UI_CARD_TEXT_SIZE"));
            // The new size is written to the settings parser first; updateHeaders runs after it so
            // the description headers pick up the new value.
            boxCardTextSize.valueProperty().addListener((observable, oldValue, newValue) -> {
                Settings.INSTANCE.getParser().updateValue("UI_CARD_TEXT_SIZE", String.valueOf(newValue));
                DescriptionParser.updateHeaders();
            });
        }
        addSetting(LanguageParser.getString("UI_SETTINGS_CARD_TEXT_SIZE"), boxCardTextSize);

        CheckBox checkBoxAlwaysShowImageSetInPreview = new CheckBox();
        checkBoxAlwaysShowImageSetInPreview.setSelected(Settings.INSTANCE.shouldAlwaysShowImageSetInPreview());
        checkBoxAlwaysShowImageSetInPreview.setOnAction(event -> {
            Settings.INSTANCE.setShouldAlwaysShowImageSetInPreview(checkBoxAlwaysShowImageSetInPreview.isSelected());
            // The deck tab's preview is always updated; the game tab's overlay may be null, so its
            // preview is updated only when the overlay exists.
            UI.getTabDeck().getCardPreview().updateCardImageSetTextVisibility(checkBoxAlwaysShowImageSetInPreview.isSelected());
            if (UI.getTabGame().getFieldSceneOverlay() != null) {
                UI.getTabGame().getFieldSceneOverlay().getCardPreview().updateCardImageSetTextVisibility(checkBoxAlwaysShowImageSetInPreview.isSelected());
            }
        });
        addSetting(LanguageParser.getString("UI_SETTINGS_SHOW_IMAGESET"), checkBoxAlwaysShowImageSetInPreview);

        CheckBox checkBoxPlayPhaseAnimation = new CheckBox();
        checkBoxPlayPhaseAnimation.setSelected(Settings.INSTANCE.shouldPlayPhaseAnimation());
        checkBoxPlayPhaseAnimation.setOnAction(event ->
                Settings.INSTANCE.setShouldPlayPhaseAnimation(checkBoxPlayPhaseAnimation.isSelected())
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_ANI_PHASE"), checkBoxPlayPhaseAnimation);

        CheckBox checkBoxAutoSaveReplays = new CheckBox();
        checkBoxAutoSaveReplays.setSelected(Settings.INSTANCE.shouldAutoSaveReplays());
        checkBoxAutoSaveReplays.setOnAction(event ->
                Settings.INSTANCE.setShouldAutoSaveReplays(checkBoxAutoSaveReplays.isSelected())
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_REPLAY_SAVE"), checkBoxAutoSaveReplays);

        CheckBox checkBoxMuteInGameChat = new CheckBox();
        checkBoxMuteInGameChat.setSelected(Settings.INSTANCE.shouldMuteInGameChat());
        checkBoxMuteInGameChat.setOnAction(event ->
                Settings.INSTANCE.setShouldMuteInGameChat(checkBoxMuteInGameChat.isSelected())
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_MUTE_GAME_CHAT"), checkBoxMuteInGameChat);

        // Separates the general options above from the automatic confirm and skip options below.
        addSeparator();

        CheckBox checkBoxAutoConfirmSIGNIPlacement = new CheckBox();
        checkBoxAutoConfirmSIGNIPlacement.setSelected(Settings.INSTANCE.shouldAutoConfirmSIGNIPlacement());
        checkBoxAutoConfirmSIGNIPlacement.setOnAction(event ->
                Settings.INSTANCE.setShouldAutoConfirmSIGNIPlacement(checkBoxAutoConfirmSIGNIPlacement.isSelected())
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_CONFIRM_SIGNI"), checkBoxAutoConfirmSIGNIPlacement);

        CheckBox checkBoxAutoConfirmSpellUsage = new CheckBox();
        checkBoxAutoConfirmSpellUsage.setSelected(Settings.INSTANCE.shouldAutoConfirmSpellUsage());
        checkBoxAutoConfirmSpellUsage.setOnAction(event ->
                Settings.INSTANCE.setShouldAutoConfirmSpellUsage(checkBoxAutoConfirmSpellUsage.isSelected())
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_CONFIRM_SPELL"), checkBoxAutoConfirmSpellUsage);

        CheckBox checkBoxAutoConfirmActionActivation = new CheckBox();
        checkBoxAutoConfirmActionActivation.setSelected(Settings.INSTANCE.shouldAutoConfirmActionActivation());
        checkBoxAutoConfirmActionActivation.setOnAction(event ->
                Settings.INSTANCE.setShouldAutoConfirmActionActivation(checkBoxAutoConfirmActionActivation.isSelected())
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_CONFIRM_ACTION"), checkBoxAutoConfirmActionActivation);

        CheckBox checkBoxAutoConfirmLRIGDeckUsage = new CheckBox();
        checkBoxAutoConfirmLRIGDeckUsage.setSelected(Settings.INSTANCE.shouldAutoConfirmUseFromLRIGDeck());
        checkBoxAutoConfirmLRIGDeckUsage.setOnAction(event ->
                Settings.INSTANCE.setShouldAutoConfirmUseFromLRIGDeck(checkBoxAutoConfirmLRIGDeckUsage.isSelected())
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_CONFIRM_LRIG"), checkBoxAutoConfirmLRIGDeckUsage);

        CheckBox checkBoxAutoConfirmChosenCards = new CheckBox();
        checkBoxAutoConfirmChosenCards.setSelected(Settings.INSTANCE.shouldAutoConfirmChosenCards());
        checkBoxAutoConfirmChosenCards.setOnAction(event ->
                Settings.INSTANCE.setShouldAutoConfirmChosenCards(checkBoxAutoConfirmChosenCards.isSelected())
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_CONFIRM_TARGET"), checkBoxAutoConfirmChosenCards);

        CheckBox checkBoxAutoSkipCutInResponse = new CheckBox();
        checkBoxAutoSkipCutInResponse.setSelected(Settings.INSTANCE.shouldAutoSkipCutInResponse());
        checkBoxAutoSkipCutInResponse.setOnAction(event ->
                Settings.INSTANCE.setShouldAutoSkipCutInResponse(checkBoxAutoSkipCutInResponse.isSelected())
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_SKIP_CUTIN"), checkBoxAutoSkipCutInResponse);

        CheckBox checkBoxAutoSkipSIGNIAttackPhase = new CheckBox();
        checkBoxAutoSkipSIGNIAttackPhase.setSelected(Settings.INSTANCE.shouldAutoSkipSIGNIAttackPhase());
        checkBoxAutoSkipSIGNIAttackPhase.setOnAction(event ->
                Settings.INSTANCE.setShouldAutoSkipSIGNIAttackPhase(checkBoxAutoSkipSIGNIAttackPhase.isSelected())
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_SKIP_SIGNI"), checkBoxAutoSkipSIGNIAttackPhase);

        CheckBox checkBoxAutoSkipLRIGAttackPhase = new CheckBox();
        checkBoxAutoSkipLRIGAttackPhase.setSelected(Settings.INSTANCE.shouldAutoSkipLRIGAttackPhase());
        checkBoxAutoSkipLRIGAttackPhase.setOnAction(event ->
                Settings.INSTANCE.setShouldAutoSkipLRIGAttackPhase(checkBoxAutoSkipLRIGAttackPhase.isSelected())
        );
        addSetting(LanguageParser.getString("UI_SETTINGS_SKIP_LRIG"), checkBoxAutoSkipLRIGAttackPhase);

        // Starts the notification group, whose rows are prefixed with a dash to read as items
        // under the title.
        addSeparator();

        addTitle(LanguageParser.getString("UI_SETTINGS_NOTIFY"));

        CheckBox checkBoxNotifyWindowFlash = new CheckBox();
        checkBoxNotifyWindowFlash.setSelected(Settings.INSTANCE.isNotificationWindowFlashEnabled());
        checkBoxNotifyWindowFlash.setOnAction(event ->
                Settings.INSTANCE.setNotificationWindowFlashEnabled(checkBoxNotifyWindowFlash.isSelected())
        );
        addSetting("- " + LanguageParser.getString("UI_SETTINGS_NOTIFY_WINDOW_FLASH"), checkBoxNotifyWindowFlash);

        CheckBox checkBoxNotifyAlertSound = new CheckBox();
        checkBoxNotifyAlertSound.setSelected(Settings.INSTANCE.isNotificationAlertSoundEnabled());
        checkBoxNotifyAlertSound.setOnAction(event ->
                Settings.INSTANCE.setNotificationAlertSoundEnabled(checkBoxNotifyAlertSound.isSelected())
        );
        addSetting("- " + LanguageParser.getString("UI_SETTINGS_NOTIFY_ALERT_SOUND"), checkBoxNotifyAlertSound);

        // Places the finished column in the centre of the tab with a 5-pixel inset.
        addToTab(content, Position.CENTER, new Insets(5));
    }

    /**
     * Adds one row: the label is fixed at 400 pixels and wraps long text, and the control sits
     * left-aligned in the remaining space, so every control starts at the same horizontal position
     * in the 800-pixel column.
     */
    private void addSetting(String labelText, Control control) {
        BorderPane row = new BorderPane();
        Label label = new Label(labelText); {
            label.setWrapText(true);
            label.setMinWidth(400);
            label.setMaxWidth(400);
        }
        row.setLeft(label);
        BorderPane.setAlignment(label, Pos.CENTER_LEFT);
        row.setCenter(control);
        BorderPane.setAlignment(control, Pos.CENTER_LEFT);
        content.getChildren().add(row);
    }

    private void addTitle(String title) {
        Label label = new Label(title);
        // The font family comes from the localized UI_FONT string, set italic at size 12 to set
        // the title apart from the row labels.
        label.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontPosture.ITALIC, 12));
        content.getChildren().add(label);
    }

    private void addSeparator() {
        content.getChildren().add(new Separator());
    }

    @Override
    public void onSelected() {
        // nothing
    }

    @Override
    public void onDeselected() {
        // Mirrors the slider back into a duration before storing it: a slider value of 0.45 gives
        // 0.70 - 0.45 = 0.25, stored as "0.25". Locale.ENGLISH keeps a dot as the decimal
        // separator whatever the default locale is.
        Settings.INSTANCE.getParser().updateValue("ANI_SPEED", String.format(Locale.ENGLISH, "%.2f", (ANI_SPEED_MIN + ANI_SPEED_MAX) - sliderAniSpeed.getValue()));
        // Called after the speed is stored, so the file written includes the new value along with
        // whatever the other listeners stored through the same parser.
        Settings.INSTANCE.getParser().writeSettings();
    }
}
