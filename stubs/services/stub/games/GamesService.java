package stub.games;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a games service (sign-in and leaderboards; sign-in services are not rebuilt here),
 * with only what HiveActivity calls. Sign-in succeeds only for the player that setDevicePlayer has
 * put on the device, which only a test calls. Leaderboards are kept in memory for the process.
 */
public class GamesService
{
	public static final String ACTION_SHOW_LEADERBOARD = "stub.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD = "stub.games.leaderboard";

	public static class Score
	{
		public final String player;
		public final long value;

		Score(String player, long value)
		{
			this.player = player;
			this.value = value;
		}
	}

	private static String devicePlayer = null;
	private static final Map<String, List<Score>> leaderboards = new HashMap<String, List<Score>>();

	private String mPlayer = null;

	/**
	 * The player signed in on the device, or null for none.
	 */
	public static void setDevicePlayer(String name)
	{
		devicePlayer = name;
	}

	public boolean signIn()
	{
		mPlayer = devicePlayer;
		return mPlayer != null;
	}

	public void signOut()
	{
		mPlayer = null;
	}

	public boolean isSignedIn()
	{
		return mPlayer != null;
	}

	public String getPlayerName()
	{
		return mPlayer;
	}

	public void submitScore(String leaderboardId, long score)
	{
		synchronized (leaderboards)
		{
			leaderboards.computeIfAbsent(leaderboardId, id -> new ArrayList<Score>()).add(new Score(mPlayer, score));
		}
	}

	/**
	 * The signed-in player's best score, or null when it has none.
	 */
	public Long loadPlayerScore(String leaderboardId)
	{
		for (Score score : loadTopScores(leaderboardId, Integer.MAX_VALUE))
		{
			if (score.player.equals(mPlayer))
				return score.value;
		}
		return null;
	}

	/**
	 * At most maxResults scores, best first.
	 */
	public List<Score> loadTopScores(String leaderboardId, int maxResults)
	{
		List<Score> scores;
		synchronized (leaderboards)
		{
			scores = new ArrayList<Score>(leaderboards.getOrDefault(leaderboardId, new ArrayList<Score>()));
		}
		scores.sort((a, b) -> Long.compare(b.value, a.value));
		return scores.subList(0, Math.min(maxResults, scores.size()));
	}

	public Intent getLeaderboardIntent(String leaderboardId)
	{
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD, leaderboardId);
	}
}
