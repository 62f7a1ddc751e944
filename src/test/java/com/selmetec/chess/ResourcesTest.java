/*
 * Checks the app's resources under Robolectric. One test inflates achivement_dialog_layout through
 * the generated R ids. The other formats each listed string with sample arguments and requires
 * every argument to appear in the result, with no % left over. The two arrays group strings by the
 * kind of argument they are given. A string with a numeric specifier such as %d that is handed
 * "Bob" throws IllegalFormatConversionException, so a string in the wrong group fails.
 */
package com.selmetec.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the app's own resources, so getString and inflate read the real strings and
 * layouts behind R.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The strings the code formats with one name (or other text) as its argument. */
    private static final int[] TAKE_A_NAME = {R.string.abandoned_the_game, R.string.acc_black_piece, R.string.acc_white_piece,
            R.string.acc_piece_deselected, R.string.acc_piece_placed, R.string.acc_piece_selected, R.string.already_friend_request_sent,
            R.string.block_s, R.string.block_text, R.string.board_color_selected, R.string.board_type, R.string.challenged_you,
            R.string.challenged_you_again, R.string.chat_accept_request, R.string.cursor_position, R.string.declined_your_friend_request,
            R.string.destination_cancelled, R.string.devlined_call_record, R.string.friend_remove_user_status_msg, R.string.get_price_dollor,
            R.string.has_accepted_open_challenge, R.string.has_accepted_your_friend_request, R.string.has_declined_video_call,
            R.string.has_video_accepted, R.string.have_active_incoming_challenge, R.string.his_you_lost, R.string.his_you_won,
            R.string.improvements_in_s, R.string.income_call_record, R.string.incoming_call_from, R.string.invited_you_to_video_call,
            R.string.league_points, R.string.mate_in, R.string.match_over_checkmated, R.string.match_over_draw, R.string.match_over_resigned,
            R.string.mins_time_text, R.string.msg_chesscom_challenging, R.string.msg_invitation_accepted, R.string.msg_invite_rejected,
            R.string.msg_new_invite, R.string.msg_quick_match_started, R.string.notif_msg_draw_accepted, R.string.notif_msg_draw_offered,
            R.string.notify_draw_rejected, R.string.opp_accepted_your_challenge, R.string.opp_accepted_your_friend_request,
            R.string.opp_blocked_you, R.string.opp_cancelled_your_friend_request, R.string.opp_challenged_you,
            R.string.opp_declined_your_friend_request, R.string.opp_deleted_challenge, R.string.opp_sent_you_friendrequest,
            R.string.opp_unblocked_you, R.string.outgoing_call_record, R.string.outgoing_video_call, R.string.player_blocked,
            R.string.remove_friend_text, R.string.report_desc, R.string.report_dlg_title, R.string.report_s, R.string.send_friend_request,
            R.string.squareDeselected, R.string.squareSelected, R.string.timed_out, R.string.unblock_s, R.string.version,
            R.string.video_no_ans_oppo_status_msg, R.string.video_no_ans_user_status_msg, R.string.videocall_user_is_busy_msg,
            R.string.we_found_plus_code_linked_to_your_email, R.string.you_cancelled_opp_friend_request, R.string.you_challenged_him,
            R.string.you_challenged_opp, R.string.you_removed_opp_from_friend, R.string.you_unblocked_opp, R.string.your_game_history,
            R.string.file_open_error, R.string.replaceGameIn, R.string.saveGameTo, R.string.sign_in_to, R.string.sign_out_from,
            R.string.battery_low_subtext};

    /** The strings the code formats with one number (an int or a long). */
    private static final int[] TAKE_A_NUMBER = {R.string.auto_analysis_average_depth, R.string.auto_analysis_seconds,
            R.string.auto_analysis_total_time, R.string.base_mins, R.string.base_mins_move, R.string.base_secs_move, R.string.day_ago,
            R.string.days_ago, R.string.engine_elo, R.string.game, R.string.history_subtitle, R.string.hour_ago, R.string.hours_ago,
            R.string.level_chosen, R.string.mins_ago, R.string.season, R.string.season_ends_in, R.string.sec, R.string.sec_ago,
            R.string.total_games_played};

    @Test
    public void projectLayoutInflatesThroughR() {
        // A null parent is enough, because only the children's text and their presence are
        // checked.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.achivement_dialog_layout, null);
        TextView ok = root.findViewById(R.id.okbtn);
        // Compares with the literal text "OK", so changing that label in the layout's default
        // resources breaks this test.
        assertEquals("OK", ok.getText().toString());
        assertTrue(root.findViewById(R.id.title) != null);
    }

    /** Each string the code formats shows every argument it is given, with no placeholder left. */
    @Test
    public void formattedStringsShowTheirArguments() {
        // Every string here is formatted with one text argument; a %s prints "Bob" as is.
        for (int id : TAKE_A_NAME) assertShows(id, "Bob");
        // 17 prints as "17" under both %d and %s, so this also passes for a string that takes its
        // number as text.
        for (int id : TAKE_A_NUMBER) assertShows(id, 17);
        // Each multi-argument string gets sample values of the kinds its format expects, and no
        // value is a substring of another. Otherwise a single shown value could satisfy two of the
        // contains checks, as "1" would inside "12".
        assertShows(R.string.app_version, "2.4.1", 241);
        assertShows(R.string.firmware_version, "2.4.0", "1.0");
        assertShows(R.string.auto_resign_message, "White", "0:30");
        assertShows(R.string.mins_and_sec, 10, 5);
        assertShows(R.string.terms_condition_pp_1, "Terms", "Privacy policy");
        assertShows(R.string.title_filtered_count, "games.pgn", 3, 12);
        assertShows(R.string.title_game_count, "games.pgn", 12);
    }

    /**
     * Formats with getString(id, args) and puts the resource entry name in each failure message,
     * so a failure names the string that broke.
     */
    private static void assertShows(int id, Object... args) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        String text = resources.getString(id, args);
        // String.valueOf gives the same text that %s or %d prints for these arguments, so contains
        // confirms each argument was consumed by some specifier.
        for (Object arg : args) {
            assertTrue(resources.getResourceEntryName(id) + ": " + text, text.contains(String.valueOf(arg)));
        }
        // Any % left over means an unconsumed specifier; a literal percent sign in the formatted
        // text also fails this check.
        assertFalse(resources.getResourceEntryName(id) + ": " + text, text.contains("%"));
    }
}
