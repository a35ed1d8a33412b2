/*
 * Binds a list of papers to rows showing the sender and the notice text, and turns row and
 * pin-button taps into calls on a PaperListener. A row tap passes the paper to onPaperSelected.
 * The pin button sends a pin or unpin request for the paper and passes the paper parsed from the
 * reply to onPaperUpdated. Entries in the list may be null: such rows show blank text, and tapping
 * them only shows a not-loaded toast.
 */
package app.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.config.SessionInfo;
import config.PaperConstants;
import app.login.RequestSender;
import app.model.SearchResult;
import app.model2.DataSet;

import java.util.ArrayList;

import kr.co.lanleto.everwork.R;

public class PaperListAdapter extends RecyclerView.Adapter<PaperListAdapter.PaperViewHolder> {
	/**
	 * The adapter keeps the caller's list by reference, so the caller's changes show once it
	 * notifies the adapter.
	 */
	private ArrayList<SearchResult> papers;
	private PaperListener listener;

	public PaperListAdapter(Context context, ArrayList<SearchResult> papers, String current, PaperListener listener) {
		this.listener = listener;
		this.papers = papers;
	}

	@Override
	public void onBindViewHolder(PaperViewHolder holder, int position) {
		SearchResult paper = papers.get(position);

		if (paper != null) {
			holder.noticeView.setText(paper.getDescription());

			// The sender shows as the "me" string when the paper's subcategory equals the session
			// employee number as text; otherwise it shows the category text.
			if (String.valueOf(SessionInfo.empSeq).equals(paper.getSubcategory())) {
				holder.fromView.setText(R.string.me);
			} else {
				holder.fromView.setText(paper.getCategory());
			}
		} else {
			// Blanking both fields stops a recycled holder from showing an earlier paper's text.
			holder.fromView.setText("");
			holder.noticeView.setText("");
		}
	}

	@Override
	public PaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.companity_fixed_paper, parent, false);

		return new PaperViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		return papers.size();
	}

	class PaperViewHolder extends RecyclerView.ViewHolder {
		public Button pinButton;
		public TextView fromView;
		public TextView noticeView;

		public PaperViewHolder(View itemView) {
			super(itemView);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// NO_POSITION means the row is no longer bound to a list position, so there is
					// no paper to look up.
					if (getAdapterPosition() == RecyclerView.NO_POSITION)
						return;
					SearchResult paper = papers.get(getAdapterPosition());

					if (paper != null) {
						listener.onPaperSelected(paper);
					} else {
						Toast.makeText(view.getContext(), R.string.papaer_not_loaded, Toast.LENGTH_SHORT).show();
					}
				}
			});

			pinButton = itemView.findViewById(R.id.fixed_pinbtn);
			fromView = itemView.findViewById(R.id.fixed_from);
			noticeView = itemView.findViewById(R.id.paper_fix_notice);

			pinButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getAdapterPosition() == RecyclerView.NO_POSITION)
						return;
					SearchResult paper = papers.get(getAdapterPosition());

					if (paper == null) {
						Toast.makeText(view.getContext(), R.string.papaer_not_loaded, Toast.LENGTH_SHORT).show();
						return;
					}

					// Takes the first row of the first table in the reply as the updated paper.
					// The name listener is shadowed here, so the adapter's field is reached
					// through PaperListAdapter.this.
					RequestSender.ResultListener listener = new RequestSender.ResultListener() {
						@Override
						public void onResult(DataSet.Database result, String info, String detail) {
							DataSet.Table table = result.tables.get(0);
							PaperListAdapter.this.listener.onPaperUpdated(PaperParser.paperFromRecord(table.rows.get(0)));
						}
					};

					RequestSender requester = new RequestSender(view.getContext(), listener, 0, null);
					ArrayList<String> filterArgs = new ArrayList<String>();
					filterArgs.add(PaperConstants.companySeq);
					filterArgs.add(PaperConstants.empSeq);
					filterArgs.add(paper.getId());

					// An archived paper gets the unpin procedure and any other paper gets the pin
					// procedure, each with the company, employee and paper id as arguments.
					requester.sendList(paper.isArchived() ? "_SCAMobile_UnPinUserPaper" : "_SCAMobile_PinUserPaper", filterArgs, true);
				}
			});
		}
	}
}
