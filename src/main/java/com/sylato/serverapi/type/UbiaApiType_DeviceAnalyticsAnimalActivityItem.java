/*
 * Chart data for animal activity: a list of category labels and a list of series, each with a
 * name, a graph_category and a list of boxed Double values.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceAnalyticsAnimalActivityItem implements Serializable {
    public List<String> categories;
    public List<SeriesItem> series;

    public static class SeriesItem implements Serializable {
        public List<Double> data;
        public String graph_category;
        public String name;
    }
}
