package dalroria;

import unnamed.CallFrame;
import unnamed.CharArrays;
import unnamed.CharConstants;
import unnamed.FontState;
import unnamed.FontTable;
import unnamed.Memory;
import unnamed.ObjectList;
import unnamed.ScriptModule;
import unnamed.TextCompare;

/**
 * 游戏UI元素管理类。
 * 负责对话框、列表和菜单等UI元素的存储与布局，并向脚本提供查询与设置接口。
 */
public class GameUI1 extends ScriptModule {

    private int displayAreaInitialWidthPercent = 80; // 对话框宽度占屏幕宽度的百分比
    /**
     * Above 80 the dialog is centred vertically; at 80 or below, its top stays at 10 percent of
     * the screen height.
     */
    private int displayAreaInitialHeightPercent = 80; // 对话框高度占屏幕高度的百分比
    private int buttonLeftMargin; // 左侧按钮边距
    private int buttonRightMargin; // 右侧按钮边距
    private int dialogBackgroundColor;
    private int dialogBorderColor;
    private int dialogTitleColor;
    private int dialogTextColor;
    private int dialogButtonColor;
    private int dialogButtonTextColor;
    private int listBackgroundColor;
    private int listBorderColor;
    private int listTextOffsetX;
    private int listTextColor;
    private int listSelectedColor;
    private int listSelectedTextColor;
    private int listItemSpacing = 2;
    private int menuBackgroundColor;
    private int scrollBarBackgroundColor;
    /**
     * menuPadding, menuItemSpacing and menuArrowWidth keep these defaults until case 30 is called
     * with exactly six ints.
     */
    private int menuPadding = 5; // 菜单内边距
    private int menuItemSpacing = 2; // 菜单项间距
    private int menuArrowWidth = 16; // 菜单滚动箭头宽度
    private int scrollBarMinHeight;
    private int scrollBarWidth;
    private int scrollBarColor;
    private int scrollBarBorderColor;
    private int menuBorderColor;

    // 常用类型名的字符数组常量，用于字符串比较
    private static final char[] intType = {'i', 'n', 't'};
    private static final char[] voidType = {'v', 'o', 'i', 'd'};
    private static final char[] stringType = {'S', 't', 'r', 'i', 'n', 'g'};
    private static Object[][] emptyLayoutArray = new Object[0][]; // 空的布局数组作为默认值
    private static final char[] getListItemVisibleHeightName = {'g', 'e', 't', 'L', 'i', 's', 't', 'I', 't', 'e',
            'm', 'V', 'i', 's', 'i', 'b', 'l', 'e', 'H', 'e', 'i', 'g', 'h', 't'};
    private static final char[] getDialogButtonSelectedName = {'g', 'e', 't', 'D', 'i', 'a', 'l', 'o', 'g', 'B',
            'u', 't', 't', 'o', 'n', 'S', 'e', 'l', 'e', 'c', 't', 'e', 'd'};
    private static int[] defaultItemLayout = {1};
    /**
     * Each entry is an Object[] with slot 1 holding the layout ints and slots 5 and 7 the left and
     * right icons, null when absent. Positions in this list are the dialog indexes scripts pass.
     */
    private ObjectList cachedLayoutList = new ObjectList(); // 对话框
    /**
     * Holds one int[] per showing dialog, built in case 6; slot 0 is the index into
     * cachedLayoutList.
     */
    private ObjectList activePanelList = new ObjectList(); // 正在显示的对话框
    /**
     * Each entry is an Object[]: slot 0 the name, slot 2 the items, slot 3 the layout ints, slots
     * 4 to 7 the header, and slot 9 the ints read by cases 16 to 23, 28 and 60. Cases 12 and 72
     * allow for null entries.
     */
    private ObjectList panelListInternal = new ObjectList(); // 列表
    /**
     * Holds one int[] per showing list, with slot 0 the index into panelListInternal.
     */
    private ObjectList activeRows = new ObjectList(); // 正在显示的列表
    /**
     * Each menu is an Object[] with slot 2 its layout ints and slot 3 its entries; each entry is
     * an int[] whose slot 0 is a list index.
     */
    private ObjectList panelLateralScrollList = new ObjectList(); // 菜单
    /**
     * Holds one int[] per showing menu: menu index, x, y, then slots 3 and 4 bounding an inclusive
     * range of entries and slot 5 one entry index. Case 37 moves a re-shown menu to the end, so
     * the last element is the topmost.
     */
    private ObjectList panelVerticalScrollList = new ObjectList(); // 正在显示的菜单

    /**
     * 根据调用编号执行对应的UI操作，参数从当前调用帧中读取。
     * @param id 调用编号
     * @param arg 调用参数
     * @return 操作结果；返回字符串时为 Integer.MIN_VALUE，结果写入调用帧
     */
    public final int invoke(int id, Object arg) {
        // Most queries return -1 when the argument count does not match. Those about lists or
        // menus also return -1 when the target is not showing.
        switch (id) {
            case 0:
                {
                    if (activePanelList.size > 0) {
                        return 1;
                    }
                    return 0;
                }
            case 1:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] layout = (int[]) ((Object[]) cachedLayoutList.get(index))[1];
                        // Sums layout slots 2 to 5, the same slots cases 2, 3 and 34 subtract from
                        // the screen bottom.
                        return layout[2] + layout[3] + layout[4] + layout[5];
                    }
                    return -1;
                }
            case 2:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] layout = (int[]) ((Object[]) cachedLayoutList.get(index))[1];
                        int topScreenPercent = 10;
                        // Above 80 percent the dialog is centred vertically; otherwise its top
                        // stays at 10 percent of the screen. At 90 percent on a 320-pixel screen,
                        // (100 - 90) / 2 = 5 percent leaves 16 pixels above.
                        if (displayAreaInitialHeightPercent > 80) {
                            topScreenPercent = (100 - displayAreaInitialHeightPercent) / 2;
                        }
                        int aboveDialog = getRuntime().getScreen().height * topScreenPercent / 100;
                        // Cases 2, 3 and 34 count up from the screen bottom. This one subtracts
                        // layout slots 5, 4 and 3, case 3 subtracts only 5 and 4, and case 34 also
                        // subtracts slot 2.
                        return getRuntime().getScreen().height - aboveDialog - layout[5] - layout[4] - layout[3];
                    }
                    return -1;
                }
            case 3:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] layout = (int[]) ((Object[]) cachedLayoutList.get(index))[1];
                        int topScreenPercent = 10;
                        if (displayAreaInitialHeightPercent > 80) {
                            topScreenPercent = (100 - displayAreaInitialHeightPercent) / 2;
                        }
                        int aboveDialog = getRuntime().getScreen().height * topScreenPercent / 100;
                        return getRuntime().getScreen().height - aboveDialog - layout[5] - layout[4];
                    }
                    return -1;
                }
            case 4:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        return getDialogContentVisibleHeight(getRuntime().callFrame.ints[0]);
                    }
                    return -1;
                }
            case 5:
                {
                    int intCount = getRuntime().callFrame.intCount;
                    int stringCount = getRuntime().callFrame.stringCount;
                    int objectCount = getRuntime().callFrame.objectCount;
                    // There are two argument shapes. With 7 strings and 1 object, the icons are
                    // strings 3 and 5; with 5 strings and 3 objects, they are objects 0 and 1.
                    // Strings 0 to 2 and ints 0 and 1 are passed through in both.
                    if (intCount == 4 && stringCount == 7 && objectCount == 1
                            || intCount == 4 && stringCount == 5 && objectCount == 3) {
                        Object[] objects = getRuntime().callFrame.objects;
                        char[][] chars = getRuntime().callFrame.strings;
                        int[] ints = getRuntime().callFrame.ints;
                        SCV8Array styleName = null;
                        int visible = ints[2];
                        int layoutId = ints[3];
                        if (stringCount == 7) {
                            char[] leftIcon = chars[3];
                            char[] leftLabel = chars[4];
                            char[] rightIcon = chars[5];
                            char[] rightLabel = chars[6];
                            // The outer check makes objectCount 1 in this branch and 3 in the
                            // other, so a style object is always taken.
                            if (objectCount == 1) {
                                styleName = (SCV8Array) objects[0];
                            }
                            // Only the shared CharConstants.EMPTY array, compared by reference,
                            // counts as no icon and becomes null.
                            if (leftIcon == CharConstants.EMPTY) {
                                leftIcon = null;
                            }
                            if (rightIcon == CharConstants.EMPTY) {
                                rightIcon = null;
                            }
                            addEntry(chars[0], ints[0], chars[1], ints[1], chars[2], styleName, layoutId, leftIcon,
                                    leftLabel, rightIcon, rightLabel, visible);
                        } else {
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
                    if (getRuntime().callFrame.stringCount == 1) {
                        char[] name = getRuntime().callFrame.strings[0];
                        int index;
                        if ((index = findDialogByName(name)) != -1) {
                            // A dialog that is already showing is not added again.
                            for (int i = 0; i < activePanelList.size; i++) {
                                int[] panelInfo = (int[]) activePanelList.get(i);
                                if (panelInfo[0] == index) {
                                    return 0;
                                }
                            }
                            Object[] targetPanel = (Object[]) cachedLayoutList.get(index);
                            int[] dialogLayout = (int[]) targetPanel[1];
                            int noLeftButton = 0;
                            if (targetPanel[5] == null) {
                                noLeftButton = 1;
                            }
                            // panelInfo holds the dialog index, a value starting at 0, layout[3] -
                            // 8, layout[6], and a flag set to 1 when slot 5 of the dialog is null.
                            // Case 35 divides slot 1 by slot 3, and case 63 returns slot 4.
                            int[] panelInfo = {index, 0, dialogLayout[3] - 8, dialogLayout[6], noLeftButton};
                            activePanelList.add(panelInfo);
                        }
                    }
                    return 0;
                }
            case 7:
                {
                    int intCount;
                    if ((intCount = getRuntime().callFrame.intCount) >= 5) {
                        int[] ints = getRuntime().callFrame.ints;
                        if (intCount == 10) {
                            setDialogLayoutConfig(ints[0], ints[1], ints[2], ints[3], ints[4], ints[5], ints[6],
                                    ints[7], ints[8], ints[9]);
                        } else {
                            // With 5 to 9 ints only the first five are used, and the rest default
                            // to 32, 0, 0, 0 and 0.
                            setDialogLayoutConfig(ints[0], ints[1], ints[2], ints[3], ints[4], 32, 0, 0, 0, 0);
                        }
                    }
                    return 0;
                }
            case 8:
                {
                    // Reads ints 0 to 5 in this order, whatever the count.
                    dialogBackgroundColor = getRuntime().callFrame.ints[0];
                    dialogBorderColor = getRuntime().callFrame.ints[1];
                    dialogTitleColor = getRuntime().callFrame.ints[2];
                    dialogTextColor = getRuntime().callFrame.ints[3];
                    dialogButtonColor = getRuntime().callFrame.ints[4];
                    dialogButtonTextColor = getRuntime().callFrame.ints[5];
                    return 0;
                }
            case 9:
                {
                    // Reads ints 0 to 6 in this order, whatever the count; listItemSpacing loses
                    // its default of 2.
                    listBackgroundColor = getRuntime().callFrame.ints[0];
                    listBorderColor = getRuntime().callFrame.ints[1];
                    listItemSpacing = getRuntime().callFrame.ints[2];
                    listTextOffsetX = getRuntime().callFrame.ints[3];
                    listTextColor = getRuntime().callFrame.ints[4];
                    listSelectedColor = getRuntime().callFrame.ints[5];
                    listSelectedTextColor = getRuntime().callFrame.ints[6];
                    return 0;
                }
            case 10:
                {
                    return createList(getRuntime().callFrame.strings[0], getRuntime().callFrame.strings[1],
                            getRuntime().callFrame.ints[0], getRuntime().callFrame.ints[1],
                            getRuntime().callFrame.ints[2], getRuntime().callFrame.ints[3],
                            getRuntime().callFrame.ints[4]);
                }
            case 11:
                {
                    int listIndex = getRuntime().callFrame.ints[0];
                    char[] label = getRuntime().callFrame.strings[0];
                    char[] text = getRuntime().callFrame.strings[1];
                    char[] detail = getRuntime().callFrame.strings[2];
                    SCImage image = null;
                    if (getRuntime().callFrame.objectCount == 1) {
                        image = (SCImage) getRuntime().callFrame.objects[0];
                    }
                    int itemStyle = 0;
                    int itemColor = 0;
                    int itemTextColor = 0;
                    // Style, colour and text colour are taken only with exactly four ints;
                    // otherwise they are 0. The image is taken only with exactly one object.
                    if (getRuntime().callFrame.intCount == 4) {
                        itemStyle = getRuntime().callFrame.ints[1];
                        itemColor = getRuntime().callFrame.ints[2];
                        itemTextColor = getRuntime().callFrame.ints[3];
                    }
                    addListItem(listIndex, label, text, detail, image, itemStyle, itemColor, itemTextColor);
                    return 0;
                }
            case 12:
                {
                    int listIndex = getRuntime().callFrame.ints[0];
                    Object first = null;
                    Object second = null;
                    Object third = null;
                    Object fourth = null;
                    // Four objects take precedence over four strings. With neither, all four stay
                    // null.
                    if (getRuntime().callFrame.objectCount == 4) {
                        first = getRuntime().callFrame.objects[0];
                        second = getRuntime().callFrame.objects[1];
                        third = getRuntime().callFrame.objects[2];
                        fourth = getRuntime().callFrame.objects[3];
                    } else if (getRuntime().callFrame.stringCount == 4) {
                        first = getRuntime().callFrame.strings[0];
                        second = getRuntime().callFrame.strings[1];
                        third = getRuntime().callFrame.strings[2];
                        fourth = getRuntime().callFrame.strings[3];
                    }
                    if (listIndex >= 0 && listIndex < panelListInternal.size && panelListInternal.get(listIndex) != null) {
                        Object[] list = (Object[]) panelListInternal.get(listIndex);
                        int[] layout;
                        // Slot 12 of the layout marks that a header has been set. Once it is 1,
                        // every later call for this list is ignored.
                        if ((layout = (int[]) list[3])[12] != 1) {
                            layout[12] = 1;
                            // Slots 4 to 7 are released and cleared before refilling. A text
                            // header given without a third or fourth line then leaves those slots
                            // null instead of holding older values.
                            Memory.release(list[4]);
                            list[4] = null;
                            Memory.release(list[5]);
                            list[5] = null;
                            Memory.release(list[6]);
                            list[6] = null;
                            Memory.release(list[7]);
                            list[7] = null;
                            int headerHeight;
                            // An image header keeps the four objects as passed, and its first two
                            // must be images for the height. A text header copies each string, and
                            // its third and fourth are optional.
                            if (first instanceof SCImage) {
                                list[4] = first;
                                list[5] = second;
                                list[6] = third;
                                list[7] = fourth;
                                headerHeight = ((SCImage) second).getHeight() + ((SCImage) first).getHeight();
                            } else {
                                list[4] = CharArrays.copy((char[]) first);
                                list[5] = CharArrays.copy((char[]) second);
                                if (third != null) {
                                    list[6] = CharArrays.copy((char[]) third);
                                }
                                if (fourth != null) {
                                    list[7] = CharArrays.copy((char[]) fourth);
                                }
                                // The shift binds more loosely than the addition, so this is (font
                                // height + 1) * 2, two text lines with one pixel each. A 12-pixel
                                // font gives 26.
                                headerHeight = FontTable.heights[FontState.current] + 1 << 1;
                            }
                            // 用新的表头高度替换默认的两行文字高度
                            int[] listLayout = (int[]) list[3];
                            listLayout[4] -= FontTable.heights[FontState.current] + 1 << 1;
                            // With the line above, this changes slot 4 by the new header's
                            // difference from two text lines. Images 20 and 18 high with a
                            // 12-pixel font give 38 - 26, so 12 more. A text header leaves it
                            // unchanged.
                            listLayout[4] += headerHeight;
                        }
                    }
                    return 0;
                }
            case 13:
                {
                    int listIndex = getRuntime().callFrame.ints[0];
                    Object icon = null;
                    Object secondIcon = null;
                    char[] text = null;
                    // There are two shapes. One string with two objects uses the objects as the
                    // icons and the string as text. Two strings use string 0 as the icon and
                    // string 1 as text. Any other shape passes null for all three.
                    if (getRuntime().callFrame.stringCount == 1 && getRuntime().callFrame.objectCount == 2) {
                        icon = getRuntime().callFrame.objects[0];
                        secondIcon = getRuntime().callFrame.objects[1];
                        text = getRuntime().callFrame.strings[0];
                    } else if (getRuntime().callFrame.stringCount == 2) {
                        icon = getRuntime().callFrame.strings[0];
                        text = getRuntime().callFrame.strings[1];
                    }
                    setListDecoration(listIndex, icon, text, secondIcon);
                    return 0;
                }
            case 14:
                {
                    // The list is removed only when checkListName gives 0 and the name is found.
                    if (checkListName(getRuntime().callFrame.strings[0]) == 0) {
                        char[] name = getRuntime().callFrame.strings[0];
                        int listIndex;
                        if ((listIndex = findListByName(name)) != -1) {
                            removeList(listIndex);
                        }
                    }
                    return 0;
                }
            case 15:
                {
                    char[] name = getRuntime().callFrame.strings[0];
                    if (checkListName(name) == 0) {
                        int x = getRuntime().callFrame.ints[0];
                        int y = getRuntime().callFrame.ints[1];
                        int listIndex;
                        if ((listIndex = findListByName(name)) != -1) {
                            setListPosition(listIndex, x, y);
                            return listIndex;
                        }
                        return -1;
                    }
                    return -1;
                }
            // Cases 16 to 23 and 28 read one fixed slot of list[9], but only while the list has an
            // entry in activeRows; otherwise they give -1. Cases 17 to 20 read slots 0 to 3, 16
            // reads 4, 21 to 23 read 5 to 7, and 28 reads 8.
            case 16:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(index))[9])[4];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 17:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(index))[9])[0];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 18:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(index))[9])[1];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 19:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(index))[9])[2];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 20:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(index))[9])[3];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 21:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(index))[9])[5];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 22:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(index))[9])[6];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 23:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(index))[9])[7];
                            }
                        }
                        return -1;
                    }
                    // Unlike the neighbouring cases, a wrong argument count returns 0 here rather
                    // than -1.
                    return 0;
                }
            case 24:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        CallFrame frame = getRuntime().callFrame;
                        int listIndex = getRuntime().callFrame.ints[0];
                        // The stored name array itself is returned. An index out of range gives
                        // CharConstants.EMPTY.
                        frame.stringResult = listIndex >= 0 && listIndex < panelListInternal.size
                                ? (char[]) ((Object[]) panelListInternal.get(listIndex))[0] : CharConstants.EMPTY;
                    } else {
                        getRuntime().callFrame.stringResult = CharConstants.EMPTY;
                    }
                    // Integer.MIN_VALUE tells the caller the result is in stringResult.
                    return Integer.MIN_VALUE;
                }
            case 25:
                {
                    if (getRuntime().callFrame.stringCount == 1) {
                        // The list can be named by a string, by a script string object, or by
                        // index. An unknown name passes -1 on to getListStatus, and any other
                        // shape gives 0.
                        return getListStatus(findListByName(getRuntime().callFrame.strings[0]));
                    }
                    if (getRuntime().callFrame.objectCount == 1) {
                        char[] name = ((SCV8String) getRuntime().callFrame.objects[0]).toChars();
                        int listIndex = findListByName(name);
                        // The converted name is needed only for the lookup and is released
                        // straight after.
                        Memory.release((Object) name);
                        return getListStatus(listIndex);
                    }
                    if (getRuntime().callFrame.intCount == 1) {
                        return getListStatus(getRuntime().callFrame.ints[0]);
                    }
                    return 0;
                }
            case 26:
                {
                    Object value = null;
                    // With two strings, the value is a third string or, failing that, one object.
                    // With neither, nothing is set.
                    if (getRuntime().callFrame.stringCount >= 2) {
                        char[] listName = getRuntime().callFrame.strings[0];
                        char[] itemKey = getRuntime().callFrame.strings[1];
                        if (getRuntime().callFrame.stringCount == 3) {
                            value = getRuntime().callFrame.strings[2];
                        } else if (getRuntime().callFrame.objectCount == 1) {
                            value = getRuntime().callFrame.objects[0];
                        }
                        if (value != null) {
                            int listIndex;
                            if ((listIndex = findListByName(listName)) != -1) {
                                ObjectList items = (ObjectList) ((Object[]) panelListInternal.get(listIndex))[2];
                                // Every item whose key matches receives the value, not only the
                                // first.
                                for (int i = 0; i < items.size; i++) {
                                    char[] key = (char[]) ((Object[]) items.get(i))[0];
                                    if (TextCompare.compare(itemKey, itemKey.length, key, key.length, 0) == 0) {
                                        setListItemData(listIndex, i, value);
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
                    if (getRuntime().callFrame.stringCount >= 2) {
                        char[] listName = getRuntime().callFrame.strings[0];
                        char[] itemKey = getRuntime().callFrame.strings[1];
                        int listIndex;
                        if ((listIndex = findListByName(listName)) != -1) {
                            ObjectList items = (ObjectList) ((Object[]) panelListInternal.get(listIndex))[2];
                            for (int i = 0; i < items.size; i++) {
                                char[] key = (char[]) ((Object[]) items.get(i))[0];
                                if (TextCompare.compare(itemKey, itemKey.length, key, key.length, 0) == 0) {
                                    // 删除位于当前可见位置之前的项时，重置列表的滚动状态
                                    for (int k = 0; k < activeRows.size; k++) {
                                        int[] rowInfo = (int[]) activeRows.get(k);
                                        if (rowInfo[0] != listIndex) {
                                            continue;
                                        }
                                        int[] layout = (int[]) ((Object[]) panelListInternal.get(listIndex))[3];
                                        // rowInfo[3] * layout[5] + rowInfo[6] is the item position
                                        // that cases 36 and 78 also read from, so 2 * 5 + 1 gives
                                        // item 11. Zeroing slots 3 to 6 also clears the range in
                                        // slots 4 and 5 that cases 59 and 61 use.
                                        if (i < rowInfo[3] * layout[5] + rowInfo[6]) {
                                            rowInfo[6] = 0;
                                            rowInfo[5] = 0;
                                            rowInfo[4] = 0;
                                            rowInfo[3] = 0;
                                        }
                                        // Only the first showing entry for this list is examined.
                                        break;
                                    }
                                    ObjectList rows = (ObjectList) ((Object[]) panelListInternal.get(listIndex))[2];
                                    Object[] item = (Object[]) rows.get(i);
                                    // The item is taken out of the list before its parts are
                                    // released, so the list never holds a released item. Slot 1 is
                                    // an array of strings, and each string is released before the
                                    // array itself.
                                    rows.remove(i);
                                    Memory.release(item[0]);
                                    item[0] = null;
                                    char[][] texts = (char[][]) item[1];
                                    for (int t = 0; t < texts.length; t++) {
                                        Memory.release((Object) texts[t]);
                                        texts[t] = null;
                                    }
                                    Memory.release(item[1]);
                                    item[1] = null;
                                    Memory.release(item[2]);
                                    item[2] = null;
                                    Memory.release(item[3]);
                                    item[3] = null;
                                    Memory.release(item[4]);
                                    item[4] = null;
                                    Memory.release(item);
                                }
                            }
                            return 0;
                        }
                    }
                    return 0;
                }
            case 28:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(index))[9])[8];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 29:
                {
                    // Any int count other than five leaves every scroll-bar setting unchanged.
                    if (getRuntime().callFrame.intCount == 5) {
                        scrollBarBackgroundColor = getRuntime().callFrame.ints[0];
                        scrollBarColor = getRuntime().callFrame.ints[1];
                        scrollBarBorderColor = getRuntime().callFrame.ints[2];
                        scrollBarWidth = getRuntime().callFrame.ints[3];
                        scrollBarMinHeight = getRuntime().callFrame.ints[4];
                    }
                    return 0;
                }
            case 30:
                {
                    // Any int count other than six leaves every menu setting unchanged.
                    if (getRuntime().callFrame.intCount == 6) {
                        menuBackgroundColor = getRuntime().callFrame.ints[0];
                        menuBorderColor = getRuntime().callFrame.ints[1];
                        menuPadding = getRuntime().callFrame.ints[2];
                        menuItemSpacing = getRuntime().callFrame.ints[3];
                        // 第五个参数不使用
                        menuArrowWidth = getRuntime().callFrame.ints[5];
                    }
                    return 0;
                }
            case 31:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        char[] title = null;
                        if (getRuntime().callFrame.stringCount == 1) {
                            title = CharArrays.copy(getRuntime().callFrame.strings[0]);
                        } else if (getRuntime().callFrame.objectCount == 1) {
                            // Both branches produce an array that is handed to Memory.release
                            // after the call, so setListTitle must not keep it.
                            title = ((SCV8String) getRuntime().callFrame.objects[0]).toChars();
                        }
                        setListTitle(getRuntime().callFrame.ints[0], title);
                        Memory.release((Object) title);
                    }
                    return 0;
                }
            case 32:
                {
                    if (getRuntime().callFrame.intCount == 2) {
                        char[] name = null;
                        if (getRuntime().callFrame.stringCount == 1) {
                            name = CharArrays.copy(getRuntime().callFrame.strings[0]);
                        } else if (getRuntime().callFrame.objectCount == 1) {
                            name = ((SCV8String) getRuntime().callFrame.objects[0]).toChars();
                        }
                        int width = getRuntime().callFrame.ints[0];
                        int height = getRuntime().callFrame.ints[1];
                        int listIndex;
                        if ((listIndex = findListByName(name)) != -1) {
                            setListSize(listIndex, width, height);
                        }
                        Memory.release((Object) name);
                    }
                    return 0;
                }
            case 33:
                {
                    char[] name = null;
                    if (getRuntime().callFrame.stringCount == 1) {
                        name = CharArrays.copy(getRuntime().callFrame.strings[0]);
                    } else if (getRuntime().callFrame.objectCount == 1) {
                        name = ((SCV8String) getRuntime().callFrame.objects[0]).toChars();
                    }
                    int menuIndex;
                    if ((menuIndex = findMenuByName(name)) != -1) {
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] menuState = (int[]) panelVerticalScrollList.get(i);
                            if (menuState[0] == menuIndex) {
                                panelVerticalScrollList.remove(i);
                                // Only the list of the entry in slot 5 is removed; the menu's
                                // other entry lists are left as they are.
                                int selected = menuState[5];
                                ObjectList entries = (ObjectList) ((Object[]) panelLateralScrollList.get(menuState[0]))[3];
                                removeList(((int[]) entries.get(selected))[0]);
                                Memory.release(menuState);
                                break;
                            }
                        }
                    }
                    Memory.release((Object) name);
                    return 0;
                }
            case 34:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] layout = (int[]) ((Object[]) cachedLayoutList.get(index))[1];
                        int topScreenPercent = 10;
                        if (displayAreaInitialHeightPercent > 80) {
                            topScreenPercent = (100 - displayAreaInitialHeightPercent) / 2;
                        }
                        int aboveDialog = getRuntime().getScreen().height * topScreenPercent / 100;
                        return getRuntime().getScreen().height - aboveDialog - layout[5] - layout[4] - layout[3]
                                - layout[2];
                    }
                    return -1;
                }
            case 35:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activePanelList.size; i++) {
                            int[] panelInfo = (int[]) activePanelList.get(i);
                            if (panelInfo[0] == index) {
                                // Slot 1 as a percentage of slot 3, truncated, so 30 of 120 gives
                                // 25.
                                return panelInfo[1] * 100 / panelInfo[3];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 36:
                {
                    // Set first so that every other argument shape also returns an empty string.
                    getRuntime().callFrame.stringResult = CharConstants.EMPTY;
                    if (getRuntime().callFrame.intCount == 1) {
                        CallFrame frame = getRuntime().callFrame;
                        int listIndex = getRuntime().callFrame.ints[0];
                        char[] text = CharConstants.EMPTY;
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == listIndex) {
                                Object[] list = (Object[]) panelListInternal.get(rowInfo[0]);
                                int[] layout = (int[]) list[3];
                                // Slot 0 of the item at the position used in cases 27 and 78.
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
                    if (getRuntime().callFrame.stringCount == 1 && getRuntime().callFrame.intCount == 2) {
                        char[] name = getRuntime().callFrame.strings[0];
                        int x = getRuntime().callFrame.ints[0];
                        int y = getRuntime().callFrame.ints[1];
                        int menuIndex;
                        if ((menuIndex = findMenuByName(name)) != -1) {
                            // 已显示的菜单移到最上层
                            for (int i = 0; i < panelVerticalScrollList.size; i++) {
                                int[] menuState = (int[]) panelVerticalScrollList.get(i);
                                if (menuState[0] == menuIndex) {
                                    panelVerticalScrollList.remove(i);
                                    panelVerticalScrollList.add(menuState);
                                    return 0;
                                }
                            }
                            // A newly shown menu starts with slots 3, 4 and 5 at 0, and only the
                            // list of entry 0 is positioned.
                            int[] menuState = {menuIndex, x, y, 0, 0, 0};
                            panelVerticalScrollList.add(menuState);
                            Object[] menu = (Object[]) panelLateralScrollList.get(menuIndex);
                            int[] menuLayout = (int[]) menu[2];
                            ObjectList entries = (ObjectList) menu[3];
                            // The list sits inside the menu's padding and below layout slots 2 and
                            // 3. So x 10, y 40, slots 20 and 4 and padding 5 place it at (15, 69).
                            setListPosition(((int[]) entries.get(0))[0], x + menuPadding,
                                    y + menuLayout[2] + menuLayout[3] + menuPadding);
                            return 0;
                        }
                    }
                    return 0;
                }
            case 38:
                {
                    if (getRuntime().callFrame.stringCount == 2 && getRuntime().callFrame.intCount == 4) {
                        char[] name = getRuntime().callFrame.strings[0];
                        char[] title = getRuntime().callFrame.strings[1];
                        int[] ints = getRuntime().callFrame.ints;
                        return createMenu(name, title, ints[0], ints[1], ints[2], ints[3]);
                    }
                    return -1;
                }
            case 39:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] candidate = (int[]) panelVerticalScrollList.get(i);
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
                        // When slot 3 is above 0, x is shifted right by menuArrowWidth, which is
                        // 16 by default, so x 40 gives 56.
                        if (first > 0) {
                            return x + menuArrowWidth;
                        }
                        return x;
                    }
                    return -1;
                }
            case 40:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] candidate = (int[]) panelVerticalScrollList.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        // Entries menuState[3] to menuState[4] are counted inclusively, so 2 to 5
                        // gives 4.
                        return menuState[4] - menuState[3] + 1;
                    }
                    return -1;
                }
            case 41:
                {
                    if (getRuntime().callFrame.intCount == 2) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] candidate = (int[]) panelVerticalScrollList.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        int[] entry = (int[]) ((ObjectList) ((Object[]) panelLateralScrollList.get(index))[3])
                                .get(menuState[5]);
                        // The second int is required but not read. Returns slot 8 of the layout of
                        // the list for the entry in slot 5, plus menuItemSpacing.
                        return ((int[]) ((Object[]) panelListInternal.get(entry[0]))[3])[8] + menuItemSpacing;
                    }
                    return -1;
                }
            case 42:
                {
                    if (getRuntime().callFrame.intCount == 2) {
                        int index = getRuntime().callFrame.ints[0];
                        int offset = getRuntime().callFrame.ints[1];
                        int[] menuState = null;
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] candidate = (int[]) panelVerticalScrollList.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        // Gives 1 when the entry offset places after menuState[3] is the one in
                        // menuState[5]. For example, 3 + 2 == 5 gives 1.
                        if (menuState[3] + offset == menuState[5]) {
                            return 1;
                        }
                        return 0;
                    }
                    return -1;
                }
            case 43:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] candidate = (int[]) panelVerticalScrollList.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        // Gives 1 exactly when case 39 adds the arrow width.
                        if (menuState[3] > 0) {
                            return 1;
                        }
                        return 0;
                    }
                    return -1;
                }
            case 44:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] candidate = (int[]) panelVerticalScrollList.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        ObjectList entries = (ObjectList) ((Object[]) panelLateralScrollList.get(index))[3];
                        // Gives 1 while slot 4 is short of the last entry. With 6 entries, slot 4
                        // at 4 gives 1 and at 5 gives 0.
                        if (menuState[4] < entries.size - 1) {
                            return 1;
                        }
                        return 0;
                    }
                    return -1;
                }
            case 45:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] candidate = (int[]) panelVerticalScrollList.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        int[] menuLayout = (int[]) ((Object[]) panelLateralScrollList.get(index))[2];
                        return menuState[2] + menuLayout[2];
                    }
                    return -1;
                }
            case 46:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] candidate = (int[]) panelVerticalScrollList.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        return ((int[]) ((Object[]) panelLateralScrollList.get(index))[2])[3];
                    }
                    return -1;
                }
            case 47:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] menuState = (int[]) panelVerticalScrollList.get(i);
                            if (menuState[0] == index) {
                                return menuState[1];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 48:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] menuState = (int[]) panelVerticalScrollList.get(i);
                            if (menuState[0] == index) {
                                return menuState[2];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 49:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] candidate = (int[]) panelVerticalScrollList.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        return ((int[]) ((Object[]) panelLateralScrollList.get(index))[2])[0];
                    }
                    return -1;
                }
            case 50:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] candidate = (int[]) panelVerticalScrollList.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        return ((int[]) ((Object[]) panelLateralScrollList.get(index))[2])[1];
                    }
                    return -1;
                }
            case 51:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return rowInfo[1];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 52:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return rowInfo[2];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 53:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(rowInfo[0]))[3])[0];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 54:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(rowInfo[0]))[3])[1];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 55:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        // The int argument is required but not read. At 80 percent, a 240-pixel
                        // screen gives 192.
                        return getRuntime().getScreen().width * displayAreaInitialWidthPercent / 100;
                    }
                    return -1;
                }
            case 56:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] menuState = null;
                        for (int i = 0; i < panelVerticalScrollList.size; i++) {
                            int[] candidate = (int[]) panelVerticalScrollList.get(i);
                            if (candidate[0] == index) {
                                menuState = candidate;
                                break;
                            }
                        }
                        if (menuState == null) {
                            return -1;
                        }
                        return ((int[]) ((Object[]) panelLateralScrollList.get(index))[2])[2];
                    }
                    return -1;
                }
            case 57:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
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
                        return ((int[]) ((Object[]) panelListInternal.get(index))[3])[2];
                    }
                    return -1;
                }
            case 58:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        int[] panelInfo = null;
                        for (int i = 0; i < activePanelList.size; i++) {
                            int[] candidate = (int[]) activePanelList.get(i);
                            if (candidate[0] == index) {
                                panelInfo = candidate;
                                break;
                            }
                        }
                        if (panelInfo == null) {
                            return -1;
                        }
                        return ((int[]) ((Object[]) cachedLayoutList.get(index))[3])[2];
                    }
                    return -1;
                }
            case 59:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Slots 4 and 5 are counted inclusively, so 4 to 9 gives 6.
                                return rowInfo[5] - rowInfo[4] + 1;
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 60:
                {
                    if (getRuntime().callFrame.intCount == 2) {
                        int index = getRuntime().callFrame.ints[0];
                        int offset = getRuntime().callFrame.ints[1];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // Slots 0 to 8 of list[9] are read by cases 16 to 23 and 28, so
                                // offset counts from slot 9. Offset 0 reads slot 9.
                                return ((int[]) ((Object[]) panelListInternal.get(index))[9])[offset + 9];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 61:
                {
                    if (getRuntime().callFrame.intCount == 2) {
                        int index = getRuntime().callFrame.ints[0];
                        int offset = getRuntime().callFrame.ints[1];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                ObjectList items = (ObjectList) ((Object[]) panelListInternal.get(index))[2];
                                // offset counts from rowInfo[4]. With rowInfo[4] at 7 and offset
                                // 2, this is the first value of item 9's slot-4 array, less
                                // listTextOffsetX.
                                return ((int[]) ((Object[]) items.get(rowInfo[4] + offset))[4])[0] - listTextOffsetX;
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 62:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                return ((int[]) ((Object[]) panelListInternal.get(index))[3])[0];
                            }
                        }
                        return -1;
                    }
                    return -1;
                }
            case 63:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        if (activePanelList.size > 0) {
                            for (int i = 0; i < activePanelList.size; i++) {
                                int[] panelInfo = (int[]) activePanelList.get(i);
                                if (panelInfo[0] == index) {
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
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        Object[] button = (Object[]) cachedLayoutList.get(index);
                        // Gives 1 when either icon slot is null, including when both are, and 2
                        // only when both are set.
                        if (button[5] == null || button[7] == null) {
                            return 1;
                        }
                        return 2;
                    }
                    return -1;
                }
            case 65:
                {
                    if (getRuntime().callFrame.intCount == 2) {
                        int index = getRuntime().callFrame.ints[0];
                        int side = getRuntime().callFrame.ints[1];
                        // Multiplying before dividing keeps precision. A 240-pixel screen at 80
                        // percent gives 240 * 20 / 2 / 100 = 24 to the left of the dialog and a
                        // width of 192.
                        int dialogLeft = getRuntime().getScreen().width * (100 - displayAreaInitialWidthPercent) / 2 / 100;
                        Object[] button = (Object[]) cachedLayoutList.get(index);
                        int dialogWidth = getRuntime().getScreen().width * displayAreaInitialWidthPercent / 100;
                        int[] layout = (int[]) button[1];
                        // Any nonzero side means the right button, placed against
                        // buttonRightMargin. With margin 8 and layout[10] at 40 that is 24 + 192 -
                        // 8 - 40 = 168. For side 0, a lone left button is centred, a missing left
                        // button gives -1, and otherwise it sits at buttonLeftMargin.
                        if (side != 0) {
                            return dialogLeft + dialogWidth - buttonRightMargin - layout[10];
                        }
                        // 只有左侧按钮时居中显示
                        return button[5] != null && button[7] == null ? dialogLeft + (dialogWidth - layout[9]) / 2
                                : button[5] == null ? -1 : dialogLeft + buttonLeftMargin;
                    }
                    return -1;
                }
            case 66:
                {
                    if (getRuntime().callFrame.intCount == 2) {
                        int index = getRuntime().callFrame.ints[0];
                        int side = getRuntime().callFrame.ints[1];
                        int[] layout = (int[]) ((Object[]) cachedLayoutList.get(index))[1];
                        if (side != 0) {
                            // Side 0 reads slot 9 and any other side reads slot 10, the same slots
                            // case 65 subtracts when placing the buttons.
                            return layout[10];
                        }
                        return layout[9];
                    }
                    return -1;
                }
            case 67:
                {
                    if (getRuntime().callFrame.intCount == 2) {
                        int index = getRuntime().callFrame.ints[0];
                        int side = getRuntime().callFrame.ints[1];
                        int[] layout = (int[]) ((Object[]) cachedLayoutList.get(index))[1];
                        if (side != 0) {
                            return layout[12];
                        }
                        return layout[11];
                    }
                    return -1;
                }
            case 68:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        // Four more than case 4 gives for the same dialog.
                        return getDialogContentVisibleHeight(index) + 4;
                    }
                    return -1;
                }
            case 69:
                {
                    if (getRuntime().callFrame.stringCount == 1) {
                        showDialog(getRuntime().callFrame.strings[0]);
                    }
                    return 0;
                }
            case 70:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == index) {
                                // A list that is not showing gives 0 here, not -1.
                                return rowInfo[9];
                            }
                        }
                        return 0;
                    }
                    return 0;
                }
            case 71:
                {
                    if (getRuntime().callFrame.stringCount == 1) {
                        hideDialog(getRuntime().callFrame.strings[0]);
                    }
                    return 0;
                }
            case 72:
                {
                    int listIndex = getRuntime().callFrame.ints[0];
                    int itemIndex = -1;
                    char[] itemKey = null;
                    char[] label;
                    char[] text;
                    char[] detail;
                    // There are two argument shapes. With 2 or 5 ints, the item is chosen by
                    // position ints[1] and strings 0 to 2 are its texts. Any other int count
                    // chooses it by the key in strings[0], with strings 1 to 3 as texts.
                    if (getRuntime().callFrame.intCount != 5 && getRuntime().callFrame.intCount != 2) {
                        itemKey = getRuntime().callFrame.strings[0];
                        label = getRuntime().callFrame.strings[1];
                        text = getRuntime().callFrame.strings[2];
                        detail = getRuntime().callFrame.strings[3];
                    } else {
                        itemIndex = getRuntime().callFrame.ints[1];
                        label = getRuntime().callFrame.strings[0];
                        text = getRuntime().callFrame.strings[1];
                        detail = getRuntime().callFrame.strings[2];
                    }
                    SCImage image = null;
                    if (getRuntime().callFrame.objectCount == 1) {
                        image = (SCImage) getRuntime().callFrame.objects[0];
                    }
                    int itemStyle = 0;
                    int itemColor = 0;
                    int itemTextColor = 0;
                    // Style, colour and text colour come from ints 1 to 3 with four ints (the key
                    // form) or from ints 2 to 4 with five (the position form). Otherwise all three
                    // are 0.
                    if (getRuntime().callFrame.intCount == 4) {
                        itemStyle = getRuntime().callFrame.ints[1];
                        itemColor = getRuntime().callFrame.ints[2];
                        itemTextColor = getRuntime().callFrame.ints[3];
                    } else if (getRuntime().callFrame.intCount == 5) {
                        itemStyle = getRuntime().callFrame.ints[2];
                        itemColor = getRuntime().callFrame.ints[3];
                        itemTextColor = getRuntime().callFrame.ints[4];
                    }
                    if (itemIndex != -1) {
                        setListItem(listIndex, itemIndex, label, text, detail, image, itemStyle, itemColor,
                                itemTextColor);
                    } else if (itemKey != null) {
                        if (listIndex >= 0 && listIndex < panelListInternal.size
                                && panelListInternal.get(listIndex) != null) {
                            ObjectList items = (ObjectList) ((Object[]) panelListInternal.get(listIndex))[2];
                            for (int i = 0; i < items.size; i++) {
                                char[] key = (char[]) ((Object[]) items.get(i))[0];
                                // Only the first item whose key matches is updated, unlike case
                                // 26, which updates every match.
                                if (TextCompare.compare(key, key.length, itemKey, itemKey.length, 0) == 0) {
                                    setListItem(listIndex, i, label, text, detail, image, itemStyle, itemColor,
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
                    if (getRuntime().callFrame.intCount == 1) {
                        int index = getRuntime().callFrame.ints[0];
                        return ((int[]) ((Object[]) cachedLayoutList.get(index))[1])[0];
                    }
                    return -1;
                }
            case 74:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        return getListSelectedIndex(getRuntime().callFrame.ints[0]);
                    }
                    if (getRuntime().callFrame.stringCount == 1) {
                        return getListSelectedIndex(findListByName(getRuntime().callFrame.strings[0]));
                    }
                    return -1;
                }
            case 75:
                {
                    int index = getRuntime().callFrame.ints[0];
                    int side = getRuntime().callFrame.ints[1];
                    // An index outside cachedLayoutList gives -1.
                    if (index >= 0 && index < cachedLayoutList.size) {
                        Object[] button = (Object[]) cachedLayoutList.get(index);
                        Object icon;
                        if (side == 0) {
                            icon = button[5];
                        } else {
                            icon = button[7];
                        }
                        // Side 0 checks slot 5 and any other side checks slot 7. Gives 1 only for
                        // an image, and 0 for a text icon or none.
                        if (icon instanceof SCImage) {
                            return 1;
                        }
                        return 0;
                    }
                    return -1;
                }
            case 76:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        // Here the half is taken before multiplying, so when 100 - percent is odd
                        // this can differ from case 65. At 75 percent on 240 pixels this gives 28,
                        // while case 65 gives 30.
                        int sidePercent = (100 - displayAreaInitialWidthPercent) / 2;
                        return getRuntime().getScreen().width * sidePercent / 100;
                    }
                    return -1;
                }
            case 77:
                {
                    if (getRuntime().callFrame.stringCount == 1) {
                        return findListByName(getRuntime().callFrame.strings[0]);
                    }
                    return -1;
                }
            case 78:
                {
                    if (getRuntime().callFrame.intCount == 1) {
                        CallFrame frame = getRuntime().callFrame;
                        int listIndex = getRuntime().callFrame.ints[0];
                        char[] text = CharConstants.EMPTY;
                        for (int i = 0; i < activeRows.size; i++) {
                            int[] rowInfo = (int[]) activeRows.get(i);
                            if (rowInfo[0] == listIndex) {
                                Object[] list = (Object[]) panelListInternal.get(rowInfo[0]);
                                int[] layout = (int[]) list[3];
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
                // Unknown ids return 0.
                return 0;
        }
    }
}
