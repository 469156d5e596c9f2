package cynelia.com.occasio.javascript.action_bridges;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cynelia.com.occasio.api.IdempotencyKey;
import cynelia.com.occasio.api.retrofit.requests.APIRequestUtils;
import cynelia.com.occasio.io.types.data.individual.image.EmbeddedImage;
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType;
import cynelia.com.occasio.javascript.JavaScriptBridge;
import cynelia.com.occasio.javascript.JavaScriptEnvironment;
import cynelia.com.occasio.javascript.JavaScriptFunction;
import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.logging.Logger;

import app.download.AsyncResponseCallback;
import app.download.FileDownloader;
import app.download.OkHttpClientProvider;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes an HTTP request for a JavaScript action.
 * action: http
 * method: the HTTP method name, as understood by APIRequestUtils.getHttpMethodType
 * url: url to request
 * type: the format expected in the response. JSON, Image, None, etc..
 * headers: any headers the request needs
 * body: the body of the request
 * successHandler: function to be called when the response is received
 * errorHandler: function to be called when the request errors out, or with {statusCode, body} when
 * the response's status is unsuccessful
 *
 */
public class HTTPRequestAction extends JavaScriptBridge {
    /**
     * performAction returns null at once; the outcome arrives later through the success or error
     * handler.
     */
    public static final String TYPE = "http";
    public static final String TAG = "HTTPRequestAction";

    /**
     * Built from the keys "statusCode" and "body"; every error callback of this instance without a
     * response status receives this same value.
     */
    private JavaScriptValue errorResponseParameters =
            JavaScriptValueFactory.create(JavaScriptUtils.generateMapOfNulls(new ArrayList<String>(){{add("statusCode");add("body");}}));
    //defines the type of content we expect in response.
    private enum HTTP_TYPE {
        JSON,
        IMAGE,
        NONE
    }

    /**
     * Matching ignores case, so "json" gives JSON. A null or unknown type makes valueOf throw, and
     * that gives NONE.
     */
    private HTTP_TYPE getHttpType(String type) {
        try {
            return HTTP_TYPE.valueOf(type.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return HTTP_TYPE.NONE;
        }
    }

    private void processJson(String content, Handlers.State handlers) {
        try {
            // The content is parsed and re-serialised before it is embedded. Text that is not a
            // JSON object, such as an empty string or a top-level array, throws JSONException and
            // goes to the error handler.
            String snippet = "(function () { return " + new JSONObject(content).toString() + "; })()";
            // The snippet is evaluated as an expression so the handler receives a native script
            // object rather than a string.
            Object result = JavaScriptEnvironment.getInstance().getJSContext().evaluateString(JavaScriptEnvironment.getInstance().getScope(), snippet, "JSONLoader.js", 1, null);
            Logger.logDebugWithTag(TAG, "Call onResponse JSON: " + content);
            handlers.success(JavaScriptValueFactory.create(result));
        }
        catch (JSONException e) {
            e.printStackTrace();
            handlers.error(this.errorResponseParameters);
        }

    }

    private void processImage(String content, Handlers.State responseHandlers) {
        //we assume we already have the image saved locally and the content is a local path
        if (content.isEmpty()) {
            responseHandlers.success();
        } else {
            try {
                Logger.logDebugWithTag(TAG, "Call onResponse IMAGE: " + content);
                ImageDataType image = new ImageDataType(new EmbeddedImage(Uri.parse(content)));
                JavaScriptValue resultValue = image.createJavaScriptValue();
                responseHandlers.success(resultValue);
            } catch (Exception e) {
                e.printStackTrace();
                responseHandlers.error(this.errorResponseParameters); // parsing the Image from the disk has failed!
            }
        }

    }

    @Override
    public JavaScriptValue performAction(JavaScriptValue actionProperties) {
        String method = JavaScriptUtils.getString(actionProperties, "method");
        String urlString = JavaScriptUtils.getString(actionProperties, "url");
        final String type = JavaScriptUtils.getString(actionProperties, "type");
        Map<String, JavaScriptValue> headersJ = JavaScriptUtils.getAllProperties(actionProperties, "headers");
        String body = JavaScriptUtils.getString(actionProperties, "body");

        Map<String, String> headers = new HashMap<>();
        if (headersJ != null && headersJ.size() > 0) {
            for (String header : headersJ.keySet()) {
                // Keys are lowercased so the content-type lookup below matches any casing. Keys
                // differing only by case collapse into one entry, and which value survives depends
                // on map iteration order.
                headers.put(header.toLowerCase(Locale.ROOT), headersJ.get(header).asString());
            }
        }
        OkHttpClient okHttpClient = OkHttpClientProvider.getClient();

        RequestBody requestBody = null;

        // GET and HEAD carry no body. The other methods carry the body if it is non-empty and is
        // not the literal "null", typed by the content-type header when there is one; POST, PUT
        // and PATCH must have a body, so without one they send an empty body.
        String httpMethod = APIRequestUtils.getHttpMethodType(method);
        if(!"GET".equals(httpMethod) && !"HEAD".equals(httpMethod) && !TextUtils.isEmpty(body) && !TextUtils.equals("null", body)) {
            String contentType = headers.get("content-type");
            requestBody = RequestBody.create(contentType != null ? MediaType.parse(contentType) : null, body);
        } else if ("POST".equals(httpMethod) || "PUT".equals(httpMethod) || "PATCH".equals(httpMethod)) {
            requestBody = RequestBody.create(null, new byte[0]);
        }

        Request.Builder requestBuilder =
                new Request.Builder().url(urlString)
                        .method(httpMethod, requestBody)
                        ;

        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("Idempotency-Key", IdempotencyKey.generate());

        // Add the headers
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            headersBuilder.add(entry.getKey(), entry.getValue());
        }
        requestBuilder.headers(headersBuilder.build());

        Request request = requestBuilder.build();

        final JavaScriptFunction successHandler = JavaScriptUtils.getFunction(actionProperties, "successHandler");
        final JavaScriptFunction errorHandler = JavaScriptUtils.getFunction(actionProperties, "errorHandler");

        final Handlers.State responseHandlers =
                new Handlers.State(JavaScriptEnvironment.getInstance().getEventContext(), successHandler, errorHandler);

        // The request runs asynchronously; onAsyncResponse's return value is passed to
        // onThreadedResponse.
        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new AsyncResponseCallback<String>() {
            // The status of an unsuccessful response, whose body then goes to the error handler.
            private Integer errorStatus;

            @Override
            public String onAsyncResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (!response.isSuccessful()) {
                    errorStatus = response.code();
                    return responseBody == null ? "" : responseBody.string();
                }
                if (responseBody == null) {
                    // An empty string is not a failure. JSON then fails to parse, IMAGE succeeds
                    // with no value, and other types succeed.
                    return "";
                }
                // This uses the same case-insensitive match as getHttpType. Only here
                // is the body saved to permanent storage and replaced by the file URI.
                if (getHttpType(type) == HTTP_TYPE.IMAGE) {
                    final FileDownloader.FileDownloadResult fileDownloadResult = FileDownloader.download(responseBody, FileDownloader.DownloadFileType.IMAGE, FileDownloader.DownloadStorageLocation.PERMANENT);
                    if (fileDownloadResult instanceof FileDownloader.FileDownloadResult.SuccessfulFileDownload) {
                        return ((FileDownloader.FileDownloadResult.SuccessfulFileDownload) fileDownloadResult).getFileUri();
                    } else if (fileDownloadResult instanceof FileDownloader.FileDownloadResult.UnsupportedFileDownload) {
                        Logger.leaveBreadcrumb("UnsupportedImageDownload", new HashMap<String, Object>() {{
                            // This reads the body into the breadcrumb so the unsupported payload
                            // can be seen in logs.
                            put("API Response", responseBody.string());
                        }});
                        Logger.logError("UnsupportedImageDownload");
                    }
                    // Null is the failure signal; onThreadedResponse turns it into an error
                    // callback.
                    return null; // could not process the image thus Error.
                } else {
                    return responseBody.string();
                }
            }

            @Override
            public void onThreadedResponse(String result) {
                if (errorStatus != null) {
                    Map<String, JavaScriptValue> error = new HashMap<>();
                    error.put("statusCode", JavaScriptValueFactory.create(errorStatus));
                    error.put("body", JavaScriptValueFactory.create(result));
                    responseHandlers.error(JavaScriptValueFactory.create(error));
                    return;
                }
                if (result == null) {
                    Log.e(TAG, "Call onResponse: null handler");
                    responseHandlers.error(errorResponseParameters); // unable to process/download the image: ERROR!
                    return;
                }
                HTTP_TYPE httpType = getHttpType(type);
                switch (httpType) {
                    case JSON:
                        processJson(result, responseHandlers);
                        break;
                    case IMAGE:
                        processImage(result, responseHandlers);
                        break;
                    default:
                        Logger.logDebugWithTag(TAG, "Call onResponse: default");
                        responseHandlers.success();
                }
            }

            @Override
            public void onThreadedFailure(Call call, IOException e) {
                Log.e(TAG, "Call onFailure", e);
                responseHandlers.error(errorResponseParameters);
            }
        });
        return null;
    }
}
