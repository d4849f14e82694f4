/*
 * Pairs one card recording event with an int action code, both fixed at construction; subscribers
 * read the action to decide what to do with the event.
 */
package cn.sylato.mv.data.busevent;

import cn.sylato.bean.EventResult;

/**
 * A card recording event and what to do with it (action).
 */
public class TFFileEvent {
    private EventResult eventResult;
    private int action;

    public TFFileEvent(EventResult eventResult, int action) {
        this.eventResult = eventResult;
        this.action = action;
    }

    public EventResult getEventResult() {
        return eventResult;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "TFFileEvent{" + "eventResult=" + eventResult + ", action=" + action + "}";
    }
}
