package open.batoru.game._3d;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;

/**
 * Implementation of a simple extension of {@link Group}.
 * This container gets extended by all 3D elements which need the
 * full set of transformation elements.
 */
public class Group3D extends Group {
    /**
     * The translate element of this group node.
     */
    private final Translate translate = new Translate();

    /**
     * The rotate elements of this group node.
     */
    private final Rotate rotateX = new Rotate();
    private final Rotate rotateY = new Rotate();
    private final Rotate rotateZ = new Rotate();

    /**
     * The scale element of this group node.
     */
    private final Scale scale = new Scale();

    /**
     * Initializer method.
     */
    public Group3D() {
        rotateX.setAxis(Rotate.X_AXIS);
        rotateY.setAxis(Rotate.Y_AXIS);
        rotateZ.setAxis(Rotate.Z_AXIS);

        getTransforms().addAll(new Transform[]{translate, rotateZ, rotateY, rotateX, scale});
    }

    /**
     * Translate this plane by a set of xyz translation parameters.
     *
     * @param transX The translation factor in X-direction.
     * @param transY The translation factor in Y-direction.
     * @param transZ The translation factor in Z-direction.
     */
    public void setTranslate(double transX, double transY, double transZ) {
        translate.setX(transX);
        translate.setY(transY);
        translate.setZ(transZ);

        //Notify handlers
        notifyTranslateChanged();
    }

    /**
     * Translates the plane by a 2-coordinate translation vector, which only translates
     * in X and Y direction.
     * <p>
     * {@link #getTransZ()} stays unchanged.
     *
     * @param transX The translation factor in X-direction.
     * @param transY The translation factor in Y-direction.
     */
    public void setTranslate(double transX, double transY) {
        translate.setX(transX);
        translate.setY(transY);

        //Notify handlers
        notifyTranslateChanged();
    }

    /**
     * Copies the translation of the given node to this plane.
     *
     * @param node The node to copy the translation from.
     */
    public void setTranslate(Group3D node) {
        translate.setX(node.getTransX());
        translate.setY(node.getTransY());
        translate.setZ(node.getTransZ());

        //Notify handlers
        notifyTranslateChanged();
    }

    /**
     * Translates the plane by a full translation vector, which is copied to this
     * plane.
     *
     * @param vector The translation vector to use.
     * @see #setTranslate(Vector3D, Vector3D, double)
     */
    public void setTranslate(Vector3D vector) {
        translate.setX(vector.getX());
        translate.setY(vector.getY());
        translate.setZ(vector.getZ());

        //Notify handlers
        notifyTranslateChanged();
    }

    /**
     * Takes a source vector and a move vector. Sets the translation to the sum
     * of the source vector and the move vector times a scalar factor.
     * <p>
     * Useful for animations: This method allows to move the plane between a source and
     * target vector with a single time dependent factor.
     *
     * @param sourcePosition The current translation position of the plane.
     * @param move           The direction vector to move.
     * @param factor         The scalar factor to multiply the move vector.
     */
    public void setTranslate(Vector3D sourcePosition, Vector3D move, double factor) {
        translate.setX(sourcePosition.getX() + (move.getX() * factor));
        translate.setY(sourcePosition.getY() + (move.getY() * factor));
        translate.setZ(sourcePosition.getZ() + (move.getZ() * factor));

        //Notify handlers
        notifyTranslateChanged();
    }

    /**
     * Translates this plane in the x-direction by a factor.
     *
     * @param transX The translation factor the plane gets moved.
     */
    public void setTransX(double transX) {
        translate.setX(transX);

        //Notify handlers
        notifyTranslateChanged();
    }

    /**
     * Translates this plane in the y-direction by a factor.
     *
     * @param transY The translation factor the plane gets moved.
     */
    public void setTransY(double transY) {
        translate.setY(transY);

        //Notify handlers
        notifyTranslateChanged();
    }

    /**
     * Translates this plane in the z-direction by a factor.
     *
     * @param transZ The translation factor the plane gets moved.
     */
    public void setTransZ(double transZ) {
        translate.setZ(transZ);

        //Notify handlers
        notifyTranslateChanged();
    }

    public double getTransX() {
        return translate.getX();
    }

    public double getTransY() {
        return translate.getY();
    }

    public double getTransZ() {
        return translate.getZ();
    }

    private List<OnVectorChangedHandler> handlersTranslate;

    @FunctionalInterface
    public interface OnVectorChangedHandler {
        void handle(double x, double y, double z);
    }

    /**
     * Calls all translate handlers
     */
    private void notifyTranslateChanged() {
        if (handlersTranslate != null) {
            for (OnVectorChangedHandler handler : handlersTranslate) {
                handler.handle(translate.getX(), translate.getY(), translate.getZ());
            }
        }
    }

    /**
     * Adds an {@link OnVectorChangedHandler} which gets called with the new
     * translation every time the translation of this node changes.
     *
     * @param handler The handler to add.
     */
    public void setOnTranslated(OnVectorChangedHandler handler) {
        if (handlersTranslate == null) {
            handlersTranslate = new ArrayList<>();
        }

        handlersTranslate.add(handler);
    }

    /**
     * Removes the given {@link OnVectorChangedHandler} from the
     * translate changed handlers.
     *
     * @param handler The handler to remove.
     */
    public void removeOnTranslatedHandler(OnVectorChangedHandler handler) {
        if (handlersTranslate != null) {
            handlersTranslate.remove(handler);
        }
    }

    /**
     * Rotate this plane by a set of xyz rotation parameters.
     *
     * @param rotateX The rotation angle around the X-axis.
     * @param rotateY The rotation angle around the Y-axis.
     * @param rotateZ The rotation angle around the Z-axis.
     */
    public void setRotate(double rotateX, double rotateY, double rotateZ) {
        this.rotateX.setAngle(rotateX);
        this.rotateY.setAngle(rotateY);
        this.rotateZ.setAngle(rotateZ);
    }

    /**
     * Copies the rotation of the given node to this plane.
     *
     * @param node The node to copy the rotation from.
     */
    public void setRotate(Group3D node) {
        this.rotateX.setAngle(node.getRotateX());
        this.rotateY.setAngle(node.getRotateY());
        this.rotateZ.setAngle(node.getRotateZ());
    }

    /**
     * Rotates the plane by a full rotation vector, which is copied to this
     * plane.
     *
     * @param vector The rotation vector to use.
     * @see #setRotate(Vector3D, Vector3D, double)
     */
    public void setRotate(Vector3D vector) {
        this.rotateX.setAngle(vector.getX());
        this.rotateY.setAngle(vector.getY());
        this.rotateZ.setAngle(vector.getZ());
    }

    /**
     * Uses the vector {@code rotation} as the source rotation vector, which is multiplied
     * by the scalar factor {@code factor}. The rotation attributes are then set to the
     * rotation vector product.
     *
     * @param rotation The rotation vector.
     * @param factor   The scalar factor to multiply the rotation vector.
     */
    public void setRotate(Vector3D rotation, double factor) {
        this.rotateX.setAngle(rotation.getX() * factor);
        this.rotateY.setAngle(rotation.getY() * factor);
        this.rotateZ.setAngle(rotation.getZ() * factor);
    }

    /**
     * Takes a source vector and a move vector. Sets the rotation to the sum
     * of the source vector and the move vector times a scalar factor.
     * <p>
     * Useful for animations: This method allows to rotate the plane between a source and
     * target vector with a single time dependent factor.
     *
     * @param sourceRotation The current rotation position of the plane.
     * @param rotation       The direction vector to move.
     * @param factor         The scalar factor to multiply the move vector.
     */
    public void setRotate(Vector3D sourceRotation, Vector3D rotation, double factor) {
        this.rotateX.setAngle(sourceRotation.getX() + (rotation.getX() * factor));
        this.rotateY.setAngle(sourceRotation.getY() + (rotation.getY() * factor));
        this.rotateZ.setAngle(sourceRotation.getZ() + (rotation.getZ() * factor));
    }

    public void setRotateX(double rotateX) {
        this.rotateX.setAngle(rotateX);
    }

    public void setRotateY(double rotateY) {
        this.rotateY.setAngle(rotateY);
    }

    public void setRotateZ(double rotateZ) {
        this.rotateZ.setAngle(rotateZ);
    }

    public double getRotateX() {
        return rotateX.getAngle();
    }

    public double getRotateY() {
        return rotateY.getAngle();
    }

    public double getRotateZ() {
        return rotateZ.getAngle();
    }

    /**
     * Sets the rotation pivot of this plane.
     * <p>
     * The pivot values get set to all rotation axis.
     *
     * @param pivotX The pivot component in x-direction
     * @param pivotY The pivot component in y-direction
     * @param pivotZ The pivot component in z-direction
     */
    public void setPivot(double pivotX, double pivotY, double pivotZ) {
        rotateX.setPivotX(pivotX);
        rotateY.setPivotX(pivotX);
        rotateZ.setPivotX(pivotX);

        rotateX.setPivotY(pivotY);
        rotateY.setPivotY(pivotY);
        rotateZ.setPivotY(pivotY);

        rotateX.setPivotZ(pivotZ);
        rotateY.setPivotZ(pivotZ);
        rotateZ.setPivotZ(pivotZ);
    }

    /**
     * Sets a constant scaling factor for this plane without changing
     * the rotation or translation values.
     *
     * @param factor The factor to scale this plane to.
     */
    public void setScale(double factor) {
        this.scale.setX(factor);
        this.scale.setY(factor);
        this.scale.setZ(factor);
    }
}
