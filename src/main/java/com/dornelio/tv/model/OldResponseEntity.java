package com.dornelio.tv.model;

import java.util.List;

/**
 * The older envelope: a list of actions, each carrying a data payload.
 */
public class OldResponseEntity {
    /**
     * Null unless set; each action's data is JSON text to be parsed again.
     */
    private List<ActionEntity> actions;

    public OldResponseEntity() {
    }

    public List<ActionEntity> getActions() {
        return actions;
    }

    public void setActions(List<ActionEntity> actions) {
        this.actions = actions;
    }
}
