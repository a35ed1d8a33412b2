/*
 * Adapts the shared board list for the spinner. The closed view shows the board name. Each
 * drop-down row shows a check icon and the theme color when its position is the selected one. The
 * list is held by reference, so the fragment's inserts and removals show after
 * notifyDataSetChanged. selectedPosition changes only through setSelectedPosition and does not
 * follow the spinner's own selection.
 */
package app.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.AppUtils;
import kr.co.lanleto.everwork.R;

public class BoardSpinnerAdapter extends ArrayAdapter<BoardOption> {
    ArrayList<BoardOption> items;
    LayoutInflater inflater;
    Context context;
    /**
     * This defaults to 0, the top entry, until setSelectedPosition is called.
     */
    int selectedPosition;


    public BoardSpinnerAdapter(Context context, int resource, ArrayList<BoardOption> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Rows are drawn by reading items directly by position, not through this method.
     */
    @Override
    public BoardOption getItem(int position){
        return null;
    }



    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount(){
       return items.size();
    }

    @Override
    public long getItemId(int position){
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.board_spinner_item, null);
        TextView names = (TextView) convertView.findViewById(R.id.tv_board_spinner_item);
        names.setText(items.get(position).getBoardName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropDownHolder holder;
        // A new drop-down row caches its views in a DropDownHolder tag, so findViewById runs only
        // once for each row view.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.board_spinner_dropdown_item, parent, false);
            CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(R.id.tv_board_spinner_dropdown_item);
            ImageView checkboxImageView = (ImageView) convertView.findViewById(R.id.iv_board_spinner_dropdown_check);
            holder = new DropDownHolder();
            holder.checkedText = checkedTextView;
            holder.checkIcon = checkboxImageView;
            convertView.setTag(holder);
        } else {
            holder = (DropDownHolder) convertView.getTag();
        }

        holder.checkedText.setText(items.get(position).getBoardName());

        // Both branches set the icon and the text color because a reused row may still carry the
        // previous row's state.
        if (position == selectedPosition) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkedText.setTextColor(AppUtils.resolveThemeAttr(parent.getContext(), R.attr.theme_color));
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.checkedText.setTextColor(convertView.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    static class DropDownHolder {
        CheckedTextView checkedText;
        ImageView checkIcon;
    }
}
