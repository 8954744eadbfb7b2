/*
 * Runs the chat, request and drawing side of a paint-command game screen. Server requests are
 * built in the shared messag buffer by beginCommand or beginPage plus comma-separated params, then
 * sent by sendRequest. Incoming chat is formatted by addChatMessage into three ring buffers, and
 * showChatList reads them back newest first. Many methods share the scratch fields counter, limit,
 * position, itemIndex, messageType and chatText, so a caller must not expect them to survive a
 * call to another method.
 */
package games;

import unnamed.OpcodeHandler;
import unnamed.PaintCommands;

import dalroria.GameUI1;
import dalroria.SCImage;
import dalroria.SCNetPackage;
import dalroria.SCV8Array;
import dalroria.SCV8String;

public class App_war2 extends PaintCommands
{
    private int phase = 1;
    private int subPhase = 0;
    private int selection = 0;
    private int itemIndex;
    private int counter;
    private int messageType;
    private int intValue;
    private int systemMode;
    private int spare;
    private int limit;
    private int position;
    private int framePace;
    private int Screen_width = 176;
    private int screen_height = 208;
    /**
     * Half of screen_height and Screen_width: 208 / 2 = 104 and 176 / 2 = 88.
     */
    private int centerY = 104;
    private int centerX = 88;
    private int rowHeight = 22;
    private int originX;
    private int headerHeight = 20;
    private int tileSize = 39;
    private int pendingValue;
    private int[] slotValues = new int[78];
    private int delay = 60;
    private SCImage mainImage;
    private SCImage digitImage;
    private String chatText;
    private SCImage cityImage;
    private int[] cityData = new int[66];
    private int[] rankData = new int[15];
    private int[] ownerIds = new int[73];
    private int[] slotOccupied = new int[73];
    private int[] ownerLevels = new int[73];
    private SCV8String messag = new SCV8String();
    private String requestText;
    private SCV8Array itemArray = new SCV8Array();
    private String[] labels = new String[22];
    /**
     * Field initializers run in declaration order, and headerHeight is set above this line, so
     * this starts at 20.
     */
    private int topBarHeight = headerHeight;
    private int activeSlots;
    /**
     * The five entries of slotStates and slotTargets pair up by index; slotTargets holds an index
     * into the 73-entry slotOccupied array.
     */
    private int[] slotStates = new int[5];
    private int[] slotTargets = new int[5];
    private SCV8Array dataArray;
    private int cityIndex;
    private int cityCount;
    private int[] cityIds = new int[100];
    private int noticeTimer;
    private String lastMessage;
    private int messageColor;
    private int bottomBarHeight;
    private int chatListId;
    // ring buffer of all chat messages
    private int allHead;
    private int selectedItem = -1;
    // 1 = army channel only, 2 = private only, otherwise everything
    private int chatFilter;
    private int showWorld = 1;
    private int showArmy = 1;
    private int showPrivate = 1;
    private int showSystem = 1;
    private int chatEmpty;
    private int allCount;
    private int allCapacity = 40;
    private String[] allTexts = new String[40];
    private String[] allNames = new String[40];
    private int[] allTypes = new int[40];
    // ring buffer of army channel messages
    private int armyHead;
    private int armyCount;
    private int armyCapacity = 40;
    private String[] armyTexts = new String[40];
    private String[] armyNames = new String[40];
    // ring buffer of private messages
    private int privateHead;
    private int privateCount;
    private int privateCapacity = 40;
    private String[] privateTexts = new String[40];
    private String[] privateNames = new String[40];
    private String lastInput = "";
    private String replyTarget = "";
    private String speakerName = "";
    private String selectedName;
    private String serverUrl;
    private int sendDelay = 32;
    private GameUI1 gameUi;
    private SCNetPackage netPackage;
    private int digitWidth = 6;
    private int digitValue = 1;
    private int digitCount;

    /**
     * The slot must be active, because activeSlots is decremented with no check and the occupancy
     * flag of its target is cleared.
     */
    private void releaseSlot(int slot)
    {
        slotStates[slot] = -1;
        slotOccupied[slotTargets[slot]] = 0;
        activeSlots--;
    }

    // sends the URL built in messag through opcode 49
    private void sendRequest()
    {
        // Sets a floor on sendDelay, so any value below 5 becomes 5 before sending.
        if(sendDelay < 5)
            sendDelay = 5;
        // The URL must already be fully built in messag by beginCommand or beginPage and any param
        // appends.
        requestText = messag.toString();
        String url = requestText;
        handler.engine.clearArgs();
        handler.engine.args.stringCount = 1;
        handler.engine.args.strings[0] = url.toCharArray();
        handler.invoke(49);
        requestText = null;
    }

    private void beginCommand(int command)
    {
        // Starts the URL as serverUrl, then the path and query, then the numeric command code.
        messag.reset3();
        messag.appendString(serverUrl);
        messag.appendString("/ww2?cmd=");
        messag.appendCode(command);
    }

    private void beginPage(int page)
    {
        messag.reset3();
        messag.appendString(serverUrl);
        messag.appendString("/ww2?page=");
        messag.appendCode(page);
    }

    private void appendTextParam(String value)
    {
        // Char code 44 is an ASCII comma, so each param is added as a comma-separated value after
        // the command or page code.
        messag.appendCharCode(44);
        messag.appendString(value);
    }

    private void appendIntParam(int value)
    {
        messag.appendCharCode(44);
        messag.appendCode(value);
    }

    private void findCity(int cityId)
    {
        // If no id matches, cityIndex keeps its old value and counter ends equal to cityCount.
        counter = 0;
        while(counter < cityCount)
        {
            if(cityIds[counter] == cityId)
            {
                cityIndex = counter;
                return;
            }
            counter++;
        }
    }

    // formats chatText by messageType and stores it in the chat ring buffers
    private void addChatMessage(int self)
    {
        messag.reset3();
        // A type 4 message gets only the colour tag prefix. When systemMode is not 1 it is turned
        // into type 1, so it is stored and filtered as army chat.
        if(messageType == 4)
        {
            messag.appendString("[C");
            if(systemMode != 1)
                messageType = 1;
        } else
        {
            // self == 1 marks the local player's own message, which gets a different colour and
            // prefix from other players' messages.
            if(messageType == 0)
            {
                if(self == 1)
                {
                    messageColor = 16243621;
                    messag.appendString("[C#F7DBA5]\u3010");
                    messag.appendString(speakerName);
                    messag.appendString("\u3011");
                } else
                {
                    messageColor = 16750848;
                    messag.appendString("[C#FF9900]\u3010\u4e16\u3011");
                    messag.appendString(speakerName);
                }
            } else
            if(messageType == 1)
            {
                messageColor = 65280;
                messag.appendString("[C#00FF00]\u3010\u519b\u3011");
                messag.appendString(speakerName);
            } else
            if(messageType == 2)
            {
                if(self == 1)
                {
                    messageColor = 16243621;
                    messag.appendString("[C#F7DBA5]\u3010\u79c1\u3011");
                } else
                {
                    messageColor = 16751103;
                    messag.appendString("[C#FF99FF]\u3010\u79c1\u3011");
                }
                messag.appendString(speakerName);
                messag.appendString("\u5bf9\u4f60");
            } else
            {
                messageColor = 16751103;
                messag.appendString("[C#FF99FF]\u3010\u79c1\u3011");
                messag.appendString("\u4f60\u5bf9");
                messag.appendString(speakerName);
            }
            messag.appendString("\u8bf4:");
        }
        messag.appendString(chatText);
        // The head is advanced before the write, so it always points at the newest entry. The
        // count stops at capacity while the oldest entries are overwritten.
        allHead = (allHead + 1) % allCapacity;
        if(allCount < allCapacity)
            allCount++;
        allTypes[allHead] = messageType;
        allTexts[allHead] = null;
        allTexts[allHead] = messag.toString();
        if(messageType == 1)
        {
            armyHead = (armyHead + 1) % armyCapacity;
            if(armyCount < armyCapacity)
                armyCount++;
            armyTexts[armyHead] = null;
            armyTexts[armyHead] = messag.toString();
        } else
        if(messageType == 2 || messageType == 3)
        {
            privateHead = (privateHead + 1) % privateCapacity;
            if(privateCount < privateCapacity)
                privateCount++;
            privateTexts[privateHead] = null;
            privateTexts[privateHead] = messag.toString();
        }
        // Captured here because messag is reset just below and reused to copy speakerName into the
        // name buffers at the same head positions.
        lastMessage = messag.toString();
        allNames[allHead] = null;
        messag.reset3();
        messag.appendString(speakerName);
        allNames[allHead] = messag.toString();
        if(messageType == 1)
        {
            armyNames[armyHead] = null;
            armyNames[armyHead] = messag.toString();
        } else
        if(messageType == 2 || messageType == 3)
        {
            privateNames[privateHead] = null;
            privateNames[privateHead] = messag.toString();
        }
        // Marks the chat as non-empty and restarts the notice countdown at 5.
        noticeTimer = 5;
        chatEmpty = 0;
    }

    private static int edgeOffset(int column)
    {
        // Columns 3 to 6 get no offset, and every other column gets 39. For example, column 2
        // gives 39 and column 3 gives 0.
        if(column > 2 && column < 7)
            return 0;
        return 39;
    }

    // fills the chat list with the messages of the current filter, newest first
    private void showChatList()
    {
        chatEmpty = 1;
        if(chatFilter == 1)
        {
            // Each filter reads from its own ring buffer, starting at that buffer's head and
            // taking that buffer's count and capacity.
            position = armyHead;
            counter = armyCount;
            limit = armyCapacity;
        } else
        if(chatFilter == 2)
        {
            position = privateHead;
            counter = privateCount;
            limit = privateCapacity;
        } else
        {
            position = allHead;
            counter = allCount;
            limit = allCapacity;
        }
        // The list gets limit + 1 rows, and its height is the screen minus the top and bottom
        // bars.
        chatListId = gameUi.sendCreateItem("L", "", 0, limit + 1, Screen_width - 4, screen_height - bottomBarHeight - topBarHeight, 0);
        itemIndex = 0;
        while(itemIndex < counter)
        {
            if(chatFilter == 1)
            {
                messageType = 1;
                chatText = armyTexts[position];
            } else
            if(chatFilter == 2)
            {
                messageType = 2;
                chatText = privateTexts[position];
            } else
            {
                messageType = allTypes[position];
                chatText = allTexts[position];
            }
            boolean visible;
            // Type 3 has no hide switch in isTypeVisible, so outgoing private messages are always
            // shown when the filter allows them.
            if(isTypeVisible() == 0)
                visible = false;
            else
            if(chatFilter == 1 && messageType != 1)
                visible = false;
            else
            if(chatFilter == 2 && messageType != 2 && messageType != 3)
                visible = false;
            else
                visible = true;
            if(visible)
            {
                handler.engine.clearArgs();
                handler.engine.args.intCount = 1;
                // Passes the ring index to opcode 29. The returned text becomes the row key and
                // third argument, so a later onChatSelected can map a row back to its position.
                handler.engine.args.ints[0] = position;
                handler.invoke(29);
                requestText = new String(handler.engine.args.result);
                gameUi.sendTextUpdate(chatListId, requestText, chatText, requestText);
                requestText = null;
                chatEmpty = 0;
            }
            // Walks backwards from the head and wraps below zero. For example, with head 1 and
            // capacity 40, the order is 1, 0, 39, 38 and so on.
            position--;
            if(position < 0)
                position += limit;
            itemIndex++;
        }
        // If nothing was shown, one placeholder row with key "no" is added.
        if(chatEmpty == 1)
            gameUi.sendTextUpdate(chatListId, "no", "\u65e0\u804a\u5929\u8bb0\u5f55", "");
    }

    private int isTypeVisible()
    {
        // Only types 0, 1, 2 and 4 can be hidden, and any other type returns 1.
        if(messageType == 1 && showArmy == 0)
            return 0;
        if(messageType == 2 && showPrivate == 0)
            return 0;
        if(messageType == 0 && showWorld == 0)
            return 0;
        if(messageType == 4 && showSystem == 0)
            return 0;
        return 1;
    }

    private int loadArray(String name)
    {
        // Keeps the array in dataArray for later reads and returns its size.
        dataArray = netPackage.getArrayByName(name);
        return dataArray.getSize();
    }

    // reads a string value; a non-negative itemIndex is appended to the key
    private void readString(String key)
    {
        // For example, key "x" with itemIndex 3 looks up "x3". Setting itemIndex to -1 reads the
        // plain key.
        if(itemIndex >= 0)
        {
            messag.reset3();
            messag.appendString(key);
            messag.appendCode(itemIndex);
            chatText = netPackage.getStringByString(messag);
            return;
        }
        chatText = netPackage.getStringByName(key);
    }

    // reads an int value; a non-negative itemIndex is appended to the key
    private int readInt(String key)
    {
        if(itemIndex >= 0)
        {
            messag.reset3();
            messag.appendString(key);
            messag.appendCode(itemIndex);
            intValue = netPackage.getIntByString(messag);
        } else
        {
            intValue = netPackage.getIntByName(key);
        }
        return intValue;
    }

    public final void onChatSelected(String key)
    {
        position = indexOfItem(key);
        // Messages whose stored all-buffer type is 4 or more can be replied to only under the army
        // or private filter. The name is then taken from the buffer that matches the filter.
        if(position >= 0 && (allTypes[position] < 4 || chatFilter == 1 || chatFilter == 2))
        {
            messag.reset3();
            if(chatFilter == 1)
                messag.appendString(armyNames[position]);
            else
            if(chatFilter == 2)
                messag.appendString(privateNames[position]);
            else
                messag.appendString(allNames[position]);
            selectedName = null;
            selectedName = messag.toString();
            replyTarget = selectedName;
            promptReply();
        }
    }

    private void promptReply()
    {
        messag.reset3();
        messag.appendString("\u56de\u590d");
        messag.appendString(replyTarget);
        chatText = showInputDialog(0, 128, "", messag.toString(), lastInput);
        // An empty input cancels the reply and leaves lastInput and the filter as they were.
        if(chatText.equals(""))
        {
            chatText = null;
            return;
        }
        lastInput = null;
        lastInput = chatText;
        // Switches the view to private chat before sending, so the reply appears in that buffer's
        // list.
        if(chatFilter != 2)
            chatFilter = 2;
        sendChat();
    }

    public final void drawItem(int itemId)
    {
        if(itemId == chatListId)
            graphics.setColor(2699291);
        else
            graphics.setColor(2236962);
        // The rectangle's position and size come from the item's A to D attributes.
        graphics.drawRect(gameUi.readAttributeA(itemId), gameUi.readAttributeB(itemId), gameUi.readAttributeC(itemId), gameUi.readAttributeD(itemId));
    }

    public final int processEvent(int itemId, int event)
    {
        // Event 0 on the chat list disables the "L" item and clears the selection; every call
        // returns 0.
        if(itemId == chatListId && event == 0)
        {
            gameUi.disableItem("L");
            selectedItem = -1;
        }
        return 0;
    }

    private int highestLevel(int ownerId)
    {
        limit = 0;
        counter = 0;
        // Scans all 73 entries and overwrites messageType and limit. It returns 0 when no entry
        // has a positive level for the owner.
        while(counter < 73)
        {
            if(ownerIds[counter] == ownerId)
            {
                messageType = ownerLevels[counter];
                if(limit < messageType)
                    limit = messageType;
            }
            counter++;
        }
        return limit;
    }

    // draws the number right-aligned so that it ends at right
    private void drawNumber(int value, int right, int y, int height, int style)
    {
        // Only the absolute value is drawn; no minus sign is output.
        if(value < 0)
            value *= -1;
        digitValue = value;
        digitCount = 1;
        while(digitValue > 9)
        {
            digitValue /= 10;
            digitCount++;
        }
        // Digits are digitWidth wide with a one-pixel gap. For example, for 305 with width 6, left
        // is right − 18 − 2 = right − 20. The 5 is drawn at left + 14, the 0 at left + 7 and the 3
        // at left, and the 5 ends at right.
        int left = right - digitWidth * digitCount - 1 * (digitCount - 1);
        itemIndex = 0;
        while(itemIndex < digitCount)
        {
            digitValue = value % 10;
            value /= 10;
            drawDigit((digitWidth + 1) * (digitCount - 1 - itemIndex) + left, y, digitWidth, digitValue * digitWidth);
            itemIndex++;
        }
    }

    // draws one digit by clipping the digit strip image
    private void drawDigit(int x, int y, int width, int offset)
    {
        // Clips to one digit width and shifts the strip left by offset, so digit d at d × width
        // shows through. The full-screen clip is then restored.
        graphics.setClip(x, y, width, screen_height);
        graphics.drawImage(digitImage, x - offset, y);
        graphics.setClip(0, 0, Screen_width, screen_height);
    }
}
