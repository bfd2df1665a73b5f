package ro.dortator

import ro.dortator.data.ReactionType

/**
 * State for the reaction (like/dislike) bar on Radio 80's.
 * @param likeCount Total like count.
 * @param dislikeCount Total dislike count.
 * @param myReaction Current user's reaction for this device, or null if none.
 * @param isSendingReaction True while a reaction is being sent.
 */
data class ReactionState(
    val likeCount: Int = 0,
    val dislikeCount: Int = 0,
    val myReaction: ReactionType? = null,
    val isSendingReaction: Boolean = false,
)
