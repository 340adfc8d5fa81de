package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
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

import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.template.Phone;

/**
 * GifDecoder on a two-frame GIF written here, with the host running for its images.
 */
public class GifDecoderTest {

    private static final int[] COLOURS = {0xFF0000, 0x0000FF};
    private static final int[] DELAYS = {20, 50};

    @BeforeClass
    public static void host() throws Exception {
        Phone.start();
    }

    private static byte[] gif() throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
        writer.setOutput(out);
        writer.prepareWriteSequence(null);
        for (int i = 0; i < 2; i++) {
            BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new Color(COLOURS[i]));
            g.fillRect(0, 0, 8, 6);
            IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
            String format = metadata.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
            IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
            control.setAttribute("delayTime", Integer.toString(DELAYS[i]));
            metadata.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(image, null, metadata), null);
        }
        writer.endWriteSequence();
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void decodesFramesAndDelaysAndRefusesWhatIsNoGif() throws Exception {
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.decode(new DataInputStream(new ByteArrayInputStream(gif()))));
        assertEquals(2, decoder.getFrameCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(DELAYS[i] * 10, decoder.getDelay(i));
            int[] pixel = new int[1];
            decoder.getFrame(i).getRGB(pixel, 0, 1, 4, 3, 1, 1);
            assertEquals(COLOURS[i], pixel[0] & 0xFFFFFF);
        }
        assertEquals(1, new GifDecoder().decode(new DataInputStream(new ByteArrayInputStream("PNG not a gif".getBytes()))));
    }
}
