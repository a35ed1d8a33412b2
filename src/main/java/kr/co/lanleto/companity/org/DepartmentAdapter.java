/*
 * Shows one card per department from a list of department ids, each with a coloured tab, a name
 * button that shows or hides the card's employee grid, and an inner grid backed by its own
 * EmployeeGridAdapter. The constructor builds every grid adapter up front and reads colours, icons
 * and sizes from resources, including two static paddings that the view holder constructor reads.
 * onBindViewHolder picks the department at a position, sizes the grid to fit its employees and
 * applies the shown or hidden state stored in expandedDeptIds.
 */
package kr.co.lanleto.companity.org;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import flags.AppFlags;
import kr.co.lanleto.everwork.R;
import thumbnail.ThumbnailLoader;
import model.Department;
import model.EmpDto;

public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.DepartmentViewHolder> {
	/**
	 * Static, so every adapter instance shares them; they are set at the end of the constructor
	 * and read by each new DepartmentViewHolder, so an adapter must be built before any holder is
	 * inflated.
	 */
	private static int nameMarginLeft, dropdownRightPadding;
	/**
	 * One colour per department level, filled from the resources named org_color_level_0 upward.
	 */
	private int[] colorLevels = new int[AppFlags.colorLevelCount];
	private ArrayList<Integer> deptIds;
	private HashMap<Integer, Department> deptInfoMap;
	private HashMap<Integer, List<Integer>> deptToEmpMap;
	private EmployeeGridAdapter currentEmpAdapter;
	private List<EmployeeGridAdapter> employeeAdapters;
	/**
	 * Holds adapter positions, not department ids; a position in this list has its grid hidden and
	 * the collapsed button height with the down arrow.
	 */
	private List<Integer> expandedDeptIds;
	private int screenWidth, collapsedHeight, expandedHeight;
	private Drawable arrowDownIcon, arrowUpIcon;
	private float colorStripWidth, rightMargin, gridSectionWidth, gridHeight;

	public static class DepartmentViewHolder extends RecyclerView.ViewHolder {
		/**
		 * boundDeptId starts at -1 so the first bind always runs the full setup.
		 */
		private int colorValue, boundDeptId = -1;
		private View colorTab;
		private Button toggleButton;
		private RecyclerView gridView;
		private GridLayoutManager gridLayoutManager;
		private RelativeLayout detailContainer;

		DepartmentViewHolder(View view) {
			super(view);
			colorTab = view.findViewById(R.id.color_tab);
			toggleButton = (Button) view.findViewById(R.id.button);
			toggleButton.setBackgroundColor(Color.TRANSPARENT);
			toggleButton.setPadding(nameMarginLeft, 0, dropdownRightPadding, 0);
			gridView = (RecyclerView) view.findViewById(R.id.grid);
			// The starting 6 spans are replaced in onBindViewHolder by the count that fits the
			// screen width.
			gridLayoutManager = new GridLayoutManager(view.getContext(), 6);

			gridView.setLayoutManager(gridLayoutManager);
			detailContainer = (RelativeLayout) view.findViewById(R.id.detail_foldable_list);
		}
	}

	public DepartmentAdapter(final Context context, final ArrayList<Integer> deptIds, final HashMap<Integer, Department> deptInfoMap,
			final HashMap<Integer, List<Integer>> deptToEmpMap, final HashMap<Integer, EmpDto> empInfoMap, ThumbnailLoader thumbnailLoader, EmployeeGridAdapter.OnItemClickListener clickListener) {
		this.deptIds = deptIds;
		this.deptInfoMap = deptInfoMap;
		this.deptToEmpMap = deptToEmpMap;
		employeeAdapters = new ArrayList<>();
		expandedDeptIds = new ArrayList<>();
		// employeeAdapters is index-aligned with deptIds, so bind can fetch a grid adapter by
		// position; a department missing from deptToEmpMap gets a null list, which
		// EmployeeGridAdapter treats as zero items.
		for(int i=0; i<deptIds.size(); i++) employeeAdapters.add(currentEmpAdapter = new EmployeeGridAdapter(deptToEmpMap.get(deptIds.get(i)), empInfoMap, thumbnailLoader, clickListener, context));
		// Colours are found by resource name at run time, so each index below
		// AppFlags.colorLevelCount needs a matching colour resource.
		for(int i=0; i<AppFlags.colorLevelCount; i++) colorLevels[i] = ContextCompat.getColor(context, context.getResources().getIdentifier("org_color_level_" + i, "color", context.getPackageName()));

	/* 열린 모두가 동일한 값이다. */
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;

		collapsedHeight = (int) context.getResources().getDimension(R.dimen.organization_detail_button_height_collapsed);
		expandedHeight = (int) context.getResources().getDimension(R.dimen.organization_detail_button_height_expanded);
		arrowDownIcon = ContextCompat.getDrawable(context, R.drawable.icon_map_arrow_down);
		int w = (int) context.getResources().getDimension(R.dimen.organization_detail_dropdown_button_width);
		int h = (int) context.getResources().getDimension(R.dimen.organization_detail_dropdown_button_height);
		// Bounds must be set because setCompoundDrawables, unlike the intrinsic-size variant,
		// draws with the drawable's own bounds.
		arrowDownIcon.setBounds(0,0, w,h);
		arrowUpIcon = ContextCompat.getDrawable(context, R.drawable.icon_map_arrow_up);
		arrowUpIcon.setBounds(0,0, w,h);

		colorStripWidth = context.getResources().getDimension(R.dimen.organization_detail_color_strip_width);
		rightMargin = context.getResources().getDimension(R.dimen.recycler_view_right_margin);
		gridSectionWidth = context.getResources().getDimension(R.dimen.grid_section_width_for_now);
		gridHeight = context.getResources().getDimension(R.dimen.grid_height);
		nameMarginLeft = (int) context.getResources().getDimension(R.dimen.organization_detail_employee_name_marginleft);
		dropdownRightPadding = (int) context.getResources().getDimension(R.dimen.grid_drop_down_right_padding);
	}

	@Override
	public DepartmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.orgdetail_recycle_listview, viewGroup, false);
		return new DepartmentViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final DepartmentViewHolder viewHolder, final int position) {
		// A holder already showing this department keeps its views, listener and grid adapter; a
		// recycled holder for another department runs the whole setup again.
		if( viewHolder.boundDeptId != deptIds.get(position)){
			viewHolder.boundDeptId = deptIds.get(position);
			viewHolder.toggleButton.setText(deptInfoMap.get(deptIds.get(position)).getName());
			viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener captures the position from bind time and flips that position's
					// membership in expandedDeptIds, then applies the matching layout directly
					// without a rebind.
					if (!expandedDeptIds.contains(position)) {
						expandedDeptIds.add(position);
						viewHolder.gridView.setVisibility(View.GONE);
						viewHolder.detailContainer.setBackgroundColor(viewHolder.colorValue);
						viewHolder.toggleButton.getLayoutParams().height = collapsedHeight;
						viewHolder.toggleButton.setCompoundDrawables(null, null, arrowDownIcon, null);
					} else {
						expandedDeptIds.remove((Integer) position);
						viewHolder.gridView.setVisibility(View.VISIBLE);
						viewHolder.detailContainer.setBackgroundColor(Color.TRANSPARENT);
						viewHolder.toggleButton.getLayoutParams().height = expandedHeight;
						viewHolder.toggleButton.setCompoundDrawables(null, null, arrowUpIcon, null);
					}
				}
			});
			// Levels wrap around the palette: with 5 colours, level 1 uses index 0 and level 7
			// uses (7-1)%5 = 1.
			viewHolder.colorValue = colorLevels[(deptInfoMap.get(deptIds.get(position)).getLevel()-1) % AppFlags.colorLevelCount];
			viewHolder.colorTab.setBackgroundColor(viewHolder.colorValue);

			// 한 줄에 들어갈 칸 수
			float sectionWidth =  (float) Math.floor((screenWidth - colorStripWidth - rightMargin) / gridSectionWidth);
			viewHolder.gridLayoutManager.setSpanCount((int) sectionWidth);
			// With 6 columns, 13 employees give ceil(13/6.0) = 3 rows, so the grid is 3 ×
			// gridHeight tall; a department with no entry gets 0 rows.
			int rowCount = (int) Math.ceil((deptToEmpMap.containsKey(deptIds.get(position)) ?  deptToEmpMap.get(deptIds.get(position)).size() : 0) / sectionWidth);
			viewHolder.gridView.getLayoutParams().height = (int) (rowCount * gridHeight);

			// Reapplies the stored state so a recycled holder matches the state of the department
			// it now shows.
			if (expandedDeptIds.contains(position)) {
				viewHolder.detailContainer.setBackgroundColor(viewHolder.colorValue);
				viewHolder.toggleButton.getLayoutParams().height = collapsedHeight;
				viewHolder.toggleButton.setCompoundDrawables(null, null, arrowDownIcon, null);
				viewHolder.gridView.setVisibility(View.GONE);
			} else {
				viewHolder.detailContainer.setBackgroundColor(Color.TRANSPARENT);
				viewHolder.gridView.setVisibility(View.VISIBLE);
				viewHolder.toggleButton.getLayoutParams().height = expandedHeight;
				viewHolder.toggleButton.setCompoundDrawables(null, null, arrowUpIcon, null);
			}

			// Each department keeps its own grid adapter, so binding only swaps which adapter this
			// holder's grid uses.
			currentEmpAdapter = employeeAdapters.get(position);
			viewHolder.gridView.setAdapter(currentEmpAdapter);
		}
	}

	@Override
	public int getItemCount() {
		return  deptIds.size();
	}
}
