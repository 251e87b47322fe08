/*
 * Parses a JSON call from the web page and runs one of two token commands through ApiService. Each
 * call names a function and gives success and fail callback names. updateToken answers through the
 * JsResultCallback, while getToken sends its result or error straight to the web side through
 * MobileController.sendJsResult. Any other function name is ignored.
 */
package app.bridge;

import android.content.Context;

import app.model.JsonModel;
import app.services.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandDispatcher {

    public Context context;
    public ApiService commandService;

    public CommandDispatcher(Context context, ApiService commandService) {
        this.commandService = commandService;
        this.context = context;
    }

    public void dispatch(String nativeCallFunction, MobileController.JsCallbacks.JsResultCallback jsResultCallback) throws Exception {
        // A malformed call string makes the JSONObject constructor throw out of dispatch; missing
        // keys give empty strings, or a null params object, through the opt getters.
        JSONObject nativeCallJSONObject = new JSONObject(nativeCallFunction);
        String commandFunction = nativeCallJSONObject.optString("functionName");
        JSONObject commandFunctionParams = nativeCallJSONObject.optJSONObject("functionParams");
        String success = nativeCallJSONObject.optString("success");
        String fail = nativeCallJSONObject.optString("fail");
        if ("updateToken".equals(commandFunction)) {
            JsonModel json = new JsonModel();
            try {
                commandService.updateToken(commandFunctionParams);
                // Success and failure both send an empty JsonModel; only the callback name chosen
                // differs.
                jsResultCallback.respond(true, success, json);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                jsResultCallback.respond(false, fail, json);
            }
        } else if ("getToken".equals(commandFunction)) {
            try {
                JSONObject objTokenInfo = commandService.getTokenInfo(context);
                try {
                    // The success callback name travels inside the token info object; if it cannot
                    // be added, nothing at all is sent back.
                    objTokenInfo.put("success", success);
                } catch (JSONException e) {
                    e.printStackTrace();
                    e.getMessage();
                    return;
                }
                MobileController.sendJsResult(jsResultCallback.jsCallbacks.mobileController,
                        objTokenInfo.toString(), true, null, null);
            } catch (Exception e) {
                // Any exception in getToken, including one from getTokenInfo, is reported as a
                // JSON object that holds the fail callback name and puts the exception message
                // under data.
                String errorMessage = e.getMessage();
                JSONObject cbJson = new JSONObject();
                try {
                    cbJson.put("fail", fail);
                } catch(Exception ignored) { }
                try {
                    cbJson.put("data", errorMessage);
                } catch(Exception ignored) { }

                MobileController.sendJsResult(jsResultCallback.jsCallbacks.mobileController,
                        cbJson.toString(), false, null, null);
            }
        }
    }
}
