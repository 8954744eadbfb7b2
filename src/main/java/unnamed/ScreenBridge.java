/*
 * Exposes MIDP services to the game as static calls addressed by small integer handles. Each
 * handle is an index into a fixed-size static table, and -1 usually signals failure. The tables
 * cover drawing slots, offscreen bitmaps, images, record stores and net tasks. Slot 0 is the
 * screen: either an offscreen bitmap or the Graphics passed in at paint time. Other drawing slots
 * share their index with a bitmap from createBitmap. setGame and setCanvas must run before
 * drawing, networking or input, because the later calls read the canvas and the stored instance.
 * run is the shutdown path: it destroys the game, closes open tasks and stores, and empties every
 * table.
 */
package unnamed;

import engine.V8App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * All state is static, so every call shares one set of tables; instance only remembers the object
 * passed to setGame so net tasks can be created with it.
 */
public final class ScreenBridge implements Runnable {
    static {
        new Command("确定", Command.OK, 0);
    }

    /**
     * Destroyed by run once the canvas is back on the display.
     */
    private static GameCanvas2 game;
    /**
     * Its size, whether it is current, and its paint pass decide what slot 0 draws on and how
     * large it reports.
     */
    private static GameCanvas canvas;
    private static ScreenBridge instance;
    /**
     * Non-null after the first start, which turns any later start into a no-op.
     */
    private Thread thread;

    /**
     * Zero point of elapsedMillis, taken when the class is loaded.
     */
    private static long startTime = System.currentTimeMillis();
    // Canvas lifecycle, offscreen bitmaps and drawing on graphics slots.
    // Slot 0 is the screen; other slots pair with a bitmap of the same index.
    private static Graphics[] graphicsSlots = new Graphics[1024];
    /**
     * Index createBitmap tries first; it is kept in 1..1023 so bitmap handles never reach slot 0.
     */
    private static int bitmapCursor = 1;
    private static Image[] bitmaps = new Image[1024];
    public static Displayable currentDisplayable;
    /**
     * Font kind last set on each slot by setFont2; drawText reads it to measure and align text
     * with the same font the slot draws in.
     */
    private static int[] graphicsFonts = new int[1024];

    // Set by the command listener: -1 while waiting, 1 when the input was confirmed.
    public static int commandResult = -1;

/**
 * Every slot's font kind goes back to 0, the default font, and this object becomes the instance
 * that startNetTask hands to new tasks.
 */
public final void setGame(GameCanvas2 gameIn) {
        game = gameIn;
        instance = this;
        for (int i = 0; i < graphicsFonts.length; i++) {
            graphicsFonts[i] = 0;
        }
    }
/**
 * Runs run, the exit sequence, on its own thread; the thread field makes a second call do nothing.
 */
public final void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }
/**
 * The canvas is given this bridge in return.
 */
public final void setCanvas(GameCanvas canvasIn) {
        canvas = canvasIn;
        canvasIn.setScreen(this);
    }
    // Exit sequence: shows the canvas, stops the game, releases every resource and ends the MIDlet.
public final void run() {
        // The game is destroyed only once the canvas is current again; the loop polls every 100 ms
        // until the display reports it.
        Display.getDisplay(V8App.instance).setCurrent(canvas);
        // Dropping the offscreen screen bitmap makes later size queries and bindScreenGraphics
        // fall back to the canvas.
        bitmaps[0] = null;
        while (Display.getDisplay(V8App.instance).getCurrent() != canvas) {
            sleep(100);
        }
        game.destroy();
        // Emptied task slots make the tasks' later success or failure calls find nothing and
        // return early.
        for (int i = 0; i < netTasks.length; i++) {
            if (netTasks[i] != null) {
                netTasks[i].closeStreams();
                netTasks[i] = null;
            }
        }
        // Each store is closed once, whatever its open count, and close errors are ignored so the
        // remaining stores still close.
        for (int i = 0; i < recordStores.length; i++) {
            if (recordStores[i] != null) {
                Object[] entry = (Object[]) recordStores[i];
                Object store = entry[1];
                if (store != null) {
                    try {
                        ((RecordStore) store).closeRecordStore();
                    } catch (Exception e) {
                    }
                    for (int j = 0; j < entry.length; j++) {
                        entry[j] = null;
                    }
                }
                recordStores[i] = null;
            }
        }
        for (int i = 0; i < imageSlots.length; i++) {
            imageSlots[i] = null;
        }
        for (int i = 0; i < graphicsSlots.length; i++) {
            graphicsSlots[i] = null;
            bitmaps[i] = null;
        }
        // after the host's destroyApp (flag 2) the host ends the MIDlet; a notify then would race it
        if (Config.flag != 2) {
            V8App.instance.notifyDestroyed();
        }
    }
/**
 * The offscreen bitmap behind slot 0, or null while slot 0 draws straight onto the canvas.
 */
public static Image getBitmap() {
        return bitmaps[0];
    }
/**
 * Rotation 0 lets bindScreenGraphics rebind slot 0 on each paint.
 */
public static void resetCanvasMode() {
        GameCanvas.rotation = 0;
    }
/**
 * Sizes the new bitmap with the canvas height as its width and the width as its height, a quarter
 * turn of the screen. Rotation 1 then keeps bindScreenGraphics from replacing slot 0. An existing
 * bitmap of any size is kept as is.
 */
public static void beginOffscreen() {
        if (bitmaps[0] == null) {
            graphicsSlots[0] = null;
            bitmaps[0] = Image.createImage(canvas.getHeight(), canvas.getWidth());
            graphicsSlots[0] = bitmaps[0].getGraphics();
        }
        GameCanvas.rotation = 1;
    }
/**
 * The bitmap is created when absent and recreated, losing its content, when the size differs; when
 * the size matches it is kept with its content. Example: 240x320 followed by 320x240 makes a new
 * image. A zero or negative side only drops the bitmap.
 */
public static void createOffscreen(int width, int height) {
        if (width > 0 && height > 0) {
            if (bitmaps[0] == null) {
                bitmaps[0] = Image.createImage(width, height);
                graphicsSlots[0] = bitmaps[0].getGraphics();
                return;
            }
            if (bitmaps[0].getWidth() != width || bitmaps[0].getHeight() != height) {
                bitmaps[0] = null;
                bitmaps[0] = Image.createImage(width, height);
                graphicsSlots[0] = bitmaps[0].getGraphics();
                return;
            }
        } else {
            bitmaps[0] = null;
            return;
        }
    }
/**
 * Last known slot-0 size, returned unchanged while another screen is shown.
 */
private static int cachedScreenWidth, cachedScreenHeight;
/**
 * Heights of font kinds 0-3; -1 means not yet measured, and any positive value is reused.
 */
private static int cachedHeight0 = -1, cachedHeight1 = -1, cachedHeight2 = -1, cachedHeight3 = -1;
private static Font defaultFont = Font.getDefaultFont();
private static Font sizedFont = Font.getFont(64, 0, 8);
private static Font plainFont;
private static Font boldFont;
/**
 * Italic variants of kinds 0-3, indexed by kind minus 4 and filled on first use by getFont.
 */
private static Font[] italicFonts = new Font[4];

/**
 * Font last chosen by setFont2, shared by all slots.
 */
private static Font currentFont = defaultFont;
// Constraints for the input dialog's TextBox and TextField.
private static int[] fontKinds = new int[]{0, 2, 0, 65536, 3};
public static void flushCanvas() {
        // Does nothing while another displayable, such as the input dialog, is shown.
        // serviceRepaints blocks until paint has run, so ready is true only during this forced
        // paint.
        // Nor once the host has closed the MIDlet (Config.flag): it has no display then.
        if (canvas != null && Config.flag == 0 && Display.getDisplay(V8App.instance).getCurrent() == canvas) {
            canvas.ready = true;
            canvas.repaint();
            canvas.serviceRepaints();
            canvas.ready = false;
        }
    }
/**
 * These wrappers forward to the Graphics held in the slot, so the slot must hold one when they are
 * called.
 */
public static void setColor2(int slot, int color) {
        graphicsSlots[slot].setColor(color);
    }
public static int getColor2(int slot) {
        return graphicsSlots[slot].getColor();
    }
public static void fillRect2(int slot, int x, int y, int width, int height) {
        graphicsSlots[slot].fillRect(x, y, width, height);
    }
public static void fillRoundRect2(int slot, int x, int y, int width, int height, int arcW, int arcH) {
        graphicsSlots[slot].fillRoundRect(x, y, width, height, arcW, arcH);
    }
public static void drawRect2(int slot, int x, int y, int width, int height) {
        graphicsSlots[slot].drawRect(x, y, width, height);
    }
public static void drawRoundRect2(int slot, int x, int y, int width, int height, int arcW, int arcH) {
        graphicsSlots[slot].drawRoundRect(x, y, width, height, arcW, arcH);
    }
public static void drawLine2(int slot, int x1, int y1, int x2, int y2) {
        graphicsSlots[slot].drawLine(x1, y1, x2, y2);
    }
public static void drawArc2(int slot, int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphicsSlots[slot].drawArc(x, y, width, height, startAngle, arcAngle);
    }
public static void fillArc2(int slot, int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphicsSlots[slot].fillArc(x, y, width, height, startAngle, arcAngle);
    }
public static void fillTriangle2(int slot, int x1, int y1, int x2, int y2, int x3, int y3) {
        graphicsSlots[slot].fillTriangle(x1, y1, x2, y2, x3, y3);
    }
/**
 * Converts the anchor flags into a top-left position using the slot's font, measuring width with
 * TextUtil. Flags 0x10 and 0x20 shift x by the full or half text width; flags 1 and 2 shift y by
 * the full or half font height. Flag 0x40 turns off the horizontal shift and flag 4 the vertical
 * one. An anchor of 0 or below uses x,y as the top-left corner.
 */
public static void drawText(int slot, char[] chars, int offset, int length, int x, int y, int anchor) {
        if (chars == null) {
            return;
        } else if (offset >= chars.length) {
            return;
        } else if (offset + length > chars.length) {
            return;
        }

        Font font = null;
        int fontKind = getFontKind(slot);

        // Example: text measured 60 wide, with anchor 0x20 at x=100, is drawn from x=70.
        if (anchor > 0 && (anchor & 0x40) == 0) {
            font = getFont(fontKind);
            int textWidth = TextUtil.measure(fontKind, chars, offset, length);
            if ((anchor & 0x20) != 0) {
                x -= textWidth / 2;
            } else if ((anchor & 0x10) != 0) {
                x -= textWidth;
            }
        }

        // Example: a font 16 high, with anchor 2 at y=50, is drawn from y=42.
        if (anchor > 0 && (anchor & 4) == 0) {
            if (font == null) {
                font = getFont(getFontKind(slot));
            }

            if ((anchor & 2) != 0) {
                y -= font.getHeight() / 2;
            } else if ((anchor & 1) != 0) {
                y -= font.getHeight();
            }
        }
        // The position is already resolved, so the Graphics always gets TOP|LEFT.
        graphicsSlots[slot].drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
    }
/**
 * Any nonzero style gives dotted lines.
 */
public static void setStrokeStyle2(int slot, int style) {
        int mode;
        if (style == 0) {
            mode = Graphics.SOLID;
        } else {
            mode = Graphics.DOTTED;
        }

        graphicsSlots[slot].setStrokeStyle(mode);
    }
/**
 * The kind is remembered per slot for drawText, while currentFont is overwritten by whichever slot
 * was set last.
 */
public static void setFont2(int slot, int kind) {
        currentFont = getFont(kind);
        graphicsSlots[slot].setFont(currentFont);
        graphicsFonts[slot] = kind;
    }
/**
 * Handle -1, the failure value of createImageFromBytes, is ignored; any other handle must name a
 * loaded image.
 */
public static void drawImage2(int slot, int handle, int x, int y) {
        if (handle == -1) {
            return;
        }
        graphicsSlots[slot].drawImage((Image) ((Object[]) imageSlots[handle])[0], x, y, Graphics.TOP | Graphics.LEFT);
    }
/**
 * Bitmap 0 is the screen and is never drawn from. A slot out of range or without Graphics, or a
 * bitmap index past the table, also draws nothing.
 */
public static void drawBitmap(int slot, int bitmap, int x, int y) {
        if (slot < 0 || slot >= graphicsSlots.length) {
            return;
        } else if (graphicsSlots[slot] == null) {
            return;
        } else if (bitmap == 0) {
            return;
        } else if (bitmap >= bitmaps.length) {
            return;
        }
        graphicsSlots[slot].drawImage(bitmaps[bitmap], x, y, Graphics.LEFT | Graphics.TOP);
    }
public static void setClip2(int slot, int x, int y, int width, int height) {
        graphicsSlots[slot].setClip(x, y, width, height);
    }
private static int[] clipBuffer = new int[4];
/**
 * Returns one shared array, overwritten by the next call, holding the clip's x, y, width and
 * height.
 */
public static int[] getClip(int slot) {
        clipBuffer[0] = graphicsSlots[slot].getClipX();
        clipBuffer[1] = graphicsSlots[slot].getClipY();
        clipBuffer[2] = graphicsSlots[slot].getClipWidth();
        clipBuffer[3] = graphicsSlots[slot].getClipHeight();
        return clipBuffer;
    }
public static void clipRect2(int slot, int x, int y, int width, int height) {
        graphicsSlots[slot].clipRect(x, y, width, height);
    }
public static void translate2(int slot, int x, int y) {
        graphicsSlots[slot].translate(x, y);
    }
private static int[] translateBuffer = new int[2];
/**
 * Returns one shared array, overwritten by the next call, holding the slot's x and y translation.
 */
public static int[] getTranslate(int slot) {
        translateBuffer[0] = graphicsSlots[slot].getTranslateX();
        translateBuffer[1] = graphicsSlots[slot].getTranslateY();
        return translateBuffer;
    }
/**
 * Cycles through the first colorCount colors, leaving the slot set to the last color used. Mode 0
 * draws one vertical line per column and mode 1 one horizontal line per row; other modes draw
 * nothing. Example: with 3 colors, column 4 uses colors[1].
 */
public static void drawStripes(int slot, int[] colors, int colorCount, int x, int y, int width, int height, int mode) {
        switch (mode) {
            case 0:
                for (int i = 0; i < width; i++) {
                    setColor2(slot, colors[i % colorCount]);
                    drawLine2(slot, (x + i), y, (x + i), (y + height - 1));
                }
                return;
            case 1:
                for (int i = 0; i < height; i++) {
                    setColor2(slot, colors[i % colorCount]);
                    drawLine2(slot, x, y + i, x + width, y + i);
                }
                return;
        }
    }
/**
 * Searches round-robin from bitmapCursor for a free index, skipping 0, which belongs to the
 * screen. Example: with the cursor at 1023, the scan checks 1023 and then wraps to 1 rather than
 * 0, and the cursor becomes 1. Returns -1 for a nonpositive size, a full table or a failed image
 * allocation.
 */
public static int createBitmap(int width, int height) {
        if (width <= 0 || height <= 0) {
            return -1;
        }

        int handle = -1;
        int start, cur;
        cur = start = bitmapCursor++;
        // Keeps the next starting index inside 1..1023.
        bitmapCursor %= bitmaps.length;
        if (bitmapCursor == 0) {
            bitmapCursor = 1;
        }
        do {
            if (bitmaps[cur] == null) {
                handle = cur;
                break;
            }
            cur = (cur + 1) % bitmaps.length;
            if (cur == 0) {
                cur = 1;
            }
        } while (cur != start);

        if (handle == -1) {
            return -1;
        }

        Image image = null;
        try {
            image = Image.createImage(width, height);
        } catch (Exception e) {
            return -1;
        }

        // Bitmap and Graphics share the index, so the handle works both as a drawing slot and as a
        // source for drawBitmap.
        bitmaps[handle] = image;
        graphicsSlots[handle] = image.getGraphics();
        return handle;
    }
/**
 * Handle 0 is refused, so the screen's slot cannot be cleared here.
 */
public static void releaseBitmap(int bitmap) {
        if (bitmap == 0) {
            return;
        }
        bitmaps[bitmap] = null;
        graphicsSlots[bitmap] = null;
    }
/**
 * For bitmap 0, the size is re-read only while the canvas is shown. It comes from the offscreen
 * bitmap if there is one, otherwise from the canvas, with width and height swapped for rotations 1
 * and 2. While another screen is shown the cached value is returned, which is 0 before the first
 * read.
 */
public static int getBitmapWidth(int bitmap) {
        if (bitmap == 0) {
            if (Display.getDisplay(V8App.instance).getCurrent() == canvas) {
                if (bitmaps[bitmap] == null) {
                    if (GameCanvas.rotation == 2 || GameCanvas.rotation == 1) {
                        cachedScreenWidth = canvas.getHeight();
                    } else {
                        cachedScreenWidth = canvas.getWidth();
                    }
                } else {
                    cachedScreenWidth = bitmaps[bitmap].getWidth();
                }
            }
            return cachedScreenWidth;
        }
        return bitmaps[bitmap].getWidth();
    }
/**
 * Works like getBitmapWidth, but for heights.
 */
public static int getBitmapHeight(int bitmap) {
        if (bitmap == 0) {
            if (Display.getDisplay(V8App.instance).getCurrent() == canvas) {
                if (bitmaps[bitmap] == null) {
                    if (GameCanvas.rotation == 2 || GameCanvas.rotation == 1) {
                        cachedScreenHeight = canvas.getWidth();
                    } else {
                        cachedScreenHeight = canvas.getHeight();
                    }
                } else {
                    cachedScreenHeight = bitmaps[bitmap].getHeight();
                }
            }
            return cachedScreenHeight;
        }
        return bitmaps[bitmap].getHeight();
    }
/**
 * Kinds 0-3 keep their first positive height in a cache; other kinds, including the italic ones,
 * are measured on every call.
 */
public static int getFontHeight(int kind) {
        Font font;
        if (kind == 0) {
            if (cachedHeight0 > 0) {
                return cachedHeight0;
            }
            cachedHeight0 = getFont(kind).getHeight();
        } else if (kind == 1) {
            if (cachedHeight1 > 0) {
                return cachedHeight1;
            }
            cachedHeight1 = getFont(kind).getHeight();
        } else if (kind == 2) {
            if (cachedHeight2 > 0) {
                return cachedHeight2;
            }
            cachedHeight2 = getFont(kind).getHeight();
        } else if (kind == 3) {
            if (cachedHeight3 > 0) {
                return cachedHeight3;
            }
            cachedHeight3 = getFont(kind).getHeight();
        }
        font = getFont(kind);
        return font.getHeight();
    }
public static int charsWidth2(int slot, char[] chars, int offset, int length) {
        Font font = getFont(slot);
        return font.charsWidth(chars, offset, length);
    }
/**
 * Transform and anchor are passed to the Graphics unchanged, so the platform does the positioning
 * here, unlike drawText.
 */
public static void drawRegion2(int slot, int handle, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        graphicsSlots[slot].drawRegion((Image) ((Object[]) imageSlots[handle])[0], x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }
/**
 * Out-of-range slots give -1, which getFont turns into the default font.
 */
public static int getFontKind(int slot) {
        if (slot < 0 || slot >= graphicsFonts.length) {
            return -1;
        }
        return graphicsFonts[slot];
    }
/**
 * A negative, too large or empty handle gives -1 instead of a width.
 */
public static int getImageWidth(int handle) {
        if (handle < 0 || handle >= imageSlots.length || imageSlots[handle] == null) {
            return -1;
        }
        return ((Image) ((Object[]) imageSlots[handle])[0]).getWidth();
    }
public static int getImageHeight(int handle) {
        if (handle < 0 || handle >= imageSlots.length || imageSlots[handle] == null) {
            return -1;
        }
        return ((Image) ((Object[]) imageSlots[handle])[0]).getHeight();
    }

    // Resource loading, RMS, byte/char readers, time and utility entry helpers.

    // Each image slot holds {Image, null}.
    private static Object[] imageSlots = new Object[4096];
    /**
     * Index createImageFromBytes tries first; unlike the bitmap table, 0 is a valid image handle.
     */
    private static int imageCursor = 0;
    private static Object[] spareSlots = new Object[20];
    // Each record store slot holds {name, RecordStore, int[]{openCount}}.
    private static Object[] recordStores = new Object[10];
    /**
     * Set while a record call walks or writes a store. Any record call that finds it set gives up
     * at once with its failure value rather than waiting.
     */
    private static boolean recordBusy = false;
    /**
     * Whole resource stream held in memory, loaded on the first readBytes or readChars.
     */
    private static ByteStream byteReader;

    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Shared result array of currentDateFields, overwritten on each call.
     */
    private static int[] dateBuffer = new int[6];
    // -1 until checked, then 1 when the messaging API is present, else 0.
    private static int messagingSupport = -1;

/**
 * Reads the named resource fully and decodes it, failing with -1 the same way createImageFromBytes
 * does.
 */
public static int createImageFromResource(char[] resourceName) {
        InputStream input = V8App.instance.openResource(resourceName);
        byte[] bytes = readAll(input);
        return createImageFromBytes(bytes);
    }
/**
 * Searches round-robin from imageCursor for a free slot; each slot holds a one-image array.
 * Returns -1 for empty data, a full table or bytes the platform cannot decode. Example: with the
 * cursor at 4095, the search starts there and the cursor wraps to 0.
 */
public static int createImageFromBytes(byte[] data) {
        if (data.length == 0) {
            return -1;
        }

        int handle = -1;
        int cur = imageCursor++;

        imageCursor %= imageSlots.length;

        int start = cur;
        do {
            if (imageSlots[cur] == null) {
                handle = cur;
                break;
            }
            cur = (cur + 1) % imageSlots.length;
        } while (cur != start);

        if (handle == -1) {
            return -1;
        }

        Image image = null;
        try {
            image = Image.createImage(data, 0, data.length);
        } catch (Throwable e) {
            return -1;
        }

        imageSlots[handle] = new Object[]{image, null};
        return handle;
    }
/**
 * Besides emptying the slot, the old entry array is cleared, so any other holder of that array no
 * longer reaches the image.
 */
public static void releaseImage(int handle) {
        if (handle < 0 || handle >= imageSlots.length) {
            return;
        }

        Object[] imageEntry = (Object[]) imageSlots[handle];
        imageSlots[handle] = null;

        if (imageEntry != null) {
            for (int i = 0; i < imageEntry.length; i++) {
                imageEntry[i] = null;
            }
        }
    }
/**
 * Running requests by handle; a slot is freed by cancel, success, failure or the exit sequence.
 */
private static NetTask[] netTasks = new NetTask[10];
/**
 * Starts at 0, so the very first task takes slot 0; afterwards both the cursor and the scan skip
 * 0.
 */
private static int netTaskCursor;
/**
 * Only creates and stores the task; runNetTask starts it. The URL and content type are decoded
 * with the platform's default charset, and NetTask is given a buffer size of 4096. Returns -1 when
 * no slot is free.
 */
public static int startNetTask(byte[] url, int method, byte[] body, PayloadPair[] headers, byte[] contentType, int timeout, ResponseHandler callback) {
        int handle = -1;
        int cur, start;

        cur = start = netTaskCursor++;
        netTaskCursor %= netTasks.length;
        if (netTaskCursor == 0) {
            netTaskCursor = 1;
        }

        do {
            if (netTasks[cur] == null) {
                handle = cur;
                break;
            }
            cur = (cur + 1) % netTasks.length;
            if (cur == 0) {
                cur = 1;
            }
        } while (cur != start);

        if (handle == -1) {
            return -1;
        }

        String contentTypeStr = null;
        if (contentType != null) {
            contentTypeStr = new String(contentType);
        }

        NetTask task = new NetTask(instance, handle, new String(url), method, body, headers, contentTypeStr, 4096, callback);
        netTasks[handle] = task;
        return cur;
    }
/**
 * Starts the stored task on a new thread; a bad or empty handle does nothing.
 */
public static void runNetTask(int handle) {
        if (handle < 0 || handle >= netTasks.length) {
            return;
        }

        NetTask task = netTasks[handle];
        if (task != null) {
            (new Thread(task)).start();
        }
    }
/**
 * The cancelled flag is left for the task's own thread to see, while the slot is freed at once.
 */
public static void cancelNetTask(int handle) {
        if (handle < 0 || handle >= netTasks.length) {
            return;
        }

        NetTask task = netTasks[handle];

        if (task != null) {
            task.cancelled = true;
        }

        netTasks[handle] = null;
    }
/**
 * Counts references per store name. A name already open returns its slot with the count raised.
 * Otherwise the first free slot of ten gets a store that is opened, or created if missing. Returns
 * -1 when all slots are in use or opening fails.
 */
public static int openRecordStore(byte[] nameBytes) {
        int freeSlot = -1;

        String name = new String(nameBytes);
        for (int i = 0; i < recordStores.length; i++) {
            if (recordStores[i] != null) {
                Object[] entry = (Object[]) recordStores[i];
                if (((String) entry[0]).equals(name)) {
                    ((int[]) entry[2])[0]++;
                    return i;
                }
            } else if (freeSlot == -1) {
                freeSlot = i;
            }
        }

        if (freeSlot == -1) {
            return -1;
        }

        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (Throwable e) {
            return -1;
        }

        recordStores[freeSlot] = new Object[]{name, recordStore, new int[]{1}};
        return freeSlot;
    }
/**
 * Each call drops one reference; only the last one closes the store and frees its slot. A failed
 * close is printed, and the slot is freed anyway.
 */
public static void closeRecordStore2(int handle) {
        if (recordBusy) {
            return;
        } else if (handle >= recordStores.length) {
            return;
        } else if (recordStores[handle] == null) {
            return;
        }

        Object[] entry = (Object[]) recordStores[handle];

        if (((int[]) entry[2])[0] > 1) {
            ((int[]) entry[2])[0]--;
            return;
        }

        RecordStore store = (RecordStore) entry[1];
        try {
            store.closeRecordStore();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        for (int i = 0; i < entry.length; i++) {
            entry[i] = null;
        }
        recordStores[handle] = null;
    }
    // A record is stored as: key length, key bytes, value length, value bytes.
public static int saveRecord(int handle, byte[] key, byte[] value) {
        if (recordBusy) {
            return 0;
        } else if (handle >= recordStores.length) {
            return 0;
        } else if (recordStores[handle] == null) {
            return 0;
        }
        elapsedMillis();
        if (findAndDeleteRecord(handle, key) == 0) {
            return 0;
        }
        // findAndDeleteRecord clears recordBusy before it returns, so the flag is set again here
        // for the write.
        recordBusy = true;

        RecordStore store = (RecordStore) ((Object[]) recordStores[handle])[1];

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(outputStream);
        try {
            dataStream.writeInt(key.length);
            dataStream.write(key);
            dataStream.writeInt(value.length);
            dataStream.write(value);
            byte[] recordData = outputStream.toByteArray();
            store.addRecord(recordData, 0, recordData.length);
        } catch (Throwable e) {
            e.printStackTrace();
            recordBusy = false;
            return 0;
        }

        recordBusy = false;
        return 1;
    }
public static int deleteRecord(int handle, byte[] key) {
        return findAndDeleteRecord(handle, key);
    }
/**
 * Decodes every record and deletes the first one whose key bytes have the same length and give the
 * same string. Returns 1 both when a record was deleted and when none matched; returns 0 when
 * busy, when the handle is bad or when the store throws.
 */
private static int findAndDeleteRecord(int handle, byte[] key) {
        if (recordBusy) {
            return 0;
        } else if (handle >= recordStores.length) {
            return 0;
        } else if (recordStores[handle] == null) {
            return 0;
        }
        recordBusy = true;

        RecordStore store = (RecordStore) ((Object[]) recordStores[handle])[1];
        String keyStr = new String(key);

        try {
            RecordEnumeration iterator = store.enumerateRecords(null, null, false);

            int recordId = -1;
            while (iterator.hasNextElement()) {
                recordId = iterator.nextRecordId();

                byte[] recordData = store.getRecord(recordId);
                DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(recordData));

                byte[] keyData = new byte[dataStream.readInt()];
                dataStream.read(keyData);

                int valueLen = dataStream.readInt();
                byte[] valueData = new byte[valueLen];
                dataStream.read(valueData);
                dataStream.close();

                // Resetting recordId on a mismatch keeps the last record visited from being
                // deleted after the loop ends.
                if (key.length != keyData.length || !keyStr.equals(new String(keyData))) {
                    recordId = -1;
                } else {
                    break;
                }
            }

            if (recordId != -1) {
                store.deleteRecord(recordId);
            }
        } catch (Throwable e) {
            recordBusy = false;
            return 0;
        }

        recordBusy = false;
        return 1;
    }
/**
 * Returns the value of the first record whose key matches and writes its length to lengthOut[0].
 * Returns null, leaving lengthOut untouched, when nothing matches, the call is refused or reading
 * fails.
 */
public static byte[] readRecord(int handle, byte[] key, int[] lengthOut) {
        if (recordBusy) {
            return null;
        } else if (handle >= recordStores.length) {
            return null;
        } else if (recordStores[handle] == null) {
            return null;
        }

        RecordStore store = (RecordStore) ((Object[]) recordStores[handle])[1];
        String keyStr = new String(key);

        try {
            RecordEnumeration iterator = store.enumerateRecords(null, null, false);

            while (iterator.hasNextElement()) {
                byte[] recordData = store.getRecord(iterator.nextRecordId());
                DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(recordData));

                byte[] keyData = new byte[dataStream.readInt()];
                dataStream.read(keyData);

                byte[] valueData = new byte[dataStream.readInt()];
                dataStream.read(valueData);
                dataStream.close();

                if (key.length == keyData.length && keyStr.equals(new String(keyData))) {
                    lengthOut[0] = valueData.length;
                    return valueData;
                }
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }
/**
 * Treats count as the end of an 8-byte header in the resource: a length int, then a second int
 * that is read and discarded, then that many bytes. Example: count 20 reads the header at bytes
 * 12-19 and the data from byte 20. Counts under 8 and read errors give null.
 */
public static byte[] readBytes(int count) {
        if (byteReader == null) {
            initByteReader();
        }
        if (count < 8) {
            return null;
        }

        try {
            // Each read starts from the beginning of the stream, so earlier calls do not affect
            // later ones.
            byteReader.position = 0;
            byteReader.skip(count - 8);
            int length = byteReader.readInt();
            byteReader.readInt();
            byte[] bytes = new byte[length];
            byteReader.readInto(bytes);
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }
/**
 * Uses the same header as readBytes, but the second int must be 2 and the data is read as 16-bit
 * units, one fewer than length/2. Example: length 10 gives 4 chars.
 */
public static char[] readChars(int count) {
        if (byteReader == null) {
            initByteReader();
        }
        if (count < 8) {
            return null;
        }

        try {
            byteReader.position = 0;
            byteReader.skip(count - 8);
            int length = byteReader.readInt();
            int type = byteReader.readInt();
            if (type != 2) {
                return null;
            }

            char[] chars = new char[length / 2 - 1];
            int i = 0;

            while (i < chars.length) {
                chars[i++] = (char) byteReader.readShort();
            }
            return chars;
        } catch (Exception e) {
            return null;
        }
    }
public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }
/**
 * The int cast wraps to negative after about 24.8 days of uptime.
 */
public static int elapsedMillis() {
        return (int) (System.currentTimeMillis() - startTime);
    }
/**
 * Empty or unparsable text gives -1, the same result as the text "-1".
 */
public static int parseIntChars(char[] chars) {
        String str = new String(chars);
        if (str.length() == 0) {
            str = "-1";
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return -1;
        }
    }
/**
 * Takes the remainder of a signed random int, so results run from -(bound-1) to bound-1.
 */
public static int randomBelow(int bound) {
        try {
            return random.nextInt() % bound;
        } catch (Exception e) {
            return (int) (System.currentTimeMillis() % bound);
        }
    }
/**
 * Writes the decimal form into out from index 0 and returns its length, so out must have room for
 * it. Example: -42 writes 3 chars.
 */
public static int intToChars(int value, char[] out) {
        String str = Integer.toString(value);
        char[] chars = str.toCharArray();

        System.arraycopy(chars, 0, out, 0, chars.length);
        return chars.length;
    }
/**
 * Fills the shared buffer with year, month 1-12 (Calendar counts months from 0), day, hour 0-23,
 * minute and second.
 */
public static int[] currentDateFields() {
        Calendar calendar = Calendar.getInstance();
        dateBuffer[0] = calendar.get(Calendar.YEAR);
        dateBuffer[1] = (calendar.get(Calendar.MONTH) + 1);
        dateBuffer[2] = calendar.get(Calendar.DATE);
        dateBuffer[3] = calendar.get(Calendar.HOUR_OF_DAY);
        dateBuffer[4] = calendar.get(Calendar.MINUTE);
        dateBuffer[5] = calendar.get(Calendar.SECOND);
        return dateBuffer;
    }
private static TextBox textBox;
private static TextField textField;
private static Form form;
    // Shows a TextBox, or a Form with a labelled TextField, and waits for the user's command.
public static char[] showInputDialog(char[] title, char[] initialText, char[] promptText, int inputType, int maxLength, int allowEmpty) {
        // promptText becomes the preset content of the box or field and initialText its label; a
        // non-empty label forces the Form path.
        String title_str = "";
        if (promptText != null) {
            title_str = new String(promptText);
        }

        String labelText = "";
        if (initialText != null) {
            labelText = new String(initialText);
        }

        if (maxLength <= 0) {
            // A nonpositive limit means 1000 characters.
            maxLength = 1000;
        }

        // title is used only as the Form title; the TextBox is built without one.
        String prompt = new String(title);
        Displayable previousDisplayable = Display.getDisplay(V8App.instance).getCurrent();
        // The command listener sets commandResult from another thread. It is reset before each
        // screen is shown, so that an earlier answer is not reused and a quick one is not lost.
        commandResult = -1;

        boolean usedTextBox = false;
        boolean needsForm = false;

        if (labelText.length() == 0) {
            try {
                // The limit is raised to the preset text's length, since MIDP rejects a TextBox
                // whose content is longer than its maximum.
                if (maxLength < title_str.length()) {
                    maxLength = title_str.length();
                }

                try {
                    // fontKinds maps inputType to TextField constraints: 0 and 2 give ANY, 1
                    // NUMERIC, 3 PASSWORD and 4 PHONENUMBER. An unknown type or a rejected
                    // constraint falls back to ANY.
                    textBox = new TextBox(null, title_str, maxLength, fontKinds[inputType]);
                } catch (Throwable e) {
                    e.printStackTrace();
                    textBox = new TextBox(null, title_str, maxLength, fontKinds[0]);
                }

                textBox.addCommand(GameCanvas.closeCommand);
                textBox.addCommand(GameCanvas.okCommand);
                textBox.setCommandListener(canvas);

                usedTextBox = true;
                currentDisplayable = textBox;
                Display.getDisplay(V8App.instance).setCurrent(textBox);
            } catch (Throwable e) {
                // If the TextBox cannot be built or shown, the Form path is tried instead.
                needsForm = true;
            }
        } else {
            needsForm = true;
        }

        if (needsForm) {
            Displayable displayable;
            form = new Form(prompt);

            form.addCommand(GameCanvas.closeCommand);
            form.addCommand(GameCanvas.okCommand);
            form.setCommandListener(canvas);
            try {
                textField = new TextField(labelText, title_str, maxLength, fontKinds[inputType]);
            } catch (Throwable e) {
                textField = new TextField(labelText, title_str, maxLength, fontKinds[0]);
            }

            form.append(textField);
            displayable = form;
            currentDisplayable = displayable;
            Display.getDisplay(V8App.instance).setCurrent(displayable);
        }

        char[] result = null;
        // Any command other than confirm leaves result null and ends the loop as a cancel.
        while (true) {
            // the host's close (Config.flag) ends the wait as a cancel
            while (commandResult == -1 && Config.flag == 0) {
                sleep(100);
            }

            result = null;
            if (commandResult == 1) {
                if (usedTextBox) {
                    result = textBox.getString().toCharArray();
                } else {
                    result = textField.getString().toCharArray();
                }
            }

            // Confirmed empty text is accepted only when allowEmpty is 1. Otherwise a warning
            // alert is shown and the dialog waits again. In MIDP the display returns to the dialog
            // when an alert set this way is dismissed.
            if (allowEmpty == 1 || (result == null) || (result != null && result.length > 0)) {
                break;
            }

            commandResult = -1;
            Display.getDisplay(V8App.instance).setCurrent(new Alert("警告", "内容不能为空!", null, AlertType.WARNING));
        }

        if (Config.flag != 0) {
            return null; // closed by the host: no screen left to restore
        }
        // The previous screen is restored, then, after a 200 ms pause, full screen is turned on
        // again.
        Display.getDisplay(V8App.instance).setCurrent(previousDisplayable);
        sleep(200);
        GameCanvas.enableFullScreen();
        return result;
    }
/**
 * Errors from the platform request are ignored.
 */
public static void platformRequest2(char[] url) {
        String urlString = new String(url);
        try {
            V8App.instance.platformRequest(urlString);
        } catch (Throwable e) {
        }
    }
/**
 * Frees the task slot and, unless errorCode is 5, passes the error on. A hidden task is completed
 * with the code at once; any other task is stored as the task manager's errorTask with its
 * errorCode.
 */
public static void netTaskFailed(int handle, int errorCode, ResponseHandler callback) {
        if (handle >= netTasks.length || netTasks[handle] == null) {
            return;
        }
        netTasks[handle] = null;
        if (errorCode != 5) {
            Channel tasks = GameCanvas2.instance.taskManager;
            new StringBuffer().append("连网任务已完成[失败]:").append(handle)
                    .append(", ERRCODE:").append(errorCode).toString();
            Object[] entry;
            // Kind 4 marks a hidden task.
            if ((entry = tasks.getSlot(handle)) != null && Channel.getStatus(Channel.readValue(entry)) == 4) {
                tasks.completeTask(handle, errorCode);
                new StringBuffer().append("隐藏任务处理完成! tm=").append(elapsedMillis()).toString();
                return;
            }
            Channel visibleTasks = GameCanvas2.instance.taskManager;
            visibleTasks.errorTask = visibleTasks.getSlot(handle);
            if (visibleTasks.errorTask != null) {
                visibleTasks.errorCode = errorCode;
            }
        }
    }
/**
 * Frees the slot; only a hidden task is completed here, with code 0.
 */
public static void netTaskSucceeded(int handle, ResponseHandler callback) {
        if (handle >= netTasks.length || netTasks[handle] == null) {
            return;
        }
        netTasks[handle] = null;
        Channel tasks = GameCanvas2.instance.taskManager;
        new StringBuffer().append("连网任务已完成[成功]:").append(handle).toString();
        Object[] entry;
        if ((entry = tasks.getSlot(handle)) != null && Channel.getStatus(Channel.readValue(entry)) == 4) {
            tasks.completeTask(handle, 0);
        }
    }
/**
 * Called with the paint Graphics. While a rotation is set, slot 0 stays as it is. Otherwise it
 * gets a fresh Graphics of the offscreen bitmap if one exists, or else the paint Graphics itself.
 */
public static void bindScreenGraphics(Graphics graphics) {
        if (GameCanvas.rotation != 0) {
            return;
        }
        if (bitmaps[0] != null) {
            graphicsSlots[0] = bitmaps[0].getGraphics();
            return;
        }
        graphicsSlots[0] = null;
        graphicsSlots[0] = graphics;
    }
/**
 * Probes once for the messaging API class and keeps the answer, so later calls skip the class
 * lookup.
 */
public static int hasMessaging() {
        try {
            if (messagingSupport == -1) {
                Runtime.getRuntime().getClass();
                Class.forName("javax.wireless.messaging.MessageConnection");
                messagingSupport = 1;
            }
            return messagingSupport;
        } catch (Throwable e) {
            messagingSupport = 0;
            return 0;
        }
    }
/**
 * When the property is absent, the fallback array itself is returned.
 */
public static char[] getAppProperty2(char[] name, char[] fallback) {
        String value = V8App.instance.getAppProperty(new String(name));
        if (value != null) {
            return value.toCharArray();
        }
        return fallback;
    }
    // Runs a job until it finishes; 1 when its "RESULT" value is "1", else 0.
public static int runBackgroundJob(char[] target, char[] content, int mode) {
        // Mode 1 passes false to buildRequest and any other mode passes true.
        BackgroundJob job = new BackgroundJob();
        job.setRequest(BackgroundJob.buildRequest(new String(target), new String(content), mode != 1));
        try {
            job.begin();
            // Blocks the calling thread, polling every 10 ms, until the job is no longer busy; any
            // exception gives 0.
            while (job.isBusy()) {
                sleep(10);
            }
            if (!job.getValue("RESULT").equals("1")) {
                return 0;
            }
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
/**
 * Only Resettable objects are reset; null and any other object are ignored.
 */
public static void disposeIfNeeded(Object target) {
        if (target == null) {
            return;
        }
        if (target instanceof Resettable) {
            ((Resettable) target).reset();
        }
    }

/**
 * Reads the host's resource stream to its end once; readAll closes it afterwards.
 */
private static void initByteReader() {
        InputStream input = V8App.instance.resourceStream;
        byte[] bytes = readAll(input);
        byteReader = new ByteStream(bytes);
    }
/**
 * Copies the stream in 4096-byte chunks until read returns -1; a read of 0 just loops again. A
 * read error keeps what was read so far, and the stream is closed afterwards in either case.
 */
private static byte[] readAll(InputStream input) {
        byte[] data = new byte[4096];
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            while (true) {
                int readSize;
                if ((readSize = input.read(data, 0, data.length)) > 0) {
                    output.write(data, 0, readSize);
                } else if (readSize < 0) {
                    break;
                }
            }
        } catch (Exception e) {
        }

        byte[] result = output.toByteArray();

        try {
            input.close();
        } catch (Exception e) {
        }

        return result;
    }
/**
 * Kinds 2 and 3 are created on first use and fall back to the default font if creation fails.
 * Kinds 4-7 are kinds 0-3 in italics (text runs of an italic element). Unknown kinds, including
 * -1 from getFontKind, get the default font.
 */
private static Font getFont(int kind) {
        if (kind == 0) {
            return defaultFont;
        } else if (kind == 1) {
            return sizedFont;
        } else if (kind == 2) {
            if (plainFont == null) {
                try {
                    // Face 64 is FACE_PROPORTIONAL, style 0 is STYLE_PLAIN, and size 0 is
                    // SIZE_MEDIUM. Size 8 above is SIZE_SMALL and size 16 below is SIZE_LARGE.
                    plainFont = Font.getFont(64, 0, 0);
                } catch (Throwable e) {
                    plainFont = Font.getDefaultFont();
                }
            }
            return plainFont;
        } else if (kind == 3) {
            if (boldFont == null) {
                try {
                    boldFont = Font.getFont(64, 0, 16);
                } catch (Throwable e) {
                    boldFont = Font.getDefaultFont();
                }
            }
            return boldFont;
        } else if (kind >= 4 && kind < 8) {
            if (italicFonts[kind - 4] == null) {
                // Example: kind 6 takes the kind 2 font and asks for the same face and size with
                // italic added; if that fails, the plain font itself is cached for kind 6.
                Font plain = getFont(kind - 4);
                try {
                    // Style 2 is STYLE_ITALIC.
                    italicFonts[kind - 4] = Font.getFont(plain.getFace(), plain.getStyle() | 2, plain.getSize());
                } catch (Throwable e) {
                    italicFonts[kind - 4] = plain;
                }
            }
            return italicFonts[kind - 4];
        }
        return defaultFont;
    }
}
