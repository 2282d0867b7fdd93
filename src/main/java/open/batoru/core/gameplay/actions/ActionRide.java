package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.ui.FX;

/**
 * Puts a SIGNI in drive (ridden by the LRIG of the source ability): it is marked as driven until its "ride"
 * record ends (the ride is stopped, or the SIGNI leaves the field).
 */
public class ActionRide extends CardGameAction {
    private final CardIndex cardIndex;

    public ActionRide(CardIndex cardIndex) {
        this.cardIndex = cardIndex;
    }

    @Override
    protected void dispatch() {
        if (cardIndex == null || !GameConst.CardLocation.isSIGNI(cardIndex.getLocation()) ||
                !Card3D.isFaceUpOnField(cardIndex.getSourceCard3D()) || ActionMoveCard.isAffectBlocked(this, cardIndex)) {
            completeEmpty();
            return;
        }
        ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(cardIndex, ChronoDuration.permanent());
        record.setTag("ride");
        record.setOnChronoRecordAdded(() -> FX.run(() -> cardIndex.getSourceCard3D().getCardMeshFace()
                .addTextureLayer(UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.DRIVE))));
        record.setOnChronoRecordExpired(() -> FX.run(() -> cardIndex.getSourceCard3D().getCardMeshFace()
                .removeTextureLayer(UtilTextureLayer.TextureType.DRIVE.alias)));
        Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);
        addCardIndexData(cardIndex);
        setAsCompleted();
    }
}
