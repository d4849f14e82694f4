package com.sylato.serverapi.type;


/** The services of one device, as a purchase record names them. */
public class UbiaApiType_Services extends UbiaApiType_DeviceServices {
}
