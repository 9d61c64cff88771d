/*
 * Runs the app under Robolectric as a scripted phone, and main starts Session.run through JUnit
 * and exits with 1 if it fails. run hooks Up navigation and service binding, then starts the
 * launcher activity. For each input line, command() acts and settle() runs the main looper.
 * follow() then applies queued service starts, activity starts, Up requests and finishes to the
 * stack of ActivityControllers, and print() lists every visible window. A command's
 * RuntimeException is printed after "!" and the session goes on, while quit or the end of input
 * ends it.
 */
package standin.phone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone: runs the app under Robolectric from its launcher activity and reads
 * commands, one a line, from standard input, printing the visible screen after each:
 * tap ID-NAME|TEXT, link ID-NAME [N], type ID-NAME TEXT, pick ID-NAME NUMBER, scroll ID-NAME, back, menu ITEM-ID-NAME, drawer (opens the navigation drawer), wifi SSID[,SSID...]|off, push MESSAGE,
 * notification (taps the newest one), close (swipes the app away), wait MS, shot FILE.png (needs -Drobolectric.graphicsMode=NATIVE), screen, quit.
 */
public class Phone {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Not a test: run only by main() (the name matches no surefire include). */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w411dp-h731dp")
    public static class Session {
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private Application app;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // a phone always lists the app's own task
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(new ActivityManager.RunningTaskInfo()));
            // Unlike a phone switched on offline, the session starts connected, with Wi-Fi as the
            // active network before any wifi command.
            connectivity(true);
            // the system's side of Up (Activity.navigateUpTo): noted here, carried out by follow()
            Class<?> client = Class.forName("android.app.ActivityClient"), controller = Class.forName("android.app.IActivityClientController");
            Object system = ReflectionHelpers.callStaticMethod(client, "getActivityClientController");
            ReflectionHelpers.callStaticMethod(client, "setActivityClientController", ReflectionHelpers.ClassParameter.from(controller,
                    Proxy.newProxyInstance(controller.getClassLoader(), new Class<?>[] {controller}, (proxy, method, a) -> {
                        if (!method.getName().equals("navigateUpTo")) return method.invoke(system, a);
                        // Only navigateUpTo is caught: the parent intent is queued and true is
                        // returned at once, and follow() later finishes the screens above it in
                        // place of the system.
                        ups.add((Intent) a[1]);
                        return true;
                    })));
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Intent bind = new Intent().setClassName(app, info.name);
                // a bind gets the app's own service, created as on a device
                IBinder binder = service(bind).get().onBind(bind);
                if (binder != null) shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
            }
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            settle(0);
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] w = line.split("\\s+", 2);
                String arg = w.length > 1 ? w[1] : "";
                try {
                    if (!command(w[0], arg)) {
                        return;
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                settle(0);
                print();
            }
        }

        private boolean command(String verb, String arg) throws Exception {
            switch (verb) {
                case "quit":
                    return false;
                case "tap":
                    if (tapLink(arg)) break;
                    View v = find(arg);
                    if (v == null) throw new IllegalArgumentException("nothing visible called " + arg);
                    if (!v.isEnabled()) throw new IllegalStateException(arg + " is disabled");
                    AdapterView<?> list = adapterView(v);
                    if (list != null && v.getParent() == list) {
                        // a row itself; a clickable view inside a row (a switch) takes the finger below
                        int position = list.getPositionForView(v);
                        // A row is clicked through performItemClick, so no touch event reaches the
                        // row's own touch listeners.
                        list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    } else if (v.getWidth() > 0) {
                        // a finger: down and up in the middle of the view (touch listeners, then the click)
                        long now = SystemClock.uptimeMillis();
                        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
                        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    } else {
                        v.performClick();
                    }
                    break;
                case "link":
                    // the Nth link (from 1) inside the text with that id
                    String[] l = arg.split("\\s+", 2);
                    TextView linked = (TextView) find(l[0]);
                    Spanned spans = (Spanned) linked.getText();
                    spans.getSpans(0, spans.length(), ClickableSpan.class)[l.length > 1 ? Integer.parseInt(l[1]) - 1 : 0].onClick(linked);
                    break;
                case "pick":
                    String[] pick = arg.split("\\s+", 2);
                    View pickerView = find(pick[0]);
                    if (pickerView instanceof TimePicker) {
                        String[] hm = pick[1].split(":");
                        ((TimePicker) pickerView).setHour(Integer.parseInt(hm[0]));
                        ((TimePicker) pickerView).setMinute(Integer.parseInt(hm[1]));
                        break;
                    }
                    NumberPicker picker = (NumberPicker) pickerView;
                    int old = picker.getValue();
                    picker.setValue(Integer.parseInt(pick[1]));
                    NumberPicker.OnValueChangeListener changed = ReflectionHelpers.getField(picker, "mOnValueChangeListener");
                    // On Android setValue does not call the value-change listener, so it is called
                    // here with the old and new values, as a user's fling would.
                    if (changed != null) changed.onValueChange(picker, old, picker.getValue());
                    break;
                case "scroll":
                    View scrolled = find(arg);
                    scrolled.scrollBy(0, scrolled.getHeight());
                    break;
                case "type":
                    String[] p = arg.split("\\s+", 2);
                    ((TextView) find(p[0])).setText(p.length > 1 ? p[1] : "");
                    break;
                case "back":
                    Dialog d = topDialog();
                    if (d != null) d.onBackPressed(); else top().get().onBackPressed();
                    break;
                case "menu":
                    shadowOf(top().get()).clickMenuItem(app.getResources().getIdentifier(arg, "id", app.getPackageName()));
                    break;
                case "wifi":
                    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                    if (arg.equals("off")) {
                        shadowOf(wifi).setConnectionInfo(null);
                        connectivity(false);
                        break;
                    }
                    List<ScanResult> results = new ArrayList<>();
                    for (String ssid : arg.split(",")) {
                        ScanResult r = new ScanResult();
                        r.SSID = ssid.trim();
                        // Each network is made alike, WPA2-PSK at -50 dBm, with a BSSID ending in
                        // its index: the second SSID gets 02:00:00:00:00:01.
                        r.BSSID = "02:00:00:00:00:0" + results.size();
                        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
                        r.level = -50;
                        results.add(r);
                    }
                    shadowOf(wifi).setScanResults(results);
                    app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                    // the phone joins the first network listed
                    WifiInfo joined = ShadowWifiInfo.newInstance();
                    shadowOf(joined).setSSID(results.get(0).SSID);
                    shadowOf(joined).setBSSID(results.get(0).BSSID);
                    shadowOf(wifi).setConnectionInfo(joined);
                    app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
                    app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                    connectivity(true);
                    break;
                case "push":
                    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                            .setPackage(app.getPackageName()).putExtra("msg", arg);
                    app.sendBroadcast(push);
                    break;
                case "drawer":
                    for (View w : windows()) {
                        for (DrawerLayout drawer : views(w, DrawerLayout.class, false, new ArrayList<>())) drawer.openDrawer(Gravity.START, false);
                    }
                    break;
                case "notification":
                    // taps the newest notification in the status bar
                    List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                    if (shown.isEmpty()) throw new IllegalStateException("no notification");
                    // Only the content intent is sent, and the notification stays in the list even
                    // when it is marked auto-cancel.
                    shown.get(shown.size() - 1).contentIntent.send();
                    break;
                case "close":
                    // the app swiped away from the recent apps
                    for (ServiceController<? extends Service> running : services.values()) running.get().onTaskRemoved(top().get().getIntent());
                    break;
                case "wait":
                    settle(Long.parseLong(arg));
                    break;
                case "shot":
                    shot(arg);
                    break;
                case "screen":
                    break;
                default:
                    System.out.println("! unknown command " + verb);
            }
            return true;
        }

        private void start(Intent intent) throws Exception {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> old = stack.isEmpty() || top().get().isFinishing() ? null : top();
            if (old != null) old.pause();
            ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
            stack.push(next);
            if (old != null) old.stop();
            // what a device does when the window's enter transitions play
            for (Transition t : new Transition[] {next.get().getWindow().getSharedElementEnterTransition(),
                    next.get().getWindow().getEnterTransition()}) {
                // Nothing is animated: each listener on the transition gets start and end back to
                // back.
                List<Transition.TransitionListener> listeners = t == null ? null : ReflectionHelpers.getField(t, "mListeners");
                if (listeners == null) continue;
                for (Transition.TransitionListener l : new ArrayList<>(listeners)) {
                    l.onTransitionStart(t);
                    l.onTransitionEnd(t);
                }
            }
        }

        /** The connectivity broadcast is sticky on a device: every receiver gets the last one at once. */
        private void connectivity(boolean connected) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        }

        /** A link inside a text (a clickable span whose text is name). */
        private boolean tapLink(String name) {
            for (View root : windows()) {
                for (TextView t : views(root, TextView.class, true, new ArrayList<>())) {
                    if (!(t.getText() instanceof Spanned)) continue;
                    Spanned text = (Spanned) t.getText();
                    for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                        if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().trim().equalsIgnoreCase(name)) {
                            link.onClick(t);
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /** Every view of that type in v's tree (only shown ones with shownOnly). */
        private static <T> List<T> views(View v, Class<T> type, boolean shownOnly, List<T> found) {
            if (shownOnly && !shown(v)) return found;
            if (type.isInstance(v)) found.add(type.cast(v));
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, shownOnly, found);
            }
            return found;
        }

        private static AdapterView<?> adapterView(View v) {
            for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
                if (p instanceof AdapterView) return (AdapterView<?>) p;
            }
            return null;
        }

        private ActivityController<? extends Activity> top() {
            return stack.peek();
        }

        /** Runs the main looper (and lets background threads answer) for ms of app time; follows starts and finishes. */
        private void settle(long ms) throws Exception {
            // Each round moves looper time 50 ms and sleeps 20 ms of real time, for at least 300
            // ms of real time. So wait 1000 runs up to about 50 rounds, which is up to 2500 ms of
            // looper time.
            long end = System.currentTimeMillis() + Math.max(ms, 300);
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                for (View w : windows()) {
                    // what drawing a frame does: moves a sliding drawer or page on
                    for (DrawerLayout drawer : views(w, DrawerLayout.class, false, new ArrayList<>())) drawer.computeScroll();
                    for (ViewPager pager : views(w, ViewPager.class, false, new ArrayList<>())) pager.computeScroll();
                }
                Thread.sleep(20);
                follow();
            } while (System.currentTimeMillis() < end);
        }

        private void follow() throws Exception {
            browse();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (service.getComponent() == null) continue;
                service(service).withIntent(service).startCommand(0, ++startId);
            }
            Intent next;
            while ((next = ups.isEmpty() ? shadowOf(app).getNextStartedActivity() : up(ups.poll())) != null) {
                if (next.getComponent() == null) {
                    // another app's screen (browser, mail, home): the phone only tells of it
                    System.out.println("(the phone opens " + next.getAction() + (next.getData() != null ? " " + next.getData() : "") + ")");
                    continue;
                }
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                }
                String name = next.getComponent().getClassName();
                // Only CLEAR_TASK, CLEAR_TOP and SINGLE_TOP shape the stack here; other flags and
                // the started activity's manifest launch mode leave it a plain push.
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                        && stack.stream().anyMatch(c -> c.get().getClass().getName().equals(name))) {
                    while (!top().get().getClass().getName().equals(name)) stack.pop().pause().stop().destroy();
                    if ((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        top().newIntent(next).resume();
                        continue;
                    }
                    stack.pop().pause().stop().destroy();
                }
                start(next);
            }
            // A finishing screen is popped only when another lies below it, so a finishing last
            // activity stays on the stack instead of the app closing.
            while (stack.size() > 1 && top().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                ShadowActivity finished = shadowOf(done.get());
                done.pause().stop().destroy();
                try {
                    shadowOf(top().get()).receiveResult(done.get().getIntent(), finished.getResultCode(), finished.getResultIntent());
                } catch (NullPointerException notForResult) {
                    // started without startActivityForResult: nothing to hand back
                }
                top().restart().resume();
            }
        }

        private final Deque<Intent> ups = new ArrayDeque<>();

        /**
         * Up to the parent: the screens above it finish; a parent of the standard launch mode is
         * started again from the up intent, any other (or a clear-top intent) gets it as a new intent.
         */
        private Intent up(Intent parent) throws Exception {
            int mode = app.getPackageManager().getActivityInfo(parent.getComponent(), 0).launchMode;
            return new Intent(parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | (mode != ActivityInfo.LAUNCH_MULTIPLE || (parent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 ? Intent.FLAG_ACTIVITY_SINGLE_TOP : 0));
        }

        /** The phone's web engine: loads what a WebView was given from this machine, following redirects. */
        private void browse() throws Exception {
            if (stack.isEmpty()) return;
            for (WebView web : views(top().get().getWindow().getDecorView(), WebView.class, false, new ArrayList<>())) {
                String url = shadowOf(web).getLastLoadedUrl();
                if (url == null || url.equals(loaded.get(web))) continue;
                loaded.put(web, url);
                WebViewClient client = shadowOf(web).getWebViewClient();
                for (int hops = 0; hops < 10 && client != null; hops++) {
                    client.onPageStarted(web, url, null);
                    String host = Uri.decode(String.valueOf(Uri.parse(url).getEncodedAuthority()));
                    // Only localhost and 127.* hosts are fetched, over plain HTTP whatever the
                    // scheme, and no body is read or shown. Any other host gets onPageStarted but
                    // no onPageFinished.
                    if (top().get().isFinishing() || !(host.startsWith("localhost") || host.startsWith("127."))) break;
                    // the stand-in cloud speaks plain HTTP on loopback; nothing else is reached
                    Uri u = Uri.parse(url);
                    String plain = u.buildUpon().scheme("http").encodedAuthority(host).build().toString();
                    HttpURLConnection c = (HttpURLConnection) new URL(plain).openConnection();
                    c.setInstanceFollowRedirects(false);
                    int code = c.getResponseCode();
                    String location = c.getHeaderField("Location");
                    c.disconnect();
                    if (code / 100 != 3 || location == null) {
                        client.onPageFinished(web, url);
                        break;
                    }
                    url = Uri.parse(location).getScheme() != null ? location : new URL(new URL(plain), location).toString();
                    if (client.shouldOverrideUrlLoading(web, url)) break;
                }
            }
        }

        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

        private ServiceController<? extends Service> service(Intent intent) throws Exception {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                services.put(name, Robolectric.buildService(cls, intent).create());
            }
            return services.get(name);
        }
        private int startId;
        private final Map<WebView, String> loaded = new WeakHashMap<>();

        private List<View> windows() {
            List<View> roots = new ArrayList<>(
                    ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
            View activityWindow = stack.isEmpty() ? null : top().get().getWindow().getDecorView();
            roots.removeIf(r -> !r.isShown() || gone(r.getContext()) || (r != activityWindow && r.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) r.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
            // Windows are sorted lowest window type first, so dialogs and popups come after the
            // activity window and find() searches them before it.
            roots.sort(Comparator.comparingInt(r -> r.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) r.getLayoutParams()).type : Integer.MAX_VALUE));
            return roots;
        }

        /** Android closes an activity's windows (its dialogs) when the activity is destroyed. */
        private static boolean gone(Context c) {
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            return c instanceof Activity && ((Activity) c).isDestroyed();
        }

        private Dialog topDialog() {
            Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        }

        private View find(String name) {
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = find(roots.get(i), name);
                if (v != null) return v;
            }
            return null;
        }

        /** What a finger can reach and the eye can see: visible and (once laid out) on screen. */
        private static boolean shown(View v) {
            return v.getVisibility() == View.VISIBLE && (v.getWidth() == 0 || v.getGlobalVisibleRect(new Rect()));
        }

        private View find(View v, String name) {
            if (!shown(v)) return null;
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = g.getChildCount() - 1; i >= 0; i--) {
                    View f = find(g.getChildAt(i), name);
                    if (f != null) return f;
                }
            }
            if (name.equals(idName(v)) || (v instanceof TextView && name.equalsIgnoreCase(((TextView) v).getText().toString().replace('\n', ' ').trim()))) {
                return v.isClickable() || !(v.getParent() instanceof View) ? v : clickableParent(v);
            }
            return null;
        }

        /** The view a finger on v clicks: v's nearest clickable parent, or the row of a list. */
        private View clickableParent(View v) {
            View p = v;
            while (p.getParent() instanceof View && !p.isClickable() && !(p.getParent() instanceof AdapterView)) p = (View) p.getParent();
            return p.isClickable() || p.getParent() instanceof AdapterView ? p : v;
        }

        private static String idName(View v) {
            if (v.getId() == View.NO_ID) return null;
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }

        private void print() {
            System.out.println("=== " + (stack.isEmpty() ? "(no activity)" : top().get().getClass().getName()));
            for (View root : windows()) {
                System.out.println("--- window " + ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle());
                dump(root, 0);
            }
        }

        private void dump(View v, int depth) {
            if (!shown(v)) return;
            String id = idName(v);
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
            if (v.getParent() instanceof NumberPicker && ((NumberPicker) v.getParent()).getDisplayedValues() != null) {
                // a picker of labels shows the label at its value, not the number its text field holds
                NumberPicker picker = (NumberPicker) v.getParent();
                text = picker.getDisplayedValues()[picker.getValue() - picker.getMinValue()];
            }
            boolean shown = id != null || (text != null && text.length() > 0);
            if (shown) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < depth; i++) line.append("  ");
                line.append(v.getClass().getSimpleName());
                if (id != null) line.append(" #").append(id);
                if (text != null && text.length() > 0) line.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
                if (v instanceof CompoundButton) line.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
                if (v.isClickable()) line.append(v.isEnabled() ? " [tap]" : " [disabled]");
                System.out.println(line);
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), shown ? depth + 1 : depth);
            }
        }

        private void shot(String file) throws Exception {
            List<View> roots = windows();
            View base = roots.get(0);
            Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : roots) {
                int save = canvas.save();
                if (root != base) {
                    // Every other window is drawn centred over a half-dimmed screen, whatever
                    // gravity or position it would have on a device.
                    canvas.drawColor(Color.argb(128, 0, 0, 0));
                    canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
                }
                root.draw(canvas);
                canvas.restoreToCount(save);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot -> " + file);
        }
    }
}
