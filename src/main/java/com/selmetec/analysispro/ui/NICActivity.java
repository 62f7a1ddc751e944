/*
 * Handles an incoming link: reads the "fen" parameter from the query of the intent's data URL and
 * opens BoardActivity with it under KEY_FEN. An error toast is shown when there is no URL, no fen
 * value or the query cannot be decoded. The activity finishes straight away in every case, so it
 * has no screen of its own.
 */
package com.selmetec.analysispro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvinex.common.HttpUtils;
import com.dorvinex.common.ui.CommonActivity;
import com.selmetec.chess.R;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class NICActivity extends CommonActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!openFenLink()) {
            Toast.makeText(this, R.string.msg_nic_game_error, Toast.LENGTH_LONG).show();
        }

        finish();

    }

    private boolean openFenLink() {

        Intent i = getIntent();
        i.getData();
        i.getExtras();
        String url = i.getDataString();

        if (!TextUtils.isEmpty(url)) {
            try {
                // The query starts after the first '?'; for "x?fen=abc" that gives "fen=abc", and
                // with no '?' indexOf gives -1, so the whole string is parsed.
                Map<?, ?> requestMap = HttpUtils.parseQuery(url.substring(url.indexOf('?') + 1));

                String fen = (String) requestMap.get("fen");

                if (!TextUtils.isEmpty(fen)) {
                    Intent i1 = new Intent(this, BoardActivity.class);
                    i1.putExtra("KEY_FEN", fen);
                    startActivity(i1);
                } else {
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        } else {
            return false;
        }

    }
}
