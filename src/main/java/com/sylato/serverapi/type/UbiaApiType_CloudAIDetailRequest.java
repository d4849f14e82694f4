/*
 * Request naming a category and a list of names whose details are asked for.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CloudAIDetailRequest implements Serializable {
    public String category;
    public List<String> names;
}
