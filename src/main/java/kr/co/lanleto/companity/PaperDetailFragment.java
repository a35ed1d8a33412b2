/*
 * Shows one feed paper in full (a text paper with attachments, a schedule with attendance choices,
 * or a vote) and lets the viewer react, pin, hide, copy, reply to, edit or delete it and leave a
 * remark. onCreateView reads the paper from the arguments, picks a layout by its page index and
 * wires every control. Most actions send a named server request through RequestSender; the result
 * listener reparses the returned first row into the shared paper field, reruns checkDeadline and
 * broadcasts a paper.broadcast intent carrying an action code on the local broadcast bus.
 * checkDeadline also fills deadlineMillis, which the remark listeners read later to refuse edits
 * once the paper is closed. Child screens are added into the addcreate container, and closeDetail
 * removes this fragment and unlocks the drawer.
 */
package kr.co.lanleto.companity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;

import app.base.BaseActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.browser.customtabs.CustomTabsIntent;
import config.PaperConstants;
import app.config.LoginUser;
import app.config.SessionInfo;
import dialog.MessageBox;
import dialog.MessageBoxListener;
import androidx.drawerlayout.widget.DrawerLayout;
import app.image.SpaceItemDecoration;
import app.image.BackPressHandler;
import app.image.FeedbackDetailFragment;
import app.image.GeoItem;
import app.image.ImageLoader;
import app.image.NoticeSeenFragment;
import app.image.PaperParser;
import app.image.VoteListFragment;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import app.login.RequestSender;
import app.login.RequestSender.ResultListener;
import app.model.PlaceItem;
import app.model.SearchResult;
import app.model.SelectOption;
import app.model.Section;
import app.model2.DataSet;
import com.google.android.exoplayer2.ExoPlayer;
import app.remote.SoapClient;
import app.remote.SoapClient.ErrorListener;
import util.KeyboardUtil;
import app.util.PreferenceStore;
import kr.co.lanleto.companity.Vote.VoteCreateFragment;
import kr.co.lanleto.companity.Vote.VoteOptionFragment;
import kr.co.lanleto.everwork.R;
import androidx.transition.TransitionManager;

/**
 * Detail screen for a single paper; BackPressHandler lets the host route the back key to
 * onBackPressed, which slides this view out and removes the fragment.
 */
public class PaperDetailFragment extends Fragment implements BackPressHandler {

    /**
     * Adapter for the option list of vote papers; created only in the vote branch of onCreateView
     * and refreshed in place by fetchPaper, the close-vote callback and the add-option callback.
     */
    private VoteAdapter voteAdapter;
    /** The attachments' or the vote options' player, released when the view is destroyed. */
    private ExoPlayer player;
    /**
     * Points at the current paper's section map once the vote branch runs; it is reassigned rather
     * than filled.
     */
    private HashMap<String, Section> voteItems;
    /**
     * The map handed to VoteAdapter at creation; later refreshes clear and refill it through
     * voteAdapter.getVoteMap(), so it and the adapter share one map instance.
     */
    private HashMap<String, Section> voteItemsCopy = new HashMap<>();
    /**
     * Key of the current user in the paper's score map and the value compared with the paper's
     * caption to decide ownership.
     */
    private String userId;
    /**
     * Pin state read once from paper.isArchived() to pick the first pin icon; later toggles read
     * the freshly parsed paper instead.
     */
    private boolean pinned;
    private EditText remarkEditText;
    private Button saveRemarkButton;
    private Button deleteRemarkButton;
    /**
     * The schedule option view the user has currently chosen, so a tap on another option can
     * deselect it first; it is updated again after a successful vote.
     */
    private View selectedView = null;
    /**
     * True while a schedule vote request is in flight; the option click listener checks it and
     * shows a wait toast instead of sending a second vote.
     */
    private boolean voting;
    private RecyclerView recyclerView;
    /**
     * Local broadcast bus used by notifyPaperChanged; it is assigned at the end of onCreateView,
     * so broadcasts are only possible from callbacks that run after the view is built.
     */
    private LocalBroadcastManager eventBus;
    /**
     * Maps each schedule option view id to the position of its section, which votePaper sends as
     * the chosen option; only options present in the paper get an entry.
     */
    private HashMap<Integer, Integer> optionIds;
    /**
     * The paper shown on screen; replaced by each server response that returns a fresh record, so
     * listeners must read it at call time instead of caching it.
     */
    private SearchResult paper;
    TextView textContent;
    TextView reactCountText;
    ImageView reactionImage;
    /**
     * Reaction type (1 to 5) the user last chose, or 0 for none; it indexes the reaction button
     * list and counts as type minus one.
     */
    private int lastFeedback;
    /**
     * Set when runCustomSpCall fills the remark from a stored procedure; while set, the touch
     * listener does not reveal the delete button. A successful save clears it.
     */
    private boolean remarkLocked = false;
    /**
     * Deadline parsed from the paper title in milliseconds, or 0 when there is none or it failed
     * to parse; the remark listeners compare it with the current time.
     */
    private long deadlineMillis;
    /**
     * Login info restored from preferences by runCustomSpCall; its declared fields supply the
     * values of "_base." arguments.
     */
    private LoginUser beginningInfo;

    /**
     * Broadcasts the current paper with the given action code; the extra holds the paper as it is
     * at the time of the call, so callers replace paper before calling.
     */
    private void notifyPaperChanged(int mode) {
        Intent eventData = new Intent("paper.broadcast");
        eventData.putExtra(PaperConstants.EXTRA_ACTION, mode);
        eventData.putExtra(PaperConstants.EXTRA_PAPER, paper);
        eventBus.sendBroadcast(eventData);
    }

    /**
     * Returns true when the paper is closed, either through paper.isLoaded() or because the title
     * parses as a past "yyyy/MM/dd HH:mm" time, and in that case also switches the remark area to
     * read-only. Because it updates deadlineMillis, it must run after every replacement of paper.
     */
    private boolean checkDeadline() {
        SimpleDateFormat dateFormat;
        boolean result = paper.isLoaded();

        // The title is only parsed when the closed flag is false, so a closed paper keeps whatever
        // deadlineMillis was last computed.
        if (!result && paper.getTitle() != null) {
            try {
                dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                deadlineMillis = dateFormat.parse(paper.getTitle()).getTime();
            } catch (ParseException e) {
                // An unparseable title yields 0, which the check below treats as having no
                // deadline, so such a paper stays open unless the closed flag is set.
                deadlineMillis = 0;
            }

            // A deadline counts as passed only when it is strictly earlier than now; with a
            // deadline equal to the current millisecond the paper is still open.
            if (deadlineMillis != 0 &&
                    deadlineMillis < new Date().getTime())
                result = true;
        }

        // Runs on every call that finds the paper closed, so repeated calls simply reapply the
        // read-only state.
        if (result) {
            showRemarkReadOnly();
        }

        return result;
    }

    /**
     * Reloads the paper from the server with _SCAMobile_GetPaper and pushes its sections into the
     * vote adapter. Its listener uses voteAdapter and recyclerView, which onCreateView assigns
     * further down after calling this method.
     */
    private void fetchPaper() {
        RequestSender.ResultListener listener = new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database response, String queryType, String sender) {
                SearchResult updated;

                // The response counts as valid only when the first table has at least one row and
                // no ErrorMessage column; anything else shows the fetch-failed toast and leaves
                // the paper unchanged.
                if (response.tables.get(0).rows.size() > 0 && response.tables.get(0).columns.findColumn("ErrorMessage") == null) {
                    updated = PaperParser.paperFromRecord(response.tables.get(0).rows.get(0));
                      // The adapter's closed state and vote map are refreshed from the new record
                      // before paper is replaced, then checkDeadline runs against the new paper.
                      voteAdapter.setClosed(updated.getTitle(), updated.isLoaded());
                      voteAdapter.getVoteMap().clear();
                      voteAdapter.getVoteMap().putAll(updated.getSections());
                      // The option id list is rebuilt from the section map's keys, so its order
                      // follows the iteration order of that map.
                      voteAdapter.setOptionIds(new ArrayList<>(updated.getSections().keySet()));
                      voteAdapter.updateMaxVotes();
                      // The delayed transition is started before notifyDataSetChanged so the list
                      // change is animated.
                      TransitionManager.beginDelayedTransition(recyclerView);
                      voteAdapter.notifyDataSetChanged();
                    paper = updated;
                    checkDeadline();
                    // Action code 106 is the one every vote or remark update in this class
                    // broadcasts.
                    notifyPaperChanged(106);
                } else {
                    Toast.makeText(requireActivity(), R.string.paper_data_fetech_failed, Toast.LENGTH_SHORT).show();
                }
            }
        };

        RequestSender request = new RequestSender(requireActivity(), listener,
                0, null);

        // The three parameters are positional: company sequence, employee sequence and paper id,
        // in that order.
        ArrayList<String> param = new ArrayList<>();
        param.add(0, PaperConstants.companySeq);
        param.add(1, PaperConstants.empSeq);
        param.add(2, paper.getId());
        request.sendList("_SCAMobile_GetPaper", param, true);
    }

    /**
     * Opens VoteListFragment over this screen for the paper, unless one is already in the
     * addcreate container; pageIndex only sets the isPaperSchedule flag.
     */
    private void openNoticeEditor(int pageIndex) {
        Bundle args = new Bundle();

        Fragment voteListFragment = new VoteListFragment();

        args.putString( "noticeId" , paper.getId() );
        args.putBoolean(String.valueOf(PaperConstants.TYPE_SCHEDULE), true);
        args.putInt(PaperConstants.KEY_VOTE_TYPE, PaperConstants.ITEM_TYPE_TEXT);
        args.putBoolean("OpinionEnabled", paper.isSelected());
        // True only when the caller passes the schedule page type; the type click listener calls
        // this method only for schedule papers with sections.
        args.putBoolean("isPaperSchedule", pageIndex == PaperConstants.TYPE_SCHEDULE);

        // Looks up the container's current fragment so repeated taps do not stack a second list
        // screen.
        Fragment currentFragment = getParentFragmentManager().findFragmentById(R.id.addcreate);
        if (!(currentFragment instanceof VoteListFragment)) {
            voteListFragment.setArguments(args);
            getParentFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_from_bottom,
                            R.animator.push_to_bottom,
                            R.animator.slide_from_bottom,
                            R.animator.push_to_bottom)
                    .add(R.id.addcreate, voteListFragment)
                    .commit();
        }


    }

    /**
     * Opens NoticeSeenFragment for the paper in the given mode, unless one is already shown; the
     * type click listener passes 0 for the author and 2 for other users.
     */
    private void openPaperEditor(int mode) {
        Fragment fragment = new NoticeSeenFragment();
        Bundle args = new Bundle();

        args.putString("paper_bundle", paper.getId());
        args.putInt("seenMode", mode);
        args.putString("paper_title", paper.getDescription());
        // Opinions are only enabled when the paper allows them and the current user is its author
        // (subcategory equals empSeq).
        args.putBoolean("OpinionEnabled", paper.isSelected() && paper.getSubcategory().equals(PaperConstants.empSeq));

        // Mode 2 is the only mode that also passes the paper's caption as sender.
        if (mode == 2)
            args.putString("sender", paper.getCaption());
        fragment.setArguments(args);
        // Uses the activity's fragment manager both to check and to add, so the duplicate check
        // and the add see the same container.
        Fragment currentFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.addcreate);
        if (!(currentFragment instanceof NoticeSeenFragment)) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_from_bottom,
                            R.animator.push_to_bottom,
                            R.animator.slide_from_bottom,
                            R.animator.push_to_bottom).add(R.id.addcreate, fragment).commit();
        }
    }

    /**
     * When the paper has no remark yet and its message is an ExecuteCustomSPCall(name,args,flag)
     * command, runs that stored procedure and, if it returns text, puts it into the remark field
     * as a prefilled answer.
     */
    private void runCustomSpCall() {
        if ((paper.getLabel() == null || paper.getLabel().isEmpty()) &&
                paper.getMessage() != null && !paper.getMessage().isEmpty() &&
                paper.getMessage().startsWith("ExecuteCustomSPCall") ) {

            // Parses the command by position. For ExecuteCustomSPCall('sp','a~,_base.f~,b','1')
            // the name is the text between "(" and the next comma, "'sp'", which the quote strip
            // turns into sp.
            String rpcCommand = paper.getMessage();
            int startIndex = rpcCommand.indexOf("(") + 1;
            String spName = rpcCommand.substring(startIndex, rpcCommand.indexOf(",", startIndex));

            if (spName.contains("'"))
                spName = spName.substring(spName.indexOf("'") + 1, spName.lastIndexOf("'"));

            // The arguments run from the first comma to the last comma, because the "~,"
            // separators inside them also contain commas. In the example this gives
            // 'a~,_base.f~,b', and the quote strip reduces it to a~,_base.f~,b.
            int argsEndIndex = rpcCommand.lastIndexOf(",");
            String args = rpcCommand.substring(rpcCommand.indexOf(",") + 1, argsEndIndex);
            // The flag is the text after the last comma up to the last ")", here '1'; after quote
            // stripping, "1" later selects a returned dataset.
            String retDSFlag = rpcCommand.substring(argsEndIndex + 1, rpcCommand.lastIndexOf(")"));

            if (retDSFlag.contains("'")) {
                retDSFlag = retDSFlag.substring(retDSFlag.indexOf("'") + 1, retDSFlag.lastIndexOf("'"));
            }

            if (args.contains("'")) {
                args = args.substring(args.indexOf("'") + 1, args.lastIndexOf("'"));
            }

            // Splits on the two-character separator "~,", so the example yields a, _base.f and b.
            String[] argArray = args.split("~,");

            PreferenceStore store = new PreferenceStore(requireActivity());
            Gson gson = new Gson();

            // Restores the stored login info with Gson; the "_base." arguments below read fields
            // from this object.
            String savedData = store.getString("BeginningInfo", "not exist");
            beginningInfo = gson.fromJson(savedData, LoginUser.class);

            StringBuilder argBuilder = new StringBuilder();

            // Fields are looked up with getDeclaredField on the restored object's own class, so
            // only fields declared directly in that class match.
            Class clazz = beginningInfo.getClass();

            // Each argument is resolved in turn: a quoted value is taken from inside its outer
            // quotes, a "_base.<field>" argument is read reflectively, and anything else is passed
            // as written. In the example the result is a~,<value of f>~,b~, with a trailing
            // separator.
            for (String arg : argArray) {

                String value = null;

                 if (arg.contains("'")) {
                    value = arg.substring(arg.indexOf("'") + 1, arg.lastIndexOf("'"));
                } else if (arg.contains("_base.")) {
                     // "_base.<field>" arguments are read from the stored login info
                     try {
                         Field field = clazz.getDeclaredField(arg.substring(arg.indexOf(".") + 1));
                         value = String.valueOf(field.get(beginningInfo));

                     } catch (NoSuchFieldException e) {
                         e.printStackTrace();
                     } catch (IllegalAccessException e) {
                         e.printStackTrace();
                     }
                } else {
                     value = arg;
                }

                    // Every argument, including the last, is followed by "~,", so the server
                    // receives a separator after the final value.
                    argBuilder.append(value).append("~,");
            }

            ResultListener listener = new ResultListener() {
                @Override
                public void onResult(DataSet.Database response, String message, String sqlMessage) {

                    // Only the first cell of the first row is used; a null response, no tables or
                    // no rows leave the remark field as it is.
                    if (response != null && response.tables.size() > 0 && response.tables.get(0).rows.size() > 0) {
                        String remarks = response.tables.get(0).rows.get(0).getValue(0);
                        // A non-empty result locks the remark against deletion, fills the field
                        // and offers only the save button.
                        if (remarks != null && remarks.length() > 0) {
                            remarkLocked = true;
                            remarkEditText.setText(remarks);
                            deleteRemarkButton.setVisibility(View.GONE);
                            saveRemarkButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };

            RequestSender requestSender = new RequestSender(requireActivity(), listener, 0, null);
            // Sends the procedure name, the joined argument string and whether the flag equals
            // "1".
            requestSender.sendKeyedRequest(spName, argBuilder.toString(), "1".equals(retDSFlag));
        }
    }

    /**
     * Hides both remark buttons and shows any existing remark as disabled text, or hides the field
     * entirely when there is no remark.
     */
    private void showRemarkReadOnly() {
        saveRemarkButton.setVisibility(View.GONE);
        deleteRemarkButton.setVisibility(View.GONE);
        if (paper.getLabel() != null && paper.getLabel().length() > 0) {
            remarkEditText.setText(paper.getLabel());
            remarkEditText.setEnabled(false);
        } else {
            remarkEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the remark text, or clears it when isDelete is true, through
     * _SCAMobile_SavePaperRemarks; an empty field without isDelete only shows the empty-remark
     * toast. The caller disables the pressed button first, and the result listener re-enables
     * both.
     */
    private void saveRemark(final boolean isDelete) {
        // A delete is allowed with empty text, because the delete click handler clears the field
        // before calling this method, so the empty text is what gets sent.
        if (isDelete || remarkEditText.getText().length() != 0) {
            KeyboardUtil.hideKeyboard(requireActivity());
            ResultListener listener = new ResultListener() {
                @Override
                public void onResult(DataSet.Database response, String msgType, String message) {

                    // Both buttons are re-enabled on every response, whether or not it succeeded.
                    saveRemarkButton.setEnabled(true);
                    deleteRemarkButton.setEnabled(true);

                    int index = 0;
                    boolean paperModified = true;

                    // Failure is detected three ways: a first table named ErrorMessage, an
                    // ErrorMessage column, or no rows. Any of these skips all further updates.
                    if (response.tables.get(index).name.equals("ErrorMessage") ||
                            response.tables.get(index).columns.indexOf("ErrorMessage") != -1 ||
                            response.tables.get(index).rows.size() <= 0) {

                        paperModified = false;
                    }

                    // On success the remark is read from the Remarks column before the same row is
                    // reparsed into paper and broadcast.
                    if (paperModified) {
                        remarkLocked = false;
                        String newRemark = response.tables.get(0).rows.get(0).getValue("Remarks");
                        paper = PaperParser.paperFromRecord(response.tables.get(0).rows.get(0));
                        notifyPaperChanged(106);

                        // A second table whose first row has VoteClosed "1" reports that the paper
                        // closed; the toast text depends on whether it is a vote or a schedule.
                        if (response.tables.size() > 1 && response.tables.get(1).rows.get(0).getValue("VoteClosed").equals("1")) {
                            Toast.makeText(requireActivity(), paper.getPageIndex() == PaperConstants.TYPE_VOTE ? R.string.vote_closed_warning : R.string.deadline_warning,
                                    Toast.LENGTH_SHORT).show();
                        }

                        // Only while the paper is still open: checkDeadline has already made the
                        // remark read-only when it is closed.
                        if (!checkDeadline()) {
                            // A saved, non-empty remark is shown as text that cannot take focus,
                            // with both buttons hidden until the touch listener reveals them
                            // again.
                            if (newRemark != null && newRemark.length() > 0) {
                                remarkEditText.setText(newRemark);
                                remarkEditText.setFocusable(false);
                                remarkEditText.setFocusableInTouchMode(false);
                                saveRemarkButton.setVisibility(View.GONE);
                                deleteRemarkButton.setVisibility(View.GONE);
                            } else {
                                // After a delete the field is empty, so the button reads save and
                                // the delete button stays hidden; after a save that returned no
                                // remark it reads modify and delete is offered. The custom
                                // procedure then runs again to refill a prefilled answer.
                                saveRemarkButton.setVisibility(View.VISIBLE);
                                saveRemarkButton.setText(getString(isDelete ? R.string.save : R.string.modify));
                                deleteRemarkButton.setVisibility(isDelete ? View.GONE : View.VISIBLE);

                                runCustomSpCall();
                            }
                        }


                    }
                }
            };

            ArrayList<String> param = new ArrayList<>();
            param.add(PaperConstants.companySeq);
            param.add(PaperConstants.empSeq);
            param.add(paper.getId());
            // The fifth parameter is always "0" in this request.
            param.add(remarkEditText.getText().toString());
            param.add("0");

            RequestSender requester = new RequestSender(requireActivity(), listener, 0, null);
            requester.sendList("_SCAMobile_SavePaperRemarks", param, true);
        } else {
            // Reached only when saving (not deleting) with an empty field; nothing is sent.
            Toast.makeText(requireActivity(), getString(R.string.remark_empty), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the schedule vote for the tapped option view. The option click listener has already
     * toggled the view's selection, and the error listener reverses that toggle if the request
     * fails.
     */
    private void votePaper(final int optionId) {
        // Set before the request so further taps are refused until a result or an error arrives;
        // both listeners clear it.
        voting = true;

        ArrayList<String> param = new ArrayList<>();
        param.add(PaperConstants.companySeq);
        param.add(PaperConstants.empSeq);
        param.add(paper.getId());
        // Translates the view id into the section position stored in optionIds, so only the four
        // option views wired in onCreateView can be passed here.
        param.add(String.valueOf(optionIds.get(optionId)));

        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(DataSet.Database response, String message, String message2) {
                voting = false;
                // Success requires at least one table and no ErrorMessage column; otherwise only
                // the voting flag is cleared and the toggled view stays as the user left it.
                if (response.tables.size() > 0 && response.tables.get(0).columns.findColumn("ErrorMessage") == null) {
                    paper = PaperParser.paperFromRecord(response.tables.get(0).rows.get(0));
                    notifyPaperChanged(106);
                    checkDeadline();

                    // selectedView is taken from the current view tree only while the fragment is
                    // attached, because getView() would not return this screen's views after
                    // detaching.
                    if (isAdded()) {
                        selectedView = getView().findViewById(optionId);
                    }
                }
            }
        };

        new RequestSender(requireActivity(), listener, 0, new SoapClient.ErrorListener() {
            @Override
            public void onError(boolean isFailed) {
                voting = false;
                // Flips the selection back, so the view returns to the state it had before the
                // tap.
                if (isAdded())
                    getView().findViewById(optionId).setSelected(!getView().findViewById(optionId).isSelected());
            }
        }).sendList("_SCAMobile_VotePapers", param, true);
    }

    /**
     * Shows the five-button reaction popup under the anchor, loads the current reactions with
     * _SCAMobile_GetPaperWithFeedback, fills the counts, and only then attaches the click
     * listener, so taps before the load finishes do nothing. A tap saves the chosen type, or 0 to
     * clear it, with _SCAMobile_SavePaperFeedback.
     */
    private void showReactionPicker(View view, final String paperId) {

        final Context selfContext = view.getContext();
        LayoutInflater layoutInflater = (LayoutInflater) selfContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ConstraintLayout container = (ConstraintLayout) layoutInflater.inflate(R.layout.companity_feedback_layout, (ViewGroup) getView(), false);

        // Button order defines the reaction types: index 0 to 4 maps to type 1 to 5, and
        // feedbackDrawables and feedbackColors use the same order.
        ArrayList<Button> buttons = new ArrayList<>(5);

        buttons.add((Button) container.findViewById(R.id.goodBtn));
        buttons.add((Button) container.findViewById(R.id.checkBtn));
        buttons.add((Button) container.findViewById(R.id.celebrateBtn));
        buttons.add((Button) container.findViewById(R.id.sadBtn));
        buttons.add((Button) container.findViewById(R.id.goBtn));

        // Per-type counts for this popup only, indexed by type minus one; they are rebuilt from
        // the server on every popup and adjusted locally on each tap.
        final int[] counts = {0, 0, 0, 0, 0};
        final PopupWindow feedbackPopUp = new PopupWindow(selfContext);

        // The popup is raised by this dimension through a negative y offset so it overlaps the
        // anchor instead of sitting fully below it.
        int yOffsetIcon = (int) selfContext.getResources().getDimension(R.dimen.feedback_top_up_padding_top);

        feedbackPopUp.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(selfContext, android.R.color.transparent)));
        feedbackPopUp.setContentView(container);
        feedbackPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        feedbackPopUp.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes the touch focus while shown; with outside touch off, it is
        // dismissed by the save listener after a tap is processed.
        feedbackPopUp.setFocusable(true);
        feedbackPopUp.setOutsideTouchable(false);

        feedbackPopUp.showAsDropDown(view, 0, -yOffsetIcon);

        // Works out the new selection and counts locally first, then saves; the local scores map
        // is only updated in the save listener.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Button button = (Button) view;
                // The tapped button's list index gives the type: for example, the third button
                // gives val 2 and type 3.
                int val = buttons.indexOf(button);
                int type = val + 1;
                int colorDrawable;
                int drawableRes;

                // Creates an empty score map when the paper has none, so the lookups below cannot
                // hit a null map.
                if (paper.getScores() == null) {
                    paper.setScores(new HashMap<String, Integer>());
                }

                // The user already has a reaction. Tapping the same type removes it; tapping
                // another moves it. For example, a previous type 2 and a tap on type 3 raises
                // counts[2], lowers counts[1], updates the old button's label and sets
                // lastFeedback to 3.
                if (paper.getScores().containsKey(userId)) {
                    lastFeedback = paper.getScores().get(userId);

                    // Unselecting shows the default good icon on the reaction image and leaves
                    // lastFeedback at 0.
                    if (lastFeedback == type) {
                        button.setSelected(false);
                        drawableRes = R.drawable.icon_feedback_good;
                        counts[val]--;
                        button.setText(String.valueOf(counts[val]));
                        lastFeedback = 0;
                    } else {
                        // Switching types deselects the previous button so only one reaction shows
                        // as selected.
                        button.setSelected(true);
                        Button prevButton = buttons.get(lastFeedback - 1);
                        prevButton.setSelected(false);

                        drawableRes  = feedbackDrawables[val];
                        colorDrawable = feedbackColors[val];
                        counts[val]++;
                        counts[lastFeedback-1] = counts[lastFeedback-1] - 1;
                        prevButton.setText(String.valueOf(counts[lastFeedback-1]));
                        lastFeedback = type;
                    }
                } else {
                    // First reaction from this user: the tapped type is selected and its count
                    // goes up by one.
                    button.setSelected(true);
                    lastFeedback = type;
                    colorDrawable = feedbackColors[val];
                    drawableRes = feedbackDrawables[val];
                    counts[val]++;
                }

                // The tapped button's label is refreshed in every branch; the previous button's
                // label is updated only in the switching branch.
                button.setText(String.valueOf(counts[val]));
                Drawable drawable = ContextCompat.getDrawable(requireActivity(), drawableRes);
                reactionImage.setImageDrawable(drawable);

                final int selectedValue = type;

                final ArrayList<String> list = new ArrayList<>();
                list.add(0, PaperConstants.companySeq);
                list.add(1, PaperConstants.empSeq);
                list.add(2, paperId);
                // The saved value is the type when the button ended up selected and "0" when it
                // was unselected.
                list.add(3, button.isSelected() ? String.valueOf(type) : String.valueOf(0));

                RequestSender.ResultListener saveListener = new RequestSender.ResultListener() {
                    @Override
                    public void onResult(DataSet.Database response, String msgType, String message) {
                        // The first cell of the response is the paper's new total reaction count,
                        // parsed below as an integer.
                        String count = response.tables.get(0).rows.get(0).getValue(0);
                        // A "0" request removes the user from both the score and tag maps; any
                        // other value records the chosen type under the user's key.
                        if (list.get(3).equals("0")) {  ///trough unselect option
                            paper.getScores().remove(PaperConstants.empSeq);
                            paper.getTags().remove(PaperConstants.empSeq);
                        } else {
                            paper.getScores().put(PaperConstants.empSeq, selectedValue);
                        }

                        // The count label is updated only when the total is positive; at zero it
                        // is hidden but keeps its old text.
                        paper.setRating(Integer.parseInt(count));

                        if (paper.getRating() > 0) {
                            reactCountText.setText(count);
                        }
                        reactCountText.setVisibility(paper.getRating() > 0 ? View.VISIBLE : View.INVISIBLE);

                        // The popup closes only after the server answers, and action code 107 is
                        // broadcast for the reaction change.
                        feedbackPopUp.dismiss();
                        notifyPaperChanged(107);
                    }
                };

                RequestSender requestSender = new RequestSender(selfContext, saveListener, 0, null);
                requestSender.sendList("_SCAMobile_SavePaperFeedback", list, true);
            }
        };

        ArrayList<String> param = new ArrayList<>();
        param.add(PaperConstants.companySeq);
        param.add(PaperConstants.empSeq);
        param.add(paperId);

        // Replaces paper with the fetched record, then counts each person's reaction. For example,
        // scores {A:1, B:3, C:1} give counts 2,0,1,0,0, and the user's own type selects its
        // button.
        ResultListener feedbackListener = new ResultListener() {
            @Override
            public void onResult(DataSet.Database response, String message, String message2) {
                paper = PaperParser.paperFromRecord(response.tables.get(0).rows.get(0));
                checkDeadline();

                if (paper.getScores() != null) {
                    HashMap<String, Integer> scores = paper.getScores();

                    for (String persons : scores.keySet()) {
                        if (persons.equals(userId)) {
                            lastFeedback = scores.get(persons);
                            Button button = buttons.get(lastFeedback - 1);

                            button.setSelected(true);
                        }

                        // Every entry, including the user's own, adds to its type's count; a type
                        // outside 1 to 5 would index outside the five slots.
                        counts[scores.get(persons) - 1] += 1;
                    }
                    // Labels and the shared click listener are attached in both branches, so a
                    // paper with no scores shows five zeros.
                    for (int i = 0; i < 5; i++) {
                        buttons.get(i).setText(String.valueOf(counts[i]));
                        buttons.get(i).setOnClickListener(listener);
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        buttons.get(i).setText(String.valueOf(counts[i]));
                        buttons.get(i).setOnClickListener(listener);
                    }
                }
            }
        };

        // The popup is already visible at this point; only its labels and listeners wait for this
        // response.
        new RequestSender(selfContext, feedbackListener, 0, null).sendList("_SCAMobile_GetPaperWithFeedback", param, true);
    }

    /**
     * Shows the five-entry option menu for the paper and runs the chosen action: hide or unhide,
     * copy, reply, modify or delete. Which entries are enabled is decided by OptionMenuAdapter
     * from the flags passed here.
     */
    private void showOptionMenu(View view, String paperId) {

        final Context context = requireActivity();
        ListPopupWindow popup = new ListPopupWindow(context);
        int width = (int) requireActivity().getResources().getDimension(R.dimen.feed_item_options_width);

        popup.setWidth(width);
        // Shifts the popup left by its width minus twice the icon padding so its right side lines
        // up near the option button.
        popup.setHorizontalOffset((int) (-(width - (context.getResources().getDimension(R.dimen.feed_option_icon_padding) * 2))));
        popup.setModal(true);
        // Flags in constructor order: whether the paper is a vote, whether the current user is its
        // creator (caption equals userId), and paper.isActive(), which becomes the adapter's
        // hidden flag.
        popup.setAdapter(new OptionMenuAdapter(paper.getPageIndex() == PaperConstants.TYPE_VOTE,
                paper.getCaption().equals(userId),
                paper.isActive()));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the adapter's fixed item order: 0 hide or unhide, 1 copy, 2
                // reply, 3 modify, 4 delete.
                if (position == 0) {
                    MessageBox msgBox = new MessageBox(context);
                    // The active flag is captured when the menu is used, so the request name and
                    // the success toast agree even though paper is toggled in the result listener.
                    final boolean active = paper.isActive();
                    MessageBoxListener confirmListener = new MessageBoxListener() {
                        @Override
                        public void onButtonClick(int option) {
                            // Only option 1 of the message box sends the request; any other button
                            // closes the box without action.
                            if (option == 1) {

                                ArrayList<String> list = new ArrayList<String>();
                                list.add(PaperConstants.companySeq);
                                list.add(PaperConstants.empSeq);
                                list.add(paper.getId());

                                ResultListener listener = new ResultListener() {
                                    @Override
                                    public void onResult(DataSet.Database response, String message, String message2) {

                                        // Success is a first row with a PaperID value; the local
                                        // active flag is then flipped and action code 105 is
                                        // broadcast.
                                        if (response.tables.size() > 0 && response.tables.get(0).rows.get(0).getValue("PaperID") != null) {
                                            Toast.makeText(context, context.getResources()
                                                    .getString(active ? R.string.paper_unhide_success
                                                            : R.string.paper_hide_success), Toast.LENGTH_SHORT).show();
                                            paper.setActive(!paper.isActive());
                                            notifyPaperChanged(105);
                                        }
                                    }
                                };

                                new RequestSender(context, listener, 0, null)
                                        .sendList(active ? "_SCAMobile_UnHideUserPaper" : "_SCAMobile_HideUserPaper", list, true);
                            }
                        }

                    };

                    msgBox.setMessage(context.getResources().getString(active ? R.string.paper_unhide_warning
                            : R.string.paper_hide_warning));
                    msgBox.setListener(confirmListener);
                    msgBox.setType("MsgBoxTypeConfirmCancel");
                    msgBox.setCancelable(false);
                    msgBox.show(context);
                } else if (position == 1) {
                    // Copy opens a create screen in copy mode with the whole paper serialized:
                    // PaperEditFragment for text papers, DeadlineCreateFragment for schedules and
                    // VoteCreateFragment otherwise. The chosen screen replaces the container's
                    // content.
                    Bundle args = new Bundle();

                    args.putBoolean("isCopyCreateMode", true);
                    args.putString("userName", userId);
                    args.putSerializable("paper_bundle", paper);

                    if (paper.getPageIndex() == PaperConstants.TYPE_TEXT) {
                        Fragment fragment = new PaperEditFragment();

                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.animator.activity_slide_up, R.animator.exit_from_bottom, R.animator.exit_from_bottom, R.animator.enter_from_bottom)
                                .replace(R.id.addcreate, fragment)
                                .commit();
                        fragment.setArguments(args);
                    } else {
                        Fragment fragment = paper.getPageIndex() == PaperConstants.TYPE_SCHEDULE ?
                                new DeadlineCreateFragment() : new VoteCreateFragment();

                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        fragment.setArguments(args);
                        transaction.setCustomAnimations(R.animator.activity_slide_up, R.animator.exit_from_bottom, R.animator.exit_from_bottom, R.animator.enter_from_bottom)
                                .replace(R.id.addcreate, fragment)
                                .commit();
                    }
                } else if (position == 2) {
                    // Reply opens NoticeCreateFragment addressed to the paper's author, using the
                    // subcategory as id and the category as code of the receiver.
                    Fragment fragment = new NoticeCreateFragment();
                    Bundle args = new Bundle();
                    SelectOption selectOption = new SelectOption();

                    selectOption.setId(paper.getSubcategory());
                    selectOption.setCode(paper.getCategory());
                    args.putSerializable("receiver", selectOption);

                    fragment.setArguments(args);

                    FragmentTransaction transaction = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_from_right, R.animator.enter_from_right, R.animator.enter_from_right)
                            .add(R.id.addcreate, fragment)
                            .commit();
                } else if (position == 3) {
                    // Modify opens DeadlineCreateFragment for schedules and PaperEditFragment for
                    // every other type, passing the paper itself.
                    Fragment fragment;
                    Bundle args = new Bundle();

                    if (paper.getPageIndex() == PaperConstants.TYPE_SCHEDULE) {
                        fragment = new DeadlineCreateFragment();
                    } else {
                        fragment = new PaperEditFragment();
                        args.putString("userName", userId);
                    }

                    args.putSerializable("paper_bundle", paper);
                    fragment.setArguments(args);
                    FragmentTransaction transaction = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.activity_slide_up, R.animator.exit_from_bottom, R.animator.exit_from_bottom, R.animator.enter_from_bottom)
                            .replace(R.id.addcreate, fragment)
                            .commit();

                } else if (position == 4) {
                    // Delete asks for confirmation, sends _SCAMobile_DeletePaper, and on a result
                    // without an ErrorMessage column broadcasts action code 102 and closes this
                    // screen.
                    MessageBox msgBox = new MessageBox(context);
                    MessageBoxListener confirmListener = new MessageBoxListener() {
                        @Override
                        public void onButtonClick(int option) {

                            if (option == 1) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(PaperConstants.companySeq);
                                list.add(PaperConstants.empSeq);
                                list.add(paperId);

                                ResultListener listener = new ResultListener() {
                                    @Override
                                    public void onResult(DataSet.Database response,
                                                         String message,
                                                         String message2) {

                                        if (response.tables.size() > 0 && response.tables.get(0).columns.findColumn("ErrorMessage") == null) {
                                            notifyPaperChanged(102);
                                            closeDetail();
                                        }
                                    }
                                };

                                new RequestSender(context, listener, 0, null).sendList("_SCAMobile_DeletePaper", list, true);
                            }
                        }

                    };

                    msgBox.setMessage(context.getString(R.string.paper_delete_warning));
                    msgBox.setListener(confirmListener);
                    msgBox.setType("MsgBoxTypeConfirmCancel");
                    msgBox.setCancelable(false);
                    msgBox.show(context);
                }

                // The popup is dismissed after every item click; confirmation boxes opened above
                // stay on screen independently.
                popup.dismiss();
            }
        });

        popup.setAnchorView(view);
        popup.show();
    }

    /**
     * Unlocks the navigation drawer (mode 0 is DrawerLayout.LOCK_MODE_UNLOCKED), removes this
     * fragment with a slide animation and hides the keyboard.
     */
    void closeDetail() {
        DrawerLayout t = (DrawerLayout) requireActivity().findViewById(R.id.drawer_layout);
        t.setDrawerLockMode(0);
        getParentFragmentManager().beginTransaction().setCustomAnimations(R.animator.enter_right, R.animator.none).remove(this).commit();
        KeyboardUtil.hideKeyboard(requireActivity());
    }

    /**
     * Builds the screen for the paper passed in the arguments. The layout and controls depend on
     * the page type (text, schedule or vote); the shared header, reactions, pin, subtitle, avatar
     * and menu are wired for all types afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Hides the keyboard on touches in the container; onDestroyView clears this again.
        KeyboardUtil.setupKeyboardHiding(requireActivity(), container);
        final ViewGroup rootView;
        final Bundle args = getArguments();

        // The arguments must carry the serialized paper; its id is then overwritten by the
        // separate paperId argument.
        paper = (SearchResult)args.getSerializable("paper_bundle");
        paper.setId(args.getString("paperId"));
        // Missing lastUserFeedback reads as 0, meaning no reaction.
        lastFeedback = args.getInt("lastUserFeedback");

        // userId is the same value as PaperConstants.empSeq, and score lookups use both
        // interchangeably.
        userId = PaperConstants.empSeq;
        // Only the initial pin icon uses this value; later icons come from each pin response.
        pinned = paper.isArchived();

        // Text papers use the attachment layout when they have items and the plain text layout
        // otherwise.
        if (paper.getPageIndex() == PaperConstants.TYPE_TEXT) {
            rootView = (ViewGroup) inflater.inflate(paper.getItems() != null ?
                    R.layout.companity_detail_attachment_type : R.layout.companity_detail_text_type, container, false);
        } else if (paper.getPageIndex() == PaperConstants.TYPE_SCHEDULE) {
            // Schedule papers keep their event in the first item, which holds the title (note),
            // place, start and end times and the all-day flag.
            rootView = (ViewGroup) inflater.inflate(R.layout.schedule_detail, container, false);
            final PlaceItem place = paper.getItems().get(0);

            final TextView timeToText = rootView.findViewById(R.id.event_time_to_txt);
            TextView timeFromText= rootView.findViewById(R.id.event_time_from_txt);
            final View timeIcon = rootView.findViewById(R.id.event_time_icn);
            View allDay = rootView.findViewById(R.id.btn_all_day);
            final View optAttend = rootView.findViewById(R.id.opt_attend);
            final View optNotAttend = rootView.findViewById(R.id.opt_not_attend);
            final View optDelay = rootView.findViewById(R.id.opt_delay);
            final View optEarly = rootView.findViewById(R.id.opt_early);

            TextView txtPlace = rootView.findViewById(R.id.event_place_txt);

            // The place text opens the map screen only when there is place text; otherwise its
            // hint is cleared and it is not clickable.
            if (place.getPhone() != null && place.getPhone().length() != 0) {
                txtPlace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GeoItem locItem = new GeoItem();

                        locItem.setLatitude(place.getLatitude());
                        locItem.setLongitude(place.getLongitude());
                        locItem.setDetail(place.getPhone());
                        locItem.setLabel(place.getPhone());

                        // A zero rank is replaced with 15 before the location is handed to the map
                        // screen.
                        if (locItem.getRank() == 0)
                            locItem.setRank(15);
                        Intent intent = new Intent(requireActivity(), MapViewActivity.class);
                        intent.putExtra("IsSearchDragDisabled", true);
                        intent.putExtra("LocationInfo", locItem);
                        startActivity(intent);
                    }
                });
            } else {
                txtPlace.setHint("");
            }

            EditText title = rootView.findViewById(R.id.event_title_txt);
            title.setText(place.getNote());
            title.setEnabled(false);

            txtPlace.setText(place.getPhone());

            // One Calendar is reused for both times; each block sets its own time first, and a
            // time of 0 leaves that date and time field untouched.
            Calendar cal = Calendar.getInstance();

            if (place.getEndTime() != 0L) {
                cal.setTimeInMillis(place.getEndTime());
                TextView date_to = rootView.findViewById(R.id.event_date_to_txt);
                date_to.setText(DateFormat.getDateInstance(DateFormat.LONG).format(cal.getTime()));
                TextView time_to = rootView.findViewById(R.id.event_time_to_txt);
                // Pads hours and minutes to two digits: hour 9 and minute 5 become "09:05", while
                // hour 14 and minute 30 stay "14:30".
                time_to.setText(String.format("%s:%s", cal.get(Calendar.HOUR_OF_DAY) > 9 ? String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) : "0" + cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE) > 9 ? String.valueOf(cal.get(Calendar.MINUTE)) : "0" + cal.get(Calendar.MINUTE)));
            }

            if (place.getStartTime() != 0L) {
                cal.setTimeInMillis(place.getStartTime());
                TextView date_to = rootView.findViewById(R.id.event_date_from_txt);
                date_to.setText(DateFormat.getDateInstance(DateFormat.LONG).format(cal.getTime()));
                TextView time_to = rootView.findViewById(R.id.event_time_from_txt);
                time_to.setText(String.format("%s:%s", cal.get(Calendar.HOUR_OF_DAY) > 9 ? String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) : "0" + cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE) > 9 ? String.valueOf(cal.get(Calendar.MINUTE)) : "0" + cal.get(Calendar.MINUTE)));
            }

            View allDayBtn = rootView.findViewById(R.id.btn_all_day);
            // All-day events hide both time fields and the time icon and show the all-day marker
            // instead.
            allDayBtn.setSelected(place.isChecked());

            if (place.isChecked()) {
                timeFromText.setVisibility(View.GONE);
                timeToText.setVisibility(View.GONE);
                timeIcon.setVisibility(View.GONE);
                allDayBtn.setVisibility(View.VISIBLE);
            } else {
                timeIcon.setVisibility(View.VISIBLE);
                timeToText.setVisibility(View.VISIBLE);
                timeFromText.setVisibility(View.VISIBLE);
                allDayBtn.setVisibility(View.GONE);
            }

            // Filled below only when the paper has sections; the vote click listener reads it
            // through votePaper.
            optionIds = new HashMap<>();

           final ImageView clear_title = rootView.findViewById(R.id.clear_title);
            // The clear-title icon is reused as an add-to-calendar button: after confirmation it
            // opens the system calendar insert screen prefilled with the event's title, times,
            // all-day flag and place.
            clear_title.setImageResource(R.drawable.icon_calendar_down);
            clear_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageBox msgBox = new MessageBox(requireActivity());
                    MessageBoxListener confirmListener = new MessageBoxListener() {
                        @Override
                        public void onButtonClick(int option) {
                            if (option == 1) {
                                Intent intent = new Intent(Intent.ACTION_INSERT)
                                        .setData(CalendarContract.Events.CONTENT_URI)
                                        .putExtra(CalendarContract.Events.TITLE, place.getNote())
                                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, place.getStartTime())
                                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, place.getEndTime())
                                        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, place.isChecked())
                                        .putExtra(CalendarContract.Events.EVENT_LOCATION, place.getPhone());
                                startActivity(intent);
                            }
                        }
                    };

                    msgBox.setMessage(getString(R.string.create_event_promt));
                    msgBox.setListener(confirmListener);
                    msgBox.setType("MsgBoxTypeConfirmCancel");
                    msgBox.setCancelable(false);
                    msgBox.show(requireActivity());
                }
            });
            // Attendance options exist only when the paper has sections; without them the option
            // views keep their layout visibility and get no listeners.
            if (paper.getSections() != null) {

                if (paper.getTitle() != null) {
                    rootView.findViewById(R.id.vote_icon_deadline).setVisibility(View.VISIBLE);
                    TextView deadLineTxt = rootView.findViewById(R.id.vote_closing_txt);
                    deadLineTxt.setVisibility(View.VISIBLE);
                    deadLineTxt.setText(paper.getTitle());
                }

                // Section names "1" to "4" select the attend, not attend, delay and early views;
                // other names are ignored. An open section marks its view as the current choice.
                for (Section item : paper.getSections().values()) {

                    switch(item.getName()) {

                        case "1":
                        {
                            optionIds.put(R.id.opt_attend, item.getPosition());
                            optAttend.setVisibility(View.VISIBLE);

                            if(item.isOpen()) {
                                optAttend.setSelected(true);
                                selectedView = optAttend;
                            }
                            break;
                        }
                        case "2":
                        {
                            optionIds.put(R.id.opt_not_attend, item.getPosition());
                            optNotAttend.setVisibility(View.VISIBLE);

                            if(item.isOpen()) {
                                selectedView = optNotAttend;
                                optNotAttend.setSelected(true);
                            }

                            break;
                        }
                        case "3":
                        {
                            optionIds.put(R.id.opt_delay, item.getPosition());
                            optDelay.setVisibility(View.VISIBLE);

                            if(item.isOpen()) {
                                optDelay.setSelected(true);
                                selectedView = optDelay;
                            }

                            break;
                        }
                        case "4":
                        {
                            optionIds.put(R.id.opt_early, item.getPosition());
                            optEarly.setVisibility(View.VISIBLE);

                            if(item.isOpen()) {
                                optEarly.setSelected(true);
                                selectedView = optEarly;
                            }

                            break;
                        }
                    }
                }

                // When attend is absent, the first remaining option in the order not attend,
                // delay, early loses its start margin so the row still starts flush.
                if (!optionIds.containsKey(R.id.opt_attend)) {
                    if (optionIds.containsKey(R.id.opt_not_attend)) {
                        LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams) optNotAttend.getLayoutParams();
                        temp.setMarginStart(0);

                    } else if (optionIds.containsKey(R.id.opt_delay)) {
                        LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams) optDelay.getLayoutParams();
                        temp.setMarginStart(0);

                    } else if (optionIds.containsKey(R.id.opt_early)) {
                        LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams) optEarly.getLayoutParams();
                        temp.setMarginStart(0);
                    }
                }

                // Shared handler for the four option views: it refuses taps while a vote is
                // pending or after the deadline, otherwise moves the selection to the tapped view
                // and sends the vote.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View voteContainer) {
                        if (voting) {
                            Toast.makeText(requireActivity(), R.string.wait_text, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Date now = new Date();
                        String vDate = paper.getTitle();
                        // With no deadline title the event is always open; otherwise it is open
                        // only while the parsed deadline is later than now.
                        boolean eventAvailable = vDate == null;

                        if (!eventAvailable) {

                            long scheduledDate = 0;
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                // An unparseable deadline leaves 0, which is never later than now,
                                // so the tap is refused with the event-ended toast.
                                scheduledDate = sdf.parse(vDate).getTime();
                            } catch (ParseException pe){
                            }

                            eventAvailable = scheduledDate > now.getTime();
                        }

                        if (eventAvailable) {
                            // The selection is toggled before the request, so tapping the chosen
                            // option again unselects it and sends that option once more.
                            if (selectedView != null && selectedView != voteContainer) {
                                selectedView.setSelected(false);
                            }

                            voteContainer.setSelected(!voteContainer.isSelected());
                            votePaper(voteContainer.getId());
                        } else {
                            Toast.makeText(requireActivity(), R.string.event_ended, Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                optAttend.setOnClickListener(listener);
                optNotAttend.setOnClickListener(listener);
                optDelay.setOnClickListener(listener);
                optEarly.setOnClickListener(listener);
            }

        } else {
            // Every other page type is treated as a vote; its section list is fetched from the
            // server right away.
            rootView = (ViewGroup) inflater.inflate(R.layout.companity_detail_vote_type, container, false);

            fetchPaper();
        }

        // Below API 23 the status bar strip gets a tinted background; onDestroyView resets it to
        // white.
        if (Build.VERSION.SDK_INT < 23) {
            rootView.findViewById(R.id.statusBarSub).setBackgroundColor(ContextCompat.getColor(requireActivity(),
                                                                                             R.color.ylw_lightgreen_color_transparency));
        }

        rootView.performClick();
        // Swipe-to-close on the gesture strip: each move adds the touch's x within the strip to
        // the root's x, and on release the root snaps back unless it moved at least three strip
        // widths. For example, a strip 24 px wide needs the root at 72 px or more to close.
        rootView.findViewById(R.id.gestureView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                float x = event.getX();

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE: {
                        rootView.setX(rootView.getX() + x);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        if (rootView.getX() < view.getWidth() * 3) {
                            rootView.animate().translationX(0).start();
                        } else {
                            onBackPressed();
                        }
                    }
                }

                // Consuming every event keeps the strip's touches away from the views underneath
                // it.
                return true;
            }
        });

        // Tapping the recipient label opens the list of who saw or answered: the author gets the
        // schedule vote list or seen list in mode 0, other users get mode 2.
        View.OnClickListener typeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (paper.getSubcategory().equals(PaperConstants.empSeq)) {
                    if (paper.getPageIndex() == PaperConstants.TYPE_SCHEDULE && paper.getSections() != null) {
                        openNoticeEditor(paper.getPageIndex());
                    } else {
                        openPaperEditor(0);
                    }
                } else {
                    openPaperEditor(2);
                }

            }
        };

        TextView userNameView = rootView.findViewById(R.id.toName);

        // Recipient label: locked papers read "all", flagged ones use the and-others format around
        // the text, an empty text reads "me", and otherwise the text is shown as is.
        if (paper.isLocked()) {
            userNameView.setText(getString(R.string.all));
        } else if (paper.isFlagged()) {
            userNameView.setText(String.format(getString(R.string.and_others), paper.getText()));
        } else if (paper.getText() == null || paper.getText().isEmpty()) {
            userNameView.setText(R.string.me);
        } else {
            userNameView.setText(paper.getText());
        }

        userNameView.setOnClickListener(typeClickListener);
        rootView.findViewById(R.id.officialNotice).setVisibility(paper.isLocked() ? View.VISIBLE : View.GONE);
        textContent = rootView.findViewById(R.id.textContent);
        TextView userName = rootView.findViewById(R.id.userName);
        ImageView userDP = rootView.findViewById(R.id.userDP);
        this.reactionImage = rootView.findViewById(R.id.reactionImg);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The smaller screen dimension sizes the attachments, the vote images and the avatar
        // request.
        int minSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        reactCountText = rootView.findViewById(R.id.reactTextCount);

        // Shows the user's own reaction icon, indexed by type minus one, when the score map has an
        // entry for them.
        if (paper.getScores() != null) {

            if (paper.getScores().containsKey(userId)) {
                Drawable drawable = ContextCompat.getDrawable(requireActivity(), feedbackDrawables[paper.getScores().get(userId) - 1]);
                reactionImage.setImageDrawable(drawable);
            }
        }
        // The count text is set only for positive ratings and hidden (but still laid out) at zero.
        if (paper.getRating() > 0)
            reactCountText.setText(String.valueOf(paper.getRating()));
        reactCountText.setVisibility(paper.getRating() > 0 ?
                View.VISIBLE : View.INVISIBLE);

        // The author line reads "me" when the session's employee sequence equals the paper's
        // subcategory, and shows the category otherwise.
        if (String.valueOf(SessionInfo.empSeq).equals(paper.getSubcategory())) {
            userName.setText(R.string.me);
        } else {
            userName.setText(paper.getCategory());
        }

        linkifyText(paper);

        // Attachments are shown for any paper with items except schedules, whose first item is the
        // event itself.
        if (paper.getItems() != null && paper.getPageIndex() != PaperConstants.TYPE_SCHEDULE) {
            RecyclerView attachmentContent = rootView.findViewById(R.id.attachmentContent);
            Context context = attachmentContent.getContext();
            // The player is also stored in the field so onDestroyView can release it.
            ExoPlayer playerDialog = player = new ExoPlayer.Builder(context)
                    .build();

            playerDialog.setPlayWhenReady(false);

            // The adapter receives the shared playerHolder, which records the view and uri of the
            // video it plays.
            AttachmentAdapter adapter = new AttachmentAdapter(minSize, playerDialog, playerHolder, 2, false);

            adapter.setItems(paper.getItems());
            attachmentContent.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            attachmentContent.setAdapter(adapter);
            attachmentContent.addItemDecoration(new SpaceItemDecoration(requireActivity(), R.dimen.attachment_recycler_item_margin));
            // The snap helper settles the horizontal list on one attachment per swipe.
            new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(attachmentContent);
        } else if (paper.getPageIndex() == PaperConstants.TYPE_VOTE) {
            TextView anonymousVote = rootView.findViewById(R.id.anonymous_vote);

            // The view mode value 0 hides the label; 1, 2 and 3 select the anonymous, hidden
            // status and hidden result texts.
            anonymousVote.setVisibility(paper.getTotal() == 0 ?
                    View.GONE : View.VISIBLE);

            switch (paper.getTotal()) {
                case 1:
                    anonymousVote.setText(R.string.anonymous_vote);
                    break;
                case 2:
                    anonymousVote.setText(R.string.hide_vote_status);
                    break;
                case 3:
                    anonymousVote.setText(R.string.hide_vote_result);
                    break;
            }
            recyclerView = rootView.findViewById(R.id.vote_recycler_view);
            // Change animations are turned off so rebinding an option after a vote does not
            // cross-fade the row.
            recyclerView.getItemAnimator().setChangeDuration(0);

            Context context = rootView.getContext();
            ExoPlayer playerDialog = player = new ExoPlayer.Builder(context)
                    .build();

            playerDialog.setPlayWhenReady(false);
            // The adapter works on voteItemsCopy, filled from the paper's sections, rather than on
            // the paper's own map.
            voteItemsCopy.putAll(paper.getSections());
            voteAdapter = new VoteAdapter(voteItemsCopy, playerDialog, playerHolder);
            voteAdapter.setUseRelativeBars(paper.isValid());
            voteAdapter.setPollIndex(paper.getCount());
            voteAdapter.setOpinionAllowed(paper.isSelected());

            voteAdapter.setClickable(true);
            ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            voteAdapter.setUserId(PaperConstants.empSeq);
            voteAdapter.setImageWidth(minSize);
            voteAdapter.setCurrentUser(paper.getCaption());
            rootView.findViewById(R.id.multiple_selection_vote).setVisibility(paper.isVisible() ? View.VISIBLE : View.GONE);

            // voteItems ends up as the paper's section map whatever the null check created.
            if (voteItems == null)
                voteItems = new HashMap<>();

            voteItems = paper.getSections();

            // Option ids are the section map's keys in its iteration order, matching how
            // fetchPaper rebuilds them.
            voteAdapter.setOptionIds(new ArrayList<String>(paper.getSections().keySet()));
            voteAdapter.setOptionDetails(new HashMap<>());
            voteAdapter.replaceVoteMap(paper.getSections());
            voteAdapter.setNoticeId(paper.getId());
            // Extra rows placed before the options, marked by their size value: 1 when the paper
            // is dirty and 3 when the user created it. They are added only while the vote is still
            // open.
            ArrayList<Section> begin = new ArrayList<>();
            try {
                // True when the paper is closed or its deadline is at or before now. A parse
                // failure throws before any row is added, so the list stays empty.
                boolean eventAvailable = paper.isLoaded() ||
                        (paper.getTitle() != null && new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(paper.getTitle()).getTime() <= new Date().getTime());

                if (!eventAvailable) {
                    if (paper.isDirty()) {
                        Section itemLoading = new Section();
                        itemLoading.setSize(1);
                        begin.add(itemLoading);
                    }
                    if (paper.getCaption().equals(userId)) {
                        Section itemEmpty = new Section();
                        itemEmpty.setSize(3);
                        begin.add(itemEmpty);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            voteAdapter.setAddedOptions(begin);
            // The adapter derives its closed state from the title and closed flag, and the
            // deadline label below uses it to choose between the closed-date and deadline texts.
            voteAdapter.setClosed(paper.getTitle(), paper.isLoaded());
            if (paper.getTitle() != null && paper.getTitle().length() > 0) {
                rootView.findViewById(R.id.vote_icon_deadline).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.vote_closing_txt).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.vote_closing_txt)).setText(getString(
                        voteAdapter.isClosed() ? R.string.closed_date : R.string.deadline,
                        paper.getTitle()));
            } else {
                rootView.findViewById(R.id.vote_icon_deadline).setVisibility(View.GONE);
                rootView.findViewById(R.id.vote_closing_txt).setVisibility(View.GONE);
            }
            voteAdapter.setViewMode(paper.getTotal());
            // Callbacks from the vote list: adding an option opens VoteOptionFragment, closing
            // asks for confirmation and calls _SCAMobile_ClosePaperVote, and a vote change
            // replaces paper and broadcasts it.
            voteAdapter.setListener(new VoteAdapter.VoteActionListener() {
                @Override
                public void onAddOption() {
                    // The result listener is set on the new fragment before it is shown; it
                    // refreshes the adapter with the updated sections and broadcasts action code
                    // 106.
                    Fragment voteOptionFragment = new VoteOptionFragment();

                    ((VoteOptionFragment) voteOptionFragment).setResultListener(new VoteOptionFragment.VoteResultListener() {
                        @Override
                        public void onVoteResult(SearchResult updated) {

                            voteAdapter.getVoteMap().clear();
                            voteAdapter.getVoteMap().putAll(updated.getSections());
                            voteAdapter.setOptionIds(new ArrayList<>(updated.getSections().keySet()));
                            voteAdapter.updateMaxVotes();
                            paper = updated;
                            TransitionManager.beginDelayedTransition(recyclerView);
                            voteAdapter.notifyDataSetChanged();
                            notifyPaperChanged(106);
                        }
                    });
                    Bundle args = new Bundle();
                    args.putString("paperId", paper.getId());
                    args.putInt("optionType", paper.getCount());
                    args.putBoolean("hasVoteLimit", paper.isValid());
                    args.putSerializable("voteItems", new ArrayList<>(paper.getSections().values()));
                    voteOptionFragment.setArguments(args);

                    // Adds the option screen only when it is not already in the container, so
                    // double taps do not stack two screens.
                    Fragment currentFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.addcreate);
                    if (!(currentFragment instanceof VoteOptionFragment)) {
                        getParentFragmentManager().beginTransaction()
                                .setCustomAnimations(R.animator.slide_from_bottom,
                                        R.animator.push_to_bottom,
                                        R.animator.slide_from_bottom,
                                        R.animator.push_to_bottom)
                                .add(R.id.addcreate, voteOptionFragment)
                                .commit();
                    }
                }
                public void onCloseVote(View closeButton) {

                    // The confirmation box needs the activity, so closing is ignored while the
                    // fragment is not attached.
                    if (isAdded()) {
                        MessageBox msgBox = new MessageBox(requireActivity());
                        MessageBoxListener confirmListener = new MessageBoxListener() {
                            @Override
                            public void onButtonClick(int option) {
                                if (option == 1) {
                                    ErrorListener errorListener = new ErrorListener() {
                                        @Override
                                        public void onError(boolean success) {
                                            // A failed close request resets the adapter's
                                            // submitted state.
                                            voteAdapter.setSubmitted(false);
                                        }
                                    };
                                    ResultListener resultListener = new ResultListener() {
                                        @Override
                                        public void onResult(DataSet.Database response, String message, String message2) {

                                            SearchResult updated;
                                            // The response's first row becomes the new paper; the
                                            // adapter is refreshed from it before paper is
                                            // replaced, as in fetchPaper.
                                            updated = PaperParser.paperFromRecord(response.tables.get(0).rows.get(0));

                                            voteAdapter.setClosed(updated.getTitle(), updated.isLoaded());
                                            voteAdapter.getVoteMap().clear();
                                            voteAdapter.getVoteMap().putAll(updated.getSections());
                                            voteAdapter.setOptionIds(new ArrayList<>(updated.getSections().keySet()));
                                            voteAdapter.updateMaxVotes();
                                            paper = updated;
                                            TransitionManager.beginDelayedTransition(recyclerView);
                                            voteAdapter.notifyDataSetChanged();
                                            checkDeadline();
                                            notifyPaperChanged(106);
                                            // After closing, the deadline label is always shown
                                            // with the closed-date text built from the new title.
                                            rootView.findViewById(R.id.vote_icon_deadline).setVisibility(View.VISIBLE);
                                            rootView.findViewById(R.id.vote_closing_txt).setVisibility(View.VISIBLE);
                                            ((TextView) rootView.findViewById(R.id.vote_closing_txt)).setText(
                                                    getString(R.string.closed_date, paper.getTitle()));
                                        }
                                    };

                                    RequestSender request = new RequestSender(requireActivity(), resultListener, 0, errorListener);
                                    ArrayList<String> param = new ArrayList<>();
                                    param.add(PaperConstants.companySeq);
                                    param.add(PaperConstants.empSeq);
                                    param.add(paper.getId());
                                    request.sendList("_SCAMobile_ClosePaperVote", param, true);
                                }
                            }

                        };
                        msgBox.setMessage(getString(R.string.vote_close_warning));
                        msgBox.setListener(confirmListener);
                        msgBox.setType("MsgBoxTypeConfirmCancel");
                        msgBox.setCancelable(false);
                        msgBox.show(requireActivity());
                    }
                }

                @Override
                public void onVoteUpdated(SearchResult updated) {
                    // The adapter has already updated its own data; here the paper is replaced,
                    // the list change is animated, code 106 is broadcast and the deadline is
                    // rechecked.
                    paper = updated;
                    TransitionManager.beginDelayedTransition(recyclerView);
                    notifyPaperChanged(106);
                    checkDeadline();
                }
            });


            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                                                                  DividerItemDecoration.VERTICAL);

            LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());

            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.getItemAnimator().setChangeDuration(0);
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setAdapter(voteAdapter);

        }

        // Remarks exist only on vote and schedule papers; on text papers the remark fields stay
        // unset.
        if (paper.getPageIndex() == PaperConstants.TYPE_VOTE || paper.getPageIndex() == PaperConstants.TYPE_SCHEDULE) {
            remarkEditText = rootView.findViewById(R.id.remark_et);
            saveRemarkButton = rootView.findViewById(R.id.save_remark_btn);
            deleteRemarkButton = rootView.findViewById(R.id.delete_remark_btn);

            // A paper that does not allow opinions hides the remark field and both buttons.
            if (!paper.isSelected()) {
                remarkEditText.setVisibility(View.GONE);
                saveRemarkButton.setVisibility(View.GONE);
                deleteRemarkButton.setVisibility(View.GONE);
            } else {
                // Listeners are attached only while the paper is open; a closed paper is left
                // read-only by checkDeadline.
                if (!checkDeadline()) {
                    remarkEditText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Each touch checks again whether the paper has closed since the
                            // screen opened, using the closed flag and deadlineMillis. An open
                            // paper whose save button is hidden becomes editable and shows the
                            // modify button, plus delete unless the remark is locked.
                            if (paper.isLoaded() || ((deadlineMillis != 0) && deadlineMillis < new  Date().getTime())) {
                                Toast.makeText(requireActivity(), paper.getPageIndex() == PaperConstants.TYPE_VOTE ? R.string.vote_closed_warning : R.string.deadline_warning,
                                        Toast.LENGTH_SHORT).show();
                                showRemarkReadOnly();
                                remarkEditText.setFocusable(false);
                                remarkEditText.setFocusableInTouchMode(false);
                            } else if (saveRemarkButton.getVisibility() != View.VISIBLE) {
                                remarkEditText.setFocusable(true);
                                remarkEditText.setFocusableInTouchMode(true);
                                saveRemarkButton.setText(R.string.modify);
                                if (!remarkLocked)
                                    deleteRemarkButton.setVisibility(View.VISIBLE);
                                saveRemarkButton.setVisibility(View.VISIBLE);
                            }

                            // Returning false lets the text field handle the touch as usual, so
                            // focus and the cursor still work.
                            return false;
                        }
                    });

                    saveRemarkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The same closing check as the touch listener; a closed paper only
                            // shows the toast and turns read-only.
                            if (paper.isLoaded() || ((deadlineMillis != 0) && deadlineMillis < new  Date().getTime())) {
                                Toast.makeText(requireActivity(), paper.getPageIndex() == PaperConstants.TYPE_VOTE ? R.string.vote_closed_warning : R.string.deadline_warning,
                                        Toast.LENGTH_SHORT).show();
                                showRemarkReadOnly();
                            } else {
                                // The button stays disabled until saveRemark's result listener
                                // re-enables it.
                                view.setEnabled(false);
                                saveRemark(false);
                            }
                        }
                    });

                    deleteRemarkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (paper.isLoaded() || ((deadlineMillis != 0) && deadlineMillis < new Date().getTime())) {
                                Toast.makeText(requireActivity(), paper.getPageIndex() == PaperConstants.TYPE_VOTE ? R.string.vote_closed_warning : R.string.deadline_warning,
                                        Toast.LENGTH_SHORT).show();
                                showRemarkReadOnly();
                            } else {
                                // The field is cleared before saving so the delete request sends
                                // an empty remark.
                                remarkEditText.setText("");
                                view.setEnabled(false);
                                saveRemark(true);
                            }
                        }
                    });

                    Button hiddenButton;
                    // With an existing remark, the text is shown and both buttons are hidden until
                    // the field is touched; without one, only delete is hidden so the first save
                    // is available.
                    if (paper.getLabel() != null && paper.getLabel().length() > 0) {
                        remarkEditText.setText(paper.getLabel());
                        deleteRemarkButton.setVisibility(View.GONE);
                        hiddenButton = saveRemarkButton;
                    } else {
                        hiddenButton = deleteRemarkButton;
                    }
                    hiddenButton.setVisibility(View.GONE);
                    
                    // Runs last so a prefilled answer from the custom procedure can overwrite the
                    // empty field and button state set above.
                    runCustomSpCall();
                }
            }
        }

        final View pinButton = rootView.findViewById(R.id.pinBtn);
        // The pin request chosen below depends on the current paper's archived flag, and the
        // response's record decides the new icon.
        pinButton.setBackgroundResource(pinned ? R.drawable.companity_newsfeed_pin_on : R.drawable.companity_newsfeed_pin_off);
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled during the request so a second tap cannot send the
                // opposite request before the first returns.
                pinButton.setEnabled(false);

                ResultListener listener = new ResultListener() {
                    @Override
                    public void onResult(DataSet.Database response, String message, String message2) {

                        pinButton.setEnabled(true);

                        // The first returned row becomes the paper; the icon, code 104 broadcast
                        // and success toast follow from it.
                        paper = PaperParser.paperFromRecord(response.tables.get(0).rows.get(0));
                        checkDeadline();

                        pinButton.setBackgroundResource(paper.isArchived() ? R.drawable.companity_newsfeed_pin_on : R.drawable.companity_newsfeed_pin_off);
                        notifyPaperChanged(104);
                        Toast.makeText(requireActivity(), R.string.paper_pin_unpin_success, Toast.LENGTH_SHORT).show();
                    }
                };

                RequestSender sender = new RequestSender(view.getContext(), listener, 0, null);
                ArrayList<String> list = new ArrayList<>();
                list.add(PaperConstants.companySeq);
                list.add(PaperConstants.empSeq);
                list.add(paper.getId());
                sender.sendList(paper.isArchived() ? "_SCAMobile_UnPinUserPaper" : "_SCAMobile_PinUserPaper", list, true);
            }
        });

        // The picker is given the paper id at tap time, so it always uses the latest paper.
        reactionImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showReactionPicker(view, paper.getId());
            }
        });
        reactCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks the reaction image for 1000 ms after the count is tapped, then a delayed
                // runnable re-enables it.
                reactionImage.setEnabled(false);
                reactCountText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reactionImage.setEnabled(true);
                    }
                }, 1000);

                Fragment currentFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.addcreate);

                // Opens the reaction detail list for this paper unless it is already in the
                // container.
                if (!(currentFragment instanceof FeedbackDetailFragment)) {
                    Fragment fragment = new FeedbackDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("paperId", paper.getId());
                    args.putBoolean("IsDetail", true);
                    fragment.setArguments(args);
                    requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                                    R.animator.enter_from_right,
                                    R.animator.exit_from_right,
                                    R.animator.enter_from_right,
                                    R.animator.exit_from_right)
                                .add(R.id.addcreate, fragment).commit();

                }
            }
        });

        TextView subText;
        String subTitle;

        // Subtitle: when token and payload match, the token alone; otherwise the token followed by
        // a space and the modified text chosen by hint "1" (schedule), "2" (deadline) or any other
        // value (plain modified).
        if (paper.getToken().equals(paper.getPayload())) {
            subText = rootView.findViewById(R.id.subText);
            subTitle = paper.getToken();
        } else if ("1".equals(paper.getHint())) {
            subText = rootView.findViewById(R.id.subText);
            subTitle = String.format("%s " + getString(R.string.schedule_modified), paper.getToken());
        } else if ("2".equals(paper.getHint())) {
            subText = rootView.findViewById(R.id.subText);
            subTitle = String.format("%s " + getString(R.string.deadline_modified), paper.getToken());
        } else {
            subText = rootView.findViewById(R.id.subText);
            subTitle = String.format("%s " + getString(R.string.modified), paper.getToken());
        }

        subText.setText(subTitle);

        // Loads the author's avatar from the thumbnail URL for the subcategory, centre-cropped to
        // the screen's shorter side, with a placeholder until it arrives and only the source data
        // cached on disk.
        ImageLoader.with(requireActivity())
                .load(PaperParser.getThumbnailUrl(paper.getSubcategory()))
                .centerCrop()
                .override(minSize, Integer.MIN_VALUE)
                .placeholder(R.drawable.user)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(userDP);

        rootView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rootView.findViewById(R.id.optionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionMenu(view.findViewById(R.id.optionBtn), paper.getId());
            }
        });
        // Assigned last; every broadcast comes from callbacks that run after this point.
        eventBus = LocalBroadcastManager.getInstance(requireActivity());

        return rootView;
    }

    /**
     * Resets the status bar strip and keyboard hiding only while still attached, then releases the
     * player if one was built; text papers without items and schedule papers never build one.
     */
    @Override
    public void onDestroyView() {

        if (isAdded()) {
            getView().findViewById(R.id.statusBarSub).setBackgroundColor(Color.WHITE);
            KeyboardUtil.clearKeyboardHiding(requireActivity(), requireActivity().findViewById(R.id.addcreate));
        }
        if (player != null)
            player.release();

        super.onDestroyView();
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    /**
     * Turns hashtags and web addresses in the description into tappable spans and puts the result
     * into textContent. Hashtags open HashSearchFragment with the tag; links open in a custom tab.
     */
    public void linkifyText(final SearchResult paperData) {
        // Both the matching and the span offsets use the description, so the text set at the end
        // must stay that exact string for the offsets to line up.
        Matcher matcher = PaperConstants.HASHTAG_PATTERN.matcher(paperData.getDescription());
        SpannableString wordtoSpan = new SpannableString(paperData.getDescription());

        while (matcher.find()) {

            // Each span reads its own start and end from the displayed text when tapped, instead
            // of capturing the match bounds, and cuts the term out of the description with them.
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    Spanned s = (Spanned) textContent.getText();
                    int start = s.getSpanStart(this);
                    int end = s.getSpanEnd(this);
                    String searchTerm = paperData.getDescription().substring(start, end);

                    Fragment fragment = new HashSearchFragment();
                    Bundle args = new Bundle();

                    args.putString("searchterm", searchTerm);
                    args.putString("userId", userId);
                    fragment.setArguments(args);

                    requireActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.activity_slide_up, R.animator.exit_from_bottom, R.animator.exit_from_bottom, R.animator.enter_from_bottom)
                            .add(R.id.addcreate, fragment)
                            .commit();

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(requireActivity().getResources().getColor(R.color.hashtag_color));
                    ds.setUnderlineText(false);
                }
            };
            wordtoSpan.setSpan(clickableSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // URL spans are added after hashtags, so a text range matched by both carries two spans.
        Matcher matchUrl = Patterns.WEB_URL.matcher(paperData.getDescription());

        while(matchUrl.find()) {
            // Start and end are copied into locals because the matcher moves on with the next
            // find.
            int matchStart= matchUrl.start();
            int matchEnd  = matchUrl.end();

            ClickableSpan clickLink = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Spanned s = (Spanned) textContent.getText();
                    int start = s.getSpanStart(this);
                    int end = s.getSpanEnd(this);
                    String textURL = paperData.getDescription().substring(start,end);
                    Matcher matchUrl = Patterns.WEB_URL.matcher(textURL);

                    if (matchUrl.matches()){
                        String url = !textURL.startsWith("http://") && !textURL.startsWith("https://") ?
                                        "http://" + textURL : textURL;

                        try {
                            new CustomTabsIntent.Builder()
                                    .build().launchUrl(view.getContext(), Uri.parse(url));
                        } catch (Exception e){
                            String msg = "unable to open the link";
                            // When no activity can handle the custom tab, the device's store page
                            // for the browser package named here is opened and a matching toast is
                            // shown; any other failure only shows the generic toast.
                            if (e instanceof ActivityNotFoundException) {
                                String packageNeeded="com.android.chrome";
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packageNeeded));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                view.getContext().startActivity(intent);
                                msg = "Browser not found, please install chrome";
                            }

                            Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(requireActivity().getResources().getColor(R.color.hashtag_color));
                    ds.setUnderlineText(false);
                }
            };
            wordtoSpan.setSpan(clickLink, matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod is what routes taps on the text to the clickable spans.
        textContent.setMovementMethod(LinkMovementMethod.getInstance());
        textContent.setText(wordtoSpan);
        // Lifts any line limit from the layout so the full description is shown.
        textContent.setMaxLines(Integer.MAX_VALUE);
    }

    /**
     * Slides the view out to the right by its own width and removes the fragment; always returns
     * true, reporting the back press as handled.
     */
    @Override
    public boolean onBackPressed() {
        final View paperDetailView = getView();

        // The view can be null once it has been destroyed, and in that case only the removal runs.
        if( paperDetailView !=  null) {
            paperDetailView.animate().translationX(paperDetailView.getWidth())
                             .start();
        }

        closeDetail();

        return true;
    }
    /**
     * Shared by the attachment and vote adapters: attachPlayer stores the uri and views of the
     * video being played, and the getters return them, or null before the first attach.
     */
    private AttachmentAdapter.VideoHost playerHolder = new AttachmentAdapter.VideoHost() {
        private Uri uri;
        private PlayerView playerView;
        private VisibilityView visibilityView;
        private View thumbnailView;

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void attachPlayer(Uri aUri, PlayerView aPlayerView, VisibilityView aVisibilityView, View aThumbnailView) {
            uri = aUri;
            playerView = aPlayerView;
            visibilityView = aVisibilityView;
            thumbnailView = aThumbnailView;
        }

        @Override
        public VisibilityView getVisibilityView() {
            return visibilityView;
        }

        @Override
        public PlayerView getPlayerView() {
            return playerView;
        }

        @Override
        public View getThumbnailView() {
            return thumbnailView;
        }
    };
    /**
     * Five fixed menu entries: hide or unhide, copy, reply, modify and delete. Their enabled state
     * comes from three flags, and getView and isEnabled use the same table, so a change to one
     * must be copied to the other.
     */
    public class OptionMenuAdapter extends BaseAdapter {
        private boolean canEdit;
        private boolean hidden;
        private boolean canDelete;

        /**
         * Each entry holds a string id and an icon id; the icon id also serves as the item id.
         */
        ArrayList<int[]> items = new ArrayList<>();

        OptionMenuAdapter(boolean canEdit, boolean canDelete, boolean hidden) {
            this.canEdit = canEdit;
            this.hidden = hidden;
            this.canDelete = canDelete;
            // The first label is the unhide text when the hidden flag is set and the hide text
            // otherwise.
            items.add(new int[]{hidden ? R.string.feed_option_unhide : R.string.feed_option_hide, R.drawable.icon_more_hide});
            items.add(new int[]{R.string.feed_option_copy, R.drawable.icon_more_copy});
            items.add(new int[]{R.string.feed_option_reply, R.drawable.icon_reply});
            items.add(new int[]{R.string.feed_paper_modify, R.drawable.icon_more_edit});
            items.add(new int[]{R.string.delete , R.drawable.icon_more_delete });
            this.canEdit = canEdit;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position)[1];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates a new one otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.companity_feed_option_item, null);
            }

            // Hide or unhide is always enabled. When hidden, every other entry is disabled. When
            // not hidden, copy is enabled, reply is enabled for papers the user did not create,
            // delete for papers the user created, and modify for papers the user created that are
            // not votes.
            boolean enabled = false;
            switch (position) {
                case 0:
                    enabled = true;
                    break;
                case 1: {
                    enabled = !hidden;
                    break;}
                case 2:
                    enabled = !hidden && !canDelete;
                    break;
                case 3:
                    enabled = !hidden && canDelete && !canEdit;
                    break;
                case 4:
                    enabled = !hidden && canDelete;
                    break;
            }

            convertView.setEnabled(enabled);
            TextView txt = (TextView) convertView.findViewById(R.id.optionText);
            // Disabled entries are drawn at 40 percent opacity.
            txt.setAlpha(convertView.isEnabled() ? 1 : 0.4f);

            ((ImageView) convertView.findViewById(R.id.optionIcon)).setImageResource(items.get(position)[1]);
            txt.setText(items.get(position)[0]);
            // Only the first row shows a top border, and only the last row's bottom border uses
            // the window border colour.
            convertView.findViewById(R.id.borderTop).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.borderBottom).setBackgroundResource(
                                                    position == items.size() - 1 ?
                                                            R.color.option_window_border :
                                                            R.color.option_item_border);
            return convertView;
        }

        /**
         * Same table as getView; positions outside 0 to 4 are disabled.
         */
        @Override
        public boolean isEnabled(int position) {
            switch (position) {
                case 0:
                    return true ;
                case 1:
                    return !hidden;
                case 2:
                    return !hidden && !canDelete;
                case 3:
                    return !hidden && canDelete && !canEdit;
                case 4:
                    return !hidden && canDelete;

                default:
                    return false;
            }
        }
    }

    /**
     * Reaction colours indexed by reaction type minus one, in the same order as the picker's
     * buttons.
     */
    int[] feedbackColors = new int[] { R.color.feedback_color_good,
                                       R.color.feedback_color_check,
                                       R.color.feedback_color_celebrate,
                                       R.color.feedback_color_sad,
                                       R.color.feedback_color_go};

    /**
     * Reaction icons in the same order, used for the button art and for the reaction image via the
     * user's type minus one.
     */
    int [] feedbackDrawables = new int [] {R.drawable.react_good_btn,
                                            R.drawable.react_check_btn,
                                            R.drawable.react_celebrate_btn,
                                            R.drawable.react_sad_btn,
                                            R.drawable.react_go_btn};
}
