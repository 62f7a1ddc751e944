/*
 * Base ExamineManager that keeps known examines in a concurrent map keyed by id. On disconnection
 * each stored examine is passed, silently and without cancel, to the subclass's resetExamine.
 * Reaching the Disconnected state on logout clears the map.
 */
package com.dorvolio.live.client.examine;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.ClientState;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AbstractExamineManager extends AbstractClientFeature<ExamineListener> implements ExamineManager {
	private ConcurrentMap<Long, Examine> examines = new ConcurrentHashMap<Long, Examine>();

	@Override
	public Examine getExamine(Long id) {
		// A null id returns null instead of reaching ConcurrentHashMap, which rejects null keys.
		return (id != null) ? examines.get(id) : null;
	}

	@Override
	public void onReset() {
		examines.clear();
	}

	@Override
	protected void onDisconnected(ClientState state) {
		if (state == ClientState.Disconnected) {
			// The map is left intact here; only onReset empties it.
			resetExamines(examines.values(), false, true);
		}
	}

	@Override
	protected void onLoggedOut(ClientState state) {
		// Comparing ordinals gives the same result as comparing the constants directly.
		if (state.ordinal() == ClientState.Disconnected.ordinal()) {
			onReset();
		}
	}

	public void addExamine(Examine examine) {
		// A second examine with the same id replaces the first.
		this.examines.put(examine.getId(), examine);
	}

	public void removeExamine(Examine examine) {
		this.examines.remove(examine.getId());
		// Listeners are notified through onExamineRemoved after the entry is gone.
		onExamineRemoved(examine.getId());
	}

	public void closeExamine(Examine examine) {
		// Closing only sends a request; the examine stays in the map until removeExamine runs.
		this.requestClose(examine.getId());
	}

	protected abstract void requestClose(Long examineId);

	protected void resetExamines(Collection<Examine> examines, Boolean cancel, Boolean silent) {
		for (Examine examine : examines) {
			resetExamine(examine, cancel, silent);
		}
	}

	protected AbstractExamineManager() {
		super(null);
	}
}
