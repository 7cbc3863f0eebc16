/**
 * A unit's position, side, combat values and current order. The constructor sets the pixel
 * position to grid times 24, picks strength and reach from kind and side, and starts every unit at
 * 100 hp. tileX and tileY turn pixels back into a tile, with rounding that depends on facing.
 */
public class Unit {
	public byte kind;
	public byte strength;  //一击的伤害
	public byte reach;     //攻击和视野的格数
	public int pixelX;
	public int pixelY;
	public byte side;      //0 人类 1 兽族
	public int gridX;
	public int gridY;

	public byte facing;
	public boolean selected;
	public byte stance;
	public byte maxHp;
	public byte hp;
	public boolean dead;

	public byte tileSize=24;
	public byte attackCooldown;  //攻击频率。限制不能连续攻击
	public int attackTimer;
	public int destX;        //命令的目标格子
	public int destY;
	public Object target;    //攻击命令的目标(单位或建筑)

	public Unit(int kind, int x,int y, int side, int dir) {
		this.kind = (byte)kind;
		this.side = (byte)side;
		// Grid (3, 2) gives pixels (72, 48).
		pixelX = x * tileSize;//24//划分区域，走格子。根据网格布局单位
		pixelY = y * tileSize;
		
		gridX = x; //gridX位置更新
		gridY = y;
		
		facing = (byte)dir;
		// Kinds other than 0 to 3 keep strength and reach at 0.
		if (this.kind == 0 && this.side == 0) {//人类农民
			strength = 3;
			reach = 2;
		}
		if (this.kind == 1 && this.side == 0) {//人类武士
			strength = 4;
			reach = 3;
		}
		if (this.kind == 2 && this.side == 0) {//人类魔法师
			strength = 2;
			reach = 5;
		}
		if (this.kind == 3 && this.side == 0) {//人类圣武士
			strength = 6;
			reach = 3;
		}
		if (this.kind == 0 && this.side == 1) {//兽族农民
			strength = 3;
			reach = 3;
		}
		if (this.kind == 1 && this.side == 1) {//兽族武士
			strength = 3;
			reach = 5;
		}
		
		if (this.kind == 2 && this.side == 1) {//兽族魔法师
			strength = 4;
			reach = 6;
		}
		if (this.kind == 3 && this.side == 1) {//兽族魔神将军
			strength = 4;
			reach = 6;
		}
		

		dead = false;
		this.hp = 100;//设置血量
		maxHp = this.hp;
		selected = false;
		stance = 0;
		attackCooldown = 5;
		attackTimer = 0;
	}


	public int tileX() {
   int col = 0;
		if (facing == 1 || facing == 3) { 
			col = pixelX / tileSize;
		}
		if (facing == 0 || facing == 2) {

			// Facing 0 or 2 adds 18 before dividing, so a unit counts as on the next tile once it
			// is 6 pixels into it: pixelX 30 gives 2 here but 1 for facing 1 or 3. Any other
			// facing returns 0.
			col = (pixelX + tileSize - 6) / tileSize;
		}
		return col;
	}

	public int tileY() {
		int row = 0;
		if (facing == 1 || facing == 3) { 
			row = pixelY / tileSize;
		}
		if (facing == 0 || facing == 2) {
			row = (pixelY + tileSize - 6) / tileSize;
		}
		return row;
	}

};
