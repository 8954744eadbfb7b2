package dalroria;
import unnamed.ScriptObject;

/**
 * First part of the class that implements the GameUI script object.<br>
 * The GameUI object manages the current dialogs, lists,
 * list items, list groups, list item links and so on.
 */
public class GameUI1
    extends ScriptObject
{
    /**
     * Fields with an initializer start from these values on every new instance, and each instance
     * holds its own copy, unlike the static tables further down. As percentages, 80 of a 240-pixel
     * side gives 192.
     */
    private int widthPercent = 80;
    
    private int heightPercent = 80;
    
    private int pendingScroll = 0;
    
    private int scrollStep = 20;
    
    /**
     * Every field from here that has no initializer starts at 0, the Java default for int, so
     * these positions, sizes, colors and ids read 0 until first set.
     */
    private int x;
    
    private int y;
    
    private int width;
    
    private int height;
    
    private int dialogWidth;
    
    private int backColor;
    
    private int alignment;
    
    private int leftPadding;
    
    private int itemCount;
    
    private int groupCount;
    
    private int rightIconOffset;
    
    private int itemType;
    
    private int currentId;
    
    private int itemColor;
    
    private int listWidth;
    
    private int itemHeight;
    
    private int focusColor;
    
    private int targetHeight;
    
    /**
     * Apart from widthPercent, heightPercent and scrollStep, these four are the only fields with
     * nonzero starting values (2, 5, 2 and 16); the rest begin at 0.
     */
    private int margin2 = 2;
    
    private int borderStyle;
    
    private int focusId;
    
    private int margin = 5;
    
    private int defaultItemIndex = 2;
    
    private int defaultPadding = 16;
    
    private int focusHeight;
    
    private int focusWidth;
    
    private int focusX;
    
    private int focusY;
    
    private int cursorX;
    
    /**
     * Type names, stored in the same char-array form as the method names that follow. The tables
     * are static and final, so all instances share one set and the references cannot be replaced.
     * Their contents can still be written through the reference, and such a write would be seen by
     * every instance.
     */
    private static final char[] intType =
        new char[] {'i','n','t'};
    
    private static final char[] voidTypeName =
        new char[] {'v','o','i','d'};
    
    private static final char[] stringTypeName =
        new char[] {'S','t','r','i','n','g'};
    
    /**
     * A zero-length array has no elements that could be changed, so one static instance can be
     * reused freely. The field is not final, though, so the reference itself can still be
     * reassigned.
     */
    private static Object[][] emptyRows = new Object[0][];
    
    /**
     * Each name is spelled out letter by letter with no separator or terminator, so the array
     * length equals the name length: 16 for isDialogOpenning. Letters are kept exactly as shown;
     * changing any one of them gives a different name.
     */
    private static final char[] isDialogOpeningMethod =
        new char[] {'i','s','D','i','a','l','o','g','O','p','e','n','n','i','n','g'};
    
    private static final char[] getDialogHeightMethod =
        new char[] {'g','e','t','D','i','a','l','o','g','H','e','i','g','h','t'};
    
    private static final char[] getDialogTextAreaTopMethod =
        new char[]  {'g','e','t','D','i','a','l','o','g','T','e','x','t','A','r','e','a','T','o','p'};
    
    private static final char[] getDialogImageAreaTopMethod =
        new char[]  {'g','e','t','D','i','a','l','o','g','I','m','a','g','e','A','r','e','a','T','o','p'};
    
    private static final char[] getDialogCommandAreaTopMethod =
        new char[] {'g','e','t','D','i','a','l','o','g','C','o','m','m','a','n','d','A','r','e','a','T','o','p'};
    
    private static final char[] createDialogMethod =
        new char[] {'c','r','e','a','t','e','D','i','a','l','o','g'};
    
    private static final char[] showDialogMethod
        = new char[] {'s','h','o','w','D','i','a','l','o','g'};
    
    private static final char[] setDialogEnvMethod =
        new char[] {'s','e','t','D','i','a','l','o','g','E','n','v'};
    
    private static final char[] setListColorsMethod =
        new char[] {'s','e','t','L','i','s','t','C','o','l','o','r','s'};
    
    private static final char[] setListEnvMethod =
        new char[] {'s','e','t','L','i','s','t','E','n','v'};
    
    private static final char[] createListMethod =
        new char[] {'c','r','e','a','t','e','L','i','s','t'};
    
    private static final char[] addListItemMethod =
        new char[] {'a','d','d','L','i','s','t','I','t','e','m'};
    
    private static final char[] setListCommandMethod =
        new char[] {'s','e','t','L','i','s','t','C','o','m','m','a','n','d'};
    
    private static final char[] addListLinkMethod =
        new char[] {'a','d','d','L','i','s','t','L','i','n','k'};
    
    private static final char[] hideListMethod =
        new char[] {'h','i','d','e','L','i','s','t'};
    
    private static final char[] showListMethod =
        new char[] {'s','h','o','w','L','i','s','t'};
    
    private static final char[] getListSelectedItemTypeMethod =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','I','t','e','m','T','y','p','e'};
    
    private static final char[] getListSelectedAreaXMethod =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','A','r','e','a','X'};
    
    private static final char[] getListSelectedAreaYMethod =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','A','r','e','a','Y'};
    
    private static final char[] getListSelectedAreaWidthMethod =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','A','r','e','a','W','i','d','t','h'};
    
    private static final char[] getListSelectedAreaHeightMethod =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','A','r','e','a','H','e','i','g','h','t'};
    
    private static final char[] getListScrollAreaYMethod =
        new char[] {'g','e','t','L','i','s','t','S','c','r','o','l','l','A','r','e','a','Y'};
    
    private static final char[] getListScrollAreaHeightMethod =
        new char[] {'g','e','t','L','i','s','t','S','c','r','o','l','l','A','r','e','a','H','e','i','g','h','t'};
    
    private static final char[] getListScrollPercentMethod =
        new char[] {'g','e','t','L','i','s','t','S','c','r','o','l','l','P','e','r','c','e','n','t'};
    
    private static final char[] getListIDMethod =
        new char[] {'g','e','t','L','i','s','t','I','D'};
    
    private static final char[] isListOpeningName =
        new char[] {'i','s','L','i','s','t','O','p','e','n','n','i','n','g'};
    
    private static final char[] setListItemInfoName =
        new char[] {'s','e','t','L','i','s','t','I','t','e','m','I','n','f','o'};
    
    private static final char[] removeListItemName =
        new char[] {'r','e','m','o','v','e','L','i','s','t','I','t','e','m'};
    
    private static final char[] getListSelectedAreaTypeName =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','A','r','e','a','T','y','p','e'};
    
    private static final char[] setListGroupColorsName =
        new char[] {'s','e','t','L','i','s','t','G','r','o','u','p','C','o','l','o','r','s'};
    
    private static final char[] setListGroupEnvName =
        new char[] {'s','e','t','L','i','s','t','G','r','o','u','p','E','n','v'};
    
    private static final char[] addListName =
        new char[] {'a','d','d','L','i','s','t'};
    
    private static final char[] setListSizeName =
        new char[] {'s','e','t','L','i','s','t','S','i','z','e'};
    
    
    private static final char[] hideListGroupName =
        new char[] {'h','i','d','e','L','i','s','t','G','r','o','u','p'};
    
    private static final char[] getDialogYName =
        new char[] {'g','e','t','D','i','a','l','o','g','Y'};
    
    private static final char[] getDialogScrollPrecentName =
        new char[] {'g','e','t','D','i','a','l','o','g','S','c','r','o','l','l','P','r','e','c','e','n','t'};
    
    private static final char[] getListSelectedItemIDName =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','I','t','e','m','I','D'};
    
    private static final char[] showListGroupName =
        new char[] {'s','h','o','w','L','i','s','t','G','r','o','u','p'};
    
    private static final char[] createListGroupName =
        new char[] {'c','r','e','a','t','e','L','i','s','t','G','r','o','u','p'};
    
    private static final char[] getListGroupTBXName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','B','X'};
    
    private static final char[] getListGroupShowedTBCName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','S','h','o','w','e','d','T','B','C'};
    
    private static final char[] getListGroupTBItemWidthName  =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','B','I','t','e','m','W','i','d','t','h'};
    
    private static final char[] getListGroupTBItemStateName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','B','I','t','e','m','S','t','a','t','e'};
    
    private static final char[] getListGroupTAExistsLName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','A','E','x','i','s','t','s','L'};
    
    private static final char[] getListGroupTAExistsRName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','A','E','x','i','s','t','s','R'};
    
    private static final char[] getListGroupTBYName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','B','Y'};
    
    private static final char[] getListGroupTBHName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','B','H'};
    
    private static final char[] getListGroupXName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','X'};
    
    private static final char[] getListGroupYName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','Y'};
    
    private static final char[] getListGroupWidthName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','W','i','d','t','h'};
    
    private static final char[] getListGroupHeightName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','H','e','i','g','h','t'};
    
    private static final char[] getListXName =
        new char[] {'g','e','t','L','i','s','t','X'};
    
    private static final char[] getListYName =
        new char[] {'g','e','t','L','i','s','t','Y'};
    
    private static final char[] getListWidthName =
        new char[] {'g','e','t','L','i','s','t','W','i','d','t','h'};
    
    private static final char[] getListHeightName =
        new char[] {'g','e','t','L','i','s','t','H','e','i','g','h','t'};
    
    private static final char[] getDialogWidthName =
        new char[] {'g','e','t','D','i','a','l','o','g','W','i','d','t','h'};
    
    private static final char[] getListGroupTitleHeightName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','i','t','l','e','H','e','i','g','h','t'};
    
    private static final char[] getListTitleHeightName =
        new char[] {'g','e','t','L','i','s','t','T','i','t','l','e','H','e','i','g','h','t'};
    
    private static final char[] getDialogTitleAreaHeightName =
        new char[] {'g','e','t','D','i','a','l','o','g','T','i','t','l','e','A','r','e','a','H','e','i','g','h','t'};
    
    private static final char[] getListItemVisibleCountName =
        new char[] {'g','e','t','L','i','s','t','I','t','e','m','V','i','s','i','b','l','e','C','o','u','n','t'};
    
    private static final char[] getListItemVisibleYName =
        new char[] {'g','e','t','L','i','s','t','I','t','e','m','V','i','s','i','b','l','e','Y'};
    
    private static final char[] getListItemVisibleHeightName =
        new char[] {'g','e','t','L','i','s','t','I','t','e','m','V','i','s','i','b','l','e','H','e','i','g','h','t'};
    
    private static final char[] getListItemVisibleWidthName =
        new char[] {'g','e','t','L','i','s','t','I','t','e','m','V','i','s','i','b','l','e','W','i','d','t','h'};
    
    private static final char[] getDialogButtonSelectedName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','S','e','l','e','c','t','e','d'};
    
    private static final char[] getDialogButtonCountName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','C','o','u','n','t'};
    
    private static final char[] getDialogButtonXName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','X'};
    
    private static final char[] getDialogButtonWidthName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','W','i','d','t','h'};
    
    private static final char[] getDialogButtonHeightName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','H','e','i','g','h','t'};
    
    private static final char[] getDialogButtonYName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','Y'};
    
    private static final char[] activeListName =
        new char[] {'a','c','t','i','v','e','L','i','s','t'};
    
    private static final char[] getIsListActivedName =
        new char[] {'g','e','t','I','s','L','i','s','t','A','c','t','i','v','e','d'};
    
    private static final char[] deactiveListName =
        new char[] {'d','e','a','c','t','i','v','e','L','i','s','t'};
    
    private static final char[] insertListItemName =
        new char[] {'i','n','s','e','r','t','L','i','s','t','I','t','e','m'};
    
    private static final char[] getDialogTypeName =
        new char[] {'g','e','t','D','i','a','l','o','g','T','y','p','e'};
    
    private static final char[] getListItemCountName =
        new char[] {'g','e','t','L','i','s','t','I','t','e','m','C','o','u','n','t'};
    
    private static final char[] getDialogButtonTypeName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','T','y','p','e'};
    
    private static final char[] getDialogXName =
        new char[] {'g','e','t','D','i','a','l','o','g','X'};
    
    private static final char[] getListRIDName =
        new char[] {'g','e','t','L','i','s','t','R','I','D'};
    
    private static final char[] getListSelectedItemCommandName =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','I','t','e','m','C','o','m','m','a','n','d'};
    
    /**
     * Slot values run 0 through 78 with no gaps or repeats, 79 in all, which matches the number of
     * method-name arrays above. Adding or removing either kind keeps the two counts equal only if
     * the other is changed as well. Only slot 0 carries a method's name; the rest are known by
     * number. Each slot is a static one-element array and is not final, so both its element and
     * the reference can be changed, and the change is seen by every instance.
     */
    private static int[] isDialogOpeningSlot = {0};
    private static int[] methodSlot1 = {1};
    private static int[] methodSlot2 = {2};
    private static int[] methodSlot3 = {3};
    private static int[] methodSlot4 = {4};
    private static int[] methodSlot5 = {5};
    private static int[] methodSlot6 = {6};
    private static int[] methodSlot7 = {7};
    private static int[] methodSlot8 = {8};
    private static int[] methodSlot9 = {9};
    private static int[] methodSlot10 = {10};
    private static int[] methodSlot11 = {11};
    private static int[] methodSlot12 = {12};
    private static int[] methodSlot13 = {13};
    private static int[] methodSlot14 = {14};
    private static int[] methodSlot15 = {15};
    private static int[] methodSlot16 = {16};
    private static int[] methodSlot17 = {17};
    private static int[] methodSlot18 = {18};
    private static int[] methodSlot19 = {19};
    private static int[] methodSlot20 = {20};
    private static int[] methodSlot21 = {21};
    private static int[] methodSlot22 = {22};
    private static int[] methodSlot23 = {23};
    private static int[] methodSlot24 = {24};
    private static int[] methodSlot25 = {25};
    private static int[] methodSlot26 = {26};
    private static int[] methodSlot27 = {27};
    private static int[] methodSlot28 = {28};
    private static int[] methodSlot29 = {29};
    private static int[] methodSlot30 = {30};
    private static int[] methodSlot31 = {31};
    private static int[] methodSlot32 = {32};
    private static int[] methodSlot33 = {33};
    private static int[] methodSlot34 = {34};
    private static int[] methodSlot35 = {35};
    private static int[] methodSlot36 = {36};
    private static int[] methodSlot37 = {37};
    private static int[] methodSlot38 = {38};
    private static int[] methodSlot39 = {39};
    private static int[] methodSlot40 = {40};
    private static int[] methodSlot41 = {41};
    private static int[] methodSlot42 = {42};
    private static int[] methodSlot43 = {43};
    private static int[] methodSlot44 = {44};
    private static int[] methodSlot45 = {45};
    private static int[] methodSlot46 = {46};
    private static int[] methodSlot47 = {47};
    private static int[] methodSlot48 = {48};
    private static int[] methodSlot49 = {49};
    private static int[] methodSlot50 = {50};
    private static int[] methodSlot51 = {51};
    private static int[] methodSlot52 = {52};
    private static int[] methodSlot53 = {53};
    private static int[] methodSlot54 = {54};
    private static int[] methodSlot55 = {55};
    private static int[] methodSlot56 = {56};
    private static int[] methodSlot57 = {57};
    private static int[] methodSlot58 = {58};
    private static int[] methodSlot59 = {59};
    private static int[] methodSlot60 = {60};
    private static int[] methodSlot61 = {61};
    private static int[] methodSlot62 = {62};
    private static int[] methodSlot63 = {63};
    private static int[] methodSlot64 = {64};
    private static int[] methodSlot65 = {65};
    private static int[] methodSlot66 = {66};
    private static int[] methodSlot67 = {67};
    private static int[] methodSlot68 = {68};
    private static int[] methodSlot69 = {69};
    private static int[] methodSlot70 = {70};
    private static int[] methodSlot71 = {71};
    private static int[] methodSlot72 = {72};
    private static int[] methodSlot73 = {73};
    private static int[] methodSlot74 = {74};
    private static int[] methodSlot75 = {75};
    private static int[] methodSlot76 = {76};
    private static int[] methodSlot77 = {77};
    private static int[] methodSlot78 = {78};
    
}
