/*
 * Tests selection, move orders, combat, the messenger chapter's loss and win, fog of war and every
 * chapter's end rule, through Play key presses and update steps on a loaded chapter.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest {

	@Test
	public void selectOneTheArmyAllTheNextAndCancel() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(1);
		Unit peasant = (Unit) m.units.elementAt(0);
		Unit w1 = (Unit) m.units.elementAt(1);
		Unit w2 = (Unit) m.units.elementAt(2);
		p.map(Play.FIRE);
		assertTrue(peasant.selected);
		p.cursorTo(2, 3);
		// Waits past the double-press window, so this FIRE selects one unit.
		Play.pause(600);
		p.map(Play.FIRE);
		assertTrue(w1.selected);
		assertFalse("one unit at a time", peasant.selected);
		// A second FIRE within 500 ms selects the army.
		p.map(Play.FIRE);
		assertTrue("twice quickly: the army", w1.selected && w2.selected);
		assertFalse("the army leaves the peasants out", peasant.selected);
		p.map(Play.SOFT2);
		assertFalse(w1.selected || w2.selected);
		p.map('#');
		assertTrue(peasant.selected && w1.selected && w2.selected);
		p.map('*');
		assertTrue(w1.selected);
		assertFalse(peasant.selected || w2.selected);
		p.map('*');
		assertTrue(w2.selected);
		assertEquals(3, m.cursor.col);
		p.map('*');
		assertTrue("past the last the turn comes round, orcs skipped", peasant.selected);
		assertEquals(2, m.cursor.row);
		assertFalse(((Unit) m.units.elementAt(3)).selected);
	}

	@Test
	public void aMoveOrderIsCarriedOutStepByStep() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(1);
		Unit w1 = (Unit) m.units.elementAt(1);
		p.order(2, 3, 6, 5);
		p.step(1, false);
		// The first step moves 4 pixels to the right, facing 2.
		assertEquals(2 * 24 + 4, w1.pixelX);
		assertEquals(2, w1.facing);
		// Six steps per tile: 24 steps cover 4 columns.
		p.step(4 * 6, false);
		assertEquals(6, w1.gridX);
		assertEquals(3, w1.gridY);
		p.step(2 * 6 + 1, false);
		assertEquals(5, w1.gridY);
		assertEquals(0, w1.facing);
		assertEquals(0, w1.stance);
		p.step(5, false);
		assertEquals("it stays", 5 * 24, w1.pixelY);
	}

	@Test
	public void theArmyWinsAFightBlowByBlowAndDestroysTheOutpost() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(1);
		Unit orcPeasant = (Unit) m.units.elementAt(7);
		Unit orcWarrior = (Unit) m.units.elementAt(8);
		Stats outpost = (Stats) m.statics.elementAt(0);
		Unit w2 = (Unit) m.units.elementAt(2);
		p.cursorTo(2, 3);
		p.map(Play.FIRE, Play.FIRE);
		p.cursorTo(13, 2);
		Play.pause(600);
		p.map(Play.FIRE);
		int last = orcPeasant.hp;
		while (orcPeasant.hp == last) p.step(1, false);
		// The first blow removes exactly the warrior's strength.
		assertEquals("one blow of a warrior's strength", last - w2.strength, orcPeasant.hp);
		last = orcPeasant.hp;
		p.step(1, false);
		// The cooldown blocks a blow in the next update.
		assertEquals("no two blows in a row", last, orcPeasant.hp);
		p.step(400, false);
		assertTrue(orcPeasant.dead && orcWarrior.dead);
		assertFalse("the player's army wins", w2.dead);
		assertFalse("the outpost is gone", m.statics.contains(outpost));
		assertEquals(1, m.statics.size());
		assertEquals("neither the dead nor the outpost are drawn", 0x60a040, Play.pixel(m, (13 - m.viewX) * 24 + 12, (2 - m.viewY) * 24 + 12));
	}

	@Test
	public void theMessengerLosesAFightAndTheChapterIsLostWithNothingSaved() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(0);
		Unit messenger = (Unit) m.units.elementAt(0);
		p.order(2, 1, 19, 15);
		int hp = 100;
		// Stops when the map is left or step reports something other than 1, checking that hp
		// never rises on the way.
		while (p.game.showingMap && p.step(1, false) == 1) {
			assertTrue(messenger.hp <= hp);
			hp = messenger.hp;
		}
		assertTrue(messenger.dead);
		assertFalse(p.game.showingMap);
		assertEquals("任务失败!", ((javax.microedition.lcdui.Alert) p.current()).getString());
		p.game.savedLevel = 3;
		// A loss saves nothing, so loading gives 0.
		p.game.loadGame();
		assertEquals(0, p.game.savedLevel);
	}

	@Test
	public void theFogLiftsWhereThePlayersUnitsGoAndHidesOrcsOutOfSight() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(0);
		assertFalse(m.seen[3][8]);
		p.order(3, 3, 3, 5);
		p.step(13, false);
		assertTrue(m.seen[3][8] && m.sight[3][8]);
		p.cursorTo(3, 9);
		// Screen pixel of the orc's tile centre, relative to the view.
		int orcX = (3 - m.viewX) * 24 + 12, orcY = (8 - m.viewY) * 24 + 12;
		assertEquals("an orc in sight is drawn", 0xff0000, Play.pixel(m, orcX, orcY));
		p.order(3, 5, 4, 2);
		p.step(19, false);
		assertTrue(m.seen[3][8]);
		assertFalse(m.sight[3][8]);
		p.cursorTo(3, 9);
		assertEquals("out of sight: the tile, no orc", 0x60a040, Play.pixel(m, orcX, orcY));
	}

	@Test
	public void chapterOneWonWhenTheMessengerReachesTheEastEdge() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(0);
		p.order(2, 1, 22, 1);
		p.step(200, false);
		assertFalse(p.game.showingMap);
		assertEquals(1, p.game.savedLevel);
		GameCanvas c = p.game.menuScreen;
		p.game.savedLevel = 0;
		// The saved chapter is read back through the main menu's load list.
		p.menu(Play.SOFT1, Play.DOWN, Play.SOFT1);
		assertTrue(c.showLoadList);
		assertEquals(1, p.game.savedLevel);
		c.selectedSave = 0;
		p.menu(Play.DOWN);
		assertEquals("chapter 2 is listed", 1, c.selectedSave);
		p.menu(Play.SOFT1, Play.SOFT1);
		assertEquals(1, p.game.currentMapIndex);
		assertEquals(20, m.mapCols);
	}

	@Test
	public void theEndOfEachChapterFollowsItsGoal() {
		Play p = new Play();
		for (int n = 1; n < 5; n++) {
			WarMapCanvas m = p.chapter(n);
			p.killAll(1);
			Stats last = (Stats) m.statics.lastElement();
			// Keeps only one orc building, so the chapter must not end yet.
			m.statics.removeAllElements();
			m.statics.addElement(last);
			p.step(1, false);
			assertTrue("an orc building left", p.game.showingMap);
			m.statics.removeAllElements();
			p.step(1, false);
			// Only chapters from index 3 need no building to win.
			assertEquals("chapters 2 and 3 want their building", n > 2, !p.game.showingMap);
			if (n < 3) {
				// The wrong building first: a castle for index 1, a barracks for index 2.
				Stats own = new Stats(n == 1 ? 6 : 5, 0, 0);
				m.statics.addElement(own);
				p.step(1, false);
				assertTrue("the other building is not enough", p.game.showingMap);
				own.code = (byte) (n == 1 ? 5 : 6);
				own.unfinished = true;
				p.step(1, false);
				assertTrue("nor an unfinished one", p.game.showingMap);
				own.unfinished = false;
				p.step(1, false);
				assertFalse(p.game.showingMap);
			}
			// savedLevel rises by one each win but stays at 4 after the last chapter.
			assertEquals("never past the last chapter", Math.min(n + 1, 4), p.game.savedLevel);
		}
		p = new Play();
		WarMapCanvas m = p.chapter(3);
		p.killAll(0);
		p.step(1, false);
		// A loss ends the map without raising savedLevel.
		assertFalse("lost with none of the player's units left", p.game.showingMap);
		assertEquals(3, p.game.savedLevel);
	}
}
