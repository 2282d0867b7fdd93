package open.batoru.core.gameplay.phases;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.Disposable;
import open.batoru.core.gameplay.GameConst.GamePhase;

public class PhaseList implements Disposable
{
	private final List<Phase> listPhases = new ArrayList<>();
	
	private int currentPhase;
	
	private boolean shouldSkipNextPhase;
	
	public PhaseList()
	{
		listPhases.add(new UpPhase(GamePhase.UP));
		listPhases.add(new DrawPhase(GamePhase.DRAW));
		listPhases.add(new EnerPhase(GamePhase.ENER));
		listPhases.add(new GrowPhase(GamePhase.GROW));
		listPhases.add(new MainPhase(GamePhase.MAIN));
		listPhases.add(new AttackPhasePreDef(GamePhase.ATTACK_PRE, true));
		listPhases.add(new AttackPhasePreDef(GamePhase.ATTACK_DEF, false));
		listPhases.add(new AttackPhaseSIGNI(GamePhase.ATTACK_SIGNI));
		listPhases.add(new AttackPhaseLRIG(GamePhase.ATTACK_LRIG));
		listPhases.add(new EndPhase(GamePhase.END));
	}
	
	public int getLastPhaseIndex()
	{
		return listPhases.size() - 1;
	}
	
	public void advancePhaseId()
	{
		setPhaseId(++currentPhase);
	}
	
	public void setPhaseId(int id)
	{
		currentPhase = (id < listPhases.size()) ? id : 0;
	}
	
	public Phase getCurrentPhase()
	{
		return listPhases.get(currentPhase);
	}
	
	public Phase getNextPhase()
	{
		if(shouldSkipNextPhase)
		{
			advancePhaseId();
			shouldSkipNextPhase = false;
		}
		
		final int nextPhase = currentPhase + 1;
		
		return listPhases.get(nextPhase < listPhases.size() ? nextPhase : 0);
	}
	
	public void skipNextPhase()
	{
		shouldSkipNextPhase = true;
	}
	
	@Override
	public void dispose()
	{
		listPhases.clear();
	}
}
