/*
 * Keeps the dialogs, row lists and tabbed menus that scripts define, draws them and routes keys to
 * them. The method table gives each name a slot number matching a case of call. Each case reads
 * its arguments from the engine frame and returns an int; for strings it sets stringResult and
 * returns Integer.MIN_VALUE. Definitions sit in cachedLayouts, boxes and blockList, while
 * intBlocks, activeRows and activeIndices hold int[] records, by index, for those on screen. Key
 * handlers try dialogs first, then lists, then menus, using each list's last record. drawItem with
 * a null board only recomputes a list's layout and hit data.
 */
package dalroria;

import unnamed.GameCanvas2;
import unnamed.GameSession;
import unnamed.GlobalState;
import unnamed.ObjectList;
import unnamed.ParseContext;
import unnamed.ScreenBridge;
import unnamed.ScriptObject;
import unnamed.TextBuffer;
import unnamed.TextUtil;
import unnamed.UiResources;

/**
 * First part of the class that implements the GameUI script object.<br>
 * The GameUI object manages the current dialogs, lists,
 * list items, list groups, list item links and so on.
 * 游戏UI元素管理类。
 * 负责对话框、列表和菜单等UI元素的存储与布局，并向脚本提供查询与设置接口。
 */
public class GameUI1
    extends ScriptObject
{
    // Fields
    // Layout constants
    private int widthPercent = 80; // 对话框宽度占屏幕宽度的百分比
    
    /**
     * Share of the board height a dialog may take, set by case 7. It also sets the gap kept
     * between a dialog's bottom and the board's bottom: 10% up to 80, otherwise half of what is
     * left, so 90 gives a 5% gap.
     */
    private int heightPercent = 80; // 对话框高度占屏幕高度的百分比
    
    /**
     * Scroll distance still owed to the top dialog. handleKey sets it and applies a quarter at
     * once; each paint of the dialog applies a quarter of the rest, at least one pixel, until 0. A
     * step of 20 moves 5 at once, then 3, 3, 2 and single pixels.
     */
    private int pendingScroll = 0;
    
    /**
     * Pixels one dialog scroll key moves. The constructor replaces the 20 with two font lines,
     * twice the glyph base plus one.
     */
    private int scrollStep = 20;
    
    private int x;
    
    private int y;
    
    private int width;
    
    private int height;
    
    private int dialogWidth;
    
    /**
     * Colour set before the dialog caption is drawn; third int of case 7.
     */
    private int backColor;
    
    /**
     * Caption placement in paint: 64 draws it leftPadding from the left edge, 16 draws it
     * itemCount from the right edge, any other value centres it between the two insets.
     */
    private int alignment;
    
    /**
     * Left inset of a dialog caption, seventh int of the ten-int form of case 7; it also shifts
     * the centred caption right by half its value.
     */
    private int leftPadding;
    
    /**
     * Right inset of a dialog caption, eighth int of the ten-int form of case 7; paint uses it for
     * right-aligned and centred captions.
     */
    private int itemCount;
    
    /**
     * From the ninth int of case 7; paint and case 65 put the left button this far from the
     * dialog's left edge when a right button also exists.
     */
    private int groupCount; // 左侧按钮边距
    
    /**
     * From the tenth int of case 7; paint and case 65 anchor the right button at the dialog's
     * right edge minus this.
     */
    private int rightIconOffset; // 右侧按钮边距
    
    private int itemType;
    
    private int currentId;
    
    /**
     * Colour of a list's title text; case 8 slot 0.
     */
    private int itemColor;
    
    /**
     * Colour of unselected row text and of text paging labels; case 8 slot 1.
     */
    private int listWidth;
    
    /**
     * Colour of the selected row's text and of the underline under a selected text paging label,
     * used only while the list is active; case 8 slot 2.
     */
    private int itemHeight;
    
    // -1 means no highlight background
    private int focusColor;
    
    /**
     * Colour of text link entries below a list; case 8 slot 4.
     */
    private int targetHeight;
    
    /**
     * Used for the selected link while the list is active: the text colour of a text link, or the
     * outline of an image link that has no selected image. Case 8 slot 5.
     */
    private int borderColor;
    
    // 1 draws the background and the frame around the list
    private int showFrame;
    
    /**
     * Nonzero draws the list title this many pixels above the header's bottom with anchor 33; zero
     * centres it with anchor 34. Case 9 slot 1.
     */
    private int titleBottomMargin;
    
    private int rowCount;
    
    /**
     * Extra pixels added to every row height by insertRow and layoutItem; the selection fill and
     * hit height take it off again, and separators start half of it above the next row. Case 9
     * slot 3.
     */
    private int buttonCount;
    
    /**
     * Gap between a list's content area and the first paging label or link; addOrReplaceItem also
     * adds it to the initial footer height. Case 9 slot 4.
     */
    private int columnMargin;
    
    /**
     * Gap between a left-side row image and the row text. Case 9 slot 5.
     */
    private int imageTextGap;
    
    /**
     * Distance from the inner right edge to the anchor of a row image drawn at the right (style
     * flag 0x10). Case 9 slot 6.
     */
    private int rightImageInset;
    
    /**
     * Horizontal inner margin of a list: wrapped row text gets the list width less twice this,
     * less the row image width.
     */
    private int margin2 = 2;
    
    /**
     * Case 30 slot 0; 1 makes paint fill a menu's body, header and tab strip and draw its frame
     * and header line.
     */
    private int borderStyle;
    
    /**
     * Colour of a menu's title text; case 29 slot 0.
     */
    private int focusId;
    
    /**
     * margin, defaultItemIndex and defaultPadding keep these defaults until case 30 is called
     * with exactly six ints.
     */
    private int margin = 5; // 菜单内边距
    
    /**
     * Added to each menu tab's text width to give the tab width; the text starts half of it into
     * the tab, and case 41 adds it as well.
     */
    private int defaultItemIndex = 2; // 菜单项间距
    
    /**
     * Space kept at the left of the tab strip while tabs are hidden to the left, and at the right
     * while more tabs follow; case 39 adds it to x.
     */
    private int defaultPadding = 16; // 菜单滚动箭头宽度
    
    /**
     * Fill colour behind the selected menu tab; -1 draws no fill. Case 29 slot 4.
     */
    private int focusHeight;
    
    /**
     * Fill colour behind the other tabs; -1 draws no fill. Case 29 slot 3.
     */
    private int focusWidth;
    
    /**
     * Text colour of unselected menu tabs; case 29 slot 1.
     */
    private int focusX;
    
    /**
     * Text colour of the selected menu tab; case 29 slot 2.
     */
    private int focusY;
    
    /**
     * Nonzero draws the menu title this many pixels above the header's bottom with anchor 33; zero
     * centres it. Case 30 slot 1.
     */
    private int cursorX;
    
    /**
     * Type names, stored in the same char-array form as the method names that follow. The tables
     * are static and final, so all instances share one set and the references cannot be replaced.
     * Their contents can still be written through the reference, and such a write would be seen by
     * every instance.
     * Type names for the second column of each method table row. Like every array the table names,
     * these are declared above the table. Static fields are set in textual order, and a qualified
     * reference such as GameUI1.intType to a field declared further down compiles but reads null
     * at that point.
     */
    // 常用类型名的字符数组常量，用于字符串比较
    private static final char[] intType =
        new char[] {'i','n','t'};
    
    private static final char[] voidTypeName =
        new char[] {'v','o','i','d'};
    
    private static final char[] stringTypeName =
        new char[] {'S','t','r','i','n','g'};
    
    /**
     * Passed as the first argument of the ScriptObject constructor together with methodTable; one
     * zero-length array shared by all instances.
     */
    private static Object[][] emptyRows = new Object[0][]; // 空的布局数组作为默认值
    
    private static int[] defaultFlags = {1};
    
    /**
     * Each name is spelled out letter by letter with no separator or terminator, so the array
     * length equals the name length: 16 for isDialogOpenning. Letters are kept exactly as shown;
     * changing any one of them gives a different name.
     * Method names are stored as char arrays and registered verbatim. The text in the array, not
     * the Java field name, is what the table carries.
     */
    private static final char[] isDialogOpeningMethod =
        new char[] {'i','s','D','i','a','l','o','g','O','p','e','n','n','i','n','g'};
    
    /**
     * Row with slot 1, returning int: case 1 sums caption, body, footer-image and button-row
     * heights of the dialog whose index is the one int.
     */
    private static final char[] getDialogHeightMethod =
        new char[] {'g','e','t','D','i','a','l','o','g','H','e','i','g','h','t'};
    
    /**
     * Slot 2, int: case 2 gives the screen y where a dialog's body text area starts.
     */
    private static final char[] getDialogTextAreaTopMethod =
        new char[]  {'g','e','t','D','i','a','l','o','g','T','e','x','t','A','r','e','a','T','o','p'};
    
    /**
     * Slot 3, int: case 3 gives the y of the footer image row, just below the body.
     */
    private static final char[] getDialogImageAreaTopMethod =
        new char[]  {'g','e','t','D','i','a','l','o','g','I','m','a','g','e','A','r','e','a','T','o','p'};
    
    /**
     * Slot 4, int: case 4 gives the y of the button row through computeRemainingHeight.
     */
    private static final char[] getDialogCommandAreaTopMethod =
        new char[] {'g','e','t','D','i','a','l','o','g','C','o','m','m','a','n','d','A','r','e','a','T','o','p'};
    
    /**
     * Slot 5, void: case 5 builds a dialog definition from four ints, seven or five strings and
     * one or three objects.
     */
    private static final char[] createDialogMethod =
        new char[] {'c','r','e','a','t','e','D','i','a','l','o','g'};
    
    /**
     * Slot 6, void: case 6 shows a created dialog by name unless it is already showing.
     */
    private static final char[] showDialogMethod
        = new char[] {'s','h','o','w','D','i','a','l','o','g'};
    
    /**
     * Slot 7, void: case 7 sets dialog size percentages, caption colour, caption alignment and
     * button offsets.
     */
    private static final char[] setDialogEnvMethod =
        new char[] {'s','e','t','D','i','a','l','o','g','E','n','v'};
    
    /**
     * Slot 8, void: case 8 sets the six list colours.
     */
    private static final char[] setListColorsMethod =
        new char[] {'s','e','t','L','i','s','t','C','o','l','o','r','s'};
    
    /**
     * Slot 9, void: case 9 sets list frame, title margin and spacing values from seven ints.
     */
    private static final char[] setListEnvMethod =
        new char[] {'s','e','t','L','i','s','t','E','n','v'};
    
    /**
     * Slot 10, int: case 10 creates or replaces a list and returns its index in boxes.
     */
    private static final char[] createListMethod =
        new char[] {'c','r','e','a','t','e','L','i','s','t'};
    
    /**
     * Slot 11, void: case 11 appends a row to the list given by index.
     */
    private static final char[] addListItemMethod =
        new char[] {'a','d','d','L','i','s','t','I','t','e','m'};
    
    /**
     * Slot 12, void: case 12 swaps a list's default paging labels for given images or texts, once
     * per list.
     */
    private static final char[] setListCommandMethod =
        new char[] {'s','e','t','L','i','s','t','C','o','m','m','a','n','d'};
    
    /**
     * Slot 13, void: case 13 adds a link entry below a list's paging labels.
     */
    private static final char[] addListLinkMethod =
        new char[] {'a','d','d','L','i','s','t','L','i','n','k'};
    
    /**
     * Slot 14, void: case 14 takes a named list off screen unless it belongs to a menu.
     */
    private static final char[] hideListMethod =
        new char[] {'h','i','d','e','L','i','s','t'};
    
    /**
     * Slot 15, int: case 15 shows a named list at an x and y and returns its index, -1 when
     * refused.
     */
    private static final char[] showListMethod =
        new char[] {'s','h','o','w','L','i','s','t'};
    
    /**
     * Slot 16, int: slots 16 to 23 and 28 read the hit data kept in slot 9 of a shown list; this
     * one returns hit slot 4.
     */
    private static final char[] getListSelectedItemTypeMethod =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','I','t','e','m','T','y','p','e'};
    
    /**
     * Slot 17, int: x of the selected area, hit slot 0.
     */
    private static final char[] getListSelectedAreaXMethod =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','A','r','e','a','X'};
    
    /**
     * Slot 18, int: y of the selected area, hit slot 1.
     */
    private static final char[] getListSelectedAreaYMethod =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','A','r','e','a','Y'};
    
    /**
     * Slot 19, int: width of the selected area, hit slot 2.
     */
    private static final char[] getListSelectedAreaWidthMethod =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','A','r','e','a','W','i','d','t','h'};
    
    /**
     * Slot 20, int: height of the selected area, hit slot 3.
     */
    private static final char[] getListSelectedAreaHeightMethod =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','A','r','e','a','H','e','i','g','h','t'};
    
    /**
     * Slot 21, int: top of the list's content area, hit slot 5.
     */
    private static final char[] getListScrollAreaYMethod =
        new char[] {'g','e','t','L','i','s','t','S','c','r','o','l','l','A','r','e','a','Y'};
    
    /**
     * Slot 22, int: content area height, hit slot 6.
     */
    private static final char[] getListScrollAreaHeightMethod =
        new char[] {'g','e','t','L','i','s','t','S','c','r','o','l','l','A','r','e','a','H','e','i','g','h','t'};
    
    /**
     * Slot 23, int: selected position as a percentage of the rows on the page, hit slot 7.
     */
    private static final char[] getListScrollPercentMethod =
        new char[] {'g','e','t','L','i','s','t','S','c','r','o','l','l','P','e','r','c','e','n','t'};
    
    /**
     * Slot 24, String: the list's stored name, or the empty array for an index out of range.
     */
    private static final char[] getListIDMethod =
        new char[] {'g','e','t','L','i','s','t','I','D'};
    
    /**
     * Slot 25, int: 1 while the list, named by string, string object or index, has a screen
     * record.
     */
    private static final char[] isListOpeningName =
        new char[] {'i','s','L','i','s','t','O','p','e','n','n','i','n','g'};
    
    /**
     * Slot 26, void: gives new text or a new image to the rows found by key.
     */
    private static final char[] setListItemInfoName =
        new char[] {'s','e','t','L','i','s','t','I','t','e','m','I','n','f','o'};
    
    /**
     * Slot 27, void: deletes rows found by key and frees their data.
     */
    private static final char[] removeListItemName =
        new char[] {'r','e','m','o','v','e','L','i','s','t','I','t','e','m'};
    
    /**
     * Slot 28, int: kind of the selected area, hit slot 8: 0 row, 1 paging label, 2 link.
     */
    private static final char[] getListSelectedAreaTypeName =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','A','r','e','a','T','y','p','e'};
    
    /**
     * Slot 29, void: case 29 sets the five menu colours.
     */
    private static final char[] setListGroupColorsName =
        new char[] {'s','e','t','L','i','s','t','G','r','o','u','p','C','o','l','o','r','s'};
    
    /**
     * Slot 30, void: case 30 sets menu frame style, title offset, margin, tab spacing and arrow
     * width.
     */
    private static final char[] setListGroupEnvName =
        new char[] {'s','e','t','L','i','s','t','G','r','o','u','p','E','n','v'};
    
    /**
     * Slot 31, void: case 31 puts a named list into the menu given by index.
     */
    private static final char[] addListName =
        new char[] {'a','d','d','L','i','s','t'};
    
    /**
     * Slot 32, void: case 32 resizes a named list.
     */
    private static final char[] setListSizeName =
        new char[] {'s','e','t','L','i','s','t','S','i','z','e'};
    
    
    /**
     * Slot 33, void: case 33 hides a menu and the list of its selected tab.
     */
    private static final char[] hideListGroupName =
        new char[] {'h','i','d','e','L','i','s','t','G','r','o','u','p'};
    
    /**
     * Slot 34, int: top y of a dialog, the text area top less the caption.
     */
    private static final char[] getDialogYName =
        new char[] {'g','e','t','D','i','a','l','o','g','Y'};
    
    /**
     * Slot 35, int: percentage of a showing dialog's text scrolled past.
     */
    private static final char[] getDialogScrollPrecentName =
        new char[] {'g','e','t','D','i','a','l','o','g','S','c','r','o','l','l','P','r','e','c','e','n','t'};
    
    /**
     * Slot 36, String: key of the row under the selection of a shown list.
     */
    private static final char[] getListSelectedItemIDName =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','I','t','e','m','I','D'};
    
    /**
     * Slot 37, void: shows a menu at x and y, or moves an already shown one to the end of
     * activeIndices.
     */
    private static final char[] showListGroupName =
        new char[] {'s','h','o','w','L','i','s','t','G','r','o','u','p'};
    
    /**
     * Slot 38, int: creates or replaces a menu and returns its index in blockList.
     */
    private static final char[] createListGroupName =
        new char[] {'c','r','e','a','t','e','L','i','s','t','G','r','o','u','p'};
    
    /**
     * Slot 39, int: x where the first visible tab starts.
     */
    private static final char[] getListGroupTBXName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','B','X'};
    
    /**
     * Slot 40, int: number of tabs that fitted in the last paint.
     */
    private static final char[] getListGroupShowedTBCName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','S','h','o','w','e','d','T','B','C'};
    
    /**
     * Slot 41, int: width of the selected tab.
     */
    private static final char[] getListGroupTBItemWidthName  =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','B','I','t','e','m','W','i','d','t','h'};
    
    /**
     * Slot 42, int: 1 if the tab at an offset from the first visible one is the selected tab.
     */
    private static final char[] getListGroupTBItemStateName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','B','I','t','e','m','S','t','a','t','e'};
    
    /**
     * Slot 43, int: 1 when tabs are hidden on the left.
     */
    private static final char[] getListGroupTAExistsLName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','A','E','x','i','s','t','s','L'};
    
    /**
     * Slot 44, int: 1 when tabs follow the last visible one.
     */
    private static final char[] getListGroupTAExistsRName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','A','E','x','i','s','t','s','R'};
    
    /**
     * Slot 45, int: y of the tab strip.
     */
    private static final char[] getListGroupTBYName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','B','Y'};
    
    /**
     * Slot 46, int: tab strip height.
     */
    private static final char[] getListGroupTBHName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','B','H'};
    
    /**
     * Slot 47, int: x of a shown menu.
     */
    private static final char[] getListGroupXName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','X'};
    
    /**
     * Slot 48, int: y of a shown menu.
     */
    private static final char[] getListGroupYName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','Y'};
    
    /**
     * Slot 49, int: width of a shown menu.
     */
    private static final char[] getListGroupWidthName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','W','i','d','t','h'};
    
    /**
     * Slot 50, int: height of a shown menu.
     */
    private static final char[] getListGroupHeightName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','H','e','i','g','h','t'};
    
    /**
     * Slot 51, int: left x of a shown list.
     */
    private static final char[] getListXName =
        new char[] {'g','e','t','L','i','s','t','X'};
    
    /**
     * Slot 52, int: top y of a shown list.
     */
    private static final char[] getListYName =
        new char[] {'g','e','t','L','i','s','t','Y'};
    
    /**
     * Slot 53, int: width of a shown list.
     */
    private static final char[] getListWidthName =
        new char[] {'g','e','t','L','i','s','t','W','i','d','t','h'};
    
    /**
     * Slot 54, int: height of a shown list.
     */
    private static final char[] getListHeightName =
        new char[] {'g','e','t','L','i','s','t','H','e','i','g','h','t'};
    
    /**
     * Slot 55, int: dialog width from the board width and widthPercent.
     */
    private static final char[] getDialogWidthName =
        new char[] {'g','e','t','D','i','a','l','o','g','W','i','d','t','h'};
    
    /**
     * Slot 56, int: header height of a shown menu.
     */
    private static final char[] getListGroupTitleHeightName =
        new char[] {'g','e','t','L','i','s','t','G','r','o','u','p','T','i','t','l','e','H','e','i','g','h','t'};
    
    /**
     * Slot 57, int: title height of a shown list.
     */
    private static final char[] getListTitleHeightName =
        new char[] {'g','e','t','L','i','s','t','T','i','t','l','e','H','e','i','g','h','t'};
    
    /**
     * Slot 58, int: caption height of a showing dialog.
     */
    private static final char[] getDialogTitleAreaHeightName =
        new char[] {'g','e','t','D','i','a','l','o','g','T','i','t','l','e','A','r','e','a','H','e','i','g','h','t'};
    
    /**
     * Slot 59, int: number of rows reached in the last layout pass.
     */
    private static final char[] getListItemVisibleCountName =
        new char[] {'g','e','t','L','i','s','t','I','t','e','m','V','i','s','i','b','l','e','C','o','u','n','t'};
    
    /**
     * Slot 60, int: y of a visible row, read from the hit data.
     */
    private static final char[] getListItemVisibleYName =
        new char[] {'g','e','t','L','i','s','t','I','t','e','m','V','i','s','i','b','l','e','Y'};
    
    /**
     * Slot 61, int: a visible row's height less buttonCount.
     */
    private static final char[] getListItemVisibleHeightName =
        new char[] {'g','e','t','L','i','s','t','I','t','e','m','V','i','s','i','b','l','e','H','e','i','g','h','t'};
    
    /**
     * Slot 62, int: width of a visible row, which is the list width.
     */
    private static final char[] getListItemVisibleWidthName =
        new char[] {'g','e','t','L','i','s','t','I','t','e','m','V','i','s','i','b','l','e','W','i','d','t','h'};
    
    /**
     * Slot 63, int: selected dialog button, 0 left or 1 right.
     */
    private static final char[] getDialogButtonSelectedName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','S','e','l','e','c','t','e','d'};
    
    /**
     * Slot 64, int: number of dialog buttons, 1 or 2.
     */
    private static final char[] getDialogButtonCountName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','C','o','u','n','t'};
    
    /**
     * Slot 65, int: x of a dialog button.
     */
    private static final char[] getDialogButtonXName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','X'};
    
    /**
     * Slot 66, int: width of a dialog button.
     */
    private static final char[] getDialogButtonWidthName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','W','i','d','t','h'};
    
    /**
     * Slot 67, int: height of a dialog button.
     */
    private static final char[] getDialogButtonHeightName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','H','e','i','g','h','t'};
    
    /**
     * Slot 68, int: y of the dialog buttons, 4 below the button row top.
     */
    private static final char[] getDialogButtonYName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','Y'};
    
    /**
     * Slot 69, void: marks a shown list, by name, as active.
     */
    private static final char[] activeListName =
        new char[] {'a','c','t','i','v','e','L','i','s','t'};
    
    /**
     * Slot 70, int: active flag of a shown list.
     */
    private static final char[] getIsListActivedName =
        new char[] {'g','e','t','I','s','L','i','s','t','A','c','t','i','v','e','d'};
    
    /**
     * Slot 71, void: marks a shown list, by name, as inactive.
     */
    private static final char[] deactiveListName =
        new char[] {'d','e','a','c','t','i','v','e','L','i','s','t'};
    
    /**
     * Slot 72, void: inserts a row at a position or before a row found by key.
     */
    private static final char[] insertListItemName =
        new char[] {'i','n','s','e','r','t','L','i','s','t','I','t','e','m'};
    
    /**
     * Slot 73, int: dialog type, the first int given to case 5.
     */
    private static final char[] getDialogTypeName =
        new char[] {'g','e','t','D','i','a','l','o','g','T','y','p','e'};
    
    /**
     * Slot 74, int: row count of a list by index or name.
     */
    private static final char[] getListItemCountName =
        new char[] {'g','e','t','L','i','s','t','I','t','e','m','C','o','u','n','t'};
    
    /**
     * Slot 75, int: 1 if the chosen dialog button is an image.
     */
    private static final char[] getDialogButtonTypeName =
        new char[] {'g','e','t','D','i','a','l','o','g','B','u','t','t','o','n','T','y','p','e'};
    
    /**
     * Slot 76, int: left x of the centred dialog.
     */
    private static final char[] getDialogXName =
        new char[] {'g','e','t','D','i','a','l','o','g','X'};
    
    /**
     * Slot 77, int: index of a list by name, -1 if none.
     */
    private static final char[] getListRIDName =
        new char[] {'g','e','t','L','i','s','t','R','I','D'};
    
    /**
     * Slot 78, String: command text of the row under the selection.
     */
    private static final char[] getListSelectedItemCommandName =
        new char[] {'g','e','t','L','i','s','t','S','e','l','e','c','t','e','d','I','t','e','m','C','o','m','m','a','n','d'};
    
    /**
     * Slot values run 0 through 78 with no gaps or repeats, 79 in all, which matches the number of
     * method-name arrays above. Adding or removing either kind keeps the two counts equal only if
     * the other is changed as well. Only slot 0 carries a method's name; the rest are known by
     * number. Each slot is a static one-element array and is not final, so both its element and
     * the reference can be changed, and the change is seen by every instance.
     * One-element array so the slot is a mutable cell reached through the table. The table holds
     * this same array object, so any value stored in it is seen by every instance. It must stay
     * above the table for the textual-order reason noted for the type names.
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

    /**
     * Exposes dialog and list operations to scripts through a static method table. All instances share
     * that table and the slot arrays it holds, so nothing in it is per object.
     */
    // Each row: method name, return type name, slot.
    private static Object[][] methodTable = {
            {GameUI1.isDialogOpeningMethod, GameUI1.intType, GameUI1.isDialogOpeningSlot},
            {GameUI1.getDialogHeightMethod, GameUI1.intType, GameUI1.methodSlot1},
            {GameUI1.getDialogTextAreaTopMethod, GameUI1.intType, GameUI1.methodSlot2},
            {GameUI1.getDialogImageAreaTopMethod, GameUI1.intType, GameUI1.methodSlot3},
            {GameUI1.getDialogCommandAreaTopMethod, GameUI1.intType, GameUI1.methodSlot4},
            {GameUI1.createDialogMethod, GameUI1.voidTypeName, GameUI1.methodSlot5},
            {GameUI1.showDialogMethod, GameUI1.voidTypeName, GameUI1.methodSlot6},
            {GameUI1.setDialogEnvMethod, GameUI1.voidTypeName, GameUI1.methodSlot7},
            {GameUI1.setListColorsMethod, GameUI1.voidTypeName, GameUI1.methodSlot8},
            {GameUI1.setListEnvMethod, GameUI1.voidTypeName, GameUI1.methodSlot9},
            {GameUI1.createListMethod, GameUI1.intType, GameUI1.methodSlot10},
            {GameUI1.addListItemMethod, GameUI1.voidTypeName, GameUI1.methodSlot11},
            {GameUI1.setListCommandMethod, GameUI1.voidTypeName, GameUI1.methodSlot12},
            {GameUI1.addListLinkMethod, GameUI1.voidTypeName, GameUI1.methodSlot13},
            {GameUI1.hideListMethod, GameUI1.voidTypeName, GameUI1.methodSlot14},
            {GameUI1.showListMethod, GameUI1.intType, GameUI1.methodSlot15},
            {GameUI1.getListSelectedItemTypeMethod, GameUI1.intType, GameUI1.methodSlot16},
            {GameUI1.getListSelectedAreaXMethod, GameUI1.intType, GameUI1.methodSlot17},
            {GameUI1.getListSelectedAreaYMethod, GameUI1.intType, GameUI1.methodSlot18},
            {GameUI1.getListSelectedAreaWidthMethod, GameUI1.intType, GameUI1.methodSlot19},
            {GameUI1.getListSelectedAreaHeightMethod, GameUI1.intType, GameUI1.methodSlot20},
            {GameUI1.getListScrollAreaYMethod, GameUI1.intType, GameUI1.methodSlot21},
            {GameUI1.getListScrollAreaHeightMethod, GameUI1.intType, GameUI1.methodSlot22},
            {GameUI1.getListScrollPercentMethod, GameUI1.intType, GameUI1.methodSlot23},
            {GameUI1.getListIDMethod, GameUI1.stringTypeName, GameUI1.methodSlot24},
            {GameUI1.isListOpeningName, GameUI1.intType, GameUI1.methodSlot25},
            {GameUI1.setListItemInfoName, GameUI1.voidTypeName, GameUI1.methodSlot26},
            {GameUI1.removeListItemName, GameUI1.voidTypeName, GameUI1.methodSlot27},
            {GameUI1.getListSelectedAreaTypeName, GameUI1.intType, GameUI1.methodSlot28},
            {GameUI1.setListGroupColorsName, GameUI1.voidTypeName, GameUI1.methodSlot29},
            {GameUI1.setListGroupEnvName, GameUI1.voidTypeName, GameUI1.methodSlot30},
            {GameUI1.addListName, GameUI1.voidTypeName, GameUI1.methodSlot31},
            {GameUI1.setListSizeName, GameUI1.voidTypeName, GameUI1.methodSlot32},
            {GameUI1.hideListGroupName, GameUI1.voidTypeName, GameUI1.methodSlot33},
            {GameUI1.getDialogYName, GameUI1.intType, GameUI1.methodSlot34},
            {GameUI1.getDialogScrollPrecentName, GameUI1.intType, GameUI1.methodSlot35},
            {GameUI1.getListSelectedItemIDName, GameUI1.stringTypeName, GameUI1.methodSlot36},
            {GameUI1.showListGroupName, GameUI1.voidTypeName, GameUI1.methodSlot37},
            {GameUI1.createListGroupName, GameUI1.intType, GameUI1.methodSlot38},
            {GameUI1.getListGroupTBXName, GameUI1.intType, GameUI1.methodSlot39},
            {GameUI1.getListGroupShowedTBCName, GameUI1.intType, GameUI1.methodSlot40},
            {GameUI1.getListGroupTBItemWidthName, GameUI1.intType, GameUI1.methodSlot41},
            {GameUI1.getListGroupTBItemStateName, GameUI1.intType, GameUI1.methodSlot42},
            {GameUI1.getListGroupTAExistsLName, GameUI1.intType, GameUI1.methodSlot43},
            {GameUI1.getListGroupTAExistsRName, GameUI1.intType, GameUI1.methodSlot44},
            {GameUI1.getListGroupTBYName, GameUI1.intType, GameUI1.methodSlot45},
            {GameUI1.getListGroupTBHName, GameUI1.intType, GameUI1.methodSlot46},
            {GameUI1.getListGroupXName, GameUI1.intType, GameUI1.methodSlot47},
            {GameUI1.getListGroupYName, GameUI1.intType, GameUI1.methodSlot48},
            {GameUI1.getListGroupWidthName, GameUI1.intType, GameUI1.methodSlot49},
            {GameUI1.getListGroupHeightName, GameUI1.intType, GameUI1.methodSlot50},
            {GameUI1.getListXName, GameUI1.intType, GameUI1.methodSlot51},
            {GameUI1.getListYName, GameUI1.intType, GameUI1.methodSlot52},
            {GameUI1.getListWidthName, GameUI1.intType, GameUI1.methodSlot53},
            {GameUI1.getListHeightName, GameUI1.intType, GameUI1.methodSlot54},
            {GameUI1.getDialogWidthName, GameUI1.intType, GameUI1.methodSlot55},
            {GameUI1.getListGroupTitleHeightName, GameUI1.intType, GameUI1.methodSlot56},
            {GameUI1.getListTitleHeightName, GameUI1.intType, GameUI1.methodSlot57},
            {GameUI1.getDialogTitleAreaHeightName, GameUI1.intType, GameUI1.methodSlot58},
            {GameUI1.getListItemVisibleCountName, GameUI1.intType, GameUI1.methodSlot59},
            {GameUI1.getListItemVisibleYName, GameUI1.intType, GameUI1.methodSlot60},
            {GameUI1.getListItemVisibleHeightName, GameUI1.intType, GameUI1.methodSlot61},
            {GameUI1.getListItemVisibleWidthName, GameUI1.intType, GameUI1.methodSlot62},
            {GameUI1.getDialogButtonSelectedName, GameUI1.intType, GameUI1.methodSlot63},
            {GameUI1.getDialogButtonCountName, GameUI1.intType, GameUI1.methodSlot64},
            {GameUI1.getDialogButtonXName, GameUI1.intType, GameUI1.methodSlot65},
            {GameUI1.getDialogButtonWidthName, GameUI1.intType, GameUI1.methodSlot66},
            {GameUI1.getDialogButtonHeightName, GameUI1.intType, GameUI1.methodSlot67},
            {GameUI1.getDialogButtonYName, GameUI1.intType, GameUI1.methodSlot68},
            {GameUI1.activeListName, GameUI1.voidTypeName, GameUI1.methodSlot69},
            {GameUI1.getIsListActivedName, GameUI1.intType, GameUI1.methodSlot70},
            {GameUI1.deactiveListName, GameUI1.voidTypeName, GameUI1.methodSlot71},
            {GameUI1.insertListItemName, GameUI1.voidTypeName, GameUI1.methodSlot72},
            {GameUI1.getDialogTypeName, GameUI1.intType, GameUI1.methodSlot73},
            {GameUI1.getListItemCountName, GameUI1.intType, GameUI1.methodSlot74},
            {GameUI1.getDialogButtonTypeName, GameUI1.intType, GameUI1.methodSlot75},
            {GameUI1.getDialogXName, GameUI1.intType, GameUI1.methodSlot76},
            {GameUI1.getListRIDName, GameUI1.intType, GameUI1.methodSlot77},
            {GameUI1.getListSelectedItemCommandName, GameUI1.stringTypeName, GameUI1.methodSlot78}
    };

    /**
     * One Object[9] per dialog from addEntry: name, int[13] metrics, caption, wrapped body lines,
     * footer image array, left button, its reply text, right button, its reply text. Dialogs are
     * only appended; releaseRow sets a slot to null, so later indexes keep their meaning. Cases
     * reading an index expect a live entry.
     */
    private ObjectList cachedLayouts; // 对话框
    /**
     * Holds one int[] per showing dialog, built in case 6; slot 0 is the index into
     * cachedLayouts.
     */
    private ObjectList intBlocks; // 正在显示的对话框
    /**
     * One Object[10] per list from addOrReplaceItem: name, title, rows, int[13] layout, previous
     * and next paging labels, their selected forms, link entries, and an int[] of hit data. Each
     * row is an Object[6]: key, wrapped lines, per-line colours, command text, int[5] metrics and
     * an image. Null slots are skipped by indexOfName.
     */
    private ObjectList boxes; // 列表
    /**
     * Holds one int[] per showing list, with slot 0 the index into boxes.
     */
    private ObjectList activeRows; // 正在显示的列表
    /**
     * One Object[4] per menu from putEntry: key, title, int[4] bounds (width, height, header
     * height, tab strip height) and an ObjectList of int[1] records, each naming a member list in
     * boxes.
     */
    private ObjectList blockList; // 菜单
    /**
     * One int[6] per shown menu: menu index, x, y, first visible tab, last visible tab, selected
     * tab. paint draws all of them; the key handlers use the last one.
     */
    private ObjectList activeIndices; // 正在显示的菜单

    public GameUI1() {
        super(emptyRows, methodTable);
        cachedLayouts = new ObjectList();
        intBlocks = new ObjectList();
        boxes = new ObjectList();
        activeRows = new ObjectList();
        blockList = new ObjectList();
        activeIndices = new ObjectList();
        // Shift binds looser than addition, so this is (base + 1) << 1, twice the incremented
        // base. For example, a base of 7 gives 16. GlobalState.fontIndex must be a valid index into
        // glyphBases, or construction throws ArrayIndexOutOfBoundsException.
        scrollStep = UiResources.glyphBases[GlobalState.fontIndex] + 1 << 1;
        // 32 matches neither 64 nor 16, so captions are centred until case 7 says otherwise.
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

    /**
     * 根据调用编号执行对应的UI操作，参数从当前调用帧中读取。
     * @param id 调用编号
     * @param arg 调用参数
     * @return 操作结果；返回字符串时为 Integer.MIN_VALUE，结果写入调用帧
     */
    public final int call(int id, Object arg) {
        switch (id) {
            case 0:
                {
                    // 1 from case 6 until a button press closes the last showing dialog.
                    if (intBlocks.size > 0) {
                        return 1;
                    }
                    return 0;
                }
            case 1:
                {
                    // The dialog index is the one int; any other count gives -1. Metric slots 2 to
                    // 5 are caption, body, footer images and button row, so 20 + 100 + 0 + 24
                    // gives 144.
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] layout = (int[]) ((Object[]) cachedLayouts.get(index))[1];
                        return layout[2] + layout[3] + layout[4] + layout[5];
                    }
                    return -1;
                }
            case 2:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] layout = (int[]) ((Object[]) cachedLayouts.get(index))[1];
                        int topScreenPercent = 10;
                        // Same gap rule as computeRemainingHeight: the dialog is placed from the
                        // bottom, above a gap of 10% of the board height, or half the unused
                        // percentage when heightPercent is over 80.
                        if (heightPercent > 80) {
                            topScreenPercent = (100 - heightPercent) / 2;
                        }
                        int aboveDialog = getEngine().getParser().boardHeight * topScreenPercent / 100;
                        // Works up from the gap past the button row, footer images and body. A
                        // 320-high board with a 32 gap, button row 24, footer 0 and body 100 puts
                        // the text area top at 164.
                        return getEngine().getParser().boardHeight - aboveDialog - layout[5] - layout[4] - layout[3];
                    }
                    return -1;
                }
            case 3:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] layout = (int[]) ((Object[]) cachedLayouts.get(index))[1];
                        int topScreenPercent = 10;
                        if (heightPercent > 80) {
                            topScreenPercent = (100 - heightPercent) / 2;
                        }
                        int aboveDialog = getEngine().getParser().boardHeight * topScreenPercent / 100;
                        // Stops before the body, giving the top of the footer image row: 320 - 32
                        // - 24 - 0 = 264 with the numbers used for case 2.
                        return getEngine().getParser().boardHeight - aboveDialog - layout[5] - layout[4];
                    }
                    return -1;
                }
            case 4:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        // Top of the button row; the same value plus 4 is case 68.
                        return computeRemainingHeight(getEngine().engine.ints[0]);
                    }
                    return -1;
                }
            case 5:
                {
                    int intCount = getEngine().engine.intArgCount;
                    int stringCount = getEngine().engine.stringArgCount;
                    int objectCount = getEngine().engine.objectArgCount;
                    // Two shapes are accepted, both with four ints: seven strings with text
                    // buttons and one object (the footer image array), or five strings with the
                    // two buttons as objects and the image array as the third object. Any other
                    // shape is ignored; 0 is returned either way.
                    if (intCount == 4 && stringCount == 7 && objectCount == 1
                            || intCount == 4 && stringCount == 5 && objectCount == 3) {
                        Object[] objects = getEngine().engine.objects;
                        char[][] chars = getEngine().engine.strings;
                        int[] ints = getEngine().engine.ints;
                        SCV8Array styleName = null;
                        // ints[0] goes into metric 0 (type) and ints[1] is the caption height (-1
                        // for the font default). ints[2] reaches metric 7, where 0 frees the
                        // dialog when a button closes it; ints[3] reaches metric 8, the spacing
                        // between footer images.
                        int visible = ints[2];
                        int layoutId = ints[3];
                        if (stringCount == 7) {
                            char[] leftIcon = chars[3];
                            char[] leftLabel = chars[4];
                            char[] rightIcon = chars[5];
                            char[] rightLabel = chars[6];
                            if (objectCount == 1) {
                                styleName = (SCV8Array) objects[0];
                            }
                            // Only the shared GameSession.EMPTY_CHARS array, compared by reference,
                            // counts as no icon and becomes null.
                            if (leftIcon == GameSession.EMPTY_CHARS) {
                                leftIcon = null;
                            }
                            if (rightIcon == GameSession.EMPTY_CHARS) {
                                rightIcon = null;
                            }
                            // String order: name, caption, body text, then left button text and
                            // its reply, right button text and its reply. A button given as the
                            // shared empty array is dropped here.
                            addEntry(chars[0], ints[0], chars[1], ints[1], chars[2], styleName, layoutId, leftIcon,
                                    leftLabel, rightIcon, rightLabel, visible);
                        } else {
                            // Button objects must be SCImage or char[], since addEntry casts every
                            // non-image button to char[] to copy it.
                            Object leftIcon = objects[0];
                            Object rightIcon = objects[1];
                            if (objectCount == 3) {
                                styleName = (SCV8Array) objects[2];
                            }
                            char[] leftLabel = chars[3];
                            char[] rightLabel = chars[4];
                            addEntry(chars[0], ints[0], chars[1], ints[1], chars[2], styleName, layoutId, leftIcon,
                                    leftLabel, rightIcon, rightLabel, visible);
                        }
                    }
                    return 0;
                }
            case 6:
                {
                    // An unknown name, or one whose dialog is already in intBlocks, does nothing.
                    // Otherwise a new record is pushed, and being last it is the one paint draws
                    // and the key handlers act on.
                    if (getEngine().engine.stringArgCount == 1) {
                        char[] name = getEngine().engine.strings[0];
                        int index;
                        if ((index = indexOfLayout(name)) != -1) {
                            for (int i = 0; i < intBlocks.size; i++) {
                                int[] panelInfo = (int[]) intBlocks.get(i);
                                if (panelInfo[0] == index) {
                                    return 0;
                                }
                            }
                            Object[] targetPanel = (Object[]) cachedLayouts.get(index);
                            int[] dialogLayout = (int[]) targetPanel[1];
                            int noLeftButton = 0;
                            if (targetPanel[5] == null) {
                                noLeftButton = 1;
                            }
                            // Record: layout index, scroll offset 0, visible body height (body
                            // less 8 for the 4-pixel pads above and below), full text height, and
                            // the selected button, which starts on the right (1) only when there
                            // is no left button.
                            int[] panelInfo = {index, 0, dialogLayout[3] - 8, dialogLayout[6], noLeftButton};
                            intBlocks.add(panelInfo);
                        }
                    }
                    return 0;
                }
            case 7:
                {
                    int intCount;
                    // Fewer than five ints does nothing. Exactly ten sets every value; five to
                    // nine use the first five and reset alignment to 32 and both caption insets
                    // and both button offsets to 0.
                    if ((intCount = getEngine().engine.intArgCount) >= 5) {
                        int[] ints = getEngine().engine.ints;
                        if (intCount == 10) {
                            setMetrics(ints[0], ints[1], ints[2], ints[3], ints[4], ints[5], ints[6],
                                    ints[7], ints[8], ints[9]);
                        } else {
                            setMetrics(ints[0], ints[1], ints[2], ints[3], ints[4], 32, 0, 0, 0, 0);
                        }
                    }
                    return 0;
                }
            case 8:
                {
                    // No count check: six ints must be present. Order: title colour, row text
                    // colour, selected text colour, selection fill (-1 for none), link colour,
                    // selected link colour.
                    itemColor = getEngine().engine.ints[0];
                    listWidth = getEngine().engine.ints[1];
                    itemHeight = getEngine().engine.ints[2];
                    focusColor = getEngine().engine.ints[3];
                    targetHeight = getEngine().engine.ints[4];
                    borderColor = getEngine().engine.ints[5];
                    return 0;
                }
            case 9:
                {
                    // Reads ints 0 to 6 in this order, whatever the count; margin2 loses
                    // its default of 2.
                    showFrame = getEngine().engine.ints[0];
                    titleBottomMargin = getEngine().engine.ints[1];
                    margin2 = getEngine().engine.ints[2];
                    buttonCount = getEngine().engine.ints[3];
                    columnMargin = getEngine().engine.ints[4];
                    imageTextGap = getEngine().engine.ints[5];
                    rightImageInset = getEngine().engine.ints[6];
                    return 0;
                }
            case 10:
                {
                    // Strings are name and title; ints are header height (-1 for the font
                    // default), rows per page, width, height and the uniform-rows flag. Returns
                    // the list's index.
                    return addOrReplaceItem(getEngine().engine.strings[0], getEngine().engine.strings[1],
                            getEngine().engine.ints[0], getEngine().engine.ints[1],
                            getEngine().engine.ints[2], getEngine().engine.ints[3],
                            getEngine().engine.ints[4]);
                }
            case 11:
                {
                    // The first int names the list; strings are key, text and command. One object
                    // is taken as the row image. With four ints the last three are style flags,
                    // separator thickness and separator colour; other counts leave all three 0.
                    int listIndex = getEngine().engine.ints[0];
                    char[] label = getEngine().engine.strings[0];
                    char[] text = getEngine().engine.strings[1];
                    char[] detail = getEngine().engine.strings[2];
                    SCImage image = null;
                    if (getEngine().engine.objectArgCount == 1) {
                        image = (SCImage) getEngine().engine.objects[0];
                    }
                    int itemStyle = 0;
                    int itemColor = 0;
                    int itemTextColor = 0;
                    if (getEngine().engine.intArgCount == 4) {
                        itemStyle = getEngine().engine.ints[1];
                        itemColor = getEngine().engine.ints[2];
                        itemTextColor = getEngine().engine.ints[3];
                    }
                    setRowContent(listIndex, label, text, detail, image, itemStyle, itemColor, itemTextColor);
                    return 0;
                }
            case 12:
                {
                    int listIndex = getEngine().engine.ints[0];
                    Object first = null;
                    Object second = null;
                    Object third = null;
                    Object fourth = null;
                    // Four objects are taken as image labels and four strings as text labels;
                    // anything else leaves all four null.
                    if (getEngine().engine.objectArgCount == 4) {
                        first = getEngine().engine.objects[0];
                        second = getEngine().engine.objects[1];
                        third = getEngine().engine.objects[2];
                        fourth = getEngine().engine.objects[3];
                    } else if (getEngine().engine.stringArgCount == 4) {
                        first = getEngine().engine.strings[0];
                        second = getEngine().engine.strings[1];
                        third = getEngine().engine.strings[2];
                        fourth = getEngine().engine.strings[3];
                    }
                    if (listIndex >= 0 && listIndex < boxes.size && boxes.get(listIndex) != null) {
                        Object[] list = (Object[]) boxes.get(listIndex);
                        int[] layout;
                        // Layout slot 12 records that custom labels were given, so a list takes
                        // them only once; later calls leave the first set in place.
                        if ((layout = (int[]) list[3])[12] != 1) {
                            layout[12] = 1;
                            // The current labels are disposed and cleared before the new ones go
                            // in.
                            ScreenBridge.disposeIfNeeded(list[4]);
                            list[4] = null;
                            ScreenBridge.disposeIfNeeded(list[5]);
                            list[5] = null;
                            ScreenBridge.disposeIfNeeded(list[6]);
                            list[6] = null;
                            ScreenBridge.disposeIfNeeded(list[7]);
                            list[7] = null;
                            int headerHeight;
                            // first and second become the previous and next labels, third and
                            // fourth their selected forms. Images set the label height budget to
                            // the two image heights; copied texts keep the two-line height of the
                            // defaults.
                            if (first instanceof SCImage) {
                                list[4] = first;
                                list[5] = second;
                                list[6] = third;
                                list[7] = fourth;
                                headerHeight = ((SCImage) second).getHeight() + ((SCImage) first).getHeight();
                            } else {
                                list[4] = TextUtil.cloneChars((char[]) first);
                                list[5] = TextUtil.cloneChars((char[]) second);
                                if (third != null) {
                                    list[6] = TextUtil.cloneChars((char[]) third);
                                }
                                if (fourth != null) {
                                    list[7] = TextUtil.cloneChars((char[]) fourth);
                                }
                                headerHeight = UiResources.glyphBases[GlobalState.fontIndex] + 1 << 1;
                            }
                            // 用新的表头高度替换默认的两行文字高度
                            int[] listLayout = (int[]) list[3];
                            // Example: glyph base 11 gives a default of 24, so images 16 and 16
                            // high turn a footer height of 30 into 38.
                            listLayout[4] -= UiResources.glyphBases[GlobalState.fontIndex] + 1 << 1;
                            listLayout[4] += headerHeight;
                        }
                    }
                    return 0;
                }
            case 13:
                {
                    int listIndex = getEngine().engine.ints[0];
                    Object icon = null;
                    Object secondIcon = null;
                    char[] text = null;
                    // One string and two objects give an image link (image, command text, selected
                    // image); two strings give a text link (text, command). Any other shape leaves
                    // icon and text null.
                    if (getEngine().engine.stringArgCount == 1 && getEngine().engine.objectArgCount == 2) {
                        icon = getEngine().engine.objects[0];
                        secondIcon = getEngine().engine.objects[1];
                        text = getEngine().engine.strings[0];
                    } else if (getEngine().engine.stringArgCount == 2) {
                        icon = getEngine().engine.strings[0];
                        text = getEngine().engine.strings[1];
                    }
                    addOption(listIndex, icon, text, secondIcon);
                    return 0;
                }
            case 14:
                {
                    // The list is removed only when getItemState gives 0 and the name is found.
                    if (getItemState(getEngine().engine.strings[0]) == 0) {
                        char[] name = getEngine().engine.strings[0];
                        int listIndex;
                        if ((listIndex = indexOfName(name)) != -1) {
                            // removeItem only takes the list off screen; its definition stays in
                            // boxes and can be shown again.
                            removeItem(listIndex);
                        }
                    }
                    return 0;
                }
            case 15:
                {
                    char[] name = getEngine().engine.strings[0];
                    // getItemState is 1 for lists placed in a menu by addItem, so those are
                    // refused with -1; others are shown at x and y and their index returned.
                    if (getItemState(name) == 0) {
                        int x = getEngine().engine.ints[0];
                        int y = getEngine().engine.ints[1];
                        int listIndex;
                        if ((listIndex = indexOfName(name)) != -1) {
                            // For a list already shown, showAt keeps its page and selection but
                            // moves its record to the end of activeRows with the new position and
                            // active flag set.
                            showAt(listIndex, x, y);
                            return listIndex;
                        }
                        return -1;
                    }
                    return -1;
                }
            case 16:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Hit slot 4: 1 when the selected area is an image, 0 for text or
                                // a row. Only lists with a screen record answer; others give -1.
                                return ((int[]) ((Object[]) boxes.get(index))[9])[4];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 17:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Hit slot 0: x of the selected area.
                                return ((int[]) ((Object[]) boxes.get(index))[9])[0];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 18:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Hit slot 1: y of the selected area; for a row it is the row's y
                                // less the list's scroll offset.
                                return ((int[]) ((Object[]) boxes.get(index))[9])[1];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 19:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Hit slot 2: width of the selected area; a row spans the full
                                // list width.
                                return ((int[]) ((Object[]) boxes.get(index))[9])[2];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 20:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Hit slot 3: height of the selected area; for a row its height
                                // less buttonCount.
                                return ((int[]) ((Object[]) boxes.get(index))[9])[3];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 21:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Hit slot 5: top of the content area, the list's top plus its
                                // header height.
                                return ((int[]) ((Object[]) boxes.get(index))[9])[5];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 22:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Hit slot 6: content area height as used in the last layout pass.
                                return ((int[]) ((Object[]) boxes.get(index))[9])[6];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 23:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Hit slot 7: selected position times 100 over the rows on the
                                // page, 100 for an empty page. Position 3 of 6 rows gives 50;
                                // positions on paging labels or links give more than 100.
                                return ((int[]) ((Object[]) boxes.get(index))[9])[7];
                            }
                        }
                        return -1;
                    }
                    return 0;
                }
            case 24:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        ParseContext frame = getEngine().engine;
                        int listIndex = getEngine().engine.ints[0];
                        // The stored name array itself is returned. An index out of range gives
                        // GameSession.EMPTY_CHARS.
                        frame.stringResult = listIndex >= 0 && listIndex < boxes.size
                                ? (char[]) ((Object[]) boxes.get(listIndex))[0] : GameSession.EMPTY_CHARS;
                    } else {
                        getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
                    }
                    return Integer.MIN_VALUE;
                }
            case 25:
                {
                    if (getEngine().engine.stringArgCount == 1) {
                        // The list can be named by a string, by a script string object, or by
                        // index. An unknown name passes -1 on to isItemExpanded, and any other
                        // shape gives 0.
                        return isItemExpanded(indexOfName(getEngine().engine.strings[0]));
                    }
                    if (getEngine().engine.objectArgCount == 1) {
                        char[] name = ((SCV8String) getEngine().engine.objects[0]).toChars();
                        int listIndex = indexOfName(name);
                        // indexOfName keeps no reference to the converted name, so it can be
                        // disposed right away.
                        ScreenBridge.disposeIfNeeded(name);
                        return isItemExpanded(listIndex);
                    }
                    if (getEngine().engine.intArgCount == 1) {
                        return isItemExpanded(getEngine().engine.ints[0]);
                    }
                    return 0;
                }
            case 26:
                {
                    Object value = null;
                    // Strings are list name and row key. New content is a third string, wrapped
                    // again as is, or one object, an image that keeps the row's text and replaces
                    // its picture. Every row with that key is updated.
                    if (getEngine().engine.stringArgCount >= 2) {
                        char[] listName = getEngine().engine.strings[0];
                        char[] itemKey = getEngine().engine.strings[1];
                        if (getEngine().engine.stringArgCount == 3) {
                            value = getEngine().engine.strings[2];
                        } else if (getEngine().engine.objectArgCount == 1) {
                            value = getEngine().engine.objects[0];
                        }
                        if (value != null) {
                            int listIndex;
                            if ((listIndex = indexOfName(listName)) != -1) {
                                ObjectList items = (ObjectList) ((Object[]) boxes.get(listIndex))[2];
                                for (int i = 0; i < items.size; i++) {
                                    char[] key = (char[]) ((Object[]) items.get(i))[0];
                                    if (TextBuffer.compareRanges(itemKey, itemKey.length, key, key.length, 0) == 0) {
                                        layoutItem(listIndex, i, value);
                                    }
                                }
                                return 0;
                            }
                        }
                    }
                    return 0;
                }
            case 27:
                {
                    // Needs at least two strings: list name and row key. Each removed row's key,
                    // lines, colours, command and metrics are disposed.
                    if (getEngine().engine.stringArgCount >= 2) {
                        char[] listName = getEngine().engine.strings[0];
                        char[] itemKey = getEngine().engine.strings[1];
                        int listIndex;
                        if ((listIndex = indexOfName(listName)) != -1) {
                            ObjectList items = (ObjectList) ((Object[]) boxes.get(listIndex))[2];
                            for (int i = 0; i < items.size; i++) {
                                char[] key = (char[]) ((Object[]) items.get(i))[0];
                                if (TextBuffer.compareRanges(itemKey, itemKey.length, key, key.length, 0) == 0) {
                                    // 删除位于当前可见位置之前的项时，重置列表的滚动状态
                                    for (int k = 0; k < activeRows.size; k++) {
                                        int[] rowInfo = (int[]) activeRows.get(k);
                                        if (rowInfo[0] != listIndex) {
                                            continue;
                                        }
                                        int[] layout = (int[]) ((Object[]) boxes.get(listIndex))[3];
                                        // The threshold is the selection's absolute row, page
                                        // times page size plus position. Page 1, page size 5 and
                                        // position 2 give 7, so removing row 3 puts the list back
                                        // on page 0 with nothing scrolled.
                                        if (i < rowInfo[3] * layout[5] + rowInfo[6]) {
                                            rowInfo[6] = 0;
                                            rowInfo[5] = 0;
                                            rowInfo[4] = 0;
                                            rowInfo[3] = 0;
                                        }
                                        break;
                                    }
                                    ObjectList rows = (ObjectList) ((Object[]) boxes.get(listIndex))[2];
                                    Object[] item = (Object[]) rows.get(i);
                                    rows.removeAt(i);
                                    ScreenBridge.disposeIfNeeded(item[0]);
                                    item[0] = null;
                                    char[][] texts = (char[][]) item[1];
                                    for (int t = 0; t < texts.length; t++) {
                                        ScreenBridge.disposeIfNeeded(texts[t]);
                                        texts[t] = null;
                                    }
                                    ScreenBridge.disposeIfNeeded(item[1]);
                                    item[1] = null;
                                    ScreenBridge.disposeIfNeeded(item[2]);
                                    item[2] = null;
                                    ScreenBridge.disposeIfNeeded(item[3]);
                                    item[3] = null;
                                    ScreenBridge.disposeIfNeeded(item[4]);
                                    item[4] = null;
                                    ScreenBridge.disposeIfNeeded(item);
                                }
                            }
                            return 0;
                        }
                    }
                    return 0;
                }
            case 28:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Hit slot 8: 0 for a row, 1 for a paging label, 2 for a link.
                                return ((int[]) ((Object[]) boxes.get(index))[9])[8];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 29:
                {
                    // Exactly five ints: title colour, tab text colour, selected tab text colour,
                    // tab fill and selected tab fill.
                    if (getEngine().engine.intArgCount == 5) {
                        focusId = getEngine().engine.ints[0];
                        focusX = getEngine().engine.ints[1];
                        focusY = getEngine().engine.ints[2];
                        focusWidth = getEngine().engine.ints[3];
                        focusHeight = getEngine().engine.ints[4];
                    }
                    return 0;
                }
            case 30:
                {
                    // Exactly six ints: frame style, title offset, menu margin, tab spacing, then
                    // arrow width in the sixth.
                    if (getEngine().engine.intArgCount == 6) {
                        borderStyle = getEngine().engine.ints[0];
                        cursorX = getEngine().engine.ints[1];
                        margin = getEngine().engine.ints[2];
                        defaultItemIndex = getEngine().engine.ints[3];
                        // 第五个参数不使用
                        defaultPadding = getEngine().engine.ints[5];
                    }
                    return 0;
                }
            case 31:
                {
                    // The int is the menu index; the list is named by a string or a script string
                    // object. addItem sizes the list to fit the menu's inner area.
                    if (getEngine().engine.intArgCount == 1) {
                        char[] title = null;
                        if (getEngine().engine.stringArgCount == 1) {
                            title = TextUtil.cloneChars(getEngine().engine.strings[0]);
                        } else if (getEngine().engine.objectArgCount == 1) {
                            // Both branches produce an array that is handed to ScreenBridge.disposeIfNeeded
                            // after the call, so addItem must not keep it.
                            title = ((SCV8String) getEngine().engine.objects[0]).toChars();
                        }
                        addItem(getEngine().engine.ints[0], title);
                        ScreenBridge.disposeIfNeeded(title);
                    }
                    return 0;
                }
            case 32:
                {
                    // The two ints are the new width and height; setItemSize recomputes the list's
                    // layout without drawing it.
                    if (getEngine().engine.intArgCount == 2) {
                        char[] name = null;
                        if (getEngine().engine.stringArgCount == 1) {
                            name = TextUtil.cloneChars(getEngine().engine.strings[0]);
                        } else if (getEngine().engine.objectArgCount == 1) {
                            name = ((SCV8String) getEngine().engine.objects[0]).toChars();
                        }
                        int width = getEngine().engine.ints[0];
                        int height = getEngine().engine.ints[1];
                        int listIndex;
                        if ((listIndex = indexOfName(name)) != -1) {
                            setItemSize(listIndex, width, height);
                        }
                        ScreenBridge.disposeIfNeeded(name);
                    }
                    return 0;
                }
            case 33:
                {
                    // Hides a menu: its record is removed and the list under its selected tab is
                    // taken off screen. An unknown or hidden menu only disposes the name copy.
                    char[] name = null;
                    if (getEngine().engine.stringArgCount == 1) {
                        name = TextUtil.cloneChars(getEngine().engine.strings[0]);
                    } else if (getEngine().engine.objectArgCount == 1) {
                        name = ((SCV8String) getEngine().engine.objects[0]).toChars();
                    }
                    int menuIndex;
                    if ((menuIndex = findEntryIndex(name)) != -1) {
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] menuState = (int[]) activeIndices.get(i);
                            if (menuState[0] == menuIndex) {
                                activeIndices.removeAt(i);
                                int selected = menuState[5];
                                ObjectList entries = (ObjectList) ((Object[]) blockList.get(menuState[0]))[3];
                                removeItem(((int[]) entries.get(selected))[0]);
                                ScreenBridge.disposeIfNeeded(menuState);
                                break;
                            }
                        }
                    }
                    ScreenBridge.disposeIfNeeded(name);
                    return 0;
                }
            case 34:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] layout = (int[]) ((Object[]) cachedLayouts.get(index))[1];
                        int topScreenPercent = 10;
                        if (heightPercent > 80) {
                            topScreenPercent = (100 - heightPercent) / 2;
                        }
                        int aboveDialog = getEngine().getParser().boardHeight * topScreenPercent / 100;
                        // Dialog top: the text area top less the caption height. With the numbers
                        // used for case 2 and a 20-pixel caption that is 144.
                        return getEngine().getParser().boardHeight - aboveDialog - layout[5] - layout[4] - layout[3]
                                - layout[2];
                    }
                    return -1;
                }
            case 35:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < intBlocks.size; i++) {
                            int[] panelInfo = (int[]) intBlocks.get(i);
                            if (panelInfo[0] == index) {
                                // Share of the text scrolled past: offset 50 in a 200-pixel text
                                // gives 25. A text height of 0 gives 0 instead of a division.
                                return panelInfo[3] == 0 ? 0 : panelInfo[1] * 100 / panelInfo[3];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 36:
                {
                    // Set first so every path leaves a string result, including a list that is not
                    // shown.
                    getEngine().engine.stringResult = GameSession.EMPTY_CHARS;
                    if (getEngine().engine.intArgCount == 1) {
                        ParseContext frame = getEngine().engine;
                        int listIndex = getEngine().engine.ints[0];
                        char[] text = GameSession.EMPTY_CHARS;
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == listIndex) {
                                Object[] list = (Object[]) boxes.get(rowInfo[0]);
                                int[] layout = (int[]) list[3];
                                // Row at page times page size plus the selected position; its key
                                // (slot 0) is returned as the stored array, not a copy.
                                text = (char[]) ((Object[]) ((ObjectList) list[2])
                                        .get(rowInfo[3] * layout[5] + rowInfo[6]))[0];
                                break;
                            }
                        }
                        frame.stringResult = text;
                        return Integer.MIN_VALUE;
                    }
                    return Integer.MIN_VALUE;
                }
            case 37:
                {
                    // Needs one string (menu name) and two ints (x, y). A menu already shown is
                    // moved to the end of activeIndices, where the key handlers look, and keeps
                    // its old position.
                    if (getEngine().engine.stringArgCount == 1 && getEngine().engine.intArgCount == 2) {
                        char[] name = getEngine().engine.strings[0];
                        int x = getEngine().engine.ints[0];
                        int y = getEngine().engine.ints[1];
                        int menuIndex;
                        if ((menuIndex = findEntryIndex(name)) != -1) {
                            // 已显示的菜单移到最上层
                            for (int i = 0; i < activeIndices.size; i++) {
                                int[] menuState = (int[]) activeIndices.get(i);
                                if (menuState[0] == menuIndex) {
                                    activeIndices.removeAt(i);
                                    activeIndices.add(menuState);
                                    return 0;
                                }
                            }
                            // New record: menu index, x, y, first visible tab 0, last visible tab
                            // 0 until paint measures it, selected tab 0.
                            int[] menuState = {menuIndex, x, y, 0, 0, 0};
                            activeIndices.add(menuState);
                            Object[] menu = (Object[]) blockList.get(menuIndex);
                            int[] menuLayout = (int[]) menu[2];
                            ObjectList entries = (ObjectList) menu[3];
                            // The first tab's list goes inside the frame: margin in from x, and
                            // below header, tab strip and margin. At (10, 20) with margin 5,
                            // header 17 and strip 17 it lands at (15, 59).
                            showAt(((int[]) entries.get(0))[0], x + margin,
                                    y + menuLayout[2] + menuLayout[3] + margin);
                            return 0;
                        }
                    }
                    return 0;
                }
            case 38:
                {
                    if (getEngine().engine.stringArgCount == 2 && getEngine().engine.intArgCount == 4) {
                        char[] name = getEngine().engine.strings[0];
                        char[] title = getEngine().engine.strings[1];
                        int[] ints = getEngine().engine.ints;
                        // Strings are key and title; ints are header height, tab strip height,
                        // width and height, -1 for either height taking glyph base plus 6. Returns
                        // the menu index.
                        return putEntry(name, title, ints[0], ints[1], ints[2], ints[3]);
                    }
                    return -1;
                }
            case 39:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] menuState = null;
                        // Cases 39 to 50 and 56 find the menu's record the same way and give -1
                        // for a menu that is not shown.
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] candidate = (int[]) activeIndices.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        int first = menuState[3];
                        int x = menuState[1];
                        // When slot 3 is above 0, x is shifted right by defaultPadding, which is
                        // 16 by default, so x 40 gives 56.
                        if (first > 0) {
                            return x + defaultPadding;
                        }
                        return x;
                    }
                    return -1;
                }
            case 40:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] candidate = (int[]) activeIndices.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        // Tabs that fitted in the last paint: last visible minus first plus one,
                        // so tabs 2 to 5 give 4.
                        return menuState[4] - menuState[3] + 1;
                    }
                    return -1;
                }
            case 41:
                {
                    if (getEngine().engine.intArgCount == 2) {
                        int index = getEngine().engine.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] candidate = (int[]) activeIndices.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        int[] entry = (int[]) ((ObjectList) ((Object[]) blockList.get(index))[3])
                                .get(menuState[5]);
                        // The second int is required but not read. Returns slot 8 of the layout of
                        // the list for the entry in slot 5, plus defaultItemIndex.
                        return ((int[]) ((Object[]) boxes.get(entry[0]))[3])[8] + defaultItemIndex;
                    }
                    return -1;
                }
            case 42:
                {
                    if (getEngine().engine.intArgCount == 2) {
                        int index = getEngine().engine.ints[0];
                        int offset = getEngine().engine.ints[1];
                        int[] menuState = null;
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] candidate = (int[]) activeIndices.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        // offset counts from the first visible tab: with first 2 and selected 4,
                        // offset 2 gives 1.
                        if (menuState[3] + offset == menuState[5]) {
                            return 1;
                        }
                        return 0;
                    }
                    return -1;
                }
            case 43:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] candidate = (int[]) activeIndices.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        // 1 while tabs are hidden on the left, the same condition that makes paint
                        // and case 39 leave room for an arrow.
                        if (menuState[3] > 0) {
                            return 1;
                        }
                        return 0;
                    }
                    return -1;
                }
            case 44:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] candidate = (int[]) activeIndices.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        ObjectList entries = (ObjectList) ((Object[]) blockList.get(index))[3];
                        // 1 while tabs follow the last visible one: with 6 tabs and last visible 3
                        // it gives 1.
                        if (menuState[4] < entries.size - 1) {
                            return 1;
                        }
                        return 0;
                    }
                    return -1;
                }
            case 45:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] candidate = (int[]) activeIndices.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        int[] menuLayout = (int[]) ((Object[]) blockList.get(index))[2];
                        // Tab strip top: the menu's y plus its header height.
                        return menuState[2] + menuLayout[2];
                    }
                    return -1;
                }
            case 46:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] candidate = (int[]) activeIndices.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        // Tab strip height, bounds slot 3.
                        return ((int[]) ((Object[]) blockList.get(index))[2])[3];
                    }
                    return -1;
                }
            case 47:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] menuState = (int[]) activeIndices.get(i);
                            if (menuState[0] == index) {
                                // The x given to case 37, from the menu's record.
                                return menuState[1];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 48:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] menuState = (int[]) activeIndices.get(i);
                            if (menuState[0] == index) {
                                // The y given to case 37.
                                return menuState[2];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 49:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] candidate = (int[]) activeIndices.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        // Width from the menu's bounds, slot 0.
                        return ((int[]) ((Object[]) blockList.get(index))[2])[0];
                    }
                    return -1;
                }
            case 50:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] candidate = (int[]) activeIndices.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        // Height from the menu's bounds, slot 1.
                        return ((int[]) ((Object[]) blockList.get(index))[2])[1];
                    }
                    return -1;
                }
            case 51:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // List position is kept only in the screen record, so it is known
                                // only while the list is shown.
                                return rowInfo[1];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 52:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Top y of the shown list, record slot 2.
                                return rowInfo[2];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 53:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Width comes from the list's layout, slot 0.
                                return ((int[]) ((Object[]) boxes.get(rowInfo[0]))[3])[0];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 54:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Height comes from the list's layout, slot 1.
                                return ((int[]) ((Object[]) boxes.get(rowInfo[0]))[3])[1];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 55:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        // The int argument is required but not read; the width follows from the
                        // board alone: 240 at 80% gives 192.
                        return getEngine().getParser().boardWidth * widthPercent / 100;
                    }
                    return -1;
                }
            case 56:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < activeIndices.size; i++) {
                            int[] candidate = (int[]) activeIndices.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        // Header height of a shown menu, bounds slot 2.
                        return ((int[]) ((Object[]) blockList.get(index))[2])[2];
                    }
                    return -1;
                }
            case 57:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] rowInfo = null;
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] candidate = (int[]) activeRows.get(i);
                            if (candidate[0] == index) {
                                rowInfo = candidate;
                                break;
                            }
                        }
                        if (rowInfo == null) {
                            return -1;
                        }
                        // Title height from layout slot 2; addItem sets it to 0 for lists placed
                        // in a menu.
                        return ((int[]) ((Object[]) boxes.get(index))[3])[2];
                    }
                    return -1;
                }
            case 58:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        int[] panelInfo = null;
                        for (int i = 0; i < intBlocks.size; i++) {
                            int[] candidate = (int[]) intBlocks.get(i);
                            if (candidate[0] == index) {
                                panelInfo = candidate;
                                break;
                            }
                        }
                        if (panelInfo == null) {
                            return -1;
                        }
                        // Caption height, metric slot 2, only while the dialog is showing.
                        return ((int[]) ((Object[]) cachedLayouts.get(index))[1])[2];
                    }
                    return -1;
                }
            case 59:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Rows reached in the last layout pass: last reached minus first
                                // visible plus one; rows 0 to 4 give 5.
                                return rowInfo[5] - rowInfo[4] + 1;
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 60:
                {
                    if (getEngine().engine.intArgCount == 2) {
                        int index = getEngine().engine.ints[0];
                        int offset = getEngine().engine.ints[1];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Row y values sit in the hit data from slot 9 on, one per visible
                                // row counted from the first visible row, so offset must stay
                                // below the page size.
                                return ((int[]) ((Object[]) boxes.get(index))[9])[offset + 9];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 61:
                {
                    if (getEngine().engine.intArgCount == 2) {
                        int index = getEngine().engine.ints[0];
                        int offset = getEngine().engine.ints[1];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                ObjectList items = (ObjectList) ((Object[]) boxes.get(index))[2];
                                // offset counts from rowInfo[4]. With rowInfo[4] at 7 and offset
                                // 2, this is the first value of item 9's slot-4 array, less
                                // buttonCount.
                                return ((int[]) ((Object[]) items.get(rowInfo[4] + offset))[4])[0] - buttonCount;
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 62:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Every row spans the full list width, layout slot 0.
                                return ((int[]) ((Object[]) boxes.get(index))[3])[0];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 63:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        if (intBlocks.size > 0) {
                            for (int i = 0; i < intBlocks.size; i++) {
                                int[] panelInfo = (int[]) intBlocks.get(i);
                                if (panelInfo[0] == index) {
                                    // Record slot 4: 0 for the left button, 1 for the right.
                                    return panelInfo[4];
                                }
                            }
                            return -1;
                        }
                        return -1;
                    }
                    return -1;
                }
            case 64:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        Object[] button = (Object[]) cachedLayouts.get(index);
                        // Two buttons only when both the left and the right button objects exist;
                        // otherwise 1.
                        if (button[5] == null || button[7] == null) {
                            return 1;
                        }
                        return 2;
                    }
                    return -1;
                }
            case 65:
                {
                    if (getEngine().engine.intArgCount == 2) {
                        int index = getEngine().engine.ints[0];
                        int side = getEngine().engine.ints[1];
                        int dialogLeft = getEngine().getParser().boardWidth * (100 - widthPercent) / 2 / 100;
                        Object[] button = (Object[]) cachedLayouts.get(index);
                        int dialogWidth = getEngine().getParser().boardWidth * widthPercent / 100;
                        int[] layout = (int[]) button[1];
                        // Any nonzero side means the right button, placed against
                        // rightIconOffset. With margin 8 and layout[10] at 40 that is 24 + 192 -
                        // 8 - 40 = 168. For side 0, a lone left button is centred, a missing left
                        // button gives -1, and otherwise it sits at groupCount.
                        if (side != 0) {
                            return dialogLeft + dialogWidth - rightIconOffset - layout[10];
                        }
                        // 只有左侧按钮时居中显示
                        return button[5] != null && button[7] == null ? dialogLeft + (dialogWidth - layout[9]) / 2
                                : button[5] == null ? -1 : dialogLeft + groupCount;
                    }
                    return -1;
                }
            case 66:
                {
                    if (getEngine().engine.intArgCount == 2) {
                        int index = getEngine().engine.ints[0];
                        int side = getEngine().engine.ints[1];
                        int[] layout = (int[]) ((Object[]) cachedLayouts.get(index))[1];
                        // Any nonzero side gives the right button's width (metric 10), otherwise
                        // the left's (metric 9). Image buttons report the image width, text ones
                        // the measured text width.
                        if (side != 0) {
                            return layout[10];
                        }
                        return layout[9];
                    }
                    return -1;
                }
            case 67:
                {
                    if (getEngine().engine.intArgCount == 2) {
                        int index = getEngine().engine.ints[0];
                        int side = getEngine().engine.ints[1];
                        int[] layout = (int[]) ((Object[]) cachedLayouts.get(index))[1];
                        if (side != 0) {
                            // Metric 12 for the right button, 11 for the left; a text button
                            // reports the glyph base.
                            return layout[12];
                        }
                        return layout[11];
                    }
                    return -1;
                }
            case 68:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        // Buttons are drawn 4 below the top of the button row, so this matches
                        // paint.
                        return computeRemainingHeight(index) + 4;
                    }
                    return -1;
                }
            case 69:
                {
                    if (getEngine().engine.stringArgCount == 1) {
                        // Sets the active flag in the list's screen record; an unknown or hidden
                        // list is ignored.
                        enableNamedItem(getEngine().engine.strings[0]);
                    }
                    return 0;
                }
            case 70:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Record slot 9; 0 for a list that is not shown.
                                return rowInfo[9];
                            }
                        }
                        return 0;
                    }
                    return 0;
                }
            case 71:
                {
                    if (getEngine().engine.stringArgCount == 1) {
                        // With the flag cleared, handleKey and handleKeyEvent return 0 for keys
                        // while this list is on top.
                        disableNamedItem(getEngine().engine.strings[0]);
                    }
                    return 0;
                }
            case 72:
                {
                    int listIndex = getEngine().engine.ints[0];
                    int itemIndex = -1;
                    char[] itemKey = null;
                    char[] label;
                    char[] text;
                    char[] detail;
                    // With two or five ints the second int is the insert position and the three
                    // strings are the new row's key, text and command. Otherwise the first string
                    // is the key of the row to insert before, followed by the new key, text and
                    // command.
                    if (getEngine().engine.intArgCount != 5 && getEngine().engine.intArgCount != 2) {
                        itemKey = getEngine().engine.strings[0];
                        label = getEngine().engine.strings[1];
                        text = getEngine().engine.strings[2];
                        detail = getEngine().engine.strings[3];
                    } else {
                        itemIndex = getEngine().engine.ints[1];
                        label = getEngine().engine.strings[0];
                        text = getEngine().engine.strings[1];
                        detail = getEngine().engine.strings[2];
                    }
                    SCImage image = null;
                    if (getEngine().engine.objectArgCount == 1) {
                        image = (SCImage) getEngine().engine.objects[0];
                    }
                    int itemStyle = 0;
                    int itemColor = 0;
                    int itemTextColor = 0;
                    // Style ints follow the list index (four ints) or the list index and position
                    // (five ints); two ints leave them 0.
                    if (getEngine().engine.intArgCount == 4) {
                        itemStyle = getEngine().engine.ints[1];
                        itemColor = getEngine().engine.ints[2];
                        itemTextColor = getEngine().engine.ints[3];
                    } else if (getEngine().engine.intArgCount == 5) {
                        itemStyle = getEngine().engine.ints[2];
                        itemColor = getEngine().engine.ints[3];
                        itemTextColor = getEngine().engine.ints[4];
                    }
                    if (itemIndex != -1) {
                        insertRow(listIndex, itemIndex, label, text, detail, image, itemStyle, itemColor,
                                itemTextColor);
                    } else if (itemKey != null) {
                        if (listIndex >= 0 && listIndex < boxes.size
                                && boxes.get(listIndex) != null) {
                            ObjectList items = (ObjectList) ((Object[]) boxes.get(listIndex))[2];
                            for (int i = 0; i < items.size; i++) {
                                char[] key = (char[]) ((Object[]) items.get(i))[0];
                                // The new row takes the place of the first row with that key,
                                // pushing it down; a key not found inserts nothing.
                                if (TextBuffer.compareRanges(key, key.length, itemKey, itemKey.length, 0) == 0) {
                                    insertRow(listIndex, i, label, text, detail, image, itemStyle, itemColor,
                                            itemTextColor);
                                    return 0;
                                }
                            }
                            return 0;
                        }
                    }
                    return 0;
                }
            case 73:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        int index = getEngine().engine.ints[0];
                        // Metric slot 0, the first int given to case 5.
                        return ((int[]) ((Object[]) cachedLayouts.get(index))[1])[0];
                    }
                    return -1;
                }
            case 74:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        // Row count of the list given by index, or by name when a single string is
                        // given.
                        return getCellCount(getEngine().engine.ints[0]);
                    }
                    if (getEngine().engine.stringArgCount == 1) {
                        return getCellCount(indexOfName(getEngine().engine.strings[0]));
                    }
                    return -1;
                }
            case 75:
                {
                    int index = getEngine().engine.ints[0];
                    int side = getEngine().engine.ints[1];
                    // An index outside cachedLayouts gives -1.
                    if (index >= 0 && index < cachedLayouts.size) {
                        Object[] button = (Object[]) cachedLayouts.get(index);
                        Object icon;
                        if (side == 0) {
                            icon = button[5];
                        } else {
                            icon = button[7];
                        }
                        if (icon instanceof SCImage) {
                            return 1;
                        }
                        return 0;
                    }
                    return -1;
                }
            case 76:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        // Left edge of the centred dialog, half the unused width: board 240 at 80%
                        // gives 24.
                        int sidePercent = (100 - widthPercent) / 2;
                        return getEngine().getParser().boardWidth * sidePercent / 100;
                    }
                    return -1;
                }
            case 77:
                {
                    if (getEngine().engine.stringArgCount == 1) {
                        // -1 when no list has that name.
                        return indexOfName(getEngine().engine.strings[0]);
                    }
                    return -1;
                }
            case 78:
                {
                    if (getEngine().engine.intArgCount == 1) {
                        ParseContext frame = getEngine().engine;
                        int listIndex = getEngine().engine.ints[0];
                        char[] text = GameSession.EMPTY_CHARS;
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == listIndex) {
                                Object[] list = (Object[]) boxes.get(rowInfo[0]);
                                int[] layout = (int[]) list[3];
                                // Same row as case 36, but slot 3, the row's command text, is
                                // returned.
                                text = (char[]) ((Object[]) ((ObjectList) list[2])
                                        .get(rowInfo[3] * layout[5] + rowInfo[6]))[3];
                                break;
                            }
                        }
                        frame.stringResult = text;
                        return Integer.MIN_VALUE;
                    }
                    return Integer.MIN_VALUE;
                }
            default:
                return 0;
        }
    }

    // ============================================================
    // enableItem(String)
    // ============================================================

    public final void enableItem(String string) {
        getEngine().resetState();
        // Sets the active flag of the shown list with this name; a list not shown is ignored.
        enableNamedItem(string.toCharArray());
    }

    private void enableNamedItem(char[] name) {
        int entryIndex = indexOfName(name);
        if (entryIndex == -1)
            return;

        for (int i = 0; i < activeRows.size; i++) {
            int[] row = (int[]) activeRows.get(i);
            if (row[0] == entryIndex) {
                row[9] = 1;
                return;
            }
        }
    }

    // ============================================================
    // disableItem(String)
    // ============================================================

    public final void disableItem(String string) {
        getEngine().resetState();
        // Clears the active flag of the shown list with this name; a list not shown is ignored.
        disableNamedItem(string.toCharArray());
    }

    private void disableNamedItem(char[] name) {
        int entryIndex = indexOfName(name);
        if (entryIndex == -1)
            return;

        for (int i = 0; i < activeRows.size; i++) {
            int[] row = (int[]) activeRows.get(i);
            if (row[0] == entryIndex) {
                row[9] = 0;
                return;
            }
        }
    }

    // Returns the index of the cached layout whose name equals the given one, or -1.
    private int indexOfLayout(char[] name) {
        for (int i = 0; i < cachedLayouts.size; i++) {
            Object[] layout = (Object[]) cachedLayouts.get(i);
            // Slots freed by releaseRow are skipped, so a freed dialog's name can be created again
            // by case 5.
            if (layout != null) {
                char[] layoutName = (char[]) layout[0];
                if (TextBuffer.compareRanges(name, name.length, layoutName, layoutName.length, 0) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Parameters in case 7 order: width percent, height percent, caption colour, two values not
     * stored here, caption alignment, left inset, right inset, left button offset, right button
     * offset.
     */
    private void setMetrics(int widthPct, int heightPct, int color, int arg4, int arg5, int align, int leftPad, int countA, int countB,
            int offset) {
        widthPercent = widthPct;
        heightPercent = heightPct;
        backColor = color;
        alignment = align;
        leftPadding = leftPad;
        itemCount = countA;
        groupCount = countB;
        rightIconOffset = offset;
    }

    /**
     * Top of a dialog's button row: board height less the bottom gap less the button row height,
     * metric 5. Board 320 at heightPercent 80 leaves a gap of 32, and a 24-pixel row gives 264.
     */
    private int computeRemainingHeight(int index) {
        Object[] rowData = (Object[]) cachedLayouts.get(index);
        int[] metrics = (int[]) rowData[1];

        int offset = 10;
        if (heightPercent > 80) {
            // Above 80 percent the gap is half of what remains: heightPercent 90 gives a 5 percent
            // gap.
            offset = (100 - heightPercent) / 2;
        }

        int screenH = getEngine().getParser().boardHeight;
        int usableH = screenH * offset / 100;
        return screenH - usableH - metrics[5];
    }

    // ============================================================
    // paint(PaintBoard)
    // ============================================================

    public final void paint(PaintBoard pb) {
        // Clip and translation are read up front and handed back to releaseBoard and clearRect at
        // the end.
        int clipX = pb.getClipX();
        int clipY = pb.getClipY();
        int clipW = pb.getClipWidth();
        int clipH = pb.getClipHeight();
        int transX = pb.getTranslateX();
        int transY = pb.getTranslateY();
        // Every shown menu is drawn, in the order of activeIndices.
        if (activeIndices.size > 0) {
            for (int i = 0; i < activeIndices.size; i++) {
                int[] entry = (int[]) activeIndices.get(i);

                pb.clearRect(clipX, clipY, clipW, clipH);

                int blockId = entry[0];
                PaintBoard board = pb;
                // block is this object; the loop below finds the same record as entry.
                GameUI1 block = this;

                // find entry
                int[] item = null;
                for (int n = 0; n < block.activeIndices.size; n++) {
                    int[] e = (int[]) block.activeIndices.get(n);
                    if (e[0] == blockId) {
                        item = e;
                        break;
                    }
                }

                if (item != null) {
                    if (block.getEngine().getParser() != null) {
                        // The parser's skin hook gets 0 for a menu, 3 or 1 for a list and 2 for a
                        // dialog before each is drawn.
                        block.getEngine().getParser().onPaintSkin(0, blockId);
                    }
                    Object[] rowData = (Object[]) block.blockList.get(blockId);
                    char[] text = (char[]) rowData[1];

                    int[] metrics = (int[]) rowData[2];
                    int totalWidth = metrics[0]; // width
                    int totalHeight = metrics[1]; // height
                    int topH = metrics[2]; // top height
                    int bottomH = metrics[3]; // bottom height

                    int ix = item[1];
                    int iy = item[2];
                    int iw = item[3];
                    int ih = item[5]; // selected index

                    ObjectList blockItems = (ObjectList) rowData[3];

                    int drawX = 0;
                    // While tabs are hidden on the left, the first drawn tab starts defaultPadding
                    // in, leaving room for an arrow.
                    if (iw > 0) {
                        drawX += block.defaultPadding;
                    }
                    // Assumes every remaining tab fits; the loop lowers it to the last tab that
                    // does.
                    item[4] = blockItems.size - 1;

                    if (board != null) {
                        if (block.borderStyle == 1) {
                            board.setColor(0xFFFFFF);
                            board.fillRect(ix, iy, totalWidth, totalHeight);
                            board.setColor(0x000000);
                            board.fillRect(ix, iy, totalWidth, topH);
                            board.setColor(0xAAAAAA);
                            board.fillRect(ix, iy + topH, totalWidth, bottomH);
                        }
                        board.setColor(block.focusId);

                        if (block.cursorX != 0) {
                            board.drawCharsAt(text, ix + totalWidth / 2, iy + topH - block.cursorX, 33);
                        } else {
                            board.drawCharsAt(text, ix + totalWidth / 2, iy + topH / 2, 34);
                        }

                        if (block.borderStyle == 1) {
                            board.setColor(0x000000);
                            board.drawLine(ix, iy + topH - 1, ix + totalWidth, iy + topH - 1);
                        }
                    }

                    // Tabs are laid left to right from the first visible one; each takes its
                    // list's title width plus defaultItemIndex.
                    for (int j = iw; j < blockItems.size; j++) {
                        int[] itemSize = (int[]) blockItems.get(j);
                        Object[] itemData = (Object[]) block.boxes
                                .get(itemSize[0]);

                        char[] itemText = (char[]) itemData[1];
                        // Layout slot 8 is the title text width measured when the list was
                        // created.
                        int textWidth = ((int[]) itemData[3])[8];

                        if (j == ih) {
                            if (board != null) {
                                if (block.focusHeight != -1) {
                                    board.setColor(block.focusHeight);
                                    board.fillRect(ix + drawX, iy + topH,
                                            textWidth + block.defaultItemIndex, bottomH);
                                }
                                board.setColor(block.focusY);
                            }
                        } else {
                            if (board != null) {
                                if (block.focusWidth != -1) {
                                    board.setColor(block.focusWidth);
                                    board.fillRect(ix + drawX, iy + topH,
                                            textWidth + block.defaultItemIndex, bottomH);
                                }
                                board.setColor(block.focusX);
                            }
                        }

                        // A tab that is not the last must leave defaultPadding free at the right;
                        // the last must only fit the full width. Width 200, padding 16, spacing 4:
                        // a 30-wide tab at drawX 160 needs 194 > 184, so it stops there.
                        if ((j < blockItems.size - 1)
                                && (drawX + textWidth + block.defaultItemIndex > totalWidth
                                        - block.defaultPadding)) {
                            item[4] = j - 1;
                            break;
                        }

                        if ((j == blockItems.size - 1)
                                && (drawX + textWidth + block.defaultItemIndex > totalWidth)) {
                            item[4] = j - 1;
                            break;
                        }

                        if (board != null) {
                            // Text starts half the spacing into the tab, at the top of the tab
                            // strip with anchor 0.
                            board.drawCharsAt(itemText, ix + drawX + block.defaultItemIndex / 2, iy + topH,
                                    0);
                        }
                        drawX += textWidth + block.defaultItemIndex;
                    }

                    if (block.borderStyle == 1 && board != null) {
                        board.setColor(0x000000);
                        board.drawRect(ix, iy, totalWidth, totalHeight);
                    }
                }

            }
        }

        if (activeRows.size > 0) {
            // Only the last list in activeRows is drawn.
            int[] intItem = (int[]) activeRows.peek();
            pb.clearRect(clipX, clipY, clipW, clipH);
            drawItem(intItem[0], pb);
        }

        if (intBlocks.size > 0) {
            // Only the dialog pushed last is drawn.
            int[] entry = (int[]) intBlocks.peek();
            pb.clearRect(clipX, clipY, clipW, clipH);
            int blockId = entry[0];
            PaintBoard board = pb;
            GameUI1 block = this;

            // find entry in block.intBlocks
            int[] item = null;
            for (int i = 0; i < block.intBlocks.size; i++) {
                int[] e = (int[]) block.intBlocks.get(i);
                if (e[0] == blockId) {
                    item = e;
                    break;
                }
            }

            if (item != null) {
                if (block.getEngine().getParser() != null) {
                    block.getEngine().getParser().onPaintSkin(2, blockId);
                }
                Object[] rowData = (Object[]) block.cachedLayouts
                        .get(blockId);
                int[] metrics = (int[]) rowData[1];
                int rowHeight = metrics[1];
                int captionH = metrics[2];
                int contentH = metrics[3];
                int bottomH = metrics[4];
                int totalH = metrics[5];

                int scrollY = item[1];
                int startRow = scrollY / rowHeight;

                char[] caption = (char[]) rowData[2];
                char[][] content = (char[][]) rowData[3];

                SCV8Array leftIcon = (SCV8Array) rowData[4];
                Object midIcon = rowData[5];
                Object rightIcon = rowData[7];

                int yOffset = 10;
                if (block.heightPercent > 80) {
                    yOffset = (100 - block.heightPercent) / 2;
                }
                int screenH = block.getEngine().getParser().boardHeight;
                // Dialogs are placed from the bottom: the gap is kept between the dialog's lower
                // edge and the board's bottom.
                int topOffset = screenH * yOffset / 100;

                int x = block.getEngine().getParser().boardWidth
                        * (100 - block.widthPercent) / 2 / 100;
                int width = block.getEngine().getParser().boardWidth
                        * block.widthPercent / 100;
                // Top y: board 320, gap 32, button row 15, footer 0, body 100 and caption 17 give
                // 156.
                int y = screenH - topOffset - totalH - bottomH - contentH
                        - captionH;

                // caption
                board.clearRect(x, y, width, captionH);
                board.setColor(block.backColor);

                if (block.alignment == 64) {
                    board.drawCharsAt(caption, x + block.leftPadding, y + captionH / 2,
                            0x42);
                } else if (block.alignment == 16) {
                    board.drawCharsAt(caption,
                            x + width - block.itemCount,
                            y + captionH / 2, 0x12);
                } else {
                    board.drawCharsAt(caption,
                            x + block.leftPadding + (width - block.leftPadding - block.itemCount) / 2,
                            y + captionH / 2, 34);
                }

                // content
                board.clearRect(x, y + captionH + 4, width, contentH - 8);
                int clip = startRow * rowHeight - scrollY;

                for (int i = startRow; i < content.length; i++) {
                    // Each line sits 4 below the body top (the pad) plus its place in the scrolled
                    // run.
                    int drawY = clip + rowHeight * (i - startRow) + 4;
                    boolean extraLine = false;

                    char[] line = content[i];
                    // Each line must hold at least one char. A trailing newline (with a carriage
                    // return before it) is dropped from a temporary copy, which is disposed once
                    // drawn. The stored line is not changed.
                    if (line[line.length - 1] == '\n') {
                        extraLine = true;
                        line = new char[line.length - (line.length > 1 && line[line.length - 2] == '\r' ? 2 : 1)];
                        System.arraycopy(content[i], 0, line, 0, line.length);
                    }

                    board.drawCharsAt(line, x, y + captionH + drawY, 0);

                    if (extraLine) {
                        ScreenBridge.disposeIfNeeded(line);
                    }

                    // Drawing stops once a line would pass the body height, so at most one line is
                    // cut at the bottom.
                    if (drawY + rowHeight > contentH) {
                        break;
                    }
                }

                // scroll
                if (block.pendingScroll != 0) {
                    // A quarter of the remaining distance per frame, at least one pixel in its
                    // direction, so the scroll slows down and always reaches 0.
                    int distance = block.pendingScroll / 4;
                    if (distance == 0) {
                        distance = block.pendingScroll > 0 ? 1 : -1;
                    }
                    item[1] += distance;
                    block.pendingScroll -= distance;
                }

                // footer
                board.clearRect(x, y + captionH + contentH, width, bottomH);
                // Footer images go left to right; each takes its width (at least 5) plus metric 8,
                // the fourth int of case 5, as spacing.
                int offset = 0;
                int h = 0;
                if (leftIcon != null) {
                    for (int i = 0; i < leftIcon.getSize(); i++) {
                        SCImage img = (SCImage) leftIcon.getObject(i);
                        board.drawImageAt(img, x + offset, y + captionH + contentH);
                        int iw = img.getWidth();
                        if (h < img.getHeight()) {
                            h = img.getHeight();
                        }
                        if (iw < 5) {
                            iw = 5;
                        }
                        offset += iw + metrics[8];
                    }
                }
                // Footer height is remeasured every frame: 0 without images, 5 when the images
                // report no height, otherwise the tallest plus 4.
                metrics[4] = h;

                if (leftIcon != null && leftIcon.getSize() > 0
                        && metrics[4] <= 0) {
                    metrics[4] = 5; //calcul hauteur ifon
                } else if (metrics[4] > 0) {
                    metrics[4] += 4;
                }

                // If the dialog would exceed heightPercent of the board, the body shrinks to what
                // is left and the visible height follows, 8 less. Board 320 at 80% allows 256;
                // caption 20, footer 0 and buttons 24 leave body 212 and visible 204.
                if ((captionH + contentH + metrics[4] + totalH) > screenH
                        * block.heightPercent / 100) {
                    metrics[3] = screenH
                            * block.heightPercent / 100
                            - captionH - metrics[4] - totalH;
                    item[2] = metrics[3] - 8;
                }

                // icons
                board.clearRect(x, y + captionH + contentH + bottomH, width, totalH);

                // A lone left button is centred on the dialog with anchor 0x20; with a right
                // button too it sits groupCount from the left edge.
                if (midIcon != null) {
                    if (rightIcon == null) {
                        if (midIcon instanceof SCImage) {
                            board.drawImageAnchored((SCImage) midIcon,
                                    x + width / 2, screenH
                                            - topOffset - totalH + 4,
                                    0x20);
                        } else {
                            board.drawCharsAt((char[]) midIcon,
                                    x + width / 2, screenH
                                            - topOffset - totalH + 4,
                                    0x20);
                        }
                    } else {
                        if (midIcon instanceof SCImage) {
                            board.drawImageAt((SCImage) midIcon,
                                    x + block.groupCount, screenH - topOffset
                                            - totalH + 4);
                        } else {
                            board.drawCharsAt((char[]) midIcon,
                                    x + block.groupCount,
                                    screenH - topOffset - totalH + 4,
                                    0);
                        }
                    }
                }

                // The right button is anchored rightIconOffset from the right edge with anchor
                // 0x10, for images and text alike.
                if (rightIcon != null) {
                    if (rightIcon instanceof SCImage) {
                        board.drawImageAnchored((SCImage) rightIcon,
                                x + width - block.rightIconOffset, screenH - topOffset
                                        - totalH + 4,
                                0x10);
                    } else {
                        board.drawCharsAt((char[]) rightIcon,
                                x + width - block.rightIconOffset, screenH - topOffset
                                        - totalH + 4,
                                0x10);
                    }
                }

            }
        }
        pb.releaseBoard(-pb.getTranslateX(), -pb.getTranslateY());
        pb.releaseBoard(transX, transY);
        pb.clearRect(clipX, clipY, clipW, clipH);
    }

    // ============================================================
    // handleKey(int)
    // ============================================================

    public final int handleKey(int key) {
        // A showing dialog takes every key and returns 1; only 9 and 7 scroll it.
        if (intBlocks.size > 0) {
            int[] entry = (int[]) intBlocks.peek();
            if (key == 9) { // down
                // Nothing to scroll when the text fits in the visible height.
                if (entry[3] - entry[2] <= 0) {
                    return 1;
                }

                // Scrolling stops at the end: at offset 180 of a 200 maximum with step 24, only 20
                // is requested.
                if (entry[1] + scrollStep > entry[3] - entry[2]) {
                    pendingScroll = entry[3]
                            - entry[2] - entry[1];
                } else {
                    pendingScroll = scrollStep;
                }
                // A quarter moves now; paint moves the rest.
                entry[1] += pendingScroll / 4;
                pendingScroll -= pendingScroll / 4;
            } else if (key == 7) { // up
                // Up is clamped at offset 0 the same way.
                if (entry[1] - scrollStep < 0) {
                    pendingScroll = -entry[1];
                } else {
                    pendingScroll = -scrollStep;
                }
                entry[1] += pendingScroll / 4;
                pendingScroll -= pendingScroll / 4;
            }
            return 1;
        }
        // Lists take only keys 7, 9 and 2, and only the last shown one; key 2 just redraws here.
        // An inactive list returns 0 so the key is not consumed.
        if (activeRows.size > 0 && (key == 7 || key == 9 || key == 2)) {
            int[] entry = (int[]) activeRows.peek();

            Object[] box = (Object[]) boxes.get(entry[0]);
            int[] layout = (int[]) box[3];
            ObjectList items = (ObjectList) box[8];
            ObjectList data = (ObjectList) box[2];
            int active = entry[9];
            if (active == 0) {
                return 0;
            }
            // col is the page number, record slot 3.
            int col = entry[3];
            int columnSize = layout[5];
            int rowSize = columnSize;

            // rowSize is the rows on this page: 13 rows in pages of 5 leave 3 on page 2.
            if (data.size - col * columnSize < columnSize) {
                rowSize = data.size - col * columnSize;
            }

            int nextSize = 0;
            int scrollSize = 0;
            int prevSize = 0;

            // nextSize counts paging positions below the rows: page 0 gets one when rows fill a
            // page, later pages two while rows follow and one on the last.
            if (col == 0) {
                if (data.size >= columnSize) {
                    nextSize = 1;
                }
            } else {
                if ((col + 1) * columnSize < data.size) {
                    nextSize = 2;
                } else {
                    nextSize = 1;
                }
            }

            // Positions run over the page's rows, then the paging labels, then the links, in the
            // order drawItem lays them out.
            if (key == 9) { // down

                // On the last paging label or a link: step down. Past the last link the selection
                // is held on the last entry, and the list is deactivated if onListDeactive with 1
                // returns 1.
                if (entry[6] >= rowSize + nextSize - 1) {
                    entry[6]++;
                    if (entry[6] - (rowSize + nextSize) >= items.size) {
                        entry[6] = rowSize + nextSize + items.size - 1;
                        if (getEngine().getParser()
                                .onListDeactive(entry[0], 1) == 1) {
                            entry[9] = 0;
                        }
                    }
                } else if (entry[6] >= rowSize) {
                    // On a paging label other than the last: step down.
                    entry[6]++;
                } else {
                    // On a row: when the last page row is reached or selected and still sticks out
                    // (slot 8 above 0), the scroll grows by the overhang; a selection one above
                    // the last row also steps onto it.
                    if ((entry[5] == rowSize - 1 || entry[6] == rowSize - 1) && (entry[8] > 0)) {
                        entry[7] += entry[8];
                        if (entry[6] + 1 == rowSize - 1) {
                            entry[6]++;
                        }
                    } else {
                        // Otherwise the first visible row advances once the selection reaches the
                        // bottom of the visible rows, and the selection moves down one.
                        if (((entry[6] != rowSize - 1) || (entry[8] != 0))
                                && ((entry[8] > 0 && entry[6] >= entry[5] - 1) || (entry[8] == 0 && entry[6] == entry[5]))) {
                            entry[4]++;
                        }
                        entry[6]++;
                    }
                }
            } else if (key == 7) { // up
                // Up from position 2 or more steps up; the first visible row follows when the
                // selection meets it while scrolled, or passes above it when not.
                if (entry[6] - 1 >= 1) {
                    --entry[6];
                    if (entry[7] > 0) {
                        if (entry[6] == entry[4]) {
                            entry[4]--;
                        }
                    } else if (entry[6] < entry[4]) {
                        entry[4]--;
                    }
                } else {
                    // At the top: position 0 asks onListDeactive with 0 whether to deactivate; in
                    // both cases selection, scroll and first visible row go back to 0.
                    if ((entry[6] - 1 < 0)
                            && (getEngine().getParser()
                                    .onListDeactive(entry[0], 0) == 1)) {
                        entry[9] = 0;
                    }
                    entry[6] = 0;
                    entry[7] = 0;
                    entry[4] = 0;
                }
            }
            // Recomputes layout and hit data without drawing, so the overhang and last row used by
            // the next key are current.
            drawItem(entry[0], (PaintBoard) null);
            return 1;
        }
        // Menus: key 8 moves to the next tab and 6 to the previous one, taking the old tab's list
        // off screen and showing the new one where case 37 puts it.
        if (activeIndices.size > 0) {
            int[] entry = (int[]) activeIndices.peek();
            Object[] row = (Object[]) blockList.get(entry[0]);
            int[] config = (int[]) row[2];
            ObjectList group = (ObjectList) row[3];

            int dirty = entry[1];
            int sliderOffset = entry[2];
            int index = entry[3];
            int timer = entry[4];
            int selected = entry[5];

            if (key == 8) {
                int[] retval = (int[]) group.get(selected);
                // The switch is refused with 0 while the current tab's list is shown and inactive.
                for (int i = 0; i < activeRows.size; i++) {
                    int[] instance = (int[]) activeRows.get(i);
                    if (instance[0] == retval[0]) {
                        if (instance[9] == 0) {
                            return 0;
                        }
                        break;
                    }
                }
                // A later tab becomes selected if one exists; the strip scrolls one tab when it
                // passes the last visible one. On the last tab the same list is hidden and shown
                // again.
                if (selected + 1 < group.size) {
                    if (selected + 1 > timer) {
                        entry[3]++;
                    }
                    entry[5]++;
                }
                removeItem(retval[0]);
                int[] next = (int[]) group.get(entry[5]);
                // Same placement as case 37: margin in from the menu's x, and below header and tab
                // strip plus margin.
                int x = dirty + margin;
                int y = sliderOffset + config[2] + config[3] + margin;
                showAt(next[0], x, y);
                return 1;
            }

            if (key == 6) {
                int[] retval = (int[]) group.get(selected);
                for (int i = 0; i < activeRows.size; i++) {
                    int[] instance = (int[]) activeRows.get(i);
                    if (instance[0] == retval[0]) {
                        if (instance[9] == 0) {
                            return 0;
                        }
                        break;
                    }
                }
                // Mirrors key 8: the strip scrolls back one tab when the new tab is before the
                // first visible one.
                if (selected - 1 >= 0) {
                    if (selected - 1 < index) {
                        entry[3]--;
                    }
                    entry[5]--;
                }
                removeItem(retval[0]);
                int[] next = (int[]) group.get(entry[5]);
                int x = dirty + margin;
                int y = sliderOffset + config[2] + config[3] + margin;
                showAt(next[0], x, y);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Frees one dialog definition and sets its slot in cachedLayouts to null, which keeps later
     * indexes valid.
     */
    private void releaseRow(int index) {
        Object[] rows = (Object[]) cachedLayouts.get(index);
        Object[] row = rows;

        ScreenBridge.disposeIfNeeded(row[0]);
        row[0] = null;

        ScreenBridge.disposeIfNeeded(row[1]);
        row[1] = null;

        ScreenBridge.disposeIfNeeded(row[2]);
        row[2] = null;

        char[][] lines = (char[][]) row[3];
        for (int n = 0; n < lines.length; n++) {
            ScreenBridge.disposeIfNeeded(lines[n]);
            lines[n] = null;
        }

        ScreenBridge.disposeIfNeeded(row[3]);
        row[3] = null;

        // Image buttons are left in place; only text buttons are disposed and cleared.
        if (!(row[5] instanceof SCImage)) {
            ScreenBridge.disposeIfNeeded(row[5]);
            row[5] = null;
        }

        ScreenBridge.disposeIfNeeded(row[6]);
        row[6] = null;

        if (!(row[7] instanceof SCImage)) {
            ScreenBridge.disposeIfNeeded(row[7]);
            row[7] = null;
        }

        ScreenBridge.disposeIfNeeded(row[8]);
        row[8] = null;

        ScreenBridge.disposeIfNeeded(row);
        cachedLayouts.set(index, null);
    }

    /**
     * Dialogs come first again and consume every key with 1.
     */
    public final int handleKeyEvent(int key) {
        if (intBlocks.size > 0) {
            int[] block = (int[]) intBlocks.peek();
            Object[] entry;
            int[] info = (int[]) (entry = (Object[]) cachedLayouts.get(block[0]))[1];
            // Key 2 becomes key 1 while the right button is selected, so key 2 presses whichever
            // button is selected.
            if (key == 2 && block[4] == 1) {
                key = 1;
            }
            // Key 6 selects the left button if there is one; key 8 selects the right one if it
            // exists.
            if (key == 6) {
                if (!(entry[5] == null)) {
                    block[4] = 0;
                }
            } else if (key == 8 && entry[7] != null) {
                block[4] = 1;
            }
            // Key 1 presses the right button: with both a button and reply text, the dialog record
            // is popped, the definition freed when metric 7 is 0, and the reply passed to
            // onTextInput.
            if (key == 1) {
                Object bitmap = entry[7];
                char[] text;
                if ((text = (char[]) entry[8]) != null) {
                    // The reply is copied before releaseRow can dispose the stored text.
                    text = TextUtil.cloneChars(text);
                }
                if (bitmap != null && text != null) {
                    if (info[7] == 0) {
                        releaseRow(block[0]);
                    }
                    intBlocks.pop();
                    ScreenBridge.disposeIfNeeded(block);
                    getEngine().getParser().onTextInput(text);
                }
                // The copy is disposed after the parser call, so onTextInput must not keep the
                // array.
                ScreenBridge.disposeIfNeeded(text);
            } else if (key == 0 || key == 2) {
                // Key 0 presses the left button only when a right button with reply text exists;
                // otherwise it is swallowed.
                if (key == 0 && (entry[7] == null || entry[8] == null)) {
                    return 1;
                }
                Object bitmap = entry[5];
                char[] text;
                if ((text = (char[]) entry[6]) != null) {
                    text = TextUtil.cloneChars(text);
                }
                if (bitmap != null) {
                    if (text != null) {
                        if (info[7] == 0) {
                            releaseRow(block[0]);
                        }
                        intBlocks.pop();
                        ScreenBridge.disposeIfNeeded(block);
                        getEngine().getParser().onTextInput(text);
                    }
                    ScreenBridge.disposeIfNeeded(text);
                }
            }
            return 1;
        }
        // For the last shown list key 2 acts on the selection; keys 7 and 9 are claimed but moved
        // in handleKey.
        if (activeRows.size > 0 && (key == 7 || key == 9 || key == 2)) {
            int[] block;
            char[] value = null;
            if ((block = (int[]) activeRows.peek())[9] == 0) {
                return 0;
            }
            Object[] box;
            int[] layout = (int[]) (box = (Object[]) boxes.get(block[0]))[3];
            ObjectList rows = (ObjectList) box[2];
            int pageIndex = block[3];
            int pageSize = layout[5];
            int count = pageSize;
            // count is the rows on this page, as rowSize in handleKey.
            if (rows.size - pageIndex * pageSize < pageSize) {
                count = rows.size - pageIndex * pageSize;
            }
            int hasPrev = 0;
            int hasNext = 0;
            int pageButtons;
            // pageButtons counts the paging positions below the rows; hasNext and hasPrev say
            // which are there.
            if (pageIndex == 0) {
                if (rows.size < pageSize) {
                    pageButtons = 0;
                } else {
                    pageButtons = 1;
                    hasNext = 1;
                }
            } else {
                hasPrev = 1;
                if ((pageIndex + 1) * pageSize < rows.size) {
                    pageButtons = 2;
                    hasNext = 1;
                } else {
                    pageButtons = 1;
                }
            }
            // The selection runs over the page's rows, then the paging buttons, then the extra entries.
            if (key != 2) {
            } else {
                // The position just past the rows is the next label: it moves to the next page
                // with selection, first row, last row, scroll and overhang reset.
                if (hasNext == 1 && block[6] == count) {
                    // Page count rounds up: 13 rows in pages of 5 give 3.
                    int pages = rows.size / pageSize;
                    if (rows.size % pageSize != 0) {
                        pages++;
                    }
                    if (pageIndex + 1 < pages) {
                        block[3]++;
                        block[4] = 0;
                        block[5] = 0;
                        block[6] = 0;
                        block[7] = 0;
                        block[8] = 0;
                    }
                } else if (hasPrev == 1 && block[6] == count + pageButtons - 1) {
                    // The previous label is the last paging position; it moves back one page with
                    // the same resets.
                    if (pageIndex > 0) {
                        block[3]--;
                        block[4] = 0;
                        block[5] = 0;
                        block[6] = 0;
                        block[7] = 0;
                        block[8] = 0;
                    }
                } else if (block[6] < count) {
                    int boxIndex = block[0];
                    // A row sends its command text, slot 3, to onTextInput; its absolute index is
                    // page times page size plus position.
                    int absoluteIndex = pageIndex * pageSize + block[6];
                    if (boxIndex >= 0 && boxIndex < boxes.size) {
                        ObjectList items = (ObjectList) ((Object[]) boxes.get(boxIndex))[2];
                        if (absoluteIndex >= 0 && absoluteIndex < items.size) {
                            value = (char[]) ((Object[]) items.get(absoluteIndex))[3];
                        }
                    }
                    getEngine().getParser().onTextInput(value);
                } else if (block[6] > count + pageButtons - 1) {
                    int boxIndex = block[0];
                    // A link sends its command text, slot 1; links are counted from the first
                    // position after the paging labels.
                    int absoluteIndex = block[6] - count - pageButtons;
                    if (boxIndex >= 0 && boxIndex < boxes.size) {
                        ObjectList items = (ObjectList) ((Object[]) boxes.get(boxIndex))[8];
                        if (absoluteIndex >= 0 && absoluteIndex < items.size) {
                            value = (char[]) ((Object[]) items.get(absoluteIndex))[1];
                        }
                    }
                    getEngine().getParser().onTextInput(value);
                }
            }
            return 1;
        }
        // With a menu on top, keys 8 and 6 are claimed with 1 unless the current tab's list is
        // shown and inactive, which gives 0.
        if (activeIndices.size > 0) {
            int[] block = (int[]) activeIndices.peek();
            ObjectList list = (ObjectList) ((Object[]) blockList.get(block[0]))[3];
            int itemIndex = block[5];
            if (key == 8 || key == 6) {
                int[] item = (int[]) list.get(itemIndex);
                for (int i = 0; i < activeRows.size; i++) {
                    int[] row;
                    if ((row = (int[]) activeRows.get(i))[0] != item[0]) {
                    } else {
                        if (row[9] == 0) {
                            return 0;
                        }
                        break;
                    }
                }
                return 1;
            }
        }
        return 0;
    }

    public final int handleScrollEvent(int key) {
        // Scrolls the top dialog by a whole scrollStep at once, clamped to the text height less
        // the visible height and to 0, without the eased pendingScroll.
        if (intBlocks.size > 0) {
            int[] block = (int[]) intBlocks.peek();
            if (key == 9) {
                block[1] += scrollStep;
                if (block[1] > block[3] - block[2]) {
                    block[1] = block[3] - block[2];
                }
            } else if (key == 7) {
                block[1] -= scrollStep;
                if (block[1] < 0) {
                    block[1] = 0;
                }
            }
            return 1;
        }
        // For a shown list every key but 2 goes through handleKey; the list claims the event
        // either way.
        if (activeRows.size > 0) {
            if (key != 2) {
                handleKey(key);
            }
            return 1;
        }
        return 0;
    }

    /**
     * For each list whose retry time, layout slot 6, has passed, the time is cleared, each row is
     * laid out again with its current image and the layout recomputed; drawItem sets a new time if
     * an image is still not loaded.
     */
    public final void refreshTimers() {
        for (int i = 0; i < boxes.size; i++) {
            Object[] box;
            int[] layout;
            // addOrReplaceItem starts slot 6 at 1, so this fires once the elapsed time is above 1.
            // Rows without an image are untouched, since layoutItem ignores null content.
            if ((layout = (int[]) (box = (Object[]) boxes.get(i))[3])[6] != 0 && ScreenBridge.elapsedMillis() > layout[6]) {
                layout[6] = 0;
                ObjectList rows = (ObjectList) box[2];
                for (int j = 0; j < rows.size; j++) {
                    layoutItem(i, j, (SCImage) ((Object[]) rows.get(j))[5]);
                }
                drawItem(i, (PaintBoard) null);
            }
        }
    }

    public final int addEntry(char[] name, int a, char[] str2, int b, char[] str3, SCV8Array str4, int c, Object icon1, char[] tip, Object icon2, char[] str5, int d) {
        // A name for which indexOfLayout finds a row is refused with 0. On success the entry is
        // appended to cachedLayouts and 1 is returned.
        if (indexOfLayout(name) != -1) {
            return 0;
        }
        // The body wraps to the dialog width; the height cap is heightPercent of the board.
        int maxWidth = getEngine().getParser().boardWidth * widthPercent / 100;
        int maxHeight = getEngine().getParser().boardHeight * heightPercent / 100;
        ObjectList lines = new ObjectList();
        for (int lineIndex = 0; lineIndex < str3.length;) {
            int remaining = str3.length - lineIndex;
            int measured;
            // A return of 0 from measureWithLimit ends the wrap, and the rest of the text gets no
            // line.
            if ((measured = TextUtil.measureWithLimit(GlobalState.fontIndex, str3, lineIndex, remaining, maxWidth)) != 0) {
                // The low 16 bits hold the number of chars that fit on the line.
                remaining = measured & 0xffff;
                for (int i = 0; i < remaining; i++) {
                    // A newline ends the line early and stays at its end; paint removes it from a
                    // copy before drawing.
                    if (str3[lineIndex + i] == '\n') {
                        remaining = i + 1;
                        break;
                    }
                }
                char[] line = new char[remaining];
                System.arraycopy(str3, lineIndex, line, 0, remaining);
                lines.add(line);
                lineIndex += remaining;
            } else {
                break;
            }
        }
        char[][] wrapped = new char[lines.size][];
        for (int i = 0; i < wrapped.length; i++) {
            wrapped[i] = (char[]) lines.get(i);
        }
        // Footer row height: the tallest footer image, at least 5 when the array has images, plus
        // 4, and 0 without images. Images 12 and 20 high give 24.
        int hMetrics = 0;
        if (str4 != null) {
            if (str4.getSize() > 0) {
                hMetrics = 5;
            }
            for (int i = 0; i < str4.getSize(); i++) {
                SCImage img = (SCImage) str4.getObject(i);
                int lineHeight;
                if ((lineHeight = img.getHeight()) <= hMetrics) {
                } else {
                    hMetrics = lineHeight;
                }
            }
        }
        if (hMetrics > 0) {
            hMetrics += 4;
        }

        // Button row height starts at the glyph base; an image left button sets it to its height,
        // and an image right button replaces it when taller or when the left is text.
        int iconIsImage = 0;
        int w1 = UiResources.glyphBases[GlobalState.fontIndex];
        if (icon1 != null) {
            if (icon1 instanceof SCImage) {
                if (icon1 != null) {
                    w1 = ((SCImage) icon1).getHeight();
                    iconIsImage = 1;
                }
            } else {
                icon1 = TextUtil.cloneChars((char[]) icon1);
            }
        } else if (icon2 == null) {
            // With no buttons at all, the left button becomes text taken from
            // GameCanvas2.instance.config.lastKey.
            icon1 = GameCanvas2.instance.config.lastKey.toCharArray();
        }
        if (icon2 != null) {
            if (icon2 instanceof SCImage) {
                if (icon2 != null) {
                    int w2 = ((SCImage) icon2).getHeight();
                    if (iconIsImage == 0 || w1 < w2) {
                        w1 = w2;
                    }
                }
            } else {
                icon2 = TextUtil.cloneChars((char[]) icon2);
            }
        }
        // The extra 4 matches the 4 paint adds when placing buttons below the row top.
        w1 += 4;
        // Line height is glyph base plus one; the body is the wrapped lines plus 8 for the pads.
        int baseHeightLocal = UiResources.glyphBases[GlobalState.fontIndex] + 1;
        int linesHeight = wrapped.length * baseHeightLocal;
        int totalHeight = linesHeight + 8;
        int topPadding = b;
        // -1 selects the font default, glyph base plus 6.
        if (b == -1) {
            topPadding = UiResources.glyphBases[GlobalState.fontIndex] + 6;
        }
        // The body shrinks to keep caption, body, footer and buttons within the cap: cap 256,
        // caption 17, footer 0 and buttons 15 leave at most 224.
        if (topPadding + totalHeight + hMetrics + w1 > maxHeight) {
            totalHeight = maxHeight - topPadding - hMetrics - w1;
        }

        // An image icon gives its own size; a text icon gives its rendered width and the font height.
        int w1Width   = 0;
        int w2Width   = 0;
        int w1Height  = 0;
        int w2Height  = 0;

        if (icon1 != null && icon1 instanceof SCImage) {
            w1Width = ((SCImage) icon1).getWidth();
            w1Height = ((SCImage) icon1).getHeight();
        }
        else if (icon1 != null) {
            char[] label = (char[]) icon1;
            w1Width = TextUtil.measure(GlobalState.fontIndex, label, 0, label.length);
            w1Height = UiResources.glyphBases[GlobalState.fontIndex];
        }

        if (icon2 != null && icon2 instanceof SCImage) {
            w2Width = ((SCImage) icon2).getWidth();
            w2Height = ((SCImage) icon2).getHeight();
        }
        else if (icon2 != null) {
            char[] label = (char[]) icon2;
            w2Width = TextUtil.measure(GlobalState.fontIndex, label, 0, label.length);
            w2Height = UiResources.glyphBases[GlobalState.fontIndex];
        }
        // Metric slots: 0 type, 1 line height, 2 caption, 3 body, 4 footer images, 5 button row, 6
        // full text height, 7 release flag, 8 footer spacing, 9 and 10 button widths, 11 and 12
        // button heights.
        int[] info = new int[] { a, baseHeightLocal, topPadding, totalHeight, hMetrics, w1, linesHeight, d, c, w1Width, w2Width, w1Height, w2Height };

        // Name, caption and reply texts are copied; the footer image array and image buttons are
        // stored as given.
        Object[] info2 = new Object[] { TextUtil.cloneChars(name), info, TextUtil.cloneChars(str2), wrapped, str4, icon1, TextUtil.cloneChars(tip), icon2, TextUtil.cloneChars(str5) };

        cachedLayouts.add(info2);
        return 1;
    }

    /**
     * Finds a list by exact name, skipping null slots; -1 if none.
     */
    private int indexOfName(char[] name) {
        for (int i = 0; i < boxes.size; i++) {
            Object[] item;
            if ((item = (Object[]) boxes.get(i)) == null) {
            } else {
                char[] itemName = (char[]) item[0];
                if (TextBuffer.compareRanges(name, name.length, itemName, itemName.length, 0) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds a six-int frame and runs case 8, so the parameters become title, row text, selected
     * text, selection fill, link and selected link colours in that order.
     */
    public final void sendLayoutRequest(int a, int b, int c, int d, int layoutWidth, int colorRef) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 6;
        getEngine().engine.ints[0] = a;
        getEngine().engine.ints[1] = b;
        getEngine().engine.ints[2] = c;
        getEngine().engine.ints[3] = d;
        getEngine().engine.ints[4] = layoutWidth;
        getEngine().engine.ints[5] = colorRef;
        call(8, null);
    }

    public final void sendGridLayout(int a, int b, int c, int d, int b2, int col, int colorRef) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 7;
        getEngine().engine.ints[0] = 0;
        getEngine().engine.ints[1] = 2;
        getEngine().engine.ints[2] = 4;
        getEngine().engine.ints[3] = 2;
        getEngine().engine.ints[4] = 2;
        getEngine().engine.ints[5] = 2;
        getEngine().engine.ints[6] = 2;
        call(9, null);
    }

    /**
     * Builds a case 10 frame with two strings and five ints and returns the list index it gives.
     */
    public final int sendCreateItem(String a, String b, int x, int y, int hMetrics, int w1, int w2) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 5;
        getEngine().engine.stringArgCount = 2;
        getEngine().engine.strings[0] = a.toCharArray();
        getEngine().engine.strings[1] = b.toCharArray();
        getEngine().engine.ints[0] = 0;
        getEngine().engine.ints[1] = y;
        getEngine().engine.ints[2] = hMetrics;
        getEngine().engine.ints[3] = w1;
        getEngine().engine.ints[4] = 0;
        return call(10, null);
    }

    /**
     * Replacing keeps the list's index: a shown list's record goes back to page 0 with nothing
     * selected or scrolled, the new entry is stored, and the old one is released afterwards.
     */
    public final int addOrReplaceItem(char[] name, char[] text, int top, int pageSize, int width, int height, int uniformRows) {
        Object[] oldRef = null;
        int idx;
        if ((idx = indexOfName(name)) == -1) {
        } else {
            int[] bl;
            for (int i = 0; i < activeRows.size; i++) {
                if ((bl = (int[]) activeRows.get(i))[0] != idx) {
                } else {
                    bl[3] = 0;
                    bl[4] = 0;
                    bl[5] = 0;
                    bl[6] = 0;
                    bl[7] = 0;
                    bl[8] = 0;
                    break;
                }
            }
            oldRef = (Object[]) boxes.get(idx);
        }
        int outIndex = idx;
        if (idx == -1) {
            // Reuse the first free slot, if any.
            for (int i = 0; i < boxes.size; i++) {
                if (boxes.get(i) == null) {
                    outIndex = i;
                    break;
                }
            }
        }
        int topPadding = top;
        if (top == -1) {
            topPadding = UiResources.glyphBases[GlobalState.fontIndex] + 6;
        }
        // The initial footer holds the two default text paging labels, two font lines, plus
        // columnMargin; the content gets the rest. Glyph base 11, margin 4, height 150 and header
        // 17 give footer 28 and content 105.
        int boxWidth = (UiResources.glyphBases[GlobalState.fontIndex] + 1 << 1) + columnMargin;
        int totalHeight = height - topPadding - boxWidth;
        ObjectList rowList = new ObjectList();
        ObjectList blockRows = new ObjectList();
        int blockWidth = TextUtil.measure(GlobalState.fontIndex, text, 0, text.length);
        // Slot 6 starts at 1 for refreshTimers; slot 7 at 0 means not in a menu; slots 10 to 12
        // collect the widest icon, tallest row and custom-label mark.
        int[] layout = new int[] {
            width,
            height,
            topPadding,
            totalHeight,
            boxWidth,
            pageSize,
            1,
            0,
            blockWidth,
            uniformRows,
            0, 0, 0
        };
        char[] hdr0 = new char[] { 'P', 'G', 'D', 'N' };
        char[] hdr1 = new char[] { 'P', 'G', 'U', 'P' };
        // Hit data needs 9 fixed slots plus one row y for each row a page can hold.
        int[] scrollState = new int[pageSize + 9];
        Object[] entry = new Object[10];
        entry[0] = TextUtil.cloneChars(name);
        entry[1] = TextUtil.cloneChars(text);
        entry[2] = rowList;
        entry[3] = layout;
        // Slot 4 is the previous label and slot 5 the next, the order drawItem reads them.
        entry[4] = hdr1;
        entry[5] = hdr0;
        entry[6] = null;
        entry[7] = null;
        entry[8] = blockRows;
        entry[9] = scrollState;
        if (outIndex != -1) {
            boxes.set(outIndex, entry);
            releaseRowEntries(oldRef);
        } else {
            boxes.add(entry);
            outIndex = boxes.size - 1;
        }
        return outIndex;
    }

    /**
     * Builds a case 11 frame: the int is the list index and the strings are key, text and command,
     * with no image or style.
     */
    public final void sendTextUpdate(int oldSize, String arg, String a2, String a3) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 1;
        getEngine().engine.stringArgCount = 3;
        getEngine().engine.strings[0] = arg.toCharArray();
        getEngine().engine.strings[1] = a2.toCharArray();
        getEngine().engine.strings[2] = a3.toCharArray();
        getEngine().engine.ints[0] = oldSize;
        call(11, null);
    }

    /**
     * Appends after the last row; a bad index or empty slot is ignored.
     */
    public final void setRowContent(int idx, char[] name, char[] content, char[] footer, SCImage icon, int indent1, int indent2, int borderW) {
        if (idx < 0) {
        } else if (idx >= boxes.size) {
        } else if (boxes.get(idx) == null) {
        } else {
            ObjectList rows = (ObjectList) ((Object[]) boxes.get(idx))[2];
            insertRow(idx, rows.size, name, content, footer, icon, indent1, indent2, borderW);
        }
    }

    /**
     * Wraps the text, keeps splitText's per-line colours in a parallel int[] (-1 for default),
     * builds the row metrics and inserts the row at position row.
     */
    private void insertRow(int idx, int row, char[] name, char[] content, char[] footer, SCImage icon, int indent1, int indent2, int borderWidth) {
        if (idx < 0) {
        } else if (idx >= boxes.size) {
        } else if (boxes.get(idx) == null) {
        } else {
            Object[] item;
            int[] layout = (int[]) (item = (Object[]) boxes.get(idx))[3];
            // Wrap width is the list width less twice margin2, less the image width when there is
            // one.
            int availWidth = layout[0] - (margin2 << 1);
            if (icon != null) {
                availWidth -= icon.getWidth();
            }
            ObjectList lines = splitText(content, availWidth);
            char[][] arr0 = new char[lines.size][];
            int[] ids = new int[lines.size];
            for (int i = 0; i < arr0.length; i++) {
                Object[] lineObj;
                if ((lineObj = (Object[]) lines.get(i))[1] != null) {
                    ids[i] = ((int[]) lineObj[1])[0];
                } else {
                    ids[i] = -1;
                }
                arr0[i] = (char[]) lineObj[0];
                ScreenBridge.disposeIfNeeded(lineObj[1]);
                lineObj[1] = null;
                ScreenBridge.disposeIfNeeded(lineObj);
            }
            int iconMetrics = 0;
            // Row height is the lines' height, or the image height if taller, plus buttonCount.
            int totalHeightLocal = (UiResources.glyphBases[GlobalState.fontIndex] + 1) * arr0.length;
            if (icon != null) {
                if (icon.getHeight() > totalHeightLocal) {
                    totalHeightLocal = icon.getHeight();
                }
                iconMetrics = icon.getWidth();
                // With uniform rows every row takes the widest icon seen so far.
                if (layout[9] == 1) {
                    if (layout[10] < iconMetrics) {
                        layout[10] = iconMetrics;
                    } else {
                        iconMetrics = layout[10];
                    }
                }
            }
            // A separator of indent2 pixels adds indent2 plus 2: three 12-pixel lines with
            // buttonCount 4 and a 2-pixel separator give 44.
            int rowHeight = totalHeightLocal + buttonCount;
            if (indent2 > 0) {
                rowHeight++;
                rowHeight += indent2;
                rowHeight++;
            }
            // With uniform rows every row takes the tallest height seen so far, layout slot 11.
            if (layout[9] == 1) {
                if (layout[11] < rowHeight) {
                    layout[11] = rowHeight;
                } else {
                    rowHeight = layout[11];
                }
            }
            int[] rowInfo = new int[] {
                rowHeight,
                indent2,
                borderWidth,
                indent1,
                iconMetrics
            };
            Object[] rowObj = new Object[6];
            rowObj[0] = TextUtil.cloneChars(name);
            rowObj[1] = arr0;
            rowObj[2] = ids;
            rowObj[3] = TextUtil.cloneChars(footer);
            rowObj[4] = rowInfo;
            rowObj[5] = icon;
            ObjectList rows = (ObjectList) item[2];
            // Inserting before the end shifts row positions, so a shown list's paging, selection
            // and scroll are reset.
            if (!(row == rows.size)) {
                for (int i = 0; i < activeRows.size; i++) {
                    int[] active;
                    if ((active = (int[]) activeRows.get(i))[0] != idx) {
                    } else {
                        active[3] = 0;
                        active[4] = 0;
                        active[5] = 0;
                        active[6] = 0;
                        active[7] = 0;
                        active[8] = 0;
                        break;
                    }
                }
            }

            rows.insert(rowObj, row);
        }
    }

    /**
     * Case 26 for a box given by index: every row whose key matches gets the text, or the image
     * when no text is given, through layoutItem.
     */
    public final void updateRow(int idx, char[] itemKey, char[] text, SCImage image) {
        ObjectList rows = (ObjectList) ((Object[]) boxes.get(idx))[2];
        for (int i = 0; i < rows.size; i++) {
            char[] key = (char[]) ((Object[]) rows.get(i))[0];
            if (TextBuffer.compareRanges(itemKey, itemKey.length, key, key.length, 0) == 0) {
                if (text != null) {
                    layoutItem(idx, i, text);
                } else {
                    layoutItem(idx, i, image);
                }
            }
        }
    }

    /**
     * Splits text into lines no wider than maxWidth. Each element is {chars, colour}, the colour
     * an int[1] from a preceding colour tag or null. A newline ends a line and drops the colour; a
     * tag inside a segment ends it there so the tag leads the next one.
     */
    private static ObjectList splitText(char[] text, int maxWidth) {
        int pos = 0;
        ObjectList lines = new ObjectList();
        boolean endedWithNewline = false;
        int currentColor = -1;
        while (pos < text.length) {
            int remaining = text.length - pos;
            int fit = TextUtil.measureWithLimit(GlobalState.fontIndex, text, pos, remaining, maxWidth);
            if (fit == 0) {
                break;
            }
            // The low 16 bits of measureWithLimit are the chars that fit.
            int breakAt = fit & 0xffff;
            endedWithNewline = false;
            for (int i = 0; i < breakAt; i++) {
                if (text[pos + i] == '\n') {
                    breakAt = i + 1;
                    endedWithNewline = true;
                    break;
                }
                // a colour tag inside the segment ends it
                if (i > 0 && text[pos + i] == '[' && i + pos + 9 < text.length
                        && text[pos + i + 1] == 'C' && text[pos + i + 2] == '#'
                        && text[pos + i + 9] == ']') {
                    breakAt = i;
                    break;
                }
            }

            Object[] e = { null, null };

            // "[C#rrggbb]" at the segment start sets the colour of the following text
            if (breakAt > 9 && text[pos] == '[' && text[pos + 1] == 'C'
                    && text[pos + 2] == '#' && text[pos + 9] == ']') {
                TextBuffer hex = new TextBuffer(null);
                hex.setChars(text, pos + 3, 6);
                currentColor = TextUtil.parseHex(hex);
                ScreenBridge.disposeIfNeeded(hex);
                // The tag's ten chars belong to no line; breakAt above 9 means the measured
                // segment covers the whole tag.
                pos += 10;
                continue;
            }

            if (currentColor != -1) {
                int[] c = new int[1];
                c[0] = currentColor;
                e[1] = c;
            }
            char[] lineChars = new char[breakAt];
            System.arraycopy(text, pos, lineChars, 0, breakAt);
            e[0] = lineChars;
            lines.add(e);
            pos += breakAt;
            // A colour lasts until the line that ends with a newline.
            if (endedWithNewline) currentColor = -1;
        }
        return lines;
    }

    /**
     * Adds a link entry to a valid list and moves its height from the content area to the footer.
     */
    public final void addOption(int index, Object contentData, char[] linkData, Object secondContent) {
        if (index >= 0 && index < boxes.size && boxes.get(index) != null) {
            Object[] entry = (Object[]) boxes.get(index);
            ObjectList optionList = (ObjectList) entry[8];
            int[] layout = (int[]) entry[3];
            Object[] option;
            int optionHeight;
            // Image links need a selected image too; their height is the taller image, at least 5.
            // Text links take one line.
            if (contentData instanceof SCImage) {
                if (contentData == null || secondContent == null) return;
                SCImage image = (SCImage) contentData;
                option = new Object[] {
                    contentData,
                    TextUtil.cloneChars(linkData),
                    secondContent
                };
                optionHeight = image.getHeight();
                if (optionHeight < 5) optionHeight = 5;
                if (secondContent != null) optionHeight = TextUtil.max(optionHeight, ((SCImage) secondContent).getHeight());
            } else {
                char[] chars = (char[]) contentData;
                option = new Object[] {
                    TextUtil.cloneChars(chars),
                    TextUtil.cloneChars(linkData),
                    null
                };
                optionHeight = UiResources.glyphBases[GlobalState.fontIndex] + 1;
            }
            // A 12-pixel link takes a 105 content area to 93 and a 28 footer to 40.
            layout[3] -= optionHeight;
            layout[4] += optionHeight;
            optionList.add(option);
        }
    }

    /**
     * Runs case 14, hiding the named list unless it belongs to a menu.
     */
    public final void setText(String text) {
        getEngine().resetState();
        getEngine().engine.stringArgCount = 1;
        getEngine().engine.strings[0] = text.toCharArray();
        call(14, null);
    }

    /**
     * Takes a list off screen: its record is dropped and releaseHandle is called on every row
     * image. The definition and rows stay in boxes.
     */
    private void removeItem(int row) {
        for (int i = 0; i < activeRows.size; i++) {
            int[] ai = (int[]) activeRows.get(i);
            if (ai[0] == row) {
                activeRows.removeAt(i);
                Object[] entry = (Object[]) boxes.get(row);
                ObjectList rowList = (ObjectList) entry[2];
                for (int r = 0; r < rowList.size; r++) {
                    Object[] rowData = (Object[]) rowList.get(r);
                    if (rowData[5] != null) {
                        SCImage imgToDelete = (SCImage) rowData[5];
                        imgToDelete.releaseHandle();
                    }
                }
                ScreenBridge.disposeIfNeeded(ai);
                return;
            }
        }
    }

    /**
     * Builds a case 15 frame and returns its result, the list index or -1.
     */
    public final int findItemIndex(String chars, int p2, int scaleFlag) {
        getEngine().resetState();
        getEngine().engine.stringArgCount = 1;
        getEngine().engine.intArgCount = 2;
        getEngine().engine.strings[0] = chars.toCharArray();
        getEngine().engine.ints[0] = 0;
        getEngine().engine.ints[1] = scaleFlag;
        return call(15, null);
    }

    /**
     * Brings a list to the end of activeRows, adding a record if it has none.
     */
    private void showAt(int index, int left, int top) {
        for (int i = 0; i < activeRows.size; i++) {
            int[] ai = (int[]) activeRows.get(i);
            if (ai[0] == index) {
                activeRows.removeAt(i);
                ai[9] = 1;
                ai[1] = left;
                ai[2] = top;
                activeRows.add(ai);
                return;
            }
        }
        // Record: list index, left, top, page, first visible row, last row reached, selected
        // position, scroll offset, overhang, active flag.
        int[] ia = { index, left, top, 0, 0, 0, 0, 0, 0, 1 };
        activeRows.add(ia);
        // Computes layout and hit data so queries answer before the first paint.
        drawItem(index, null);
    }

    // With a null board only the layout and hit information are computed.
    private void drawItem(int index, PaintBoard bd) {
        // A list without a record is laid out at 0, 0 on page 0 with nothing selected.
        int[] ai = null;
        for (int i = 0; i < activeRows.size; i++) {
            int[] element = (int[]) activeRows.get(i);
            if (element[0] == index) {
                ai = element;
                break;
            }
        }
        Object[] entry = (Object[]) boxes.get(index);
        char[] headerText = (char[]) entry[1];
        ObjectList rowList = (ObjectList) entry[2];
        ObjectList specialList = (ObjectList) entry[8];
        int[] layout = (int[]) entry[3];
        // Layout slot 7 is 1 for lists placed in a menu; they skip the frame and get skin hook 3
        // instead of 1.
        int frameless = layout[7];
        if (ai != null && bd != null && getEngine().getParser() != null) {
            if (frameless == 1) {
                getEngine().getParser().onPaintSkin(3, index);
            } else {
                getEngine().getParser().onPaintSkin(1, index);
            }
        }
        int boxWidth = layout[0];
        int totalHeight = layout[1];
        int headerHeight = layout[2];
        int contentHeight = layout[3];
        int footerHeight = layout[4];
        int pageSize = layout[5];
        int left = 0;
        if (ai != null) {
            left = ai[1];
        }
        int top = 0;
        if (ai != null) {
            top = ai[2];
        }
        int page = 0;
        if (ai != null) {
            page = ai[3];
        }
        int firstRow = 0;
        if (ai != null) {
            firstRow = ai[4];
        }
        int selected = 0;
        if (ai != null) {
            selected = ai[6];
        }
        int scrollY = 0;
        if (ai != null) {
            scrollY = ai[7];
        }
        int lineH = UiResources.glyphBases[GlobalState.fontIndex] + 1;

        if (showFrame == 1 && frameless == 0 && bd != null) {
            bd.setColor(15658734);
            bd.fillRect(left, top, boxWidth, totalHeight);
            bd.setColor(0);
            bd.fillRect(left, top, boxWidth, headerHeight);
        }

        if (headerHeight > 0 && bd != null) {
            bd.setColor(itemColor);
            if (titleBottomMargin != 0) {
                bd.drawCharsAt(headerText, left + boxWidth / 2, top + headerHeight - titleBottomMargin, 33);
            } else {
                bd.drawCharsAt(headerText, left + boxWidth / 2, top + headerHeight / 2, 34);
            }
        }

        int usedHeight = 0;
        int[] hitInfo = (int[]) entry[9];
        // Content top and height go into the hit data before any label or row is measured.
        hitInfo[5] = top + headerHeight;
        hitInfo[6] = contentHeight;
        if (ai != null) {
            ai[8] = 0;
        }
        int innerWidth = boxWidth - (margin2 << 1);
        // Footer starts below the content area; paging labels and links are stacked from
        // columnMargin down.
        int footerTop = top + headerHeight + contentHeight;
        if (bd != null) {
            bd.clearRect(left, footerTop, innerWidth + (margin2 << 1), footerHeight);
        }
        int drawY = footerTop + columnMargin;
        int focused = 0;
        if (ai != null) {
            focused = ai[9];
        }
        Object prevLabel = entry[4];
        Object nextLabel = entry[5];
        Object prevLabelSelected = entry[6];
        Object nextLabelSelected = entry[7];
        int navCount = 0;
        int remainingRows = rowList.size - page * pageSize;
        int rowsOnPage = pageSize;
        if (remainingRows < pageSize) {
            rowsOnPage = remainingRows;
        }
        // Scroll percent: position 3 of 6 rows gives 50; an empty page gives 100.
        if (rowsOnPage == 0) {
            hitInfo[7] = 100;
        } else {
            hitInfo[7] = selected * 100 / rowsOnPage;
        }

        if (showFrame == 1 && frameless == 0 && bd != null) {
            bd.setColor(0);
            bd.drawLine(left, drawY - columnMargin / 2, left + innerWidth + (margin2 << 1), drawY - columnMargin / 2);
        }

        // "next page" label, shown while further rows follow
        if (nextLabel != null) {
            if ((page + 1) * pageSize < rowList.size) {
                navCount = 1;
                // The next label is selection position pageSize, just after a full page of rows.
                if (nextLabel instanceof SCImage) {
                    SCImage image = (SCImage) nextLabel;
                    int imageHeight = image.getHeight();
                    if (selected == pageSize) {
                        if (nextLabelSelected != null) {
                            image = (SCImage) nextLabelSelected;
                        }
                        hitInfo[0] = left;
                        hitInfo[1] = drawY;
                        hitInfo[2] = image.getWidth();
                        hitInfo[3] = image.getHeight();
                        hitInfo[4] = 1;
                        hitInfo[8] = 1;
                    }
                    if (bd != null) {
                        bd.drawImageAt(image, left, drawY);
                    }
                    drawY += imageHeight;
                } else {
                    char[] label = (char[]) nextLabel;
                    if (bd != null) {
                        // Text labels use the row colour; the selected one is highlighted and
                        // underlined only while the list is active.
                        bd.setColor(this.listWidth);
                    }
                    if (selected == pageSize) {
                        if (nextLabelSelected != null) {
                            label = (char[]) nextLabelSelected;
                        }
                        int labelWidth = TextUtil.measure(GlobalState.fontIndex, label, 0, label.length);
                        hitInfo[0] = left;
                        hitInfo[1] = drawY;
                        hitInfo[2] = labelWidth;
                        hitInfo[3] = UiResources.glyphBases[GlobalState.fontIndex];
                        hitInfo[4] = 0;
                        hitInfo[8] = 1;
                        if (focused == 1) {
                            if (this.focusColor != -1 && bd != null) {
                                bd.setColor(this.focusColor);
                                bd.fillRect(left, drawY, labelWidth, UiResources.glyphBases[GlobalState.fontIndex]);
                            }
                            if (bd != null) {
                                bd.setColor(itemHeight);
                            }
                            int underlineY = drawY + UiResources.glyphBases[GlobalState.fontIndex];
                            if (bd != null) {
                                bd.drawLine(left, underlineY, left + labelWidth, underlineY);
                            }
                        }
                    }
                    if (bd != null) {
                        bd.drawCharsAt(label, left, drawY, 68);
                    }
                    drawY += lineH;
                }
            }
        }

        // "previous page" label, shown after the first page
        if (prevLabel != null && page > 0) {
            if (prevLabel instanceof SCImage) {
                SCImage image = (SCImage) prevLabel;
                int imageHeight = image.getHeight();
                // The previous label follows the rows and, when shown, the next label.
                if (selected == rowsOnPage + navCount) {
                    if (prevLabelSelected != null) {
                        image = (SCImage) prevLabelSelected;
                    }
                    hitInfo[0] = left;
                    hitInfo[1] = drawY;
                    hitInfo[2] = image.getWidth();
                    hitInfo[3] = image.getHeight();
                    hitInfo[4] = 1;
                    hitInfo[8] = 1;
                }
                if (bd != null) {
                    bd.drawImageAt(image, left, drawY);
                }
                drawY += imageHeight;
            } else {
                char[] label = (char[]) prevLabel;
                if (bd != null) {
                    bd.setColor(this.listWidth);
                }
                if (selected == rowsOnPage + navCount) {
                    if (prevLabelSelected != null) {
                        label = (char[]) prevLabelSelected;
                    }
                    int labelWidth = TextUtil.measure(GlobalState.fontIndex, label, 0, label.length);
                    hitInfo[0] = left;
                    hitInfo[1] = drawY;
                    hitInfo[2] = labelWidth;
                    hitInfo[3] = UiResources.glyphBases[GlobalState.fontIndex];
                    hitInfo[4] = 0;
                    hitInfo[8] = 1;
                    if (focused == 1) {
                        if (this.focusColor != -1 && bd != null) {
                            bd.setColor(this.focusColor);
                            bd.fillRect(left, drawY, labelWidth, UiResources.glyphBases[GlobalState.fontIndex]);
                        }
                        if (bd != null) {
                            bd.setColor(itemHeight);
                        }
                        int underlineY = drawY + UiResources.glyphBases[GlobalState.fontIndex];
                        if (bd != null) {
                            bd.drawLine(left, underlineY, left + labelWidth, underlineY);
                        }
                    }
                }
                if (bd != null) {
                    bd.drawCharsAt(label, left, drawY, 68);
                }
                drawY += lineH;
            }
            navCount++;
        }

        // Links come after the paging labels, and their positions continue from there.
        for (int specIdx = 0; specIdx < specialList.size; specIdx++) {
            Object[] colData = (Object[]) specialList.get(specIdx);
            if (colData[0] instanceof SCImage) {
                SCImage colItemImage = (SCImage) colData[0];
                // An image for which ensureLoaded gives -1 sets a retry one second ahead unless
                // one is pending; refreshTimers picks it up.
                if (colItemImage.ensureLoaded() == -1 && layout[6] == 0) {
                    layout[6] = ScreenBridge.elapsedMillis() + 1000;
                }
                int outlined = 0;
                // A selected image link uses its selected image if it has one; otherwise it gets
                // an outline while the list is active.
                if (selected == rowsOnPage + navCount + specIdx) {
                    hitInfo[0] = left + margin2;
                    hitInfo[1] = drawY;
                    hitInfo[2] = colItemImage.getWidth();
                    hitInfo[3] = colItemImage.getHeight();
                    hitInfo[4] = 1;
                    hitInfo[8] = 2;
                    if (colData[2] != null) {
                        colItemImage = (SCImage) colData[2];
                    } else {
                        outlined = 1;
                    }
                }
                int imgWidth = colItemImage.getWidth();
                int imgHeight = colItemImage.getHeight();
                if (imgWidth < 5) imgWidth = 5;
                if (imgHeight < 5) imgHeight = 5;
                if (colData[2] != null) {
                    imgHeight = TextUtil.max(imgHeight, ((SCImage) colData[2]).getHeight());
                }
                if (bd != null) {
                    bd.drawImageAnchored(colItemImage, left + margin2, drawY, 68);
                    if (outlined == 1 && focused == 1) {
                        bd.setColor(borderColor);
                        bd.drawRect(left + margin2, drawY, imgWidth - 1, imgHeight - 1);
                    }
                }
                drawY += imgHeight;
            } else {
                char[] spacingItem = (char[]) colData[0];
                if (bd != null) {
                    bd.setColor(targetHeight);
                }
                int itemWidth = TextUtil.measure(GlobalState.fontIndex, spacingItem, 0, spacingItem.length);
                if (selected == rowsOnPage + navCount + specIdx) {
                    if (focused == 1 && bd != null) {
                        bd.setColor(borderColor);
                    }
                    hitInfo[0] = left + margin2;
                    hitInfo[1] = drawY;
                    hitInfo[2] = itemWidth;
                    hitInfo[3] = UiResources.glyphBases[GlobalState.fontIndex];
                    hitInfo[4] = 0;
                    hitInfo[8] = 2;
                }
                int underlineY = drawY + UiResources.glyphBases[GlobalState.fontIndex];
                if (bd != null) {
                    bd.drawLine(left + margin2, underlineY, left + margin2 + itemWidth - 1, underlineY);
                    bd.drawCharsAt(spacingItem, left + margin2, drawY, 68);
                }
                drawY += lineH;
            }
        }

        // Footer height is remeasured from what was stacked and the content gets the rest: height
        // 150, header 17 and a 40 footer leave 93.
        layout[4] = drawY - footerTop;
        layout[3] = layout[1] - layout[2] - layout[4];
        // Rows start margin2 below the header.
        int rowY = top + headerHeight + margin2;
        if (bd != null) {
            bd.clearRect(left, top + headerHeight, innerWidth + (margin2 << 1), contentHeight);
            bd.releaseBoard(0, -scrollY);
        }

        int r = firstRow;
        Object[] object;
        // Rows of the current page from the first visible one, until pageSize is reached, get
        // returns null, or the content area fills.
        while (r < pageSize && (object = (Object[]) rowList.get(page * pageSize + r)) != null) {
            int[] rowMetrics = (int[]) object[4];
            // With uniform rows, each row is raised to the widest icon and tallest height seen.
            if (layout[9] == 1) {
                if (rowMetrics[4] < layout[10]) rowMetrics[4] = layout[10];
                if (rowMetrics[0] < layout[11]) rowMetrics[0] = layout[11];
            }
            SCImage rowImage = (SCImage) object[5];
            int textOffset = 0;
            int rowColor = this.listWidth;
            // The selected row is filled and drawn in the selected colour only while the list is
            // active, but its hit area is recorded either way.
            if (selected == r) {
                if (focused == 1) {
                    if (this.focusColor != -1 && bd != null) {
                        bd.setColor(this.focusColor);
                        bd.fillRect(left, rowY, innerWidth + (margin2 << 1), rowMetrics[0] - buttonCount);
                    }
                    rowColor = itemHeight;
                }
                hitInfo[0] = left;
                hitInfo[1] = rowY - scrollY;
                hitInfo[2] = innerWidth + (margin2 << 1);
                hitInfo[3] = rowMetrics[0] - buttonCount;
                hitInfo[4] = 0;
                hitInfo[8] = 0;
            }
            // Row y relative to the scrolled area, one slot per row counted from the first visible
            // row.
            hitInfo[r + 9 - firstRow] = rowY - scrollY;
            if (rowImage != null) {
                if (rowImage.ensureLoaded() == -1 && layout[6] == 0) {
                    layout[6] = ScreenBridge.elapsedMillis() + 1000;
                }
                // Style flags: 0x10 puts the image at the right, 2 centres it vertically, 1 puts
                // it at the row bottom, otherwise at the top. Only left images push the text
                // right.
                if ((rowMetrics[3] & 0x10) != 0) {
                    // image aligned to the right edge
                    if (bd != null) {
                        if ((rowMetrics[3] & 2) != 0) {
                            bd.drawImageAnchored(rowImage, left + margin2 + innerWidth - rightImageInset, rowY + (rowMetrics[0] - buttonCount) / 2, 18);
                        } else if ((rowMetrics[3] & 1) != 0) {
                            bd.drawImageAnchored(rowImage, left + margin2 + innerWidth - rightImageInset, rowY + (rowMetrics[0] - buttonCount), 17);
                        } else {
                            bd.drawImageAnchored(rowImage, left + margin2 + innerWidth - rightImageInset, rowY, 20);
                        }
                    }
                    rowImage.getWidth();
                    if (layout[9] == 1 && layout[10] < rowImage.getWidth()) {
                        layout[10] = rowImage.getWidth();
                    }
                } else {
                    if (bd != null) {
                        if ((rowMetrics[3] & 2) != 0) {
                            bd.drawImageAnchored(rowImage, left + margin2, rowY + (rowMetrics[0] - buttonCount) / 2, 66);
                        } else if ((rowMetrics[3] & 1) != 0) {
                            bd.drawImageAnchored(rowImage, left + margin2, rowY + (rowMetrics[0] - buttonCount), 65);
                        } else {
                            bd.drawImageAt(rowImage, left + margin2, rowY);
                        }
                    }
                    int imageWidth = rowImage.getWidth();
                    if (layout[9] == 1) {
                        if (layout[10] < rowImage.getWidth()) {
                            layout[10] = rowImage.getWidth();
                        }
                        imageWidth = layout[10];
                    }
                    // Text starts after the image, the widest icon under uniform rows, plus
                    // imageTextGap.
                    textOffset = imageWidth + imageTextGap;
                }
            }
            char[][] strings = (char[][]) object[1];
            int[] colors = (int[]) object[2];
            if (bd != null) {
                for (int j = 0; j < strings.length; j++) {
                    // A line colour of -1 means the row colour: listWidth, or itemHeight for the
                    // selected row of an active list.
                    if (colors[j] != -1) {
                        bd.setColor(colors[j]);
                    } else {
                        bd.setColor(rowColor);
                    }
                    char[] drawStr = strings[j];
                    int isNewline = 0;
                    // A trailing newline kept by splitText (and a carriage return before it) is
                    // not drawn. The shortened copy is disposed right after use.
                    if (drawStr[drawStr.length - 1] == '\n') {
                        drawStr = new char[drawStr.length - (drawStr.length > 1 && drawStr[drawStr.length - 2] == '\r' ? 2 : 1)];
                        System.arraycopy(strings[j], 0, drawStr, 0, drawStr.length);
                        isNewline = 1;
                    }
                    bd.drawCharsAt(drawStr, left + textOffset + margin2, rowY + j * lineH, 68);
                    if (isNewline == 1) {
                        ScreenBridge.disposeIfNeeded(drawStr);
                    }
                }
            }
            // The separator is drawn below the row in its thickness (metric 1) and colour (metric
            // 2).
            rowY += rowMetrics[0];
            if (rowMetrics[1] > 0 && bd != null) {
                bd.setColor(rowMetrics[2]);
                bd.fillRect(left, rowY - buttonCount / 2, innerWidth + (margin2 << 1), rowMetrics[1]);
            }
            // Record slot 5 ends as the last row reached, including a partly shown one.
            usedHeight += rowMetrics[0];
            if (ai != null) {
                ai[5] = r;
            }
            // Rows keep coming while the height used, less the scroll, fits in the content area
            // less the margins.
            if (usedHeight - scrollY <= contentHeight - (margin2 << 1)) {
                r++;
                continue;
            }
            // the row overflows the visible area: remember how far it sticks out
            if (ai != null) {
                // Example: content height 100 with margin2 2 leaves 96. usedHeight 110, scrollY 0
                // and buttonCount 4 give an overhang of 10. If the overflowing row is the selected
                // one, the scroll grows by that amount so the next draw brings it into view. ai[5]
                // keeps this partly shown row as the last one reached.
                ai[8] = usedHeight - scrollY - (contentHeight - (margin2 << 1)) - buttonCount;
                if (ai[8] < 0) {
                    ai[8] = 0;
                }
                if (selected == r) {
                    ai[7] += ai[8];
                }
            }
            break;
        }

        if (bd != null) {
            bd.releaseBoard(0, scrollY);
        }

        if (showFrame == 1 && frameless == 0 && bd != null) {
            bd.clearRect(left, top, innerWidth + (margin2 << 1), totalHeight);
            bd.setColor(0);
            bd.drawRect(left, top, innerWidth + (margin2 << 1) - 1, totalHeight - 1);
        }
    }

    /**
     * Row count of the list at the index, through case 74.
     */
    public final int getRowValue(int row) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 1;
        getEngine().engine.ints[0] = row;
        return call(74, null);
    }

    /**
     * Rows of the list at index; the index must name a live entry.
     */
    private int getCellCount(int index) {
        Object[] entry = (Object[]) boxes.get(index);
        ObjectList cols = (ObjectList) entry[2];
        return cols.size;
    }

    /**
     * Scroll percent of a shown list through case 23, -1 when not shown.
     */
    public final int getRowState(int row) {
        getEngine().resetState();
        getEngine().engine.intArgCount = 1;
        getEngine().engine.ints[0] = row;
        return call(23, null);
    }

    /**
     * 1 when the list has a screen record, that is, it is shown.
     */
    private int isItemExpanded(int index) {
        for (int i = 0; i < activeRows.size; i++) {
            int[] element = (int[]) activeRows.get(i);
            if (element[0] == index) {
                return 1;
            }
        }
        return 0;
    }

   /**
    * Key of the selected row through case 36; a null result becomes an empty string.
    */
   public final String readText(int index) {
      this.getEngine().resetState();
      this.getEngine().engine.intArgCount = 1;
      this.getEngine().engine.ints[0] = index;
      this.call(36, (Object)null);
      char[] text;
      if((text = this.getEngine().engine.stringResult) == null) {
         text = GameSession.EMPTY_CHARS;
      }
      return new String(text);
   }

   /**
    * Left x of a shown list through case 51, -1 when not shown.
    */
   public final int readAttributeA(int index) {
      this.getEngine().resetState();
      this.getEngine().engine.intArgCount = 1;
      this.getEngine().engine.ints[0] = index;
      return this.call(51, (Object)null);
   }

   /**
    * Top y of a shown list through case 52.
    */
   public final int readAttributeB(int index) {
      this.getEngine().resetState();
      this.getEngine().engine.intArgCount = 1;
      this.getEngine().engine.ints[0] = index;
      return this.call(52, (Object)null);
   }

   /**
    * Width of a shown list through case 53.
    */
   public final int readAttributeC(int index) {
      this.getEngine().resetState();
      this.getEngine().engine.intArgCount = 1;
      this.getEngine().engine.ints[0] = index;
      return this.call(53, (Object)null);
   }

   /**
    * Height of a shown list through case 54.
    */
   public final int readAttributeD(int index) {
      this.getEngine().resetState();
      this.getEngine().engine.intArgCount = 1;
      this.getEngine().engine.ints[0] = index;
      return this.call(54, (Object)null);
   }

   // Re-wraps an item's text to the width of its box and updates the item's height.
   private void layoutItem(int boxIndex, int itemIndex, Object content) {
      if(content != null) {
         Object[] box;
         ObjectList items;
         Object[] item;
         int[] itemBounds = (int[])(item = (Object[])(items = (ObjectList)(box = (Object[])this.boxes.get(boxIndex))[2]).get(itemIndex))[4];
         char[] text;
         // An image replaces the row's picture but keeps its text: the lines are joined back, each
         // coloured line led by a six-digit colour tag, so splitText restores the same colours.
         if(content instanceof SCImage) {
            SCImage icon = (SCImage)content;
            char[][] lines = (char[][])item[1];
            int[] colors = (int[])item[2];
            TextBuffer buffer = new TextBuffer(null);

            for(int line = 0; line < lines.length; ++line) {
               if(colors[line] != -1) {
                  // rebuild the line's color markup tag
                  buffer.appendChar('[');
                  buffer.appendChar('C');
                  buffer.appendChar('#');
                  TextBuffer colorText = TextUtil.toHex(colors[line], 6);
                  buffer.append(colorText);
                  buffer.appendChar(']');
                  ScreenBridge.disposeIfNeeded(colorText);
               }

               buffer.appendChars(lines[line]);
            }

            text = buffer.toCharArray();
            ScreenBridge.disposeIfNeeded(buffer);
            item[5] = icon;
         } else {
            text = (char[])content;
         }

         // Wrap width is the list width less twice margin2, less the width of the row's image.
         int availableWidth = ((int[])box[3])[0] - (this.margin2 << 1);
         SCImage image;
         if((image = (SCImage)item[5]) != null) {
            availableWidth -= image.getWidth();
         }

         // Each wrapped element yields its chars and colour; the holders are disposed after.
         ObjectList wrapped = this.splitText(text, availableWidth);
         char[][] newLines = new char[wrapped.size][];
         int[] newColors = new int[wrapped.size];

         for(int line = 0; line < newLines.length; ++line) {
            Object[] segment;
            if((segment = (Object[])wrapped.get(line))[1] != null) {
               newColors[line] = ((int[])segment[1])[0];
            } else {
               newColors[line] = -1;
            }

            newLines[line] = (char[])segment[0];
            ScreenBridge.disposeIfNeeded(segment[1]);
            segment[1] = null;
            ScreenBridge.disposeIfNeeded(segment);
         }

         ScreenBridge.disposeIfNeeded(wrapped);
         char[][] oldLines = (char[][])item[1];

         for(int line = 0; line < oldLines.length; ++line) {
            ScreenBridge.disposeIfNeeded(oldLines[line]);
            oldLines[line] = null;
         }

         ScreenBridge.disposeIfNeeded(item[1]);
         item[1] = null;
         ScreenBridge.disposeIfNeeded(item[2]);
         item[2] = null;
         item[1] = newLines;
         item[2] = newColors;
         // Height is the taller of text and image plus buttonCount: three 12-pixel lines and a
         // 20-high image give 36 plus buttonCount.
         int textHeight = newLines.length * (UiResources.glyphBases[GlobalState.fontIndex] + 1);
         int imageHeight = 0;
         if(image != null) {
            imageHeight = image.getHeight();
         }

         itemBounds[0] = TextUtil.max(textHeight, imageHeight) + this.buttonCount;
      }
   }

   /**
    * Layout slot 7 of the named list: 1 once addItem places it in a menu; unknown names give 0.
    */
   private int getItemState(char[] name) {
      int boxIndex;
      return (boxIndex = this.indexOfName(name)) == -1?0:((int[])((Object[])this.boxes.get(boxIndex))[3])[7];
   }

   /**
    * Sets width and height and recomputes the layout without drawing.
    */
   private void setItemSize(int boxIndex, int width, int height) {
      int[] bounds = (int[])((Object[])this.boxes.get(boxIndex))[3];
      bounds[0] = width;
      bounds[1] = height;
      this.drawItem(boxIndex, (PaintBoard)null);
   }

   /**
    * Menu index by exact key, skipping null slots; -1 if none.
    */
   private int findEntryIndex(char[] key) {
      for(int index = 0; index < this.blockList.size; ++index) {
         Object[] entry;
         if((entry = (Object[])this.blockList.get(index)) != null) {
            char[] entryKey = (char[])entry[0];
            if(TextBuffer.compareRanges(key, key.length, entryKey, entryKey.length, 0) == 0) {
               return index;
            }
         }
      }

      return -1;
   }

   // Adds or replaces the entry stored under the given key and returns its index.
   public final int putEntry(char[] key, char[] title, int headerHeight, int footerHeight, int width, int height) {
      int index;
      Object[] previous;
      if((index = this.findEntryIndex(key)) != -1) {
         // A shown menu being replaced goes back to its first tab.
         for(int active = 0; active < this.activeIndices.size; ++active) {
            int[] state;
            if((state = (int[])this.activeIndices.get(active))[0] == index) {
               state[3] = 0;
               state[4] = 0;
               state[5] = 0;
               break;
            }
         }

         previous = (Object[])this.blockList.get(index);
      } else {
         previous = null;
      }

      // -1 for either height selects glyph base plus 6.
      if(headerHeight == -1) {
         headerHeight = UiResources.glyphBases[GlobalState.fontIndex] + 6;
      }

      if(footerHeight == -1) {
         footerHeight = UiResources.glyphBases[GlobalState.fontIndex] + 6;
      }

      // Members start empty, so lists of a replaced menu must be added again.
      int[] bounds = new int[]{width, height, headerHeight, footerHeight};
      ObjectList members = new ObjectList();
      Object[] entry = new Object[]{TextUtil.cloneChars(key), TextUtil.cloneChars(title), bounds, members};
      if(index == -1) {
         this.blockList.add(entry);
         return this.blockList.size - 1;
      } else {
         this.blockList.set(index, entry);
         // The previous definition is released after the new one is stored.
         releaseEntry(previous);
         return index;
      }
   }

   /**
    * Adds a list to a menu once; repeats are ignored. The list is sized to the menu's inner area,
    * its title dropped, its layout recomputed and it is marked as belonging to a menu.
    */
   public final void addItem(int entryIndex, char[] name) {
      int boxIndex;
      if((boxIndex = this.indexOfName(name)) != -1) {
         if(entryIndex >= 0 && entryIndex < this.blockList.size && this.blockList.get(entryIndex) != null) {
            Object[] entry;
            int[] bounds = (int[])(entry = (Object[])this.blockList.get(entryIndex))[2];
            ObjectList members = (ObjectList)entry[3];

            // A list already in this menu returns without change.
            for(int member = 0; member < members.size; ++member) {
               if(((int[])members.get(member))[0] == boxIndex) {
                  return;
               }
            }

            members.add(new int[]{boxIndex});
            int width = bounds[0];
            int height = bounds[1];
            int header = bounds[2];
            int footer = bounds[3];
            // Menu 200 by 150 with header 17, strip 17 and margin 5 makes the list 190 by 106.
            this.setItemSize(boxIndex, width - (this.margin << 1), height - header - footer - (this.margin << 1));
            ((int[])((Object[])this.boxes.get(boxIndex))[3])[2] = 0;
            // Recomputed after the title height is set to 0, so the content area takes over that
            // height.
            this.drawItem(boxIndex, (PaintBoard)null);
            ((int[])((Object[])this.boxes.get(boxIndex))[3])[7] = 1;
         }
      }
   }

   // Frees all boxes, entries and cached layouts.
   public final void reset() {
      // Runs only while state is nonzero and clears it first, so a second call does nothing.
      if(this.state != 0) {
         this.state = 0;
         this.release();

         // Screen records go first, then lists, menus and dialogs; boxes, blockList and
         // cachedLayouts are set to null at the end.
         while(this.intBlocks.size > 0) {
            ScreenBridge.disposeIfNeeded((int[])this.intBlocks.pop());
         }

         while(this.activeIndices.size > 0) {
            ScreenBridge.disposeIfNeeded((int[])this.activeIndices.pop());
         }

         while(this.activeRows.size > 0) {
            ScreenBridge.disposeIfNeeded((int[])this.activeRows.pop());
         }

         // releaseRowEntries frees each list's rows, labels, links and hit data.
         while(this.boxes.size > 0) {
            releaseRowEntries((Object[])this.boxes.pop());
         }

         ScreenBridge.disposeIfNeeded(this.boxes);
         this.boxes = null;

         while(this.blockList.size > 0) {
            releaseEntry((Object[])this.blockList.pop());
         }

         ScreenBridge.disposeIfNeeded(this.blockList);
         this.blockList = null;

         // Slots freed by releaseRow are null and skipped.
         while(this.cachedLayouts.size > 0) {
            Object[] layout;
            if((layout = (Object[])this.cachedLayouts.pop()) != null) {
               ScreenBridge.disposeIfNeeded(layout[0]);
               layout[0] = null;
               ScreenBridge.disposeIfNeeded(layout[1]);
               layout[1] = null;
               ScreenBridge.disposeIfNeeded(layout[2]);
               layout[2] = null;
               char[][] lines = (char[][])layout[3];

               for(int line = 0; line < lines.length; ++line) {
                  ScreenBridge.disposeIfNeeded(lines[line]);
                  lines[line] = null;
               }

               ScreenBridge.disposeIfNeeded(layout[3]);
               layout[3] = null;
               ScreenBridge.disposeIfNeeded(layout[4]);
               layout[4] = null;
               // Image buttons are left as they are; other button values are disposed.
               if(layout[5] == null || !(layout[5] instanceof SCImage)) {
                  ScreenBridge.disposeIfNeeded(layout[5]);
                  layout[5] = null;
               }

               ScreenBridge.disposeIfNeeded(layout[6]);
               layout[6] = null;
               if(layout[7] == null || !(layout[7] instanceof SCImage)) {
                  ScreenBridge.disposeIfNeeded(layout[7]);
                  layout[7] = null;
               }

               ScreenBridge.disposeIfNeeded(layout[8]);
               layout[8] = null;
            }
         }

         ScreenBridge.disposeIfNeeded(this.cachedLayouts);
         this.cachedLayouts = null;
      }
   }

   /**
    * Frees a menu definition: key, title, bounds and each member record; the member lists in boxes
    * are untouched.
    */
   private static void releaseEntry(Object[] entry) {
      ScreenBridge.disposeIfNeeded(entry[0]);
      entry[0] = null;
      ScreenBridge.disposeIfNeeded(entry[1]);
      entry[1] = null;
      ScreenBridge.disposeIfNeeded(entry[2]);
      entry[2] = null;

      ObjectList members;
      // Members are popped one by one until the list is empty.
      while((members = (ObjectList)entry[3]).size > 0) {
         int[] member = (int[])members.pop();
         ScreenBridge.disposeIfNeeded(member);
      }

      ScreenBridge.disposeIfNeeded(entry[3]);
      entry[3] = null;
   }

   /**
    * Frees a list definition: name, title, every row's text and data, layout, paging labels when
    * they are not images, links and hit data. Row images are not disposed here.
    */
   private static void releaseRowEntries(Object[] box) {
      ScreenBridge.disposeIfNeeded(box[0]);
      box[0] = null;
      ScreenBridge.disposeIfNeeded(box[1]);
      box[1] = null;

      ObjectList items;
      while((items = (ObjectList)box[2]).size > 0) {
         Object[] item = (Object[])items.pop();
         ScreenBridge.disposeIfNeeded(item[0]);
         item[0] = null;

         for(int line = 0; line < ((char[][])item[1]).length; ++line) {
            ScreenBridge.disposeIfNeeded(((char[][])item[1])[line]);
            ((char[][])item[1])[line] = null;
         }

         ScreenBridge.disposeIfNeeded(item[1]);
         item[1] = null;
         ScreenBridge.disposeIfNeeded(item[2]);
         item[2] = null;
         ScreenBridge.disposeIfNeeded(item[3]);
         item[3] = null;
         ScreenBridge.disposeIfNeeded(item[4]);
         item[4] = null;
      }

      ScreenBridge.disposeIfNeeded(box[2]);
      box[2] = null;
      ScreenBridge.disposeIfNeeded(box[3]);
      box[3] = null;
      // All four paging labels are disposed only when the previous label is not an image.
      if(box[4] == null || !(box[4] instanceof SCImage)) {
         ScreenBridge.disposeIfNeeded(box[4]);
         box[4] = null;
         ScreenBridge.disposeIfNeeded(box[5]);
         box[5] = null;
         ScreenBridge.disposeIfNeeded(box[6]);
         box[6] = null;
         ScreenBridge.disposeIfNeeded(box[7]);
         box[7] = null;
      }

      ObjectList parts;
      // For a link whose content is not an image, content and selected form are disposed; the
      // command text always is.
      while((parts = (ObjectList)box[8]).size > 0) {
         Object[] part;
         if((part = (Object[])parts.pop())[0] == null || !(part[0] instanceof SCImage)) {
            ScreenBridge.disposeIfNeeded(part[0]);
            part[0] = null;
            ScreenBridge.disposeIfNeeded(part[2]);
            part[2] = null;
         }

         ScreenBridge.disposeIfNeeded(part[1]);
         part[1] = null;
      }

      ScreenBridge.disposeIfNeeded(box[8]);
      box[8] = null;
      ScreenBridge.disposeIfNeeded(box[9]);
      box[9] = null;
   }
}
