// Plays Cordova's and the cashier page's part, and no more, for the payment example and its tests:
// an activity with Cordova's real web view and preferences (config.xml, with the base URL pointed
// at the stand-in payment server), the plugin that config.xml registers, created and initialised
// as Cordova's plugin manager does, and calls to its execute as Cordova's bridge makes them, with
// a CallbackContext that prints and keeps the results that reach the page.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

public final class CashierPage {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final CordovaWebViewImpl webView;
    public final CordovaPlugin plugin;
    private int calls;

    public CashierPage(String baseUrl) throws Exception {
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(activity);
        CordovaPreferences preferences = config.getPreferences();
        preferences.set("SmcBaseUrl", baseUrl);
        webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, preferences));
        PluginEntry entry = null;
        for (PluginEntry registered : config.getPluginEntries()) {
            entry = "SmcController".equals(registered.service) ? registered : entry;
        }
        plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
        plugin.privateInitialize(entry.service, null, webView, preferences);
    }

    /** A callback that prints and keeps what reaches the page. */
    public static final class Callback extends CallbackContext {
        public final List<String> results = new CopyOnWriteArrayList<>();

        Callback(String id) {
            super(id, null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            System.out.println("page <- " + getCallbackId() + ": " + result.getMessage());
            results.add(result.getMessage());
        }
    }

    /** The page calls the plugin: action and arguments, as Cordova's bridge passes them. */
    public Callback call(String action, Object... args) throws Exception {
        Callback callback = new Callback(action + (++calls));
        System.out.println("page -> " + action + new JSONArray(args));
        plugin.execute(action, new JSONArray(args), callback);
        return callback;
    }

    /** The last URL the page's web view was asked to load. */
    public String lastLoadedUrl() {
        return shadowOf((WebView) webView.getView()).getLastLoadedUrl();
    }
}
