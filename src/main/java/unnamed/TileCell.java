package unnamed;

/**
 * One cell next to a TileWalker: its column, row and value (-1 past the edge).
 */
public final class TileCell {

    private int column;
    private int row;
    private int value;

    public final void setColumn(int column) {
        this.column = column;
    }

    public final void setRow(int row) {
        this.row = row;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
