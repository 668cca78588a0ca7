/*
 * Immutable holder for one popup entry's id, title and icon resource.
 */
package com.obtevan.reval.customcontrols.quickaction;

/**
 * One entry of a QuickAction popup: an id handed back on click, a title and an optional icon.
 */
public class ActionItem {

    private final int actionId;
    private final String title;
    /**
     * Drawable resource id. 0, which the two-argument constructor sets, shows no icon.
     */
    private final int icon;

    public ActionItem(int actionId, String title) {
        this(actionId, title, 0);
    }

    public ActionItem(int actionId, String title, int icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
