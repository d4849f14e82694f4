package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_MigrateProduct implements Serializable {
}
