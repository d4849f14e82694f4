/*
 * Holds one string, content, and no other state.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_EventBirdTag implements Serializable {
    public String content;
}
