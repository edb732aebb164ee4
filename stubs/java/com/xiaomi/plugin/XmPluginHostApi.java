/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.XmPluginHostApi, the host's side
 * that a plug-in calls. One object (instance()) holds the host's state: its context, the loaded
 * plug-in, the signed-in account or WeChat guest, password, WeChat binding, preferences, dev
 * settings, chats, red points and the update check; and it records what the plug-in asked of the
 * host (opened urls, touch records, sign-in requests, started chats...), so a run or test can read
 * it. Answers go to callbacks posted on the main looper, as a network reply would. Shop requests
 * go to shop.ShopServer, for the signed-in account.
 */
package com.xiaomi.plugin;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.xiaomi.plugin.update.AppUpdateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shop.ShopServer;

public class XmPluginHostApi {
    private static final String ACTION_ON_LOGIN = "com.xiaomi.youpin.action.on_login";
    private static final String ACTION_ON_LOGOUT = "com.xiaomi.youpin.action.on_logout";

    /** The host's chat service tells the plug-in of a new message through this. */
    public interface IChat {
        void onChat(boolean isSelfMsg, String settingId, String uname, String textMsg, long msgTime,
                    boolean isVip, int messageCount, String uicon);
    }

    private static XmPluginHostApi instance = new XmPluginHostApi();

    public static XmPluginHostApi instance() {
        return instance;
    }

    /** For runs and tests: forgets all host state and records (a fresh host). */
    public static void reset() {
        instance = new XmPluginHostApi();
    }

    private Context appContext;
    private XmPluginPackage pluginPackage;

    private AccountInfo account;
    private WxTouristAccount wxTourist;
    private boolean sessionExpired;
    private boolean online = true;
    private String password;
    private String captcha;
    private String captchaToken;
    private int tokenCount;
    private int portraitCount;
    private boolean wxBound;

    private final Map<String, Object> preferences = new HashMap<>();
    private boolean devMode;
    private int pageModel;
    private boolean reactNativeDebug;
    private final String appVersionName = "1.0.0";
    private String scanCode;

    private final List<Map<String, Object>> chats = new ArrayList<>();
    private IChat chatCallback;
    private final RedpointManager redpointManager = new RedpointManager();
    private final AppUpdateManager appUpdateManager = new AppUpdateManager();

    private final List<String> openedUrls = new ArrayList<>();
    private final List<String> touchRecords = new ArrayList<>();
    private final List<String> loginRequests = new ArrayList<>();
    private final List<Map<String, String>> startedChats = new ArrayList<>();
    private final List<Integer> changePasswordRequests = new ArrayList<>();
    private final List<String> devToolUrls = new ArrayList<>();

    private XmPluginHostApi() {
    }

    // ---- Set up by the host (runs and tests) ----

    /** Loads the plug-in whose entry point is receiver; context is the host's. */
    public XmPluginPackage loadPlugin(Context context, IXmPluginMessageReceiver receiver) {
        appContext = context.getApplicationContext();
        pluginPackage = new XmPluginPackage(context.getPackageName(), receiver);
        return pluginPackage;
    }

    public XmPluginPackage getPluginPackage() {
        return pluginPackage;
    }

    /** Signs an account in and sends the host's sign-in broadcast. */
    public void signIn(AccountInfo accountInfo) {
        account = accountInfo;
        wxTourist = null;
        sessionExpired = false;
        broadcast(ACTION_ON_LOGIN);
    }

    /** Signs a WeChat guest in (no shop account) and sends the host's sign-in broadcast. */
    public void signInWxTourist(WxTouristAccount guest) {
        account = null;
        wxTourist = guest;
        sessionExpired = false;
        broadcast(ACTION_ON_LOGIN);
    }

    /** Signs out and sends the host's sign-out broadcast. */
    public void signOut() {
        account = null;
        wxTourist = null;
        sessionExpired = false;
        broadcast(ACTION_ON_LOGOUT);
    }

    /** While expired, reading the signed-in account fails with the account error -1001. */
    public void setSessionExpired(boolean expired) {
        sessionExpired = expired;
    }

    /** While offline, every host call that needs the network fails. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    /** The account's password; null when none is set. */
    public void setPassword(String password) {
        this.password = password;
    }

    /** When not null, changePassword demands this captcha (with the token of its last image). */
    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setWxBound(boolean bound) {
        wxBound = bound;
    }

    public void setDevMode(boolean devMode) {
        this.devMode = devMode;
    }

    /** The code that the next scans read; null when there is none in view. */
    public void setScanCode(String code) {
        scanCode = code;
    }

    /** Adds a chat at the top of the chat list. */
    public void addChat(String settingId, String uname, String textMsg, long msgTime, int messageCount, String uicon) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("settingid", settingId);
        chat.put("uname", uname);
        chat.put("textmsg", textMsg);
        chat.put("msgtime", msgTime);
        chat.put("messagecount", messageCount);
        chat.put("uicon", uicon);
        chats.add(0, chat);
    }

    /**
     * A chat message arrives: its chat (added when new) takes the message and moves to the top, and
     * the callback set by setChatCallback hears of it.
     */
    public void receiveChat(boolean isSelfMsg, String settingId, String uname, String textMsg, long msgTime,
                            boolean isVip, int messageCount, String uicon) {
        for (int i = 0; i < chats.size(); i++) {
            if (settingId.equals(chats.get(i).get("settingid"))) {
                chats.remove(i);
                break;
            }
        }
        addChat(settingId, uname, textMsg, msgTime, messageCount, uicon);
        if (chatCallback != null) {
            chatCallback.onChat(isSelfMsg, settingId, uname, textMsg, msgTime, isVip, messageCount, uicon);
        }
    }

    // ---- What the plug-in asked (runs and tests) ----

    public List<String> getOpenedUrls() {
        return openedUrls;
    }

    /** Each record as "page|ref|action|extra". */
    public List<String> getTouchRecords() {
        return touchRecords;
    }

    /** The class name of each context that asked for sign-in. */
    public List<String> getLoginRequests() {
        return loginRequests;
    }

    public List<Map<String, String>> getStartedChats() {
        return startedChats;
    }

    /** The request code of each openChangePasswordPage. */
    public List<Integer> getChangePasswordRequests() {
        return changePasswordRequests;
    }

    public List<String> getDevToolUrls() {
        return devToolUrls;
    }

    // ---- The SDK ----

    /** The host's application context. */
    public Context context() {
        return appContext != null ? appContext : ActivityThread.currentApplication();
    }

    /** Records the url and hands it to the loaded plug-in, as the host's router does. */
    public void openUrl(String url) {
        openedUrls.add(url);
        if (pluginPackage != null && url != null) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            pluginPackage.messageReceiver.handleMessage(context(), pluginPackage, 0, intent);
        }
    }

    public void startActivity(Context context, XmPluginPackage xmPluginPackage, Class<?> clazz, Intent intent) {
        Intent start = intent != null ? intent : new Intent();
        start.setClass(context, clazz);
        if (!(context instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(start);
    }

    public void startActivityForResult(Activity activity, XmPluginPackage xmPluginPackage, Class<?> clazz, Intent intent, int requestCode) {
        Intent start = intent != null ? intent : new Intent();
        start.setClass(activity, clazz);
        activity.startActivityForResult(start, requestCode);
    }

    /** Sign-in is the host's own screen: the request is only recorded. */
    public void login(Context context) {
        loginRequests.add(context.getClass().getName());
    }

    public void logout(final Callback<Void> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!online) {
                    callback.onFailure(-1, "网络不可用");
                    return;
                }
                signOut();
                callback.onSuccess(null, false);
            }
        });
    }

    public boolean isAccountLogined() {
        return account != null || wxTourist != null;
    }

    public boolean isWxTouristLogin() {
        return wxTourist != null;
    }

    public void getAccountInfo(final Callback<AccountInfo> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (account != null && sessionExpired) {
                    callback.onFailure(-1001, "账号已失效");
                    return;
                }
                Error error = accountError();
                if (error != null) {
                    callback.onFailure(error.getCode(), error.getDetail());
                    return;
                }
                callback.onSuccess(account, false);
            }
        });
    }

    public void getWxTouristAccountInfo(final Callback<WxTouristAccount> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (wxTourist != null && sessionExpired) {
                    callback.onFailure(-1001, "账号已失效");
                } else if (!online) {
                    callback.onFailure(-1, "网络不可用");
                } else if (wxTourist == null) {
                    callback.onFailure(-1, "不是微信游客登录");
                } else {
                    callback.onSuccess(wxTourist, false);
                }
            }
        });
    }

    public boolean isSetPassword() {
        return account != null && password != null;
    }

    public void updateSetPasswordInfo(final Callback<Boolean> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                Error error = accountError();
                if (error != null) {
                    callback.onFailure(error.getCode(), error.getDetail());
                    return;
                }
                callback.onSuccess(isSetPassword(), false);
            }
        });
    }

    /** The host's password page is its own: the request is only recorded. */
    public void openChangePasswordPage(Activity activity, int requestCode) {
        changePasswordRequests.add(requestCode);
    }

    /**
     * Success when the old password matches the held one (the new one is then held); a wrong old
     * password is a verify failure. While a captcha is demanded, a try without it (or with a
     * token other than its last image's) gets a captcha error with a new token.
     */
    public void changePassword(final String oldPassword, final String newPassword, final String captchaText,
                               final String token, final PwdChangeCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (accountError() != null) {
                    callback.onPwdException();
                } else if (captcha != null && (!captcha.equalsIgnoreCase(captchaText)
                        || captchaToken == null || !captchaToken.equals(token))) {
                    callback.onCapchaError(newToken());
                } else if (password == null || !password.equals(oldPassword)) {
                    callback.onPwdVerifyFail();
                } else {
                    password = newPassword;
                    callback.onPwdChangeSuccess();
                }
            }
        });
    }

    /** A picture of the demanded captcha and the new token that goes with it. */
    public void getPwdCaptchaImage(String token, final AsyncCallback<Pair<Bitmap, String>, Error> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!online) {
                    callback.onFailure(new Error(-1, "网络不可用"));
                    return;
                }
                if (captcha == null) {
                    callback.onFailure(new Error(-1, "无需验证码"));
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(150, 50, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                paint.setTextSize(32);
                canvas.drawText(captcha, 10, 38, paint);
                captchaToken = newToken();
                callback.onSuccess(new Pair<>(bitmap, captchaToken));
            }
        });
    }

    public void isWXBind(final AsyncCallback<Boolean, Error> callback) {
        post(new AccountCall<Boolean>(callback) {
            @Override
            Boolean answer() {
                return wxBound;
            }
        });
    }

    public void bindWx(final AsyncCallback<Void, Error> callback) {
        post(new AccountCall<Void>(callback) {
            @Override
            Void answer() {
                wxBound = true;
                return null;
            }
        });
    }

    public void unbindWX(final AsyncCallback<Void, Error> callback) {
        post(new AccountCall<Void>(callback) {
            @Override
            Void answer() {
                wxBound = false;
                return null;
            }
        });
    }

    public void updateUserNickName(final String nickName, final AsyncCallback<Void, Error> callback) {
        post(new AccountCall<Void>(callback) {
            @Override
            Void answer() {
                account.mUserName = nickName;
                return null;
            }
        });
    }

    /** Stores the picture at path as the account's avatar and answers its url. */
    public void updatePortrait(final String path, final AsyncCallback<String, Error> callback) {
        post(new AccountCall<String>(callback) {
            @Override
            String answer() throws IOException {
                File dir = new File(context().getFilesDir(), "host-portraits");
                File stored = new File(dir, "portrait-" + (++portraitCount) + ".jpg");
                dir.mkdirs();
                copy(new File(path), stored);
                account.mAvatarAddress = Uri.fromFile(stored).toString();
                return account.mAvatarAddress;
            }
        });
    }

    public Object getPreferenceValue(String key, Object defaultValue) {
        return preferences.containsKey(key) ? preferences.get(key) : defaultValue;
    }

    public void setPreferenceValue(String key, Object value) {
        preferences.put(key, value);
    }

    public boolean isDevMode() {
        return devMode;
    }

    public int getPageModel() {
        return pageModel;
    }

    public void setPageModel(int pageModel) {
        this.pageModel = pageModel;
    }

    public boolean isReactNatvieDebug() {
        return reactNativeDebug;
    }

    public void setReactNativeDebug(boolean debug) {
        reactNativeDebug = debug;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public AppUpdateManager getAppUpdateManager() {
        return appUpdateManager;
    }

    public RedpointManager getRedpointManager() {
        return redpointManager;
    }

    public void addTouchRecord(String page, String ref, String action, String extra) {
        touchRecords.add(page + "|" + ref + "|" + action + "|" + extra);
    }

    /** The stand-in's screens do not draw under the status bar, so a title bar needs no padding. */
    public void setTitleBarPadding(View titleBar) {
    }

    /** Light status bar icons over the page. */
    public void enableWhiteTranslucentStatus(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Dark status bar icons over the page. */
    public void enableBlackTranslucentStatus(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** The scanner reads the code in view (setScanCode); with none, the scan fails. */
    public void scanBanner(String title, final Callback<String> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (scanCode == null) {
                    callback.onFailure(-1, "未扫到二维码");
                } else {
                    callback.onSuccess(scanCode, false);
                }
            }
        });
    }

    /** The Weex dev tool is the host's: the request is only recorded. */
    public void openWeexDevTool(String url) {
        devToolUrls.add(url);
    }

    /** The signed-in account's chats, newest first; none when signed out. */
    public List<Map<String, Object>> getChatList(boolean refresh) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (isAccountLogined()) {
            for (Map<String, Object> chat : chats) {
                list.add(new HashMap<>(chat));
            }
        }
        return list;
    }

    public void deleteChat(String settingId) {
        for (int i = 0; i < chats.size(); i++) {
            if (settingId.equals(chats.get(i).get("settingid"))) {
                chats.remove(i);
                return;
            }
        }
    }

    /** The chat screen is the host's: the request (its parameters) is only recorded. */
    public void startChat(Context context, Map<String, String> params) {
        startedChats.add(new HashMap<>(params));
    }

    public void setChatCallback(IChat callback) {
        chatCallback = callback;
    }

    /** A shop module call; the caller's parser reads the whole reply. */
    public <T> void sendBrideDorRequest2(RequestParams requestParams, Callback<T> callback, Parser<T> parser, boolean cache) {
        sendModuleCall(requestParams, callback, parser);
    }

    /** The same as sendBrideDorRequest2 for a built request; the module call names its handler. */
    public void sendBrideDorRequest(String path, Request request, boolean cache) {
        sendModuleCall(request.requestParams, request.callback, request.parser);
    }

    /** A shop path call; the reply's body goes to onSuccess, a failed call to onFailure. */
    public void sendYouPinNewRequest(String method, String path, String body, boolean b1, boolean b2,
                                     final AsyncCallback<String, Error> callback) {
        String reply = null;
        Error error = null;
        if (!online) {
            error = new Error(-1, "网络不可用");
        } else {
            try {
                reply = ShopServer.callPath(userId(), method, path, body);
            } catch (ShopServer.Failure failure) {
                error = new Error(failure.code, failure.getMessage());
            }
        }
        final String result = reply;
        final Error failure = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onFailure(failure);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private <T> void sendModuleCall(RequestParams requestParams, final Callback<T> callback, final Parser<T> parser) {
        final String reply = online ? ShopServer.callModule(userId(), requestParams.module, requestParams.method,
                requestParams.params != null ? requestParams.params.toString() : null) : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (reply == null) {
                    callback.onFailure(-1, "网络不可用");
                    return;
                }
                T result;
                try {
                    JsonElement json = JsonParser.parseString(reply);
                    result = parser.parse(json);
                } catch (RuntimeException e) {
                    callback.onFailure(-1, String.valueOf(e.getMessage()));
                    return;
                }
                callback.onSuccess(result, false);
            }
        });
    }

    private String userId() {
        return account != null ? account.mUserId : null;
    }

    /** Why an account call can't be made now, or null. */
    private Error accountError() {
        if (!online) {
            return new Error(-1, "网络不可用");
        }
        if (account == null) {
            return new Error(-1, "未登录");
        }
        return null;
    }

    /** An account call answered on the main looper: an account error or a failed answer goes to onFailure. */
    private abstract class AccountCall<T> implements Runnable {
        private final AsyncCallback<T, Error> callback;

        AccountCall(AsyncCallback<T, Error> callback) {
            this.callback = callback;
        }

        abstract T answer() throws IOException;

        @Override
        public void run() {
            Error error = accountError();
            if (error != null) {
                callback.onFailure(error);
                return;
            }
            T result;
            try {
                result = answer();
            } catch (IOException e) {
                callback.onFailure(new Error(-1, e.getMessage()));
                return;
            }
            callback.onSuccess(result);
        }
    }

    private String newToken() {
        return "captcha-" + (++tokenCount);
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(action));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
