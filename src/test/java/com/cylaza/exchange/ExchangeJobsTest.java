/*
 * Exercises the main menu's exchange dialog in the app running on Host. A code of the wrong length
 * is refused before anything is sent. An unknown eight-character code is refused without changing
 * the counters. A known code credits the award listed for it in the server's code file, saves it
 * and closes the dialog. Reopening and cancelling the dialog then changes nothing. pastFirstRun
 * and saved come from SaveAndMenuKeyTest; the After hook resets SdkProxy so that app info set here
 * does not leak into later tests.
 */
package com.cylaza.exchange;

import static com.cylaza.flight.SaveAndMenuKeyTest.pastFirstRun;
import static com.cylaza.flight.SaveAndMenuKeyTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import com.cylaza.fjdz2.R;
import com.cylaza.flight.AppTestBase;
import com.cylaza.flight.data.GameState;
import com.cylaza.host.ExchangeServer;
import com.cylaza.host.Host;
import com.myapp.sdkproxy.SdkProxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The main menu's exchange code, through the "391" button and the exchange server stand-in.
 */
public class ExchangeJobsTest extends AppTestBase {

    @After
    public void resetSdk() {
        SdkProxy.resetForTest();
    }

    private static int[] counters() {
        // The order gems, bombs, shields matches saved(), so the two arrays can be compared as
        // strings.
        return new int[] {GameState.getGems(), GameState.getBombs(), GameState.getShields()};
    }

    /** Types the code into the exchange dialog (which may lie under a closed progress dialog) and sends it. */
    private static Host send(Host host, Dialog dialog, String code) throws Exception {
        ((EditText) dialog.findViewById(R.id.excode)).setText(code);
        dialog.findViewById(R.id.excode_alert_dialog_button_left).performClick();
        // Two frames let the click's result reach the log before the caller checks it.
        return host.frames(2);
    }

    @Test
    public void exchangeCodeCreditsOnlyAKnownCodeOfEightCharacters() throws Exception {
        // The channel gift is switched off, so that no gift dialog stands in place of the exchange
        // dialog.
        SdkProxy.setAppInfo("isChannelGift", "n");
        Host host = pastFirstRun();
        int[] before = counters();

        host.tap("391").frames(2);
        Dialog dialog = host.dialog();
        send(host, dialog, "2014");
        assertEquals("toast: 请输入8位的兑换码", host.lastLog());
        // The same dialog instance is still current, which shows the short code was rejected
        // locally.
        assertSame("nothing sent", dialog, host.dialog());

        int logged = host.log().size();
        // The wait needs a toast plus at least two new log lines, so the earlier length toast
        // cannot end it.
        send(host, dialog, "20149999").until(() -> host.lastLog().startsWith("toast:") && host.log().size() > logged + 1, 3000);
        assertEquals("toast: 兑换码无效", host.lastLog());
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.toString(before), Arrays.toString(counters()));

        String code = "20140001";
        // The award is read from the code file at the path in CODES_PROPERTY, or the default path,
        // so the expected amounts follow that file.
        JSONObject award = new JSONObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty(ExchangeServer.CODES_PROPERTY, ExchangeServer.DEFAULT_CODES))), "UTF-8"))
                .getJSONObject(code).getJSONObject("award");
        send(host, dialog, code).until(() -> host.lastLog().startsWith("toast: 兑换"), 3000).frames(2);
        assertTrue(Host.exchange.isUsed(code));
        assertFalse("the dialog closes", dialog.isShowing());
        // If the award lists, say, diamond 100, bomb 1 and shield 0, the gems rise by 100, the
        // bombs by 1 and the shields stay the same.
        int[] now = {before[0] + award.getInt("diamond"), before[1] + award.getInt("bomb"), before[2] + award.getInt("shield")};
        assertEquals(Arrays.toString(now), Arrays.toString(counters()));
        // saved() reads the counters back from the save file, which shows the credit was written
        // at once.
        assertEquals(Arrays.toString(now), Arrays.toString(saved()));

        // A second opening followed by 取消 must close the dialog without crediting anything.
        host.tap("391").frames(2);
        assertFalse(host.dialog() == null);
        host.press("取消");
        assertNull(host.dialog());
        assertEquals(Arrays.toString(now), Arrays.toString(counters()));
    }
}
