/*
 * Reads and writes wants through the data manager of the context given at construction; nothing is
 * cached here.
 */
package com.quanotra.mitube.data;

import android.content.Context;

import com.quanotra.mitube.interfaces.Public;
import com.quanotra.mitube.objects.FollowState;
import com.quanotra.mitube.objects.Want;

/**
 * The wants kept in the data manager's store.
 */
public class AppDataWant {
	private Context _context;

	public AppDataWant(Context con) {
		_context = con;
	}

	public Want data(String id) {
		return Public.getDataMgr(_context).loadWant(id);
	}

	// Flips the stored want's follow state and count, saves it and gives the new state
	public FollowState updateStatusFollow(String id) {
		Want want = data(id);
		// An unknown id gives INVALID and nothing is saved.
		if (want == null) return FollowState.INVALID;
		want._statusToMe._following = !want._statusToMe._following;
		// Example: not following with a count of 5 becomes following with 6; the reverse subtracts
		// 1.
		want._followCount += want._statusToMe._following ? 1 : -1;
		Public.getDataMgr(_context).saveWant(want);
		return want._statusToMe._following ? FollowState.FOLLOWED : FollowState.NOT_FOLLOW;
	}
}
