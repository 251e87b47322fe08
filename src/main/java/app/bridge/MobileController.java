/*
 * Drives the hidden controller page. The constructor wires up the WebView, the two JavaScript
 * interfaces sharing one HashHelper built from a fresh random UUID, and a Downloader whose results
 * come back on the main looper to downloaded. Outbound commands are built as JSON text by
 * createEvent or commandJson, wrapped by createMessage, and evaluated through sendToWeb on the
 * main thread. Inbound page calls arrive in JsCallbacks on a WebView thread and are posted to
 * Controller.mainHandler as tasks. The destroyed flag is set once on the main thread and stops
 * page loading, script runs and ready handling.
 */
package app.bridge;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.download.Downloader;
import app.listeners.OfferwallListener;
import app.listeners.ProductListener;
import app.listeners.ad.AdListener;
import app.listeners.product.ApiCallback;
import app.listeners.product.ProductApiCallback;
import app.listeners.product.ProductHolder;
import app.model.AdType;
import app.model.DemandSource;
import app.model.JsonModel;
import app.utils.StringUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The web controller: a WebView, not shown, running the ad network's controller page that Controller.initialize
 * downloads into assetDir. Commands go to the page as calls of its controller.receive(name, params) with JSON text;
 * the page answers through JsBridge ("NativeBridge", each message signed with the token that TokenBridge
 * ("TokenBridge") hands it once) into JsCallbacks.
 */
public class MobileController implements WebController {
    public static final int SHORT_INTERVAL = 1000;

    public final String tag = "MobileController";
    public final Activity activity;
    public final ResultCallback resultCallback;
    public final Controller controller;
    public final JsCallbacks jsCallbacks = new JsCallbacks(this);
    public final WebView webView;
    public final AdView adView;
    public final String assetDir;
    public final Downloader downloader;
    /**
     * These are filled in from outside this class after construction: notifyReady needs
     * networkMonitor, deviceInfo and storageInfo, and nativeCall needs commandDispatcher.
     */
    public CommandDispatcher commandDispatcher;
    public DeviceInfo deviceInfo;
    public StorageInfo storageInfo;
    public ControllerDelegate controllerDelegate;
    public NetworkMonitor networkMonitor;
    public ConnectionListener connectionListener;
    // The last callbacks handed with a command: the page's results for banners go to productApiCallback, the
    // others to apiCallback.
    public ApiCallback apiCallback;
    public ProductApiCallback productApiCallback;
    public OfferwallListener offerwallListener;
    public int debugMode;
    public boolean connectionEnabled;
    /**
     * Written only inside destroy's main-thread runnable, and read by downloaded, by sendToWeb's
     * runnable and by the controllerReady task, so none of them touches a destroyed WebView.
     */
    public boolean destroyed;

    public MobileController(Activity activity, ResultCallback resultCallback, Controller controller) {
        this.activity = activity;
        this.resultCallback = resultCallback;
        this.controller = controller;
        // Both bridges get this one HashHelper, so the token TokenBridge hands out is the one
        // JsBridge checks against; each controller instance gets its own UUID.
        HashHelper hashHelper = new HashHelper(UUID.randomUUID().toString());
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.addJavascriptInterface(new JsBridge(new DelegateHolder(jsCallbacks), hashHelper), "NativeBridge");
        webView.addJavascriptInterface(new TokenBridge(hashHelper), "TokenBridge");
        adView = new AdView(activity);
        assetDir = new File(activity.getFilesDir(), "controller").getPath();
        // The handler sits on the main looper, so downloaded, and with it loadUrl and
        // abortWithReason, runs on the main thread as WebView requires; returning true marks each
        // message as handled.
        downloader = new Downloader(assetDir, new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                downloaded(message);
                return true;
            }
        }));
    }

    /**
     * Opens the downloaded page, or aborts the controller when the download failed.
     */
    public void downloaded(Message message) {
        // A download can finish after destroy, and a destroyed WebView must not be given a page to
        // load.
        if (destroyed) {
            return;
        }
        // Any other what value, such as Downloader.FAILED, carries the reason string in obj.
        if (message.what == Downloader.DONE) {
            webView.loadUrl(Uri.fromFile((File) message.obj).toString());
        } else {
            controller.abortWithReason("Controller download failed: " + message.obj);
        }
    }

    public JsCallbacks getControllerDelegate() {
        return jsCallbacks;
    }

    public ProductHolder getProductHolder(AdType type) {
        // Banner lookups use productApiCallback and every other type uses apiCallback; the
        // callback is returned only if it also implements ProductHolder, as AdManager does, and
        // otherwise the result is null.
        Object callback = AdType.Banner == type ? productApiCallback : apiCallback;
        return callback instanceof ProductHolder ? (ProductHolder) callback : null;
    }

    public int getDebugMode() {
        return debugMode;
    }

    public Activity getCurrentActivityContext() {
        return activity;
    }

    public void sendConnectionType(String type) {
        // Example: for type "wifi" this runs
        // controller.receive("connectionTypeChanged","{\"connectionType\":\"wifi\"}").
        sendToWeb(createMessage("connectionTypeChanged",
                createEvent("connectionType", type, null, null, null, null, null, null, null, false)));
    }

    /**
     * Runs the script in the page, on the main thread; a destroyed controller runs nothing.
     */
    public void sendToWeb(final String script) {
        // evaluateJavascript must be called on the WebView's thread, so calls from other threads
        // are posted; the destroyed check happens when the script would run, not when it was
        // queued.
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    public void onMain(Runnable runnable) {
        // On the main thread the runnable runs at once, so it can run ahead of tasks that other
        // threads posted earlier.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Controller.mainHandler.post(runnable);
        }
    }

    /**
     * The script calling the page's controller.receive(name, params).
     */
    public String createMessage(String name, String params) {
        // Both values are quoted as JavaScript string literals, so the page receives params as
        // JSON text to parse. For example, ("load", "{\"a\":1}") gives
        // controller.receive("load","{\"a\":1}").
        return "controller.receive(" + JSONObject.quote(name) + "," + JSONObject.quote(params) + ")";
    }

    /**
     * JSON text of the pairs whose key and value are not null (values URL-encoded when encode is set), with the
     * page's callback name under "callback" when one is given.
     */
    public String createEvent(String key1, String value1, String key2, String value2, String key3, String value3,
                              String key4, String value4, String callback, boolean encode) {
        // The callback is always the fifth pair, so a null callback simply adds no "callback" key.
        String[] pairs = {key1, value1, key2, value2, key3, value3, key4, value4, "callback", callback};
        Map<String, String> event = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            // A pair is dropped if either half is null. For example,
            // createEvent("params","x","success",null,…) gives {"params":"x"}.
            if (pairs[i] != null && pairs[i + 1] != null) {
                event.put(pairs[i], encode ? StringUtils.encode(pairs[i + 1]) : pairs[i + 1]);
            }
        }
        // A HashMap is used, so the order of keys in the JSON text is not fixed.
        return new JSONObject(event).toString();
    }

    /**
     * JSON text of a command: the unit's info, the data, then the key/value pairs given.
     */
    public String commandJson(DemandSource unit, Map data, String... pairs) {
        // Later puts overwrite earlier ones: data beats the unit's info, and the trailing pairs
        // beat both.
        Map<Object, Object> json = new HashMap<Object, Object>();
        if (unit != null) {
            json.putAll(unit.getInfoMap());
        }
        if (data != null) {
            json.putAll(data);
        }
        // A trailing key with no value after it is ignored. For example, pairs ("adName","A","x")
        // yield only adName.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return new JSONObject(json).toString();
    }

    /**
     * Answers a native call of the page: nativeCallSuccess or nativeCallFail with the params and the page's callback
     * names.
     */
    public static void sendJsResult(MobileController mobileController, String params, boolean success,
                                    String successCallback, String failCallback) {
        // JsResultCallback.respond leaves one of the two callback names null, and createEvent
        // drops null values, so the event carries either a success key or a fail key.
        mobileController.sendToWeb(mobileController.createMessage(success ? "nativeCallSuccess" : "nativeCallFail",
                mobileController.createEvent("params", params, "success", successCallback, "fail", failCallback,
                        null, null, null, false)));
    }

    /**
     * A null callback leaves the earlier one in place, so getProductHolder keeps returning the
     * last non-null callback that was handed in.
     */
    public void keep(ApiCallback callback) {
        if (callback != null) {
            apiCallback = callback;
        }
    }

    public void keep(ProductApiCallback callback) {
        if (callback != null) {
            productApiCallback = callback;
        }
    }

    /**
     * Tells the page that the native side is ready, with the device, storage and connection, and from now on reports
     * connection changes.
     */
    @Override
    public void notifyReady() {
        connectionEnabled = true;
        connectionListener = new ConnectionListener(this, networkMonitor.connectionInfo(), activity.getApplicationContext());
        // deviceInfo and storageInfo go in as their text forms, so they are nested as strings
        // inside the event's JSON.
        sendToWeb(createMessage("nativeReady", createEvent("deviceInfo", deviceInfo.toString(),
                "storageInfo", storageInfo.toString(), "connectionType", networkMonitor.connectionType(),
                null, null, null, false)));
    }

    @Override
    public void destroy() {
        // Runs on the main thread so the flag and WebView.destroy happen on the WebView's thread;
        // any call after the first returns early.
        onMain(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // The flag is set before webView.destroy, so sendToWeb runnables still in the
                // queue skip their script.
                destroyed = true;
                connectionEnabled = false;
                if (connectionListener != null) {
                    connectionListener.release();
                }
                webView.destroy();
            }
        });
    }

    @Override
    public void execute(String commandName, String command, DemandSource unit, ApiCallback callback) {
        keep(callback);
        // Example: execute("show","play",unit,cb) sends controller.receive("show", …) whose JSON
        // holds the unit's info plus "command":"play".
        sendToWeb(createMessage(commandName, commandJson(unit, null, "command", command)));
    }

    @Override
    public void load(DemandSource unit, Map data, ApiCallback callback) {
        keep(callback);
        sendToWeb(createMessage("load", commandJson(unit, data)));
    }

    @Override
    public void sendMap(Map map) {
        sendToWeb(createMessage("sendMap", commandJson(null, map)));
    }

    @Override
    public void notifyAd(String adUnit, String requestId, ProductListener listener) {
        // The listener is neither kept nor called; only the two ids reach the page.
        sendToWeb(createMessage("notifyAd", commandJson(null, null, "adUnit", adUnit, "requestId", requestId)));
    }

    @Override
    public void reportProduct(DemandSource unit, Map data, ApiCallback callback) {
        keep(callback);
        sendToWeb(createMessage("reportProduct", commandJson(unit, data)));
    }

    @Override
    public void loadAd(String adUnit, String requestId, DemandSource unit, AdListener listener) {
        sendToWeb(createMessage("loadAd", commandJson(unit, null, "adUnit", adUnit, "requestId", requestId)));
    }

    @Override
    public void sendProductCommand(String adName, String command, Map params, ProductListener listener) {
        // The command string itself becomes the receive name, and the payload is params plus
        // adName.
        sendToWeb(createMessage(command, commandJson(null, params, "adName", adName)));
    }

    @Override
    public void sendJson(JSONObject json) {
        sendToWeb(createMessage("sendJson", json.toString()));
    }

    @Override
    public void executeAction(String adName, String action, DemandSource unit, ProductApiCallback callback) {
        keep(callback);
        // action becomes the receive name; the callback is kept as productApiCallback, which
        // getProductHolder uses for banners.
        sendToWeb(createMessage(action, commandJson(unit, null, "adName", adName)));
    }

    @Override
    public void loadFail(String adName, ApiCallback callback) {
        keep(callback);
        sendToWeb(createMessage("loadFail", commandJson(null, null, "adName", adName)));
    }

    @Override
    public void jsonConnection(JSONObject json, ProductApiCallback callback) {
        keep(callback);
        sendToWeb(createMessage("jsonConnection", json.toString()));
    }

    @Override
    public void jsonCallback(JSONObject json, ApiCallback callback) {
        keep(callback);
        sendToWeb(createMessage("jsonCallback", json.toString()));
    }

    @Override
    public void sendJsonEvent(JSONObject json, AdListener listener) {
        // On the page side the name is jsonEvent, not sendJsonEvent.
        sendToWeb(createMessage("jsonEvent", json.toString()));
    }

    /**
     * What the controller page may call: JsBridge runs only the @JavascriptInterface methods, each with its params as
     * JSON text. Results reach the ad SDK as Tasks on the main thread.
     */
    public static class JsCallbacks {
        public final MobileController mobileController;

        public JsCallbacks(MobileController mobileController) {
            this.mobileController = mobileController;
        }

        /**
         * Not for the page: JsBridge reports through it a message whose hash did not match.
         */
        public void sendUnauthorizedMessage(String message) {
            // The rejected message is passed on unchanged as the params string.
            mobileController.sendToWeb(mobileController.createMessage("unauthorizedMessage", message));
        }

        public void post(Runnable task) {
            Controller.mainHandler.post(task);
        }

        @JavascriptInterface
        public void controllerReady(String params) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The check runs when the task runs, so a ready signal queued before destroy
                    // is dropped.
                    if (!mobileController.destroyed) {
                        mobileController.controller.onReady();
                    }
                }
            });
        }

        /**
         * {"functionName": "updateToken" or "getToken", "functionParams": {...}, "success": ..., "fail": ...}
         */
        @JavascriptInterface
        public void nativeCall(String params) throws Exception {
            // This runs on the bridge thread without posting; the dispatcher answers through
            // JsResultCallback, and its sendToWeb call moves the reply to the main thread.
            mobileController.commandDispatcher.dispatch(params, new JsResultCallback(this));
        }

        /**
         * {"productType": an AdType, "demandSourceName": ..., "message": ...}
         */
        @JavascriptInterface
        public void initFailed(String params) {
            JsonModel model = new JsonModel(params);
            String name = model.GetString("demandSourceName");
            // For a productType not in AdType, valueOf throws IllegalArgumentException on the
            // bridge thread and nothing is posted. The DemandSource is built from the name alone,
            // with null as its last two arguments.
            post(new InitFailTask(mobileController, AdType.valueOf(model.GetString("productType")),
                    new DemandSource(name, name, null, null), model.GetString("message")));
        }

        @JavascriptInterface
        public void debugMessage(String params) {
            JsonModel model = new JsonModel(params);
            post(new DebugToastTask(mobileController, model.GetString("method"), model.GetString("message")));
        }

        @JavascriptInterface
        public void bannerLoaded(String params) {
            post(new BannerSuccessTask(this, new JsonModel(params).GetString("demandSourceName")));
        }

        @JavascriptInterface
        public void bannerFailed(String params) {
            JsonModel model = new JsonModel(params);
            post(new BannerFailTask(this, model.GetString("message"), model.GetString("demandSourceName")));
        }

        @JavascriptInterface
        public void adRewarded(String params) {
            JsonModel model = new JsonModel(params);
            // optInt gives 0 when amount is missing or is not a number.
            post(new RewardTask(this, model.GetString("demandSourceName"), model.json.optInt("amount")));
        }

        @JavascriptInterface
        public void showAdView(String params) {
            // A view that already has a parent is not posted for adding again; hideAdView posts
            // its removal without any such check.
            if (mobileController.adView.getParent() == null) {
                post(new AddViewTask(mobileController.adView));
            }
        }

        @JavascriptInterface
        public void hideAdView(String params) {
            post(new RemoveViewTask(mobileController.adView));
        }

        public static class JsResultCallback {
            public final JsCallbacks jsCallbacks;

            public JsResultCallback(JsCallbacks jsCallbacks) {
                this.jsCallbacks = jsCallbacks;
            }

            /**
             * Answers the page's native call, naming the page's callback for that outcome.
             */
            public void respond(boolean success, String callback, JsonModel data) {
                // Example: respond(false, "onFail", data) sends nativeCallFail whose event has
                // "fail":"onFail" and no success key.
                sendJsResult(jsCallbacks.mobileController, data.toString(), success,
                        success ? callback : null, success ? null : callback);
            }
        }
    }
}
