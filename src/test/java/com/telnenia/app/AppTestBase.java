package com.telnenia.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.telnenia.app.activity.PublicWay;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.Bimp;

import standin.api.ApiServer;
import standin.api.Store;

/**
 * Runs the app under Robolectric against the stand-in API server, started once on the port that
 * surefire's proxy setting names and emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The port that surefire's proxy setting sends the app's HTTP to. */
	public static final int PORT = Integer.getInteger("http.proxyPort", 18086);
	protected static ApiServer server;

	/** Empties the server and the pictures and screens that the publish screens keep in static lists. */
	@Before
	public void reset() throws IOException {
		if (server == null) {
			server = ApiServer.start(PORT);
		}
		server.reset();
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		PublicWay.activityList.clear();
	}

	protected AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Logs in through the app's own QQ token path; a new openid makes a new user on the server. */
	protected int loginAs(String openid) {
		app().Logout();
		app().loginT(app(), "token-" + openid, openid, "", 1, 0, 0);
		await(() -> app().isLogin());
		return app().getLoginUid();
	}

	/** Lets background requests finish and their results reach the main thread. */
	protected void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A small picture in the camera folder, where the album picker finds it: a JPEG or, for a name in .png, a PNG. */
	protected static File picture(String name) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		File f = new File(dir, name);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), name.endsWith(".png") ? "png" : "jpg", f);
		return f;
	}

	/** Publishes a trip of the logged-in user with these fields and pictures, sent as the publish screen sends them; returns its id. */
	protected int publishTrip(Map<String, ?> fields, File... pictures) throws JSONException {
		Map<String, Object> p = new HashMap<>(fields);
		p.put("uid", app().getLoginUid());
		return new JSONObject(HttpUtil._postT(app(), URLS.PUBLISH_COMPANY_URL, p, Arrays.asList(pictures))).getInt("id");
	}

	/** A comment by the logged-in user on the trip, through the server's own route. */
	protected void comment(int tripId, String content) {
		Map<String, Object> p = new HashMap<>();
		p.put("company_id", tripId);
		p.put("userid", app().getLoginUid());
		p.put("type", "0");
		p.put("content", content);
		HttpUtil.post(app(), URLS.PUBLISH_COMPANY_COMMENT_URL, p);
	}

	/** Clicks row position of the list listId in the latest popup window. */
	protected void clickPopupItem(int position, int listId) {
		View content = shadowOf(app()).getLatestPopupWindow().getContentView();
		AdapterView<?> list = content.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Stops the server while r runs (as if the network were gone), then starts it again with its data. */
	protected void serverDown(ThrowingRunnable r) throws Throwable {
		Store kept = server.store;
		server.stop();
		try {
			r.run();
		} finally {
			server = ApiServer.start(PORT);
			server.store = kept;
		}
	}

	/** The text of the TextView id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The rows of a list, without the header and footer views it wraps them in. */
	protected static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The rows of the screen's pull_listview. */
	protected static ListAdapter rows(Activity screen) {
		return rows((ListView) screen.findViewById(R.id.pull_listview));
	}

	/** The list on page of a paged screen's vpager_ask_square, or null while the page has no view. */
	protected static ListView list(Activity screen, int page) {
		ViewPager pager = screen.findViewById(R.id.vpager_ask_square);
		View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		return v == null ? null : (ListView) v.findViewById(R.id.listview_ask_lastest);
	}

	/** The class name of the next activity that the screen started. */
	protected static String next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	/** The text under a list's footer, where the load state shows. */
	protected static TextView footer(ListView lv) {
		return lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.listview_foot_more);
	}

	private static MotionEvent touch(int action, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
	}

	/** A pull on the top of the list past its threshold, then release. */
	protected static void pull(ListView lv) {
		scrollTo(lv, 0);
		lv.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		lv.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 900));
		lv.onTouchEvent(touch(MotionEvent.ACTION_UP, 900));
	}

	/** Shows position p of the list (the list reports the scroll to its listener). */
	protected static void scrollTo(ListView lv, int p) {
		lv.setSelection(p);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
	}

	/** Scrolls the footer into view and ends the scroll, as a fling to the bottom does. */
	protected static void scrollToEnd(ListView lv) throws Exception {
		scrollTo(lv, lv.getCount() - 1);
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
