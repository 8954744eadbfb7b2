/*
 * Full-screen MIDP canvas that shows the engine's off-screen bitmap and passes input on to
 * GameCanvas2.instance. paint() binds the screen Graphics through ScreenBridge and lets
 * GameCanvas2 draw a frame. It then draws the bitmap centred on black, turned 90 or 270 degrees
 * when rotation is non-zero. Key, pointer and command events are passed on only while
 * GameCanvas2.loadState is 1. Keys are first folded into the engine's small code set, and pointer
 * positions are mapped back through rotation and centring into bitmap space. Nothing is painted
 * between hideNotify() and showNotify().
 */
package unnamed;

import engine.V8App;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements CommandListener {

    /**
     * Set by hideNotify() and cleared by showNotify(); paint() draws nothing while it is true.
     */
    private boolean paused = false;
    public static int rotation; // 0 = no rotation, 1 and 2 = rotated screen
    private ScreenBridge screen;
    /**
     * paint() draws nothing until this is set.
     */
    public boolean ready = false;
    public static Command closeCommand;
    public static Command okCommand;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public final void setScreen(ScreenBridge sc) {
        screen = sc;
    }

    protected final void paint(Graphics g) {
        if (!ready) {
            return;
        }
        if (paused) {
            return;
        }
        // Binds the screen Graphics for this frame; every exit after this point unbinds it again
        // with null.
        ScreenBridge.bindScreenGraphics(g);
        GameCanvas2.instance.paintFrame();
        if (rotation != 0) {
            Image bmp;
            if ((bmp = ScreenBridge.getBitmap()) == null) {
                ScreenBridge.bindScreenGraphics(null);
                return;
            }
            // Rotation 1 turns the bitmap by 90 degrees, and any other non-zero value by 270.
            int trans = 0;
            if (bmp != null) {
                if (rotation == 1) {
                    trans = Sprite.TRANS_ROT90;
                } else {
                    trans = Sprite.TRANS_ROT270;
                }
            }
            // Resets translation and clip to the whole canvas so the black fill covers whatever
            // the bitmap leaves uncovered.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            // A quarter turn swaps the bitmap's sides, so its height is centred across the width:
            // a 320x240 bitmap on a 240x320 canvas lands at (0, 0).
            g.drawRegion(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), trans, (getWidth() - bmp.getHeight()) / 2, (getHeight() - bmp.getWidth()) / 2, Graphics.LEFT | Graphics.TOP);
        } else {
            Image bmp;
            if ((bmp = ScreenBridge.getBitmap()) == null) {
                ScreenBridge.bindScreenGraphics(null);
                return;
            }
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            // Centred without rotation; a bitmap larger than the canvas gets a negative offset and
            // is cropped evenly on both sides.
            g.drawImage(bmp, (getWidth() - bmp.getWidth()) / 2, (getHeight() - bmp.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
        ScreenBridge.bindScreenGraphics(null);
    }

    /**
     * Digits come back unchanged, because KEY_NUM0 equals '0'. Arrow game actions become 6 to 9,
     * shifted by rotation so directions follow the turned picture, and FIRE becomes 2. Codes with
     * no game action fall through to the raw checks below. Those checks turn the first listed
     * group into 0, the second into 1, the third into 2, '#' into 5 and '*' into 4; any other code
     * passes through unchanged.
     */
    private int mapKey(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return KEY_NUM0 + (keyCode - '0');
        }

        // getGameAction can throw IllegalArgumentException for a code the device does not know,
        // which leaves only the raw checks below.
        try {
            int ga = getGameAction(keyCode);
            // Unrotated, LEFT, UP, RIGHT and DOWN give 6, 7, 8 and 9; rotation 1 gives 9, 6, 7, 8
            // and rotation 2 gives 7, 8, 9, 6, one step either way round the same cycle.
            if (ga == Canvas.LEFT) {
                if (rotation == 2) {
                    return 7;
                }
                if (rotation == 1) {
                    return 9;
                }
                return 6;
            }
            if (ga == Canvas.UP) {
                if (rotation == 2) {
                    return 8;
                }
                if (rotation == 1) {
                    return 6;
                }
                return 7;
            }
            if (ga == Canvas.RIGHT) {
                if (rotation == 2) {
                    return 9;
                }
                if (rotation == 1) {
                    return 7;
                }
                return 8;
            }
            if (ga == Canvas.DOWN) {
                if (rotation == 2) {
                    return 6;
                }
                if (rotation == 1) {
                    return 8;
                }
                return 9;
            }
            if (ga == Canvas.FIRE) {
                return 2;
            }
        } catch (Exception ex) {
            // fall back to the raw key codes below
        }
        if (keyCode == -6 || keyCode == -21 || keyCode == -16 || keyCode == -202 || keyCode == 5 || keyCode == -10) {
            return 0;
        }
        if (keyCode == -7 || keyCode == -22 || keyCode == -18 || keyCode == -203 || keyCode == 4) {
            return 1;
        }
        if (keyCode == 13 || keyCode == -5 || keyCode == -20 || keyCode == 8 || keyCode == 20) {
            return 2;
        }
        if (keyCode == 35) {
            return 5;
        }
        if (keyCode == 42) {
            return 4;
        }
        return keyCode;
    }

    /**
     * Press and release go through the same mapping, so a released key matches the code that was
     * queued when it was pressed.
     */
    public final void keyPressed(int keyCode) {
        if (GameCanvas2.loadState == 1) {
            keyCode = mapKey(keyCode);
            GameCanvas2.instance.queueKey(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (GameCanvas2.loadState == 1) {
            keyCode = mapKey(keyCode);
            GameCanvas2.instance.consumeKey(keyCode);
        }
    }

    /**
     * With rotation 2, (x, y) becomes (height - y, x); with rotation 1 it becomes (y, width - x).
     * The centring offset is then taken against the canvas with its sides swapped. For example, a
     * 240x320 canvas and a 320x240 bitmap under rotation 1 turn a tap at (10, 20) into (20, 230).
     * Without a bitmap the raw position passes through.
     */
    public final void pointerPressed(int x, int y) {
        if (GameCanvas2.loadState == 1) {
            int offsetx = 0;
            int offsety = 0;
            Image bmp;
            if ((bmp = ScreenBridge.getBitmap()) != null) {
                if (rotation != 0) {
                    if (rotation == 2) {
                        int tmp = x;
                        x = getHeight() - y;
                        y = tmp;
                    } else {
                        int tmp = getWidth() - x;
                        x = y;
                        y = tmp;
                    }
                    offsetx = (getHeight() - bmp.getWidth()) / 2;
                    offsety = (getWidth() - bmp.getHeight()) / 2;
                } else {
                    offsetx = (getWidth() - bmp.getWidth()) / 2;
                    offsety = (getHeight() - bmp.getHeight()) / 2;
                }
            }
            GameCanvas2.instance.onPointerPressed(x - offsetx, y - offsety);
        }
    }

    /**
     * Same coordinate conversion as pointerPressed().
     */
    public final void pointerDragged(int x, int y) {
        if (GameCanvas2.loadState == 1) {
            int offsetx = 0;
            int offsety = 0;
            Image bmp;
            if ((bmp = ScreenBridge.getBitmap()) != null) {
                if (rotation != 0) {
                    if (rotation == 2) {
                        int tmp = x;
                        x = getHeight() - y;
                        y = tmp;
                    } else {
                        int tmp = getWidth() - x;
                        x = y;
                        y = tmp;
                    }
                    offsetx = (getHeight() - bmp.getWidth()) / 2;
                    offsety = (getWidth() - bmp.getHeight()) / 2;
                } else {
                    offsetx = (getWidth() - bmp.getWidth()) / 2;
                    offsety = (getHeight() - bmp.getHeight()) / 2;
                }
            }
            GameCanvas2.instance.onPointerDragged(x - offsetx, y - offsety);
        }
    }

    /**
     * Same coordinate conversion as pointerPressed().
     */
    public final void pointerReleased(int x, int y) {
        if (GameCanvas2.loadState == 1) {
            int offsetx = 0;
            int offsety = 0;
            Image bmp;
            if ((bmp = ScreenBridge.getBitmap()) != null) {
                if (rotation != 0) {
                    if (rotation == 2) {
                        int tmp = x;
                        x = getHeight() - y;
                        y = tmp;
                    } else {
                        int tmp = getWidth() - x;
                        x = y;
                        y = tmp;
                    }
                    offsetx = (getHeight() - bmp.getWidth()) / 2;
                    offsety = (getWidth() - bmp.getHeight()) / 2;
                } else {
                    offsetx = (getWidth() - bmp.getWidth()) / 2;
                    offsety = (getHeight() - bmp.getHeight()) / 2;
                }
            }
            GameCanvas2.instance.onPointerReleased(x - offsetx, y - offsety);
        }
    }

    public final void showNotify() {
        paused = false;
    }

    protected final void hideNotify() {
        paused = true;
    }

    /**
     * Passes the new canvas size straight to GameCanvas2.
     */
    protected final void sizeChanged(int width, int height) {
        GameCanvas2.instance.onSizeChanged(width, height);
    }

    static {
        // closeCommand has command type CANCEL with priority 1, and okCommand type OK with
        // priority 0.
        closeCommand = new Command("关闭", 3, 1);
        okCommand = new Command("确定", 4, 0);
    }

    /**
     * Counts only commands on ScreenBridge.currentDisplayable while loadState is 1; okCommand
     * stores 1 in ScreenBridge.commandResult and any other command stores 0.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (GameCanvas2.loadState == 1 && displayable == ScreenBridge.currentDisplayable) {
            if (command == okCommand) {
                ScreenBridge.commandResult = 1;
            } else {
                ScreenBridge.commandResult = 0;
            }
        }
    }

    /**
     * Throws ClassCastException if V8App.instance.resources is not a Canvas.
     */
    public static void enableFullScreen() {
        ((Canvas) V8App.instance.resources).setFullScreenMode(true);
    }
}
