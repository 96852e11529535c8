// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): a backend reply,
// its code, message and data, as a request's convert() builds it.
package com.tz.sdk.report.network.response.data;

public class JsonBase<M> {

    private int code;
    private String msg;
    private M data;

    public JsonBase() {}

    public JsonBase(int code, String msg, M data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }

    public M getData() { return data; }

    public void setData(M data) { this.data = data; }

    @Override
    public String toString() { return "JsonBase{code=" + code + ", msg='" + msg + "', data=" + data + '}'; }
}
