/*
 * Exposes static entry points that Unity calls to sign in to Google Play Games, open the
 * achievement and leaderboard screens, and submit unlocks and scores. Each call that touches the
 * games API is posted to the activity's UI thread. A single GameHelper is created lazily by
 * getGameHelper and shared by all methods. Most methods first check mHelper or isSignedIn, so they
 * do nothing before sign-in. The host activity must forward onStart, onStop and onActivityResult
 * so the helper can track its connection and sign-in results.
 */
package com.lorsavan.unityplugin.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

/**
 * Static bridge between Unity and Google Play Game Services.
 */

public abstract class GameCenter {

	private static final String TAG = "GameCenter";

	// Request code for launching the achievements UI
	private static final int REQUEST_ACHIEVEMENTS = 9003;
	private static final int REQUEST_LEADERBOARD = 9004;
	private static GameHelper mHelper = null;
	
	/**
	 * Read once, when the class is initialized; later changes to UnityPlayer.currentActivity are
	 * not seen here.
	 */
	private static final Activity activity = UnityPlayer.currentActivity;

	public static void loginGameCenter() {
		// isSignedIn is also false when no helper exists yet, so the first call creates the helper
		// through signIn.
		if (isSignedIn() == false) {
			signIn();
		}
	}
	
	/**
	 * Begins the user-initiated sign in flow on the UI thread.
	 *
	 * This should only be called if isSignedIn() returns false.
	 */
	public static void signIn() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// This runs on the UI thread, so if getGameHelper builds the helper here, its
				// runOnUiThread setup runs at once, before sign-in begins.
				getGameHelper().beginUserInitiatedSignIn();
			}
		});
	}

	/**
	 * Signs the user out on the UI thread, if a GameHelper has been created.
	 */
	public static void signOut() {
		if (mHelper != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					getGameHelper().signOut();
				}
			});
		}
	}

	/**
	 * Returns whether or not the user is signed in.
	 *
	 * @return true if a GameHelper exists and reports the user as signed in.
	 */
	public static boolean isSignedIn() {
		// mHelper is checked first so that a status query never creates the helper as a side
		// effect.
		return mHelper != null && getGameHelper().isSignedIn();
	}

	public static boolean showAchievements() {
		if (!isSignedIn()) {
			return false;
		} else {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.startActivityForResult(
							Games.Achievements
									.getAchievementsIntent(getGameHelper().getApiClient()),
							REQUEST_ACHIEVEMENTS);
				}
			});
		}
		// True means the screen was queued on the UI thread, not that it was shown.
		return true;
	}

	public static void postAchievement(final String idName, final int percentComplete) {
		// Progress below 100 is ignored; the achievement is only unlocked once it is complete.
		if (isSignedIn() == false || percentComplete < 100) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// idName names a string resource whose value is the Play Games achievement id; a
				// missing resource (id 0) skips the unlock.
				int rId = getResourceId(idName);
				if (rId > 0) {
					String googleId = activity.getResources().getString(rId);
					Games.Achievements.unlock(getGameHelper().getApiClient(), googleId);
				}
			}
		});
	}

	public static void clearAllAchievements() {
		Log.v(TAG, "clearAllAchievements is not available on this platform");
	}

	public static boolean showScores() {
		if (!isSignedIn()) {
			return false;
		} else {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.startActivityForResult(
							Games.Leaderboards
									.getAllLeaderboardsIntent(getGameHelper().getApiClient()),
							REQUEST_LEADERBOARD);
				}
			});
		}
		return true;
	}

	public static void postScore(final String idName, final int score) {
		if (isSignedIn() == false) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Unlike postAchievement, idName is passed straight through as the leaderboard id,
				// with no resource lookup.
				Games.Leaderboards.submitScore(
						getGameHelper().getApiClient(), idName, score);
			}
		});
	}

	public static void clearAllScores() {
		Log.v(TAG, "clearAllScores is not available on this platform");
	}

	public static void showLeaderboards(final String idName) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The sign-in check runs on the UI thread, and failure is shown to the user as a
				// toast, since there is no return value.
				if (isSignedIn() == false) {
					Toast.makeText(activity, "Game Services is not available!",
							Toast.LENGTH_SHORT).show();
				} else {
					activity.startActivityForResult(Games.Leaderboards
							.getLeaderboardIntent(getGameHelper().getApiClient(), idName),
							REQUEST_LEADERBOARD);
				}
			}
		});
	}

	//ApplicationLifecycle delegate methods

	public static void onStart() {
		 // There is no null check, so this creates the helper if none exists yet.
		 getGameHelper().onStart(activity);
	}
	
	public static void onStop() {
		if (mHelper !=null) {
			 getGameHelper().onStop();
		}	 
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper !=null) {
			getGameHelper().onActivityResult(requestCode, resultCode, data);
		}
	}

	private static int getResourceId(String idName) {
		int rId = activity.getResources().getIdentifier(idName, "string", activity.getPackageName());
		if (rId == 0) {
			Log.v(TAG, "Unable to find resource ID for string " + idName);
		}
		return rId;
	}
	
	private static GameHelper getGameHelper() {
        // When called off the UI thread, the helper is returned before its posted setup has run.
        if (mHelper == null) {
            // 1 = requested client flags (games client)
            mHelper = new GameHelper(activity, 1);
            mHelper.enableDebugLog(false);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHelper.setup(new GameHelper.GameHelperListener() {
						@Override
						public void onSignInFailed() {
							Log.v(TAG, "onSignInFailed");
						}
						@Override
						public void onSignInSucceeded() {
							Log.v(TAG, "onSignInSucceeded");
						}
					});
				}
			});
        }
        return mHelper;
    }
}
