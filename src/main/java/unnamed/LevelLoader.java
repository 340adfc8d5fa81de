/*
 * Turns a text resource into a rows x cols array of whole numbers, filled row by row in the order
 * the numbers appear. Any run of non-digits, a minus sign included, only parts two numbers.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level file: rows lines of cols whole numbers, parted by spaces or commas.
 */
public final class LevelLoader {

    public final int[][] load(String resource, int rows, int cols) {
        int[][] cells = new int[rows][cols];
        try {
            InputStream in = getClass().getResourceAsStream(resource);
            try {
                int count = 0;
                int value = 0;
                boolean inNumber = false;
                int c;
                do {
                    // The -1 at the end of input is a non-digit too, so a last number with nothing
                    // after it is still stored before the loop stops.
                    c = in.read();
                    if (c >= '0' && c <= '9') {
                        value = value * 10 + (c - '0');
                        inNumber = true;
                    } else if (inNumber) {
                        // Row-major: with cols 11 the thirteenth number (count 12) goes to row 1,
                        // column 1.
                        cells[count / cols][count % cols] = value;
                        count++;
                        value = 0;
                        inNumber = false;
                    }
                } while (c != -1 && count < rows * cols);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cells with no number left for them stay 0. After an IOException the array comes back as
        // far as it was filled.
        return cells;
    }
}
