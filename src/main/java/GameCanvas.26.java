import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

  //==============================
  // 変数定義
  //==============================
  public static int stageId;
  static boolean paused;
  static boolean fireHeld;
  public static boolean autoPlay;
  static int carryOver;
  static final byte[][] fixedChunks;
  public static boolean beamActive;
  public static int spawnQueue;
  public static int cardCount;
  public static int spawnCount;
  public static short[] shortData;
  public static byte[] byteData;
  public static int[] intData;
  public static int dispFrameCount;
  public static short[] shortBuffer;
  public static byte[] byteBuffer;
  public static boolean[] flags;
  public static int[] cardIds;
  public static byte[] byteValues;
  public static byte[] byteTable;
  public static int[] cardSuits;
  public static int[] columnEnd;
  public static int[] intValues;
  public static int cursorIdx;
  static int depositIdx;
  static int depositAnchorX;
  static int depositAnchorY;
  public static boolean depositActive;
  static short[] supplyQueue;
  static int supplyCount;
  static int extractIdx;
  static int bankSlotCount;
  static long lastPointerMs;
  static int lastPointerX;
  static int lastPointerY;
  static long lastInputTick;
  public static int pointerStartX;
  public static int pointerStartY;

  public static Background[] buttons;
  public static Cursor[] foundations2;
  public static byte[][] animFrames2;

  // アニメーション
  static byte[] animBytes;
  static int animTimer;
  static int cursorX;
  static int animCount2;
  static int animSpeed;
  static int branchCount;
  static int branchIndex;
  static int branchDepth;
  static int branchLimit;
  static int opcode2;
  static boolean branchActive;
  static int alignFlags;
  static int anchorFlags;
  static int alpha;
  static int altFontColor;
  static int gamma;
  static int delta;
  static int searchLimit;
  static boolean mirror;
  static int anchor;
  static String[] dayLabels;
  static int clipX;
  static int clipY;

  public static Graphics currentGraphics = null;

  private static Graphics cachedGraphics =
      null;
  static boolean cachedReady;
  static int cachedSlot;
  static long cachedTimeA;

  static long cachedTimeB;

  static boolean busy2;

  private static int screenWidth = 0;
  private static int screenHeight = 0;

  static Display display;

  private static boolean initialized;

  static MIDlet midlet;

  private static int frameDelayMs = (1000 / GameConfig.fps);
  // 処理の負荷状況に応じたWaitの計測用（ミリ秒）
  private long lastTickTime;

  private Image offscreenImage =
      null;
  private Graphics offscreenGraphics =
      null;

  static int frameDelta;
  private static long startTime;
  static int accumulatedTime;
  static int chunkLen;

  // キーカウンタ方式のキー状態（フレーム毎の値／イベントで更新される値）
  static byte[] saveBufferA;
  static byte[] saveBufferB;

  // 押下/離上のキー状態
  // initKeyTables()でのkeyCodeMapテーブルの定義順を参照すること
  static int keyDownMask;
  static int keyUpMask;
  static int keyHeldMask;
  static int keyState;
  // キーイベントで蓄積するキー状態
  static int keyPressedBits;
  static int keyReleasedBits;
  static int lastKeyCode = -9999;

  // 全てのユーザ入力キー（方向キーや数字キー、メニューキー、ソフトキーなど）と
  // キービットの対応テーブル
  private static Hashtable keyCodeMap;
  private static Hashtable keyActionMap;

  // 乱数生成器
  static Random random;

  private static int[] shuffleIndices;

  // 三角関数の値を試算する場合に使用する定数
  static final int angleSteps = (1 << GameConfig.angleBits);
  static final int angle90 = degreesToIndex(90);
  static final int angle180 = degreesToIndex(180);
  static final int angle270 = degreesToIndex(270);
  static final int angle360 = degreesToIndex(360);

  private static String packName;

  private static InputStream packStream;

  private static int packPosition;

  private static short packHeaderEnd;

  private static int[] entryOffsets;

  private static short chunkCount;

  private static short[] chunkStarts;

  private static int chunkIndexCur;

  static int currentByte;

  private static boolean compressedFlag;

  private static byte[] resourceBytes;

  static byte[][] resourceChunks;

  // リソースのキャッシュ
  private static byte[][] cachedEntries;
  private static Hashtable entryIndexMap;
  private static Hashtable entrySizeMap;
  // 圧縮リソースの展開用バイト列
  static byte[] compressedData;
  static int dataOffset;
  static long dataTimeA;
  static long dataTimeB;
  static byte[] dataBytes;
  static int dataLength;
  // 圧縮リソースの展開用コンテキスト
  private static short[] mapShorts;
  // readObject用
  private static int bytesRead = 0;
  private static byte[] recordBytes;

  private static void drawCommands(Graphics graphics, int animId, int x, int y) {
    animBytes = animFrames2[animId];
    int n = animBytes.length;
    animTimer = 0;
    int cx = 0;
    int cy = 0;
    while (animTimer < n) {
      readOp(0);
      int xx = x + cursorX;
      int yy = y + animCount2;
      switch (opcode2) {
        case 0:
          readOp(1);
          if (branchActive) {
            if (alpha != -1) {
              buttons[branchIndex].setColor(alpha);
            }
            buttons[branchIndex].drawFrame(graphics, branchDepth, xx, yy, 0);
          }
          break;
        case 1:
          readOp(2);
          break;
        case 2:
          readOp(3);
          break;
        case 3: // 文字列の描画
          readOp(4);
          if (branchActive && (anchor != -1 ? dayLabels[anchor] != null : branchLimit != -1)) {
            buttons[branchIndex].setColor(mirror ? altFontColor : alpha);
            buttons[branchIndex].drawString(
                graphics,
                anchor != -1 ? dayLabels[anchor] : getString2(branchLimit),
                xx,
                yy,
                alignFlags | anchorFlags
            );

            char c = 0;
            if (anchor != -1) {
              if ((c = dayLabels[anchor].charAt(0)) == ' ') {
                buttons[branchIndex].setColor(4);
                buttons[branchIndex].drawString(
                    currentGraphics,
                    getString2(567),
                    xx,
                    yy - 11,
                    alignFlags | anchorFlags
                );
              }
            } else {
              if ((c = getString2(branchLimit).charAt(0)) == ' ') {
                buttons[branchIndex].setColor(4);
                buttons[branchIndex].drawString(
                    currentGraphics,
                    getString2(567),
                    xx,
                    yy - 11,
                    alignFlags | anchorFlags
                );
              }
            }
          }
          break;
        case 4: // 文字列の描画（折り返し）
          readOp(5);
          if (branchActive && (anchor != -1 ? dayLabels[anchor] != null : branchLimit != -1)) {
            if (gamma > -1) {
              buttons[branchIndex].setSecondaryColor(gamma);
            }
            buttons[branchIndex].setColor(mirror ? altFontColor : alpha);
            String s = anchor != -1 ? dayLabels[anchor] : getString2(branchLimit);
            short[] b = buttons[branchIndex].wrapText(s, animSpeed);
            if ((alignFlags & 0x00000008) != 0) {
              xx += animSpeed; //  RIGHT
            } else if ((alignFlags & 0x00000001) != 0) {
              xx += animSpeed >> 1;  // HCENTER
            }
            if ((anchorFlags & 0x00000020) != 0) {
              yy += branchCount; //  BOTTOM
            } else if ((anchorFlags & 0x00000002) != 0) {
              yy += branchCount >> 1;  // VCENTER
            }
            buttons[branchIndex].drawWrappedText(
                graphics,
                s,
                b,
                xx,
                yy,
                clipX,
                clipY,
                alignFlags | anchorFlags
            );
          }
          break;
        case 5: // 矩形の描画
          readOp(6);
          if (branchActive) {
            fillColorRect(graphics, delta, xx, yy, animSpeed, branchCount);
          }
          break;
        case 6: // キャラクタの描画
          readOp(7);
          branchActive = false;
          if (branchActive && branchIndex != -1) {
            Graphics g = currentGraphics;
            setGraphics(graphics);
            foundations2[branchIndex].setPosition(xx, yy);
            foundations2[branchIndex].update();
            foundations2[branchIndex].draw(10);
            setGraphics(g);
          }
          break;
        case 7: // 矩形で画面塗り潰し
          readOp(8);
          if (branchActive) {
            fillRectColor(graphics, delta, xx, yy, animSpeed, branchCount);
          }
          break;
        case 8: // draw commands
          readOp(9);
          if (branchActive && searchLimit != -1) {
            int bak1 = animTimer;
            byte[] bak2 = animFrames2[animId];
            drawCommands(graphics, searchLimit, cursorX, animCount2);
            animTimer = bak1;
            animBytes = bak2;
          }
          break;
      }
    }
  }

  private void freeResources() {
    if (GameConfig.useKeyCounters) {
      saveBufferA = null;
      saveBufferB = null;
    }

    if (GameConfig.doubleBuffer) {
      offscreenImage = null;
      offscreenGraphics = null;
    }

    resourceChunks = null;

    collectGarbage();
  }

  private static void shutdown() {
    if (GameConfig.pauseOnSuspend) {
      try {
        Cursor.pauseAll();
      } catch (Exception ex) {
      }
    }

    cachedReady = true;
  }

  protected final void start2() {
    if (cachedReady) {
      startTime = lastTickTime = (cachedTimeA = System.currentTimeMillis());
      cachedReady = false;
      setupDisplay();
      busy2 = true;
      repaint();
      clearKeys();
    }
  }

  public final void sizeChanged(int w, int h) {
    screenWidth = w;
    screenHeight = h;
  }

  private void setupDisplay() {
    if (display.getCurrent() != this) {
      display.setCurrent(this);
    }

    setFullScreenMode(true);
  }

  private static void initKeyTables() {
    createKeyTables();

    keyCodeMap.put(new Integer(48), new Integer(6));
    keyCodeMap.put(new Integer(49), new Integer(7));
    keyCodeMap.put(new Integer(50), new Integer(1));
    keyCodeMap.put(new Integer(51), new Integer(9));
    keyCodeMap.put(new Integer(52), new Integer(3));
    keyCodeMap.put(new Integer(53), new Integer(5));
    keyCodeMap.put(new Integer(54), new Integer(4));
    keyCodeMap.put(new Integer(55), new Integer(13));
    keyCodeMap.put(new Integer(56), new Integer(2));
    keyCodeMap.put(new Integer(57), new Integer(15));
    keyCodeMap.put(new Integer(35), new Integer(17));
    keyCodeMap.put(new Integer(42), new Integer(16));
    if (GameConfig.swapSoftKeys) {
      keyCodeMap.put(new Integer(GameConfig.leftSoftKey), new Integer(18));
      keyCodeMap.put(new Integer(GameConfig.rightSoftKey), new Integer(19));
    } else {
      keyCodeMap.put(new Integer(GameConfig.leftSoftKey), new Integer(19));
      keyCodeMap.put(new Integer(GameConfig.rightSoftKey), new Integer(18));
    }

    keyActionMap.put(new Integer(GameConfig.keyFire), new Integer(5));
    keyActionMap.put(new Integer(GameConfig.keyUp), new Integer(1));
    keyActionMap.put(new Integer(GameConfig.keyDown), new Integer(2));
    keyActionMap.put(new Integer(GameConfig.keyLeft), new Integer(3));
    keyActionMap.put(new Integer(GameConfig.keyRight), new Integer(4));
  }

  protected static void stop() {
    cachedSlot = -1;
  }

  public final void run() {

    stopLoop:
    {
      try {
        setupDisplay();

        initialized = false;
        do {
          if (cachedSlot < 0) {
            break stopLoop;
          }

          if (cachedReady) {
            lastTickTime = Math.min(lastTickTime, System.currentTimeMillis());
            Thread.yield();
          } else {
            repaint();
            if (GameConfig.serviceRepaintsEnabled) {
              this.serviceRepaints();
            }

            long l = System.currentTimeMillis();
            lastTickTime = Math.min(lastTickTime, l);
            if (GameConfig.useSleep) {
              try {
                Thread.sleep(Math.max(1, (frameDelayMs - (l - lastTickTime))));
              } catch (Exception ex) {
              }
            } else {
              while ((l - lastTickTime) < frameDelayMs) {
                Thread.yield();
                l = System.currentTimeMillis();
                lastTickTime = Math.min(lastTickTime, l);
              }
            }
            lastTickTime = System.currentTimeMillis();
          }
        } while (!GameConfig.useCallSerially);
        display.callSerially(this);
        return;
      } catch (Exception ex) {
        cachedSlot = -1;
      }
    }
    freeResources();

    if (!GameConfig.skipNotifyDestroyed) {
      midlet.notifyDestroyed();
    }
  }

  public final void paint(Graphics graphics) {
    renderFrame(graphics);
  }

  private void renderFrame(Graphics graphics) {
    if (GameConfig.detectSuspend) {
      long elapsed = System.currentTimeMillis() - cachedTimeB;
      cachedTimeB = System.currentTimeMillis();
      if (elapsed > GameConfig.suspendThresholdMs && cachedTimeB != 0L) {
        shutdown();
        start2();
      }
    }

    if (cachedReady || initialized) {
      return;
    }
    initialized = true;

    updateKeys();

    {
      cachedTimeA = System.currentTimeMillis();
      if (GameConfig.measureFrameTime) {
        frameDelta = (int) (cachedTimeA - startTime);
        if (frameDelta < 0) {
          frameDelta = 0;
        }
        if (frameDelta > 1000) {
          frameDelta = 1000;
        }
        startTime = cachedTimeA;
        accumulatedTime += frameDelta;
      }
    }
    ++chunkLen;

    try {
      if (GameConfig.doubleBuffer) {
        currentGraphics = (cachedGraphics = offscreenGraphics);
        drawScreen();
        graphics.drawImage(offscreenImage, 0, 0, 20);
      } else {
        cachedGraphics = graphics;
        currentGraphics = graphics;
        drawScreen();
      }
    } catch (Exception ex) {
      cachedSlot = -1;
    }

    if (GameConfig.minFreeMemory > 0 && Runtime.getRuntime().freeMemory() < GameConfig.minFreeMemory) {
      System.gc();
    }

    busy2 = false;
    initialized = false;
  }

  protected final void keyPressed(int keyCode) {
    if (GameConfig.useKeyCounters) {
      byte b = keyIndex(keyCode);
      if (saveBufferB[b] > 0) {
        return;
      } else if (saveBufferB[b] < 0) {
        saveBufferB[b] = 0;
      }
      if (saveBufferB[b] < 126) {
        ++saveBufferB[b];
      }
    } else {
      if (GameConfig.singleKeyMode) {
        if ((lastKeyCode != keyCode) && (lastKeyCode != -9999)) {
          keyReleased(lastKeyCode);
        }
        lastKeyCode = keyCode;
      }
      int i = 1 << keyIndex(keyCode);
      keyPressedBits |= i;
      keyState |= i;
    }
  }

  protected final void keyReleased(int keyCode) {
    if (GameConfig.useKeyCounters) {
      byte b = keyIndex(keyCode);
      if (saveBufferB[b] > 0) {
        saveBufferB[b] *= -1;
      }
    } else {
      if (GameConfig.singleKeyMode) {
        if (keyCode == lastKeyCode) {
          lastKeyCode = -9999;
        }
      }
      int i = 1 << keyIndex(keyCode);
      keyReleasedBits |= i;
      keyState &= ~i;
    }
  }

  private static void updateKeys() {
    if (GameConfig.useKeyCounters) {
      for (int b = 0; b < 20; ++b) {
        saveBufferA[b] = saveBufferB[b];
        if (saveBufferB[b] != 0) {
          if (saveBufferB[b] < 0) {
            saveBufferB[b] = 0;
          } else if (saveBufferB[b] < 126) {
            ++saveBufferB[b];
            if (b >= 18) {
              saveBufferB[b] *= -1;
            }
          }
        }
      }
    } else {
      keyDownMask = keyPressedBits;
      keyUpMask = keyReleasedBits;
      keyHeldMask = keyState;

      keyPressedBits = 0;
      keyReleasedBits = 0;
    }
  }

  private static void createKeyTables() {
    keyActionMap = new Hashtable();
    keyCodeMap = new Hashtable();
  }

  private static byte keyIndex(int keyCode) {
    if (GameConfig.absKeyCodes && (keyCode < 0)) {
      keyCode *= -1;
    }
    Integer i = new Integer(keyCode);
    Integer j;
    if ((j = ((Integer) keyCodeMap.get(i))) != null) {
      return (byte) j.intValue();
    }

    if ((j = ((Integer) keyActionMap.get(i))) != null) {
      return (byte) j.intValue();
    }

    return 0;
  }

  private static void clearKeys() {
    if (GameConfig.useKeyCounters) {
      if ((saveBufferA == null) || (saveBufferB == null)) {
        return;
      }
      for (int i = 0; i < 20; ++i) {
        saveBufferA[i] = 0;
        saveBufferB[i] = 0;
      }
    } else {
      keyDownMask = 0;
      keyUpMask = 0;
      keyHeldMask = 0;
      keyState = 0;

      keyPressedBits = 0;
      keyReleasedBits = 0;
    }
  }

  private static boolean isKeyHeld(int keyBit) {
    if (GameConfig.useKeyCounters) {
      if (saveBufferA[keyBit] > 0) {
        return true;
      }
    } else {
      if ((keyHeldMask & (1 << keyBit)) != 0) {
        return true;
      }
    }
    return false;
  }

  private static int firstPressedKey() {
    if (GameConfig.useKeyCounters) {
      for (int i = 0; i < 20; ++i) {
        if (saveBufferA[i] > 0) {
          return i;
        }
      }
      return -1;
    }
    if (keyDownMask == 0) {
      return -1;
    }
    for (int i = 0; i < 20; ++i) {
      if ((keyDownMask & (1 << i)) != 0) {
        return i;
      }
    }
    return -1;
  }

  private static boolean isKeyPressed(int keyBit) {
    if (GameConfig.useKeyCounters) {
      if (saveBufferA[keyBit] == 1) {
        return true;
      }
    } else if ((keyDownMask & (1 << keyBit)) != 0) {
      return true;
    }
    return false;
  }

  private static boolean isKeyReleased(int keyBit) {
    if (GameConfig.useKeyCounters) {
      if (saveBufferA[keyBit] < 0) {
        return true;
      }
    } else {
      if ((keyUpMask & (1 << keyBit)) != 0) {
        return true;
      }
    }
    return false;
  }

  private static void loadPack(
      String stringPack, int randomSeedRoot, int logAssetRoot
  ) throws Exception {
    openPack(stringPack);

    if (randomSeedRoot >= 0) {
      shuffleIndices = ((int[]) readObject(randomSeedRoot));
    } else {
      shuffleIndices = null;
    }

    if (logAssetRoot >= 0) {
      readObject(logAssetRoot);
    }

    closeStream();
  }

  private static void seedRandom(long seed) {
    if (random == null) {
      random = new Random(seed);
    } else {
      random.setSeed(seed);
    }
  }

  private static int randomRange(int min, int max) {
    if (max == min) {
      return max;
    }
    int i = random.nextInt();
    if (i < 0) {
      i *= -1;
    }
    return min + (i % (max - min));
  }

  private static int degreesToIndex(int degrees) {
    return (degrees * angleSteps) / 360;
  }

  private static int cosLookup(int angle) {
    return sinLookup(angle90 - angle);
  }

  private static int sinLookup(int angle) {
    if (angle < 0) {
      angle *= -1;
    }
    int i = angle & (angle360 - 1);
    if (i <= angle90) {
      return shuffleIndices[i];
    }
    if (i < angle180) {
      i = angle180 - i;
      return -shuffleIndices[i];
    }
    if (i <= angle270) {
      i = i - angle180;
      return -shuffleIndices[i];
    }
    i = angle360 - i;
    return shuffleIndices[i];
  }

  private static int absValue(int value) {
    return Math.abs(value);
  }

  private static void openPack(String pack) {
    if ((packName != null) && (pack.compareTo(packName) == 0)) {
      return;
    }

    closeStream();

    packName = pack;
    packStream = openStream(packName);

    packHeaderEnd = (short) readPackShort();

    chunkCount = (short) readPackShort();
    chunkStarts = new short[chunkCount];
    for (int i = 0; i < chunkCount; ++i) {
      chunkStarts[i] = (short) readPackShort();
    }

    chunkIndexCur = 0;
    loadChunk();
  }

  private static InputStream openStream(String name) {
    InputStream is;
    if (GameConfig.useRecordStore && !name.startsWith("/")) {
      is = openRecordStream(name);
    } else if (GameConfig.usePackedResources) {
      if (entryIndexMap == null) {
        entryIndexMap = new Hashtable();
        entrySizeMap = new Hashtable();
        try {
          packStream = "".getClass()
              .getResourceAsStream(new StringBuffer().append("/").append(999).toString());
          int cnt = readPackInt();
          cachedEntries = new byte[cnt][];
          for (int i = 0; i < cnt; ++i) {
            int len = readPackInt();
            byte[] bf = new byte[len];
            packStream.read(bf);
            String fn = new String(bf);
            int fs = readPackInt();
            entryIndexMap.put(new StringBuffer().append("/").append(fn).toString(), new Integer(i));
            entrySizeMap
                .put(new StringBuffer().append("/").append(fn).toString(), new Integer(fs));
          }
          closeStream();
        } catch (Exception ex) {
        }
      }
      int entryIndex = ((Integer) entryIndexMap.get(name)).intValue();
      if (cachedEntries[entryIndex] == null) {
        int entrySize = ((Integer) entrySizeMap.get(name)).intValue();
        cachedEntries[entryIndex] = new byte[entrySize];
        try {
          packStream = name.getClass().getResourceAsStream(name);
          packStream.read(cachedEntries[entryIndex]);
          packStream.close();
          packStream = null;
        } catch (Exception ex) {
          new StringBuffer().append("   Exception while reading file to cache : ").append(name)
              .toString();
        }
      }
      is = new ByteArrayInputStream(cachedEntries[entryIndex]);
    } else {
      is = name.getClass().getResourceAsStream(name);
    }

    return is;
  }

  private static void loadChunk() {
    int entryCount;
    if (chunkIndexCur == chunkCount - 1) {
      entryCount = (packHeaderEnd - chunkStarts[chunkIndexCur]);
    } else {
      entryCount = (chunkStarts[chunkIndexCur + 1] - chunkStarts[chunkIndexCur]);
    }

    entryOffsets = new int[entryCount + 1];
    for (int i = 0; i < (entryCount + 1); ++i) {
      entryOffsets[i] = readPackInt();
    }
  }

  private static void closeStream() {
    if (packStream != null) {
      try {
        packStream.close();
      } catch (Exception ex) {
      }
      packStream = null;
    }
    packPosition = 0;

    if (GameConfig.useRecordStore) {
      recordBytes = null;
    }

    collectGarbage();
  }

  private static int openEntry(int entryIndex) {
    int targetChunk = (chunkCount - 1);
    while ((targetChunk >= 0) && (chunkStarts[targetChunk] > entryIndex)) {
      --targetChunk;
    }

    if (chunkIndexCur != targetChunk) {
      chunkIndexCur = targetChunk;

      closeStream();
      if (chunkIndexCur == 0) {
        String pack = packName;

        packName = null;
        openPack(pack);
      } else {
        packStream = openStream(
            new StringBuffer().append(packName).append(".").append(chunkIndexCur).toString()
        );
        loadChunk();
      }
    } else if (packStream == null) {
      if (chunkIndexCur == 0) {
        String pack = packName;

        packName = null;
        openPack(pack);
      } else {
        packStream = openStream(
            new StringBuffer().append(packName).append(".").append(chunkIndexCur).toString()
        );
      }
    }

    int indexOffset = entryIndex - chunkStarts[chunkIndexCur];
    int dataOffset = entryOffsets[indexOffset];
    int length = entryOffsets[(indexOffset + 1)] - entryOffsets[indexOffset];

    seekTo(dataOffset);

    compressedFlag = false;
    if (length > 0) {
      currentByte = (readPackByte() & 255);
      if (GameConfig.useCompression && (currentByte >= 127)) {
        currentByte -= 127;
        compressedFlag = true;
      }
      --length;
    }
    return length;
  }

  private static byte[] readEntryBytes(int entryIndex) {
    int size = openEntry(entryIndex);
    byte[] b = null;
    if (GameConfig.useCompression && compressedFlag) {
      try {
        loadCompressedResource(packStream, size);
        packPosition += size;
        b = dataBytes;
        dataBytes = null;
      } catch (Exception ex) {
      }
    } else {
      b = new byte[size];
      readFully(b, 0, b.length);
    }
    return b;
  }

  private static void seekTo(int targetPosition) {
    if (packPosition == targetPosition) {
      return;
    } else if (packPosition > targetPosition) {
      closeStream();
      if (chunkIndexCur == 0) {
        packStream = openStream(packName);
      } else {
        packStream = openStream(
            new StringBuffer().append(packName).append(".").append(chunkIndexCur).toString()
        );
      }
    } else {
      targetPosition -= packPosition;
    }
    skipBytes3(targetPosition);
  }

  private static void skipBytes3(int bytes) {
    if (bytes == 0) {
      return;
    }
    if (GameConfig.skipBufferSize == 0) {
      packPosition += bytes;
      try {
        while (bytes > 0) {
          bytes -= ((int) packStream.skip(bytes));
        }
      } catch (Exception ex) {
      }
    } else {
      if (resourceBytes == null) {
        resourceBytes = new byte[GameConfig.skipBufferSize];
      }
      while (bytes > GameConfig.skipBufferSize) {
        readFully(resourceBytes, 0, GameConfig.skipBufferSize);
        bytes -= GameConfig.skipBufferSize;
      }
      if (bytes > 0) {
        readFully(resourceBytes, 0, bytes);
      }
    }
  }

  private static int readPackByte() {
    int i = 0;
    try {
      i = (packStream.read());
    } catch (Exception ex) {
    }
    ++packPosition;
    return i;
  }

  private static int readPackShort() {
    return ((readPackByte() & 255) | ((readPackByte() & 255) << 8));
  }

  private static int readPackInt() {
    return ((readPackByte() & 255)
        | ((readPackByte() & 255) << 8)
        | ((readPackByte() & 255) << 16)
        | ((readPackByte() & 255) << 24)
    );
  }

  private static int readFully(byte[] data, int offset, int length) {
    int off = offset;
    int len = length;
    int read = 0;
    try {
      while (len > 0) {
        read = packStream.read(data, off, len);
        len -= read;
        off += read;
      }
    } catch (Exception ex) {
    }
    packPosition += length;
    return length;
  }

  private static Object readObject(int entryIndex) {
    openEntry(entryIndex);
    bytesRead = 0;
    if (GameConfig.useCompression && compressedFlag) {
      byte[] b = (readEntryBytes(entryIndex));
      return readObjectFromStream(new ByteArrayInputStream(b));
    } else {
      Object o = readObjectFromStream(packStream);
      packPosition += bytesRead;
      return o;
    }
  }

  //***************************************************************************
  // 文字列リソース処理
  //***************************************************************************

  static String getString(int index) {
    if (index >= resourceChunks.length) {
      return "";
    }

    try {
      return new String(resourceChunks[index], "UTF-8");
    } catch (Exception ex) {
    }
    return "";
  }

  //*****************************************************************************
  // LZMA系処理（レンジデコーダ）
  //*****************************************************************************

  private static int nextDecoderByte() {
    if (dataLength == dataOffset) {
      return 0xFF;
    }
    return compressedData[dataLength++] & 0xFF;
  }

  private static void initDecoder(byte[] data, int offset) {
    compressedData = data;
    dataOffset = offset;
    dataLength = 0;
    dataTimeB = 0;
    dataTimeA = 0xffffffffL;
    for (int i = 0; i < 5; ++i) {
      dataTimeB = (dataTimeB << 8) | nextDecoderByte();
    }
  }

  // 確率テーブルmapShorts[subscript]を使って1ビットを復号する
  private static int decodeBit(int subscript) {
    long bound = (dataTimeA >> 11) * mapShorts[subscript];
    if (dataTimeB < bound) {
      dataTimeA = bound;
      mapShorts[subscript] += (2048 - mapShorts[subscript]) >> 5;
      if (dataTimeA < 0x1000000) {
        dataTimeB = (dataTimeB << 8) | nextDecoderByte();
        dataTimeA <<= 8;
      }
      return 0;
    } else {
      dataTimeA -= bound;
      dataTimeB -= bound;
      mapShorts[subscript] -= (mapShorts[subscript]) >> 5;
      if (dataTimeA < 0x1000000) {
        dataTimeB = (dataTimeB << 8) | nextDecoderByte();
        dataTimeA <<= 8;
      }
      return 1;
    }
  }
}
