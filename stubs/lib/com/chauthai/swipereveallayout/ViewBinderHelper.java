// Stand-in for the unserved library chauthai SwipeRevealLayout (ViewBinderHelper): only the
// members this app calls. Keeps each row's open and locked state by id across recycled layouts.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Map<String, Boolean> openStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> lockedIds = new HashSet<>();
    private boolean openOnlyOne;

    /** Shows the state kept for the id on the layout, which now stands for that id alone. */
    public void bind(SwipeRevealLayout layout, final String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setOpenListener(null);
        layout.setLockDrag(lockedIds.contains(id));
        if (Boolean.TRUE.equals(openStates.get(id))) layout.open(false); else layout.close(false);
        layout.setOpenListener((view, opened) -> {
            openStates.put(id, opened);
            if (opened && openOnlyOne) closeOthers(id);
        });
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void lockSwipe(String... ids) {
        setLocked(true, ids);
    }

    public void unlockSwipe(String... ids) {
        setLocked(false, ids);
    }

    public void closeLayout(String id) {
        openStates.put(id, false);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) layout.close(true);
    }

    private void setLocked(boolean locked, String... ids) {
        for (String id : ids) {
            if (locked) lockedIds.add(id); else lockedIds.remove(id);
            SwipeRevealLayout layout = layouts.get(id);
            if (layout != null) layout.setLockDrag(locked);
        }
    }

    private void closeOthers(String id) {
        for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
            if (!entry.getKey().equals(id) && entry.getValue().isOpened()) {
                openStates.put(entry.getKey(), false);
                entry.getValue().close(true);
            }
        }
    }
}
