/*
 * One named cloud AI entry with an introduction text and a wiki_url string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CloudAIDetailItem implements Serializable {
    public String introduction;
    public String name;
    public String wiki_url;
}
