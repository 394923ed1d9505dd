/*
 * Runs the in-world shops, whose rows live in shopData. refreshEntries pairs each row with every
 * actor whose type matches the row's first column. tryEnterShop is polled to pick a keeper the
 * hero is near; on confirm it either opens the shop or plays the row's refusal dialog. Opening
 * sets mode, openShopRow and Game.state 14 and loads menu images. updateMenu then runs each frame,
 * painting the map and the active mode's screen and reading keys through static fields that carry
 * state between frames. reset closes the shop, and saveShop and loadShop keep shopData in a record
 * store for each save slot.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every field and method is static, so all shops share one set of menu, cursor and animation
 * state.
 */
public final class Shop {

		
//内容数据
	private static int [][] shopData = {
		{63,3,0,1,0,60,61,70},
		{65,2,0,2,0,58,59,74},
		{69,1,0,3,0,56,57,0},
		{24,4,0,4,0,68,69,0},
		{74,5,0,5,1,71,72,73}
		};
	
//选择位置
	private static int selectedIndex = -1;
	
//打开商店模式  0:不打开 1:普通商店 2:当铺 3:酒馆  4:占卜 5:药店
	private static int mode = 0;
	
//正在使用的商店
	private static int openShopRow = 0;
	
	/**
	 * Rebuilt by refreshEntries in row order: every matching actor for row 0 comes first, then row
	 * 1, and so on.
	 */
	private static Vector entries = new Vector(1, 1);
	
//菜单图片
	public static int [] [] uiImageIds = {
		{0,1,2,3,4,5,6,11,12,13,14,16},
		{0,1,2,3,4,5,6,7,8,9,10,11,12},
		{0,1,2,3,4,5,6,7,8,9,10,11,12},
		{0,1,2,3,4,5,6,17,18,19},
		{0,1,2,3,4,5,6,7,8,9,10,11,12},
		{0,1,2,3,4,5,6,7},
		{0,1,2,3,4,5,6},
		{0,1,2,3,4,5,6},
		{0,1,2,3,4,5,6,7,8,9,10,11,12},
		{0,1,2,3,4,5,6,7,8,9,10,11,12}
		};

	/**
	 * loadExtraImages reads only row 0.
	 */
	private static int [] [] extraImageIds = {
		{1,3,4,6},
	};
	
//菜单图片
	public static Image [] menuImages;

	/**
	 * Filled once by loadExtraImages; reset does not clear it.
	 */
	public static Image [] extraImages;
	
	
	private static int subState = 0;
	
//某个模式如  1:普通商店 2:当铺 3:酒馆  4:占卜 所下拉属性
	private static int subMode = 0;
	
//选择第几个
	private static int selectedRow = 0;
	
//选择到的数量
	private static int itemCounts[] = new int[3];
	
	/**
	 * Row (0 to 2) whose purchase is being confirmed in buy subMode 2; rows with a count of 0 are
	 * skipped one per frame.
	 */
	private static int purchaseIndex = 0;
	
	/**
	 * Auto-repeat counter for a held left or right key. 0 means the key was up last frame. The
	 * first held frame steps and sets it to 1, frames 2 to 10 only count up, and from the eleventh
	 * frame on it stays at 10 and steps every frame.
	 */
	private static int repeatCount = 0;	
	
//点击中间时闪动的偏移数量
	private static int blinkPhase = 0;
	
	public static boolean ready = true;
	
//	当铺用 道具包在目标里的位置
	private static int bagSlot = 0;
	
	private static int pageScroll = 0;
	
//	已持有的物品数量
	private static int ownedCount = 0;
	
	/**
	 * This class reads only column 0, as the item id looked up when a mode 5 shop opens.
	 */
	private static int [] [] priceTable = {
		{61,20,500,0},
		{62,20,0,150},
		
		{63,20,500,0},
		{64,20,0,150},
		
		{65,20,500,0},
		{66,20,0,150},
		
		{67,20,500,0},
		{68,20,0,150},
		
		{69,20,500,0},
		{70,20,0,150},
		
		{71,1,3000,0},
		{72,1,0,500},
		
		{73,1,5000,0},
		
		{74,1,4000,0},
		
		{75,1,7000,0},
		};

	/**
	 * blinkPhase runs 0 to 3, so the selected row's arrows move out by up to 3 pixels. The info
	 * box measuring width also uses it, as half the screen minus 12.
	 */
	private static final int MAX_BLINK_PHASE = 3;

	/**
	 * Inset of the info text inside its box, and also the pixels scrolled per key press.
	 */
	private static final int INFO_PADDING = 5;
	
	/**
	 * Width of the touch strip along the info box's scroll bar; this strip is left out of the
	 * box's tap-to-close area.
	 */
	private static final int SCROLL_TOUCH_WIDTH = 40;

	/**
	 * Pixels the info text is scrolled up, kept between 0 and content height minus inner height.
	 */
	private static int scrollY = 0;
	
	/**
	 * The drawn size grows toward targetWidth and targetHeight each frame; layoutDone is set once
	 * the target has been measured, and all five are cleared when the info box closes.
	 */
	private static int animatedWidth = 0;
	private static int animatedHeight = 0;
	private static int targetWidth = 0;
	private static int targetHeight = 0;
	private static boolean layoutDone = false;


//物品ID样式
	private static int [] itemIds ;
	
	// -------------------- 
	
//得到物品所属的目标ID
	private static int getActorIndex(int indexV)
	{
		// elementAt throws ArrayIndexOutOfBoundsException when indexV is outside entries, so
		// callers pass indices from the current list only.
		return ((ShopEntry)entries.elementAt(indexV)).actorIndex;
	}

//	从数组获得锁定对象商店ID
		private static int getRowIndex(int indexV)
		{
			return ((ShopEntry)entries.elementAt(indexV)).rowIndex;
		}
		
		
	/**
	 * Matches every shopData row against the actors from Config.actorStart up to Game.actorCount;
	 * an actor whose type appears in two rows gets two entries.
	 */
	public static void refreshEntries(){
		
		// Old entries and the selection are dropped together, because a kept selectedIndex would
		// point into the new list at a different keeper.
		entries.removeAllElements();
		selectedIndex = -1;
		
		if(shopData==null)
			return;
		
		for(int i=0;i<shopData.length;i++){
			
			// Actors below Config.actorStart are never checked, so they can never host a shop.
			for(int j = main.Config.actorStart; j < main.Game.actorCount; j++) {
							
					if(main.Game.actors[j].actorType==shopData[i][0])
						entries.addElement(new ShopEntry(new Shop(), j, i));
				}	
		}
	}
	
	
	/**
	 * For mode 2 and mode 5 rows, tryEnterShop rewrites column 4 on every confirm, so a value set
	 * here lasts only for the other modes.
	 */
	public static void setRowState(int index, int state) {
		
		shopData[index][4] = state;
	}
	
	/**
	 * Closes the current shop. The leaving dialog is taken from the row still in openShopRow, so
	 * the check must run before openShopRow is cleared to 0.
	 */
	public static void reset(){
		
		if(shopData[openShopRow][6]!=-1){
			
			main.GameCanvas.startDialog(shopData[openShopRow][6],0);
		}
		
		// Every per-visit field goes back to its start value, so the next shop opens on row 0 with
		// counts of 0.
		pageScroll = 0;
		
		openShopRow = 0;
		mode = 0;
		// Freeing the images is safe because every path that opens a shop calls loadMenuImages
		// again.
		menuImages = null ;
		subState = 0;
		
		selectedRow = 0;
		
		subMode = 0;
		
		main.GameCanvas.menuState2 = 0 ;
		
		for(int i = 0;i<itemCounts.length;i++){
		
			itemCounts[i] = 0;
		
		}
		
	}
	
//商店更新菜单
	public static void updateMenu(){

		
		int []pbounds ;
		int left;
		int tempLeft;
		int tempTop;
		int index;
		int x;
		int w;
		int y;
		int itemId;
		boolean infoClosed;
		
		// The world is painted first, so the shop UI drawn below lands on top of it.
		TileMap.paint(main.Game.cameraX, main.Game.cameraY, main.Game.graphics);
		
		main.GameCanvas.activeDialog.update();
		
		// The keeper's enter dialog is read first: the shop's screen and keys wait until it is
		// closed, so its confirm does not reach the menu and the pawn and the healer do not act
		// before it is seen.
		if (main.GameCanvas.isTextShowing())
			return;
		
		// mode is set by tryEnterShop from column 1 of the opened row; modes 2 and 5 act and close
		// within one frame.
		switch(mode){
		
		case 0:
			break;
			

			
		case 1://普通商店
			
			// The buy screen is drawn only while drawMenuFrame returns false.
			if (!main.GameCanvas.drawMenuFrame(0, "mua ", "trở về ")) {
				
				pbounds = main.GameCanvas.getPanelBounds();
				 x = pbounds[0];
				 y = pbounds[1];
				 w = pbounds[2];
				 
				if (blinkPhase < MAX_BLINK_PHASE)
					blinkPhase++;
				else
					blinkPhase = 0;
				
				ImageDrawer.fillBox(main.Game.graphics, x + 20, y + 32, w - 40, 120, 0x93603A);

				// Row i sells item 46+i. It shows the icon in menuImages[11+i], the chosen count
				// and the unit price, and rows are 33 pixels apart.
				for (int i = 0; i < 3; i++) {
					

					ImageDrawer.drawSprite(main.Game.graphics, menuImages[11 + i], (
							x + 23 + menuImages[16].getWidth() / 2),
							(y + 32 + 10 + i * 33 + 16) - 3, Graphics.HCENTER
									| Graphics.VCENTER);

					// left and tempLeft sit 20 pixels either side of the count's centre. For
					// example, with x 0, w 200 and an icon 16 wide, the centre is 0+80+20+8=108,
					// so the arrows sit at 88 and 128.
					left = x + (w - 40) / 2 + 20 + menuImages[16].getWidth()
							/ 2 - 20;
					

					tempLeft = x + (w - 40) / 2 + 20 + menuImages[16].getWidth()
							/ 2 + 20;
					
					tempTop = y + 32 + 10 + i * 33 + 16;
					
					ImageDrawer.fillAnchoredBox(
							main.Game.graphics,
							(x + (w - 40) / 2 + 20 + menuImages[16].getWidth()
									/ 2),
							tempTop-5, tempLeft - left, 15,
							0x563A2D, Graphics.HCENTER
									|Graphics.VCENTER);

					ImageDrawer.drawNumber(main.Game.graphics,main.GameCanvas.uiImages[0],itemCounts[i],
							(x + (w - 40) / 2 + 20 + menuImages[16].getWidth()
									/ 2),
							tempTop-5, Graphics.HCENTER
										| Graphics.VCENTER);
					
					ImageDrawer.drawNumber(main.Game.graphics,main.GameCanvas.uiImages[0],ItemTable.getPrice(46+i),tempLeft,y + 32 + 10 +i * 33 + 33, Graphics.BOTTOM| Graphics.RIGHT);
									


					if (selectedRow == i) {
						left-=blinkPhase;
						tempLeft+=blinkPhase;
					}
					
					ImageDrawer.drawSprite(main.Game.graphics,  menuImages[14],left , tempTop-5, Graphics.RIGHT|Graphics.VCENTER);

					ImageDrawer.drawTransformedImage(main.Game.graphics,
							menuImages[14], tempLeft , tempTop-5,1,6);
				}
				
				// Total cost of the current counts; for example, counts 2, 0, 1 with prices 10,
				// 20, 30 give 2*10+0+1*30=50.
				int sum = itemCounts[0] * ItemTable.getPrice(46) + itemCounts[1]
						* ItemTable.getPrice(47) + itemCounts[2]
						* ItemTable.getPrice(48);
				
				ImageDrawer.drawBorderedBox(main.Game.graphics, x + w / 2,
						y + 32 + 120 + 2, Painter.stringWidth("cộng " + sum
								+ "kim tệ ") + 2, Painter.fontHeight()
								+ 2, Graphics.TOP
										| Graphics.HCENTER);
				
				ImageDrawer.drawText(main.Game.graphics, "cộng " + sum + "kim tệ ",
						x + w / 2, y + 32 + 120 + 2,
						0x36CB19, 0,
						Graphics.TOP|Graphics.HCENTER);
						

				// subMode 0 edits the counts, 1 shows the not-enough-gold box and 2 buys row by
				// row.
				switch (subMode) {
				
				case 0:
					
					// 选择
					if (main.GameCanvas.consumePress(main.GameCanvas.KEYS_UP)){
					
						// Up from row 0 wraps to row 2, and down from row 2 wraps to row 0.
						if (--selectedRow < 0)
							selectedRow = 2;

						Dialog.setActive(false);
					}
					else if (main.GameCanvas.consumePress(main.GameCanvas.KEYS_DOWN)){
					
						if (++selectedRow > 2)
							selectedRow = 0;

						Dialog.setActive(false);
					}
					
					// 数量调整
					else if (main.GameCanvas.isLeftPressed(false) && !main.DirectionKeys.leftReleased) {
						if (repeatCount > 0 && repeatCount < 10) {
							repeatCount++;
						} else {
							// The count is kept at 0 or more.
							itemCounts[selectedRow]--;
							if (repeatCount < 1)
								repeatCount = 1;

							if (itemCounts[selectedRow] <= 0) {
								itemCounts[selectedRow] = 0;
							}
						}
					} 
					else if (main.GameCanvas.isRightPressed(false) && !main.DirectionKeys.rightReleased) {
						if (repeatCount > 0 && repeatCount < 10) {
							repeatCount++;
						} else {
							itemCounts[selectedRow]++;
							if (repeatCount < 1)
								repeatCount = 1;

							// When the total is more than the gold held, the last step is undone
							// and the "not enough gold" box is shown instead. sum was taken before
							// this step, so the new total adds one more of this row.
							if (sum + ItemTable.getPrice(46 + selectedRow) > ItemStore.getGold()){
								itemCounts[selectedRow]--;
								subMode = 1;
								repeatCount = 0;
							}	

							// The count is capped at 99.
							if (itemCounts[selectedRow] > 99) {
								itemCounts[selectedRow] = 99;
							}
						}
					}
					
					
					else if(main.GameCanvas.consumePress(main.GameCanvas.KEYS_FIRE | main.GameCanvas.LSK))
					{
						// A total of 0 also reaches subMode 2, which walks past the three empty
						// rows in three frames and returns to editing.
						if(sum<=ItemStore.getGold())
							subMode = 2;
						
						else
							subMode = 1;
					}
					
					// No quantity key is held: the next press steps at once, and a held key
					// waits 10 frames before it repeats.
					else {
						repeatCount = 0;
					}
					
					// RSK is checked after the other keys, so a leave in the same frame as an edit
					// still leaves, and reset drops the counts.
					if (main.GameCanvas.consumePress(main.GameCanvas.RSK)) {

						purchaseIndex = 0;

						main.Game.state = 7;

						reset();

						Dialog.setActive(false);
					}

					
					
					
					break;
					
				// Once the box is dismissed, editing resumes with the counts kept; when saving is
				// enabled, menu page 3 is opened as well.
				case 1:
					
					if(main.GameCanvas.showMessageBox("kim tệ chưa đủ", 0xFF0000))
					{
						subMode = 0;
						
						if(main.SaveManager.enabled)
							main.GameMenu.openPage(3);
					}
					
					
					//--------------------------------------------
					
					break;

					
				// Each row waits until its box is dismissed, then charges count times price and
				// adds that many of item 46+row. After row 2 the screen returns to editing.
				case 2:
					
					if(purchaseIndex<3){
						
						if(itemCounts[purchaseIndex]<=0)
							purchaseIndex++;
						
						else if (main.GameCanvas.showMessageBox("đạt được "
								+ itemCounts[purchaseIndex] + "cái "
								+ ItemTable.getName(46
										+ purchaseIndex), 16711680)) {
							
							ItemStore.spendGold(itemCounts[purchaseIndex]
									* ItemTable.getPrice(46
											+ purchaseIndex));
							
							ItemStore
									.addItem(
											46 + purchaseIndex,
											ItemTable.getSetGroup(46
													+ purchaseIndex),
											ItemTable.getDurationBonus(46
													+ purchaseIndex),
											itemCounts[purchaseIndex]);
							
							Dialog.setActive(false);

							if (purchaseIndex < 2) {
								
								itemCounts[purchaseIndex] = 0;
								purchaseIndex++;
							} else {

								itemCounts[purchaseIndex] = 0;
								
								subMode = 0;

								purchaseIndex = 0;
							}
						}
						
							return;
							
							
					}else{
						
						subMode = 0;

						purchaseIndex = 0;
					}	
					//--------------------------------------------
					break;
				default:
					break;
				}
			}
			

			
			break;
			
		// Reached only when tryEnterShop found 5 or more in the slot holding item 51. It pays 2000
		// gold for 5 of them and closes the shop the same frame.
		case 2://当铺
			
			
			ItemStore.addGold(2000);
			ItemStore.adjustSlot(bagSlot, -5);
			
			main.GameCanvas.addNotice("lấy được 2000 kim tệ ");
			
			reset();
			
			Dialog.setActive(false);
			
			subMode = 0;

			menuImages = null ;
			
			mode = 0;
			main.Game.state = 7;
			
			break;
			
		case 3://酒馆
			
			// The tavern screen and its closing are handled by GameCanvas.handleTavernMenu.
			main.GameCanvas.handleTavernMenu();
			
			break;

			
		// Fortune mode runs on menuState2: 0 enters browsing, 1 browses, 3 shows the buy or
		// inspect list, 4 shows the info box, 5 confirms a buy, 6 reports too little gold and 8
		// reports success.
		case 4://占卜屋
			
			if (!main.GameCanvas.drawMenuFrame(8, "xác định ","trở về ")) {

				int [] drawnInfo ; 
				
				pbounds = main.GameCanvas.getPanelBounds();
				 x = pbounds[0];
				 y = pbounds[1];
				 w = pbounds[2];
				int h = pbounds[3];
				 
				if(itemIds ==null)
				{
					itemIds = new int [] {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29};
				}
				
				// drawnInfo[0] is the cursor's index in itemIds, drawnInfo[2] and drawnInfo[3] are
				// where the list and info box are placed, and drawnInfo[1] equal to 1 holds back
				// the list.
				drawnInfo = main.GameCanvas.drawItemGrid(false,itemIds, (x+20), y + 32, 135,55, main.GameCanvas.menuState2==1);

				itemId = -1;
				
				// itemId stays -1 during the buy confirmation and when the cursor is past the end
				// of itemIds.
				if(main.GameCanvas.menuState2!=5&&itemIds!=null)
					itemId = drawnInfo[0]<itemIds.length ? itemIds[drawnInfo[0]] : -1;
					
				
				//主菜单 x y w h
				 main.GameCanvas.drawItemInfoFrame(false, menuImages[4], 
						itemId, x + w / 2, 
						(y + h) - 25, w - 36,
						(h - 32 - 50 - 23 - 5) -20 +20, 
						
						main.GameCanvas.menuState2 != 5&&main.GameCanvas.menuState2 != 4, Graphics.BOTTOM|Graphics.HCENTER);

				switch(main.GameCanvas.menuState2){

				case 1:					


					break;//--------------------------------------------以上为物品选择界面

				case 2:

					main.GameCanvas.menuState2=1;

					
					
					Dialog.setActive(false);
					
					break;
					
					
				// Browsing starts the next frame; an RSK press in this same frame closes the shop
				// instead.
				case 0:
			
					main.GameCanvas.menuState2 = 1;
					if(main.GameCanvas.consumePress(main.GameCanvas.RSK))
					{
						purchaseIndex = 0;

						main.GameCanvas.menuState2 = 0;

						main.Game.state = 7;

						reset();

						Dialog.setActive(false);
					}
					
					Dialog.setActive(false);
					break;
					
				case 3://选择购买或查看
					
					
					// A choice of 0 goes to the confirmation and 1 to the info box. -2 returns to
					// browsing, and any other result leaves the list open.
					if(drawnInfo[1]!=1){
					
					int choice ;
					
					 if((choice = main.GameCanvas.handleListMenu(
							new String[] {"mua ", "tra xét "}, drawnInfo[2], drawnInfo[3])) == 0){
						
						main.GameCanvas.menuState2 = 5;
						Dialog.setActive(false);
					} else if (choice == 1) {
						
						main.GameCanvas.menuState2 = 4;
						Dialog.setActive(false);
					} else if (choice == -2) {
						
						main.GameCanvas.menuState2 = 1;
						Dialog.setActive(false);
					}
					
					}
					break;
					
				case 4:
					
					Graphics g = main.Game.graphics;
					
					index = -1;
					
					int dialogX = drawnInfo[2];
					int dialogY = drawnInfo[3];
					
					int flipFlags = 0;
					
					
					// Drawing once with an empty clip measures the text without showing it. The
					// size plus 12 is capped: on a 240-wide screen a measured 130 gives 142, which
					// is above 120, so it becomes 112.
					if(!layoutDone) {
						
						// 先在空裁剪区测量说明文字的尺寸
						g.setClip(0,0,0,0);
						final int [] drawn = Dialog.drawPanel(g,ItemTable.getItemInfo(itemId, 1, true ,true, -1, -1),16777215, 
								dialogX+INFO_PADDING, dialogY+INFO_PADDING-scrollY, main.GameCanvas.screenWidth/2-MAX_BLINK_PHASE*4, index);
						
						layoutDone = true;
					
						targetWidth = drawn [0]+12;
						targetHeight = drawn [1]+12;
						
						if(targetWidth>main.GameCanvas.screenWidth/2){
							
							targetWidth = main.GameCanvas.screenWidth/2-8;
						}
						
						if(targetHeight>main.GameCanvas.screenHeight/2){
							
							targetHeight = main.GameCanvas.screenHeight/2-8;
						}
					}
					
					flipFlags = 0;
					
					// Bit 0 of flipFlags means the box was flipped left of the cursor, and bit 1 means
					// it was flipped above it. Keep these bits in step with the switch below.
					if(dialogX+targetWidth>main.GameCanvas.screenWidth){
						
						dialogX -= 8+targetWidth;
						
						flipFlags++;
					}
					
					if(dialogY+targetHeight>main.GameCanvas.screenHeight){
						
						dialogY -= 8+targetHeight;
						
						flipFlags+=2;
					}
				    
				    {

					    // The box grows by 90 in width and 110 in height per frame and is clamped
					    // to the target, so a box of up to 90 by 110 opens at once.
					    if(animatedWidth<targetWidth){
					    	
					    	animatedWidth+=90;
					    		
					    	if(animatedWidth>targetWidth)
					    		
					    		animatedWidth=targetWidth;
					    }

					    if(animatedHeight<targetHeight){
					    	
					    	animatedHeight+=110;
					    		
					    	if(animatedHeight>targetHeight)
					    		
					    		animatedHeight=targetHeight;
					    }
					    
					    switch(flipFlags)
					    {
					    	
					    case 0:
					    	
					    	break;
					    	

					    // A flipped box keeps its far edge fixed at the flipped position plus
					    // targetWidth or targetHeight, so it grows back toward the cursor.
					    case 1:
					    	
					    	dialogX = dialogX+targetWidth-animatedWidth;
					    	break;
					    	
					    case 2:
					    	
					    	dialogY = dialogY+targetHeight-animatedHeight;
					    	break;
					    	
					    case 3:
					    	
					    	dialogX = dialogX+targetWidth-animatedWidth;
					    	dialogY = dialogY+targetHeight-animatedHeight;
					    	break;
					    }
					
					
					// A grey fill with a black fill 1 pixel inside it draws the 1-pixel border.
					g.setClip(dialogX, dialogY,animatedWidth, animatedHeight);
				    
				    g.setColor(0xACACAC);
				    g.fillRect(dialogX, dialogY, animatedWidth, animatedHeight);
				    g.setColor(0);
				    g.fillRect(dialogX+1, dialogY+1, animatedWidth-2, animatedHeight-2);
				
				    // The text area is inset 5 pixels left and top, 12 narrower and 10 shorter
				    // than the box.
				    g.setClip(dialogX+INFO_PADDING , dialogY+INFO_PADDING, animatedWidth-12, animatedHeight-INFO_PADDING*2);
					
				    
					//绘制物品说明
				    final int[] drawnSize = Dialog.drawPanel(g,ItemTable.getItemInfo(itemId, 1, true ,true, -1, -1),16777215, 
							dialogX+INFO_PADDING, dialogY+INFO_PADDING-scrollY, targetWidth-12, index);
						
				    Dialog.restoreClip();
					
				    int scrollBarX = dialogX + animatedWidth - 3;
				    int verticalPadding = INFO_PADDING * 2;

				    int viewHeight = animatedHeight - verticalPadding;
				    int contentHeight = drawnSize[2];
					
				    g.setColor(0xff0000);
				    
				    // With an inner height of 100 and text 200 high, the thumb is 100*100/200=50
				    // tall; at scrollY 100 its top is 100*100/200=50 down, so it reaches the
				    // bottom.
				    int thumbHeight =  viewHeight*viewHeight/contentHeight;//滑块长度
				    
				    if(viewHeight>=contentHeight)
				    	thumbHeight = 0;
				    
				    g.setClip(scrollBarX, dialogY+INFO_PADDING + (scrollY * viewHeight / contentHeight), 1, thumbHeight);
				    g.fillRect(scrollBarX, dialogY+INFO_PADDING + (scrollY * viewHeight / contentHeight) , 1, thumbHeight);
					
				    int thumbOffset = scrollY*(animatedHeight - verticalPadding)/drawnSize[2];
				    
				    int thumbTouchHeight = (animatedHeight - verticalPadding)*(animatedHeight - verticalPadding)/drawnSize[2];
				    
				    // A touch on the thumb itself neither scrolls nor closes the box.
				    if(HitTest.contains(dialogX + animatedWidth-3-INFO_PADDING*2, dialogY+  INFO_PADDING + (thumbOffset), INFO_PADDING*4, thumbTouchHeight))
				    {
						infoClosed = false;
				    }
				    else if(main.GameCanvas.consumePress(main.GameCanvas.KEYS_UP)||HitTest.contains(dialogX + animatedWidth-3-SCROLL_TOUCH_WIDTH/2, dialogY+INFO_PADDING, SCROLL_TOUCH_WIDTH , thumbOffset))
					{

						scrollY -= INFO_PADDING;//速度
												
						if(scrollY<0)
						{
							scrollY=0;
						}
						
						infoClosed = false;
					}
					else if(main.GameCanvas.consumePress(main.GameCanvas.KEYS_DOWN)||HitTest.contains(dialogX + animatedWidth-3-SCROLL_TOUCH_WIDTH/2,dialogY+INFO_PADDING+(thumbOffset+thumbTouchHeight), SCROLL_TOUCH_WIDTH, (animatedHeight  - verticalPadding)-(thumbTouchHeight+thumbOffset)))
					{
						// Scrolls only when the content is taller than the box's inner height. For
						// example, content 200 in a box of target height 110 gives an inner height
						// of 100, so scrollY stops at 100.
						if(drawnSize[2]>targetHeight-verticalPadding)//检测是否超过范围
						{

							scrollY+= INFO_PADDING;

							if(scrollY>drawnSize[2]-(targetHeight-verticalPadding))
							{
								scrollY = drawnSize[2]-(targetHeight-verticalPadding);
							}

						}
						
						infoClosed = false;
					}
					else if(main.GameCanvas.consumePress(main.GameCanvas.KEYS_FIRE) || main.GameCanvas.consumePress(main.GameCanvas.RSK) || HitTest.contains(dialogX, dialogY, animatedWidth-SCROLL_TOUCH_WIDTH, animatedHeight ))
					{

						scrollY = 0;
						animatedWidth = 0;
						animatedHeight = 0;
						targetWidth =0 ;
						targetHeight =0;
						
						layoutDone = false;
						
						
						Dialog.setActive(false);					
						
						infoClosed = true;
					}else
						infoClosed = false;
				    
					if(infoClosed)
					{
						main.GameCanvas.menuState2 = 1;
						Dialog.setActive(false);
					}
				    }
					break;
					
				case 5://确认购买
					
					// choose gives 1 for yes and 2 for no; other results leave the question
					// showing.
					switch (main.GameCanvas.yesNoBox.choose(
							"bạn muốn mua hay không ?" + ItemTable.getName(itemIds[drawnInfo[0]]), "có ","không ")) {

					case 1:

						// The price is checked when buying, not when the item is selected. Too
						// little gold leads to state 6 and a purchase to state 8.
						if (ItemStore.getGold() >= ItemTable.getPrice(itemIds[drawnInfo[0]])) {
							
							ItemStore.spendGold(ItemTable.getPrice(itemIds[drawnInfo[0]]));

							ItemStore.addItem(itemIds[drawnInfo[0]], ItemTable.getSetGroup(itemIds[drawnInfo[0]]), ItemTable.getDurationBonus(itemIds[drawnInfo[0]]),1);
							main.GameCanvas.menuState2 = 8;
							Dialog.setActive(false);
							
						}else {

							main.GameCanvas.menuState2 = 6;
							Dialog.setActive(false);
						}

						itemIds = null ;
						
						Dialog.setActive(true);
						break;

					case 2:

						main.GameCanvas.menuState2 = 1;
						
						Dialog.setActive(true);
						break;
					}
					
					break;
				case 6:
					// After the box is dismissed, browsing resumes; when saving is enabled, menu
					// page 2 is opened first.
					if(main.GameCanvas.showMessageBox("kim tệ chưa đủ", 0xFF0000))
					{

						if(main.SaveManager.enabled)
							main.GameMenu.openPage(2);

						main.GameCanvas.menuState2 = 1;
						Dialog.setActive(true);
						
					}	
				break;
					

				case 7:
			
					
					break;
					

				case 8:
			
					// After the success box is dismissed, browsing resumes.
					if (main.GameCanvas.showMessageBox("mua thành công ", 0x21AB0E))
					{
						main.GameCanvas.menuState2 = 1;
						Dialog.setActive(true);
						
					}
					break;
					
				default:	
					break;
				}
				
			}
			break;
			
		case 5://药店
			
			// Reached only when HP was below the maximum at confirm; it heals party member 0 to
			// full and closes the shop at once.
			Stats.healHp(0 , Stats.getMaxHp(0));
			
			reset();
			
			Dialog.setActive(false);
			
			subMode = 0;

			menuImages = null ;
			
			mode = 0;
			main.Game.state = 7;
			break;
			
		}
		
		
	}
	


//加载菜单图片
public static boolean loadMenuImages(int indexV) {

		
	// Fortune mode depends on menuState2 starting at 0, which is set on every load.
	main.GameCanvas.menuState2 = 0 ;
	
	menuImages = null;

	// 26 slots cover the highest id listed in uiImageIds, which is 19; only the slots listed for
	// indexV are filled.
	menuImages = new Image[26];

	try {
		
		if (menuImages != null) {
			for (int i = 0; i < uiImageIds[indexV].length; i++) {
				menuImages[uiImageIds[indexV][i]] = ImageLoader
						.loadImage("/UI/GameMenuUI/ui"
								+ uiImageIds[indexV][i] + ".png");
			}
			return true;
		}
		
	} catch (Exception e) {
		System.out.println("Loading Error!!!");
	}

	return true;
}


//加载菜单物品图片
public static boolean loadExtraImages(int index) {

	try {
		
		// Images are loaded only on the first call, and later calls keep the same array.
		if (extraImages == null) {
			extraImages = new Image[extraImageIds[0].length];

			for (int i = 0; i < extraImageIds[0].length; i++) {
				extraImages[i] = ImageLoader
						.loadImage("/UI/GameMenuUI/ui"
								+ extraImageIds[0][i] + ".png");
			}
			
			return true;
		}
		
	} catch (Exception e) {
		System.out.println("Loading Error!!!");
	}

	return true;
}




//调用道具包id为51 的道具格，当铺要在道具包里放5个以上东西
private static void findBagSlot() {
	
	// Result is the first slot holding item 51, found by a scan from slot 0, or -1 when none holds
	// it.
	bagSlot = -1;

	int slots = ItemStore.getSlotCount();
	
	for (int i = 0; i < slots; i++)
		if (ItemStore.getItemId(i) == 51) {
			bagSlot = i;
			break;
		}
	
}


/**
 * Two-phase entry. While no shop is selected, this picks the first entry whose actor has the hero
 * in range and returns false. Once one is selected, it waits for confirm, then opens the shop or plays the
 * refusal dialog, and returns true. It always returns false while text is showing.
 */
public static boolean tryEnterShop(){

	if(main.GameCanvas.isTextShowing())
		return false;
	
	// Phase one: the first entry in entries order whose keeper has the hero in range is selected.
	if(selectedIndex == -1){
		
		// The key hint is cleared while no keeper is near.
		if(!main.GameCanvas.keyHintShown)
			main.GameCanvas.setKeyHint(-1,-1);
		
		for(int i=0;i<entries.size();i++){
			
		if(main.Game.actors[getActorIndex(i)].isHeroInRange()){
			
			selectedIndex=i;
			
			return false;
		}
		
		}
		
		selectedIndex = -1;
		
		return false;
		
	}else{
		
		
		int id = getRowIndex(selectedIndex);
		
		
		int landToVerify [] = shopData [id];
		
		main.Actor actor;
		
		// If the selected keeper is out of range, the selection is dropped and the next call
		// searches again.
		if((actor = main.Game.actors[getActorIndex(selectedIndex)]).isHeroInRange()){
		
			main.GameCanvas.setKeyHint(5, -1);
			
			if(main.GameCanvas.isConfirmPressed(true)){
				
				Painter.debugLog("------------------------------进入商店------------------------------------");
			
			for(int i=0; i<entries.size();i++){ 

				System.out.println("ID = "+i);
				System.out.println("wlb_ID = "+getActorIndex(i));
				
				actor = main.Game.actors[getActorIndex(i)];
				
				System.out.println("Type = "+actor.actorType);
				System.out.println("state = "+actor.state);
			}
				
				System.out.println("ID_V = "+selectedIndex);
				System.out.println("getwlb_Actor_ID(ID_V) = "+getActorIndex(selectedIndex));

				Painter.debugLog("------------------------------进入商店结束------------------------------------");
				
			// Healer and pawn rows recompute their state at each confirm. HP 30 of 50 gives 0, so
			// the shop opens, while 50 of 50 gives 1 and the refusal. The pawn opens only when the
			// item 51 slot holds 5 or more.
			if (landToVerify[1] == 5) {
			
				if (Stats.getCurrentHp(0) < Stats.getMaxHp(0))
					landToVerify[4] = 0;
				
				else
					landToVerify[4] = 1;
				
			} else if (landToVerify[1] == 2) {
				
				
			//-----------------------------道具包----------------------------------------------------------
			findBagSlot();

			if (bagSlot > -1) {

				if (ItemStore.getItemCount(bagSlot) >= 5)
					landToVerify[4] = 0;
				else
					landToVerify[4] = 1;

			} else
				landToVerify[4] = 1;
		//-----------------------------道具包结束----------------------------------------------------------
			}
			
			if(landToVerify[4]==0){
			
				if(landToVerify[5]!= -1)
					main.GameCanvas.startDialog(landToVerify[5],0);
					
				// openShopRow must be set here so that reset later plays this row's leaving
				// dialog.
				openShopRow = getRowIndex(selectedIndex);
				
				int thisMode = landToVerify[1];
				
				main.Game.state = 14;
				
				mode = thisMode;
				
				
				switch(thisMode){
				
				case 1:
					
					loadMenuImages(0);							
					
					break;
				case 2:
					
					
					loadMenuImages(1);		
					
					break;
				case 3:
					
					loadMenuImages(2);
					
					main.GameCanvas.openTavern();
					
					break;
				case 4:
					
					loadMenuImages(8);
					
					break;
					
				case 5:
					
					// The priceTable row is chosen by selectedRow.
					int itemId = priceTable[selectedRow][0];
					
					
					final int index = ItemStore.findSlot(itemId);

					// findSlot gives -1 for none, so slot 0 is a slot like any other.
					if (index >= 0)
						ownedCount = ItemStore.getItemCount(index);

					else
						ownedCount = 0;

					if (ownedCount < 0)
						ownedCount = 0;
					
					loadMenuImages(6);
					
					break;
				}
				
			}else{
				
					if(landToVerify[7]!= -1)
						main.GameCanvas.startDialog(landToVerify[7],0);
				
			}
			
				
				
				// True is returned after any confirm, whether the shop opened or refused, and
				// selectedIndex stays set.
				return true;
			}
			
		}else
			
			selectedIndex=-1;
		
	}
	
	return false;

}


//--------------用于记录店铺内容------------------------------------------------------------------------------------
	
	/** 保存商店内容数据  */
	public static void saveShop(int slot) {
		// The layout is a short row count, then for each row an int length followed by that many
		// ints. A null row is written as length 0. Five rows of 8 take 2+5*(4+32)=182 bytes.
		byte[] data = null;

		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);

			if(shopData!=null) {
				
				o.writeShort(shopData.length);

				for(int s = 0; s < shopData.length; s++) {

					if(shopData[s] != null) {
						o.writeInt(shopData[s].length);

						for(int i = 0; i < shopData[s].length; i++) {
							o.writeInt(shopData[s][i]);
						}
					}
					else {
						o.writeInt(0);
					}
				}
			}
			else {
				o.writeShort(0);
			}

			data = b.toByteArray();

			b.close();
			o.close();
		} catch(Exception e) {
		}

		try{
			// open RMS record store
			RecordStore rs = RecordStore.openRecordStore(main.SaveManager.recordPrefix+"_Shop"+slot, true);
			if(rs.getNumRecords() > 0){
				// write to RMS record store, 1st record if it already exists
				rs.setRecord(1, data, 0, data.length);
			} else {
				// write to RMS record store if empty
				rs.addRecord(data, 0, data.length);
			}
			// close RMS record store
			rs.closeRecordStore();
		}
		catch (Exception e){


		}
	}
	
	/**
	 * Replaces shopData completely from the slot's record 1 and leaves it untouched when there is
	 * no record. entries are not rebuilt here.
	 */
	public static void loadShop(int slot) {
				
		try {
			
			// open RMS record store
			RecordStore rs = RecordStore.openRecordStore(main.SaveManager.recordPrefix+"_Shop"+slot, true);
			if(rs.getNumRecords() > 0){
				// get from RMS record store
				byte [] data = rs.getRecord(1);

				// create new ByteArrayInputStream class with the RMS record
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				// new DataInputStream class to read the packed data
				DataInputStream i = new DataInputStream(in);

				shopData = null;//数据

				int subdata;
				
				// A count of 0 or less leaves shopData null.
				if(( subdata = i.readShort()) > 0) {//头

					shopData = new int[subdata][]; //二维头

					for(int s = 0; s < shopData.length; s++) {

						int temp;
						
						// Rows saved with length 0 stay null.
						if((temp = i.readInt()) > 0)		//子头槽	
						{
						shopData[s] = new int [temp];

							for(int f = 0; f < temp; f++) 	//写入
								
								shopData[s][f] = i.readInt();									
						}		
					}
				}
				
				in.close();
				i.close();
				rs.closeRecordStore();

				rs = null;
			}
			// After a load rs is null, so the method returns; when the store was empty, it is
			// closed below instead.
			if(rs == null) {
				return;
			}
			rs.closeRecordStore();
			rs = null;
			}
			catch (Exception e){
				System.out.println("save:" + e.toString());
			}
		}

	/** A shop keeper: its Game.actors index and its row in shopData. */
	static final class ShopEntry {
		/**
		 * These index into Game.actors and shopData; refreshEntries keeps them valid.
		 */
		final int actorIndex;
		final int rowIndex;

		/**
		 * The Shop argument is not stored.
		 */
		ShopEntry(Shop outer, int actorIndex, int rowIndex) {
			this.actorIndex = actorIndex;
			this.rowIndex = rowIndex;
		}
	}
	
}
