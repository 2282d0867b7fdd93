/*
 * Tracks which objects are currently busy and turns the empty and non-empty transitions into phase
 * callbacks. The first busy object schedules the current phase's onBusy on the FX thread. When the
 * set empties, queued one-shot handlers run, internalOnIdle is scheduled, and any fake receiver is
 * told the next action order.
 */
package open.batoru.core.gameplay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.ui.FX;

public class IdleStateCoordinator implements Disposable {
	private final Set<Object> busyObjects;
	private final ArrayList<Runnable> handlers;

	public IdleStateCoordinator() {
		busyObjects = new HashSet<>();
		handlers = new ArrayList<>();
	}

	public void markAsBusy(Object object) {
		// Duplicate marks return false from add, so onBusy fires only on the first busy object.
		// The lambda checks the set again because it may be empty again before FX runs it.
		if (busyObjects.add(object) && busyObjects.size() == 1)
			FX.run(() -> {
				if (!busyObjects.isEmpty())
					Game.getCurrentGame().getGameRules().getPhaseList().getCurrentPhase()
							.onBusy();
			});
	}

	public void markAsIdle(Object object) {
		busyObjects.remove(object);
		if (!busyObjects.isEmpty()) return;
		// Runs synchronously before the deferred idle callback, and each handler runs at most once
		// because the list is cleared. Marking an unknown object idle while nothing is busy still
		// triggers this.
		for (Runnable runnable : handlers) runnable.run();
		handlers.clear();
		FX.run(() -> {
			if (busyObjects.isEmpty())
				Game.getCurrentGame().getGameRules().getPhaseList().getCurrentPhase()
						.internalOnIdle();
		});
		if (Game.getCurrentGame().getFakeReceiver() != null)
			Game.getCurrentGame().getFakeReceiver()
					.processIdle(
							Game.getCurrentGame().getActionQueue().getLastProcessedOrder() + 1);
	}

	public void setOnNextIdle(Runnable handler) {
		handlers.add(handler);
	}

	@Override
	public void dispose() {
		handlers.clear();
		busyObjects.clear();
	}
}
