/*
 * Decodes a GIF byte stream into a list of composited full-canvas frames, each stored as a
 * GifFrame with its image and delay. decode resets state, reads the logical screen header and
 * global palette, and then runs readFrames. readFrames consumes extension blocks, which set
 * disposal, transparency and delay for the next image, and image descriptors, whose LZW data it
 * expands into indexPixels. Each finished image is composited by renderFrame over what the
 * previous frame left, according to that frame's disposal method. Shared fields carry per-frame
 * settings from one block to the next, so getFrame, getDelay and getFrameCount only give results
 * after decode.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class GifDecoder {
    private DataInputStream input;
    /**
     * Decode result: 0 means success, 1 means a malformed stream or failed read, 2 means a null
     * stream. Once it is nonzero, readFrames and the sub-block loops stop.
     */
    private int status;
    private int width;
    private int height;
    private boolean hasGlobalColorTable;
    private int globalColorTableSize;
    private int[] globalColorTable;
    private int[] localColorTable;
    private int[] activeColorTable;
    private int bgColorIndex;
    private int bgColor;
    /**
     * Background colour used when a disposal-2 frame's area is cleared. It is copied from bgColor
     * when that frame is committed, so later palette changes do not affect it.
     */
    private int restoreColor;
    private boolean hasLocalColorTable;
    private boolean interlaced;
    private int localColorTableSize;
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    private int prevFrameX;
    private int prevFrameY;
    private int prevFrameWidth;
    private int prevFrameHeight;
    /**
     * Static, so these are shared by every decoder instance. frameImage holds the frame being
     * built and previousImage holds the last committed composite.
     */
    private static Image frameImage;
    private static Image previousImage;
    /**
     * A sub-block length is one byte, so a block never holds more than 255 data bytes.
     */
    private byte[] blockBuffer = new byte[256];
    private int blockSize = 0;
    private int disposal = 0;
    private int prevDisposal = 0;
    private boolean transparentFlag = false;
    private int delay = 0;
    private int transparentIndex;
    /**
     * LZW dictionary with room for the format's 4096-code limit. Entry n stands for the string of
     * entry prefixTable[n] followed by suffixTable[n].
     */
    private short[] prefixTable;
    private byte[] suffixTable;
    private byte[] pixelStack;
    /**
     * Colour indices of the current image in row order of the data stream. The array is reused
     * between frames and only grows.
     */
    private byte[] indexPixels;
    private int[] frameRgb;
    private int[] prevRgb;
    private Vector frames;
    private int frameCount;

    /**
     * Returns the stored delay in milliseconds, or -1 for an index outside 0 to frameCount-1. The
     * value is also left in the delay field.
     */
    public final int getDelay(int index) {
         this.delay = -1;
        if(index >= 0 && index < this.frameCount) {
            this.delay = ((GifFrame)this.frames.elementAt(index)).delay;
        }

        return this.delay;
    }
    public final int getFrameCount() {
        return this.frameCount;
    }
    public final Image getImage() {
        return this.getFrame(0);
    }

    /**
     * Builds the full-canvas ARGB array for the current image and stores it as a new frameImage.
     * The steps are: start from the blank canvas, apply the previous frame's disposal, then draw
     * the current pixels. It relies on frameCount already being incremented for this frame.
     */
    private void renderFrame() {

        int x;
        int y;
        try {
            this.frameRgb = new int[this.width * this.height];
            // frameImage is the blank mutable image created just before this call, so this yields
            // the starting pixels for a frame with nothing beneath it.
            frameImage.getRGB(this.frameRgb, 0, this.width, 0, 0, this.width, this.height);
        } catch (Exception e) {
        }

        if(this.prevDisposal > 0) {
            // With frameCount = k, the previous frame is index k-2 and the one before it is k-3,
            // which is the state disposal 3 restores to. For the first or second frame,
            // previousImage becomes null and no earlier pixels are copied.
            if(this.prevDisposal == 3) {
                if((x = this.frameCount - 2) > 0) {
                    previousImage = this.getFrame(x - 1);
                } else {
                    previousImage = null;
                }
            }

            if(previousImage != null) {
                try {
                    this.prevRgb = new int[this.width * this.height];
                    previousImage.getRGB(this.prevRgb, 0, this.width, 0, 0, this.width, this.height);
                } catch (Exception e) {
                }

                // For disposal 1 and 2, previousImage is the last committed composite, so the new
                // frame starts from what was on screen.
                System.arraycopy(this.prevRgb, 0, this.frameRgb, 0, this.width * this.height);
                if(this.prevDisposal == 2) {
                    // restore the previous frame's area to the background
                    x = 0;
                    // transparentFlag belongs to the current frame here. When it is set, the
                    // cleared area becomes fully transparent (0) instead of the restore colour.
                    if(!this.transparentFlag) {
                        x = this.restoreColor;
                    }

                    for(y = 0; y < this.prevFrameHeight && this.prevFrameY + y < this.height; ++y) {
                        int start;
                        // Clips the cleared run at the end of its canvas row. For example, width
                        // 100 with prevFrameX 90 and prevFrameWidth 20 on row 5 gives start 590
                        // and end 610, cut to lineEnd 600.
                        int end = (start = (this.prevFrameY + y) * this.width + this.prevFrameX) + this.prevFrameWidth;
                        int lineEnd = (this.prevFrameY + y + 1) * this.width;
                        if(end > lineEnd) {
                            end = lineEnd;
                        }

                        for(int pos = start; pos < end; ++pos) {
                            this.frameRgb[pos] = x;
                        }
                    }
                }
            }
        }

        // Interlaced rows arrive as pass 1 (0, 8, 16…), pass 2 (4, 12…), pass 3 (2, 6…) and pass 4
        // (1, 3…). For a height of 10 the data rows map to canvas rows 0, 8, 4, 2, 6, 1, 3, 5, 7,
        // 9.
        int pass = 1;
        int inc = 8;
        int iline = 0;

        for(int row = 0; row < this.frameHeight; ++row) {
            y = row;
            if(this.interlaced) {
                // interlaced rows arrive in four passes
                if(iline >= this.frameHeight) {
                    ++pass;
                    switch(pass) {
                    case 2:
                        iline = 4;
                        break;
                    case 3:
                        iline = 2;
                        inc = 4;
                    	break;
                    case 4:
                        iline = 1;
                        inc = 2;
                    default:
                        break;
                    }
                }
                y = iline;
                iline += inc;
            }

            // Rows falling below the canvas are skipped, and k is clipped to the end of that
            // canvas row so wide frames do not wrap onto the next row.
            if((y += this.frameY) < this.height) {
                int x0;
                int k = (x0 = (y = y * this.width) + this.frameX) + this.frameWidth;
                if(y + this.width < k) {
                    k = y + this.width;
                }

               y = row * this.frameWidth;
                for(x = x0; x < k; ++x) {
                    int color;
                    // A palette value of 0 marks the transparent index, which readFrames zeroed,
                    // or a slot the palette never filled. Such pixels keep what lies beneath;
                    // opaque entries always carry alpha 255 and so are nonzero.
                    if((color = this.activeColorTable[this.indexPixels[y++] & 255]) != 0) {
                        this.frameRgb[x] = color;
                    }
                }
            }
        }

        // Alpha processing is enabled so that transparent areas stay transparent in the stored
        // frame.
        frameImage = Image.createRGBImage(this.frameRgb, this.width, this.height, true);
    }

    public final Image getFrame(int n) {
        Image image = null;
        if(n >= 0 && n < this.frameCount) {
            image = ((GifFrame)this.frames.elementAt(n)).image;
        }

        return image;
    }
    /**
     * Returns the status code. Because the stream is closed here on every non-null path, a stream
     * can only be decoded once. Frames from an earlier decode are discarded, because frames is
     * replaced.
     */
    public final int decode(DataInputStream in) {
         this.status = 0;
         this.frameCount = 0;
         this.frames = new Vector<Object>();
         this.globalColorTable = null;
         this.localColorTable = null;
         this.prevDisposal = 0;
      
        if(in != null) {
            this.input = in;
            this.readHeader();
            if(!this.hasError()) {
                this.readFrames();
                if(this.frameCount < 0) {
                    this.status = 1;
                }
            }
        } else {
            this.status = 2;
        }

        if(in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return this.status;
    }

    private boolean hasError() {
        if(this.status != 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Yields -1 at the end of the stream without setting status. Only an IOException marks the
     * stream as malformed.
     */
    private int readByte() {
        int b = 0;

        try {
            b = this.input.read();
        } catch (IOException e) {
            this.status = 1;
        }

        return b;
    }
    /**
     * Reads one length-prefixed sub-block into blockBuffer and returns the byte count. A zero
     * terminator or end of stream returns 0, and a block cut short sets status 1.
     */
    private int readBlock() {
        int n = 0;
        if((this.blockSize = this.readByte()) > 0) {
            try {
                int count;

                while(n < this.blockSize && (count = this.input.read(this.blockBuffer, n, this.blockSize - n)) != -1) {
                    n += count;
                }
            } catch (IOException e) {
                ;
            }

            if(n < this.blockSize) {
                this.status = 1;
            }
        }

        return n;
    }
    /**
     * Reads count RGB triples into a 256-slot table, so any 8-bit index is in range. Slots past
     * count stay 0. DataInputStream.readByte throws at the end of the stream, which leaves i short
     * and sets status 1 and a null result.
     */
    private int[] readColorTable(int count) {
        int byteCount = 3 * count;
        int[] table = null;
        byte[] bytes = new byte[byteCount];
        int i = 0;

        try {
            for(i = 0; i < byteCount; ++i) {
                bytes[i] = this.input.readByte();
            }
        } catch (IOException e) {
            ;
        }

        if(i < byteCount) {
            this.status = 1;
        } else {
            table = new int[256];
            int index = 0;
            int pos = 0;
            int red = 0;
            int green = 0;
            int blue = 0;

            while(index < count) {
                red = bytes[pos++] & 255;
                green = bytes[pos++] & 255;
                blue = bytes[pos++] & 255;
                // Packs each entry as opaque ARGB. For example, red 255, green 128, blue 0 gives
                // 0xFFFF8000.
                table[index++] = 255 << 24 | red << 16 | green << 8 | blue;
            }
        }

        return table;
    }
    /**
     * Dispatches on block introducers until the trailer byte (59) or an error. 33 starts an
     * extension and 44 an image descriptor; any other byte is an error.
     */
    private void readFrames() {
        boolean done = false;
        int inCode = 0;
        int packed = 0;
        int pixelCount = 0;
        int savedColor = 0;
        int clearCode = 0;

        while(!done && !this.hasError()) {
            switch(this.readByte()) {
            // Stray zero bytes, such as an extra block terminator, are skipped.
            case 0:    break;
            case 33:

                StringBuffer sb;
                switch(this.readByte()) {
                case 249:
                    // graphic control extension
                    this.readByte();
                    // Bits 2–4 of the packed field hold the disposal method, and 0 (unspecified)
                    // is treated as 1 (leave in place). Bit 0 flags a transparent index. The
                    // preceding byte is the block size.
                    packed = this.readByte();
                    this.disposal = (packed & 28) >> 2;
                    if(this.disposal == 0) {
                        this.disposal = 1;
                    }

                    this.transparentFlag = (packed & 1) != 0;
                    // GIF delays are in hundredths of a second, so 5 becomes 50 ms. The trailing
                    // readByte consumes the block terminator.
                    this.delay = 10 * this.readShort();
                    this.transparentIndex = this.readByte() & 255;
                    this.readByte();
                    break;
                case 255:
                    // application extension
                    this.readBlock();
                    String s;
                    sb = new StringBuffer(s = "");
                    // The first sub-block holds the 11-byte application identifier and code. Its
                    // remaining sub-blocks are consumed by either branch below.
                    for(int i = 0; i < 11; ++i) {
                        sb.append((char)this.blockBuffer[i]);
						
						 s = sb.toString();
                    }

                    if(s.equals("NETSCAPE2.0")) {
                        this.readNetscapeExtension();
                    } else {
                        this.skipSubBlocks();
                    }
                    break;
                default:
                     this.skipSubBlocks();
                    break;
                }

                continue;
            // Image descriptor: position and size are little-endian 16-bit values, followed by a
            // packed byte with the local-palette flag (bit 7), the interlace flag (bit 6) and the
            // palette size exponent (bits 0–2).
            case 44:
                this.frameX = this.readShort();
                this.frameY = this.readShort();
                this.frameWidth = this.readShort();
                this.frameHeight = this.readShort();
                packed = this.readByte();
                this.hasLocalColorTable = (packed & 128) != 0;
                this.interlaced = (packed & 64) != 0;
                // A table size of 2 << n gives 2 to 256 entries. For example, n = 3 gives 16.
                this.localColorTableSize = 2 << (packed & 7);
                if(this.hasLocalColorTable) {
                    
                    this.localColorTable = this.readColorTable(this.localColorTableSize);
                    this.activeColorTable = this.localColorTable;
                } else {
                    this.activeColorTable = this.globalColorTable;
                    // When the background index is the transparent one, disposal 2 later clears to
                    // transparent rather than to a colour.
                    if(this.bgColorIndex == this.transparentIndex) {
                        this.bgColor = 0;
                    }
                }

                savedColor = 0;
                if(this.activeColorTable == null) {
                    this.status = 1;
                }

                if(this.frameX < 0 || this.frameY < 0 || this.frameWidth < 0 || this.frameHeight < 0
                        || (long)this.frameWidth * this.frameHeight > Integer.MAX_VALUE) {
                    this.status = 1;
                }

                // The transparent entry is set to 0 only while this frame renders. The original
                // value is put back after the frame is committed, so the shared global palette is
                // unchanged for later frames.
                if(this.transparentFlag && !this.hasError()) {
                    savedColor = this.activeColorTable[this.transparentIndex];
                    this.activeColorTable[this.transparentIndex] = 0;
                }

                if(this.hasError()) {
                    continue;
                }

                pixelCount = this.frameWidth * this.frameHeight;
                // The index buffer is sized for the frame rectangle, not the canvas.
                if(this.indexPixels == null || this.indexPixels.length < pixelCount) {
                    this.indexPixels = new byte[pixelCount];
                }

                if(this.prefixTable == null) {
                    this.prefixTable = new short[4096];
                }

                if(this.suffixTable == null) {
                    this.suffixTable = new byte[4096];
                }

                if(this.pixelStack == null) {
                    // One extra slot lets a full-length 4096-pixel string plus the repeated first
                    // pixel fit.
                    this.pixelStack = new byte[4097];
                }

                // LZW-compressed image data
                int dataSize = this.readByte();
                // The minimum code size must stay at 11 or below so the first code width, dataSize
                // + 1, fits the 12-bit limit.
                if(dataSize < 0 || dataSize > 11) {
                    this.status = 1;
                    continue;
                }
                // With dataSize 8, the clear code is 256, the end code is 257, the first free
                // entry is 258, and codes start at 9 bits with mask 511.
                int endCode = (clearCode = 1 << dataSize) + 1;
                int available = clearCode + 2;
                int oldCode = -1;
                int codeSize = dataSize + 1;
                int codeMask = (1 << codeSize) - 1;

                for(int code = 0; code < clearCode; ++code) {
                    this.prefixTable[code] = 0;
                    this.suffixTable[code] = (byte)code;
                }

                int count = 0;
                int bufferPos = 0;
                int pixelIndex = 0;
                int top = 0;
                int bits = 0;
                int first = 0;
                int code = 0;
                int datum = 0;
                int decoded = 0;

                // Each turn either pops one decoded pixel or, when the stack is empty, pulls input
                // bits or decodes one code. The loop stops early on end of data, an invalid code,
                // the end code or a full dictionary.
                while(decoded < pixelCount) {
                    if(top == 0) {
                        if(bits < codeSize) {
                            if(count == 0) {
                                if((count = this.readBlock()) <= 0) {
                                    break;
                                }

                                bufferPos = 0;
                            }

                            // Bytes are appended above the bits already held, so codes are read
                            // least significant bit first across byte boundaries.
                            datum += (this.blockBuffer[bufferPos] & 255) << bits;
                            bits += 8;
                            ++bufferPos;
                            --count;
                        } else {
                            code = datum & codeMask;
                            datum >>= codeSize;
                            bits -= codeSize;
                            // A code above the next free slot cannot be valid, so it ends
                            // decoding, as the end code does.
                            if(code <= available && code != endCode) {
                                if(code == clearCode) {
                                    codeSize = dataSize + 1;
                                    codeMask = (1 << codeSize) - 1;
                                    available = clearCode + 2;
                                    oldCode = -1;
                                } else {
                                    // The first code after a clear is a single root pixel and adds
                                    // no dictionary entry.
                                    if(oldCode == -1) {
                                        this.pixelStack[top++] = this.suffixTable[code];
                                        oldCode = code;
                                        first = code;
                                    } else {
                                        inCode = code;
                                        // A code equal to the next free slot refers to the entry
                                        // being built. It expands to the previous string plus that
                                        // string's own first pixel.
                                        if(code == available) {
                                            this.pixelStack[top++] = (byte)first;
                                            code = oldCode;
                                        }

                                        // Codes at or below clearCode are roots. The chain is
                                        // pushed in reverse, so popping restores the pixel order.
                                        while(code > clearCode) {
                                            this.pixelStack[top++] = this.suffixTable[code];
                                            code = this.prefixTable[code];
                                        }

                                        first = this.suffixTable[code] & 255;
                                        // Once 4096 entries exist, no new entry can be added and
                                        // decoding of this frame stops.
                                        if(available >= 4096) {
                                            break;
                                        }

                                        this.pixelStack[top++] = (byte)first;
                                        this.prefixTable[available] = (short)oldCode;
                                        this.suffixTable[available] = (byte)first;
                                        ++available;
                                        // The code width grows when the next free slot reaches a
                                        // power of two. For example, available 512 with mask 511
                                        // becomes width 10 with mask 1023, and the width never
                                        // grows past 12 bits.
                                        if((available & codeMask) == 0 && available < 4096) {
                                            ++codeSize;
                                            codeMask += available;
                                        }

                                        oldCode = inCode;
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    } else {
                        // Pops the stack, emitting pixels of the most recent string in order.
                        --top;
                        this.indexPixels[pixelIndex++] = this.pixelStack[top];
                        ++decoded;
                    }
                }

                // Truncated data leaves the rest of the frame at index 0.
                while(pixelIndex < pixelCount) {
                    this.indexPixels[pixelIndex++] = 0;
                }

                // Consumes any remaining data sub-blocks and the terminator, so the next read
                // lands on a block introducer.
                this.skipSubBlocks();
                if(!this.hasError()) {
                    // Counted before rendering because renderFrame uses frameCount to locate
                    // earlier frames for disposal 3.
                    ++this.frameCount;
                    frameImage = Image.createImage(this.width, this.height);
                    this.renderFrame();
                    this.frames.addElement(new GifFrame(frameImage, this.delay));
                    if(this.transparentFlag) {
                        this.activeColorTable[this.transparentIndex] = savedColor;
                    }

                    // Saves this frame's rectangle and disposal for the next renderFrame, and
                    // resets the settings that a graphic control extension applies to just one
                    // image.
                    this.prevDisposal = this.disposal;
                    this.prevFrameX = this.frameX;
                    this.prevFrameY = this.frameY;
                    this.prevFrameWidth = this.frameWidth;
                    this.prevFrameHeight = this.frameHeight;
                    previousImage = frameImage;
                    this.restoreColor = this.bgColor;
                    this.localColorTable = null;
                    this.disposal = 0;
                    this.transparentFlag = false;
                    this.delay = 0;
                }
                continue;
            case 59:
                done = true;
                continue;
            default:
                this.status = 1;
                continue;
            }
        }
    }
    /**
     * Checks only the "GIF" prefix of the 6-byte signature and version, then reads the canvas size
     * and the global palette.
     */
    private void readHeader() {
        String s = "";

        for(int i = 0; i < 6; ++i) {
            s = s + (char)this.readByte();
        }

        if(!s.startsWith("GIF")) {
            this.status = 1;
        } else {
            this.width = this.readShort();
            this.height = this.readShort();
            if(this.width <= 0 || this.height <= 0 || (long)this.width * this.height > Integer.MAX_VALUE) {
                this.status = 1;
            }
            int packed = this.readByte();
            this.hasGlobalColorTable = (packed & 128) != 0;
            // Bit 7 flags a global palette and bits 0–2 give its size as 2 << n. For example, a
            // packed value of 0xF7 gives a 256-entry table.
            this.globalColorTableSize = 2 << (packed & 7);
            this.bgColorIndex = this.readByte() & 255;
            // Pixel aspect ratio byte, read and ignored.
            this.readByte();
            if(this.hasGlobalColorTable && !this.hasError()) {
                this.globalColorTable = this.readColorTable(this.globalColorTableSize);
                if(this.globalColorTable != null) {
                    this.bgColor = this.globalColorTable[this.bgColorIndex];
                }
            }

        }
    }
    private void readNetscapeExtension() {
        do {
            this.readBlock();
        } while(this.blockSize > 0 && !this.hasError());
    }
    /**
     * Little-endian: bytes 0x40, 0x01 give 0x0140 = 320.
     */
    private int readShort() {
        int n = this.readByte();
        return this.readByte() << 8 | n;
    }
    /**
     * Reads sub-blocks until a zero-length terminator, end of stream or error.
     */
    private void skipSubBlocks() {
        do {
            this.readBlock();
        } while(this.blockSize > 0 && !this.hasError());

    }
}
