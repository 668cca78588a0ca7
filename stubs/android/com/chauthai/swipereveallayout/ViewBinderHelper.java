/*
 * Only open or closed is kept per id; the library's helper also has lockSwipe and
 * saveStates/restoreStates.
 */
package com.chauthai.swipereveallayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for chthai64's com.chauthai.swipereveallayout.ViewBinderHelper: remembers, per row id,
 * whether its SwipeRevealLayout is open, so a recycled layout shows the state of the row it is
 * bound to; with setOpenOnlyOne(true), a row that opens closes the others.
 */
public class ViewBinderHelper {
    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.listener = open -> {
            if (open && openOnlyOne) {
                for (String other : new ArrayList<>(openIds))
                    if (!other.equals(id) && layouts.get(other) != null) layouts.get(other).close(true);
                openIds.clear();
            }
            if (open) openIds.add(id);
            else openIds.remove(id);
        };
        layout.setOpen(openIds.contains(id), false);
    }
}
