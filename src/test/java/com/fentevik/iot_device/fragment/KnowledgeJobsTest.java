/*
 * Drives the knowledge tab after login. It checks that three articles are listed, opens one in the
 * detail screen and reads its loaded page, then follows the search button to the search screen,
 * searches for a term and checks that the single hit opens article 932. Each step asserts on what
 * the step before it started, so the calls must run in this order.
 */
package com.fentevik.iot_device.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LibraryDetailActivity;
import com.fentevik.iot_device.activity.MainActivity;
import com.fentevik.iot_device.activity.SearchActivity;

import org.junit.Test;

public class KnowledgeJobsTest extends AppTestBase {

    @Test
    public void browseSearchAndReadKnowledgeArticles() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_device);
        assertEquals(3, rows(main, R.id.knowledge_listview));
        // Position 2 is the third row, and the detail is expected to load a URL carrying id=933,
        // so list positions and article ids are different numbers.
        list(main, R.id.knowledge_listview).performItemClick(null, 2, 0);
        LibraryDetailActivity detail = open(main, LibraryDetailActivity.class);
        WebView web = detail.findViewById(R.id.lib_web);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("id=933"));
        assertTrue(page(web).contains("按管径、压力与流速范围选择"));

        click(main, R.id.knowledge_search);
        Intent find = nextStarted(main);
        assertEquals(114, find.getIntExtra("search_type", 0));
        // The search screen is started by hand from the captured intent, so it receives the
        // search_type of 114 that the tab set.
        SearchActivity search = start(SearchActivity.class, find);
        type(search, R.id.search_et, "保养");
        click(search, R.id.search_tv);
        ListView found = (ListView) search.findViewById(R.id.search_lv);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertEquals(932, nextStarted(search).getIntExtra("lib_id", 0));
    }
}
