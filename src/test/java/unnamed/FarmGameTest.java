package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

public class FarmGameTest
{

	private static int openScreen() throws Exception
	{
		// sceneId is read through reflection; it holds the number of the open screen.
		Field sceneId = FarmGame.class.getDeclaredField("sceneId");
		sceneId.setAccessible(true);
		return sceneId.getInt(null);
	}

	@Test
	public void theMenuOpensTheCalendarProfileAndBag() throws Exception
	{
		Game game = newGame();
		// menuIndex is static and outlives each game, so it is set back to the first entry.
		FarmGame.menuIndex = 0;
		press(game, LEFT_SOFT);
		assertEquals(1, Game.stats[6]);
		press(game, FIRE);
		assertEquals(4, openScreen());
		press(game, BACK, DOWN, FIRE);
		assertEquals(6, openScreen());

		// the profile closes to the map, the bag back to the menu, and the menu to scene 4
		press(game, BACK);
		assertEquals(0, Game.stats[6]);
		press(game, LEFT_SOFT, DOWN, FIRE);
		assertEquals(2, openScreen());
		press(game, BACK);
		assertEquals(1, openScreen());
		press(game, BACK);
		assertEquals(0, Game.stats[6]);
		assertEquals(4, Game.currentScene);
	}

	@Test
	public void theShopBuysAndSellsWithinMoneyAndStockAndKeepsMoneyOnLeaving() throws Exception
	{
		Game game = newGame();
		enter(game, 0);

		// buy a ring (250)
		press(game, FIRE, FIRE, FIRE, DOWN);
		assertEquals(1, FarmGame.inventory[0][0]);
		assertEquals(750, FarmGame.money);

		// a lighter (1000) cannot be paid: confirm only closes the message
		press(game, RIGHT, RIGHT, UP, FIRE, FIRE);
		assertEquals(0, FarmGame.inventory[2][4]);
		assertEquals(750, FarmGame.money);

		// sell the ring back for half, then there is none left to sell
		press(game, BACK, DOWN, FIRE, LEFT, LEFT, FIRE, FIRE, DOWN);
		assertEquals(0, FarmGame.inventory[0][0]);
		// Half of 250 is 125: 750 + 125 = 875.
		assertEquals(875, FarmGame.money);
		press(game, FIRE, FIRE);
		assertEquals(875, FarmGame.money);

		press(game, BACK, BACK);
		// Leaving puts the money into stats[5], and coming back in reads it again.
		assertEquals(875, Game.stats[5]);
		press(game, FIRE);
		assertEquals(5, Game.stats[6]);
		assertEquals(875, FarmGame.money);
	}

	@Test
	public void aPlantGrowsOnlyOnAVisitWithWaterAndFertilizerAndIsHarvestedIntoTheBag() throws Exception
	{
		Game game = newGame();
		FarmGame.inventory[3][0] = 1;
		enter(game, 1);

		// plant a rose seed and water it
		press(game, FIRE, FIRE, RIGHT, FIRE, DOWN, BACK);
		assertEquals(0, FarmGame.inventory[3][0]);
		// Growth 0 means planted; water alone does not move it on.
		assertEquals(0, FarmGame.plotGrowthSaved[0]);
		// fertilizer alone
		press(game, FIRE, RIGHT, RIGHT, FIRE, DOWN, BACK);
		assertEquals(0, FarmGame.plotGrowthSaved[0]);
		// both
		press(game, FIRE, RIGHT, FIRE, DOWN, RIGHT, FIRE, DOWN, BACK);
		// Only water and fertilizer on the same visit bring growth to 1.
		assertEquals(1, FarmGame.plotGrowthSaved[0]);

		// five visits later it is ripe
		FarmGame.plotGrowthSaved[0] = 6;
		press(game, FIRE, RIGHT, RIGHT, RIGHT, FIRE, DOWN, BACK);
		assertEquals(1, FarmGame.inventory[1][0]);
		assertEquals(-1, FarmGame.plotGrowthSaved[0]);
	}

	@Test
	public void theLotteryPaysTheSlotsFruitAndRefundsBetsNotSpun() throws Exception
	{
		Game game = newGame();
		enter(game, 2);

		// three bets on strawberries (fruit 2), one on apples (fruit 0), 10 each
		press(game, RIGHT, RIGHT, UP, UP, UP, LEFT, LEFT, UP);
		// Four bets of 10 from 1000 leave 960.
		assertEquals(960, FarmGame.money);

		// the first draw of seed 0 is 5: the wheel stops on slot (17 + 5) % 8 = 6, strawberries
		FarmUtils.random = new Random(0);
		press(game, FIRE);
		// Enough frames for the wheel to stop.
		for (int i = 0; i < 60; i++)
			frame(game);
		// Each strawberry bet pays 50, so three pay 150.
		assertEquals(960 + 3 * 50, FarmGame.money);

		// a new round clears the spun bets; bets not spun are paid back on leaving
		press(game, DOWN, UP, UP);
		// Two new bets of 10 leave 1090; leaving refunds them, back to 1110.
		assertEquals(1090, FarmGame.money);
		press(game, BACK);
		assertEquals(1110, Game.stats[5]);
	}

	/** Presses down until the choice is the target, then confirms; gives the choice. */
	private static int pick(Game game, int choice, int target)
	{
		// Choices wrap 0, 1, 2, so DOWN from 2 goes back to 0.
		for (; choice != target; choice = (choice + 1) % 3)
			press(game, DOWN);
		press(game, FIRE);
		return choice;
	}

	@Test
	public void craftingPaysThirtyAMatchAndTwoHundredMoreOnTheTenthInARow() throws Exception
	{
		Game game = newGame();
		FarmUtils.random = new Random(3);
		// Same seed as FarmUtils.random, so this Random replays the game's draws in order.
		Random targets = new Random(3);
		enter(game, 3);
		int choice = 0;

		// a miss costs one effort and ends any streak
		int first = targets.nextInt(3);
		targets.nextInt(3);
		press(game, FIRE);
		// first + 1 can never be the first target, so this round is a miss.
		choice = pick(game, choice, (first + 1) % 3);
		choice = pick(game, choice, choice);
		press(game, DOWN);
		// stats[2] is effort, so the miss leaves -1 and the money stays the same.
		assertEquals(-1, Game.stats[2]);
		assertEquals(1000, FarmGame.money);

		for (int round = 1; round <= 10; round++)
		{
			press(game, FIRE);
			choice = pick(game, choice, targets.nextInt(3));
			choice = pick(game, choice, targets.nextInt(3));
			press(game, DOWN);
			// After ten matches the total is 1000 + 300 + 200 = 1500, checked again in stats[5] on
			// leaving.
			assertEquals(1000 + 30 * round + (round == 10 ? 200 : 0), FarmGame.money);
		}

		press(game, BACK);
		assertEquals(1500, Game.stats[5]);
	}

	@Test
	public void giftsChangeTheGirlsAffectionAndModeSixGivesOneItemOnly() throws Exception
	{
		Game game = newGame();
		// A fresh array, so affection left over from an earlier game does not count.
		FarmGame.affection = new short[5];
		FarmGame.inventory[1][0] = 2;
		enter(game, 4);

		// a rose (flowers are category 1) to girl 0, then to girl 1
		press(game, LEFT, FIRE, FIRE, DOWN, RIGHT, FIRE);
		assertEquals(0, FarmGame.inventory[1][0]);
		assertEquals(2, FarmGame.affection[0]);
		assertEquals(5, FarmGame.affection[1]);

		// in mode 6 the item goes to one man, and confirm closes the result back to scene 4
		press(game, DOWN, BACK, BACK);
		Game.stats[19] = 6;
		FarmGame.inventory[2][1] = 2;
		press(game, FIRE, DOWN, FIRE, FIRE, FIRE);
		assertEquals(1, FarmGame.inventory[2][1]);
		assertEquals(8, Game.stats[19]);
		assertEquals(0, Game.stats[6]);
		assertEquals(4, Game.currentScene);
	}

}
