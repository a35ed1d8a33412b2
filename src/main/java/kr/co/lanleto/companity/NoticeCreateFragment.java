/*
 * Builds the screen for writing a text notice: a body with hashtag coloring and suggestions, a
 * list of attachments (images, a video, places, search-result links and one event), a receiver
 * choice or the official switch, and a notify toggle. Picks made on other screens come back
 * through onActivityResult by request code and are added to the attachments list that the
 * attachment adapter shows. Event dates and times are edited through onDateClick, onTick and a
 * time picker, which share pendingAttachmentIndex. Submitting runs as a chain: onClick validates,
 * showSubmitConfirm fills paperJson, uploadAttachments uploads local media, buildAttachmentXml
 * adds the attachment XML, submitPaper sends the JSON, and onPaperCreated saves recent receivers
 * and closes the screen. After a successful send, a local "paper.broadcast" intent carries the
 * parsed paper to other screens.
 */
package kr.co.lanleto.companity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;

import kr.co.lanleto.companity.Search.SearchActivity;
import kr.co.lanleto.companity.Vote.KeyBoardOptionView;
import kr.co.lanleto.companity.org.map.DepartmentSelectActivity;
import kr.co.lanleto.everwork.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import calendar.CalendarFragment;
import app.model.PlaceItem;
import app.model.SelectOption;
import app.login.RequestSender;
import app.config.SessionInfo;
import app.model2.DataSet;
import app.model3.LongCallback;
import util.KeyboardUtil;
import app.store.MessageDatabase;
import upload.UploadResult;
import config.PaperConstants;
import dialog.MessageBox;
import dialog.MessageBoxListener;
import app.util.DataSetHelper;
import app.util.PreferenceStore;
import app.remote.FileService;
import app.remote.NotificationClient;
import model.Department;
import app.image.BackPressHandler;
import app.image.GeoItem;
import app.image.PaperParser;
import app.model.SearchResult;
import app.image.SpaceItemDecoration;

/**
 * Implements BackPressHandler so the host can pass back presses to onBackPressed, and
 * LongCallback, whose onTick receives dates picked in the calendar.
 */
public class NoticeCreateFragment extends Fragment implements View.OnClickListener, BackPressHandler, LongCallback
{
    /**
     * Hashtag texts fetched once from the server in onCreateView; the text watcher filters this
     * list into hashTagSuggestions. It is empty until the reply arrives, so no suggestions can
     * show before then.
     */
    private final ArrayList<String> hashTagCandidates = new ArrayList<>();
    private RecyclerView attachmentRecycler;
    /**
     * Backing list handed to suggestionAdapter, so it is cleared and refilled in place on each
     * text change; replacing the reference would detach it from the adapter.
     */
    private ArrayList<String> hashTagSuggestions;
    private RecyclerView suggestionList;
    private KeyBoardOptionView keyboardOptionView;
    /**
     * Every attachment in display order; getSubtitle holds its kind ("image", "video", "map",
     * "link" or "event"), and the kind decides how the other fields are read. Event items reuse
     * fields: createdTime and updatedTime are the start and end dates, rank and score the start
     * and end time of day in milliseconds, the checked flag is written as AllDayEvent, phone is
     * the place name and note the title.
     */
    private ArrayList<PlaceItem> attachments;
    private AttachmentAdapter attachmentAdapter;
    /** The attachments' player, released when the editor is destroyed. */
    private SimpleExoPlayer player;
    /**
     * Character range of the hashtag under the cursor, recorded by the text watcher; a suggestion
     * click replaces exactly this range and then resets both to 0.
     */
    private int hashTagStart = 0, hashTagEnd = 0;
    private HashtagSuggestionAdapter suggestionAdapter;
    private NoticeEditText noticeEditText;
    /**
     * True only while the suggestion click rewrites the text, so the text watcher does not reopen
     * suggestions for that change.
     */
    private boolean isUpdatingText = false;
    private TextView receiveGroupText;
    /**
     * Index of the attachment waiting for a result from the map screen (request 82) or the
     * calendar (onTick); -1 means none. Both flows share it, and each resets it to -1 after
     * applying its result.
     */
    private int pendingAttachmentIndex = -1;
    private ImageButton notifyButton;
    /**
     * Chosen users; each SelectOption id is sent to the server and its code is shown as the name.
     */
    private ArrayList<SelectOption> selectedReceivers;
    /**
     * Chosen departments; the first one's code is sent as LabelDeptSeq and their count decides
     * MultiReceiver.
     */
    private ArrayList<Department> selectedDepartments;
    private PreferenceStore prefStore;
    /**
     * Mirrors the official switch. While true the receiver lists are kept but not sent, and the
     * receiver picker cannot be clicked.
     */
    private boolean isOfficial;
    /**
     * Request body built by showSubmitConfirm and completed by buildAttachmentXml; it is recreated
     * at each confirm dialog, so keys from an earlier attempt do not carry over.
     */
    private JSONObject paperJson = new JSONObject();
    /**
     * Its maximum is the attachment count; each attachment advances it once, media on their upload
     * result and the other kinds while the XML is built.
     */
    private ProgressDialog uploadProgressDialog;
    private SearchResult createResult;
    /**
     * Set by onDateClick and read by onTick: 3 means the start date is being picked, any other
     * value the end date.
     */
    private int datePickMode;
    private View calendarWrapper;
    /**
     * Lets onBackPressed close the open calendar first instead of the whole editor.
     */
    private boolean isDatePickerShown;
    private LocalBroadcastManager broadcastManager;
    private String userId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    // 첨부 및 수신자 선택 결과 처리
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes match the startActivityForResult calls in this class: 77 images, 78 video,
        // 79 new place, 80 link, 81 receivers, 82 new location for an existing attachment. Any
        // result that is not RESULT_OK, or has another code, reaches the last branch and changes
        // nothing here.
        super.onActivityResult(requestCode, resultCode, data);
        
        // 이미지 데이터 처리
        if (resultCode == Activity.RESULT_OK && requestCode == 77)
        {
            // The picker returns a list of local file paths; each becomes its own image attachment
            // whose URL is the local path until uploadAttachments replaces it with the uploaded
            // name.
            @SuppressWarnings("unchecked") ArrayList<String> outputFiles = (ArrayList<String>) data.getSerializableExtra("PhotoPath");
            for (int i = 0; i < outputFiles.size(); i++)
            {
                String outputfile = outputFiles.get(i);
                
                PlaceItem attachItem = new PlaceItem();
                attachItem.setSubtitle("image");
                attachItem.setUrl(outputfile);
                attachItem.setEnabled(true);
                attachments.add(attachItem);
                attachmentAdapter.notifyItemInserted(attachments.size() - 1);
                // Marks the image button as having at least one attachment of its kind;
                // onRemoveClick recomputes these marks after a removal.
                keyboardOptionView.getImgAttachBtn().setSelected(true);
                attachmentRecycler.scrollToPosition(attachments.size() - 1);
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 78)
        {
            // 비디오 데이터 처리
            String outputfile = data.getStringExtra("VideoPath");
            Uri notiVideoUri = Uri.fromFile(new File(data.getStringExtra("VideoPath")));
            PlaceItem attachItem = new PlaceItem();
            // A single video path becomes one "video" attachment; videos have no option button to
            // mark, unlike the other kinds.
            attachItem.setSubtitle("video");
            attachItem.setUrl(outputfile);
            attachItem.setEnabled(true);
            attachments.add(attachItem);
            attachmentAdapter.notifyItemInserted(attachments.size() - 1);
            attachmentRecycler.scrollToPosition(attachments.size() - 1);
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 79)
        {
            // 맵 첨부 데이터 처리
            GeoItem mapObj = (GeoItem) data.getSerializableExtra("mapObj");
            // The place description is stored in the phone field, which buildAttachmentXml writes
            // as LocationName and onLocationClick passes back as the preset label.
            PlaceItem attachItem = new PlaceItem();
            attachItem.setLatitude(mapObj.getLatitude());
            attachItem.setLongitude(mapObj.getLongitude());
            attachItem.setPhone(mapObj.getDetail());
            attachItem.setSubtitle("map");
            attachments.add(attachItem);
            
            mapObj.getDetail();
            mapObj.getLatitude();
            mapObj.getLongitude();
            mapObj.getLabel();
            attachmentAdapter.notifyItemInserted(attachments.size() - 1);
            attachmentRecycler.scrollToPosition(attachments.size() - 1);
            keyboardOptionView.getMapAttachBtn().setSelected(true);
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 80)
        {
            // 검색결과 첨부 데이터 처리
            search.SearchResult searchItem = (search.SearchResult) data.getSerializableExtra("searchItem");
            // Search-result fields land in unrelated PlaceItem fields: snippet to region, image
            // URL to country, title to city and link to zip code; buildAttachmentXml reads them
            // back as PageSnippet, PageThumbnail, PageTitle and PageURL.
            PlaceItem attachItem = new PlaceItem();
            attachItem.setRegion(searchItem.getSnippet());
            attachItem.setCountry(searchItem.getImageUrl());
            attachItem.setCity(searchItem.getTitle());
            attachItem.setZipCode(searchItem.getLink());
            attachItem.setSubtitle("link");
            attachments.add(attachItem);
            // Uses the adapter's count, which equals the list size here because setItems in
            // onCreateView gave the adapter this same list.
            attachmentAdapter.notifyItemInserted(attachmentAdapter.getItemCount() - 1);
            attachmentRecycler.scrollToPosition(attachmentAdapter.getItemCount() - 1);
            keyboardOptionView.getUrlAttachBtn().setSelected(true);
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 82)
        {
            // Only applies when onLocationClick recorded which attachment is being edited; the
            // location fields of that item are overwritten and the row redrawn.
            if (pendingAttachmentIndex != -1)
            {
                GeoItem mapObj = (GeoItem) data.getSerializableExtra("mapObj");
                PlaceItem placeItem = attachments.get(pendingAttachmentIndex);
                placeItem.setLatitude(mapObj.getLatitude());
                placeItem.setLongitude(mapObj.getLongitude());
                placeItem.setPhone(mapObj.getDetail());
                attachmentAdapter.notifyItemChanged(pendingAttachmentIndex);
                pendingAttachmentIndex = -1;
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 81)
        {
            // The department screen returns the whole selection, so both lists are replaced rather
            // than merged, and an empty return clears the receivers.
            selectedReceivers.clear();
            selectedDepartments.clear();
            selectedReceivers.addAll((ArrayList) data.getSerializableExtra("selectedUsers"));
            selectedDepartments.addAll((Collection) data.getSerializableExtra("selectedDepts"));
            updateDepartmentText();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    // 백버튼 누를 시 처리
    @Override
    public boolean onBackPressed()
    {
        
        // 달력 닫기
        if (isDatePickerShown)
        {
            // Closing the calendar consumes this back press without touching the draft.
            hideDatePicker();
        }
        else
        {
            // A draft counts as unsaved when the body has text, or when receivers were picked
            // while not official; receivers alone under the official switch close without a
            // prompt.
            if (noticeEditText.getText().length() > 0 || (!isOfficial && selectedReceivers.size() > 0))
            {
                // 작성 중인 게시물이 있으면 경고창 띄우기
                MessageBox messageBox = new MessageBox(getActivity());
                MessageBoxListener messageBoxListener = new MessageBoxListener()
                {
                    @Override public void onButtonClick(int buttonIndex)
                    {
                        // Button index 1 is the confirming button, as in showSubmitConfirm; any
                        // other button leaves the editor open.
                        if (buttonIndex == 1)
                        {
                            slideOutAndClose();
                        }
                    }
                };
                messageBox.setMessage(getString(R.string.paper_action_close_warning));
                messageBox.setListener(messageBoxListener);
                messageBox.setType("MsgBoxTypeConfirmCancel");
                messageBox.setCancelable(false);
                messageBox.show(getActivity());
            }
            else
            {
                slideOutAndClose();
            }
        }
        // Always true, so the host never treats this back press as its own.
        return true;
    }
    
    // 뷰 서비스들 세팅
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registered on the container here and cleared on the addcreate view in onDestroy.
        KeyboardUtil.setupKeyboardHiding(getActivity(), container);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Kept as text for ReceiverSelectFragment's "userId" argument.
        userId = String.valueOf(SessionInfo.empSeq);
        
        View root = inflater.inflate(R.layout.fragment_create_notice, container, false);
        
        // android API 23 미만 버전에서의 ui 배경 세팅
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            root.findViewById(R.id.statusBarSub)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ylw_lightgreen_color_transparency));
        }
        
        calendarWrapper = root.findViewById(R.id.calendar_wrapper);
        calendarWrapper.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                hideDatePicker();
            }
        });
        // Swipe to close: each move shifts the whole root by the touch x inside the gesture view,
        // and release decides by position. With a root 1000 px wide, the threshold is 1000 / 2.5 =
        // 400, so release below x 400 snaps back to 0 and release at 400 or more slides out and
        // closes.
        root.findViewById(R.id.gestureView).setOnTouchListener(new View.OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                float dX;
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_MOVE:
                        dX = event.getX();
                        root.setX(root.getX() + dX);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (root.getX() < root.getWidth() / 2.5)
                        {
                            root.animate().translationX(0).start();
                        }
                        else
                        {
                            slideOutAndClose();
                        }
                        break;
                }
                // Returns true for every event so the gesture view keeps receiving the move and up
                // events of the drag.
                return true;
            }
        });
        noticeEditText = root.findViewById(R.id.notice_edit_txt);
        // The back key while the editor has focus only hides the suggestion strip.
        noticeEditText.setBackPressListener(new NoticeEditText.BackPressListener()
        {
            @Override public void onBackPressed()
            {
                suggestionList.setVisibility(View.GONE);
            }
        });
        // 에디트텍스트 채우지 못한 공간 누를 시 키보드 보이게 처리
        root.findViewById(R.id.create_notice_content).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                noticeEditText.requestFocus();
                KeyboardUtil.showKeyboard(getActivity(), noticeEditText);
            }
        });
        // 첨부파일 전용 리사이클러뷰 자식 뷰 사이 눌렀을 때 키보드 보이게 처리
        ((RecyclerView) root.findViewById(R.id.notice_attachment_recycler)).addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            // Time of the last ACTION_DOWN, compared on ACTION_UP to tell taps from drags.
            private long touchStartTime;
            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
            {
            
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                if (e.getAction() == MotionEvent.ACTION_UP)
                {
                    // Only taps of 200 ms or less count; a longer press is passed on. Taps landing
                    // on an attachment view also pass to that view, so only taps in gaps or empty
                    // space focus the editor, show the keyboard and consume the event.
                    if (Calendar.getInstance().getTimeInMillis() - touchStartTime > 200)
                    {
                        return false;
                    }
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    if (child != null)
                    {
                        return false;
                    }
                    noticeEditText.requestFocus();
                    KeyboardUtil.showKeyboard(getActivity(), noticeEditText);
                    return true;
                }
                else if(e.getAction() == MotionEvent.ACTION_DOWN)
                {
                    touchStartTime = Calendar.getInstance().getTimeInMillis();
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e)
            {
            
            }
        });
        keyboardOptionView = root.findViewById(R.id.key_option_view);
        // The notice attaches an event from the schedule button (onScheduleClick below).
        keyboardOptionView.findViewById(R.id.opt_schedule_attach).setVisibility(View.VISIBLE);
        hashTagSuggestions = new ArrayList<>();
        suggestionList = keyboardOptionView.findViewById(R.id.suggestion_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        suggestionList.setLayoutManager(layoutManager);
        // Suggestions appear in a horizontal strip inside the keyboard option view, backed by
        // hashTagSuggestions.
        suggestionAdapter = new HashtagSuggestionAdapter(hashTagSuggestions, getActivity(), 4);
        RequestSender.ResultListener hashTagListener = new RequestSender.ResultListener()
        {
            @Override public void onResult(DataSet.Database dataSet, String responseXml, String name)
            {
                // Replaces the candidates with the HashText column of the first table; a reply
                // with no tables keeps whatever list was there.
                if (dataSet.tables.size() > 0)
                {
                    hashTagCandidates.clear();
                    for (DataSet.Row row : dataSet.tables.get(0).rows)
                    {
                        hashTagCandidates.add(row.getString("HashText"));
                    }
                }
            }
        };
        // Parameters for the hashtag procedure, in order: the company seq, then an empty string.
        ArrayList<String> sendStr = new ArrayList<>();
        sendStr.add(PaperConstants.companySeq);
        sendStr.add("");
        RequestSender hashTagSender = new RequestSender(getActivity(), hashTagListener, 0, null);
        hashTagSender.sendList("_SCAMobile_GetHashtexts", sendStr, true);
        
        suggestionAdapter.setOnHashtagClickListener(new HashtagSuggestionAdapter.OnHashtagClickListener()
        {
            @Override public void onHashtagClick(String hashtag)
            {
                // Rebuilds the text as the part before hashTagStart, the chosen tag, and the part
                // from hashTagEnd on. Example: a match spanning 6 to 9 and a tag of 8 characters
                // keep characters 0 to 5, insert the tag, append the old text from 9, and put the
                // cursor at 6 + 8 = 14, right after the tag.
                String t = noticeEditText.getText().toString();
                String text = t.substring(0, hashTagStart);
                text += hashtag;
                text += t.substring(hashTagEnd, t.length());
                // setText fires the text watcher at once; the flag keeps that call from reopening
                // suggestions for this rewrite.
                isUpdatingText = true;
                noticeEditText.setText(text);
                noticeEditText.setSelection((hashTagStart + hashtag.length()));
                isUpdatingText = false;
                hashTagStart = 0;
                hashTagEnd = 0;
            }
        });
        
        // 첨부 동영상 재생용 플레이어
        SimpleExoPlayer playerDialog = player = new SimpleExoPlayer.Builder(getActivity()).build();
        // Attached videos do not start on their own; the field reference lets onDestroy release
        // this player.
        playerDialog.setPlayWhenReady(false);
        
        attachmentAdapter = new AttachmentAdapter(1200, playerDialog, new AttachmentAdapter.VideoHost() {
            @Override public VisibilityView getVisibilityView()
            {
                return null;
            }

            @Override
            public Uri getUri()
            {
                return null;
            }

            @Override
            public PlayerView getPlayerView()
            {
                return null;
            }

            @Override public View getThumbnailView()
            {
                return null;
            }

            @Override public void attachPlayer(Uri mediaUri, PlayerView playerView, VisibilityView mediaView, View thumbnailView)
            {
            
            }
        }, 3, true);
        attachmentAdapter.setListener(new AttachmentAdapter.AttachmentListener()
        {
            @Override
            public void onLocationClick(int index)
            {
                // Remembered so the request-82 result updates this same attachment.
                pendingAttachmentIndex = index;
                PlaceItem attachItem = attachments.get(index);
                Intent mapIntent = new Intent(getActivity(), MapViewActivity.class);
                // A zero latitude or longitude counts as no location and opens the map with no
                // preset; otherwise the stored point and name go in as LocationInfo.
                if (!(attachItem.getLatitude() == 0 || attachItem.getLongitude() == 0))
                {
                    GeoItem geoItem = new GeoItem();
                    geoItem.setLatitude(attachItem.getLatitude());
                    geoItem.setLongitude(attachItem.getLongitude());
                    geoItem.setDetail(attachItem.getPhone());
                    geoItem.setLabel(attachItem.getPhone());
                    mapIntent.putExtra("LocationInfo", geoItem);
                }
                startActivityForResult(mapIntent, 82);
            }

            @Override
            public void onTimeClick(int dateMode, int index)
            {
                PlaceItem schedule = attachments.get(index);
                // Mode 1 edits the start time (rank), other modes the end time (score); both are
                // milliseconds since midnight. Null or 0 opens the picker at the current time, so
                // a stored midnight also opens at now. Otherwise 52,200,000 ms gives 52,200,000 /
                // 1000 / 60 = 870 minutes, 870 % 60 = 30 as the minute and 870 / 60 % 24 = 14 as
                // the hour; from here startMilli holds the hour and endMilli the minute.
                Integer startMilli = dateMode == 1 ? schedule.getRank() : schedule.getScore();
                Integer endMilli;
                Calendar calendar = Calendar.getInstance();
                if (startMilli == null || startMilli == 0)
                {
                    startMilli = calendar.get(Calendar.HOUR_OF_DAY) ;
                    endMilli = calendar.get(Calendar.MINUTE) ;
                }
                else
                {
                    endMilli = (startMilli / 1000 / 60) % 60;
                    startMilli = (startMilli / 1000 / 60 / 60) % 24;
                }
                
                TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                    {
                        if (dateMode == 1)
                        {
                            // Stores the time of day in milliseconds: 14:30 becomes 14 × 3,600,000
                            // + 30 × 60,000 = 52,200,000. The date stays in its own field and is
                            // added in buildAttachmentXml.
                            schedule.setRank(hourOfDay * 60 * 60 * 1000 + minute * 60 * 1000);
                        }
                        else
                        {
                            schedule.setScore(hourOfDay * 60 * 60 * 1000 + minute * 60 * 1000);
                        }
                        attachmentAdapter.notifyItemChanged(index);
                    }
                };
                // The last argument false shows the picker in 12-hour form.
                TimePickerDialog timePicker = new TimePickerDialog(getActivity(),onTimeSetListener, startMilli, endMilli, false);
                timePicker.show();
            }
            
            @Override
            public void onDateClick(int dateMode, int index)
            {
                PlaceItem schedule = attachments.get(index);
                // Mode and index are kept in fields because onTick receives only the picked date.
                datePickMode = dateMode;
                pendingAttachmentIndex = index;
                CalendarFragment timeCal = new CalendarFragment();
                KeyboardUtil.hideKeyboard(getActivity());
                Bundle calBundle = new Bundle();
                // The calendar opens on the date being edited: the start date in mode 3, the end
                // date otherwise.
                long endDate = dateMode == 3 ?
                        new Date(schedule.getCreatedTime()).getTime() :
                        new Date(schedule.getUpdatedTime()).getTime();
                calBundle.putLong("defalultValue", endDate);
                calBundle.putBoolean("isCalendarDeadline", true);
                timeCal.setArguments(calBundle);
                // The calendar is placed in the child container, so it lives and goes with this
                // fragment.
                getChildFragmentManager().beginTransaction().replace(R.id.datepicker_dialog_container, timeCal).commit();
                calendarWrapper.setVisibility(View.VISIBLE);
                
                // Posted with no delay so it runs after the current work; the guideline then opens
                // to date_container_height over 150 ms, and hideDatePicker moves it back to 0 the
                // same way.
                getView().postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        ConstraintLayout cl = (ConstraintLayout) getView();
                        Transition ct = new AutoTransition();
                        ct.setDuration(150);
                        TransitionManager.beginDelayedTransition(cl, ct);
                        ConstraintSet constraintSet2 = new ConstraintSet();
                        constraintSet2.clone(cl);
                        constraintSet2.setGuidelineBegin(R.id.datepicker_guideline, (int) getResources()
                                .getDimension(R.dimen.date_container_height));
                        constraintSet2.applyTo(cl);
                    }
                }, 0);
                isDatePickerShown = true;
                
                // Any selection closes the calendar; the picked date itself arrives through
                // onTick.
                timeCal.setDateSelectionListener(new CalendarFragment.DateSelectionListener()
                {
                    @Override public void onSelectionChanged()
                    {
                        hideDatePicker();
                    }
                });
            }

            @Override
            public void onRemoveClick(int index)
            {
                // Clears all four option buttons, then reselects each one for which an attachment
                // of its kind remains. Clearing the schedule button after removing the event lets
                // onScheduleClick add a new one; video attachments mark no button.
                attachments.remove(index);
                keyboardOptionView.getImgAttachBtn().setSelected(false);
                keyboardOptionView.getMapAttachBtn().setSelected(false);
                keyboardOptionView.getUrlAttachBtn().setSelected(false);
                ((ImageButton) keyboardOptionView.findViewById(R.id.opt_schedule_attach)).setSelected(false);
                for (int i = 0; i < attachments.size(); i++)
                {
                    String attchType = attachments.get(i).getSubtitle();
                    ImageButton attachButton = null;
                    switch (attchType)
                    {
                        case "map":
                            attachButton = keyboardOptionView.getMapAttachBtn();
                            break;
                        case "image":
                            attachButton = keyboardOptionView.getImgAttachBtn();
                            break;
                        case "link":
                            attachButton = keyboardOptionView.getUrlAttachBtn();
                            break;
                        case "event":
                            attachButton = ((ImageButton) keyboardOptionView.findViewById(R.id.opt_schedule_attach));
                            break;
                    }
                    if (attachButton != null)
                    {
                        attachButton.setSelected(true);
                    }
                }
            }
        });
        // The adapter, onActivityResult and the submit chain all share this one list instance.
        attachments = new ArrayList<>();
        attachmentAdapter.setItems(attachments);
        attachmentRecycler = root.findViewById(R.id.notice_attachment_recycler);
        SpaceItemDecoration decoration = new SpaceItemDecoration(getActivity(), R.dimen.attachment_recycler_item_margin);
        attachmentRecycler.addItemDecoration(decoration);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false);
        attachmentRecycler.setLayoutManager(linearLayoutManager);
        attachmentRecycler.setAdapter(attachmentAdapter);
        suggestionList.setAdapter(suggestionAdapter);
        
        noticeEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2)
            {
                // Each edit starts with suggestions hidden and empty; they come back only when the
                // cursor sits inside a hashtag that has matching candidates.
                suggestionList.setVisibility(View.GONE);
                hashTagSuggestions.clear();
                
                if (charSequence.toString().length() > 0)
                {
                    // Matches run over the whole text, coloring each hashtag found before the scan
                    // stops.
                    Matcher hashTagMatcher = PaperConstants.HASHTAG_PATTERN.matcher(noticeEditText.getText().toString());
                    while (hashTagMatcher.find())
                    {
                        ForegroundColorSpan spannable = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.hashtag_color));
                        noticeEditText.getText().setSpan(spannable, hashTagMatcher.start(), hashTagMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The selection must lie entirely within the match, so a cursor right at
                        // the end of a hashtag still counts as inside it.
                        if (hashTagMatcher.start() <= noticeEditText.getSelectionStart() && noticeEditText
                                .getSelectionEnd() <= hashTagMatcher.end() && !isUpdatingText)
                        {
                            String hashTagSimilar = noticeEditText.getText().toString().substring(hashTagMatcher.start(), hashTagMatcher.end());
                            hashTagSimilar = hashTagSimilar.toLowerCase();
                            // Case-insensitive substring test: any candidate containing the typed
                            // hashtag is suggested. The strip is shown only after the last
                            // candidate is checked and only when at least one matched, so an empty
                            // candidate list never shows it.
                            for (int i = 0; i < hashTagCandidates.size(); i++)
                            {
                                if (hashTagCandidates.get(i).toLowerCase().contains(hashTagSimilar))
                                {
                                    hashTagSuggestions.add(hashTagCandidates.get(i));
                                }
                                if (i == hashTagCandidates.size() - 1)
                                {
                                    if (hashTagSuggestions.size() > 0)
                                    {
                                        suggestionAdapter.notifyDataSetChanged();
                                        suggestionList.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            hashTagStart = hashTagMatcher.start();
                            hashTagEnd = hashTagMatcher.end();
                            // Returning ends the scan at the first hashtag holding the cursor,
                            // after recording its range for the suggestion click.
                            return;
                        }
                        else
                        {
                            suggestionList.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // 키보드 옵션 버튼(지도, 링크, 이미지, 일정) 처리
        keyboardOptionView.setKeyboardOptionEventsInterface(new KeyBoardOptionView.KeyboardOptionEvents()
        {
            @Override
            public void onPlaceClick()
            {
                KeyboardUtil.hideKeyboard(getActivity());
                Intent mapIntent = new Intent(getActivity(), MapViewActivity.class);
                // Result code 79 adds a new place attachment in onActivityResult.
                startActivityForResult(mapIntent, 79);
            }

            @Override
            public void onUrlClick()
            {
                KeyboardUtil.hideKeyboard(getActivity());
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                // Result code 80 adds a link attachment built from the chosen search result.
                startActivityForResult(searchIntent, 80);
            }

            @Override
            public void onImageClick()
            {
                KeyboardUtil.hideKeyboard(getActivity());
                Intent imageIntent = new Intent(getActivity(), MediaPickerActivity.class);
                imageIntent.putExtra("isSingleSelect", false);
                imageIntent.putExtra("isImagePicker", true);
                // Multi-select image picking; every returned path becomes one attachment under
                // code 77.
                startActivityForResult(imageIntent, 77);
            }

            @Override
            public void onVideoClick()
            {
                KeyboardUtil.hideKeyboard(getActivity());
                Intent videoIntent = new Intent(getActivity(), MediaPickerActivity.class);
                videoIntent.putExtra("isSingleSelect", true);
                videoIntent.putExtra("isImagePicker", false);
                // Single-select video picking; the one path returns under code 78.
                startActivityForResult(videoIntent, 78);
            }

            public void onScheduleClick() {
                // A selected schedule button means an event attachment already exists; only one is
                // allowed, so a second tap shows the schedule_limit toast instead. The new event
                // starts with no dates, which hasInvalidSchedule rejects until set.
                if (!((ImageButton) keyboardOptionView.findViewById(R.id.opt_schedule_attach)).isSelected()) {

                    PlaceItem attachItem = new PlaceItem();
                    attachItem.setSubtitle("event");
                    attachments.add(attachItem);
                    attachmentAdapter.notifyItemInserted(attachments.size() -1);
                    attachmentRecycler.scrollToPosition(attachments.size() -1);
                    ((ImageButton) keyboardOptionView.findViewById(R.id.opt_schedule_attach)).setSelected(true);
                } else {
                    Toast.makeText(getActivity(), R.string.schedule_limit, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 게시물 수신자 선택하는 곳
        root.findViewById(R.id.notice_receive_group).setOnClickListener(this);
        receiveGroupText = root.findViewById(R.id.notice_receive_group_entry);
        receiveGroupText.setOnClickListener(this);
        selectedReceivers = new ArrayList<>();
        selectedDepartments = new ArrayList<>();
        // The optional "receiver" argument preselects one user; the arguments bundle itself must
        // be set, since it is read without a check.
        SelectOption receiver = (SelectOption) getArguments().getSerializable("receiver");
        if (receiver != null)
        {
            selectedReceivers.add(receiver);
            updateReceiverText();
        }
        // A paper passed in to modify or copy keeps its receivers, as the schedule editor does.
        SearchResult givenPaper = (SearchResult) getArguments().getSerializable("paper_bundle");
        // A passed-in paper that is not locked has its receivers loaded from the server and
        // appended to any preselected receiver.
        if (givenPaper != null && !givenPaper.isLocked())
        {
            RequestSender.ResultListener receiversListener = new RequestSender.ResultListener()
            {
                @Override public void onResult(DataSet.Database resultSet, String queryName, String tag)
                {
                    // The reply is treated as an error, and nothing is added, when the first table
                    // is named ErrorMessage or has an ErrorMessage column; otherwise each row adds
                    // its EmpSeq as id and UserName as name.
                    if (!resultSet.tables.get(0).name.equals("ErrorMessage") && resultSet.tables.get(0).columns.getColumn("ErrorMessage") == null)
                    {
                        for (DataSet.Row row : resultSet.tables.get(0).rows)
                        {
                            SelectOption option = new SelectOption();
                            option.setId(row.getValueByColumn("EmpSeq"));
                            option.setCode(row.getValueByColumn("UserName"));
                            selectedReceivers.add(option);
                        }
                        updateReceiverText();
                    }
                }
            };
            // Parameters in order: company seq, employee seq, then the paper id.
            ArrayList<String> parameters = new ArrayList<>();
            parameters.add(PaperConstants.companySeq);
            parameters.add(PaperConstants.empSeq);
            parameters.add(givenPaper.getId());
            new RequestSender(getActivity(), receiversListener, 0, null).sendList("_SCAMobile_GetPaperSeenList", parameters, true);
        }
        // 확인 버튼 누를 시 수신자와 공지글이 유효한지 체크
        root.findViewById(R.id.toolbar_ok).setOnClickListener(this);
        // 닫기 버튼 누를 시 글 작성창을 슬라이드되며 닫음
        root.findViewById(R.id.close_fragment).setOnClickListener(this);

        prefStore = new PreferenceStore(getActivity());
        // 오피셜 On 일 시 모든 수신자에게 공지글 보내짐
        TextView officialSwitch = root.findViewById(R.id.official_switch);
        officialSwitch.setSelected(false);
        officialSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The switch flips on each tap. Turning it on shows the "all" text and blocks both
                // receiver clicks; turning it off shows the kept receiver names again and unblocks
                // them.
                officialSwitch.setSelected(!officialSwitch.isSelected());
                isOfficial = officialSwitch.isSelected();
                if (isOfficial)
                {
                    receiveGroupText.setText(R.string.all);
                    receiveGroupText.setClickable(false);
                    officialSwitch.setTextColor(getResources().getColor(R.color.white));
                    officialSwitch.setBackgroundResource(R.drawable.official_button_click);
                    root.findViewById(R.id.notice_receive_group).setClickable(false);
                }
                else
                {
                    updateReceiverText();
                    receiveGroupText.setClickable(true);
                    root.findViewById(R.id.notice_receive_group).setClickable(true);
                    officialSwitch.setTextColor(getResources().getColor(R.color.cmpty_ph_reg_txt));
                    officialSwitch.setBackgroundResource(R.drawable.official_btn);
                }
            }
        });
        // 알림 설정
        notifyButton = root.findViewById(R.id.notify_switch);
        // Notifications start on; the selected state becomes NotiYN as 1 or 0 when submitting.
        notifyButton.setSelected(true);
        notifyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                notifyButton.setSelected(!notifyButton.isSelected());
                notifyButton.setImageResource(notifyButton.isSelected() ?
                                                      R.drawable.icon_notify_on :
                                                      R.drawable.icon_notify_off);
            }
        });
        return root;
    }

    // 달력에서 선택한 값 처리
    @Override
    public void onTick(long date)
    {
        // Ignored when no date pick is pending. In mode 3 the start date is set and the end date
        // is pushed up to it when earlier, so picking start day 10 with end day 8 leaves both at
        // day 10. An end date is stored as picked and only checked later by hasInvalidSchedule.
        if (pendingAttachmentIndex != -1)
        {
            PlaceItem schedule = attachments.get(pendingAttachmentIndex);
            if (datePickMode == 3)
            {
                schedule.setCreatedTime(date);
                if (schedule.getUpdatedTime() < date)
                {
                    schedule.setUpdatedTime(date);
                }
            }
            else
            {
                schedule.setUpdatedTime(date);
            }
            attachmentAdapter.notifyItemChanged(pendingAttachmentIndex);
            pendingAttachmentIndex = -1;
        }
    }
     
    @Override public void onDestroy() 
    { 
        // Undoes the keyboard hiding set up in onCreateView, then releases the attachment player.
        KeyboardUtil.clearKeyboardHiding(getActivity(), getActivity().findViewById(R.id.addcreate)); 
        if (player != null)
            player.release();
        super.onDestroy(); 
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
    }
    
    // 닫기, 수신자 선택, 확인 버튼 처리
    @Override
    public void onClick(View v)
    {
        // Dispatch for the views registered with this listener: close, the two receiver views and
        // the toolbar OK button.
        switch (v.getId())
        {
            case R.id.close_fragment:
                KeyboardUtil.hideKeyboard(getActivity());
                // Goes through the same warning and calendar checks as the back key.
                onBackPressed();
                break;
            case R.id.notice_receive_group_entry:
            case R.id.notice_receive_group:
                KeyboardUtil.hideKeyboard(getActivity());
                // With nothing selected yet, a ReceiverModeFragment asks for department or user
                // mode, unless one is already in the addcreate container. An existing selection
                // reopens its own picker directly, departments first.
                if (selectedDepartments.size() == 0 && selectedReceivers.size() == 0)
                {
                    Fragment fm = getParentFragmentManager().findFragmentById(R.id.addcreate);
                    if (!(fm instanceof ReceiverModeFragment))
                    {
                        ReceiverModeFragment modeFragment = new ReceiverModeFragment();
                        modeFragment.setListener(new ReceiverModeFragment.OnModeSelectedListener()
                        {
                            @Override public void onModeSelected(boolean isDept)
                            {
                                if (isDept)
                                {
                                    openDepartmentSelect();
                                }
                                else
                                {
                                    openUserSelect();
                                }
                            }
                        });
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom,
                                        R.animator.slide_from_bottom, R.animator.push_to_bottom)
                                .add(getId(), modeFragment)
                                .commit();
                    }
                }
                else if (selectedDepartments.size() > 0)
                {
                    openDepartmentSelect();
                }
                else if (selectedReceivers.size() > 0)
                {
                    openUserSelect();
                }
                break;

            case R.id.toolbar_ok:
                KeyboardUtil.hideKeyboard(getActivity());
                // Validation order: body text, then receivers (skipped when official), then event
                // dates and times; only when all pass is the confirm dialog shown.
                if (noticeEditText.getText().length() == 0)
                {
                    showMessage(getString(R.string.notice_text_empty_warning));
                }
                else if (isOfficial || selectedReceivers.size() != 0)
                {
                    if (!hasInvalidSchedule())
                    {
                        showSubmitConfirm();
                    }
                }
                else
                {
                    showMessage(getString(R.string.no_receiver_error));
                }
                break;
        }
    }

    // 비디오와 사진 포스팅 할 때 보낼 xml 생성 전 업로드 수행
    void uploadAttachments()
    {
        // With no attachments no AttachmentXml key is added and the paper is sent at once.
        if (attachments.size() > 0)
        {
            final Map<String, PlaceItem> pendingUploads = new HashMap<>();
            final ArrayList<String> uploadedFiles = new ArrayList<>();
            // A one-element array so the upload listener can change the count; it holds how many
            // queued uploads still await a result.
            final int[] uploadCount = new int[1];
            // fileServerFormat is two backslashes, and the replace doubles every backslash in the
            // configured directory, so each single separator there becomes two.
            final String fileServerFormat = "\\\\";
            final String path = SessionInfo.fileServerDir
                    .replace("\\", fileServerFormat);
            FileService fileService = new FileService(getActivity(), new FileService.FileOperationListener()
            {
                @Override
                public void onFileSaved(boolean success, String url, String destPath) {}

                @Override
                public void onUploadResult(UploadResult result)
                {
                    // Every result, success or failure, lowers the count, and the XML is built
                    // when it reaches 0. A success looks up the attachment by the returned file
                    // name as the destPath key, sets its URL to that name and records it in
                    // uploadedFiles; a failure leaves the local path, so buildAttachmentXml skips
                    // that item.
                    uploadCount[0]--;
                    if (result != null)
                    {
                        uploadProgressDialog.setProgress(uploadProgressDialog.getProgress() + 1);
                        PlaceItem match = pendingUploads.get(result.getFileName());
                        if (match != null)
                        {
                            match.setUrl(result.getFileName());
                            uploadedFiles.add(match.getUrl());
                        }
                        pendingUploads.remove(result.getFileName());
                    }
                    else
                    {
                        // In case of upload failure
                        Toast.makeText(getActivity(), R.string.attachment_missing, Toast.LENGTH_LONG).show();
                    }

                    if (uploadCount[0] == 0)
                    {
                        buildAttachmentXml(uploadedFiles);
                    }
                }

                @Override
                public void onComplete(boolean isStarting)
                {
            
                }
            });

            for (int i = 0; i < attachments.size(); i++)
            {
                switch (attachments.get(i).getSubtitle())
                {
                    case "image":
                    case "video":
                        File file = new File(attachments.get(i).getUrl());
                        if (file.exists())
                        {
                            // Server file name: employee seq, underscore, current milliseconds,
                            // then the original file name; the same name is the key for matching
                            // the upload result.
                            String destPath = PaperConstants.empSeq + "_" + new Date().getTime()
                                    + file.getName();
                            pendingUploads.put(destPath, attachments.get(i));
                            // The count is set to the number of files queued so far, after each
                            // put.
                            uploadCount[0] = pendingUploads.size();

                            // The upload URL is the stored FileServiceUrl with "upload" appended;
                            // the destination is the doubled-separator directory followed by
                            // Companity, PaperAttachments and the server file name.
                            fileService.upload(prefStore
                                            .getString("FileServiceUrl", "") + "upload",
                                    path + fileServerFormat + "Companity" + fileServerFormat + "PaperAttachments"
                                            + fileServerFormat + destPath, file.getAbsolutePath());
                        }
                        else
                        {
                            // A missing file is reported and skipped; it gets no upload and stays
                            // out of the XML.
                            Toast.makeText(getActivity(), "File" + file.getName() + " doesn't exist", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                }
            }
            // Covers the case where nothing was queued (only places, links or an event, or every
            // file missing): no upload result will arrive, so the XML is built here.
            if (uploadCount[0] == 0)
            {
                buildAttachmentXml(uploadedFiles);
            }
        }
        else
        {
            submitPaper();
        }
    }
    
    // 포스팅하기 위한 xml 생성
    void buildAttachmentXml(ArrayList<String> uploadedFiles)
    {
        // One Attachment element per item, written in list order with no root element; AttachType
        // is 1 image, 2 video, 3 place, 4 link and 5 event.
        StringBuilder attXml = new StringBuilder();
        for (int i = 0; i < attachments.size(); i++)
        {
            switch (attachments.get(i).getSubtitle())
            {
                case "image":
                case "video":
                    // Only media whose URL was replaced by a successful upload are written.
                    if (uploadedFiles != null && uploadedFiles.contains(attachments.get(i).getUrl()))
                    {
                        attXml.append("<Attachment>");
                        attXml.append(attachments.get(i).getSubtitle().equals("image") ?
                                              "<AttachType>1</AttachType>" :
                                              "<AttachType>2</AttachType>");
                        attXml.append("<MediaURL>");
                        attXml.append(attachments.get(i).getUrl());
                        attXml.append("</MediaURL>");
                        attXml.append("</Attachment>");
                    }
                    break;
                case "map":
                    attXml.append("<Attachment>");
                    attXml.append("<AttachType>3</AttachType>");
                    PlaceItem attItem = attachments.get(i);
                    attXml.append("<LocationName>");
                    attXml.append(attItem.getPhone());
                    attXml.append("</LocationName>");
                    attXml.append("<Latitude>");
                    attXml.append(attItem.getLatitude());
                    attXml.append("</Latitude>");
                    attXml.append("<Longitude>");
                    attXml.append(attItem.getLongitude());
                    attXml.append("</Longitude>");
                    attXml.append("</Attachment>");
                    // Places, links and events advance the progress here, since they have no
                    // upload.
                    uploadProgressDialog.setProgress(uploadProgressDialog.getProgress() + 1);
                    break;
                case "link":
                    attXml.append("<Attachment>");
                    attXml.append("<AttachType>4</AttachType>");
                    PlaceItem urlAttItem = attachments.get(i);
                    attXml.append("<PageTitle>");
                    // Title and snippet are HTML-encoded before insertion; the page URL and
                    // thumbnail are appended as they are.
                    attXml.append(TextUtils.htmlEncode(urlAttItem.getCity()));
                    attXml.append("</PageTitle>");
                    attXml.append("<PageSnippet>");
                    attXml.append(TextUtils.htmlEncode(urlAttItem.getRegion()));
                    attXml.append("</PageSnippet>");
                    attXml.append("<PageURL>");
                    attXml.append(urlAttItem.getZipCode());
                    attXml.append("</PageURL>");
                    attXml.append("<PageThumbnail>");
                    attXml.append(urlAttItem.getCountry());
                    attXml.append("</PageThumbnail>");
                    attXml.append("</Attachment>");
                    uploadProgressDialog.setProgress(uploadProgressDialog.getProgress() + 1);
                    break;
                case "event":
                    attXml.append("<Attachment>");
                    attXml.append("<AttachType>5</AttachType>");
                    PlaceItem scheduleAttachItem = attachments.get(i);
                    attXml.append("<EventTitle>");
                    attXml.append(scheduleAttachItem.getNote());
                    attXml.append("</EventTitle>");
                    // Each time is its date plus a time of day. An all-day event adds 86,399,999
                    // ms to the end date, one millisecond short of 24 hours, and formats in the
                    // default time zone. A timed event adds rank to the start and score to the end
                    // and formats in UTC; hasInvalidSchedule has already required both to be
                    // non-null, which the unboxing here needs.
                    long endTime = scheduleAttachItem.getUpdatedTime();
                    long startTime = scheduleAttachItem.getCreatedTime();
                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.deadline_date_format));
                    if (scheduleAttachItem.isChecked())
                    {
                        endTime += 86399999;
                    }
                    else
                    {
                        endTime += scheduleAttachItem.getScore();
                        startTime += scheduleAttachItem.getRank();
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    attXml.append("<EventBeginTime>");
                    attXml.append(sdf.format(new Date(startTime)));
                    attXml.append("</EventBeginTime>");
                    attXml.append("<EventEndTime>");
                    attXml.append(sdf.format(new Date(endTime)));
                    attXml.append("</EventEndTime>");
                    attXml.append("<AllDayEvent>");
                    // 1 for an all-day event, 0 otherwise, matching the time handling above.
                    attXml.append(scheduleAttachItem.isChecked() ?  1 : 0);
                    attXml.append("</AllDayEvent>");
                    // LocationName is left out when the event has no place name; latitude and
                    // longitude are always written.
                    if (scheduleAttachItem.getPhone() != null)
                    {
                        attXml.append("<LocationName>");
                        attXml.append(scheduleAttachItem.getPhone());
                        attXml.append("</LocationName>");
                    }
                    attXml.append("<Latitude>");
                    attXml.append(scheduleAttachItem.getLatitude());
                    attXml.append("</Latitude>");
                    attXml.append("<Longitude>");
                    attXml.append(scheduleAttachItem.getLongitude());
                    attXml.append("</Longitude>");
                    attXml.append("</Attachment>");
                    uploadProgressDialog.setProgress(uploadProgressDialog.getProgress() + 1);
                    break;
            }
        }

        try
        {
            // A JSON failure is only printed, and the paper is still sent without attachments.
            paperJson.put("AttachmentXml", attXml.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        submitPaper();
    }
    
    // 작성한 게시물을 서버에 전송
    private void submitPaper()
    {
        // NotificationClient may answer through either callback; both dismiss the progress dialog
        // and, on success, broadcast the parsed paper and call onPaperCreated.
        NotificationClient notiClient = new NotificationClient(new NotificationClient.NotificationCallback()
        {
            @Override public void onRawResponse(String response)
            {
                uploadProgressDialog.cancel();
                Document xmlDoc = DataSetHelper.stringToDocument(response);

                NodeList errMsgElem = xmlDoc.getElementsByTagName("ErrorMessage");
                // Counts as a failure only when the first ErrorMessage element has a child node;
                // an empty ErrorMessage element is treated as success.
                if(errMsgElem.getLength() > 0 && errMsgElem.item(0).getChildNodes().item(0)!= null) {
                    Toast.makeText(getActivity(), R.string.paper_create_failure, Toast.LENGTH_SHORT).show();
                }
                else {
                    handleDocument(xmlDoc);
                }
            }

            private void handleDocument(Document xmlDoc) {
                NodeList notExistNodes = xmlDoc.getElementsByTagName("EmpNotExistMsg");
                // A missing-employee message is shown as a toast, but the submission still
                // proceeds as successful.
                if(notExistNodes.getLength() > 0  ) {
                    Node msg = notExistNodes.item(0).getChildNodes().item(0);
                    if(msg != null) {
                        String errMsg = msg.getNodeValue();
                        Toast.makeText(getActivity(), errMsg + " doesn't exist", Toast.LENGTH_SHORT).show();
                    }
                }

                createResult = PaperParser.parsePaper(xmlDoc);
                Intent broadcastIntent = new Intent("paper.broadcast");
                // Listeners of "paper.broadcast" receive action code 103 (101 for an update)
                // together with the parsed paper.
                broadcastIntent.putExtra(PaperConstants.EXTRA_ACTION, paperJson.optInt("OperationType") == 2 ? 101 : 103);
                broadcastIntent.putExtra(PaperConstants.EXTRA_PAPER, createResult);

                broadcastManager.sendBroadcast(broadcastIntent);
                onPaperCreated();
            }

            @Override public void onParsedResult(DataSet.Database database)
            {
                uploadProgressDialog.cancel();
                // Success needs a first table without an ErrorMessage column; its first row
                // becomes the paper. A null reply or one with no tables shows the generic error.
                if(database != null && database.tables.size() > 0 && database.tables.get(0).columns.findColumn("ErrorMessage") == null) {
                    createResult = PaperParser.paperFromRecord(database.tables.get(0).rows.get(0));
                    // The open feed takes the new paper as from the raw-XML reply above.
                    Intent broadcastIntent = new Intent("paper.broadcast");
                    broadcastIntent.putExtra(PaperConstants.EXTRA_ACTION, paperJson.optInt("OperationType") == 2 ? 101 : 103);
                    broadcastIntent.putExtra(PaperConstants.EXTRA_PAPER, createResult);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    onPaperCreated();
                }
                else{
                    Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show();
                }
            }
        }, getActivity());
        notiClient.send(paperJson.toString());
    }

    // 포스팅 완료 및 포스팅 값 처리
    private void onPaperCreated() {
        // Skipped when getView() returns null. In that case no toast is shown and no fragment is
        // removed.
        if(getView() != null) {
            // Recent receivers are saved only for non-official user selections, as comma-joined
            // ids with the current time: ids 12 and 34 become "12,34".
            if(!isOfficial && selectedReceivers.size() > 0) {
                StringBuilder userSeqs = new StringBuilder();
                for (SelectOption receiver : selectedReceivers) {
                    if(userSeqs.length() != 0) {
                        userSeqs.append(",");
                    }
                    userSeqs.append(receiver.getId());
                }

                MessageDatabase db = MessageDatabase.getInstance(getActivity());
                db.replaceRecentReceiver(SessionInfo.dsnBis, SessionInfo.companySeq,
                        SessionInfo.userSeq, userSeqs.toString(), System.currentTimeMillis());
                db.close();
            }

            // After the success toast the fragment is removed and the back stack popped.
            Toast.makeText(getActivity(), R.string.paper_success, Toast.LENGTH_SHORT).show();
            getParentFragmentManager().beginTransaction().remove(NoticeCreateFragment.this).commit();
            getParentFragmentManager().popBackStack();
        }
    }

    private void updateReceiverText()
    {
        // Names are joined with ", "; the text turns bold when at least one user is chosen and is
        // empty with none.
        StringBuilder receiverNames = new StringBuilder();
        for (SelectOption sel : selectedReceivers)
        {
            if (receiverNames.length() > 0)
            {
                receiverNames.append(", ");
            }
            receiverNames.append(sel.getCode());
        }
        receiveGroupText.setTypeface(null, selectedReceivers.size() > 0 ? Typeface.BOLD : Typeface.NORMAL);
        receiveGroupText.setText(receiverNames);
    }
    
    // 선택한 부서 이름 표시
    private void updateDepartmentText() {
        // Department names are joined with ", " in the same way as user names.
        StringBuilder recvDeptNames = new StringBuilder();
        for (Department dept : selectedDepartments) {
            if (recvDeptNames.length() > 0) {
                recvDeptNames.append(", ");
            }
            recvDeptNames.append(dept.getName());
        }
        receiveGroupText.setTypeface(null, selectedReceivers.size() > 0 ? Typeface.BOLD : Typeface.NORMAL);
        receiveGroupText.setText(recvDeptNames);
    }
    
    // 부서 리스트에서 선택
    private void openDepartmentSelect() {
        // The current departments are passed in so the picker opens with them; the reply arrives
        // as code 81.
        Intent intent = new Intent(getActivity(), DepartmentSelectActivity.class);
        intent.putExtra("selectedDepts", selectedDepartments);
        startActivityForResult(intent, 81);
    }

    // 유저 리스트에서 선택
    private void openUserSelect()
    {
        // Skips when a ReceiverSelectFragment is already in the addcreate container, so repeated
        // taps do not stack copies.
        Fragment fm = getParentFragmentManager().findFragmentById(R.id.addcreate);
        if (!(fm instanceof ReceiverSelectFragment))
        {
            ReceiverSelectFragment fillFragment = new ReceiverSelectFragment();
            Bundle args = new Bundle();
            args.putString("userId", userId);
            fillFragment.setArguments(args);
            if (selectedReceivers.size() > 0)
            {
                fillFragment.setSelectedUsers(selectedReceivers);
            }
            // The returned selection replaces the current one as a whole.
            fillFragment.setListener(new ReceiverSelectFragment.OnReceiverSelectedListener()
            {
                @Override public void onReceiverSelected(ArrayList<SelectOption> options)
                {
                    selectedReceivers.clear();
                    selectedReceivers.addAll(options);
                    updateReceiverText();
                }

            });
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom,
                            R.animator.slide_from_bottom, R.animator.push_to_bottom)
                    .add(getId(), fillFragment)
                    .commit();
        }
    }

    // 포스팅 여부 한번 더 확인
    private void showSubmitConfirm() {
        // Replaced before the dialog so a cancelled or failed earlier attempt leaves no stale
        // keys.
        paperJson = new JSONObject();
        MessageBox messageBox = new MessageBox(getActivity());
        MessageBoxListener messageBoxListener = new MessageBoxListener() {
            @Override
            public void onButtonClick(int buttonIndex) {
                if (buttonIndex == 1) {
                    // The progress maximum is the attachment count; with no attachments it is 0.
                    int fileCount = attachments.size();
                    KeyboardUtil.hideKeyboard(getActivity());
                    // ProgressDialog 처리
                    uploadProgressDialog = new ProgressDialog(getActivity());
                    uploadProgressDialog.setCancelable(false);
                    uploadProgressDialog.setIndeterminate(false);
                    uploadProgressDialog.setMax(fileCount);
                    uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    uploadProgressDialog.setMessage(getString(R.string.uploading));
                    uploadProgressDialog.show();

                    // 해시태그 추출
                    StringBuilder hashtagXml = new StringBuilder();

                    String noticeContent = noticeEditText.getText().toString();
                    // Every hashtag match is wrapped in a HashTag element in text order; repeated
                    // hashtags are written each time.
                    Matcher matcher = PaperConstants.HASHTAG_PATTERN.matcher(noticeContent);
                    while (matcher.find()) {
                        hashtagXml.append("<HashTag>");
                        hashtagXml.append(matcher.group());
                        hashtagXml.append("</HashTag>");
                    }

                    try {
                        paperJson.put("DsnBis", SessionInfo.dsnBis);
                        paperJson.put("DsnOper", SessionInfo.dsnOper);
                        paperJson.put("NotiYN", notifyButton.isSelected() ? 1 : 0);
                        // OperationType 1 creates a paper. A passed-in paper turns this into 2
                        // with its PaperId, except in copy mode, which keeps 1 so the copy is a
                        // new paper.
                        paperJson.put("OperationType", 1);
                        // A paper passed in to modify (not to copy) goes back under its id, as an update.
                        SearchResult editedPaper = (SearchResult) getArguments().getSerializable("paper_bundle");
                        if (editedPaper != null && !getArguments().getBoolean("isCopyCreateMode", false)) {
                            paperJson.put("OperationType", 2);
                            paperJson.put("PaperId", editedPaper.getId());
                        }
                        paperJson.put("Type", PaperConstants.TYPE_TEXT);
                        paperJson.put("IsOfficial", isOfficial ? 1 : 0);
                        paperJson.put("CompanySeq", SessionInfo.companySeq);
                        paperJson.put("NotiBody", noticeContent);
                        paperJson.put("CreatedBy", String.valueOf(SessionInfo.empSeq));

                        // Receivers are sent only when not official. MultiReceiver follows the
                        // department count when departments are chosen, else the user count: one
                        // department holding five users gives 0, two users with no department give
                        // 1.
                        if (!isOfficial && selectedReceivers.size() > 0) {
                            JSONArray receivers = new JSONArray();
                            for (SelectOption receiver : selectedReceivers) {
                                receivers.put(receiver.getId());
                            }
                            paperJson.put("Receivers", receivers);
                            if (selectedDepartments.size() > 0) {
                                paperJson.put("LabelDeptSeq", selectedDepartments.get(0).getCode());
                                paperJson.put("MultiReceiver", selectedDepartments.size() > 1 ? 1 : 0);
                            }
                            else {
                                paperJson.put("MultiReceiver", selectedReceivers.size() > 1 ? 1 : 0);
                            }
                        }

                        // HashTagXml is left out when the body has no hashtags.
                        if (hashtagXml.length() > 0) {
                            paperJson.put("HashTagXml", hashtagXml.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Continues the chain: uploads, then the attachment XML, then the send.
                    uploadAttachments();
                }
            }
        };
        messageBox.setMessage(getString(R.string.paper_edit_warning));
        messageBox.setListener(messageBoxListener);
        messageBox.setType("MsgBoxTypeConfirmCancel");
        messageBox.setCancelable(false);
        messageBox.show(getActivity());
    }

    private void showMessage(String msgStr) {
        MessageBox messageBox = new MessageBox(getActivity());
        messageBox.setType("MsgBoxTypeOK");
        messageBox.setMessage(msgStr);
        messageBox.show(getActivity());
        // Unlike the confirm dialogs, this OK message can be dismissed with back.
        messageBox.setCancelable(true);
    }

    private boolean hasInvalidSchedule() {
        // Runs only while the schedule button is selected; events are checked in list order, and
        // the first error found is shown and ends the check with true.
        if (((ImageButton) keyboardOptionView.findViewById(R.id.opt_schedule_attach)).isSelected()) {
            for (PlaceItem item : attachments) {
                if (item.getSubtitle().equals("event")) {
                    String errorMsg = null;
                    // A createdTime of 0 means no start date was picked.
                    if (item.getCreatedTime() == 0) {
                        errorMsg = getString(R.string.no_date_error);
                    } else if (!item.isChecked()) {
                        // A timed event needs both times set by the time picker.
                        if (item.getRank() == null || item.getScore() == null) {
                            errorMsg = getString(R.string.no_time_error);
                        } else if (item.getCreatedTime() + item.getRank() > item.getUpdatedTime() + item.getScore()) {
                            errorMsg = getString(R.string.end_date_lesser_error);
                        }
                    } else if (item.getCreatedTime() > item.getUpdatedTime()) {
                        // An all-day event compares the dates alone.
                        errorMsg = getString(R.string.end_date_lesser_error);
                    }

                    if (errorMsg != null) {
                        showMessage(errorMsg);
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    // 글 작성창 닫기
    public void slideOutAndClose() {
        // Does nothing once the view is gone. Otherwise the root slides right by its own width,
        // the drawer is unlocked, and the fragment is removed.
        if(getView() != null) {
            KeyboardUtil.hideKeyboard(getActivity());
            View root = getView();
            root.animate().translationX(root.getWidth()).start();
            DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getParentFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.enter_from_right, R.animator.none,
                            R.animator.enter_from_right, R.animator.none)
                    .remove(this)
                    .commit();
        }
    }
    
    // 달력 숨기기
    private void hideDatePicker() {
        calendarWrapper.setVisibility(View.GONE);
        // A Handler on the calling thread's looper, posted with no delay so the guideline collapse
        // runs after the current work.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout cl = (ConstraintLayout) getView();
                Transition ct = new AutoTransition();
                ct.setDuration(150);
                TransitionManager.beginDelayedTransition(cl, ct);
                ConstraintSet constraintSet2 = new ConstraintSet();
                constraintSet2.clone(cl);
                constraintSet2.setGuidelineBegin(R.id.datepicker_guideline, 0);
                constraintSet2.applyTo(cl);
            }
        }, 0);
        // Cleared at once, so the next back press goes to the draft check even while the collapse
        // still runs.
        isDatePickerShown = false;
    }
}
