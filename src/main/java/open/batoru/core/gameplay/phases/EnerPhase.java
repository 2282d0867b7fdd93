package open.batoru.core.gameplay.phases;

import open.batoru.Log;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.actions.ActionEnerCharge;
import open.batoru.core.gameplay.actions.ActionManualEnerCharge;
import open.batoru.core.gameplay.actions.ActionPhaseAdvanceEnd;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.game.PlayerField;
import open.batoru.ui.UI;

public class EnerPhase extends Phase
{
	private GameAction<CardIndex> actionEnerCharge;
	
	public EnerPhase(GamePhase id)
	{
		super(id);
	}
	
	@Override
	void onStart()
	{
		Log.printMessage("start: ener");
		final PlayerField field = UI.getTabGame().getFieldScene().getGameField().
				getPlayerFieldByRole(Game.getCurrentGame().getGameRules().getTurnPlayer());
		
		if(field.getHand().getTotalCards() > 0 || field.getSIGNICount(true) > 0)
		{
			if(PlayerControl.isChoosingPlayer(Game.getCurrentGame().getGameRules().getTurnPlayer()))
				actionEnerCharge = new ActionManualEnerCharge();
			else
				actionEnerCharge = new ActionEnerCharge(true);

			Game.getCurrentGame().getActionQueue().addAction(actionEnerCharge);
		}
	}
	
	@Override
	public void onIdle()
	{
		if(actionEnerCharge != null && actionEnerCharge.isCompleted())
		{
			Game.getCurrentGame().getActionQueue().addAction(new ActionPhaseAdvanceEnd());
			actionEnerCharge = null;
			return;
		}
	}
}
