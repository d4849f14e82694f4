/*
 * Service ident with its products, each of which is a duration plus price details.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_ServiceV3 implements Serializable {
    public String ident;
    public List<UbiaApiType_ProductV3> products;
}
