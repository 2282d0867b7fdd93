package open.batoru.game.overlay.effects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.animation.FadeTransition;
import javafx.animation.TranslateTransition;
import javafx.scene.Node;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * A {@link VBox} whose new children fade in and whose children slide to their new places when reordered.
 */
public class AnimVBox extends VBox {

    private static final int DURATION_FADE = 200;

    public AnimVBox() {
        setPickOnBounds(false);
    }

    /**
     * Adds a node, fading it in.
     *
     * @param offset the index to insert the node at, or -1 to add it last
     */
    public void add(int offset, Node node) {
        if (offset < 0 || offset > getChildren().size()) getChildren().add(node);
        else getChildren().add(offset, node);
        FadeTransition ani = new FadeTransition(Duration.millis(DURATION_FADE), node);
        ani.setFromValue(0);
        ani.setToValue(node.getOpacity());
        ani.play();
    }

    public void remove(Node node) {
        getChildren().remove(node);
    }

    /**
     * Puts the children into the given order, sliding each one from its old place to the new one.
     */
    public void animateReorder(List<? extends Node> newOrder, double millis) {
        Map<Node, Double> mapOldY = new HashMap<>();
        for (Node node : getChildren()) mapOldY.put(node, node.getLayoutY());
        getChildren().setAll(newOrder);
        layout();
        for (Node node : getChildren()) {
            node.setTranslateY(mapOldY.getOrDefault(node, node.getLayoutY()) - node.getLayoutY());
            TranslateTransition ani = new TranslateTransition(Duration.millis(millis), node);
            ani.setToY(0);
            ani.play();
        }
    }
}
