package com.velvalin.cilibobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheServerPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.toolbar_left)).getText().toString());
        WebView webView = activity.findViewById(R.id.search_webview);
        assertEquals("http://203.0.113.10/user/androidYunpan.html", shadowOf(webView).getLastLoadedUrl());
        System.out.println("main screen: " + activity.getTitle() + " showing " + shadowOf(webView).getLastLoadedUrl());
    }
}
