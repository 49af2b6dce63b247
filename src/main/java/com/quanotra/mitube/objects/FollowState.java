package com.quanotra.mitube.objects;

/**
 * Follow relation kept as one of three states, INVALID among them.
 */
public enum FollowState {
	INVALID,
	FOLLOWED,
	NOT_FOLLOW;
}
