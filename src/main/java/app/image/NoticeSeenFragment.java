/*
 * Shows which people have or have not read a paper, lets the user select unread people and send
 * them a notification, and can switch to a list of remarks. onCreateView reads the arguments,
 * starts loadSeenList and wires the buttons; the server result fills seenList and unseenList and
 * calls showSeenMode, which chooses the list the single SeenAdapter shows. seenMode is 0 for
 * readers, 1 for non-readers and 2 for a combined receiver list; selection responds only in mode
 * 1, where SelectOption.isEnabled marks a checked row and selectedList holds those same objects.
 * loadRemarks swaps in a RemarkAdapter with a linear layout, and a mode button brings the grid
 * back.
 */
package app.image;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.PaperConstants;
import app.config.SessionInfo;
import app.login.RequestSender;
import app.model.SelectOption;
import app.model2.DataSet;
import app.remote.NotificationClient;
import util.KeyboardUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import kr.co.lanleto.companity.CustomLinearlayoutManager;
import kr.co.lanleto.companity.controls.LoadingView;
import kr.co.lanleto.everwork.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeSeenFragment extends Fragment implements BackPressHandler {


    private RecyclerView recyclerView;
    private SeenAdapter seenAdapter;
    private Button readButton, unreadButton, remarkButton;
    private LoadingView loadingView;
    /**
     * Set from the seenMode argument and changed only by showSeenMode; the click handlers read it
     * to ignore input outside mode 1.
     */
    int seenMode;
    private TextView selectedCountText;
    private Button notifyButton;
    private String paperId, senderName;
    /**
     * True while every unseen entry is checked; the select-all text flips it and each row click
     * recomputes it.
     */
    private boolean allSelected;
    private TextView selectAllText;
    /**
     * Check for OpinionEnabled
     */
    boolean opinionEnabled;

    /**
     * Unseen entries the user has checked, in click order; showSeenMode, the select-all toggle and
     * sending a notification each reset it.
     */
    private ArrayList<SelectOption> selectedList = new ArrayList<>();
    /**
     * Filled from the load result according to IsSeen and never cleared in this class, so each
     * load appends to it and to seenList.
     */
    private ArrayList<SelectOption> unseenList = new ArrayList<>();
    private ArrayList<SelectOption> seenList = new ArrayList<>();

    /**
     * While the request runs, the current mode's button stays disabled and the loading view spins;
     * the listener hides the spinner, enables both buttons and, unless the first table reports an
     * error, fills the lists and redraws through showSeenMode.
     */
    private void loadSeenList() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
        readButton.setSelected(seenMode == 0);
        readButton.setEnabled(seenMode == 0 ? false : true);
        unreadButton.setEnabled(seenMode == 1 ? false : true);
        unreadButton.setSelected(seenMode == 1);


        RequestSender.ResultListener listener = new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database data, String key, String action) {
                loadingView.setVisibility(View.GONE);
                unreadButton.setEnabled(true);
                readButton.setEnabled(true);

                // An error is recognised either by the first table's name or by an ErrorMessage
                // column in it; the lists and the adapter are then left as they were.
                if(data.tables.get(0).name.equals("ErrorMessage") || data.tables.get(0).columns.indexOf("ErrorMessage") != -1)
                    return;

                for (DataSet.Row row : data.tables.get(0).rows) {
                    SelectOption selectOption = new SelectOption();
                    // EmpSeq becomes the id, which the adapter uses for the thumbnail URL and the
                    // notification uses as a receiver, and UserName becomes the code shown as the
                    // name.
                    selectOption.setId(row.getValueByColumn("EmpSeq"));
                    selectOption.setCode(row.getValueByColumn("UserName"));
                    // Only the exact string 1 counts as seen; any other value puts the person in
                    // unseenList.
                    boolean isSeen = row.getValueByColumn("IsSeen").equals("1");
                    if (isSeen)
                        seenList.add(selectOption);
                    else
                        unseenList.add(selectOption);

                }
                showSeenMode(seenMode);


            }
        };
        // Positional parameters: company seq, employee seq, then the paper id.
        ArrayList<String> values = new ArrayList();
        values.add(PaperConstants.companySeq);
        values.add(PaperConstants.empSeq);
        values.add(paperId);
        new RequestSender(requireActivity(), listener, 0, null).sendList("_SCAMobile_GetPaperSeenList", values, true);
    }

    /**
     * Resets all selection state, marks the chosen mode's button, points the adapter at seenList
     * for 0, unseenList for 1 or a combined list for 2, and then rebuilds the grid with a fresh
     * span count.
     */
    private void showSeenMode(int index) {
        // When getView() returns null nothing changes, not even seenMode.
        if(getView()!=null) {
            seenMode = index;
            selectedList.clear();
            // Clearing isEnabled on every unseen entry makes the check marks agree with the
            // selectedList that was just emptied.
            for (int i = 0; i < unseenList.size(); i++) {
                unseenList.get(i).setEnabled(false);
            }
            allSelected = false;
            selectAllText.setTextColor(getResources().getColor(R.color.select_all_inactive));
            notifyButton.setVisibility(View.GONE);
            selectedCountText.setText(getString(R.string.selected_count, String.valueOf(selectedList.size())));
            readButton.setSelected(index == 0);
            unreadButton.setSelected(index == 1);
            readButton.setEnabled(index == 0 ? false : true);
            unreadButton.setEnabled(index == 1 ? false : true);
            remarkButton.setSelected(false);
            remarkButton.setEnabled(true);
            if (index != 2) {
                seenAdapter.setItems(index == 0 ? seenList : unseenList);
            } else {
                // Mode 2 lists readers first and non-readers after them, removes the sender's
                // entry and appends one entry for the current user at the end.
                ArrayList<SelectOption> bothList = new ArrayList<>();
                bothList.addAll(seenList);
                bothList.addAll(unseenList);

                SelectOption senderOption = new SelectOption();
                senderOption.setId(senderName);
                // ArrayList.indexOf compares with SelectOption.equals, so whether the sender's
                // entry is found depends on that method and on senderName matching an entry's id.
                int indexOfSender = bothList.indexOf(senderOption);
                if (indexOfSender != -1)
                    bothList.remove(indexOfSender);
                // The probe object is reused after the lookup and becomes the appended entry,
                // labelled as the current user and carrying the current employee seq.
                senderOption.setCode(getString(R.string.me));
                senderOption.setId(PaperConstants.empSeq);
                bothList.add(senderOption);

                seenAdapter.setItems(bothList);
            }

            // A new GridLayoutManager is set because loadRemarks may have installed a linear one.
            recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), computeSpanCount()));
            seenAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(seenAdapter);

            // The container for the unseen count is visible only in mode 1.
            getView().findViewById(R.id.unseen_count_container).setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Divides the screen width less the recycler margin by the width of one item and truncates the
     * result. Example: 1080 px wide, 40 px margin and 200 px per item give 1040 / 200 = 5.2, so 5
     * columns.
     */
    public int computeSpanCount() {

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The dimension is cast to int first, so its fraction is dropped before the division.
        float spanSize = (int) getResources().getDimension(R.dimen.seen_item_total_width);
        int spanCount = (int) ((screenWidth - (int) getResources().getDimension(R.dimen.seen_recyler_margin)) / spanSize);
        return spanCount;
    }

    /**
     * The tint is posted to the view so it runs after the current UI message; below API 23
     * statusBarSub gets a translucent colour, and onBackPressed sets it back to white.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 23)
                    getView().findViewById(R.id.statusBarSub).setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.ylw_lightgreen_color_transparency));


            }
        });

    }

    /**
     * Arguments must be present: paper_bundle, seenMode and OpinionEnabled are always read, and
     * sender is read only in mode 2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Paired with clearKeyboardHiding in onDestroyView.
        KeyboardUtil.setupKeyboardHiding(requireActivity(), container);
        View currentView = inflater.inflate(R.layout.fragment_notice_seen_list, container, false);

        readButton = (Button) currentView.findViewById(R.id.button_read);
        unreadButton = (Button) currentView.findViewById(R.id.button_unread);
        remarkButton = (Button) currentView.findViewById(R.id.button_remark);
        loadingView = (LoadingView) currentView.findViewById(R.id.loading_view);
        selectedCountText = (TextView) currentView.findViewById(R.id.selected_count_txt);
        notifyButton = (Button) currentView.findViewById(R.id.notify_btn);
        final Bundle arguments = getArguments();
        paperId = arguments.getString("paper_bundle");
        seenMode = arguments.getInt("seenMode");
        opinionEnabled = arguments.getBoolean("OpinionEnabled", false);
        selectAllText = (TextView) currentView.findViewById(R.id.selectall_txt);
        // showSeenMode, which runs from this request's listener, uses recyclerView and
        // seenAdapter, and both are assigned further down in this method.
        loadSeenList();
        // Mode 2 hides all three mode buttons and changes the header to the receiver label;
        // senderName is set only here, so it stays null in the other modes.
        if (seenMode == 2) {
            senderName = arguments.getString("sender");
            readButton.setVisibility(View.GONE);
            unreadButton.setVisibility(View.GONE);
            remarkButton.setVisibility(View.GONE);
            TextView headerTxt = (TextView) currentView.findViewById(R.id.toolbar_header_txt);
            headerTxt.setText(getString(R.string.receiver_label));
        } else {
            // Select-all flips every unseen entry at once and rebuilds selectedList from nothing,
            // so afterwards the list is either empty or holds every unseen entry.
            selectAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seenMode != 1)
                        return;

                    allSelected = !allSelected;
                    for (int i = 0; i < unseenList.size(); i++) {
                        unseenList.get(i).setEnabled(allSelected);

                    }
                    seenAdapter.notifyDataSetChanged();
                    selectedList.clear();
                    if (allSelected) {
                        selectAllText.setTextColor(getResources().getColor(R.color.selected_all));
                        selectedList.addAll(unseenList);
                        notifyButton.setVisibility(View.VISIBLE);
                    } else {
                        selectAllText.setTextColor(getResources().getColor(R.color.select_all_inactive));
                        notifyButton.setVisibility(View.GONE);
                    }
                    selectedCountText.setText(getString(R.string.selected_count, String.valueOf(selectedList.size())));

                }
            });
            remarkButton.setVisibility(opinionEnabled ? View.VISIBLE : View.GONE);
        }

        recyclerView = (RecyclerView) currentView.findViewById(R.id.seen_view_recycler);
        seenAdapter = new SeenAdapter();
        // The adapter starts on seenList; once the load returns, showSeenMode chooses the list
        // that matches seenMode.
        seenAdapter.setItems(seenList);

        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), computeSpanCount()));
        recyclerView.setAdapter(seenAdapter);
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeenMode(0);
            }
        });

        unreadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeenMode(1);
            }
        });

        remarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRemarks();
            }
        });
        // The toolbar back button takes the same path as a system back press.
        View back = currentView.findViewById(R.id.toolbar_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Builds a JSON notification addressed to the ids in selectedList, clears the check marks
        // and the selection at once, and then sends it; any exception while building or sending is
        // caught and dropped.
        notifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seenMode != 1)
                    return;

                try {
                    JSONObject notificationObject = new JSONObject();
                    notificationObject.put("DsnBis", SessionInfo.dsnBis);
                    notificationObject.put("DsnOper", SessionInfo.dsnOper);
                    notificationObject.put("NotiYN", 1);
                    notificationObject.put("OperationType", 3);
                    notificationObject.put("CompanySeq", SessionInfo.companySeq);
                    notificationObject.put("NotiBody", arguments.getString("paper_title"));
                    notificationObject.put("PaperId", paperId);
                    notificationObject.put("CreatedBy", String.valueOf(SessionInfo.empSeq));
                    JSONArray receiverArray = new JSONArray();
                    // Receivers are collected before selectedList is cleared below; doing these
                    // steps the other way round would send an empty array.
                    for (SelectOption so : selectedList) {
                        receiverArray.put(so.getId());
                    }
                    notificationObject.put("Receivers", receiverArray);

                    // The selection is cleared before any response arrives, so the screen resets
                    // whether or not the send succeeds.
                    for (int i = 0; i < unseenList.size(); i++) {
                        unseenList.get(i).setEnabled(false);

                    }
                    seenAdapter.notifyDataSetChanged();
                    selectedList.clear();


                    NotificationClient client = new NotificationClient(new NotificationClient.NotificationCallback() {
                        @Override
                        public void onRawResponse(String response) {

                            // Any raw response shows the notified message while the screen is open. selectedList is already
                            // empty here, so the count reads 0.
                            if (!isAdded())
                                return;
                            Toast.makeText(requireActivity(), getString(R.string.selected_user_notified), Toast.LENGTH_SHORT).show();
                            selectedCountText.setText(getString(R.string.selected_count, String.valueOf(selectedList.size())));

                            notifyButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onParsedResult(DataSet.Database db) {

                        }
                    }, requireActivity());


                    // The payload is the JSON text; onParsedResult does nothing, so only the raw
                    // response updates the screen.
                    client.send(notificationObject.toString());
                } catch (Exception e) {

                }

            }
        });

        return currentView;
    }

    @Override
    public void onDestroyView() {


        // remove keyboard listener
        KeyboardUtil.clearKeyboardHiding(requireActivity(), requireActivity().findViewById(R.id.addcreate));

        super.onDestroyView();
    }

    /**
     * Switches the recycler to a vertical list backed by a new RemarkAdapter and then requests the
     * remarks with the same company, employee and paper parameters; returns at once when the
     * fragment is not attached.
     */
    void loadRemarks() {
        if (!isAdded())
            return;

        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
        readButton.setSelected(false);
        unreadButton.setSelected(false);
        // The remark button is disabled while both mode buttons are enabled, so the user can
        // return to either grid through showSeenMode.
        remarkButton.setEnabled(false);
        remarkButton.setSelected(true);
        readButton.setEnabled(true);
        unreadButton.setEnabled(true);

        // The adapter is given this items list, so the listener fills it in place and calls
        // notifyDataSetChanged instead of creating a new adapter.
        final ArrayList<RemarkAdapter.RemarkItem> items = new ArrayList<>();
        final RemarkAdapter adapter = new RemarkAdapter(items, requireActivity());
        LinearLayoutManager llm = new CustomLinearlayoutManager(requireActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.setReverseLayout(false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        ArrayList<String> values = new ArrayList();
        values.add(PaperConstants.companySeq);
        values.add(PaperConstants.empSeq);
        values.add(paperId);

        RequestSender.ResultListener listener = new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database data, String key, String action) {
                loadingView.setVisibility(View.GONE);

                // Simple date format
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                format.setTimeZone(TimeZone.getDefault());

                // Simple date format
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // UpdateDate is parsed as UTC and formatted in the device's zone; for example
                // 03:00 UTC shows as 12:00 in a UTC+9 zone.
                newFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                for (DataSet.Row row : data.tables.get(0).rows) {
                    RemarkAdapter.RemarkItem item = new RemarkAdapter.RemarkItem();
                    // Modified flag
                    item.setModified(row.getValueByColumn("RemarksStatus").equals("U"));

                    // Remarks
                    item.setRemarks(row.getValueByColumn("Remarks"));
                    // Employee Seq
                    item.setEmpSeq(row.getValueByColumn("EmpSeq"));

                    // User Name
                    item.setUserName(row.getValueByColumn("UserName"));

                    try {

                        // Updated Date
                        String dateTimeString = row.getValueByColumn("UpdateDate").replace("T", " ");
                        // The T separator is replaced with a space first so the pattern matches;
                        // parse stops after the minutes, so trailing seconds or a zone suffix are
                        // ignored.
                        Date convertedDate = newFormat.parse(dateTimeString);
                        item.setDate(format.format(convertedDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Put it to the list.
                    items.add(item);


                }

                adapter.notifyDataSetChanged();


            }
        };
        new RequestSender(requireActivity(), listener, 0, null).sendList("_SCAMobile_GetPaperRemarks", values, true);

    }

    /**
     * Always returns true, so the back press is claimed; when the fragment is attached it also
     * resets the status bar colour and removes this fragment with the slide-to-bottom animations.
     */
    @Override
    public boolean onBackPressed() {
        if (!isAdded())
            return true;

        // Undoes the pre-API 23 tint applied in onActivityCreated.
        getView().findViewById(R.id.statusBarSub).setBackgroundColor(Color.WHITE);

        getParentFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom).remove(this).commit();
        return true;
    }

    /**
     * seenMode is read once at construction, so holders created in mode 2 get no click listener at
     * all.
     */
    private class SeenViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage;
        TextView nameText;
        View checkBox;

        public SeenViewHolder(View itemView) {
            super(itemView);

            profileImage = (ImageView) itemView.findViewById(R.id.seen_item_dp);
            nameText = (TextView) itemView.findViewById(R.id.seen_item_name);
            checkBox = itemView.findViewById(R.id.seen_item_chk);

            if (seenMode != 2) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION can occur while the adapter is updating, and the click is
                        // then dropped.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        if (seenMode != 1)
                            return;

                        // The adapter position is applied to unseenList, which is the adapter's list only
                        // in mode 1; the guard above keeps other modes out.
                        boolean selected = !unseenList.get(getAdapterPosition()).isEnabled();
                        unseenList.get(getAdapterPosition()).setEnabled(selected);
                        // The same SelectOption object is added or removed, so remove finds it
                        // through equals.
                        if (selected)
                            selectedList.add(unseenList.get(getAdapterPosition()));
                        else
                            selectedList.remove(unseenList.get(getAdapterPosition()));

                        seenAdapter.notifyItemChanged(getAdapterPosition());
                        selectedCountText.setText(getString(R.string.selected_count, String.valueOf(selectedList.size())));
                        if (selectedList.size() > 0)
                            notifyButton.setVisibility(View.VISIBLE);
                        else
                            notifyButton.setVisibility(View.GONE);

                        // Comparing sizes is enough because selectedList holds only unseen
                        // entries, each at most once.
                        if (selectedList.size() == unseenList.size()) {
                            allSelected = true;
                            selectAllText.setTextColor(getResources().getColor(R.color.selected_all));
                        } else {
                            allSelected = false;
                            selectAllText.setTextColor(getResources().getColor(R.color.select_all_inactive));
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the list most recently passed to setItems; it keeps a reference to that list, so
     * changes to seenList or unseenList appear after a notify call.
     */
    private class SeenAdapter extends RecyclerView.Adapter<SeenViewHolder> {
        private ArrayList<SelectOption> items;

        @Override
        public SeenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.seen_people_item, parent, false);
            SeenViewHolder vh = new SeenViewHolder(itemView);
            return vh;
        }

        @Override
        public void onBindViewHolder(SeenViewHolder holder, int position) {
            holder.nameText.setText(items.get(position).getCode());

            // The thumbnail URL is built from the entry's id; when loading fails the user drawable
            // is shown, and DiskCacheStrategy.DATA caches the downloaded source data.
            ImageLoader.with(requireActivity()).load(PaperParser.getThumbnailUrl(items.get(position).getId())).fitCenter().error(R.drawable.user).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.profileImage);

            // isEnabled serves as the checked state and controls both the check mark and the
            // selected background.
            holder.checkBox.setVisibility(items.get(position).isEnabled() ? View.VISIBLE : View.GONE);
            holder.itemView.findViewById(R.id.selected_bg).setVisibility(items.get(position).isEnabled() ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public void setItems(ArrayList<SelectOption> items) {
            this.items = items;
        }


    }

}
