package sorting;

import java.util.function.ToLongFunction;

import cn.sylato.bean.EventResult;

/** The start time (seconds) of a card recording, to sort recordings by when they began. */
public class StartTimeExtractor implements ToLongFunction<EventResult> {
    @Override
    public long applyAsLong(EventResult event) {
        return event.getStTime();
    }
}
