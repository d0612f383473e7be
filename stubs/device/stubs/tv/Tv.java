/*
 * Stand-in for the TV device and its remote (a device that can't be had here). It runs the app
 * under Robolectric as the platform would: starts it from its launcher, follows the activities it
 * starts, sends remote keys, IME input, dialog presses and device events, lets the app settle, and
 * prints what the screen shows. It never sets the app's state.
 */
package stubs.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.server.CatalogServer;

public class Tv {
	private static final Map<String, Integer> KEYS = new HashMap<>();
	static {
		String[][] names = {{"up", "DPAD_UP"}, {"down", "DPAD_DOWN"}, {"left", "DPAD_LEFT"}, {"right", "DPAD_RIGHT"},
				{"ok", "DPAD_CENTER"}, {"back", "BACK"}, {"menu", "MENU"}, {"play", "MEDIA_PLAY_PAUSE"},
				{"ff", "MEDIA_FAST_FORWARD"}, {"rew", "MEDIA_REWIND"}, {"next", "MEDIA_NEXT"}, {"prev", "MEDIA_PREVIOUS"},
				{"a", "BUTTON_A"}, {"b", "BUTTON_B"}, {"l1", "BUTTON_L1"}, {"r1", "BUTTON_R1"}};
		for (String[] n : names)
			KEYS.put(n[0], KeyEvent.keyCodeFromString("KEYCODE_" + n[1]));
	}

	private final CatalogServer server;
	private final PrintStream out;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	private final java.util.Set<Activity> stopped = new java.util.HashSet<>();
	private int toastsSeen, broadcastsSeen, viewsSeen, reportsSeen, eventsSeen, remindersSeen, step;

	public Tv(CatalogServer server, PrintStream out) {
		this.server = server;
		this.out = out;
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
	}

	public Activity current() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/** Starts the app from its launcher entry, as the TV's home screen does. */
	public void launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(intent);
	}

	/** Starts the activity an intent names, as the launcher does for a play intent. */
	public void start(Intent intent) throws Exception {
		open(intent);
		settle();
	}

	private void open(Intent intent) throws Exception {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity top = current();
		if (top != null && !top.isFinishing()) {
			activities.get(activities.size() - 1).pause().stop();
			stopped.add(top);
		}
		activities.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Runs the main looper and waits for requests and downloads to end, at most 15 s. */
	public void settle() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 6) {
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			main.idle();
			follow();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			boolean busy = server.inFlight() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || appThreads();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	/** Is a thread the app started by itself (unnamed, so "Thread-N") still at work? */
	private static boolean appThreads() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getName().matches("Thread-\\d+"))
				return true;
		return false;
	}

	/** Starts what the app asked to start and ends what it finished. */
	private void follow() throws Exception {
		for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
			Intent next = shadowOf(c.get()).getNextStartedActivity();
			if (next != null)
				open(next);
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
			if (!c.get().isFinishing())
				continue;
			if (!stopped.remove(c.get()))
				c.pause().stop();
			c.destroy();
			activities.remove(c);
			Activity top = current();
			if (top != null && stopped.remove(top))
				activities.get(activities.size() - 1).restart().resume();
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> sc = Robolectric.buildService(cls, service).create();
			services.add(sc);
			sc.startCommand(0, services.size());
		}
		for (ServiceController<? extends Service> sc : new ArrayList<>(services)) {
			if (shadowOf(sc.get()).isStoppedBySelf()) {
				sc.destroy();
				services.remove(sc);
			}
		}
	}

	/** Plays one command of a script. */
	public void command(String line) throws Exception {
		String[] w = line.trim().split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		if (KEYS.containsKey(w[0])) {
			key(KEYS.get(w[0]));
		} else {
			switch (w[0]) {
				case "type": ime().commitText(arg, 1); break;
				case "search": ime().performEditorAction(EditorInfo.IME_ACTION_SEARCH); break;
				case "clear": ime().deleteSurroundingText(((TextView) focusedView()).length(), 0); break;
				case "button": pressButton(arg); break;
				case "field": fillField(arg); break;
				case "wait": pass((long) (Double.parseDouble(arg) * 1000)); break;
				case "video": videoEvent(arg); break;
				case "boot": deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)); break;
				case "alarm": fireAlarm(); break;
				case "capabilities": deliver(new Intent("com.amazon.device.REQUEST_CAPABILITIES")); break;
				case "start": startWithContent(arg); break;
				case "touch": touch(Integer.parseInt(arg)); break;
				// Only pauses and stops the top activity; unlike a device, no launcher comes to
				// the front.
				case "home": activities.get(activities.size() - 1).pause().stop(); break;
				case "return": activities.get(activities.size() - 1).restart().resume(); break;
				case "survey": surveyCall(arg); break;
				default: throw new IllegalArgumentException("unknown command: " + line);
			}
		}
		settle();
		// the user takes a moment before the next command, and the TV runs on meanwhile
		pass(300);
		settle();
	}

	private Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** A remote key goes to the window in front: a dialog, else the activity. */
	public void key(int code) {
		// Unlike the platform, which routes a key through the window's view root and input method,
		// the events here go straight to dispatchKeyEvent of the dialog or activity, and the up
		// event keeps the down event's time.
		Dialog d = topDialog();
		KeyEvent down = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 0);
		KeyEvent up = KeyEvent.changeAction(down, KeyEvent.ACTION_UP);
		if (d != null) {
			d.dispatchKeyEvent(down);
			d.dispatchKeyEvent(up);
		} else {
			current().dispatchKeyEvent(down);
			current().dispatchKeyEvent(up);
		}
	}

	private View focusedView() {
		Dialog d = topDialog();
		View v = (d != null ? d.getWindow() : current().getWindow()).getDecorView().findFocus();
		if (!(v instanceof EditText))
			throw new IllegalStateException("no text field has focus");
		return v;
	}

	/** The input method's connection to the focused text field. */
	private InputConnection ime() {
		return focusedView().onCreateInputConnection(new EditorInfo());
	}

	private void pressButton(String label) {
		Dialog d = topDialog();
		for (int which : new int[] {android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE,
				android.app.AlertDialog.BUTTON_NEUTRAL}) {
			Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which) : null;
			if (b != null && b.isShown() && b.getText().toString().equalsIgnoreCase(label)) {
				b.performClick();
				return;
			}
		}
		throw new IllegalStateException("no dialog button " + label);
	}

	/** Types into a dialog field picked by its view id name: "field username_edit ann". */
	private void fillField(String arg) {
		String[] w = arg.split("\\s+", 2);
		int id = app.getResources().getIdentifier(w[0], "id", app.getPackageName());
		TextView field = topDialog().findViewById(id);
		field.requestFocus();
		field.onCreateInputConnection(new EditorInfo()).commitText(w.length > 1 ? w[1] : "", 1);
	}

	/** Lets time pass; the video engine moves a playing video on as it goes. */
	private void pass(long ms) throws Exception {
		for (long left = ms; left > 0; left -= 20) {
			long slice = Math.min(20, left);
			VideoView v = current() == null ? null : find(current().getWindow().getDecorView(), VideoView.class);
			// A VideoView here does not move on by itself as on a device. Its position advances
			// only by these seeks, 20 ms per slice of passed time, and it stops at the duration
			// without calling the completion listener.
			if (v != null && v.isPlaying())
				v.seekTo((int) Math.min(v.getCurrentPosition() + slice, v.getDuration()));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
		}
	}

	/**
	 * The video engine reports on the playing VideoView: "prepared [seconds]" (the video's length,
	 * 60 s unless given), "complete" or "error".
	 */
	private void videoEvent(String what) {
		VideoView v = find(current().getWindow().getDecorView(), VideoView.class);
		ShadowVideoView s = shadowOf(v);
		String[] w = what.split("\\s+");
		// The listeners get a new MediaPlayer rather than the one behind the VideoView as on the
		// platform, so calls the app makes on it reach no playing video.
		android.media.MediaPlayer engine = new android.media.MediaPlayer();
		if (w[0].equals("prepared")) {
			s.setDuration(w.length > 1 ? Integer.parseInt(w[1]) * 1000 : 60000);
			v.seekTo(0);
			s.getOnPreparedListener().onPrepared(engine);
		} else if (w[0].equals("complete")) {
			s.getOnCompletionListener().onCompletion(engine);
		} else {
			// The error listener always gets the same fixed codes here, 1 and 0, whatever the
			// event.
			s.getOnErrorListener().onError(engine, 1, 0);
		}
	}

	/**
	 * A system broadcast, as the platform delivers it to the receivers the manifest declares: each
	 * gets a context of its own wrapped around the application's.
	 */
	private void deliver(Intent intent) throws Exception {
		for (android.content.pm.ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver) Class.forName(r.activityInfo.name)
					.getDeclaredConstructor().newInstance();
			receiver.onReceive(new android.content.ContextWrapper(app.getBaseContext()), intent);
		}
	}

	private void fireAlarm() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		if (alarm == null) {
			out.println("(no alarm is scheduled)");
			return;
		}
		// The alarm ShadowAlarmManager gives next is sent at once, whatever its trigger time; the
		// platform would wait for that time.
		alarm.operation.send();
	}

	/** A finger taps the view with this id, an ad overlay's id: "touch 2". */
	private void touch(int id) {
		View v = current().getWindow().getDecorView().findViewById(id);
		if (v == null || !v.isShown())
			throw new IllegalStateException("nothing with id " + id + " is on screen");
		long now = SystemClock.uptimeMillis();
		// The touch goes straight to this view at (1,1) in its own coordinates, skipping the hit
		// testing from the window root that picks the target on the platform.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * The survey page's script calls its SurveyHandler: "survey setSurveyStatus SURVEY_COMPLETE",
	 * "survey handleSurveyError". As in the platform, a page reaches only the methods marked
	 * for it, and its calls arrive on a thread of the web view's own.
	 */
	private void surveyCall(String arg) throws Exception {
		android.webkit.WebView page = find(current().getWindow().getDecorView(), android.webkit.WebView.class);
		final Object handler = shadowOf(page).getJavascriptInterface("SurveyHandler");
		final String[] w = arg.split("\\s+", 2);
		final java.lang.reflect.Method m = w.length > 1 ? handler.getClass().getMethod(w[0], String.class) : handler.getClass().getMethod(w[0]);
		if (!m.isAnnotationPresent(android.webkit.JavascriptInterface.class))
			throw new IllegalStateException("the page cannot call " + w[0]);
		final Exception[] failed = new Exception[1];
		Thread bridge = new Thread(() -> {
			try {
				m.invoke(handler, (Object[]) java.util.Arrays.copyOfRange(w, 1, w.length));
			} catch (Exception e) {
				failed[0] = e;
			}
		}, "JavaBridge");
		bridge.start();
		bridge.join();
		if (failed[0] != null)
			throw failed[0];
	}

	/** The launcher's play intent: "start contentID=1005". */
	private void startWithContent(String arg) throws Exception {
		String[] kv = arg.split("=", 2);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(app, app.getPackageName() + ".MediaPlayerActivity"));
		intent.putExtra(kv[0], kv[1]);
		start(intent);
	}

	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v) && v.isShown())
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Prints what the screen shows and writes a PNG of the window under target/tv/. */
	public void print(String title) {
		out.println("== " + title + " ==");
		Activity a = current();
		if (a == null) {
			out.println("(no activity)");
		} else {
			out.println("activity: " + a.getClass().getSimpleName());
			dump(a.getWindow().getDecorView(), a.getWindow().getDecorView().findFocus());
			flush();
			snapshot(a.getWindow().getDecorView());
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing())
				continue;
			out.println("dialog:");
			dump(d.getWindow().getDecorView(), d.getCurrentFocus());
			flush();
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++)
			out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (; broadcastsSeen < sent.size(); broadcastsSeen++) {
			Intent i = sent.get(broadcastsSeen);
			out.println("broadcast: " + i.getAction() + (i.getPackage() != null ? " to " + i.getPackage() : "")
					+ (i.getExtras() != null ? " " + new java.util.TreeSet<>(i.getExtras().keySet()) : ""));
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			out.println("notification: title=\"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" text=\""
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" bigText=\""
					+ n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) + "\" largeIcon="
					+ (n.extras.get(Notification.EXTRA_LARGE_ICON) != null || n.getLargeIcon() != null ? "yes" : "no")
					+ " opens=" + (n.contentIntent != null ? shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName() : "-"));
		}
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		if (alarm != null)
			out.println(String.format("alarm: set for %.1f h from now", (alarm.triggerAtTime - org.robolectric.shadows.ShadowSystem.currentTimeMillis()) / 3600000.0));
		List<String> reports = com.calrefen.android.sdk.YuMeSDKInterface.reports();
		for (; reportsSeen < reports.size(); reportsSeen++)
			out.println("ad sdk: " + reports.get(reportsSeen));
		printCalendar();
		List<String> views = server.loggedViews();
		for (; viewsSeen < views.size(); viewsSeen++)
			out.println("server: view logged " + views.get(viewsSeen));
		out.println();
	}

	/** What the TV's calendars hold: the rows of a table, their columns joined by "|". */
	public List<String> calendar(String table, String columns) {
		List<String> rows = new ArrayList<>();
		try (android.database.Cursor c = app.getContentResolver().query(android.net.Uri.parse("content://" + CalendarProvider.AUTHORITY + "/" + table),
				columns.split(","), null, null, "_id")) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder(c.getString(0));
				for (int i = 1; i < c.getColumnCount(); i++)
					row.append('|').append(c.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** The events and reminders added to the TV's calendars since the last print. */
	private void printCalendar() {
		android.net.Uri calendar = android.net.Uri.parse("content://" + CalendarProvider.AUTHORITY);
		java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		try (android.database.Cursor c = app.getContentResolver().query(calendar.buildUpon().appendPath("events").build(),
				new String[] {"_id", "calendar_id", "title", "dtstart", "dtend", "eventLocation", "description"}, "_id > ?",
				new String[] {String.valueOf(eventsSeen)}, "_id")) {
			while (c.moveToNext()) {
				eventsSeen = c.getInt(0);
				out.println("calendar " + c.getInt(1) + ": event " + c.getInt(0) + " \"" + c.getString(2) + "\" "
						+ time.format(c.getLong(3)) + " to " + time.format(c.getLong(4)) + " at \"" + c.getString(5) + "\": " + c.getString(6));
			}
		}
		try (android.database.Cursor c = app.getContentResolver().query(calendar.buildUpon().appendPath("reminders").build(),
				new String[] {"_id", "event_id", "minutes"}, "_id > ?", new String[] {String.valueOf(remindersSeen)}, "_id")) {
			while (c.moveToNext()) {
				remindersSeen = c.getInt(0);
				out.println("calendar: reminder for event " + c.getInt(1) + ", minutes=" + c.getString(2));
			}
		}
	}

	private final List<String> lines = new ArrayList<>();

	private void line(String text) {
		lines.add(text);
	}

	/** Prints the dumped lines, a run of equal lines as one with its count. */
	private void flush() {
		for (int i = 0; i < lines.size();) {
			int j = i;
			while (j < lines.size() && lines.get(j).equals(lines.get(i)))
				j++;
			out.println(lines.get(i) + (j - i > 1 ? " (x" + (j - i) + ")" : ""));
			i = j;
		}
		lines.clear();
	}

	private void dump(View v, View focus) {
		if (!v.isShown())
			return;
		String id = v.getId() > 0 && v.getId() >>> 24 != 0 ? name(v) : v.getId() > 0 ? "overlay" + v.getId() : null;
		String marks = (v == focus ? " [focused]" : "") + (v.isSelected() ? " [selected]" : "") + background(v);
		if (v instanceof VideoView) {
			ShadowVideoView s = shadowOf((VideoView) v);
			line("  " + (id != null ? "#" + id : "[ad video]") + " video=" + s.getVideoPath() + " state=" + videoState(s.getCurrentVideoState())
					+ " at=" + ((VideoView) v).getCurrentPosition() + "ms");
		} else if (v instanceof android.webkit.WebView) {
			line("  [survey page] " + ((android.webkit.WebView) v).getUrl());
		} else if (v instanceof android.widget.ScrollView && v.getScrollY() > 0) {
			line("  #" + id + " scrolled to y=" + v.getScrollY());
		} else if (v instanceof ListView) {
			ListView l = (ListView) v;
			StringBuilder items = new StringBuilder();
			for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
				items.append(i == l.getSelectedItemPosition() ? " >" : " ").append('"').append(l.getAdapter().getItem(i)).append('"');
			line("  #" + id + " list:" + items + marks);
			return;
		} else if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText || id != null)) {
			line("  " + (id != null ? "#" + id + " " : "") + (v instanceof EditText ? "[field] " : v instanceof Button ? "[button] " : "")
					+ "\"" + ((TextView) v).getText() + "\"" + marks);
		} else if (v instanceof ImageView && id != null) {
			line("  #" + id + drawableName(((ImageView) v).getDrawable(), " image") + drawableName(v.getBackground(), " art") + marks);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), focus);
	}

	private String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The colour behind a cell, which tells a selected cell from the others. */
	private static String background(View v) {
		View p = v.getParent() instanceof View ? (View) v.getParent() : null;
		Drawable bg = v.getBackground() != null ? v.getBackground() : p != null ? p.getBackground() : null;
		return bg instanceof ColorDrawable ? String.format(" bg=#%06x", ((ColorDrawable) bg).getColor() & 0xffffff) : "";
	}

	private String drawableName(Drawable d, String label) {
		if (d == null || d instanceof ColorDrawable)
			return "";
		int res = ((ShadowDrawable) org.robolectric.shadow.api.Shadow.extract(d)).getCreatedFromResId();
		return res > 0 ? label + "=@drawable/" + app.getResources().getResourceEntryName(res) : label + "=loaded";
	}

	private static String videoState(int state) {
		switch (state) {
			case ShadowVideoView.START: return "PLAYING";
			case ShadowVideoView.STOP: return "STOPPED";
			case ShadowVideoView.PAUSE: return "PAUSED";
			case ShadowVideoView.RESUME: return "RESUMED";
			case ShadowVideoView.SUSPEND: return "SUSPENDED";
			default: return "IDLE";
		}
	}

	private void snapshot(View root) {
		try {
			if (root.getWidth() == 0)
				return;
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			File dir = new File("target/tv");
			dir.mkdirs();
			try (FileOutputStream f = new FileOutputStream(new File(dir, String.format("step%02d.png", step++)))) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
			}
		} catch (Throwable e) {
			// no native graphics on this machine: the text above is the screen
		}
	}
}
