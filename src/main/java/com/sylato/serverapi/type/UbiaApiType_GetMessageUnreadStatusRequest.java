/*
 * Empty request body; it declares no fields at all.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetMessageUnreadStatusRequest implements Serializable {
}
