/*
 * Creates an auth user, saves it as the player, adds StoreFragment, and then drives its WebView
 * client directly with a diamond-pack URL. Play billing is unavailable here, so the fragment must
 * show the err_iap_not_available toast. The wallet read back from the local server must still hold
 * 0 diamonds.
 */
package com.selmetec.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonParser;
import com.selmetec.chess.R;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A diamond pack tapped on the store page while Play billing can't be reached: refused, and no diamonds are added. */
@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {

    @Test
    public void diamondsWithoutBillingAreNotPaid() throws Exception {
        LocalServers.start();
        // getResult is read without waiting, so the user creation must already be complete; its
        // uid becomes the wallet owner.
        String playerId = FirebaseAuth.getInstance().createUserWithEmailAndPassword("store@mail.example", "secret12")
                .getResult().getUser().getUid();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ChessAppUtils.savePlayer(activity, new Player().setPlayerId(playerId).setEmail("store@mail.example"));
        // commitNow creates the fragment's view at once, so the WebView can be found on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, StoreFragment.newInstance(), "store").commitNow();

        WebView page = activity.findViewById(R.id.webView);
        // The page is never loaded. Instead the client's URL hook is called with the link a
        // diamond-pack tap would open, with the product id after the #.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://rewards.shop.example/diamond#com.selmetec.diamond_100");
        // Idling lets the fragment's posted reaction, including the toast, run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.err_iap_not_available), ShadowToast.getTextOfLatestToast());
        // This is the same wallet GET path that OpeningPositionScreenTest.wallet uses, but here
        // the "diamonds" member is read.
        String wallet = NetworkHelper.resolveUrl("https://api.example/_ah/api/wallet/v1/wallet/" + playerId + "/store@mail.example");
        // try-with-resources closes the reader, and so the connection's stream, once the balance
        // has been read.
        try (InputStreamReader in = new InputStreamReader(new URL(wallet).openStream(), StandardCharsets.UTF_8)) {
            assertEquals(0, JsonParser.parseReader(in).getAsJsonObject().get("diamonds").getAsInt());
        }
    }
}
