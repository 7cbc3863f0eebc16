/*
 * Full-screen canvas for the game's front end: startup logos, main menu, help pages, chapter list,
 * mission intro, loading notice, sound settings and exit picture. paint tests one boolean flag per
 * screen in a fixed order and draws each screen whose flag is set, so later screens layer over
 * earlier ones. keyPressed changes those flags and then repaints synchronously. GameTimerTask
 * advances introTimer during the logos. Picking a chapter calls typeText, which shows the intro
 * one character at a time; confirming calls game.showMap.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏开始界面
 */
public class GameCanvas extends FullCanvas{
	/**
	 * Shared game object, used here for images, panel and shadow-text drawing, music, chapter data
	 * and map start.
	 */
	public WarCraft game;  //游戏主要类
	
	/**
	 * Flipped by GameTimerTask every sixth tick once introTimer is at least 60.
	 */
	public boolean blink; //游戏开始界面控制信息闪烁提示
	
	/*正常游戏流程控制类*/
	public boolean started;

	public Image itemImage;//选项卡蓝条(新的游戏。加载存档)
	
	public boolean showMainMenu;//游戏主界面
	public boolean showHelp;
	public boolean showLoadList;//显示存档列表
	
	public boolean menuOpen;//游戏主菜单
	public String[] menuItems;
	/**
	 * Top-left corner of the first menu entry; each later entry sits 40 pixels lower.
	 */
	public int menuY;
	public int menuX;
	public int delay;     
	public int spacing; 
	/**
	 * Highlighted menu entry, kept in 0..3 by wrapping in keyPressed.
	 */
	public int menuIndex;
	public int canvasWidth;
	public int canvasHeight;
	/**
	 * Help page number, wrapped in 0..4.
	 */
	public int helpPage;
	public int pageIndex;
	public String[] saveNames;
	/**
	 * Highlighted chapter row, 0..game.savedLevel, or -1 when there are no chapters.
	 */
	public int selectedSave;
	public boolean showDialog;// 显示任务介绍
	public boolean showLoading;
	
	public String typedText; //任务介绍文字逐个出现时的逐个的文字
	public int textX;  //任务介绍文字位置变换
	public int textY;
	/**
	 * When true, drawIntro repaints the title and the black text area once, then clears the flag;
	 * typeText sets it.
	 */
	public boolean textDirty;
	
	public Image splashImage;
	public Image menuItemImage;
	public Image titleImage;
	public Image selectImage;

	public boolean showEnding;

	/**
	 * 0 shows the first logo and 20 the second; a key press sets it to 60, which starts the blink.
	 */
	public int introTimer;

	public boolean showSound;

	/**
	 * Copy of game.soundOn, kept in step whenever the sound screen toggles it.
	 */
	public boolean soundOn;
	public GameCanvas(WarCraft midlet){
		game=midlet;  //建立主要的游戏对象

		// Images that are reused on every frame are loaded once here; logos and the ending image
		// are loaded on each paint.
		splashImage = game.loadImage("/firstP3.png");
		menuItemImage = game.loadImage("/menu.png");
		titleImage = game.loadImage("/title2.png");
		itemImage = game.loadImage("/item1.png");
		selectImage = game.loadImage("/selepic.png");
		
		blink = false;
		introTimer=0;
		started = false;
		showHelp = false;
		showLoadList = false;
		showMainMenu = true;
		
		menuOpen=false;
		menuItems = new String[] { "新的游戏", "加载存档", "游戏说明", "退出游戏" };
		menuY=0;
		menuX=2;
		delay = 60;
		spacing = 20;
		menuIndex = 0;
		
		// Canvas size is read once, at construction, and used for full-screen clears.
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		
		helpPage=0;
		pageIndex=0;
		showDialog=false;
		typedText = "";
		textX = 0;
		textY = 0;
		textDirty=true;
		
		saveNames=new String[5];
		selectedSave=0;
		
		showLoading = false;
		showEnding =false;
		showSound=false;
		soundOn=true;
	}
	
	/**
	 * 游戏开始界面绘制
	 * @param g
	 */
	public void paint(Graphics g) {
		if (!started) {
			// Only the exact values 0 and 20 draw a logo; GameTimerTask repaints at 20 and again
			// at 40, when started flips.
			if (introTimer==0) {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				Image logo = game.loadImage("/P1.png");
				g.drawImage(logo, 24, 40, Graphics.TOP | Graphics.LEFT);
			} else if (introTimer==20) {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				Image logo2 = game.loadImage("/P2.png");
				g.drawImage(logo2, 24, 40, Graphics.TOP | Graphics.LEFT);
			}
		}else{
			
			// The checks are independent, so order sets layering: while a mission loads,
			// showDialog and showLoading are both true and the wait panel is drawn over the intro.
			if (showDialog) {  //绘制任务介绍
				drawIntro(g);
			} //显示任务介绍:根据showDialog 显示游戏开始对话介绍
			if (showMainMenu) {//绘制主界面菜单
				drawMainMenu(g);
			}  //绘制主菜单
			if (showHelp) {
				game.drawHelpScreen(g, helpPage);
			} //绘制帮助菜单
			
			if (showLoadList) {
				drawLoadList(g);
			} //加载存档界面
			
			if (showLoading) {
				drawLoading(g);
			}  //任务介绍后加载
			
			if (showEnding) {
				drawEnding(g);
				}  //游戏结束界面
			
			if (showSound) {
				drawSoundSettings(g);
			}  //音效设置界面
		}		
		
	}
	/**
	 * 绘制主界面游戏菜单
	 * @param g
	 */
	public void drawMainMenu(Graphics g) {
		
		
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);   
		System.gc();
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(255, 255, 255);
		// Label for the left soft key (-6), which opens the menu in keyPressed.
		g.drawString("菜单", 6, 183, Graphics.TOP | Graphics.LEFT);
		
		if (menuOpen) {
			drawMenuItems(g);
		}
		
	}
	/**
	 * 音效设置页面
	 * @param g
	 */
	public void drawSoundSettings(Graphics g) {
		game.drawRaisedPanel(g, 20, 60, 120, 50);
		game.drawShadowText(g, "声音设置", 43, 62);
		
		// The current choice is drawn as a raised panel and the other as sunken, with 开 on the
		// left and 关 on the right.
		if (soundOn) {
			game.drawRaisedPanel(g, 34, 82, 40, 20);
			g.setColor(255, 255, 0);
			g.drawString("开", 40, 84,Graphics.TOP | Graphics.LEFT);
			game.drawSunkenPanel(g, 94, 82, 40, 20);
			g.setColor(255, 255, 0);
			g.drawString("关", 100, 84,Graphics.TOP | Graphics.LEFT);
		} else {
			game.drawSunkenPanel(g, 34, 82, 40, 20);
			g.setColor(255, 255, 0);
			g.drawString("开", 40, 84,Graphics.TOP | Graphics.LEFT);
			game.drawRaisedPanel(g, 94, 82, 40, 20);
			g.setColor(255, 255, 0);
			g.drawString("关", 100, 84,Graphics.TOP | Graphics.LEFT);
		}
	}

	
	
// 绘制游戏结束画面
	public void drawEnding(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		Image endImage = game.loadImage("/endpic.png");
		g.drawImage(endImage, 0, 60, Graphics.TOP | Graphics.LEFT);
	}
	
	//加载画面
	public void drawLoading(Graphics g) {
		game.drawRaisedPanel(g, 40, 100, 80, 30);
		game.drawShadowText(g, "等待...", 45, 105);
	}	
//	渲染主菜单选项卡
	/**
	 * 绘制主菜单列表
	 * @param g
	 */
	public void drawMenuItems(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// All entries are drawn grey first, then the selected one is redrawn in white; for
		// menuIndex 2 its text lands at y = menuY + 96.
		for (int i = 0; i < menuItems.length; i++) {
			// backgrounds
			g.drawImage(menuItemImage, menuX, menuY+i * 40, Graphics.TOP | Graphics.LEFT);

			g.setColor(128,128,128);

			// item text
			g.drawString(menuItems[i], menuX + 11, i * 40 + menuY+16, 0);
		}//绘制主菜单反映的文字
		g.setColor(255,255,255);
		g.drawString(menuItems[menuIndex], menuX + 11, menuIndex * 40 + menuY+16, 0);
	}
//	进入存档选项卡绘制
	/**
	 * 载入游戏存档
	 * @param g
	 */
	public void drawLoadList(Graphics g) {
		
		
		g.drawImage(selectImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		// Only chapters up to game.savedLevel get a row background and title; with no titles,
		// selectedSave becomes -1 and drawSelection is skipped.
		if (game.chapterTitle.length > 0) {
			drawSaveNames(g);
			drawSelection(g);
			for (int i = 0; i < game.chapterTitle.length; i++) {
	             if (i <= game.savedLevel) {g.drawImage(itemImage, 4, 5 + 22 * i, 0);}
		}
		} else {
			g.drawString("没有数据!", 10, 50, 0);
			selectedSave = -1;
		}
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(255, 255, 0);
		g.drawString("选择", 6, 183, 0);
		g.drawString("返回", 144, 183, 0);
	}

	public void drawSaveNames(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(255, 255, 255);
		for (int i = 0; i < game.chapterTitle.length; i++) {
			if (i <= game.savedLevel)
			{
			g.drawString(game.chapterTitle[i], 32, 4 + 22 * i, 0);
		}
		}
	}

	public void drawSelection(Graphics g) {
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(67, 151, 214);
		// The highlight bar follows the 22-pixel row pitch, for example selectedSave 2 gives a bar
		// at y 47 and text at y 49.
		g.fillRect(2, 3 + 22 * selectedSave, 172, 20);
		g.setColor(0,0,0);
		g.drawString(game.chapterTitle[selectedSave], 32, 5 + 22 * selectedSave, 0);
	}
	

//-----------------菜单逻辑部分--------------
	/**
	 * 按键响应函数
	 */
	public void keyPressed(int keyCode) {
		
		int gameAction;
		// Any key during the logos jumps straight to the main menu; introTimer 60 also stops the
		// timer's logo steps and starts blinking.
		if (!started) {
				introTimer=60;
				started = true;
				showMainMenu = true;
				game.stopMusic();
				game.playMenuMusic();
				
				repaint();
				serviceRepaints();
		}else{
				if (showEnding) {
					game.exit();
				}
				
				// Keys are ignored while a mission loads, because showLoading is only cleared
				// after game.showMap returns.
				if (showLoading)
					return;
				gameAction = getGameAction(keyCode);
				
				// Overlay screens take keys first, in the order sound, help, chapter list, intro;
				// otherwise keys drive the main menu.
				if (showHelp || showLoadList || showDialog||showSound) {
					if (showSound) {
						if (gameAction == Canvas.LEFT&&soundOn) {
							soundOn=false;
							game.stopMusic();
							game.soundOn=false;
						}
						if (gameAction == Canvas.RIGHT&&!soundOn) {
							soundOn=true;
							game.soundOn=true;
							game.playMenuMusic();
						}
						// Either soft key or FIRE closes the screen.
						if (keyCode == -7 || keyCode == -6 || gameAction == Canvas.FIRE) {
							showSound=false;
						}
					} else
					if (showHelp) {
						if (gameAction == Canvas.UP) {
							helpPage--;
							if (helpPage == -1)
								helpPage = 4;
						}
						
						if (gameAction == Canvas.DOWN) {
							helpPage++;
							if (helpPage == 5)
								helpPage = 0;
						}
						if (keyCode == -7 || keyCode == -6 || gameAction == Canvas.FIRE) {
							showHelp = false;
						}
					} else if (showLoadList) {
						if (gameAction == Canvas.UP) {
							selectedSave--;
						// Wrapping uses savedLevel, so only unlocked chapters can be chosen; with
						// savedLevel 2, UP from 0 goes to 2 and DOWN from 2 goes to 0.
						if (selectedSave == -1)
								selectedSave = game.savedLevel;
						}

						if (gameAction == Canvas.DOWN) {
							selectedSave++;
							if (selectedSave == game.savedLevel + 1)
								selectedSave = 0;
						}
						if (keyCode == -7) {// KEY_SOFTKEY2
							showLoadList = false;
							showMainMenu = true;
							showDialog = false;
						}
						if (keyCode == -6) {// KEY_SOFTKEY1
					
							showDialog = true;
							showLoadList = false;
							game.currentMapIndex = selectedSave;
							showMainMenu = false;
							// Blocks inside the key handler until the whole intro has been typed,
							// nine characters per line from (4, 22).
							typeText(game.chapterInfo[game.currentMapIndex], 4, 22, 9);
						}
					} else if (showDialog) {
						if (keyCode == -6 || gameAction == Canvas.FIRE) {
							
							
							// The wait panel is painted synchronously before the long showMap call
							// so it is visible while the map loads.
							showLoading = true;
							repaint();
							serviceRepaints();
							showLoadList = false;
							showDialog = false;
							showMainMenu = true;
							Runtime.getRuntime().gc();
							game.showMap();
							showLoading = false;
							
							
							
						}
						if (keyCode == -7) {
							showLoadList = true;
							showDialog = false;
							showMainMenu = false;
						}
					}
					
				}else{ // 鍵盤事件掌控
					
					// UP and DOWN move menuIndex even while the menu is closed; opening the menu
					// resets it to 0.
					if (gameAction == Canvas.DOWN) {
						menuIndex++;
						if (menuIndex == 4)
							menuIndex = 0;
					}
					if (gameAction == Canvas.UP) {
						menuIndex--;
						if (menuIndex == -1)
							menuIndex = 3;
					}
					

					// The first left soft key opens the menu; the second activates the highlighted
					// entry and closes it.
					if (keyCode == -6) {//KEY_SOFTKEY1
						if (!menuOpen) {
							menuOpen = true;
							menuIndex = 0;
						} else {
							activateMenuItem();
							menuOpen = false;
						}
					}

					if (keyCode == -7){//KEY_SOFTKEY2
						menuOpen = false;
					}
				}
			
				repaint();
				serviceRepaints();
			}
	}

	public void activateMenuItem() {
		switch (menuIndex) {
		case 0:
			// New game resets savedLevel to 0, so the chapter list shows only the first chapter.
			game.savedLevel=0;
			selectedSave=0;
				
			showLoadList = true;
			showDialog = false;
			showMainMenu = false;
			break;
		case 1:
			// Loads the save through the game object, then shows the same chapter list.
			game.loadGame();
			showLoadList = true;
			showDialog = false;
			showMainMenu = false;
			break;
		case 2:
			showHelp = true;
			repaint();
			serviceRepaints();
			break;
		case 3:
			// Shows the ending picture; the next key press calls game.exit.
			showEnding=true;
		}
	}
//	绘制任务介绍
	public void drawIntro(Graphics g) {
		
		
		// Later paints draw only the newest character at textX, textY; earlier characters are not
		// redrawn.
		if (textDirty) {
			g.drawImage(titleImage, 0, 0, 0);
			
			
			g.setColor(0, 0, 0);
			g.fillRect(0, 40, getWidth(), getHeight()-40);
			
			textDirty = false;

			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(255, 255, 0);
			g.drawString("开始", 6, 183, 0);
			g.drawString("返回", 134, 183, 0);
			
		}
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
  		
		game.drawShadowText(g, typedText, textX, textY);
	}
//	逐个出现的效果
	public void typeText(String text, int x, int y, int len) {
		textDirty = true;
		int letterWidth = 18;
		textX = x;
		textY = y;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			typedText = text.substring(i, i + 1);

			textX += letterWidth;
			if (i % len == 0) {
				textY += 18;
				textX = x;
			}
			repaint();
			serviceRepaints();

 		   pause(6);
		}

	}

	private void pause(int ms) {
		// Interruptions and other exceptions only cut the pause short.
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

}
