package cn.sylato.bean.result;

/**
 * A file uploaded into a support chat: its id and address.
 */
public class ResultGuestImFile {
    private String file_id;
    private String file_url;

    public String getFile_id() {
        return file_id;
    }

    public String getFile_url() {
        return file_url;
    }

    @Override
    public String toString() {
        return "ResultGuestImFile{file_id='" + file_id + "', file_url='" + file_url + "'}";
    }
}
