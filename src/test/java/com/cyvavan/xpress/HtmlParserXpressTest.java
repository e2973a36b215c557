/*
 * Unit tests of HtmlParserXpress with no server. Each case reads the bundled sample app data,
 * overrides one key, runs the same two parse steps that MainActivity runs on productos.html and
 * checks one rule of the output. The last case parses a minimal hand-written checkout page instead
 * of the asset.
 */
package com.cyvavan.xpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The rules that the pages rest on, each against the sample app data with values changed
@RunWith(RobolectricTestRunner.class)
public class HtmlParserXpressTest {

    private static HtmlParserXpress parser(String html, JSONObject appData) {
        return new HtmlParserXpress(RuntimeEnvironment.getApplication(), html, appData);
    }

    private static JSONObject sampleAppData() throws Exception {
        return new JSONObject(Files.readString(XpressTest.APP_DATA));
    }

    private static String productos(String key, String value) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // put returns the same JSONObject, so the sample is changed in place and passed on; each
        // call reads the file afresh.
        HtmlParserXpress parser = parser(new AssetsHtmlReader(context).getHtml("productos.html"), sampleAppData().put(key, value));
        parser.parseGeneralHtml();
        parser.parseProductosHtml();
        return parser.getParsedHtml();
    }

    @Test
    public void updateBlocksStayOnlyWhenXpressUpdatesNamesThem() throws Exception {
        // With only rating named, its block and marker stay and the novedades block is removed.
        String some = productos("xpress_updates", "rating");
        assertTrue(some.contains("<!-- start-update-rating -->"));
        assertFalse(some.contains("update-novedades"));

        assertTrue(productos("xpress_updates", "rating,novedades").contains("<p>Novedades</p>"));

        // An empty list removes every update block.
        String none = productos("xpress_updates", "");
        assertFalse(none.contains("update-rating"));
        assertFalse(none.contains("update-novedades"));
    }

    @Test
    public void titleMinimumPurchaseAndIconsFallBack() throws Exception {
        // hideabt 0 shows the app name as title; 1 leaves the title span empty.
        assertTrue(productos("logoactionbar_hideabt", "0").contains("<span class=\"action_bar_title\">Munrrou</span>"));
        assertTrue(productos("logoactionbar_hideabt", "1").contains("<span class=\"action_bar_title\"></span>"));

        // The literal text undefined falls back to a minimum of 0.
        assertTrue(productos("minimumpurchaseprice", "undefined").contains("var minimumPurchasePrice = 0;"));

        // Icon JSON that does not parse drops the contact menu and its placeholder instead of
        // failing.
        String noIcons = productos("menucontacticons_json", "{not json");
        assertFalse(noIcons.contains("Contactanos"));
        assertFalse(noIcons.contains("#MENUICONS#"));
    }

    @Test
    public void serverTextWithDollarsAndBackslashesLandsAsWritten() throws Exception {
        // In a regex replacement $1 and backslashes would be group references and escapes; here
        // they must come out unchanged.
        assertTrue(productos("contactdialog", "Envío $1500 \\ C:\\x").contains("<footer>Envío $1500 \\ C:\\x</footer>"));
    }

    @Test
    public void checkoutHidesOnlyThePaymentsThatTheServerTurnsOff() throws Exception {
        JSONObject appData = sampleAppData()
                .put("pagar_efectivo", "false").put("pagar_mercadopago", "true").put("checkoutadvertence_text", "");
        HtmlParserXpress parser = parser("<style>.android-regexable{}</style><span class='advertence'></span>", appData);
        parser.parseCheckoutHtml();
        // The android-regexable rule becomes just the rule hiding cash, MercadoPago stays shown,
        // and the empty advertence text removes its whole span.
        assertEquals("<style>#btnPagoEfectivo { display: none; }\n</style>", parser.getParsedHtml());
    }
}
