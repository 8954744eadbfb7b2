/*
 * Builds and draws a dialog whose body node is laid out inside a white box under a title bar. The
 * constructor sizes the box at 85% of the screen, measures the body's content through the host,
 * and shrinks the box to fit short content. onTick paints the frame, title, optional soft-key
 * labels and body, and calls drawProgressBar during a 2000 ms window after a request.
 * handleCommand maps the two soft keys to the action log and a response, and reset frees the
 * cached gradient rows.
 */
package unnamed;

/**
 * Centred dialog with a gradient title bar. A bottom bar with two labels is drawn only when
 * getLeftSoftKeyLabel or getRightSoftKeyLabel is non-null.
 */
public final class StatusBar extends unnamed.TouchTarget {
    /**
     * Computed once in the constructor from a colour template and painted on each tick by
     * drawStripes.
     */
    private int[] topGradient;
    private int[] bottomGradient;

    public StatusBar(unnamed.Widget parent, unnamed.Interpreter state)
    {
        super(parent,state);
        this.fillColor = 0;
        if (interpreter.getLeftSoftKeyLabel()== null&&interpreter.getRightSoftKeyLabel()==null) {this.width= GameCanvas2.instance.width*85/100;}else {this.width = GameCanvas2.instance.width*85/100;}
        this.height = GameCanvas2.instance.height*85/100;
        // Horizontal centring margin. With screen width 240, width is 204 and this is 18.
        this.left = (GameCanvas2.instance.width-this.width)/2;
        this.top =(GameCanvas2.instance.height-this.height)/2;
        // Title bar height is one line plus 4 px. The gradient covers titleBarHeight - 2 rows.
        this.titleBarHeight = unnamed.UiResources.glyphBases[GlobalState.fontIndex] + 4;
        this.backColor = 0xFFFFFF;
        int[] topTemplate = new int[]{10469847, -1, 15069949, 1};


        int r = 1;
        this.topGradient = unnamed.TextUtil.interpolate(topTemplate, this.titleBarHeight - 2);
        unnamed.ScreenBridge.disposeIfNeeded(topTemplate);


        if (interpreter.getLeftSoftKeyLabel()!= null||interpreter.getRightSoftKeyLabel()!=null){
            this.bottomBarHeight = unnamed.UiResources.glyphBases[GlobalState.fontIndex] + 4;
        }
        int[] bottomTemplate = new int[]{15267070, -1, 10601176, 1};
        this.bottomGradient = unnamed.TextUtil.interpolate(bottomTemplate, this.bottomBarHeight - 2);
        unnamed.ScreenBridge.disposeIfNeeded(bottomTemplate);

        unnamed.Widget2 body;
        body = parent.getRootNode();
        // The title bar is always reserved; bottomBarHeight stays 0 without the bottom bar.
        int barsHeight=this.titleBarHeight+this.bottomBarHeight;

        // The body is inset 3 px on each side of the box, so its width is width - 6 and its left
        // edge left + 3.
        body.node.setWidth(this.width - 6);
        // The host is notified after the width change and before host.getTotal is read for the
        // shrink test.
        this.host.notifyNodeChanged(null);

        // Shrink the dialog to its content when the content is shorter than the available space
        if (this.height - barsHeight > this.host.getTotal()) {
            // Content shorter than three lines still gets three: with line height 16, a 20 px body
            // gives height 48 + barsHeight.
            if (this.host.getTotal() < unnamed.UiResources.glyphBases[GlobalState.fontIndex] * 3) {
                this.height = unnamed.UiResources.glyphBases[GlobalState.fontIndex] * 3 + barsHeight;
            } else {
                this.height = this.host.getTotal() + barsHeight;
            }

            // Places the bottom 10% of the screen height above the screen bottom. With screen
            // height 320 and height 100, top is 188.
            this.top = GameCanvas2.instance.height - this.height - GameCanvas2.instance.height*10/100;
            // r records whether the body height is forced to fill the box; shrinking clears it,
            // but any soft-key label sets it again.
            r = 0;
        }
        if (interpreter.getLeftSoftKeyLabel()!= null||interpreter.getRightSoftKeyLabel()!=null){
            r = 1;
        }

        if (r == 1) {
            body.node.setHeight(this.height - barsHeight);
        }
        // These 2 pixels are added after the body height is fixed, so they do not enlarge the
        // body.
        this.height = this.height + 2;
        body.node.setLeft(this.left + 3);
        // The body starts one pixel below the title bar, the same offset onTick applies before
        // drawFrame.
        body.node.setTop(this.top + this.titleBarHeight + 1);
        this.host.notifyNodeChanged(null);
    }

    public final void onTick(int tick)
    {
        int originX = this.left;
        int originY = this.top;
        int dx = 0;
        int y = originX;
        int x = originY;
        unnamed.ScreenBridge.setFont2(dx, GlobalState.fontIndex);
        // Moves the origin to the box's top-left, where y holds the left edge and x the top edge;
        // the last translate undoes it, so drawing in between uses box-relative coordinates.
        unnamed.ScreenBridge.translate2(dx, y, x);
        int r = 1;
        if ( interpreter.getLeftSoftKeyLabel()== null&&interpreter.getRightSoftKeyLabel()==null)
        {
            unnamed.ScreenBridge.setClip2(dx, 0, 0, this.width, this.height);

        }
        {
            unnamed.ScreenBridge.setColor2(dx, 0xFFFFFF);
            // The white fill leaves a 1 px border that drawRect then outlines in grey.
            unnamed.ScreenBridge.fillRect2(dx, 1, 1, this.width - 2, this.height - 2);
            unnamed.ScreenBridge.setColor2(dx, 0x666464);
            unnamed.ScreenBridge.drawRect2(dx, 0, 0, this.width - 1, this.height - 1);
            unnamed.ScreenBridge.setClip2(dx, 0, 0, this.width, this.height);

            unnamed.TextBuffer botText;
            unnamed.Interpreter bootstrap =this.interpreter;

            // Without an interpreter title, the canvas config's default title is shown.
            if ((botText = bootstrap.title) == null) {
                botText = GameCanvas2.instance.config.defaultTitle;
            }

            unnamed.ScreenBridge.drawStripes(dx, this.topGradient, this.topGradient.length, 1, 2, this.width - 3, this.titleBarHeight - 2, 1);
            int midX = this.titleBarHeight / 2;
            unnamed.TextUtil.fillDiamond(botText, dx, GlobalState.fontIndex, 10, midX, 66, 0xFFFFFF, 0x336666);
            if ( interpreter.getLeftSoftKeyLabel()!= null||interpreter.getRightSoftKeyLabel()!=null){
                unnamed.ScreenBridge.drawStripes(dx, this.bottomGradient, this.bottomGradient.length, 1,  this.height - this.bottomBarHeight, this.width - 3,this.bottomBarHeight - 2, 1);

                unnamed.TextBuffer botHalfText = this.interpreter.getLeftSoftKeyLabel();
                unnamed.ScreenBridge.setColor2(dx, 0x0152A3);
                // halfTotle is the vertical centre of the bottom bar; the labels are centred on
                // the outer thirds of the width, at x 36 and 166 for width 204.
                int halfTotle = this.height - this.bottomBarHeight / 2;
                if (botHalfText != null) {
                    botHalfText.drawTo(dx, GlobalState.fontIndex, 2+this.width / 3 / 2, halfTotle, 34);
                }

                if ((botHalfText = this.interpreter.getRightSoftKeyLabel()) != null) {
                    botHalfText.drawTo(dx, GlobalState.fontIndex, this.width -2- this.width / 3 / 2, halfTotle, 34);
                }
            }





            unnamed.ScreenBridge.setClip2(dx, 0, 0, this.width, this.height);
            // Shifts content below the title bar, matching the body's top offset.
            r =1+this.titleBarHeight ;

        }

        // drawFrame renders the body in content coordinates; the reverse translate must match or
        // later drawing is offset.
        unnamed.ScreenBridge.translate2(dx, 3, r);
        this.drawFrame(dx, 0, 0);
        unnamed.ScreenBridge.translate2(dx, -3, -r);
        // scrollBarRequested opens a 2000 ms window; a scrollBarShownUntil of 0 means no window.
        if (this.scrollBarRequested == 1) {
            this.scrollBarRequested = 0;
            this.scrollBarShownUntil = unnamed.ScreenBridge.elapsedMillis() + 2000;
        }

        if (this.scrollBarShownUntil > 0 && unnamed.ScreenBridge.elapsedMillis() > this.scrollBarShownUntil) {
            this.scrollBarShownUntil = 0;
        }

        // The bar is drawn only while the window is open and this dialog is the active modal
        // overlay.
        if (this.scrollBarShownUntil > 0 && GameCanvas2.instance.overlayTarget() == this && GameCanvas2.instance.modalActive() == 1) {
            this.drawProgressBar(dx);
        }

        unnamed.ScreenBridge.translate2(dx, -y, -x);
    }

    public final void detach()
    {
       // Puts the dialog up over the page before the command stored in root property 304 is dispatched.
       GameCanvas2.instance.showDialog(this);
        int[] hostInfo = (int[]) this.host.getRootNode().getAttribute(304);
        if (hostInfo != null) {
            this.interpreter.dispatchCommand(hostInfo[0]);
        }
    }

    /**
     * cmd 0 handles the left soft-key label and cmd 1 the right one. Both return 1 even when
     * the label is empty or the log status is neither -1 nor 1.
     */
    public final int handleCommand(int cmd)
    {
        unnamed.TextBuffer label;
        if (cmd == 0) {
            if (this.interpreter.getLeftSoftKeyLabel() != null && (label = this.interpreter.getLeftSoftKeyLabel()).length > 0) {
                // Status -1 marks an unseen action, which is recorded and then answered; status 1
                // is answered without recording. Either way notifyChange posts event 4 before
                // respond(1).
                int status = unnamed.GameCanvas2.instance.actionLog.lookup(this.interpreter.getLeftSoftKeyAction());
                if (status == -1) {
                    notifyChange();
                    unnamed.GameCanvas2.instance.actionLog.record(this.interpreter.getLeftSoftKeyAction());
                    unnamed.GameCanvas2.instance.respond(1);
                } else if (status == 1) {
                    notifyChange();
                    unnamed.GameCanvas2.instance.respond(1);
                }
            }

            return 1;
        }

        if (cmd == 1) {
            if (this.interpreter.getRightSoftKeyLabel() != null && (label = this.interpreter.getRightSoftKeyLabel()).length > 0) {
                // The right key follows the same rules but responds with 0.
                int status = unnamed.GameCanvas2.instance.actionLog.lookup(this.interpreter.getRightSoftKeyAction());
                if (status == -1) {
                    notifyChange();
                    unnamed.GameCanvas2.instance.actionLog.record(this.interpreter.getRightSoftKeyAction());
                    unnamed.GameCanvas2.instance.respond(0);
                } else if (status == 1) {
                    notifyChange();
                    unnamed.GameCanvas2.instance.respond(0);
                }
            }

            return 1;
        }

        // Any other command goes to the inherited dispatchCommand.
        return dispatchCommand(cmd);
    }

    public static void notifyChange()
    {
        unnamed.GameCanvas2.instance.postEvent(4, (Object)null);
    }

    /**
     * Runs once while state is nonzero and drops both gradient arrays.
     */
    public final void reset()
    {
        if (this.state == 0) {
            return;
        }

        this.state = 0;
        unnamed.ScreenBridge.disposeIfNeeded(this.topGradient);
        this.topGradient = null;
        unnamed.ScreenBridge.disposeIfNeeded(this.bottomGradient);
        this.bottomGradient = null;
    }
}
