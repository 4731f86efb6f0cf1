/*
 * Stateless static helpers for number formatting, id generation, and URL and file lookups. Also
 * holds a fire-and-forget report of pack events, sent through the shared API client on a
 * background task.
 */
package app.sticker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.valrino.sloth_stickersapp.StickerPack;

import java.io.File;
import java.util.UUID;

import app.sticker2.ApiClient;
import app.sticker2.ApiService;

import com.google.gson.Gson;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class StickerUtils {

  public static boolean fileExists(String path) {
    File file = new File(path);
    return file.exists();
  }

  /**
   * Null gives an empty string. From 1000 up, numbers get one decimal and a suffix: 1500 becomes
   * "1.5K" and 2500000 becomes "2.5M". The decimal separator follows the default locale.
   */
  public static String formatCount(final Integer number) {

    String formattedCount;
    if (number == null) {
      return "";
    }

    if (number < 1000) {
      formattedCount = String.valueOf(number);
    } else if (number < 1000000) {
      formattedCount = String.format("%.1fK", number / 1000d);
    } else {
      formattedCount = String.format("%.1fM", number / 1000000d);
    }
    return formattedCount;
  }

  /**
   * A UUID with its dashes removed has 32 hex characters, so length must be between 0 and 32, or
   * substring throws.
   */
  public static String randomId(int length) {
    String uuidString = UUID.randomUUID().toString().replace("-", "");
    return uuidString.substring(0, length);
  }

  /**
   * Falls back to "NoNe" when the package can't be found.
   */
  public static String getAppVersion(Context context) {
    String version = "NoNe";
    try {
      version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  /**
   * The greedy match keeps what follows the last slash, up to any "?": ".../img/icon.png?v=2"
   * gives "icon.png". A string with no slash doesn't match and comes back unchanged.
   */
  public static String extractFileName(String url) {
    return url.replaceFirst(".*/([^/?]+).*", "$1");
  }

  /**
   * Returns null when the extension is missing or unknown to MimeTypeMap.
   */
  public static String getMimeType(String imageUrl) {
    String extension = MimeTypeMap.getFileExtensionFromUrl(imageUrl);
    return MimeTypeMap.getSingleton()
      .getMimeTypeFromExtension(extension);
  }

  public static void reportPackEvent(Context context, String category, String action, String label, StickerPack pack) {
    // Network work runs on a background thread. The call is enqueued and its result is ignored,
    // and any exception inside is only printed.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        try {
          String appVersion = getAppVersion(context);
          int SDK_INT = Build.VERSION.SDK_INT;
          String model = Build.MODEL;
          String manufacturer = Build.MANUFACTURER;
          String packId = pack.identifier;
          String packType = pack.animatedStickerPack.equals("true") ? "animated" : "normal";

          String fromWhere = "external";
          // Ids containing "local" mark packs built on the device, so the whole pack is sent as
          // JSON; other packs are sent as "external".
          if (packId.contains("local")) {
            fromWhere = new Gson().toJson(pack);
          }
          
          ApiService service = ApiClient.getClient().create(ApiService.class);
          service.sendPackEvent(appVersion, String.valueOf(SDK_INT), model, manufacturer, packId,
              packType.equals("animated") ? 1 : 0, fromWhere, category, action, label)
              .enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
              });
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }
    }.execute();
  }
}
