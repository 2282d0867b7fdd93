package open.batoru.core.gameplay.actions;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowEffectDecideLifeBurst;

/**
 * The choosing player's side of the decision which Life Bursts of the crushed cards to use: the button (1 use,
 * 2 skip), then 1 or 0 for each Life Burst of the cards, in the window's order. The other player takes it with an
 * {@link ActionPlayerChoiceInteger}.
 */
public class ActionManualDecideLifeBurst extends ActionPlayerChoiceInteger {
    private final List<CardIndex> cards;

    public ActionManualDecideLifeBurst(List<CardIndex> cards) {
        this.cards = cards;
    }

    @Override
    protected void dispatch() {
        OverlayWindowEffectDecideLifeBurst window = new OverlayWindowEffectDecideLifeBurst(cards);
        window.getConfirmButton().setOnAction(e -> send(window, 1));
        window.getSkipButton().setOnAction(e -> {
            window.deselectAll();
            send(window, 2);
        });
        OverlayWindow.display(window);
    }

    private void send(OverlayWindowEffectDecideLifeBurst window, int button) {
        window.setLocked(true);
        List<String> data = new ArrayList<>(List.of(String.valueOf(button)));
        window.getDecidedData().forEach(value -> data.add(String.valueOf(value)));
        sendWindowChoice(window, data.toArray(String[]::new));
    }
}
