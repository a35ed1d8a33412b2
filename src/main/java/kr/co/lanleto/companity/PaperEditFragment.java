package kr.co.lanleto.companity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.model.SearchResult;
import kr.co.lanleto.everwork.R;

/**
 * The editor the options menus open to copy or modify a text paper: the notice editor, opened
 * with the paper passed in "paper_bundle" ("isCopyCreateMode" for a copy). Its text and official
 * flag are filled in here; the notice editor keeps its receivers and sends a modify as an update.
 */
public class PaperEditFragment extends NoticeCreateFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SearchResult paper = (SearchResult) getArguments().getSerializable("paper_bundle");
        if (paper != null && paper.getDescription() != null) {
            ((EditText) view.findViewById(R.id.notice_edit_txt)).setText(paper.getDescription());
        }
        if (paper != null && paper.isLocked()) {
            view.findViewById(R.id.official_switch).performClick();
        }
    }
}
