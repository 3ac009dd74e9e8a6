/*
 * Runs the game's screen and its logic thread. The constructor builds a back buffer of screenWidth
 * by screenHeight pixels and five script runners, sets BJGame.engine, and starts a thread that
 * calls runMainLoop until mainLoopScript entry 0 returns non-zero, then calls game.exitGame().
 * Painting, key presses and key releases go to eventScript entries 0, 1 and 2. The modal screens
 * (menus, list panels, paged text, clue list and the round loop) draw into backGraphics, call
 * waitFrame, and then read and clear the static key flags. Shared static state includes variables,
 * which scripts and save records exchange, the key flags, images held between calls, and the LZSS
 * window used by decompress.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/** 游戏画布与主渲染循环。 */
public class GameEngine extends FullCanvas implements Runnable {
    public static int markerHeight = 4;
    /**
     * Holds the colour of the last menu row drawn by runSaveMenu: red for the selected row, black
     * for the others.
     */
    public static int textColor = 0;

    public static int cellWidth = 8;
    /** 顶栏与底栏按钮的标签字符串。 */
    public static String[] labels = new String[10];
    public static String[] messages = new String[10];
    /** LZSS 滑动窗口长度。 */
    public static int windowSize = 0x1000;
    /**
     * The first window position decompress writes is windowSize - lookaheadSize, which is 4078.
     */
    public static int lookaheadSize = 18;
    /**
     * Added to the 4-bit length field of a match. decompress then copies matchLen + 1 bytes
     * because its loop runs k from 0 to matchLen inclusive, so a field of 0 copies 3 bytes and a
     * field of 15 copies 18.
     */
    public static int minMatch = 2;
    /** LZSS 滑动窗口。 */
    public static byte[] slidingWindow = new byte[windowSize + lookaheadSize - 1];
    /** 后台缓冲的 Graphics。 */
    private Graphics backGraphics;
    /** 淡入/淡出使用的颜色。 */
    private short fadeColor = 0;
    /**
     * Gate for drawBufferedRows. fadeIn and fadeOut set it to 1 for their frames and back to 0
     * afterwards, so the overlay is drawn only while a fade runs.
     */
    private byte drawEnabled = 0;
    /**
     * Fetched again from currentGraphics on each drawBufferedRows call instead of being kept
     * across paints.
     */
    private DirectGraphics directGraphics;
    /** 后台缓冲图片。 */
    private Image backBuffer;
    /** 当前 paint 传入的 Graphics。 */
    public Graphics currentGraphics = null;
    /**
     * -1 means waiting for a key: waitForKey sets it and spins until it changes. handleKey sets 1,
     * resetInput sets 0, and repeatHeldKey or releaseHeldKey drop it to 0 once a press has run its
     * course.
     */
    private int inputState = -1;
    /**
     * Runs both the boot code from resource 0 (runBootScript) and the decompressed per-scene
     * scripts (loadScene).
     */
    public static ScriptRunner sceneScript;
    public static ScriptRunner cardStore;
    public int messageMode = 0;
    /**
     * One row of 4444 ARGB pixels, screenWidth entries long. fillLineBuffer fills it with a single
     * value, and drawBufferedRows repeats it down the screen as the fade overlay.
     */
    public static short[] lineBuffer = null;

    /**
     * The back buffer and lineBuffer are sized from screenWidth and screenHeight, so those statics
     * must hold their final values before construction.
     */
    public GameEngine(BJGame midlet) {
        thread = null;
        this.game = midlet;
        random = new Random();
        // Seeding from the clock makes randomByte differ from run to run.
        random.setSeed(System.currentTimeMillis());
        backBuffer = Image.createImage(screenWidth, screenHeight);
        backGraphics = backBuffer.getGraphics();
        backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        lineBuffer = new short[screenWidth];
        drawEnabled = 0;
        sceneScript = new ScriptRunner(2, 0x1800);
        mainLoopScript = new ScriptRunner(2, 300);
        eventScript = new ScriptRunner(2, 64);
        stateScript = new ScriptRunner(2, 0x3000);
        cardStore = new ScriptRunner(2, 0x1000);

        // One sprite resource and one list panel for each index 0..3, the same range that
        // clearList, addListItem and selectListItem check.
        for (int i = 0; i < 4; ++i) {
            resources[i] = new SpriteResource(i);
            panels[i] = new ListPanel(); //项目列表
        }

        System.out.println("xxxxxxxxx");
        // running must be true before the thread starts. Otherwise the first sleepUntilActive
        // would wait in 100 ms steps until resume.
        running = true;
        // The thread reaches the engine through BJGame.engine at once, before BJGame's constructor
        // would store it.
        BJGame.engine = this;
        // The thread enters run(), which loads resources and stays in the main loop for the whole
        // session.
        thread = new Thread(this);
        thread.start();
    }

    private volatile Thread thread;
    private BJGame game;

    /**
     * pause clears it and resume sets it. sleepUntilActive polls it every 100 ms, so every
     * waitFrame stalls while the canvas is paused. volatile lets the game thread see writes made
     * on other threads.
     */
    private volatile boolean running;

    /** 初始化资源后运行，结束时退出游戏。 */
    public final void run() {
        // Returns only once mainLoopScript entry 0 has given a non-zero result.
        runMainLoop();
        stopGame();
    }

    /**
     * A loop blocked in sleepUntilActive continues within about 100 ms after this.
     */
    public synchronized void resume() {
        running = true;
    }

    /**
     * The next waitFrame or sleepUntilActive blocks until resume is called.
     */
    public synchronized void pause() {
        running = false;
    }

    /**
     * Rendering is done by eventScript entry 0. currentGraphics is stored first because flushBuffer
     * and drawBufferedRows draw through it.
     */
    protected void paint(Graphics g) {
        this.currentGraphics = g;
        eventScript.execute(0);
    }

    /** 屏幕宽度。 */
    public static int screenWidth = 128;
    public static int markerWidth = 4;
    /** 屏幕高度。 */
    public static int screenHeight = 128;
    public static int cellHeight = 8;
    /** 游戏帧间隔（毫秒）。 */
    private static int frameDelay = 40;
    /**
     * Created and seeded in the constructor, so calling randomByte before construction throws a
     * NullPointerException.
     */
    private static Random random;
    /**
     * Text colour for list rows, prompts, descriptions and paged text.
     */
    public static int colorWhite = 0xFFFFFF;
    /** 按键状态。 */
    public static boolean keyUp = false;
    /**
     * Each flag is set by handleKey or mapGameAction and cleared by the loop that consumes it. A
     * flag that no loop consumes stays set until the next handleKey or resetInput.
     */
    public static boolean keyDown = false;
    public static boolean keyLeft = false;
    public static boolean keyRight = false;
    public static boolean fireKey = false;
    public static boolean leftSoftKey = false;
    public static boolean rightSoftKey = false;

    public StringBuffer mapText = new StringBuffer("map:");
    /**
     * Filled from resource 0 by runMainLoop.
     */
    private static byte[] headerBytes = new byte[0x13];

    /** 游戏逻辑变量。 */
    public static int[] variables = new int[120];
    /**
     * Chooses the resource 3 frame that loadScene decompresses and is the first byte of a save
     * record. loadGame reads it back as a signed byte.
     */
    public static byte sceneNumber = 0;
    /** 软键布局。 */
    private static int layoutLeft = 0;
    private static int layoutRight = 1;
    private static int layoutNone = 2;
    /**
     * Selects which soft key confirms. With layoutNone neither label is drawn, and confirmPressed
     * and cancelPressed never return true.
     */
    private static int layout = layoutLeft;
    /**
     * Raw code of the last pressed key. keyPressed stores it before eventScript entry 1 runs, and
     * handleKey and mapGameAction read this field.
     */
    public int keyCode;

    /**
     * Key-press progress: 1 after a recognised press, 2 or 3 after repeatHeldKey or releaseHeldKey
     * have seen it.
     */
    private int menuState = 0;
    /**
     * Byte XORed into every portrait byte. loadXorSeed sets it from variables[100], and it stays 0
     * until then.
     */
    private static byte xorSeed = 0;
    /**
     * Going by the calls below: index 0 supplies the header bytes and boot code, index 1 UI images
     * and the event and main-loop scripts, index 2 card images, and index 3 the compressed scene
     * and state scripts.
     */
    public static SpriteResource[] resources = new SpriteResource[4];
    /**
     * Loaded from resource 1 frame 0. runMainLoop calls entry 0 once per pass until it returns
     * non-zero.
     */
    public static ScriptRunner mainLoopScript;
    /**
     * Loaded from resource 1 frame 7. Entries 0, 1 and 2 serve paint, key press and key release.
     */
    public static ScriptRunner eventScript;
    /**
     * Loaded from resource 3 frame 0 by loadStateTable. Entry 0 runs at load, entry 1 is polled
     * during play, and entries 2 and 3 back two bottom-bar buttons.
     */
    public static ScriptRunner stateScript;
    /**
     * Short-lived image shared by drawResourceImage, runMainMenu (drawMainMenu draws it) and
     * playRound. Each of them sets it back to null afterwards so it can be collected.
     */
    private static Image tempImage = null;
    /**
     * Full-screen image set by drawCardTransition mode 0. drawPanel, showPagedText and playRound
     * draw it, and it is dropped when a round ends.
     */
    private static Image background = null;
    private static Image titleImage = null;
    private static Image logoImage = null;
    /**
     * Held only while a drawCardTransition animation runs, then set to null.
     */
    private static Image overlayImage = null;
    /**
     * Round images loaded at the start of playRound and dropped when the round ends. drawPanel and
     * drawPanelBorder draw iconImage only when it is non-null.
     */
    private static Image iconImage, buttonImage, coinImage, heartImage;
    public static int stage = 0;

    /**
     * -1 until a game has started (ensureStarted checks this). 1 after startNewGame or
     * continueGame, telling playRound to load the state table. 2 once startRound has loaded it.
     */
    private static int phase = -1;
    /**
     * runMainMenu shows one entry at a time, and the index 0..3 of the chosen entry is what it
     * writes to variables[callerId].
     */
    public String[] mainMenuItems = {"新的游戏", "旧的回忆", "游戏帮助", "离开游戏"};
    /** 线索表：[名称, 说明]。 */
    public String[][] clueTable = new String[32][2];
    /** 已收集的线索编号。 */
    public Vector clues = new Vector();
    public ListPanel[] panels = new ListPanel[4];
    /**
     * Cursor row within the visible window of four clues. The selected clue is clues[cursorIndex +
     * scrollOffset].
     */
    public int cursorIndex = 0;
    public int scrollOffset = 0;
    public String[] textLines = null;
    public int textRow = 0;
    public int textColumn = 0;
    public int textLength = 0;
    public int textIndex = -1;
    public String currentText = null;
    public String pendingText = null;

    /**
     * A scrollable list showing at most four rows, with a description for each item kept at the
     * same index in values. Items must be added in pairs, as addListItem does, because
     * drawListItem reads values at the selected index.
     */
    public class ListPanel {
        public Vector items = new Vector();
        public Vector values = new Vector();
        /**
         * Row within the visible window, 0..3. The absolute item index is selected + offset.
         */
        public int selected = 0;
        public int offset = 0;
        public String title = null;

        public ListPanel() {
            clear();
        }

        /**
         * Resets cursor, scroll and title and removes all items, so the panel can be refilled with
         * addListItem.
         */
        public void clear() {
            selected = 0;
            offset = 0;
            title = null;
            items.removeAllElements();
            values.removeAllElements();
        }

        /**
         * Modal loop that handles one key per frame. Confirm returns 1 and stores selected +
         * offset in variables[panelIndex]. Cancel returns 0, stores 255 and resets the cursor. For
         * example, with 6 items, selected 3 and offset 2, confirm stores 5.
         */
        public int select(int panelIndex, String prompt) {
            int action = 1;
            // A key press nudges the arrows by -4 or +4, and they ease back by 2 per frame, giving
            // a two-frame bounce.
            int upOffset = 0;
            int downOffset = 0;
            int arrowDown = 0;
            int arrowUp = 0;
            // An arrow shows only when items lie above or below the four visible rows.
            if (offset > 0) arrowUp = 1;
            if (offset + 4 < items.size()) arrowDown = 1;
            int close = 0;
            while (close == 0) {
                drawPanel(63);
                drawPanelFrame(64);

                backGraphics.setColor(colorWhite);
                backGraphics.drawString(prompt, 4, 72, Graphics.TOP | Graphics.LEFT);

                // The bound on i + offset means a list of fewer than four items draws fewer rows.
                for (int i = 0; i < 4 && i + offset < items.size(); ++i) {
                    String s = (String) items.elementAt(i + offset);
                    if (i == selected) {
                        drawButton(8, 6 + 14 * i, 3);
                        drawOutlinedText(s, 16, 4 + 14 * i, 0xFF0000, 0xFFFFFF);
                    } else {
                        backGraphics.setColor(colorWhite);
                        backGraphics.drawString(s, 16, 4+14 * i, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Reads values.elementAt(selected + offset), so the panel needs at least one item.
                drawListItem(panelIndex, selected + offset);

                drawLeftText("选择", 0xFF0000);
                drawRightText("返回", 0xFF0000);

                // With four items or fewer no arrows are drawn. When both show, the down arrow
                // sits at y 52 and the up arrow 10 px above it.
                if (items.size() > 4) {
                    int baseY = 52;
                    if (arrowDown == 1) {
                        drawButton(114, baseY + downOffset, 1);
                        baseY -= 10;
                    }
                    if (arrowUp == 1) {
                        drawButton(114, baseY + upOffset, 0);
                    }
                }

                // Key flags are read only after the frame has been shown and the delay has passed.
                waitFrame(getFrameDelay());

                if (upOffset < 0) upOffset += 2;
                if (downOffset > 0) downOffset -= 2;

                // Cancel is tested before confirm, so if both flags are set the panel cancels.
                if (cancelPressed()){
                    action = 0;
                    close = 1;
                    selected = 0;
                    offset = 0;
                } else if (confirmPressed()){
                    close = 1;
                } else if (keyUp) {
                    keyUp = false;
                    upOffset = -4;
                    // Moving above row 0 scrolls the window up by one when possible and keeps the
                    // cursor on row 0.
                    selected--;
                    if (selected < 0) {
                        selected = 0;
                        if (offset > 0) offset--;
                    }
                } else if (keyDown) {
                    keyDown = false;
                    downOffset = 4;
                    // Moving past row 3 scrolls down. Otherwise the cursor is clamped to the last
                    // item: with 3 items, selected 1 becomes 2 and stays 2 on the next press.
                    selected++;
                    if (selected >= 4) {
                        selected = 3;
                        if (offset + 4 < items.size()) offset++;
                    } else if (selected >= items.size() - 1) {
                        selected = items.size() - 1;
                    }
                }

                // Arrow visibility is recomputed after every key, since the offset may have
                // changed.
                arrowUp = arrowDown = 0;
                if (offset > 0) arrowUp = 1;
                if (offset + 4 < items.size()) arrowDown = 1;
            }

            // 255 marks a cancel in variables, the same value runClueMenu writes.
            if (action == 0) {
                variables[panelIndex] = 255;
            } else {
                variables[panelIndex] = selected + offset;
            }
            return action;
        }
    }

    public static byte randomByte(int bound) {
        // Shifting left and then unsigned right clears the sign bit, so the remainder lies in
        // 0..bound-1. The byte cast wraps results of 128 or more to negative values, and bound 0
        // throws an ArithmeticException.
        return (byte) (((random.nextInt() << 1) >>> 1) % bound);
    }

    /**
     * Discards any press made before a screen opens by setting inputState to 0 and clearing every
     * flag.
     */
    public void resetInput() {
        inputState = 0;
        keyRight = false;
        keyLeft = false;
        keyDown = false;
        keyUp = false;
        fireKey = false;
        rightSoftKey = false;
        leftSoftKey = false;
    }

    public void keyPressed(int keyCode) {
        // The code is stored before eventScript entry 1 runs, because handleKey and mapGameAction
        // read this field rather than a parameter.
        this.keyCode = keyCode;
        eventScript.execute(1);
    }

    public void keyReleased(int keyCode) {
        // The released code is not stored, so entry 2 gets no key information from here.
        eventScript.execute(2);
    }

    public void refresh() {
        // Valid only once paint has set currentGraphics.
        flushBuffer();
    }

    /**
     * With repeatHeldKey this steps menuState: repeatHeldKey moves 1 to 2, and releaseHeldKey
     * moves 1 to 3. The second call in either order (releaseHeldKey on 2, or repeatHeldKey on 3)
     * drops inputState to 0.
     */
    public void releaseHeldKey() {
        if (this.menuState == 2) {
            this.inputState = 0;
        } else if (this.menuState == 1) {
            this.menuState = 3;
        }
    }

    /**
     * Turns keyCode into at most one key flag. It clears all flags first and sets inputState to 1,
     * which ends waitForKey. Codes -6, -7 and -20 set leftSoftKey, rightSoftKey and fireKey
     * directly, and other codes go through the canvas game action.
     */
    public void handleKey() {
        this.inputState = 1;
        this.keyRight = false;
        this.keyLeft = false;
        this.keyDown = false;
        this.keyUp = false;
        this.fireKey = false;
        this.rightSoftKey = false;
        this.leftSoftKey = false;
        if (this.keyCode == -6) {
            this.leftSoftKey = true;
            this.menuState = 1;
            return;
        }
        if (this.keyCode == -7) {
            this.rightSoftKey = true;
            this.menuState = 1;
            return;
        }
        if (this.keyCode == -20) {
            this.fireKey = true;
            this.menuState = 1;
            return;
        }
        // A code with no mapped action still leaves inputState at 1, with no flag set and
        // menuState unchanged.
        mapGameAction();
    }

    public void mapGameAction() {
        // Each mapped action sets its flag and sets menuState to 1, which starts the repeat and
        // release steps. Unmapped actions change nothing.
        switch (this.getGameAction(this.keyCode)) {
            default:
                return;
            case Canvas.FIRE: //中间按钮
                this.fireKey = true;
                this.menuState = 1;
                return;
            case Canvas.DOWN:
                this.keyDown = true;
                this.menuState = 1;
                return;
            case Canvas.UP:
                this.keyUp = true;
                this.menuState = 1;
                return;
            case Canvas.LEFT:
                this.keyLeft = true;
                this.menuState = 1;
                return;
            case Canvas.RIGHT:
                this.keyRight = true;
                this.menuState = 1;
        }
    }

    public void flushBuffer() {
        // Copies the whole back buffer to the paint Graphics. Before the first paint,
        // currentGraphics is null and this throws.
        currentGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void showNotify() {
        // The MIDlet's start and pause follow the canvas becoming visible or hidden.
        game.startApp();
    }

    protected void hideNotify() {
        game.pauseApp();
    }

    public void waitFrame(int min) {
        // repaint and then serviceRepaints block until paint has run. The sleep then waits first
        // while paused and gives the loop its frame delay. Every modal loop in this class uses
        // this as its frame tick.
        this.repaint();
        this.serviceRepaints();
        sleepUntilActive(min);
    }

    public void fillLineBuffer(int start, int length) {
        for (int i = 0; i < screenWidth; ++i) {
            // Each entry packs alpha into the top 4 bits and a 12-bit colour below, the 4444 ARGB
            // layout that drawBufferedRows uses. For example, start 0xFFF with length 8 gives
            // 0x8FFF, white at alpha 8 of 15.
            lineBuffer[i] = (short) ((length << 12) + (start & 0xFFF));
        }
    }

    public void drawBufferedRows(int destX, int destY, int width, int lineCount) {
        // Draws nothing unless a fade has set drawEnabled.
        if (this.drawEnabled == 0) return;
        directGraphics = DirectUtils.getDirectGraphics(currentGraphics);
        // The same buffer is drawn once per row, from destY down for lineCount rows, straight onto
        // the paint Graphics rather than the back buffer.
        for (int i = 0; i < lineCount; ++i) {
            // Scan length equals width, and processAlpha true lets the 4-bit alpha blend over what
            // is already on screen.
            directGraphics.drawPixels(lineBuffer, true, 0, width, destX, i + destY, width, 1, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
        }
    }

    public void drawOutlinedText(String text, int x, int y, int color, int outline) {
        // The text is drawn one pixel left, right, up and down in the outline colour, then once in
        // the main colour on top.
        backGraphics.setColor(outline);
        backGraphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        backGraphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        backGraphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        backGraphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        backGraphics.setColor(color);
        backGraphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public byte[] readResource(String name) {
        try {
            int ch = 0;
            // The resource is copied one byte at a time into a growing buffer, and an IOException
            // returns null.
            InputStream is = getClass().getResourceAsStream(name);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((ch = is.read()) != -1) {
                bos.write(ch);
            }
            byte[] data = bos.toByteArray();
            is.close();
            bos.close();
            is = null;
            bos = null;
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public void showPagedText(int start, String text) {
        String str = text;
        // Splits text into 10-character pieces and shows two pieces per screen in the lower frame.
        int len = str.toCharArray().length;
        // pos holds piece starts, and unused slots equal len. For example, a 25-character text
        // gives pos 0, 10, 20, 25 and pages 3, so the first screen shows pieces 0 and 1 and the
        // second shows piece 2 alone.
        int[] pos = new int[]{0, len, len, len, len, len, len, len, len, len, len, len, len, len, len, len};
        int chunk = 10;
        // Empty text, or text of 150 characters or more (10 × 15), returns without showing
        // anything.
        if (len == 0 || len >= chunk * (pos.length - 1)) {
            return;
        }
        int pages = 1;
        for (int i = 0; i < len; ++i) {
            if (i >= (pages) * chunk) {
                pos[pages++] = i;
            }
        }

        // Each pass shows pieces i and i + 1. resetInput drops keys left over from the previous
        // screen.
        for (int i = 0; i < pages; i += 2) {
            resetInput();
            int ofset = 56;
            int arrowOffset = 0;
            int close = 0;
            while (close == 0) {
                // Only the area from y 66 down is restored from background, so the upper panel
                // keeps what was drawn before.
                backGraphics.setClip(0, 66, screenWidth, screenHeight - 66);
                backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                backGraphics.setClip(0, 0, screenWidth, screenHeight);
                drawPanelFrame(64);

                backGraphics.setColor(colorWhite);
                backGraphics.drawSubstring(str, pos[i], pos[i + 1] - pos[i], 4, screenHeight - ofset + 4, Graphics.TOP | Graphics.LEFT);

                // The second line appears only when text remains after the first piece.
                if (pos[i + 1] < len) {
                    backGraphics.drawSubstring(str, pos[i + 1], pos[i + 2] - pos[i + 1], 4, (screenHeight - ofset) + 14+4, Graphics.TOP | Graphics.LEFT);
                }

                // The down arrow at the bottom bobs between 0 and 2 px as arrowOffset cycles 0, 2,
                // 0.
                drawButton(56, screenHeight - ofset + 40 + arrowOffset, 1);

                arrowOffset += 2;
                if (arrowOffset >= 4) arrowOffset = 0;
                waitFrame(getFrameDelay());

                // Down also advances a page, so it is cleared together with the other two flags.
                if (fireKey || leftSoftKey || keyDown) {
                    keyDown = false;
                    leftSoftKey = false;
                    fireKey = false;
                    close = 1;
                }
            }
        }
    }

    public void showMessage(String text) {
        // Draws the text on a green strip across the top 14 px, shows it, then blocks until
        // inputState leaves -1, as a handled key press makes it do.
        backGraphics.setColor(0, 255, 0);
        backGraphics.fillRect(0, 0, screenWidth, 14);
        backGraphics.setColor(0xFF, 0xFF, 0xFF);
        backGraphics.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        waitFrame(getFrameDelay());
        waitForKey();

    }

    public void clearScreen(int levelIndex) {
        // Level 0 fills the screen black, and any other level fills it white.
        if (levelIndex == 0) backGraphics.setColor(0);
        else backGraphics.setColor(0xFFFFFF);
        backGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void drawFadeOverlay() {
        // Covers the full screen with the current fade row. Outside a fade it draws nothing.
        drawBufferedRows(0, 0, screenWidth, screenHeight);
    }

    public void drawResourceImage(int phase, int x, int y) {
        // fadeColor is the 12-bit RGB colour of the fade overlay: 0xFFF gives white, 0 gives
        // black.
        fadeColor = 0xFFF;

        // Image number phase of resource 1 is drawn at x, y.
        tempImage = resources[1].getImage(phase);

        backGraphics.drawImage(tempImage, x, y, Graphics.TOP | Graphics.LEFT);

        tempImage = null;
        // The image reference is dropped and a collection requested at once, as this class does
        // after each large image.
        System.gc();
    }

    /** 绘制三角箭头，dir：0 上，1 下，2 左，3 右。 */
    public void drawArrow(int x, int y, int dir, int color) {
        // Each direction draws six lines of a filled triangle from offset and length tables: up
        // and down draw rows, left and right draw columns. In dir 0, row 5 spans x to x + 7 and
        // row 0 spans x + 3 to x + 4.
        backGraphics.setColor(color);
        if (dir == 0) {
            int[] offs = {3, 3, 2, 1, 1, 0};
            int[] lens = {1, 1, 3, 5, 5, 7};
            for (int i = 5; i >= 0; i--) {
                backGraphics.drawLine(x + offs[i], y + i, x + offs[i] + lens[i], y + i);
            }
            return;
        }
        if (dir == 1) {
            int[] offs = {0, 1, 1, 2, 3, 3};
            int[] lens = {7, 5, 5, 3, 1, 1};
            for (int i = 5; i >= 0; i--) {
                backGraphics.drawLine(x + offs[i], y + i, x + offs[i] + lens[i], y + i);
            }
            return;
        }
        if (dir == 2) {
            int[] offs = {3, 3, 2, 1, 1, 0};
            int[] lens = {1, 1, 3, 5, 5, 7};
            for (int i = 0; i < 6; i++) {
                backGraphics.drawLine(x + i, y + offs[i], x + i, y + offs[i] + lens[i]);
            }
            return;
        }
        if (dir == 3) {
            int[] offs = {0, 1, 1, 2, 3, 3};
            int[] lens = {7, 5, 5, 3, 1, 1};
            for (int i = 0; i < 6; i++) {
                backGraphics.drawLine(x + i, y + offs[i], x + i, y + offs[i] + lens[i]);
            }
            return;
        }
    }

    /** 绘制带高光的红色箭头按钮，dir：0 上，1 下，2 左，3 右。 */
    public void drawButton(int x, int y, int dir) {
        // Each direction fills a red triangle 9 px wide and 5 px deep from line tables. Three
        // lines in light pink, pale pink and dark red then shade its edges as a bevel.
        if (dir == 0) {
            backGraphics.setColor(255, 51, 0);
            int[] offs = {4, 3, 2, 1, 0};
            int[] lens = {0, 2, 4, 6, 8};
            for (int i = 0; i < 5; i++) {
                backGraphics.drawLine(x + offs[i], y + i, x + offs[i] + lens[i], y + i);
            }
            backGraphics.setColor(255, 153, 153);
            backGraphics.drawLine(x, y + 4, x + 4, y);
            backGraphics.setColor(255, 204, 255);
            backGraphics.drawLine(x + 2, y + 3, x + 4, y + 1);
            backGraphics.setColor(153, 0, 0);
            backGraphics.drawLine(x + 5, y + 1, x + 9, y + 4);
            return;
        }
        if (dir == 1) {
            backGraphics.setColor(255, 51, 0);
            int[] offs = {0, 1, 2, 3, 4};
            int[] lens = {8, 6, 4, 2, 0};
            for (int i = 0; i < 5; i++) {
                backGraphics.drawLine(x + offs[i], y + i, x + offs[i] + lens[i], y + i);
            }
            backGraphics.setColor(255, 153, 153);
            backGraphics.drawLine(x, y, x + 4, y + 4);
            backGraphics.setColor(255, 204, 255);
            backGraphics.drawLine(x + 2, y + 1, x + 4, y + 3);
            backGraphics.setColor(153, 0, 0);
            backGraphics.drawLine(x + 8, y, x + 5, y + 3);
            return;
        }
        if (dir == 2) {
            backGraphics.setColor(255, 51, 0);
            int[] offs = {4, 3, 2, 1, 0};
            int[] lens = {0, 2, 4, 6, 8};
            for (int i = 0; i < 5; i++) {
                backGraphics.drawLine(x + i, y + offs[i], x + i, y + offs[i] + lens[i]);
            }
            backGraphics.setColor(255, 153, 153);
            backGraphics.drawLine(x, y + 4, x + 4, y);
            backGraphics.setColor(255, 204, 255);
            backGraphics.drawLine(x + 1, y + 4, x + 3, y + 2);
            backGraphics.setColor(153, 0, 0);
            backGraphics.drawLine(x + 1, y + 5, x + 4, y + 8);
            return;
        }
        if (dir == 3) {
            backGraphics.setColor(255, 51, 0);
            int[] offs = {0, 1, 2, 3, 4};
            int[] lens = {8, 6, 4, 2, 0};
            for (int i = 0; i < 5; i++) {
                backGraphics.drawLine(x + i, y + offs[i], x + i, y + offs[i] + lens[i]);
            }
            backGraphics.setColor(255, 153, 153);
            backGraphics.drawLine(x, y, x + 4, y + 4);
            backGraphics.setColor(255, 204, 255);
            backGraphics.drawLine(x + 1, y + 2, x + 3, y + 4);
            backGraphics.setColor(153, 0, 0);
            backGraphics.drawLine(x, y + 8, x + 3, y + 5);
            return;
        }
    }

    /** 绘制边框角，corner：0 左上，1 右上，2 左下，3 右下。 */
    public void drawCorner(int x, int y, int corner) {
        // Each corner is a pair of 8-px grey lines from the point x, y, with a white pair one
        // pixel further in. Lines run right or left and down or up toward the panel's inside.
        switch (corner) {
            case 0:
                backGraphics.setColor(120, 120, 120);
                backGraphics.drawLine(x, y, x + 7, y);
                backGraphics.drawLine(x, y, x, y + 7);
                backGraphics.setColor(255, 255, 255);
                backGraphics.drawLine(x + 1, y + 1, x + 7, y + 1);
                backGraphics.drawLine(x + 1, y + 1, x + 1, y + 7);
                break;
            case 1:
                backGraphics.setColor(120, 120, 120);
                backGraphics.drawLine(x, y, x - 7, y);
                backGraphics.drawLine(x, y, x, y + 7);
                backGraphics.setColor(255, 255, 255);
                backGraphics.drawLine(x - 1, y + 1, x - 7, y + 1);
                backGraphics.drawLine(x - 1, y + 1, x - 1, y + 7);
                break;
            case 2:
                backGraphics.setColor(120, 120, 120);
                backGraphics.drawLine(x, y, x + 7, y);
                backGraphics.drawLine(x, y, x, y - 7);
                backGraphics.setColor(255, 255, 255);
                backGraphics.drawLine(x + 1, y - 1, x + 7, y - 1);
                backGraphics.drawLine(x + 1, y - 1, x + 1, y - 7);
                break;
            case 3:
                backGraphics.setColor(120, 120, 120);
                backGraphics.drawLine(x, y, x - 7, y);
                backGraphics.drawLine(x, y, x, y - 7);
                backGraphics.setColor(255, 255, 255);
                backGraphics.drawLine(x - 1, y - 1, x - 7, y - 1);
                backGraphics.drawLine(x - 1, y - 1, x - 1, y - 7);
                break;
            default:
                break;
        }
    }

    public void drawPanelBorder(int x, int y, int width, int height, int style) {
        // The icon is drawn twice, 30 px apart. The corners form a box screenWidth - 1 px wide and
        // 63 px tall whose top-left lies 2 px up and left of x, y.
        if (iconImage != null) {
            backGraphics.drawImage(iconImage, x, y, Graphics.TOP | Graphics.LEFT);
            backGraphics.drawImage(iconImage, x, y + 30, Graphics.TOP | Graphics.LEFT);
        }
        drawCorner(x - 2, y - 2, 0);
        drawCorner(x - 2 + screenWidth - 1, y - 2, 1);
        drawCorner(x - 2, y - 2 + 63, 2);
        drawCorner(x - 2 + screenWidth - 1, y - 2 + 63, 3);
    }

    public void drawMainMenu(int l, int t, int r, int b, int arrowStep, int select) {
        // Fills the dark background, draws tempImage at y 32 (runMainMenu sets it), pushes the two
        // arrows outward by arrowStep, and outlines the selected entry near the bottom.
        backGraphics.setColor(0x22, 0x22, 0x33);
        backGraphics.fillRect(0, 0, screenWidth, screenHeight);

        backGraphics.drawImage(tempImage, 0, 32, Graphics.TOP | Graphics.LEFT);

        drawArrow(l - arrowStep, t, 2, 15376670);
        drawArrow(r + arrowStep, b, 3, 15376670);
        drawOutlinedText(mainMenuItems[select], 46 - 4, 108, 0xFFFFFF, 10489872);
    }

    public void runMainMenu(int callerId) {
        // Input is cleared only on the first call, while phase is still -1.
        ensureStarted();
        int curStep = 0;
        int curSelect = 0;

        // Arrow anchors: left arrow at x 28 and right arrow at x 98, both at y 111.
        int l = 32 - 4, t = 111, r = 102 - 4, b = 111;


        // Image 11 of resource 1 is drawn at 16, 4 on every frame.
        Image menuIcon = resources[1].getImage(11);

        tempImage = resources[1].getImage(3);

        boolean loop = true;

        while (loop) {
            drawMainMenu(l, t, r, b, curStep, curSelect);
            backGraphics.drawImage(menuIcon, 16, 4, Graphics.TOP | Graphics.LEFT);

            waitFrame(getFrameDelay());

            // curStep alternates 0, 2, 0, 2, so the arrows pulse every frame.
            curStep += 2;
            if (curStep >= 4) curStep = 0;

            // Left and up, or right and down, cycle through the four entries with wrap-around.
            if (keyLeft || keyUp) {
                keyUp = false;
                keyLeft = false;
                curSelect--;
                if (curSelect < 0) curSelect = 3;
            } else if (keyRight || keyDown) {
                keyDown = false;
                keyRight = false;
                curSelect++;
                if (curSelect >= 4) curSelect = 0;
            } else if (fireKey || leftSoftKey) {
                leftSoftKey = false;
                fireKey = false;
                // Help returns to this loop, so the menu keeps its selection.
                if (curSelect == 2) {
                    showHelp();
                } else if (curSelect == 0 || curSelect == 1 || curSelect == 3) {
                    variables[callerId] = curSelect;
                    loop = false;
                }
            }
        }

        // The fade goes to black, or to white for entry 3. Entry 3 also unloads the scene and
        // state scripts and releases resources 2 and 3 before fading.
        fadeColor = 0;
        if (curSelect == 3) {
            fadeColor = 0xFFF;

            sceneScript.unload();
            stateScript.unload();

            resources[2].release();
            resources[3].release();
        }
        fadeOut(0);

        // A negative variables[101] overrides the stored choice with 3.
        if (variables[101] <= -1) {
            variables[callerId] = 3;
        }
        // The menu background is released once the menu closes.
        tempImage = null;
        System.gc();
    }

    public void showHelp() {
        // Scrolls StoryText.storyLines six at a time, 16 px per line from y 18, until right soft
        // is pressed.
        backGraphics.setColor(0, 0, 0);
        backGraphics.fillRect(0, 0, screenWidth, screenHeight);
        int start = 0;
        int steps = 6;
        boolean loop = false;
        while (!loop) {
            backGraphics.setColor(0, 0, 0);
            backGraphics.fillRect(0, 0, screenWidth, screenHeight);
            backGraphics.setColor(0xE00000);
            backGraphics.drawString("游戏帮助", 40, 2, Graphics.TOP | Graphics.LEFT);

            backGraphics.drawString("返回", 127, 127, Graphics.BOTTOM | Graphics.RIGHT);

            for (int i = 0; i < steps; ++i) {
                // Six fixed line indexes are drawn yellow, and the rest grey.
                if (i + start != 0 && i + start != 10 && i + start != 23 && i + start != 31 && i + start != 34 && i + start != 35) {
                    backGraphics.setColor(0xC0C0C0);
                } else {
                    backGraphics.setColor(0xE0E000);
                }
                backGraphics.drawString(StoryText.storyLines[i + start], 4, i * 16 + 18, Graphics.TOP | Graphics.LEFT);
            }

            int color = 0xC0C0C0;
            // Each arrow is red when scrolling that way is possible and grey otherwise.
            if (start > 0) {
                color = 0xFF0000;
            }
            drawArrow(51, 118, 0, color);

            int color2 = 0xC0C0C0;
            // The last start is length - 6, so the final screen shows the last six lines. The draw
            // loop needs at least six entries.
            if (start < StoryText.storyLines.length - 6) {
                color2 = 0xFF0000;
            }
            drawArrow(68, 118, 1, color2);

            waitFrame(getFrameDelay());

            if (rightSoftKey) {
                rightSoftKey = false;
                loop = true;
            }
            // keyUp and keyDown are not cleared here, so a line moves every frame until inputState
            // drops to 0. If releaseHeldKey has already run, repeatHeldKey drops it at once and
            // exactly one line moves. Otherwise scrolling continues until releaseHeldKey runs.
            if (keyUp && inputState == 1) {
                repeatHeldKey();
                if (start > 0) start--;
            } else if (keyDown && inputState == 1) {
                repeatHeldKey();
                if (start < StoryText.storyLines.length - 6) start++;
            }
        }
    }

    public void clearClues() {
        // Empties the collected list and resets the menu cursor. clueTable and the variables[20 +
        // id] flags are kept.
        cursorIndex = 0;
        scrollOffset = 0;
        clues.removeAllElements();
    }

    /** 开始新游戏：清空 variables 并运行初始化脚本。 */
    public void startNewGame(int mode) {
        // Phase 1 tells playRound to load the state table before its first frame.
        phase = 1;
        for (int i = 0; i < variables.length; ++i) variables[i] = 0;
        // variables[8] starts at 10. playRound shows it beside the coin icon.
        variables[8] = 10;
        // Boot entry 1 sets up the new game, and a result of 5 starts the scene script.
        if (runBootScript(1) == 5) {
            sceneScript.start();
        }
    }

    public void repeatHeldKey() {
        // Counterpart of releaseHeldKey. showHelp calls it after each scroll step.
        if (this.menuState == 1) {
            this.menuState = 2;
        } else if (this.menuState == 3) {
            this.inputState = 0;
        }
    }

    /** 按场景编号解压并加载场景脚本。 */
    public void loadScene() {
        // The frame index is read from sceneNumber when this runs, so it must be set first.
        variables[9] = sceneNumber;

        // The frame index is sceneNumber, which is mirrored into variables[9] for the scripts.
        byte[] data = decompress(resources[3].loadFrame(sceneNumber, 0));

        sceneScript.reset();

        sceneScript.load(data, 0, data.length);
        data = null;

        System.gc();
    }

    /** 解压并加载状态表，随后运行入口 0。 */
    public int loadStateTable() {
        // The state table is always frame 0 of resource 3, compressed like the scene frames.
        int frame = 0;

        byte[] data = decompress(resources[3].loadFrame(frame, 0));

        stateScript.reset();

        stateScript.load(data, 0, data.length);
        data = null;
        System.gc();


        // The entry 0 result returns through startRound to playRound, where 1 ends the round.
        return stateScript.execute(0);
    }

    public int runSaveMenu() {
        // In-game menu on a white screen. It returns 0 on right soft, 1 on quit and 2 after a
        // load, while save and help stay in the loop. Up and down wrap through four rows.
        String[] listTxt = new String[]{"保存游戏", "载入游戏", "游戏帮助", "退出游戏"};
        String ok = "选择";
        String cancel = "返回";

        String[] notice = new String[]{"游戏已保存成功", "游戏保存失败！"};
        // noticeIndex -1 hides the notice. A save result shows for 10 frames, at least 400 ms at
        // the 40 ms delay.
        int noticeIndex = -1, noticeTime = 0;

        int selIndex = 0;
        int doneFlag = 0;
        while (doneFlag == 0) {
            backGraphics.setColor(0xFFFFFF);
            backGraphics.fillRect(0, 0, screenWidth, screenHeight);

            backGraphics.setColor(0x78, 0x78, 0x78);
            backGraphics.drawLine(0, 0, 0, screenHeight - 1);
            backGraphics.drawLine(screenWidth - 1, 0, screenWidth - 1, screenHeight - 1);
            backGraphics.drawLine(0, 0, screenWidth - 1, 0);
            backGraphics.drawLine(0, screenHeight - 1, screenWidth - 1, screenHeight - 1);

            for (int i = 0; i < 4; ++i) {
                if (i == selIndex) {
                    textColor = 0xFF0000;
                } else {
                    textColor = 0;
                }
                backGraphics.setColor(textColor);
                backGraphics.drawString(listTxt[i], 42, 40 + i * 14, Graphics.TOP | Graphics.LEFT);
            }

            drawLeftText(ok, 0xFF0000);
            drawRightText(cancel, 0xFF0000);

            // The pointer arrow sits 2 px below the selected row's top, left of its text.
            drawButton(30, 42 + selIndex * 14, 3);

            if (noticeIndex != -1) {
                backGraphics.setColor(0x66, 0x33, 0x00);
                backGraphics.drawString(notice[noticeIndex], 22, 4, Graphics.TOP | Graphics.LEFT);

                noticeTime++;
                if (noticeTime >= 10) {
                    noticeTime = 0;
                    noticeIndex = -1;
                }
            }

            waitFrame(getFrameDelay());
            if (leftSoftKey || fireKey) {
                leftSoftKey = false;
                fireKey = false;
                switch (selIndex) {
                    case 0:
                        // The save result picks which of the two notices to show.
                        if (saveGame()) {
                            noticeIndex = 0;
                        } else {
                            noticeIndex = 1;
                        }
                        noticeTime = 0;
                        break;
                    case 1:
                        // Clues are cleared first because loadGame appends to the list. If no save
                        // exists, continueGame starts a new game instead.
                        clearClues();
                        continueGame();
                        doneFlag = 1;
                        return 2;
                    case 2:
                        showHelp();
                        break;
                    case 3:
                        doneFlag = 1;
                        // Returning 1 makes playRound stop.
                        return 1;
                }

            } else if (rightSoftKey) {
                rightSoftKey = false;
                doneFlag = 1;
                return 0;
            } else if (keyUp) {
                keyUp = false;
                selIndex--;
                if (selIndex < 0) selIndex = 3;
            } else if (keyDown) {
                keyDown = false;
                selIndex++;
                if (selIndex >= 4) selIndex = 0;
            }
        }
        return 0;
    }

    public int readStateFlag() {
        // playRound polls this and discards pending keys on any non-zero result.
        return stateScript.execute(1);
    }

    public Image loadCardImage(int levelIndex) {
        // Card and background images come from resource 2, indexed by levelIndex.
        Image img = resources[2].getImage(levelIndex);
        return img;
    }

    public int startRound() {
        // phase becomes 2 before loading, so playRound loads the state table only once per start.
        phase = 2;

        int result = loadStateTable();

        // A result of 1 also drops the clue list and round images, the same cleanup playRound does
        // when it ends.
        if (result == 1) {
            clues.removeAllElements();
            heartImage = null;
            coinImage = null;
            buttonImage = null;
            iconImage = null;

            background = null;
            overlayImage = null;
            System.gc();
        }
        return result;
    }

    /** 游戏主界面循环：顶栏状态、底栏按钮与脚本调用。 */
    public void playRound() {
        resetInput();

        // Runs only after startNewGame or continueGame has set phase to 1.
        if (phase != 1) return;

        // Image 0 of resource 2 is shown on black for one frame plus about 200 ms before the round
        // images load.
        tempImage = loadCardImage(0);

        backGraphics.setColor(0);
        backGraphics.fillRect(0, 0, screenWidth, screenHeight);
        backGraphics.drawImage(tempImage, 14, 40, Graphics.TOP | Graphics.LEFT);
        waitFrame(getFrameDelay());

        tempImage = null;
        System.gc();


        sleepUntilActive(200);
        // Images 1, 12, 13 and 14 of resource 1 are held for the whole round.
        iconImage = resources[1].getImage(1);


        buttonImage = resources[1].getImage(12);
        coinImage = resources[1].getImage(13);
        heartImage = resources[1].getImage(14);

        int result = 0;
        resetInput();
        // Counts frames between polls of stateScript entry 1.
        int pollFrames = 0;
        int btnIndex = 0;
        boolean playing = true;

        while (playing) {
            if (phase == 1) {
                // startRound sets phase to 2, so the state table loads once per round. A result
                // of 1 ends the round at once, with the images already dropped.
                result = startRound();

                if (result == 1) {
                    return;
                }
            }
            // A 5 carries into the next pass, so sceneScript.start() runs again until it returns
            // something else.
            if(result != 5){
                result = 0;
            }


            // Top bar: labels[9] at the left, variables[8] beside the coin, and variables[7]
            // beside the heart only while variables[6] is 1.
            backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

            drawOutlinedText(labels[9], 4, 0, 0x00FF0000, 0x00FFFFFF);

            backGraphics.drawImage(coinImage, 92, 0, Graphics.TOP | Graphics.LEFT);
            drawOutlinedText(Integer.toString(variables[8]), 108, 0, 0x00FF0000, 0x00FFFFFF);

            if(variables[6]==1){
                backGraphics.drawImage(heartImage, 60, 0, Graphics.TOP | Graphics.LEFT);
                drawOutlinedText(Integer.toString(variables[7]), 76, 0, 0x00FF0000, 0x00FFFFFF);
            }

            //底栏按钮
            for (int i = 0; i < 6; ++i) {
                // Six 18 px buttons with 2 px gaps sit at x 4, 24, ... 104; the last ends at 122.
                int buttonX = 4 + i * (18 + 2);
                // drawClipped shows column i of the button strip in an 18 × 18 box at the bottom
                // of the screen.
                drawClipped(buttonImage, buttonX, screenHeight - 18, 18, 18, i, 0);
                if (i == btnIndex) {
                    // The selected button gets a down arrow 4 px in from its left edge, and its
                    // label is outlined 16 px above the button.
                    drawButton(4 + buttonX, screenHeight - 20, 1);

                    backGraphics.setColor(0x00FFFFFF);
                    drawOutlinedText(labels[i], (buttonX - 2), screenHeight - 18 - 16, 0x00FF0000, 0x00FFFFFF);
                }
            }
            waitFrame(getFrameDelay());

            if(variables[6]==1){
                // With variables[6] set, stateScript entry 1 is polled every fifth frame, at least
                // 200 ms apart at the 40 ms frame delay.
                pollFrames++;
                if (pollFrames >= 5) {
                    pollFrames = 0;
                    result = readStateFlag();
                    // A non-zero poll result discards pending keys, and values 5, 7 and 1 then act
                    // as below.
                    if (result != 0){
                        resetInput();
                    }
                }
            }


            // One key is handled per frame, left soft first. Quitting the save menu (1) ends play.
            // A load (2) runs continueGame, which sets phase to 1, so the next pass reloads the
            // state table.
            if (leftSoftKey) {
                leftSoftKey = false;
                int r = runSaveMenu();
                if (r == 1) playing = false;
            } else if (keyLeft) {
                keyLeft = false;
                btnIndex--;
                if (btnIndex < 0) btnIndex = 5;
            } else if (keyRight) {
                keyRight = false;
                btnIndex++;
                if (btnIndex >= 6) btnIndex = 0;
            } else if (fireKey) {
                fireKey = false;
                // Buttons 0 and 5 run stateScript entries 2 and 3, buttons 1 to 3 run sceneScript
                // entries 1 to 3, and button 4 opens the clue list view-only without changing
                // result.
                switch (btnIndex) {
                    default:break;
                    case 0:
                        result = stateScript.execute(2);
                        break;
                    case 1:
                        result = sceneScript.execute(1);
                        break;
                    case 2:
                        result = sceneScript.execute(2);
                        break;
                    case 3:
                        result = sceneScript.execute(3);
                        break;
                    case 4:
                        openClueMenu();
                        break;
                    case 5:
                        result = stateScript.execute(3);
                        break;
                }
            }

            // 5 restarts sceneScript and takes its result; 7 or 1 ends the loop.
            if (result == 5) {
                result = sceneScript.start();
            }
            if (result == 7) {
                playing = false;
            } else if (result == 1) {
                playing = false;
            }

        }

        // Round cleanup matches startRound's branch for result 1.
        clues.removeAllElements();
        heartImage = null;
        coinImage = null;
        buttonImage = null;
        iconImage = null;

        background = null;
        overlayImage = null;

        System.gc();
        return;
    }

    /** 读取存档；没有存档时开始新游戏并返回 false。 */
    public boolean continueGame() {
        // phase is set before loading. With no save, startNewGame also sets phase to 1.
        phase = 1;
        boolean loaded = loadGame();
        //没有存档，开始新游戏
        if (!loaded) {
            startNewGame(1);
            return false;
        }
        return loaded;
    }

    public void stopGame() {
        // Ends the application through the MIDlet.
        game.exitGame();
    }

    /**
     * Runs the whole session: loads scripts and title images, then calls mainLoopScript entry 0
     * repeatedly, with a repaint and a 50 ms pause between calls, until it returns non-zero. run()
     * exits the MIDlet as soon as this returns.
     */
    public void runMainLoop() {
        // Resource 0 must be loaded first, because its frame data feeds headerBytes and the boot
        // script's offset and length.
        resources[0].load();
        // The first 19 bytes of resource 0's frame data become the header prepended to every
        // image. This copy must happen before any loadPortrait.
        System.arraycopy(resources[0].frameData, 0, headerBytes, 0, 19);
        //初始化脚本
        runBootScript(0);

        // Frame 7 of resource 1 holds the event script and frame 0 the main loop script. Both are
        // loaded without decompress, unlike resource 3's frames.
        byte[] data = this.resources[1].loadFrame(7, 0);

        // eventScript must be loaded before the first paint or key event, because paint, keyPressed
        // and keyReleased all execute its entries.
        eventScript.reset();
        eventScript.load(data, 0, data.length);

        byte[] data1 = this.resources[1].loadFrame(0, 0);

        mainLoopScript.reset();
        mainLoopScript.load(data1, 0, data1.length);

        // The title and logo images stay loaded for the whole session.
        titleImage = this.resources[1].getImage(8);
        logoImage = this.resources[1].getImage(9);

        int result = 0;

        // Each pass ends with a plain 50 ms sleep, not sleepUntilActive, so pause does not hold
        // this loop unless the script itself waits.
        while (result == 0) {
            result = mainLoopScript.execute(0);
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The key comes from variables[100]. This must run after the scripts set that value and before
     * loadPortrait uses xorSeed.
     */
    public void loadXorSeed(int index) {
        // Only the low 8 bits of variables[100] are kept.
        xorSeed = (byte) variables[100];
    }

    public int runBootScript(int entry) {
        // The boot code's offset and length in resource 0's frame data come from entries 2 and 3
        // of its offsets and sizes tables, combined by BJGame.combineBytes.
        int offset = BJGame.combineBytes(this.resources[0].offsets[2], this.resources[0].offsets[3]);
        int len2 = BJGame.combineBytes(this.resources[0].sizes[2], this.resources[0].sizes[3]);

        // entry selects the boot routine: runMainLoop passes 0 and startNewGame passes 1.
        int res = sceneScript.loadAndRun(this.resources[0].frameData, offset, len2, entry);
        return res;
    }

    public void waitForKey() {
        // Polls every 2 ms until another thread changes inputState, as handleKey and resetInput
        // do. The game thread does nothing else meanwhile.
        inputState = -1;
        while (inputState == -1) {
            try {
                Thread.sleep(2);
            } catch (Exception e) {
            }
        }
    }

    public void sleepUntilActive(long ms) {
        // While paused this waits in 100 ms steps, then sleeps ms once, so a resumed loop still
        // gets its full frame delay.
        while (!running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public void drawClipped(Image img, int x, int y, int clipWidth, int clipHeight, int col, int row) {
        // Shows one cell of a sprite sheet. The clip limits drawing to the cell box, and the image
        // is shifted so cell (col, row) lands at x, y. For example, col 2 with 18-px cells draws
        // the image 36 px left of x. The clip is reset to the whole screen afterwards.
        backGraphics.setClip(x, y, clipWidth, clipHeight);
        backGraphics.drawImage(img, x - clipWidth * col, y - clipHeight * row, Graphics.TOP | Graphics.LEFT);
        backGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public Image loadPortrait(int id) {
        // Reads resource "/f" followed by the id, so id 3 reads "/f3".
        StringBuffer b = new StringBuffer("/f");
        b.append(id);
        byte[] data = readResource(b.toString());

        // The file bytes are unmasked with xorSeed and the 19 header bytes from resource 0 are put
        // in front before decoding. A decoding failure leaves img null.
        data = xorWithHeader(data, 19);

        b = null;

        Image img = null;
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
        }
        data = null;

        System.gc();
        return img;
    }

    public void putShort(byte[] data, int offset, int value) {
        // Low byte first. For example, 300 (0x12C) writes 0x2C and then 0x01.
        data[offset] = (byte) (value & 0xFF);
        data[offset + 1] = (byte) ((value >> 8) & 0xFF);
    }

    /** 存档：场景编号、线索列表与 120 个变量写入记录 1。 */
    public boolean saveGame() {
        // Record layout: byte 0 is sceneNumber, then one byte per collected clue, then 240 bytes
        // holding variables 0..119 as two-byte values. Three clues give 1 + 3 + 240 = 244 bytes.
        // loadGame finds the clue count only from the total length, so the variable block must
        // stay exactly 240 bytes.
        int prefixLength = 1 + clues.size();
        byte[] data = new byte[4 * 60 + prefixLength];
        int index = 0;

        data[index++] = sceneNumber;

        for (int i = 0; i < clues.size(); ++i) {
            // Clue ids above 255 keep only their low byte.
            data[i + index] = (byte) ((Integer) clues.elementAt(i)).intValue();
        }

        index += clues.size();
        // Values outside the 16-bit range lose their high bits.
        for (int i = 0; i < variables.length; ++i) {
            putShort(data, index + i * 2, variables[i]);
        }

        boolean saved = true;
        try {
            // Creates the store if it is missing. Record 1 is overwritten, and if it does not
            // exist yet, addRecord adds it, which in a new store gets id 1.
            RecordStore r = RecordStore.openRecordStore("game", true);
            try {
                r.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                try {
                    r.addRecord(data, 0, data.length);
                } catch (Exception e1) {
                    saved = false;
                }
            } catch (Exception e2) {
                saved = false;
            }
            // The store is closed even after a failed write, and an exception here also counts as
            // a failed save.
            r.closeRecordStore();
        } catch (Exception e) {
            saved = false;
            System.out.println("save db error");
        }
        return saved;
    }

    /**
     * Restores sceneNumber, clues and variables from record 1, then runs sceneScript.start().
     * Returns false when the store or record cannot be read, with all state left untouched. Clues
     * are appended, not replaced, so callers clear the list first, as runSaveMenu does through
     * clearClues.
     */
    public boolean loadGame() {
        byte[] data;

        try {
            RecordStore r = RecordStore.openRecordStore("game", true);
            try {
                data = r.getRecord(1);
            } finally {
                r.closeRecordStore();
            }
        } catch (Exception e) {
            return false;
        }

        int index = 0;

        // Byte 0 of the record restores sceneNumber.
        sceneNumber = data[index++];

        // The clue count is whatever lies between the scene byte and the 240-byte variable block.
        // For example, 244 bytes give 3 clues.
        int clueCount = data.length - 240 - 1;

        for (int i = 0; i < clueCount; ++i) {
            int clueId = data[index + i];
            // Masking with 0xFF undoes the sign extension of byte, so ids 128 to 255 come back as
            // written.
            clues.addElement(new Integer(clueId & 0xFF));
        }

        // The variable block is located from the end of the record, independent of the clue count.
        index = data.length - 240;

        for (int i = 0; i < variables.length; ++i) {
            // The short cast gives each variable the signed 16-bit range, matching putShort's two
            // bytes.
            variables[i] = (short) BJGame.combineBytes(data[index + i * 2], data[index + i * 2 + 1]);
        }

        // The scene script starts with the restored variables, and its result is not used here.
        sceneScript.start();

        return true;
    }

    public void fadeIn(int mode) {
        // Alpha steps 15, 11, 7, 3 and then a clamped 0, one frame each, so the overlay clears in
        // five frames.
        int n = 0xF;
        drawEnabled = 1;
        boolean loop = false;
        while (!loop) {
            if (n <= 0) {
                n = 0;
                loop = true;
            }
            fillLineBuffer(fadeColor, n);
            waitFrame(1);
            n -= 4;
        }

        drawEnabled = 0;
    }

    /**
     * Alpha steps through 0, 4, 8, 12 and a clamped 15, ending with the screen fully covered by
     * fadeColor.
     */
    public void fadeOut(int screenIdx) {
        int k = 0;
        // Raising drawEnabled lets drawBufferedRows draw during each of this fade's frames.
        drawEnabled = 1;

        boolean loop = false;
        while (!loop) {
            if (k >= 0x0F) {
                k = 0x0F;
                loop = true;
            }

            fillLineBuffer(fadeColor, k);
            waitFrame(1);

            k += 4;
        }

        drawEnabled = 0;
    }

    public void applyXorMask(byte[] data, int headerLength) {
        // Works in place. The first headerLength bytes are overwritten with headerBytes and the
        // rest are XORed with xorSeed, so unlike xorWithHeader the array keeps its length and the
        // overwritten bytes are lost.
        if (headerLength > 0) System.arraycopy(headerBytes, 0, data, 0, headerLength);
        for (int i = headerLength; i < data.length; ++i) {
            data[i] = (byte) (data[i] ^ xorSeed);
        }
    }

    /**
     * Returns a new array: the first headerLength bytes of headerBytes, then each data byte XORed
     * with xorSeed. 100 input bytes with headerLength 19 give 119 bytes. headerLength is limited
     * to the 19 bytes of headerBytes, which runMainLoop must fill first.
     */
    public byte[] xorWithHeader(byte[] data, int headerLength) {
        byte[] r = new byte[data.length + headerLength];

        if (headerLength > 0) System.arraycopy(headerBytes, 0, r, 0, headerLength);
        for (int i = 0; i < data.length; ++i) {
            r[i + headerLength] = (byte) (data[i] ^ xorSeed);
        }

        return r;
    }

    /** 按操作符比较变量，条件成立返回 0，否则返回 -2。 */
    public short compareVar(int varIndex, byte op, short value) {

        // Any operator other than '>', '<', '=' or '!' gives -2. For example, with variables[3] =
        // 5, op '>' and value 4, the result is 0.
        int result = -2;

        if (op == '>') {
            if (variables[varIndex] > value) result = 0;
        } else if (op == '<') {
            if (variables[varIndex] < value) result = 0;
        } else if (op == '=') {
            if (variables[varIndex] == value) result = 0;
        } else if (op == '!') {
            if (variables[varIndex] != value) result = 0;
        }

        return (short) result;
    }

    public void drawLeftText(String s, int color) {
        // Under layoutLeft the label sits bottom-left and under layoutRight bottom-right.
        backGraphics.setColor(color);
        if (layout == layoutLeft) //ui风格
        {
            backGraphics.drawString(s, 0, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        } else if (layout == layoutRight) {
            backGraphics.drawString(s, screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }

    }

    public void drawRightText(String s, int color) {
        // Mirror of drawLeftText: bottom-right under layoutLeft and bottom-left under layoutRight.
        backGraphics.setColor(color);
        if (layout == layoutLeft) //ui风格
        {
            backGraphics.drawString(s, screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (layout == layoutRight) {
            backGraphics.drawString(s, 0, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        }

    }

    public boolean confirmPressed() {
        // Fire confirms under both layouts. The flags are cleared only when true is returned.
        if (layout == layoutLeft) //ui风格
        {
            if (leftSoftKey || fireKey) {
                fireKey = false;
                leftSoftKey = false;
                return true;
            }
        } else if (layout == layoutRight) {
            if (rightSoftKey||fireKey) {
                fireKey = false;
                rightSoftKey = false;
                return true;
            }
        }
        return false;
    }

    public boolean cancelPressed() {
        // Cancel is the soft key opposite the confirming one, and fire never cancels.
        if (layout == layoutLeft) //ui风格
        {
            if (rightSoftKey) {
                rightSoftKey = false;
                return true;
            }
        } else if (layout == layoutRight) {
            if (leftSoftKey) {
                leftSoftKey = false;
                return true;
            }
        }
        return false;
    }

    public void drawPanel(int h) {
        // Draws the upper 64-px panel: the background image with icons and a two-tone border when
        // a background is loaded, otherwise a dark fill with the same border.
        if (background != null) {
            backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);


            if (iconImage != null) {
                backGraphics.drawImage(iconImage, 2, 2, Graphics.TOP | Graphics.LEFT);
                backGraphics.drawImage(iconImage, 2, 32, Graphics.TOP | Graphics.LEFT);
            }

            backGraphics.setColor(120, 120, 120);
            backGraphics.drawRect(0, 0, screenWidth - 1, 63);
            backGraphics.setColor(255, 255, 255);
            backGraphics.drawRect(1, 1, screenWidth - 3, 61);
        } else {
            backGraphics.setColor(0x22, 0x22, 0x33);
            backGraphics.fillRect(0, 0, screenWidth, 64);
            backGraphics.setColor(120, 120, 120);
            backGraphics.drawRect(0, 0, screenWidth - 1, 63);
            backGraphics.setColor(255, 255, 255);
            backGraphics.drawRect(1, 1, screenWidth - 2, 62);
        }
    }

    public void drawPanelFrame(int h) {
        // With h 64 on a 128-px screen this calls drawPanelBorder(2, 66, ...), which puts corners
        // at (0, 64), (127, 64), (0, 127) and (127, 127) to frame the lower half.
        drawPanelBorder(2, h + 2, screenWidth - 2 * 2, h - 2 * 2, 6);
    }

    /** 分行绘制列表面板中选中条目的说明文字。 */
    public void drawListItem(int panelIndex, int selected) {
        // Draws the description in 10-character lines, 14 px apart from y 66. For example, 25
        // characters give pos 10 and 20 with pages 2, drawn as characters 0-9, 10-19 and 20-24.
        String str = (String) panels[panelIndex].values.elementAt(selected);
        int len = str.toCharArray().length;
        if (len == 0) return;
        int[] pos = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int chunk = 10;
        int pages = 0;
        for (int i = 0; i < len; ++i) {
            if (i >= (pages + 1) * chunk) {
                pos[pages++] = i;
            }
        }

        int ofset = 66;

        backGraphics.setColor(colorWhite);

        // With more than 30 characters pages goes past 2, and only the first line is drawn.
        if (pages == 0) {
            backGraphics.drawSubstring(str, 0, len, 4, ofset, Graphics.TOP | Graphics.LEFT);
        } else {
            backGraphics.drawSubstring(str, 0, pos[0], 4, ofset, Graphics.TOP | Graphics.LEFT);
        }

        if (pages == 1) {
            ofset += 14;
            backGraphics.drawSubstring(str, pos[0], len - pos[0], 4, ofset, Graphics.TOP | Graphics.LEFT);
        } else if (pages == 2) {
            for (int i = 1; i < pages; ++i) {
                if (pos[i - 1] > 0 && pos[i - 1] < len) {
                    ofset += 14;
                    backGraphics.drawSubstring(str, pos[i - 1], pos[i] - pos[i - 1], 4, ofset, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (pos[pages - 1] > 0 && pos[pages - 1] < len) {
                ofset += 14;
                backGraphics.drawSubstring(str, pos[pages - 1], len - pos[pages - 1], 4, ofset, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void drawClueDetail(int selected) {
        // Line splitting and layout are the same as in drawListItem, applied to the clue's
        // description.
        String str = clueTable[selected][1];
        int len = str.toCharArray().length;
        if (len == 0) return;
        int[] pos = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int chunk = 10;
        int pages = 0;
        for (int i = 0; i < len; ++i) {
            if (i >= (pages + 1) * chunk) {
                pos[pages++] = i;
            }
        }

        int ofset = 66;
        backGraphics.setColor(colorWhite);

        if (pages == 0) {
            backGraphics.drawSubstring(str, 0, len, 4, ofset, Graphics.TOP | Graphics.LEFT);
        } else {
            backGraphics.drawSubstring(str, 0, pos[0], 4, ofset, Graphics.TOP | Graphics.LEFT);
        }

        if (pages == 1) {
            ofset += 14;
            backGraphics.drawSubstring(str, pos[0], len - pos[0], 4, ofset, Graphics.TOP | Graphics.LEFT);
        } else if (pages == 2) {
            for (int i = 1; i < pages; ++i) {
                if (pos[i - 1] > 0 && pos[i - 1] < len) {
                    ofset += 14;
                    backGraphics.drawSubstring(str, pos[i - 1], pos[i] - pos[i - 1], 4, ofset, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (pos[pages - 1] > 0 && pos[pages - 1] < len) {
                ofset += 14;
                backGraphics.drawSubstring(str, pos[pages - 1], len - pos[pages - 1], 4, ofset, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Mode 0 swaps the background and redraws it with the lower frame. Mode 1 slides portrait a
     * in from the right edge, 20 px per frame at y = c + 2, drawn at x 129, 109 and 89. Mode 2
     * slides card image a right 8 px and down 2 px per frame, for five frames up to x = 32. The
     * old image is released before loading, so both are never held at once.
     */
    public void drawCardTransition(int a, int b, int c, int mode) {
        if (mode == 2) {
            if (overlayImage != null) {
                overlayImage = null;
                System.gc();
            }
            // The card image comes from resource 2.
            overlayImage = loadCardImage(a);

            int speed = 8;
            int yspeed = 2;
            int x = 0, y = 0;
            boolean loop = false;
            while (!loop) {
                // The background is redrawn every frame to erase the overlay's previous position.
                backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

                backGraphics.drawImage(overlayImage, x, y, Graphics.TOP | Graphics.LEFT);

                waitFrame(getFrameDelay());

                y += yspeed;

                x += speed;
                if (x > 32)
                	loop = true;
            }
            // The overlay is not kept; the last frame remains only in the back buffer.
            overlayImage = null;
            System.gc();


        } else if (mode == 0) {
            if (background != null) {
                background = null;
                System.gc();
            }

            // The new background stays in use for drawPanel, showPagedText and playRound until the
            // round ends or it is replaced.
            background = loadCardImage(a);
            backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawPanelFrame(64);
        } else if (mode == 1) {
            if (overlayImage != null) {
                overlayImage = null;
                System.gc();
            }
            // The portrait comes from an "/f" file through loadPortrait and is null if decoding
            // failed.
            overlayImage = loadPortrait(a);

            int w = screenWidth;
            int speed = 20;
            int x = 0;

            boolean loop = false;
            while (!loop) {
                backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                backGraphics.drawImage(overlayImage, w + 1 - x, c + 2, Graphics.TOP | Graphics.LEFT);

                drawPanelFrame(64);

                waitFrame(getFrameDelay());

                x += speed;

                if (x >= 60) {
                    loop = true;
                }
            }
            overlayImage = null;
            System.gc();
        }
    }

    public void clearList(int panelIndex) {
        // An index outside 0..3 only prints an error.
        if (panelIndex >= 0 && panelIndex < 4) {
            panels[panelIndex].clear();
        } else {
            System.out.println("error");
        }
    }

    public void addListItem(int panelIndex, String key, String caption) {
        // items and values are added together so both vectors keep the same length.
        if (panelIndex >= 0 && panelIndex < 4) {
            panels[panelIndex].items.addElement(key);
            panels[panelIndex].values.addElement(caption);
        } else {
            System.out.println("error");
        }
    }

    public int selectListItem(int panelIndex, String title) {
        // An invalid index returns 0, the cancel value, without writing variables.
        if (panelIndex >= 0 && panelIndex < 4) {
            return panels[panelIndex].select(panelIndex, title);
        }
        System.out.println("error");
        return 0;
    }

    public void addClue(int clueIndex, int showMsg) {
        // A duplicate id is ignored entirely, including the message.
        for (int i = 0; i < clues.size(); ++i) {
            if (((Integer) clues.elementAt(i)).intValue() == clueIndex) {
                return;
            }
        }
        clues.addElement(new Integer(clueIndex));

        // Flags the clue for scripts. clueTable has 32 rows, so ids read through it stay below 32.
        variables[20 + clueIndex] = 1;

        if (showMsg != 0) {
            // The five-character prefix plus the clue name goes through showPagedText, two
            // 10-character lines per screen.
            showPagedText(2, "得到线索:" + clueTable[clueIndex][0]);
        }
    }

    public void setClue(int index, String refList, String refValue) {
        // Stores a name and a description, which the clue menu and addClue read.
        clueTable[index][0] = refList;
        clueTable[index][1] = refValue;
    }

    /**
     * With viewOnly 0, fire or left soft confirms and puts the chosen clue id in
     * variables[callerId], while right soft cancels with 255. Any other viewOnly makes the menu
     * view-only, and only right soft closes it. cursorIndex and scrollOffset are fields, so a
     * confirm keeps the position for the next opening, while a cancel resets it.
     */
    public int runClueMenu(int callerId, String title, int viewOnly) {
        String noClue = "还没有收集到任何线索";

        int result = 1;
        int upOffset = 0;
        int downOffset = 0;
        int arrowDown = 0;
        int arrowUp = 0;
        if (scrollOffset > 0) arrowUp = 1;
        // Arrow visibility follows the same rules as in ListPanel.select, applied to the collected
        // clues.
        if (scrollOffset + 4 < clues.size()) arrowDown = 1;
        int close = 0;

        while (close == 0) {
            drawPanel(63);
            drawPanelFrame(64);

            // With no clues only the empty-list text is drawn, and no row or detail.
            if (clues.size() == 0) {
                backGraphics.setColor(colorWhite);
                backGraphics.drawString(noClue, 4, 72, Graphics.TOP | Graphics.LEFT);
            }

            for (int i = 0; i < 4 && i + scrollOffset < clues.size(); ++i) {
                int curClue = ((Integer) clues.elementAt(i + scrollOffset)).intValue();
                if (i == cursorIndex) {
                    drawButton(8, 6 + 14 * i, 3);

                    drawOutlinedText(clueTable[curClue][0], 16, 4 + 14 * i, 0x00FF0000, 0x00FFFFFF);

                    // The detail text of the cursor row fills the lower frame.
                    drawClueDetail(curClue);
                } else {
                    backGraphics.setColor(colorWhite);
                    backGraphics.drawString(clueTable[curClue][0], 16, 4 + 14 * i, Graphics.TOP | Graphics.LEFT);
                }
            }


            backGraphics.setColor(0xFFFF00);
            if (viewOnly == 0) {
                backGraphics.drawString("使用", 4, screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
                backGraphics.drawString("返回", screenWidth - 4, screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                backGraphics.drawString("返回", screenWidth - 4, screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
            }

            if (clues.size() > 4) {
                int baseY = 52;
                if (arrowDown == 1) {
                    drawButton(114, baseY + downOffset, 1);
                    baseY -= 10;
                }
                if (arrowUp == 1) drawButton(114, baseY + upOffset, 0);
            }

            waitFrame(getFrameDelay());

            if (upOffset < 0) upOffset += 2;
            if (downOffset > 0) downOffset -= 2;

            // Right soft is tested apart from the else-if chain below, so fire or a direction in
            // the same frame is still handled before the loop ends.
            if (rightSoftKey) {
                rightSoftKey = false;
                result = 0;
                close = 1;
                cursorIndex = 0;
                scrollOffset = 0;
            }

            if (fireKey || leftSoftKey) {
                leftSoftKey = false;
                fireKey = false;
                // In view-only mode fire and left soft are consumed but do nothing.
                if (viewOnly == 0) {
                    close = 1;
                }
            } else if (keyUp) {
                keyUp = false;
                upOffset = -4;
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 0;
                    if (scrollOffset > 0) scrollOffset--;
                }
            } else if (keyDown) {
                keyDown = false;
                downOffset = 4;
                cursorIndex++;
                if (cursorIndex >= 4) {
                    cursorIndex = 3;
                    if (scrollOffset + 4 < clues.size()) scrollOffset++;
                } else if (cursorIndex >= clues.size() - 1) {
                    cursorIndex = clues.size() - 1;
                }
            }

            arrowUp = arrowDown = 0;
            if (scrollOffset > 0) arrowUp = 1;
            if (scrollOffset + 4 < clues.size()) arrowDown = 1;
        }

        if (viewOnly == 0) {
            // A confirm with no clues also stores 255 and returns 0.
            if (clues.size() == 0) result = 0;
            if (result == 0) {
                variables[callerId] = 255;
            } else {
                // The chosen id is clues[cursorIndex + scrollOffset].
                Integer tmp = (Integer) clues.elementAt(cursorIndex + scrollOffset);
                variables[callerId] = tmp.intValue();
            }
        }
        return result;
    }

    public void openClueMenu() {
        // Always opens at the top and view-only, so variables[0] is not written.
        cursorIndex = 0;
        scrollOffset = 0;
        runClueMenu(0, "", 1);
    }

    public int zeroValue(int log, String currentTask) {
        // Returns 0 for any input.
        return 0;
    }

    /** LZSS 解压，前两个字节为解压后长度。 */
    public byte[] decompress(byte[] data) {

        // The output size comes from the first two bytes through BJGame.combineBytes and is
        // allocated up front. It must cover the whole decoded output.
        byte[] result = new byte[BJGame.combineBytes(data[0], data[1])];

        int in = 0;

        in += 2;
        int p = 0;

        int l = data.length;

        // Window bytes below the start position are filled with the value 32 before decoding.
        for (int i = 0; i < windowSize - lookaheadSize; ++i) slidingWindow[i] = (byte) 32;

        // r starts at 4096 - 18 = 4078 and wraps at 4096 through the mask.
        int r = windowSize - lookaheadSize;

        long flags = 0;
        for (; ; ) {
            // The 0xff00 in flags acts as a counter: bit 8 stays set for eight shifts and then
            // clears, so a new flag byte is read before every eight items. Each low bit, least
            // significant first, marks a literal (1) or a match (0).
            if (((flags >>= 1) & 256) == 0) {
                if (in >= l) break;

                int c = data[in++];
                c = 255 & c;

                flags = c | 0xff00;
            }

            if ((flags & 1) != 0) {
                if (in >= l) break;
                int c = data[in++];
                c = 255 & c;

                result[p++] = (byte) c;
                slidingWindow[r++] = (byte) c;
                r &= (windowSize - 1);
            } else {
                int matchPos, matchLen;
                if (in >= l) break;

                matchPos = data[in++];
                matchPos = 255 & matchPos;

                if (in >= l) break;

                matchLen = data[in++];
                matchLen = 255 & matchLen;

                // A match has a 12-bit position made from the first byte plus the high nibble of
                // the second, and a length from the low nibble. For example, bytes 0x34 and 0x52
                // give position 0x534 and copy 2 + 2 + 1 = 5 bytes.
                matchPos |= (matchLen & 0xf0) << 4;
                matchLen = (matchLen & 0x0f) + minMatch;

                for (int k = 0; k <= matchLen; ++k) {
                    // Copying through the window, which is updated as each byte is written, lets a
                    // match overlap the bytes it is producing.
                    int c = slidingWindow[(matchPos + k) & (windowSize - 1)];

                    result[p++] = (byte) c;
                    slidingWindow[r++] = (byte) c;
                    r &= (windowSize - 1);
                }
            }
        }

        return result;
    }

    public void ensureStarted() {
        // Clears input only before the first game starts.
        if (phase != -1) return;

        resetInput();
    }

    public static int getFrameDelay() {
        // Delay in milliseconds that every modal loop passes to waitFrame.
        return frameDelay;
    }

}
