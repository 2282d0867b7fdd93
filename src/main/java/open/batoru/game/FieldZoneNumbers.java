package open.batoru.game;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

import open.batoru.ImageCache;
import open.batoru.game._3d.Group3D;
import open.batoru.game._3d.Plane;
import open.batoru.game.animations.AnimationPowerChange;

/**
 * Represents a power view of zones. This view is usually being shown as the
 * animation whenever the power of a zone has been adjusted or updated.
 */
public class FieldZoneNumbers extends Group3D {

    /**
     * Represents the number texture type.
     */
    public enum NumberTexture {
        /**
         * The animation number texture that uses the gradient-style.
         */
        GRADIENT,
        /**
         * The outline-like number texture that can take different colors.
         */
        OUTLINE,
    }

    /**
     * The plane meshes for each number in use.
     */
    private final List<Plane> listNumberPlanes = new ArrayList<>();
    /**
     * The texture type that defines the number texture type.
     */
    private final NumberTexture textureType;

    /**
     * The current text color of this node.
     */
    private Color textureColor;

    /**
     * The active animation for this text, if any is running.
     */
    private AnimationPowerChange aniChange;

    /**
     * The current numeric value of this node.
     */
    private double value = -1;

    /**
     * Creates a new series of zone number planes.
     * @param textureType the texture type
     */
    public FieldZoneNumbers(NumberTexture textureType) {
        this.textureType = textureType;
        setMouseTransparent(true);
    }

    /**
     * Adjusts the value. This adjustment starts an animation unless one of
     * the values is infinite.
     *
     * @param baseValue the base power
     * @param oldValue the previous power
     * @param newValue the new power
     */
    public void adjustValue(double baseValue, double oldValue, double newValue) {
        // note that this value is not the same value as
        // getValue() is holding.
        if (aniChange != null) {
            aniChange.stop();
        }
        if (oldValue != Double.POSITIVE_INFINITY && newValue != Double.POSITIVE_INFINITY) {
            aniChange = new AnimationPowerChange(this, baseValue, oldValue, newValue);
            aniChange.play();
        }
        else {
            setValue(newValue);
        }
    }

    /**
     * Sets the value. This builds a representing value from this value instance
     * consisting of individual number planes.
     *
     * @param value the value; negative values are shown as zero
     */
    public void setValue(double value) {
        if (this.value == value) return;
        if (value < 0) value = 0;

        this.value = value;
        getChildren().clear();
        listNumberPlanes.clear();

        if (value == Double.POSITIVE_INFINITY) {
            // this is considered an infinity value
            Plane plane = new Plane(90, FieldConst.FIELD_ZONE_NUMBERS_HEIGHT,
                    ImageCache.INSTANCE.getImage(ImageCache.getDigitsTexturePath(Integer.MAX_VALUE)),
                    Plane.TextureTrimMode.FRAME);
            listNumberPlanes.add(plane);
            getChildren().add(plane);
            return;
        }

        final String numberString = String.valueOf(Math.round(value));

        final double originOffset = -calculateOffset(numberString.length() - 1) / 2.0;

        for (int i = 0; i < numberString.length(); i++) {
            final int digit = Character.digit(numberString.charAt(i), 10);
            Plane plane = new Plane(FieldConst.FIELD_ZONE_NUMBERS_WIDTH, FieldConst.FIELD_ZONE_NUMBERS_HEIGHT,
                    ImageCache.INSTANCE.getImage(ImageCache.getDigitsTexturePath(digit, textureType)),
                    textureType == NumberTexture.GRADIENT ? Plane.TextureTrimMode.FRAME : Plane.TextureTrimMode.NONE);
            plane.setTransX(originOffset + calculateOffset(i));
            listNumberPlanes.add(plane);
            getChildren().add(plane);
        }

        if (textureColor != null) {
            setColor(textureColor);
        }
    }

    /**
     * Changes the overall color/tint of all individual number planes.
     *
     * @param color the color
     */
    public void setColor(Color color) {
        textureColor = color;
        for (Plane plane : listNumberPlanes) {
            plane.getMaterial().setDiffuseColor(color);
        }
    }

    /**
     * Returns the current numeric value of this number plane set.
     *
     * @return the value displayed in this plane set
     */
    public double getValue() {
        return value;
    }

    /**
     * Returns the animation being attached to this plane set. This can be null
     * when no animation is currently attached to this plane set.
     *
     * @return the animation that has most recently started
     */
    public AnimationPowerChange getAnimation() {
        return aniChange;
    }

    /**
     * Calculates the x-offset from the target start based on the index
     * of the iterator loop.
     *
     * @param i the i-index
     * @return the x-offset based on this positional index
     */
    public final double calculateOffset(int i) {
        return i
                * (FieldConst.FIELD_ZONE_NUMBERS_WIDTH + FieldConst.FIELD_ZONE_NUMBERS_SPACING);
    }

    public void setColorByValue(double valueBase, double valueNew) {
        if (valueNew == valueBase) {
            setColor(Color.WHITE);
        } else if (valueNew > valueBase) {
            setColor(Color.LIGHTGREEN);
        } else {
            setColor(Color.LIGHTCORAL);
        }
    }
}
