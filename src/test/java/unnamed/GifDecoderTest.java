/*
 * Builds two-frame GIFs in memory with the javax.imageio GIF writer and checks what GifDecoder
 * makes of them: frame count, per-frame delays, colours, and transparency after a frame's
 * disposal. It also checks that a stream that is not a GIF is refused. The gif helper writes the
 * frames as a sequence, changing each frame's graphic control extension through the native
 * metadata tree, and pixels reads back a decoded frame.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.template.Phone;

/**
 * GifDecoder on two-frame GIFs written here, with the host running for its images.
 */
public class GifDecoderTest {

    private static final int[] COLOURS = {0xFF0000, 0x0000FF};
    /**
     * GIF delays count hundredths of a second, and the test expects getDelay to give ten times as
     * much: 20 gives 200 and 50 gives 500.
     */
    private static final int[] DELAYS = {20, 50};

    @BeforeClass
    public static void host() throws Exception {
        // Runs once, before either test makes a GifDecoder.
        Phone.start();
    }

    /** A GIF of the frames, each frame's graphic control extension given as attribute, value pairs. */
    private static byte[] gif(BufferedImage[] images, String[][] controls) throws Exception {
        // Takes the first registered GIF writer; next throws if none is registered.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
        writer.setOutput(out);
        // Null stream metadata; each writeToSequence call then appends one frame.
        writer.prepareWriteSequence(null);
        for (int i = 0; i < images.length; i++) {
            // Default metadata for the image's own type, so the frame's palette matches the image.
            IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(images[i]), null);
            String format = metadata.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
            IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
            // Each controls row alternates attribute name and value, hence the step of two.
            for (int a = 0; a < controls[i].length; a += 2) {
                control.setAttribute(controls[i][a], controls[i][a + 1]);
            }
            // The edits were made on the tree returned by getAsTree, so they only reach the
            // frame's metadata once they are set back here.
            metadata.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(images[i], null, metadata), null);
        }
        // Ends the sequence, and closing the stream pushes its bytes into the array before
        // toByteArray reads them.
        writer.endWriteSequence();
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Row-major ARGB of the whole frame, with scan length equal to the width.
     */
    private static int[] pixels(Image frame) {
        int[] argb = new int[frame.getWidth() * frame.getHeight()];
        frame.getRGB(argb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        return argb;
    }

    @Test
    public void decodesFramesAndDelaysAndRefusesWhatIsNoGif() throws Exception {
        BufferedImage[] images = new BufferedImage[2];
        String[][] controls = new String[2][];
        for (int i = 0; i < 2; i++) {
            images[i] = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = images[i].getGraphics();
            g.setColor(new Color(COLOURS[i]));
            g.fillRect(0, 0, 8, 6);
            controls[i] = new String[] {"delayTime", Integer.toString(DELAYS[i])};
        }
        GifDecoder decoder = new GifDecoder();
        // A return of 0 from decode means success.
        assertEquals(0, decoder.decode(new DataInputStream(new ByteArrayInputStream(gif(images, controls)))));
        assertEquals(2, decoder.getFrameCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(DELAYS[i] * 10, decoder.getDelay(i));
            int[] pixel = new int[1];
            // Reads only the centre pixel (4, 3) of the solid frame.
            decoder.getFrame(i).getRGB(pixel, 0, 1, 4, 3, 1, 1);
            // Compares only RGB, so the alpha the decoder gives is ignored.
            assertEquals(COLOURS[i], pixel[0] & 0xFFFFFF);
        }
        // These bytes lack the GIF signature, so decode must return 1.
        assertEquals(1, new GifDecoder().decode(new DataInputStream(new ByteArrayInputStream("PNG not a gif".getBytes()))));
    }

    /**
     * Index 2 is transparent. Frame 1 draws its left half and clears its area when it ends; frame
     * 2 draws its right half, so its left half is the cleared background: transparent.
     */
    @Test
    public void aClearedAreaIsTransparentAndASecondDecodeStartsAfresh() throws Exception {
        // Two-bit palette with four entries: 0 is red, 1 is blue, 2 is green and 3 is black.
        IndexColorModel palette = new IndexColorModel(2, 4, new byte[] {-1, 0, 0, 0}, new byte[] {0, 0, -1, 0}, new byte[] {0, -1, 0, 0});
        BufferedImage[] images = new BufferedImage[2];
        for (int i = 0; i < 2; i++) {
            images[i] = new BufferedImage(8, 6, BufferedImage.TYPE_BYTE_INDEXED, palette);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 6; y++) {
                    // Frame 0 gets index 0 where x < 4, and frame 1 gets index 1 where x >= 4;
                    // every other pixel is index 2. For example, i = 1 and x = 7 gives false ==
                    // false, so index 1.
                    images[i].getRaster().setSample(x, y, 0, (x < 4) == (i == 0) ? i : 2);
                }
            }
        }
        String[] transparent = {"transparentColorFlag", "TRUE", "transparentColorIndex", "2"};
        // Only frame 1 also restores to the background when it ends.
        byte[] gif = gif(images, new String[][] {
            {"transparentColorFlag", "TRUE", "transparentColorIndex", "2", "disposalMethod", "restoreToBackgroundColor"}, transparent});
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.decode(new DataInputStream(new ByteArrayInputStream(gif))));
        int[] first = pixels(decoder.getFrame(0)), second = pixels(decoder.getFrame(1));
        // Pixel (0, 0) of frame 1 is opaque red.
        assertEquals(0xFFFF0000, first[0]);
        // Pixel (0, 0) of frame 2 has alpha 0.
        assertEquals(0, second[0] >>> 24);
        // Pixel (7, 0) of frame 2 is opaque blue.
        assertEquals(0xFF0000FF, second[7]);

        // The same decoder decodes again, and both frames must match the first run pixel for
        // pixel.
        assertEquals(0, decoder.decode(new DataInputStream(new ByteArrayInputStream(gif))));
        assertArrayEquals(first, pixels(decoder.getFrame(0)));
        assertArrayEquals(second, pixels(decoder.getFrame(1)));
    }
}
