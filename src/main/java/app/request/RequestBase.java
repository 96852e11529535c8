/*
 * Runs one blocking HTTP exchange for an endpoint defined by a subclass and reports the outcome
 * through onSuccess or onFailed. connect opens the base URL plus api(). For anything other than
 * GET it sends a form body from encodeBody, which adds device and media fields to the post map,
 * signs the sorted fields with a secret and URL-encodes everything. A ResponseBase reads the
 * reply, and its parse hook runs convert and lets a non-200 body code replace the HTTP status.
 */
package app.request;

import android.text.TextUtils;

import app.data.BaseData;
import app.data.ParamSorter;
import app.sdk.report.network.core.response.ResponseBase;

import com.tz.sdk.core.utils.DeviceUtil;
import com.tz.sdk.core.utils.LogUtil;
import com.tz.sdk.core.utils.StringUtil;
import com.tz.sdk.report.device.Device;
import com.tz.sdk.report.media.Media;
import com.tz.sdk.report.network.response.data.JsonBase;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestBase<P extends BaseData,M> {

    /**
     * Filled lazily from getPost() on the first encodeBody call and kept afterwards, so later
     * calls reuse and extend the same map.
     */
    public P mPost;

    /**
     * In milliseconds; applied separately as the connect timeout and the read timeout.
     */
    public int timeout(){return 10000;}
    public abstract String api();
    public abstract String method();
    public abstract P getPost();
    public abstract JsonBase<M> convert(JSONObject json) throws JSONException;
    public abstract void onSuccess(M m);
    public abstract void onFailed(int code,String msg);

    public void connect(String url){
        HttpURLConnection connection=null;
        try{
            // api() is appended to url with no separator, so one of them must supply any slash.
            connection=(HttpURLConnection)new URL(url+api()).openConnection();
            connection.setConnectTimeout(timeout());
            connection.setReadTimeout(timeout());
            // Exact, case-sensitive match: any other value, including "get", is sent as POST; a
            // null method() throws NullPointerException, which the catch turns into onFailed(-2,
            // ...).
            if(method().equals("GET")){
                connection.setRequestMethod("GET");
                LogUtil.debug("TZSDK_RequestBase_connect",toString(),true);
            }else{
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // The body is built before the headers so Content-Length can carry its exact byte
                // count.
                byte[]body=encodeBody();
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                LogUtil.debug("TZSDK_RequestBase_connect",toString(),true);
                OutputStream outputStream=connection.getOutputStream();
                outputStream.write(body);
                outputStream.flush();
                outputStream.close();
            }

            // Constructing the response performs the read: the constructor fetches the status and,
            // for 2xx, the body, then calls parse below.
            ResponseBase<JsonBase<M>> stringResponse=new ResponseBase<JsonBase<M>>(connection){
                @Override
                public JsonBase<M> parse(JSONObject json) throws JSONException {
                    JsonBase<M> jsonBase=convert(json);
                    int code=jsonBase.getCode();
                    // A body code other than 200 replaces the HTTP status, so HTTP 200 with body
                    // code 401 ends in onFailed(401, body message).
                    if(code!=200){
                        mCode=code;
                        mMessage=jsonBase.getMsg();
                    }
                    return jsonBase;
                }
            };
            LogUtil.debug("TZSDK_RequestBase_connect",stringResponse.toString(),true);
            // Without a parse override mCode is the HTTP status, or -1 after a read or JSON error;
            // HTTP 500 skips parsing and gives onFailed(500, status message), and HTTP 204 with
            // body code 200 also fails.
            if(stringResponse.mCode==200){
                JsonBase<M> jsonBase=stringResponse.mResponse;
                onSuccess(jsonBase.getData());
            }else{
                onFailed(stringResponse.mCode,stringResponse.mMessage);
            }
        }catch (NullPointerException|IOException e){
            e.printStackTrace();
            LogUtil.error("TZSDK_RequestBase_connect",e.getLocalizedMessage(),false);
            if(connection!=null){connection.disconnect();}
            onFailed(-2,"系统错误");
        }finally {
            if(connection!=null){connection.disconnect();}
        }
    }

    /**
     * Returns the UTF-8 form body, which is empty only when mPost is null and getPost() also
     * returns null.
     */
    public byte[]encodeBody() throws UnsupportedEncodingException {
        StringBuilder body=new StringBuilder();
        if(mPost==null){mPost=getPost();}
        if(mPost!=null){
            // The fixed fields below overwrite any same-named entries the subclass put in the map.
            if(mPost.data==null){mPost.data=new HashMap<>();}
            mPost.data.put("4d8c48441b20c91553af4d2da9ee60bf", Device.get(mPost.context).getSdk());
            mPost.data.put("59263b28d4618d0735cebcadc0b8e6f1", Media.get().getTzKey());
            mPost.data.put("71c3e67cbd2e5152023047a9ac5a72d6",Media.get().getAppBundle()!=null?Media.get().getAppBundle():Media.get().getPackageName());
            mPost.data.put("e73ee67228be2d0fac075a35f08fd6a5",DeviceUtil.getDeviceId(mPost.context));
            mPost.data.put("e993fcfa0e425de7255f538a322701e3",Media.get().getPackageName());
            mPost.data.put("d9eb7335b0027c67711b3b8620e8adcb",Device.get(mPost.context).getUuid()!=null?Device.get(mPost.context).getUuid():"");
            mPost.data.put("a3459112993e318cbe0c8682ddfde7e0",String.format("%sgdt%sgdt%s",Device.get(mPost.context).getModel(),Device.get(mPost.context).getSystem(),Device.get(mPost.context).getBrand()));
            // Width and height joined by X, e.g. 1080 and 1920 give "1080X1920".
            mPost.data.put("a30fea1ac8fcd77c5f2502a19d39160d",String.format("%dX%d",Device.get(mPost.context).getScreenWidth(),Device.get(mPost.context).getScreenHeight()));
            // Re-read on every call, so a retried request is signed afresh.
            mPost.data.put("632b0e14a5a6c00397bde487eb7e461c",String.valueOf(System.currentTimeMillis()));
            // Runs after the fixed fields are added and before signing, so a subclass override can
            // still change what gets signed.
            mPost.reset();
            // sign the sorted parameters together with the app secret
            ArrayList<Map.Entry<String, String>>entries=new ArrayList<>(mPost.data.entrySet());
            // The signed string follows ParamSorter's order, while the body below keeps the map's
            // own iteration order.
            Collections.sort(entries,new ParamSorter(mPost));
            StringBuilder param=new StringBuilder();
            for (Map.Entry<String,String>item:entries){
                // Values go in raw, without encoding; a null value appears as the text "null" here
                // but as an empty string in the body.
                param.append(item.getKey()).append("=").append(item.getValue()).append("&");
            }
            // The loop's trailing & stays, so the string ends like k1=v1&k2=v2&secret={...}.
            param.append("secret={").append(Media.get().getTzSecret()).append("}");
            // Added after hashing, so the signature is not part of the string it signs.
            mPost.data.put("6c1e802b6ea7aa7cbfe1d623c978cd38",StringUtil.toMD5(param.toString()));
            for (Map.Entry<String, String> property:mPost.data.entrySet()) {
                body.append(URLEncoder.encode(property.getKey(), StandardCharsets.UTF_8.name()));
                body.append("=");
                body.append(URLEncoder.encode(property.getValue()==null?"":property.getValue(), StandardCharsets.UTF_8.name()));
                body.append("&");
            }
        }
        // Drops the last &, e.g. "a=1&b=2&" becomes "a=1&b=2"; an empty builder yields zero bytes.
        return (body.length()>0?body.substring(0,body.length()-1):body.toString()).getBytes(StandardCharsets.UTF_8.name());
    }

    @Override
    public String toString() {
        // Anonymous subclasses have an empty simple name, hence the fallback label.
        StringBuilder builder=new StringBuilder(TextUtils.isEmpty(this.getClass().getSimpleName())?"RequestBase":this.getClass().getSimpleName())
                .append("{")
                .append("api='").append(api()).append('\'')
                .append(", method='").append(method()).append('\'')
                .append(", timeout=").append(timeout()).append("ms")
                .append(", params=").append(mPost);
        builder.append('}');
        return builder.toString();
    }
}
