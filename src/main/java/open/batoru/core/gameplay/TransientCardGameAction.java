package open.batoru.core.gameplay;

import open.batoru.core.Game;
import open.batoru.data.ability.ConstantEffect;

public abstract class TransientCardGameAction extends CardGameAction {
	private CardIndex cardIndex;

	public TransientCardGameAction() {

	}

	public TransientCardGameAction(CardIndex cardIndex) {
		setCardIndex(cardIndex);
	}

	public final void setCardIndex(CardIndex cardIndex) {
		this.cardIndex = cardIndex;
		setOnActionBlocked(() -> {
			if (isLastAtOnce()) resetTransientPersistEffectFlags();// still have to consider prev actions
		});
	}

	public final CardIndex getCardIndex() {
		return cardIndex;
	}

	public final void addCardIndexData() {
		cardIndex.updatePreTransientLocation();
		super.addCardIndexData(cardIndex);
		if (cardIndex != null && cardIndex.getIndexedInstance() != null
				&& cardIndex.getUnderType() == GameConst.CardUnderType.NONE) {

			cardIndex.getIndexedInstance().getCardStateFlags()
					.addValue(2048);// apply the transient flag
			if (isLastAtOnce() && (!isNonOverridableAction()
					|| getSourceOverrideResult() == null
					|| getSourceOverrideResult().getSourceOriginalAction().isLastAtOnce())) {
				// will apply for overrides where one can replace another
				// which cancels the first, so the actionCompleted will
				// not be called
				setOnActionCompleted(this::resetTransientPersistEffectFlags);
				// reset if last - check for constant effects too
			}

		}
	}

	protected void resetTransientPersistEffectFlags() {
		boolean mustUpdateConstAbilities = false;
		TransientCardGameAction action = this;
		do {
			if (action.getCardIndex() != null && action.getCardIndex().getIndexedInstance() != null
					&& action.getCardIndex().getIndexedInstance().isState(2048)) {
				action.getCardIndex().getIndexedInstance().resetAbilityFlags();
				// check if there are constant abilities
				if (!mustUpdateConstAbilities && action.getCardIndex().getIndexedInstance().getAbilityList()
						.stream().anyMatch(ConstantEffect.class::isInstance))
					mustUpdateConstAbilities = true;

				action.getCardIndex().getIndexedInstance().getCardStateFlags()
						.removeValue(2048);// removes the transient flag
			}
		}
		while ((action = (TransientCardGameAction) action.getPrevAtOnceAction()) != null);
		if (mustUpdateConstAbilities) {
			Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilities();// update
		}
	}
}
