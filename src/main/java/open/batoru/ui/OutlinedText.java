package open.batoru.ui;

import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Text;

/**
 * A text drawn with an outline around its letters, readable on any background.
 */
public class OutlinedText extends StackPane
{
    private final Text text = new Text();

    /**
     * @param outlineWidth Width of the outline in pixels
     */
    public OutlinedText(double outlineWidth)
    {
        text.setStroke(Color.BLACK);
        text.setStrokeWidth(outlineWidth);
        text.setStrokeType(StrokeType.OUTSIDE);
        text.setFill(Color.WHITE);
        getChildren().add(text);
    }

    public Text getText()
    {
        return text;
    }

    public void setText(String string)
    {
        text.setText(string);
    }
}
