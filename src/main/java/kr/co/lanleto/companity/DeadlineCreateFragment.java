/*
 * Drives a full-screen form for creating a scheduled event post, editing an existing one, or
 * copying one into a new post; the post can carry receivers, a place, attendance-style vote
 * options and an optional vote deadline. onCreateView wires every view and, when a "paper_bundle"
 * argument is present, fills the form from that paper. Dates and times are kept in separate
 * fields: day values in milliseconds, times of day as millisecond offsets from midnight, added
 * together only when validating or submitting. Pressing OK runs the checks in onClick, then
 * validateDates, then submitPaper, which asks for confirmation, builds requestJson and hands it to
 * requestCreatePaper. On a successful reply a "paper.broadcast" intent carries the resulting
 * paper, and onPaperCreated closes the form.
 */
package kr.co.lanleto.companity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;

import calendar.CalendarFragment;
import app.image.BackPressHandler;
import util.KeyboardUtil;
import config.PaperConstants;
import app.image.GeoItem;
import app.model3.LongCallback;
import app.image.PaperParser;
import app.model2.DataSet;
import model.Department;
import dialog.MessageBox;
import dialog.MessageBoxListener;
import app.model.PlaceItem;
import app.model.SearchResult;
import app.model.Section;
import app.model.SelectOption;
import app.remote.NotificationClient;
import app.login.RequestSender;
import app.config.SessionInfo;
import app.store.MessageDatabase;
import app.util.DataSetHelper;

import kr.co.lanleto.companity.org.map.DepartmentSelectActivity;
import kr.co.lanleto.everwork.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One onClick dispatches every click by view id. onTick takes the day chosen in the embedded
 * calendar, routed by pickerType. onBackPressed closes an open date picker before it closes the
 * form.
 */
public class DeadlineCreateFragment extends Fragment implements LongCallback, BackPressHandler, View.OnClickListener {

    /**
     * Receivers picked one by one; they are filled by the receiver-select listener, the
     * department-select result, or loadReadReceivers when editing. Their ids are sent as
     * "Receivers" and their codes are shown as the receiver text.
     */
    private  ArrayList<SelectOption> selectedUsers;
    /**
     * Departments returned by DepartmentSelectActivity; only the first one's code is sent, as
     * LabelDeptSeq, and the list size decides MultiReceiver.
     */
    private  ArrayList<Department> selectedDepts;
    /**
     * Place picked on the map screen or rebuilt from the edited paper; while it is null,
     * submitPaper sends 0 for both coordinates.
     */
    GeoItem location;
    private EditText eventTitleEditText, noticeEditText;
    private TextView eventTimeToTextView,  deadlineDateTextView,
            eventDateToTextView, eventDateFromTextView, receiverTextView, deadlineTimeTextView;
    private TextView eventTimeFromTextView, eventPlaceTextView, officialSwitch;
    private LocalBroadcastManager broadcastManager;
    private Button allDayButton;
    private ProgressDialog progressDialog;
    /**
     * Rebuilt from scratch each time the confirm dialog is accepted, and read by
     * requestCreatePaper right after, so it must be filled before send is called.
     */
    private JSONObject requestJson = new JSONObject();
    SearchResult paper;
    /**
     * Number of selected vote options. Toggling an option adds or removes one, and loading an
     * edited paper adds one per section. Above zero, it shows the deadline row and adds VoteXml
     * and VoteClosingTime to the request.
     */
    private int voteOptionCount = 0;
    private ImageButton notifySwitch;
    /**
     * isEditingPaper is set whenever a paper is passed in, including copy mode; isCopyCreateMode
     * makes that paper a template for a new post. isDatePickerShown tracks the calendar panel for
     * the back key and the deadline date click.
     */
    private boolean isEditingPaper, isCopyCreateMode, isDatePickerShown;
    View attendOptionView, notAttendOptionView, delayOptionView, earlyOptionView;
    private View opinionEnabledView, calendarWrapperView;
    private EditText remarkScriptEditText;
    /**
     * Day values in milliseconds; each is combined with the matching time-of-day field below. A
     * value of 0 means no day chosen yet, which validateDates and onClick check for.
     */
    private long startDateMillis,  endDateMillis, deadlineMillis;
    /**
     * Milliseconds since midnight. Start and end are set to -1 in onCreateView to mean "no time
     * picked", while the deadline starts at 0. For example, 14:30 is (14*60 + 30)*60*1000 =
     * 52,200,000.
     */
    private int endTimeOfDay, startTimeOfDay, deadlineTimeOfDay;
    /**
     * Set by showDatePicker and read by onTick to decide which field a picked day belongs to; any
     * value other than the two markers below is treated as the deadline.
     */
    int pickerType;
    private ToggleButton deadlineToggle;

    /**
     * Picker codes for the event start and end days; the deadline picker is opened with 6, which
     * matches neither marker and so falls through to the deadline branch in onTick and
     * showDatePicker.
     */
    private static class Markers {
        final static int maxEventDate = 4;
        final static int minEventDate = 3;
    }

    /**
     * Closes the calendar panel: hides the wrapper at once, then animates the guideline back to 0
     * so the panel area collapses. It is used for outside taps, for the end of a date selection
     * and for the back key.
     */
    private void hideCalendarWrapper() {
        calendarWrapperView.setVisibility(View.GONE);

        // The constraint change is posted to the main thread's queue rather than applied inline,
        // so it runs after the current event finishes and the 150 ms AutoTransition animates it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout root = (ConstraintLayout) getView();
                Transition transition = new AutoTransition();
                transition.setDuration(150L);

                TransitionManager.beginDelayedTransition(root, transition);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(root);
                // Guideline at 0 collapses the picker area; showDatePicker moves it to
                // date_container_height to open the panel.
                constraintSet.setGuidelineBegin(R.id.datepicker_guideline, 0);

                // Apply changes
                constraintSet.applyTo(root);
            }
        }, 0);

        isDatePickerShown = false;
    }

    /**
     * Shows a confirm/cancel box and only builds and sends the request from its listener, so no
     * network call happens unless the user confirms. The keyboard is hidden both here and again on
     * confirm.
     */
    private void submitPaper() {
        MessageBox messageBox = new MessageBox(getActivity());
        MessageBoxListener listener = new MessageBoxListener() {
            @Override
            public void onButtonClick(int id) {
                // Button id 1 is the confirming choice; any other id leaves the form untouched.
                if (id == 1) {
                    KeyboardUtil.hideKeyboard(getActivity());
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMessage(getString(R.string.uploading));
                    progressDialog.show();

                    StringBuilder hashTagXml = new StringBuilder();
                    // Timed events are formatted in UTC, while all-day events keep the device zone
                    // so the day boundaries stay on the local calendar day.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (!allDayButton.isSelected()) {
                        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                    }

                    String script = noticeEditText.getText().toString();
                    // Each match of HASHTAG_PATTERN in the body is wrapped as its own HashTag
                    // element, in the order found; with no match, HashTagXml is left out of the
                    // request.
                    Matcher matcher = PaperConstants.HASHTAG_PATTERN.matcher(script);
                    while (matcher.find()) {
                        String hashTagName = matcher.group();
                        hashTagXml.append("<HashTag>").append(hashTagName).append("</HashTag>");
                    }

                    try {
                        requestJson = new JSONObject();
                        requestJson.put("DsnBis", SessionInfo.dsnBis);
                        requestJson.put("DsnOper", SessionInfo.dsnOper);
                        requestJson.put("CompanySeq", SessionInfo.companySeq);
                        requestJson.put("Type", PaperConstants.TYPE_SCHEDULE);
                        requestJson.put("NotiBody", script);
                        requestJson.put("CreatedBy", String.valueOf(SessionInfo.empSeq));

                        if (opinionEnabledView.isSelected() && remarkScriptEditText.getVisibility() == View.VISIBLE) {
                            String remark = remarkScriptEditText.getText().toString();
                            remark = remark.replace("\'", "\'");
                            requestJson.put("RemarkScript", remark);
                        }

                        // Only a plain edit sends PaperId. New and copied posts instead send the
                        // vote defaults, receivers, the official flag and the vote options, so
                        // receivers and votes are never changed on an edit.
                        if (isEditingPaper && !isCopyCreateMode) {
                            requestJson.put("PaperId", paper.getId());
                        } else {
                            requestJson.put("VoteVisibilityType", "0");
                            requestJson.put("HasVoteLimit", "0");

                            // Receivers are sent only for non-official posts with at least one
                            // picked user. MultiReceiver becomes 1 when more than one department
                            // is chosen, or, without departments, when more than one user is
                            // chosen.
                            if (!officialSwitch.isSelected() && selectedUsers.size() > 0) {
                                JSONArray receivers = new JSONArray();
                                for (SelectOption selectOption : selectedUsers) {
                                    receivers.put(selectOption.getId());
                                }

                                requestJson.put("Receivers", receivers);

                                if (selectedDepts.size() > 0) {
                                    requestJson.put("LabelDeptSeq", selectedDepts.get(0).getCode());
                                    requestJson.put("MultiReceiver", selectedDepts.size() > 1 ? 1 : 0);
                                } else {
                                    requestJson.put("MultiReceiver", selectedUsers.size() > 1 ? 1 : 0);
                                }
                            }

                            requestJson.put("IsOfficial", officialSwitch.isSelected() ? 1 : 0);

                            // Vote xml
                            if (voteOptionCount > 0) {
                                requestJson.put("VoteXml", buildVoteXml());
                            }
                        }
// Append hashTag xml, if present
                        if (hashTagXml.length() > 0) {
                            requestJson.put("HashTagXml", hashTagXml.toString());
                        }

                        requestJson.put("NotiYN", notifySwitch.isSelected() ? 1 : 0);
                        // 2 for a plain edit, 1 for a new or copied post. Both operands are
                        // booleans, so the single & gives the same result as &&.
                        requestJson.put("OperationType", (isEditingPaper & !isCopyCreateMode) ? 2 : 1);
                        requestJson.put("OpinionEnabled", opinionEnabledView.isSelected());

                        // Event object
                        requestJson.put("EventTitle", eventTitleEditText.getText().toString());
                        // All-day sends the start day as is; timed events add the time of day. For
                        // example, a start day at 00:00 plus 52,200,000 ms formats as 14:30 in
                        // UTC.
                        requestJson.put("EventBeginTime", sdf.format(allDayButton.isSelected() ? new Date(startDateMillis) : new Date(startDateMillis + startTimeOfDay)));
                        // For all-day events the end is pushed to the last millisecond of the end
                        // day: end day + 86,400,000 - 1, so a day starting at 00:00:00 ends at
                        // 23:59:59.
                        requestJson.put("EventEndTime", sdf.format(allDayButton.isSelected() ? new Date((endDateMillis + (24 * 60 * 60 * 1000)) - 1) : new Date(endDateMillis + endTimeOfDay)));
                        requestJson.put("LocationName", eventPlaceTextView.getText().toString());

                        // No chosen place is sent as coordinates 0, 0.
                        if (location == null) {
                            requestJson.put("Latitude", 0);
                            requestJson.put("Longitude", 0);
                        } else {
                            requestJson.put("Latitude", location.getLatitude());
                            requestJson.put("Longitude", location.getLongitude());
                        }
                        requestJson.put("AllDayEvent", allDayButton.isSelected() ? 1 : 0);

                        // Vote closing time
                        if (voteOptionCount > 0 && deadlineMillis != 0 && deadlineToggle.isChecked()) {
                            if (allDayButton.isSelected()) {
                                // All-day mode left the formatter in the device zone, so it is
                                // switched here; as a result the closing time is formatted in UTC
                                // in both modes.
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            }
                            String closeTime = sdf.format(new Date(deadlineMillis + deadlineTimeOfDay));
                            requestJson.put("VoteClosingTime", closeTime);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    requestCreatePaper();
                }
            }
        };

        // Sets the warning text and confirm/cancel type and makes the box non-cancelable, so it
        // closes only through one of its buttons.
        messageBox.setMessage(getString(R.string.paper_edit_warning));
        messageBox.setListener(listener);
        messageBox.setType("MsgBoxTypeConfirmCancel");
        messageBox.setCancelable(false);
        messageBox.show(getActivity());

        KeyboardUtil.hideKeyboard(getActivity());
    }

    /**
     * Emits one Vote element per selected option, in a fixed order: attend gives "1", not-attend
     * "2", delay "3", early "4". With attend and early selected the result is
     * <Vote><VoteTitle>1</VoteTitle></Vote><Vote><VoteTitle>4</VoteTitle></Vote>; with none
     * selected it returns an empty string.
     */
    private String buildVoteXml() {
        StringBuilder stringBuilder = new StringBuilder();

        if (attendOptionView.isSelected()) {
            stringBuilder.append("<Vote>");
            stringBuilder.append("<VoteTitle>").append("1").append("</VoteTitle>");
            stringBuilder.append("</Vote>");
        }

        if (notAttendOptionView.isSelected()) {
            stringBuilder.append("<Vote>");
            stringBuilder.append("<VoteTitle>").append("2").append("</VoteTitle>");
            stringBuilder.append("</Vote>");
        }

        if (delayOptionView.isSelected()) {
            stringBuilder.append("<Vote>");
            stringBuilder.append("<VoteTitle>").append("3").append("</VoteTitle>");
            stringBuilder.append("</Vote>");
        }

        if (earlyOptionView.isSelected()) {
            stringBuilder.append("<Vote>");
            stringBuilder.append("<VoteTitle>").append("4").append("</VoteTitle>");
            stringBuilder.append("</Vote>");
        }

        return stringBuilder.toString();
    }

    /**
     * Returns true only when a start day exists, both times are set for a timed event, and start
     * is not after end. The first failing check decides the message, which is shown through
     * showWarning.
     */
    private boolean validateDates() {
        boolean dateValid;

        String err = null;

        if (startDateMillis == 0) {
            err = getString(R.string.no_date_error);
        } else if (!allDayButton.isSelected() && (startTimeOfDay == -1 || endTimeOfDay == -1)) {
            err = getString(R.string.no_time_error);
        } else {
            // Timed events compare day + time of day, all-day events compare days alone. For
            // example, the same day from 15:00 to 14:00 gives start 54,000,000 > end 50,400,000
            // past that day's start, so it fails; an equal start and end passes.
            long endmillis = !allDayButton.isSelected() ? endDateMillis + endTimeOfDay : endDateMillis;
            long startMillis = !allDayButton.isSelected() ? startDateMillis + startTimeOfDay : startDateMillis;
            if (startMillis > endmillis) {
                err = getString(R.string.end_date_lesser_error);
            }
        }

        if (err != null) {
            showWarning(err);
            dateValid = false;
        } else {
            dateValid = true;
        }

        return dateValid;
    }

    /**
     * The getView() check skips all work when the reply arrives after the view is gone, so no
     * toast, database write or fragment removal happens then.
     */
    private void onPaperCreated() {
        if (getView() != null) {

            if (!officialSwitch.isSelected() && selectedUsers.size() > 0) //Save to recent receivers
            {
                // Picked user ids are joined with commas, for example "12,34,56", and stored as
                // the recent receivers with the current time; official posts and posts with no
                // users store nothing.
                StringBuilder ids = new StringBuilder();
                for (SelectOption selectOption : selectedUsers) {
                    if (ids.length() != 0)
                        ids.append(",");
                    ids.append(selectOption.getId());
                }

                MessageDatabase db = MessageDatabase.getInstance(getActivity());
                db.replaceRecentReceiver(SessionInfo.dsnBis, SessionInfo.companySeq, SessionInfo.userSeq, ids.toString(), System.currentTimeMillis());
                db.close();
            }

            Toast.makeText(getActivity(), R.string.paper_success, Toast.LENGTH_SHORT).show();

            // Close the current fragment
            getParentFragmentManager().beginTransaction().remove(this).commit();

            // Removes this fragment first, then pops the parent's back stack as the second part of
            // closing the form.
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Shows the chosen department names joined with ", ". The bold style follows selectedUsers,
     * not selectedDepts, so it is bold only when the department result also brought users.
     */
    private void refreshSelectedDeptText() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Department selectedDept : selectedDepts) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(selectedDept.getName());
        }

        receiverTextView.setTypeface(null, (selectedUsers.size() > 0) ? Typeface.BOLD : Typeface.NORMAL);
        receiverTextView.setText(stringBuilder);
    }

    /**
     * Shows each user's code, joined with ", ", for example "Kim, Lee"; an empty list clears the
     * text and returns it to normal weight.
     */
    private void refreshSelectedUserText() {
        StringBuilder stringBuilder = new StringBuilder();
        for (SelectOption selectedOption : selectedUsers) {
            if (stringBuilder.length() > 0)
                stringBuilder.append(", ");
            stringBuilder.append(selectedOption.getCode());
        }

        receiverTextView.setTypeface(null, (selectedUsers.size() > 0) ? Typeface.BOLD : Typeface.NORMAL);
        receiverTextView.setText(stringBuilder);
    }

    /**
     * Single-button message box that can be dismissed with back; it is used for every validation
     * failure in this form.
     */
    private void showWarning(String text) {
        MessageBox messageBox = new MessageBox(getActivity());
        messageBox.setType("MsgBoxTypeOK");
        messageBox.setMessage(text);
        messageBox.show(getActivity());
        messageBox.setCancelable(true);
    }

    /**
     * Sends requestJson through NotificationClient. The callback has two entry points, one for a
     * raw XML reply and one for an already parsed result, and both cancel the progress dialog,
     * check for an error and then broadcast and close through the same steps.
     */
    private void requestCreatePaper() {
        NotificationClient.NotificationCallback callback = new NotificationClient.NotificationCallback() {
            @Override
            public void onRawResponse(String raw) {

                progressDialog.cancel();
                Document document = DataSetHelper.stringToDocument(raw);
                NodeList nodeList = document.getElementsByTagName("ErrorMessage");
                // The reply counts as failed only when an ErrorMessage element exists and has a
                // child node; an empty ErrorMessage element is treated as success.
                if (nodeList.getLength() > 0 && nodeList.item(0).getChildNodes().item(0) != null) {
                    Toast.makeText(getActivity(), R.string.event_create_failure, Toast.LENGTH_SHORT).show();
                } else {
                    handleDocument(document);
                }
            }

            @Override
            public void onParsedResult(DataSet.Database result) {

                progressDialog.cancel();
                if (result != null && result.tables.size() > 0) {
                    DataSet.Table table = result.tables.get(0);
                    // Failure in the parsed path is detected by an ErrorMessage column in the
                    // first table; a null result or one with no tables also shows the failure
                    // toast.
                    if (table.columns.findColumn("ErrorMessage") == null) {
                        paper = PaperParser.paperFromRecord(table.rows.get(0));
                        // The open feed takes the paper as from the raw-XML reply below.
                        Intent intent = new Intent("paper.broadcast");
                        // Action 103 is sent for new and copied posts and 101 for plain edits;
                        // listeners of "paper.broadcast" receive the parsed paper with it.
                        intent.putExtra(PaperConstants.EXTRA_ACTION, isCopyCreateMode ? 103 : isEditingPaper ? 101 : 103);
                        intent.putExtra(PaperConstants.EXTRA_PAPER, paper);
                        broadcastManager.sendBroadcast(intent);
                        onPaperCreated();
                    } else {
                        Toast.makeText(getActivity(), R.string.event_create_failure, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.event_create_failure, Toast.LENGTH_SHORT).show();
                }
            }

            // A missing-employee message only produces a toast. The paper is still parsed and
            // broadcast, and the form still closes.
            private void handleDocument(Document document) {

                NodeList nodeList = document.getElementsByTagName("EmpNotExistMsg");
                if (nodeList.getLength() > 0) {
                    Node node = nodeList.item(0).getChildNodes().item(0);
                    if (node != null) {
                        Toast.makeText(getActivity(), node.getNodeValue() + " doesn't exist", Toast.LENGTH_SHORT).show();
                    }
                }
                paper = PaperParser.parsePaper(document);
                Intent intent = new Intent("paper.broadcast");

                intent.putExtra(PaperConstants.EXTRA_ACTION, isCopyCreateMode ? 103 : isEditingPaper ? 101 : 103);
                intent.putExtra(PaperConstants.EXTRA_PAPER, paper);
                broadcastManager.sendBroadcast(intent);
                onPaperCreated();
            }
        };
        NotificationClient notificationClient = new NotificationClient(callback, getActivity());
        notificationClient.send(requestJson.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 is the map screen launched from the place field, and 81 is
        // DepartmentSelectActivity launched from the receiver field; other results go to the
        // superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            location = (GeoItem) data.getSerializableExtra("mapObj");
            eventPlaceTextView.setText(String.format("%s %s", location.getDetail() != null ? location.getDetail() : "", location.getLabel() != null ? location.getLabel() : ""));
        }
        // If user is using departmental view
        else if (resultCode == Activity.RESULT_OK && requestCode == 81) {
            // Both lists are cleared before the returned ones are added, so the result replaces
            // the earlier selection instead of merging with it.
            selectedUsers.clear();
            selectedDepts.clear();
            selectedUsers.addAll((ArrayList<SelectOption>) data.getSerializableExtra("selectedUsers"));
            selectedDepts.addAll((Collection<? extends Department>) data.getSerializableExtra("selectedDepts"));

            refreshSelectedDeptText();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Set up the input
        KeyboardUtil.setupKeyboardHiding(getActivity(), container);

        // Local broadcasts stay inside this app process; they carry the created or edited paper to
        // other screens.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        final View rootView = inflater.inflate(R.layout.fragment_create_schedule, container, false);

        if (Build.VERSION.SDK_INT < 23) {
            rootView.findViewById(R.id.statusBarSub).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ylw_lightgreen_color_transparency));
        }

        // Using the following line to edit/vote a paper
        Bundle data = getArguments();
        // Arguments are read without a null check, so this fragment expects a Bundle to be set
        // even for a new post; "paper_bundle" switches on edit or copy mode.
        if (data.containsKey("paper_bundle")) {
            paper = (SearchResult) data.getSerializable("paper_bundle");
            isEditingPaper = true;
            isCopyCreateMode = data.getBoolean("isCopyCreateMode", false);
        }

        // Find views by id
        eventTitleEditText = rootView.findViewById(R.id.event_title_txt);
        eventDateFromTextView = rootView.findViewById(R.id.event_date_from_txt);
        eventDateToTextView = rootView.findViewById(R.id.event_date_to_txt);
        eventTimeFromTextView = rootView.findViewById(R.id.event_time_from_txt);
        eventTimeToTextView = rootView.findViewById(R.id.event_time_to_txt);
        eventPlaceTextView = rootView.findViewById(R.id.event_place_txt);
        allDayButton = rootView.findViewById(R.id.btn_all_day);

        attendOptionView = rootView.findViewById(R.id.opt_attend);
        notAttendOptionView = rootView.findViewById(R.id.opt_not_attend);
        earlyOptionView = rootView.findViewById(R.id.opt_early);
        delayOptionView = rootView.findViewById(R.id.opt_delay);
        receiverTextView = rootView.findViewById(R.id.notice_receive_group_entry);

        selectedUsers = new ArrayList<>();
        selectedDepts = new ArrayList<>();

        calendarWrapperView = rootView.findViewById(R.id.calendar_wrapper);
        noticeEditText = rootView.findViewById(R.id.notice_edit_txt);
        deadlineToggle = rootView.findViewById(R.id.set_deadline_chk);
        rootView.findViewById(R.id.set_deadline_container).setOnClickListener(this);
        deadlineDateTextView = rootView.findViewById(R.id.deadline_date_txt);
        deadlineTimeTextView = rootView.findViewById(R.id.deadline_time_txt);
        deadlineTimeTextView.setOnClickListener(this);
        deadlineToggle.setOnClickListener(this);
        deadlineDateTextView.setOnClickListener(this);
        calendarWrapperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCalendarWrapper();
            }
        });
        allDayButton.setOnClickListener(this);

        opinionEnabledView = rootView.findViewById(R.id.opinion_enabled_chk);
        remarkScriptEditText = rootView.findViewById(R.id.script_et);

        officialSwitch = rootView.findViewById(R.id.official_switch);
        officialSwitch.setSelected(false);
        officialSwitch.setOnClickListener(this);

        // Marks both event times as unpicked; editing overwrites them from the paper further down.
        endTimeOfDay = startTimeOfDay = -1;

        // Disable receivers if user is editing a paper
        if (!isEditingPaper || isCopyCreateMode) {
            // Receivers can be chosen only for new and copied posts. With nothing chosen, a mode
            // sheet asks whether to pick by department or by person; once a choice exists, the
            // click goes straight back to the same mode.
            receiverTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyboardUtil.hideKeyboard(getActivity());
                    if (selectedDepts.size() == 0 && selectedUsers.size() == 0) {
                        // The findFragmentById checks keep repeated taps from stacking a second
                        // mode sheet or a second select sheet over the form.
                        if (!(getParentFragmentManager().findFragmentById(R.id.addcreate) instanceof ReceiverModeFragment)) {
                            ReceiverModeFragment fragment = new ReceiverModeFragment();
                            fragment.setListener(new ReceiverModeFragment.OnModeSelectedListener() {
                                @Override
                                public void onModeSelected(boolean isDepartmental) {
                                    if (isDepartmental)
                                        launchDepartmentSelect();
                                    else
                                        launchReceiverSelect();
                                }
                            });

                            // The sheet is added to the activity's fragment manager in this
                            // fragment's own container id, so it slides in over the form instead
                            // of replacing it.
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom)
                                    .add(getId(), fragment)
                                    .commit();
                        }
                    } else if (selectedDepts.size() > 0) {
                        launchDepartmentSelect();
                    } else if (selectedUsers.size() > 0) {
                        launchReceiverSelect();
                    }
                }

                private void launchDepartmentSelect() {
                    Intent intent = new Intent(getActivity(), DepartmentSelectActivity.class);
                    intent.putExtra("selectedDepts", selectedDepts);
                    // Passes the current departments so the screen opens with them selected; the
                    // result comes back in onActivityResult under request code 81.
                    startActivityForResult(intent, 81);
                }

                private void launchReceiverSelect() {
                    if (!(getParentFragmentManager().findFragmentById(R.id.addcreate) instanceof ReceiverSelectFragment)) {
                        ReceiverSelectFragment fragment = new ReceiverSelectFragment();

                        Bundle bundle = new Bundle();
                        bundle.putString("userId", PaperConstants.empSeq);
                        fragment.setArguments(bundle);

                        // Earlier picks are handed over so the list opens with them checked; the
                        // listener then replaces selectedUsers with the returned people.
                        if (selectedUsers.size() > 0) {
                            fragment.setSelectedUsers(selectedUsers);
                        }

                        fragment.setListener(new ReceiverSelectFragment.OnReceiverSelectedListener() {
                            @Override
                            public void onReceiverSelected(ArrayList<SelectOption> people) {
                                // Update the previously selected users
                                selectedUsers.clear();
                                selectedUsers.addAll(people);
                                refreshSelectedUserText();
                            }
                        });

                        // Launch select layout
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom)
                                .add(getId(), fragment)
                                .commit();
                    }
                }
            });

            View.OnClickListener optionListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row or the check flips the opinion flag; turning it off also
                    // hides the remark field so a hidden remark is not sent, because submitPaper
                    // requires the field to be visible.
                    opinionEnabledView.setSelected(!opinionEnabledView.isSelected());
                    if (!opinionEnabledView.isSelected()) {
                        remarkScriptEditText.setVisibility(View.GONE);
                    }
                }
            };
            rootView.findViewById(R.id.opinion_chk_container).setOnClickListener(optionListener);
            opinionEnabledView.setOnClickListener(optionListener);
        } else {
            // Plain edit: receivers are read-only. Locked papers show "all", others load the users
            // who have seen the paper, and the opinion row is hidden when the paper has it off.
            officialSwitch.setEnabled(false);
            receiverTextView.setEnabled(false);
            receiverTextView.setHint("");
            receiverTextView.setClickable(false);
            receiverTextView.setTextColor(Color.GRAY);

            if (paper.isLocked())
                receiverTextView.setText(R.string.all);
            else
            {
                loadReadReceivers();
            }

            if (!paper.isSelected()) // Hide the option
                rootView.findViewById(R.id.opinion_chk_container).setVisibility(View.GONE);
        }
        // Long press shows or hides the remark field only while opinion is on, and reports the
        // press as handled only in that case.
        opinionEnabledView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (opinionEnabledView.isSelected()) {
                    remarkScriptEditText.setVisibility(remarkScriptEditText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }

                return opinionEnabledView.isSelected();
            }
        });

        // Set listeners
        eventTimeFromTextView.setOnClickListener(this);
        eventTimeToTextView.setOnClickListener(this);
        eventDateToTextView.setOnClickListener(this);
        eventDateFromTextView.setOnClickListener(this);
        eventPlaceTextView.setOnClickListener(this);
        attendOptionView.setOnClickListener(this);
        notAttendOptionView.setOnClickListener(this);
        earlyOptionView.setOnClickListener(this);
        delayOptionView.setOnClickListener(this);

        notifySwitch = rootView.findViewById(R.id.notify_switch);
        notifySwitch.setSelected(true);
        notifySwitch.setOnClickListener(this);

        rootView.findViewById(R.id.toolbar_ok).setOnClickListener(this);
        rootView.findViewById(R.id.close_fragment).setOnClickListener(this);

        // Swipe to close the fragment
        rootView.findViewById(R.id.gestureView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getX() is the touch position inside the gesture view, so each move shifts the
                // whole form right by that amount and drags it with the finger.
                float deltaX = motionEvent.getX();

                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE: {
                        rootView.setX(rootView.getX() + deltaX);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // On release the form snaps back unless it has moved at least 40 percent
                        // of its width; with a width of 1000 px, releasing at x = 400 or more
                        // closes it.
                        if (rootView.getX() < rootView.getWidth() / 2.5) {
                            rootView.animate().translationX(0).start();
                        } else {
                            closeFragment();
                        }

                        break;
                    }
                }
                return true;
            }
        });

        rootView.findViewById(R.id.clear_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventTitleEditText.setText("");
            }
        });

        // If the user is editing a paper, set up the views with existing data
        if (isEditingPaper) {
            final View timeIcon = rootView.findViewById(R.id.event_time_icn);
            // The first item of the paper holds the event: its note is the title, its phone value
            // fills the place text, and its times and checked flag give the dates and all-day
            // state.
            PlaceItem editItem = paper.getItems().get(0);

            //Set the event info
            eventTitleEditText.setText(paper.getItems().get(0).getNote());

            //Set paper content
            noticeEditText.setText(paper.getDescription());
            eventPlaceTextView.setText(editItem.getPhone());

            location = new GeoItem();
            location.setLatitude(editItem.getLatitude());
            location.setLongitude(editItem.getLongitude());
            location.setDetail(editItem.getPhone());
            location.setLabel(editItem.getPhone());

            // When the new GeoItem's rank reads 0, 15 is set so the object never carries a zero
            // rank.
            if (location.getRank() == 0)
                location.setRank(15);

            // The stored deadline is parsed in the device zone as "yyyy/MM/dd HH:mm"; if parsing
            // fails, the toggle and deadline fields stay as they are and the form still loads.
            if (paper.getTitle() != null) {
                // Date Formatter for current set timezone
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                formatter.setTimeZone(java.util.TimeZone.getDefault());
                try {
                    final Date deadline = formatter.parse(paper.getTitle());
                    deadlineToggle.toggle();
                    deadlineDateTextView.setVisibility(View.VISIBLE);
                    deadlineTimeTextView.setVisibility(View.VISIBLE);

                    rootView.findViewById(R.id.set_deadline_container).setVisibility(View.VISIBLE);
                    Calendar deadlineCal = Calendar.getInstance();
                    deadlineCal.setTime(deadline);
                    deadlineDateTextView.setText(DateFormat.getDateInstance(DateFormat.LONG).format(deadline.getTime()));
                    deadlineTimeTextView.setText(String.format("%s:%s",
                            deadlineCal.get(Calendar.HOUR_OF_DAY) > 9 ? deadlineCal.get(Calendar.HOUR_OF_DAY) : "0" + deadlineCal.get(Calendar.HOUR_OF_DAY),
                            deadlineCal.get(Calendar.MINUTE) > 9 ? deadlineCal.get(Calendar.MINUTE) : "0" + deadlineCal.get(Calendar.MINUTE)));

                    // Adds 1 ms so a deadline of exactly 00:00 is not stored as 0, which
                    // showTimePicker reads as "no preset" and replaces with the current time. For
                    // 09:05 the result is (9*60 + 5)*60*1000 + 1 = 32,700,001.
                    deadlineTimeOfDay = (deadlineCal.get(Calendar.HOUR_OF_DAY) * 60 + deadlineCal.get(Calendar.MINUTE)) * 60 * 1000 + 1;
                    // Gives the deadline day at midnight. For a deadline at 09:05, the offset is
                    // 32,700,001, so deadline - 32,700,001 + 1 lands exactly at 00:00; adding
                    // deadlineTimeOfDay back gives 09:05 plus 1 ms.
                    deadlineMillis = deadline.getTime() - deadlineTimeOfDay + 1;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Set up start and end dates
            Calendar tmpCal = Calendar.getInstance();
            // The end is split into a day and a time of day so the existing times follow the same
            // rules as picked ones.
            tmpCal.setTimeInMillis(editItem.getEndTime());

            eventDateToTextView.setText(DateFormat.getDateInstance(DateFormat.LONG).format(tmpCal.getTime()));
            // Includes seconds; for 18:30:15 this is (18*3600 + 30*60 + 15)*1000 = 66,615,000, and
            // subtracting it leaves the end day at midnight.
            endTimeOfDay = (tmpCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + tmpCal.get(Calendar.MINUTE) * 60 + tmpCal.get(Calendar.SECOND)) * 1000;
            endDateMillis = tmpCal.getTimeInMillis() - endTimeOfDay;  // Subtract to nearest day
            eventTimeToTextView.setText(String.format("%s:%s", tmpCal.get(Calendar.HOUR_OF_DAY) > 9 ? String.valueOf(tmpCal.get(Calendar.HOUR_OF_DAY)) : "0" + tmpCal.get(Calendar.HOUR_OF_DAY), tmpCal.get(Calendar.MINUTE) > 9 ? String.valueOf(tmpCal.get(Calendar.MINUTE)) : "0" + tmpCal.get(Calendar.MINUTE)));

            tmpCal.setTimeInMillis(editItem.getStartTime());

            eventDateFromTextView.setText(DateFormat.getDateInstance(DateFormat.LONG).format(tmpCal.getTime()));
            eventTimeFromTextView.setText(String.format("%s:%s", tmpCal.get(Calendar.HOUR_OF_DAY) > 9 ? String.valueOf(tmpCal.get(Calendar.HOUR_OF_DAY)) : "0" + tmpCal.get(Calendar.HOUR_OF_DAY), tmpCal.get(Calendar.MINUTE) > 9 ? String.valueOf(tmpCal.get(Calendar.MINUTE)) : "0" + tmpCal.get(Calendar.MINUTE)));
            startTimeOfDay = (tmpCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + tmpCal.get(Calendar.MINUTE) * 60 + tmpCal.get(Calendar.SECOND)) * 1000;
            startDateMillis = tmpCal.getTimeInMillis() - startTimeOfDay;  // Subtract to nearest day
            // The item's checked flag is the all-day state; all-day hides both time fields, while
            // a timed event shows them and the time icon.
            allDayButton.setSelected(editItem.isChecked());
            timeIcon.setSelected(!editItem.isChecked());
            if (editItem.isChecked()) {
                eventTimeFromTextView.setVisibility(View.INVISIBLE);
                eventTimeToTextView.setVisibility(View.INVISIBLE);
                timeIcon.setVisibility(View.GONE);
            } else {
                timeIcon.setVisibility(View.VISIBLE);
                eventTimeToTextView.setVisibility(View.VISIBLE);
                eventTimeFromTextView.setVisibility(View.VISIBLE);
            }

            // Plain edit only: the switches take the paper's stored state, new vote options are
            // hidden, and the heading and opinion settings change to update mode. A copy keeps all
            // options so new ones can be chosen.
            if (!isCopyCreateMode) {
                officialSwitch.setSelected(paper.isLocked());
                notifySwitch.setSelected(paper.isMoreAvailable());
                notifySwitch.setImageResource(notifySwitch.isSelected() ? R.drawable.icon_notify_on : R.drawable.icon_notify_off);
                // Hide attend not attend
                attendOptionView.setVisibility(View.GONE);
                notAttendOptionView.setVisibility(View.GONE);
                delayOptionView.setVisibility(View.GONE);
                earlyOptionView.setVisibility(View.GONE);


                ((TextView) rootView.findViewById(R.id.toolbar_heading)).setText(R.string.update_paper);

                // Hide the options label if there aren't any
                if (paper.getSections() == null) {
                    rootView.findViewById(R.id.option_label).setVisibility(View.GONE);
                }

                // Opinion setting
                opinionEnabledView.setSelected(paper.isSelected());
                if (paper.getMessage() != null) {
                    remarkScriptEditText.setText(paper.getMessage());
                    remarkScriptEditText.setVisibility(View.VISIBLE);
                }
            }

            // Set existing vote options
            if (paper.getSections() != null) {
                // Each section counts as one vote option and re-shows its matching view as
                // selected. Names other than "1" to "4" still raise the count without marking any
                // view.
                for (Section section : paper.getSections().values()) {
                    voteOptionCount++;

                    // Switch between all of the available options
                    switch (section.getName()) {
                        case "1":
                            attendOptionView.setSelected(true);
                            attendOptionView.setVisibility(View.VISIBLE);
                            // Options can be changed only in copy mode; in a plain edit they stay
                            // visible but disabled.
                            attendOptionView.setEnabled(isCopyCreateMode);
                            break;
                        case "2":
                            notAttendOptionView.setSelected(true);
                            notAttendOptionView.setVisibility(View.VISIBLE);
                            notAttendOptionView.setEnabled(isCopyCreateMode);
                            break;
                        case "3":
                            delayOptionView.setSelected(true);
                            delayOptionView.setVisibility(View.VISIBLE);
                            delayOptionView.setEnabled(isCopyCreateMode);
                            break;
                        case "4":
                            earlyOptionView.setSelected(true);
                            earlyOptionView.setVisibility(View.VISIBLE);
                            earlyOptionView.setEnabled(isCopyCreateMode);
                            break;
                    }
                }
                // only when copying to a new record, show deadline
                rootView.findViewById(R.id.set_deadline_container).setVisibility((isCopyCreateMode && voteOptionCount > 0) ? View.VISIBLE : View.GONE);
            }
        }

        return rootView;
    }

    /**
     * Fills the receiver list, for a non-locked paper being edited, with the users returned by the
     * seen-list query (EmpSeq as id, UserName as the shown code). An error table or an
     * ErrorMessage column leaves the list empty.
     */
    void loadReadReceivers() {
        RequestSender.ResultListener listener = new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database resultSet, String queryName, String tag) {
                if (!resultSet.tables.get(0).name.equals("ErrorMessage") && resultSet.tables.get(0).columns.indexOf("ErrorMessage") == -1) {
                    for (DataSet.Row row : resultSet.tables.get(0).rows) {
                        SelectOption option = new SelectOption();
                        option.setId(row.getValueByColumn("EmpSeq"));
                        option.setCode(row.getValueByColumn("UserName"));
                        selectedUsers.add(option);
                    }
                    refreshSelectedUserText();
                }
            }
        };

        RequestSender sender = new RequestSender(getActivity(), listener, 0, null);
        ArrayList<String> parameters = new ArrayList<>();
        // Parameters go in the order company, employee, paper id.
        parameters.add(PaperConstants.companySeq);
        parameters.add(PaperConstants.empSeq);
        parameters.add(paper.getId());
        sender.sendList("_SCAMobile_GetPaperSeenList", parameters, true);
    }

    /**
     * pickerType, set by the most recent showDatePicker call, decides whether the day is the event
     * start, the event end or the deadline.
     */
    @Override
    public void onTick(long time) {
        if (pickerType == Markers.minEventDate) {
            startDateMillis = time;
            // A start day past the end day drags the end day along with it, so the range never
            // opens reversed; moving the end before the start is left for validateDates to catch.
            if (endDateMillis < startDateMillis) {
                endDateMillis = startDateMillis;
                eventDateToTextView.setText(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(endDateMillis)));
            }

            eventDateFromTextView.setText(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(time)));
        } else if (pickerType == Markers.maxEventDate) {
            endDateMillis = time;
            eventDateToTextView.setText(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(time)));
        } else // Deadline
        {
            deadlineMillis = time;
            deadlineDateTextView.setText(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(time)));
        }
    }

    /**
     * Puts a CalendarFragment into the picker container, then opens the panel by moving the
     * guideline to date_container_height. When a date is selected, the panel closes through
     * hideCalendarWrapper.
     */
    public void showDatePicker(int marker) {
        pickerType = marker;

        CalendarFragment fragment = new CalendarFragment();
        KeyboardUtil.hideKeyboard(getActivity());

        Bundle bundle = new Bundle();
        // The calendar opens on the current value for the chosen field; 0 is passed when that
        // field is still unset.
        long initialValue = marker == Markers.minEventDate ? startDateMillis : marker == Markers.maxEventDate ? endDateMillis : deadlineMillis;
        bundle.putLong("defalultValue", initialValue);
        bundle.putBoolean("isCalendarDeadline", true);
        fragment.setArguments(bundle);

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.datepicker_dialog_container, fragment)
                .commit();

        calendarWrapperView.setVisibility(View.VISIBLE);

        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout root = (ConstraintLayout) getView();
                Transition transition = new AutoTransition();
                transition.setDuration(150L);

                TransitionManager.beginDelayedTransition(root, transition);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(root);
                constraintSet.setGuidelineBegin(R.id.datepicker_guideline, (int) getResources().getDimension(R.dimen.date_container_height));

                // Apply changes
                constraintSet.applyTo(root);
            }
        }, 0);

        isDatePickerShown = true;

        fragment.setDateSelectionListener(new CalendarFragment.DateSelectionListener() {
            @Override
            public void onSelectionChanged() {
                hideCalendarWrapper();
            }
        });
    }

    /**
     * Positions 1 and 2 are the event start and end times, 7 is the deadline time; any other value
     * opens on the current time and updates nothing.
     */
    public void showTimePicker(final int position) {
        int presetTimeOfDay;

        switch (position) {
            case 1:
                presetTimeOfDay = startTimeOfDay;
                break;
            case 2:
                presetTimeOfDay = endTimeOfDay;
                break;
            case 7:
                presetTimeOfDay = deadlineTimeOfDay;
                break;
            default:
                presetTimeOfDay = 0;
                break;
        }

        final Calendar calendar = Calendar.getInstance();
        int hour, minute;

        // An offset of 0 means unset, so the dialog opens on the current time; this is why the
        // edit path stores the deadline offset with an extra millisecond.
        if (presetTimeOfDay == 0) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } else {
            // Splits the offset back into clock parts: 32,700,001 / 3,600,000 = 9 hours, and
            // 32,700,001 / 60,000 = 545 minutes, 545 % 60 = 5, giving 09:05.
            hour = (presetTimeOfDay / (60 * 60 * 1000)) % 24;
            minute = (presetTimeOfDay / (60 * 1000)) % 60;
        }

        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Event times are shown as zero-padded hour and minute; the stored offset is
                // hour*3,600,000 + minute*60,000, so 14:30 stores 52,200,000.
                String value = (hour == 12 ? 12 : (hour > 9 ? hour : "0" + String.valueOf(hour))) + ":" + (minute > 9 ? minute : "0" + String.valueOf(minute));

                if (position == 1) { //Update selected time
                    eventTimeFromTextView.setText(value);
                    startTimeOfDay = hour * 60 * 60 * 1000 + minute * 60 * 1000;
                } else if (position == 2) {
                    eventTimeToTextView.setText(value);
                    endTimeOfDay = hour * 60 * 60 * 1000 + minute * 60 * 1000;
                } else if (position == 7) {
                    // The deadline is shown on a 12-hour clock with AM or PM; hour 0 shows as 12
                    // AM and hour 13 as 1 PM.
                    value = (hour % 12 == 0 ? 12 : hour % 12) + ":" + (minute > 9 ? minute : "0" + String.valueOf(minute)) + (hour < 12 ? " AM" : " PM");
                    deadlineTimeTextView.setText(value);
                    deadlineTimeOfDay = hour * 60 * 60 * 1000 + minute * 60 * 1000;
                }
            }
        };

        // Launch the dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), listener, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Slides the form off to the right, unlocks the activity's drawer and removes this fragment;
     * nothing happens if the view is already gone.
     */
    public void closeFragment() {
        if (getView() != null) {
            KeyboardUtil.hideKeyboard(getActivity());

            View rootView = getView();
            rootView.animate().translationX(rootView.getWidth()).start();
            DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            getParentFragmentManager().beginTransaction().setCustomAnimations(R.animator.enter_from_right, R.animator.none, R.animator.enter_from_right, R.animator.none)
                    .remove(this)
                    .commit();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_ok:
                // Checks run in order and only the first failure is shown: body text, receivers
                // (skipped for official posts), title, deadline day, then the deadline's distance
                // from now for new or copied posts.
                int error = 0;
                // IF currently selected is official, don't update the receiver list
                if (noticeEditText.getText().length() == 0) {
                    error = R.string.notice_text_empty_warning;
                } else if (!officialSwitch.isSelected() && selectedUsers.size() == 0) // No receivers
                {
                    error = R.string.no_receiver_error;
                } else if (eventTitleEditText.getText().length() == 0) {
                    error = R.string.event_title_missing;
                } else if (deadlineToggle.isChecked() && deadlineMillis == 0)
                {
                    error = R.string.select_deadline_warning;
                } else if (deadlineToggle.isChecked() && (!isEditingPaper || isCopyCreateMode) && (deadlineMillis + deadlineTimeOfDay) < new Date().getTime()) {
                    error = R.string.past_date_warning;
                } else if (deadlineToggle.isChecked() && (!isEditingPaper || isCopyCreateMode) && (deadlineMillis + deadlineTimeOfDay) < ((new Date().getTime()) + (14 * 60 * 1000))) {
                    error = R.string.minutes_warning;
                }

                if (error > 0) // Show user the warning
                {
                    showWarning(getString(error));
                } else // If everything is kosher, launch validation for title, and selection
                {
                    // Date checks run only after every field check above passes; submitPaper then
                    // still waits for the user to confirm.
                    if (validateDates()) {
                        // Submit new paper
                        submitPaper();
                    }
                }
                break;

            case R.id.close_fragment:
                KeyboardUtil.hideKeyboard(getActivity());
                onBackPressed();
                break;

            case R.id.event_time_from_txt:
                showTimePicker(1);
                break;

            case R.id.event_time_to_txt:
                showTimePicker(2);
                break;

            case R.id.deadline_time_txt:
                showTimePicker(7);
                break;

            case R.id.calendar_wrapper:

                hideCalendarWrapper();

                break;

            case R.id.event_date_to_txt:
                showDatePicker(Markers.maxEventDate);
                break;

            case R.id.event_date_from_txt:
                showDatePicker(Markers.minEventDate);
                break;

            case R.id.event_place_txt:
                // An earlier place is passed to the map only when both of its coordinates are
                // non-zero; the result returns under request code 5.
                Intent intent = new Intent(getActivity(), MapViewActivity.class);
                if (location != null && location.getLatitude() != 0f && location.getLongitude() != 0f)
                    intent.putExtra("LocationInfo", location);

                startActivityForResult(intent, 5);
                break;

            case R.id.deadline_date_txt:
                // Ignored while the panel is already open, so repeated taps do not replace the
                // calendar; 6 routes the result to the deadline fields.
                if (!isDatePickerShown) {
                    showDatePicker(6);
                }
                break;

            case R.id.set_deadline_chk: {
                // The toggle flips its own checked state on click, so only the fields' visibility
                // is switched here, based on whether the time field is showing now.
                boolean isChecked = deadlineTimeTextView.getVisibility() == View.VISIBLE;
                deadlineDateTextView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                deadlineTimeTextView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
            break;

            case R.id.set_deadline_container: {
                // A tap on the row outside the toggle has to flip the toggle itself, then switches
                // the deadline fields the same way.
                deadlineToggle.toggle();
                boolean isChecked = deadlineTimeTextView.getVisibility() == View.VISIBLE;
                deadlineDateTextView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                deadlineTimeTextView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
            break;

            case R.id.btn_all_day:
                // All-day hides both time fields, which validateDates and submitPaper then ignore;
                // turning it off shows them again with their earlier values.
                allDayButton.setSelected(!allDayButton.isSelected());
                getView().findViewById(R.id.event_time_icn).setVisibility(!allDayButton.isSelected() ? View.VISIBLE : View.INVISIBLE);
                if (allDayButton.isSelected()) {
                    eventTimeToTextView.setVisibility(View.GONE);
                    eventTimeFromTextView.setVisibility(View.GONE);
                    allDayButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.vote_limit_selected));
                } else {
                    eventTimeToTextView.setVisibility(View.VISIBLE);
                    eventTimeFromTextView.setVisibility(View.VISIBLE);
                    allDayButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.vote_limit_unselected));
                }

                break;

            case R.id.notify_switch:
                notifySwitch.setSelected(!notifySwitch.isSelected());
                notifySwitch.setImageResource(notifySwitch.isSelected() ? R.drawable.icon_notify_on : R.drawable.icon_notify_off);
                break;

            case R.id.official_switch:
                // Official posts go to everyone, so the receiver text shows "all" and the receiver
                // rows stop taking taps. Turning it off restores the picked users' text.
                officialSwitch.setSelected(!officialSwitch.isSelected());
                if (officialSwitch.isSelected()) {
                    receiverTextView.setText(R.string.all);
                    receiverTextView.setClickable(false);
                    officialSwitch.setTextColor(getResources().getColor(R.color.white));
                    officialSwitch.setBackgroundResource(R.drawable.official_button_click);
                    getView().findViewById(R.id.notice_receive_group).setClickable(false);
                } else {
                    refreshSelectedUserText();
                    receiverTextView.setClickable(true);
                    getView().findViewById(R.id.notice_receive_group).setClickable(true);
                    officialSwitch.setTextColor(getResources().getColor(R.color.cmpty_ph_reg_txt));
                    officialSwitch.setBackgroundResource(R.drawable.official_btn);
                }
                break;

            case R.id.opt_attend:
            case R.id.opt_not_attend:
            case R.id.opt_delay:
            case R.id.opt_early:
                // Each tap flips the option and moves the count by one; the deadline row shows
                // while at least one option is selected and hides when the count drops to 0.
                view.setSelected(!view.isSelected());

                // Change the option count
                voteOptionCount += view.isSelected() ? 1 : -1;

                // Change the visibility of the deadline container, if vote options are present
                getView().findViewById(R.id.set_deadline_container).setVisibility((voteOptionCount > 0) ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Always reports the back key as handled. An open date panel is closed first, and only a
     * second back closes the form.
     */
    @Override
    public boolean onBackPressed() {
        if (isDatePickerShown) {
            hideCalendarWrapper();
        } else {
            closeFragment();
        }
        return true;
    }
}
