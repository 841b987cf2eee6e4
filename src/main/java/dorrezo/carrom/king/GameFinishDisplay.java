/*
 * Runnable that fills the game fragment's results box with a winner message and the running board
 * score between player slots 0 and 1. setWinner must be called before run, or the message lacks a
 * name and type. All UI work sits inside a catch-all, so a missing fragment or view leaves the box
 * partly filled rather than throwing.
 */
package dorrezo.carrom.king;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

class GameFinishDisplay implements Runnable
{
	GameEngine engine;
	String winner;
	/**
	 * A value of 0 appends the congratulation text, and any other value shows only the winner
	 * line.
	 */
	int type;
	
	public GameFinishDisplay(GameEngine engine)
	{
		this.engine = engine;
	}
	
	public void setWinner(String winner, int type)
	{
		this.winner = winner;
		this.type = type;
	}
	
	public void hide()
	{
		try {engine.gameFragment.hideResultsBox();}
    	catch (Exception exp) {}
	}
	
	public void run()
	{
		try
		{
			engine.gameFragment.showResultsBox();
			
			Activity activity = engine.gameFragment.getActivity();
			String msg = winner + " won the game.";
			if (type == 0)
				msg += " " + "Congratulations!!!";
			
			((TextView) activity.findViewById(R.id.textMessage)).setText(msg);
			
			TextView textResults = ((TextView) activity.findViewById(R.id.textResults));
			TextView playera = ((TextView) activity.findViewById(R.id.playera));
			TextView playerb = ((TextView) activity.findViewById(R.id.playerb));
			TextView scorea = ((TextView) activity.findViewById(R.id.scorea));
			TextView scoreb = ((TextView) activity.findViewById(R.id.scoreb));
			
			GameConfig gameConfig = engine.gameConfig;
			
			if (gameConfig != null)
			{
				// cnt is the number of games on this board. For example, score1 2 and score2 1
				// give "(3 games)", with slot 0 shown first in bold and slot 1 in italics.
				int cnt = gameConfig.score1 + gameConfig.score2;
				if (cnt == 1)
					textResults.setText("Results of the board: (1 game)");
				else
					textResults.setText("Results of the board: (" + cnt + " games)");
				
				if (gameConfig.score1 > gameConfig.score2)
				{
					playera.setText(gameConfig.getPlayerName(0) + " (leads)");
					playerb.setText("" + gameConfig.getPlayerName(1));
					scorea.setText("" + gameConfig.score1);
					scoreb.setText("" + gameConfig.score2);
					
					playera.setTypeface(null, Typeface.BOLD);
					scorea.setTypeface(null, Typeface.BOLD);
					playerb.setTypeface(null, Typeface.ITALIC);
					scoreb.setTypeface(null, Typeface.ITALIC);
				}
				else if (gameConfig.score2 > gameConfig.score1)
				{
					playera.setText(gameConfig.getPlayerName(1) + " (leads)");
					playerb.setText("" + gameConfig.getPlayerName(0));
					scorea.setText("" + gameConfig.score2);
					scoreb.setText("" + gameConfig.score1);
					
					playera.setTypeface(null, Typeface.BOLD);
					scorea.setTypeface(null, Typeface.BOLD);
					playerb.setTypeface(null, Typeface.ITALIC);
					scoreb.setTypeface(null, Typeface.ITALIC);
				}
				else
				{
					// Equal scores, including 0 to 0, mark both slots as tied in normal type.
					playera.setText(gameConfig.getPlayerName(0) + " (ties)");
					playerb.setText(gameConfig.getPlayerName(1) + " (ties)");
					scorea.setText("" + gameConfig.score1);
					scoreb.setText("" + gameConfig.score2);
					
					playera.setTypeface(null, Typeface.NORMAL);
					scorea.setTypeface(null, Typeface.NORMAL);
					playerb.setTypeface(null, Typeface.NORMAL);
					scoreb.setTypeface(null, Typeface.NORMAL);
				}
			}
		}
		catch (Exception exp) {}
	}
}
