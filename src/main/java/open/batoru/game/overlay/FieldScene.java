package open.batoru.game.overlay;

import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.game.FieldConst;
import open.batoru.game.GameField;

/**
 * The 3D view of the field: a sub scene holding the {@link GameField} and a camera looking at it
 * from behind the bottom player's side.
 */
public class FieldScene implements Disposable {

    /**
     * The point the camera orbits around (y) and its distance to it, chosen so that both hands fit in the view.
     */
    private static final double CAMERA_PIVOT_Y = FieldConst.FIELD_3D_CAMERA_YOFFSET + 200;
    private static final double CAMERA_DISTANCE = FieldConst.FIELD_3D_CAMERA_DISTANCE - 200;

    private final GameField gameField;
    private final SubScene subScene;

    /**
     * @param roleBottom the player whose side is nearest to the camera
     * @param container  the region the scene fills
     */
    public FieldScene(Game.GamePlayerRole roleBottom, Region container) {
        gameField = new GameField(roleBottom);

        PerspectiveCamera camera = new PerspectiveCamera(true);
        camera.setFieldOfView(FieldConst.FIELD_3D_CAMERA_FOV);
        camera.setNearClip(FieldConst.FIELD_3D_CAMERA_NEARCLIP);
        camera.setFarClip(FieldConst.FIELD_3D_CAMERA_FARCLIP);
        //Orbit around a point of the bottom player's side, tilted towards the top player's side
        camera.getTransforms().addAll(
                new Translate(GameField.getFieldCenterX(), CAMERA_PIVOT_Y, FieldConst.FIELD_3D_CAMERA_ZOFFSET),
                new Rotate(FieldConst.FIELD_3D_CAMERA_YAWOFFSET, Rotate.X_AXIS),
                new Translate(0, 0, CAMERA_DISTANCE));

        subScene = new SubScene(new Group(gameField, camera), 1, 1, true, SceneAntialiasing.BALANCED);
        subScene.setFill(Color.TRANSPARENT);
        subScene.setCamera(camera);
        subScene.widthProperty().bind(container.widthProperty());
        subScene.heightProperty().bind(container.heightProperty());
        subScene.setManaged(false);
        //In a replay or a spectated game the picks are the recording player's, made by the fake receiver
        subScene.addEventFilter(MouseEvent.MOUSE_CLICKED, e -> {
            if (Game.getCurrentGame().getFakeReceiver() != null && Game.getCurrentGame().getPlayerControl().getCurrentPicker() != null)
                e.consume();
        });
    }

    public SubScene getNode() {
        return subScene;
    }

    public GameField getGameField() {
        return gameField;
    }

    @Override
    public void dispose() {
        subScene.widthProperty().unbind();
        subScene.heightProperty().unbind();
        gameField.dispose();
    }
}
