/*
 * Lets the user add new options, either free text or dates, to an existing vote, each with an
 * optional limit and image, video, map or link attachments, and submits them in one server
 * request. onCreateView reads the option type, paper id and existing options from the arguments
 * and wires the option input, attachment buttons and date picker. addOption moves the option being
 * built (currentItem) into both the adapter's list and voteItems, which holds only the options
 * added here. The OK button runs submitVote, then uploadAttachments, which uploads each image or
 * video file and calls sendVoteItems once no upload is outstanding; that method builds the Vote
 * XML and posts it. On success the parsed result is kept, the fragment is closed, and onDestroy
 * hands the result to the listener.
 */
package kr.co.lanleto.companity.Vote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.BackPressHandler;
import app.image.GeoItem;
import app.image.PaperParser;
import app.config.SessionInfo;
import app.login.RequestSender;
import app.model.PlaceItem;
import app.model.Section;
import search.SearchResult;
import app.model2.DataSet;
import app.model3.IntTriple;
import app.model3.LongCallback;
import util.KeyboardUtil;
import app.remote.FileService;
import app.util.PreferenceStore;
import config.PaperConstants;

import calendar.CalendarFragment;

import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import upload.UploadResult;
import dialog.MessageBox;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kr.co.lanleto.companity.MapViewActivity;
import kr.co.lanleto.companity.MediaPickerActivity;
import kr.co.lanleto.companity.Search.SearchActivity;
import kr.co.lanleto.everwork.R;

import static config.PaperConstants.ITEM_TYPE_DATE;
import static config.PaperConstants.ITEM_TYPE_TEXT;

/**
 * Implements BackPressHandler through onBackPressed, which returns whether the back press was
 * handled here, and LongCallback through onTick, which receives a picked date in epoch
 * milliseconds.
 */
public class VoteOptionFragment extends Fragment implements BackPressHandler, LongCallback {
    /**
     * Row of attachment buttons. A button's selected state marks that the current option already
     * holds that kind of attachment, which turns its next click into a preview instead of a new
     * pick.
     */
    private KeyBoardOptionView keyboardOptionView;
    private CompanityOptionView addOptionView;
    /**
     * ITEM_TYPE_TEXT or ITEM_TYPE_DATE, taken from the arguments; it picks the input mode, how
     * option names are built and how VoteTitle is written.
     */
    private int optionType;
    /**
     * Only the options added in this fragment, in the order they were added. They sit at the end
     * of the adapter's list, after the options passed in, and they are the only ones sent.
     */
    private ArrayList<Section> voteItems;
    /**
     * Set only from a successful server reply; onDestroy delivers it.
     */
    app.model.SearchResult voteResult;
    private String paperId;
    /**
     * Used by onDestroy without a null check, so it has to be set before a submit can succeed.
     */
    VoteResultListener resultListener;
    private boolean datePickerVisible;
    /**
     * Year, zero-based month and day of each date already taken, both from the passed-in options
     * and from dates picked here; handed to the calendar so those dates can't be chosen again.
     */
    private ArrayList<IntTriple> unselectableDates;
    /**
     * The option being composed. onActivityResult adds attachments to its entries, and addOption
     * replaces it with a new Section once it has been added.
     */
    private Section currentItem;
    /**
     * Positional request parameters: company seq, employee seq and paper id at indexes 0 to 2,
     * then the vote XML at index 3.
     */
    ArrayList<String> requestFields;
    /**
     * Source of the FileServiceUrl preference, used as the upload base.
     */
    PreferenceStore prefs;
    /**
     * Created in uploadAttachments; cancelled when the server reply arrives or when there is
     * nothing to send.
     */
    ProgressDialog progressDialog;
    int remainingUploads;
    /**
     * Local path of each image or video waiting to upload, mapped to the index of its option in
     * voteItems. An entry is removed when its upload succeeds.
     */
    HashMap<String, Integer> pendingFiles;
    /**
     * Local path mapped to the name the upload reported; buildAttachmentXml writes that name as
     * MediaURL.
     */
    HashMap<String, String> uploadedPaths;
    /**
     * Generated upload name mapped back to the local absolute path, so that an upload result can
     * be matched to its file.
     */
    HashMap<String, String> fileNames;

    /**
     * Shows a horizontal progress dialog that can't be cancelled and starts one asynchronous
     * upload for each pending file that exists. The dialog's maximum is the number of pending
     * files, or 1 when there are none, and with none the vote is sent straight away.
     */
    private void uploadAttachments() {
        progressDialog=new ProgressDialog(requireActivity());
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax((pendingFiles.size()==0)?1:pendingFiles.size());
        progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("uploading  ");
        progressDialog.show();

        // One callback is expected per pending file that exists; a missing one is counted off
        // below. The request is sent when this count reaches zero.
        remainingUploads = pendingFiles.size();
        if (pendingFiles.size() > 0) {

            // Of the listener's callbacks only onUploadResult does work here; it drives both the
            // progress and the final send.
            FileService fileService = new FileService(requireActivity(), new FileService.FileOperationListener() {

                @Override
                public void onComplete(boolean fileExisted) {
                    /* Not used here */
                    Log.e("", "");
                }

                @Override
                public void onFileSaved(boolean success, String path, String name) {
                    /* Not used here */
                    Log.e("", "");
                }

                @Override
                public void onUploadResult(UploadResult uploadResult) {

                    // This is decremented for every callback, including a null result, so the vote
                    // is still sent after a failed upload. buildAttachmentXml then leaves that file
                    // out, since it has no uploaded name.
                    remainingUploads--;

                    if(uploadResult != null)
                    {
                        // The reported name is the generated unique id. fileNames turns it back
                        // into the local path, and only a path still pending is recorded, so a
                        // repeated result for the same file counts once.
                        if (pendingFiles.containsKey(fileNames.get(uploadResult.getName())))
                        {
                            uploadedPaths.put(fileNames.get(uploadResult.getName()), uploadResult.getName());
                            pendingFiles.remove(fileNames.get(uploadResult.getName()));
                            // Progress is the number of files uploaded so far, for example 2 once
                            // two of three uploads have reported back.
                            progressDialog.setProgress(uploadedPaths.size());
                        }
                    }
                    else
                    {
                        Toast.makeText(requireActivity(), getString(R.string.attachment_missing), Toast.LENGTH_SHORT)
                                .show();
                    }

                    if (remainingUploads == 0)
                    {
                        sendVoteItems(requestFields);
                    }
                }
            });

            for (Map.Entry<String, Integer> pending : pendingFiles.entrySet()) {

                File attachedFile = new File(pending.getKey());
                if (attachedFile.exists()) {

                    // The server-side name is the employee seq, an underscore, the current time in
                    // milliseconds and the file name, which keeps uploads made at different
                    // moments apart.
                    String uniqueId = PaperConstants.empSeq + "_" + new Date().getTime() + attachedFile.getName();

                    // Each single backslash in the session's server directory is doubled so that
                    // it matches the doubled separators in the fixed part of the target path.
                    String fileServerDir= SessionInfo.fileServerDir.replace("\\","\\\\");
                    fileNames.put(uniqueId, attachedFile.getAbsolutePath());
                    // The URL is the stored "FileServiceUrl" preference plus "upload".
                    fileService.uploadAsync(prefs.getString("FileServiceUrl", "") + "upload", fileServerDir+"\\\\Companity\\\\VoteAttachments\\\\" + uniqueId, attachedFile.getAbsolutePath());
                } else {
                    // A missing file gets no callback, so it is counted off here.
                    remainingUploads--;
                    Toast.makeText(requireActivity(), getString(R.string.attachment_missing), Toast.LENGTH_SHORT)
                            .show();
                }
            }
            // The count reaches zero here only when no upload is outstanding, for example when
            // every file was missing and so no callback will ever arrive.
            if (remainingUploads == 0)
                sendVoteItems(requestFields);
        } else {
            sendVoteItems(requestFields);
        }
    }

    /**
     * Hides the calendar wrapper at once, then on a posted task animates the guideline back to 0
     * over 150 ms so that the picker area collapses. The flag is cleared immediately, before the
     * animation runs.
     */
    private void hideDatePicker() {
        View view;
        view = getView();
        view.findViewById(R.id.calendar_wrapper).setVisibility(View.GONE);

        // A zero delay still defers the animation until the current main-thread work has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /* Collapse the date picker by animating its guideline back to zero */
                View v = getView();
                // The cast holds only if the view returned by onCreateView, the inflated
                // fragment_vote_option_add layout, has a ConstraintLayout as its root.
                ConstraintLayout constraintLayout = (ConstraintLayout) v;
                Transition transition = new AutoTransition();
                transition.setDuration(150);
                TransitionManager.beginDelayedTransition(constraintLayout, transition);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(constraintLayout);
                constraintSet.setGuidelineBegin(R.id.datepicker_guideline, 0);
                constraintSet.applyTo(constraintLayout);

            }
        }, 0);

        datePickerVisible = false;
    }

    /**
     * Resets the request fields, hides the keyboard, puts the three fixed parameters at indexes 0
     * to 2, queues the image and video files of every new option, then hands off to
     * uploadAttachments. Only voteItems is scanned, so the options passed in are not sent again.
     */
    private void submitVote() {
        requestFields.clear();
        KeyboardUtil.hideKeyboard(requireActivity());

        requestFields.add(0, PaperConstants.companySeq);
        requestFields.add(1, PaperConstants.empSeq);
        requestFields.add(2, paperId);

        /* Collect the image and video attachments of all the vote items for upload */
        for (int i=0; i<voteItems.size();i++) {
            if(voteItems.get(i).getEntries()!=null) {
                for (int j = 0; j < voteItems.get(i).getEntries().size(); j++) {
                    PlaceItem item = voteItems.get(i).getEntries().get(j);
                    // Null entries are skipped so that a gap in the list doesn't stop the scan.
                    if(item == null)
                        continue;
                    if (item.getSubtitle().equals("image") || item.getSubtitle().equals("video")) {
                        // Keyed by the entry URL, which is the path the picker returned, so the
                        // same file attached twice is queued only once.
                        pendingFiles.put(item.getUrl(), i);
                    }
                }
            }
        }
        uploadAttachments();
    }


    /**
     * Builds one Attachment element per entry, leaving out an image or video that did not upload.
     * AttachType is 1 for image, 2 for video, 3 for map and 4 for link. It returns an empty string
     * when the item has no entries.
     */
    private String buildAttachmentXml(Section item) {

        StringBuilder xmlString = new StringBuilder();

        if (item.getEntries() == null)
            return xmlString.toString();

        for(int i=0; i<item.getEntries().size(); i++) {
            PlaceItem entry = item.getEntries().get(i);
            // The subtitle is the kind set by onActivityResult: "image", "video", "map" or "link".
            switch (entry.getSubtitle()) {
                case "map":
                    // LocationName comes from the phone field, where onActivityResult stores the
                    // location's label or detail.
                    xmlString.append("<Attachment>");
                    xmlString.append("<AttachType>"+"3"+"</AttachType>");
                    xmlString.append("<LocationName>");
                    xmlString.append(entry.getPhone());
                    xmlString.append("</LocationName>");
                    xmlString.append("<Latitude>");
                    xmlString.append(entry.getLatitude());
                    xmlString.append("</Latitude>");
                    xmlString.append("<Longitude>");
                    xmlString.append(entry.getLongitude());
                    xmlString.append("</Longitude>");
                    break;
                case "video":
                    // A file that did not upload has no uploaded name and is left out.
                    if (uploadedPaths.get(entry.getUrl()) == null)
                        continue;
                    xmlString.append("<Attachment>");
                    xmlString.append("<AttachType>"+"2"+"</AttachType>");
                    xmlString.append("<MediaURL>");
                    xmlString.append(uploadedPaths.get(entry.getUrl()));
                    xmlString.append("</MediaURL>");
                    break;
                case "image":
                    if (uploadedPaths.get(entry.getUrl()) == null)
                        continue;
                    xmlString.append("<Attachment>");
                    xmlString.append("<AttachType>"+"1"+"</AttachType>");
                    xmlString.append("<MediaURL>");
                    xmlString.append(uploadedPaths.get(entry.getUrl()));
                    xmlString.append("</MediaURL>");
                    break;
                case "link":
                    xmlString.append("<Attachment>");
                    xmlString.append("<AttachType>"+"4"+"</AttachType>");
                    xmlString.append("<PageTitle>");
                    // Title and snippet are HTML-encoded so that characters such as < or & can't
                    // break the XML.
                    xmlString.append(TextUtils.htmlEncode(entry.getCity()));
                    xmlString.append("</PageTitle>");
                    xmlString.append("<PageSnippet>");
                    xmlString.append(TextUtils.htmlEncode(entry.getRegion()));
                    xmlString.append("</PageSnippet>");
                    xmlString.append("<PageURL>");
                    xmlString.append(entry.getZipCode());
                    xmlString.append("</PageURL>");
                    xmlString.append("<PageThumbnail>");
                    xmlString.append(entry.getCountry());
                    xmlString.append("</PageThumbnail>");
                    break;
                default:
                    // An unknown kind writes nothing, and continue skips its closing tag as well.
                    continue;
            }

            // The closing tag is shared by the four cases that use break.
            xmlString.append("</Attachment>");
        }
        return xmlString.toString();
    }

    /**
     * Makes the wrapper and the calendar container visible, then on a posted task animates the
     * guideline out to the date_container_height dimension over 150 ms, which opens the space the
     * picker fills.
     */
    private void showDatePicker() {
        getView().findViewById(R.id.calendar_wrapper).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.datepicker_dialog_container).setVisibility(View.VISIBLE);

        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                View v = getView();
                ConstraintLayout constraintLayout = (ConstraintLayout) v;
                Transition transition = new AutoTransition();
                transition.setDuration(150);
                TransitionManager.beginDelayedTransition(constraintLayout, transition);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(constraintLayout);
                constraintSet.setGuidelineBegin(R.id.datepicker_guideline, (int) getResources().getDimension(R.dimen.date_container_height));
                constraintSet.applyTo(constraintLayout);
            }
        }, 0);

        datePickerVisible = true;
    }

    /**
     * Opens the calendar so a date can be chosen for the current option, with defaultDate
     * preselected when given and the taken dates passed as unselectable.
     */
    private void showDatePickerDialog(Long defaultDate) {

        // A CalendarFragment is reused only if the parent manager already holds one in that
        // container; otherwise a new one is created.
        CalendarFragment f_CalendarFragment = (CalendarFragment) getParentFragmentManager().findFragmentById(R.id.datepicker_dialog_container);
        if (f_CalendarFragment == null)
            f_CalendarFragment = new CalendarFragment();

        KeyboardUtil.hideKeyboard(requireActivity());

        Bundle bundle = new Bundle();
        // defaultDate is null while the option has no date yet, and the unselectable list is added
        // only when it is non-empty.
        if (defaultDate != null)
            bundle.putLong("defalultValue", defaultDate);
        if (unselectableDates.size() > 0)
            bundle.putSerializable("unselectabledates", unselectableDates);
        f_CalendarFragment.setArguments(bundle);

        // The calendar lives in this fragment's child manager, which is where onBackPressed looks
        // for it.
        getChildFragmentManager().beginTransaction().replace(R.id.datepicker_dialog_container, f_CalendarFragment).commit();

        showDatePicker();

        datePickerVisible = true;
        // Whenever the calendar reports a changed selection, the picker area is collapsed.
        f_CalendarFragment.setDateSelectionListener(new CalendarFragment.DateSelectionListener() {
            @Override
            public void onSelectionChanged() {
                hideDatePicker();
            }
        });
    }

    /**
     * Shows a message box with a single OK button.
     */
    private void showMessage(String message) {
        MessageBox messageBox = new MessageBox(requireActivity());
        messageBox.setType("MsgBoxTypeOK");
        messageBox.setMessage(message);
        messageBox.show(requireActivity());
    }

    /**
     * Builds one Vote element per new option and sends the whole XML together with the request
     * once the last option is built, so nothing is sent when voteItems is empty. For example, a
     * text option "Lunch" with limit 3 and no attachments gives
     * <Vote><VoteTitle>Lunch</VoteTitle><VoteLimit>3</VoteLimit></Vote>.
     */
    private void sendVoteItems(ArrayList<String> fields) {
        // With nothing new no request goes out, so the dialog closes here.
        if (voteItems.isEmpty())
            progressDialog.cancel();

        // Date options write expiresAt, the picked time in milliseconds, as a four-digit year,
        // month and day joined by dashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        StringBuilder voteXMLString = new StringBuilder();
        for (int i=0; i<voteItems.size();i++) {
            voteXMLString.append("<Vote>");

            // Text titles are HTML-encoded; date titles contain only digits and dashes, so they
            // need no encoding.
            String voteTitle = (optionType == ITEM_TYPE_TEXT)?
                    TextUtils.htmlEncode(voteItems.get(i).getName()):
                    dateFormat.format(new Date(voteItems.get(i).getExpiresAt()));
            voteXMLString.append("<VoteTitle>");
            voteXMLString.append(voteTitle);
            voteXMLString.append("</VoteTitle>");

            // A limit that is unset, zero or negative writes no VoteLimit element.
            if (voteItems.get(i).getLimit() != null && voteItems.get(i).getLimit() > 0) {
                voteXMLString.append("<VoteLimit>");
                voteXMLString.append(voteItems.get(i).getLimit());
                voteXMLString.append("</VoteLimit>");
            }

            String voteAttachments = buildAttachmentXml(voteItems.get(i));
            voteXMLString.append(voteAttachments);
            voteXMLString.append("</Vote>");

            // The request goes out on the last index so that the XML already holds every option.
            if (i == voteItems.size()-1) {

                RequestSender.ResultListener rl = new RequestSender.ResultListener() {
                    @Override
                    public void onResult(DataSet.Database database, String contentId, String action) {
                        progressDialog.cancel();

                        // Success needs at least one table with no ErrorMessage column. Its first
                        // row becomes voteResult, which onDestroy hands to resultListener.
                        if (database.tables.size() > 0 && database.tables.get(0).columns.getColumn("ErrorMessage") == null) {
                            voteResult = PaperParser.paperFromRecord(database.tables.get(0).rows.get(0));
                            closeFragment();
                        } else {
                            Toast.makeText(requireActivity(), R.string.error_generic, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                };

                // Index 3 follows the three fixed fields that submitVote puts at indexes 0 to 2.
                fields.add(3, voteXMLString.toString());
                RequestSender addPaperRequest = new RequestSender(requireActivity(), rl, 0, null);
                // Sends the positional fields to the "_SCAMobile_AddVoteItem" procedure; rl
                // receives the reply.
                addPaperRequest.sendList("_SCAMobile_AddVoteItem", fields, true);
            }
        }
    }

    /**
     * Clears the selected state of all four attachment buttons so that each one's next click opens
     * a picker instead of a preview.
     */
    void resetAttachButtons() {
        keyboardOptionView.getVdoAttachBtn().setSelected(false);
        keyboardOptionView.getMapAttachBtn().setSelected(false);
        keyboardOptionView.getImgAttachBtn().setSelected(false);
        keyboardOptionView.getUrlAttachBtn().setSelected(false);
    }

    /**
     * Empties the option input: hides the four attachment indicators, drops the held attachment
     * values and clears the option and limit text. It changes only the view, not currentItem's
     * entries.
     */
    void clearOptionInputs() {
        addOptionView.imgAttachmentIndicator.setVisibility(View.GONE);
        addOptionView.vdoAttachmentIndicator.setVisibility(View.GONE);
        addOptionView.mapAttachmentIndicator.setVisibility(View.GONE);
        addOptionView.linkAttachmentIndicator.setVisibility(View.GONE);

        addOptionView.setAttachedImageUri(null);
        addOptionView.setLocationInfo(null);
        addOptionView.setAttachedVideoUrl(null);
        addOptionView.getOptionTxt().setText("");
        addOptionView.setAttachedUrlSearchItem(null);
        addOptionView.getLimitTxt().setText("");
    }

    /**
     * Removes this fragment through the activity's fragment manager with right-side animations;
     * the removal leads to onDestroy, which delivers any stored result.
     */
    void closeFragment() {
        KeyboardUtil.hideKeyboard(requireActivity());
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.enter_from_right, R.animator.exit_from_right)
                .remove(this)
                .commit();
    }

    public void setResultListener(VoteResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Turns a picker result into an attachment entry on currentItem: 77 is an image, 78 a video,
     * 79 a map location and 80 a web link. Any other code, or a result other than RESULT_OK, goes
     * to the superclass and adds nothing. The entries list is created first, even when no entry
     * ends up being added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (currentItem.getEntries() == null)
            currentItem.setEntries(new ArrayList<PlaceItem>());

        PlaceItem attachmentItem = new PlaceItem();
        attachmentItem.setEnabled(true);

        if (resultCode == Activity.RESULT_OK && requestCode == 77) {

            // PhotoPath is a local file path; submitVote later uploads it from that path.
            String imageUri = data.getStringExtra("PhotoPath");

            attachmentItem.setSubtitle("image");
            attachmentItem.setUrl(imageUri);

            addOptionView.imgAttachmentIndicator.setVisibility(View.VISIBLE);
            addOptionView.setAttachedImageUri(imageUri);
            keyboardOptionView.getImgAttachBtn().setSelected(true);

        } else if (resultCode == Activity.RESULT_OK && requestCode == 78) {

            attachmentItem.setSubtitle("video");

            String videoUri = data.getStringExtra("VideoPath");

            attachmentItem.setUrl(videoUri);
            keyboardOptionView.getVdoAttachBtn().setSelected(true);
            addOptionView.setAttachedVideoUrl(data.getStringExtra("VideoPath"));
                                     // Shows the video attachment marker inside the option view.
                                     ImageButton videoButton =
                    (ImageButton) addOptionView.findViewById(R.id.opt_vdo_attach);
            videoButton.setVisibility(View.VISIBLE);

        } else if (resultCode == Activity.RESULT_OK && requestCode == 79) {

            GeoItem locationObj = (GeoItem) data.getSerializableExtra("mapObj");

            attachmentItem.setSubtitle("map");
            attachmentItem.setLatitude(locationObj.getLatitude());
            attachmentItem.setLongitude(locationObj.getLongitude());
            // The location's label is stored, or its detail when the label is null;
            // buildAttachmentXml writes this value as LocationName.
            attachmentItem.setPhone(locationObj.getLabel() == null ?
                    locationObj.getDetail() : locationObj.getLabel());

            keyboardOptionView.getMapAttachBtn().setSelected(true);
            addOptionView.setLocationInfo(locationObj);
            addOptionView.findViewById(R.id.opt_place_attach).setVisibility(View.VISIBLE);

        } else if (resultCode == Activity.RESULT_OK && requestCode == 80) {

            SearchResult urlSearchItem =
                    (SearchResult) data.getSerializableExtra("searchItem");

            // The link's parts go into address-named fields: buildAttachmentXml reads the country
            // field as the thumbnail, the region as the snippet, the city as the title and the zip
            // code as the URL.
            attachmentItem.setCountry(urlSearchItem.getImageUrl());
            attachmentItem.setRegion(urlSearchItem.getSnippet());
            attachmentItem.setCity(urlSearchItem.getTitle());
            attachmentItem.setZipCode(urlSearchItem.getLink());
            attachmentItem.setSubtitle("link");

            keyboardOptionView.getUrlAttachBtn().setSelected(true);
            addOptionView.setAttachedUrlSearchItem(urlSearchItem);
            addOptionView.findViewById(R.id.opt_weburl_attach).setVisibility(View.VISIBLE);

        }  else {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // The entry is appended; the keyboard buttons open a picker only when their kind is not
        // already selected.
        currentItem.getEntries().add(attachmentItem);
    }

    /**
     * Inflates the layout, reads the arguments (optionType, paperId and the voteItems list, all of
     * which must be present), fills the adapter with the passed-in options and wires every
     * listener. The upload maps and the preferences are created last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v_VoteOptionAdd = inflater.inflate(R.layout.fragment_vote_option_add, container, false);

        RecyclerView recyclerView = v_VoteOptionAdd.findViewById(R.id.vote_option_recycler);

        Bundle args = getArguments();
        datePickerVisible = false;

        optionType = args.getInt("optionType");
        paperId = args.getString("paperId");
        voteItems = new ArrayList<>();
        unselectableDates = new ArrayList<>();
        currentItem = new Section();
        requestFields = new ArrayList<>();

        // The options passed in. New options are appended to this same list, which the adapter
        // shows.
        ArrayList<Section> items = (ArrayList<Section>) args.getSerializable("voteItems");

        Calendar dateCal = Calendar.getInstance();
        // For date votes, each existing name is parsed back with the default locale's long date
        // format, the same format addOption writes, and its year, zero-based month and day are
        // marked taken. A name that doesn't parse is skipped with a stack trace.
        if (optionType == ITEM_TYPE_DATE) {
            for (int i = 0; i < items.size(); i++) {
                try {
                    Date date = DateFormat.getDateInstance(DateFormat.LONG).parse(items.get(i).getName());
                    dateCal.setTimeInMillis(date.getTime());
                    IntTriple tripe = new IntTriple(dateCal.get(Calendar.YEAR),
                            dateCal.get(Calendar.MONTH),
                            dateCal.get(Calendar.DAY_OF_MONTH));
                    unselectableDates.add(tripe);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        final VoteOptionAdapter adapter = new VoteOptionAdapter(items);
        // Starts at the number of passed-in options, the position where the first new option will
        // sit; the remove listener uses it as the offset into voteItems.
        adapter.setSelectedPosition(items.size());

        LinearLayoutManager linearLayoutManager0 = new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager0);

        recyclerView.setAdapter(adapter);

        adapter.setOnRemoveListener(new VoteOptionAdapter.OptionRemoveListener() {
            @Override
            public void removeItem(int position) {
                // For a date option, the removed option's date is freed so that it can be picked
                // again.
                if (optionType == ITEM_TYPE_DATE) {
                    Calendar cal = Calendar.getInstance();
                    try {
                        Date date = DateFormat.getDateInstance(DateFormat.LONG).parse(items.get(position).getName());
                        cal.setTimeInMillis(date.getTime());
                        IntTriple tripe = new IntTriple(cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH));
                        unselectableDates.remove(tripe);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                items.remove(position);
                // The adapter position minus that offset gives the voteItems index; with 3
                // passed-in options, position 4 maps to voteItems index 1.
                voteItems.remove(position - adapter.getSelectedPosition());
                adapter.notifyItemRemoved(position);
                resetAttachButtons();
            }
        });


        addOptionView = ((CompanityOptionView) v_VoteOptionAdd.findViewById(R.id.add_option));

        addOptionView.getOptionTxt().requestFocus();

        addOptionView.setClickEvents(new CompanityOptionView.OptionActionListener() {
            @Override
            public void onOptionTextClicked(int position) {
                EditText textView = addOptionView.getOptionTxt();
                if (optionType == ITEM_TYPE_TEXT) {
                    textView.setEnabled(true);
                    if (datePickerVisible) {
                        // If the picker is open, the input becomes a text field again and the
                        // picker is collapsed.
                        textView.setInputType(InputType.TYPE_CLASS_TEXT);
                        hideDatePicker();
                    }
                    textView.requestFocus();
                } else {
                    // TYPE_NULL keeps the soft keyboard closed, so the date can come only from the
                    // picker, which is seeded with the date already chosen for this option.
                    textView.setInputType(InputType.TYPE_NULL);
                    if (!datePickerVisible) {
                        showDatePickerDialog(addOptionView.getDateData());
                    }
                }
            }

            @Override
            public void onOptionCloseClicked(int position) {
                // Cancelling the option frees its picked date, so the calendar allows that date
                // again.
                if (addOptionView.getDateData() != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(addOptionView.getDateData());
                    IntTriple unSelectableDAte = new IntTriple(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    unselectableDates.remove(unSelectableDAte);
                }
                clearOptionInputs();
                resetAttachButtons();
            }

            @Override
            public void onAttachmentDelete(int attachmentType, String entryType) {

                // Removes from currentItem the entries whose kind matches entryType, and resets
                // that kind's held value, button and indicator. The entries list has to exist
                // already; onActivityResult creates it.
                for (int i = 0; i < currentItem.getEntries().size(); i++) {

                    // only the attachment of the deleted type is removed
                    if (!entryType.equals(currentItem.getEntries().get(i).getSubtitle()))
                        continue;

                    switch (entryType) {
                        case "image":
                            addOptionView.setAttachedImageUri(null);
                            keyboardOptionView.getImgAttachBtn().setSelected(false);
                            addOptionView.getImgAttachmentIndicator().setVisibility(View.GONE);
                            break;
                        case "video":
                            addOptionView.setAttachedVideoUrl(null);
                            keyboardOptionView.getVdoAttachBtn().setSelected(false);
                            addOptionView.getVdoAttachmentIndicator().setVisibility(View.GONE);
                            break;
                        case "map":
                            addOptionView.setLocationInfo(null);
                            keyboardOptionView.getMapAttachBtn().setSelected(false);
                            addOptionView.getMapAttachmentIndicator().setVisibility(View.GONE);
                            break;
                        case "link":
                            addOptionView.setAttachedUrlSearchItem(null);
                            keyboardOptionView.getUrlAttachBtn().setSelected(false);
                            addOptionView.getLinkAttachmentIndicator().setVisibility(View.GONE);
                            break;
                        default:
                            // An unknown kind is left in the list.
                            continue;
                    }
                    currentItem.getEntries().remove(i);
                }

            }

            @Override
            public void onBackPressed() {
                // no implementation here
            }
        });

        keyboardOptionView = v_VoteOptionAdd.findViewById(R.id.vote_keyboard_option);
        keyboardOptionView.setKeyboardOptionEventsInterface(new KeyBoardOptionView.KeyboardOptionEvents() {

            // A selected map button means a location is already attached, so the click shows its
            // preview; otherwise MapViewActivity is opened with request code 79, which
            // onActivityResult handles.
            @Override
            public void onPlaceClick() {

                boolean locationPreviewIsVisible = keyboardOptionView.getMapAttachBtn().isSelected();
                if (locationPreviewIsVisible) {
                    addOptionView.showMapPreview();

                } else {
                    Intent mapViewIntent = new Intent(requireActivity(), MapViewActivity.class);

                    startActivityForResult(mapViewIntent, 79);
                }
            }

            // Same flow as the map button: a preview if a link is already attached, otherwise
            // SearchActivity with request code 80.
            @Override
            public void onUrlClick() {

                if (addOptionView.getId() != 0) {

                    boolean urlPreviewIsVisible = keyboardOptionView.getUrlAttachBtn().isSelected();
                    if (urlPreviewIsVisible) {
                        addOptionView.showLinkPreview();
                    } else {
                        Intent websearchIntent = new Intent(requireActivity(), SearchActivity.class);
                        startActivityForResult(websearchIntent, 80);
                    }
                }
            }

            // Opens the media picker in single-select image mode with request code 77, unless an
            // image is already attached.
            @Override
            public void onImageClick() {

                boolean voteImagePreviewIsVisible = keyboardOptionView.getImgAttachBtn().isSelected();
                if (voteImagePreviewIsVisible) {
                    addOptionView.showImagePreview(false);
                } else {
                    Intent image_picker = new Intent(requireActivity(), MediaPickerActivity.class);
                    image_picker.putExtra("isSingleSelect", true);
                    image_picker.putExtra("isImagePicker", true);
                    startActivityForResult(image_picker, 77);
                }
            }

            // Opens the media picker in single-select video mode with request code 78, unless a
            // video is already attached.
            @Override
            public void onVideoClick() {

                boolean voteVideoPreviewIsVisible = keyboardOptionView.getVdoAttachBtn().isSelected();
                if (voteVideoPreviewIsVisible) {
                    addOptionView.showVideoPreview();
                } else {
                    Intent videoCaptureIntent = new Intent(requireActivity(), MediaPickerActivity.class);
                    videoCaptureIntent.putExtra("isSingleSelect", true);
                    videoCaptureIntent.putExtra("isImagePicker", false);
                    startActivityForResult(videoCaptureIntent, 78);
                }
            }
        });
        addOptionView.getLimitTxt().setVisibility(View.VISIBLE);

        RadioGroup optionTypeRadioGroup = v_VoteOptionAdd.findViewById(R.id.option_type_radio);
        // The option type is fixed by the arguments; the radio group is checked to show it and
        // disabled.
        optionTypeRadioGroup.check(optionType == ITEM_TYPE_DATE ? R.id.option_type_date : R.id.option_type_text);
        optionTypeRadioGroup.setEnabled(false);

        Button addOptBtn = (Button) v_VoteOptionAdd.findViewById(R.id.add_option_button);
        // The add button and the keyboard's Done action both run addOption with the same list and
        // adapter.
        addOptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOption(items, adapter);
            }
        });

        addOptionView.getOptionTxt().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true consumes the Done action; every other action is passed on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addOption(items, adapter);
                    return true;
                }
                return false;
            }
        });

        View calendarContainer = v_VoteOptionAdd.findViewById(R.id.calendar_wrapper);
        // A tap on the calendar wrapper collapses the picker.
        calendarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDatePicker();
            }
        });

        v_VoteOptionAdd.findViewById(R.id.close_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });

        // The toolbar OK button starts the upload and submit sequence.
        View ok_button = v_VoteOptionAdd.findViewById(R.id.toolbar_ok);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVote();
            }
        });

        // The maps created here must exist before any submit.
        prefs = new PreferenceStore(requireActivity());
        pendingFiles = new HashMap<>();
        uploadedPaths = new HashMap<>();
        fileNames = new HashMap<>();

        return v_VoteOptionAdd;
    }

    /**
     * Delivers the result only after a successful submit; closing without one reports nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (voteResult != null) {
            resultListener.onVoteResult(voteResult);
        }
    }

    /**
     * Makes the picked time the current option's date: any earlier pick shown in the input is
     * freed, the new year, zero-based month and day are marked taken, and the input shows the date
     * in the long format. For example, a day in the third month is stored with month 2.
     */
    @Override
    public void onTick(final long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // A date already picked for this option is freed before the new one is stored.
        if (addOptionView.getDateData() != null && addOptionView.getOptionTxt().getText().length() > 0) {
            Calendar previous = Calendar.getInstance();
            previous.setTimeInMillis(addOptionView.getDateData());
            unselectableDates.remove(new IntTriple(previous.get(Calendar.YEAR),
                    previous.get(Calendar.MONTH),
                    previous.get(Calendar.DAY_OF_MONTH)));
        }
        // The full millisecond value is kept; addOption later uses it for both the name and
        // expiresAt.
        addOptionView.setDateData(cal.getTime().getTime());
        IntTriple unSelectableDAte = new IntTriple();
        unSelectableDAte.setThird(cal.get(Calendar.DAY_OF_MONTH));
        unSelectableDAte.setSecond(cal.get(Calendar.MONTH));
        unSelectableDAte.setFirst(cal.get(Calendar.YEAR));

        unselectableDates.add(unSelectableDAte);
        addOptionView.getOptionTxt().setText(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(addOptionView.getDateData())));
    }

    /**
     * Returns true when the back press was handled here. An open CalendarFragment in the picker
     * container is removed and the picker collapsed; with nothing in that container, this fragment
     * removes itself with the slide animations. A different fragment there returns false and
     * leaves everything as it is.
     */
    @Override
    public boolean onBackPressed() {
        Fragment frag = getChildFragmentManager().findFragmentById(R.id.datepicker_dialog_container);
        if (frag != null)
            if (frag instanceof CalendarFragment) {
                getChildFragmentManager().beginTransaction().remove(frag).commit();
                hideDatePicker();
                return true;
            } else
                return false;
        else
            getParentFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom)
                    .remove(this)
                    .commit();

        return true;
    }

    /**
     * Adds the option being composed when its text is non-empty and otherwise shows the empty-text
     * message. For dates the name is the long-format date and expiresAt is the picked time; for
     * text the name is the typed text.
     */
    void addOption(ArrayList<Section> items, VoteOptionAdapter adapter) {

        KeyboardUtil.hideKeyboard(requireActivity());

        if (addOptionView.getOptionTxt().getText().length() > 0) {

            if (optionType == ITEM_TYPE_DATE) {
                currentItem.setName(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(addOptionView.getDateData())));
                currentItem.setExpiresAt(addOptionView.getDateData());
            } else
                currentItem.setName(addOptionView.getOptionTxt().getText().toString());

            // The same Section object goes into voteItems and into the adapter's list, so a later
            // change to it shows in both.
            voteItems.add(currentItem);

            // An empty limit field leaves the limit unset; text that isn't a whole number within
            // int range makes Integer.parseInt throw NumberFormatException.
            if (addOptionView.getLimitTxt().getText().length()>0)
                currentItem.setLimit(Integer.parseInt(addOptionView.getLimitTxt().getText().toString()));
            items.add(currentItem);
            adapter.notifyItemInserted(items.size() - 1);
            clearOptionInputs();
            resetAttachButtons();

            // A new Section starts the next option and is given "date" or "text" according to the
            // option type.
            currentItem = new Section();
            currentItem.onNameChanged((optionType == ITEM_TYPE_DATE) ? "date" : "text");

        } else
            showMessage(getString(R.string.text_desc_empty));
    }

    /**
     * Receives the parsed server result of a successful submit; onDestroy calls it.
     */
    public interface VoteResultListener {
        void onVoteResult(app.model.SearchResult result);
    }


}
