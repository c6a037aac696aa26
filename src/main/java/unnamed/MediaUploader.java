/*
 * Uploads one file as a multipart POST and reports the outcome through UploadCallback. The
 * constructor stores the callback and then runs the upload with OkHttp's blocking execute. As a
 * result, creating the object performs network I/O on the calling thread, and the callbacks fire
 * before the constructor returns. A 200 response has its body parsed as JSON and passed to
 * onSuccess. Any other status produces onError with that status code and a generic message.
 * Exceptions are logged and turned into onError with code 0 by handleUploadError.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.text.TextUtils;

import in.oku.broex.BroexApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class MediaUploader {
   /**
    * This is assigned in the constructor before the upload starts, because uploadFile reports
    * through it.
    */
   private MediaUploader.UploadCallback callback;

   private final void uploadFile(String mFilePath, String mMediaServerUrl, String mFileMimeType, Context mContext) {
      // The app-wide shared client is used, so timeouts and interceptors come from its
      // configuration.
      OkHttpClient mOkHttpClient = BroexApp.getHttpClient();
      File mFolder = new File(mFilePath);
      MediaType mediaType = MediaType.parse(mFileMimeType);
      // The file is sent as a single form part named DATA_PART, with the full path as its filename
      // and the given MIME type as its content type.
      MultipartBody multipartBody = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart("DATA_PART", mFilePath, RequestBody.create(mediaType, mFolder)).build();
      Intrinsics.checkExpressionValueIsNotNull(multipartBody, "MultipartBody.Builder()\n…\n                .build()");
      RequestBody mRequestBody = (RequestBody)multipartBody;
      Request request = (new Request.Builder()).url(mMediaServerUrl).header("Connection", "Keep-Alive").header("Accept", "application/json").header("Content-Type", "multipart/form-data").post(mRequestBody).build();
      Intrinsics.checkExpressionValueIsNotNull(request, "Request.Builder()\n      …ost(mRequestBody).build()");

      try {
         // execute blocks until a response arrives, and network failures throw an IOException that
         // the generic handler below catches.
         Response mResponse = mOkHttpClient.newCall(request).execute();
         Intrinsics.checkExpressionValueIsNotNull(mResponse, "mOkHttpClient.newCall(mRequestType).execute()");
         // Only exactly 200 counts as success, so other 2xx codes such as 201 go to onError.
         if (mResponse.code() == 200) {
            ResponseBody responseBody = mResponse.body();
            String responseText;
            if (responseBody != null) {
               responseText = responseBody.string();
            } else {
               responseText = null;
            }

            // A null body leaves responseText null, which makes this constructor throw, as a
            // non-JSON body does. Both cases land in the catch blocks and become onError with code
            // 0.
            JSONObject jsonObj = new JSONObject(responseText);
            UploadCallback resultCallback = callback;
            if (resultCallback == null) {
               Intrinsics.throwNpe();
            }

            resultCallback.onSuccess(jsonObj);
         } else {
            // The status code is still readable after close, because the Response holds it
            // separately from the body.
            mResponse.close();
            UploadCallback resultCallback = this.callback;
            if (resultCallback != null) {
               int code = mResponse.code();
               // The generic message is read from the app instance's resources, not from the
               // passed Context.
               String message = BroexApp.getInstance().getString(2131821091);
               Intrinsics.checkExpressionValueIsNotNull(message, "BroexApp.getInstance()\n …ing.something_went_wrong)");
               resultCallback.onError(code, message);
            }
         }
      } catch (FileNotFoundException e) {
         // All four catch blocks do the same thing: log the exception and report its message with
         // code 0.
         ErrorReporter.logError(e);
         this.handleUploadError(e.getMessage(), mContext);
      } catch (IllegalArgumentException e) {
         ErrorReporter.logError(e);
         this.handleUploadError(e.getMessage(), mContext);
      } catch (MalformedURLException e) {
         ErrorReporter.logError(e);
         this.handleUploadError(e.getMessage(), mContext);
      } catch (Exception e) {
         ErrorReporter.logError(e);
         this.handleUploadError(e.getMessage(), mContext);
      }

   }

   private final void handleUploadError(String error, Context mContext) {
      UploadCallback resultCallback;
      // An exception with a null or empty message falls back to the generic string resource, so
      // the callback is given text rather than null.
      if (!TextUtils.isEmpty(error)) {
         resultCallback = this.callback;
         if (resultCallback != null) {
            if (error == null) {
               Intrinsics.throwNpe();
            }

            resultCallback.onError(0, error);
         }
      } else {
         resultCallback = this.callback;
         if (resultCallback != null) {
            String message = mContext.getResources().getString(2131821091);
            Intrinsics.checkExpressionValueIsNotNull(message, "mContext.resources.getSt…ing.something_went_wrong)");
            resultCallback.onError(0, message);
         }
      }

   }

   public MediaUploader(MediaUploader.UploadCallback mResultCallBacks, String mFilePath, String mMediaServerUrl, String mFileMimeType, Context mContext) {
      Intrinsics.checkParameterIsNotNull(mResultCallBacks, "mResultCallBacks");
      Intrinsics.checkParameterIsNotNull(mFilePath, "mFilePath");
      Intrinsics.checkParameterIsNotNull(mMediaServerUrl, "mMediaServerUrl");
      Intrinsics.checkParameterIsNotNull(mFileMimeType, "mFileMimeType");
      Intrinsics.checkParameterIsNotNull(mContext, "mContext");
      this.callback = mResultCallBacks;
      this.uploadFile(mFilePath, mMediaServerUrl, mFileMimeType, mContext);
   }

   public interface UploadCallback {
      void onSuccess(JSONObject response);

      void onError(int code, String message);
   }
}
