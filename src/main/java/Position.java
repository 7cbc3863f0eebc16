/**
 * Holds a tile's column and row as bytes plus its pixel coordinates.
 */
public class Position {
	public byte col;
	public byte row;
	public int pixelX;
	public int pixelY;
	
	
	public Position(int col0, int row0, int pixX, int pixY) {
		col = (byte)col0;
		row = (byte)row0;
		pixelX = pixX;
		pixelY = pixY;
	}
	
};
