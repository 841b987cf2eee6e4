/*
 * Persists the game's settings, custom players and head-to-head score table as one comma-separated
 * string in CarromDbAdapter. loadConfigs reads tokens back in exactly the order saveConfigs writes
 * them. Players live in one combined index space: custom names first, then the fixed basicPlayers
 * entries. addPlayer and deletePlayer re-key the score table so that scores stay tied to the right
 * pair when indices shift. addGame updates a pair's counters, and getScores collects every pair
 * that has results.
 */
package dorrezo.carrom.king;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class GameConfig
{
	int gameId;
	final String DB_CONFIG_KEY = "configs";
	
	CarromDbAdapter dbAdapter;
	/**
	 * These fixed entries follow the custom names in the combined list. A negative value p in
	 * player[] selects basicPlayers[-(p+1)], and that same offset serves as its type.
	 */
	String[] basicPlayers = {"Human", "Machine: Beginner", "Machine: Intermediate", "Machine: Expert", "Network", "Internet"};
	/**
	 * Two slots are used. Values of zero or more index playerNames, and negative values select a
	 * built-in entry.
	 */
	int[] player = new int[4];

	List<String> playerNames = new ArrayList<String>();
	List<Integer> playerTypes = new ArrayList<Integer>();
	
	int gamePlayerCount;
	int score1;
	int score2;
	
	/**
	 * Upper-triangle table keyed by combined index: scores.get(i).get(j) exists only for i < j.
	 * Indices 0 to playerNames.size()-1 are custom players, and the built-in entries follow them.
	 */
	SparseArray<SparseArray<ScoreboardEntry>> scores;
	
	boolean gameInProgress;
	boolean cameraFixability;
	
	String remoteIp;
	boolean isPlayingNetwok;
	boolean isNetwokHost;
	boolean veryFirstTime;

	int hideScoreboard;
	boolean hideArrow;
	boolean lockOrientation;
	boolean muted;
	int orientationValue;
	
	int startingPort;
	
	boolean tableTop;
	int frontPlayer;
	
	boolean useBluetooth;

	String networkToken;
	
	int guidingWidth;
	
	GameConfig(CarromDbAdapter dbAdapter)
	{
		this.dbAdapter = dbAdapter;
		gameInProgress = false;
		cameraFixability = true;
		veryFirstTime = true;
		gameId = -1;
		score1 = 0;
		score2 = 0;
		hideScoreboard = 0;
		hideArrow = false;
		lockOrientation = false;
		muted = false;
		orientationValue = 1;
		startingPort = 4446;
		scores = new SparseArray<SparseArray<ScoreboardEntry>>();
		tableTop = false;
		frontPlayer = 0;
		useBluetooth = false;
		
		networkToken = "null";
		guidingWidth = 20;
	}
	
	/**
	 * Writes every field as tokens under DB_CONFIG_KEY. loadConfigs consumes them positionally, so
	 * any field added here must be read there at the same position.
	 */
	void saveConfigs()
	{
		String value = "";
		value += playerNames.size();
		for (int i=0; i<playerNames.size(); i++)
			value += "," + playerNames.get(i) + "," + playerTypes.get(i);
		
		// The count token before the two slots is always written as 2, whatever gamePlayerCount
		// holds.
		value += "," + 2 + "," + player[0] + "," + player[1];
		
		List<String> players = new ArrayList<String>();
		for (int i=0; i<playerNames.size(); i++)
			players.add(playerNames.get(i));
		for (String basicPlayer : basicPlayers)
			players.add(basicPlayer);
	
		// Writes four counters per pair with i < j, row by row. With no custom players, the six
		// built-in entries give 15 pairs, so 60 tokens.
		for (int i=0; i<players.size(); i++)
		{
			for (int j=i+1; j<players.size(); j++)
			{
				ScoreboardEntry entry = scores.get(i).get(j);
				value += "," + entry.wins1 + "," + entry.rwins1 + "," + entry.wins2 + "," + entry.rwins2;
			}
		}

		value += "," + (gameInProgress ? "1" : "0") + "," + (cameraFixability ? "1" : "0");
	
		if ("".equals(remoteIp))
			remoteIp = "0.0.0.0";
		value += "," + remoteIp + "," + (isPlayingNetwok ? "1" : "0") + "," + (isNetwokHost ? "1" : "0") + "," + (veryFirstTime ? "1" : "0");
		value += "," + hideScoreboard + "," + (hideArrow ? "1" : "0") + "," + (lockOrientation ? "1" : "0");
		value += "," + orientationValue + "," + (muted ? "1" : "0") + "," + startingPort + "," + gameId;
		value += "," + score1 + "," + score2 + "," + (tableTop ? "1" : "0") + "," + frontPlayer;
		value += "," + (useBluetooth ? "1" : "0") + "," + networkToken + "," + guidingWidth;
		
		this.dbAdapter.addValue(DB_CONFIG_KEY, value);
	}
	
	/**
	 * Rebuilds state from the stored string, and falls back to startupDefaultConfigs if the read
	 * throws or nothing is stored. Custom players are appended to the existing lists.
	 */
	void loadConfigs()
	{
		String value = "";
		try {value = dbAdapter.getValue(DB_CONFIG_KEY);}
		catch (Exception exp) {}
		
		if (value == null || "".equals(value))
		{
			startupDefaultConfigs();
			return;
		}

		String[] parts = value.split(",");
		int index = 0;
		
		// Names cannot contain commas, since addPlayer and updatePlayer replace them; otherwise every
		// later index would shift.
		int playerCount = Integer.parseInt(parts[index++]);
		for (int i=0; i<playerCount; i++)
		{
			playerNames.add(parts[index++]);
			playerTypes.add(Integer.parseInt(parts[index++]));
		}
	
		gamePlayerCount = Integer.parseInt(parts[index++]);
		player[0] = Integer.parseInt(parts[index++]);
		player[1] = Integer.parseInt(parts[index++]);
		
		List<String> players = new ArrayList<String>();
		for (int i=0; i<playerNames.size(); i++)
			players.add(playerNames.get(i));
		for (String basicPlayer : basicPlayers)
			players.add(basicPlayer);
	
		// Score tokens are taken in the same i < j order saveConfigs used, so the player count
		// read above decides how many are consumed.
		for (int i=0; i<players.size(); i++)
		{
			SparseArray<ScoreboardEntry> dict = new SparseArray<ScoreboardEntry>();
			for (int j=i+1; j<players.size(); j++)
			{	
				dict.append(j,  new ScoreboardEntry(i, j, Integer.parseInt(parts[index++]), Integer.parseInt(parts[index++]), 
						Integer.parseInt(parts[index++]), Integer.parseInt(parts[index++])));
			}
			scores.append(i, dict);
		}

		gameInProgress = "1".equals(parts[index++]);
		cameraFixability = "1".equals(parts[index++]);
		
		remoteIp = parts[index++];
		isPlayingNetwok = "1".equals(parts[index++]);
		isNetwokHost = "1".equals(parts[index++]);
		veryFirstTime = "1".equals(parts[index++]);
		
		hideScoreboard = Integer.parseInt(parts[index++]);
		hideArrow = "1".equals(parts[index++]);
		lockOrientation = "1".equals(parts[index++]);
		orientationValue = Integer.parseInt(parts[index++]);
		
		// Tokens after orientationValue come in three optional groups, each read only if tokens
		// remain. A parse error inside a group is swallowed, and fields it did not reach keep
		// their current values.
		try
		{
			if (index < parts.length)
			{
				muted = "1".equals(parts[index++]);
				startingPort = Integer.parseInt(parts[index++]);
				gameId = Integer.parseInt(parts[index++]);
				score1 = Integer.parseInt(parts[index++]);
				score2 = Integer.parseInt(parts[index++]);
			}
		}
		catch (Exception exp) {}
		
		try
		{
			if (index < parts.length)
			{
				tableTop = "1".equals(parts[index++]);
				frontPlayer = Integer.parseInt(parts[index++]);
			}
		}
		catch (Exception exp) {}
		
		try
		{
			if (index < parts.length)
			{
				useBluetooth = "1".equals(parts[index++]);
				networkToken = parts[index++];
				guidingWidth = Integer.parseInt(parts[index++]);
			}
		}
		catch (Exception exp) {}
	}
	
	/**
	 * Resets to a state with no custom players: the slots become Human versus Machine: Beginner,
	 * and a zeroed score table covers only the six built-in entries.
	 */
	void startupDefaultConfigs()
	{
		playerNames.clear();
		playerTypes.clear();
		
		loadDefaultConfigs();
		
		for (int i=0; i<basicPlayers.length; i++)
		{
			SparseArray<ScoreboardEntry> dict = new SparseArray<ScoreboardEntry>();
			for (int j=i+1; j<basicPlayers.length; j++)
				dict.append(j,  new ScoreboardEntry(i, j, 0, 0, 0, 0));
			
			scores.append(i, dict);
		}
		
		remoteIp = "";
		isPlayingNetwok = false;
		isNetwokHost = false;
		veryFirstTime = true;
		cameraFixability = true;
		hideScoreboard = 0;
		hideArrow = false;
		lockOrientation = false;
		muted = false;
		orientationValue = 1;
		startingPort = 4446;
		gameId = -1;
		score1 = 0;
		score2 = 0;
		tableTop = false;
		frontPlayer = 0;
		useBluetooth = false;
		networkToken = "null";
		guidingWidth = 20;
	}
	
	void loadDefaultConfigs()
	{
		player[0] = -1;
		player[1] = -2;
	}
	
	/**
	 * pos is 0 or 1. For example, player[pos] = -3 gives basicPlayers[2], Machine: Intermediate.
	 */
	String getPlayerName(int pos)
	{
		if (player[pos] >= 0)
			return playerNames.get(player[pos]);
		
		return basicPlayers[-(player[pos] + 1)];
	}
	
	/**
	 * Custom players return their stored type, and a built-in entry returns its own offset, so -1
	 * (Human) gives 0.
	 */
	int getPlayerType(int pos)
	{
		if (player[pos] >= 0)
			return playerTypes.get(player[pos]);
		
		return -(player[pos] + 1);
	}
	
	/**
	 * Inserts the new player at combined index playerNames.size(), just before the built-in
	 * entries, so every built-in index and every score keyed by one moves up by one. Commas become
	 * hyphens to keep the stored string parseable. A name equal to an existing custom name after
	 * that change is rejected with false.
	 */
	boolean addPlayer(String name, int type)
	{
		name = name.replaceAll(",", "-");
		
		for (int i=0; i<playerNames.size(); i++)
			if (name.equals(playerNames.get(i)))
				return false;
		
		List<String> players = new ArrayList<String>();
		
		for (int i=0; i<playerNames.size(); i++)
			players.add(playerNames.get(i));
		for (String basicPlayer : basicPlayers)
			players.add(basicPlayer);
		
		int modifiedId = playerNames.size();
		
		// In rows before the insert point, columns at or past it move up one from the top down,
		// and then the new column is added with zeroed counts.
		for (int i=0; i<modifiedId; i++)
		{
			SparseArray<ScoreboardEntry> dict = scores.get(i);
			
			for (int j=players.size()-1; j>i; j--)
			{
				if (j>=modifiedId)
				{
					ScoreboardEntry entry = dict.get(j);
					entry.team2 = j+1;
					dict.put(j+1, entry);
				}
			}
			
			dict.append(modifiedId, new ScoreboardEntry(i, modifiedId, 0, 0, 0, 0));
		}
		
		// Rows at or after the new index are re-keyed one higher with their team numbers updated,
		// from the last row down so no row is overwritten before it is moved.
		for (int i=players.size()-1; i>=modifiedId; i--)
		{
			SparseArray<ScoreboardEntry> dict = scores.get(i);
			
			for (int j=players.size()-1; j>i; j--)
			{
				ScoreboardEntry entry = dict.get(j);
				entry.team1 = i+1;
				entry.team2 = j+1;
				dict.put(j+1, entry);
			}
			
			scores.put(i+1, dict);
		}
		
		// The new row pairs the player with every later index. With two custom players and six
		// built-in entries, modifiedId is 2 and columns 3 through 8 are created.
		SparseArray<ScoreboardEntry> dict = new SparseArray<ScoreboardEntry>();
		for (int i=modifiedId+1; i<players.size()+1; i++)
		{
			dict.append(i,  new ScoreboardEntry(modifiedId, i, 0, 0, 0, 0));
		}
		scores.put(modifiedId, dict);
		
		playerNames.add(name);
		playerTypes.add(type);
		
		return true;
	}
	
	/**
	 * Renames and retypes custom player pid in place. Its index does not change, so the score
	 * table needs no update. Returns false if another custom player already has the name.
	 */
	boolean updatePlayer(int pid, String name, int type)
	{
		name = name.replaceAll(",", "-");
		
		for (int i=0; i<playerNames.size(); i++)
			if (pid != i && name.equals(playerNames.get(i)))
				return false;
		
		playerNames.set(pid, name);
		playerTypes.set(pid, type);
		
		return true;
	}
	
	/**
	 * Reverse of addPlayer: removes combined index modifiedId, which must be a custom player, by
	 * moving every later column and row down one. All scores involving the removed player are
	 * discarded.
	 */
	void deletePlayer(int modifiedId)
	{
		List<String> players = new ArrayList<String>();
		for (int i=0; i<playerNames.size(); i++)
			players.add(playerNames.get(i));
		for (String basicPlayer : basicPlayers)
			players.add(basicPlayer);
		
		for (int i=0; i<modifiedId; i++)
		{
			SparseArray<ScoreboardEntry> dict = scores.get(i);
			
			for (int j=i+1; j<players.size()-1; j++)
			{
				if (j>=modifiedId)
				{
					ScoreboardEntry entry = dict.get(j+1);
					entry.team2 = j;
					dict.put(j, entry);
				}
			}
			
			// The highest column now duplicates the one moved below it, so it is dropped.
			dict.remove(players.size()-1);
		}
		
		for (int i=modifiedId; i<players.size()-1; i++)
		{
			SparseArray<ScoreboardEntry> dict = scores.get(i+1);
			
			for (int j=i+1; j<players.size()-1; j++)
			{
				ScoreboardEntry entry = dict.get(j+1);
				entry.team1 = i;
				entry.team2 = j;
				dict.put(j, entry);
			}
			
			scores.put(i, dict);
		}
		
		scores.remove(players.size()-1);

		playerNames.remove(modifiedId);
		playerTypes.remove(modifiedId);
	}
	
	/**
	 * Records one finished game between two ids in player[] form. Negative ids become combined
	 * indices; for example, with one custom player, -1 becomes 1 - 0 = 1.
	 */
	void addGame(int modifiedId1, int modifiedId2, boolean player1Won, int coloredBallStriker)
	{
		if (modifiedId1 < 0)
			modifiedId1 = playerNames.size() - (modifiedId1 + 1);
		if (modifiedId2 < 0)
			modifiedId2 = playerNames.size() - (modifiedId2 + 1);
		
		// The table only holds i < j, so the ids are swapped, and the win flag and a striker of 0
		// or 1 are flipped to match. For example, (1, 0, true, 0) becomes (0, 1, false, 1), which
		// increments wins2 and rwins2.
		if (modifiedId1 > modifiedId2)
		{
			int temp = modifiedId1;
			modifiedId1 = modifiedId2;
			modifiedId2 = temp;
			
			if (!player1Won)
				player1Won = true;
			else
				player1Won = false;
			
			if (coloredBallStriker == 0)
				coloredBallStriker = 1;
			else if (coloredBallStriker == 1)
				coloredBallStriker = 0;
		}
		
		ScoreboardEntry entry = scores.get(modifiedId1).get(modifiedId2);
		// rwins grows only when the winner is also the side named by coloredBallStriker; other
		// striker values count only the win.
		if (player1Won)
		{
			entry.wins1++;
			if (coloredBallStriker == 0)
				entry.rwins1++;
		}
 		else
 		{
			entry.wins2++;
			if (coloredBallStriker == 1)
				entry.rwins2++;
 		}
	}
	
	/**
	 * Returns the pairs with at least one win and fills team1Str and team2Str from the combined
	 * list. The returned entries are the stored objects themselves, so the names are set on the
	 * table too.
	 */
	List<ScoreboardEntry> getScores()
	{
		List<ScoreboardEntry> res = new ArrayList<ScoreboardEntry>();
		
		List<String> players = new ArrayList<String>();
		for (int i=0; i<playerNames.size(); i++)
			players.add(playerNames.get(i));
		for (String basicPlayer : basicPlayers)
			players.add(basicPlayer);
	
		for (int i=0; i<players.size(); i++)
		{
			for (int j=i+1; j<players.size(); j++)
			{
				ScoreboardEntry entry = scores.get(i).get(j);
				if (entry.wins1 != 0 || entry.wins2 != 0)
				{
					entry.team1Str = players.get(i);
					entry.team2Str = players.get(j);
					res.add(entry);
				}
			}
		}
		
		return res;
	}
}
