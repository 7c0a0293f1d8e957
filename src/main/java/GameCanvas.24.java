import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Dialogs, saved configuration, activity and progress data, message and notice screens, and the credits.
public final class GameCanvas extends Canvas implements Runnable {

	public static boolean paused;
	public static int tickCount;
	public static int frameTime;
	static boolean running;
	public static boolean keysLocked;
	public static boolean soundLoaded;
	public static int keyState;
	public static int keyPressed;
	public static int keyReleased;
	public static byte[] packData;
	public static short[] packOffsets;
	static boolean restarting;
	static int loadStep;
	public static int cameraX;
	public static int cameraY;
	public static int repaintCount;
	public static boolean loading;
	static int loadProgress;
	static int loadTotal;
	static final byte[][] levelSequences;
	static final short[] levelScores;
	static final byte[] levelFlags;
	static final byte[][] bonusSequences;
	static final short[] bonusOffsets;
	public static int score;
	public static boolean bonusActive;
	public static int scrollX;
	public static int scrollY;
	public static int viewWidth;
	public static int viewHeight;
	public static int lives;
	public static int bonusCount;
	public static int comboCount;
	public static int timeLeft;
	public static int pendingState;
	public static Graphics backBuffer;
	public static int currentScreen;
	public static int stateFrame;
	public static Sprite[] sprites;
	public static int returnScreen;
	public static int screenId;
	public static int leftSoftKey;
	public static int rightSoftKey;
	public static int currentLevel;
	public static String messageText;
	public static String titleText;
	static boolean unlockPending;
	public static Image backgroundImage;
	public static Graphics bufferGraphics;
	public static boolean bannerShown;
	static int textColor;
	static int shadowColor;
	public static int menuIndex;
	public static Actor activeActor;
	public static boolean resourcesLoaded;
	static int gameType;
	static boolean optionEnabled;
	public static boolean needsRepaint;
	public static int menuCount;
	public static boolean menuChanged;
	static int menuTop;
	static int menuItemHeight;
	static int cursorX;
	static int cursorY;
	static int cursorFrame;
	static int animFrame;
	public static int dropDelay;
	static long lastFrameTime;
	static long frameStartTime;
	static int frameSkip;
	public static byte[] readBuffer;
	public static int readOffset;
	public static byte[][] packEntries;
	public static int packIndex;
	public static int packSize;
	public static byte[] writeBuffer;
	public static int writeOffset;
	public static int writeLength;
	public static boolean packOpen;
	public static boolean soundPlaying;
	public static int soundIndex;
	public static int soundVolume;
	static int progressCounter;
	public static boolean firstRun;
	public static int savedLeftSoftKey;
	public static int savedRightSoftKey;
	public static boolean soundEnabled;
	public static byte[] tutorialFlags;
	public static int optionCount;
	public static int dialogType;
	public static int dialogTextId;
	public static short[] dialogLayout;
	static int dialogTextHeight;
	static int dialogOptionsHeight;
	static boolean dialogFramed;
	static int dialogSelection;
	public static boolean screenRestored;
	public static byte[] configData;
	public static byte[] levelLocks;
	public static byte[] levelCompletion;
	public static byte[] slotStates;
	public static int gold;
	public static int totalTimeSec;
	public static int[][] levelStats;
	public static byte[] recordIndex;
	public static int messageNextScreen;
	public static boolean messageReinit;
	public static boolean messageDirect;
	public static Actor[] effectActors;
	public static boolean effectActive;
	public static long effectEndTime;
	public static int textLineCount;
	public static int visibleLineCount;
	public static int scrollLine;
	public static int introPage;
	public static int noticeTarget;
	public static boolean noticeJump;
	public static boolean noticeReinit;
	public static int noticeTextId;
	static short[] creditLineOffsets;
	static int firstVisibleLine;
	static int creditLineCount;
	static int creditScrollY;
	static int creditVisibleLines;
	static int creditClipX;
	static int creditClipY;
	static int creditClipWidth;
	static int creditClipHeight;
	public static int scrollSpeed;
	static int currentTrack;
	static long trackStartTime;
	static final int[] trackDurations;
	public static boolean resumePending;
	public static boolean restartPending;
	public static int pendingScreen;
	public static int pendingLevel;
	public static boolean allCompleted;
	public static BitmapFont[] fonts;
	static int textAreaX;
	static int textAreaY;
	static int textAreaWidth;
	static int textAreaHeight;
	static int textFont;
	static boolean itemVisible;
	static int itemAnchor;
	static int itemStringIndex;
	static String[] itemStrings;
	static int itemScroll;
	static int itemVisibleLines;
	static boolean dialogNeedsInit;

	private static void updateMenu() {
		if(dialogNeedsInit) {
			switch(dialogType) {
			case 0:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 14:
			case 17:
			case 18:
				dialogSelection = 1;
				break;
			default:
				dialogSelection = 0;
				break;
			}
			updateButtons();
		}

		backBuffer.drawImage(backgroundImage, 0, 0, 0);
		if(keyHit(1)) {
			++dialogSelection;
			if(dialogSelection >= optionCount) {
				dialogSelection = 0;
			}

			updateButtons();
		} else if(keyHit(2)) {
			--dialogSelection;
			if(dialogSelection < 0) {
				dialogSelection = optionCount - 1;
			}

			updateButtons();
		} else if(keyHit(18) || keyHit(5)) {
			if(dialogSelection == 0) {
				switch(dialogType) {
				case 0:
				case 13:
					resetSession(true);
					showScreen(screenId, false, true);
					break;
				case 1:
					paused = true;
					showScreen(screenId, false, true);
					break;
				case 2:
					showMessage(getString(287), 33, false, false);
					break;
				case 3:
					showScreen(screenId, false, false);
					break;
				case 4:
				case 5:
					showScreen(screenId, false, true);
					break;
				case 6:
					soundEnabled = true;
					if(bannerShown) {
						showMessage(getString(764), 5, false, true);
						break;
					}
					showScreen(5, false, true);
					break;
				case 7:
					resetSession(true);
					restarting = false;
					if(screenId == 33) {
						firstRun = false;
						goToScreen(6);
					} else {
						computeRoundScore();
						int messageId = randomRange(0, 6) + (bonusActive ? 716 : 722);
						openScreen(messageId, 10, false, true);
						if(bonusActive) {
							startEffect(5000);
							playTrack(7);
						} else {
							playTrack(6);
						}
					}

					resetDialog();
					break;
				case 8:
					if(!paused && gameType != 3 && screenId != 33) {
						saveSoundData();
					}
					// falls through
				case 17:
					showScreen(104, false, true);
					break;
				case 9:
					if(!paused && (gameType == 1 || gameType == 0) && screenId != 33) {
						startScene(15);
						break;
					}
					resetDialog();
					goToScreen(3);
					break;
				case 10:
					firstRun = false;
					dropDelay = 200;
					resetDialog();
					goToScreen(6);
					break;
				case 11:
					if(gameType == 3) {
						resetDialog();
						goToScreen(1);
						paused = false;
						break;
					}
					paused = false;
					progressCounter = 0;
					dropDelay = 221;
					tutorialFlags[screenId - 20] = 1;
					saveTutorialData();
					showScreen(screenId, false, true);
					break;
				case 12:
					resetSession(true);
					resetDialog();
					goToScreen(1);
					break;
				case 14:
					resetAll();
					showMessage(getString(586), 110, false, true);
					break;
				case 15:
					saveSoundData();
					resetDialog();
					goToScreen(3);
					break;
				case 16:
					resumePending = true;
					currentLevel = pendingLevel;
					goToScreen(pendingScreen);
					break;
				case 18:
					computeRoundScore();
					resetDialog();
					goToScreen(7);
					break;
				default:
					break;
				}
			} else if(dialogSelection == 1) {
				switch(dialogType) {
				case 0:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 14:
				case 17:
				case 18:
					showScreen(returnScreen, false, false);
					screenRestored = true;
					setSoftKeys(savedLeftSoftKey, savedRightSoftKey);
					break;
				case 1:
					tutorialFlags[screenId - 20] = 1;
					saveTutorialData();
					paused = false;
					showScreen(screenId, false, true);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 13:
					resetSession(true);
					resetDialog();
					if(gameType == 1) {
						goToScreen(6);
						break;
					}
					goToScreen(1);
					break;
				case 6:
					soundEnabled = false;
					if(bannerShown) {
						showMessage(getString(764), 5, false, true);
						break;
					}
					showScreen(5, false, true);
					break;
				case 15:
					resetSession(true);
					if(gameType == 1 && screenId != 33) {
						computeRoundScore();
						showScreen(10, false, true);
					} else {
						goToScreen(3);
					}

					resetDialog();
					break;
				case 16:
					if(gameType == 1 && pendingScreen != 33) {
						loadSoundData();
						restartPending = true;
						createWidget(19);
						createWidget(14);
						computeRoundScore();
						resetDialog();
						showScreen(10, false, true);
						return;
					}

					resetSession(true);
					showScreen(returnScreen, false, false);
					screenRestored = true;
					setSoftKeys(savedLeftSoftKey, savedRightSoftKey);
					break;
				default:
					break;
				}
			}

			if(dialogType != 6) {
				playTrack(34);
			}

			dialogLayout = null;
		}

		int boxY = 120 - (dialogTextHeight + dialogOptionsHeight >> 1);
		fillColorRect(backBuffer, -1073741824, 0, boxY, 320, dialogTextHeight + dialogOptionsHeight + 5);
		drawCommands(backBuffer, 10, 160, boxY + dialogTextHeight + 5);
		sprites[22].setFrame(1);
		short[] lineBreaks = sprites[22].measureText(getString(dialogTextId), 168);
		sprites[22].drawText(backBuffer, getString(dialogTextId), lineBreaks, 160, boxY + 5, 0, -1, 17);
		if(dialogFramed) {
			sprites[33].drawFrame(backBuffer, 0, 0, boxY, 0);
			sprites[33].drawFrame(backBuffer, 0, 0, boxY + dialogTextHeight + dialogOptionsHeight + 5, 0);
		}

		drawSoftKeys(backBuffer);
	}

	private static boolean isLocked(int level) {
		return levelLocks[level] == 0;
	}

	private static void unlockItem(int level) {
		levelLocks[level] = (byte)(levelLocks[level] | 7);

		for(int part = 0; part < 3; ++part) {
			markSlot(level, part);
		}

		writeSaveData();
		unlockPending = true;
	}

	private static boolean isFlagUnset(int level, int bit) {
		return ((levelLocks[level] >> bit & 1) == 1) ? false : true;
	}

	private static boolean isFlagSet(int bit, int level) {
		return ((levelCompletion[level] >> bit & 1) == 1);
	}

	private static void saveEntry(int part) {
		configData[0] = (byte)currentLevel;
		configData[1] = (byte)part;
		saveConfig();
		if(part != 3 && part != 5) {
			markSlot(currentLevel, part);
		}

		writeSaveData();
	}

	private static void setBit(int bit) {
		if(isFlagSet(bit, currentLevel)) {
			return;
		}

		levelCompletion[currentLevel] = (byte)(levelCompletion[currentLevel] | (1 << bit));
		if(bit > 2 && bit < 8) {
			if(isFlagUnset(currentLevel, bit + 1)) {
				saveEntry(bit + 1);
			}
		} else if(isFlagSet(0, currentLevel) && isFlagSet(1, currentLevel) && isFlagSet(2, currentLevel)) {
			if(isFlagUnset(currentLevel, 3)) {
				saveEntry(3);
			}

			if(currentLevel < 5 && isLocked(currentLevel + 1)) {
				unlockItem(currentLevel + 1);
			}
		}

		allCompleted = true;

		for(int level = 0; level < 6 && allCompleted; ++level) {
			for(int flag = 0; flag < 8; ++flag) {
				if(!isFlagSet(flag, level)) {
					allCompleted = false;
					break;
				}
			}
		}

		writeSaveData();
	}

	private static void initConfig() {
		configData = new byte[10];

		for(int i = 0; i < 4; ++i) {
			configData[i] = -1;
		}

		configData[5] = 0;
		configData[6] = 1;
		configData[7] = 1;
		configData[9] = 1;
		configData[8] = 0;
		optionEnabled = false;
	}

	private static void loadConfig() {
		initConfig();
		byte[] data;
		if((data = readRecordStore("cfg")) != null) {
			configData = data;
		}

		if(configData[8] != 0) {
			optionEnabled = true;
		} else {
			optionEnabled = false;
		}
	}

	private static void saveConfig() {
		if(optionEnabled) {
			configData[8] = 1;
		} else {
			configData[8] = 0;
		}

		writeRecordStore("cfg", configData, 0, configData.length);
	}

	private static void initActivity() {
		levelStats = new int[14][3];
		gold = 2000;
		totalTimeSec = 0;
	}

	private static void loadActivity() {
		initActivity();
		byte[] data;
		if((data = readRecordStore("act")) != null) {
			setReadSource(data, 0);
			gold = readInt();
			totalTimeSec = readInt();

			for(int row = 0; row < 14; ++row) {
				for(int col = 0; col < 3; ++col) {
					levelStats[row][col] = readInt();
				}
			}
		}
	}

	private static void saveActivity() {
		byte[] data;
		setWriteTarget(data = new byte[176], 0);
		writeInt(gold);
		writeInt(totalTimeSec);

		for(int row = 0; row < 14; ++row) {
			for(int col = 0; col < 3; ++col) {
				writeInt(levelStats[row][col]);
			}
		}

		writeRecordStore("act", data, 0, data.length);
	}

	private static void initSaveData() {
		levelLocks = new byte[6];
		levelLocks[0] = 7;
		slotStates = new byte[72];

		for(byte part = 0; part < 3; ++part) {
			markSlot(0, part);
		}

		recordIndex = new byte[1];
		recordIndex[0] = -1;
		levelCompletion = new byte[6];
	}

	private static void loadSaveData() {
		levelLocks = readRecordStore("glk");
		levelCompletion = readRecordStore("gcm");
		slotStates = readRecordStore("rdn");
		recordIndex = readRecordStore("rdi");
		if(levelLocks == null || levelCompletion == null || slotStates == null || recordIndex == null) {
			initSaveData();
		}
	}

	private static void writeSaveData() {
		writeRecordStore("glk", levelLocks, 0, levelLocks.length);
		writeRecordStore("gcm", levelCompletion, 0, levelCompletion.length);
		writeRecordStore("rdn", slotStates, 0, slotStates.length);
		writeRecordStore("rdi", recordIndex, 0, recordIndex.length);
	}

	private static void markSlot(int level, int part) {
		int index;
		if((index = slotIndex(level, part)) < slotStates.length - 1) {
			slotStates[index] = 1;
			slotStates[index + 1] = 1;
		}
	}

	private static void setSlotDone(int index) {
		slotStates[index] = 2;
	}

	private static int countSlots(int state) {
		if(slotStates == null) {
			return 0;
		} else {
			int count = 0;

			for(int i = 0; i < slotStates.length; ++i) {
				if(slotStates[i] == state) {
					++count;
				}
			}

			return count;
		}
	}

	private static int findSlot(int nth) {
		int fallback = 0;
		int seen = 0;

		for(int i = 0; i < slotStates.length; ++i) {
			if(slotStates[i] == 1) {
				if(seen == nth) {
					return i;
				}

				++seen;
			}
		}

		return fallback;
	}

	// Parts 3 and 5 have no slot of their own, so later parts are shifted down; each slot takes two bytes.
	private static int slotIndex(int level, int part) {
		int index;
		if(part >= 5) {
			index = level * 6 + part - 2;
		} else if(part >= 3) {
			index = level * 6 + part - 1;
		} else {
			index = level * 6 + part;
		}

		return index * 2;
	}

	private static int rowOf(int index) {
		return index / 12;
	}

	private static int colOf(int index) {
		return index % 12 / 2;
	}

	private static int mapTypeCode(int type) {
		int code = 0;
		switch(type) {
		case 0:
			code = 3;
			break;
		case 1:
			code = 1;
			break;
		case 2:
			code = 5;
			break;
		case 4:
			code = 2;
			break;
		case 5:
			code = 4;
			break;
		default:
			break;
		}

		return code;
	}

	private static void resetAll() {
		initActivity();
		initConfig();
		initSaveData();
		initTutorialData();
		saveActivity();
		saveConfig();
		writeSaveData();
		saveTutorialData();
		resetSession(false);
		stopAll();
		resetDiaryData();
		resetRecords();
	}

	private static void showMessage(String text, int nextScreen, boolean direct, boolean reinit) {
		messageText = text;
		messageDirect = direct;
		messageReinit = reinit;
		if(nextScreen == -1) {
			messageNextScreen = currentScreen;
		} else {
			messageNextScreen = nextScreen;
		}

		showScreen(109, false, true);
	}

	private static void startEffect(int durationMs) {
		effectEndTime = System.currentTimeMillis() + (long)durationMs;

		for(int i = 0; i < effectActors.length; ++i) {
			effectActors[i].setAnim(0, 1);
			int posX = randomRange(50, 270);
			int posY = randomRange(50, 190);
			effectActors[i].setPosition(posX, posY);
		}

		effectActive = true;
	}

	private static void drawEffects(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);
		boolean allDone = true;

		for(int i = 0; i < effectActors.length; ++i) {
			if(!effectActors[i].isDone()) {
				allDone = false;
				effectActors[i].setDelay(40 + i * 5);
				if(!effectActors[i].isDone()) {
					effectActors[i].sprite.setFrame(i);
					effectActors[i].update();
				}
			} else if(System.currentTimeMillis() < effectEndTime) {
				effectActors[i].setAnim(0, 1);
				int posX = randomRange(50, 270);
				int posY = randomRange(80, 160);
				effectActors[i].setPosition(posX, posY);
			}
		}

		if(allDone) {
			effectActive = false;
		}
	}

	private static void showTextPage(String title, String body) {
		sprites[22].setAlign(0);
		scanOpcodes(18, 1);
		itemStringIndex = 0;
		itemStrings[0] = title;
		runScript(18, 1);
		scanOpcodes(18, 2);
		itemStringIndex = 1;
		itemStrings[1] = body;
		textLineCount = fonts[textFont].measureLabel(body, textAreaWidth)[0];
		visibleLineCount = textAreaHeight / (fonts[textFont].getHeight() + fonts[textFont].getSpacing());
		itemVisibleLines = visibleLineCount;
		itemAnchor = textLineCount <= visibleLineCount ? 2 : 16;
		runScript(18, 2);
		savedLeftSoftKey = leftSoftKey;
		savedRightSoftKey = rightSoftKey;
		scrollLine = 0;
		setSoftKeys(-1, 0);
		refreshPage();
		showScreen(11, false, true);
	}

	private static void refreshPage() {
		scanOpcodes(18, 2);
		itemScroll = scrollLine;
		runScript(18, 2);
		scanOpcodes(18, 3);
		itemVisible = scrollLine != 0;
		runScript(18, 3);
		scanOpcodes(18, 11);
		itemVisible = scrollLine < textLineCount - visibleLineCount;
		runScript(18, 11);
		requestRepaint();
	}

	private static void updatePageScroll() {
		if(keyHit(19)) {
			resetPageControls();
			showScreen(returnScreen, false, false);
			setSoftKeys(savedLeftSoftKey, savedRightSoftKey);
			screenRestored = true;
			return;
		}

		if(keyTapped(1)) {
			if(scrollLine > 0) {
				--scrollLine;
				refreshPage();
				return;
			}
		} else if(keyTapped(2) && scrollLine < textLineCount - visibleLineCount) {
			++scrollLine;
			refreshPage();
		}

	}

	private static void resetPageControls() {
		scanOpcodes(18, 2);
		itemStringIndex = 1;
		itemStrings[1] = "";
		runScript(18, 2);
		scanOpcodes(18, 3);
		itemVisible = true;
		runScript(18, 3);
		scanOpcodes(18, 11);
		itemVisible = true;
		runScript(18, 11);
	}

	private static void drawTextPage(Graphics graphics) {
		drawBackdrop(graphics);
		drawCommands(graphics, 18, 0, 0);
	}

	private static boolean tryUnlockFeature() {
		switch(currentScreen) {
		case 1:
			if(configData[3] > 0) {
				return false;
			}

			configData[3] = 1;
			titleText = getString(679);
			messageText = getString(684);
			break;
		case 7:
			if(gameType == 1) {
				if(configData[2] > 0) {
					return false;
				}

				configData[2] = 1;
				titleText = getString(680);
				messageText = getString(683);
			}
			break;
		case 100:
			if(configData[4] > 0) {
				return false;
			}

			configData[4] = 1;
			titleText = getString(681);
			messageText = getString(685);
			break;
		default:
			break;
		}

		playTrack(15);
		saveConfig();
		setSoftKeys(5, -1);
		showScreen(15, false, true);
		return true;
	}

	private static void handleConfirm() {
		if(keyHit(18) || keyHit(5)) {
			showScreen(returnScreen, false, true);
		}

	}

	private static void drawBackdrop(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(-12906150);
		graphics.fillRect(0, 0, 320, 120);
		fillGradientRect(graphics, -12906150, 0, 120, 320, 120);
	}

	private static void drawTitledScreen(Graphics graphics) {
		drawBackdrop(graphics);
		drawTextBox(messageText, graphics, 160, 120, true);
	}

	private static boolean unlockStage() {
		if((configData[5] >> currentLevel & 1) == 1) {
			return false;
		}

		configData[5] = (byte)(configData[5] | 1 << currentLevel);
		saveConfig();
		setSoftKeys(5, -1);
		introPage = 0;
		messageText = getString(686 + 2 * currentLevel);
		playTrack(1);
		showScreen(16, false, true);
		return true;
	}

	private static void advanceStage() {
		if(keyHit(18) || keyHit(5)) {
			if(introPage < 1) {
				++introPage;
				messageText = getString(686 + 2 * currentLevel + 1);
				requestRepaint();
				return;
			}

			showScreen(returnScreen, false, true);
		}

	}

	private static void drawIntro(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);
		sprites[14].drawFrame(graphics, 0, 0, 0, 0);
		sprites[19].drawFrame(graphics, 0, 0, 240, 0);
		drawTextBox(messageText, graphics, 160, 120, false);
	}

	private static void openScreen(int textId, int target, boolean jump, boolean reinit) {
		setSoftKeys(4, -1);
		noticeTextId = textId;
		noticeJump = jump;
		noticeTarget = target;
		noticeReinit = reinit;
		showScreen(17, false, true);
	}

	private static void handleSelect() {
		if(keyHit(18) || keyHit(5)) {
			if(!noticeJump) {
				if(noticeTarget == screenId) {
					stopMusic();
					restarting = true;
				}

				prepareLevel(noticeTarget);
				showScreen(noticeTarget, false, noticeReinit);
				screenRestored = true;
				return;
			}

			goToScreen(noticeTarget);
		}

	}

	private static void drawLabel(Graphics graphics) {
		drawTextBox(getString(noticeTextId), graphics, 224, 192, false);
		graphics.setClip(0, 120, 160, 120);
		sprites[19].drawFrame(graphics, 0, 0, 240, 0);
	}

	private static void drawCredits(Graphics graphics) {
		try {
			if(stateFrame == 1) {
				graphics.setClip(creditClipX, creditClipY, creditClipWidth, creditClipHeight);

				for(int line = firstVisibleLine; line <= firstVisibleLine + creditVisibleLines; ++line) {
					if(line >= creditLineCount) {
						return;
					}

					String text;
					if((text = getString(765 + line)) != null) {
						// The third credits line carries the application version.
						if(line == 2) {
							text = (new StringBuffer()).append(getString(765 + line)).append(" ").append(((MIDlet)GloftPSO2.midlet).getAppProperty("MIDlet-Version")).toString();
						}

						sprites[22].setFrame(0);
						sprites[22].drawText(graphics, text, 160, creditScrollY + creditLineOffsets[line], 17);
					}
				}
			}
		} catch (Throwable ignored) {
		}
	}

	private static void updateCredits() {
		if(stateFrame == 1) {
			firstVisibleLine = (creditClipY - creditScrollY) / (sprites[22].getHeight() + sprites[22].getSpacing());
			if(firstVisibleLine < 0) {
				firstVisibleLine = 0;
			}

			if(creditScrollY > creditClipY + creditClipHeight) {
				creditScrollY = creditScrollY - creditClipHeight - creditLineCount * (sprites[22].getHeight() + sprites[22].getSpacing());
			}

			if(firstVisibleLine >= creditLineCount) {
				creditScrollY = creditClipY + creditClipHeight;
				firstVisibleLine = (creditClipY - creditScrollY) / (sprites[22].getHeight() + sprites[22].getSpacing());
				if(firstVisibleLine < 0) {
					firstVisibleLine = 0;
				}
			}

			if(!allCompleted && keyHit(19) || allCompleted && (keyHit(18) || keyHit(5))) {
				if(allCompleted && Device.isTouchScreen()) {
					bufferGraphics.setClip(0, 0, 320, 240);
					sprites[1].drawFrame(bufferGraphics, 0, 0, 0, 0);
					showMessage(getString(763), 14, false, true);
				} else {
					showScreen(3, false, true);
				}

				allCompleted = false;
				creditLineOffsets = null;
				Actor.reset();
				playTrack(34);
				return;
			}

			if(keyHit(2)) {
				if(scrollSpeed > 0) {
					scrollSpeed = 0;
				} else if(scrollSpeed > -2) {
					--scrollSpeed;
				}
			} else if(keyHit(1)) {
				if(scrollSpeed < 0) {
					scrollSpeed = 0;
				} else if(scrollSpeed < 2) {
					++scrollSpeed;
				}
			}

			creditScrollY += scrollSpeed;
		} else if(stateFrame == 0) {
			scrollSpeed = -1;
			scanOpcodes(18, 2);
			creditClipX = textAreaX;
			creditClipY = textAreaY;
			creditClipWidth = textAreaWidth;
			creditClipHeight = textAreaHeight;
			scanOpcodes(18, 1);
			itemStringIndex = 0;
			itemStrings[0] = getString(43);
			runScript(18, 1);
			scanOpcodes(18, 2);
			itemStringIndex = 1;
			itemStrings[1] = "";
			runScript(18, 2);
			creditLineCount = 161;
			creditLineOffsets = new short[creditLineCount];
			int lineHeight = sprites[22].getHeight() + sprites[22].getSpacing();
			creditVisibleLines = (creditClipHeight + creditClipY) / lineHeight;
			int offset = 0;

			for(int line = 0; line < creditLineCount; ++line) {
				creditLineOffsets[line] = -1;
				if(getString(765 + line) == null) {
					offset += lineHeight;
				} else {
					creditLineOffsets[line] = (short)offset;
					offset += lineHeight;
				}
			}

			creditScrollY = creditClipY + creditClipHeight;
			playTrack(5);
			if(!allCompleted) {
				setSoftKeys(-1, 0);
			} else {
				setSoftKeys(4, -1);
			}
		}

		requestRepaint();
	}

	private static void checkTimeout() {
		if(soundEnabled && currentTrack != -1 && currentTrack < 4 && System.currentTimeMillis() - trackStartTime > (long)trackDurations[currentTrack]) {
			stopTrack();
		}

	}
}
