/*
 * Stand-in for the shop server that the host app talks to: a small working replacement on
 * in-memory data, for the signed-in user. The host stand-in (com.xiaomi.plugin.XmPluginHostApi)
 * forwards the plug-in's requests here.
 */
package shop;

public class ShopServer {

    /**
     * A module call such as ("Address", "GetList", params). userId is the signed-in user, null when
     * signed out; paramsJson is a JSON object's text or null. Returns the reply's JSON text
     * {"code":0,"message":"...","data":...}; an error is a non-zero code.
     */
    public static String callModule(String userId, String module, String method, String paramsJson) {
        return "{\"code\":404,\"message\":\"unknown call " + module + "/" + method + "\",\"data\":null}";
    }

    /**
     * A path call such as ("GET", "/api/user/ucenter/pcenter/auth/couponCount", ""). Returns the
     * reply's body; an unknown path, or a failed call, throws Failure.
     */
    public static String callPath(String userId, String method, String path, String body) throws Failure {
        throw new Failure(404, "unknown path " + path);
    }

    /** A failed path call: the HTTP-like code and its message. */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
