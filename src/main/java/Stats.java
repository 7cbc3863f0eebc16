public class Stats {
	
	public int defaultValue = 25;
	public int value;           //各种点的统计值
	public boolean flag;
	public byte tier;
	public byte code;
	
	public int posX;       //正在写入的数值的x坐标
	public int posY;		//正在写入的数值的y坐标
	
	
	public Stats(int statsCode, int x, int y) {
		if (statsCode < 5) {
			tier = 0;
		} else {
			tier = 1;
		}

		code = (byte)statsCode;
		posX = x;
		posY = y;
		value = defaultValue;      
	}
};
