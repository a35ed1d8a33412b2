/*
 * Builds a form for composing a vote (a title, option rows, receivers, a deadline and voting
 * settings) and submits it as one JSON request. onCreateView inflates the layout and binds the
 * widgets and listeners; onActivityCreated then wires the option rows, the attachment toolbar and
 * the text/date switch, and in copy mode refills the form from a bundled paper. Option rows are
 * kept both in optionViews and in optionContainer. focusedOptionId names the row that picker
 * results and calendar picks apply to. Pressing OK validates the form, then submitVote,
 * uploadAttachments and sendVoteRequest run in that order, and a successful reply is broadcast
 * locally before the fragment removes itself.
 */
package kr.co.lanleto.companity.Vote;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import calendar.CalendarFragment;
import app.model.PlaceItem;
import app.model.Section;
import app.model.SelectOption;
import app.login.RequestSender;
import app.config.SessionInfo;
import search.SearchResult;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.constraintlayout.widget.ConstraintSet;
import app.model2.DataSet;
import app.model3.IntTriple;
import app.model3.LongCallback;
import util.KeyboardUtil;
import app.store.MessageDatabase;
import upload.UploadResult;
import config.PaperConstants;
import dialog.MessageBox;
import dialog.MessageBoxListener;
import app.util.DataSetHelper;
import app.util.PreferenceStore;
import kr.co.lanleto.companity.HashtagSuggestionAdapter;
import kr.co.lanleto.companity.MapViewActivity;
import kr.co.lanleto.companity.MediaPickerActivity;
import kr.co.lanleto.companity.NoticeEditText;
import kr.co.lanleto.companity.ReceiverModeFragment;
import kr.co.lanleto.companity.ReceiverSelectFragment;
import kr.co.lanleto.companity.Search.SearchActivity;
import kr.co.lanleto.companity.org.map.DepartmentSelectActivity;
import kr.co.lanleto.everwork.R;
import app.remote.FileService;
import app.remote.NotificationClient;
import model.Department;
import app.image.BackPressHandler;
import app.image.GeoItem;
import app.image.PaperParser;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VoteCreateFragment extends Fragment implements View.OnClickListener, LongCallback, BackPressHandler{

    private Button addOptionButton;
    private Button limitButton;
    /**
     * The row declared in the layout. onActivityCreated puts it first in optionViews, and in copy
     * mode it takes the first copied section instead of a newly built row.
     */
    private CompanityOptionView defaultOption;
    private LinearLayout optionContainer;
    private KeyBoardOptionView keyboardOptionView;
    private CompanityOptionView.OptionActionListener optionClickListener;

    /**
     * Recomputed on every OK press: it becomes true when a row checked before the validation loop
     * stops has a non-empty limit. It is sent as HasVoteLimit "1" or "0".
     */
    private boolean hasVoteLimit;
    /**
     * visibilityType is 0 unless one of three mutually exclusive setting rows is selected, which
     * set it to 1, 2 or 3; it is sent as VoteVisibilityType. voteItemType is the text or date
     * constant, taken from the radio group or from the copied paper's count.
     */
    private int visibilityType = 0, voteItemType;
    /**
     * Rows in the order they were added. This order is used for validation, for hashtag collection
     * and for the Vote elements in VoteXml, and a row's position here is the value stored in
     * pendingFiles and uploadedFiles.
     */
    private ArrayList<CompanityOptionView> optionViews;

    /**
     * View id of the row that was last tapped or that took over focus after a close. Picker
     * results, calendar picks and attachment previews are applied to the row found by this id;
     * several guards treat 0 as no focused row.
     */
    private int focusedOptionId;
    private TextView receiverLabel;
    /**
     * calendarVisible mirrors showDatePicker and hideDatePicker. pickingDeadline tells onTick
     * whether a picked date goes to the deadline field (true) or to the focused row (false).
     */
    private boolean calendarVisible, pickingDeadline = false;
    private ToggleButton deadlineCheck;
    /**
     * Time of day picked in the time dialog, in milliseconds since midnight. For example, 2:30 PM
     * gives (14*3600 + 30*60)*1000 = 52,200,000. Added to deadlineMillis, it gives the closing
     * moment that is validated and sent.
     */
    private int deadlineTimeOffset;
    /**
     * Millis delivered by the calendar for the deadline date; 0 means no deadline date has been
     * picked, which OK rejects while the deadline toggle is checked.
     */
    private long deadlineMillis;

    /**
     * Receivers chosen in the receiver fragment or the department activity. Both lists are
     * replaced whenever the department result (request 81) arrives.
     */
    private ArrayList<SelectOption> selectedUsers;
    private ArrayList<Department> selectedDepts;
    private EditText titleEditText;

    /**
     * Known hashtags, loaded by the list request in onCreateView. The list is replaced only when
     * the reply has at least one table.
     */
    final ArrayList<String> hashTags = new ArrayList<>();

    /**
     * Raised while a suggestion is written into the title, so that the text watcher does not
     * reopen suggestions for that programmatic change. hashtagStart and hashtagEnd hold the span
     * of the hashtag under the cursor, which a suggestion click replaces.
     */
    boolean suppressHashtagWatch = false;
    int hashtagStart = 0;
    int hashtagEnd = 0;
    HashtagSuggestionAdapter suggestionAdapter;
    ArrayList<String> suggestionItems;
    RecyclerView suggestionList;
    private LocalBroadcastManager broadcastManager;
    private app.model.SearchResult paperData;

    /**
     * Request body. It is rebuilt at the start of submitVote, and sendVoteRequest completes it
     * with HashTagXml and VoteXml just before sending.
     */
    private JSONObject voteJson = new JSONObject();
    private StringBuilder hashTagXml;
    private PreferenceStore preferences;
    private ProgressDialog progressDialog;
    /**
     * pendingFiles maps a local path to its row index until its upload is reported. uploadedFiles
     * takes that entry once the upload has finished. uploadedNames maps each generated server file
     * name to the local absolute path, so upload results and MediaURL values can be matched back
     * to rows.
     */
    private HashMap<String, Integer> pendingFiles;
    private HashMap<String, Integer> uploadedFiles;
    private HashMap<String, String> uploadedNames;
    int pendingUploadCount;

    private TextView officialSwitch;
    private boolean isOfficial;
    private ImageButton notifySwitch;
    private View opinionCheck;
    private EditText scriptEditText;
    private String userId;
    private boolean isCopyMode;
    /**
     * Row index in optionContainer mapped to the year, zero-based month and day picked for that
     * row. The values are handed to the calendar for other rows as dates that cannot be picked, so
     * two rows do not get the same day.
     */
    private HashMap<Integer, IntTriple> unselectableDates;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        selectedUsers = new ArrayList<>();
        selectedDepts = new ArrayList<>();
        voteItemType = PaperConstants.ITEM_TYPE_TEXT;

        calendarVisible = false;
        optionViews = new ArrayList<>();
        optionViews.add(defaultOption);

        final View root = getView();
        focusedOptionId = defaultOption.getId();
        // One listener object is shared by every row; the id argument identifies the row that
        // raised the event, and root.findViewById resolves it.
        optionClickListener = new CompanityOptionView.OptionActionListener() {
            @Override
            public void onOptionTextClicked(int id) {
                // A tap on a row's text opens the toolbar and makes that row the focus. In date
                // mode the field is set to TYPE_NULL so no keyboard appears, and the calendar
                // opens with the row's current date; pickingDeadline is cleared so onTick writes
                // to the row. In text mode the row's date data is dropped.
                keyboardOptionView.setVisibility(View.VISIBLE);
                focusedOptionId = id;
                CompanityOptionView optView = root.findViewById(id);
                if(optView != null){
                    EditText editText = optView.findViewById(R.id.option_txt);
                    optView.setItemTypeText(((RadioButton)getView().findViewById(R.id.option_type_text)).isChecked());
                    if(voteItemType != PaperConstants.ITEM_TYPE_TEXT){
                        pickingDeadline = false;
                        editText.setInputType(InputType.TYPE_NULL);
                        if(!calendarVisible) showDatePickerDialog(optView.getDateData(), false);
                    }else{
                        optView.setDateData(null);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        editText.requestFocus();
                        if(calendarVisible) hideDatePicker();
                    }
                }else{
                    hideDatePicker();
                }

                // Each toolbar button shows whether the focused row already holds that kind of
                // attachment; a selected button opens a preview rather than a picker.
                keyboardOptionView.getMapAttachBtn().setSelected(optView.getLocationInfo() != null);
                keyboardOptionView.getVdoAttachBtn().setSelected(optView.getAttachedVideoUrl() != null);
                keyboardOptionView.getImgAttachBtn().setSelected(optView.getAttachedImageUri() != null);
                keyboardOptionView.getUrlAttachBtn().setSelected(optView.getAttachedUrlSearchItem() != null);
            }

            @Override
            public void onAttachmentDelete(int id, String type) {
                focusedOptionId = id;
                CompanityOptionView optView = root.findViewById(id);
                if(optView != null){
                    switch (type){
                        case "map" :
                            optView.setLocationInfo(null);
                            keyboardOptionView.getMapAttachBtn().setSelected(false);
                            optView.getMapAttachmentIndicator().setVisibility(View.GONE);
                            break;
                        case "video":
                            optView.setAttachedVideoUrl(null);
                            keyboardOptionView.getVdoAttachBtn().setSelected(false);
                            optView.getVdoAttachmentIndicator().setVisibility(View.GONE);
                            break;
                        case "image":
                            optView.setAttachedImageUri(null);
                            keyboardOptionView.getImgAttachBtn().setSelected(false);
                            optView.getImgAttachmentIndicator().setVisibility(View.GONE);
                            break;
                        case "link":
                            optView.setAttachedUrlSearchItem(null);
                            keyboardOptionView.getUrlAttachBtn().setSelected(false);
                            optView.getLinkAttachmentIndicator().setVisibility(View.GONE);
                            break;
                    }
                }
            }

            @Override
            public void onBackPressed() {
                keyboardOptionView.setVisibility(View.GONE);
            }

            @Override
            public void onOptionCloseClicked(int id) {
                CompanityOptionView optView = optionContainer.findViewById(id);
                // The index is looked up before the view leaves optionViews, because indexOf
                // returns -1 afterwards. Entries for later options move down by one position.
                int removedIndex = optionViews.indexOf(optView);
                unselectableDates.remove(removedIndex);
                // For example, with dates stored for rows 0, 1 and 2, closing row 1 drops key 1
                // and re-keys 2 as 1, leaving keys 0 and 1 so that they match the container
                // positions after removal.
                HashMap<Integer, IntTriple> shiftedDates = new HashMap<>();
                for(HashMap.Entry<Integer, IntTriple> entry : unselectableDates.entrySet()){
                    shiftedDates.put(entry.getKey() > removedIndex ? entry.getKey() - 1 : entry.getKey(), entry.getValue());
                }
                unselectableDates.clear();
                unselectableDates.putAll(shiftedDates);
                optionContainer.removeView(optView);
                optionViews.remove(optView);
                // The toolbar state belonged to the closed row, so every button is cleared before
                // focus may move to another row.
                resetAttachButtons();
                // If the closed option had focus, focus moves to the last remaining child. This
                // happens whenever at least one child remains.
                if(focusedOptionId == id){
                    ViewGroup group = getView().findViewById(R.id.voting_option_container);
                    if(group.getChildCount() > 0) focusedOptionId = group.getChildAt(group.getChildCount() - 1).getId();
                }
                KeyboardUtil.hideKeyboard(requireActivity());
            }
        };
        defaultOption.setClickEvents(optionClickListener);
        // Each toolbar action does nothing while the title has focus, because attachments belong
        // to rows. When the button is already selected, the focused row shows a preview; otherwise
        // a picker starts with the request code that onActivityResult maps back: 79 map, 80 link
        // search, 77 image, 78 video.
        keyboardOptionView.setKeyboardOptionEventsInterface(new KeyBoardOptionView.KeyboardOptionEvents() {
            @Override
            public void onPlaceClick() {
                if(!titleEditText.isFocused()){
                    if(keyboardOptionView.getMapAttachBtn().isSelected()){
                        ((CompanityOptionView)root.findViewById(focusedOptionId)).showMapPreview();
                    }else{
                        Intent i = new Intent(requireActivity(), MapViewActivity.class);
                        startActivityForResult(i, 79);
                    }
                }
            }

            @Override
            public void onUrlClick() {
                // Only the link action also requires a non-zero focused row id and hides the
                // keyboard first.
                if(focusedOptionId != 0 && !titleEditText.isFocused()){
                    hideKeyboard();
                    if(keyboardOptionView.getUrlAttachBtn().isSelected()){
                        ((CompanityOptionView)root.findViewById(focusedOptionId)).showLinkPreview();
                    }else{
                        Intent i = new Intent(requireActivity(), SearchActivity.class);
                        startActivityForResult(i, 80);
                    }
                }
            }

            @Override
            public void onImageClick() {
                if(!titleEditText.isFocused()){
                    if(keyboardOptionView.getImgAttachBtn().isSelected()){
                        ((CompanityOptionView)root.findViewById(focusedOptionId)).showImagePreview(false);
                    }else{
                        Intent intent = new Intent(requireActivity(), MediaPickerActivity.class);
                        // Both media actions open the same picker with one selectable item;
                        // isImagePicker chooses images (request 77) or videos (request 78).
                        intent.putExtra("isSingleSelect", true);
                        intent.putExtra("isImagePicker", true);
                        startActivityForResult(intent, 77);
                    }
                }
            }

            @Override
            public void onVideoClick() {
                if(!titleEditText.isFocused()){
                    if(keyboardOptionView.getVdoAttachBtn().isSelected()){
                        ((CompanityOptionView)root.findViewById(focusedOptionId)).showVideoPreview();
                    }else{
                        Intent intent = new Intent(requireActivity(), MediaPickerActivity.class);
                        intent.putExtra("isSingleSelect", true);
                        intent.putExtra("isImagePicker", false);
                        startActivityForResult(intent, 78);
                    }
                }
            }
        });

        limitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the limit mode and restyles the button. Each row's limit field is then
                // flipped and its text cleared, so a hidden limit never counts at OK, where only
                // non-empty limit text is checked. New rows copy the button's state when they are
                // added.
                v.setSelected(!v.isSelected());
                if(v.isSelected()){
                    limitButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.vote_limit_selected));
                    limitButton.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_check_32), null, null, null);
                } else{
                    limitButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.vote_limit_unselected_txt));
                    limitButton.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_check_unselected_32), null, null, null);
                }

                for(int i = 0; i < optionViews.size(); i++){
                    EditText editText = optionViews.get(i).getLimitTxt();
                    editText.setText("");
                    if(editText.getVisibility() == View.VISIBLE){
                        editText.setVisibility(View.GONE);
                    }else{
                        editText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        if(addOptionButton != null){
            addOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // A new row gets a generated id so that findViewById can resolve it. It takes
                    // the default row's layout params, the shared listener, the current text/date
                    // mode and the current limit visibility. It is added to both optionViews and
                    // the container, so their orders stay the same.
                    int id	= View.generateViewId();
                    final CompanityOptionView newOptionTxt = new CompanityOptionView(requireActivity());
                    newOptionTxt.setItemTypeText(((RadioButton)getView().findViewById(R.id.option_type_text)).isChecked());
                    newOptionTxt.setLayoutParams(defaultOption.getLayoutParams());
                    newOptionTxt.setClickEvents(optionClickListener);
                    newOptionTxt.setId(id);
                    newOptionTxt.findViewById(R.id.opt_limit_number).setVisibility(limitButton.isSelected() ? View.VISIBLE : View.GONE);
                    optionViews.add(newOptionTxt);
                    optionContainer.addView(newOptionTxt);
                }
            });
        }

        RadioGroup radioGroup = root.findViewById(R.id.option_type_radio);
        // Stores the chosen item type, then, when a row has focus, blanks every row's text and
        // clears unselectableDates, because existing entries belong to the other mode. Date mode
        // sets TYPE_NULL so that taps open the calendar instead of the keyboard; text mode
        // restores normal text input and closes an open calendar.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                voteItemType = (i == R.id.option_type_text) ? PaperConstants.ITEM_TYPE_TEXT : PaperConstants.ITEM_TYPE_DATE;
                if(focusedOptionId == 0){
                    return;
                }
                if(i == R.id.option_type_date){
                    pickingDeadline = false;
                    for(int j = 0; j < optionViews.size(); j++){
                        unselectableDates.clear();
                        optionViews.get(j).getOptionTxt().setText("");
                        optionViews.get(j).getOptionTxt().setInputType(InputType.TYPE_NULL);
                        if(focusedOptionId != 0 && !calendarVisible) KeyboardUtil.hideKeyboard(requireActivity());
                    }
                }else if(i == R.id.option_type_text){
                    for(int j = 0; j < optionViews.size(); j++){
                        unselectableDates.clear();
                        optionViews.get(j).getOptionTxt().setText("");
                        optionViews.get(j).getOptionTxt().setInputType(InputType.TYPE_CLASS_TEXT);
                        optionViews.get(j).getOptionTxt().requestFocus();
                        if(calendarVisible) hideDatePicker();
                    }
                }
            }
        });

        if(isCopyMode){
            // Copy mode reads the paper from the "paper_bundle" argument. Section keys are sorted
            // as plain strings, so "10" comes before "2", and that order decides the order of the
            // rows.
            app.model.SearchResult paper = (app.model.SearchResult)getArguments().get("paper_bundle");
            HashMap<String, Section> options = paper.getSections();
            ArrayList<String> keys = new ArrayList<>(options.keySet());
            Collections.sort(keys, new StringComparator());

            titleEditText.setText(paper.getDescription());
            // next starts as the default row's id, so the first section reuses the default row;
            // after each section it becomes a freshly generated id, so each later section builds a
            // new row.
            int next = defaultOption.getId();
            voteItemType = paper.getCount();

            // The paper's validity flag restores the limit mode, and the button is styled the same
            // way the limit click handler would style it.
            limitButton.setSelected(paper.isValid());
            if(paper.isValid()){
                limitButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.vote_limit_selected));
                limitButton.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_check_32), null, null, null);
            }else{
                limitButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.vote_limit_unselected_txt));
                limitButton.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_check_unselected_32), null, null, null);
            }

            // Checking the radio fires its listener, which blanks all row texts and
            // unselectableDates when a row has focus; doing this before the loop keeps the copied
            // names from being wiped.
            radioGroup.check((voteItemType == PaperConstants.ITEM_TYPE_DATE) ? R.id.option_type_date : R.id.option_type_text);

            for(String key : keys){
                Section voteLabel = options.get(key);
                CompanityOptionView option;
                if(next == defaultOption.getId()){
                    option = defaultOption;
                }else{
                    option = new CompanityOptionView(requireActivity());
                    option.setLayoutParams(defaultOption.getLayoutParams());
                    option.setClickEvents(optionClickListener);
                    optionViews.add(option);
                    optionContainer.addView(option);
                }

                option.setId(next);
                EditText limitEditText = option.findViewById(R.id.opt_limit_number);
                if(limitButton.isSelected()){
                    limitEditText.setVisibility(View.VISIBLE);
                    // A copied limit is shown only when limit mode is on; a section without a
                    // limit gets an empty field, which OK ignores.
                    limitEditText.setText(voteLabel.getLimit() != null ? String.valueOf(voteLabel.getLimit()) : "");
                }else{
                    limitEditText.setVisibility(View.GONE);
                }

                option.setItemTypeText(voteItemType == PaperConstants.ITEM_TYPE_TEXT);
                option.getOptionTxt().setText(voteLabel.getName());
                if(voteItemType == PaperConstants.ITEM_TYPE_DATE){
                    try{
                        // Copied date names are parsed with the same locale LONG format that
                        // onTick writes, or else with the yyyy-MM-dd form that is submitted. If
                        // both fail, the name stays as text and no date is stored or blocked.
                        Date parsedDate;
                        try{
                            parsedDate = DateFormat.getDateInstance(DateFormat.LONG).parse(voteLabel.getName());
                        }catch(ParseException longFormError){
                            parsedDate = new SimpleDateFormat("yyyy-MM-dd").parse(voteLabel.getName());
                        }
                        long dateData = parsedDate.getTime();
                        option.setDateData(dateData);
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(option.getDateData());
                        IntTriple dateEntry = new IntTriple(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        // The parsed date is blocked for other rows under this row's container
                        // index, the same key that onTick uses for fresh picks.
                        unselectableDates.put(optionContainer.indexOfChild(option), dateEntry);
                    }catch(ParseException e){
                        e.printStackTrace();
                    }
                }

                next = View.generateViewId();
                if(voteLabel.getEntries() != null){
                    for(PlaceItem item : voteLabel.getEntries()){
                        // The entry's subtitle chooses the attachment kind, and PlaceItem fields
                        // carry the values: for a map, phone holds the label; for a link, city,
                        // region, country and zip code hold the title, snippet, image URL and
                        // link. Copied images and videos are marked non-local, so they are not
                        // uploaded again and are sent by their last backslash-separated name.
                        switch(item.getSubtitle()){
                            case "image":
                                option.setLocalImage(false);
                                option.setAttachedImageUri(item.getUrl());
                                option.findViewById(R.id.opt_img_attach).setVisibility(View.VISIBLE);
                                break;
                            case "video":
                                option.setLocalVideo(false);
                                option.setAttachedVideoUrl(item.getUrl());
                                option.findViewById(R.id.opt_vdo_attach).setVisibility(View.VISIBLE);
                                break;
                            case "map":
                                GeoItem locationData = new GeoItem();
                                locationData.setLatitude(item.getLatitude());
                                locationData.setLongitude(item.getLongitude());
                                locationData.setLabel(item.getPhone());
                                option.setLocationInfo(locationData);
                                option.findViewById(R.id.opt_place_attach).setVisibility(View.VISIBLE);
                                break;
                            case "link":
                                SearchResult link = new SearchResult();
                                link.setTitle(item.getCity());
                                link.setSnippet(item.getRegion());
                                link.setImageUrl(item.getCountry());
                                link.setLink(item.getZipCode());

                                option.setAttachedUrlSearchItem(link);
                                option.findViewById(R.id.opt_weburl_attach).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // The default row holds focus after copying, so the toolbar buttons show that row's
            // attachments.
            keyboardOptionView.getMapAttachBtn().setSelected(defaultOption.getLocationInfo() != null);
            keyboardOptionView.getVdoAttachBtn().setSelected(defaultOption.getAttachedVideoUrl() != null);
            keyboardOptionView.getImgAttachBtn().setSelected(defaultOption.getAttachedImageUri() != null);
            keyboardOptionView.getUrlAttachBtn().setSelected(defaultOption.getAttachedUrlSearchItem() != null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        CompanityOptionView option;
        if(voteItemType == PaperConstants.ITEM_TYPE_TEXT) keyboardOptionView.setVisibility(View.GONE);
        if(resultCode == Activity.RESULT_OK && requestCode == 77){
            String uriString = data.getStringExtra("PhotoPath");
            option = getView().findViewById(focusedOptionId);
            option.findViewById(R.id.opt_img_attach).setVisibility(View.VISIBLE);
            option.setAttachedImageUri(uriString);
            keyboardOptionView.getImgAttachBtn().setSelected(true);
            option.setLocalImage(true);
        }else if(resultCode == Activity.RESULT_OK && requestCode == 78){
            String filePath = data.getStringExtra("VideoPath");
            // The picked path is stored in absolute form, the same form uploadAttachments records
            // in uploadedNames, so sendVoteRequest can later match the two.
            File videoFile = new File(filePath);
            option = getView().findViewById(focusedOptionId);
            option.findViewById(R.id.opt_vdo_attach).setVisibility(View.VISIBLE);
            option.setAttachedVideoUrl(videoFile.getAbsolutePath());
            keyboardOptionView.getVdoAttachBtn().setSelected(true);
            option.setLocalVideo(true);
        }else if(resultCode == Activity.RESULT_OK && requestCode == 79){
            GeoItem geoInfo = (GeoItem)data.getSerializableExtra("mapObj");
            keyboardOptionView.getMapAttachBtn().setSelected(true);
            option = getView().findViewById(focusedOptionId);
            option.setLocationInfo(geoInfo);
            option.findViewById(R.id.opt_place_attach).setVisibility(View.VISIBLE);
        }else if(resultCode == Activity.RESULT_OK && requestCode == 80){
            SearchResult searchResult = (SearchResult)data.getSerializableExtra("searchItem");
            keyboardOptionView.getUrlAttachBtn().setSelected(true);
            option = getView().findViewById(focusedOptionId);
            option.setAttachedUrlSearchItem(searchResult);
            option.findViewById(R.id.opt_weburl_attach).setVisibility(View.VISIBLE);
        }else if(resultCode == Activity.RESULT_OK && requestCode == 81){
            selectedUsers.clear();
            selectedDepts.clear();
            // Both receiver lists are replaced as a whole from the department result, and the
            // label is rebuilt from the department names.
            selectedUsers.addAll((ArrayList<SelectOption>)data.getSerializableExtra("selectedUsers"));
            selectedDepts.addAll((Collection<Department>)data.getSerializableExtra("selectedDepts"));
            updateDeptLabel();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        KeyboardUtil.setupKeyboardHiding(requireActivity(), container);
        broadcastManager = LocalBroadcastManager.getInstance(requireActivity());
        final View root = inflater.inflate(R.layout.fragment_vote_create, container, false);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            root.findViewById(R.id.statusBarSub).setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.ylw_lightgreen_color_transparency));
        }

        // Dragging on the gesture strip moves the whole form by each move event's x offset. On
        // release it snaps back when the form's x is below width / 2.5 (400 px for a 1000 px
        // width); otherwise the form closes.
        root.findViewById(R.id.gestureView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event){
                float x = event.getX();
                switch(event.getActionMasked()){
                    case MotionEvent.ACTION_MOVE:
                        root.setX(root.getX() + x);
                        break;
                    case MotionEvent.ACTION_UP:
                        if(root.getX() < (double)root.getWidth() / 2.5){
                            root.animate().translationX(0).start();
                        }else{
                            closeFragment();
                        }
                        break;
                }
                return true;
            }
        });

        limitButton = root.findViewById(R.id.btn_limit);
        addOptionButton = root.findViewById(R.id.voting_add_option_btn);
        defaultOption = root.findViewById(R.id.voting_option_default);
        defaultOption.getOptionTxt().requestFocus();
        optionContainer = root.findViewById(R.id.voting_option_container);
        keyboardOptionView = root.findViewById(R.id.attach_option_container);

        receiverLabel = root.findViewById(R.id.voting_receive_group_entry);
        receiverLabel.setOnClickListener(this);
        deadlineCheck = root.findViewById(R.id.set_deadline_chk);
        deadlineCheck.setOnClickListener(this);
        // Arguments are required here: userId is passed on to the receiver picker, and isCopyMode
        // is read before onActivityCreated decides whether to refill the form.
        Bundle args = getArguments();
        userId = args.getString("userId");
        isCopyMode = args.getBoolean("isCopyCreateMode", false);

        root.findViewById(R.id.set_deadline_container).setOnClickListener(this);
        root.findViewById(R.id.deadline_date_txt).setOnClickListener(this);
        root.findViewById(R.id.deadline_time_txt).setOnClickListener(this);
        root.findViewById(R.id.multiple_choice_container).setOnClickListener(this);
        root.findViewById(R.id.anonymous_vote_container).setOnClickListener(this);
        root.findViewById(R.id.allow_more_container).setOnClickListener(this);
        root.findViewById(R.id.hide_vote_status_container).setOnClickListener(this);
        root.findViewById(R.id.hide_vote_result_container).setOnClickListener(this);
        root.findViewById(R.id.toolbar_ok).setOnClickListener(this);
        root.findViewById(R.id.close_fragment).setOnClickListener(this);
        root.findViewById(R.id.calendar_wrapper).setOnClickListener(this);
        titleEditText = root.findViewById(R.id.vote_title_text);
        // Attachments apply only to option rows, so the toolbar is hidden while the title has
        // focus.
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) keyboardOptionView.setVisibility(View.GONE);
            }
        });
        opinionCheck = root.findViewById(R.id.opinion_enabled_chk);
        scriptEditText = root.findViewById(R.id.script_et);

        // A short click toggles the opinion check, and turning it off also hides the script field.
        // A long click shows or hides the script only while the check is on, and is consumed only
        // then. The script is sent only when the check is on and the field is visible.
        View.OnClickListener scriptClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opinionCheck.setSelected(!opinionCheck.isSelected());
                if(!opinionCheck.isSelected()) scriptEditText.setVisibility(View.GONE);
            }
        };

        root.findViewById(R.id.opinion_chk_container).setOnClickListener(scriptClickListener);
        opinionCheck.setOnClickListener(scriptClickListener);
        opinionCheck.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(opinionCheck.isSelected()){
                    scriptEditText.setVisibility(scriptEditText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                return opinionCheck.isSelected();
            }
        });

        titleEditText.setOnClickListener(this);

        unselectableDates = new HashMap<>();
        suggestionItems = new ArrayList<>();

//      HashTags
        suggestionList = keyboardOptionView.findViewById(R.id.suggestion_list);
        suggestionList.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
        suggestionAdapter = new HashtagSuggestionAdapter(suggestionItems, requireActivity(), 4);
        // The reply fills hashTags from the HashText column of the first table. The request passes
        // the company sequence and an empty string.
        RequestSender.ResultListener listener = new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database dataSet, String key, String action) {
                if(dataSet.tables.size() > 0){
                    hashTags.clear();
                    for(DataSet.Row row : dataSet.tables.get(0).rows){
                        hashTags.add(row.getValueByColumn("HashText"));
                    }
                }
            }
        };

        ArrayList<String> params = new ArrayList<>();
        params.add(PaperConstants.companySeq);
        params.add("");
        RequestSender sender = new RequestSender(requireActivity(), listener, 0, null);
        sender.sendList("_SCAMobile_GetHashtexts", params, true);

        suggestionAdapter.setOnHashtagClickListener(new HashtagSuggestionAdapter.OnHashtagClickListener() {
            @Override
            public void onHashtagClick(String hashtag) {
                // Replaces the hashtag span recorded by the watcher with the chosen tag and puts
                // the cursor after it. For example, "vote #lu now" with a span of 5 to 8 and the
                // tag "#lunch" becomes "vote #lunch now" with the cursor at 11.
                String noticeText;
                String currentText = titleEditText.getText().toString();
                noticeText = currentText.substring(0, hashtagStart) + hashtag + currentText.substring(hashtagEnd, currentText.length());
                suppressHashtagWatch = true;
                titleEditText.setText(noticeText);
                titleEditText.setSelection(hashtagStart + hashtag.length());
                suppressHashtagWatch = false;
                hashtagStart = 0;
                hashtagEnd = 0;
            }
        });

        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                suggestionList.setVisibility(View.GONE);
                suggestionItems.clear();
                if(s.toString().length() > 0){
                    Matcher matcher = PaperConstants.HASHTAG_PATTERN.matcher(titleEditText.getText().toString());
                    while (matcher.find()){
                        ForegroundColorSpan fcsGreen = new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.hashtag_color));
                        titleEditText.getText().setSpan(fcsGreen, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if(matcher.start() <= titleEditText.getSelectionStart() && titleEditText.getSelectionEnd() <= matcher.end() && suppressHashtagWatch == false){
                            String hashtag = titleEditText.getText().toString().substring(matcher.start(), matcher.end()).toLowerCase();
                            for(int i = 0; i < hashTags.size(); i++){
                                if(hashTags.get(i).toLowerCase().contains(hashtag)) suggestionItems.add(hashTags.get(i));
                                if(i == hashTags.size() - 1){
                                    if(suggestionItems.size() > 0){
                                        suggestionAdapter.notifyDataSetChanged();
                                        suggestionList.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            hashtagStart = matcher.start();
                            hashtagEnd = matcher.end();
                            break;
                        }
                        // Reached for each match that does not hold the cursor, so the list stays
                        // hidden until a match under the cursor is found.
                        suggestionList.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        suggestionList.setAdapter(suggestionAdapter);

        preferences = new PreferenceStore(requireActivity());

        pendingFiles = new HashMap<>();
        uploadedFiles = new HashMap<>();
        uploadedNames = new HashMap<>();

        officialSwitch = root.findViewById(R.id.official_switch);
        officialSwitch.setSelected(false);
        // Official mode shows the "all" receiver text and makes the label unclickable. OK
        // validation then skips the receiver requirement, and submitVote omits the receiver
        // fields. Turning it off restores the user label.
        officialSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                officialSwitch.setSelected(!officialSwitch.isSelected());
                isOfficial = officialSwitch.isSelected();
                if(isOfficial){
                    officialSwitch.setTextColor(getResources().getColor(R.color.white));
                    officialSwitch.setBackgroundResource(R.drawable.official_button_click);
                    receiverLabel.setText(R.string.all);
                    receiverLabel.setClickable(false);
                }else{
                    updateReceiverLabel();
                    receiverLabel.setVisibility(View.VISIBLE);
                    receiverLabel.setClickable(true);
                    officialSwitch.setTextColor(getResources().getColor(R.color.cmpty_ph_reg_txt));
                    officialSwitch.setBackgroundResource(R.drawable.official_btn);
                }
            }
        });

        // Notification starts switched on; its selected state is sent as NotiYN 1 or 0.
        notifySwitch = root.findViewById(R.id.notify_switch);
        notifySwitch.setSelected(true);
        notifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifySwitch.setSelected(!notifySwitch.isSelected());
                notifySwitch.setImageResource(notifySwitch.isSelected() ? R.drawable.icon_notify_on : R.drawable.icon_notify_off);
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        KeyboardUtil.clearKeyboardHiding(requireActivity(), requireActivity().findViewById(R.id.addcreate));
        KeyboardUtil.hideKeyboard(requireActivity());
        super.onDestroyView();
    }

    @Override
    public void onTick(long value) {
        Calendar today = Calendar.getInstance();
        IntTriple todayTriple = new IntTriple(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(value);
        if(pickingDeadline){
            deadlineMillis = value;
            TextView textView = getView().findViewById(R.id.deadline_date_txt);
            pickingDeadline = false;
            if(current.get(Calendar.YEAR) < todayTriple.getFirst() || (current.get(Calendar.YEAR) == todayTriple.getFirst() && (current.get(Calendar.MONTH) < todayTriple.getSecond() || (current.get(Calendar.MONTH) == todayTriple.getSecond() && current.get(Calendar.DATE) < todayTriple.getThird())))){
                Toast.makeText(requireActivity(), R.string.past_date_warning, Toast.LENGTH_SHORT).show();
            }else{
                textView.setText(DateFormat.getDateInstance(DateFormat.LONG).format(current.getTime()));
            }
        }else{
            CompanityOptionView option = getView().findViewById(focusedOptionId);
            option.setDateData(value);
            option.getOptionTxt().setText(DateFormat.getDateInstance(DateFormat.LONG).format(current.getTime()));
            IntTriple date = new IntTriple(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DATE));
            unselectableDates.put(optionContainer.indexOfChild(option), date);
        }
        hideDatePicker();
    }

    void hideKeyboard(){
        KeyboardUtil.hideKeyboard(requireActivity());
    }

    /**
     * Slides the view out to its full width and unlocks the activity's drawer with mode 0. The
     * fragment is then removed with custom animations. Nothing happens once the view is gone.
     */
    public void closeFragment(){
        View root = getView();
        if(root != null){
            root.animate().translationX(root.getWidth()).start();
            DrawerLayout drawerLayout = (DrawerLayout) requireActivity().findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(0);
            (getParentFragmentManager()).beginTransaction().setCustomAnimations(R.animator.enter_from_right, R.animator.none, R.animator.enter_from_right, R.animator.none).remove(this).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        TextView timeTextView;
        View cal;
        switch (view.getId()){
            case R.id.vote_title_text:
                if(calendarVisible) hideDatePicker();
                break;
            // With no receivers chosen yet, a mode chooser is added to this fragment's container
            // unless one is already showing, and it opens the department or user picker. With
            // receivers chosen, the picker that produced them reopens, with departments checked
            // first.
            case R.id.voting_receive_group_entry:
                KeyboardUtil.hideKeyboard(requireActivity());
                keyboardOptionView.setVisibility(View.GONE);
                if(selectedDepts.size() == 0 && selectedUsers.size() == 0){
                    if(!(getParentFragmentManager().findFragmentById(R.id.addcreate) instanceof ReceiverModeFragment)){
                        ReceiverModeFragment receiverModeFragment = new ReceiverModeFragment();
                        receiverModeFragment.setListener(new ReceiverModeFragment.OnModeSelectedListener() {
                            @Override
                            public void onModeSelected(boolean isDept) {
                                if(isDept){
                                    openDepartmentSelect();
                                }else{
                                    openReceiverSelect();
                                }
                            }
                        });

                        (requireActivity().getSupportFragmentManager().beginTransaction()).setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom).add(getId(), receiverModeFragment).commit();
                    }
                    return;
                }

                if(selectedDepts.size() > 0){
                    openDepartmentSelect();
                }else if(selectedUsers.size() > 0){
                    openReceiverSelect();
                }
                break;
            case R.id.deadline_date_txt:
                // Only a previously shown deadline date is passed as the calendar's preset; an
                // empty field opens it without one.
                pickingDeadline = true;
                if(!calendarVisible){
                    showDatePickerDialog(((TextView)getView().findViewById(R.id.deadline_date_txt)).getText().toString().isEmpty() ?
                            null : deadlineMillis, true);
                }
                break;
            case R.id.deadline_time_txt:
                // An empty time field defaults to the current time. When the picked deadline day
                // is today, 15 minutes are added, which keeps clear of the 14-minute check at OK;
                // for example, 23:50 rolls over to 0:05. A set time is decoded from the offset
                // instead, so 52,200,000 ms gives hour 14 and minute 30.
                int hour = 0;
                int minute = 0;
                timeTextView = getView().findViewById(R.id.deadline_time_txt);
                if(timeTextView.getText().toString().length() == 0){
                    Calendar calendar = Calendar.getInstance();
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                    if(deadlineMillis != 0){
                        int presentYear = calendar.get(Calendar.YEAR);
                        int presentDate = calendar.get(Calendar.DAY_OF_YEAR);
                        calendar.setTime(new Date(deadlineMillis));
                        if(calendar.get(Calendar.YEAR) == presentYear && calendar.get(Calendar.DAY_OF_YEAR) == presentDate){
                            minute += 15;
                            if(minute >= 60){
                                minute -= 60;
                                hour = (hour + 1) % 24;
                            }
                        }
                    }
                }else{
                    hour = ((deadlineTimeOffset / (1000 * 60 * 60)) % 24);
                    minute = ((deadlineTimeOffset / (1000 * 60)) % 60);
                }

                TimePickerDialog timePickerDialog = new TimePickerDialog(requireActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Formats a 12-hour label, so hour 0 shows as "12:05 AM" and 13:07 shows
                        // as "1:07 PM". The offset is kept in milliseconds since midnight.
                        String time	= ((hourOfDay % 12 == 0) ? 12 : (hourOfDay % 12)) + ":" + ((minute < 10) ? "0" : "") + minute
                                + ((hourOfDay < 12) ? " AM" : " PM");
                        timeTextView.setText(time);
                        deadlineTimeOffset = (hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000);
                    }
                }, hour, minute, false);
                timePickerDialog.show();
                break;
            case R.id.set_deadline_container:
                // The container toggles the check itself, while a click on the check already
                // toggled it. Both then flip the date and time fields together, based on the time
                // field's current visibility.
                deadlineCheck.toggle();
                int visibility = getView().findViewById(R.id.deadline_time_txt).getVisibility();
                getView().findViewById(R.id.deadline_time_txt).setVisibility((visibility == View.VISIBLE) ? View.GONE : View.VISIBLE);
                cal = getView().findViewById(R.id.deadline_date_txt);
                cal.setVisibility((visibility == View.VISIBLE) ? View.GONE : View.VISIBLE);
                break;
            case R.id.set_deadline_chk:
                visibility = getView().findViewById(R.id.deadline_time_txt).getVisibility();
                getView().findViewById(R.id.deadline_time_txt).setVisibility((visibility == View.VISIBLE) ? View.GONE : View.VISIBLE);
                cal = getView().findViewById(R.id.deadline_date_txt);
                cal.setVisibility((visibility == View.VISIBLE) ? View.GONE : View.VISIBLE);
                break;
            case R.id.multiple_choice_container:
                ((ToggleButton)getView().findViewById(R.id.multiple_choice_chk)).toggle();
                break;
            case R.id.allow_more_container:
                ((ToggleButton)getView().findViewById(R.id.allow_more_chk)).toggle();
                break;
            case R.id.anonymous_vote_container:
                // The three visibility settings exclude each other: selecting one clears the other
                // two and sets 1, 2 or 3; deselecting it returns to 0.
                view.setSelected(!view.isSelected());
                if(view.isSelected()){
                    visibilityType = 1;
                    getView().findViewById(R.id.hide_vote_result_container).setSelected(false);
                    getView().findViewById(R.id.hide_vote_status_container).setSelected(false);
                }else{
                    visibilityType = 0;
                }
                break;
            case R.id.hide_vote_status_container:
                view.setSelected(!view.isSelected());
                if(view.isSelected()){
                   visibilityType = 2;
                    getView().findViewById(R.id.anonymous_vote_container).setSelected(false);
                    getView().findViewById(R.id.hide_vote_result_container).setSelected(false);
                }else{
                    visibilityType = 0;
                }
                break;
            case R.id.hide_vote_result_container:
                view.setSelected(!view.isSelected());
                if(view.isSelected()){
                    visibilityType = 3;
                    getView().findViewById(R.id.anonymous_vote_container).setSelected(false);
                    getView().findViewById(R.id.hide_vote_status_container).setSelected(false);
                }else{
                    visibilityType = 0;
                }
                break;
            case R.id.toolbar_ok:
                // The loop stops at the first row with a limit below 1 or an empty text. Only the
                // first failing rule below is reported: receivers, row count, empty row, limit,
                // missing deadline date, past deadline, deadline within 14 minutes (for example,
                // now plus 10 minutes fails), and empty title. When all pass, a confirm dialog
                // runs submitVote on button 1, and break skips the alert.
                boolean itemEmpty = false;
                boolean limitInvalid = false;
                hasVoteLimit = false;
                for(int i = 0; i < optionViews.size(); i++){
                    String optionText = ((NoticeEditText)optionViews.get(i).findViewById(R.id.option_txt)).getText().toString();
                    EditText limitEditText = optionViews.get(i).findViewById(R.id.opt_limit_number);
                    if(limitEditText.getText().length() > 0){
                        if (Integer.parseInt(limitEditText.getText().toString()) < 1){
                            limitInvalid = true;
                            break;
                        }
                        hasVoteLimit = true;
                    }
                    if(optionText.isEmpty()){
                        itemEmpty = true;
                        break;
                    }
                }

                String errorMsg = "";
                if(selectedUsers.size() == 0 && !isOfficial){
                    errorMsg = getString(R.string.no_receiver_error);
                }else if(optionViews.size() < 1){
                    errorMsg = getString(R.string.less_than_one_option_error);
                }else if(itemEmpty){
                    errorMsg = getString(R.string.vote_item_empty_warning);
                }else if(limitInvalid){
                    errorMsg = getString(R.string.valid_limit_warning);
                }else if(deadlineCheck.isChecked() && deadlineMillis == 0){
                    errorMsg = getString(R.string.select_deadline_warning);
                }else if(deadlineCheck.isChecked() && (deadlineMillis + deadlineTimeOffset) < new Date().getTime()){
                    errorMsg = getString(R.string.past_date_warning);
                }else if(deadlineCheck.isChecked() && (deadlineMillis + deadlineTimeOffset) < (new Date().getTime() + (14 * 60 * 1000))){
                    errorMsg = getString(R.string.minutes_warning);
                }else if(titleEditText.getText().length() == 0){
                    errorMsg = getString(R.string.notice_text_empty_warning);
                }else{
                    final MessageBox messageBox = new MessageBox(requireActivity());
                    final MessageBoxListener listener = new MessageBoxListener() {
                        @Override
                        public void onButtonClick(int pressedButton) {
                            if(pressedButton == 1) submitVote();
                        }
                    };
                    messageBox.setMessage(getString(R.string.paper_edit_warning));
                    messageBox.setListener(listener);
                    messageBox.setType("MsgBoxTypeConfirmCancel");
                    messageBox.setCancelable(false);
                    messageBox.show(requireActivity());
                    break;
                }
                showAlert(errorMsg);
                break;
            case R.id.close_fragment:
                confirmClose(true);
                break;
            case R.id.calendar_wrapper:
                hideDatePicker();
                break;
        }
    }

    @Override
    public boolean onBackPressed(){
        return confirmClose(false);
    }

    /**
     * A back press while the calendar fragment is open only closes the calendar. Otherwise the
     * form closes at once when there are no receivers (or official mode is on), the title is empty
     * and at most one row exists; any other state asks for confirmation first.
     */
    private boolean confirmClose(boolean isClick){
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.datepicker_dialog_container);
        if(isClick || fragment == null || !calendarVisible){
            if((isOfficial || selectedUsers.size() == 0) && (titleEditText.getText().length() == 0) && (optionViews.size() <= 1)){
                closeFragment();
            }else{
                MessageBox messageBox = new MessageBox(requireActivity());
                MessageBoxListener listener = new MessageBoxListener() {
                    @Override
                    public void onButtonClick(int pressedButton) {
                        if(pressedButton == 1) closeFragment();
                    }
                };

                messageBox.setMessage(getString(R.string.paper_action_close_warning));
                messageBox.setListener(listener);
                messageBox.setType("MsgBoxTypeConfirmCancel");
                messageBox.setCancelable(false);
                messageBox.show(requireActivity());
            }
        }else{
            if(fragment instanceof CalendarFragment){
                keyboardOptionView.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
                hideDatePicker();
            }
        }
        return true;
    }

    private void submitVote(){
        // Fills the request header from the session, the form and the settings. The deadline is
        // formatted in UTC from date plus time of day. Receiver ids are added only when not
        // official, together with the first department code and a MultiReceiver flag for more than
        // one department or user. Hashtags are collected from the title and then from each row.
        // Local media are queued with their row index, and a path used by two rows keeps the later
        // index.
        voteJson = new JSONObject();
        KeyboardUtil.hideKeyboard(requireActivity());

        hashTagXml = new StringBuilder();

        try{
            voteJson.put("DsnBis", SessionInfo.dsnBis);
            voteJson.put("DsnOper", SessionInfo.dsnOper);
            voteJson.put("NotiYN", notifySwitch.isSelected() ? 1 :0);
            voteJson.put("OperationType", 1);
            voteJson.put("Type", PaperConstants.TYPE_VOTE);
            voteJson.put("IsOfficial", isOfficial ? 1 : 0);
            voteJson.put("CompanySeq", SessionInfo.companySeq);
            voteJson.put("NotiBody", titleEditText.getText().toString());
            voteJson.put("CreatedBy", String.valueOf(SessionInfo.empSeq));
            voteJson.put("OpinionEnabled", opinionCheck.isSelected());
            if(opinionCheck.isSelected() && scriptEditText.getVisibility() == View.VISIBLE) voteJson.put("RemarkScript", scriptEditText.getText().toString().replace("'", "'"));
            if(deadlineMillis != 0 && deadlineCheck.isChecked()){
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.deadline_date_format));
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String voteClosingTime = simpleDateFormat.format(new Date(deadlineMillis + deadlineTimeOffset));
                voteJson.put("VoteClosingTime", voteClosingTime);
            }
            boolean isMultiple = ((ToggleButton)getView().findViewById(R.id.multiple_choice_chk)).isChecked();
            voteJson.put("VoteSelectionType", isMultiple ? "2" : "1");
            voteJson.put("VoteVisibilityType", String.valueOf(visibilityType));
            voteJson.put("CanAddItem", ((ToggleButton)getView().findViewById(R.id.allow_more_chk)).isChecked() ? "1" : "0");
            voteJson.put("HasVoteLimit",hasVoteLimit ? "1" : "0");
            voteJson.put("VoteItemType", voteItemType);
            if(!isOfficial && selectedUsers.size() > 0){
                JSONArray receiverArray = new JSONArray();
                for(SelectOption user : selectedUsers){
                    receiverArray.put(user.getId());
                }
                voteJson.put("Receivers", receiverArray);
                if(selectedDepts.size() > 0){
                    voteJson.put("LabelDeptSeq", selectedDepts.get(0).getCode());
                    voteJson.put("MultiReceiver", (selectedDepts.size() > 1 ? 1 : 0));
                }else{
                    voteJson.put("MultiReceiver", (selectedUsers.size() > 1 ? 1 : 0));
                }
            }

        }catch(JSONException e){
            e.printStackTrace();
        }

        Matcher hashtagMatcher = PaperConstants.HASHTAG_PATTERN.matcher(titleEditText.getText().toString());
        while(hashtagMatcher.find()){
            hashTagXml.append("<HashTag>").append(hashtagMatcher.group()).append("</HashTag>");
        }

        for(int i = 0; i < optionViews.size(); i++){
            if(optionViews.get(i).getAttachedVideoUrl() != null && optionViews.get(i).isLocalVideo()) pendingFiles.put(optionViews.get(i).getAttachedVideoUrl(), i);
            if(optionViews.get(i).getAttachedImageUri() != null && optionViews.get(i).isLocalImage()) pendingFiles.put(optionViews.get(i).getAttachedImageUri(), i);
            Matcher hashtagMatch = PaperConstants.HASHTAG_PATTERN.matcher(optionViews.get(i).getOptionTxt().getText().toString());
            while(hashtagMatch.find()){
                hashTagXml.append("<HashTag>").append(hashtagMatch.group()).append("</HashTag>");
            }
        }
        uploadAttachments();
    }

    private void uploadAttachments(){
        // The vote request goes out only when this counter reaches zero. Every callback lowers it
        // by one, including a null (failed) result, and so does every missing file, so one failed
        // upload still lets the vote be sent, just without that attachment.
        pendingUploadCount = pendingFiles.size();
        // The maximum is at least 1, so the horizontal bar is valid even when there is nothing to
        // upload and the request follows at once.
        progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(pendingFiles.size() != 0 ? pendingFiles.size() : 1);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.show();

        if(pendingFiles.size() > 0){
            FileService service = new FileService(requireActivity(), new FileService.FileOperationListener() {
                @Override
                public void onFileSaved(boolean isSuccess, String remoteDirectory, String localFile) {
                    Log.e("","");
                }

                @Override
                public void onUploadResult(UploadResult result) {
                    // The server file name in the result is mapped back through uploadedNames to
                    // the local path, and that entry moves from pendingFiles to uploadedFiles; the
                    // bar shows the count of finished uploads.
                    pendingUploadCount -= 1;
                    if(result != null){
                        if(pendingFiles.containsKey(uploadedNames.get(result.getFileName()))){
                            uploadedFiles.put(uploadedNames.get(result.getFileName()), pendingFiles.get(uploadedNames.get(result.getFileName())));
                            pendingFiles.remove(uploadedNames.get(result.getFileName()));
                            progressDialog.setProgress(uploadedFiles.size());
                        }
                    }else{
                        Toast.makeText(requireActivity(), R.string.attachment_missing, Toast.LENGTH_SHORT).show();
                    }

                    if(pendingUploadCount == 0) sendVoteRequest();
                }

                @Override
                public void onComplete(boolean isSuccess) {
                    Log.e("","");
                }
            });


            for(HashMap.Entry pair : pendingFiles.entrySet()){
                File file = new File((String)pair.getKey());
                if(file.exists()){
                    // Each upload gets a name made from empSeq, the current millis and the file
                    // name, so empSeq 7 at time 1000 gives "7_1000photo.jpg". The server directory
                    // has its backslashes doubled and is joined to the attachment folder with
                    // doubled separators; the URL comes from the stored FileServiceUrl plus
                    // "upload".
                    String uploadFileName = SessionInfo.empSeq + "_" + new Date().getTime() + file.getName();
                    String fileServerDir = SessionInfo.fileServerDir.replace("\\", "\\\\");
                    uploadedNames.put(uploadFileName, file.getAbsolutePath());
                    service.uploadAsync(preferences.getString("FileServiceUrl", "") + "upload", fileServerDir + "\\\\Companity\\\\VoteAttachments\\\\" + uploadFileName, file.getAbsolutePath());
                }else{
                    pendingUploadCount -= 1;
                }
            }
            // When every queued file was missing, the counter is already zero here and the request
            // is sent without waiting for callbacks.
            if(pendingUploadCount == 0) sendVoteRequest();

        }else{
            sendVoteRequest();
        }
    }

    private void sendVoteRequest(){
        // Two reply paths. For raw XML, a non-empty ErrorMessage means failure. Otherwise an
        // optional EmpNotExistMsg is shown, the paper is parsed, broadcast on "paper.broadcast"
        // with action 103, and onVoteCreated finishes up.
        NotificationClient.NotificationCallback callback = new NotificationClient.NotificationCallback() {
            @Override
            public void onRawResponse(String xml) {
                progressDialog.cancel();
                Document document = DataSetHelper.stringToDocument(xml);
                NodeList errorNodes = document.getElementsByTagName("ErrorMessage");
                if(errorNodes.getLength() > 0 && errorNodes.item(0).getChildNodes().item(0) != null){
                    Toast.makeText(requireActivity(), R.string.vote_create_failure, Toast.LENGTH_SHORT).show();
                }else{
                    NodeList empNotExistNode = document.getElementsByTagName("EmpNotExistMsg");
                    if(empNotExistNode.getLength() > 0){
                        Node emp = empNotExistNode.item(0).getChildNodes().item(0);
                        if(emp != null) Toast.makeText(requireActivity(), emp.getNodeValue() + " doesn't exist", Toast.LENGTH_SHORT).show();
                    }
                    paperData = PaperParser.parsePaper(document);
                    Intent broadcastIntent = new Intent("paper.broadcast");
                    broadcastIntent.putExtra(PaperConstants.EXTRA_ACTION, 103);
                    broadcastIntent.putExtra(PaperConstants.EXTRA_PAPER, VoteCreateFragment.this.paperData);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    onVoteCreated();
                }
            }

            @Override
            public void onParsedResult(DataSet.Database dataSet) {
                // A null result means the request failed, so the dialog closes and the form stays.
                if(dataSet == null){
                    progressDialog.cancel();
                    Toast.makeText(requireActivity(), R.string.vote_create_failure, Toast.LENGTH_SHORT).show();
                }
                // A parsed reply holds the created paper, taken as the raw-XML reply above.
                else {
                    progressDialog.cancel();
                    if (dataSet.tables.size() > 0 && dataSet.tables.get(0).columns.getColumn("ErrorMessage") == null) {
                        paperData = PaperParser.paperFromRecord(dataSet.tables.get(0).rows.get(0));
                        Intent broadcastIntent = new Intent("paper.broadcast");
                        broadcastIntent.putExtra(PaperConstants.EXTRA_ACTION, 103);
                        broadcastIntent.putExtra(PaperConstants.EXTRA_PAPER, VoteCreateFragment.this.paperData);
                        broadcastManager.sendBroadcast(broadcastIntent);
                        onVoteCreated();
                    } else {
                        Toast.makeText(requireActivity(), R.string.vote_create_failure, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        StringBuilder xmlValues = new StringBuilder();
        // One Vote element per row, in optionViews order. Limit text is written only when present,
        // location and link come from buildAttachmentXml, and AttachType 1 marks images and 2
        // marks videos.
        for(int i = 0; i < optionViews.size(); i++){
            xmlValues.append("<Vote>");
            // Text options are entity-encoded. Date options are written from getDateData as
            // yyyy-MM-dd, not from the displayed text; one without a date keeps its text.
            xmlValues.append("<VoteTitle>").append((voteItemType == PaperConstants.ITEM_TYPE_TEXT || optionViews.get(i).getDateData() == null) ? TextUtils.htmlEncode(optionViews.get(i).getOptionTxt().getText().toString())
            : new SimpleDateFormat("yyyy-MM-dd").format(new Date(optionViews.get(i).getDateData()))).append("</VoteTitle>");

            if(optionViews.get(i).getLimitTxt().getText().length() > 0){
                xmlValues.append("<VoteLimit>").append(optionViews.get(i).getLimitTxt().getText().toString()).append("</VoteLimit>");
            }

            xmlValues.append(buildAttachmentXml(optionViews.get(i)));

            if(optionViews.get(i).getAttachedImageUri() != null || optionViews.get(i).getAttachedVideoUrl() != null){
                if(optionViews.get(i).getAttachedImageUri() != null){
                    if(optionViews.get(i).isLocalImage()){
                        // A local file is written only if its upload reached uploadedFiles under
                        // this row's index; its server name is found by scanning uploadedNames for
                        // the row's path. Remote media are written as the part after the last
                        // backslash.
                        if(uploadedFiles.containsKey(optionViews.get(i).getAttachedImageUri()) && uploadedFiles.get(optionViews.get(i).getAttachedImageUri()) == i){
                            for(HashMap.Entry pair : uploadedNames.entrySet()){
                                if(pair.getValue().equals(optionViews.get(i).getAttachedImageUri())){
                                    xmlValues.append("<Attachment>");
                                    xmlValues.append("<AttachType>1</AttachType>");
                                    xmlValues.append("<MediaURL>").append(pair.getKey()).append("</MediaURL>");
                                    xmlValues.append("</Attachment>");
                                }
                            }
                        }
                    }else{
                        String[] splitName = optionViews.get(i).getAttachedImageUri().split("\\\\");
                        xmlValues.append("<Attachment>");
                        xmlValues.append("<AttachType>1</AttachType>");
                        xmlValues.append("<MediaURL>").append(splitName[splitName.length - 1]).append("</MediaURL>");
                        xmlValues.append("</Attachment>");
                    }
                }

                if(optionViews.get(i).getAttachedVideoUrl() != null){
                    if(optionViews.get(i).isLocalVideo()){
                        if(uploadedFiles.containsKey(optionViews.get(i).getAttachedVideoUrl()) && uploadedFiles.get(optionViews.get(i).getAttachedVideoUrl()) == i){
                            for(HashMap.Entry pair : uploadedNames.entrySet()){
                                if(pair.getValue().equals(optionViews.get(i).getAttachedVideoUrl())){
                                    xmlValues.append("<Attachment>");
                                    xmlValues.append("<AttachType>2</AttachType>");
                                    xmlValues.append("<MediaURL>").append(pair.getKey()).append("</MediaURL>");
                                    xmlValues.append("</Attachment>");
                                }
                            }
                        }
                    }else{
                        String[] splitName = optionViews.get(i).getAttachedVideoUrl().split("\\\\");
                        xmlValues.append("<Attachment>");
                        xmlValues.append("<AttachType>2</AttachType>");
                        xmlValues.append("<MediaURL>").append(splitName[splitName.length - 1]).append("</MediaURL>");
                        xmlValues.append("</Attachment>");
                    }
                }
            }

            xmlValues.append("</Vote>");

            // The body is completed and sent inside the last iteration, so exactly one request
            // goes out; validation at OK guarantees at least one row.
            if(i == optionViews.size() - 1){
                try{
                    if(hashTagXml.toString().length() > 0) voteJson.put("HashTagXml", hashTagXml.toString());
                    voteJson.put("VoteXml", xmlValues.toString());
                }catch(JSONException e){
                    e.printStackTrace();
                }
                NotificationClient client = new NotificationClient(callback, requireActivity());
                client.send(voteJson.toString());
            }
        }
    }

    private void onVoteCreated(){
        // For non-official votes with users, the user ids are joined with commas and stored as the
        // recent receivers with the current time. A success toast follows, and the fragment is
        // removed and the back stack popped.
        StringBuilder receivers = new StringBuilder();
        if(!isOfficial && selectedUsers.size() > 0){
            for(SelectOption user : selectedUsers){
                if(receivers.length() != 0) receivers.append(",");
                receivers.append(user.getId());
            }
            MessageDatabase database = MessageDatabase.getInstance(requireActivity());
            database.replaceRecentReceiver(SessionInfo.dsnBis, SessionInfo.companySeq, SessionInfo.userSeq, receivers.toString(), System.currentTimeMillis());
            database.close();
        }
        Toast.makeText(requireActivity(), R.string.vote_success, Toast.LENGTH_SHORT).show();
        getParentFragmentManager().beginTransaction().remove(this).commit();
        getParentFragmentManager().popBackStack();
    }

    /**
     * Builds Attachment elements for a row's location (type 3) and link (type 4). Link title and
     * snippet are entity-encoded; the location label, coordinates, URL and thumbnail are written
     * as they are.
     */
    private String buildAttachmentXml(CompanityOptionView optionView){
        StringBuilder xml = new StringBuilder();
        if(optionView.getLocationInfo() != null){
            GeoItem geoItem = optionView.getLocationInfo();
            xml.append("<Attachment>");
            xml.append("<AttachType>3</AttachType>");
            xml.append("<LocationName>").append(geoItem.getLabel()).append("</LocationName>");
            xml.append("<Latitude>").append(geoItem.getLatitude()).append("</Latitude>");
            xml.append("<Longitude>").append(geoItem.getLongitude()).append("</Longitude>");
            xml.append("</Attachment>");
        }

        if(optionView.getAttachedUrlSearchItem() != null){
            xml.append("<Attachment>");
            xml.append("<AttachType>4</AttachType>");
            SearchResult searchData = optionView.getAttachedUrlSearchItem();
            xml.append("<PageTitle>").append(TextUtils.htmlEncode(searchData.getTitle())).append("</PageTitle>");
            xml.append("<PageSnippet>").append(TextUtils.htmlEncode(searchData.getSnippet())).append("</PageSnippet>");
            xml.append("<PageURL>").append(searchData.getLink()).append("</PageURL>");
            xml.append("<PageThumbnail>").append(searchData.getImageUrl()).append("</PageThumbnail>");
            xml.append("</Attachment>");
        }
        return xml.toString();
    }

    private void showDatePicker(){
        // The wrapper is shown at once, and a posted runnable animates the guideline to the
        // calendar height over 150 ms. calendarVisible is set without waiting for the animation.
        getView().findViewById(R.id.calendar_wrapper).setVisibility(View.VISIBLE);

        getView().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                ConstraintLayout constraintLayout	= (ConstraintLayout) getView();
                Transition transition = new AutoTransition();
                transition.setDuration(150L);
                TransitionManager.beginDelayedTransition(constraintLayout, transition);
                ConstraintSet set	= new ConstraintSet();
                set.clone(constraintLayout);
                set.setGuidelineBegin(R.id.datepicker_guideline, (int) getResources().getDimension(R.dimen.date_container_height));
                set.applyTo(constraintLayout);
            }
        }, 0L);
        calendarVisible = true;
    }

    private void hideDatePicker(){
        // Mirror of showDatePicker: the wrapper is hidden and the guideline is animated back to 0,
        // so the calendar area collapses.
        getView().findViewById(R.id.calendar_wrapper).setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                ConstraintLayout constraintLayout	= (ConstraintLayout) getView();
                Transition transition = new AutoTransition();
                transition.setDuration(150L);
                TransitionManager.beginDelayedTransition(constraintLayout, transition);
                ConstraintSet set	= new ConstraintSet();
                set.clone(constraintLayout);
                set.setGuidelineBegin(R.id.datepicker_guideline, 0);
                set.applyTo(constraintLayout);
            }
        }, 0L);
        calendarVisible = false;
    }

    private void openDepartmentSelect(){
        // Passes the current departments as the preselection; the result returns through request
        // 81 in onActivityResult.
        Intent intent = new Intent(requireActivity(), DepartmentSelectActivity.class);
        intent.putExtra("selectedDepts", selectedDepts);
        startActivityForResult(intent, 81);
    }

    private void openReceiverSelect(){
        // Adds the picker only when it is not already showing, with userId and any current users.
        // Its callback replaces selectedUsers and rebuilds the label.
        if(!(getParentFragmentManager().findFragmentById(R.id.addcreate) instanceof ReceiverSelectFragment)){
            ReceiverSelectFragment receiverSelectFragment = new ReceiverSelectFragment();

            Bundle args = new Bundle();
            args.putString("userId", userId);
            receiverSelectFragment.setArguments(args);

            if(selectedUsers.size() > 0) receiverSelectFragment.setSelectedUsers(selectedUsers);
            receiverSelectFragment.setListener(new ReceiverSelectFragment.OnReceiverSelectedListener() {
                @Override
                public void onReceiverSelected(ArrayList<SelectOption> users) {
                    selectedUsers.clear();
                    selectedUsers.addAll(users);
                    updateReceiverLabel();
                }
            });

            (requireActivity().getSupportFragmentManager().beginTransaction()).setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom).add(getId(), receiverSelectFragment).commit();
        }
    }

    private void updateReceiverLabel(){
        // Joins the users' codes with ", " and bolds the label while any user is selected; an
        // empty list leaves an empty, normal-weight label.
        StringBuilder labels = new StringBuilder();
        for(SelectOption user: selectedUsers){
            if(labels.length() > 0) labels.append(", ");
            labels.append(user.getCode());
        }
        receiverLabel.setTypeface(null, (selectedUsers.size() > 0 ? Typeface.BOLD : Typeface.NORMAL));
        receiverLabel.setText(labels);
    }

    private void updateDeptLabel(){
        // Joins department names with ", "; the weight follows selectedUsers, which the department
        // result fills along with the departments.
        StringBuilder labels = new StringBuilder();
        for(Department dept: selectedDepts){
            if(labels.length() > 0) labels.append(", ");
            labels.append(dept.getName());
        }
        receiverLabel.setTypeface(null, (selectedUsers.size() > 0 ? Typeface.BOLD : Typeface.NORMAL));
        receiverLabel.setText(labels);
    }

    /**
     * Opens the calendar fragment with an optional preset under "defalultValue". Row picks receive
     * the blocked dates of other rows, and deadline picks receive the deadline flag instead. The
     * fragment replaces any earlier one in its container, and a selection change closes the panel.
     */
    private void showDatePickerDialog(Long selectedDate, boolean isDeadline){
        CalendarFragment fragment = new CalendarFragment();
        KeyboardUtil.hideKeyboard(requireActivity());
        Bundle args = new Bundle();
        if(selectedDate != null){
            args.putLong("defalultValue", selectedDate);
        }

        if(!isDeadline) args.putSerializable("unselectabledates", new ArrayList<IntTriple>(unselectableDates.values()));
        else args.putBoolean("isCalendarDeadline", true);

        fragment.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.datepicker_dialog_container, fragment).commit();
        showDatePicker();
        calendarVisible = true;
        fragment.setDateSelectionListener(new CalendarFragment.DateSelectionListener() {
            @Override
            public void onSelectionChanged() {
                hideDatePicker();
            }
        });
    }

    private void showAlert(String message){
        // A single-button message box for validation errors, cancelable once shown.
        MessageBox mb = new MessageBox(requireActivity());
        mb.setType("MsgBoxTypeOK");
        mb.setMessage(message);
        mb.show(requireActivity());
        mb.setCancelable(true);
    }

    private void resetAttachButtons(){
        keyboardOptionView.getMapAttachBtn().setSelected(false);
        keyboardOptionView.getVdoAttachBtn().setSelected(false);
        keyboardOptionView.getImgAttachBtn().setSelected(false);
        keyboardOptionView.getUrlAttachBtn().setSelected(false);
    }

    /**
     * Orders copied section keys by plain String comparison, character by character.
     */
    public class StringComparator implements Comparator<String> {
        public StringComparator() { }
        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }
}
