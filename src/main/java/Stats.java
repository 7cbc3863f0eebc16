public class Stats {
	
	public int maxHp = 25;
	public int hp;           //建筑的血量,为0时建筑消失
	public boolean unfinished; //正在修建
	public byte tier;  //0 兽族 1 人类
	public byte code;  //3 前哨站 4 要塞 5 兵营 6 城堡
	
	public int posX;       //建筑所在格子的x
	public int posY;		//建筑所在格子的y
	
	
	public Stats(int statsCode, int x, int y) {
		// Codes below 5 get tier 0, and 5 and above get tier 1.
		if (statsCode < 5) {
			tier = 0;
		} else {
			tier = 1;
		}

		code = (byte)statsCode;
		posX = x;
		posY = y;
		// Every building starts at full health, 25.
		hp = maxHp;      
	}
};
