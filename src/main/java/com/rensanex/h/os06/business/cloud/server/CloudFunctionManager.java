/*
 * Sends the device's cloud-server requests (unlock, app account list, login and connection state)
 * as asynchronous OkHttp POSTs of a JSON body to the current server's login URL. Each body carries
 * an action name, type "ask" and a sessionId. Login sends an empty sessionId and stores the
 * userId, sessionId and licence it receives in the LoginResultBean singleton, and the other
 * requests read the sessionId from there. The three methods that take an IResultCallback report
 * through it on OkHttp's background thread. They turn each failure into a fixed result (code
 * "-5001", an empty account list, or null) instead of throwing.
 */
package com.rensanex.h.os06.business.cloud.server;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.RSAUtil;
import com.rensanex.h.os06.business.cloud.server.bean.AppAccountBean;
import com.rensanex.h.os06.business.cloud.server.bean.AppAccountsResultBean;
import com.rensanex.h.os06.business.cloud.server.bean.ConnectStateBean;
import com.rensanex.h.os06.business.cloud.server.bean.LoginResultBean;
import com.rensanex.h.os06.business.cloud.server.bean.UnlockResultBean;
import com.rensanex.h.os06.configuration.ConfigManage;

import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CloudFunctionManager {

    private static String TAG = CloudFunctionManager.class.getSimpleName();

    /**
     * Built by the constructor from strCreditCardPublicKey; login encrypts the account and
     * password with it.
     */
    PublicKey publicKey;
    /**
     * Base64 text of an RSA public key; RSAUtil converts it into publicKey when an instance is
     * created.
     */
    public static String strCreditCardPublicKey = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAvyQzx++J29ZIoU1aCXSQ2DnfYZiximExgh8O6fhbq0dPlq04hscznRVtOPxbInzpPW13J1WJt2bXhuXuU7ofSCMT0wEKScinnXKwOCjvlFVVV6WBOWeocpS7SSK7oOS+peIn6TBydggXC8JveJRxZSnGq1SwiQxjWsO0aQG37UswB1UUrqgnkKcYhzvKgYXrqxsjxANOmWqF8/ms4ntUO3VTVO38AAt8+otehdzjcZYALXqTHfEBSbTIeXFTgIIEnURx2hx7ejq1Vq2QBrwp65xLTLubvnZLJCx0t/xURCBjzTM4tgzS/kF6nu8MudBd6fjptz8P6Bem8fks3KDFnujW5l0q1ZrxuyxA3u0F5Vf2dyeIYBPSBbtyJfV908xJDqtfpgdN3U8x+c0+nwRM8XnUZhatqnpLG70CEjYAdmC6LoY3hX2EquYE/1/QsV/FJS2FxQ+37WXWJ5zDb++xtXUWXkwzp4CW47LgA+NFMRT+BAhRd4f5MHtHuXaKHvQ1WExEArUJj37lH2XiLhny7eLSvqOUPE8QM3bmcH30SrQxNEDSGGBOzf7BaGO0tEbTGBal5Vwl5jYQYVWcb39wmFdPn4jfkCXyNHmNPrrajS4EmtNBe/JKSQK0D0lZc4i9JuVapZMs76dRqvZgZTga0KHQ3QFrr+IOpmAxrIzE6D0CAwEAAQ==";

    /**
     * Parses the key once per instance so that every login call can reuse the same PublicKey.
     */
    public CloudFunctionManager(){
        publicKey = RSAUtil.keyStrToPublicKey(CloudFunctionManager.strCreditCardPublicKey);
    }

    /**
     * Receives a request's result, usually on OkHttp's callback thread, or directly on the
     * caller's thread when building the request throws.
     */
    public interface IResultCallback<T> {
        void callbackResult(T t);
    }

    /**
     * Content type of every request body: JSON in UTF-8.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");


    /**
     * Asks the server to unlock with the given type and key, using the sessionId stored by the
     * last successful login; unlockType is sent as a string, e.g. 2 becomes "2". The callback gets
     * either the server's parsed reply or a bean with result code "-5001" on network failure, a
     * non-2xx status, a parse error or an error while building the request.
     */
    void randomKeyUnlock(int unlockType, String key, IResultCallback<UnlockResultBean> callback) {
        try {

            LogUtil.e("randomKeyUnlock", System.currentTimeMillis()+"---1");

            // A new client is created per call, so requests share no connection pool or
            // dispatcher.
            OkHttpClient client = new OkHttpClient();

            JSONObject json = new JSONObject();

            json.put("action", "unlock");
            json.put("type", "ask");
            // Read at send time from the singleton that login fills, so a later login changes the
            // id used by subsequent requests.
            json.put("sessionId", LoginResultBean.getInstance().getSessionId());
            json.put("unlockType", unlockType + "");
            json.put("key",key);

            LogUtil.i(TAG, "json:" + json.toString());

            RequestBody body = RequestBody.create(JSON, json.toString());
            Request request = new Request.Builder()
                    .url(ConfigManage.getInstance().getCurrentServerConfig().getLogInUrl())
                    .post(body)
                    .build();

            Call call = client.newCall(request);
            // enqueue returns at once; the response arrives later on OkHttp's dispatcher thread,
            // so callback code cannot assume it runs on the caller's thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    UnlockResultBean bean = new UnlockResultBean();
                    bean.setResultCode("-5001");
                    callback.callbackResult(bean);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                    // Only a 2xx status is parsed; any other status is reported as "-5001", the
                    // same as a network failure.
                    if (response.isSuccessful()) {
                        String res = response.body().string();
                        LogUtil.i(TAG, "res:" + res);

                        // Gson maps the reply onto UnlockResultBean; malformed JSON throws into
                        // the catch below, which again reports "-5001".
                        UnlockResultBean bean = new Gson().fromJson(res, UnlockResultBean.class);

                        callback.callbackResult(bean);

                    } else {
                        UnlockResultBean bean = new UnlockResultBean();
                        bean.setResultCode("-5001");
                        callback.callbackResult(bean);
                    }
                    } catch (Exception e) {
                        UnlockResultBean bean = new UnlockResultBean();
                        bean.setResultCode("-5001");
                        callback.callbackResult(bean);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building the JSON or the request fails, for example on a malformed URL;
            // the callback then runs synchronously before this method returns.
            e.printStackTrace();
            LogUtil.i(TAG, "请求异常...");
            UnlockResultBean bean = new UnlockResultBean();
            bean.setResultCode("-5001");
            callback.callbackResult(bean);

        }
    }

    /**
     * Requests the app accounts bound to roomNumber. On network failure, a non-2xx status, a parse
     * error or a build error the callback gets AppAccountsResultBean(0, empty list), so callers
     * receive an empty result rather than null.
     */
    void getAppAccounts(String roomNumber, IResultCallback<AppAccountsResultBean> callback) {
        try {

            OkHttpClient client = new OkHttpClient();

            JSONObject json = new JSONObject();

            json.put("action", "appAccountList");
            json.put("type", "ask");
            json.put("sessionId", LoginResultBean.getInstance().getSessionId());
            json.put("roomNumber", roomNumber);

            LogUtil.i(TAG, "json:" + json.toString());

            RequestBody body = RequestBody.create(JSON, json.toString());
            Request request = new Request.Builder()
                    .url(ConfigManage.getInstance().getCurrentServerConfig().getLogInUrl())
                    .post(body)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.i(TAG, e.toString());
                    AppAccountsResultBean bean = new AppAccountsResultBean(0, new ArrayList());

                    callback.callbackResult(bean);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            String jsonBody = response.body().string();
                            LogUtil.i(TAG, "jsonBody:" + jsonBody);

                            // A TypeToken is needed because AppAccountsResultBean is generic; with
                            // the raw class Gson would fill the list with untyped maps instead of
                            // AppAccountBean objects.
                            AppAccountsResultBean bean = new Gson().fromJson(jsonBody,
                                    new TypeToken<AppAccountsResultBean<AppAccountBean>>() {
                                    }.getType());

                            callback.callbackResult(bean);

                        } else {
                            AppAccountsResultBean bean = new AppAccountsResultBean(0, new ArrayList());
                            callback.callbackResult(bean);
                        }
                    } catch (Exception e) {
                        AppAccountsResultBean bean = new AppAccountsResultBean(0, new ArrayList());

                        callback.callbackResult(bean);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.callbackResult(new AppAccountsResultBean(0, new ArrayList()));
            LogUtil.i(TAG, "请求异常...");

        }
    }

    /**
     * Logs in with the device account and password. devType, cellCode and roomNumber are sent in
     * clear, and sessionId is empty because none exists yet. On success the returned userId,
     * sessionId and licence overwrite the LoginResultBean singleton, and the singleton (not the
     * parsed bean) is passed on; every failure passes null.
     */
    void login(String account, String pwd, final String devType, String cellCode, String roomNumber, IResultCallback<LoginResultBean> callback) {
        try {

            LogUtil.i(TAG, "account:" + account);

            OkHttpClient client = new OkHttpClient();

            JSONObject json = new JSONObject();


            json.put("action", "login");
            json.put("type", "ask");
            json.put("sessionId", "");
            // Each credential is Base64-encoded without line breaks and then RSA-encrypted with
            // publicKey, so the server has to decrypt first and then Base64-decode.
            json.put("account", RSAUtil.encryptDataByPublicKey(Base64.encode(account.getBytes(), Base64.NO_WRAP), publicKey));
            json.put("pwd", RSAUtil.encryptDataByPublicKey(Base64.encode(pwd.getBytes(), Base64.NO_WRAP), publicKey));
            json.put("cellCode", cellCode);
            json.put("devType", devType);
            json.put("roomNumber", roomNumber);

            LogUtil.i(TAG, "json:" + json.toString());

            RequestBody body = RequestBody.create(JSON, json.toString());
            // Fetched here for the log line; the builder below reads the same config again for the
            // actual URL.
            String logInUrl = ConfigManage.getInstance().getCurrentServerConfig().getLogInUrl();
            LogUtil.i(TAG, "当前登录url:" + logInUrl);
            Request request = new Request.Builder()
                    .url(ConfigManage.getInstance().getCurrentServerConfig().getLogInUrl())
                    .post(body)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    // Clearing the stored sessionId makes CloudServeBussiniss refuse unlock and
                    // account requests until a later login succeeds.
                    LoginResultBean.getInstance().setSessionId(null);
                    callback.callbackResult(null);
                    LogUtil.i(TAG, "请求异常...");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            String jsonBody = response.body().string();
                            LogUtil.i(TAG, "jsonBody:" + jsonBody);

                            // Missing fields in the reply become nulls that are copied into the
                            // singleton as they are; the receiver decides whether the login counts
                            // as successful.
                            LoginResultBean bean = new Gson().fromJson(jsonBody, LoginResultBean.class);

                            //保存用户id和sessionid
                            LoginResultBean.getInstance().setUserId(bean.getUserId());
                            LoginResultBean.getInstance().setSessionId(bean.getSessionId());
                            LoginResultBean.getInstance().setLicence(bean.getLicence());

                            callback.callbackResult(LoginResultBean.getInstance());

                        } else {
                            callback.callbackResult(null);
                            LogUtil.i(TAG, "请求异常...");
                        }
                    } catch (Exception e) {
                        callback.callbackResult(null);

                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.callbackResult(null);
            LogUtil.i(TAG, "请求异常...");

        }
    }

    /**
     * Reports a connection state (sent as a string, e.g. 1 becomes "1") without a callback;
     * network failures are ignored and a successful reply is only logged and parsed.
     */
    void connectState(final int state) {
        // Captured before the request so that the final log shows the round trip in milliseconds,
        // e.g. start 1000 and end 1350 logs "time:350".
        final long startTime = System.currentTimeMillis();
        try {

            OkHttpClient client = new OkHttpClient();

            JSONObject json = new JSONObject();


            json.put("action", "connectState");
            json.put("type", "ask");
            json.put("sessionId", LoginResultBean.getInstance().getSessionId());
            json.put("state", state + "");

            LogUtil.i(TAG, "json:" + json.toString());

            RequestBody body = RequestBody.create(JSON, json.toString());
            Request request = new Request.Builder()
                    .url(ConfigManage.getInstance().getCurrentServerConfig().getLogInUrl())
                    .post(body)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // On a non-2xx status the body is not read, but the elapsed time is still
                    // logged.
                    if (response.isSuccessful()) {
                        String jsonBody = response.body().string();
                        LogUtil.i(TAG, "jsonBody:" + jsonBody);

                        try {
                            ConnectStateBean bean = new Gson().fromJson(jsonBody, ConnectStateBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    LogUtil.i(TAG, "time:" + (System.currentTimeMillis() - startTime));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "请求异常...");

        }
    }

}
