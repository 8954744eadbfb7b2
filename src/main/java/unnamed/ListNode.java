/*
 * Linked list node with start and end positions and first and last Widget2 units; the constructor
 * ignores its argument.
 */
package unnamed;

public final class ListNode
{
    int startPos;
    int endPos;
    ListNode next;
    Widget2 firstUnit;
    Widget2 lastUnit;

    public ListNode(Widget markup)
    {
    }
}
