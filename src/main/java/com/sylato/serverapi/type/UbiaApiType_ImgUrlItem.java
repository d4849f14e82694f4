/*
 * A name string paired with a url string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ImgUrlItem implements Serializable {
    public String name;
    public String url;
}
