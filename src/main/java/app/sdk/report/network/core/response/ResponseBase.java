/*
 * Reads an HTTP reply inside its constructor. It records the status code and message, and for 2xx
 * statuses it reads the whole body, parses it as a JSON object and hands that to the subclass's
 * parse. Any read or parse failure sets code -1 with a fixed message.
 */
package app.sdk.report.network.core.response;

import com.tz.sdk.core.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseBase<T> {

    public HttpURLConnection mConnection;

    /**
     * Holds the HTTP status, a value set by parse, or -1 on failure.
     */
    public int mCode;
    public String mMessage;
    public T mResponse;

    public abstract T parse(JSONObject json) throws JSONException;

    public ResponseBase(HttpURLConnection connection) {
        mConnection=connection;
        try{
            mCode=mConnection.getResponseCode();
            mMessage=mConnection.getResponseMessage();
            // Only 2xx statuses read the body; for others mResponse stays null.
            if(!(mCode<200||mCode>299)){
                byte[] bytes=readBytes(new BufferedInputStream(mConnection.getInputStream()));
                // parse runs in the superclass constructor, before subclass field initialisers, so
                // it should rely only on its argument and outer state.
                mResponse=parse(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
            }
        }catch (IOException|JSONException|NullPointerException ex){
            ex.printStackTrace();
            LogUtil.error("TZSDK_ResponseBase_ResponseBase",ex.getLocalizedMessage(),false);
            // Overwrites any status or parse-set code so callers see one failure value.
            mCode=-1;
            mMessage="响应解析出错";
        }
    }

    /**
     * Copies the stream in 2048-byte chunks until read returns -1.
     */
    public final byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        byte[]buffer=new byte[2048];
        int len=0;
        while((len=inputStream.read(buffer,0,buffer.length))!=-1){
            byteArrayOutputStream.write(buffer,0,len);
        }
        byteArrayOutputStream.flush();
        byteArrayOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public String toString() {
        return new StringBuilder("ResponseBase{")
                .append("mConnection=").append(mConnection)
                .append(", mCode=").append(mCode)
                .append(", mMessage='").append(mMessage).append('\'')
                .append(", mResponse=").append(mResponse)
                .append('}')
                .toString();
    }
}
