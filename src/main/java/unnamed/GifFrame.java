package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One frame decoded by GifDecoder, with its delay in milliseconds.
 */
final class GifFrame {

    Image image;
    int delay;

    GifFrame(Image image, int delay) {
        this.image = image;
        this.delay = delay;
    }
}
