package unnamed;

/**
 * How the focus moved last: 1 up, 3 down (key focus moves), 4 a scroll; 0 and 2 centre the cursor
 * horizontally on the node that takes the focus (TouchTarget.onSelectItem).
 */
public final class Navigation {
    public static int action;
}
