package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.CardConst;
import open.batoru.game.FieldStackZone;
import open.batoru.game.ZoneSIGNI;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;
import open.batoru.game.animations.AnimationCardFlip;
import open.batoru.game.overlay.log.events.LogEventFlip;
import open.batoru.networking.PacketParser;
import open.batoru.ui.FX;

public class ActionFlip extends CardGameAction
{
	private CardIndex cardIndex;
	private final CardConst.CardFace cardFace;
	private boolean allowOccupied;

	/**
	 * Creates a new action which forces the specified card on a field to be flipped to the specified face side.
	 * 
	 * @param cardIndex the card to flip.
	 * @param cardFace the face the card must be flipped on.
	 * 
	 * @see #ActionFlip(CardIndex, CardConst.CardFace, boolean)
	 */
	public ActionFlip(CardIndex cardIndex, CardConst.CardFace cardFace)
	{
		// By default only the top card of a stack can be flipped.
		this(cardIndex, cardFace, false);
	}
	
	/**
	 * Creates a new action which forces the specified card on a field to be flipped to the specified face side.
	 * 
	 * 
	 * @param cardIndex the card to flip.
	 * @param cardFace the face the card must be flipped on.
	 * @param allowOccupied if <code>true</code>, the card may also be flipped when it is not the top card of its stack, unless the top card's
	 * 			under type belongs to the zone category. If <code>false</code>, the flip will only take effect if the card is the top card of the stack.
	 * 
	 * 
	 * @see #ActionFlip(CardConst.CardFace)
	 */
	public ActionFlip(CardIndex cardIndex, CardConst.CardFace cardFace, boolean allowOccupied)
	{
		this.cardIndex = cardIndex;
		this.cardFace = cardFace;
		this.allowOccupied = allowOccupied;
	}

	/**
	 * Creates a new action which forces the specified card on a field to be flipped to the specified face side.
	 * Note that a card index must be provided to this action via its {@link #setCardIndex(CardIndex)} method for it to be able to work.
	 * 
	 * @param cardFace the face the card must be flipped on.
	 * 
	 * 
	 * @see #ActionFlip(CardIndex, CardConst.CardFace)
	 */
	public ActionFlip(CardConst.CardFace cardFace)
	{
		this.cardFace = cardFace;
	}

	/**
	 * Sets the card to be flipped by this action.
	 * 
	 * @param cardIndex the card to be flipped by this action.
	 */
	public void setCardIndex(CardIndex cardIndex)
	{
		this.cardIndex = cardIndex;
	}

	@Override
	protected void dispatch()
	{
		// Only cards in SIGNI or LRIG locations can flip. The rule check applies only when a
		// source ability exists.
		if (cardIndex == null || !GameConst.CardLocation.isSIGNI(cardIndex.getLocation()) && !GameConst.CardLocation.isLRIG(cardIndex.getLocation())
				|| getSourceAbility() != null && cardIndex.getIndexedInstance() != null && cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED).check(cardIndex, this) == RuleCheck.RuleCheckState.BLOCK)
		{
			setAsCompleted();
		}
		else
		{
			// The cast relies on SIGNI and LRIG locations always resolving to a FieldStackZone.
			FieldStackZone zone = (FieldStackZone) cardIndex.getZoneByLocation();

			// A card below the top flips only with allowOccupied, and never when the top card's
			// under type is in the ZONE category.
			if (cardIndex != zone.getTopCard().getCardIndex() && (allowOccupied == false || zone.getTopCard().getCardIndex().getUnderType().underCategory == GameConst.CardUnderCategory.ZONE))
			{
				setAsCompleted();
			}
			else
			{
				Card3D card3D = cardIndex.getSourceCard3D();

				// A card already on the requested face is left as it is.
				if (cardFace == CardConst.CardFace.BACK && !Card3D.isFaceUpOnField(card3D) || cardFace == CardConst.CardFace.FRONT && Card3D.isFaceUpOnField(card3D))
				{
					setAsCompleted();
				}
				else
				{
					// Flipping face up needs the card's identity. If it is still unknown once data
					// arrives, the flip is dropped.
					if (cardIndex.getIndexedInstance() == null && cardFace == CardConst.CardFace.FRONT)
					{
						if (!isDataReceived())
						{
							requestData();
						}
						else
						{
							setAsCompleted();
						}
					}
					else
					{
						addCardIndexData(cardIndex);
						setLogEvent(new LogEventFlip(cardIndex, getSourceCardIndex(), getSourceAbility(), cardFace));

						AnimationCardFlip aniFlip = new AnimationCardFlip(card3D);

						if (cardIndex.getIndexedInstance() != null && cardFace == CardConst.CardFace.BACK)
						{
							// keep the card turned sideways while it flips face down
							if (cardIndex.getIndexedInstance().isState(16384))
							{
								aniFlip.setRotationOffset(new Vector3D(0, 0, -90));
							}

							cardIndex.getIndexedInstance().resetStats();
							// Set before the animation so that game state read during it already
							// treats the card as face down.
							cardIndex.setUnderType(GameConst.CardUnderType.ZONE_GENERIC);
						}

						// The face changes right away, and the animation only shows it afterwards.
						cardIndex.setCardFace(cardFace);
						aniFlip.setOnAnimationFinished(() ->
						{
							if (cardFace == CardConst.CardFace.BACK)
							{
								zone.getZoneUnderCardsIndicators().addUnderType(GameConst.CardUnderType.ZONE_GENERIC);
								cardIndex.setUnderType(GameConst.CardUnderType.ZONE_GENERIC);
							}
							else
							{
								// Remove the indicator using the current under type before that
								// type is cleared to NONE.
								zone.getZoneUnderCardsIndicators().removeUnderType(cardIndex.getUnderType());
								cardIndex.setUnderType(GameConst.CardUnderType.NONE);
								cardIndex.resetOverrideLocation();

								// The zone refresh waits for constant updates and runs on the FX
								// thread. It is skipped if the card has left the zone by then.
								Game.getCurrentGame().getGameRules().getEffectProcessor().addConstantUpdatePostProcessingJob(() -> FX.run(() ->
								{
									if (cardIndex.getZoneByLocation() == zone)
									{
										if (zone instanceof ZoneSIGNI zoneSIGNI)
										{
											zoneSIGNI.resetListeners();
										}
										zone.updateZone(null);
									}
								}));
							}

							setAsCompleted();
						});

						aniFlip.play();
					}
				}
			}
		}
	}

	@Override
	protected void onDataReceived(PacketParser pp)
	{
		CardIndex.assignCardFromShortPacketData(pp.getDataArgument(1), cardIndex.getSourceCard3D());
	}
}
