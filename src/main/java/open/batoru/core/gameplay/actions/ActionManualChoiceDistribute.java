/*
 * Lets the player split a total among the cards in data, one row per card with minus and plus
 * buttons. Every row writes to a shared values array. The update routine recomputes the remainder
 * after each click: it shows the remainder as the description, enables confirm only at zero, and
 * disables every plus button at zero. Confirm sends all amounts as one "|"-joined argument under
 * "PLCH". The reply adds the amounts to the data table in card order and completes the action.
 */
package open.batoru.core.gameplay.actions;

import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.data.DataTable;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.parsers.LanguageParser;

/**
 * The choosing player's side of distributing an amount (of power) among cards: the player splits the whole
 * total, in steps of 1000 when it allows; the amounts, one per card in order, are sent to the server and taken
 * when they come back.
 */
public class ActionManualChoiceDistribute extends GameAction<Integer> {
    private final DataTable<CardIndex> data;
    private final int total;

    public ActionManualChoiceDistribute(DataTable<CardIndex> data, int total) {
        this.data = data;
        this.total = total;
    }

    @Override
    protected void dispatch() {
        int[] values = new int[data.size()];
        // The step carries the total's sign. A total of 3000 steps by 1000, 2500 steps by 1, and
        // -2000 steps by -1000.
        int step = (total % 1000 == 0 ? 1000 : 1) * Integer.signum(total);
        OverlayWindow window = new OverlayWindow(LanguageParser.getString("UI_GAME_WINDOW_DISTRIBUTE_TITLE"), String.valueOf(total)) {
            @Override
            public void forceFakeChoice(List<String> choices) {
                // Forced values are copied in order, up to the shorter of the two lengths.
                for (int i = 0; i < values.length && i < choices.size(); i++) values[i] = Integer.parseInt(choices.get(i));
                getConfirmButton().setDisable(false);
                super.forceFakeChoice(choices);
            }
        };
        VBox boxRows = new VBox(5);
        // A one-element holder lets the button handlers built in the loop call the update routine,
        // which is only assigned after the loop. No click can happen before that assignment.
        Runnable[] update = new Runnable[1];
        for (int i = 0; i < values.length; i++) {
            int index = i;
            Text textValue = OverlayWindow.createText(Color.WHITE, 20, "0");
            Button buttonLess = OverlayWindow.createButton("-" + Math.abs(step));
            Button buttonMore = OverlayWindow.createButton("+" + Math.abs(step));
            buttonLess.setMinWidth(60);
            buttonMore.setMinWidth(60);
            buttonLess.setOnAction(e -> {
                values[index] -= step;
                textValue.setText(String.valueOf(values[index]));
                update[0].run();
            });
            buttonMore.setOnAction(e -> {
                values[index] += step;
                textValue.setText(String.valueOf(values[index]));
                update[0].run();
            });
            // A row's minus button is disabled whenever its amount is back to 0.
            textValue.textProperty().addListener((obs, old, text) -> buttonLess.setDisable(values[index] == 0));
            buttonLess.setDisable(true);
            // The child order is image, minus, amount, plus; the update routine reaches the plus
            // button by index 3.
            HBox row = new HBox(10, OverlayWindow.createCardImage(data.get(i)), buttonLess, textValue, buttonMore);
            row.setAlignment(Pos.CENTER);
            boxRows.getChildren().add(row);
        }
        update[0] = () -> {
            // For a total of 3000 with amounts 1000 and 2000, the remainder is 0, so confirm is
            // enabled and every plus button is disabled.
            int remaining = total - Arrays.stream(values).sum();
            window.updateDescriptionText(String.valueOf(remaining));
            window.getConfirmButton().setDisable(remaining != 0);
            boxRows.getChildren().forEach(row -> ((HBox) row).getChildren().get(3).setDisable(remaining == 0));
        };
        update[0].run();
        window.getContentNode().getChildren().add(boxRows);
        window.getConfirmButton().setOnAction(e -> {
            window.setLocked(true);
            boxRows.setDisable(true);
            // Two cards holding 1000 and 2000 give the single argument "1000|2000".
            StringJoiner packetData = new StringJoiner("|");
            Arrays.stream(values).forEach(value -> packetData.add(String.valueOf(value)));
            sendChoice(this, "PLCH", packet -> {
                OverlayWindow.close(window);
                // The amounts are read when the reply arrives and are added in card order.
                Arrays.stream(values).forEach(getDataTable()::add);
                setAsCompleted();
            }, packetData.toString());
        });
        OverlayWindow.display(window);
    }
}
