/*
 * Runs a set of small farm-game screens as static state driven by a shared screen stack: a
 * three-entry menu, calendar, profile, bag, shop, farm plots, a two-pick crafting round, a betting
 * wheel and a gift picker. openScreen pushes a screen id or unwinds to it, rebuilds money from
 * Game.stats and runs that screen's init. After that, update runs the input handler for sceneId
 * and paint draws the screen on top of the stack each frame. The screens keep their own flags but
 * share the inventory table, money, the list-row fields and a pool of layout rectangles that each
 * screen's loader reassigns. Money reaches the rest of the game only when a screen writes it back
 * into Game.stats[5] and Game.stats[9], while save and load persist the completion flags,
 * inventory, plots and affection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so each screen's state exists once. A screen's init resets its own
 * flags, while inventory, affection and the plot arrays carry over between screens.
 */
public final class FarmGame {

   /**
    * Screen id that update dispatches on; openScreen keeps it equal to sceneStack[stackTop], which
    * is the id paint draws.
    */
   private static int sceneId;
   /**
    * Stack of screen ids with room for 15 entries. openScreen never pushes an id that is already
    * present, so the entries stay distinct.
    */
   private static int[] sceneStack = new int[15];
   /**
    * Index of the top entry, -1 while the stack is empty. paint reads sceneStack[stackTop], so at
    * least one openScreen must run before the first paint or the index is out of range.
    */
   private static int stackTop = -1;
   /**
    * Scratch rectangle that many paint methods overwrite. The gift choosing view draws with
    * whatever value the gift browse view last left here.
    */
   private static short[] tempRect;
   /**
    * Each rectangle field below is a short[] read as x, y, width, height, the argument order
    * Graphics.fillRect takes. Each screen's layout loader reassigns a subset of them, so a field's
    * meaning depends on which screen loaded last; the lottery, for example, places its bet
    * counters with tabRect, iconRect and previewRect.
    */
   private static short[] moneyRect;
   private static short[] firstRowRect;
   private static short[] secondRowRect;
   private static short[] thirdRowRect;
   private static short[] fourthRowRect;
   private static short[] tabRect;
   private static short[] iconRect;
   private static short[] previewRect;
   private static short[] descriptionRect;
   private static short[] countRect;
   private static short[] priceRect;
   private static short[] dialogRect;
   private static short[] infoRect;
   private static short[] sidePanelRect;
   private static short[] panelRect;
   /**
    * Six of the eight wheel positions the lottery highlight cycles through. While the lottery
    * layout is loaded, panelRect and sidePanelRect serve as positions 6 and 7.
    */
   private static short[] wheelSlot5;
   private static short[] wheelSlot4;
   private static short[] wheelSlot3;
   private static short[] wheelSlot2;
   private static short[] wheelSlot1;
   private static short[] wheelSlot0;
   /**
    * Digit strip used by every FarmUtils.drawNumber call here. openScreen loads it once on demand;
    * if loading throws it stays null and the load is tried again on the next openScreen.
    */
   public static Image digitsImage;
   /**
    * Selected main-menu entry, kept within 0 to 2 by wrapping in both directions.
    */
   public static int menuIndex = 0;
   private static int profileFrame;
   private static Image completedImage;
   /**
    * One flag per profile number slot. A true flag makes paintProfile draw completedImage in that
    * slot instead of the number. save and load handle these first, in index order.
    */
   public static boolean[] completed;
   /**
    * While true, both updateBag and paintBag do nothing; initBag clears it.
    */
   private static boolean bagLocked;
   /**
    * Direction of the last vertical bag move, true after key 1, which steps toward lower indices.
    * paintBag uses it to put the selected item in the second row after key 1 and in the third row
    * after key 2.
    */
   private static boolean bagLastMoveUp;
   /**
    * Set false on the press that reverses direction and true when the same direction repeats.
    */
   private static boolean bagSameDirection;
   /**
    * Index of the selected item within bagCategory. Category 0 has items 0 to 9; categories 1 to 3
    * have items 0 to 4.
    */
   private static short bagItem;
   private static short bagCategory;
   /**
    * Mode 0 spends money and adds one item. Mode 1 removes one item and pays half the price,
    * rounded down.
    */
   private static short shopMode;
   /**
    * shopModeChosen false means the mode chooser is active and shopListOpen means the item list is
    * active. shopDialogOpen puts a dialog over the list, and shopConfirming means that dialog
    * waits for key 327680 or 131072. shopCanTrade records whether the dialog's money or item check
    * passed, which decides the message shown.
    */
   private static boolean shopListOpen;
   private static boolean shopModeChosen;
   private static boolean shopCanTrade;
   private static boolean shopDialogOpen;
   private static boolean shopConfirming;
   /**
    * Same direction tracking as bagLastMoveUp and bagSameDirection, but for the shop list.
    */
   private static boolean shopLastMoveUp;
   private static boolean shopSameDirection;
   private static short shopItem;
   private static short shopCategory;
   /**
    * Item counts indexed [category][item]. Every row has 10 slots, although categories 1 to 3 use
    * only indices 0 to 4. The bag, shop, farm and gift screens all read and change this one table.
    */
   public static int[][] inventory;
   /**
    * Text of the four visible list rows. The bag, shop and gift browse paints fill these from a
    * window around the selection; the gift choosing view redraws them without recomputing.
    */
   private static String firstRowName;
   private static String secondRowName;
   private static String thirdRowName;
   private static String fourthRowName;
   /**
    * True when the item shown in that row has a count above zero. This picks the first of the two
    * colour pairs passed to drawText; items not owned use the second pair.
    */
   private static boolean firstRowOwned;
   private static boolean secondRowOwned;
   private static boolean thirdRowOwned;
   private static boolean fourthRowOwned;
   /**
    * Working copy of the player's money. initScreen rebuilds it from Game.stats on every
    * openScreen.
    */
   public static int money;
   /**
    * Tables indexed [category][item] with the same shape as the used part of inventory: 10 entries
    * in category 0 and 5 in each of categories 1 to 3. The shop charges the listed price when
    * buying and pays half of it, rounded down, when selling.
    */
   private static String[][] itemNames;
   private static short[][] itemPrices;
   private static String[][] itemDescriptions;
   private static boolean seedPickerOpen;
   private static boolean[] watered;
   private static boolean[] fertilized;
   private static boolean removeConfirm;
   /**
    * While true, every farm input is swallowed until any key closes the message.
    */
   private static boolean farmMessage;
   /**
    * Set only by a successful harvest. A harvested plot and an empty plot both have plotGrowth at
    * -1, so this flag lets the message tell them apart.
    */
   private static boolean harvested;
   /**
    * Selected farm action, cycling through 4 to 8.
    */
   private static short farmAction;
   private static short seedIndex;
   private static short plotIndex;
   /**
    * Growth of each plot during a farm visit: -1 is empty, 0 is just planted and 6 or more is
    * ready. plotGrowthSaved holds the value between visits and is the array save writes. plotSeed
    * holds the planted seed index, which is also the category 1 item a harvest adds.
    */
   private static short[] plotGrowth;
   public static short[] plotGrowthSaved;
   public static short[] plotSeed;
   private static boolean craftStarted;
   private static boolean craftQuitPrompt;
   private static boolean craftResultShown;
   /**
    * Counts presses of key 327680 in the current round: 1 while choosing the first pick, 2 once it
    * is recorded, 3 once the second pick is recorded and the result shows.
    */
   private static short craftStep;
   private static short craftChoice;
   /**
    * Number of successful rounds in a row. A success while it is already 9 or more pays a 200
    * bonus, and resetCraft then restarts it at 0.
    */
   private static short craftStreak;
   /**
    * Targets come from FarmUtils.randomInt(3) and picks from craftChoice, which stays within 0 to
    * 2. A round succeeds only when both picks equal their targets.
    */
   private static short craftTargetFirst;
   private static short craftTargetSecond;
   private static short craftPickFirst;
   private static short craftPickSecond;
   /**
    * Set when a spin starts and cleared only by initLottery. While it is set, updateLottery
    * ignores input and paintLottery drives the wheel.
    */
   private static boolean lotterySpinning;
   private static boolean lotteryPaid;
   private static boolean lotteryFinished;
   /**
    * lotteryWon marks a round that paid out; initLottery turns it into one more count in
    * lotteryWins.
    */
   private static boolean lotteryWon;
   private static short lotteryWins;
   /**
    * Selected bet column, 0 to 3.
    */
   private static short lotteryFruit;
   /**
    * Money taken per bet unit, set to 10 by initLottery.
    */
   private static short betCost;
   /**
    * Bet units per column, each kept within 0 to 10 by updateLottery.
    */
   private static int[] bets;
   /**
    * spinTarget is the step at which the wheel stops. spinStep counts steps taken, and spinTick
    * counts frames within a step.
    */
   private static short spinTarget;
   private static short spinStep;
   private static short spinTick;
   /**
    * Which payout the finished wheel selected: 1 to 4 for columns 0, 1, 2 and 3, or 0 for none.
    */
   private static short prizeKind;
   /**
    * Payout per bet unit for each column.
    */
   private static short applePayout;
   private static short cherryPayout;
   private static short strawberryPayout;
   private static short peachPayout;
   /**
    * giftChoosing false is the item browser and true is the recipient or confirm dialog. giftDone
    * shows the result, and giftShortage shows that the item count was zero.
    */
   private static boolean giftChoosing;
   /**
    * Affection change in Game.stats[19] == 5 mode; in other modes it is the given item's index.
    */
   private static short giftResult;
   /**
    * Row of affectionTable and index into affection, 0 to 4.
    */
   private static short giftRecipient;
   private static short giftColumn;
   private static boolean giftDone;
   private static boolean giftShortage;
   private static boolean giftLastMoveUp;
   private static boolean giftSameDirection;
   private static short giftItem;
   private static short giftCategory;
   /**
    * Value written into Game.stats[19] when leaving the browser with key 131072. It is 0 until a
    * gift completes in a mode other than 6, then 12 plus the recipient.
    */
   private static short giftReturnState;
   /**
    * Rows are the five recipients and columns the 15 gift slots applyGift computes. Negative
    * entries lower affection.
    */
   private static short[][] affectionTable;
   /**
    * Affection per recipient, changed only by applyGift and persisted by save and load.
    */
   public static short[] affection;

   static {
      String[] menuTitles = {"\u65e5\u5386", "\u8d44\u6599", "\u80cc\u5305"};
      completed = new boolean[]{false, false, false, false};
      bagLocked = false;
      bagLastMoveUp = true;
      bagSameDirection = true;
      shopMode = 0;
      shopListOpen = false;
      shopModeChosen = false;
      shopCanTrade = false;
      shopDialogOpen = false;
      shopConfirming = false;
      shopLastMoveUp = true;
      shopSameDirection = true;
      // Ten columns so that category 0, the largest, fits.
      inventory = new int[4][10];
      itemNames = new String[][]{{"\u6212\u6307", "\u9879\u94fe", "\u8033\u73af", "\u94a5\u5319\u94fe", "\u8499\u53e4\u5200",
            "\u53cc\u622a\u68cd", "\u8bd7\u96c6", "\u6e38\u620f\u70b9\u5361", "\u6f2b\u753b\u4e66",
            "\u54c1\u724c\u76f8\u673a"},
            {"\u73ab\u7470", "\u767e\u5408", "\u5411\u65e5\u8475", "\u6c34\u4ed9", "\u96cf\u83ca"},
            {"\u9999\u70df", "\u5564\u9152", "\u6742\u5fd7", "\u5199\u771f\u5149\u789f", "\u6253\u706b\u673a"},
            {"\u73ab\u7470\u79cd\u5b50", "\u767e\u5408\u79cd\u5b50", "\u8475\u82b1\u79cd\u5b50",
            "\u6c34\u4ed9\u79cd\u5b50", "\u96cf\u83ca\u79cd\u5b50"}};
      // Example: item [0][0] costs 250 to buy and sells for 125. Each category 3 item costs 5 and
      // sells for 2.
      itemPrices = new short[][]{{250, 150, 50, 50, 500, 100, 150, 50, 60, 500}, {150, 150, 150, 150, 150},
            {50, 100, 300, 500, 1000}, {5, 5, 5, 5, 5}};
      itemDescriptions = new String[][]{{"\u5c0f\u5de7\u73b2\u73d1\u7684\u9970\u54c1\uff0c\u5927\u591a\u6570\u5973\u5b69\u90fd\u4f1a\u559c\u6b22\u7684",
            "\u6302\u5728\u8116\u5b50\u4e0a\u53ef\u662f\u5f88\u6709\u8d35\u65cf\u6c14\u8d28\u7684\u54e6",
            "\u8f7b\u5de7\u800c\u7cbe\u81f4\uff0c\u80fd\u535a\u5f97\u5973\u5b69\u5b50\u7684\u6b22\u5fc3",
            "\u6709\u4e86\u5b83\uff0c\u8fd8\u6015\u4e22\u94a5\u5319\u5417",
            "\u505a\u5de5\u6781\u4e3a\u7cbe\u7ec6\uff0c\u4ef7\u683c\u4e0d\u83f2\uff0c\u559c\u6b22\u5b83\u7684\u4eba\u4e00\u5b9a\u5f88\u66b4\u529b",
            "\u674e\u5c0f\u9f99\u5e38\u7528\u7684\u6b66\u5668\uff0c\u9632\u8eab\u9632\u72fc\u4e13\u7528",
            "\u559c\u6b22\u6d6a\u6f2b\u7684\u4eba\u4e0d\u8981\u9519\u8fc7\u8fd9\u672c\u7cbe\u7f8e\u7684\u8bd7\u96c6",
            "\u975e\u4e3b\u6d41\u7684\u5c0f\u7f8e\u7709\u4eec\u5e94\u8be5\u4f1a\u559c\u6b22\u7684",
            "\u52a8\u6f2b\u770b\u591a\u4e86\uff0c\u5076\u5c14\u770b\u4e0b\u6f2b\u753b\u4e66\u4e5f\u522b\u6709\u60c5\u8da3",
            "\u62cd\u62cd\u4e00\u65cf\u7684\u5fc5\u5907\uff0c\u8d70\u5230\u54ea\u62cd\u5230\u54ea"},
            {"\u73ab\u7470\u4ee3\u8868\u70ed\u60c5\uff0c\u9002\u5408\u9001\u7ed9\u70ed\u60c5\u4f3c\u706b\u7684\u5973\u751f",
            "\u767e\u5408\u4ee3\u8868\u7eaf\u6d01\uff0c\u9002\u5408\u9001\u7ed9\u6e05\u7eaf\u5982\u6c34\u7684\u5973\u751f",
            "\u5411\u65e5\u8475\u4ee3\u8868\u6d3b\u529b\uff0c\u9002\u5408\u9001\u7ed9\u6d3b\u529b\u56db\u5c04\u7684\u5973\u751f",
            "\u6c34\u4ed9\u4ee3\u8868\u51b0\u51b7\uff0c\u9002\u5408\u9001\u7ed9\u51b7\u82e5\u51b0\u971c\u7684\u5973\u751f",
            "\u96cf\u83ca\u4ee3\u8868\u5929\u771f\uff0c\u9002\u5408\u9001\u7ed9\u5929\u771f\u70c2\u6f2b\u7684\u5973\u751f"},
            {"\u5438\u70df\u6709\u5bb3\u5065\u5eb7\uff0c\u4e0d\u826f\u5c11\u5e74\u4eec\u5374\u7231\u4e4b\u5982\u547d",
            "\u708e\u708e\u590f\u65e5\uff0c\u559d\u4e0a\u4e00\u74f6\u51b0\u51c9\u7684\u5564\u9152\u5e94\u8be5\u4e0d\u9519",
            "\u5c11\u513f\u4e0d\u5b9c\uff0c\u5c11\u513f\u4e0d\u5b9c",
            "\u70ed\u8fa3\u6027\u611f\u7684\u7f8e\u5973\uff0c\u4f60\u4e0d\u55b7\u9f3b\u8840\u624d\u602a",
            "\u7231\u800d\u9177\u7684\u62bd\u70df\u4e00\u65cf\u5e38\u5907\u7684\u6253\u706b\u673a"},
            {"\u73ab\u7470\u82b1\u7684\u79cd\u5b50\uff0c\u53ef\u4ee5\u79cd\u51fa\u73ab\u7470",
            "\u767e\u5408\u82b1\u7684\u79cd\u5b50\uff0c\u53ef\u4ee5\u79cd\u51fa\u767e\u5408",
            "\u5411\u65e5\u8475\u7684\u79cd\u5b50\uff0c\u53ef\u4ee5\u79cd\u51fa\u5411\u65e5\u8475",
            "\u6c34\u4ed9\u82b1\u7684\u79cd\u5b50\uff0c\u53ef\u4ee5\u79cd\u51fa\u6c34\u4ed9",
            "\u96cf\u83ca\u7684\u79cd\u5b50\uff0c\u53ef\u4ee5\u79cd\u51fa\u96cf\u83ca"}};
      // One slot per farm plot, three plots. plotGrowthSaved starts at 0 for each plot.
      watered = new boolean[3];
      fertilized = new boolean[3];
      plotGrowth = new short[3];
      plotGrowthSaved = new short[3];
      plotSeed = new short[3];
      String[] colorNames = {"\u767d\u8272", "\u7ea2\u8272", "\u9ec4\u8272"};
      String[] fruitNames = {"\u6854\u5b50", "\u6a31\u6843", "\u7315\u7334\u6843"};
      lotteryWon = false;
      lotteryWins = 0;
      bets = new int[4];
      giftChoosing = false;
      giftResult = 0;
      giftRecipient = 0;
      giftColumn = 0;
      giftDone = false;
      giftShortage = false;
      giftLastMoveUp = true;
      giftSameDirection = true;
      giftReturnState = 0;
      // Example: row 3 gives +10 for column 9 and -5 for column 11.
      affectionTable = new short[][]{{2, 5, 2, 5, 2, 5, 2, 2, 0, -5, -5, 5, -5, 0, 5},
            {5, 2, 5, 2, 2, 5, 2, 2, 2, -5, -5, -2, -2, 5, 10}, {2, 5, 2, 5, 2, 5, 2, 2, 0, -5, -5, 5, -5, 0, 5},
            {5, 2, 5, 2, 2, 2, 2, 2, 2, 10, 5, -5, -5, 2, 2}, {5, 2, 5, 2, 5, 5, 2, 2, 2, -5, -5, -5, 10, 10, 10}};
      String[] girlNames = {"\u590f\u5e0c", "\u767d\u6708\u6668", "\u767d\u6708\u8bd7", "\u6797\u745c\u742a",
            "\u9676\u592d"};
      affection = new short[5];
   }

   /**
    * Prepares a screen after openScreen has changed the stack. It reloads money, then for screens
    * that draw Game.backgroundImage it loads that image before running the screen's init. Screens
    * 1 and 4 need only the money refresh. Example: stats[5] = 2345 and stats[9] = 1 give money
    * 12345. Because this runs on every openScreen, any money change not yet written back into
    * those stats is replaced here.
    */
   private static void initScreen(int screen) {
      // money is kept in two stats: the part below 10000 and the tens of thousands
      money = Game.stats[5] + Game.stats[9] * 10000;
      switch(screen) {
      case 1:
         return;
      case 2:
         initBag();
         return;
      case 4:
         return;
      case 5:
         // The background loads before init so the first paint after openScreen finds it. Each
         // screen that has a background uses its own backgroundNames entry.
         Game.backgroundImage = FarmUtils.loadImage(Game.backgroundNames[2]);
         initShop();
         return;
      case 6:
         initProfile();
         return;
      case 8:
         Game.backgroundImage = FarmUtils.loadImage(Game.backgroundNames[6]);
         initFarm();
         return;
      case 9:
         Game.backgroundImage = FarmUtils.loadImage(Game.backgroundNames[4]);
         initLottery();
         return;
      case 10:
         Game.backgroundImage = FarmUtils.loadImage(Game.backgroundNames[3]);
         initCraft();
         return;
      case 13:
         Game.backgroundImage = FarmUtils.loadImage(Game.backgroundNames[7]);
         initGift();
         break;
      default:
         break;
      }
   }

   /**
    * Sends one frame of input to the handler for the given id. Ids with no case do nothing, and
    * the id set matches initScreen and paintScreen, so a new screen needs a case in all three.
    */
   private static void updateScreen(int screen) {
      switch(screen) {
      case 1:
         updateMenu();
         return;
      case 2:
         updateBag();
         return;
      case 4:
         updateCalendar();
         return;
      case 5:
         updateShop();
         return;
      case 6:
         updateProfile();
         return;
      case 8:
         updateFarm();
         return;
      case 9:
         updateLottery();
         return;
      case 10:
         updateCraft();
         return;
      case 13:
         updateGift();
         break;
      default:
         break;
      }
   }

   /**
    * Same id set as updateScreen; an unknown id draws nothing.
    */
   private static void paintScreen(Graphics g, int screen) {
      switch(screen) {
      case 1:
         paintMenu(g);
         return;
      case 2:
         paintBag(g);
         return;
      case 4:
         paintCalendar(g);
         return;
      case 5:
         paintShop(g);
         return;
      case 6:
         paintProfile(g);
         return;
      case 8:
         paintFarm(g);
         return;
      case 9:
         paintLottery(g);
         return;
      case 10:
         paintCraft(g);
         return;
      case 13:
         paintGift(g);
         break;
      default:
         break;
      }
   }

   /**
    * A handler that calls openScreen changes sceneId, so the next frame's update goes to the new
    * screen.
    */
   public static final void update() {
      updateScreen(sceneId);
   }

   /**
    * Sets the shared font first so every drawText in the screen painters uses FontHolder.font.
    */
   public static final void paint(Graphics g) {
      g.setFont(FontHolder.font);
      paintScreen(g, sceneStack[stackTop]);
   }

   /**
    * Makes newSceneId the current screen. If it is already on the stack, everything above it is
    * dropped; otherwise it is pushed. Example: from stack [1, 2], opening 1 leaves [1], while
    * opening 6 gives [1, 2, 6]. The screen's init runs even when returning to it, so its selection
    * state starts fresh each time.
    */
   public static final void openScreen(int newSceneId) {
      boolean found = false;
      int i = 0;
      // going back to a screen already on the stack drops everything above it
      while(i <= stackTop) {
         if(sceneStack[i] != newSceneId) {
            ++i;
            continue;
         }
         found = true;
         stackTop = i;
         sceneId = sceneStack[stackTop];
         break;
      }

      if(!found) {
         sceneId = newSceneId;
         ++stackTop;
         sceneStack[stackTop] = sceneId;
      }

      // Runs after sceneId is final, so it prepares the screen being shown rather than the one
      // being left.
      initScreen(sceneId);
      // Loaded after initScreen; none of the init methods draw digits, so only the paint methods
      // need it.
      if(digitsImage == null) {
         try {
            digitsImage = Image.createImage("/bin/shuzi.png");
         } catch (Exception e) {
         }
      }
   }

   /**
    * Keys 4 or 1 step back and keys 8 or 2 step forward, both wrapping within 0 to 2.
    */
   public static final void updateMenu() {
      if(KeyInput.isPressed(4) || KeyInput.isPressed(1)) {
         if(menuIndex > 0) {
            --menuIndex;
         } else {
            menuIndex = 2;
         }
      }

      if(KeyInput.isPressed(8) || KeyInput.isPressed(2)) {
         if(menuIndex < 2) {
            ++menuIndex;
         } else {
            menuIndex = 0;
         }
      }

      // openScreen does not touch menuIndex, so only one of these branches runs: 0 opens screen 4,
      // 1 opens screen 6 and 2 opens screen 2.
      if(KeyInput.isPressed(327680)) {
         if(menuIndex == 0) {
            openScreen(4);
         }

         if(menuIndex == 1) {
            openScreen(6);
         }

         if(menuIndex == 2) {
            openScreen(2);
         }
      }

      // Leaves through Game.changeScene(4) without changing the screen stack.
      if(KeyInput.isPressed(131072)) {
         Game.changeScene((byte)4);
      }
   }

   /**
    * Clears the 176 by 208 area, then draws the menu sprite with menuIndex so the highlight
    * follows the selection, then the two corner buttons.
    */
   public static final void paintMenu(Graphics g) {
      tempRect = Layout.getRect(1, 8);
      FarmUtils.fillBox(g, 5788332, 0, 0, 176, 208);
      Layout.drawSprite(g, Layout.commonSprites, 1, menuIndex, 1, 9);
      FarmUtils.drawButton(g, "\u786e\u5b9a", 2, 208, 36, 16764672, 4792843);
      FarmUtils.drawButton(g, "\u8fd4\u56de", 174, 208, 40, 16764672, 4792843);
   }

   /**
    * Either key returns to screen 1. When the calendar was opened from the menu, openScreen
    * unwinds the stack to the menu's entry.
    */
   public static final void updateCalendar() {
      if(KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
         openScreen(1);
      }
   }

   /**
    * Calls Game.refresh before drawing. The calendar sprite call takes Game.stats[3], so the
    * picture follows that stat.
    */
   public static final void paintCalendar(Graphics g) {
      Game.refresh();
      tempRect = Layout.getRect(4, 8);
      FarmUtils.fillBox(g, 5788332, 0, 0, 176, 208);
      FarmUtils.fillBox(g, -1725430744, tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
      Layout.drawSprite(g, Layout.commonSprites, 4, Game.stats[3], 4, 9);
      FarmUtils.drawButton(g, "\u786e\u5b9a", 2, 208, 36, 16764672, 4792843);
      FarmUtils.drawButton(g, "\u8fd4\u56de", 174, 208, 40, 16764672, 4792843);
   }

   /**
    * Loads eight screen 6 rectangles into shared fields that the bag and other loaders also
    * reassign, so this must run again before every profile paint sequence.
    */
   public static final void initProfile() {
      profileFrame = 0;
      firstRowRect = Layout.getRect(6, 3);
      secondRowRect = Layout.getRect(6, 4);
      thirdRowRect = Layout.getRect(6, 5);
      fourthRowRect = Layout.getRect(6, 6);
      tabRect = Layout.getRect(6, 7);
      iconRect = Layout.getRect(6, 8);
      previewRect = Layout.getRect(6, 9);
      descriptionRect = Layout.getRect(6, 10);
      // Adds 2 to each rectangle's y entry, moving the drawn numbers 2 pixels down.
      firstRowRect[1] += 2;
      secondRowRect[1] += 2;
      thirdRowRect[1] += 2;
      fourthRowRect[1] += 2;
      tabRect[1] += 2;
      iconRect[1] += 2;
      previewRect[1] += 2;
      descriptionRect[1] += 2;
      completedImage = FarmUtils.loadImage("yiwancheng");
   }

   /**
    * Clears Game.stats[6], then leaves to scene 8 when Game.currentScene is 9, 8 or 14 and to
    * scene 4 otherwise. The shop, farm, craft and lottery exits use the same rule.
    */
   public static final void updateProfile() {
      if(KeyInput.isPressed(131072) || KeyInput.isPressed(327680)) {
         Game.stats[6] = 0;
         if(Game.currentScene == 9 || Game.currentScene == 8 || Game.currentScene == 14) {
            Game.changeScene((byte)8);
            return;
         }

         Game.changeScene((byte)4);
      }
   }

   public static final void paintProfile(Graphics g) {
      Layout.drawSprite(g, Layout.commonSprites, 7, profileFrame, 6, 1);
      // The first four numbers are constant strings.
      FarmUtils.drawNumber(g, digitsImage, "5", firstRowRect, 5, 8, -2);
      FarmUtils.drawNumber(g, digitsImage, "100", secondRowRect, 5, 8, -2);
      FarmUtils.drawNumber(g, digitsImage, "80", thirdRowRect, 5, 8, -2);
      FarmUtils.drawNumber(g, digitsImage, "100", fourthRowRect, 5, 8, -2);
      // Each of the next four slots shows either a value or, when its completed flag is set,
      // completedImage. Slots 0 and 2 show money, slot 1 shows Game.stats[1] and slot 3 shows
      // Game.stats[8].
      if(!completed[0]) {
         FarmUtils.drawNumber(g, digitsImage, money + "", tabRect, 5, 8, -2);
      } else {
         g.drawImage(completedImage, tabRect[0] + 4, tabRect[1] + 2, 3);
      }

      if(!completed[1]) {
         FarmUtils.drawNumber(g, digitsImage, Game.stats[1] + "", iconRect, 5, 8, -2);
      } else {
         g.drawImage(completedImage, iconRect[0] + 4, iconRect[1] + 2, 3);
      }

      if(!completed[2]) {
         FarmUtils.drawNumber(g, digitsImage, money + "", previewRect, 5, 8, -2);
      } else {
         g.drawImage(completedImage, previewRect[0] + 4, previewRect[1] + 2, 3);
      }

      if(!completed[3]) {
         FarmUtils.drawNumber(g, digitsImage, Game.stats[8] + "", descriptionRect, 5, 8, -2);
      } else {
         g.drawImage(completedImage, descriptionRect[0] + 4, descriptionRect[1] + 2, 3);
      }

      FarmUtils.drawButton(g, "\u8fd4\u56de", 174, 204, 40, 16764672, 4792843);
   }

   /**
    * Starts at category 0, item 0, with the list laid out as after an upward move so the selection
    * is in the second row. loadBagLayout sets the rectangles paintBag reads.
    */
   public static final void initBag() {
      bagLocked = false;
      bagItem = 0;
      bagCategory = 0;
      bagLastMoveUp = true;
      bagSameDirection = true;
      loadBagLayout();
   }

   /**
    * Category keys 4 and 8 and item keys 1 and 2 change the selection, and either key 327680 or
    * 131072 returns to the menu.
    */
   public static final void updateBag() {
      if(!bagLocked) {
         // Changing category resets the item to 0. Category 0 has ten items and the others five,
         // so keeping item 7 while moving to a five-item category would index past the tables.
         if(KeyInput.isPressed(4)) {
            bagCategory = (short)(bagCategory > 0?bagCategory - 1:3);
            bagItem = 0;
         }

         if(KeyInput.isPressed(8)) {
            bagCategory = (short)(bagCategory < 3?bagCategory + 1:0);
            bagItem = 0;
         }

         // The direction flags only change how paintBag lays out the rows, not which item is
         // selected.
         if(KeyInput.isPressed(1)) {
            if(!bagLastMoveUp) {
               bagLastMoveUp = !bagLastMoveUp;
               bagSameDirection = false;
            } else {
               bagSameDirection = true;
            }

            // From item 0 the selection wraps to the last item: 9 in category 0 and 4 elsewhere.
            if(bagItem > 0) {
               --bagItem;
            } else {
               switch(bagCategory) {
               case 0:
                  bagItem = 9;
                  break;
               case 1:
                  bagItem = 4;
                  break;
               case 2:
                  bagItem = 4;
                  break;
               case 3:
                  bagItem = 4;
                  break;
               default:
                  break;
               }
            }
         }

         if(KeyInput.isPressed(2)) {
            if(bagLastMoveUp) {
               bagLastMoveUp = !bagLastMoveUp;
               bagSameDirection = false;
            } else {
               bagSameDirection = true;
            }

            // Wraps after the last item. In category 0, index 9 goes to 0 because 9 > 8; in a
            // five-item category, index 4 goes to 0 because 4 > 3.
            switch(bagCategory) {
            case 0:
               bagItem = (short)(bagItem > 8?0:bagItem + 1);
               break;
            case 1:
               bagItem = (short)(bagItem > 3?0:bagItem + 1);
               break;
            case 2:
               bagItem = (short)(bagItem > 3?0:bagItem + 1);
               break;
            case 3:
               bagItem = (short)(bagItem > 3?0:bagItem + 1);
               break;
            default:
               break;
            }
         }

         // Both keys return to the menu in the same way, by unwinding the stack through
         // openScreen(1).
         if(KeyInput.isPressed(327680)) {
            openScreen(1);
         }

         if(KeyInput.isPressed(131072)) {
            openScreen(1);
         }
      }
   }

   /**
    * Draws the panel, category tab, item picture, description and count, then a four-row list
    * around the selection, highlighting the row that holds it.
    */
   public static final void paintBag(Graphics g) {
      if(!bagLocked) {
         FarmUtils.fillBox(g, 5788332, 0, 0, 176, 208);
         FarmUtils.fillBox(g, -1725430744, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
         FarmUtils.drawButton(g, "\u786e\u5b9a", 2, 208, 36, 16764672, 4792843);
         FarmUtils.drawButton(g, "\u8fd4\u56de", 174, 208, 40, 16764672, 4792843);
         Layout.drawSprite(g, Layout.commonSprites, 8, 0, 7, 6);
         Layout.drawIcon(g, 7, 15);
         Layout.drawSprite(g, Layout.commonSprites, 9, bagCategory, 7, 16);
         Layout.drawSprite(g, Layout.itemSprites, bagCategory, bagItem, 7, 11);
         g.setColor(-1725430744);
         g.fillRect(descriptionRect[0], descriptionRect[1], descriptionRect[2], descriptionRect[3]);
         Layout.drawWrapped(g, itemDescriptions[bagCategory][bagItem], 7, 5, 16764672, 9262607, 0);
         g.setColor(3024409);
         FarmUtils.drawText(g, "\u73b0\u6709" + inventory[bagCategory][bagItem] + "\u4e2a", countRect[0] + 10, countRect[1], 20, 16764672, 9262607);
         g.setColor(3024409);
         // Modulus for the wrapping row window. It must equal the number of entries itemNames has
         // for the category.
         int categorySize = 0;
         switch(bagCategory) {
         case 0:
            categorySize = 10;
            break;
         case 1:
            categorySize = 5;
            break;
         case 2:
            categorySize = 5;
            break;
         case 3:
            categorySize = 5;
            break;
         default:
            break;
         }

         // the four visible rows wrap around the category, shifted by the last scroll direction
         if(bagLastMoveUp) {
            // Example in category 1 with item 0 after an upward move: the rows show indices (0 - 1
            // + 5) % 5 = 4, then 0, 1 and 2, so the selection is in the second row. Adding
            // categorySize before taking the remainder keeps the index from going negative.
            if(bagSameDirection) {
               firstRowName = itemNames[bagCategory][(bagItem - 1 + categorySize) % categorySize];
               secondRowName = itemNames[bagCategory][(bagItem + 0 + categorySize) % categorySize];
               thirdRowName = itemNames[bagCategory][(bagItem + 1 + categorySize) % categorySize];
               fourthRowName = itemNames[bagCategory][(bagItem + 2 + categorySize) % categorySize];
               firstRowOwned = inventory[bagCategory][(bagItem - 1 + categorySize) % categorySize] > 0;
               secondRowOwned = inventory[bagCategory][(bagItem + 0 + categorySize) % categorySize] > 0;
               thirdRowOwned = inventory[bagCategory][(bagItem + 1 + categorySize) % categorySize] > 0;
               fourthRowOwned = inventory[bagCategory][(bagItem + 2 + categorySize) % categorySize] > 0;
               // Layout entry (7, 18) is the rectangle loadBagLayout gives secondRowRect, so this
               // fill marks the row holding the selection.
               tempRect = Layout.getRect(7, 18);
               g.setColor(5788332);
               g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            } else {
               firstRowName = itemNames[bagCategory][(bagItem - 1 + categorySize) % categorySize];
               secondRowName = itemNames[bagCategory][(bagItem + 0 + categorySize) % categorySize];
               thirdRowName = itemNames[bagCategory][(bagItem + 1 + categorySize) % categorySize];
               fourthRowName = itemNames[bagCategory][(bagItem + 2 + categorySize) % categorySize];
               firstRowOwned = inventory[bagCategory][(bagItem - 1 + categorySize) % categorySize] > 0;
               secondRowOwned = inventory[bagCategory][(bagItem + 0 + categorySize) % categorySize] > 0;
               thirdRowOwned = inventory[bagCategory][(bagItem + 1 + categorySize) % categorySize] > 0;
               fourthRowOwned = inventory[bagCategory][(bagItem + 2 + categorySize) % categorySize] > 0;
               tempRect = Layout.getRect(7, 18);
               g.setColor(5788332);
               g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            }
         } else if(bagSameDirection) {
            firstRowName = itemNames[bagCategory][(bagItem - 2 + categorySize) % categorySize];
            secondRowName = itemNames[bagCategory][(bagItem - 1 + categorySize) % categorySize];
            thirdRowName = itemNames[bagCategory][(bagItem + 0 + categorySize) % categorySize];
            fourthRowName = itemNames[bagCategory][(bagItem + 1 + categorySize) % categorySize];
            firstRowOwned = inventory[bagCategory][(bagItem - 2 + categorySize) % categorySize] > 0;
            secondRowOwned = inventory[bagCategory][(bagItem - 1 + categorySize) % categorySize] > 0;
            thirdRowOwned = inventory[bagCategory][(bagItem + 0 + categorySize) % categorySize] > 0;
            fourthRowOwned = inventory[bagCategory][(bagItem + 1 + categorySize) % categorySize] > 0;
            tempRect = Layout.getRect(7, 19);
            g.setColor(5788332);
            g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
         } else {
            firstRowName = itemNames[bagCategory][(bagItem - 2 + categorySize) % categorySize];
            secondRowName = itemNames[bagCategory][(bagItem - 1 + categorySize) % categorySize];
            thirdRowName = itemNames[bagCategory][(bagItem + 0 + categorySize) % categorySize];
            fourthRowName = itemNames[bagCategory][(bagItem + 1 + categorySize) % categorySize];
            firstRowOwned = inventory[bagCategory][(bagItem - 2 + categorySize) % categorySize] > 0;
            secondRowOwned = inventory[bagCategory][(bagItem - 1 + categorySize) % categorySize] > 0;
            thirdRowOwned = inventory[bagCategory][(bagItem + 0 + categorySize) % categorySize] > 0;
            fourthRowOwned = inventory[bagCategory][(bagItem + 1 + categorySize) % categorySize] > 0;
            tempRect = Layout.getRect(7, 19);
            g.setColor(5788332);
            g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
         }

         // The bag shows money but never changes it.
         FarmUtils.drawNumber(g, digitsImage, money + "", moneyRect, 5, 8, -2);
         if(firstRowOwned) {
            FarmUtils.drawText(g, firstRowName, firstRowRect[0] + 8, firstRowRect[1] + 3, 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, firstRowName, firstRowRect[0] + 8, firstRowRect[1] + 3, 20, 8421504, 16777215);
         }

         if(secondRowOwned) {
            FarmUtils.drawText(g, secondRowName, secondRowRect[0] + 8, secondRowRect[1] + 3, 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, secondRowName, secondRowRect[0] + 8, secondRowRect[1] + 3, 20, 8421504, 16777215);
         }

         if(thirdRowOwned) {
            FarmUtils.drawText(g, thirdRowName, thirdRowRect[0] + 8, thirdRowRect[1] + 3, 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, thirdRowName, thirdRowRect[0] + 8, thirdRowRect[1] + 3, 20, 8421504, 16777215);
         }

         if(fourthRowOwned) {
            FarmUtils.drawText(g, fourthRowName, fourthRowRect[0] + 8, fourthRowRect[1] + 3, 20, 16764672, 9262607);
            return;
         }

         FarmUtils.drawText(g, fourthRowName, fourthRowRect[0] + 8, fourthRowRect[1] + 3, 20, 8421504, 16777215);
      }
   }

   /**
    * Points the shared rectangles at the bag layout: mostly screen 7 entries, with tabRect from
    * screen 5 and dialogRect from screen 0. The shop and gift loaders set the same list entries,
    * so the three screens share one list layout.
    */
   private static void loadBagLayout() {
      moneyRect = Layout.getRect(7, 10);
      firstRowRect = Layout.getRect(7, 17);
      secondRowRect = Layout.getRect(7, 18);
      thirdRowRect = Layout.getRect(7, 19);
      fourthRowRect = Layout.getRect(7, 20);
      tabRect = Layout.getRect(5, 2);
      iconRect = Layout.getRect(7, 3);
      previewRect = Layout.getRect(7, 4);
      descriptionRect = Layout.getRect(7, 5);
      countRect = Layout.getRect(7, 21);
      priceRect = Layout.getRect(7, 22);
      dialogRect = Layout.getRect(0, 1);
      sidePanelRect = Layout.getRect(7, 1);
      panelRect = Layout.getRect(7, 25);
   }

   /**
    * Returns to the mode chooser in mode 0 at category 0, item 0, with no dialog. loadShopLayout
    * supplies the rectangles paintShop reads.
    */
   public static final void initShop() {
      shopCanTrade = false;
      shopConfirming = false;
      shopModeChosen = false;
      shopListOpen = false;
      shopMode = 0;
      shopItem = 0;
      shopCategory = 0;
      shopLastMoveUp = true;
      shopSameDirection = true;
      shopDialogOpen = false;
      loadShopLayout();
   }

   /**
    * Checks run in order: an open dialog first, then the mode chooser, then the item list. A full
    * trade takes four presses: key 327680 on a mode opens the list, on an item opens a dialog, and
    * again trades; any key then closes the result.
    */
   public static final void updateShop() {
      if(shopDialogOpen) {
         // A dialog that is not asking for confirmation only shows a message: a failed check or
         // the result of a trade. Any key closes it.
         if(!shopConfirming && KeyInput.anyKeyPressed()) {
            shopDialogOpen = false;
            shopConfirming = false;
            return;
         }

         // While confirming, every path returns here, so list and mode keys are not acted on under
         // the dialog.
         if(shopConfirming) {
            if(KeyInput.isPressed(327680)) {
               if(shopMode == 0) {
                  // Buy example: money 300 and price 250 for item [0][0] give one more item and
                  // leave 50. The count is updated before money because both lines test money
                  // against the price; reversing them would test the reduced 50 and withhold the
                  // item.
                  inventory[shopCategory][shopItem] = money >= itemPrices[shopCategory][shopItem] ? inventory[shopCategory][shopItem] + 1 : inventory[shopCategory][shopItem];
                  money = money >= itemPrices[shopCategory][shopItem] ? money - itemPrices[shopCategory][shopItem] : money;
               } else {
                  // selling returns half the price
                  money = inventory[shopCategory][shopItem] > 0 ? money + itemPrices[shopCategory][shopItem] / 2 : money;
                  // Sell example: a price of 150 credits 75. Money is credited before the count
                  // drops because the credit tests for a count above zero; the count never goes
                  // below 0.
                  inventory[shopCategory][shopItem] = inventory[shopCategory][shopItem] > 0 ? inventory[shopCategory][shopItem] - 1 : 0;
               }

               // Clearing shopConfirming while the dialog stays open turns it into the result
               // message, which the next key press closes.
               shopConfirming = false;
               return;
            }

            if(KeyInput.isPressed(131072)) {
               shopDialogOpen = false;
               shopConfirming = false;
               return;
            }

            return;
         }
      }

      if(!shopModeChosen) {
         if(KeyInput.isPressed(1)) {
            // Keys 1 and 2 both flip between the two modes.
            shopMode = (short)(shopMode == 0?1:0);
         }

         if(KeyInput.isPressed(2)) {
            shopMode = (short)(shopMode == 1?0:1);
         }

         // The return keeps the same press from reaching the list code below, where it would also
         // open a trade dialog.
         if(KeyInput.isPressed(327680)) {
            shopModeChosen = true;
            shopListOpen = true;
            return;
         }

         // Writes money back as tens of thousands plus remainder; money 12345 gives stats[9] = 1
         // and stats[5] = 2345. It then leaves by the same rule as the profile screen.
         if(KeyInput.isPressed(131072)) {
            Game.stats[9] = (short)(money / 10000);
            Game.stats[5] = (short)(money - Game.stats[9] * 10000);
            Game.stats[6] = 0;
            if(Game.currentScene != 9 && Game.currentScene != 8 && Game.currentScene != 14) {
               Game.changeScene((byte)4);
            } else {
               Game.changeScene((byte)8);
            }
         }
      }

      if(shopListOpen) {
         // Reset to item 0 for the same reason as in the bag: the categories differ in size.
         if(KeyInput.isPressed(4)) {
            shopCategory = (short)(shopCategory > 0?shopCategory - 1:3);
            shopItem = 0;
         }

         if(KeyInput.isPressed(8)) {
            shopCategory = (short)(shopCategory < 3?shopCategory + 1:0);
            shopItem = 0;
         }

         if(KeyInput.isPressed(1)) {
            if(!shopLastMoveUp) {
               shopLastMoveUp = !shopLastMoveUp;
               shopSameDirection = false;
            } else {
               shopSameDirection = true;
            }

            if(shopItem > 0) {
               --shopItem;
            } else {
               switch(shopCategory) {
               case 0:
                  shopItem = 9;
                  break;
               case 1:
                  shopItem = 4;
                  break;
               case 2:
                  shopItem = 4;
                  break;
               case 3:
                  shopItem = 4;
                  break;
               default:
                  break;
               }
            }
         }

         if(KeyInput.isPressed(2)) {
            if(shopLastMoveUp) {
               shopLastMoveUp = !shopLastMoveUp;
               shopSameDirection = false;
            } else {
               shopSameDirection = true;
            }

            switch(shopCategory) {
            case 0:
               shopItem = (short)(shopItem > 8?0:shopItem + 1);
               break;
            case 1:
               shopItem = (short)(shopItem > 3?0:shopItem + 1);
               break;
            case 2:
               shopItem = (short)(shopItem > 3?0:shopItem + 1);
               break;
            case 3:
               shopItem = (short)(shopItem > 3?0:shopItem + 1);
               break;
            default:
               break;
            }
         }

         // Decides what the dialog asks. Buying needs money at least equal to the price, and
         // selling needs at least one of the item; when the check fails the dialog only shows a
         // message.
         if(KeyInput.isPressed(327680)) {
            shopDialogOpen = true;
            if(shopMode == 0) {
               shopCanTrade = money >= itemPrices[shopCategory][shopItem];
               if(shopCanTrade) {
                  shopConfirming = true;
               } else {
                  shopConfirming = false;
               }
            } else {
               shopCanTrade = inventory[shopCategory][shopItem] > 0;
               if(shopCanTrade) {
                  shopConfirming = true;
               } else {
                  shopConfirming = false;
               }
            }
         }

         // Goes back to the mode chooser and keeps the category and item.
         if(KeyInput.isPressed(131072)) {
            shopModeChosen = false;
            shopListOpen = false;
         }
      }
   }

   /**
    * Draws the backdrop and banner image, then the mode chooser or the list, then any dialog on
    * top. The list part matches paintBag, with a mode sprite and a price line added.
    */
   public static final void paintShop(Graphics g) {
      Game.paintBackdrop(g, 0);
      g.drawImage(Game.backgroundImage, 88, 2, 17);
      if(!shopModeChosen) {
         Layout.drawIcon(g, 5, 1);
         FarmUtils.fillBox(g, 5788332, tabRect[0], tabRect[1], tabRect[2], tabRect[3]);
         Layout.drawSprite(g, Layout.commonSprites, 6, shopMode, 5, 4);
      }

      if(shopListOpen) {
         FarmUtils.fillBox(g, 5788332, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
         FarmUtils.drawButton(g, "\u786e\u5b9a", 2, 208, 36, 16764672, 4792843);
         FarmUtils.drawButton(g, "\u8fd4\u56de", 174, 208, 40, 16764672, 4792843);
         switch(shopMode) {
         case 0:
            Layout.drawSprite(g, Layout.shopSprites, 0, 9, 7, 8);
            break;
         case 1:
            Layout.drawSprite(g, Layout.shopSprites, 0, 10, 7, 8);
            break;
         default:
            break;
         }

         Layout.drawSprite(g, Layout.commonSprites, 8, 0, 7, 6);
         Layout.drawIcon(g, 7, 15);
         Layout.drawSprite(g, Layout.commonSprites, 9, shopCategory, 7, 16);
         Layout.drawSprite(g, Layout.itemSprites, shopCategory, shopItem, 7, 11);
         g.setColor(-1725430744);
         // The description box is skipped while a dialog is open.
         if(!shopDialogOpen) {
            g.fillRect(descriptionRect[0], descriptionRect[1], descriptionRect[2], descriptionRect[3]);
            Layout.drawWrapped(g, itemDescriptions[shopCategory][shopItem], 7, 5, 16764672, 9262607, 0);
         }

         g.setColor(3024409);
         FarmUtils.drawText(g, "\u73b0\u6709" + inventory[shopCategory][shopItem] + "\u4e2a", countRect[0] + 10, countRect[1], 20, 16764672, 9262607);
         g.setColor(3024409);
         // In mode 1 the shown price is halved with the same integer division as the credit in
         // updateShop, so 5 shows as 2.
         if(shopMode == 0) {
            FarmUtils.drawText(g, "\u552e\u4ef7" + itemPrices[shopCategory][shopItem] + "\u5143", priceRect[0] + 10, priceRect[1], 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, "\u552e\u4ef7" + itemPrices[shopCategory][shopItem] / 2 + "\u5143", priceRect[0] + 10, priceRect[1], 20, 16764672, 9262607);
         }

         int categorySize = 0;
         switch(shopCategory) {
         case 0:
            categorySize = 10;
            break;
         case 1:
            categorySize = 5;
            break;
         case 2:
            categorySize = 5;
            break;
         case 3:
            categorySize = 5;
            break;
         default:
            break;
         }

         // Same four-row window and highlight as paintBag, using the shop's selection and
         // direction flags.
         if(shopLastMoveUp) {
            if(shopSameDirection) {
               firstRowName = itemNames[shopCategory][(shopItem - 1 + categorySize) % categorySize];
               secondRowName = itemNames[shopCategory][(shopItem + 0 + categorySize) % categorySize];
               thirdRowName = itemNames[shopCategory][(shopItem + 1 + categorySize) % categorySize];
               fourthRowName = itemNames[shopCategory][(shopItem + 2 + categorySize) % categorySize];
               firstRowOwned = inventory[shopCategory][(shopItem - 1 + categorySize) % categorySize] > 0;
               secondRowOwned = inventory[shopCategory][(shopItem + 0 + categorySize) % categorySize] > 0;
               thirdRowOwned = inventory[shopCategory][(shopItem + 1 + categorySize) % categorySize] > 0;
               fourthRowOwned = inventory[shopCategory][(shopItem + 2 + categorySize) % categorySize] > 0;
               tempRect = Layout.getRect(7, 18);
               g.setColor(5788332);
               g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            } else {
               tempRect = Layout.getRect(7, 18);
               g.setColor(5788332);
               g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
               firstRowName = itemNames[shopCategory][(shopItem - 1 + categorySize) % categorySize];
               secondRowName = itemNames[shopCategory][(shopItem + 0 + categorySize) % categorySize];
               thirdRowName = itemNames[shopCategory][(shopItem + 1 + categorySize) % categorySize];
               fourthRowName = itemNames[shopCategory][(shopItem + 2 + categorySize) % categorySize];
               firstRowOwned = inventory[shopCategory][(shopItem - 1 + categorySize) % categorySize] > 0;
               secondRowOwned = inventory[shopCategory][(shopItem + 0 + categorySize) % categorySize] > 0;
               thirdRowOwned = inventory[shopCategory][(shopItem + 1 + categorySize) % categorySize] > 0;
               fourthRowOwned = inventory[shopCategory][(shopItem + 2 + categorySize) % categorySize] > 0;
            }
         } else if(shopSameDirection) {
            firstRowName = itemNames[shopCategory][(shopItem - 2 + categorySize) % categorySize];
            secondRowName = itemNames[shopCategory][(shopItem - 1 + categorySize) % categorySize];
            thirdRowName = itemNames[shopCategory][(shopItem + 0 + categorySize) % categorySize];
            fourthRowName = itemNames[shopCategory][(shopItem + 1 + categorySize) % categorySize];
            firstRowOwned = inventory[shopCategory][(shopItem - 2 + categorySize) % categorySize] > 0;
            secondRowOwned = inventory[shopCategory][(shopItem - 1 + categorySize) % categorySize] > 0;
            thirdRowOwned = inventory[shopCategory][(shopItem + 0 + categorySize) % categorySize] > 0;
            fourthRowOwned = inventory[shopCategory][(shopItem + 1 + categorySize) % categorySize] > 0;
            tempRect = Layout.getRect(7, 19);
            g.setColor(5788332);
            g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
         } else {
            tempRect = Layout.getRect(7, 19);
            g.setColor(5788332);
            g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            firstRowName = itemNames[shopCategory][(shopItem - 2 + categorySize) % categorySize];
            secondRowName = itemNames[shopCategory][(shopItem - 1 + categorySize) % categorySize];
            thirdRowName = itemNames[shopCategory][(shopItem + 0 + categorySize) % categorySize];
            fourthRowName = itemNames[shopCategory][(shopItem + 1 + categorySize) % categorySize];
            firstRowOwned = inventory[shopCategory][(shopItem - 2 + categorySize) % categorySize] > 0;
            secondRowOwned = inventory[shopCategory][(shopItem - 1 + categorySize) % categorySize] > 0;
            thirdRowOwned = inventory[shopCategory][(shopItem + 0 + categorySize) % categorySize] > 0;
            fourthRowOwned = inventory[shopCategory][(shopItem + 1 + categorySize) % categorySize] > 0;
         }

         FarmUtils.drawNumber(g, digitsImage, money + "", moneyRect, 5, 8, -2);
         if(firstRowOwned) {
            FarmUtils.drawText(g, firstRowName, firstRowRect[0] + 8, firstRowRect[1] + 3, 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, firstRowName, firstRowRect[0] + 8, firstRowRect[1] + 3, 20, 8421504, 16777215);
         }

         if(secondRowOwned) {
            FarmUtils.drawText(g, secondRowName, secondRowRect[0] + 8, secondRowRect[1] + 3, 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, secondRowName, secondRowRect[0] + 8, secondRowRect[1] + 3, 20, 8421504, 16777215);
         }

         if(thirdRowOwned) {
            FarmUtils.drawText(g, thirdRowName, thirdRowRect[0] + 8, thirdRowRect[1] + 3, 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, thirdRowName, thirdRowRect[0] + 8, thirdRowRect[1] + 3, 20, 8421504, 16777215);
         }

         if(fourthRowOwned) {
            FarmUtils.drawText(g, fourthRowName, fourthRowRect[0] + 8, fourthRowRect[1] + 3, 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, fourthRowName, fourthRowRect[0] + 8, fourthRowRect[1] + 3, 20, 8421504, 16777215);
         }
      }

      if(shopDialogOpen) {
         g.setColor(-1725430744);
         g.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
         Layout.drawSprite(g, Layout.commonSprites, 0, 0, 0, 1);
         g.setColor(3024409);
         // Each mode has three messages. A passed check that is still confirming asks the
         // question, a passed check no longer confirming reports success, and a failed check
         // reports the shortage.
         if(shopMode == 0) {
            if(shopCanTrade) {
               if(shopConfirming) {
                  FarmUtils.drawText(g, "\u786e\u8ba4\u8d2d\u4e70", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2, 33, 16764672, 9262607);
                  FarmUtils.drawText(g, "\u662f", dialogRect[0] + 20, dialogRect[1] + dialogRect[3] / 2 + 20, 33, 16764672, 9262607);
                  FarmUtils.drawText(g, "\u5426", dialogRect[0] + dialogRect[2] - 20, dialogRect[1] + dialogRect[3] / 2 + 20, 33, 16764672, 9262607);
                  return;
               }

               FarmUtils.drawText(g, "\u6210\u529f\u8d2d\u4e70", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2, 33, 16764672, 9262607);
               FarmUtils.drawText(g, itemNames[shopCategory][shopItem] + "\u4e00\u4e2a", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2 + 20, 33, 16764672, 9262607);
               return;
            }

            FarmUtils.drawText(g, "\u91d1\u94b1\u4e0d\u8db3", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2, 33, 16764672, 9262607);
            return;
         }

         if(shopCanTrade) {
            if(shopConfirming) {
               FarmUtils.drawText(g, "\u786e\u8ba4\u51fa\u552e", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2, 33, 16764672, 9262607);
               FarmUtils.drawText(g, "\u662f", dialogRect[0] + 20, dialogRect[1] + dialogRect[3] / 2 + 20, 33, 16764672, 9262607);
               FarmUtils.drawText(g, "\u5426", dialogRect[0] + dialogRect[2] - 20, dialogRect[1] + dialogRect[3] / 2 + 20, 33, 16764672, 9262607);
               return;
            }

            FarmUtils.drawText(g, "\u6210\u529f\u51fa\u552e", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2, 33, 16764672, 9262607);
            FarmUtils.drawText(g, itemNames[shopCategory][shopItem] + "\u4e00\u4e2a", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2 + 20, 33, 16764672, 9262607);
            return;
         }

         FarmUtils.drawText(g, "\u7269\u54c1\u4e0d\u8db3", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 2, 33, 16764672, 9262607);
      }
   }

   /**
    * Same entries as loadBagLayout, plus infoRect.
    */
   public static final void loadShopLayout() {
      moneyRect = Layout.getRect(7, 10);
      firstRowRect = Layout.getRect(7, 17);
      secondRowRect = Layout.getRect(7, 18);
      thirdRowRect = Layout.getRect(7, 19);
      fourthRowRect = Layout.getRect(7, 20);
      tabRect = Layout.getRect(5, 2);
      iconRect = Layout.getRect(7, 3);
      previewRect = Layout.getRect(7, 4);
      descriptionRect = Layout.getRect(7, 5);
      countRect = Layout.getRect(7, 21);
      priceRect = Layout.getRect(7, 22);
      dialogRect = Layout.getRect(0, 1);
      infoRect = Layout.getRect(7, 2);
      sidePanelRect = Layout.getRect(7, 1);
      panelRect = Layout.getRect(7, 25);
   }

   /**
    * Each visit starts with no plot watered or fertilized, plot 0 and action 4 selected, and
    * plotGrowth copied from plotGrowthSaved. Growth therefore changes only when saveFarm runs on
    * leaving.
    */
   public static final void initFarm() {
      seedPickerOpen = false;
      removeConfirm = false;
      farmMessage = false;
      harvested = false;
      plotIndex = 0;
      farmAction = 4;
      for(int i = 0; i < 3; ++i) {
         watered[i] = false;
         fertilized[i] = false;
         plotGrowth[i] = plotGrowthSaved[i];
      }

      seedIndex = 0;
      loadFarmLayout();
   }

   /**
    * Writes money back to the stats and copies the grown values into plotGrowthSaved, the array
    * save writes. It is called only from the farm's own exit.
    */
   public static final void saveFarm() {
      Game.stats[9] = (short)(money / 10000);
      Game.stats[5] = (short)(money - Game.stats[9] * 10000);
      // a planted plot that was both watered and fertilized grows one step
      for(int i = 0; i < 3; ++i) {
         // Example: a plot at 2 that was watered and fertilized this visit is stored as 3. A plot
         // watered, fertilized and then harvested in the same visit stays at -1 because of the -1
         // test. Since initFarm clears both flags, a plot grows at most one step per visit and
         // needs six such visits to reach 6.
         plotGrowth[i] = (short)(watered[i] && fertilized[i] && plotGrowth[i] != -1 ? plotGrowth[i] + 1 : plotGrowth[i]);
         plotGrowthSaved[i] = plotGrowth[i];
      }
   }

   /**
    * Checks run in order: an open message, then the seed picker, then the action and plot keys
    * with key 327680, then the exit key.
    */
   public static final void updateFarm() {
      // Closing a message also clears harvested, so the next harvest message starts clean.
      if(farmMessage) {
         if(KeyInput.anyKeyPressed()) {
            farmMessage = false;
            harvested = false;
         }

         return;
      }

      // While open, the picker takes all keys. Seeds come from inventory category 3; planting sets
      // growth to 0 and records the seed index. With no seed of that kind it raises a message but
      // leaves the picker open, which is how paintFarm knows to show the missing-seed text.
      if(seedPickerOpen) {
         if(KeyInput.isPressed(4) || KeyInput.isPressed(1)) {
            seedIndex = (short)(seedIndex > 0?seedIndex - 1:4);
         }

         if(KeyInput.isPressed(8) || KeyInput.isPressed(2)) {
            seedIndex = (short)(seedIndex < 4?seedIndex + 1:0);
         }

         if(KeyInput.isPressed(327680)) {
            if(inventory[3][seedIndex] > 0) {
               plotGrowth[plotIndex] = 0;
               plotSeed[plotIndex] = seedIndex;
               inventory[3][seedIndex]--;
               seedPickerOpen = false;
            } else {
               farmMessage = true;
            }
         }

         if(KeyInput.isPressed(131072)) {
            seedPickerOpen = false;
         }

         return;
      }

      // Keys 4 and 8 cycle the action through 4 to 8: plant, water, fertilize, harvest, remove.
      if(KeyInput.isPressed(4)) {
         farmAction = (short)(farmAction > 4?farmAction - 1:8);
      }

      if(KeyInput.isPressed(8)) {
         farmAction = (short)(farmAction < 8?farmAction + 1:4);
      }

      // Keys 32, 1 and 128 select plots 0, 1 and 2. Only one is taken per frame, checked in that
      // order.
      if(KeyInput.isPressed(32)) {
         plotIndex = 0;
      } else if(KeyInput.isPressed(1)) {
         plotIndex = 1;
      } else if(KeyInput.isPressed(128)) {
         plotIndex = 2;
      }

      if(KeyInput.isPressed(327680)) {
         switch(farmAction) {
         case 4:
            // Only an empty plot at -1 opens the picker; a planted plot gets a message instead.
            if(plotGrowth[plotIndex] == -1) {
               seedPickerOpen = true;
               break;
            }

            farmMessage = true;
            break;
         // Watering and fertilizing each set the plot's flag once. Every outcome, including an
         // empty plot or a repeat, ends in a message.
         case 5:
            if(plotGrowth[plotIndex] >= 0) {
               if(!watered[plotIndex]) {
                  watered[plotIndex] = true;
                  farmMessage = true;
                  break;
               }

               farmMessage = true;
               break;
            }

            farmMessage = true;
            break;
         case 6:
            if(plotGrowth[plotIndex] >= 0) {
               if(!fertilized[plotIndex]) {
                  fertilized[plotIndex] = true;
                  farmMessage = true;
                  break;
               }

               farmMessage = true;
               break;
            }

            farmMessage = true;
            break;
         // A harvest needs growth 6 or more. It adds one category 1 item at the plot's seed index
         // and empties the plot; for example, a plot planted with seed 2 raises inventory[1][2] by
         // one.
         case 7:
            if(plotGrowth[plotIndex] >= 6) {
               harvested = true;
               inventory[1][plotSeed[plotIndex]]++;
               plotGrowth[plotIndex] = -1;
               farmMessage = true;
               break;
            }

            farmMessage = true;
            break;
         // Removal takes two presses. The first press on a planted plot raises removeConfirm and
         // calls KeyInput.reset. The second empties the plot and returns. On an empty plot the
         // first press shows a message instead.
         case 8:
            if(removeConfirm) {
               plotGrowth[plotIndex] = -1;
               removeConfirm = false;
               return;
            }

            if(!removeConfirm) {
               if(plotGrowth[plotIndex] >= 0) {
                  removeConfirm = true;
                  KeyInput.reset();
                  break;
               }

               farmMessage = true;
            }
            break;
         default:
            break;
         }
      }

      // Key 131072 first cancels a pending removal. Otherwise it saves plots and money and leaves
      // by the shared exit rule.
      if(KeyInput.isPressed(131072)) {
         if(removeConfirm) {
            removeConfirm = false;
            return;
         }

         saveFarm();
         Game.stats[6] = 0;
         if(Game.currentScene == 9 || Game.currentScene == 8 || Game.currentScene == 14) {
            Game.changeScene((byte)8);
            return;
         }

         Game.changeScene((byte)4);
      }
   }

   /**
    * Draws the field, the selected-plot marker and the action icon, then each planted plot by
    * stage, the buttons, and finally the picker, message or removal overlays.
    */
   public static final void paintFarm(Graphics g) {
      g.drawImage(Game.backgroundImage, 88, 104, 3);
      Layout.drawSprite(g, Layout.farmSprites, 0, plotIndex, 8, 3);
      tempRect = Layout.getRect(8, 1);
      FarmUtils.fillBox(g, 5788332, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
      FarmUtils.fillBox(g, 5788332, sidePanelRect[0], sidePanelRect[1], sidePanelRect[2], sidePanelRect[3]);
      tempRect = Layout.getRect(8, 2);
      Layout.drawSprite(g, Layout.farmSprites, 0, plotIndex, 8, 3);
      switch(farmAction) {
      case 4:
         Layout.drawSprite(g, Layout.farmSprites, 1, 0, 8, 4);
         break;
      case 5:
         Layout.drawSprite(g, Layout.farmSprites, 1, 1, 8, 5);
         break;
      case 6:
         Layout.drawSprite(g, Layout.farmSprites, 1, 2, 8, 6);
         break;
      case 7:
         Layout.drawSprite(g, Layout.farmSprites, 1, 3, 8, 7);
         break;
      case 8:
         Layout.drawSprite(g, Layout.farmSprites, 1, 4, 8, 8);
         break;
      default:
         break;
      }

      // Stage drawing: growth 0 shows only the base sprite, and 1 to 3 add frame growth at layout
      // entry 12 + i + 3 * (growth - 1). Growth 4 and 5 show frame 3 plus a seed-specific sprite
      // from set 3, and 6 or more use set 4. Example: plot 2 at growth 2 uses entry 12 + 2 + 3 =
      // 17.
      for(int i = 0; i < 3; ++i) {
         if(plotGrowth[i] >= 0) {
            short growth = plotGrowth[i];
            Layout.drawSprite(g, Layout.farmSprites, 2, 0, 8, 9 + i);
            if(growth > 0 && growth < 4) {
               Layout.drawSprite(g, Layout.farmSprites, 2, growth, 8, 12 + i + growth * 3 - 3);
            } else if(growth >= 4 && growth < 6) {
               Layout.drawSprite(g, Layout.farmSprites, 2, 3, 8, 18 + i);
               Layout.drawSprite(g, Layout.farmSprites, 3, plotSeed[i], 8, 21 + i);
            } else if(growth >= 6) {
               Layout.drawSprite(g, Layout.farmSprites, 2, 3, 8, 18 + i);
               Layout.drawSprite(g, Layout.farmSprites, 4, plotSeed[i], 8, 21 + i);
            }
         }
      }

      FarmUtils.drawButton(g, "\u786e\u5b9a", 2, 208, 36, 16764672, 4792843);
      FarmUtils.drawButton(g, "\u8fd4\u56de", 174, 208, 40, 16764672, 4792843);
      // Picker dialog showing the count of the selected seed, with arrow text at both sides.
      if(seedPickerOpen) {
         tempRect = Layout.getRect(0, 1);
         g.setColor(-1725430744);
         g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
         Layout.drawSprite(g, Layout.commonSprites, 0, 0, 0, 1);
         g.setColor(3024409);
         switch(seedIndex) {
         case 0:
            FarmUtils.drawText(g, "\u73ab\u7470\u79cd\u5b50\u6709" + inventory[3][seedIndex] + "\u4e2a", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
            break;
         case 1:
            FarmUtils.drawText(g, "\u767e\u5408\u79cd\u5b50\u6709" + inventory[3][seedIndex] + "\u4e2a", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
            break;
         case 2:
            FarmUtils.drawText(g, "\u5411\u65e5\u8475\u79cd\u5b50\u6709" + inventory[3][seedIndex] + "\u4e2a", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
            break;
         case 3:
            FarmUtils.drawText(g, "\u6c34\u4ed9\u79cd\u5b50\u6709" + inventory[3][seedIndex] + "\u4e2a", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
            break;
         case 4:
            FarmUtils.drawText(g, "\u96cf\u83ca\u79cd\u5b50\u6709" + inventory[3][seedIndex] + "\u4e2a", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
            break;
         default:
            break;
         }

         FarmUtils.drawText(g, "<<", tempRect[0] + 10, tempRect[1] + 20, 20, 16764672, 9262607);
         FarmUtils.drawText(g, ">>", tempRect[0] + tempRect[2] - 10, tempRect[1] + 20, 24, 16764672, 9262607);
      }

      if(farmMessage) {
         tempRect = Layout.getRect(0, 1);
         g.setColor(-1725430744);
         g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
         Layout.drawSprite(g, Layout.commonSprites, 0, 0, 0, 1);
         g.setColor(3024409);
         // The message is chosen from farmAction and the plot state after the update has run. For
         // action 4, an open picker means the message came from missing seeds; otherwise the plot
         // was already planted.
         switch(farmAction) {
         case 4:
            if(seedPickerOpen) {
               FarmUtils.drawText(g, "\u7f3a\u5c11\u79cd\u5b50", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
               break;
            }

            FarmUtils.drawText(g, "\u5df2\u7ecf\u79cd\u6709\u690d\u7269", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
            break;
         case 5:
            if(plotGrowth[plotIndex] >= 0) {
               FarmUtils.drawText(g, "\u5df2\u7ecf\u6210\u529f\u6d47\u6c34", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
               break;
            }

            FarmUtils.drawText(g, "\u8bf7\u5148\u79cd\u4e0a\u690d\u7269", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
            break;
         case 6:
            if(plotGrowth[plotIndex] >= 0) {
               FarmUtils.drawText(g, "\u5df2\u7ecf\u6210\u529f\u65bd\u80a5", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
               break;
            }

            FarmUtils.drawText(g, "\u8bf7\u5148\u79cd\u4e0a\u690d\u7269", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
            break;
         // A harvest has already set the plot to -1, so non-negative growth here means the crop
         // was not ready. harvested separates a completed harvest from an empty plot, and
         // plotSeed, which a harvest leaves unchanged, still names the crop.
         case 7:
            if(plotGrowth[plotIndex] >= 0) {
               FarmUtils.drawText(g, "\u690d\u7269\u5c1a\u672a\u6210\u719f", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
               break;
            }

            if(harvested) {
               FarmUtils.drawText(g, "\u6210\u529f\u6536\u83b7" + itemNames[1][plotSeed[plotIndex]] + "\u4e00\u6735", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
               break;
            }

            FarmUtils.drawText(g, "\u8bf7\u5148\u79cd\u4e0a\u690d\u7269", tempRect[0] + tempRect[2] / 2, tempRect[1] + 20, 17, 16764672, 9262607);
            break;
         // Action 8 reaches a message only on an empty plot, because a planted plot raises the
         // removal prompt instead.
         case 8:
            FarmUtils.drawText(g, "\u6ca1\u6709\u690d\u7269", tempRect[0] + 10, tempRect[1] + 10, 20, 16764672, 9262607);
            break;
         default:
            break;
         }
      }

      // The removal prompt stays up until key 327680 empties the plot or key 131072 cancels.
      if(removeConfirm) {
         tempRect = Layout.getRect(0, 1);
         g.setColor(-1725430744);
         g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
         Layout.drawSprite(g, Layout.commonSprites, 0, 0, 0, 1);
         g.setColor(3024409);
         FarmUtils.drawText(g, "\u94f2\u9664\u73b0\u6709\u690d\u7269?", tempRect[0] + tempRect[2] / 2, tempRect[1] + 10, 17, 16764672, 9262607);
         FarmUtils.drawText(g, "\u662f", tempRect[0] + 10, tempRect[1] + tempRect[3] - 10, 36, 16764672, 9262607);
         FarmUtils.drawText(g, "\u5426", tempRect[2] - 10, tempRect[1] + tempRect[3] - 10, 40, 16764672, 9262607);
      }
   }

   /**
    * Screen 8 layout entries. paintFarm reads panelRect and sidePanelRect from here.
    */
   public static final void loadFarmLayout() {
      moneyRect = Layout.getRect(8, 1);
      firstRowRect = Layout.getRect(8, 2);
      secondRowRect = Layout.getRect(8, 3);
      thirdRowRect = Layout.getRect(8, 4);
      fourthRowRect = Layout.getRect(8, 5);
      tabRect = Layout.getRect(8, 6);
      iconRect = Layout.getRect(8, 7);
      previewRect = Layout.getRect(8, 8);
      descriptionRect = Layout.getRect(8, 9);
      countRect = Layout.getRect(8, 10);
      priceRect = Layout.getRect(8, 11);
      dialogRect = Layout.getRect(8, 12);
      sidePanelRect = Layout.getRect(8, 30);
      panelRect = Layout.getRect(8, 29);
   }

   /**
    * Starts a round at step 0 with new targets from FarmUtils.randomInt(3). craftStreak is not
    * reset, so a streak carries across visits.
    */
   public static final void initCraft() {
      craftStarted = false;
      craftQuitPrompt = false;
      craftResultShown = false;
      craftStep = 0;
      craftTargetFirst = (short)FarmUtils.randomInt(3);
      craftTargetSecond = (short)FarmUtils.randomInt(3);
      craftPickFirst = 0;
      craftPickSecond = 0;
      craftChoice = 0;
      loadCraftLayout();
   }

   /**
    * Writes money back to the stats. If the round just shown matched, it raises the streak, or
    * restarts it at 0 once it had reached 9. It then starts a new round with fresh targets. It
    * runs when a result is dismissed and when leaving before a round starts.
    */
   public static final void resetCraft() {
      Game.stats[9] = (short)(money / 10000);
      Game.stats[5] = (short)(money - Game.stats[9] * 10000);
      craftResultShown = false;
      if(craftPickFirst == craftTargetFirst && craftPickSecond == craftTargetSecond) {
         if(craftStreak >= 9) {
            craftStreak = 0;
         } else {
            ++craftStreak;
         }
      }

      craftStarted = false;
      craftQuitPrompt = false;
      craftStep = 0;
      craftTargetFirst = (short)FarmUtils.randomInt(3);
      craftTargetSecond = (short)FarmUtils.randomInt(3);
      craftPickFirst = 0;
      craftPickSecond = 0;
   }

   public static final void updateCraft() {
      // While the result shows, any key starts the next round.
      if(craftResultShown) {
         if(KeyInput.anyKeyPressed()) {
            resetCraft();
         }

         return;
      }

      // While the quit prompt is up, key 327680 leaves by the shared exit rule and key 131072
      // returns to the round.
      if(craftQuitPrompt) {
         if(KeyInput.isPressed(327680)) {
            Game.stats[6] = 0;
            if(Game.currentScene != 9 && Game.currentScene != 8 && Game.currentScene != 14) {
               Game.changeScene((byte)4);
               return;
            }

            Game.changeScene((byte)8);
            return;
         }

         if(KeyInput.isPressed(131072)) {
            craftQuitPrompt = false;
         }

         return;
      }

      // Each press of key 327680 starts the round and advances craftStep, and the checks below see
      // the same press. The first press only reaches step 1, the press reaching 2 records the
      // first pick and the press reaching 3 records the second.
      if(KeyInput.isPressed(327680)) {
         craftStarted = true;
         ++craftStep;
      }

      if(craftStarted) {
         // Keys 65 and 4098 move the choice within 0 to 2, wrapping at both ends.
         if(KeyInput.isPressed(65)) {
            craftChoice = (short)(craftChoice > 0?craftChoice - 1:2);
         }

         if(KeyInput.isPressed(4098)) {
            craftChoice = (short)(craftChoice < 2?craftChoice + 1:0);
         }

         if(KeyInput.isPressed(327680)) {
            if(craftStep == 2) {
               craftPickFirst = craftChoice;
            }

            if(craftStep == 3) {
               craftPickSecond = craftChoice;
               craftResultShown = true;
               // Success adds 30, plus 200 when the streak was already 9 or more, for 230 in all.
               // Failure lowers Game.stats[2] by one and clears the streak. Example: targets (1,
               // 2) and picks (1, 2) with a streak of 4 pay 30, and resetCraft then raises the
               // streak to 5.
               if(craftPickFirst == craftTargetFirst && craftPickSecond == craftTargetSecond) {
                  money += 30;
                  if(craftStreak >= 9) {
                     money += 200;
                  }
               } else {
                  Game.stats[2]--;
                  craftStreak = 0;
               }
            }
         }

         // During a round, key 131072 opens the quit prompt instead of leaving.
         if(KeyInput.isPressed(131072)) {
            craftQuitPrompt = true;
         }

         return;
      }

      // Before a round starts, key 131072 resets the round, which writes money back, and leaves.
      if(KeyInput.isPressed(131072)) {
         resetCraft();
         Game.stats[6] = 0;
         if(Game.currentScene == 9 || Game.currentScene == 8 || Game.currentScene == 14) {
            Game.changeScene((byte)8);
            return;
         }

         Game.changeScene((byte)4);
      }
   }

   /**
    * craftStep decides what is drawn: the targets before the round, then each pick as it is made,
    * then the result at step 3. The quit prompt is drawn last, over everything.
    */
   public static final void paintCraft(Graphics g) {
      Game.paintBackdrop(g, 0);
      if(Game.backgroundImage != null) {
         g.drawImage(Game.backgroundImage, 88, 104, 3);
      }

      Layout.drawSprite(g, Layout.craftSprites, 0, 0, 10, 5);
      tempRect = Layout.getRect(10, 15);
      tempRect[1] += 5;
      FarmUtils.drawNumber(g, digitsImage, money + "", tempRect, 5, 8, -2);
      // The targets are visible only at step 0, before the first pick.
      if(craftStep == 0) {
         Layout.drawSprite(g, Layout.craftSprites, 0, 1, 10, 4);
         Layout.drawSpriteOffset(g, Layout.craftSprites, 1, craftTargetFirst, 0, -1, 10, 13);
         Layout.drawSpriteOffset(g, Layout.craftSprites, 2, craftTargetSecond, 0, -1, 10, 14);
      }

      FarmUtils.drawButton(g, "\u786e\u5b9a", 2, 208, 36, 16764672, 4792843);
      FarmUtils.drawButton(g, "\u79bb\u5f00", 174, 208, 40, 16764672, 4792843);
      // Steps 1 and 2 draw the current choice from different sprite sets, 7 and 8, so the two
      // picks look different.
      switch(craftStep) {
      case 0:
         Layout.drawSprite(g, Layout.craftSprites, 3, craftStep, 10, 8);
         tempRect = Layout.getRect(10, 16);
         FarmUtils.drawText(g, "\u5f00\u59cb\u5236\u4f5c", tempRect[0] - 5, tempRect[1] + 10, 20, 16764672, 9262607);
         break;
      case 1:
         Layout.drawSprite(g, Layout.craftSprites, 3, craftStep, 10, 8);
         Layout.drawSprite(g, Layout.craftSprites, 7, craftChoice, 10, 16);
         Layout.drawSprite(g, Layout.craftSprites, 4, 0, 10, 10);
         break;
      case 2:
         Layout.drawSprite(g, Layout.craftSprites, 3, craftStep, 10, 8);
         Layout.drawSprite(g, Layout.craftSprites, 8, craftChoice, 10, 16);
         Layout.drawSprite(g, Layout.craftSprites, 4, 0, 10, 10);
         Layout.drawSprite(g, Layout.craftSprites, 5, craftPickFirst, 10, 11);
         break;
      case 3:
         Layout.drawSprite(g, Layout.craftSprites, 3, 0, 10, 8);
         tempRect = Layout.getRect(10, 16);
         FarmUtils.drawText(g, "\u5236\u4f5c\u5b8c\u6210", tempRect[0] - 5, tempRect[1] + 10, 20, 16764672, 9262607);
         Layout.drawSprite(g, Layout.craftSprites, 4, 0, 10, 10);
         Layout.drawSprite(g, Layout.craftSprites, 5, craftPickFirst, 10, 11);
         Layout.drawSprite(g, Layout.craftSprites, 6, craftPickSecond, 10, 12);
         // Uses the same match test and streak threshold as updateCraft, so the message shown
         // matches the amount paid, with one text for the bonus case and one for the plain case.
         if(craftPickFirst == craftTargetFirst && craftPickSecond == craftTargetSecond) {
            tempRect = Layout.getRect(10, 4);
            Layout.drawSpriteOffset(g, Layout.commonSprites, 0, 0, 0, 8, 10, 4);
            g.setColor(3024409);
            if(craftStreak >= 9) {
               FarmUtils.drawText(g, "\u8fde\u7eed\u6210\u529f\uff0c\u83b7\u5f97\u91d1\u94b1230", tempRect[0] + 10, tempRect[1] + 10, 20, 16764672, 9262607);
               break;
            }

            FarmUtils.drawText(g, "\u5236\u4f5c\u6210\u529f\uff0c\u83b7\u5f97\u91d1\u94b130", tempRect[0] + 10, tempRect[1] + 10, 20, 16764672, 9262607);
            break;
         }

         tempRect = Layout.getRect(10, 4);
         Layout.drawSpriteOffset(g, Layout.commonSprites, 0, 0, 0, 8, 10, 4);
         g.setColor(3024409);
         FarmUtils.drawText(g, "\u5236\u4f5c\u5931\u8d25\uff0c\u594b\u6597\u503c-1", tempRect[0] + 10, tempRect[1] + 10, 20, 16764672, 9262607);
         break;
      default:
         break;
      }

      // The prompt repaints the backdrop over the finished screen before drawing its text.
      if(craftQuitPrompt) {
         Game.paintBackdrop(g, 0);
         FarmUtils.drawButton(g, "\u505c\u6b62\u5236\u4f5c?", 88, 35, 17, 16764672, 9262607);
         FarmUtils.drawText(g, "\u662f", 10, 198, 36, 16764672, 9262607);
         FarmUtils.drawText(g, "\u5426", 166, 198, 40, 16764672, 9262607);
      }
   }

   /**
    * Loads only the rectangles the craft screen uses; the other shared fields keep whatever the
    * previous screen set.
    */
   public static final void loadCraftLayout() {
      secondRowRect = Layout.getRect(10, 2);
      thirdRowRect = Layout.getRect(10, 4);
      infoRect = Layout.getRect(10, 1);
      sidePanelRect = Layout.getRect(10, 17);
   }

   /**
    * Clears bets and wheel state and resets the stake and payouts. It runs on entering the screen
    * and after each finished round; a round that paid out adds one to lotteryWins here.
    */
   public static final void initLottery() {
      lotterySpinning = false;
      lotteryPaid = false;
      lotteryFinished = false;
      for(int i = 0; i < 4; ++i) {
         bets[i] = 0;
      }

      spinStep = 0;
      spinTick = 0;
      prizeKind = 0;
      lotteryFruit = 0;
      // Example: 3 units on column 2 cost 30 and pay 3 * 50 = 150 if the wheel stops on that
      // column.
      betCost = 10;
      applePayout = 30;
      cherryPayout = 30;
      strawberryPayout = 50;
      peachPayout = 50;
      loadLotteryLayout();
      if(lotteryWon) {
         ++lotteryWins;
         lotteryWon = false;
      }
   }

   /**
    * Called only when leaving. Stakes were taken from money when placed, so adding bets * betCost
    * refunds what is still on the board; 2 units left on a column return 20. Money is then written
    * back into the stats.
    */
   public static final void settleLottery() {
      // bets that were not spun are paid back
      for(int i = 0; i < 4; ++i) {
         money += bets[i] * betCost;
      }

      Game.stats[9] = (short)(money / 10000);
      Game.stats[5] = (short)(money - Game.stats[9] * 10000);
   }

   public static final void updateLottery() {
      // After a result, any key starts a new round through initLottery, which clears the bets
      // without refunding them; the stakes stay spent.
      if(lotteryFinished) {
         if(KeyInput.anyKeyPressed()) {
            initLottery();
         }

         return;
      }

      // While the wheel spins, paintLottery does the work and input is ignored.
      if(lotterySpinning) {
         return;
      }

      // Keys 260 and 1032 move the selected column within 0 to 3, wrapping.
      if(KeyInput.isPressed(260)) {
         lotteryFruit = (short)(lotteryFruit > 0?lotteryFruit - 1:3);
      }

      if(KeyInput.isPressed(1032)) {
         lotteryFruit = (short)(lotteryFruit < 3?lotteryFruit + 1:0);
      }

      // Adding a unit needs money at least betCost and fewer than 10 units on the column. Holding
      // the key adds one per frame, so money 25 allows two units and leaves 5.
      if((KeyInput.isPressed(65) || KeyInput.isHeld(65)) && money >= betCost && bets[lotteryFruit] < 10) {
         bets[lotteryFruit]++;
         money -= betCost;
      }

      // Removing a unit refunds its stake.
      if((KeyInput.isPressed(4098) || KeyInput.isHeld(4098)) && bets[lotteryFruit] > 0) {
         bets[lotteryFruit]--;
         money += betCost;
      }

      // A spin needs at least one unit on some column. The target is 17 plus
      // FarmUtils.randomInt(8), and the highlight starts at wheelSlot0.
      if(KeyInput.isPressed(327680) && !lotterySpinning && (bets[0] > 0 || bets[1] > 0 || bets[2] > 0 || bets[3] > 0)) {
         lotterySpinning = true;
         spinTarget = (short)(17 + FarmUtils.randomInt(8));
         moneyRect = wheelSlot0;
         // Once three winning rounds have been counted, the counter resets here and the target is
         // drawn again with the same formula.
         if(lotteryWins >= 3) {
            spinTarget = (short)(17 + FarmUtils.randomInt(8));
            lotteryWins = 0;
         }
      }

      // Leaving refunds the bets and writes money back, then follows the shared exit rule.
      if(KeyInput.isPressed(131072)) {
         settleLottery();
         Game.stats[6] = 0;
         if(Game.currentScene == 9 || Game.currentScene == 8 || Game.currentScene == 14) {
            Game.changeScene((byte)8);
            return;
         }

         Game.changeScene((byte)4);
      }
   }

   /**
    * Besides drawing, this advances the highlight, detects the end of the spin and pays the prize,
    * so the wheel only moves while paint is being called.
    */
   public static final void paintLottery(Graphics g) {
      if(Game.backgroundImage != null) {
         g.drawImage(Game.backgroundImage, 88, 104, 3);
      }

      tempRect = Layout.getRect(9, 1);
      FarmUtils.fillBox(g, 5788332, infoRect[0], infoRect[1], infoRect[2], infoRect[3]);
      short[] frameRect = Layout.getRect(9, 26);
      FarmUtils.fillBox(g, 5788332, frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
      Layout.drawSprite(g, Layout.lotterySprites, 0, 0, 9, 5);
      // Money goes into thirdRowRect and bets 0 to 3 go into fourthRowRect, tabRect, iconRect and
      // previewRect, as loadLotteryLayout assigns them.
      FarmUtils.drawNumber(g, digitsImage, money + "", thirdRowRect, 5, 8, -2);
      FarmUtils.drawNumber(g, digitsImage, bets[0] + "", fourthRowRect, 5, 8, -2);
      FarmUtils.drawNumber(g, digitsImage, bets[1] + "", tabRect, 5, 8, -2);
      FarmUtils.drawNumber(g, digitsImage, bets[2] + "", iconRect, 5, 8, -2);
      FarmUtils.drawNumber(g, digitsImage, bets[3] + "", previewRect, 5, 8, -2);
      FarmUtils.drawButton(g, "\u786e\u5b9a", 2, 208, 36, 16764672, 4792843);
      FarmUtils.drawButton(g, "\u8fd4\u56de", 174, 208, 40, 16764672, 4792843);
      if(!lotterySpinning) {
         // The info panel shows the selected column's texts. tempRect takes that column's marker
         // rectangle (descriptionRect, countRect, priceRect or dialogRect for columns 0 to 3) for
         // the marker sprite and triangles.
         switch(lotteryFruit) {
         case 0:
            FarmUtils.drawText(g, "\u82f9\u679c", infoRect[0] + infoRect[2] / 2, infoRect[1] + 15, 17, 16764672, 9262607);
            FarmUtils.drawText(g, "\u4e00\u8d54\u4e09", infoRect[0] + infoRect[2] / 2, infoRect[1] + 35, 17, 16764672, 9262607);
            FarmUtils.drawText(g, "10\u62bc1", infoRect[0] + infoRect[2] / 2, infoRect[1] + 55, 17, 16764672, 9262607);
            tempRect = descriptionRect;
            break;
         case 1:
            FarmUtils.drawText(g, "\u6a31\u6843", infoRect[0] + infoRect[2] / 2, infoRect[1] + 15, 17, 16764672, 9262607);
            FarmUtils.drawText(g, "\u4e00\u8d54\u4e09", infoRect[0] + infoRect[2] / 2, infoRect[1] + 35, 17, 16764672, 9262607);
            FarmUtils.drawText(g, "10\u62bc1", infoRect[0] + infoRect[2] / 2, infoRect[1] + 55, 17, 16764672, 9262607);
            tempRect = countRect;
            break;
         case 2:
            FarmUtils.drawText(g, "\u8349\u8393", infoRect[0] + infoRect[2] / 2, infoRect[1] + 15, 17, 16764672, 9262607);
            FarmUtils.drawText(g, "\u4e00\u8d54\u4e94", infoRect[0] + infoRect[2] / 2, infoRect[1] + 35, 17, 16764672, 9262607);
            FarmUtils.drawText(g, "10\u62bc1", infoRect[0] + infoRect[2] / 2, infoRect[1] + 55, 17, 16764672, 9262607);
            tempRect = priceRect;
            break;
         case 3:
            FarmUtils.drawText(g, "\u6843\u5b50", infoRect[0] + infoRect[2] / 2, infoRect[1] + 15, 17, 16764672, 9262607);
            FarmUtils.drawText(g, "\u4e00\u8d54\u4e94", infoRect[0] + infoRect[2] / 2, infoRect[1] + 35, 17, 16764672, 9262607);
            FarmUtils.drawText(g, "10\u62bc1", infoRect[0] + infoRect[2] / 2, infoRect[1] + 55, 17, 16764672, 9262607);
            tempRect = dialogRect;
            break;
         default:
            break;
         }

         Layout.drawSpriteAt(g, Layout.lotterySprites, 0, 1, tempRect);
         // One triangle above and one below the marker, spanning the middle half of its width and
         // rising a quarter of its height.
         g.fillTriangle(tempRect[0] + tempRect[2] / 4, tempRect[1] - 1, tempRect[0] + tempRect[2] / 2, tempRect[1] - tempRect[3] / 4, tempRect[0] + tempRect[2] * 3 / 4, tempRect[1] - 1);
         g.fillTriangle(tempRect[0] + tempRect[2] / 4, tempRect[1] + tempRect[3] + 2, tempRect[0] + tempRect[2] / 2, tempRect[1] + tempRect[3] + tempRect[3] / 4, tempRect[0] + tempRect[2] * 3 / 4, tempRect[1] + tempRect[3] + 2);
         return;
      }

      // spinStep starts at 0 and rises by one every two frames. Once it passes spinTarget the
      // round is finished; a target of 20 takes 21 steps, which is 42 frames.
      if(spinStep > spinTarget) {
         lotteryFinished = true;
      }

      if(!lotteryFinished) {
         FarmUtils.drawText(g, "\u6447\u5956\u4e2d", infoRect[0] + 10, infoRect[1] + 30, 20, 16764672, 9262607);
         // the highlight moves one slot every second frame
         if(++spinTick == 2) {
            // The slot is spinStep % 8, in the order wheelSlot0 to wheelSlot5, then panelRect and
            // sidePanelRect. The last step handled has spinStep equal to spinTarget, so the
            // highlight stops on slot spinTarget % 8, the value the result switch reads.
            switch(spinStep % 8) {
            case 0:
               moneyRect = wheelSlot0;
               break;
            case 1:
               moneyRect = wheelSlot1;
               break;
            case 2:
               moneyRect = wheelSlot2;
               break;
            case 3:
               moneyRect = wheelSlot3;
               break;
            case 4:
               moneyRect = wheelSlot4;
               break;
            case 5:
               moneyRect = wheelSlot5;
               break;
            case 6:
               moneyRect = panelRect;
               break;
            case 7:
               moneyRect = sidePanelRect;
               break;
            default:
               break;
            }

            spinTick = 0;
            ++spinStep;
            Layout.drawSpriteAt(g, Layout.lotterySprites, 0, 2, moneyRect);
         }

         Layout.drawSpriteAt(g, Layout.lotterySprites, 0, 2, moneyRect);
         return;
      }

      Layout.drawSpriteAt(g, Layout.lotterySprites, 0, 2, moneyRect);
      // Slots 0 and 4 pay column 0, slots 3 and 7 pay column 1, slot 6 pays column 2 and slot 2
      // pays column 3. Slots 1 and 5 never pay. Example: target 23 gives 23 % 8 = 7, so 2 units on
      // column 1 pay 60.
      switch(spinTarget % 8) {
      case 0:
      case 4:
         if(bets[0] > 0) {
            FarmUtils.drawText(g, "\u606d\u559c", infoRect[0] + 18, infoRect[1] + 10, 20, 16764672, 9262607);
            FarmUtils.drawText(g, "\u83b7\u5f97", infoRect[0] + 18, infoRect[1] + 30, 20, 16764672, 9262607);
            FarmUtils.drawText(g, applePayout * bets[0] + "\u5143", infoRect[0] + infoRect[2] / 2, infoRect[1] + 50, 17, 16764672, 9262607);
            prizeKind = 1;
            break;
         }

         FarmUtils.drawText(g, "\u5f88\u9057\u61be", infoRect[0] + 5, infoRect[1] + 10, 20, 16764672, 9262607);
         FarmUtils.drawText(g, "\u6ca1\u4e2d\u5956", infoRect[0] + 5, infoRect[1] + 40, 20, 16764672, 9262607);
         break;
      case 2:
         if(bets[3] > 0) {
            FarmUtils.drawText(g, "\u606d\u559c", infoRect[0] + 18, infoRect[1] + 10, 20, 16764672, 9262607);
            FarmUtils.drawText(g, "\u83b7\u5f97", infoRect[0] + 18, infoRect[1] + 30, 20, 16764672, 9262607);
            FarmUtils.drawText(g, peachPayout * bets[3] + "\u5143", infoRect[0] + infoRect[2] / 2, infoRect[1] + 50, 17, 16764672, 9262607);
            prizeKind = 4;
            break;
         }

         FarmUtils.drawText(g, "\u5f88\u9057\u61be", infoRect[0] + 10, infoRect[1] + 10, 20, 16764672, 9262607);
         FarmUtils.drawText(g, "\u6ca1\u4e2d\u5956", infoRect[0] + 5, infoRect[1] + 40, 20, 16764672, 9262607);
         break;
      case 3:
      case 7:
         if(bets[1] > 0) {
            FarmUtils.drawText(g, "\u606d\u559c", infoRect[0] + 18, infoRect[1] + 10, 20, 16764672, 9262607);
            FarmUtils.drawText(g, "\u83b7\u5f97", infoRect[0] + 18, infoRect[1] + 30, 20, 16764672, 9262607);
            FarmUtils.drawText(g, cherryPayout * bets[1] + "\u5143", infoRect[0] + infoRect[2] / 2, infoRect[1] + 50, 17, 16764672, 9262607);
            prizeKind = 2;
            break;
         }

         FarmUtils.drawText(g, "\u5f88\u9057\u61be", infoRect[0] + 10, infoRect[1] + 10, 20, 16764672, 9262607);
         FarmUtils.drawText(g, "\u6ca1\u4e2d\u5956", infoRect[0] + 5, infoRect[1] + 40, 20, 16764672, 9262607);
         break;
      case 6:
         if(bets[2] > 0) {
            FarmUtils.drawText(g, "\u606d\u559c", infoRect[0] + 18, infoRect[1] + 10, 20, 16764672, 9262607);
            FarmUtils.drawText(g, "\u83b7\u5f97", infoRect[0] + 18, infoRect[1] + 30, 20, 16764672, 9262607);
            FarmUtils.drawText(g, strawberryPayout * bets[2] + "\u5143", infoRect[0] + infoRect[2] / 2, infoRect[1] + 50, 17, 16764672, 9262607);
            prizeKind = 3;
            break;
         }

         FarmUtils.drawText(g, "\u5f88\u9057\u61be", infoRect[0] + 10, infoRect[1] + 10, 20, 16764672, 9262607);
         FarmUtils.drawText(g, "\u6ca1\u4e2d\u5956", infoRect[0] + 5, infoRect[1] + 40, 20, 16764672, 9262607);
         break;
      default:
         FarmUtils.drawText(g, "\u5f88\u9057\u61be", infoRect[0] + 10, infoRect[1] + 10, 20, 16764672, 9262607);
         FarmUtils.drawText(g, "\u6ca1\u6709\u4e2d\u5956", infoRect[0] + 5, infoRect[1] + 40, 20, 16764672, 9262607);
         break;
      }

      // the prize is paid only once per spin
      if(!lotteryPaid) {
         // initLottery resets prizeKind to 0, so a losing slot pays nothing here.
         switch(prizeKind) {
         case 1:
            money += applePayout * bets[0];
            break;
         case 2:
            money += cherryPayout * bets[1];
            break;
         case 3:
            money += strawberryPayout * bets[2];
            break;
         case 4:
            money += peachPayout * bets[3];
            break;
         default:
            break;
         }

         // A payout marks the round as won; initLottery turns that into one more count in
         // lotteryWins.
         if(prizeKind != 0) {
            lotteryWon = true;
         }

         lotteryPaid = true;
      }
   }

   /**
    * Screen 9 layout entries. Besides the usual fields, this loads the six wheelSlot rectangles
    * and points panelRect and sidePanelRect at the last two wheel positions.
    */
   public static final void loadLotteryLayout() {
      firstRowRect = Layout.getRect(9, 4);
      secondRowRect = Layout.getRect(9, 2);
      thirdRowRect = Layout.getRect(9, 3);
      fourthRowRect = Layout.getRect(9, 22);
      tabRect = Layout.getRect(9, 23);
      iconRect = Layout.getRect(9, 24);
      previewRect = Layout.getRect(9, 25);
      descriptionRect = Layout.getRect(9, 16);
      countRect = Layout.getRect(9, 17);
      priceRect = Layout.getRect(9, 18);
      dialogRect = Layout.getRect(9, 19);
      infoRect = Layout.getRect(9, 20);
      sidePanelRect = Layout.getRect(9, 8);
      panelRect = Layout.getRect(9, 9);
      wheelSlot5 = Layout.getRect(9, 10);
      wheelSlot4 = Layout.getRect(9, 11);
      wheelSlot3 = Layout.getRect(9, 12);
      wheelSlot2 = Layout.getRect(9, 13);
      wheelSlot1 = Layout.getRect(9, 14);
      wheelSlot0 = Layout.getRect(9, 15);
      // Moves the money counter 12 pixels down.
      thirdRowRect[1] += 12;
   }

   /**
    * Starts in the browser at category 0, item 0, with no dialog, and resets giftReturnState to 0.
    */
   public static final void initGift() {
      giftReturnState = 0;
      giftChoosing = false;
      giftRecipient = 0;
      giftResult = 0;
      giftColumn = 0;
      giftItem = 0;
      giftCategory = 0;
      giftLastMoveUp = true;
      giftSameDirection = true;
      giftDone = false;
      giftShortage = false;
      loadGiftLayout();
   }

   /**
    * In Game.stats[19] == 5 mode it looks up the recipient's reaction and adds it to affection; in
    * any other mode it records the item index as giftResult.
    */
   public static final void applyGift() {
      if(Game.stats[19] == 5) {
         // gifts map to table columns: flowers 0-4, other items 5-14
         if(giftCategory == 1) {
            giftColumn = giftItem;
         } else {
            giftColumn = (short)(giftItem + 5);
         }

         // Example: recipient 3 given category 0 item 4 uses column 9, affectionTable[3][9] = 10,
         // so affection[3] rises by 10. Recipient 0 given category 1 item 0 uses column 0 and
         // gains 2.
         giftResult = affectionTable[giftRecipient][giftColumn];
         affection[giftRecipient] += giftResult;
         return;
      }

      // The item index here is what updateGift later turns into a new Game.stats[19] value in mode
      // 6.
      giftResult = giftItem;
   }

   /**
    * Checks run in order: result dialog, shortage dialog, then the browser or the choosing dialog.
    */
   public static final void updateGift() {
      // When Game.stats[19] is not 6, closing the result stays on the screen and records 12 plus
      // the recipient (12 to 16) for the exit. When it is 6, it sets Game.stats[19] to 7 plus
      // giftResult (7 to 11 for items 0 to 4) and leaves through changeScene(4).
      if(giftDone && KeyInput.anyKeyPressed()) {
         if(Game.stats[19] != 6) {
            switch(giftRecipient) {
            case 0:
               giftReturnState = 12;
               break;
            case 1:
               giftReturnState = 13;
               break;
            case 2:
               giftReturnState = 14;
               break;
            case 3:
               giftReturnState = 15;
               break;
            case 4:
               giftReturnState = 16;
               break;
            default:
               break;
            }

            giftDone = false;
            return;
         }

         switch(giftResult) {
         case 0:
            Game.stats[19] = 7;
            break;
         case 1:
            Game.stats[19] = 8;
            break;
         case 2:
            Game.stats[19] = 9;
            break;
         case 3:
            Game.stats[19] = 10;
            break;
         case 4:
            Game.stats[19] = 11;
            break;
         default:
            break;
         }

         Game.changeScene((byte)4);
         return;
      }

      // Closing the shortage message returns to the browser.
      if(giftShortage && KeyInput.anyKeyPressed()) {
         giftShortage = false;
         giftChoosing = false;
         return;
      }

      if(!giftChoosing) {
         // In mode 5, keys 4 and 8 switch between categories 0 and 1 and reset the item; in any
         // other mode the list is fixed to category 2.
         if(Game.stats[19] == 5) {
            if(KeyInput.isPressed(4)) {
               giftCategory = (short)(giftCategory > 0?giftCategory - 1:1);
               giftItem = 0;
            }

            if(KeyInput.isPressed(8)) {
               giftCategory = (short)(giftCategory < 1?giftCategory + 1:0);
               giftItem = 0;
            }
         } else {
            giftCategory = 2;
         }

         // Same item stepping and direction tracking as the bag, with category 2 sized 5.
         if(KeyInput.isPressed(1)) {
            if(!giftLastMoveUp) {
               giftLastMoveUp = !giftLastMoveUp;
               giftSameDirection = false;
            } else {
               giftSameDirection = true;
            }

            if(giftItem > 0) {
               --giftItem;
            } else {
               switch(giftCategory) {
               case 0:
                  giftItem = 9;
                  break;
               case 1:
                  giftItem = 4;
                  break;
               case 2:
                  giftItem = 4;
                  break;
               default:
                  break;
               }
            }
         }

         if(KeyInput.isPressed(2)) {
            if(giftLastMoveUp) {
               giftLastMoveUp = !giftLastMoveUp;
               giftSameDirection = false;
            } else {
               giftSameDirection = true;
            }

            switch(giftCategory) {
            case 0:
               giftItem = (short)(giftItem > 8?0:giftItem + 1);
               break;
            case 1:
               giftItem = (short)(giftItem > 3?0:giftItem + 1);
               break;
            case 2:
               giftItem = (short)(giftItem > 3?0:giftItem + 1);
               break;
            default:
               break;
            }
         }

         // Key 327680 opens the choosing dialog for the selected item.
         if(KeyInput.isPressed(327680)) {
            giftChoosing = true;
         }

         // Leaving writes giftReturnState into Game.stats[19]: 0 unless a gift was completed this
         // visit in a mode other than 6.
         if(KeyInput.isPressed(131072)) {
            Game.stats[19] = giftReturnState;
            Game.changeScene((byte)4);
            return;
         }
      } else {
         // The recipient can be changed only in mode 5; elsewhere it stays 0.
         if(Game.stats[19] == 5) {
            if(KeyInput.isPressed(4)) {
               giftRecipient = (short)(giftRecipient > 0?giftRecipient - 1:4);
            }

            if(KeyInput.isPressed(8)) {
               giftRecipient = (short)(giftRecipient < 4?giftRecipient + 1:0);
            }
         }

         // A gift needs at least one of the item. The count drops before applyGift, so the dialog
         // then shows the new count.
         if(KeyInput.isPressed(327680)) {
            if(inventory[giftCategory][giftItem] > 0) {
               inventory[giftCategory][giftItem]--;
               applyGift();
               giftDone = true;
            } else {
               giftShortage = true;
            }
         }

         if(KeyInput.isPressed(131072)) {
            giftChoosing = false;
         }
      }
   }

   /**
    * In mode 5 the background is drawn first. The browser draws the list, and the choosing view
    * adds a dialog plus any result or shortage overlay.
    */
   public static final void paintGift(Graphics g) {
      if(Game.stats[19] == 5) {
         g.drawImage(Game.backgroundImage, 88, 104, 3);
      }

      // Same list as paintBag. It also stores the row texts, owned flags and highlight rectangle
      // in the shared fields that the choosing view reuses.
      if(!giftChoosing) {
         FarmUtils.drawButton(g, "\u786e\u5b9a", 2, 208, 36, 16764672, 4792843);
         FarmUtils.drawButton(g, "\u8fd4\u56de", 174, 208, 40, 16764672, 4792843);
         Layout.drawSprite(g, Layout.commonSprites, 8, 0, 7, 6);
         Layout.drawIcon(g, 7, 15);
         Layout.drawSprite(g, Layout.commonSprites, 9, giftCategory, 7, 16);
         Layout.drawSprite(g, Layout.itemSprites, giftCategory, giftItem, 7, 11);
         g.setColor(-1725430744);
         g.fillRect(descriptionRect[0], descriptionRect[1], descriptionRect[2], descriptionRect[3]);
         Layout.drawWrapped(g, itemDescriptions[giftCategory][giftItem], 7, 5, 16764672, 9262607, 0);
         g.setColor(3024409);
         FarmUtils.drawText(g, "\u73b0\u6709" + inventory[giftCategory][giftItem] + "\u4e2a", countRect[0] + 10, countRect[1], 20, 16764672, 9262607);
         g.setColor(3024409);
         int categorySize = 0;
         switch(giftCategory) {
         case 0:
            categorySize = 10;
            break;
         case 1:
            categorySize = 5;
            break;
         case 2:
            categorySize = 5;
            break;
         default:
            break;
         }

         if(giftLastMoveUp) {
            if(giftSameDirection) {
               firstRowName = itemNames[giftCategory][(giftItem - 1 + categorySize) % categorySize];
               secondRowName = itemNames[giftCategory][(giftItem + 0 + categorySize) % categorySize];
               thirdRowName = itemNames[giftCategory][(giftItem + 1 + categorySize) % categorySize];
               fourthRowName = itemNames[giftCategory][(giftItem + 2 + categorySize) % categorySize];
               firstRowOwned = inventory[giftCategory][(giftItem - 1 + categorySize) % categorySize] > 0;
               secondRowOwned = inventory[giftCategory][(giftItem + 0 + categorySize) % categorySize] > 0;
               thirdRowOwned = inventory[giftCategory][(giftItem + 1 + categorySize) % categorySize] > 0;
               fourthRowOwned = inventory[giftCategory][(giftItem + 2 + categorySize) % categorySize] > 0;
               tempRect = Layout.getRect(7, 18);
               g.setColor(5788332);
               g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            } else {
               firstRowName = itemNames[giftCategory][(giftItem - 1 + categorySize) % categorySize];
               secondRowName = itemNames[giftCategory][(giftItem + 0 + categorySize) % categorySize];
               thirdRowName = itemNames[giftCategory][(giftItem + 1 + categorySize) % categorySize];
               fourthRowName = itemNames[giftCategory][(giftItem + 2 + categorySize) % categorySize];
               firstRowOwned = inventory[giftCategory][(giftItem - 1 + categorySize) % categorySize] > 0;
               secondRowOwned = inventory[giftCategory][(giftItem + 0 + categorySize) % categorySize] > 0;
               thirdRowOwned = inventory[giftCategory][(giftItem + 1 + categorySize) % categorySize] > 0;
               fourthRowOwned = inventory[giftCategory][(giftItem + 2 + categorySize) % categorySize] > 0;
               tempRect = Layout.getRect(7, 18);
               g.setColor(5788332);
               g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            }
         } else if(giftSameDirection) {
            firstRowName = itemNames[giftCategory][(giftItem - 2 + categorySize) % categorySize];
            secondRowName = itemNames[giftCategory][(giftItem - 1 + categorySize) % categorySize];
            thirdRowName = itemNames[giftCategory][(giftItem + 0 + categorySize) % categorySize];
            fourthRowName = itemNames[giftCategory][(giftItem + 1 + categorySize) % categorySize];
            firstRowOwned = inventory[giftCategory][(giftItem - 2 + categorySize) % categorySize] > 0;
            secondRowOwned = inventory[giftCategory][(giftItem - 1 + categorySize) % categorySize] > 0;
            thirdRowOwned = inventory[giftCategory][(giftItem + 0 + categorySize) % categorySize] > 0;
            fourthRowOwned = inventory[giftCategory][(giftItem + 1 + categorySize) % categorySize] > 0;
            tempRect = Layout.getRect(7, 19);
            g.setColor(5788332);
            g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
         } else {
            firstRowName = itemNames[giftCategory][(giftItem - 2 + categorySize) % categorySize];
            secondRowName = itemNames[giftCategory][(giftItem - 1 + categorySize) % categorySize];
            thirdRowName = itemNames[giftCategory][(giftItem + 0 + categorySize) % categorySize];
            fourthRowName = itemNames[giftCategory][(giftItem + 1 + categorySize) % categorySize];
            firstRowOwned = inventory[giftCategory][(giftItem - 2 + categorySize) % categorySize] > 0;
            secondRowOwned = inventory[giftCategory][(giftItem - 1 + categorySize) % categorySize] > 0;
            thirdRowOwned = inventory[giftCategory][(giftItem + 0 + categorySize) % categorySize] > 0;
            fourthRowOwned = inventory[giftCategory][(giftItem + 1 + categorySize) % categorySize] > 0;
            tempRect = Layout.getRect(7, 19);
            g.setColor(5788332);
            g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
         }

         FarmUtils.drawNumber(g, digitsImage, money + "", moneyRect, 5, 8, -2);
         if(firstRowOwned) {
            FarmUtils.drawText(g, firstRowName, firstRowRect[0] + 8, firstRowRect[1] + 3, 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, firstRowName, firstRowRect[0] + 8, firstRowRect[1] + 3, 20, 8421504, 16777215);
         }

         if(secondRowOwned) {
            FarmUtils.drawText(g, secondRowName, secondRowRect[0] + 8, secondRowRect[1] + 3, 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, secondRowName, secondRowRect[0] + 8, secondRowRect[1] + 3, 20, 8421504, 16777215);
         }

         if(thirdRowOwned) {
            FarmUtils.drawText(g, thirdRowName, thirdRowRect[0] + 8, thirdRowRect[1] + 3, 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, thirdRowName, thirdRowRect[0] + 8, thirdRowRect[1] + 3, 20, 8421504, 16777215);
         }

         if(fourthRowOwned) {
            FarmUtils.drawText(g, fourthRowName, fourthRowRect[0] + 8, fourthRowRect[1] + 3, 20, 16764672, 9262607);
         } else {
            FarmUtils.drawText(g, fourthRowName, fourthRowRect[0] + 8, fourthRowRect[1] + 3, 20, 8421504, 16777215);
         }

         return;
      }

      // Redraws the list from the stored row fields and tempRect without recomputing them. This
      // works because choosing can only start from a browser frame that has been painted.
      FarmUtils.drawButton(g, "\u786e\u5b9a", 2, 208, 36, 16764672, 4792843);
      FarmUtils.drawButton(g, "\u8fd4\u56de", 174, 208, 40, 16764672, 4792843);
      Layout.drawSprite(g, Layout.commonSprites, 8, 0, 7, 6);
      g.setColor(5788332);
      g.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
      g.setColor(-1725430744);
      g.fillRect(descriptionRect[0], descriptionRect[1], descriptionRect[2], descriptionRect[3]);
      FarmUtils.drawText(g, "\u73b0\u6709" + inventory[giftCategory][giftItem] + "\u4e2a", countRect[0] + 10, countRect[1], 20, 16764672, 9262607);
      Layout.drawIcon(g, 7, 15);
      Layout.drawSprite(g, Layout.commonSprites, 9, giftCategory, 7, 16);
      Layout.drawSprite(g, Layout.itemSprites, giftCategory, giftItem, 7, 11);
      FarmUtils.drawNumber(g, digitsImage, money + "", moneyRect, 5, 8, -2);
      if(firstRowOwned) {
         FarmUtils.drawText(g, firstRowName, firstRowRect[0] + 8, firstRowRect[1] + 3, 20, 16764672, 9262607);
      } else {
         FarmUtils.drawText(g, firstRowName, firstRowRect[0] + 8, firstRowRect[1] + 3, 20, 8421504, 16777215);
      }

      if(secondRowOwned) {
         FarmUtils.drawText(g, secondRowName, secondRowRect[0] + 8, secondRowRect[1] + 3, 20, 16764672, 9262607);
      } else {
         FarmUtils.drawText(g, secondRowName, secondRowRect[0] + 8, secondRowRect[1] + 3, 20, 8421504, 16777215);
      }

      if(thirdRowOwned) {
         FarmUtils.drawText(g, thirdRowName, thirdRowRect[0] + 8, thirdRowRect[1] + 3, 20, 16764672, 9262607);
      } else {
         FarmUtils.drawText(g, thirdRowName, thirdRowRect[0] + 8, thirdRowRect[1] + 3, 20, 8421504, 16777215);
      }

      if(fourthRowOwned) {
         FarmUtils.drawText(g, fourthRowName, fourthRowRect[0] + 8, fourthRowRect[1] + 3, 20, 16764672, 9262607);
      } else {
         FarmUtils.drawText(g, fourthRowName, fourthRowRect[0] + 8, fourthRowRect[1] + 3, 20, 8421504, 16777215);
      }

      g.setColor(-1725430744);
      g.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
      Layout.drawSprite(g, Layout.commonSprites, 0, 0, 0, 1);
      // In mode 5 all five recipient labels are drawn in one colour pair, then the selected one is
      // drawn over itself in the highlight pair. Other modes show a single question with two
      // choices.
      if(Game.stats[19] == 5) {
         FarmUtils.drawText(g, "\u8d60\u9001\u7ed9:", dialogRect[0] + 10, dialogRect[1] + 10, 20, 16764672, 9262607);
         FarmUtils.drawText(g, "\u590f\u5e0c", dialogRect[0] + 80, dialogRect[1] + 10, 20, 0, 16777215);
         FarmUtils.drawText(g, "\u767d\u6708\u6668", dialogRect[0] + 150, dialogRect[1] + 10, 20, 0, 16777215);
         FarmUtils.drawText(g, "\u767d\u6708\u8bd7", dialogRect[0] + 5, dialogRect[1] + 30, 20, 0, 16777215);
         FarmUtils.drawText(g, "\u6797\u745c\u742a", dialogRect[0] + 90, dialogRect[1] + 30, 20, 0, 16777215);
         FarmUtils.drawText(g, "\u9676\u592d", dialogRect[0] + 160, dialogRect[1] + 30, 20, 0, 16777215);
         switch(giftRecipient) {
         case 0:
            FarmUtils.drawText(g, "\u590f\u5e0c", dialogRect[0] + 80, dialogRect[1] + 10, 20, 16764672, 9262607);
            break;
         case 1:
            FarmUtils.drawText(g, "\u767d\u6708\u6668", dialogRect[0] + 150, dialogRect[1] + 10, 20, 16764672, 9262607);
            break;
         case 2:
            FarmUtils.drawText(g, "\u767d\u6708\u8bd7", dialogRect[0] + 5, dialogRect[1] + 30, 20, 16764672, 9262607);
            break;
         case 3:
            FarmUtils.drawText(g, "\u6797\u745c\u742a", dialogRect[0] + 90, dialogRect[1] + 30, 20, 16764672, 9262607);
            break;
         case 4:
            FarmUtils.drawText(g, "\u9676\u592d", dialogRect[0] + 160, dialogRect[1] + 30, 20, 16764672, 9262607);
            break;
         default:
            break;
         }
      } else {
         FarmUtils.drawText(g, "\u8d60\u9001\u793c\u7269\u7ed9\u9646\u660a?", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + 10, 17, 16764672, 9262607);
         FarmUtils.drawText(g, "\u662f", dialogRect[0] + 10, dialogRect[1] + dialogRect[3] - 10, 36, 16764672, 9262607);
         FarmUtils.drawText(g, "\u5426", dialogRect[0] + dialogRect[2] - 10, dialogRect[1] + dialogRect[3] - 10, 40, 16764672, 9262607);
      }

      // Result overlay. In mode 5 the message depends on whether giftResult is above zero,
      // followed by the signed change for the recipient.
      if(giftDone) {
         g.setColor(-1725430744);
         g.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
         Layout.drawSprite(g, Layout.commonSprites, 0, 0, 0, 1);
         g.setColor(3024409);
         if(Game.stats[19] == 5) {
            if(giftResult > 0) {
               FarmUtils.drawText(g, "\u8d60\u9001\u6210\u529f", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 4, 17, 16764672, 9262607);
            } else {
               FarmUtils.drawText(g, "\u8d60\u9001\u5931\u8d25", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 4, 17, 16764672, 9262607);
            }

            String change;
            // Example: a result of 10 shows +10, 0 shows +0 and -5 shows -5.
            if(giftResult >= 0) {
               change = "+" + giftResult;
            } else {
               change = "" + giftResult;
            }

            switch(giftRecipient) {
            case 0:
               FarmUtils.drawText(g, "\u590f\u5e0c\u597d\u611f" + change, dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
               break;
            case 1:
               FarmUtils.drawText(g, "\u767d\u6708\u6668\u597d\u611f" + change, dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
               break;
            case 2:
               FarmUtils.drawText(g, "\u767d\u6708\u8bd7\u597d\u611f" + change, dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
               break;
            case 3:
               FarmUtils.drawText(g, "\u6797\u745c\u742a\u597d\u611f" + change, dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
               break;
            case 4:
               FarmUtils.drawText(g, "\u9676\u592d\u597d\u611f" + change, dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
               break;
            default:
               break;
            }
         } else {
            FarmUtils.drawText(g, "\u8d60\u9001\u6210\u529f", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 3, 17, 16764672, 9262607);
         }
      }

      // Shortage overlay, shown until any key clears it.
      if(giftShortage) {
         g.setColor(-1725430744);
         g.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
         Layout.drawSprite(g, Layout.commonSprites, 0, 0, 0, 1);
         g.setColor(3024409);
         FarmUtils.drawText(g, "\u7269\u54c1\u4e0d\u8db3", dialogRect[0] + dialogRect[2] / 2, dialogRect[1] + dialogRect[3] / 3, 17, 16764672, 9262607);
      }
   }

   /**
    * Same list rectangles as loadBagLayout, without the panel entries.
    */
   private static void loadGiftLayout() {
      moneyRect = Layout.getRect(7, 10);
      firstRowRect = Layout.getRect(7, 17);
      secondRowRect = Layout.getRect(7, 18);
      thirdRowRect = Layout.getRect(7, 19);
      fourthRowRect = Layout.getRect(7, 20);
      tabRect = Layout.getRect(5, 2);
      iconRect = Layout.getRect(7, 3);
      previewRect = Layout.getRect(7, 4);
      descriptionRect = Layout.getRect(7, 5);
      countRect = Layout.getRect(7, 21);
      priceRect = Layout.getRect(7, 22);
      dialogRect = Layout.getRect(0, 1);
   }

   /**
    * Writes the completion flags, inventory, saved plot growth, plot seeds and affection in that
    * order, which load reads back in the same order; a new field must go into both at the same
    * position. It writes plotGrowthSaved rather than plotGrowth, so growth from a farm visit that
    * has not exited is not included.
    */
   public static final void save(DataOutputStream stream) throws Exception {
      for(int i = 0; i < completed.length; ++i) {
         stream.writeBoolean(completed[i]);
      }

      FarmUtils.writeIntMatrix(inventory, stream);
      FarmUtils.writeShorts(plotGrowthSaved, stream);
      FarmUtils.writeShorts(plotSeed, stream);
      FarmUtils.writeShorts(affection, stream);
   }

   /**
    * Replaces inventory and the three short arrays with what FarmUtils reads. completed keeps its
    * array and is filled in place, so the number of flags read is completed.length, which is 4.
    */
   public static final void load(DataInputStream stream) throws Exception {
      for(int i = 0; i < completed.length; ++i) {
         completed[i] = stream.readBoolean();
      }

      inventory = FarmUtils.readIntMatrix(stream);
      plotGrowthSaved = FarmUtils.readShorts(stream);
      plotSeed = FarmUtils.readShorts(stream);
      affection = FarmUtils.readShorts(stream);
   }
}
