/*
 * Runs the battle map screen: it holds the tile grid, the building and unit vectors, cursor, view,
 * fog of war and gold, and it both advances and draws them. loadMap must run first, because it
 * resets the per-battle state, puts the cursor on the first player unit and computes the first
 * sight. The per-tick updates are separate methods (updateUnits, tick, tickRepair, placeBuilding,
 * updateVisibility), and all of them change the shared units and statics vectors in place.
 * keyPressed either drives an open menu or moves the cursor and gives orders through fire, then
 * repaints. paint draws tiles, buildings, units, weather, the cursor and a status bar.
 */
import java.util.Vector;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗地图界面
 */
public class WarMapCanvas extends FullCanvas {
	public WarCraft game;  //游戏主要类

	public boolean dirty;  //菜单打开时为真,地图停止更新
	public int weather;    //天气 0晴 1雨 2雪

	public byte[][] mapBlk; //地图格子 mapBlk[x][y]
	/**
	 * Set from the grid's sizes in loadMap, not from its row and column arguments.
	 */
	public int mapCols;
	public int mapRows;
	public Vector statics;  //建筑物 Stats
	public Vector units;    //单位 Unit
	public Position cursor; //光标
	public int viewX;       //视图左上角的格子
	public int viewY;
	public boolean[][] seen;  //曾经看见过的格子(战争迷雾)
	public boolean[][] sight; //现在看得见的格子
	public int gold;
	public int frame;         //地图更新计数

	public String[] menuItems; //打开的菜单
	public int menuType;       //0 系统菜单 1 建造 2 训练
	public int menuIndex;
	public Stats menuStats;    //训练菜单所属的建筑
	public long lastFire;      //双击5键判断
	public int nextIndex;      //*键轮换选择

	/**
	 * Indexed by unit kind, as the training code picks it; kind 0 is never trained, so its entry
	 * is 0.
	 */
	public int[] unitCost = { 0, 40, 60, 80 }; //武士 魔法师 圣武士
	/**
	 * Indexed by build menu item; item i builds a building with code 5 + i.
	 */
	public int[] buildCost = { 80, 150 };      //兵营 城堡

	public Image tileImage;
	public Image unitImage;
	public Image buildImage;

	public WarMapCanvas(WarCraft midlet) {
		game = midlet;
		tileImage = game.loadImage("/tile.png");
		unitImage = game.loadImage("/unit.png");
		buildImage = game.loadImage("/build.png");
		dirty = false;
		weather = 0;
	}

	/**
	 * Keeps the given vectors themselves, so later spawning, training and destruction change the
	 * caller's vectors too. It also resets gold to 100, the frame counter, weather, menu,
	 * selection turn and view for the new battle.
	 */
	public void loadMap(int rows, int cols, byte[][] blk, Vector initStatic, Vector initUnit) {
		mapBlk = blk;
		mapCols = blk.length;   //第一维是列x
		mapRows = blk[0].length;
		statics = initStatic;
		units = initUnit;
		seen = new boolean[mapCols][mapRows];
		sight = new boolean[mapCols][mapRows];
		gold = 100;
		frame = 0;
		weather = 0;
		menuItems = null;
		dirty = false;
		nextIndex = 0;
		viewX = 0;
		viewY = 0;
		// The cursor must exist before moveCursor writes into it.
		cursor = new Position(0, 0, 0, 0);
		// The cursor, and with it the view, goes to the first side-0 unit in list order; with none
		// it stays at (0,0).
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			if (u.side == 0) {
				moveCursor(u.gridX, u.gridY);
				break;
			}
		}
		// seen and sight start all false, so this lifts the fog around player units before the
		// first paint.
		updateVisibility();
	}

	/**
	 * Chebyshev distance, so diagonal neighbours are 1 apart and reach covers a square; e.g. (2,3)
	 * to (5,4) gives max(3,1) = 3.
	 */
	public int distance(int x1, int y1, int x2, int y2) {
		return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
	}

	public void moveCursor(int col, int row) {
		// Clamps into the map: col -1 becomes 0 and col mapCols becomes mapCols - 1.
		col = Math.max(0, Math.min(mapCols - 1, col));
		row = Math.max(0, Math.min(mapRows - 1, row));
		cursor.col = (byte) col;
		cursor.row = (byte) row;
		cursor.pixelX = col * 24;
		cursor.pixelY = row * 24;
		//视图跟随光标,7x7个完整的格子
		if (col < viewX) viewX = col;
		// The view scrolls only when the cursor leaves the 7x7 window; e.g. col 22 with viewX 0
		// gives viewX 22 - 6 = 16.
		if (col > viewX + 6) viewX = col - 6;
		if (row < viewY) viewY = row;
		if (row > viewY + 6) viewY = row - 6;
	}

	/**
	 * Returns the first live unit of that side on the tile, in list order, or null.
	 */
	public Unit unitAt(int x, int y, int side) {
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			if (!u.dead && u.side == side && u.gridX == x && u.gridY == y) {
				return u;
			}
		}
		return null;
	}

	/**
	 * Matches buildings of any tier; destroyed ones are removed from statics, so a match is always
	 * standing.
	 */
	public Stats statsAt(int x, int y) {
		for (int i = 0; i < statics.size(); i++) {
			Stats s = (Stats) statics.elementAt(i);
			if (s.posX == x && s.posY == y) {
				return s;
			}
		}
		return null;
	}

	/**
	 * 离单位最近的敌人(单位或建筑),reach格以内
	 * 建筑 tier 0 是兽族的, tier 1 是人类的: 敌方建筑的 tier 等于单位的 side
	 */
	public Object nearestFoe(Unit u, int reach) {
		Object foe = null;
		// Starting at reach + 1 lets only distances up to reach qualify; the strict < keeps the
		// earlier candidate on ties, and units are scanned first, so a unit beats a building at
		// the same distance.
		int best = reach + 1;
		for (int i = 0; i < units.size(); i++) {
			Unit v = (Unit) units.elementAt(i);
			int d = distance(u.gridX, u.gridY, v.gridX, v.gridY);
			if (!v.dead && v.side != u.side && d < best) {
				best = d;
				foe = v;
			}
		}
		for (int i = 0; i < statics.size(); i++) {
			Stats s = (Stats) statics.elementAt(i);
			int d = distance(u.gridX, u.gridY, s.posX, s.posY);
			if (s.tier == u.side && d < best) {
				best = d;
				foe = s;
			}
		}
		return foe;
	}

	public void attack(Unit u, Object foe) {
		// Stance 2 is the attack order; a building's tile is set as the destination once, while a
		// unit target's tile is refreshed every update in updateUnits.
		u.target = foe;
		u.stance = 2;
		if (foe instanceof Stats) {
			u.destX = ((Stats) foe).posX;
			u.destY = ((Stats) foe).posY;
		}
	}

	/**
	 * True when a live kind-0 unit of the building's owning side (side 1 - tier, so tier 1 pairs
	 * with side 0) stands within one tile, diagonals included.
	 */
	public boolean peasantBeside(Stats s) {
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			if (!u.dead && u.kind == 0 && u.side == 1 - s.tier && distance(u.gridX, u.gridY, s.posX, s.posY) <= 1) {
				return true;
			}
		}
		return false;
	}

	//单位向目标格子走一步
	public void step(Unit u) {
		// The destination tile is turned into pixels with the unit's own tileSize.
		int tx = u.destX * u.tileSize;
		int ty = u.destY * u.tileSize;
		// Moves horizontally first, then vertically, 4 pixels per call, facing 2 right, 3 left, 0
		// down, 1 up; with 24-pixel tiles one tile takes 6 calls.
		if (u.pixelX != tx) {
			u.facing = (byte) (u.pixelX < tx ? 2 : 3);
			u.pixelX += u.pixelX < tx ? 4 : -4;
		} else if (u.pixelY != ty) {
			u.facing = (byte) (u.pixelY < ty ? 0 : 1);
			u.pixelY += u.pixelY < ty ? 4 : -4;
		} else {
			// Arrival makes the unit idle, which ends a move order and also an attack order whose
			// target tile was reached.
			u.stance = 0;
		}
		// Grid position follows the pixel position, so the unit counts as moving tile while still
		// mid-walk.
		u.gridX = u.tileX();
		u.gridY = u.tileY();
	}

	public void strike(Unit u) {
		// The cooldown counts down once per call, and the unit may only hit when it is 0.
		if (u.attackTimer > 0) {
			u.attackTimer--;
			return;
		}
		Object foe = nearestFoe(u, u.reach);
		if (foe instanceof Unit) {
			Unit v = (Unit) foe;
			// Unit hp is clamped at 0 so the byte never goes negative, and 0 marks it dead.
			v.hp = (byte) Math.max(0, v.hp - u.strength);
			if (v.hp == 0) {
				v.dead = true;
			}
		} else if (foe != null) {
			Stats s = (Stats) foe;
			s.hp -= u.strength;
			if (s.hp <= 0) {
				// A destroyed building is removed from statics, which also ends attack orders on
				// it and drops it from the win count.
				statics.removeElement(s);
			}
		}
		// The cooldown restarts only after a hit, so a unit with nothing in reach strikes at once
		// when a foe arrives.
		if (foe != null) {
			u.attackTimer = u.attackCooldown;
		}
	}

	public void updateUnits() {
		// Counted first, so tickRepair sees the frame of this update.
		frame++;
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			if (u.dead) {
				continue;
			}
			if (u.stance == 2) { //攻击命令:走到目标进入射程
				// A moving unit target is chased by copying its tile each update; its death makes
				// the attacker idle.
				if (u.target instanceof Unit) {
					Unit t = (Unit) u.target;
					u.destX = t.gridX;
					u.destY = t.gridY;
					if (t.dead) u.stance = 0;
				} else if (!statics.contains(u.target)) {
					u.stance = 0;
				}
				// Walking stops once the target is within reach, and it aims at the target's tile,
				// not a neighbour.
				if (u.stance == 2 && distance(u.gridX, u.gridY, u.destX, u.destY) > u.reach) {
					step(u);
				}
			} else if (u.stance == 1) {
				step(u);
			}
			// Only an idle player peasant on forest tile 12 gathers, 1 gold per update; e.g. 10
			// idle updates add 10.
			if (u.kind == 0 && u.side == 0 && u.stance == 0 && mapBlk[u.gridX][u.gridY] == 12) {
				gold++; //农民在森林采集
			}
			// Every live unit strikes whatever its stance, so idle and walking units fight back
			// too.
			strike(u);
		}
		// Run after all units have moved and struck, so losses from this update count.
		checkEnd();
	}

	public void checkEnd() {
		int humans = 0;
		int orcs = 0;
		// The first side-0 kind-2 unit, dead or alive; it is used only on map 0.
		Unit messenger = null;
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			if (u.side == 0 && u.kind == 2 && messenger == null) {
				messenger = u;
			}
			// humans counts live player units; orcs counts live side-1 units, and tier-0 buildings
			// are added below.
			if (!u.dead) {
				if (u.side == 0) humans++;
				else orcs++;
			}
		}
		int building = game.currentMapIndex == 1 ? 5 : 6; //第二关要兵营,第三关要城堡
		// From map index 3 on no building is required; map 0 is decided by the messenger instead.
		boolean built = game.currentMapIndex > 2;
		for (int i = 0; i < statics.size(); i++) {
			Stats s = (Stats) statics.elementAt(i);
			if (s.tier == 0) orcs++;
			if (s.code == building && !s.unfinished) built = true;
		}
		// Loss is checked first, so a messenger that dies on the east edge still loses.
		if (humans == 0 || (game.currentMapIndex == 0 && messenger.dead)) {
			endStage(false);
		} else if (game.currentMapIndex == 0 ? messenger.gridX == mapCols - 1 : (orcs == 0 && built)) {
			endStage(true);
		}
	}

	public void endStage(boolean won) {
		if (won) {
			// savedLevel is only ever raised, by one past the won map and at most to
			// chapterTitle.length - 1; e.g. winning index 1 with savedLevel 1 sets 2.
			if (game.savedLevel <= game.currentMapIndex && game.currentMapIndex < game.chapterTitle.length - 1) {
				game.savedLevel = game.currentMapIndex + 1;
			}
			game.saveGame();
		}
		game.showMenu();
		game.showMessage(won ? "恭喜过关!" + game.chapterTitle[game.currentMapIndex] : "任务失败!");
	}

	public void updateVisibility() {
		// Sight is rebuilt from scratch on each call, so tiles leave sight when units move away,
		// while seen only ever gains tiles.
		boolean[][] now = new boolean[mapCols][mapRows];
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			if (!u.dead && u.side == 0) reveal(now, u.gridX, u.gridY, u.reach);
		}
		for (int i = 0; i < statics.size(); i++) {
			Stats s = (Stats) statics.elementAt(i);
			// Player buildings (tier 1) see a fixed radius of 2.
			if (s.tier == 1) reveal(now, s.posX, s.posY, 2);
		}
		sight = now;
	}

	public void reveal(boolean[][] now, int cx, int cy, int r) {
		// Marks the (2r+1)-square around the centre, clipped to the map; e.g. r = 2 at (0,0)
		// covers columns and rows 0 to 2.
		for (int x = Math.max(0, cx - r); x <= Math.min(mapCols - 1, cx + r); x++) {
			for (int y = Math.max(0, cy - r); y <= Math.min(mapRows - 1, cy + r); y++) {
				now[x][y] = true;
				seen[x][y] = true;
			}
		}
	}

	//农民修建中的建筑
	public void placeBuilding() {
		for (int i = 0; i < statics.size(); i++) {
			Stats s = (Stats) statics.elementAt(i);
			if (s.unfinished && peasantBeside(s)) {
				// Each call adds 1 hp while a peasant stands beside it; a new building starts at 0
				// and becomes finished at maxHp.
				s.hp++;
				if (s.hp >= s.maxHp) {
					s.hp = s.maxHp;
					s.unfinished = false;
				}
			}
		}
	}

	//魔法师治疗,农民修理建筑
	public void tickRepair() {
		// Healing and repair run only on frames divisible by 4; e.g. 8 updates from frame 0 give 2
		// points.
		if (frame % 4 != 0) {
			return;
		}
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			// Only live mages (kind 2) heal; each adds 1 to every other damaged live unit of its
			// side within its reach, never to itself, and two mages heal twice.
			for (int j = 0; u.kind == 2 && !u.dead && j < units.size(); j++) {
				Unit v = (Unit) units.elementAt(j);
				if (!v.dead && v != u && v.side == u.side && v.hp < v.maxHp && distance(u.gridX, u.gridY, v.gridX, v.gridY) <= u.reach) {
					v.hp++;
				}
			}
		}
		for (int i = 0; i < statics.size(); i++) {
			Stats s = (Stats) statics.elementAt(i);
			// Only finished buildings are repaired here; unfinished ones grow in placeBuilding.
			if (!s.unfinished && s.hp < s.maxHp && peasantBeside(s)) {
				s.hp++;
			}
		}
	}

	//兽族建筑出兵,空闲的兽族进攻最近的人类
	public void tick() {
		for (int i = 0; i < statics.size(); i++) {
			Stats s = (Stats) statics.elementAt(i);
			// Each orc building spawns a random kind of orc when getRndInt(150) returns 0.
			if (s.tier == 0 && game.getRndInt(150) == 0) {
				units.addElement(new Unit(game.getRndInt(2), s.posX, s.posY, 1, 1));
			}
		}
		// Orcs spawned above are appended, so this loop reaches them in the same call and sends
		// them to attack at once.
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			if (!u.dead && u.side == 1 && u.stance == 0) {
				// The reach of 999 sends idle orcs after the nearest foe nearly anywhere on the
				// map.
				Object foe = nearestFoe(u, 999);
				if (foe != null) attack(u, foe);
			}
		}
	}

	public void select(Unit one, boolean army) {
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			// Resets every unit's flag: with one given only that unit is selected; with null, army
			// picks all live player units except peasants (kind 0), and no army picks all of them.
			u.selected = !u.dead && u.side == 0 && (one == null ? !army || u.kind != 0 : u == one);
		}
	}

	public void openMenu(int type, String[] items) {
		menuType = type;
		menuItems = items;
		menuIndex = 0;
		// dirty stops map updates while the menu is open, as noted on the field.
		dirty = true;
	}

	public void closeMenu() {
		menuItems = null;
		dirty = false;
	}

	public boolean pay(int cost) {
		// Nothing is deducted when gold is short; e.g. 20 gold against a cost of 80 returns false
		// and leaves 20.
		if (gold < cost) {
			game.showMessage("金钱不足!");
			return false;
		}
		gold -= cost;
		return true;
	}

	public void fire() {
		long now = System.currentTimeMillis();
		// Two presses within 500 ms count as a double press.
		boolean twice = now - lastFire < 500;
		lastFire = now;
		Unit u = unitAt(cursor.col, cursor.row, 0);
		Stats s = statsAt(cursor.col, cursor.row);
		int n = 0;
		for (int i = 0; i < units.size(); i++) {
			if (((Unit) units.elementAt(i)).selected) n++;
		}
		// Pressing on an own unit selects it alone when it is not selected or several are; a
		// double press selects the army (non-peasants).
		if (u != null && (twice || !u.selected || n > 1)) {
			select(twice ? null : u, true);
		} else if (u != null && u.kind == 0) {
			openMenu(1, new String[] { "兵营 " + buildCost[0] + "金", "城堡 " + buildCost[1] + "金" });
		} else if (s != null && s.tier == 1 && !s.unfinished) {
			menuStats = s;
			// A barracks (code 5) trains only the warrior; other player buildings offer mage and
			// paladin.
			openMenu(2, s.code == 5 ? new String[] { "武士 " + unitCost[1] + "金" }
					: new String[] { "魔法师 " + unitCost[2] + "金", "圣武士 " + unitCost[3] + "金" });
		} else if (n > 0) {
			// With a selection, an enemy unit on the cursor, or else an orc building, becomes the
			// attack target; otherwise the selected units get a move order to the cursor tile.
			Object foe = unitAt(cursor.col, cursor.row, 1);
			if (foe == null && s != null && s.tier == 0) foe = s;
			for (int i = 0; i < units.size(); i++) {
				Unit v = (Unit) units.elementAt(i);
				if (v.selected && foe != null) {
					attack(v, foe);
				} else if (v.selected) {
					v.destX = cursor.col;
					v.destY = cursor.row;
					v.stance = 1;
				}
			}
		}
	}

	public void chooseMenuItem() {
		int type = menuType;
		int i = menuIndex;
		// The menu is closed before acting, so dirty is cleared even when payment fails.
		closeMenu();
		if (type == 0) {
			// Item 0 (continue) only closes the menu.
			if (i == 1) game.showMessage(game.chapterGoal[game.currentMapIndex]);
			if (i == 2) game.showMenu();
		} else if (type == 1 && pay(buildCost[i])) {
			// Item i builds code 5 + i on the cursor tile at hp 0; e.g. item 1 gives code 6 for
			// 150 gold.
			Stats s = new Stats(5 + i, cursor.col, cursor.row);
			s.hp = 0;
			s.unfinished = true;
			statics.addElement(s);
		} else if (type == 2) {
			// A barracks always trains kind 1; another building trains kind i + 2, so item 0 is
			// kind 2 for 60 gold.
			int kind = menuStats.code == 5 ? 1 : i + 2;
			if (pay(unitCost[kind])) {
				// The new unit appears one column east of the building, or west when the building
				// is on the last column.
				int x = menuStats.posX + 1 < mapCols ? menuStats.posX + 1 : menuStats.posX - 1;
				units.addElement(new Unit(kind, x, menuStats.posY, 0, 1));
			}
		}
	}

	public void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (menuItems != null) {
			// Up and down wrap around the menu: up from the first item goes to the last.
			if (gameAction == Canvas.UP) {
				menuIndex--;
				if (menuIndex == -1)
					menuIndex = menuItems.length - 1;
			}
			if (gameAction == Canvas.DOWN) {
				menuIndex++;
				if (menuIndex == menuItems.length)
					menuIndex = 0;
			}
			// The right soft key closes the menu; the left soft key, FIRE or 5 picks the
			// highlighted item.
			if (keyCode == -7) {
				closeMenu();
			} else if (keyCode == -6 || gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				chooseMenuItem();
			}
		} else if (keyCode == -6) {//KEY_SOFTKEY1
			openMenu(0, new String[] { "继续游戏", "任务目标", "返回菜单" });
		} else if (keyCode == -7) {//KEY_SOFTKEY2
			for (int i = 0; i < units.size(); i++) {
				((Unit) units.elementAt(i)).selected = false;
			}
		} else if (keyCode == Canvas.KEY_STAR) {
			// At most one lap from the last picked index, skipping dead units and orcs; the next
			// player unit is selected alone and the cursor moves onto it.
			for (int k = 0; k < units.size(); k++) {
				nextIndex = (nextIndex + 1) % units.size();
				Unit u = (Unit) units.elementAt(nextIndex);
				if (!u.dead && u.side == 0) {
					select(u, false);
					moveCursor(u.gridX, u.gridY);
					break;
				}
			}
		} else if (keyCode == Canvas.KEY_POUND) {
			// Selects every live player unit, peasants included.
			select(null, false);
		} else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			fire();
		} else if (gameAction == Canvas.LEFT) {
			moveCursor(cursor.col - 1, cursor.row);
		} else if (gameAction == Canvas.RIGHT) {
			moveCursor(cursor.col + 1, cursor.row);
		} else if (gameAction == Canvas.UP) {
			moveCursor(cursor.col, cursor.row - 1);
		} else if (gameAction == Canvas.DOWN) {
			moveCursor(cursor.col, cursor.row + 1);
		}
		repaint();
		// The screen is painted before the key handler returns.
		serviceRepaints();
	}

	//从一张图里画出一个24x24的格子
	public void drawPart(Graphics g, Image img, int sx, int sy, int px, int py) {
		// Clips to the 24x24 cell and draws the whole sheet offset so source (sx,sy) lands on
		// (px,py), then restores the full-screen clip.
		g.setClip(px, py, 24, 24);
		g.drawImage(img, px - sx, py - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, getWidth(), getHeight());
	}

	public void drawBar(Graphics g, int px, int py, int v, int max) {
		g.setColor(255, 0, 0);
		g.fillRect(px + 2, py, 20, 3);
		g.setColor(0, 255, 0);
		// The green part is proportional; e.g. v 50 of max 100 gives 20 * 50 / 100 = 10 pixels.
		g.fillRect(px + 2, py, 20 * v / max, 3);
	}

	public void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Draws 8x8 tiles, one more than moveCursor keeps whole, so a partial edge row and column
		// show.
		for (int x = viewX; x < mapCols && x < viewX + 8; x++) {
			for (int y = viewY; y < mapRows && y < viewY + 8; y++) {
				if (seen[x][y]) { //没见过的格子是黑的
					// Forest tile 12 gets a darker ground colour under its sprite.
					g.setColor(mapBlk[x][y] == 12 ? 0x206020 : 0x60a040);
					g.fillRect((x - viewX) * 24, (y - viewY) * 24, 24, 24);
					drawPart(g, tileImage, mapBlk[x][y] * 24, 0, (x - viewX) * 24, (y - viewY) * 24);
				}
			}
		}
		for (int i = 0; i < statics.size(); i++) {
			Stats s = (Stats) statics.elementAt(i);
			int px = (s.posX - viewX) * 24;
			int py = (s.posY - viewY) * 24;
			// Buildings stay drawn once their tile has been seen, even out of current sight.
			if (seen[s.posX][s.posY]) {
				g.setColor(s.tier == 0 ? 0x800000 : 0x000080);
				if (s.unfinished) g.drawRect(px + 2, py + 2, 20, 20);
				else g.fillRect(px + 2, py + 2, 20, 20);
				// The sprite column is code - 3; e.g. code 5 uses column 2.
				drawPart(g, buildImage, (s.code - 3) * 24, 0, px, py);
				drawBar(g, px, py, s.hp, s.maxHp);
			}
		}
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			// Units are placed by pixel position, so they are drawn mid-step.
			int px = u.pixelX - viewX * 24;
			int py = u.pixelY - viewY * 24;
			if (!u.dead && (u.side == 0 || sight[u.gridX][u.gridY])) { //看不见的兽族不画
				g.setColor(u.side == 0 ? 0x0000ff : 0xff0000);
				g.fillArc(px + 6, py + 6, 12, 12, 0, 360);
				drawPart(g, unitImage, u.kind * 24, u.side * 24, px, py);
				drawBar(g, px, py, u.hp, u.maxHp);
				if (u.selected) {
					g.setColor(255, 255, 255);
					g.drawRect(px, py, 23, 23);
				}
			}
		}
		if (weather > 0) { //1雨 2雪
			g.setColor(weather == 1 ? 0x8080ff : 0xffffff);
			for (int i = 0; i < 30; i++) {
				int x = game.getRndInt(getWidth());
				// Weather falls only over the map area above the panel at y 180 and is redrawn at
				// random on each paint.
				int y = game.getRndInt(180);
				if (weather == 1) g.drawLine(x, y, x - 2, y + 6);
				else g.fillRect(x, y, 2, 2);
			}
		}
		g.setColor(255, 255, 0);
		g.drawRect(cursor.pixelX - viewX * 24, cursor.pixelY - viewY * 24, 23, 23);

		game.drawDarkPanel(g, 0, 180, getWidth() - 1, 27);
		String info = "金:" + gold;
		Unit u = unitAt(cursor.col, cursor.row, 0);
		// An enemy unit's hp is shown only when its tile is in sight; a player unit on the same
		// tile comes first.
		if (u == null && sight[cursor.col][cursor.row]) u = unitAt(cursor.col, cursor.row, 1);
		Stats s = statsAt(cursor.col, cursor.row);
		if (u != null) info += " 血:" + u.hp;
		else if (s != null) info += " 血:" + s.hp;
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(255, 255, 0);
		g.drawString("菜单", 6, 183, 0);
		g.drawString(info, 44, 183, 0);
		g.drawString("取消", 144, 183, 0);
		if (menuItems != null) {
			// The menu is drawn last, on top of the map.
			game.drawMenu(g, menuItems, 50, 38, 100, 20, menuIndex);
		}
	}
}
