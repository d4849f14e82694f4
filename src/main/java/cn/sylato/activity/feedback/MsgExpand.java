package cn.sylato.activity.feedback;

/**
 * What the chat list keeps beside a message (its ext): whether its time is shown above it, and
 * the rating state of a service reply.
 */
public class MsgExpand {
    public boolean isShowTime;
    public AiRateState aiRateState;
}
