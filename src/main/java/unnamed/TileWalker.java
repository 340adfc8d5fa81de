/*
 * Moves a sprite over a TiledLayer grid in fixed-size steps while tracking which grid cell it
 * occupies. startMove begins a step for a direction key, and each later paint call advances the
 * sprite by speed pixels; after three ticks the step ends and row or col moves by one.
 * getNeighbors and collectCells report the map values of the cells a move would enter, or -1 past
 * the grid. setMap, setColumns and setRows must be called before cell lookups.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class TileWalker
{
	private Sprite sprite;
	public int moveState;
	private int frameCount;
	/**
	 * Direction codes: 1 right, 2 left, 3 up, 4 down.
	 */
	private int moveDirection;
	private int speed;
	private int playerX;
	private int playerY;
	private boolean locked;
	private boolean running;
	private int frameHeight;
	private int frameWidth;
	private TiledLayer map;
	private int row;
	private int col;
	private int colSpan;
	private int rowSpan;
	private boolean moving;
	private int moveStep;
	private int moveTicks;
	private int columns;
	private int rows;
	/**
	 * Passed back into updateMove on each paint. It only records the step value and does not
	 * change the distance moved.
	 */
	private int lastMove;

	public TileWalker(int x, int y, int row, int col, Host host)
	{
		this.moveState = 0;
		this.frameCount = 0;
		this.locked = false;
		this.running = false;
		this.frameHeight = 0;
		this.frameWidth = 0;
		this.colSpan = 1;
		this.rowSpan = 1;
		this.moving = false;
		this.moveStep = 0;
		this.moveTicks = 0;

		this.playerX = x;
		this.playerY = y;
		System.out.println(" playerXcord " + this.playerX + " playerYcord " + this.playerY);
		this.row = row;
		this.col = col;
	}

	/**
	 * The frame layout arguments are not read: the strip is always split into 13 equal frames of
	 * full height. For example, a 260-pixel-wide image gives 20-pixel frames. Returns false if
	 * Sprite rejects the size or the image is null.
	 */
	public final boolean loadSprite(Image sprite, int frameColumns, int frameRows)
	{
		try
		{
			this.frameWidth = (sprite.getWidth() / 13);
			this.frameHeight = sprite.getHeight();
			this.frameCount = 13;
			this.sprite = new Sprite(sprite, this.frameWidth, this.frameHeight);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public final void setSpeed(int speed)
	{
		this.speed = speed;
	}

	/**
	 * The sprite's reference pixel defaults to its top-left corner, so playerX and playerY place
	 * that corner. Every paint also advances any move in progress, so movement speed depends on
	 * the repaint rate.
	 */
	public final void paint(Graphics g)
	{
		try
		{
			if (this.sprite != null)
			{
				this.sprite.setRefPixelPosition(this.playerX, this.playerY);
				this.sprite.paint(g);
			}
		} catch (Exception e) {
		}
		updateMove(this.lastMove);
	}

	private void moveUp()
	{
		this.playerY -= this.speed;
	}

	private void moveDown()
	{
		this.playerY += this.speed;
	}

	private void moveLeft()
	{
		this.playerX -= this.speed;
	}

	private void moveRight()
	{
		this.playerX += this.speed;
	}

	/**
	 * Ignored while a step is in progress. Key codes -4, -3, -2 and -1 map to right, left, down
	 * and up, and the first tick happens immediately.
	 */
	protected void startMove(int keyCode)
	{
		if (this.moving)
		{
			return;
		}
		this.moving = true;
		this.moveTicks = 0;
		switch (keyCode)
		{
			case -4:
				this.moveDirection = 1;
				updateMove(this.moveStep);
				return;
			case -3:
				this.moveDirection = 2;
				updateMove(this.moveStep);
				return;
			case -2:
				this.moveDirection = 4;
				updateMove(this.moveStep);
				return;
			case -1:
				this.moveDirection = 3;
				updateMove(this.moveStep);
				return;
		}
		// Any other key leaves the walker idle.
		this.moveTicks = 0;
		this.moving = false;
	}

	private void updateMove(int step) {
		this.lastMove = step;
		if (this.moving) {
			if (this.moveDirection == 4) {
				moveDown();
			}
			else if (this.moveDirection == 2) {
				moveLeft();
			}
			else if (this.moveDirection == 1) {
				moveRight();
			}
			else if (this.moveDirection == 3) {
				moveUp();
			}
			this.moveTicks += 1;
			// a step to the next cell takes three ticks
			if (this.moveTicks % 3 == 0) {
				// The sprite has now moved 3 × speed pixels, so the tile size must equal that for
				// the grid position to match the drawn position. For example, speed 5 suits
				// 15-pixel tiles.
				this.moving = false;
				if (this.moveDirection == 3) {
					this.row -= 1;
				}
				else if (this.moveDirection == 4) {
					this.row += 1;
				}
				else if (this.moveDirection == 1) {
					this.col += 1;
				}
				else if (this.moveDirection == 2) {
					this.col -= 1;
				}
				System.out.println(" matrixRow = " + this.row + " matrixCol = " + this.col + " Value = " + this.map.getCell(this.col, this.row));
			}
		}
	}

	/**
	 * TiledLayer.getCell throws for a column or row outside the layer, and the map must be set
	 * first.
	 */
	public final int getCurrentValue()
	{
		return this.map.getCell(this.col, this.row);
	}

	/**
	 * Returns the cells entered by moving in the key's direction. At the grid edge it returns a
	 * single cell with column, row and value all -1. An unrecognised key gives an empty Vector,
	 * and an exception gives null.
	 */
	protected final Vector getNeighbors(int key) {
		Vector v = null;
		try
		{
			v = new Vector();
			TileCell tile;
			switch (key) {
			case -4:
				// colSpan and rowSpan let the walker cover several cells. Moving right or down
				// looks just past that span, while moving left or up looks one cell beyond the
				// top-left cell.
				if (this.col + this.colSpan < this.columns) {
					v = collectCells(1, this.row, this.col + this.colSpan);
				} else {
					tile = new TileCell();
					tile.setColumn(-1);
					tile.setRow(-1);
					tile.setValue(-1);
					v.addElement(tile);
				}
				return v;
			case -3:
				if (this.col - 1 >= 0) {
					v = collectCells(2, this.row, this.col - 1);
				} else {
					tile = new TileCell();
					tile.setColumn(-1);
					tile.setRow(-1);
					tile.setValue(-1);
					v.addElement(tile);
				}
				return v;
			case -2:
				if (this.row + this.rowSpan < this.rows) {
					v = collectCells(4, this.row + this.rowSpan, this.col);
				} else {
					tile = new TileCell();
					tile.setColumn(-1);
					tile.setRow(-1);
					tile.setValue(-1);
					v.addElement(tile);
				}
				return v;
			case -1:
				if (this.row - 1 >= 0) {
					v = collectCells(3, this.row - 1, this.col);
				} else {
					tile = new TileCell();
					tile.setColumn(-1);
					tile.setRow(-1);
					tile.setValue(-1);
					v.addElement(tile);
				}
				return v;
			}

		}
		catch (Exception e)
		{
			System.out.println("Exception in getNextCellValue " + e);
			return null;
		}

		return v;
	}

	/**
	 * Builds one cell entry per covered column for vertical moves, or per covered row for
	 * horizontal moves. Cells beyond the columns or rows limits get value -1. An exception stops
	 * the loop and returns the cells gathered so far.
	 */
	private Vector collectCells(int direction, int row, int col) {
		int rrow = row;
		int rcol = col;
		Vector v = new Vector();
		try {
			int value;
			TileCell tile;
			if ((direction == 4) || (direction == 3))
				for (int i = 0; i < this.colSpan; i++)
				{
					tile = new TileCell();
					tile.setColumn(rcol);
					tile.setRow(row);
			
					// Only the upper bounds are checked here, because getNeighbors calls this with
					// a row or column that is already non-negative.
					if ((rcol < this.columns) && (row < this.rows)) {
						value = this.map.getCell(rcol, row);
					}
					else {
						value = -1;
					}
					tile.setValue(value);
					v.addElement(tile);
					System.out.println("Karim Cell  = " + rcol + " Row = " + row + " Value = " + value);
					rcol++;
				}
			else
				for (int i = 0; i < this.rowSpan; i++)
				{
					tile = new TileCell();
					tile.setColumn(col);
			
					tile.setRow(rrow);
					if ((col < this.columns) && (rrow < this.rows)) {
						value = this.map.getCell(col, rrow);
					}
					else {
						value = -1;
					}
					tile.setValue(value);
					v.addElement(tile);
					System.out.println("Karim Cell  = " + col + " Row = " + rrow + " Value = " + value);
					rrow++;
				}

		}
		catch (Exception e)
		{
		}

		return v;
	}

	public final void setMap(TiledLayer m) {
		this.map = m;
	}

	public final int getColSpan() {
		return this.colSpan;
	}

	public final int getRowSpan() {
		return this.rowSpan;
	}

	public final void setMoveStep(int step) {
		this.moveStep = step;
	}

	/**
	 * These limits drive the edge checks in getNeighbors and collectCells and should match the
	 * map's column and row counts.
	 */
	public final void setColumns(int columns) {
		this.columns = columns;
	}

	public final void setRows(int rows) {
		this.rows = rows;
	}
}
