/*
 * Tests the main menu screen and the map screen's keys: logos and skipping them, pause and resume,
 * menu wrapping, new game and load lists, help pages, quitting, cursor and view movement, the
 * map's system menu and map painting.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class MenuTest {

	@Test
	public void startShowsBothLogosThenTheMainScreen() throws Exception {
		Play p = new Play();
		GameCanvas c = p.game.menuScreen;
		assertFalse(c.started);
		long end = System.currentTimeMillis() + 10000;
		while (!c.started && System.currentTimeMillis() < end) Play.pause(100);
		assertTrue(c.started);
		assertTrue(c.showMainMenu);
		assertSame(c, p.current());

		Play q = new Play();
		q.menu(Play.FIRE);
		assertTrue("a key skips the logos", q.game.menuScreen.started);
		assertEquals(60, q.game.menuScreen.introTimer);

		WarMapCanvas m = q.chapter(0);
		MIDletAccess a = MIDletBridge.getMIDletAccess(q.game);
		a.pauseApp(); //来电或窗口最小化,然后恢复
		a.startApp();
		assertSame("the battle goes on after a pause", m, q.current());
		assertTrue(q.game.showingMap);
		int f = m.frame;
		m.dirty = false;
		// 2400 ms at 120 ms per frame is about 20 frames; the limit of 26 allows slack but fails
		// if two timers ran after resume.
		Play.pause(2400);
		m.dirty = true;
		assertTrue("one 120 ms timer, not two", m.frame - f <= 26);
	}

	@Test
	public void mainMenuOpensMovesWrapsAndCloses() {
		Play p = new Play();
		GameCanvas c = p.game.menuScreen;
		p.menu(Play.FIRE, Play.SOFT1);
		assertTrue(c.menuOpen);
		assertEquals("新的游戏", c.menuItems[c.menuIndex]);
		p.menu(Play.UP);
		assertEquals("退出游戏", c.menuItems[c.menuIndex]);
		p.menu(Play.DOWN, Play.DOWN);
		assertEquals("加载存档", c.menuItems[c.menuIndex]);
		p.menu(Play.SOFT2);
		assertFalse(c.menuOpen);
	}

	@Test
	public void newGameListsChapterOneTypesItsStoryAndStartsIt() {
		Play p = new Play();
		GameCanvas c = p.game.menuScreen;
		p.game.savedLevel = 3;
		p.game.saveGame();
		// The saved list is opened and chapter 3 is picked, then the right soft key goes back.
		p.menu(Play.FIRE, Play.SOFT1, Play.DOWN, Play.SOFT1, Play.DOWN, Play.DOWN, Play.SOFT2);
		assertEquals("chapter 3 was picked from the saved list", 2, c.selectedSave);
		p.menu(Play.SOFT1, Play.SOFT1);
		assertTrue(c.showLoadList);
		assertEquals(0, p.game.savedLevel);
		assertEquals(0, c.selectedSave);
		p.menu(Play.DOWN);
		assertEquals("only chapter 1 in the list", 0, c.selectedSave);
		p.menu(Play.SOFT1);
		assertTrue(c.showDialog);
		String story = p.game.chapterInfo[0];
		// The story text is fully typed when the dialog is checked, so it ends with the story's
		// last character.
		assertEquals(story.substring(story.length() - 1), c.typedText);
		p.menu(Play.SOFT2);
		assertTrue("返回 goes back to the list", c.showLoadList);
		p.menu(Play.SOFT1, Play.SOFT1);
		assertSame(p.game.mapScreen, p.current());
		assertTrue(p.game.showingMap);
		assertEquals(23, p.game.mapScreen.mapCols);
	}

	@Test
	public void loadGameListsTheReachedChaptersAndEachStageLoads() {
		Play p = new Play();
		int[] cols = { 23, 20, 30, 25, 25 };
		int[] rows = { 23, 25, 25, 25, 25 };
		for (int n = 0; n < 5; n++) {
			WarMapCanvas m = p.chapter(n);
			assertEquals(n, p.game.currentMapIndex);
			assertSame(m, p.current());
			assertEquals(cols[n], m.mapCols);
			assertEquals(rows[n], m.mapRows);
			assertEquals("the cursor starts on the player's first unit", 0, m.unitAt(m.cursor.col, m.cursor.row, 0).side);
			// The third system menu item returns to the main menu.
			p.map(Play.SOFT1, Play.DOWN, Play.DOWN, Play.SOFT1);
			assertSame(p.game.menuScreen, p.current());
		}
		p.game.savedLevel = 0;
		p.menu(Play.SOFT1, Play.DOWN, Play.SOFT1);
		// Winning through the loop saved level 4, which loading reads back.
		assertEquals("read back from WarCraftdb", 4, p.game.savedLevel);
		p.menu(Play.DOWN);
		assertEquals(0, p.game.menuScreen.selectedSave);
		p.menu(Play.UP);
		// Up from the first entry wraps to the fifth.
		assertEquals("the list holds chapters 1 to 5", 4, p.game.menuScreen.selectedSave);
	}

	@Test
	public void helpHasFivePagesThatWrap() {
		Play p = new Play();
		GameCanvas c = p.game.menuScreen;
		p.menu(Play.FIRE, Play.SOFT1, Play.DOWN, Play.DOWN, Play.SOFT1);
		assertTrue(c.showHelp);
		Image img = Image.createImage(176, 208);
		// Each of the five pages is drawn to an off-screen image.
		for (int i = 0; i < 5; i++) {
			assertEquals(i, c.helpPage);
			p.game.drawHelpScreen(img.getGraphics(), i);
			p.menu(Play.DOWN);
		}
		assertEquals(0, c.helpPage);
		p.menu(Play.UP);
		assertEquals(4, c.helpPage);
		p.menu(Play.SOFT2);
		assertFalse(c.showHelp);
		assertTrue(c.showMainMenu);
	}

	@Test
	public void quitShowsTheEndingThenEndsTheMidlet() {
		final Play p = new Play();
		p.menu(Play.FIRE, Play.SOFT1, Play.UP, Play.SOFT1);
		assertTrue(p.game.menuScreen.showEnding);
		assertSame(p.game, MIDletBridge.getCurrentMIDlet());
		// The key press runs on a daemon thread, as its repaint may not return once the MIDlet has
		// ended.
		Thread key = new Thread() { //结束后的重绘可能不再返回
			public void run() {
				p.menu(Play.FIRE);
			}
		};
		key.setDaemon(true);
		key.start();
		Play.pause(1000);
		assertNotSame(p.game, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void mapCursorMovesTheViewFollowsAndTheSystemMenuWorks() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(0);
		assertEquals(2, m.cursor.col);
		p.map(Play.LEFT, Play.LEFT, Play.LEFT, Play.UP, Play.UP);
		assertEquals(0, m.cursor.col);
		assertEquals("the cursor stays on the map", 0, m.cursor.row);
		p.cursorTo(22, 22);
		// The view follows the cursor: 22 - 6 = 16.
		assertEquals(16, m.viewX);
		assertEquals(16, m.viewY);
		assertEquals(22 * 24, m.cursor.pixelX);
		p.cursorTo(10, 10);
		// Moving back left of the view pulls it to the cursor: 10.
		assertEquals(10, m.viewX);
		assertEquals(10, m.viewY);

		p.map(Play.SOFT1);
		assertTrue(m.dirty);
		p.map(Play.UP);
		// Up from the first item wraps to the last.
		assertEquals("返回菜单", m.menuItems[m.menuIndex]);
		p.map(Play.DOWN, Play.SOFT2);
		assertFalse(m.dirty);
		p.map(Play.SOFT1, Play.DOWN, Play.SOFT1);
		assertFalse(m.dirty);
		assertEquals(p.game.chapterGoal[0], ((Alert) p.current()).getString());
		p.map(Play.SOFT1, Play.UP, Play.FIRE);
		assertSame(p.game.menuScreen, p.current());
		assertFalse(p.game.showingMap);
	}

	@Test
	public void mapPaintsSeenTilesUnseenBlackAndTheCursor() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(0);
		p.step(1, false);
		p.map(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT);
		assertEquals("tile (2,0) is seen", 0x60a040, Play.pixel(m, 2 * 24 + 12, 12));
		// Tile (0,7) has never been in sight, so it stays black.
		assertEquals("tile (0,7) never seen is black", 0, Play.pixel(m, 12, 7 * 24 + 6));
		// The cursor's yellow outline starts at column 6's left edge, with the view still at 0.
		assertEquals("the cursor on (6,1)", 0xffff00, Play.pixel(m, 6 * 24, 1 * 24 + 12));
	}
}
