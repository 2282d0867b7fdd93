package open.batoru.game;

import javafx.animation.AnimationTimer;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.game._3d.Group3D;
import open.batoru.ui.UI;

/**
 * The whole 3D field: the bottom player field (the player of this client, or the first
 * player of a replay) and the top player field, rotated by 180 degrees around the field's center.
 */
public class GameField extends Group3D implements Disposable {

    private static final long POWER_UPDATE_NANOS = 100_000_000L;

    private final PlayerField fieldBottom;
    private final PlayerField fieldTop;
    private final AnimationTimer timerPower;

    /**
     * @param roleBottom the player whose field is at the bottom, nearest to the camera
     */
    public GameField(Game.GamePlayerRole roleBottom) {
        fieldBottom = new PlayerField(roleBottom, false);
        fieldTop = new PlayerField(Game.GamePlayerRole.getOpponentRole(roleBottom), true);
        fieldTop.setPivot(getFieldCenterX(), getFieldCenterY(), 0);
        fieldTop.setRotateZ(180);
        getChildren().addAll(fieldBottom, fieldTop);

        //Keep the shown SIGNI power up to date
        timerPower = new AnimationTimer() {
            private long last;

            @Override
            public void handle(long now) {
                if (now - last < POWER_UPDATE_NANOS) return;
                last = now;
                fieldBottom.updateSIGNIPower();
                fieldTop.updateSIGNIPower();
            }
        };
        timerPower.start();
    }

    /**
     * @return the x-coordinate of the field's center
     */
    public static double getFieldCenterX() {
        return FieldConst.FIELD_3D_CAMERA_XOFFSET;
    }

    /**
     * @return the y-coordinate of the field's center, between both players' SIGNI zones
     */
    public static double getFieldCenterY() {
        return (FieldConst.FIELD_TOP_PLAYER_YOFFSET + FieldConst.FIELD_BOTTOM_PLAYER_YOFFSET) / 2.0;
    }

    public PlayerField getPlayerFieldByRole(Game.GamePlayerRole rolePlayer) {
        return fieldTop.getRole() == rolePlayer ? fieldTop : fieldBottom;
    }

    /**
     * @param isFlipped true for the top player field
     */
    public PlayerField getPlayerFieldByZoneFlip(boolean isFlipped) {
        return isFlipped ? fieldTop : fieldBottom;
    }

    public PlayerField getTopPlayerField() {
        return fieldTop;
    }

    public PlayerField getBottomPlayerField() {
        return fieldBottom;
    }

    /**
     * Tints the field of the given player, to show who has to act; null removes the tint.
     * Runs on the JavaFX thread.
     */
    public static void highlightPlayerField(Game.GamePlayerRole rolePlayer) {
        if (UI.getTabGame().getFieldScene() == null) return;
        GameField field = UI.getTabGame().getFieldScene().getGameField();
        field.fieldBottom.setHighlighted(rolePlayer == field.fieldBottom.getRole());
        field.fieldTop.setHighlighted(rolePlayer == field.fieldTop.getRole());
    }

    @Override
    public void dispose() {
        timerPower.stop();
        fieldBottom.dispose();
        fieldTop.dispose();
        getChildren().clear();
    }
}
