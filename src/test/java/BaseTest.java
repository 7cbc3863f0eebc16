/*
 * Tests building, gold gathering, training, healing and repair, orc spawning and the chapter-two
 * win, driving the game through Play's key presses, cursor moves and update steps and then
 * checking WarMapCanvas state. build() repeats the select-peasant-and-build sequence used by
 * several tests.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class BaseTest {

	/** 选中(x,y)的农民,打开建造菜单,选第 item 项;菜单关上后定时器又停下 */
	static WarMapCanvas build(Play p, int x, int y, int item) {
		WarMapCanvas m = p.game.mapScreen;
		p.cursorTo(x, y);
		// Waits past the 500 ms double-press window, so the following FIRE is not read as a double
		// press.
		Play.pause(600);
		// The right soft key clears the selection, then FIRE selects the peasant alone; a second
		// FIRE on the sole selected peasant opens the build menu.
		p.map(Play.SOFT2, Play.FIRE);
		Play.pause(600);
		p.map(Play.FIRE);
		assertNotNull(m.menuItems);
		for (int i = 0; i < item; i++) p.map(Play.DOWN);
		p.map(Play.FIRE);
		p.step(0, false);
		return m;
	}

	@Test
	public void aPeasantGathersGoldOnAForestTileWhileItStaysThere() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(1);
		p.order(2, 2, 1, 0);
		// No gold while walking, since only an idle peasant on a forest tile gathers.
		p.step(6 * 3, false);
		assertEquals("no gold on the way", 100, m.gold);
		p.step(10, false);
		// Ten idle updates on the forest add one gold each: 100 to 110.
		assertEquals(110, m.gold);
		p.map(Play.DOWN, Play.DOWN, Play.FIRE);
		p.step(10, false);
		assertEquals("none once it leaves", 110, m.gold);
	}

	@Test
	public void aBarracksIsBuiltAndFinishedByThePeasantAndRefusedForWantOfGold() {
		Play p = new Play();
		p.chapter(1);
		WarMapCanvas m = build(p, 2, 2, 0);
		// A barracks costs 80: 100 - 80 = 20.
		assertEquals(20, m.gold);
		Stats barracks = (Stats) m.statics.lastElement();
		assertEquals(5, barracks.code);
		assertTrue(barracks.unfinished);
		assertEquals(2, barracks.posX);
		p.step(4, false);
		// One hp per update with the peasant beside it: 4 updates give 4.
		assertEquals("it grows while the peasant is beside it", 4, barracks.hp);
		assertTrue(barracks.unfinished);
		p.step(25, false);
		assertFalse(barracks.unfinished);
		assertEquals(barracks.maxHp, barracks.hp);

		int n = m.statics.size();
		// The second barracks is refused because 20 is below 80, so no building is added and gold
		// is unchanged.
		build(p, 2, 2, 0);
		assertEquals(n, m.statics.size());
		assertEquals(20, m.gold);
		assertEquals("金钱不足!", ((Alert) p.current()).getString());
	}

	@Test
	public void aWarriorIsTrainedAtTheBarracksAndAMageAtTheCastle() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(1);
		m.gold = 400;
		build(p, 2, 2, 0);
		p.step(30, false);
		p.cursorTo(2, 5);
		// FIRE on an empty tile moves the selected peasant there.
		p.map(Play.FIRE);
		p.step(3 * 6 + 1, false);
		build(p, 2, 5, 1);
		// A barracks and a castle: 400 - 80 - 150 = 170.
		assertEquals(400 - 80 - 150, m.gold);
		p.step(30, false);
		p.cursorTo(2, 8);
		p.map(Play.FIRE);
		p.step(3 * 6 + 1, false);

		p.cursorTo(2, 5);
		p.map(Play.FIRE);
		assertEquals("the castle's menu", 2, m.menuItems.length);
		int n = m.units.size();
		p.map(Play.FIRE);
		Unit mage = (Unit) m.units.lastElement();
		assertEquals(n + 1, m.units.size());
		assertEquals(2, mage.kind);
		assertEquals(0, mage.side);
		// Column 3 because a new unit appears east of the castle at column 2.
		assertEquals("beside the castle", 3, mage.gridX);
		assertEquals(5, mage.gridY);
		assertEquals(170 - 60, m.gold);

		p.cursorTo(2, 2);
		p.map(Play.FIRE);
		assertEquals("the barracks' menu", 1, m.menuItems.length);
		p.map(Play.FIRE);
		Unit warrior = (Unit) m.units.lastElement();
		assertEquals(1, warrior.kind);
		assertEquals(3, warrior.gridX);
		assertEquals(2, warrior.gridY);
		// Warrior for 40: 110 - 40 = 70.
		assertEquals(110 - 40, m.gold);
	}

	@Test
	public void magesHealTheirSideWithinReachAndPeasantsRepairBuildings() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(2);
		Unit peasant = (Unit) m.units.elementAt(0);
		Unit warrior = (Unit) m.units.elementAt(1);
		Unit far = (Unit) m.units.elementAt(2);
		Unit mage = new Unit(2, 3, 1, 0, 1);
		m.units.addElement(mage);
		Stats castle = new Stats(6, 2, 4);
		m.statics.addElement(castle);
		warrior.hp = 50;
		far.hp = 50;
		far.gridY = 7;
		mage.hp = 50;
		castle.hp = 10;
		// Eight updates contain two repair frames, so healing and repair each add 2.
		p.step(8, false);
		assertEquals("healed", 52, warrior.hp);
		assertEquals("out of reach", 50, far.hp);
		assertEquals("a mage does not heal itself", 50, mage.hp);
		assertEquals("repaired", 12, castle.hp);
		peasant.gridX = 9;
		p.step(8, false);
		assertEquals("no peasant beside it", 12, castle.hp);
	}

	@Test
	public void afterTheGracePeriodOrcBuildingsSendOutOrcsThatMarch() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(1);
		Unit orc = (Unit) m.units.elementAt(7);
		p.step(50, false);
		assertEquals("before it orcs stay at their camp", 13 * 24, orc.pixelX);
		assertEquals(0, orc.stance);
		p.step(1, true);
		assertEquals(2, orc.stance);
		assertTrue("on the nearest human", orc.target == m.units.elementAt(2));
		p.step(12, false);
		assertEquals(11 * 24, orc.pixelX);
		int n = m.units.size();
		// Replaces the game's random source with one whose nextInt always returns 0, so every
		// spawn roll succeeds.
		p.game.rnd = new java.util.Random() { //每次都抽中
			public int nextInt() {
				return 0;
			}
		};
		p.step(1, true);
		// Two orc buildings, one new orc each.
		assertEquals("one from each outpost", n + 2, m.units.size());
		Unit sent = (Unit) m.units.lastElement();
		assertEquals(1, sent.side);
		assertEquals(13, sent.gridX);
		assertEquals(18, sent.gridY);
		assertEquals("it marches at once", 2, sent.stance);
	}

	@Test
	public void chapterTwoIsWonWithABarracksBuiltAndNoOrcLeft() {
		Play p = new Play();
		WarMapCanvas m = p.chapter(1);
		build(p, 2, 2, 0);
		// With all orcs killed and both orc buildings removed, only the unfinished barracks keeps
		// the chapter going.
		p.killAll(1);
		m.statics.removeElementAt(1);
		m.statics.removeElementAt(0);
		p.step(20, false);
		assertTrue("the barracks is not finished yet", p.game.showingMap);
		p.step(10, false);
		assertFalse(p.game.showingMap);
		assertEquals(2, p.game.savedLevel);
		assertEquals("恭喜过关!乌云彼端", ((Alert) p.current()).getString());
	}
}
