package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ESIMProfileItem implements Serializable {
}
