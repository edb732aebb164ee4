/*
 * Runs as a Robolectric test that plays the host app. It initialises Fresco, loads the plug-in
 * through XmPluginHostApi and can sign an account in. It then either puts the plug-in's profile
 * fragment into a bare Activity, or lets the plug-in (or a class lookup) request a screen and
 * builds that screen from the recorded intent. All setup happens before any plug-in view exists.
 * The main looper is then idled so posted work lands before save() draws the decor view to a PNG
 * and visibleTexts() lists the text on screen.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.WxTouristAccount;
import com.xiaomi.plugin.IXmPluginMessageReceiver;
import com.xiaomi.plugin.XmPluginBaseFragment;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.profile.MessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shop.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host app's part and no more. It loads the plug-in, signs a sample account in
 * when asked (it has one saved address on the shop server), then shows the profile page in a host activity, or hands a url to the plug-in and
 * launches the screen that the plug-in asked the host to start, or starts a screen by class as the host does. The screen is saved as
 * target/screens/NAME.png.
 *
 * <pre>
 * mvn -q test -Dtest=PluginHost                               the profile page, signed out
 * mvn -q test -Dtest=PluginHost -Dlogin=true                  the profile page, signed in
 * mvn -q test -Dtest=PluginHost -Dlogin=true -Durl=address    the address list
 * </pre>
 * Other urls: address?addressId=1 (pick an address), addressdetail (new), addressdetail?addressId=1 (edit).
 * -Dscreen=NAME starts the screen of that simple class name (with -Durl as its url extra); -Dlogin=guest signs a WeChat guest in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-mdpi")
public class PluginHost {

    @Test
    public void run() throws Exception {
        // Empty url and screen together choose the profile page; setting either one chooses the
        // started-screen path.
        String url = System.getProperty("url", "");
        String screenName = System.getProperty("screen", "");
        // Any value other than "true" or "guest" leaves the run signed out.
        String login = System.getProperty("login", "false");

        // What the host app does at start, before any plug-in view exists.
        Application app = RuntimeEnvironment.getApplication();
        // SoLoader must be in test mode before Fresco.initialize, because Fresco loads its native
        // code through SoLoader, which cannot load it the device way on the JVM.
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        XmPluginHostApi.reset();
        XmPluginHostApi host = XmPluginHostApi.instance();
        IXmPluginMessageReceiver receiver = new MessageReceiver();
        // The same receiver is later asked for the profile fragment or handed the url message, so
        // it must be the one the plug-in was loaded with.
        XmPluginPackage plugin = host.loadPlugin(app, receiver);
        // Sign-in happens before any page or screen is created, so the first page built already
        // runs with the account in place.
        if (login.equals("guest")) {
            host.signInWxTourist(new WxTouristAccount("微信游客小王", "file:///sdcard/guest.png"));
        } else if (login.equals("true")) {
            AccountInfo account = new AccountInfo();
            account.mUserId = "10001";
            account.mUserName = "小明";
            account.mPhone = "13800000000";
            host.signIn(account);
            // The sample account's saved address on the shop server.
            ShopServer.callModule(account.mUserId, "Address", "Add", "{\"consignee\":\"小明\",\"tel\":\"13800000000\","
                    + "\"province_id\":\"1\",\"city_id\":\"101\",\"district_id\":\"10102\",\"area\":\"1010201\","
                    + "\"address\":\"科学院南路2号\",\"zipcode\":\"100080\",\"is_default\":true}");
        }

        Activity activity;
        String name;
        if (url.isEmpty() && screenName.isEmpty()) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            XmPluginBaseFragment page = receiver.newFragment(activity, plugin, new Intent());
            // commitNow adds the fragment synchronously, so its view is in the decor tree before
            // the looper is idled and the screen is drawn.
            activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            // A guest run is also named "profile", so its shot replaces the signed-out one.
            name = login.equals("true") ? "profile-login" : "profile";
        } else {
            Intent message = new Intent();
            if (!url.isEmpty()) {
                message.putExtra("url", url);
            }
            if (screenName.isEmpty()) {
                // With no screen name, the url goes to the plug-in's own message handler, and any
                // screen it asks for is recorded rather than opened.
                receiver.handleMessage(app, plugin, 0, message);
            } else {
                // With a screen name, the host starts that class directly, and the url, if any,
                // rides along as the url extra.
                host.startActivity(app, plugin, screenClass(app, screenName), message);
            }
            // Robolectric does not launch started activities; it queues their intents on the
            // shadow application, and this takes the oldest one.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                System.out.println("PluginHost: the plug-in opened nothing for url " + url);
                return;
            }
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            // Built from the recorded intent, so the screen sees exactly the extras the plug-in or
            // host put there.
            activity = Robolectric.buildActivity(screen, started).setup().get();
            // Runs of characters other than letters and digits become one dash, so url
            // "address?addressId=1" is saved as address-addressId-1.png; a screen name is used as
            // it is.
            name = screenName.isEmpty() ? url.replaceAll("[^A-Za-z0-9]+", "-") : screenName;
        }
        // Lets the host's answers (posted on the main looper) and the page's delayed checks arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        File file = save(activity.getWindow().getDecorView(), name);
        List<String> texts = new ArrayList<>();
        visibleTexts(activity.getWindow().getDecorView(), texts);
        // For example, a signed-in run with no url or screen prints "the profile page, signed in
        // -> target/screens/profile-login.png".
        System.out.println("PluginHost: " + (url.isEmpty() && screenName.isEmpty() ? "the profile page" : (screenName.isEmpty() ? "url " + url
                + " opened " : "started ") + activity.getClass().getSimpleName()) + (login.equals("guest") ? ", a WeChat guest"
                : login.equals("true") ? ", signed in" : ", signed out") + " -> " + file);
        System.out.println("PluginHost: texts shown: " + texts);
    }

    /** The plug-in's activity of that simple name, from its manifest. */
    private static Class<?> screenClass(Application app, String screen) throws Exception {
        // The first declared activity whose full name ends with "." plus the simple name wins, so
        // "Foo" matches a.b.Foo but not a.b.BarFoo.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + screen)) {
                return Class.forName(info.name);
            }
        }
        throw new IllegalArgumentException("no screen " + screen);
    }

    /**
     * Writes target/screens/NAME.png relative to the working directory and overwrites any earlier
     * file of that name.
     */
    private static File save(View decor, String name) throws Exception {
        // A zero width means the decor was never laid out, and createBitmap rejects a zero size.
        // So it is measured and laid out at the full display size first, which at mdpi is one
        // pixel per dp of the configured 360 by 760.
        if (decor.getWidth() == 0) {
            int width = decor.getResources().getDisplayMetrics().widthPixels;
            int height = decor.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        OutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Pre-order walk: an INVISIBLE or GONE view is skipped together with its whole subtree. Each
     * visible TextView, including subclasses such as Button and EditText, adds its text if it is
     * not empty.
     */
    private static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
    }
}
