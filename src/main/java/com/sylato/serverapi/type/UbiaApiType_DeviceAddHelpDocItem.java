/*
 * Help document for a device shape, with a demo video URL, one image URL and a list of further
 * image URL items.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceAddHelpDocItem implements Serializable {
    public String demo_video_url;
    public String device_shape_id;
    public String img_url;
    public List<UbiaApiType_ImgUrlItem> img_urls;
}
