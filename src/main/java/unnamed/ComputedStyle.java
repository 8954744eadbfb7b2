/*
 * Keeps one element's style properties in a CommandList, with int slots for scalar properties and
 * int-array slots for four-sided boxes, images, gradients and colour lists. Each getter reads the
 * local slot first. If the slot is unset, it asks the ComputedStyle that styleCache.findStyle
 * returns for each rule id in a rule list, and the first rule that has the slot set wins. Setters
 * store the slot and then either push Widget.layoutDeadline 100 ms ahead, detach the parent panel,
 * or notify the parent or owner that the node changed. applyStyleData turns an encoded byte stream
 * of property codes into setter calls, and paint draws background, gradient, background image and
 * borders from the resolved values. rebuildStyleCache has to run before lookups; refreshCache runs
 * it again at the start of most inherited lookups.
 */
package unnamed;

/**
 * Style properties of an element. A property that is not set locally is looked up
 * in the style rules that the element lists.
 */
public final class ComputedStyle extends Resettable {

    /**
     * Padding fallback; the static block below points it at the shared all-zero array, so unset
     * padding resolves to four zeros.
     */
    private static int[] fallbackValues;
    /**
     * Margin fallback, also pointed at the shared all-zero array by the static block.
     */
    private static int[] initialValues;
    /**
     * Shared four-zero array used as the border fallback; the resolve methods pass every fallback
     * through TextUtil.cloneInts before returning it, so callers get their own array rather than
     * this one.
     */
    private static int[] zeroValues = new int[] { 0, 0, 0, 0 };
    static {
        // Both fallbacks alias the same array; the cloning in the resolve methods means nothing in
        // this class writes through these references.
        fallbackValues = zeroValues;
        initialValues = zeroValues;
    }

    /** Locally set properties, by slot. */
    private CommandList props;

    /** Element this style belongs to. */
    private Widget2 element;

    /** Owner used to look up the style rules. */
    private Widget styleCache;

    /** Style rules listed by the element or its nearest ancestor. */
    private ObjectList entries;

    /** Time of the last rebuild of the lookup cache. */
    private int timestamp;

    /**
     * With a null element, rebuildStyleCache returns at once and leaves styleCache and entries
     * null; the getters then skip rule lookup and return their fallbacks.
     */
    public ComputedStyle(Widget2 je) {
        element = je;
        // Property storage is created before rebuildStyleCache runs; every getter and setter reads
        // props without a null check.
        props = new CommandList(3);
        // Resolves styleCache and entries right away, so the first getter call already has a rule
        // list and an owner to search.
        rebuildStyleCache();
    }

    /**
     * Replaces the element and re-resolves the rule list. styleCache is only assigned while it is
     * null, so it keeps the owner found for the first element.
     */
    public final void setElement(Widget2 je) {
        // Must come before the rebuild, because rebuildStyleCache walks up from whatever element
        // holds at that moment.
        element = je;
        rebuildStyleCache();
    }

    public final Widget2 getElement() {
        return element;
    }

    /**
     * Stores the raw value in int slot 0 without comparing it to the current value, so every call
     * detaches the element's parent panel. A negative value is later read as a relative length by
     * resolvePercent.
     */
    public final void setLeft(int val) {
        props.setInt(0, val);
        if (element != null) {
            element.getParentPanel().detach();
        }
    }

    /**
     * Stamps the time, takes the owner from the element's parent panel the first time, then climbs
     * from the element to the first node that has a sourceList. Example: the element has no list,
     * its parent's root node has one, so entries becomes that node's list. If the chain ends
     * first, entries stays null and inherited lookups that use entries find nothing.
     */
    private void rebuildStyleCache() {
        timestamp = ScreenBridge.elapsedMillis();
        Widget2 origin = element;
        if (origin == null) {
            return;
        }
        if (styleCache == null) {
            styleCache = origin.getParentPanel();
        }
        // The walk starts at the element itself, so an element's own list takes priority over any
        // list higher up.
        Widget2 cursor = origin;
        // Clearing first keeps a list from an earlier element or an earlier rebuild from surviving
        // when the walk finds nothing.
        entries = null;
        while (entries == null) {
            entries = cursor.sourceList;
            if (entries == null) {
                // A node without a parent ends the walk; entries is null at this point.
                if (cursor.parent == null) {
                    return;
                }
                // The walk moves to the root node of the parent, not to the parent itself, so
                // nodes between them are not searched.
                cursor = cursor.parent.getRootNode();
                if (cursor == null) {
                    entries = null;
                    return;
                }
            }
        }
    }

    /**
     * Left offset with 0 when nothing sets it; negative stored values come back as pixels through
     * resolvePercent.
     */
    public final int getLeft() {
        return resolveLeft(0, 0);
    }

    /**
     * Reads int slot 0. When the slot is unset and depth is 0, it asks each rule's style with
     * depth 1, and that style only reports its own slot, so lookups never chain through several
     * rules. Type 14 uses the cached entries found by the ancestor walk; every other type uses
     * only its own sourceList and returns fallback when that is null. The found value then goes
     * through resolvePercent.
     */
    public final int resolveLeft(int fallback, int depth) {
        // -1 marks an unset slot, so a stored -1 behaves exactly like no local value.
        int raw = props.getInt(0, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            ObjectList list = entries;
            // Only type 14 inherits the ancestor list; the element's own list replaces it for all
            // other types.
            if (element.typeId != 14) {
                list = element.sourceList;
                if (list == null) {
                    return fallback;
                }
            }
            if (list != null) {
                for (int i = 0; i < list.size; i++) {
                    // The rule id is the first int of each list entry; findStyle is keyed by the
                    // element's type and that id.
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                    // Skipping this style keeps a rule that maps back to this object from
                    // recursing into itself. A -1 answer means that rule does not set the slot,
                    // and the loop moves on to the next one.
                    if (style != this && style != null && (raw = style.resolveLeft(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        // Returning fallback here bypasses resolvePercent, so a caller's sentinel such as -9999
        // comes back unchanged instead of being read as a relative length.
        if (raw == -1) {
            return fallback;
        }
        // Passing fallback lets a relative value fall back to it when the element has no parent to
        // measure against.
        return resolvePercent(raw, fallback);
    }

    /**
     * Negative values are relative: up to 16777216 a percentage of the parent's width,
     * beyond that a multiple of the glyph width of the current font size.
     */
    private int resolvePercent(int raw, int fallback) {
        // Example: raw -50 gives percent 50, so with a parent content width of 240 the result is
        // 120. raw -16777219 gives percent 16777219, which is 3 times the glyph width at index
        // resolveFontSize(1, 0). Exactly 16777216 still counts as a percentage.
        if (raw >= 0) {
            return raw;
        }
        // Equal to -raw; -1 gives 1 percent and -100 gives 100 percent.
        int percent = -1 - raw + 1;
        int result;
        if (percent > 16777216) {
            // The glyph table is indexed by the resolved font size, so the GlobalState.fontIndex
            // override in resolveFontSize also changes the size of glyph-based lengths.
            byte[] charWidths = UiResources.glyphWidths;
            result = charWidths[resolveFontSize(1, 0)] * (percent - 16777216);
        } else if (element != null && element.parent != null) {
            // Integer arithmetic truncates: 33 percent of a parent width of 100 gives 33, and 50
            // percent of 25 gives 12.
            result = element.parent.getWidth(1) * percent / 100;
        } else {
            result = fallback;
        }
        return result;
    }

    /**
     * Rebuilds when no owner is known, when the elapsed-time difference from the last rebuild is
     * zero or more, or when the owner's root screen has width 0. Most inherited lookups call this
     * first, so entries matches the element's current ancestors.
     */
    private void refreshCache() {
        if (styleCache == null || ScreenBridge.elapsedMillis() - timestamp >= 0
                || styleCache.rootScreen() != null && styleCache.rootScreen().width == 0) {
            rebuildStyleCache();
        }
    }

    /**
     * Same as setLeft for int slot 1: no comparison, the parent panel is detached on every call.
     */
    public final void setTop(int val) {
        props.setInt(1, val);
        if (element != null) {
            element.getParentPanel().detach();
        }
    }

    /**
     * Top offset with 0 when nothing sets it.
     */
    public final int getTop() {
        return resolveTop(0, 0);
    }

    /**
     * Same lookup as resolveLeft for int slot 1: type 14 uses the ancestor list, other types their
     * own list, and the result goes through resolvePercent.
     */
    public final int resolveTop(int fallback, int depth) {
        int raw = props.getInt(1, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            ObjectList list = entries;
            if (element.typeId != 14) {
                list = element.sourceList;
                if (list == null) {
                    return fallback;
                }
            }
            if (list != null) {
                for (int i = 0; i < list.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveTop(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            return fallback;
        }
        return resolvePercent(raw, fallback);
    }

    /**
     * Runs only when element.isActive() is 1. A resolved position of 1 detaches the parent panel.
     * Any other position notifies the parent, or the owner with null when the element has no parent.
     */
    public final void setWidth(int val) {
        // The value is stored before the position is resolved, so the notification below already
        // sees it.
        props.setInt(2, val);
        if (element != null && element.isActive() == 1) {
            // resolvePosition with depth 0 may consult rules and also replaces entries with the
            // element's own list, which affects later lookups that use entries until the next
            // rebuild.
            if (resolvePosition(0, 0) != 1) {
                if (element.parent != null) {
                    // A parent passes the element itself; with no parent, the owner is cast to
                    // Widget and notified with null.
                    element.parent.notifyNodeChanged(element);
                } else if (element.isActive() == 1) {
                    ((Widget) element.owner).notifyNodeChanged(null);
                }
            } else {
                element.getParentPanel().detach();
            }
        }
    }

    /**
     * Width with 0 when nothing sets it.
     */
    public final int getWidth() {
        return resolveWidth(0, 0);
    }

    /**
     * Int slot 2, resolved like resolveLeft; a stored -50 reads as half the parent's width.
     */
    public final int resolveWidth(int fallback, int depth) {
        int raw = props.getInt(2, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            ObjectList list = entries;
            if (element.typeId != 14) {
                list = element.sourceList;
                if (list == null) {
                    return fallback;
                }
            }
            if (list != null) {
                for (int i = 0; i < list.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveWidth(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            return fallback;
        }
        return resolvePercent(raw, fallback);
    }

    /**
     * Same notification rules as setWidth, for int slot 3.
     */
    public final void setHeight(int val) {
        props.setInt(3, val);
        if (element != null && element.isActive() == 1) {
            if (resolvePosition(0, 0) != 1) {
                if (element.parent != null) {
                    element.parent.notifyNodeChanged(element);
                } else if (element.isActive() == 1) {
                    ((Widget) element.owner).notifyNodeChanged(null);
                }
            } else {
                element.getParentPanel().detach();
            }
        }
    }

    /**
     * Height with 0 when nothing sets it.
     */
    public final int getHeight() {
        return resolveHeight(0, 0);
    }

    /**
     * Int slot 3, resolved like resolveLeft, including the type 14 rule and the percent
     * conversion.
     */
    public final int resolveHeight(int fallback, int depth) {
        int raw = props.getInt(3, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            ObjectList list = entries;
            if (element.typeId != 14) {
                list = element.sourceList;
                if (list == null) {
                    return fallback;
                }
            }
            if (list != null) {
                for (int i = 0; i < list.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveHeight(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            return fallback;
        }
        return resolvePercent(raw, fallback);
    }

    /**
     * Int slot 4. No notification; the layout deadline is a static field on Widget, so the push
     * applies globally, not only to this element.
     */
    public final void setTextColor(int val) {
        props.setInt(4, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * -1 as parentOverride means the element's own type is used for the rule lookup.
     */
    public final int getTextColor() {
        return resolveTextColor(0, -1, 0);
    }

    /**
     * Int slot 4. Unlike the position lookups, the special type is 10: type 10 reads only its own
     * sourceList and returns fallback if there is none, while every other type uses the cached
     * ancestor list. parentOverride picks the type key for findStyle and is passed on to the
     * nested call.
     */
    public final int resolveTextColor(int fallback, int parentOverride, int depth) {
        int raw = props.getInt(4, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            ObjectList list = entries;
            if (element.typeId == 10) {
                list = element.sourceList;
                if (list == null) {
                    return fallback;
                }
            }
            if (list != null) {
                for (int i = 0; i < list.size; i++) {
                    if (parentOverride == -1) {
                        // Only the first iteration can replace -1 here, so every rule in this
                        // lookup uses the same type key.
                        parentOverride = element.typeId;
                    }
                    ComputedStyle style = styleCache.findStyle(parentOverride, ((int[]) list.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveTextColor(-1, parentOverride, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        // The colour is not passed through resolvePercent, so a negative value is returned as stored.
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Int slot 5, read by setWidth and setHeight: a resolved position of 1 makes them detach
     * instead of notify.
     */
    public final void setPosition(int val) {
        props.setInt(5, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * Position with 0 when nothing sets it.
     */
    public final int getPosition() {
        return resolvePosition(0, 0);
    }

    /**
     * Int slot 5. This lookup assigns the element's own sourceList to the entries field, replacing
     * the ancestor list rebuildStyleCache found, and the other lookups that read entries see that
     * list until the next rebuild.
     */
    private int resolvePosition(int fallback, int depth) {
        int raw = props.getInt(5, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            entries = element.sourceList;
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolvePosition(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Compares with the resolved value, inherited ones included, so a value equal to what a rule
     * already gives is not stored locally and causes no notification.
     */
    public final void setHeadingSize(int val) {
        if (resolveHeadingSize(-1, 0) != val) {
            props.setInt(6, val);
            if (element != null) {
                if (element.parent != null) {
                    element.parent.notifyNodeChanged(element);
                } else if (element.isActive() == 1) {
                    ((Widget) element.owner).notifyNodeChanged(null);
                }
            }
        }
    }

    /**
     * -1 when no heading size is set locally or by a rule.
     */
    public final int getHeadingSize() {
        return resolveHeadingSize(-1, 0);
    }

    /**
     * Int slot 6, looked up in the cached ancestor list. Returns -1 when nothing resolves.
     */
    private int resolveHeadingSize(int fallback, int depth) {
        int raw = props.getInt(6, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveHeadingSize(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = -1;
        }
        return raw;
    }

    /**
     * Int slot 23; like the other comparing setters, it stores and notifies only when the resolved
     * value differs.
     */
    public final void setTextAlign(int val) {
        if (resolveTextAlign(-1, 0) != val) {
            props.setInt(23, val);
            if (element != null) {
                if (element.parent != null) {
                    element.parent.notifyNodeChanged(element);
                } else if (element.isActive() == 1) {
                    ((Widget) element.owner).notifyNodeChanged(null);
                }
            }
        }
    }

    /**
     * -1 when no ancestor's rules set an alignment.
     */
    public final int getTextAlign() {
        return resolveTextAlign(-1, 0);
    }

    /** Walks up the element's ancestors until one of their style rules sets the value. */
    private int resolveTextAlign(int fallback, int depth) {
        // Int slot 23.
        int raw = props.getInt(23, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            // Each step moves to the parent's root node. The null-parent check at the bottom of
            // the loop ends the walk before parent would be dereferenced.
            for (Widget2 cursor = element; cursor != null; cursor = cursor.parent.getRootNode()) {
                ObjectList list = cursor.sourceList;
                if (list != null) {
                    for (int i = 0; i < list.size; i++) {
                        // The type key is always the starting element's type, not the type of the
                        // ancestor whose list is being searched.
                        ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                        if (style != this && style != null && (raw = style.resolveTextAlign(-1, 1)) != -1) {
                            break;
                        }
                    }
                }
                // The inner break only leaves the rule loop; this check stops the ancestor walk
                // once a value is found.
                if (raw != -1) {
                    break;
                }
                if (cursor.parent == null) {
                    break;
                }
            }
        }
        if (raw == -1) {
            raw = -1;
        }
        return raw;
    }

    /**
     * Int slot 7, no comparison; only the global layout deadline is pushed.
     */
    public final void setTextDecoration(int val) {
        props.setInt(7, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * Text decoration with 0 when nothing sets it; applyStyleData never stores 0 here because its
     * code 42 turns 0 into 8.
     */
    public final int getTextDecoration() {
        return resolveTextDecoration(0, -1, 0);
    }

    /**
     * Int slot 7, looked up in the cached ancestor list with the same parentOverride handling as
     * resolveTextColor.
     */
    private int resolveTextDecoration(int fallback, int parentOverride, int depth) {
        int raw = props.getInt(7, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    if (parentOverride == -1) {
                        parentOverride = element.typeId;
                    }
                    ComputedStyle style = styleCache.findStyle(parentOverride, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null
                            && (raw = style.resolveTextDecoration(-1, parentOverride, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Int slot 8; paint fills the whole box with this colour unless it resolves to -1.
     */
    public final void setBackgroundColor(int val) {
        props.setInt(8, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * -1 means no background fill.
     */
    public final int getBackgroundColor() {
        return resolveBackgroundColor(-1, -1, 0);
    }

    /**
     * Int slot 8. Rules are consulted only while element.isSelected() is 0; otherwise only the
     * local slot counts. The lookup uses the element's own sourceList and returns -1 when there is
     * none.
     */
    public final int resolveBackgroundColor(int fallback, int parentOverride, int depth) {
        int raw = props.getInt(8, -1);
        if (raw == -1 && depth == 0 && element != null && element.isSelected() == 0) {
            refreshCache();
            ObjectList list = element.sourceList;
            if (list == null) {
                return -1;
            }
            for (int i = 0; i < list.size; i++) {
                if (parentOverride == -1) {
                    parentOverride = element.typeId;
                }
                ComputedStyle style = styleCache.findStyle(parentOverride, ((int[]) list.get(i))[0]);
                if (style != this && style != null
                        && (raw = style.resolveBackgroundColor(-1, parentOverride, 1)) != -1) {
                    break;
                }
            }
        }
        if (raw == -1) {
            raw = -1;
        }
        return raw;
    }

    /**
     * Int slot 9. paint reads it with default 7: 8 draws the image once, 6 draws one column, 7
     * tiles row by row, and any other value draws one row.
     */
    public final void setBackgroundRepeat(int val) {
        props.setInt(9, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * Int slot 9, looked up in the cached ancestor list.
     */
    public final int resolveBackgroundRepeat(int fallback, int depth) {
        int raw = props.getInt(9, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveBackgroundRepeat(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Int slot 10; paint reads it as the alignment bits of the background image.
     */
    public final void setFontStyle(int val) {
        props.setInt(10, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /** Slot 10: 1 on an italic text run; on a box, the alignment bits of its background image (default 9). */
    public final int getFontStyle() {
        return resolveFontStyle(9, 0);
    }

    /**
     * Int slot 10, looked up in the cached ancestor list; a rule's answer only counts when it is
     * not -1.
     */
    private int resolveFontStyle(int fallback, int depth) {
        int raw = props.getInt(10, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveFontStyle(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Compares against the converted value, so a negative stored value is compared as pixels, not
     * as its raw percentage.
     */
    public final void setOverflow(int val) {
        if (getOverflowInternal(-1, 0) != val) {
            props.setInt(11, val);
            if (element != null) {
                if (element.parent != null) {
                    element.parent.notifyNodeChanged(element);
                } else if (element.isActive() == 1) {
                    ((Widget) element.owner).notifyNodeChanged(null);
                }
            }
        }
    }

    /**
     * -1 when unset; a negative stored value is returned already converted to pixels.
     */
    public final int getOverflow() {
        return getOverflowInternal(-1, 0);
    }

    /**
     * Int slot 11. The rule lookup passes -1 as the type key, so rules are matched without regard
     * to the element's type.
     */
    private int getOverflowInternal(int fallback, int depth) {
        int raw = props.getInt(11, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(-1, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.getOverflowInternal(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = -1;
        }
        // negative values are a percentage of the font's base value
        if (raw != -1 && raw < 0) {
            byte[] charHeights = UiResources.glyphBases;
            // Example: raw -150 with a glyph base of 10 at the current font size gives 10 * 150 /
            // 100 = 15.
            raw = charHeights[resolveFontSize(1, 0)] * -raw / 100;
        }
        return raw;
    }

    /**
     * Int slot 12; applyStyleData reaches this through code 46 and copyFrom through
     * resolveGravity.
     */
    private void setZOrder(int val) {
        props.setInt(12, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * Int slot 12, looked up in the cached ancestor list with the element's type as key.
     */
    private int resolveGravity(int fallback, int depth) {
        int raw = props.getInt(12, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveGravity(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * The comparison goes through resolveFontSize, so while GlobalState.fontIndex is not 1, any
     * other value is stored and triggers a notification.
     */
    public final void setFontSize(int val) {
        if (resolveFontSize(1, 0) != val) {
            props.setInt(13, val);
            if (element != null) {
                if (element.parent != null) {
                    element.parent.notifyNodeChanged(element);
                } else if (element.isActive() == 1) {
                    ((Widget) element.owner).notifyNodeChanged(null);
                }
            }
        }
    }

    /**
     * Font size index with 1 as default; resolvePercent and getOverflowInternal use it to index
     * the glyph tables.
     */
    public final int getFontSize() {
        return resolveFontSize(1, 0);
    }

    /**
     * Int slot 13 with a type-independent rule lookup (key -1).
     */
    private int resolveFontSize(int fallback, int depth) {
        // Any fontIndex other than 1 replaces this property for every style, including locally set
        // values.
        if (GlobalState.fontIndex != 1) {
            return GlobalState.fontIndex;
        }
        int raw = props.getInt(13, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(-1, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveFontSize(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Int slot 14; stores and notifies only when the resolved weight changes.
     */
    public final void setFontWeight(int val) {
        if (resolveFontWeight(11, 0) != val) {
            props.setInt(14, val);
            if (element != null) {
                if (element.parent != null) {
                    element.parent.notifyNodeChanged(element);
                } else if (element.isActive() == 1) {
                    ((Widget) element.owner).notifyNodeChanged(null);
                }
            }
        }
    }

    /**
     * Font weight with 11 as default, the same value applyStyleData produces from byte 0.
     */
    public final int getFontWeight() {
        return resolveFontWeight(11, 0);
    }

    /**
     * Int slot 14, rules matched with type key -1.
     */
    private int resolveFontWeight(int fallback, int depth) {
        int raw = props.getInt(14, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(-1, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveFontWeight(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Unlike the other comparing setters, this one passes null to notifyNodeChanged, so the box
     * is laid out again even before the element is attached.
     */
    public final void setDisplay(int val) {
        // The default 13 is also the value that applyStyleData code 21 produces from byte 0.
        if (resolveDisplay(13, 0) != val) {
            props.setInt(15, val);
            if (element != null) {
                if (element.parent != null) {
                    element.parent.notifyNodeChanged(null);
                } else if (element.isActive() == 1) {
                    ((Widget) element.owner).notifyNodeChanged(null);
                }
            }
        }
    }

    /**
     * Display with 13 as default.
     */
    public final int getDisplay() {
        return resolveDisplay(13, 0);
    }

    /**
     * Int slot 15, rules matched with type key -1.
     */
    public final int resolveDisplay(int fallback, int depth) {
        int raw = props.getInt(15, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(-1, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveDisplay(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Int slot 16, no comparison; only the global layout deadline is pushed.
     */
    public final void setVisibility(int val) {
        props.setInt(16, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * Visibility with 15 as default, matching byte 0 of applyStyleData code 44.
     */
    public final int getVisibility() {
        return resolveVisibility(15, 0);
    }

    /**
     * Int slot 16, rules matched with type key -1.
     */
    private int resolveVisibility(int fallback, int depth) {
        int raw = props.getInt(16, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(-1, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveVisibility(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Int slot 17; stores and notifies only when the resolved float changes.
     */
    public final void setFloat(int val) {
        if (resolveFloat(17, 0) != val) {
            props.setInt(17, val);
            if (element != null) {
                if (element.parent != null) {
                    element.parent.notifyNodeChanged(element);
                } else if (element.isActive() == 1) {
                    ((Widget) element.owner).notifyNodeChanged(null);
                }
            }
        }
    }

    /**
     * Float with 17 as default.
     */
    public final int getFloat() {
        return resolveFloat(17, 0);
    }

    /**
     * Int slot 17. This lookup skips refreshCache and reads styleCache as it is, so it depends on
     * a rebuild having set the owner. It uses only the element's own sourceList and returns
     * fallback when that is null.
     */
    public final int resolveFloat(int fallback, int depth) {
        int raw = props.getInt(17, -1);
        if (raw == -1 && depth == 0 && element != null) {
            ObjectList list = element.sourceList;
            if (list == null) {
                return fallback;
            }
            for (int i = 0; i < list.size; i++) {
                ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                if (style != this && style != null && (raw = style.resolveFloat(-1, 1)) != -1) {
                    break;
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Int slot 18. -9999 is the unset sentinel, so an unresolved value is never equal to a real
     * argument; a change detaches the parent panel.
     */
    public final void setSlot18(int val) {
        if (resolveSlot18(-9999, 0) != val) {
            props.setInt(18, val);
            if (element != null) {
                element.getParentPanel().detach();
            }
        }
    }

    /**
     * -9999 when nothing sets slot 18.
     */
    public final int getSlot18() {
        return resolveSlot18(-9999, 0);
    }

    /**
     * Int slot 18, looked up in the cached ancestor list.
     */
    public final int resolveSlot18(int fallback, int depth) {
        int raw = props.getInt(18, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveSlot18(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Int slot 19 with the same -9999 sentinel and the same detach on change as setSlot18.
     */
    public final void setLetterSpacing(int val) {
        if (resolveLetterSpacing(-9999, 0) != val) {
            props.setInt(19, val);
            if (element != null) {
                element.getParentPanel().detach();
            }
        }
    }

    /**
     * -9999 when no letter spacing is set.
     */
    public final int getLetterSpacing() {
        return resolveLetterSpacing(-9999, 0);
    }

    /**
     * Int slot 19, looked up in the cached ancestor list.
     */
    public final int resolveLetterSpacing(int fallback, int depth) {
        int raw = props.getInt(19, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveLetterSpacing(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Int slot 20; the default 20 matches byte 0 of applyStyleData code 51.
     */
    public final void setWhiteSpace(int val) {
        if (resolveWhiteSpace(20, 0) != val) {
            props.setInt(20, val);
            if (element != null) {
                if (element.parent != null) {
                    element.parent.notifyNodeChanged(element);
                } else if (element.isActive() == 1) {
                    ((Widget) element.owner).notifyNodeChanged(null);
                }
            }
        }
    }

    /**
     * White space with 20 as default.
     */
    public final int getWhiteSpace() {
        return resolveWhiteSpace(20, 0);
    }

    /**
     * Int slot 20, looked up in the cached ancestor list.
     */
    private int resolveWhiteSpace(int fallback, int depth) {
        int raw = props.getInt(20, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveWhiteSpace(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = fallback;
        }
        return raw;
    }

    /**
     * Int slot 21, written only by applyStyleData code 52. paint uses it as the fill colour while
     * the pointer is held over an active element.
     */
    private int resolvePressedColor(int fallback, int depth) {
        int raw = props.getInt(21, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolvePressedColor(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = -1;
        }
        return raw;
    }

    /**
     * Int slot 22, no comparison; only the global layout deadline is pushed.
     */
    public final void setLineHeight(int val) {
        props.setInt(22, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * -1 when no line height is set.
     */
    public final int getLineHeight() {
        return resolveLineHeight(-1, 0);
    }

    /**
     * Int slot 22, looked up in the cached ancestor list; returns -1 when nothing resolves.
     */
    private int resolveLineHeight(int fallback, int depth) {
        int raw = props.getInt(22, -1);
        if (raw == -1 && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveLineHeight(-1, 1)) != -1) {
                        break;
                    }
                }
            }
        }
        if (raw == -1) {
            raw = -1;
        }
        return raw;
    }

    /** Margins [top,right,bottom,left]; -1 leaves a side unchanged. */
    public final void setMargins(int top, int right, int bottom, int left) {
        // Reads the resolved margins, inherited ones included, before writing, so change detection
        // compares against the values in effect.
        int[] curTop = getMargins();
        int marginTop = curTop[0];
        int marginRight = curTop[1];
        int marginBottom = curTop[2];
        int marginLeft = curTop[3];
        // The resolved array is a copy, so it is released once the four values are taken.
        ScreenBridge.disposeIfNeeded(curTop);
        int[] arr = props.getArray(0, null);
        if (arr == null) {
            // A new local array starts at zeros. Example: a rule gives {2,2,2,2} and
            // setMargins(5,-1,-1,-1) is the first call, so the local array becomes {5,0,0,0}. From
            // then on the local array hides the rule, and the other sides read 0.
            arr = new int[4];
            props.setArray(0, arr);
        }
        if (top != -1) {
            arr[0] = top;
        }
        if (right != -1) {
            arr[1] = right;
        }
        if (bottom != -1) {
            arr[2] = bottom;
        }
        if (left != -1) {
            arr[3] = left;
        }
        // Only the sides that were passed take part. setMargins(-1,-1,-1,-1) changes nothing and
        // does not notify.
        boolean changed = (top != -1 && top != marginTop)
                || (right != -1 && right != marginRight)
                || (bottom != -1 && bottom != marginBottom)
                || (left != -1 && left != marginLeft);
        // The parent or owner is notified only when the element's isActive() is 1.
        if (changed && element != null && element.isActive() == 1) {
            if (element.parent != null) {
                element.parent.notifyNodeChanged(element);
            } else if (element.isActive() == 1) {
                ((Widget) element.owner).notifyNodeChanged(null);
            }
        }
    }

    /**
     * Always non-null: with no local array and no rule, it returns a copy of the zero fallback.
     */
    public final int[] getMargins() {
        return resolveMargins(initialValues, 0);
    }

    /**
     * Array slot 0. At depth 0, with no local array, it tries the element's own rules in order. A
     * rule answers at depth 1 with fallback null, so null means that rule has no margins. The
     * first match is returned as that rule's own clone.
     */
    private int[] resolveMargins(int[] fallback, int depth) {
        int[] raw = props.getArray(0, null);
        if (raw == null && depth == 0 && element != null) {
            refreshCache();
            ObjectList list = element.sourceList;
            if (list == null) {
                // With no rule list, only the fallback is returned, cloned.
                return TextUtil.cloneInts(fallback);
            }
            for (int i = 0; i < list.size; i++) {
                ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                if (style != this && style != null && (raw = style.resolveMargins(null, 1)) != null) {
                    return raw;
                }
            }
        }
        if (raw == null) {
            raw = fallback;
        }
        if (raw != null) {
            // Cloning means callers may modify or dispose the result without touching the stored
            // margins.
            raw = TextUtil.cloneInts(raw);
        }
        return raw;
    }

    /**
     * Negative margins are relative: a stored -10 gives 10 percent of the parent's width, for
     * example 24 with a parent width of 240.
     */
    public final int getMarginTop() {
        int[] margins = getMargins();
        if (margins != null) {
            int top = margins[0];
            // The copy is released before the percent conversion; only the int is still needed.
            ScreenBridge.disposeIfNeeded(margins);
            return resolvePercent(top, 0);
        }
        return 0;
    }

    /**
     * Right side, index 1, converted like the top margin.
     */
    public final int getMarginRight() {
        int[] margins = getMargins();
        if (margins != null) {
            int right = margins[1];
            ScreenBridge.disposeIfNeeded(margins);
            return resolvePercent(right, 0);
        }
        return 0;
    }

    /**
     * Bottom side, index 2, converted like the top margin.
     */
    public final int getMarginBottom() {
        int[] margins = getMargins();
        if (margins != null) {
            int bottom = margins[2];
            ScreenBridge.disposeIfNeeded(margins);
            return resolvePercent(bottom, 0);
        }
        return 0;
    }

    /**
     * Left side, index 3, converted like the top margin.
     */
    public final int getMarginLeft() {
        int[] margins = getMargins();
        if (margins != null) {
            int left = margins[3];
            ScreenBridge.disposeIfNeeded(margins);
            return resolvePercent(left, 0);
        }
        return 0;
    }

    /** Padding [top,right,bottom,left]; -1 leaves a side unchanged. */
    public final void setPadding(int top, int right, int bottom, int left) {
        // Reads the resolved padding first, so sides that were not passed are compared against the
        // values in effect.
        int[] curTop = getPaddingBox();
        int padTop = curTop[0];
        int padRight = curTop[1];
        int padBottom = curTop[2];
        int padLeft = curTop[3];
        ScreenBridge.disposeIfNeeded(curTop);
        int[] arr = props.getArray(1, null);
        if (arr == null) {
            // Like margins, a new local array starts at zeros and from then on hides any rule's
            // padding.
            arr = new int[4];
            props.setArray(1, arr);
        }
        if (top != -1) {
            arr[0] = top;
        }
        if (right != -1) {
            arr[1] = right;
        }
        if (bottom != -1) {
            arr[2] = bottom;
        }
        if (left != -1) {
            arr[3] = left;
        }
        boolean changed = (top != -1 && top != padTop)
                || (right != -1 && right != padRight)
                || (bottom != -1 && bottom != padBottom)
                || (left != -1 && left != padLeft);
        // Here the notification depends on isSelected() being 0, where margins and borders check
        // isActive() being 1.
        if (changed && element != null && element.isSelected() == 0) {
            if (element.parent != null) {
                element.parent.notifyNodeChanged(element);
            } else if (element.isActive() == 1) {
                ((Widget) element.owner).notifyNodeChanged(null);
            }
        }
    }

    /**
     * Resolved padding with four zeros as fallback; the result is a copy the caller disposes.
     */
    private int[] getPaddingBox() {
        return resolvePadding(fallbackValues, 0);
    }

    /**
     * Array slot 1, resolved like resolveMargins from the element's own rules.
     */
    private int[] resolvePadding(int[] fallback, int depth) {
        int[] raw = props.getArray(1, null);
        if (raw == null && depth == 0 && element != null) {
            refreshCache();
            ObjectList list = element.sourceList;
            if (list == null) {
                return TextUtil.cloneInts(fallback);
            }
            for (int i = 0; i < list.size; i++) {
                ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                if (style != this && style != null && (raw = style.resolvePadding(null, 1)) != null) {
                    return raw;
                }
            }
        }
        if (raw == null) {
            raw = fallback;
        }
        if (raw != null) {
            raw = TextUtil.cloneInts(raw);
        }
        return raw;
    }

    /**
     * Negative padding is relative to the parent's width, converted by resolvePercent.
     */
    public final int getPaddingTop() {
        int[] padding = getPaddingBox();
        if (padding != null) {
            int top = padding[0];
            ScreenBridge.disposeIfNeeded(padding);
            return resolvePercent(top, 0);
        }
        return 0;
    }

    /**
     * Right padding, index 1.
     */
    public final int getPaddingRight() {
        int[] padding = getPaddingBox();
        if (padding != null) {
            int right = padding[1];
            ScreenBridge.disposeIfNeeded(padding);
            return resolvePercent(right, 0);
        }
        return 0;
    }

    /**
     * Bottom padding, index 2.
     */
    public final int getPaddingBottom() {
        int[] padding = getPaddingBox();
        if (padding != null) {
            int bottom = padding[2];
            ScreenBridge.disposeIfNeeded(padding);
            return resolvePercent(bottom, 0);
        }
        return 0;
    }

    /**
     * Left padding, index 3.
     */
    public final int getPaddingLeft() {
        int[] padding = getPaddingBox();
        if (padding != null) {
            int left = padding[3];
            ScreenBridge.disposeIfNeeded(padding);
            return resolvePercent(left, 0);
        }
        return 0;
    }

    /** Border widths [top,right,bottom,left]; -1 leaves a side unchanged. */
    public final void setBorders(int top, int right, int bottom, int left) {
        // Reads the resolved widths first so that only real changes notify.
        int[] curTop = getBorders();
        int borderTop = curTop[0];
        int borderRight = curTop[1];
        int borderBottom = curTop[2];
        int borderLeft = curTop[3];
        ScreenBridge.disposeIfNeeded(curTop);
        int[] arr = props.getArray(2, null);
        if (arr == null) {
            // A new local array starts at zeros, so sides not passed have width 0 and any rule's
            // widths are hidden.
            arr = new int[4];
            props.setArray(2, arr);
        }
        if (top != -1) {
            arr[0] = top;
        }
        if (right != -1) {
            arr[1] = right;
        }
        if (bottom != -1) {
            arr[2] = bottom;
        }
        if (left != -1) {
            arr[3] = left;
        }
        boolean changed = (top != -1 && top != borderTop)
                || (right != -1 && right != borderRight)
                || (bottom != -1 && bottom != borderBottom)
                || (left != -1 && left != borderLeft);
        // Notifies only while the element's isActive() is 1, like setMargins.
        if (changed && element != null && element.isActive() == 1) {
            if (element.parent != null) {
                element.parent.notifyNodeChanged(element);
            } else if (element.isActive() == 1) {
                ((Widget) element.owner).notifyNodeChanged(null);
            }
        }
    }

    /**
     * Border widths with four zeros as fallback; paint draws one line per unit of width on each
     * side.
     */
    public final int[] getBorders() {
        return resolveBorders(zeroValues, 0);
    }

    /**
     * Array slot 2, resolved from the element's own rules like resolveMargins.
     */
    public final int[] resolveBorders(int[] fallback, int depth) {
        int[] raw = props.getArray(2, null);
        if (raw == null && depth == 0 && element != null) {
            refreshCache();
            ObjectList list = element.sourceList;
            if (list == null) {
                return TextUtil.cloneInts(fallback);
            }
            for (int i = 0; i < list.size; i++) {
                ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                if (style != this && style != null && (raw = style.resolveBorders(null, 1)) != null) {
                    return raw;
                }
            }
        }
        if (raw == null) {
            raw = fallback;
        }
        if (raw != null) {
            raw = TextUtil.cloneInts(raw);
        }
        return raw;
    }

    /**
     * A negative width becomes a percentage of the parent's width; paint's background placement
     * uses these converted values.
     */
    public final int getBorderTop() {
        int[] borders = getBorders();
        if (borders != null) {
            int top = borders[0];
            ScreenBridge.disposeIfNeeded(borders);
            return resolvePercent(top, 0);
        }
        return 0;
    }

    /**
     * Right border width, index 1.
     */
    public final int getBorderRight() {
        int[] borders = getBorders();
        if (borders != null) {
            int right = borders[1];
            ScreenBridge.disposeIfNeeded(borders);
            return resolvePercent(right, 0);
        }
        return 0;
    }

    /**
     * Bottom border width, index 2.
     */
    public final int getBorderBottom() {
        int[] borders = getBorders();
        if (borders != null) {
            int bottom = borders[2];
            ScreenBridge.disposeIfNeeded(borders);
            return resolvePercent(bottom, 0);
        }
        return 0;
    }

    /**
     * Left border width, index 3.
     */
    public final int getBorderLeft() {
        int[] borders = getBorders();
        if (borders != null) {
            int left = borders[3];
            ScreenBridge.disposeIfNeeded(borders);
            return resolvePercent(left, 0);
        }
        return 0;
    }

    /** Border line styles [top,right,bottom,left]; -1 leaves a side unchanged. */
    public final void setBorderStyles(int top, int right, int bottom, int left) {
        // Array slot 3. No change detection; only the global layout deadline is pushed.
        int[] arr = props.getArray(3, null);
        if (arr == null) {
            // A new array starts at zeros; in paint, style 0 draws every line of a side with
            // stroke 0.
            arr = new int[4];
            props.setArray(3, arr);
        }
        if (top != -1) {
            arr[0] = top;
        }
        if (right != -1) {
            arr[1] = right;
        }
        if (bottom != -1) {
            arr[2] = bottom;
        }
        if (left != -1) {
            arr[3] = left;
        }
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * Array slot 3. Returns null when neither the local array nor any rule sets styles, which
     * paint treats as plain lines.
     */
    public final int[] resolveBorderStyles(int[] fallback, int depth) {
        int[] raw = props.getArray(3, null);
        if (raw == null && depth == 0 && element != null) {
            refreshCache();
            ObjectList list = element.sourceList;
            if (list == null) {
                return TextUtil.cloneInts((int[]) null);
            }
            for (int i = 0; i < list.size; i++) {
                ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                if (style != this && style != null && (raw = style.resolveBorderStyles(null, 1)) != null) {
                    return raw;
                }
            }
        }
        if (raw == null) {
            raw = null;
        }
        if (raw != null) {
            raw = TextUtil.cloneInts(raw);
        }
        return raw;
    }

    /**
     * 0 when no styles are set; unlike the widths, there is no percent conversion.
     */
    public final int getBorderTopStyle() {
        int[] insets;
        if ((insets = resolveBorderStyles(null, 0)) != null) {
            int top = insets[0];
            ScreenBridge.disposeIfNeeded(insets);
            return top;
        }
        return 0;
    }

    /**
     * Right style, index 1.
     */
    public final int getBorderRightStyle() {
        int[] insets;
        if ((insets = resolveBorderStyles(null, 0)) != null) {
            int right = insets[1];
            ScreenBridge.disposeIfNeeded(insets);
            return right;
        }
        return 0;
    }

    /**
     * Bottom style, index 2.
     */
    public final int getBorderBottomStyle() {
        int[] insets;
        if ((insets = resolveBorderStyles(null, 0)) != null) {
            int bottom = insets[2];
            ScreenBridge.disposeIfNeeded(insets);
            return bottom;
        }
        return 0;
    }

    /**
     * Left style, index 3.
     */
    public final int getBorderLeftStyle() {
        int[] insets;
        if ((insets = resolveBorderStyles(null, 0)) != null) {
            int left = insets[3];
            ScreenBridge.disposeIfNeeded(insets);
            return left;
        }
        return 0;
    }

    /** Border colors [top,right,bottom,left]; -1 leaves a side unchanged. */
    public final void setBorderColors(int top, int right, int bottom, int left) {
        // Array slot 4. A new array starts at -1 on every side, and paint skips sides coloured -1.
        // Because -1 also means leave unchanged here, a side that has a colour cannot be set back
        // to -1 through this method.
        int[] arr = props.getArray(4, null);
        if (arr == null) {
            arr = new int[] { -1, -1, -1, -1 };
            props.setArray(4, arr);
        }
        if (top != -1) {
            arr[0] = top;
        }
        if (right != -1) {
            arr[1] = right;
        }
        if (bottom != -1) {
            arr[2] = bottom;
        }
        if (left != -1) {
            arr[3] = left;
        }
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * Null when no border colours are set; paint then draws no borders at all.
     */
    public final int[] getBorderColors() {
        return resolveBorderColors(null, 0);
    }

    /**
     * Array slot 4, resolved from the element's own rules like the other box properties.
     */
    private int[] resolveBorderColors(int[] fallback, int depth) {
        int[] raw = props.getArray(4, null);
        if (raw == null && depth == 0 && element != null) {
            refreshCache();
            ObjectList list = element.sourceList;
            if (list == null) {
                return TextUtil.cloneInts((int[]) null);
            }
            for (int i = 0; i < list.size; i++) {
                ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                if (style != this && style != null && (raw = style.resolveBorderColors(null, 1)) != null) {
                    return raw;
                }
            }
        }
        if (raw == null) {
            raw = null;
        }
        if (raw != null) {
            raw = TextUtil.cloneInts(raw);
        }
        return raw;
    }

    /**
     * -1 (no colour) when no colours are set.
     */
    public final int getBorderTopColor() {
        int[] offsets;
        if ((offsets = resolveBorderColors(null, 0)) != null) {
            int top = offsets[0];
            ScreenBridge.disposeIfNeeded(offsets);
            return top;
        }
        return -1;
    }

    /**
     * Right colour, index 1.
     */
    public final int getBorderRightColor() {
        int[] offsets;
        if ((offsets = resolveBorderColors(null, 0)) != null) {
            int right = offsets[1];
            ScreenBridge.disposeIfNeeded(offsets);
            return right;
        }
        return -1;
    }

    /**
     * Bottom colour, index 2.
     */
    public final int getBorderBottomColor() {
        int[] offsets;
        if ((offsets = resolveBorderColors(null, 0)) != null) {
            int bottom = offsets[2];
            ScreenBridge.disposeIfNeeded(offsets);
            return bottom;
        }
        return -1;
    }

    /**
     * Left colour, index 3.
     */
    public final int getBorderLeftColor() {
        int[] offsets;
        if ((offsets = resolveBorderColors(null, 0)) != null) {
            int left = offsets[3];
            ScreenBridge.disposeIfNeeded(offsets);
            return left;
        }
        return -1;
    }

    /**
     * Array slot 5; paint uses index 0 as the image id. applyStyleData fills it from code 0.
     */
    public final void setBackgroundImage(int[] val) {
        props.setArray(5, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * Null when no background image is set.
     */
    public final int[] getBackgroundImage() {
        return resolveBackgroundImage(null, 0);
    }

    /**
     * Array slot 5, resolved from the element's own rules; index 0 picks the image in paint.
     */
    private int[] resolveBackgroundImage(int[] fallback, int depth) {
        int[] raw = props.getArray(5, null);
        if (raw == null && depth == 0 && element != null) {
            refreshCache();
            ObjectList list = element.sourceList;
            if (list == null) {
                return TextUtil.cloneInts((int[]) null);
            }
            for (int i = 0; i < list.size; i++) {
                ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) list.get(i))[0]);
                if (style != this && style != null && (raw = style.resolveBackgroundImage(null, 1)) != null) {
                    return raw;
                }
            }
        }
        if (raw == null) {
            raw = null;
        }
        if (raw != null) {
            raw = TextUtil.cloneInts(raw);
        }
        return raw;
    }

    /**
     * Array slot 6. paint draws it only when it has three values: two stop values and an
     * orientation flag, where 1 means the length is the height.
     */
    private void setGradient(int[] val) {
        props.setArray(6, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * Null when no gradient is set.
     */
    public final int[] getGradient() {
        return resolveGradient(null, 0);
    }

    /**
     * Array slot 6, looked up in the cached ancestor list rather than the element's own list.
     */
    private int[] resolveGradient(int[] fallback, int depth) {
        int[] raw = props.getArray(6, null);
        if (raw == null && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveGradient(null, 1)) != null) {
                        return raw;
                    }
                }
            }
        }
        if (raw == null) {
            raw = null;
        }
        if (raw != null) {
            raw = TextUtil.cloneInts(raw);
        }
        return raw;
    }

    /**
     * Array slot 8; paint uses it instead of the normal gradient while the pointer is pressed over
     * the element.
     */
    private void setPressedGradient(int[] val) {
        props.setArray(8, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * Array slot 8, looked up in the cached ancestor list.
     */
    private int[] resolvePressedGradient(int[] fallback, int depth) {
        int[] raw = props.getArray(8, null);
        if (raw == null && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolvePressedGradient(null, 1)) != null) {
                        return raw;
                    }
                }
            }
        }
        if (raw == null) {
            raw = null;
        }
        if (raw != null) {
            raw = TextUtil.cloneInts(raw);
        }
        return raw;
    }

    /**
     * Array slot 7, set by applyStyleData code 55 with the same basePad adjustment as the
     * background image.
     */
    public final void setColors(int[] val) {
        props.setArray(7, val);
        Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
    }

    /**
     * Null when no colour list is set.
     */
    public final int[] getColors() {
        return resolveColors(null, 0);
    }

    /**
     * Array slot 7, looked up in the cached ancestor list.
     */
    private int[] resolveColors(int[] fallback, int depth) {
        int[] raw = props.getArray(7, null);
        if (raw == null && depth == 0 && element != null) {
            refreshCache();
            if (entries != null) {
                for (int i = 0; i < entries.size; i++) {
                    ComputedStyle style = styleCache.findStyle(element.typeId, ((int[]) entries.get(i))[0]);
                    if (style != this && style != null && (raw = style.resolveColors(null, 1)) != null) {
                        return raw;
                    }
                }
            }
        }
        if (raw == null) {
            raw = null;
        }
        if (raw != null) {
            raw = TextUtil.cloneInts(raw);
        }
        return raw;
    }

    /**
     * Copies every property that the other style resolves to a non-default value.
     */
    public final void copyFrom(ComputedStyle other) {
        if (other == null) {
            return;
        }
        // A sentinel outside normal values lets an explicit 0 count as set for the position
        // properties.
        int sentinel = -9999;
        if (other.resolveLeft(sentinel, 0) != sentinel) {
            // The copy goes through resolvePercent again, so relative values arrive as pixels.
            // Example: the other style's left is -50 and its parent is 240 wide, so this style
            // stores 120.
            setLeft(other.resolveLeft(0, 0));
        }
        if (other.resolveTop(sentinel, 0) != sentinel) {
            setTop(other.resolveTop(0, 0));
        }
        if (other.resolveWidth(sentinel, 0) != sentinel) {
            setWidth(other.resolveWidth(0, 0));
        }
        if (other.resolveHeight(sentinel, 0) != sentinel) {
            setHeight(other.resolveHeight(0, 0));
        }
        // Text colour uses -1 as its test value, so a resolved black (0) is still copied.
        if (other.resolveTextColor(-1, -1, 0) != -1) {
            setTextColor(other.resolveTextColor(0, -1, 0));
        }
        // Scalar properties are tested against their own defaults, so a value equal to the default
        // (here 0) is not copied.
        if (other.resolvePosition(0, 0) != 0) {
            setPosition(other.resolvePosition(0, 0));
        }
        if (other.resolveHeadingSize(-1, 0) != -1) {
            setHeadingSize(other.resolveHeadingSize(-1, 0));
        }
        if (other.resolveTextAlign(-1, 0) != -1) {
            setTextAlign(other.resolveTextAlign(-1, 0));
        }
        if (other.resolveTextDecoration(0, -1, 0) != 0) {
            setTextDecoration(other.resolveTextDecoration(0, -1, 0));
        }
        if (other.resolveBackgroundColor(-1, -1, 0) != -1) {
            setBackgroundColor(other.resolveBackgroundColor(-1, -1, 0));
        }
        if (other.resolveBackgroundRepeat(7, 0) != 7) {
            setBackgroundRepeat(other.resolveBackgroundRepeat(7, 0));
        }
        if (other.resolveFontStyle(9, 0) != 9) {
            setFontStyle(other.resolveFontStyle(9, 0));
        }
        // getOverflowInternal has already converted negative values, so relative overflow is
        // copied as pixels.
        if (other.getOverflowInternal(-1, 0) != -1) {
            setOverflow(other.getOverflowInternal(-1, 0));
        }
        if (other.resolveGravity(0, 0) != 0) {
            setZOrder(other.resolveGravity(0, 0));
        }
        // While GlobalState.fontIndex is not 1, this resolves to fontIndex, and the override is
        // copied as a stored size.
        if (other.resolveFontSize(1, 0) != 1) {
            setFontSize(other.resolveFontSize(1, 0));
        }
        if (other.resolveFontWeight(11, 0) != 11) {
            setFontWeight(other.resolveFontWeight(11, 0));
        }
        if (other.resolveDisplay(13, 0) != 13) {
            setDisplay(other.resolveDisplay(13, 0));
        }
        if (other.resolveVisibility(15, 0) != 15) {
            setVisibility(other.resolveVisibility(15, 0));
        }
        if (other.resolveFloat(17, 0) != 17) {
            setFloat(other.resolveFloat(17, 0));
        }
        // With fallback null, null comes back when the other style's rules and local slot give
        // nothing, and then margins are left as they are.
        int[] margins = other.resolveMargins(null, 0);
        if (margins != null) {
            // A side of -1 in the source is skipped by setMargins rather than copied.
            setMargins(margins[0], margins[1], margins[2], margins[3]);
            ScreenBridge.disposeIfNeeded(margins);
        }
        int[] padding = other.resolvePadding(null, 0);
        if (padding != null) {
            setPadding(padding[0], padding[1], padding[2], padding[3]);
            ScreenBridge.disposeIfNeeded(padding);
        }
        int[] borders = other.resolveBorders(null, 0);
        if (borders != null) {
            setBorders(borders[0], borders[1], borders[2], borders[3]);
            ScreenBridge.disposeIfNeeded(borders);
        }
        // For border styles and colours, -1 entries in the source also leave this style's sides
        // unchanged.
        int[] ins = other.resolveBorderStyles(null, 0);
        if (other.resolveBorderStyles(null, 0) != null) {
            setBorderStyles(ins[0], ins[1], ins[2], ins[3]);
            ScreenBridge.disposeIfNeeded(ins);
        }
        int[] offs = other.resolveBorderColors(null, 0);
        if (other.resolveBorderColors(null, 0) != null) {
            setBorderColors(offs[0], offs[1], offs[2], offs[3]);
            ScreenBridge.disposeIfNeeded(offs);
        }
        if (other.resolveLineHeight(-1, 0) != -1) {
            setLineHeight(other.resolveLineHeight(-1, 0));
        }
        // Array properties are handed over as the resolved copies.
        int[] sizes = other.resolveBackgroundImage(null, 0);
        if (sizes != null) {
            setBackgroundImage(sizes);
        }
        int[] flags = other.resolveGradient(null, 0);
        if (flags != null) {
            setGradient(flags);
        }
        int[] extras = other.resolvePressedGradient(null, 0);
        if (extras != null) {
            setPressedGradient(extras);
        }
        int[] colors = other.resolveColors(null, 0);
        if (colors != null) {
            setColors(colors);
        }
    }

    /**
     * Applies encoded style data: each char holds two bytes, read as a stream of
     * property codes each followed by its arguments.
     */
    public final void applyStyleData(int basePad, char[] data) {
        // Each char becomes its high byte followed by its low byte. Example: the char 300 gives
        // the bytes 1 and 44.
        byte[] bytes = new byte[data.length << 1];
        for (int i = 0; i < bytes.length; i += 2) {
            bytes[i] = (byte) (data[i / 2] >> 8);
            bytes[i + 1] = (byte) data[i / 2];
        }
        ByteStream stream = new ByteStream(bytes);
        // Codes are read until the stream is empty. The default case reads nothing more, so after
        // an unknown code, its arguments would be read as codes.
        while (stream.available() > 0) {
            byte prop = stream.readByte();
            switch (prop) {
                case 0:
                case 55: {
                    // A signed count byte, followed by count four-byte ints read through a
                    // sub-stream.
                    byte count = stream.readByte();
                    byte[] buf = new byte[count << 2];
                    stream.readInto(buf);
                    ByteStream sub = new ByteStream(buf);
                    int[] values = new int[count];
                    for (int i = 0; i < count; i++) {
                        int value;
                        // Values from 0 to 999 are shifted by basePad, larger ones are kept, and
                        // negatives become -1. Example with basePad 200: 5 gives 205, 1500 stays
                        // 1500, and -3 gives -1.
                        if ((value = sub.readInt()) >= 0) {
                            if (value < 1000) {
                                value += basePad;
                            }
                            values[i] = value;
                        } else {
                            values[i] = -1;
                        }
                    }
                    if (prop == 55) {
                        setColors(values);
                    } else {
                        setBackgroundImage(values);
                    }
                    // Scratch buffer and sub-stream are released once the values are stored.
                    ScreenBridge.disposeIfNeeded(buf);
                    ScreenBridge.disposeIfNeeded(sub);
                    break;
                }
                case 1:
                case 52: {
                    // Code 52 writes slot 21 directly, the pressed colour that only paint reads;
                    // code 1 goes through setBackgroundColor.
                    int value = stream.readInt();
                    if (prop == 1) {
                        setBackgroundColor(value);
                        break;
                    }
                    props.setInt(21, value);
                    Widget.layoutDeadline = ScreenBridge.elapsedMillis() + 100;
                    break;
                }
                case 2:
                    // Byte 0 to 3 gives repeat 5 to 8; see setBackgroundRepeat for how paint
                    // treats each value.
                    setBackgroundRepeat(5 + stream.readByte());
                    break;
                case 3: {
                    // The given number of bytes are ORed together into the alignment bits.
                    // Example: bytes 16 and 2 give 18.
                    int shadow = 0;
                    byte count = stream.readByte();
                    for (int i = 0; i < count; i++) {
                        shadow |= stream.readByte();
                    }
                    setFontStyle(shadow);
                    break;
                }
                case 4:
                case 47:
                case 48:
                case 49:
                case 50: {
                    // Exactly three tagged fields follow: tag 0 a width int, tag 1 a style byte,
                    // tag 2 a colour int. An unknown tag consumes only itself. Fields that are
                    // missing stay width 0, style 0 and colour -1, and a -1 colour leaves existing
                    // colours unchanged.
                    int widthVal = 0;
                    byte styleVal = 0;
                    int colorVal = -1;
                    for (int i = 0; i < 3; i++) {
                        switch (stream.readByte()) {
                            case 0:
                                widthVal = stream.readInt();
                                break;
                            case 1:
                                styleVal = stream.readByte();
                                break;
                            case 2:
                                colorVal = stream.readInt();
                                break;
                            default:
                                break;
                        }
                    }
                    // 4 sets all sides; 47 left, 48 right, 49 top, 50 bottom. This order differs
                    // from codes 11 to 14 and 16 to 19, which go top, right, bottom, left.
                    switch (prop) {
                        case 4:
                            setBorders(widthVal, widthVal, widthVal, widthVal);
                            setBorderStyles(styleVal, styleVal, styleVal, styleVal);
                            setBorderColors(colorVal, colorVal, colorVal, colorVal);
                            break;
                        case 47:
                            setBorders(-1, -1, -1, widthVal);
                            setBorderStyles(-1, -1, -1, styleVal);
                            setBorderColors(-1, -1, -1, colorVal);
                            break;
                        case 48:
                            setBorders(-1, widthVal, -1, -1);
                            setBorderStyles(-1, styleVal, -1, -1);
                            setBorderColors(-1, colorVal, -1, -1);
                            break;
                        case 49:
                            setBorders(widthVal, -1, -1, -1);
                            setBorderStyles(styleVal, -1, -1, -1);
                            setBorderColors(colorVal, -1, -1, -1);
                            break;
                        case 50:
                            setBorders(-1, -1, widthVal, -1);
                            setBorderStyles(-1, -1, styleVal, -1);
                            setBorderColors(-1, -1, colorVal, -1);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 5: {
                    // A count byte, then one colour int per side up to that count. Sides past the
                    // count are set to 0. Example: count 2 reads top and right, and bottom and
                    // left become 0.
                    byte slot = stream.readByte();
                    for (int i = 0; i < 4; i++) {
                        int value = 0;
                        if (i < slot) {
                            value = stream.readInt();
                        }
                        switch (i) {
                            case 0:
                                setBorderColors(value, -1, -1, -1);
                                break;
                            case 1:
                                setBorderColors(-1, value, -1, -1);
                                break;
                            case 2:
                                setBorderColors(-1, -1, value, -1);
                                break;
                            case 3:
                                setBorderColors(-1, -1, -1, value);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                // Codes 6 to 9 each set one side's colour: top, right, bottom, left.
                case 6:
                    setBorderColors(stream.readInt(), -1, -1, -1);
                    break;
                case 7:
                    setBorderColors(-1, stream.readInt(), -1, -1);
                    break;
                case 8:
                    setBorderColors(-1, -1, stream.readInt(), -1);
                    break;
                case 9:
                    setBorderColors(-1, -1, -1, stream.readInt());
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14: {
                    // One style byte: code 10 sets all sides, 11 to 14 set top, right, bottom,
                    // left.
                    byte topVal = stream.readByte();
                    switch (prop) {
                        case 10:
                            setBorderStyles(topVal, topVal, topVal, topVal);
                            break;
                        case 11:
                            setBorderStyles(topVal, -1, -1, -1);
                            break;
                        case 12:
                            setBorderStyles(-1, topVal, -1, -1);
                            break;
                        case 13:
                            setBorderStyles(-1, -1, topVal, -1);
                            break;
                        case 14:
                            setBorderStyles(-1, -1, -1, topVal);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 15:
                case 16:
                case 17:
                case 18:
                case 19: {
                    // One width int: code 15 sets all sides, 16 to 19 set top, right, bottom,
                    // left.
                    int value = stream.readInt();
                    switch (prop) {
                        case 15:
                            setBorders(value, value, value, value);
                            break;
                        case 16:
                            setBorders(value, -1, -1, -1);
                            break;
                        case 17:
                            setBorders(-1, value, -1, -1);
                            break;
                        case 18:
                            setBorders(-1, -1, value, -1);
                            break;
                        case 19:
                            setBorders(-1, -1, -1, value);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 20:
                    setTextColor(stream.readInt());
                    break;
                case 21:
                    // The stored value is 13 plus the byte, so byte 0 gives the value getDisplay
                    // falls back to. setDisplay then stores nothing unless a rule resolves to
                    // something else. The same offset scheme applies to font weight (11), float
                    // (17), visibility (15) and white space, code 51 (20).
                    setDisplay(13 + stream.readByte());
                    break;
                case 22:
                    // Byte 0 gives 17, the float default.
                    setFloat(17 + stream.readByte());
                    break;
                case 23:
                    // The raw byte is the size index; setFontSize stores it only when it differs
                    // from the resolved size.
                    setFontSize(stream.readByte());
                    break;
                case 24:
                    // Byte 0 gives the default weight 11.
                    setFontWeight(11 + stream.readByte());
                    break;
                case 25:
                case 54: {
                    // Type 0 reads one int, type 1 reads three. Any other type reads nothing and
                    // stores null. paint draws only three-value gradients, so a one-value entry is
                    // stored but never painted.
                    byte type = stream.readByte();
                    int[] values = null;
                    if (type == 0) {
                        values = new int[1];
                        values[0] = stream.readInt();
                    } else if (type == 1) {
                        int v1 = stream.readInt();
                        int v2 = stream.readInt();
                        int v3 = stream.readInt();
                        values = new int[3];
                        values[0] = v1;
                        values[1] = v2;
                        values[2] = v3;
                    }
                    if (prop == 25) {
                        setGradient(values);
                    } else {
                        setPressedGradient(values);
                    }
                    break;
                }
                case 26:
                case 27:
                case 28:
                case 30:
                case 31:
                case 32:
                case 33:
                case 35:
                case 36:
                case 37:
                case 38:
                case 40:
                case 43:
                case 45:
                case 56: {
                    // Every code in this group reads one int and passes it to a single setter, or
                    // to one side of a box setter.
                    int value = stream.readInt();
                    switch (prop) {
                        case 26:
                            setHeight(value);
                            break;
                        case 27:
                            setLeft(value);
                            break;
                        case 28:
                            setOverflow(value);
                            break;
                        case 30:
                            setPadding(value, -1, -1, -1);
                            break;
                        case 31:
                            setPadding(-1, value, -1, -1);
                            break;
                        case 32:
                            setPadding(-1, -1, value, -1);
                            break;
                        case 33:
                            setPadding(-1, -1, -1, value);
                            break;
                        case 35:
                            setMargins(value, -1, -1, -1);
                            break;
                        case 36:
                            setMargins(-1, value, -1, -1);
                            break;
                        case 37:
                            setMargins(-1, -1, value, -1);
                            break;
                        case 38:
                            setMargins(-1, -1, -1, value);
                            break;
                        case 40:
                            setSlot18(value);
                            break;
                        case 43:
                            setTop(value);
                            break;
                        case 45:
                            setWidth(value);
                            break;
                        case 56:
                            setLetterSpacing(value);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 29:
                case 34: {
                    // A count byte, then up to four ints. v keeps the last value read, so sides
                    // past the count repeat it. Example: count 1 with 7 gives 7,7,7,7, and count 2
                    // with 7 and 9 gives 7,9,9,9. Count 0 gives 0 on every side, unlike code 5,
                    // which sets 0 on unread sides.
                    byte slot = stream.readByte();
                    int v = 0;
                    for (int i = 0; i < 4; i++) {
                        if (i < slot) {
                            v = stream.readInt();
                        }
                        switch (i) {
                            case 0:
                                if (prop == 29) {
                                    setPadding(v, -1, -1, -1);
                                } else {
                                    setMargins(v, -1, -1, -1);
                                }
                                break;
                            case 1:
                                if (prop == 29) {
                                    setPadding(-1, v, -1, -1);
                                } else {
                                    setMargins(-1, v, -1, -1);
                                }
                                break;
                            case 2:
                                if (prop == 29) {
                                    setPadding(-1, -1, v, -1);
                                } else {
                                    setMargins(-1, -1, v, -1);
                                }
                                break;
                            case 3:
                                if (prop == 29) {
                                    setPadding(-1, -1, -1, v);
                                } else {
                                    setMargins(-1, -1, -1, v);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case 39:
                    // A stored position of 1 makes setWidth and setHeight detach the parent panel
                    // instead of notifying.
                    setPosition(1 + stream.readByte());
                    break;
                case 41:
                    // Byte 0 gives heading size 2.
                    setHeadingSize(2 + stream.readByte());
                    break;
                case 42: {
                    byte count = stream.readByte();
                    // Bytes are ORed together; a total of 0, including count 0, is stored as 8.
                    int boldness = 0;
                    for (int i = 0; i < count; i++) {
                        boldness |= stream.readByte();
                    }
                    if (boldness == 0) {
                        boldness = 8;
                    }
                    setTextDecoration(boldness);
                    break;
                }
                case 44:
                    // Byte 0 gives the visibility default 15.
                    setVisibility(stream.readByte() + 15);
                    break;
                case 46:
                    setZOrder(stream.readInt());
                    break;
                case 51:
                    // Code 51 has offset 20, the white-space default.
                    setWhiteSpace(20 + stream.readByte());
                    break;
                case 53:
                    setLineHeight(stream.readInt());
                    break;
                case 57:
                    // Byte 0 gives 22.
                    setTextAlign(22 + stream.readByte());
                    break;
                default:
                    break;
            }
        }
        // Stream and byte buffer are released once every code is applied.
        ScreenBridge.disposeIfNeeded(stream);
        ScreenBridge.disposeIfNeeded(bytes);
    }

    /** Paints background color, gradient, background image and borders of the element. */
    public final void paint(int targetId, int width, int height) {
        // Resolved before the pressed-state check, which may replace it with the pressed colour.
        int bgColor = resolveBackgroundColor(-1, -1, 0);
        int active = element.isActive();
        int[] gradient = null;
        int hoverable = 0;
        // Type 127 counts as hoverable only while GlobalState.pointerHighlight is 1.
        if (GlobalState.pointerHighlight == 1 && element.typeId == 127) {
            hoverable = 1;
        }
        // The normal gradient is fetched only for hoverable or active elements, yet it is drawn
        // below only when the element is active.
        if (hoverable == 1 || active == 1) {
            gradient = resolveGradient(null, 0);
        }
        // pressed state: pointer held down inside the element
        if (GameCanvas2.instance.getMode() == 2 && GlobalState.pointerHighlight == 1) {
            // The element's origin is moved into cursor space: y loses the owner's scroll offset
            // and gains the canvas top offset.
            int elementX = element.computeX(0);
            int elementY = element.computeY(0) - styleCache.getScrollOffset() + GameCanvas2.instance.getTopOffset();
            Widget screen = element.getParentPanel().rootScreen();
            TouchTarget surface = screen.display;
            // A press counts only when the element's screen is the top target with no modal, or
            // the overlay target while a modal is shown, and the cursor lies in the half-open box.
            // Example: elementX 10 and width 50 accept cursor x from 10 to 59.
            if ((surface == GameCanvas2.instance.topTarget() && GameCanvas2.instance.modalActive() == 0
                    || surface == GameCanvas2.instance.overlayTarget() && GameCanvas2.instance.modalActive() == 1)
                    && GameCanvas2.instance.getMode() == 2
                    && GameCanvas2.instance.getCursorX() >= elementX && GameCanvas2.instance.getCursorX() < elementX + width
                    && GameCanvas2.instance.getCursorY() >= elementY && GameCanvas2.instance.getCursorY() < elementY + height) {
                int[] pressedGradient;
                if ((pressedGradient = resolvePressedGradient(null, 0)) != null) {
                    // The normal gradient copy is released before the pressed one takes its place.
                    ScreenBridge.disposeIfNeeded(gradient);
                    gradient = pressedGradient;
                }
                int pressedColor;
                // The pressed colour replaces the background only for active elements.
                if ((pressedColor = resolvePressedColor(-1, 0)) != -1 && active == 1) {
                    bgColor = pressedColor;
                }
            }
        }
        if (bgColor != -1) {
            // Fills the full width by height box before the gradient, image and borders are drawn
            // over it.
            ScreenBridge.setColor2(targetId, bgColor);
            ScreenBridge.fillRect2(targetId, 0, 0, width, height);
        }
        if (active == 1) {
            // Only a three-value gradient is drawn. An orientation flag of 1 uses the height as
            // the length, and any other value uses the width.
            if (gradient != null && gradient.length == 3) {
                int length;
                if (gradient[2] == 1) {
                    length = height;
                } else {
                    length = width;
                }
                int[] stops = new int[4];
                stops[0] = gradient[0];
                stops[1] = -2;
                stops[2] = gradient[1];
                stops[3] = -2;
                // The two stop values, each followed by -2, go to TextUtil.interpolate with the
                // length, and drawStripes paints the colours it returns across the box.
                int[] colors = TextUtil.interpolate(stops, length);
                ScreenBridge.drawStripes(targetId, colors, colors.length, 0, 0, width, height, gradient[2]);
                ScreenBridge.disposeIfNeeded(colors);
                ScreenBridge.disposeIfNeeded(stops);
            }
            int[] background;
            if ((background = resolveBackgroundImage(null, 0)) != null) {
                int image = -1;
                int external = 0;
                int imageWidth = 0;
                int imageHeight = 0;
                // ids from 5000 up refer to sprites, lower ones to images of the owner
                if (background[0] < 5000) {
                    // -1 from findImage means the owner has no such image, and nothing is drawn.
                    if ((image = styleCache.findImage(background[0])) != -1) {
                        imageWidth = ScreenBridge.getImageWidth(image);
                        imageHeight = ScreenBridge.getImageHeight(image);
                    }
                } else if (background[0] >= 5000) {
                    // Example: id 5003 selects bitmap 3.
                    image = background[0] - 5000;
                    external = 1;
                    imageWidth = ScreenBridge.getBitmapWidth(image);
                    imageHeight = ScreenBridge.getBitmapHeight(image);
                }
                if (image != -1) {
                    // Alignment bits come from slot 10 (default 9) and the repeat mode from slot 9
                    // (default 7).
                    int align = resolveFontStyle(9, 0);
                    int repeat = resolveBackgroundRepeat(7, 0);
                    // An image with zero width or height is skipped, which also keeps the tiling
                    // loop from stepping by 0.
                    if (imageWidth > 0 && imageHeight > 0) {
                        int left = getBorderLeft();
                        int top = getBorderTop();
                        int right = getBorderRight();
                        int bottom = getBorderBottom();
                        // Placement starts at the inner top-left corner, just inside the left and
                        // top borders.
                        int startX = left;
                        int startY = top;
                        // Bit 0x10 right-aligns horizontally. With bit 8 or 0x10 set, bit 2
                        // centres vertically. Default 9 keeps the top-left start.
                        if ((align & 0x10) != 0 || (align & 8) != 0) {
                            if ((align & 0x10) != 0) {
                                startX = width - imageWidth - right;
                            }
                            if ((align & 2) != 0) {
                                startY = (height - top - bottom - imageHeight) / 2 + top;
                            }
                        }
                        // With neither bit 4 nor bit 1, the image is centred both ways. Example:
                        // width 100, left and right borders 2, image 20 wide gives startX
                        // (100-2-2-20)/2+2 = 40.
                        if ((align & 4) == 0 && (align & 1) == 0) {
                            startY = (height - top - bottom - imageHeight) / 2 + top;
                            startX = (width - left - right - imageWidth) / 2 + left;
                        } else {
                            if ((align & 4) != 0) {
                                startY = height - imageHeight - bottom;
                            }
                            if ((align & 2) != 0) {
                                startX = (width - left - right - imageWidth) / 2 + left;
                            }
                        }
                        // Tiling bounds are the box size minus the borders, while drawX and drawY
                        // are measured from the box's own origin.
                        int drawY = startY;
                        int maxX = width - left - right;
                        int maxY = height - top - bottom;
                        int drawX = startX;
                        // Example with repeat 7: width 100, no borders, image 40 wide. Images are
                        // drawn at x 0, 40 and 80; then drawX 120 reaches maxX, so the loop starts
                        // a new row one image height lower.
                        do {
                            // An image whose start already lies past the inner width is not drawn
                            // at all.
                            if (drawX >= maxX) {
                                break;
                            }
                            if (external == 1) {
                                ScreenBridge.drawBitmap(targetId, image, drawX, drawY);
                            } else {
                                ScreenBridge.drawImage2(targetId, image, drawX, drawY);
                            }
                            drawX += imageWidth;
                            // Repeat 8 draws a single image. Repeat 6 goes straight down a column.
                            // Other values draw one row, which ends at the break above.
                            if (repeat == 8) {
                                break;
                            }
                            if (repeat == 6) {
                                drawX = startX;
                                drawY += imageHeight;
                            } else if (repeat == 7 && drawX >= maxX) {
                                drawX = startX;
                                drawY += imageHeight;
                            }
                        } while (drawY < maxY);
                    }
                }
                ScreenBridge.disposeIfNeeded(background);
            }
        }
        // Released here as well, since the normal gradient may have been fetched for a hoverable
        // element that is not active.
        ScreenBridge.disposeIfNeeded(gradient);
        // Borders are skipped when element.isSelected() is not 0 and for type 11. Type 10 draws
        // borders only when its program's attribute 3 is 1, 2, 3, 6 or 8.
        if (element.isSelected() == 0 && element.typeId != 11) {
            if (element.typeId == 10) {
                CommandList attributes = element.getProgram();
                int inputType;
                if ((inputType = attributes.getInt(3, -1)) != 1 && inputType != 6 && inputType != 8
                        && inputType != 2 && inputType != 3) {
                    // The early return also resets the stroke style, matching the reset at the end
                    // of the method.
                    ScreenBridge.setStrokeStyle2(targetId, 0);
                    return;
                }
            }
            element.computeX(0);
            element.computeY(0);
            // Styles may be null; widths are never null because getBorders falls back to zeros.
            int[] lineStyles = resolveBorderStyles(null, 0);
            int[] lineWidths = getBorders();
            int[] lineColors;
            // Without a colour array, no side is drawn.
            if ((lineColors = resolveBorderColors(null, 0)) != null && lineWidths != null) {
                for (int side = 0; side < 4; side++) {
                    // Sides coloured -1 are skipped whatever their width.
                    if (lineColors[side] != -1) {
                        ScreenBridge.setColor2(targetId, lineColors[side]);
                        ScreenBridge.setStrokeStyle2(targetId, 0);
                        // Style 1 switches the stroke to 1 for the whole side.
                        if (lineStyles != null && lineStyles[side] == 1) {
                            ScreenBridge.setStrokeStyle2(targetId, 1);
                        }
                        // One line per unit of width, each inset by j. Example: a top width of 3
                        // draws rows 0, 1 and 2 from x = j to width-1-j. With style 2, only j = 0
                        // and 2 are drawn.
                        for (int j = 0; j < lineWidths[side]; j++) {
                            // style 2 draws only every other line
                            if (lineStyles == null || lineStyles[side] != 2 || (j + 1) % 2 != 0) {
                                switch (side) {
                                    case 0:
                                        ScreenBridge.drawLine2(targetId, j, j, width - 1 - j, j);
                                        break;
                                    case 1:
                                        ScreenBridge.drawLine2(targetId, width - 1 - j, j, width - 1 - j, height - 1 - j);
                                        break;
                                    case 2:
                                        ScreenBridge.drawLine2(targetId, j, height - 1 - j, width - 1 - j, height - 1 - j);
                                        break;
                                    case 3:
                                        ScreenBridge.drawLine2(targetId, j, j, j, height - 1 - j);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            // All three resolved copies are released after drawing.
            ScreenBridge.disposeIfNeeded(lineWidths);
            ScreenBridge.disposeIfNeeded(lineColors);
            ScreenBridge.disposeIfNeeded(lineStyles);
        }
        // Leaves the target on stroke 0, so later drawing is not affected by a dotted border.
        ScreenBridge.setStrokeStyle2(targetId, 0);
    }

    /** Releases the property storage. */
    public final void reset() {
        // State 0 marks a released style, so a second call does nothing.
        if (super.state == 0) {
            return;
        }
        super.state = 0;
        if (props != null) {
            ScreenBridge.disposeIfNeeded(props);
            // After this, props is null and every getter and setter would dereference it, so this
            // style must not be used again.
            props = null;
        }
    }
}
