/*
 * Holds one demand source: its id, name, extra parameters and listener, plus mutable load state,
 * loaded flag and priority, which defaults to -1.
 */
package app.model;

import app.listeners.ControllerDelegate;

import java.util.HashMap;
import java.util.Map;

public class DemandSource {
    public String id;
    public String name;
    public Map<String, String> extraParams;
    public ControllerDelegate listener;
    public int state;
    public boolean loaded;
    public int priority = -1;

    public DemandSource(String id, String name, Map<String, String> extraParams, ControllerDelegate listener) {
        this.id = id;
        this.name = name;
        this.extraParams = extraParams;
        this.listener = listener;
        state = 0;
        loaded = false;
    }

    /**
     * Builds a new map each call; extraParams are added last, so an extra key named demandSourceId
     * or demandSourceName overrides the built-in value.
     */
    public Map<String, String> getInfoMap() {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("demandSourceId", id);
        info.put("demandSourceName", name);
        if (extraParams != null) {
            info.putAll(extraParams);
        }
        return info;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }
}
