import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

	public static int screenState;
	public static int frameCount;
	static boolean running;
	static boolean paused;
	static int tick;
	public static byte[] numbers;
	public static int level;
	public static byte[] buffer;
	static boolean active;
	static int delay;
	public static int speed;
	public static int offsetX;
	public static int offsetY;
	public static int areaWidth;
	public static int areaHeight;
	public static int areaLeft;
	public static int areaTop;
	public static boolean gameOver;
	public static int flags;
	public static boolean won;
	static boolean loaded;
	static final short[] LOOKUP_TABLE;
	public static int animFrame;
	public static int animStep;
	public static int animCount;
	public static int comboLevel;
	public static boolean[] unlocked;
	static int roundTimer;
	static int waitCounter;
	public static Sprite[] sprites;
	static int lastKey;
	static int keyState;
	static long lastTime;
	public static byte[] deck;
	public static int deckSize;
	public static int cardCount;
	public static int score;
	public static boolean soundOn;
	public static boolean vibrateOn;
	public static int screenId;
	public static int roundState;
	static byte[][] tableau;
	static int cellX;
	static int cursorCol;
	static int cursorRow;
	static int wasteCount;
	static int pickedCol;
	static int pickedRow;
	static int blockSize;
	public static Cursor cur;
	public static boolean actionReady;
	public static int cursorScrX;
	public static int cursorScrY;
	public static int moveCount;
	public static int actionType;
	public static byte cursorByte;
	public static boolean gameOver3;
	public static boolean gameWon;
	public static int hintFromCol;
	public static int hintType;
	public static int dragSrcCol;
	public static int bottomBound;
	public static int ballX;
	public static int selectedIndex;
	public static boolean dragging2;
	public static int bestRun;
	public static boolean dirty;
	static int drawColumn;
	static int brickGap;
	public static int state;
	public static byte[] stockPile;
	public static int wasteSize;
	public static byte[][] foundations;
	public static int heldCount;
	public static byte[] heldCards;
	public static int selectMode;
	public static boolean replaying;
	public static int autoIdx;
	public static int[] actionQueue;
	public static int hintIndex;
	public static boolean animating;
	public static byte[][] faceDown;
	static int timer;
	static int timerStep;
	public static boolean ready;
	public static boolean painted;


	private static void handleInput2(){
		if(keyHit(19)){
			openScreen(105, false, true);
			return;
		}
		switch(state) {
			case 200:
				if(replaying){
					state = 214;
					return;
				}
				if(keyTapped(5)){
					if(selectMode == 0 && tableau[cursorCol][cursorRow]!=0 && isAdjacentSuit(cellX)) {
						state = 206;
						setActionType(5);
					}
				} else if(keyTapped(4)) {
					if(selectMode == 0) {
						switch(cursorCol) {
							case 2:
								cursorCol = 4;
								break;
							case 6:
							case 13:
							case 20:
								cursorCol -= 6;
								break;
							case 8:
								cursorCol = 12;
								break;
							default:
								cursorCol++;
								break;
						}
						if(tableau[cursorCol][0]!=0)
							playSound(1, false);
						state = 204;
					}
				} else if(keyTapped(3)) {
					if(selectMode == 0) {
						switch(cursorCol) {
							case 0:
							case 7:
							case 14:
								cursorCol += 6;
								break;
							case 4:
								cursorCol = 2;
								break;
							case 12:
								cursorCol = 8;
								break;
							default:
								cursorCol--;
								break;
						}
						if(tableau[cursorCol][0]!=0)
							playSound(1, false);
						state = 204;
					}
				} else if(keyTapped(1)) {
					if(selectMode == 0) {
						switch(cursorCol) {
							case 16:
							case 17:
								cursorCol = 8;
								break;
							case 18:
								cursorCol = 12;
								break;
							default:
								if(cursorCol>6)
									cursorCol-=7;
								else
									cursorCol+=14;
								break;
						}
						if(tableau[cursorCol][0]!=0)
							playSound(1, false);
						state = 204;
					}
				} else if(keyTapped(2)){
					if(selectMode == 0) {
						switch(cursorCol) {
							case 2:
								cursorCol = 8;
								break;
							case 4:
								cursorCol = 12;
								break;
							default:
								if(cursorCol<14)
									cursorCol+=7;
								else
									cursorCol -= 14;
								break;
						}
						if(tableau[cursorCol][0]!=0)
							playSound(1, false);
						state = 204;
					}
				} else if(keyHit(7)){
					cursorCol = -1;
					playSound(3, false);
					state = 204;
				} else if(keyHit(9)){
					cursorCol = 7;
					playSound(2, false);
					state = 204;
				} else if(keyHit(13)){
					cursorCol = 13;
					playSound(3, false);
					state = 204;
				} else if(keyHit(15)){
					cursorCol = 21;
					playSound(2, false);
					state = 204;
				} else if(!keyHit(18)){
					if(keyHit(17)){
						undo();
					} else if(keyHit(6) && !replaying) {
						if(heldCount!=0) {
							selectOption(2);
							return;
						}
						if(!ready) {
							autoIdx = 0;
							dealCards();
							if(!replaying)
								selectOption(2);
						}
						return;
					}
				}
				if(keyHit(16)){
					// show a hint if a legal move exists
					if(findLegalMove()){
						dragging2=true;
						dirty=true;
						roundState=1;
						scheduleEvent(1000L);
						clearKeys();
						playTrack(24);
					} else {
						selectOption(2);
					}
				}
				if(dragging2&&(isAnimating()||firstPressedKey()>-1)){
					dragging2=false;
					dirty=true;
					roundState=1;
				}
			break;

			case 204:
				switch(selectMode) {
					case 0:
						updateCursorPosition();
					break;
					default:
					break;
				}
				state = 205;
			break;

			case 205:
				animateToCenter();
			break;

			case 206:
				if(actionReady) {
					dirty = true;
					pushUndo(8, false);
					handleAction(5, tableau[cursorCol][cursorRow], -1);

					cellX = tableau[cursorCol][cursorRow];
					tableau[cursorCol][cursorRow] = 0;
					moveCount++;

					if(tableau[cursorCol][0]!=0)
						playSound(1, false);
					else
						playSound(3, false);

					if(moveCount>=51)
						gameWon=true;
					else
						if(!findLegalMove())
							gameOver3=true;
					setActionType(-1);
					state = 204;
				}
			break;

			case 214:
				// replay the queued actions one step per call
				if(hintIndex>=actionQueue.length){
					hintIndex=0;
					replaying=false;
					if(!isOddByte(tableau[cursorCol][cursorRow]))
						playSound(3, false);
					state=204;
					return;
				}
				dirty=true;
				switch(actionQueue[hintIndex]){
					case 2:
						cursorCol=actionQueue[++hintIndex];
						cursorRow=actionQueue[++hintIndex];
						selectMode=0;
						state = 204;
					break;
					case 7:
						pushUndo(8, false);
						setActionType(5);
						state = 206;
					break;
					default:
					break;
				}
				hintIndex++;
			break;

			default:
			break;
		}
		requestRedraw();
	}

	private static void paintBoard4(Graphics g){
		paintBackgroundImage(g);
		painted=true;

		if(!dirty)
			return;

		drawCard(g, (byte)cellX, 150, 113, false, true);

		if(state==221)
			return;

		int posX=18;
		int posY=27;
		// draw the tableau piles, seven per row
		for(int i=0;i<tableau.length;i++){
			drawColumn=i;
			if(i==7||i==14 ){
				posX=18;
				posY+=60;
			}
			int ft=-1;
			if(dragging2&&dragSrcCol==i)
				ft=bottomBound;
			drawHand(g, tableau[i], posX, posY, 10, 3, 0, ft);
			posX+=41;
		}
		dirty=false;
	}

	private static void updateCursorPosition() {
		cursorScrY = 27;
		int cnt2 = countStacked(tableau[cursorCol]);

		if(cnt2>1)
			cursorScrY += (cnt2-1) * 10;

		if(cursorCol<7){
			cursorScrX = 18 + cursorCol*41;
		} else if(cursorCol<14){
			cursorScrX = 18 + (cursorCol-7)*41;
			cursorScrY += 60;
		} else {
			cursorScrX = 18 + (cursorCol-14)*41;
			cursorScrY += 120;
		}
	}

	/**
	 * Finds the next pile whose top card is one rank away from the current card
	 * (king and ace wrap); repeated calls cycle through the matches.
	 */
	private static boolean findLegalMove(){
		hintFromCol=-1;
		hintType=-1;
		int limit=0;
		int rank = (cellX & 0x7f) >> 3;
		for(int col=0;col<tableau.length;col++) {
			limit++;
			if(tableau[col][0]!=0 && limit>bestRun) {
				int cTotal = countStacked(tableau[col]);
				int ft = (tableau[col][cTotal-1] & 0x7f) >> 3;
				if(absValue(rank-ft)==1||rank==12&&ft==0||rank==0&&ft==12 ) {
					hintFromCol=0;
					dragSrcCol = col;
					bottomBound = cTotal - 1;
					bestRun=limit;
					return true;
				}
			}
		}
		if(bestRun>0) {
			bestRun=0;
			return findLegalMove();
		}
		return false;
	}

	private static void initLevelOne() {
		screenId=22;
		resetRound();

		blockSize=0;

		heldCards=new byte[1];
		stockPile =new byte[1];

		cursorCol=0;
		cursorRow=0;
		tableau =new byte[15][1];
		deckSize =52;
		faceDown=new byte[15][1];

		fillPixelBuffer(13,4);

		setHighBitAll(true);
		shuffleBuffer();
		// deal one card to each tableau pile
		int linked=0;
		for(int i=0;i<tableau.length;i++){
			tableau[i][0]=deck[linked++];
			faceDown[i][0]=0;
		}
		deckSize =17;
		wasteCount =3;

		cursorCol=0;
		cursorRow=0;
		cursorScrX = 66;
		cursorScrY = 45;

		refreshLayout();
		cur.moveTo(cursorScrX, cursorScrY);
	}


	private static void handleKeys(){
		if(keyHit(19)){
			openScreen(105, false, true);
			return;
		}

		switch(state) {
			case 200:
				if(replaying){
					state = 214;
					return;
				}
				if(keyHit(5)){
					if(heldCards[0]!=0) {
						// drop the held card on an empty pile
						if(selectMode==0 && tableau[cursorCol][0]==0) {
							state = 206;
							setActionType(4);
						} else {
							selectOption(2);
						}
					} else	if(selectMode==0) {
						if(tableau[cursorCol][0]!=0) {
							state=206;
							setActionType(5);
						}
					} else if(selectMode==2) {
						cursorByte=deck[deckSize+1-wasteCount];
						setActionType(1);
						state=206;
						wasteCount --;
					}
				} else if(keyTapped(4)) {
					if(selectMode==0)
					{
						if(cursorCol==4)
							cursorCol=-1;
						else if(cursorCol==9)
							cursorCol=4;
						else if(cursorCol==14)
							cursorCol=9;
						playSound(3, true);
					}
				} else if(keyTapped(3)) {
					if(selectMode==0)
					{
						if(cursorCol==0)
							cursorCol=5;
						else if(cursorCol==5)
							cursorCol=10;
						else if(cursorCol==10)
							cursorCol=15;
						playSound(2, true);
					}
				} else if(keyTapped(1)) {
					if(selectMode==0) {
						if(cursorCol>=5)
							cursorCol-=5;
						else if(heldCount<=0&&moveCount+wasteCount>3&&wasteCount!=0) {
							if(moveCount>0&&stockPile[0]!=0)
								selectMode=3;
							else if(moveCount>0&&wasteCount>0)
								selectMode=2;
						} else
							cursorCol+=10;
					} else if(selectMode==2||selectMode==3) {
						selectMode=0;
						cursorCol=12;
					}
					state = 204;
				} else if(keyTapped(2)){
					if(selectMode==0) {
						if(cursorCol<10)
							cursorCol+=5;
						else if(heldCount<=0&&moveCount+wasteCount>3&&wasteCount!=0) {
							if(moveCount>0&&stockPile[0]!=0)
								selectMode=3;
							else if(moveCount>0&&wasteCount>0)
								selectMode=2;
						} else
							cursorCol-=10;
					} else
						if(selectMode==2||selectMode==3){
							selectMode=0;
							cursorCol=2;
					}
					state = 204;
				} else if(keyHit(7)){
					if(selectMode==0) {
						switch (cursorCol) {
							case 0:
							case 1:
							case 2:
								cursorCol+=12;
								break;
							case 3:
								cursorCol=9;
								break;
							case 4:
							case 10:
								break;
							case 5:
								cursorCol=11;
								break;
							default:
								cursorCol-=6;
								break;
						}
						state = 204;
					}
				} else if(keyHit(9)){
					if(selectMode==0) {
						switch(cursorCol) {
							case 0:
							case 14:
								break;
							case 1:
								cursorCol=5;
								break;
							case 2:
							case 3:
							case 4:
								cursorCol+=8;
								break;
							case 9:
								cursorCol=13;
								break;
							default:
								cursorCol-=4;
								break;
						}
						state = 204;
					}
				} else if(keyHit(13)) {
					if(selectMode==0) {
						switch(cursorCol) {
							case 0:
							case 14:
								break;
							case 5:
								cursorCol=1;
								break;
							case 10:
							case 11:
							case 12:
								cursorCol-=8;
								break;
							case 13:
								cursorCol=9;
								break;
							default:
								cursorCol+=4;
								break;
						}
						state = 204;
					}
				} else if(keyHit(15)) {
					if(selectMode==0) {
						switch(cursorCol){
							case 4:
							case 10:
								break;
							case 9:
								cursorCol=3;
								break;
							case 11:
								cursorCol=5;
								break;
							case 12:
							case 13:
							case 14:
								cursorCol-=12;
								break;
							default:
								cursorCol+=6;
								break;
						}
						state = 204;
					}
				} else if(!keyHit(18)){
					if(keyHit(17)){
						undo();
					} else {
						if(keyHit(6) && !replaying) {
							selectOption(2);
							return;
						}
						if(keyHit(16)){
							// show a hint if a legal move exists
							if(heldCount==0&&findAnyMove()) {
								pickedCol=-1;
								dragging2=true;
								dirty=true;
								roundState=1;
								scheduleEvent(1000L);
								clearKeys();
								playTrack(24);
							} else {
								selectOption(2);
							}
						}
					}
				}
				if(dragging2&&(isAnimating()||firstPressedKey()>-1)){
					dragging2=false;
					dirty=true;
					roundState=1;
				}
			break;
			case 203:        // moving the card to the selected column
				if(canMoveBetween(cursorCol, pickedCol)){
					dirty=true;
					pushUndo(9, false);
					handleAction(5,tableau[cursorCol][0], -1);
					tableau[cursorCol][0]=tableau[pickedCol][pickedRow];
					tableau[pickedCol][pickedRow]=0;
					if(!won) {
						int mask=~computeTypeMask();
						won = (mask & flags & 1)!=0
								|| (mask & flags & 2)!=0
								|| (mask & flags & 4)!=0
								|| (mask & flags & 8)!=0;
					}
					for(int j=0;j<3&&!loaded;j++) {
						for(int i=0;i<5&&!isOddByte(tableau[5*j+i][0]);i++) {
							if(i==4)
								loaded=true;
						}
					}
					selectOption(1);
					int betAnsi=0;
					if(cursorCol>9)
						betAnsi=2;
					else if(cursorCol>4)
						betAnsi=1;
					addTouchPoint(0, 66+40*(cursorCol-5*betAnsi)+10, 45+35*(betAnsi+1)-34);
					moveCount++;
					if(wasteCount ==0&&wasteSize==0) {
						if(moveCount>=17)
							gameWon=true;
						else
							if(!findAnyMove())
								gameOver3 =true;
					}
					playTrack(16);
				} else {
					selectOption(2);
				}
				pickedCol=-1;
				pickedRow = -1;
				state = 204;
			break;
			case 204:
				switch(selectMode) {
					case 0:
						updateCursorPixel();
					break;
					case 2:
						cursorScrX = 160;
						cursorScrY = 162;
					break;
					case 3:
						cursorScrX = 213;
						cursorScrY = 150;
					break;
					default:
					break;
				}
				state=205;
			break;
			case 205:
				animateToCenter();
				if(selectMode==3&&!animating) {
					takeCard();
					setActionType(3);
				}
			break;
			case 206:
				if(actionType==5) {
					// first press picks a column, pressing it again drops the pick
					dirty=true;
					if(pickedCol==-1) {
						state=200;
						pickedCol=cursorCol;
						pickedRow=0;
					} else if(pickedCol==cursorCol) {
						pickedCol=-1;
						state=200;
					} else {
						state=203;
					}
				} else if(actionReady) {
					dirty=true;
					switch(actionType) {
						case 1:
							handleAction(6,-1, -1);
							pushUndo(1, false);
							stockPile[0]=cursorByte;
							wasteSize = 1;
							selectMode=3;
							state = 204;
						return;
						case 4:
							pushUndo(10, false);
							if(selectMode==0) {
								tableau[cursorCol][0]=heldCards[0];
								heldCards[0]=0;
								heldCount=0;
								if(wasteCount ==0&&wasteSize==0&&!findAnyMove())
									gameOver3 =true;
							}
						break;
						default:
						break;
					}
					state = 200;
					setActionType(-1);
				}
			break;
			default:
			break;
		}
		requestRedraw();
	}

	private static void paintTiles(Graphics g){
		paintBackgroundImage(g);
		painted=true;

		if(!dirty)
			return;

		drawColumn=-1;
		brickGap=0;
		if(wasteCount>0)
			drawSlot(g, 160, 162, 0);
		if(stockPile[0]!=0)
			drawCard(g, stockPile[0], 213, 150, false, true);

		if(state==221)
			return;

		int posX=66;
		int posY=45;
		// draw the tableau piles, five per row
		for(int i=0;i<tableau.length;i++){
			drawColumn=i;
			if(i==5||i==10 ){
				posX=66;
				posY+=35;
			}
			boolean selected=false;
			if(dragging2&&(dragSrcCol==i||ballX==i)||pickedCol==i)
				selected=true;
			if(tableau[i][0]!=0)
				drawCard(g, tableau[i][0], posX, posY, selected, true);
			else
				sprites[18].draw(g, 5, posX, posY, 0);
			posX+=40;
		}
		dirty=false;
	}

	private static void updateCursorPixel() {
		if(cursorCol<5) {
			cursorScrX = 66 + cursorCol * 40;
			cursorScrY = 45;
		} else
			if(cursorCol<10) {
				cursorScrX = 66 + (cursorCol - 5) * 40;
				cursorScrY = 80;
			} else {
				cursorScrX = 66 + (cursorCol - 10) * 40;
				cursorScrY = 115;
			}
	}


	// two top cards pair up when they share rank or suit
	private static boolean canStackPair(int col1, int col2){
		if(((tableau[col1][0] & 0x7f) >> 3)!=((tableau[col2][0] & 0x7f) >> 3) &&
				((tableau[col1][0] & 6) >> 1)!=((tableau[col2][0] & 6) >> 1) )
			return false;
		return true;
	}

	/**
	 * check if <i>from</i> column can be moved on top of <i>to</i> column.
	 * @param from from column index
	 * @param to to column index
	 * @return boolean true on okay
	 */
	private static boolean canMoveBetween(int from, int to) {
		int col1 = from;
		int col2 = to;
		if(tableau[col1][0] == 0 || tableau[col2][0] == 0) {
			return false;
		}

		if(col1 >= col2) {
			col1 = to;
			col2 = from;
		}

		if(col1 < 5) {
			if(col2 < 5) {
				if(absValue(col1-col2) == 1) {
					if(canStackPair(col1, col2)) {
						return true;
					}
				} else {
					for(int i = col1+1; i < col2; ++i) {
						if(tableau[i][0] != 0) {
							break;
						}
						if(i == col2-1) {
							if(canStackPair(col1, col2)) {
								return true;
							}
						}
					}
				}
			} else if(col2 < 10) {
				if(absValue((col2-5)-col1) <= 1) {
					if(canStackPair(col1, col2)) {
						return true;
					}
				}
			} else if(col2-10 == col1 && tableau[col2-5][0] == 0) {
				if(canStackPair(col1, col2)) {
					return true;
				}
			}
		} else if(col1 < 10) {
			if(col2 < 10) {
				if(absValue(col1-col2) == 1) {
					if(canStackPair(col1, col2)) {
						return true;
					}
				} else {
					for(int i = col1+1; i < col2; ++i) {
						if(tableau[i][0] != 0) {
							break;
						}
						if(i == col2-1) {
							if(canStackPair(col1, col2)) {
								return true;
							}
						}
					}
				}
			} else {
				if(absValue((col2-5)-col1) <= 1) {
					if(canStackPair(col1, col2)) {
						return true;
					}
				}
			}
		} else {
			if(absValue(col1-col2) == 1) {
				if(canStackPair(col1, col2)) {
					return true;
				}
			} else {
				for(int i = col1+1; i < col2; ++i) {
					if(tableau[i][0] != 0) {
						break;
					}
					if(i == col2-1) {
						if(canStackPair(col1, col2)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * check if it is possible to move pair matching tiles; repeated calls cycle through the moves.
	 * @return boolean true if a move was found
	 */
	private static boolean findAnyMove() {
		int limit=1;
		hintFromCol=-1;
		hintType=-1;
		for(int i=0;i<tableau.length-1;i++){
			for(int j=i+1;j<tableau.length;j++){
				limit++;
				if(limit>bestRun && canMoveBetween(i, j)) {
					dragSrcCol = i;
					ballX=j;
					bestRun=limit;
					return true;
				}
			}
		}
		if(bestRun>0) {
			bestRun=0;
			return findAnyMove();
		}
		return false;
	}

	private static void checkWin2() {
		for(int j = 0; j < foundations.length; ++j) {
			if(foundations[j][12]==0) {
				return; // this foundation is not complete yet
			}
		}
		gameWon = true;
	}

	private static void checkStuck() {
		if(!gameWon && wasteCount == 0 && !findMoveAcrossColumns()) {
			// no moves left for this position
			gameOver3 = true;
		}
	}

	private static void initLevelTwo() {
		screenId=30;
		resetRound();
		blockSize=1;
		ready=true;
		foundations= new byte[8][13];
		heldCards=new byte[13];

		cursorCol=0;
		cursorRow=5;
		tableau = new byte[10][104];
		faceDown=new byte[10][104];
		deckSize =104;
		fillPixelBuffer(13,2);
		// copy the first half of the deck into the second half
		for(int i=0;i<(deckSize>>1);i++){
			deck[deckSize-1-i]=deck[i];
		}
		shuffleBuffer();

		// deal cards to the tableau piles
		int linked=0;
		for(int i=0;i<10;i++){
			int st=i<4?6:5;
			for(int j=0;j<st;j++) {
				tableau[i][j]=deck[linked++];
				if(j==st-1)
					tableau[i][j]=withHighBit(tableau[i][j], true);
				faceDown[i][j]=0;
			}
		}
		wasteCount=deckSize-linked;

		setBounds(63, 65, 17, 9, 8);
		refreshLayout();
		cur.moveTo(cursorScrX, cursorScrY);
	}


}
