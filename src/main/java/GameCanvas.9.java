import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    static boolean initialized;
    public static int pressedKey;
    public static int releasedKey;
    public static byte[] saveData;
    public static int frameCount;
    public static int elapsedTime;
    static final short[] rankOffsets;
    public static int menuIndex;
    public static int menuItemCount;
    public static boolean[] options;
    public static int score;
    static int cardWidth;
    static int cardHeight;
    static int columnSpacing;
    static int rowSpacing;
    static int tableauX;
    static int tableauY;
    static int foundationX;
    static int foundationY;
    public static int ruleSet;
    public static byte[] deck;
    public static int deckSize;
    public static int gameType;
    // Screen area touched by the cursor movement
    static int repaintX;
    static int repaintY;
    static int repaintWidth;
    static int repaintHeight;
    static byte[][] tableau;
    // Rank a foundation has to start with
    static int foundationBaseRank;
    static int selectedColumn;
    static int selectedRow;
    static int stockSize;
    public static Cursor cursor;
    public static boolean instantCursor;
    public static int cursorTargetX;
    public static int cursorTargetY;
    // Current hint: source and target pile types, pile numbers and card positions
    public static int hintSourceType;
    public static int hintTargetType;
    public static int hintSourcePile;
    public static int hintSourceIndex;
    public static int hintTargetPile;
    public static int hintTargetIndex;
    // Number of the hint last shown, so that the next search starts after it
    public static int hintCounter;
    public static int nextState;
    public static byte[] stockPile;
    public static int stockCount;
    public static byte[][] foundations;
    public static int dropDelay;
    public static byte[] moveBuffer;
    public static int selectedSource;
    public static boolean autoPlay;
    public static int[] autoPlayArgs;
    public static int autoPlayStep;
    public static boolean dropPending;
    public static boolean cursorHalfway;
    public static byte[][] tableauMarks;
    public static boolean gameFinished;
    public static byte[] reserveCards;
    public static int reserveIndex;

    // Looks for the next possible move after the hint last shown;
    // starts over from the first move when no later one exists.
    private static boolean findNextHint() {
        hintSourceType = -1;
        hintTargetType = -1;
        int moveIndex = 1;
        if (stockCount > 0 && 1 > hintCounter) {
            byte card = stockPile[stockCount - 1];
            int rank = (card & 0x7f) >> 3;
            int suit = (card & 6) >> 1;
            if (rank == 12 && foundations[suit][0] == 0) {
                hintSourceType = 3;
                hintTargetType = 1;
                hintTargetPile = suit;
                hintCounter = 1;
                return true;
            }
            if (foundations[suit][0] != 0) {
                byte foundationTop = foundations[suit][pileSize(foundations[suit]) - 1];
                int foundationRank = (foundationTop & 0x7f) >> 3;
                if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                    hintSourceType = 3;
                    hintTargetType = 1;
                    hintTargetPile = suit;
                    hintCounter = 1;
                    return true;
                }
            }
            for (int column = 0; column < tableau.length; column++) {
                moveIndex++;
                if (moveIndex > hintCounter) {
                    if (tableau[column][0] == 0) {
                        if (rank == 11) {
                            hintSourceType = 3;
                            hintTargetType = 0;
                            hintTargetPile = column;
                            hintTargetIndex = 0;
                            hintCounter = moveIndex;
                            return true;
                        }
                    } else {
                        byte columnTop;
                        if (isFaceUp(columnTop = tableau[column][pileSize(tableau[column]) - 1]) && canStack(card, columnTop)) {
                            hintSourceType = 3;
                            hintTargetType = 0;
                            hintTargetPile = column;
                            hintTargetIndex = pileSize(tableau[column]) - 1;
                            hintCounter = moveIndex;
                            return true;
                        }
                    }
                }
            }
        }
        for (int column = 0; column < tableau.length; column++) {
            byte columnTop;
            if (tableau[column][0] != 0 && isFaceUp(columnTop = tableau[column][pileSize(tableau[column]) - 1])) {
                moveIndex++;
                if (moveIndex > hintCounter) {
                    int suit = (columnTop & 6) >> 1;
                    int rank = (columnTop & 0x7f) >> 3;
                    if (pileSize(foundations[suit]) > 0) {
                        byte foundationTop = foundations[suit][pileSize(foundations[suit]) - 1];
                        int foundationRank = (foundationTop & 0x7f) >> 3;
                        if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                            hintSourceType = 0;
                            hintSourcePile = column;
                            hintSourceIndex = pileSize(tableau[column]) - 1;
                            hintTargetType = 1;
                            hintTargetPile = suit;
                            hintCounter = moveIndex;
                            return true;
                        }
                    } else if (rank == 12) {
                        hintSourceType = 0;
                        hintSourcePile = column;
                        hintSourceIndex = pileSize(tableau[column]) - 1;
                        hintTargetType = 1;
                        hintTargetPile = suit;
                        hintCounter = moveIndex;
                        return true;
                    }
                }
            }
        }
        for (int target = 0; target < tableau.length; target++) {
            byte targetTop = 0;
            if (pileSize(tableau[target]) > 0) {
                targetTop = tableau[target][pileSize(tableau[target]) - 1];
            }
            for (int source = 0; source < tableau.length; source++) {
                if (tableau[source][0] != 0 && source != target) {
                    int sourceCount;
                    byte card;
                    for (int position = sourceCount = pileSize(tableau[source]); position > 0 && isFaceUp(card = tableau[source][position - 1])
                            && (ruleSet != 20 || position == sourceCount || canStack(tableau[source][position], tableau[source][position - 1])); position--) {
                        moveIndex++;
                        if (moveIndex > hintCounter) {
                            if (targetTop == 0) {
                                if ((card & 0x7f) >> 3 == 11 && position - 1 > 0) {
                                    hintSourceType = 0;
                                    hintTargetType = 0;
                                    hintSourcePile = source;
                                    hintSourceIndex = position - 1;
                                    hintTargetPile = target;
                                    hintTargetIndex = 0;
                                    hintCounter = moveIndex;
                                    return true;
                                }
                            }
                            if (isFaceUp(targetTop) && canStack(card, targetTop)) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = target;
                                hintSourceIndex = pileSize(tableau[target]) - 1;
                                hintTargetPile = source;
                                hintTargetIndex = position - 1;
                                hintCounter = moveIndex;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        if (hintCounter > 0) {
            hintCounter = 0;
            return findNextHint();
        }
        return false;
    }

    // Hint search for the game with four free cells
    private static boolean findNextCellHint() {
        int moveIndex = 0;
        hintSourceType = -1;
        hintTargetType = -1;
        for (int cell = 0; cell < 4; cell++) {
            if (reserveCards[cell] != 0) {
                byte card = reserveCards[cell];
                int rank = (card & 0x7f) >> 3;
                int suit = (card & 6) >> 1;
                if (rank == 12 && foundations[suit][0] == 0) {
                    hintSourceType = 4;
                    hintSourcePile = cell;
                    hintTargetType = 1;
                    hintTargetPile = suit;
                    hintCounter = moveIndex;
                    return true;
                }
                if (foundations[suit][0] != 0) {
                    byte foundationTop = foundations[suit][pileSize(foundations[suit]) - 1];
                    int foundationRank = (foundationTop & 0x7f) >> 3;
                    if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                        hintSourceType = 4;
                        hintSourcePile = cell;
                        hintTargetType = 1;
                        hintTargetPile = suit;
                        hintCounter = moveIndex;
                        return true;
                    }
                }
                for (int column = 0; column < tableau.length; column++) {
                    moveIndex++;
                    if (moveIndex > hintCounter) {
                        if (tableau[column][0] == 0) {
                            if (rank == 11) {
                                hintSourceType = 4;
                                hintSourcePile = cell;
                                hintTargetType = 0;
                                hintTargetPile = column;
                                hintTargetIndex = 0;
                                hintCounter = moveIndex;
                                return true;
                            }
                        } else {
                            byte columnTop;
                            if (isFaceUp(columnTop = tableau[column][pileSize(tableau[column]) - 1]) && canStack(card, columnTop)) {
                                hintSourceType = 4;
                                hintSourcePile = cell;
                                hintTargetType = 0;
                                hintTargetPile = column;
                                hintTargetIndex = pileSize(tableau[column]) - 1;
                                hintCounter = moveIndex;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        for (int column = 0; column < tableau.length; column++) {
            byte columnTop;
            if (tableau[column][0] != 0 && isFaceUp(columnTop = tableau[column][pileSize(tableau[column]) - 1])) {
                moveIndex++;
                if (moveIndex > hintCounter) {
                    int suit = (columnTop & 6) >> 1;
                    int rank = (columnTop & 0x7f) >> 3;
                    if (pileSize(foundations[suit]) > 0) {
                        byte foundationTop = foundations[suit][pileSize(foundations[suit]) - 1];
                        int foundationRank = (foundationTop & 0x7f) >> 3;
                        if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                            hintSourceType = 0;
                            hintSourcePile = column;
                            hintSourceIndex = pileSize(tableau[column]) - 1;
                            hintTargetType = 1;
                            hintTargetPile = suit;
                            hintCounter = moveIndex;
                            return true;
                        }
                    } else if (rank == 12) {
                        hintSourceType = 0;
                        hintSourcePile = column;
                        hintSourceIndex = pileSize(tableau[column]) - 1;
                        hintTargetType = 1;
                        hintTargetPile = suit;
                        hintCounter = moveIndex;
                        return true;
                    }
                }
            }
        }
        for (int target = 0; target < tableau.length; target++) {
            byte targetTop = 0;
            if (pileSize(tableau[target]) > 0) {
                targetTop = tableau[target][pileSize(tableau[target]) - 1];
            }
            for (int source = 0; source < tableau.length; source++) {
                if (tableau[source][0] != 0 && source != target) {
                    int sourceCount = pileSize(tableau[source]);
                    int maxMove = maxMovableCards();
                    for (int position = sourceCount; position > 0 && sourceCount - position < maxMove; position--) {
                        byte card = tableau[source][position - 1];
                        if (position != sourceCount && !canStack(tableau[source][position], tableau[source][position - 1])) {
                            break;
                        }
                        moveIndex++;
                        if (moveIndex > hintCounter) {
                            if (targetTop == 0 && position - 1 > 0) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = source;
                                hintSourceIndex = position - 1;
                                hintTargetPile = target;
                                hintTargetIndex = 0;
                                hintCounter = moveIndex;
                                return true;
                            }
                            if (isFaceUp(targetTop) && canStack(card, targetTop)) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = target;
                                hintSourceIndex = pileSize(tableau[target]) - 1;
                                hintTargetPile = source;
                                hintTargetIndex = position - 1;
                                hintCounter = moveIndex;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        if (hintCounter > 0) {
            hintCounter = 0;
            return findNextCellHint();
        }
        return false;
    }

    // Starts the automatic removal of a column ending in a full thirteen-card run
    private static void checkCompletedRun() {
        for (int column = 0; column < tableau.length; column++) {
            int top;
            if ((top = pileSize(tableau[column]) - 1) >= 12 && (tableau[column][top] & 0x7f) >> 3 == 12) {
                for (int offset = 0; offset < 12; offset++) {
                    if (!isInSequence(tableau[column][top - offset], tableau[column][top - 1 - offset], true)) {
                        return;
                    }
                }
                autoPlayStep = 0;
                autoPlay = true;
                autoPlayArgs = new int[5];
                autoPlayArgs[0] = 2;
                autoPlayArgs[1] = column;
                autoPlayArgs[2] = 0;
                autoPlayArgs[3] = 3;
                autoPlayArgs[4] = 1;
                return;
            }
        }
    }

    private static boolean findNextSequenceHint() {
        int moveIndex = 0;
        hintSourceType = -1;
        hintTargetType = -1;
        int firstEmpty = -1;
        for (int target = 0; target < tableau.length; target++) {
            byte targetTop = 0;
            if (pileSize(tableau[target]) > 0) {
                targetTop = tableau[target][pileSize(tableau[target]) - 1];
            } else {
                // only the first empty column counts as a target
                if (firstEmpty <= target && firstEmpty != -1) {
                    continue;
                }
                firstEmpty = target;
            }
            for (int source = 0; source < tableau.length; source++) {
                if (tableau[source][0] != 0 && source != target) {
                    int sourceCount;
                    for (int position = sourceCount = pileSize(tableau[source]); position > 0; position--) {
                        byte card = tableau[source][position - 1];
                        if (position != sourceCount && !isInSequence(tableau[source][position], tableau[source][position - 1], true)) {
                            break;
                        }
                        moveIndex++;
                        if (moveIndex > hintCounter) {
                            if (targetTop == 0 && position - 1 > 0) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = source;
                                hintSourceIndex = position - 1;
                                hintTargetPile = target;
                                hintTargetIndex = 0;
                                hintCounter = moveIndex;
                                return true;
                            }
                            if (targetTop != 0 && isFaceUp(targetTop) && isInSequence(card, targetTop, false)) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = target;
                                hintSourceIndex = pileSize(tableau[target]) - 1;
                                hintTargetPile = source;
                                hintTargetIndex = position - 1;
                                hintCounter = moveIndex;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        if (hintCounter > 0) {
            hintCounter = 0;
            return findNextSequenceHint();
        }
        return false;
    }

    // Hint search for the game with a reserve pile; with foundationOnly set
    // only moves onto the foundations are offered.
    private static boolean findNextReserveHint(boolean foundationOnly) {
        hintSourceType = -1;
        hintTargetType = -1;
        int reserveCount = pileSize(reserveCards);
        int reserveRank = 0;
        int moveIndex = 1;
        if (reserveCount > 0) {
            reserveRank = (reserveCards[reserveCount - 1] & 0x7f) >> 3;
            if (1 > hintCounter) {
                int suit = (reserveCards[reserveCount - 1] & 6) >> 1;
                int foundationCount;
                if ((foundationCount = pileSize(foundations[suit])) > 0 && reserveRank - ((foundations[suit][foundationCount - 1] & 0x7f) >> 3) == 1) {
                    hintSourceType = 4;
                    hintTargetType = 1;
                    hintTargetPile = suit;
                    hintCounter = 1;
                    return true;
                }
            }
        }
        moveIndex++;
        if (stockCount > 0 && 2 > hintCounter) {
            byte card = stockPile[stockCount - 1];
            int rank = (card & 0x7f) >> 3;
            int suit = (card & 6) >> 1;
            if (rank == foundationBaseRank && foundations[suit][0] == 0) {
                hintSourceType = 3;
                hintTargetType = 1;
                hintTargetPile = suit;
                hintCounter = 2;
                return true;
            }
            if (foundations[suit][0] != 0) {
                byte foundationTop = foundations[suit][pileSize(foundations[suit]) - 1];
                int foundationRank = (foundationTop & 0x7f) >> 3;
                if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                    hintSourceType = 3;
                    hintTargetType = 1;
                    hintTargetPile = suit;
                    hintCounter = 2;
                    return true;
                }
            }
            if (!foundationOnly) {
                for (int column = 0; column < tableau.length; column++) {
                    moveIndex++;
                    if (moveIndex > hintCounter && tableau[column][0] != 0) {
                        byte columnTop = tableau[column][pileSize(tableau[column]) - 1];
                        int columnRank;
                        if (abs((columnRank = (columnTop & 0x7f) >> 3) - rank) == 1 || columnRank == 12 && rank == 0 || columnRank == 0 && rank == 12) {
                            hintSourceType = 3;
                            hintTargetType = 0;
                            hintTargetPile = column;
                            hintTargetIndex = pileSize(tableau[column]) - 1;
                            hintCounter = moveIndex;
                            return true;
                        }
                    }
                }
            }
        }
        for (int column = 0; column < tableau.length; column++) {
            if (tableau[column][0] != 0) {
                int columnCount = pileSize(tableau[column]);
                byte columnTop = tableau[column][columnCount - 1];
                int rank = (columnTop & 0x7f) >> 3;
                moveIndex++;
                if (moveIndex > hintCounter) {
                    if (!foundationOnly && reserveCount > 0 && (abs(reserveRank - rank) == 1 || reserveRank == 12 && rank == 0 || reserveRank == 0 && rank == 12)) {
                        hintSourceType = 0;
                        hintSourcePile = column;
                        hintSourceIndex = columnCount - 1;
                        hintTargetType = 4;
                        hintCounter = moveIndex;
                        return true;
                    }
                    int suit = (columnTop & 6) >> 1;
                    if (pileSize(foundations[suit]) > 0) {
                        byte foundationTop = foundations[suit][pileSize(foundations[suit]) - 1];
                        int foundationRank = (foundationTop & 0x7f) >> 3;
                        if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                            hintSourceType = 0;
                            hintSourcePile = column;
                            hintSourceIndex = pileSize(tableau[column]) - 1;
                            hintTargetType = 1;
                            hintTargetPile = suit;
                            hintCounter = moveIndex;
                            return true;
                        }
                    } else if (rank == foundationBaseRank) {
                        hintSourceType = 0;
                        hintSourcePile = column;
                        hintSourceIndex = pileSize(tableau[column]) - 1;
                        hintTargetType = 1;
                        hintTargetPile = suit;
                        hintCounter = moveIndex;
                        return true;
                    }
                }
            }
        }
        if (!foundationOnly) {
            for (int column = 0; column < tableau.length; column++) {
                if (tableau[column][0] != 0) {
                    int columnCount = pileSize(tableau[column]);
                    byte columnTop = tableau[column][columnCount - 1];
                    int rank = (columnTop & 0x7f) >> 3;
                    for (int other = column + 1; other < tableau.length; other++) {
                        if (tableau[other][0] != 0) {
                            int otherCount = pileSize(tableau[other]);
                            byte otherTop = tableau[other][otherCount - 1];
                            int otherRank = (otherTop & 0x7f) >> 3;
                            moveIndex++;
                            if (moveIndex > hintCounter && (abs(rank - otherRank) == 1 || rank == 12 && otherRank == 0 || rank == 0 && otherRank == 12)) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = column;
                                hintSourceIndex = columnCount - 1;
                                hintTargetPile = other;
                                hintTargetIndex = otherCount - 1;
                                hintCounter = moveIndex;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        if (hintCounter > 0) {
            hintCounter = 0;
            return findNextReserveHint(foundationOnly);
        }
        return false;
    }

    private static void updateRepaintArea() {
        int cursorLeft = cursor.x - 30;
        int cursorTop = cursor.y - 30;
        if (cursorLeft < cursorTargetX) {
            repaintX = cursorLeft;
            repaintWidth = cursorTargetX;
        } else {
            repaintX = cursorTargetX;
            repaintWidth = cursorLeft;
        }
        if (cursorTop < cursorTargetY) {
            repaintY = cursorTop;
            repaintHeight = cursorTargetY;
        } else {
            repaintY = cursorTargetY;
            repaintHeight = cursorTop;
        }
        repaintWidth -= repaintX;
        repaintHeight -= repaintY;
        repaintWidth += 60;
        repaintHeight += 120;
    }

    // Moves the cursor halfway first, then onto its target
    private static void stepCursor() {
        if (!cursorHalfway && !instantCursor) {
            cursor.moveTo(cursor.x + cursorTargetX >> 1, cursor.y + cursorTargetY >> 1);
            cursorHalfway = true;
        } else {
            cursor.moveTo(cursorTargetX, cursorTargetY);
        }
        updateRepaintArea();
        if (cursor.x == cursorTargetX && cursor.y == cursorTargetY) {
            nextState = 200;
            cursorHalfway = false;
        }
    }

    private static void dealKlondike() {
        gameType = 20;
        resetGame();
        gameFinished = false;
        foundations = new byte[4][13];
        moveBuffer = new byte[14];
        selectedColumn = 0;
        selectedRow = 0;
        tableau = new byte[7][18];
        tableauMarks = new byte[7][18];
        deckSize = 52;
        buildDeck(13, 4);
        shuffleDeck();
        int dealt = 0;
        for (int column = 6; column >= 0; column--) {
            for (int row = 0; row <= column; row++) {
                tableau[column][row] = deck[dealt++];
                tableauMarks[column][row] = 0;
                if (row == column) {
                    tableau[column][row] = setFaceUp(tableau[column][row], true);
                }
            }
        }
        stockSize = deckSize - dealt;
        stockPile = new byte[stockSize];
        setLayout(21, 72, 40, 10, 7);
        updateCursorTarget();
        cursor.moveTo(cursorTargetX, cursorTargetY);
    }

    private static boolean tryPendingDrop() {
        if (dropPending && dropDelay == 0) {
            dropOnFoundation();
            return true;
        }
        return false;
    }

    // Puts the selected card onto its suit's foundation if the rules allow it
    private static void dropOnFoundation() {
        int accepted = 0;
        byte card = -1;
        byte foundationTop = -1;
        switch (selectedSource) {
            case 0:
            case 5:
                card = tableau[selectedColumn][selectedRow];
                break;
            case 3:
                card = stockPile[stockCount - 1];
                break;
            case 4:
                card = reserveCards[reserveIndex];
                break;
            default:
                break;
        }
        int suit = (card & 6) >> 1;
        if (pileSize(foundations[suit]) > 0) {
            foundationTop = foundations[suit][pileSize(foundations[suit]) - 1];
        }
        if (card != -1) {
            switch (gameType) {
                case 20:
                case 24:
                case 27:
                case 29:
                    acceptsCard: {
                        if (foundationTop == -1 && (card & 0x7f) >> 3 == 12) {
                            break acceptsCard;
                        }
                        if ((foundationTop & 0x7f) >> 3 == 12 && (card & 0x7f) >> 3 == 0) {
                            break acceptsCard;
                        }
                        if (((card & 0x7f) >> 3) - ((foundationTop & 0x7f) >> 3) != 1) {
                            break;
                        }
                    }
                    accepted = 1;
                    break;
                case 28:
                    acceptsCard: {
                        if (foundations[suit][0] == 0 && (card & 0x7f) >> 3 == foundationBaseRank) {
                            break acceptsCard;
                        }
                        if (isCard(foundations[suit][0]) && (foundations[suit][pileSize(foundations[suit]) - 1] & 0x7f) >> 3 == 12
                                && (card & 0x7f) >> 3 == 0) {
                            break acceptsCard;
                        }
                        if (!isCard(foundations[suit][0]) || foundations[suit][pileSize(foundations[suit]) - 1] == 0) {
                            break;
                        }
                        if (((card & 0x7f) >> 3) - ((foundations[suit][pileSize(foundations[suit]) - 1] & 0x7f) >> 3) != 1) {
                            break;
                        }
                    }
                    accepted = 1;
                    break;
                default:
                    break;
            }
        }
        if (accepted != 0) {
            dropPending = false;
            startMove(5);
            nextState = 206;
            return;
        }
        playSound(2);
    }
}
