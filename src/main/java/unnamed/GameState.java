package unnamed;

import dalroria.GameParser;
import dalroria.GameUI1;
import dalroria.GameUI2;
import dalroria.PaintBoard;
import dalroria.SCImage;

public final class GameState
{
    public GameParser parser;
    public OpcodeHandler world;
    public NetworkRequestManager scene;
    public GameUI2 ui2;
    public GameUI1 ui1;
    public PaintBoard board;
    public TextBuffer imageRequestUrl;
    public ObjectList pendingImageRequests;
    public int lastImageRequestTime;
    public Object[] pageList;
    public TextBuffer gameName;
    public ObjectList dialogPage;
    public int savedKeysChangedTime;
    public Interpreter textState;
    public ObjectList titlePage;
    public int titleCount;
    public ObjectList hudPage;
    public int cacheBudget;
    public ObjectList pausePage;
    public ObjectList gameOverPage;
    public ObjectList helpPage;
    public ObjectList savedRecordKeys;
    public ObjectList shopPage;
    public ObjectList battlePage;
    public ObjectList resultPage;
    public SCImage emptyNameImage;
    public char[][] resourceNames;
    public byte[][] resourceData;
    public int[] resourceEntryIndices;
    public int[] resourceSizes;
    public int[] resourceLastUse;
}
