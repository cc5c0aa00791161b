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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class KnowledgeJobsTest extends AppTestBase {

    @Test
    public void browseSearchAndReadKnowledgeArticles() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_device);
        ListView articles = (ListView) main.findViewById(R.id.knowledge_listview);
        assertEquals(3, articles.getAdapter().getCount() - articles.getFooterViewsCount());

        articles.performItemClick(null, 2, 0);
        LibraryDetailActivity detail = (LibraryDetailActivity) open(nextStarted(main));
        String page = shadowOf((WebView) detail.findViewById(R.id.lib_web)).getLastLoadedUrl();
        assertTrue(page, page.contains("id=933"));
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("按管径、压力与流速范围选择"));
        }

        click(main, R.id.knowledge_search);
        Intent find = nextStarted(main);
        assertEquals(114, find.getIntExtra("search_type", 0));
        SearchActivity search = (SearchActivity) open(find);
        type(search, R.id.search_et, "保养");
        click(search, R.id.search_tv);
        ListView found = (ListView) search.findViewById(R.id.search_lv);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertEquals(932, nextStarted(search).getIntExtra("lib_id", 0));
    }
}
