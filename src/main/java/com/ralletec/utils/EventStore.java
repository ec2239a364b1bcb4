package com.ralletec.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps each event's state (AppConstants.eventStateNew, eventStateOpened or eventStateFinished) in
 * the preferences, by event id, and puts it into the event lists.
 */
public class EventStore {
	private static final String STATE_PREFIX = "eventState_";
	private static final String STATE_KEY = "eventState";

	/** Sets every event's "eventState" to its stored state; events without one keep theirs. */
	public JSONArray mergeEventStates(JSONArray events) {
		if (events == null) {
			return new JSONArray();
		}
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.optJSONObject(i);
			if (event == null) {
				continue;
			}
			try {
				int state = AppManager.getPreferences().getInt(STATE_PREFIX + event.optString("petid"), 0);
				if (state != 0) {
					event.put(STATE_KEY, state);
				} else if (!event.has(STATE_KEY)) {
					event.put(STATE_KEY, AppConstants.eventStateNew);
				}
			} catch (Exception e) {
				Logger.log("mergeEventStates " + e);
			}
		}
		return events;
	}

	public void setEventState(JSONObject event, int state) {
		AppManager.getPreferences().putInt(STATE_PREFIX + event.optString("petid"), state);
		try {
			event.put(STATE_KEY, state);
		} catch (Exception e) {
		}
	}
}
