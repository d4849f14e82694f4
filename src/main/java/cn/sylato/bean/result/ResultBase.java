package cn.sylato.bean.result;

/**
 * The server's reply envelope: {"code": 0, "msg": "...", "data": {...}}; code 0 is success.
 */
public class ResultBase<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResultBase{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
