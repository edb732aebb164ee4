/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.Request and its builder (spelled
 * Buider, as the SDK spells it), a shop module call with its parser and callback.
 */
package com.xiaomi.plugin;

public class Request {
    final RequestParams requestParams;
    final Parser parser;
    final Callback callback;

    private Request(RequestParams requestParams, Parser parser, Callback callback) {
        this.requestParams = requestParams;
        this.parser = parser;
        this.callback = callback;
    }

    public static class Buider {
        private RequestParams requestParams;
        private Parser parser;
        private Callback callback;

        public Buider setRequestParams(RequestParams requestParams) {
            this.requestParams = requestParams;
            return this;
        }

        public Buider setParser(Parser parser) {
            this.parser = parser;
            return this;
        }

        public Buider setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Request buider() {
            return new Request(requestParams, parser, callback);
        }
    }
}
