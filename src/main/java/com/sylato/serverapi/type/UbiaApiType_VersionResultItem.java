/*
 * Version-check result: file name, size, type, md5 and the is_newer_verison flag; size and type
 * may be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_VersionResultItem implements Serializable {
    public String dsc;
    public Long file_size;
    public Long file_type;
    public String filename;
    public boolean is_newer_verison;
    public String md5;
    public String version;
}
