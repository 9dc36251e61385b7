/*
 * Robolectric tests that put each of the three adapters into a list and check every row's title
 * and its image loaded over HTTP, then click a row and check the toast. serveImages starts a JDK
 * HttpServer on a free local port that returns the same PNG for every path and records each
 * requested path. The two rows point their image URLs at that server. show pumps the main looper
 * until both images have been requested and each ImageView holds a BitmapDrawable.
 */
package fenvatro.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * A new server is started for each test in serveImages and stopped in stopImages, so the port
     * can differ from test to test.
     */
    HttpServer images;
    //服务器收到的图片请求
    Set<String> served = ConcurrentHashMap.newKeySet();
    /**
     * Holds two rows with id "0"/"1", title "商品0"/"商品1" and image URL ".../0.png" or ".../1.png".
     */
    ArrayList<Map<String, Object>> rows = new ArrayList<>();
    Activity activity;

    @Before
    public void serveImages() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes one blank 8x8 PNG up front, and every request gets these same bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the OS pick a free port, which the rows read back through
        // getAddress().getPort().
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", ex -> {
            // Runs on a server thread while the test thread reads served, which is why served is a
            // concurrent set. Repeated requests for one path count once, so a size of 2 means each
            // image was fetched at least once.
            served.add(ex.getRequestURI().getPath());
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        images.start();
        for (int i = 0; i < 2; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("id", "" + i);
            row.put("cptitle", "商品" + i);
            row.put("cpimage", "http://127.0.0.1:" + images.getAddress().getPort() + "/" + i + ".png");
            rows.add(row);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopImages() {
        images.stop(0);
    }

    //把列表放到界面上，等每一行的标题和图片
    List<View> show(View _list) throws Exception {
        activity.setContentView(_list);
        // Runs the pending main-thread work so the list lays out and creates its row views before
        // the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = (ViewGroup) _list;
        // Both rows must be attached as child views, because a list only holds the rows that are
        // on screen.
        assertEquals(rows.size(), list.getChildCount());
        ServerTest.until(() -> served.size() == rows.size());
        List<View> views = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            View row = list.getChildAt(i);
            ImageView image = row.findViewById(R.id.cpimage);
            // Captures this row's ImageView, and the until loop keeps idling the main looper so
            // that a bitmap posted from a loader thread can be set.
            ServerTest.until(() -> image.getDrawable() instanceof BitmapDrawable);
            assertEquals("商品" + i, ((TextView) row.findViewById(R.id.cptitle)).getText().toString());
            views.add(row);
        }
        return views;
    }

    @Test
    public void myAdapter() throws Exception {
        ListView list = new ListView(activity);
        // Only "cptitle" is bound, to R.id.cptitle, and the click goes to that title view rather
        // than the row; for the second row the test expects the toast "点击了1".
        list.setAdapter(new MyAdapter(activity, rows, R.layout.listview_item1, new String[]{"cptitle"}, new int[]{R.id.cptitle}));
        List<View> views = show(list);
        views.get(1).findViewById(R.id.cptitle).performClick();
        assertEquals("点击了1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myBaseAdapter() throws Exception {
        ListView list = new ListView(activity);
        MyBaseAdapter adapter = new MyBaseAdapter(activity, R.layout.listview_item1, rows);
        list.setAdapter(adapter);
        List<View> views = show(list);
        assertSame(rows.get(1), adapter.getItem(1));
        // The test expects the item id to equal the position.
        assertEquals(1, adapter.getItemId(1));
        //显示各行时不提示，点了一行才提示
        assertNull(ShadowToast.getTextOfLatestToast());
        views.get(1).performClick();
        assertEquals("你点击了第x项你选择", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myRecycleAdapter() throws Exception {
        RecyclerView list = new RecyclerView(activity);
        // Without a LayoutManager a RecyclerView lays out no children, and show would find none.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new MyRecycleAdapter(activity, rows, R.layout.home_dflistview_item));
        List<View> views = show(list);
        views.get(1).performClick();
        assertEquals("显示第1个项", ShadowToast.getTextOfLatestToast());
    }
}
