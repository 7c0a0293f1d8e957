import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable
{
  public static  int    frameCount3    = 0;
  public static  int    frameCount4    = 0;
  static         boolean paused2       = false;

  static         int    dropTimer      = 0;
  static         int    dropStep       = 0;
  public static  int    cursorX2       = 0;
  public static  int    bonusPoints    = 0;

  public static  int[]  cardOrder;
  public static  byte[] buffer = null;
  public static  int[]  columnEnd;
  public static  int[]  columnStep;
  public static  int[]  columnSizes;
  public static  int[]  columnHeights;

  public static  int    activeCard     = 0;
  static         int    chunkSize      = 0;
  public static  int    cardCount      = 0;
  public static  boolean deckReset     = false;
  public static  boolean ready         = false;
  public static  byte[] freeCells;
  public static  int    cacheSize      = 0;
  public static  boolean boardDirty;

  public static  Graphics backBuffer2   = null;
  private static Graphics cachedGraphics = null;

  private static int      screenWidth   = 0;
  private static int      screenHeight  = 0;

  private static InputStream packStream = null;
  private static boolean   compressedFlag = false;

  static          byte[] compressedData  = null;
  static          long   dataTimeA       = 0;
  static          long   dataTimeB       = 0;
  static          byte[] dataBytes       = null;

  private static short[]  mapShorts      = null;
  private static int      bytesRead      = 0;
  static          int     mapOffset;
  static          String  charsetName    = "UTF-8";
  private static int[]    saveInts       = null;
  private static byte[]   saveBytes      = null;
  private static String[] saveNames      = null;
  private static RecordStore recordStore = null;

  private static byte[]   recordBytes    = null;
  private static String   recordKey      = null;
  private static String   recordLabel    = null;

  // Decodes a literal byte while following the bits of the byte at the match distance.
  private static int decodeMatchedLiteral(int base, byte value)
  {
    int symbol = 1;
    do
    {
      int matchBit = value >> 7 & 1;
      value = (byte)(value << 1);
      int bit = decodeBit(base + (1 + matchBit << 8) + symbol);
      symbol = symbol << 1 | bit;
      if(matchBit != bit)
      {
        for(; symbol < 256; symbol = symbol << 1 | decodeBit(base + symbol)){}
        return symbol;
      }
    } while(symbol < 256);
    return symbol;
  }

  private static int decodeLiteralTree(int base)
  {
    int symbol = 1;
    while((symbol = symbol << 1 | decodeBit(base + symbol)) < 256){}
    return symbol;
  }

  private static int decodeBitTree(int base, int numBits)
  {
    int index = 1;
    int bitsLeft = numBits;
    for(; bitsLeft > 0; bitsLeft--)
    {
      index = (index << 1) + decodeBit(base + index);
    }
    return index - (1 << numBits);
  }

  // Match length: 0-7, 8-15 or 16-271, chosen by two choice bits.
  private static int decodeLength(int base, int posState)
  {
    if(decodeBit(base + 0) == 0)
    {
      return decodeBitTree(base + 2 + (posState << 3), 3);
    }
    if(decodeBit(base + 1) == 0)
    {
      return 8 + decodeBitTree(base + 130 + (posState << 3), 3);
    }
    return 16 + decodeBitTree(base + 258, 8);
  }

  private static int decodeReverseBits(int base, int numBits)
  {
    int index = 1;
    int result = 0;
    for(int i = 0; i < numBits; i++)
    {
      int bit = decodeBit(base + index);
      index = (index << 1) + bit;
      result |= (bit << i);
    }
    return result;
  }

  // Reads bits with a fixed probability of one half straight from the range coder.
  private static int decodeDirectBits(int numBits)
  {
    long range = dataTimeA;
    long code = dataTimeB;
    int result = 0;
    for(int i = numBits; i > 0; i--)
    {
      range >>= 1;
      result <<= 1;
      if(code >= range)
      {
        code -= range;
        result |= 1;
      }
      if(range < 0x1000000L)
      {
        range <<= 8;
        code = (code << 8) | nextDecoderByte();
      }
    }
    dataTimeA = range;
    dataTimeB = code;
    return result;
  }

  // LZMA decoder writing outSize bytes into dataBytes.
  private static void decodeLzmaBlock(int probBytes, int lc, int lp, int pb, byte[] input, int outSize)
  {
    int inputLength = input.length;
    int numProbs = 1846 + (768 << (lc + lp));
    short[] probs = mapShorts;
    int state = 0;
    int wasMatch = 0;
    int prevByte = 0;
    int rep0 = 1;
    int rep1 = 1;
    int rep2 = 1;
    int rep3 = 1;
    int outPos = 0;
    int posMask = (1 << pb) - 1;
    int lpMask = (1 << lp) - 1;
    int spare = 0;
    if(probBytes < numProbs << 1)
    {
      return;
    }
    for(int k = 0; k < numProbs; k++)
    {
      probs[k] = 1024;
    }
    initDecoder(input, inputLength);
    while(outPos < outSize)
    {
      int posState = outPos & posMask;
      if(decodeBit(0 + (state << 4) + posState) == 0)
      {
        int probBase = 1846 + 768 * (((outPos & lpMask) << lc) + ((prevByte & 0xFF) >> 8 - lc));
        if(state < 4)
        {
          state = 0;
        }
        else if(state < 10)
        {
          state -= 3;
        }
        else
        {
          state -= 6;
        }
        if(wasMatch != 0)
        {
          prevByte = decodeMatchedLiteral(probBase, dataBytes[outPos - rep0]) & 0xFF;
          wasMatch = 0;
        }
        else
        {
          prevByte = decodeLiteralTree(probBase) & 0xFF;
        }
        dataBytes[outPos++] = (byte)prevByte;
      }
      else
      {
        wasMatch = 1;
        int len;
        if(decodeBit(192 + state) == 1)
        {
          if(decodeBit(204 + state) == 0)
          {
            if(decodeBit(240 + (state << 4) + posState) == 0)
            {
              // Short rep: a single byte from the last distance.
              state = state < 7 ? 9 : 11;
              prevByte = dataBytes[outPos - rep0] & 0xFF;
              dataBytes[outPos++] = (byte)prevByte;
              continue;
            }
          }
          else
          {
            int repTmp;
            if(decodeBit(216 + state) == 0)
            {
              repTmp = rep1;
            }
            else
            {
              if(decodeBit(228 + state) == 0)
              {
                repTmp = rep2;
              }
              else
              {
                repTmp = rep3;
                rep3 = rep2;
              }
              rep2 = rep1;
            }
            rep1 = rep0;
            rep0 = repTmp;
          }
          len = decodeLength(1332, posState);
          state = state < 7 ? 8 : 11;
        }
        else
        {
          rep3 = rep2;
          rep2 = rep1;
          rep1 = rep0;
          state = state < 7 ? 7 : 10;
          len = decodeLength(818, posState);
          int posSlotBase = 432 + ((len < 4 ? len : 3) << 6);
          int posSlot = decodeBitTree(posSlotBase, 6);
          if(posSlot >= 4)
          {
            int numDirectBits = (posSlot >> 1) - 1;
            int dist = (2 | (posSlot & 1)) << numDirectBits;
            if(posSlot < 14)
            {
              rep0 = dist + decodeReverseBits(688 + dist - posSlot - 1, numDirectBits);
            }
            else
            {
              int high = dist + (decodeDirectBits(numDirectBits - 4) << 4);
              rep0 = high + decodeReverseBits(802, 4);
            }
          }
          else
          {
            rep0 = posSlot;
          }
          rep0++;
        }
        len += 2;
        do
        {
          prevByte = dataBytes[outPos - rep0] & 0xFF;
          dataBytes[outPos++] = (byte)prevByte;
        } while(--len > 0 && outPos < outSize);
      }
    }
  }

  // Reads a 13-byte LZMA header (properties and output size) followed by the packed data.
  private static void loadCompressedResource(InputStream stream, int length) throws Exception
  {
    if(GameConfig.compressedResources)
    {
      int[] props;
      byte[] header = new byte[13];
      byte[] data = new byte[length - 13];
      readFully(stream, header, 0, 13);
      readFully(stream, data, 0, length - 13);
      props = new int[5];
      for(int k = 0; k < 5; k++)
      {
        props[k] = header[k] & 0xFF;
      }
      int outSize = 0;
      for(int k = 0; k < 4; k++)
      {
        outSize += (header[k + 5] & 0xFF) << (k << 3);
      }
      int propByte;
      int pb = (propByte = props[0]) / 45;
      int rem;
      int lp = (rem = propByte % 45) / 9;
      int lc = rem % 9;
      int numProbs = 1846 + (768 << (lc + lp));
      dataBytes = new byte[outSize];
      mapShorts = new short[numProbs];
      decodeLzmaBlock(numProbs * 2, lc, lp, pb, data, outSize);
      mapShorts = null;
      compressedData = null;
      collectGarbage();
    }
  }

  private static void setGraphics(Graphics graphics)
  {
    if(graphics == null)
    {
      backBuffer2 = cachedGraphics;
    }
    else
    {
      backBuffer2 = graphics;
    }
  }

  private static int getViewWidth()
  {
    return screenWidth;
  }

  private static int getViewHeight()
  {
    return screenHeight;
  }

  static final void collectGarbage()
  {
    if(GameConfig.explicitGc)
    {
      System.gc();
    }
  }

  private static void setDrawColor(int color)
  {
    backBuffer2.setColor(color);
  }

  private static void fillRectangle(int x, int y, int width, int height)
  {
    if(GameConfig.fillViaImage)
    {
      Image image;
      Graphics graphics;
      (graphics = (image = Image.createImage(width, height)).getGraphics()).setColor(backBuffer2.getColor());
      graphics.fillRect(0, 0, width, height);
      backBuffer2.drawImage(image, x, y, 0);
    }
    else
    {
      backBuffer2.fillRect(x, y, width, height);
    }
  }

  public static final void drawPixels(Graphics graphics, int[] pixels, int scanlength, int offset, int rowIndex, int x, int y, int width, int height, boolean processAlpha)
  {
    drawPixelsClipped(graphics, getViewWidth(), getViewHeight(), pixels, scanlength, offset, rowIndex, x, y, width, height, processAlpha);
  }

  private static void drawPixelsClipped(Graphics graphics, int clipWidth, int clipHeight, int[] pixels, int scanlength, int offset, int rowIndex, int x, int y, int width, int height, boolean processAlpha)
  {
    if(x >= clipWidth || x + width <= 0 || y >= clipHeight || y + height <= 0)
    {
      return;
    }
    int start = offset + rowIndex * scanlength;
    if(x <= 0)
    {
      start -= x;
      width += x;
      x = 0;
    }
    if(x + width >= clipWidth)
    {
      width = clipWidth - x;
    }
    if(y + height >= clipHeight)
    {
      height = clipHeight - y;
    }
    if(y <= 0)
    {
      start -= y * scanlength;
      height += y;
      y = 0;
    }
    try
    {
      graphics.drawRGB(pixels, start, scanlength, x, y, width, height, processAlpha);
    }
    catch(Exception ex)
    {
      return;
    }
  }

  // Tag byte: high nibble is the element width, low three bits the array type, bit 3 a 16-bit count.
  private static Object readObject(InputStream stream)
  {
    Object result = null;
    try
    {
      int tag;
      int kind = (tag = readByte(stream)) >> 4;
      int type = tag & 7;
      int count;
      if((tag & 8) != 0)
      {
        count = readShort(stream);
      }
      else
      {
        count = readByte(stream);
      }
      switch(type)
      {
      case 0:
        {
          byte[] bytes = new byte[count];
          for(int k = 0; k < count; k++)
          {
            bytes[k] = (byte)readByte(stream);
          }
          result = bytes;
          break;
        }
      case 1:
        {
          short[] shorts = new short[count];
          if(kind == 0)
          {
            for(int k = 0; k < count; k++)
            {
              shorts[k] = (short)((byte)readByte(stream));
            }
          }
          else
          {
            for(int k = 0; k < count; k++)
            {
              shorts[k] = (short)readShort(stream);
            }
          }
          result = shorts;
          break;
        }
      case 2:
        {
          int[] ints = new int[count];
          if(kind == 0)
          {
            for(int k = 0; k < count; k++)
            {
              ints[k] = (byte)readByte(stream);
            }
          }
          else if(kind == 1)
          {
            for(int k = 0; k < count; k++)
            {
              ints[k] = (short)readShort(stream);
            }
          }
          else
          {
            for(int k = 0; k < count; k++)
            {
              ints[k] = readInt(stream);
            }
          }
          result = ints;
          break;
        }
      default:
        {
          int subtype;
          Object[] objects;
          switch(subtype = type & 3)
          {
          case 0:
            {
              byte[][] rows;
              if(kind == 2)
              {
                objects = (Object[])(rows = new byte[count][]);
              }
              else
              {
                byte[][][] rows2;
                objects = (Object[])(rows2 = new byte[count][][]);
              }
              break;
            }
          case 1:
            {
              short[][] rows;
              if(kind == 2)
              {
                objects = (Object[])(rows = new short[count][]);
              }
              else
              {
                short[][][] rows2;
                objects = (Object[])(rows2 = new short[count][][]);
              }
              break;
            }
          default:
            {
              int[][] rows;
              if(kind == 2)
              {
                objects = (Object[])(rows = new int[count][]);
              }
              else
              {
                int[][][] rows2;
                objects = (Object[])(rows2 = new int[count][][]);
              }
              break;
            }
          }
          for(int k = 0; k < count; k++)
          {
            objects[k] = readObject(stream);
          }
          result = objects;
          break;
        }
      }
    }
    catch(Exception ex)
    {
    }
    return result;
  }

  private static int readByte(InputStream stream) throws Exception
  {
    int read;
    if((read = stream.read()) >= 0)
    {
      bytesRead++;
    }
    return read;
  }

  private static int readShort(InputStream stream) throws Exception
  {
    return readByte(stream) & 0xFF | (readByte(stream) & 0xFF) << 8;
  }

  private static int readInt(InputStream stream) throws Exception
  {
    return readByte(stream) & 0xFF | (readByte(stream) & 0xFF) << 8 | ((readByte(stream) & 0xFF) << 16 | (readByte(stream) & 0xFF) << 24);
  }

  private static int readFully(InputStream stream, byte[] bytes, int offset, int length)
  {
    int pos = offset;
    int remaining = length;
    int spare = 0;
    try
    {
      while(remaining > 0)
      {
        int read = stream.read(bytes, pos, remaining);
        remaining -= read;
        pos += read;
      }
    }
    catch(Exception ex)
    {
    }
    bytesRead += length;
    return length;
  }

  // Reads a string count, the end offsets of each string and the packed string bytes.
  private static int readStringPool(InputStream stream)
  {
    try
    {
      mapOffset = readInt(stream);
      saveInts = new int[mapOffset + 1];
      for(int k = 1; k < mapOffset + 1; k++)
      {
        saveInts[k] = readInt(stream);
      }
      saveBytes = new byte[saveInts[mapOffset]];
      readFully(stream, saveBytes, 0, saveBytes.length);
    }
    catch(Exception ex)
    {
    }
    return saveBytes.length + (mapOffset + 1 << 2);
  }

  private static void loadEntry(String name, int index)
  {
    clearStringCache();
    openPack(name);
    openEntry(index);
    if(GameConfig.compressedResources && compressedFlag)
    {
      byte[] bytes = readEntryBytes(index);
      ByteArrayInputStream entryStream;
      readStringPool(entryStream = new ByteArrayInputStream(bytes));
    }
    else
    {
      readStringPool(packStream);
    }
    closeStream();
    if(GameConfig.cacheStrings)
    {
      buildStringCache();
    }
  }

  private static String decodeUtf8(byte[] bytes, int start, int length)
  {
    char[] chars = new char[length];
    int out = 0;
    int pos = start;
    while(pos < start + length)
    {
      if((bytes[pos] & 0x80) == 0)
      {
        chars[out++] = (char)bytes[pos++];
      }
      else if((bytes[pos] & 0xC0) == 192 && pos + 1 < start + length && (bytes[pos + 1] & 0xC0) == 128)
      {
        chars[out++] = (char)(((bytes[pos] & 0x1F) << 6) | (bytes[pos + 1] & 0x3F));
        pos += 2;
      }
      else if((bytes[pos] & 0xE0) == 224 && pos + 2 < start + length && (bytes[pos + 1] & 0xC0) == 128 && (bytes[pos + 2] & 0xC0) == 128)
      {
        chars[out++] = (char)(((bytes[pos] & 0xF) << 12) | ((bytes[pos + 1] & 0x3F) << 6) | (bytes[pos + 2] & 0x3F));
        pos += 3;
      }
      else
      {
        return "";
      }
    }
    return new String(chars, 0, out);
  }

  private static String getString2(int index)
  {
    if(GameConfig.cacheStrings && saveNames != null)
    {
      return saveNames[index];
    }
    try
    {
      int len;
      if((len = saveInts[index + 1] - saveInts[index]) == 0)
      {
        return null;
      }
      if(GameConfig.manualUtf8)
      {
        if(!charsetName.equals("UTF-8"))
        {
          return new String(saveBytes, saveInts[index], len, charsetName);
        }
        return decodeUtf8(saveBytes, saveInts[index], len);
      }
      return new String(saveBytes, saveInts[index], len, charsetName);
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  private static void buildStringCache()
  {
    String[] strings = new String[mapOffset];
    for(int i = 0; i < mapOffset; i++)
    {
      strings[i] = getString2(i);
    }
    saveNames = strings;
    saveInts = null;
    saveBytes = null;
    collectGarbage();
  }

  private static void clearStringCache()
  {
    if(saveNames != null)
    {
      for(int i = 0; i < mapOffset; i++)
      {
        saveNames[i] = null;
      }
      saveNames = null;
    }
    saveInts = null;
    saveBytes = null;
    mapOffset = 0;
  }

  private static void closeRecordStore()
  {
    if(recordStore == null)
    {
      return;
    }
    try
    {
      recordStore.closeRecordStore();
    }
    catch(RecordStoreException ex)
    {
    }
    recordStore = null;
  }

  private static void openRecordStore(String name) throws RecordStoreException
  {
    if(GameConfig.sharedRecordStore && recordKey != null && recordLabel != null)
    {
      recordStore = RecordStore.openRecordStore(name, recordKey, recordLabel);
    }
    else
    {
      recordStore = RecordStore.openRecordStore(name, true);
    }
  }

  private static byte[] readRecord(String name)
  {
    byte[] bytes = null;
    try
    {
      openRecordStore(name);
      if(recordStore.getNumRecords() > 0)
      {
        bytes = recordStore.getRecord(1);
      }
    }
    catch(RecordStoreException ex)
    {
      bytes = null;
    }
    closeRecordStore();
    return bytes;
  }

  private static InputStream openRecordStream(String name)
  {
    recordBytes = null;
    try
    {
      recordBytes = readRecord(name);
    }
    catch(Exception ex)
    {
    }
    if(recordBytes != null)
    {
      return new ByteArrayInputStream(recordBytes);
    }
    return null;
  }
}
