package cn.sylato.activity.feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * The rating of one service reply (forMessageId): the like and dislike reasons offered, the type
 * chosen and when, the reason chosen and when, whether it can still change and whether a rating
 * is being sent.
 */
public class AiRateState {
    public String forMessageId;
    public List<Reason> likeReasons = new ArrayList<>();
    public List<Reason> dislikeReasons = new ArrayList<>();
    public String feedbackType;
    public long feedbackTypeTime;
    public String reasonId;
    public String reasonText;
    public long reasonTime;
    public boolean locked;
    public boolean submitting;

    public static class Reason {
        public String reasonId;
        public String reasonText;

        public Reason(String reasonId, String reasonText) {
            this.reasonId = reasonId;
            this.reasonText = reasonText;
        }
    }

    /** The like or dislike reason with this id, or null. */
    public Reason findReason(String reasonId) {
        if (reasonId == null) {
            return null;
        }
        for (Reason reason : likeReasons) {
            if (reasonId.equals(reason.reasonId)) return reason;
        }
        for (Reason reason : dislikeReasons) {
            if (reasonId.equals(reason.reasonId)) return reason;
        }
        return null;
    }

    public AiRateState copy() {
        AiRateState copy = new AiRateState();
        copy.forMessageId = forMessageId;
        copy.likeReasons = new ArrayList<>(likeReasons);
        copy.dislikeReasons = new ArrayList<>(dislikeReasons);
        copy.feedbackType = feedbackType;
        copy.feedbackTypeTime = feedbackTypeTime;
        copy.reasonId = reasonId;
        copy.reasonText = reasonText;
        copy.reasonTime = reasonTime;
        copy.locked = locked;
        copy.submitting = submitting;
        return copy;
    }
}
