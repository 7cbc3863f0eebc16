/*
 * Drives the WarCraft MIDlet as a test player under MicroEmulator's headless mode, sending key
 * codes straight to the menu and map canvases. The constructor boots the emulator and keeps the
 * running MIDlet. chapter writes a save, picks it in the load menu, then step advances the map by
 * hand in the order its comment gives.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * 测试用:在MicroEmulator的无界面模式里启动游戏,像玩家一样按键
 */
public class Play {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	public WarCraft game;

	public Play() {
		Headless.main(new String[] { "--usesystemclassloader", "WarCraft" });
		game = (WarCraft) MIDletBridge.getCurrentMIDlet();
	}

	public void menu(int... keys) {
		for (int k : keys) game.menuScreen.keyPressed(k);
	}

	public void map(int... keys) {
		for (int k : keys) game.mapScreen.keyPressed(k);
	}

	public Displayable current() {
		pause(300); //setCurrent 经过事件队列
		return game.display.getCurrent();
	}

	/** 加载存档,开始第 n 关(从0数起);定时器停下,由 step 更新地图 */
	public WarMapCanvas chapter(int n) {
		game.savedLevel = n;
		game.saveGame();
		menu(FIRE, SOFT1, DOWN, SOFT1);
		while (game.menuScreen.selectedSave != n) menu(DOWN);
		menu(SOFT1, SOFT1);
		// With zero steps this only marks the map dirty and waits, if it was not dirty already.
		step(0, false);
		return game.mapScreen;
	}

	/** 光标走到格子(x,y) */
	public void cursorTo(int x, int y) {
		WarMapCanvas m = game.mapScreen;
		while (m.cursor.col != x) map(m.cursor.col < x ? RIGHT : LEFT);
		while (m.cursor.row != y) map(m.cursor.row < y ? DOWN : UP);
	}

	/** 选中(x,y)上的单位,命令它们去(tx,ty) */
	public void order(int x, int y, int tx, int ty) {
		cursorTo(x, y);
		pause(600);
		map(FIRE);
		cursorTo(tx, ty);
		pause(600);
		map(FIRE);
	}

	/** 一方(side)的单位全部死去 */
	public void killAll(int side) {
		for (int i = 0; i < game.mapScreen.units.size(); i++) {
			Unit u = (Unit) game.mapScreen.units.elementAt(i);
			// Assigns rather than sets, so units of every other side come back to life.
			u.dead = u.side == side;
		}
	}

	/** 让定时器停下,自己一步步地更新地图,同 GameTimerTask.run 的顺序;关卡结束就停 */
	public int step(int n, boolean afterGrace) {
		WarMapCanvas m = game.mapScreen;
		if (!m.dirty) {
			m.dirty = true;
			pause(300);
		}
		int i = 0;
		// Stops early once the map is no longer showing; the count returned is the number of
		// updates that ran.
		for (; i < n && game.showingMap; i++) {
			m.updateUnits();
			m.updateVisibility();
			m.placeBuilding();
			m.tickRepair();
			if (afterGrace) m.tick();
		}
		return i;
	}

	/** 地图画出来后(x,y)处的颜色,不下雨雪 */
	static int pixel(WarMapCanvas m, int x, int y) {
		Image img = Image.createImage(176, 208);
		m.weather = 0;
		m.paint(img.getGraphics());
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		// Masking drops the alpha byte, leaving 0xRRGGBB.
		return px[0] & 0xffffff;
	}

	public static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
