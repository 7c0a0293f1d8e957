import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    // Tutorial overlay script drawn by 4 while the demo runs; -1 = none (0 would be layout 0, the game table).
    public static int offsetX = -1;

    // Clears the tutorial overlay: hands of the last overlay script hidden, no prompt, no cinematic, no marked
    // card; the demo flag is set (7's startLevel calls this for a demo from dialog 1 or from the help list).
    private static void resetState() {
        if (offsetX != -1) {
            for (int i = 1; i <= actorList.length; ++i) {
                scanOpcodes(offsetX, i);
                searchLimit = -1;
                runScript(offsetX, i);
            }
        }
        offsetX = -1;
        offsetY = 0;
        frameCount3 = -1;
        paused3 = false;
        menuTop = -1;
        itemSpacing = -1;
        ammo = -1;
        columnCount = -1;
        paused = true;
    }

    // Tutorial interpreter, called by 5 in state 210 (the game idle) once a frame; true when the script has ended.
    // cellCodes = "/4" entry 14 + game (big-endian shorts), scriptIndex the position, opcode = cellCodes[scriptIndex].
    //   0                    end
    //   1 text y frames      prompt (layout 20, text element 2 = string text) drawn y lower; waits for OK or fire,
    //                        or frames frames if frames > 0 (frameCount3 counts them), then hides it
    //   2 col row col2 row2  marks two cards (6 drawCard/drawBack: drawColumn, brickGap); -1 = none
    //   3 mode col row       cursor to selectMode mode, column col, row row (mode 4: free cell col = cacheSize);
    //                        the game slides it there (states 204, 205)
    //   4                    takes the card under the cursor (takeCard, state 204)
    //   5 action             the game's action under the cursor (setCurrentMenu(action), state 206: 4 drop, 5 play)
    //   6 n a1 .. an         the game's replay codes a1..an into actionQueue (state 214)
    //   7 hand anim x y      hand hand (0..3) of the game's overlay (layout 21 + game - 20) plays anim at x,y;
    //                        anim -1 hides it
    // Opcodes 3 to 6 hand the frame to the game; the script goes on when the game is idle again (state 200 -> 210).
    private static boolean runScript() {
        requestRedraw();
        switch (opcode) {
            case 0:
                return true;
            case 1:
                if (frameCount3 == -1) {
                    scanOpcodes(20, 2);
                    branchLimit = cellCodes[scriptIndex + 1];
                    runScript(20, 2);
                    offsetY = cellCodes[scriptIndex + 2];
                    frameCount3 = 0;
                    return false;
                }
                ++frameCount3;
                if (!isKeyPressed(5) && !isKeyPressed(18) && (cellCodes[scriptIndex + 3] <= 0 || frameCount3 < cellCodes[scriptIndex + 3])) {
                    return false;
                }
                frameCount3 = -1;
                scriptIndex += 4;
                break;
            case 2:
                menuTop = cellCodes[scriptIndex + 1];
                itemSpacing = cellCodes[scriptIndex + 2];
                ammo = cellCodes[scriptIndex + 3];
                columnCount = cellCodes[scriptIndex + 4];
                dirty = true;
                boardDirty = true;
                scriptIndex += 5;
                break;
            case 3:
                selectMode = cellCodes[scriptIndex + 1];
                if (selectMode == 4) {
                    cacheSize = cellCodes[scriptIndex + 2];
                } else {
                    cursorCol = cellCodes[scriptIndex + 2];
                    cursorRow = cellCodes[scriptIndex + 3];
                }
                state = 204;
                scriptIndex += 4;
                break;
            case 4:
                takeCard();
                setCurrentMenu(3);
                state = 204;
                ++scriptIndex;
                break;
            case 5:
                setCurrentMenu(cellCodes[scriptIndex + 1]);
                state = 206;
                scriptIndex += 2;
                break;
            case 6:
                actionQueue = new int[cellCodes[scriptIndex + 1]];
                for (int i = 0; i < actionQueue.length; ++i) {
                    actionQueue[i] = cellCodes[scriptIndex + 2 + i];
                }
                hintIndex = 0;
                replaying = true;
                state = 214;
                scriptIndex += 2 + actionQueue.length;
                break;
            case 7:
                offsetX = screenId + 1;
                scanOpcodes(offsetX, cellCodes[scriptIndex + 1] + 1);
                searchLimit = cellCodes[scriptIndex + 2];
                cursorX = cellCodes[scriptIndex + 3];
                animCount2 = cellCodes[scriptIndex + 4];
                runScript(offsetX, cellCodes[scriptIndex + 1] + 1);
                scriptIndex += 5;
                break;
        }
        opcode = cellCodes[scriptIndex];
        return false;
    }
}
