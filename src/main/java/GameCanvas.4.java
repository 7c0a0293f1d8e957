import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static boolean paused;
    public static int frameCount3;
    public static int frameCount4;
    static boolean paused2;
    static boolean isRunning2;
    static int keyCode;
    public static byte[] saveData;
    public static boolean paused3;
    public static int currentPage;
    public static boolean musicOn;
    public static int drawCount2;
    public static int offsetX;
    public static int offsetY;
    public static byte[] saveData2;
    public static short[] frameSteps;
    static boolean fireHeld;
    static int dropTimer;
    static int dropStep;
    public static int cursorX2;
    public static int moveCount2;
    public static int offsetX2;
    public static int offsetY2;
    public static int cursorY2;
    public static int animFrame;
    public static int bonus;
    public static int screenState;
    public static boolean gameOver;
    public static boolean dealt;
    public static boolean canRaise;
    public static boolean autoPlay;
    public static byte[] bonusData;
    public static byte[] cardFlags;
    public static int flags;
    public static boolean won;
    static boolean loaded;
    static boolean hasRoyal;
    public static int clockTicks;
    public static short[] cardRanks;
    static int carryOver;
    static int carryOverAlt;
    static final byte[][] cardGrid;
    static final short[] SCORE_TABLE;
    static final byte[] flagTable;
    static final byte[][] cardGridAlt;
    static final short[] scoreTableAlt;
    public static int bonusCount;
    public static int comboCount;
    public static int comboBonus;
    public static int activeCard;
    static int colStart;
    static int columnLimit;
    public static Graphics backBuffer;
    public static int gameMode;
    public static int screenState2;
    public static long frameTicks;
    public static Sprite[] sprites;
    public static byte[] deck;
    public static int deckSize2;
    public static int screenId;
    public static int cursorY;
    public static boolean gameOver2;
    static int animX;
    static int animY;
    static int animTargetX;
    static int animTargetY;
    public static int moveState;
    public static int confirmFlag;
    public static int playerDir;
    public static Cursor bottomSprite;
    public static String titleText;
    public static String hintText;
    static byte[] dealtCards;
    static String[] cardNames;
    static byte[] cardSuits2;
    static int lastCardIndex;
    static int lastPointer;
    public static Image backgroundImage;
    public static Graphics bufferGraphics;
    public static Cursor bannerSprite;
    static Cursor[] actorList;
    public static boolean dayCounterFlag;
    public static Cursor cursor;
    static int gameMode2;
    public static boolean dirty;
    public static int state;
    public static boolean confirmPending;
    static int drawCount;
    static int animBaseX;
    public static boolean boardDirty;
    public static boolean painted;
    public static boolean canSaveState;
    public static boolean bufferReady;
    static int curX;
    static int curY;
    public static int anchorX;
    public static int anchorY;
    public static int marginOffset;
    public static byte[] options;
    public static boolean menuReady;
    static int buttonPressed;
    public static int audioDuration;
    public static int hintX;
    public static int hintY;
    public static int hintX0;
    public static int hintY0;
    public static int hintX1;
    public static int hintY1;
    public static int hintX2;
    public static int hintY2;
    public static Background[] buttons;
    static int cursorX;
    static int animCount2;
    static int branchCount;
    static int branchDepth;
    static int branchTotal;
    static int anchor;
    static String[] dayLabels;
    public static Graphics currentGraphics = null;

    private static void fillPixelBuffer(int width, int mode) {
        deck = new byte[deckSize2];

        int index = 0;
        int x = 0;
        int y = 0;

        // Mode 2 steps two rows at a time over four rows
        final int D = (mode == 2) ? 2 : 1;
        mode = (mode == 2) ? 4 : mode;

        while (index < deckSize2) {
            deck[index++] = (byte) encodePixel(x, y);

            if (++x >= width) {
                x = 0;
                y += D;
                if (y >= mode) {
                    y = 0;
                }
            }
        }
    }

    /** Bit 0 is always set, the row starts at bit 1 and the column at bit 3. */
    private static int encodePixel(int x, int y) {
        return (1 | y << 1) | x << 3;
    }

    private static boolean isOddByte(int value) {
        final int byteVal = value & 255;
        return (byteVal & 1) == 1;
    }

    private static boolean isHighBitSet(int value) {
        final int byteVal = value & 255;
        return (byteVal >> 7) == 1;
    }

    private static byte withHighBit(int value, boolean flag) {
        final int result = flag ? (value | 0x80) : (value & 0x7f);
        return (byte) result;
    }

    private static void shuffleBuffer() {
        int mode = 0;

        for (int i = 0; i < deckSize2; i++) {
            final int swapIndex = randomRange(0, deckSize2);
            final byte temp = deck[i];
            deck[i] = deck[swapIndex];
            deck[swapIndex] = temp;
        }

        if (paused) {
            int src = 0;
            int dst = 0;

            // Overwrite with the saved cells while keeping each high bit
            while (src < saveData.length) {
                final boolean highBit = isHighBitSet(deck[dst]);
                deck[dst] = (byte) encodePixel(saveData[src++], saveData[src++]);
                deck[dst] = withHighBit(deck[dst], highBit);
                dst++;
            }
        }
    }

    private static void setHighBitAll(boolean flag) {
        for (int i = 0; i < deck.length; i++) {
            deck[i] = withHighBit(deck[i], flag);
        }
    }

    private static void requestRedraw() {
        gameOver2 = true;
    }

    private static void renderFrame() {
        if (!gameOver2) {
            return;
        }
        if ((state == 221 && drawCount == 1)) {
            moveState = 0;
        } else {
            moveState = 1;
        }
        switch (moveState) {
        case 1:
            bufferGraphics.setClip(0, 0, 320, 240);
            moveState = 0;
            break;

        case 2:
            bufferGraphics.setClip(animX, animY, animTargetX, animTargetY);
            moveState = 0;
            break;

        case 3:
            moveState = 0;
            break;

        case 4:
            bufferGraphics.setClip(animX, animY, animTargetX, animTargetY);
            if (cursor.getAnimation() != 0) {
                moveState = 0;
            }
            break;

        default:
            if ((bottomSprite != null) && bottomSprite.getAnimation() == 3) {
                bufferGraphics.setClip(0, 205, 105, 115);
            }
            break;
        }
        switch (gameMode) {
        case 20:
            drawTable(bufferGraphics);
            break;
        case 21:
            paintBoard(bufferGraphics);
            break;
        case 22:
            paintTiles(bufferGraphics);
            break;
        case 23:
            paintGrid(bufferGraphics);
            break;
        case 24:
            paintGame2(bufferGraphics);
            break;
        case 25:
            drawTableau(bufferGraphics);
            break;
        case 26:
            drawHeader(bufferGraphics);
            break;
        case 27:
            paintBoard3(bufferGraphics);
            break;
        case 28:
            drawSidebar(bufferGraphics);
            break;
        case 29:
            paintGame(bufferGraphics);
            break;
        case 30:
            drawBoard4(bufferGraphics);
            break;
        case 31:
            paintBoard4(bufferGraphics);
            break;
        case 32:
            paintBoard2(bufferGraphics);
            break;
        case 33:
            drawPanel(bufferGraphics);
            break;
        default:
            break;
        }

        switch (gameMode) {
        case 14:
            Device.paint(bufferGraphics);
            break;

        case 1:
            bufferGraphics.setClip(0, 0, 320, 240);
            drawBoard2(bufferGraphics);
            drawSoftKeys(bufferGraphics);
            break;

        case 3:
            bufferGraphics.setClip(0, 0, 320, 240);
            sprites[1].drawFrame(bufferGraphics, 0, 0, 0, 0);
            drawSoftKeys(bufferGraphics);
            break;

        case 7:
            bufferGraphics.setClip(0, 0, 320, 240);
            clearDirtyArea(bufferGraphics);
            break;

        case 18:
            paintScreen(bufferGraphics);
            drawSoftKeys(bufferGraphics);
            break;

        case 19:
            if (screenState2 != 0) {
                break;
            }
            bufferGraphics.setClip(0, 0, 320, 240);
            drawHud(bufferGraphics);
            drawCommands(bufferGraphics, 18, 0, 0);
            break;

        case 100:
            bufferGraphics.setClip(0, 0, 320, 240);
            paintSlots(bufferGraphics);
            break;

        case 102:
            bufferGraphics.setClip(0, 0, 320, 240);
            paintItemDetails(bufferGraphics);
            break;

        case 103:
            bufferGraphics.setClip(0, 0, 320, 240);
            paintScroll(bufferGraphics);
            break;

        case 105:
            if (painted) {
                drawStatusBar(bufferGraphics, true, true);
                painted = false;
            }
            break;

        case 122:
            drawFooter(bufferGraphics);
            break;

        case 124:
            bufferGraphics.setClip(0, 0, 320, 240);
            drawFileScreen(bufferGraphics);
            break;

        case 15:
            drawTitledScreen(bufferGraphics);
            break;

        case 16:
            drawIntro(bufferGraphics);
            break;

        case 219:
            bufferGraphics.setClip(0, 0, 320, 240);
            paintCalendar(bufferGraphics);
            break;

        case 222:
            bufferGraphics.setClip(0, 0, 320, 240);
            drawCommands(bufferGraphics, 52, 0, 0);
            break;

        default:
            break;
        }

        if (gameMode != 2) {
            backBuffer.drawImage(backgroundImage, 0, 0, 0);
        }

        if (painted) {
            drawStatusBar(backBuffer, true, true);
            painted = false;
        }

        if (boardDirty && (cursor != null) && 221 != state && gameMode != 17
                && gameMode != 107) {
            drawDirtyOverlay(backBuffer);
        }

        if ((state == 221) && gameMode >= 20 && gameMode < 34) {
            drawBoard3(backBuffer);
        }

        if (gameMode == 109) {
            drawTextBox(titleText, backBuffer, 160, 120, false);
        } else if (gameMode == 9) {
            drawBonusPanel(backBuffer);
        } else if (gameMode == 10) {
            drawAuxPanel(backBuffer);
        } else if (gameMode == 105) {
            drawSpecial(backBuffer);
        } else if (gameMode == 110) {
            paintOptions(backBuffer);
        } else if (gameMode == 11) {
            drawScreen(backBuffer);
        } else if (gameMode == 220) {
            bufferGraphics.setClip(0, 0, 320, 240);
            drawBoard(bufferGraphics);
        } else if (gameMode == 17) {
            drawLabel(backBuffer);
        } else if (gameMode == 19) {
            drawCredits(backBuffer);
        } else if (gameMode == 12) {
            paintGameMenu(backBuffer);
        } else if (gameMode == 6) {
            drawBoard2(backBuffer);
        }

        if (gameMode == 140 || gameMode == 141) {
            drawTextBox(titleText, backBuffer, 160, 120, false);
        }

        if (!paused && ((gameMode >= 20) && (gameMode < 34
                || gameMode == 109)) && options[6] != 0
                && (gameMode != 31) && (gameMode2 != 3) && (screenId != 8)
                && (screenId != 9)) {
            drawPopup(backBuffer, 0, 240);
        }

        if (dayCounterFlag) {
            drawSlide(backBuffer);
        }

        if (paused && (gameMode >= 20) && (gameMode < 34)) {
            backBuffer.setClip(0, 0, 320, 240);

            if (offsetX != -1) {
                drawCommands(backBuffer, offsetX, 0, offsetY);

                // Actors draw through currentGraphics, so point it at the back buffer for now
                final Graphics savedGraphics = currentGraphics;
                currentGraphics = backBuffer;

                for (int i = 0; i < actorList.length; i++) {
                    scanOpcodes(offsetX, i + 1);
                    if (branchTotal != -1) {
                        if (actorList[i].getAnimation() != branchTotal) {
                            actorList[i].setAnimation(branchTotal, -1);
                        }
                        actorList[i].setPosition(cursorX, animCount2);
                        actorList[i].update(5);
                        actorList[i].paint();
                    }
                }

                currentGraphics = savedGraphics;
                branchDepth = comboCount;
            }

            if (frameCount3 != -1) {
                drawCommands(backBuffer, 20, 0, offsetY);
            }

            if (paused3) {
                drawCommands(backBuffer, currentPage, 0, offsetY);
                updateScrollWindow();
                updateColumns(colStart, columnLimit);
            }
        }

        if (gameMode == 107 && screenId == 107) {
            if (boardDirty) {
                drawDirtyOverlay(backBuffer);
            }
            backBuffer.setClip(0, 0, 320, 240);
            drawCommands(backBuffer, 9, 0, 0);
            drawPopup(backBuffer, 0, 240);
            dirty = true;
        }

        if (bufferReady && (bannerSprite != null)) {
            drawEffects(backBuffer);
        }

        drawSoftKeys(backBuffer);

        if (menuReady) {
            drawPending(backBuffer);
        }

        gameOver2 = false;
    }

    private static void renderTransition() {
        switch (gameMode) {
        case 1:
        case 18:
            if (screenState2 == 1) {
                drawSplash(backBuffer);
            }
            drawSoftKeys(backBuffer);
            break;

        case 3:
            backBuffer.setClip(0, 0, 320, 240);
            backBuffer.drawImage(backgroundImage, 0, 0, 0);
            drawTitleOverlay(backBuffer);
            if (Device.isVisible()) {
                scanOpcodes(11, 9);
                cursorX -= (loadFontId() >> 1)
                        + (sprites[61].getFrameWidth(0) >> 1) + 1;
                animCount2 += (sprites[22].getLineHeight() - sprites[61]
                        .getFrameHeight(0)) >> 1;
                Device.drawIcon(backBuffer, sprites[61].frames[0][0], cursorX,
                        animCount2, 3);
            }
            break;

        case 7:
            if (gameMode == screenId) {
                backBuffer.setClip(0, 0, 320, 240);
                drawSplash(backBuffer);
                // Cross-hair lines leading out from the current position
                drawLineFade(backBuffer, 14309456, curX + 9, curY, 320, curY);
                drawLineFade(backBuffer, 14309456, curX - 9, curY, 0, curY);
                drawLineFade(backBuffer, 14309456, curX, curY - 9, curX, 16);
                drawLineFade(backBuffer, 14309456, curX, curY + 9, curX,
                        138);
                buttons[11].drawFrame(backBuffer, 6, curX, curY, 0);
                drawSoftKeys(backBuffer);
            }
            break;

        case 222:
            if (screenState2 == 1) {
                sprites[22].setPalette(4);
                backBuffer.setClip(0, 0, 320, 240);
                backBuffer.drawImage(backgroundImage, 0, 0, 0);
                sprites[55].drawFrame(backBuffer, 0, hintX, hintY,
                        0);
                if (audioDuration == 0) {
                    sprites[22].drawString(backBuffer,
                            getString2(759), hintX0,
                            hintY0, 3);
                }
                if (audioDuration == 1) {
                    sprites[22].drawString(backBuffer,
                            getString2(760), hintX1,
                            hintY1, 3);
                }
                if (audioDuration == 2) {
                    sprites[22].drawString(backBuffer,
                            getString2(761), hintX2,
                            hintY2, 3);
                }
                if (bufferReady && (bannerSprite != null)) {
                    drawEffects(backBuffer);
                }
                if (menuReady) {
                    drawPending(backBuffer);
                }
                drawSoftKeys(backBuffer);
            }
            break;

        case 223:
            drawScene(bufferGraphics);
            backBuffer.setClip(0, 0, 320, 240);
            backBuffer.drawImage(backgroundImage, 0, 0, 0);
            drawSoftKeys(backBuffer);
            break;

        default:
            return;
        }
    }

    private static void drawSplash(final Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(backgroundImage, 0, 0, 0);
        sprites[45].drawFrame(graphics, 16, anchorX + marginOffset, anchorY, 0);
        sprites[45].drawFrame(graphics, 17, 320 - anchorX - marginOffset, anchorY, 0);
    }

    /** Sets the left and right soft key labels; -2 keeps the current one, -1 hides it. */
    private static void setTargetScreens(final int confirm, final int player) {
        if (confirm != -2) {
            confirmFlag = confirm;
        }
        if (player != -2) {
            playerDir = player;
        }
        moveState = 1;
    }

    private static void drawSoftKeys(final Graphics graphics) {
        graphics.setClip(0, 240 - sprites[22].getLineHeight() - 2, 320,
                sprites[22].getLineHeight() + 3);
        sprites[22].setPalette(1);
        if (confirmFlag != -1) {
            sprites[22].drawString(graphics, getString2(confirmFlag), 2, 238, 36);
        }
        if (playerDir != -1) {
            sprites[22].drawString(graphics, getString2(playerDir), 318, 238, 40);
        }
    }

    private static void setPopupAnimation(final int animation) {
        bottomSprite.setAnimation(animation, 1);
        if (animation == 2) {
            playTrack(18);
        }
    }

    private static void drawPopup(final Graphics graphics, final int x,
            final int y) {
        if (bottomSprite == null) {
            return;
        }
        bottomSprite.setPosition(x, y);
        graphics.setClip(x, y - 120, 115, 120);
        if (!bottomSprite.isAnimationDone()) {
            bottomSprite.update(10);
        } else {
            bottomSprite.setAnimation(0, -1);
        }
        if ((frameTicks > 180L) && (bottomSprite.getAnimation() != 3)) {
            bottomSprite.setAnimation(3, -1);
        } else if ((frameTicks <= 1L) && (bottomSprite.getAnimation() == 3)) {
            bottomSprite.setAnimation(0, -1);
        }
        bottomSprite.paint();
    }

    private static void addMessage(final String text, final int code,
            final int flag) {
        lastCardIndex++;
        dealtCards[lastCardIndex] = (byte) code;
        cardNames[lastCardIndex] = text;
        cardSuits2[lastCardIndex] = (byte) flag;
    }

    /** Draws wrapped text in a translucent band vertically centred on y, optionally under a title line. */
    private static void drawTextBox(String string, final Graphics g,
            final int x, int y, final boolean drawHintText) {
        final int textBoxWidth = (gameMode == 17) ? 160 : 168;
        sprites[22].setLineSpacing(0);
        final short[] lines = sprites[22].wrapText(string, textBoxWidth);
        final int headerHeight = drawHintText ? sprites[22].getLineHeight() : 0;
        final int textHeight = lines[0] * sprites[22].getLineHeight() + (0 * lines[0]);
        final int padding = 5 * (drawHintText ? 4 : 2);
        y -= ((headerHeight + textHeight) >> 1) + padding;
        g.setClip(0, y, 320, 3 + headerHeight + textHeight + padding);
        fillColorRect(g, -1073741824, 0, y, 320, headerHeight + textHeight + padding);
        sprites[22].setPalette(0);
        if (drawHintText) {
            sprites[33].drawFrame(g, 0, 0, y, 0);
            y += 5;
            sprites[22].drawString(g, hintText, x, y, 17);
            y += sprites[22].getLineHeight() + 5;
        }
        sprites[33].drawFrame(g, 0, 0, y, 0);
        y += 5;
        sprites[22].drawWrappedText(g, string, lines, x, y, 0, -1, 17);
        y += textHeight + 5;
        sprites[33].drawFrame(g, 0, 0, y, 0);
        g.setClip(0, 0, 320, 240);
    }

    /**
     * Reads a region of the image into the buffer and moves its rows apart to the given row width,
     * clearing the pixels left behind.
     */
    static void shiftPixels(final Image srcImg, final int[] buffer,
            final int destX, final int width, final int srcX, final int srcY,
            final int offsetX, final int offsetY) {
        srcImg.getRGB(buffer, 0, offsetX, srcX, srcY, offsetX, offsetY);
        final int rowGap = width - offsetX;
        int shift = (rowGap * offsetY) + destX;
        if (shift == 0) {
            return;
        }
        for (int row = offsetY - 1; row >= 0; row--) {
            shift -= rowGap;
            final int rowOffset = offsetX * row;
            for (int col = 0; col < offsetX; col++) {
                final int destIdx = rowOffset + shift + col;
                final int srcIdx = rowOffset + col;
                buffer[destIdx] = buffer[srcIdx];
                buffer[srcIdx] = 0;
            }
        }
    }

    private static void prepareMessage() {
        final byte flag = cardSuits2[lastCardIndex];
        buttons[18].setPalette(flag);
        buttons[19].setPalette(flag);
        scanOpcodes(9, 1);
        final int firstY = animCount2;
        scanOpcodes(9, 2);
        final int secondY = animCount2;
        dayLabels[0] = cardNames[lastCardIndex];
        anchor = 0;
        runScript(9, 2);
        final int lineCount = findSheet(dayLabels[0], 9, 2);
        final int textHeight = (lineCount * sprites[22].getLineHeight())
                + ((lineCount + 2) * sprites[22].getLineGap()) + 5;
        scanOpcodes(9, 3);
        final int bottomY = animCount2 = secondY + textHeight;
        runScript(9, 3);
        scanOpcodes(9, 5);
        branchCount = bottomY - firstY;
        runScript(9, 5);
        scanOpcodes(9, 9);
        branchDepth = cursorY - 20;
        runScript(9, 9);
        playTrack(14);
    }

    public final void hideNotify() {
        try {
            if (buttonPressed != -1 && canSaveState && lastPointer == -1) {
                lastPointer = buttonPressed;
            }
        } catch (Throwable ignored) {
        }
        shutdown();
        stopTrack();
    }

    public final void showNotify() {
        start2();
    }
}
