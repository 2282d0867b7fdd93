/*
 * Lets the player set a number from 0 by pressing minus and plus buttons that step by buttonStep.
 * One shared value drives the display, and the minus button is enabled only when allowed. Confirm
 * locks the window and the buttons and sends the value under "PLCH". The reply closes the window,
 * adds the value to the data table and completes the action.
 */
package open.batoru.core.gameplay.actions;

import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import open.batoru.core.gameplay.GameAction;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.parsers.LanguageParser;

/**
 * The choosing player's side of a free number choice: the player sets a number with buttons stepping by the
 * given value (from 0 up, or below 0 too when allowed); it is sent to the server and taken when it comes back.
 */
public class ActionManualFreeChoiceNumber extends GameAction<Integer> {
    private final int buttonStep;
    private final boolean allowNegativeValues;

    public ActionManualFreeChoiceNumber(int buttonStep, boolean allowNegativeValues) {
        this.buttonStep = buttonStep;
        this.allowNegativeValues = allowNegativeValues;
    }

    @Override
    protected void dispatch() {
        // A one-element array lets the button lambdas change the value.
        int[] value = {0};
        OverlayWindow window = new OverlayWindow(LanguageParser.getString("UI_GAME_WINDOW_NUMBER_TITLE"), null) {
            @Override
            public void forceFakeChoice(List<String> choices) {
                // A forced choice sets the value from the first string, which the confirm handler
                // then sends.
                value[0] = Integer.parseInt(choices.getFirst());
                super.forceFakeChoice(choices);
            }
        };
        Text textValue = OverlayWindow.createText(Color.WHITE, 28, "0");
        Button buttonLess = OverlayWindow.createButton("-" + buttonStep);
        Button buttonMore = OverlayWindow.createButton("+" + buttonStep);
        buttonLess.setMinWidth(60);
        buttonMore.setMinWidth(60);
        Runnable update = () -> {
            textValue.setText(String.valueOf(value[0]));
            // With a step of 500 and no negatives, minus is disabled at 0 and enabled at 500. With
            // negatives allowed, it is never disabled.
            buttonLess.setDisable(!allowNegativeValues && value[0] - buttonStep < 0);
        };
        buttonLess.setOnAction(e -> {
            value[0] -= buttonStep;
            update.run();
        });
        buttonMore.setOnAction(e -> {
            value[0] += buttonStep;
            update.run();
        });
        update.run();
        HBox box = new HBox(20, buttonLess, textValue, buttonMore);
        box.setAlignment(Pos.CENTER);
        window.getContentNode().getChildren().add(box);
        window.getConfirmButton().setOnAction(e -> {
            window.setLocked(true);
            box.setDisable(true);
            // The value is read at confirm time; the box is disabled so it can't change while the
            // reply is pending.
            sendChoice(this, "PLCH", packet -> {
                OverlayWindow.close(window);
                getDataTable().add(value[0]);
                setAsCompleted();
            }, String.valueOf(value[0]));
        });
        OverlayWindow.display(window);
    }
}
