/*
 * Creates votes in the vote editor opened from the feed's floating button, then checks what the
 * server stores. open fills the title and flips the official switch, option finds an option input,
 * and post taps OK, confirms and waits for the editor to leave; the tests use them in that order.
 * One test picks two days as date options. Another gives a text option a limit and a place, posts,
 * and then votes in the detail screen. The last leaves an added option empty and expects the
 * editor to refuse.
 */
package kr.co.lanleto.companity.create;

import static kr.co.lanleto.companity.create.Editors.confirm;
import static kr.co.lanleto.companity.create.Editors.frames;
import static kr.co.lanleto.companity.create.Editors.pickDay;
import static kr.co.lanleto.companity.create.Editors.rows;
import static kr.co.lanleto.companity.org.list.OrgScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.image.GeoItem;
import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.MapViewActivity;
import kr.co.lanleto.companity.PaperDetailFragment;
import kr.co.lanleto.companity.Vote.CompanityOptionView;
import kr.co.lanleto.companity.Vote.VoteCreateFragment;
import kr.co.lanleto.companity.feed.Screens;
import kr.co.lanleto.everwork.R;
import stubs.StartApp;

/** Votes with date options and with a limited text option created from the feed and voted in. */
@RunWith(RobolectricTestRunner.class)
public class VoteCreateFragmentTest extends EditorTest {
    @Before
    public void signIn() throws Exception {
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
    }

    /**
     * Waits for the view as well as the fragment, because the title field is looked up in that
     * view right after. Returns the editor fragment that is still on top.
     */
    Fragment open(String title) throws InterruptedException {
        main.findViewById(R.id.voteFab).performClick();
        StartApp.await(() -> top() instanceof VoteCreateFragment && top().getView() != null);
        ((EditText) top().getView().findViewById(R.id.vote_title_text)).setText(title);
        top().getView().findViewById(R.id.official_switch).performClick();
        return top();
    }

    /**
     * Index 0 gives the default option view. Any other index gives the container's last child, so
     * it means the most recently added option, not the option at that position.
     */
    CompanityOptionView option(Fragment editor, int index) {
        ViewGroup options = editor.getView().findViewById(R.id.voting_option_container);
        return index == 0 ? editor.getView().findViewById(R.id.voting_option_default) : (CompanityOptionView) options.getChildAt(options.getChildCount() - 1);
    }

    /**
     * After confirm, the test waits until no fragment is on top, which marks the post as finished
     * before the store is read.
     */
    void post() throws InterruptedException {
        top().getView().findViewById(R.id.toolbar_ok).performClick();
        confirm();
        StartApp.await(() -> top() == null);
    }

    @Test
    public void aVoteWithDateOptionsIsStoredAndShownOnTheFeed() throws Exception {
        Fragment editor = open("Which day for the picnic?");
        editor.getView().findViewById(R.id.option_type_date).performClick();
        // The first pass uses the default option. The second pass adds an option first, and the
        // frames let the new view attach before it is found and tapped. Days 10 and 11 are picked
        // in turn.
        for (int i = 0; i < 2; i++) {
            if (i > 0)
                editor.getView().findViewById(R.id.voting_add_option_btn).performClick();
            frames(16);
            option(editor, i).getOptionTxt().performClick();
            pickDay(editor, 10 + i);
        }
        post();
        // The expected titles fall in next month. Calendar rolls December over into January of the
        // next year, and the format gives a four-digit year, a dash and a two-digit month. Day 10
        // is therefore expected as that string followed by '-10'.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        String ym = String.format("%tY-%<tm", month);
        String paper = "(SELECT MAX(PaperId) FROM Paper)";
        assertEquals(List.of("2|2|Which day for the picnic?"), rows(server, "SELECT Type, VoteItemType, Body FROM Paper WHERE PaperId = " + paper));
        // An option with no limit set is stored with a limit of 0, and the rows come back in
        // VoteId order.
        assertEquals(List.of(ym + "-10|0", ym + "-11|0"), rows(server, "SELECT VoteTitle, VoteLimit FROM VoteItem WHERE PaperId = " + paper + " ORDER BY VoteId"));
        StartApp.await(() -> find(main.findViewById(R.id.feedRecycler), "Which day for the picnic?") != null);
    }

    @Test
    public void aTextVoteWithALimitedOptionIsStored() throws Exception {
        Fragment editor = open("Lunch place?");
        // Turns limits on before the first option is given a count of 3.
        editor.getView().findViewById(R.id.btn_limit).performClick();
        option(editor, 0).getOptionTxt().setText("Noodles");
        option(editor, 0).getLimitTxt().setText("3");
        editor.getView().findViewById(R.id.attach_option_container).findViewById(R.id.opt_place_attach).performClick();
        GeoItem place = new GeoItem();
        place.setLabel("City hall");
        place.setLatitude(37.5663);
        place.setLongitude(126.9779);
        // The map screen never runs. Its result, RESULT_OK with a GeoItem under the key mapObj, is
        // delivered to the main activity against the request that tapping the place option
        // started.
        Editors.deliver(main, Editors.started(main, MapViewActivity.class), Activity.RESULT_OK, new Intent().putExtra("mapObj", place));
        editor.getView().findViewById(R.id.voting_add_option_btn).performClick();
        frames(16);
        option(editor, 1).getOptionTxt().setText("Rice & soup");
        post();
        String paper = "(SELECT MAX(PaperId) FROM Paper)";
        assertEquals(List.of("1|1"), rows(server, "SELECT VoteItemType, HasVoteLimit FROM Paper WHERE PaperId = " + paper));
        // The second option had no count typed, so it is stored with 0.
        assertEquals(List.of("Noodles|3", "Rice & soup|0"), rows(server, "SELECT VoteTitle, VoteLimit FROM VoteItem WHERE PaperId = " + paper + " ORDER BY VoteId"));
        // The place is stored against VoteId 1, the same id that the vote on Noodles records at
        // the end.
        assertEquals(List.of("1|3|City hall"), rows(server, "SELECT VoteId, AttachType, LocationName FROM VoteAttachment WHERE PaperId = " + paper));
        PaperDetailFragment detail = Screens.openPaper(main, "Lunch place?", PaperDetailFragment.class);
        RecyclerView options = detail.getView().findViewById(R.id.vote_recycler_view);
        Screens.row(options, "Noodles").performClick();
        // After one vote the Noodles row shows its count over its limit, 1/3; the wait covers the
        // round trip to the server.
        StartApp.await(() -> Screens.find(options, "1/3") != null);
        View noodles = Screens.row(options, "Noodles");
        assertEquals("1/3", ((TextView) noodles.findViewById(R.id.vote_count_txt)).getText().toString());
        assertEquals(1, ((RecyclerView) noodles.findViewById(R.id.vote_attachment_recycler)).getAdapter().getItemCount());
        // Employee 101's single vote on this paper names VoteId 1.
        assertEquals(List.of("1"), rows(server, "SELECT VoteId FROM Vote WHERE EmpSeq = 101 AND PaperId = " + paper));
    }

    @Test
    public void aTextVoteWithALimitedOptionAndAnEmptyOneIsRefused() throws Exception {
        // The paper count is read first so the end can show that nothing was posted.
        List<String> papers = rows(server, "SELECT COUNT(*) FROM Paper");
        Fragment editor = open("Lunch place?");
        editor.getView().findViewById(R.id.btn_limit).performClick();
        option(editor, 0).getOptionTxt().setText("Noodles");
        option(editor, 0).getLimitTxt().setText("3");
        editor.getView().findViewById(R.id.voting_add_option_btn).performClick();
        frames(16);
        // OK is tapped directly rather than through post, since neither a confirmation nor an exit
        // is expected.
        editor.getView().findViewById(R.id.toolbar_ok).performClick();
        frames(16);
        // The refusal shows the empty-item warning as the latest alert, the editor stays on top
        // and no paper is added.
        assertEquals(main.getString(R.string.vote_item_empty_warning), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertSame(editor, top());
        assertEquals(papers, rows(server, "SELECT COUNT(*) FROM Paper"));
    }
}
