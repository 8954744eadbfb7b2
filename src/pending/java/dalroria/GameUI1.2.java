package dalroria;

import unnamed.GlobalState;
import unnamed.ObjectList;
import unnamed.ScriptObject;
import unnamed.UiResources;

/**
 * Exposes dialog and list operations to scripts through a static method table. All instances share
 * that table and the slot arrays it holds, so nothing in it is per object.
 */
public class GameUI1 extends ScriptObject {
    private int rowCount;

    /**
     * Type names for the second column of each method table row. Like every array the table names,
     * these are declared above the table. Static fields are set in textual order, and a qualified
     * reference such as GameUI1.intType to a field declared further down compiles but reads null
     * at that point.
     */
    private static final char[] intType = {'i', 'n', 't'};
    private static final char[] voidTypeName = {'v', 'o', 'i', 'd'};
    private static final char[] stringTypeName = {'S', 't', 'r', 'i', 'n', 'g'};

    /**
     * Method names are stored as char arrays and registered verbatim. The text in the array, not
     * the Java field name, is what the table carries.
     */
    private static final char[] isDialogOpeningMethod = {'i', 's', 'D', 'i', 'a', 'l', 'o', 'g', 'O', 'p', 'e', 'n', 'n', 'i', 'n', 'g'};
    private static final char[] getDialogHeightMethod = {'g', 'e', 't', 'D', 'i', 'a', 'l', 'o', 'g', 'H', 'e', 'i', 'g', 'h', 't'};
    private static final char[] getDialogTextAreaTopMethod = {'g', 'e', 't', 'D', 'i', 'a', 'l', 'o', 'g', 'T', 'e', 'x', 't', 'A', 'r', 'e',
            'a', 'T', 'o', 'p'};
    private static final char[] getDialogImageAreaTopMethod = {'g', 'e', 't', 'D', 'i', 'a', 'l', 'o', 'g', 'I', 'm', 'a', 'g', 'e', 'A', 'r',
            'e', 'a', 'T', 'o', 'p'};
    private static final char[] getDialogCommandAreaTopMethod = {'g', 'e', 't', 'D', 'i', 'a', 'l', 'o', 'g', 'C', 'o', 'm', 'm', 'a', 'n', 'd',
            'A', 'r', 'e', 'a', 'T', 'o', 'p'};
    private static final char[] createDialogMethod = {'c', 'r', 'e', 'a', 't', 'e', 'D', 'i', 'a', 'l', 'o', 'g'};
    private static final char[] showDialogMethod = {'s', 'h', 'o', 'w', 'D', 'i', 'a', 'l', 'o', 'g'};
    private static final char[] setDialogEnvMethod = {'s', 'e', 't', 'D', 'i', 'a', 'l', 'o', 'g', 'E', 'n', 'v'};
    private static final char[] setListColorsMethod = {'s', 'e', 't', 'L', 'i', 's', 't', 'C', 'o', 'l', 'o', 'r', 's'};
    private static final char[] setListEnvMethod = {'s', 'e', 't', 'L', 'i', 's', 't', 'E', 'n', 'v'};
    private static final char[] createListMethod = {'c', 'r', 'e', 'a', 't', 'e', 'L', 'i', 's', 't'};
    private static final char[] addListItemMethod = {'a', 'd', 'd', 'L', 'i', 's', 't', 'I', 't', 'e', 'm'};
    private static final char[] setListCommandMethod = {'s', 'e', 't', 'L', 'i', 's', 't', 'C', 'o', 'm', 'm', 'a', 'n', 'd'};
    private static final char[] addListLinkMethod = {'a', 'd', 'd', 'L', 'i', 's', 't', 'L', 'i', 'n', 'k'};
    private static final char[] hideListMethod = {'h', 'i', 'd', 'e', 'L', 'i', 's', 't'};
    private static final char[] showListMethod = {'s', 'h', 'o', 'w', 'L', 'i', 's', 't'};
    private static final char[] getListSelectedItemTypeMethod = {'g', 'e', 't', 'L', 'i', 's', 't', 'S', 'e', 'l', 'e', 'c', 't', 'e', 'd', 'I',
            't', 'e', 'm', 'T', 'y', 'p', 'e'};
    private static final char[] getListSelectedAreaXMethod = {'g', 'e', 't', 'L', 'i', 's', 't', 'S', 'e', 'l', 'e', 'c', 't', 'e', 'd', 'A',
            'r', 'e', 'a', 'X'};
    private static final char[] getListSelectedAreaYMethod = {'g', 'e', 't', 'L', 'i', 's', 't', 'S', 'e', 'l', 'e', 'c', 't', 'e', 'd', 'A',
            'r', 'e', 'a', 'Y'};
    private static final char[] getListSelectedAreaWidthMethod = {'g', 'e', 't', 'L', 'i', 's', 't', 'S', 'e', 'l', 'e', 'c', 't', 'e', 'd', 'A',
            'r', 'e', 'a', 'W', 'i', 'd', 't', 'h'};
    private static final char[] getListSelectedAreaHeightMethod = {'g', 'e', 't', 'L', 'i', 's', 't', 'S', 'e', 'l', 'e', 'c', 't', 'e', 'd', 'A',
            'r', 'e', 'a', 'H', 'e', 'i', 'g', 'h', 't'};
    private static final char[] getListScrollAreaYMethod = {'g', 'e', 't', 'L', 'i', 's', 't', 'S', 'c', 'r', 'o', 'l', 'l', 'A', 'r', 'e',
            'a', 'Y'};
    private static final char[] getListScrollAreaHeightMethod = {'g', 'e', 't', 'L', 'i', 's', 't', 'S', 'c', 'r', 'o', 'l', 'l', 'A', 'r', 'e',
            'a', 'H', 'e', 'i', 'g', 'h', 't'};
    private static final char[] getListScrollPercentMethod = {'g', 'e', 't', 'L', 'i', 's', 't', 'S', 'c', 'r', 'o', 'l', 'l', 'P', 'e', 'r',
            'c', 'e', 'n', 't'};
    private static final char[] getListIDMethod = {'g', 'e', 't', 'L', 'i', 's', 't', 'I', 'D'};

    /**
     * One-element array so the slot is a mutable cell reached through the table. The table holds
     * this same array object, so any value stored in it is seen by every instance. It must stay
     * above the table for the textual-order reason noted for the type names.
     */
    private static int[] isDialogOpeningSlot = {0};

    // Each row: method name, return type name, slot.
    private static Object[][] methodTable = {
            {GameUI1.isDialogOpeningMethod, GameUI1.intType, GameUI1.isDialogOpeningSlot},
            {GameUI1.getDialogHeightMethod, GameUI1.intType, GameUI1.getDialogHeightSlot},
            {GameUI1.getDialogTextAreaTopMethod, GameUI1.intType, GameUI1.getDialogTextAreaTopSlot},
            {GameUI1.getDialogImageAreaTopMethod, GameUI1.intType, GameUI1.getDialogImageAreaTopSlot},
            {GameUI1.getDialogCommandAreaTopMethod, GameUI1.intType, GameUI1.getDialogCommandAreaTopSlot},
            {GameUI1.createDialogMethod, GameUI1.voidTypeName, GameUI1.createDialogSlot},
            {GameUI1.showDialogMethod, GameUI1.voidTypeName, GameUI1.showDialogSlot},
            {GameUI1.setDialogEnvMethod, GameUI1.voidTypeName, GameUI1.setDialogEnvSlot},
            {GameUI1.setListColorsMethod, GameUI1.voidTypeName, GameUI1.setListColorsSlot},
            {GameUI1.setListEnvMethod, GameUI1.voidTypeName, GameUI1.setListEnvSlot},
            {GameUI1.createListMethod, GameUI1.intType, GameUI1.createListSlot},
            {GameUI1.addListItemMethod, GameUI1.voidTypeName, GameUI1.addListItemSlot},
            {GameUI1.setListCommandMethod, GameUI1.voidTypeName, GameUI1.setListCommandSlot},
            {GameUI1.addListLinkMethod, GameUI1.voidTypeName, GameUI1.addListLinkSlot},
            {GameUI1.hideListMethod, GameUI1.voidTypeName, GameUI1.hideListSlot},
            {GameUI1.showListMethod, GameUI1.intType, GameUI1.showListSlot},
            {GameUI1.getListSelectedItemTypeMethod, GameUI1.intType, GameUI1.getListSelectedItemTypeSlot},
            {GameUI1.getListSelectedAreaXMethod, GameUI1.intType, GameUI1.getListSelectedAreaXSlot},
            {GameUI1.getListSelectedAreaYMethod, GameUI1.intType, GameUI1.getListSelectedAreaYSlot},
            {GameUI1.getListSelectedAreaWidthMethod, GameUI1.intType, GameUI1.getListSelectedAreaWidthSlot},
            {GameUI1.getListSelectedAreaHeightMethod, GameUI1.intType, GameUI1.getListSelectedAreaHeightSlot},
            {GameUI1.getListScrollAreaYMethod, GameUI1.intType, GameUI1.getListScrollAreaYSlot},
            {GameUI1.getListScrollAreaHeightMethod, GameUI1.intType, GameUI1.getListScrollAreaHeightSlot},
            {GameUI1.getListScrollPercentMethod, GameUI1.intType, GameUI1.getListScrollPercentSlot},
            {GameUI1.getListIDMethod, GameUI1.stringTypeName, GameUI1.getListIDSlot},
            {GameUI1.isListOpeningName, GameUI1.intType, GameUI1.isListOpeningSlot},
            {GameUI1.setListItemInfoName, GameUI1.voidTypeName, GameUI1.setListItemInfoSlot},
            {GameUI1.removeListItemName, GameUI1.voidTypeName, GameUI1.removeListItemSlot},
            {GameUI1.getListSelectedAreaTypeName, GameUI1.intType, GameUI1.getListSelectedAreaTypeSlot},
            {GameUI1.setListGroupColorsName, GameUI1.voidTypeName, GameUI1.setListGroupColorsSlot},
            {GameUI1.setListGroupEnvName, GameUI1.voidTypeName, GameUI1.setListGroupEnvSlot},
            {GameUI1.addListName, GameUI1.voidTypeName, GameUI1.addListSlot},
            {GameUI1.setListSizeName, GameUI1.voidTypeName, GameUI1.setListSizeSlot},
            {GameUI1.hideListGroupName, GameUI1.voidTypeName, GameUI1.hideListGroupSlot},
            {GameUI1.getDialogYName, GameUI1.intType, GameUI1.getDialogYSlot},
            {GameUI1.getDialogScrollPrecentName, GameUI1.intType, GameUI1.getDialogScrollPrecentSlot},
            {GameUI1.getListSelectedItemIDName, GameUI1.stringTypeName, GameUI1.getListSelectedItemIDSlot},
            {GameUI1.showListGroupName, GameUI1.voidTypeName, GameUI1.showListGroupSlot},
            {GameUI1.createListGroupName, GameUI1.intType, GameUI1.createListGroupSlot},
            {GameUI1.getListGroupTBXName, GameUI1.intType, GameUI1.getListGroupTBXSlot},
            {GameUI1.getListGroupTBWName, GameUI1.intType, GameUI1.getListGroupTBWSlot},
            {GameUI1.getListGroupTBItemWidthName, GameUI1.intType, GameUI1.getListGroupTBItemWidthSlot},
            {GameUI1.getListGroupTBItemStateName, GameUI1.intType, GameUI1.getListGroupTBItemStateSlot},
            {GameUI1.getListGroupTAExistsLName, GameUI1.intType, GameUI1.getListGroupTAExistsLSlot},
            {GameUI1.getListGroupTAExistsRName, GameUI1.intType, GameUI1.getListGroupTAExistsRSlot},
            {GameUI1.getListGroupTBYName, GameUI1.intType, GameUI1.getListGroupTBYSlot},
            {GameUI1.getListGroupTBHName, GameUI1.intType, GameUI1.getListGroupTBHSlot},
            {GameUI1.getListGroupXName, GameUI1.intType, GameUI1.getListGroupXSlot},
            {GameUI1.getListGroupYName, GameUI1.intType, GameUI1.getListGroupYSlot},
            {GameUI1.getListGroupWidthName, GameUI1.intType, GameUI1.getListGroupWidthSlot},
            {GameUI1.getListGroupHeightName, GameUI1.intType, GameUI1.getListGroupHeightSlot},
            {GameUI1.getListXName, GameUI1.intType, GameUI1.getListXSlot},
            {GameUI1.getListYName, GameUI1.intType, GameUI1.getListYSlot},
            {GameUI1.getListWidthName, GameUI1.intType, GameUI1.getListWidthSlot},
            {GameUI1.getListHeightName, GameUI1.intType, GameUI1.getListHeightSlot},
            {GameUI1.getDialogWidthName, GameUI1.intType, GameUI1.getDialogWidthSlot},
            {GameUI1.getListGroupTitleHeightName, GameUI1.intType, GameUI1.getListGroupTitleHeightSlot},
            {GameUI1.getListTitleHeightName, GameUI1.intType, GameUI1.getListTitleHeightSlot},
            {GameUI1.getDialogTitleAreaHeightName, GameUI1.intType, GameUI1.getDialogTitleAreaHeightSlot},
            {GameUI1.getListItemVisibleCountName, GameUI1.intType, GameUI1.getListItemVisibleCountSlot},
            {GameUI1.getListItemVisibleYName, GameUI1.intType, GameUI1.getListItemVisibleYSlot},
            {GameUI1.getListItemVisibleHeightName, GameUI1.intType, GameUI1.getListItemVisibleHeightSlot},
            {GameUI1.getListItemVisibleWidthName, GameUI1.intType, GameUI1.getListItemVisibleWidthSlot},
            {GameUI1.getDialogButtonSelectedName, GameUI1.intType, GameUI1.getDialogButtonSelectedSlot},
            {GameUI1.getDialogButtonCountName, GameUI1.intType, GameUI1.getDialogButtonCountSlot},
            {GameUI1.getDialogButtonXName, GameUI1.intType, GameUI1.getDialogButtonXSlot},
            {GameUI1.getDialogButtonWidthName, GameUI1.intType, GameUI1.getDialogButtonWidthSlot},
            {GameUI1.getDialogButtonHeightName, GameUI1.intType, GameUI1.getDialogButtonHeightSlot},
            {GameUI1.getDialogButtonYName, GameUI1.intType, GameUI1.getDialogButtonYSlot},
            {GameUI1.activeListName, GameUI1.voidTypeName, GameUI1.activeListSlot},
            {GameUI1.getIsListActivedName, GameUI1.intType, GameUI1.getIsListActivedSlot},
            {GameUI1.deactiveListName, GameUI1.voidTypeName, GameUI1.deactiveListSlot},
            {GameUI1.insertListItemName, GameUI1.voidTypeName, GameUI1.insertListItemSlot},
            {GameUI1.getDialogTypeName, GameUI1.intType, GameUI1.getDialogTypeSlot},
            {GameUI1.getListItemCountName, GameUI1.intType, GameUI1.getListItemCountSlot},
            {GameUI1.getDialogButtonTypeName, GameUI1.voidTypeName, GameUI1.getDialogButtonTypeSlot},
            {GameUI1.getDialogXName, GameUI1.intType, GameUI1.getDialogXSlot},
            {GameUI1.getListRIDName, GameUI1.intType, GameUI1.getListRIDSlot},
            {GameUI1.getListSelectedItemCommandName, GameUI1.stringTypeName, GameUI1.getListSelectedItemCommandSlot}
    };

    /**
     * Each constructor call creates new lists, so these are never shared between instances and are
     * all non-null once construction finishes.
     */
    private ObjectList cachedLayouts;
    private ObjectList intBlocks;
    private ObjectList boxes;
    private ObjectList activeRows;
    private ObjectList blockList;
    private ObjectList activeIndices;

    public GameUI1() {
        // The super constructor receives the shared static table and runs before any assignment
        // below. During that call the six lists of this class are still null.
        super(emptyRows, methodTable);
        cachedLayouts = new ObjectList();
        intBlocks = new ObjectList();
        boxes = new ObjectList();
        activeRows = new ObjectList();
        blockList = new ObjectList();
        activeIndices = new ObjectList();
        // Shift binds looser than addition, so this is (base + 1) << 1, twice the incremented
        // base. For example, a base of 7 gives 16. GlobalState.version must be a valid index into
        // glyphBases, or construction throws ArrayIndexOutOfBoundsException.
        scrollStep = UiResources.glyphBases[GlobalState.version] + 1 << 1;
        alignment = 32;
        itemColor = 0;
        listWidth = 16777215;
        focusColor = 15658734;
        targetHeight = 255;
        borderColor = 16711680;
        focusId = 16777215;
        focusHeight = -1;
        focusWidth = -1;
        focusX = 8947848;
        focusY = 0;
    }

}
