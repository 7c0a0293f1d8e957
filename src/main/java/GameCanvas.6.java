import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static boolean isActive;

    public static int frameCount3;

    public static int frameCount4;

    static boolean paused2;
    public static byte[] animData;
    public static boolean isLooping;
    public static int offsetX;
    public static int offsetY;

    public static byte[] scoreData;
    static boolean fireHeld;
    static int dropTimer;
    static int dropStep;

    public static int moveCount2;
    static boolean hasRoyal;

    public static int clockTicks;

    public static short[] cardRanks;
    static int carryOver;
    static int carryOverAlt;


    static final byte[][] tileRows;
    // Resources for the current screen: -2 followed by a pack number opens that pack, -1 closes it,
    // any other value is a sprite slot to load.
    public static int bonusSlots[];
    static final short[] SCORE_TABLE;

    static final byte[] flagTable;
    public static boolean bonusActive;
    public static byte[] buffer;
    public static int activeCard;
    public static Graphics backBuffer;
    public static int gameMode;
    public static int screenState2;
    public static long frameTicks;

    public static long animTicks;

    public static Sprite[] sprites;

    public static byte deck[];

    public static int deckSize2;
    public static int mode;
    public static int screenId;
    public static Cursor bottomSprite;
    public static int cursorRow2;

    public static String titleText;
    public static String hintText;
    public static Image backgroundImage;
    public static Graphics bufferGraphics;
    public static Cursor bannerSprite;
    public static int bannerTimer;

    public static int bonusSlotA;

    public static int bonusSlotB;

    public static int bonusSlotC;

    public static int bonusSlotD;
    public static boolean bonusActive2;
    static Cursor[] actorList;

    static byte[][] tableau;
    static int cursorCol;
    static int cursorRow;

    static int wasteCount;
    static int menuTop;
    static int itemSpacing;
    static int ammo;
    static int columnCount;
    static int shakeOffset;
    public static int cursorSlot;
    public static int buttonState;

    public static boolean dayCounterFlag;

    public static int actionFlag;

    public static int inputLock;

    public static int pageCount;

    public static Cursor cursor;

    public static int elapsedMs2;

    public static int moveCount;

    static int gameMode2;

    static boolean timed;

    static short[] pitchTable;

    public static boolean dragging2;
    public static boolean dirty;
    static int drawColumn;
    static int brickGap;

    public static int state;
    public static byte[] stockPile;
    public static int wasteSize;
    public static byte[][] foundations;
    public static int activeStack;

    public static int heldCount;
    public static byte[] undoBuffer;

    public static int selectMode;
    public static int dragFrom;
    static int chainCount;
    static int chunkSize;
    public static byte[] freeCells;
    public static int cacheSize;
    public static boolean bufferReady;
    public static boolean autoMove;

    public static byte[] settingsBytes;

    public static Cursor homeSprite;

    public static Cursor[] menuSprites;

    public static Background[] buttons;

    public static Cursor[] foundations2;

    public static byte[][] animFrames2;
    private static void initLevel() {
        setTargetScreens(-1, -1);
        bonusSlotB = 0;
        bonusSlotC = 0;
        bonusSlotA = 1;
        bonusSlotD = 0;

        bonusActive2 = ((mode == 7) && (bannerTimer == 6)) || (((mode == 6) || (mode == 18)) && bannerTimer >= 20 && bannerTimer < 34);

        switch (bannerTimer) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 19:
            case 218:
                bonusSlots = new int[]{-2, 1, 53, 33, 1, 22, 52, 31, 40, 45, 51, 28, 29, 38, 61, -1};
                break;
            case 6:
                bonusSlots = new int[]{-2, 1, 33, 22, 19, 14, 28, 29, 38, 39, 40, 45, 51, 54, 53, 47, -1};
                break;
            case 13:
                bonusSlots = new int[]{-2, 1, 22, 10, 11, 18, 12, -1};
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 222:
                bonusSlots = new int[]{-2, 1, 33, 19, 22, 10, 11, 18, 12, 33, 35, 34, 14, 40, 41, 42, 43, 44, 45, 49, 51, 55,
                        58, -1};
                break;
            case 33:
                bonusSlots = new int[]{-2, 1, 45, 33, 27, 19, 22, 10, 11, 18, 12, 34, 14, 40, 49, 51, -1};
                break;
            case 100:
            case 124:
                bonusSlots = new int[]{-2, 1, 29, 33, 48, 22, 45, 3, 47, 28, 51, 56, 42, 43, -1};
                break;
            default:
                break;
        }

        // Count the loading steps: pack opens/closes, missing sprites and sprites to release.
        for (int i = 0; i < bonusSlots.length; ++i) {
            if (bonusSlots[i] == -2) {
                ++bonusSlotB;
                ++i;
            } else if (bonusSlots[i] == -1) {
                ++bonusSlotB;
            } else if (sprites[bonusSlots[i]] == null) {
                ++bonusSlotB;
            }
        }
        for (int i = 0; i < sprites.length; ++i) {
            if (!containsOrder(i) && sprites[i] != null) {
                ++bonusSlotB;
            }
        }

        drawLoading();
    }
    private static void loadStep() {
        drawLoading();

        // Phase 1 releases unneeded sprites, phase 2 loads the listed resources, phase 3 waits for a key.
        switch (bonusSlotA) {
            case 1: {
                if (bonusSlotD < sprites.length) {
                    if (sprites[bonusSlotD] != null) {
                        if (!containsOrder(bonusSlotD)) {
                            destroyWidget(bonusSlotD);
                            ++bonusSlotD;
                            ++bonusSlotC;
                            break;
                        }
                    }
                    ++bonusSlotD;
                    break;
                }
                bonusSlotD = 0;
                bonusSlotA = 2;
            }
            break;
            case 2: {
                while (bonusSlotD < bonusSlots.length) {
                    if (bonusSlots[bonusSlotD] == -2) {
                        openPack("/" + bonusSlots[bonusSlotD + 1]);
                        bonusSlotD += 2;
                        ++bonusSlotC;
                        return;
                    } else if (bonusSlots[bonusSlotD] == -1) {
                        closeStream();
                        ++bonusSlotD;
                        ++bonusSlotC;
                        return;
                    } else if (sprites[bonusSlots[bonusSlotD]] == null) {
                        createWidget(bonusSlots[bonusSlotD]);
                        ++bonusSlotD;
                        ++bonusSlotC;
                        return;
                    }
                    ++bonusSlotD;
                }
                if (bonusActive2) {
                    bonusSlotA = 3;
                } else {
                    openScreen(bannerTimer, true, true);
                }
            }
            break;
            case 3: {
                if ((firstPressedKey() >= 1) && (firstPressedKey() <= 19)) {
                    openScreen(bannerTimer, true, true);
                }
            }
            break;
        }
    }
    private static void drawLoading() {
        if (screenState2 == 0) {
            bufferGraphics.setClip(0, 0, 320, 240);
            int color = -12906150;
            int opa = 0x00000000;
            if (bonusActive2 || mode == 8 || mode == 10 || mode == 6) {
                switch (cursorRow2) {
                    case 0:
                        color = -11499370;
                        break;
                    case 1:
                        color = -15763;
                        break;
                    case 2:
                        color = -11194012;
                        break;
                    case 3:
                        color = -14538895;
                        break;
                    case 4:
                        color = -15309201;
                        break;
                    case 5:
                        color = -8648955;
                        break;
                }
            }
            bufferGraphics.setColor(color);
            bufferGraphics.fillRect(0, 0, 320, 160);

            GameCanvas.fillRectColor(bufferGraphics, color, 0, 160, 320, 240);
            if (bonusActive2) {
                if (screenState2 == 0) {
                    hintText = getString2(729);
                    titleText = getString2(730 + randomRange(0, gameMode2 == 1 ? 19 : 6));
                }

                GameCanvas.drawTextBox(titleText, bufferGraphics, 160, 120, true);
            }
            backBuffer.setClip(0, 0, 320, 240);
        }

        backBuffer.drawImage(backgroundImage, 0, 0, 0);
        if (bonusSlotA != 3) {
            int tmpFrameCounter3 = ((bonusSlotC * 100) / bonusSlotB);
            sprites[51].paint(backBuffer, ((tmpFrameCounter3 / 10) % 13) + 1, 160, 192, 0);

            sprites[22].setFrame(1);
            sprites[22].drawText(backBuffer, "" + tmpFrameCounter3 + "%", 160, 214, Graphics.TOP | Graphics.HCENTER);
        } else if (animTicks % 30L > 10L) {
            drawIcon(backBuffer, 55, 0, 0);
        }
    }

    private static void releaseLevel() {
        bonusSlots = null;
        System.gc();
    }
    private static boolean containsOrder(int id) {
        for (int i = 0; i < bonusSlots.length; ++i) {
            if (bonusSlots[i] == id) {
                return true;
            }
        }
        return false;
    }
    private static void createWidget(int id) {
        Sprite child3 = null;
        switch (id) {
            case 0:
                sprites[0] = loadSprite(20, true);
                break;
            case 1:
                buttons[20] = sprites[1] = loadSprite(1, false);
                break;
            case 3:
                buttons[0] = sprites[3] = buildSprite(47, 21, true);
                break;
            case 10:
                sprites[10] = loadSprite(22, false);
                sprites[10].setBounds(0, 0, -1, -1);
                break;
            case 11:
                sprites[11] = loadSprite(23, true);
                break;
            case 12:
                sprites[12] = loadSprite(24, false);
                sprites[12].setBounds(cursorRow2, 0, -1, -1);
                sprites[12].reset();
                sprites[12].setFrame(cursorRow2);
                GameCanvas.cursor = new Cursor(sprites[12], 0, 0);
                GameCanvas.cursor.attach(sprites[12]);
                GameCanvas.cursor.setOffset(0, -1);
                break;
            case 14:
                buttons[3] = sprites[14] = loadSprite(14 + cursorRow2, true);
                break;
            case 18:
                sprites[18] = loadSprite(25, true);
                break;
            case 19:
                if (!(isActive && (sprites[19] != null))) {
                    sprites[19] = loadSprite(2 + cursorRow2, true);
                    child3 = loadSprite(8 + cursorRow2, false);
                    sprites[19].setChild(0, child3);
                    GameCanvas.bottomSprite = new Cursor(sprites[19], 0, 0);
                    GameCanvas.bottomSprite.attach(sprites[19]);
                    GameCanvas.bottomSprite.setOffset(0, -1);
                }
                break;
            case 22:
                sprites[22] = buildSprite(26, 21, false);
                sprites[22].setBounds(0, 0, -1, -1);
                sprites[22].setBounds(1, 0, -1, -1);
                sprites[22].setBounds(2, 0, -1, -1);
                sprites[22].setBounds(3, 0, -1, -1);
                buttons[14] = sprites[22];
                break;
            case 24:
                openPack("/2");
                animFrames2 = new byte[97 + 1][];
                for (int i = 0; i < animFrames2.length; ++i) {
                    animFrames2[i] = readEntryBytes(i);
                }
                closeStream();
                break;
            case 28:
                sprites[28] = loadSprite(30, true);
                buttons[8] = sprites[28];
                homeSprite = new Cursor(buttons[8], 0, 0);
                homeSprite.attach(buttons[8]);
                homeSprite.setOffset(0, 1);
                break;
            case 29:
                buttons[9] = sprites[29] = loadSprite(31, true);
                break;
            case 31:
                child3 = loadSprite(33, false);
                sprites[31] = loadSprite(32, true);
                sprites[31].setChild(0, child3);
                buttons[11] = sprites[31];
                break;
            case 33:
                buttons[16] = sprites[33] = loadSprite(27, true);
                break;
            case 34:
                sprites[34] = loadSprite(28, true);
                child3 = loadSprite(29, false);
                sprites[34].setChild(0, child3);
                break;
            case 35:
                sprites[35] = loadSprite(34, true);
                child3 = loadSprite(35, false);
                sprites[35].setChild(0, child3);
                bannerSprite = new Cursor(sprites[35], 0, 0);
                bannerSprite.attach(sprites[35]);
                break;
            case 38:
                sprites[38] = loadSprite(37, true);
                break;
            case 39:
                sprites[39] = loadSprite(38, true);
                break;
            case 40:
                sprites[40] = loadSprite(39, true);
                child3 = loadSprite(40, false);
                sprites[40].setChild(0, child3);
                buttons[17] = sprites[40];
                break;
            case 41: {
                sprites[41] = loadSprite(41, true);
                int unused = 0;
                menuSprites = new Cursor[3];
                for (int i = 0; i < 3; ++i) {
                    menuSprites[i] = new Cursor(sprites[41], 0, 0);
                    menuSprites[i].attach(sprites[41]);
                    menuSprites[i].sprite.setFrame(i);
                    menuSprites[i].setOffset(0, 1);
                }
                break;
            }
            case 42:
                buttons[19] = sprites[42] = loadSprite(42, true);
                break;
            case 43:
                buttons[18] = sprites[43] = loadSprite(43, true);
                break;
            case 44:
                buttons[21] = sprites[44] = loadSprite(44, false);
                break;
            case 45:
                sprites[45] = loadSprite(45, true);
                buttons[22] = sprites[45];
                GameCanvas.foundations2[0] = new Cursor(sprites[45], 0, 0);
                GameCanvas.foundations2[0].setOffset(0, -1);
                GameCanvas.actorList = new Cursor[4];
                for (int i = 0; i < GameCanvas.actorList.length; ++i) {
                    GameCanvas.actorList[i] = new Cursor(sprites[45], 0, 0);
                    GameCanvas.actorList[i].setOffset(0, -1);
                }
                break;
            case 47:
                buttons[23] = sprites[47] = loadSprite(46, true);
                break;
            case 48:
                sprites[48] = loadSprite(48, false);
                break;
            case 49:
                sprites[49] = loadSprite(49, false);
                sprites[49].setBounds(cursorRow2, 0, -1, -1);
                sprites[49].setFrame(cursorRow2);
                break;
            case 51:
                sprites[51] = loadSprite(50, false);
                break;
            case 52:
                buttons[24] = sprites[52] = loadSprite(56, false);
                break;
            case 53:
                buttons[25] = sprites[53] = loadSprite(54, true);
                break;
            case 54:
                buttons[26] = sprites[54] = loadSprite(51, true);
                break;
            case 55:
                sprites[55] = loadSprite(52, false);
                break;
            case 56:
                buttons[27] = sprites[56] = loadSprite(53, true);
                break;
            case 58:
                sprites[58] = loadSprite(55, false);
                break;
            case 61:
                sprites[61] = loadSprite(58, true);
                break;
            default:
            break;
        }

        if (child3 != null) {
            child3.release();
        }
    }
    private static void destroyWidget(int id) {
        sprites[id].destroy();
        sprites[id] = null;
        switch (id) {
            case 12:
                cursor = null;
                break;
            case 14:
                buttons[3] = null;
                break;
            case 19:
                bottomSprite = null;
                break;
            case 35:
                bufferReady = false;
                bannerSprite = null;
                break;
            default:
            break;
        }
    }
    private static void drawCard(Graphics graphics, byte card, int x, int y, boolean cursorOnCard, boolean lastCardInStack) {
        int frame = 0;
        if (cursorOnCard || (isActive && !dragging2 && ((drawColumn == menuTop && brickGap == itemSpacing) || (drawColumn == ammo && brickGap == columnCount)))) {
            frame = 1;
        }

        sprites[11].setFrame(frame);
        sprites[10].setFrame(frame);
        saveClip(graphics);

        int height = sprites[11].frameHeight(shakeOffset);
        if (!lastCardInStack) {
            height = (shakeOffset == 0) ? 11 : 10;
        }

        graphics.setClip(x, y, sprites[11].frameWidth(shakeOffset), height);
        sprites[11].paint(graphics, shakeOffset, x, y, 0);

        // Rank sits in bits 3-6 and suit in bits 1-2; rank 14 uses the two joker frames.
        int spriteFrame;
        if (((card & 0x7f) >> 3) != 14) {
            spriteFrame = ((card & 0x7f) >> 3) + (((card & 6) >> 1) * 13) + (shakeOffset * 52);
        } else {
            spriteFrame = (((card & 6) >> 1) < 2) ? 104 : 105;
        }

        sprites[10].paint(graphics, spriteFrame, x, y, 0);

        restoreClip(graphics);
    }
    private static void drawHand(Graphics graphics, byte[] hand, int x, int y, int maxHigh, int maxVisible, int pileIndex, int heldCard) {
        if (!isOddByte(hand[0])) {
            return;
        }

        int iCard = 0;
        int nbrFaceUpCards = 0;

        for (int i = 0; (i < hand.length) && (hand[i] != 0); ++i) {
            ++iCard;
            if (isHighBitSet((int) hand[i])) {
                ++nbrFaceUpCards;
            }
        }

        if (heldCard != -1) {
            if (heldCard < (nbrFaceUpCards >> 1)) {
                if (pileIndex == 0) {
                    pileIndex = 1;
                }
            } else if (pileIndex == 1) {
                pileIndex = 0;
            }
        }

        if (nbrFaceUpCards <= maxVisible) {
            for (int i = 0; i < iCard; ++i) {
                brickGap = i;
                boolean lastCard = false;
                if (i == (iCard - 1)) {
                    lastCard = true;
                }

                if (isHighBitSet((int) hand[i])) {
                    boolean cursorOnCard = false;
                    if (i == heldCard) {
                        cursorOnCard = true;
                    }
                    drawCard(graphics, hand[i], x, y, cursorOnCard, lastCard);

                    y += maxHigh;
                } else {
                    drawBack(graphics, x, y, lastCard);
                    y += maxHigh / 3;
                }
            }
        } else if (nbrFaceUpCards > maxVisible) {
            int firstFaceUpIndex = 0;
            int endWidth = 19;
            if (shakeOffset == 1) {
                endWidth = 16;
            }

            for (; !isHighBitSet((int) hand[firstFaceUpIndex]); ++firstFaceUpIndex) {
                drawBack(graphics, x, y, false);
                y += maxHigh / 3;
            }

            // Too many face-up cards: collapse part of the run behind a separator line.
            if (pileIndex == 2) {
                int count = 0;
                for (int i = firstFaceUpIndex; i < iCard; ++i) {
                    drawColumn = i;

                    if ((i == (firstFaceUpIndex + 1)) && (i < (iCard - 1)) && ((maxVisible + cursorSlot) < nbrFaceUpCards)) {
                        sprites[11].paint(graphics, shakeOffset, x, y, 0);
                        graphics.setColor(8882055);
                        graphics.drawLine(x + 1, y + 3, x + endWidth, y + 3);

                        y += maxHigh >> 1;
                        i = iCard - maxVisible - cursorSlot;

                        if (heldCount == 0) {
                            paintCursor(GameCanvas.backBuffer);
                        }
                    } else if ((count >= (maxVisible - 1)) && (i != (iCard - 1)) && (cursorSlot > 0)) {
                        sprites[11].paint(graphics, shakeOffset, x, y, 0);
                        graphics.setColor(8882055);
                        graphics.drawLine(x + 1, y + 3, x + endWidth, y + 3);

                        y += maxHigh >> 1;
                        i = iCard - 2;
                    } else {
                        boolean cursorOnCard = false;
                        if (i == heldCard) {
                            cursorOnCard = true;
                        }

                        boolean lastCardInStack = false;
                        if (i == (iCard - 1)) {
                            lastCardInStack = true;
                        }

                        drawCard(graphics, hand[i], x, y, cursorOnCard, lastCardInStack);

                        y += maxHigh;
                        ++count;

                        if ((i == (iCard - 1)) && (heldCount == 0)) {
                            GameCanvas.buttonState = y + 34 - maxHigh;
                            GameCanvas.paintHighlight(backBuffer);
                        }
                    }
                }
            } else {
                for (int i = firstFaceUpIndex; i < iCard; ++i) {
                    if ((pileIndex == 0) && (i == (firstFaceUpIndex + 1)) && (i < (iCard - 1))) {
                        sprites[11].paint(graphics, shakeOffset, x, y, 0);
                        graphics.setColor(8882055);
                        graphics.drawLine(x + 1, y + 3, x + endWidth, y + 3);

                        y += maxHigh >> 1;
                        i = iCard - maxVisible;

                        if ((gameMode == 27) && (nbrFaceUpCards >= ((maxVisible << 1) - 2)) && (heldCount == 0)) {
                            paintCursor(GameCanvas.backBuffer);
                        }
                    } else if ((pileIndex == 1) && (i == ((firstFaceUpIndex + maxVisible) - 1)) && (i != (iCard - 1))) {
                        sprites[11].paint(graphics, shakeOffset, x, y, 0);
                        graphics.setColor(8882055);
                        graphics.drawLine(x + 1, y + 3, x + endWidth, y + 3);

                        y += maxHigh >> 1;

                        i = iCard - 2;
                    } else {
                        boolean cursorOnCard = false;
                        if (i == heldCard) {
                            cursorOnCard = true;
                        }
                        drawCard(graphics, hand[i], x, y, cursorOnCard, true);

                        y += maxHigh;
                    }
                }
            }
        }
    }
    private static void drawBack(Graphics graphics, int x, int y, boolean lastCard) {
        int spriteFrame;
        int frame = 0;
        if (shakeOffset == 0) {
            spriteFrame = (lastCard) ? 11 : 12;
        } else {
            spriteFrame = (lastCard) ? 13 : 15;
        }
        sprites[12].paint(graphics, spriteFrame, x, y, 0);

        if (isActive && !dragging2 && ((drawColumn == menuTop && brickGap == itemSpacing) || (drawColumn == ammo && brickGap == columnCount))) {
            frame = 5 + (shakeOffset * -7);
            sprites[18].paint(graphics, frame, x, y, 0);
        }
    }
    private static void checkPickup() {
        byte c2 = (byte) (-1);

        switch (selectMode) {
            case 0:
                if (screenId == 26) {
                    c2 = tableau[cursorRow][cursorCol];
                } else {
                    c2 = tableau[cursorCol][cursorRow];
                }
                break;
            case 1:
                if (countStacked(foundations[activeStack]) > 0) {
                    c2 = foundations[activeStack][countStacked(foundations[activeStack]) - 1];
                }
                break;
            case 2:
                if ((wasteCount > 0) && (screenId == 26)) {
                    c2 = deck[deckSize2 - wasteCount];
                } else {
                    return;
                }
                break;
            case 3:
                if (wasteSize > 0) {
                    c2 = stockPile[wasteSize - 1];
                }
                break;
            case 4:
                c2 = freeCells[cacheSize];
                break;
            case 5:
                c2 = tableau[cursorCol][cursorRow];
                break;
            default:
                return;
        }

        if (c2 != (byte) (-1)) {
            if (isHighBitSet((int) c2)) {
                if (((c2 & 0x7f) >> 3) == 14) {
                    pageCount = (((c2 & 6) >> 1) < 2) ? 53 : 52;
                } else {
                    pageCount = (((c2 & 6) >> 1) * 13) + ((c2 & 0x7f) >> 3);
                }

                dayCounterFlag = true;
                actionFlag = 340;
                inputLock = -5;
            }
        }
    }
    private static void updateSlide(boolean reset) {
        if (reset) {
            dayCounterFlag = false;
        } else {
            inputLock = 5;
        }
    }
    private static void updateSlideState() {
        if (!dayCounterFlag) {
            if ((GameCanvas.gameMode2 != 3) && (!isActive) && (GameCanvas.frameTicks >= 60)) {
                if ((gameMode >= 20) && (gameMode < 34)) {
                    if ((GameCanvas.state == 200) && (settingsBytes[7] != 0)) {
                        checkPickup();
                        return;
                    }
                }
            }
        }

        if (dayCounterFlag) {
            if ((gameMode >= 20) && (gameMode <= 34)) {
                if ((GameCanvas.frameTicks < 60) && (inputLock == 0)) {
                    updateSlide(false);
                }
            } else {
                updateSlide(true);
            }

            actionFlag += inputLock;

            if (actionFlag <= 295) {
                inputLock = 0;
            } else if (actionFlag > 340) {
                dayCounterFlag = false;
            }
        }
    }
    private static void drawSlide(Graphics graphics) {
        graphics.setClip(GameCanvas.actionFlag - 20, 180 - 7, 50, 216);

        sprites[49].paint(graphics, 54, GameCanvas.actionFlag, 220 - 24, 0);
        sprites[49].paint(graphics, GameCanvas.pageCount, GameCanvas.actionFlag, 220 - 24, 0);
    }
    private static void drawSlot(Graphics graphics, int x, int y, int type) {
        int frame = 11 + (2 * shakeOffset);
        if (type != -1) {
            int align = 0;
            int ox = 0;
            int oy = 0;

            switch (type) {
                case 1:
                    ox = -2;
                    oy = (sprites[12].frameHeight(frame) >> 1);
                    align = Graphics.RIGHT | Graphics.VCENTER;
                    break;
            }

            sprites[22].drawText(graphics, "" + wasteCount, x + ox, y + oy, align);
        }

        sprites[12].paint(graphics, frame, x, y, 0);
    }
    private static void drawCursor(Graphics graphics, int x, int y) {
        sprites[18].paint(graphics, 4, x, y, 0);
    }
    private static void takeCard() {
        dirty = true;
        try {
            byte value = (byte) (-1);

            pushUndo(1, true);

            if (selectMode == 0) {
                value = undoBuffer[heldCount] = tableau[cursorCol][cursorRow];
                tableau[cursorCol][cursorRow] = 0;

                if (cursorRow > 0) {
                    --cursorRow;
                }
                ++heldCount;
            } else if (selectMode == 3) {
                value = undoBuffer[heldCount] = stockPile[wasteSize - 1];
                ++heldCount;
                stockPile[wasteSize - 1] = 0;
                --wasteSize;
            } else if (selectMode == 4) {
                value = undoBuffer[heldCount] = freeCells[cacheSize];
                ++heldCount;
                freeCells[cacheSize] = 0;
            } else if (selectMode == 1) {
                value = undoBuffer[heldCount] = foundations[activeStack][countStacked(foundations[activeStack]) - 1];
                ++heldCount;
                foundations[activeStack][countStacked(foundations[activeStack]) - 1] = 0;
                if (!autoMove) {
                    --GameCanvas.moveCount;
                }
            }

            handleAction(2, value, -1);
        } catch (Throwable e) {
        }
    }
    private static void resetTimer() {
        if (timed && (gameMode2 == 0)) {
            elapsedMs2 = 1000 * pitchTable[screenId - 20];
        } else {
            elapsedMs2 = 0;
        }

        moveCount = 0;
        bonusActive = false;
    }
    private static void putCard(boolean bool1, boolean done) {
        dirty = true;

        if (done) {
            pushUndo(2, true);
        }
        byte value = (byte) 0;
        if (heldCount > 0) {
            if (isOddByte(tableau[cursorCol][cursorRow])) {
                ++cursorRow;
            }

            --heldCount;
            if (heldCount == 0) {
                dragFrom = -1;
                clearDrag(-1);
            }

            if (!bool1) {
                value = tableau[cursorCol][cursorRow] = undoBuffer[heldCount];
            } else {
                value = tableau[cursorCol][cursorRow] = undoBuffer[0];
                for (int i = 0; i < heldCount; ++i) {
                    undoBuffer[i] = undoBuffer[i + 1];
                }
            }

            undoBuffer[heldCount] = 0;
            shiftColumn(1, false);
        }

        handleAction(1, value, -1);
    }
}
