package open.batoru.core.gameplay.pickers;

import java.util.List;

import javafx.animation.Animation;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.game.animations.AnimationBorderIcon;

/**
 * A picker of the cards shown on the field or in card windows. Picked cards are shaded; the border icons that mark
 * the pickable cards stop pulsing while no more cards may be picked.
 */
public class CardPicker extends Picker<Card3D> {

    private final List<AnimationBorderIcon> listAniBorder;
    private ConditionHandler<CardIndex> condition;

    /**
     * @param minPicks The least number of cards to pick.
     * @param maxPicks The most cards that may be picked.
     */
    public CardPicker(int minPicks, int maxPicks) {
        this(minPicks, maxPicks, null);
    }

    /**
     * @param minPicks The least number of cards to pick.
     * @param maxPicks The most cards that may be picked.
     * @param listAniBorder The border icons marking the pickable cards and zones (the list may change later), or null.
     */
    public CardPicker(int minPicks, int maxPicks, List<AnimationBorderIcon> listAniBorder) {
        super(minPicks, maxPicks);
        this.listAniBorder = listAniBorder;
    }

    @Override
    protected void onPickHandled(Card3D card3D, boolean wasAdded) {
        if (wasAdded) {
            card3D.getVisibleMesh().addTextureLayer(UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.SELECTED));
        } else {
            card3D.getVisibleMesh().removeTextureLayer(UtilTextureLayer.TextureType.SELECTED.alias);
        }

        if (listAniBorder != null) {
            final boolean isFull = getPickedCount() >= getMaxPicks();
            for (AnimationBorderIcon aniBorder : listAniBorder) {
                if (isFull && aniBorder.getStatus() == Animation.Status.RUNNING) aniBorder.pause();
                else if (!isFull && aniBorder.getStatus() == Animation.Status.PAUSED) aniBorder.play();
            }
        }
        super.onPickHandled(card3D, wasAdded);
    }

    /**
     * Sets the condition the whole selection must meet before it may be confirmed.
     * @param condition The condition, or null for none.
     */
    public void setValidateCondition(ConditionHandler<CardIndex> condition) {
        this.condition = condition;
    }

    public ConditionHandler<CardIndex> getCondition() {
        return condition;
    }

    /**
     * @return The card indexes of the picked cards, in the order they were picked.
     */
    public List<CardIndex> getPickedCardIndexList() {
        return getPickedList().stream().map(Card3D::getCardIndex).toList();
    }
}
