package com.cyvavan.xpress;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

// The README's start, not a test: Robolectric does the host's part. The shop-server stand-in serves the sample app
// data, MainActivity starts as the launcher starts it, and this prints what its screen holds and what the tracker got.
public class StartExample extends XpressTest {

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();

        System.out.println("progress bar: " + ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(main.webView).getLastLoadDataWithBaseURL();
        // A null page means the fetch failed; the Snackbar then shows its error text as a Toast.
        System.out.println(page == null ? "no page; snackbar: " + ShadowToast.getTextOfLatestToast()
                : "page, from " + page.baseUrl + ":\n" + page.data);

        // The tracker posts two fields, app_id and version. waitFor gives up quietly after about
        // ten seconds, so a short map simply prints as it is.
        waitFor(() -> server.trackerFields.size() == 2);
        System.out.println("tracker fields at the server: " + server.trackerFields);
    }
}
