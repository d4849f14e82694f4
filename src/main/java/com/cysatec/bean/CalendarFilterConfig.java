package com.cysatec.bean;

/**
 * Whether the calendar dialog shows the "filtered events only" option, and its starting state.
 */
public class CalendarFilterConfig {
    private final boolean needToShowFilterOption;
    private final boolean initIsFilter;

    public CalendarFilterConfig() {
        this(false, false);
    }

    public CalendarFilterConfig(boolean needToShowFilterOption, boolean initIsFilter) {
        this.needToShowFilterOption = needToShowFilterOption;
        this.initIsFilter = initIsFilter;
    }

    public boolean isNeedToShowFilterOption() {
        return needToShowFilterOption;
    }

    public boolean getInitIsFilter() {
        return initIsFilter;
    }
}
