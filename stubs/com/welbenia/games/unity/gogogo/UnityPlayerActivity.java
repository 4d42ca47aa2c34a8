package com.welbenia.games.unity.gogogo;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the player activity that Unity generates for the game: it creates Unity's player
 * view and shows it.
 */
public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike Unity's generated activity, this stub never pauses, resumes or quits the player.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}
}
