/*
 * Periodic tick that animates whichever screen is active. While game.showingMap is false it
 * advances the menu canvas's introTimer, repainting at 20 and switching to the main menu at 40.
 * introTimer stops at 41 on its own; blinking starts only after a key press sets it to 60. While
 * the map is shown and not dirty, each tick updates units, visibility, building placement and
 * repair, rolls new weather every 100 ticks and restarts the map music every 1000 ticks.
 */
import java.util.TimerTask;

/**
 * 主界面定时器更新
 */
public class GameTimerTask extends TimerTask {
    public WarCraft game;
	public byte blinkCounter;//闪烁计数器
	public int frameCounter;
	public byte weatherCounter;//天气刷新计数器
	public int musicCounter; //地图音乐每1000次重新播放

	public GameTimerTask(WarCraft midlet) {
		game=midlet;
		blinkCounter=0;
		frameCounter=0;
		weatherCounter=0;
		musicCounter=0;
	}
	public void run() {
 //-----------游戏菜单更新---------------
		if (!game.showingMap) {
			if (!game.menuScreen.started) {
				if (game.menuScreen.introTimer == 20) {
					game.menuScreen.repaint();
					game.menuScreen.serviceRepaints();
				}
			if (game.menuScreen.introTimer == 40) {
					game.menuScreen.started = true;
					game.menuScreen.showMainMenu = true;
					game.menuScreen.repaint();
					game.menuScreen.serviceRepaints();
					game.stopMusic();
  				    game.playMenuMusic();
				}
				if (game.menuScreen.introTimer <=40) {
					game.menuScreen.introTimer++;
				}
				
			} 
			if (game.menuScreen.introTimer >= 60) {
				if (blinkCounter == 6) {
					blinkCounter = 0;
					game.menuScreen.blink = !game.menuScreen.blink;
					game.menuScreen.repaint();
					game.menuScreen.serviceRepaints();
				}
				blinkCounter++;
			}
  //------------更新游戏主菜单完毕--------------------
		} else {
			if (game.mapScreen != null) { 
				if (!game.mapScreen.dirty) {
					try{

                    if (weatherCounter == 100) {
						int p = game.getRndInt(10);
						// If getRndInt(10) returns 0 to 9, weather 0 comes up 7 times in 10,
						// weather 1 twice and weather 2 once.
						if (p >= 0 && p < 7) {
							game.mapScreen.weather = 0;
						} else if (p >= 7 && p < 9) {
							game.mapScreen.weather = 1;
						} else {
            				game.mapScreen.weather = 2;
						}
						weatherCounter = 0;
					}
						frameCounter++;
						weatherCounter++;
						musicCounter++;
						game.mapScreen.updateUnits();
						game.mapScreen.updateVisibility();
						game.mapScreen.placeBuilding();
						game.mapScreen.tickRepair();
						
						// frameCounter is never reset, so tick runs on every frame after the
						// 800th.
						if (frameCounter >= 800) {
							game.mapScreen.tick();
						}
						if (musicCounter == 1000) {
							game.stopMusic();
							game.playMapMusic();
							musicCounter=0;
						}
					} 
					  catch (Exception ex) {
						 System.out.println("error0");
					}
					game.mapScreen.repaint();
					game.mapScreen.serviceRepaints();
				
			}
		}
    }
 }// run结束
}
