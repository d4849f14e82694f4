/*
 * Request body of two strings, model_num and uid.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceDiagnoseHelpDocRequest implements Serializable {
    public String model_num;
    public String uid;
}
