/*
 * Holds the shared state of one running game as public fields with no behaviour of its own. It
 * groups the parser and opcode handler, the network request manager, the UI managers and paint
 * board, and the node, buffer and handle pools with their free-slot lists. A set of resource name,
 * data, size and last-use arrays sits beside them.
 */
package unnamed;

import dalroria.GameParser;
import dalroria.GameUI1;
import dalroria.GameUI2;
import dalroria.PaintBoard;
import dalroria.SCImage;

public final class GameState
{
    public GameParser parser;
    public OpcodeHandler opcodeHandler;
    public NetworkRequestManager networkRequests;
    public GameUI2 animationUi;
    public GameUI1 gameUiManager;
    public PaintBoard board;
    public TextBuffer imageRequestUrl;
    public ObjectList pendingImageRequests;
    public int lastImageRequestTime;
    public Object[] functionTable;
    public TextBuffer gameName;
    public ObjectList nodePool;
    public int savedKeysChangedTime;
    public Interpreter listener;
    public ObjectList freeNodeSlots;
    public int callInProgress;
    public ObjectList hudPage;
    public int cacheBudget;
    public ObjectList bufferPool;
    public ObjectList freeBufferSlots;
    public ObjectList spareBufferSlots;
    public ObjectList savedRecordKeys;
    public ObjectList handleTable;
    public ObjectList freeHandleSlots;
    public ObjectList spareHandleSlots;
    public SCImage emptyNameImage;
    public char[][] resourceNames;
    public byte[][] resourceData;
    public int[] resourceEntryIndices;
    public int[] resourceSizes;
    public int[] resourceLastUse;
}
