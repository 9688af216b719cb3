/*
 * Sends a RequestVO to the application's JSON API in the background. The reply is parsed with Gson
 * into the response type that the ProfJsonApiDownloaderInterface names through getClazz. When the
 * request is cacheable and DownloaderCache holds a reply under the request's method name, that
 * reply is used instead of the network. Fresh cacheable replies are stored under the same name.
 * Results go to downloadOk; failures and cancellations go to downloadCancel with a flag telling
 * whether the user pressed Cancel.
 */
package hu.dalronor.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import hu.dalronor.common.SSLHttpClient;
import hu.dalronor.event.ProfJsonApiDownloaderInterface;
import hu.dalronor.model.apivo.CvListResponseVO;
import hu.dalronor.model.apivo.RequestVO;
import hu.dalronor.model.apivo.ResponseVO;
import hu.dalronor.model.apivo.SectorMainSectorList;
import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ProfJsonApiDownloader<T extends ResponseVO> extends AsyncTask<RequestVO, Void, T> {
    private Gson gson;
    private Type listType;
    private final Activity activity;
    private final ProfJsonApiDownloaderInterface<T> donwloaderInterface;
    /**
     * Obtained from DownloaderCache.getInstance(); entries are keyed by the request's method name.
     */
    private final DownloaderCache cache;
    private CustomDialog loadingDialog = null;
    private Boolean cancelByUser = false;
    private Boolean dialogDisabled = false;
    /**
     * When true, onPostExecute calls neither downloadOk nor downloadCancel and only closes the
     * loading dialog.
     */
    private Boolean errorDialogDisabled = false;

    public boolean isDialogDisabled() {
        return dialogDisabled;
    }

    public void setDialogDisabled(Boolean dialogDisabled) {
        this.dialogDisabled = dialogDisabled;
    }

    public Boolean getErrorDialogDisabled() {
        return errorDialogDisabled;
    }

    public void setErrorDialogDisabled(Boolean errorDialogDisabled) {
        this.errorDialogDisabled = errorDialogDisabled;
    }

    public ProfJsonApiDownloader(Activity activity, ProfJsonApiDownloaderInterface<T> donwloaderInterface) {
        this.donwloaderInterface = donwloaderInterface;
        this.activity = activity;
        this.cache = DownloaderCache.getInstance();
        GsonBuilder gsonBilder = new GsonBuilder();
        // The serializer and the deserializer are registered separately for the same type, and
        // each supplies one direction of conversion.
        gsonBilder.registerTypeAdapter(SectorMainSectorList.class, new SectorMainSectorListSerializer());
        gsonBilder.registerTypeAdapter(SectorMainSectorList.class, new SectorMainSectorListDeserializer());
        gson = gsonBilder.create();
        // The interface is dereferenced here, so a null downloaderInterface throws at
        // construction; listType drives every parse in getList.
        listType = TypeToken.get(donwloaderInterface.getClazz()).getType();
    }

    @Override
    protected void onPreExecute() {
        if (!dialogDisabled) {
            loadingDialog = new CustomDialog(this.activity);
            loadingDialog.setLoading(R.string.dialog_loading_info, true);
            loadingDialog.setCancelable(false);
            loadingDialog.addButton(this.activity.getString(R.string.dialog_button_cancel), new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelByUser = true;
                    loadingDialog.dismiss();
                    cancel(true);
                }
            }, 20);

            loadingDialog.build();
            loadingDialog.show();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T doInBackground(RequestVO... inputData) {
        try {
            // Only the first request argument is used. Its JSON form becomes the POST body, and
            // its method name doubles as the cache key.
            String data = gson.toJson(inputData[0]);
            return getList(data, inputData[0].getMethod(), inputData[0].isCacheable() );
        } catch (Exception e) {
            // Any exception, including a parse failure rethrown by getList, gives null, which
            // onPostExecute reports through downloadCancel.
            Log.d("profession", e.toString());
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        // cancelByUser is true only when the dialog's Cancel button caused the cancel, and false
        // when other code cancelled the task.
        donwloaderInterface.downloadCancel(cancelByUser);
    }

    @Override
    protected void onPostExecute(T message) {
        if (!errorDialogDisabled) {
            if (message == null) {
                // A null result, from a failed request or a failed parse, goes through the cancel
                // path with cancelByUser normally false.
                donwloaderInterface.downloadCancel(cancelByUser);
            } else {
                donwloaderInterface.downloadOk(message);
            }
        }
        if (!dialogDisabled && loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    private T getList(String param, String cacheName, boolean cacheNeeded) throws Exception {
        String jsonResult = null;

        Log.d("profession", "getList() param: "+ param);
        Log.d("profession", "getList() listType: "+ listType);
        try {

            // A cache hit skips the network; with cacheNeeded false the cache is neither read nor
            // written.
            if( cacheNeeded && cache.exist(cacheName) ) {
                jsonResult = cache.get(cacheName);
                Log.d("profession", "Cache hit!!!!");
            } else {
                HttpParams httpParameters = new BasicHttpParams();
                // Both the connection timeout and the socket read timeout are 20000 ms, so a
                // stalled server fails after 20 seconds.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                HttpClient httpclient = new SSLHttpClient(activity);
                HttpPost httppost = new HttpPost("https://service.example/server.php");
                httppost.setParams(httpParameters);
                httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
                Log.d("profession", "[jsonRequest] "+ param.toString());
                httppost.setEntity(new ByteArrayEntity(param.toString().getBytes("UTF8")));
                HttpResponse response = httpclient.execute(httppost);
                InputStream in = response.getEntity().getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder str = new StringBuilder();
                String line = null;
                try {
                    // Lines are joined without separators, which keeps the JSON meaning because
                    // line breaks outside strings are only whitespace.
                    while ((line = reader.readLine()) != null) {
                        str.append(line);
                    }
                } finally {
                    // The stream is closed and the connection manager shut down even if reading
                    // fails.
                    in.close();
                    httpclient.getConnectionManager().shutdown();
                }
                jsonResult = str.toString();
                Log.d("profession", "[jsonResult] " + jsonResult);

                // A reply is never stored under an empty method name.
                if( cacheNeeded && !cacheName.equals("") ) {
                    cache.put(cacheName, jsonResult);
                }
            }
        } catch (Exception e) {
            // Errors here are logged and not rethrown; after a network failure jsonResult is still
            // null.
            Log.e("profession", "getList() param: "+ param);
            Log.d("profession", "getList() listType: "+ listType);
            Log.e("profession", "getList Error [jsonResult]"+ jsonResult );
            Log.e("profession", e.toString());
        }

        T ret;
        try {
            // Gson returns null for a null string, so a failed download comes back as null rather
            // than as an exception.
            ret = gson.fromJson(jsonResult, listType);
        } catch (Exception e) {
            String typeName = listType.toString();
            // An unparsable CV list response falls back to an empty, successful list
            if(typeName != null && typeName.contains("CvListResponseVO")) {
                CvListResponseVO vo = new CvListResponseVO();
                CvListResponseVO.Result voResult = new CvListResponseVO.Result();
                voResult.success = "1";
                voResult.cvList = new CvListResponseVO.CvList();
                voResult.cvList.cv_url = "";
                voResult.cvList.list = new ArrayList<>();
                vo.result = voResult;
                ret = (T)vo;
            }
            else {
                // Any other parse error is rethrown and becomes a null result in doInBackground.
                throw e;
            }
        }
        return ret;
    }

    public class SectorMainSectorListSerializer implements JsonSerializer<SectorMainSectorList> {
        @Override
        public JsonElement serialize(SectorMainSectorList src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the whole object as one JSON string built from its toString.
            return new JsonPrimitive(src.toString());
        }
    }

    public class SectorMainSectorListDeserializer implements JsonDeserializer<SectorMainSectorList> {
        @Override
        public SectorMainSectorList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Log.d("profession", "SectorMainSectorListDeserializer");
            SectorMainSectorList result = new SectorMainSectorList();
            // getAsJsonObject throws IllegalStateException when the element is not a JSON object,
            // which fails the whole fromJson call.
            JsonObject o = json.getAsJsonObject();
            // Concatenating with "" gives the object's compact JSON text, which json-simple then
            // parses a second time.
            String jsonResult = "" + o;
            Log.d("profession", "SectorMainSectorListDeserializer: " + o);
            JSONParser parser = new JSONParser();

            // The factory makes json-simple build LinkedHashMap objects and LinkedList arrays, so
            // the map keeps the key order of the reply.
            ContainerFactory containerFactory = new ContainerFactory() {
                public List<String> creatArrayContainer() {
                    return new LinkedList<String>();
                }

                public Map<String, String> createObjectContainer() {
                    return new LinkedHashMap<String, String>();
                }

            };

            try {
                LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) parser.parse(jsonResult, containerFactory);
                result.setMap(map);
            } catch (ParseException pe) {
                // On a parse error the result is returned without setMap having been called,
                // instead of failing the parse.
                Log.d("profession", "SectorMainSectorListDeserializer Error: "+ pe.getMessage());
            }

            return result;
        }
    }


}
