/*
 * Lets the user pick message receivers from a list of colleagues and hands the picks to a listener
 * when the picker closes. onCreateView wires the views and calls syncUsers, which asks the server
 * for user changes since the stored sync date. UserInfoSyncTask writes those changes locally, then
 * loadUsers and loadRecentGroups read the local tables into allUsers and recentGroups. One
 * RecyclerView shows displayedItems (headers and recent groups) first and displayedUsers after
 * them, so a user row's index is its adapter position minus displayedItems.size(). The list rows,
 * the search box, the clear button and the popup all edit selectedUsers and set each user's
 * enabled flag, which drives the row checkmark; onPause reports the selection and removes the
 * fragment.
 */
package kr.co.lanleto.companity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import util.KeyboardUtil;
import app.config.SessionInfo;
import config.PaperConstants;
import app.ui.decor.StickyHeaderDecoration;
import app.image.BackPressHandler;
import app.image.ImageLoader;
import app.image.PaperParser;
import kr.co.lanleto.companity.controls.LoadingView;
import kr.co.lanleto.everwork.R;
import app.login.RequestSender;
import app.model.SelectOption;
import app.model.StringTable;
import app.model2.DataSet;
import app.store.MessageDatabase;
import app.util.DataSetHelper;

public class ReceiverSelectFragment extends Fragment implements BackPressHandler {
	/**
	 * Users read from the local table, minus rows with no name and the signed-in employee;
	 * loadUsers refills it and filterUsers searches it.
	 */
	private ArrayList<SelectOption> allUsers;
	private ReceiverListAdapter listAdapter;
	/**
	 * Top-of-list rows: a Recent header and its groups when any exist, then the all header;
	 * loadRecentGroups appends to it.
	 */
	private ArrayList<StringTable> recentGroups;
	/**
	 * Non-user rows shown before the users: a copy of recentGroups, or only the search header
	 * while search text is present.
	 */
	private ArrayList<StringTable> displayedItems;
	/**
	 * Users shown after displayedItems; each user row maps to this list by subtracting
	 * displayedItems.size() from its adapter position.
	 */
	private ArrayList<SelectOption> displayedUsers;
	/**
	 * Chosen receivers in the order they were picked; a caller can preset it through
	 * setSelectedUsers, and the listener receives it on close.
	 */
	private ArrayList<SelectOption> selectedUsers;
	private RecyclerView memberList;
	
	private EditText searchText;
	private TextView receiversText;
	private LoadingView progressBar;
	/**
	 * Pixel budget for receiver text: the screen width minus a fixed dimension, set in
	 * onActivityCreated.
	 */
	private int receiversWidth;
	private ImageView clearButton;

	OnReceiverSelectedListener listener;
	
	//region private function
	private void filterUsers(CharSequence s) {
		// Runs on every text change; the null check covers edits made before the adapter exists.
		if(listAdapter != null) {
			displayedUsers.clear();
			
			if(s.length() == 0) {		//검색텍스트 삭제될 시
				displayedItems.clear();
				displayedItems.addAll(recentGroups);
				displayedUsers.addAll(allUsers);
			} else {
				displayedItems.clear();
				// While searching, the recent groups are hidden and only this header sits above
				// the users, so the first user row is at position 1.
				StringTable headerItem = new StringTable();
				headerItem.setLabel(getString(R.string.search));
				displayedItems.add(headerItem);
				
				for(int i = 0; i < allUsers.size(); i++) {
					if(allUsers.get(i).getCode() != null) {
						if(displayedUsers.indexOf(allUsers.get(i)) == -1) {
							// A user matches when the text occurs in the department or name
							// initial-sound fields (case-sensitive), or in the name or department
							// name ignoring case; users with no name are skipped, and the indexOf
							// check keeps each user to one row.
							if(allUsers.get(i).getSubtitle().contains(s) ||
									allUsers.get(i).getLabel().contains(s) ||
									allUsers.get(i).getCode().toLowerCase().contains(s.toString().toLowerCase()) ||
									allUsers.get(i).getSummary().toLowerCase().contains(s.toString().toLowerCase())) {
								displayedUsers.add(allUsers.get(i));
							}
						}
					}
				}
			}
			
			listAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshReceiverText() {		//shorten the receiver names to fit the available width
		// Shortening is only needed for two or more names; otherwise one name is shown whole, and
		// no selection or a detached fragment gives empty text.
		if(selectedUsers.size() > 1 && isAdded()) {
			StringBuilder sb = new StringBuilder();
			// The room left beside the "to" label.
			int widthLimit = receiversWidth - getView().findViewById(R.id.receiver_to).getWidth();

			for(int i = 0; i < selectedUsers.size(); i++) {

				if(i != 0)
					sb.append(", ");

				// textFits returns true once the text is at least as wide as the limit. Here true
				// means the names so far plus the others text overflow, so the previous name is
				// cut off with its ", " and counted as one of the others. With five receivers A to
				// E and i = 2, sb is "A, B, "; if that plus the others text for 2 overflows, sb
				// becomes "A" followed by the others text for 4.
				if(textFits(sb.toString() + getString(R.string.and_other, String.valueOf(selectedUsers.size() - i - 1)),
						receiversText,
						widthLimit)) {
					sb.delete(Math.max(0, sb.toString().lastIndexOf(selectedUsers.get(i - 1).getCode()) - 2), sb.toString().length() + 1); //to get rid of ", "
					sb.append(getString(R.string.and_other, String.valueOf(selectedUsers.size() - i  + 1)));
					break;
				}
				else if(textFits(sb.toString() + selectedUsers.get(i).getCode(), receiversText, widthLimit)) {
					// If only the next name overflows, the names so far stay and the rest are
					// counted; at i = 2 of 5 the others text says 3.
					sb.append(getString(R.string.and_other, String.valueOf(selectedUsers.size() - i )));
					break;
				}
				else {
					sb.append(selectedUsers.get(i).getCode());
				}
			}

			receiversText.setText(sb.toString());
		}
		else
			receiversText.setText((selectedUsers.size() == 1) ? selectedUsers.get(0).getCode() : "");
	}

	/**
	 * Runs after each sync attempt, from onPostExecute on the main thread, and rebuilds allUsers
	 * and displayedUsers from the local table for the current session.
	 */
	private void loadUsers() {
		//load users into members list
		progressBar.stopAnimation();
		progressBar.setVisibility(View.GONE);
		allUsers.clear();
		displayedUsers.clear();
		MessageDatabase db = MessageDatabase.getInstance(getActivity());

		ArrayList<String[]> where = new ArrayList<>();
		where.add(new String[]{"Dsn", SessionInfo.dsnBis});
		where.add(new String[]{"CompanySeq", String.valueOf(SessionInfo.companySeq)});
		where.add(new String[]{"UserSeq", String.valueOf(SessionInfo.userSeq)});
		where.add(new String[]{"LanSeq", String.valueOf(SessionInfo.appId)});

		Cursor cursor =  db.selectTable("CMPTYUsers", DataSetHelper.buildWhereClause(where));
		// Reads from the cursor's position as selectTable returns it and moves forward until it is
		// past the last row.
		while(!cursor.isAfterLast()) {
			SelectOption user = new SelectOption();
			// EmpSeq becomes the id and Name the shown name, DeptName the summary, the two
			// initial-sound columns feed the search, IsOn drives the dot, and DeptSeq goes to
			// onIndexChanged.
			user.setId(cursor.getString(cursor.getColumnIndex("EmpSeq")));
			user.setCode(cursor.getString(cursor.getColumnIndex("Name")));
			user.setSummary(cursor.getString(cursor.getColumnIndex("DeptName")));
			user.setLabel(cursor.getString(cursor.getColumnIndex("UserNameInitialSound")));
			user.setSubtitle(cursor.getString(cursor.getColumnIndex("DeptNameInitialSound")));
			user.setRequired(cursor.getString(cursor.getColumnIndex("IsOn")).equals("1"));
			user.onIndexChanged(cursor.getInt(cursor.getColumnIndex("DeptSeq")));

			// A user already in selectedUsers starts checked, so a preset selection shows in the
			// list.
			if (selectedUsers.indexOf(user) != -1) {
				user.setEnabled(true);
			} else {
				user.setEnabled(false);
			}

			if (user.getCode() != null) {
				// The signed-in employee is left out so they can't pick themselves.
				if (!user.getId().equals(String.valueOf(SessionInfo.empSeq))) {
					allUsers.add(user);
					displayedUsers.add(user);
				}
			}
			cursor.moveToNext();
		}

		cursor.close();
		db.close();

		// Recent groups look up names through allUsers, so they are built only after it is filled.
		loadRecentGroups();
	}

	/**
	 * Shows the spinner until loadUsers runs or an error result comes back.
	 */
	private void syncUsers() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.startAnimation();
		RequestSender.ResultListener listener = new RequestSender.ResultListener() {

			@Override
			public void onResult(DataSet.Database data, String state,
					String fileName) {
				// An error comes back either as a first table named ErrorMessage or as an
				// ErrorMessage column in it; the spinner is hidden and the lists stay as they
				// were.
				if(data.tables.get(0).name.equals("ErrorMessage") || data.tables.get(0).columns.indexOf("ErrorMessage") != -1) {
					progressBar.setVisibility(View.GONE);
					if (isAdded())
						Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show();
				}
				else
					new UserInfoSyncTask().execute(data);
			}
		};
		ArrayList<String> params = new ArrayList<>();
		params.add(PaperConstants.companySeq);
		params.add(String.valueOf(SessionInfo.appId));
		// The SyncDate stored for this session is sent as the third request parameter.
		String syncDate =  MessageDatabase.getInstance(getActivity()).selectStringColumn("CMPTYUserSyncTable",
					"SyncDate", " where Dsn = '" + SessionInfo.dsnBis + "' and CompanySeq = " + SessionInfo.companySeq + " and UserSeq = " + SessionInfo.userSeq + " and LanSeq = " + SessionInfo.appId);
		params.add(syncDate);
		
		RequestSender request = new RequestSender(getActivity(), listener, 0, null);
		request.sendList("_SCAMobile_GetUsersInfo", params, true);
	}

	/**
	 * Each recent row's first column is a comma-separated id list, kept as that group's input
	 * values. Header rows carry a label but no input values, and that is how the adapter tells the
	 * two apart.
	 */
	private void loadRecentGroups() {
		MessageDatabase db = MessageDatabase.getInstance(getActivity());
		Cursor cursor = db.selectRecentReceivers(SessionInfo.dsnBis, SessionInfo.companySeq, SessionInfo.userSeq);
		// The Recent header is added only when at least one recent row exists.
		if(cursor.getCount() > 0 && isAdded()) {
			StringTable recentHeader = new StringTable();
			recentHeader.setLabel(getString(R.string.Recent));	
			recentGroups.add(recentHeader);
			
			while(!cursor.isAfterLast()) {
				StringTable recentGroup = new StringTable();	
				recentGroup.setInputValues(cursor.getString(0).split(","));
				recentGroups.add(recentGroup);
				cursor.moveToNext();
			}
		}

		cursor.close();
		db.close();
		
		// The all header always comes last, so the user rows fall under it.
		StringTable allHeader = new StringTable();
		if(isAdded())
			allHeader.setLabel(getString(R.string.all));
		recentGroups.add(allHeader);

		displayedItems.clear();
		displayedItems.addAll(recentGroups);

		// Headers have null input values and are skipped.
		for(StringTable recent : recentGroups) {
			String[] userIds = recent.getInputValues();
			if(userIds != null) {
				List<String> userIdsList = Arrays.asList(userIds);
				// count tracks ids not yet matched, so the scan of allUsers stops once every id
				// has its name; an id with no loaded user leaves its slot as it was.
				int count = userIds.length;
				for (SelectOption user : allUsers) {
					if (userIdsList.contains(user.getId())) {
						count--;
						recent.getSlots()[userIdsList.indexOf(user.getId())] = user.getCode();		//slot holds the user name for the id at the same position
					}
					
					if (count == 0)
						break;
				}
			}
		}
	
		listAdapter.notifyDataSetChanged();
		refreshReceiverText();
	}

	/**
	 * True when the measured width reaches or passes width, meaning the text does not fit; both
	 * shortening loops stop on true.
	 */
	private boolean textFits(String text, TextView textField, int width) {
		float textWidth = textField.getPaint().measureText(text);
		return textWidth >= width;
	}
	//endregion
	
	//region set selected users
	public void setSelectedUsers(ArrayList<SelectOption> users) {
		// Picks are added to and removed from a new list, so the caller's list stays as it was;
		// onCreateView keeps this list instead of making an empty one.
		selectedUsers =  new ArrayList<>();
		selectedUsers.addAll(users);
	}
	//endregion
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the screen width once; receiversWidth serves refreshReceiverText and the recent
		// group titles.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		receiversWidth = metrics.widthPixels - KeyboardUtil.getDimenPixels(getActivity(), R.dimen.receive_grp_complement);

		View closeView = getView().findViewById(R.id.close_fragment);
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing goes through onPause, which reports the selection and removes the
				// fragment.
				onPause();
				
			}
		});		
	}

	public void setListener(OnReceiverSelectedListener l) {
		listener = l;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps a selection given earlier through setSelectedUsers.
		if(selectedUsers == null)
			selectedUsers = new ArrayList<>();

		// The lists are created anew for each view, and the listeners and adapter below use these
		// instances.
		displayedUsers = new ArrayList<>();
		recentGroups = new ArrayList<>();
		displayedItems = new ArrayList<>();
		allUsers = new ArrayList<>();
		View root = inflater.inflate(R.layout.companity_receive_grp, container, false);
		memberList = (RecyclerView) root.findViewById(R.id.companity_memberlist);		
		receiversText = (TextView) root.findViewById(R.id.receiver_users);
		receiversText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showReceiverPopup();					
			}
		});
		
		searchText = (EditText) root.findViewById(R.id.search_text);
		progressBar = (LoadingView) root.findViewById(R.id.progress_bar);
		clearButton = (ImageView)root.findViewById(R.id.receivers_del);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the search first runs filterUsers with empty text, so displayedUsers
				// again holds allUsers in the same order; that is why an allUsers index can be
				// used on displayedUsers below.
				searchText.setText("");
				if (selectedUsers.size() > 0) {
						for (int i = 0; i < selectedUsers.size(); i++) {
							if (allUsers.contains(selectedUsers.get(i)))
								displayedUsers.get(allUsers.indexOf(selectedUsers.get(i))).setEnabled(false);
							// Row positions add displayedItems.size() because users come after the
							// header and recent rows.
							int displayAt = displayedUsers.indexOf(selectedUsers.get(i));
							if(displayAt != -1)
								listAdapter.notifyItemChanged(displayAt + displayedItems.size());
						}
					selectedUsers.clear();
					refreshReceiverText();	
				}
			}
		});

		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Each Delete key press unpicks the last receiver, whether or not the search box
				// has text; returning false lets the EditText handle the key as well.
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& selectedUsers.size() > 0) {
					int displayedIndex = displayedUsers.indexOf(selectedUsers.get(selectedUsers.size() - 1));
					Log.i("skTest", "displayedIndex" + displayedIndex);
					if(displayedIndex != -1) {
						displayedUsers.get(displayedIndex).setEnabled(false);
						listAdapter.notifyItemChanged(displayedIndex + displayedItems.size());
					}
					
					selectedUsers.remove(selectedUsers.get(selectedUsers.size() - 1));
                   
					refreshReceiverText();
				}
				return false;
			}
		});

		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterUsers(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {							
			}
			
			@Override
			public void afterTextChanged(Editable s) {							
			}
		});
		
		// The adapter is also the header source for StickyHeaderDecoration.
		listAdapter = new ReceiverListAdapter();
		memberList.setAdapter(listAdapter);
		memberList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
		memberList.addItemDecoration(new StickyHeaderDecoration(memberList, listAdapter));

		// The user list stays empty until the sync result is handled.
		syncUsers();
		return root;		
	
	}
	
	public interface OnReceiverSelectedListener {
		/**
		 * Receives the selectedUsers list object itself.
		 */
		void onReceiverSelected(ArrayList<SelectOption> users);
	}

	class UserViewHolder extends RecyclerView.ViewHolder {
		ImageView photoView;
		TextView titleView;
		ImageView checkView;
		View dotView;
		
		public UserViewHolder(View item) {
			super(item);
			photoView = (ImageView) item.findViewById(R.id.member_dp);
			titleView = (TextView) item.findViewById(R.id.receive_grp_title);
			checkView = (ImageView) item.findViewById(R.id.receive_grp_chk);
			dotView = item.findViewById(R.id.receiver_dot);

			checkView.setSelected(false);
			
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (getAdapterPosition() == RecyclerView.NO_POSITION)
						return;
					// The checkmark was set from isEnabled at bind time, so it tells whether the
					// user is picked now.
					boolean enabled = checkView.isSelected();


					// Adapter positions count the header and recent rows first.
					int displayedUserAt = getAdapterPosition() - displayedItems.size();
					ArrayList<SelectOption> users = selectedUsers;
					Object selectedUser = displayedUsers.get(displayedUserAt);

					if (enabled) {
						users.remove(selectedUser);
					} else {
						users.add((SelectOption) selectedUser);
					}

					// displayedUsers is filled with the same objects as allUsers in loadUsers and
					// filterUsers, so setting the flag here changes what this row shows on rebind.
					int indexOfUser = allUsers.indexOf(displayedUsers.get(displayedUserAt));

					allUsers.get(indexOfUser).setEnabled(!enabled);
                    refreshReceiverText();
                    listAdapter.notifyItemChanged(getAdapterPosition());

					// Clearing the search after each tap puts all users and the recent groups back
					// in the list.
					searchText.setText("");

				}
			});
		}
	}
	
	class HeaderViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		
		public HeaderViewHolder(View item) {
			super(item);
			// The header layout's root view is the TextView.
			titleView = (TextView) item;
		}
	}
	
	class RecentViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		ImageView deleteButton;
		
		public RecentViewHolder(View item) {
			super(item);
			titleView = (TextView) item.findViewById(R.id.receive_grp_title);
			// The delete icon removes the recent group from the list and the database, and tapping
			// the title adds all its members to the selection.
			deleteButton = (ImageView) item.findViewById(R.id.recent_del);
			
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (getAdapterPosition() == RecyclerView.NO_POSITION)
						return;
					StringTable recent = displayedItems.get(getAdapterPosition());
					
					// The ids are joined back with commas, the form loadRecentGroups split, to
					// find the database row.
					StringBuffer formatted = new StringBuffer();
					for(String id : recent.getInputValues()) {
						if(formatted.length() != 0)
							formatted.append(",");
						
						formatted.append(id);
					}
					MessageDatabase db = MessageDatabase.getInstance(getActivity());
					db.deleteRecentReceiver(formatted.toString());
					db.close();
					
					recentGroups.remove(recent);
					displayedItems.remove(getAdapterPosition());
					
					// No notify has run yet, so getAdapterPosition still gives the old position.
					// If the removed group was at 1 and two rows remain, it was the only group:
					// [Recent, G1, all] becomes [Recent, all], so the Recent header goes too and
					// two rows are reported removed from position 0.
					if(displayedItems.size() == 2 & getAdapterPosition() == 1) {	//remove recent header and all under it
						displayedItems.remove(0);
						recentGroups.remove(0);
						listAdapter.notifyItemRangeRemoved(0, 2);
					}
					else {
						listAdapter.notifyItemRemoved(getAdapterPosition());
					}
				}
			});
			
			titleView.setOnClickListener(new View.OnClickListener() {		//add the group's users to the receivers and set text
				
				@Override
				public void onClick(View v) {
					if (getAdapterPosition() == RecyclerView.NO_POSITION)
						return;
					StringTable recent = displayedItems.get(getAdapterPosition());
					// Only users not yet enabled are added, so members who are already picked
					// don't enter selectedUsers twice; ids with no loaded user are ignored.
					for(String id : recent.getInputValues()) {
						for(SelectOption user : allUsers) {
							if(user.getId().equals(id) && !user.isEnabled()) {
								user.setEnabled(true);
								selectedUsers.add(user);
							}
						}
					}
					
					listAdapter.notifyDataSetChanged();
					refreshReceiverText();
				}
			});
		}
	}
	
	
	/**
	 * Rows are displayedItems followed by displayedUsers; view type 1 is a user, 2 a recent group
	 * with input values, and 3 a header without them.
	 */
	private class ReceiverListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderDecoration.HeaderAdapter{
		
		@Override
		public boolean isHeader(int position) {
			// An item with no input values is a header.
			return position < displayedItems.size() && position != RecyclerView.NO_POSITION && displayedItems.get(position).getInputValues() == null;
		}

		@Override
		public void bindHeader(View header, int position) {
			if(displayedItems.size() > position) {
				((TextView) header).setText(displayedItems.get(position).getLabel());
			}
		}

		@Override
		public int getHeaderLayout(int position) {
			return R.layout.companity_receive_header;
		}

		@Override
		public int getHeaderPosition(int position) {		//get header position only needs to return a position less than or equal to itemPosition that contains its header
			int adapterPos = position;
			
			// Walks back to the nearest header; user rows land on the last header, which is all or
			// search, and with no header before a row the walk stops at 0.
			while(!isHeader(adapterPos)) {
				adapterPos--;
				if(adapterPos < 0) { //just in case
					adapterPos = 0;
					break;
				}
			}
			
			return adapterPos;
		}

		@Override
		public int getItemCount() {
			return displayedItems.size() + displayedUsers.size();
		}
		
		@Override
		public int getItemViewType(int position) {
            if(position >= displayedItems.size())
                return 1;		//user

			//stringTable->items is the mixture of headers and search recent groups
			if(displayedItems.get(position).getInputValues() != null)	//recent
                return 2;
            else
                return 3;	//header
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			
			if(viewHolder instanceof UserViewHolder) {
				UserViewHolder holder = (UserViewHolder) viewHolder;
				
				int displayedUserAt = position - displayedItems.size();
				
				holder.titleView.setText(displayedUsers.get(displayedUserAt).getCode());

                // The dot marks users whose IsOn column was 1.
                holder.dotView.setVisibility(displayedUsers.get(displayedUserAt).isRequired() ? View.VISIBLE : View.INVISIBLE);

                // The photo URL is built from the user id and the image is cropped to a circle;
                // the default user image shows while loading and on error.
                ImageLoader.with(getActivity())
                            .load(PaperParser.getThumbnailUrl(displayedUsers.get(displayedUserAt).getId()))
                            .circleCrop()
                            .placeholder(R.drawable.user)
                            .error(R.drawable.user)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .dontAnimate()
                            .into(holder.photoView);


				holder.checkView.setSelected(displayedUsers.get(displayedUserAt).isEnabled());
					
			}
			else if(viewHolder instanceof RecentViewHolder){
				RecentViewHolder holder = (RecentViewHolder) viewHolder;
				String title = displayedItems.get(position).getLabel();		//recent groups have no label, so the title is built from their user names
				if(title == null) {
					// Slots hold the member names filled in by loadRecentGroups; they are
					// shortened the same way as in refreshReceiverText, but against the whole
					// receiversWidth.
					String[] ids = displayedItems.get(position).getSlots();
					StringBuilder sb = new StringBuilder();
					String rest;
					for(int i = 0; i < ids.length; i++) {

						if(i != 0)
							sb.append(", ");

						if(textFits(sb.toString() + getString(R.string.and_other, String.valueOf(ids.length - i - 1)), holder.titleView, receiversWidth)) {
							sb.delete(Math.max(0, sb.toString().lastIndexOf(ids[i - 1]) - 2), sb.toString().length() + 1); //to get rid of ", "
							rest = getString(R.string.and_other, String.valueOf(ids.length - i  + 1));
							sb.append(rest);
							break;
						}
						else if(textFits(sb.toString() + ids[i], holder.titleView, receiversWidth)) {
							rest = getString(R.string.and_other, String.valueOf(ids.length - i));
							sb.append(rest);
							break;
						}
						else {
							sb.append(ids[i]);
						}
					}

					title = sb.toString();
				}
				holder.titleView.setText(title);
			}
			else {
				HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
				holder.titleView.setText(displayedItems.get(position).getLabel());
			}
		}
			
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container,	int position) {
			// The int argument is the view type from getItemViewType: 3 makes a header, 1 a user,
			// and any other value a recent group.
			if(position == 3) {
				View header = LayoutInflater.from(container.getContext()).inflate(R.layout.companity_receive_header, container, false);
				return new HeaderViewHolder(header);
			}
			else if(position == 1) {
				View user = LayoutInflater.from(container.getContext()).inflate(R.layout.companity_receive_grp_item, container, false);
				return new UserViewHolder(user);
			}
			else {
				View recent = LayoutInflater.from(container.getContext()).inflate(R.layout.companity_recent_grp_item, container, false);
				return new RecentViewHolder(recent);
			}
		}		
	}

	private class UserInfoSyncTask extends AsyncTask<DataSet.Database, Void, Boolean> {

		@Override
		protected Boolean doInBackground(DataSet.Database... params) {
            allUsers.clear();
            displayedUsers.clear();
			// Writes the server result into the local database; onPostExecute then reloads the
			// lists on the main thread. A picker closed meanwhile does neither.
			Activity activity = getActivity();
			return activity != null && PaperParser.syncUsers(params[0], activity);
	}

		@Override
		protected void onPostExecute(Boolean result) {
			// The sync result isn't checked here; loadUsers reads the local table whenever the
			// fragment is still attached, whether or not the sync succeeded.
			if (isAdded())
				loadUsers();
		}

	}

    private void showReceiverPopup() {
		// Opens a modal list of the picked receivers, anchored under the toolbar separator;
		// tapping an entry unpicks that receiver.
		final ListPopupWindow popup = new ListPopupWindow(getActivity());
		popup.setModal(true);

		final SelectedReceiverAdapter receiverAdapter = new SelectedReceiverAdapter(getActivity(), R.layout.companity_receive_grp_item);
		popup.setAdapter(receiverAdapter);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// i is a position in selectedUsers, because the popup adapter reads that list
				// directly.
				int displayUserIndex = displayedUsers.indexOf(selectedUsers.get(i));
				if (allUsers.contains(selectedUsers.get(i)))
					allUsers.get(allUsers.indexOf(selectedUsers.get(i))).setEnabled(false);
				if(displayUserIndex != -1) {
					displayedUsers.get(displayUserIndex).setEnabled(false);
					listAdapter.notifyItemChanged(displayUserIndex + displayedItems.size());
				}
				
				selectedUsers.remove(i);
				receiverAdapter.notifyDataSetChanged();
				refreshReceiverText();
				
				// The popup closes once no receivers remain.
				if (selectedUsers.size() == 0)
					popup.dismiss();
			}
		});
		
		
		popup.setAnchorView(getView().findViewById(R.id.toolbar_separator_2));
		popup.show();
	}

	/**
	 * getItem and getCount read selectedUsers instead of ArrayAdapter's own list, which is never
	 * filled, so notifyDataSetChanged shows the current selection.
	 */
	public class SelectedReceiverAdapter extends ArrayAdapter<SelectOption> {
		public SelectedReceiverAdapter(Context context,	int textViewResourceId) {
			super(context, textViewResourceId);
		}
		
		@Override
		public SelectOption getItem(int position) {		
			return selectedUsers.get(position);
		}

		@Override
		public int getCount() {			
			return selectedUsers.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				// A new row reuses the member item layout, with the check icon swapped for a
				// delete icon and resized; reused rows already have this, so only the name is set.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.companity_receive_grp_item, null);
				((ImageView) convertView.findViewById(R.id.receive_grp_chk)).setImageResource(R.drawable.icon_list_del);
				convertView.findViewById(R.id.receive_grp_chk).getLayoutParams().width = (int)getResources().getDimension(R.dimen.recent_receiver_del_width);
				convertView.findViewById(R.id.receive_grp_chk).getLayoutParams().height = (int)getResources().getDimension(R.dimen.receiver_del);
			}
			
			((TextView)convertView.findViewById(R.id.receive_grp_title)).setText(selectedUsers.get(position).getCode());
			return convertView;
		}		
		
	}

	@Override
	public void onPause() {
		// The close button and back call onPause themselves; the removal they run pauses this
		// fragment again, and that pause only finishes.
		if (isRemoving()) {
			super.onPause();
			return;
		}
		KeyboardUtil.hideKeyboard(getActivity());
		// The listener is handed the live selectedUsers list.
		if(listener != null)
			listener.onReceiverSelected(selectedUsers);
		
	
		// Removes this fragment with the slide animations.
		getFragmentManager().beginTransaction()
			.setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom)
			.remove(this).commit();
			
		// Runs the removal at once instead of waiting for the next frame. A pause from the
		// activity runs it when the fragment manager has finished dispatching the pause.
		if (isResumed())
			getFragmentManager().executePendingTransactions();
		super.onPause();
	}


	@Override
	public boolean onBackPressed() {
		// Back closes the picker the same way the close button does.
		onPause();
		return true;
	}
}
