package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceAddHelpDocItem implements Serializable {
}
