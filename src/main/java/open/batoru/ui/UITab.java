package open.batoru.ui;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * Content of one of the tabs of the main window.
 */
public abstract class UITab
{
    /**
     * Region of the tab where a node is placed.
     */
    public enum Position
    {
        TOP,
        LEFT,
        CENTER,
        RIGHT,
        BOTTOM,
    }

    private final BorderPane tabRoot = new BorderPane();

    /**
     * Places a node in a region of the tab.
     *
     * @param node Node to place
     * @param position Region of the tab
     * @param margin Margin around the node
     */
    protected void addToTab(Node node, Position position, Insets margin)
    {
        switch (position)
        {
            case TOP -> tabRoot.setTop(node);
            case LEFT -> tabRoot.setLeft(node);
            case CENTER -> tabRoot.setCenter(node);
            case RIGHT -> tabRoot.setRight(node);
            case BOTTOM -> tabRoot.setBottom(node);
        }
        BorderPane.setMargin(node, margin);
    }

    public Node getTabRoot()
    {
        return tabRoot;
    }
}
