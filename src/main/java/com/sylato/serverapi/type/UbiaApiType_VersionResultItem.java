package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_VersionResultItem implements Serializable {
    public String dsc;
    public Long file_size;
    public String file_type;
    public String filename;
    public String is_newer_verison;
    public String md5;
    public String version;
}
