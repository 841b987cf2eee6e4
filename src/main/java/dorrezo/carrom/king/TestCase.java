/*
 * Overwrites the piece arrays of a GameEngine's renderer with fixed layouts, then sets the
 * engine's redPotState to 3 and currentPlayer to 0. Every testCase method first calls hideAll to
 * zero presents entries 1 to 19, and only afterwards writes its own pieces, so pieces set by an
 * earlier layout do not carry over. Each layout places pieces 2, 11 and 12 at the same spots and
 * differs only in pieces 13 and 14. The arrays are written in place, so the result is visible to
 * any other code that reads engine.renderer.
 */
package dorrezo.carrom.king;

public class TestCase {
	
	/**
	 * Sets presents[1] through presents[19] to 0 and leaves index 0 as it is. The arrays must hold
	 * at least 20 entries, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	static void hideAll(GameRenderer gameStateRenderer)
	{
		for (int i = 1; i < 20; i++)
		{
			gameStateRenderer.presents[i] = 0;
		}
	}
	
	static void testCase1(GameEngine engine)
	{
		GameRenderer gameStateRenderer = engine.renderer;
		hideAll(gameStateRenderer);
		gameStateRenderer.presents[2] = 4;
		gameStateRenderer.xposPieces[2] = 0.54f;
		gameStateRenderer.yposPieces[2] = 0.18f;

		gameStateRenderer.presents[11] = 4;
		gameStateRenderer.xposPieces[11] = 0.45000002f;
		gameStateRenderer.yposPieces[11] = -0.09f;

		gameStateRenderer.presents[12] = 4;
		gameStateRenderer.xposPieces[12] = 0.36f;
		gameStateRenderer.yposPieces[12] = -0.315f;

		// redPotState and currentPlayer are engine fields, not renderer fields, so hideAll never
		// resets them and each layout has to set them itself.
		engine.redPotState = 3;
		
		engine.currentPlayer = 0;
	}
	
	
	/**
	 * Uses the same three pieces as testCase1 and adds piece 13 at (0.495, 0.36).
	 */
	static void testCase2(GameEngine engine)
	{
		GameRenderer gameStateRenderer = engine.renderer;
		hideAll(gameStateRenderer);
		gameStateRenderer.presents[2] = 4;
		gameStateRenderer.xposPieces[2] = 0.54f;
		gameStateRenderer.yposPieces[2] = 0.18f;

		gameStateRenderer.presents[11] = 4;
		gameStateRenderer.xposPieces[11] = 0.45000002f;
		gameStateRenderer.yposPieces[11] = -0.09f;

		gameStateRenderer.presents[12] = 4;
		gameStateRenderer.xposPieces[12] = 0.36f;
		gameStateRenderer.yposPieces[12] = -0.315f;

		gameStateRenderer.presents[11] = 4;
		gameStateRenderer.xposPieces[11] = 0.45000002f;
		gameStateRenderer.yposPieces[11] = -0.09f;
		
		gameStateRenderer.presents[13] = 4;
		gameStateRenderer.xposPieces[13] = 0.495f;
		gameStateRenderer.yposPieces[13] = 0.36f;
		
		engine.redPotState = 3;
		
		engine.currentPlayer = 0;
	}

	/**
	 * Differs from testCase2 only in piece 13's x, which is 0.54 instead of 0.495.
	 */
	static void testCase3(GameEngine engine)
	{
		GameRenderer gameStateRenderer = engine.renderer;
		hideAll(gameStateRenderer);
		gameStateRenderer.presents[2] = 4;
		gameStateRenderer.xposPieces[2] = 0.54f;
		gameStateRenderer.yposPieces[2] = 0.18f;

		gameStateRenderer.presents[11] = 4;
		gameStateRenderer.xposPieces[11] = 0.45000002f;
		gameStateRenderer.yposPieces[11] = -0.09f;

		gameStateRenderer.presents[12] = 4;
		gameStateRenderer.xposPieces[12] = 0.36f;
		gameStateRenderer.yposPieces[12] = -0.315f;

		gameStateRenderer.presents[11] = 4;
		gameStateRenderer.xposPieces[11] = 0.45000002f;
		gameStateRenderer.yposPieces[11] = -0.09f;
		
		gameStateRenderer.presents[13] = 4;
		gameStateRenderer.xposPieces[13] = 0.54f;
		gameStateRenderer.yposPieces[13] = 0.36f;
		
		engine.redPotState = 3;
		
		engine.currentPlayer = 0;
	}

	/**
	 * Uses testCase3's layout and adds piece 14 at (0.27, 0.27).
	 */
	static void testCase4(GameEngine engine)
	{
		GameRenderer gameStateRenderer = engine.renderer;
		hideAll(gameStateRenderer);
		gameStateRenderer.presents[2] = 4;
		gameStateRenderer.xposPieces[2] = 0.54f;
		gameStateRenderer.yposPieces[2] = 0.18f;

		gameStateRenderer.presents[11] = 4;
		gameStateRenderer.xposPieces[11] = 0.45000002f;
		gameStateRenderer.yposPieces[11] = -0.09f;

		gameStateRenderer.presents[12] = 4;
		gameStateRenderer.xposPieces[12] = 0.36f;
		gameStateRenderer.yposPieces[12] = -0.315f;

		gameStateRenderer.presents[11] = 4;
		gameStateRenderer.xposPieces[11] = 0.45000002f;
		gameStateRenderer.yposPieces[11] = -0.09f;
		
		gameStateRenderer.presents[13] = 4;
		gameStateRenderer.xposPieces[13] = 0.54f;
		gameStateRenderer.yposPieces[13] = 0.36f;

		gameStateRenderer.presents[14] = 4;
		gameStateRenderer.xposPieces[14] = 0.27f;
		gameStateRenderer.yposPieces[14] = 0.27f;
		
		engine.redPotState = 3;
		
		engine.currentPlayer = 0;
	}
	
	/**
	 * Uses testCase2's layout and adds piece 14 at (0.315, -0.54). The order of the piece blocks
	 * does not matter, because each block writes its own indices.
	 */
	static void testCase5(GameEngine engine)
	{
		GameRenderer gameStateRenderer = engine.renderer;
		hideAll(gameStateRenderer);
		gameStateRenderer.presents[2] = 4;
		gameStateRenderer.xposPieces[2] = 0.54f;
		gameStateRenderer.yposPieces[2] = 0.18f;

		gameStateRenderer.presents[11] = 4;
		gameStateRenderer.xposPieces[11] = 0.45000002f;
		gameStateRenderer.yposPieces[11] = -0.09f;

		gameStateRenderer.presents[12] = 4;
		gameStateRenderer.xposPieces[12] = 0.36f;
		gameStateRenderer.yposPieces[12] = -0.315f;

		gameStateRenderer.presents[11] = 4;
		gameStateRenderer.xposPieces[11] = 0.45000002f;
		gameStateRenderer.yposPieces[11] = -0.09f;
		
		gameStateRenderer.presents[14] = 4;
		gameStateRenderer.xposPieces[14] = 0.315f;
		gameStateRenderer.yposPieces[14] = -0.54f;

		gameStateRenderer.presents[13] = 4;
		gameStateRenderer.xposPieces[13] = 0.495f;
		gameStateRenderer.yposPieces[13] = 0.36f;
		
		engine.redPotState = 3;
		
		engine.currentPlayer = 0;
	}

}
