/*
 * Request body identifying a device by id, shape id and sn, plus a list of model_nums.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceAddHelpDocRequest implements Serializable {
    public String device_id;
    public String device_shape_id;
    public String device_sn;
    public List<String> model_nums;
}
