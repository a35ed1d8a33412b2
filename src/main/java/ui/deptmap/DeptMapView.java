/*
 * Shows a department tree as a grid of buttons, one column per level and one row per leaf, with
 * dashed connector lines behind them. After construction, buildViews assigns levels and rows
 * through layoutSubtree, adds a container per department and records line segments in grid units.
 * The inner ConnectorView turns those segments into pixels. In selection mode each node also has a
 * tick overlay, and clicks add or remove a department with its descendants in the shared selected
 * list, which is reported to the SelectionListener; otherwise a click only reports the department
 * key.
 */
package ui.deptmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import flags.AppFlags;
import kr.co.lanleto.everwork.R;
import model.Department;

public class DeptMapView extends FrameLayout{

	/**
	 * Segments are in grid units and are rebuilt by each buildViews call.
	 */
	private ArrayList<Segment> horizontalSegments = new ArrayList<>();		// 수평 연결선
	private ArrayList<Segment> verticalSegments = new ArrayList<>();		// 수직 연결선
	private Paint linePaint = new Paint();
	private Path linePath = new Path();
	private DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 5}, 0);
	/**
	 * Indexed by (level - 1) modulo AppFlags.deptLevelCount; initLevelResources writes indexes 0
	 * to 5, so that count must be at least 6.
	 */
	private int[] textLevelDrawables = new int[AppFlags.deptLevelCount];	// 각 레벨의 텍스트 스타일
	private int[] levelBackgrounds = new int[AppFlags.deptLevelCount];		// 각 레벨의 텍스트 배경 모양
	private View.OnClickListener nodeClickListener, tickClickListener;

	private HashMap<Integer, Department> nodes;								// 모든 부서코드에 대응되는 데이터
	private HashMap<Integer, ArrayList<Integer>> childrenByNode;			// 특정한 노드의 자식노드 목록
	private SelectionListener listener;
	private boolean selectionMode;
	/**
	 * The view's own copy of the initial selection; the listener receives this same list on every
	 * change.
	 */
	private ArrayList<Department> selected;

	private int nodeSize, marginX, marginY, borderMargin, textSize, nodePadding, tickWidth, tickHeight;

	// nodes : 모든 부서 정보를 가진 자료구조
	// childrenByNode : 각 부서 코드에 해당한 직속하위부서 코드 목록
	// listener : 마디(노드) 클릭시 콜백 리스너
	// selectionMode : 마디 선택 허용모드
	// selectedList : 이미 선택된 마디 목록, null 인 경우 빈 목록으로 시작한다.
	public DeptMapView(Context context, HashMap<Integer, Department> nodes, HashMap<Integer, ArrayList<Integer>> childrenByNode,
					   SelectionListener listener, boolean selectionMode, ArrayList<Department> selectedList){
		super(context);
		this.nodes = nodes;
		this.childrenByNode = childrenByNode;
		this.listener = listener;
		this.selectionMode = selectionMode;
		selected = new ArrayList<>();
		if(selectedList != null) selected.addAll(selectedList);
		initLevelResources();

		Resources res = getResources();
		nodeSize = (int)res.getDimension(R.dimen.dept_node_size);
		marginX = (int)res.getDimension(R.dimen.dept_margin_x);
		marginY = (int)res.getDimension(R.dimen.dept_margin_y);
		borderMargin = (int)res.getDimension(R.dimen.dept_border_margin);
		textSize = (int)res.getDimension(R.dimen.dept_node_txt_size);
		nodePadding = (int)res.getDimension(R.dimen.dept_node_padding);
		tickWidth = (int)res.getDimension(R.dimen.dept_node_tick_width);
		tickHeight = (int)res.getDimension(R.dimen.dept_node_tick_height);
		linePaint.setStrokeWidth(res.getDimension(R.dimen.dept_map_line_width));
		linePaint.setColor(ContextCompat.getColor(context, R.color.dept_map_line_color));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setPathEffect(dashEffect);

		// The clicked button's parent container holds the key in its tag. In selection mode the
		// tick fades in, and the department plus its not yet selected descendants are added before
		// the listener is told.
		nodeClickListener = new OnClickListener(){
			@Override
			public void onClick(View v){
				ViewGroup node = (ViewGroup)v.getParent();
				Integer key = Integer.parseInt(node.getTag().toString());
				if(DeptMapView.this.selectionMode){
					View selectedBg = node.findViewById(R.id.selected_bg);
					selectedBg.setAlpha(0);
					selectedBg.animate().alpha(1).start();
					selectedBg.setVisibility(VISIBLE);
					DeptMapView.this.selected.add(DeptMapView.this.nodes.get(key));
					DeptMapView.this.selectDescendants(key);
					DeptMapView.this.listener.onSelectionChanged(DeptMapView.this.selected);
				}
				else{
					DeptMapView.this.listener.onNodeClick(key);
				}
			}
		};

		// Tick click: hides the tick and removes the department and its selected descendants.
		tickClickListener = new OnClickListener(){
			@Override
			public void onClick(View v){
				ViewGroup node = (ViewGroup)v.getParent();
				Integer key = Integer.parseInt(node.getTag().toString());
				v.setVisibility(GONE);
				DeptMapView.this.selected.remove(DeptMapView.this.nodes.get(key));
				DeptMapView.this.deselectDescendants(key);
				DeptMapView.this.listener.onSelectionChanged(DeptMapView.this.selected);
			}
		};
	}

	// 하위 트리의 레벨과 행 위치를 정하고, 차지하는 행 수를 돌려준다.
	private int layoutSubtree(int parentId, int depth, int startOffset){
		// Children take consecutive blocks of rows, and a parent shares its first child's row.
		// Example: a root with leaf A and node B holding two leaves puts A at row 0, B at row 1
		// and B's leaves at rows 1 and 2, and returns 3 for the root.
		ArrayList<Integer> children = childrenByNode.get(parentId);
		Department node = nodes.get(parentId);
		node.setLevel(depth);
		node.setRow(startOffset);
		int offset = startOffset;
		if(children != null){
			for(Integer child : children){
				offset += layoutSubtree(child, depth + 1, offset);
			}
		}
		int width = offset - startOffset;
		// A leaf still occupies one row.
		return width == 0 ? 1 : width;
	}

	/**
	 * Recursion enters only selected children, so deeper selections under an unselected child
	 * stay; containers are found by their tag, so buildViews must have run.
	 */
	private void deselectDescendants(int nodeId){
		if(!childrenByNode.containsKey(nodeId)) return;
		for(Integer childId : childrenByNode.get(nodeId)){
			Department d = nodes.get(childId);
			if(selected.contains(d)){
				selected.remove(d);
				View childNode = findViewWithTag(childId);
				childNode.findViewById(R.id.selected_bg).setVisibility(GONE);
				deselectDescendants(childId);
			}
		}
	}

	private void initLevelResources(){
		textLevelDrawables[0] = R.drawable.dept_text_level_0;
		textLevelDrawables[1] = R.drawable.dept_text_level_1;
		textLevelDrawables[2] = R.drawable.dept_text_level_2;
		textLevelDrawables[3] = R.drawable.dept_text_level_3;
		textLevelDrawables[4] = R.drawable.dept_text_level_4;
		textLevelDrawables[5] = R.drawable.dept_text_level_5;
		levelBackgrounds[0] = R.drawable.dept_level0;
		levelBackgrounds[1] = R.drawable.dept_level1;
		levelBackgrounds[2] = R.drawable.dept_level2;
		levelBackgrounds[3] = R.drawable.dept_level3;
		levelBackgrounds[4] = R.drawable.dept_level4;
		levelBackgrounds[5] = R.drawable.dept_level5;
	}

	/**
	 * Recursion stops at a child that is already selected, leaving its descendants as they are.
	 */
	private void selectDescendants(int nodeId){
		if(!childrenByNode.containsKey(nodeId)) return;
		for(Integer childId : childrenByNode.get(nodeId)){
			if(!selected.contains(nodes.get(childId))){
				selected.add(nodes.get(childId));
				View childNode = findViewWithTag(childId);
				View selectedBg = childNode.findViewById(R.id.selected_bg);
				selectedBg.setAlpha(0);
				selectedBg.animate().alpha(1).start();
				selectedBg.setVisibility(VISIBLE);
				selectDescendants(childId);
			}
		}
	}

	/**
	 * Rebuilds everything from scratch; the root is the first child listed under key 0.
	 */
	public void buildViews(Context context){
		layoutSubtree(childrenByNode.get(0).get(0), 1, 0);
		LayoutParams nodeLayoutParams = new LayoutParams(nodeSize, nodeSize);
		horizontalSegments.clear();
		verticalSegments.clear();
		removeAllViews();
		// Added first so it draws beneath every node.
		ConnectorView connector = new ConnectorView(context);
		addView(connector);
		int maxRow = 0, maxColumn = 0;
		// Padding that centres the tick in a nodeSize square; for example, size 100 with a 40 by
		// 30 tick gives 30 px at the sides and 35 px at top and bottom.
		int skip = (nodeSize - tickWidth) / 2, up = (nodeSize - tickHeight) / 2;

		// Each key contributes its children's buttons and two segments. The horizontal segment
		// runs from the parent's column to the children's column on the parent's row, and the
		// vertical segment runs through the children's column over their rows.
		for(Integer first : childrenByNode.keySet()){
			int connectedPosX = 0;
			if(first != 0){
				Department parent = nodes.get(first);
				// Levels are 1-based, so the parent's column is level - 1 and its children's
				// column is level.
				connectedPosX = parent.getLevel();
				Segment seg = new Segment(connectedPosX - 1, parent.getRow(), connectedPosX, parent.getRow());
				horizontalSegments.add(seg);
			}
			ArrayList<Integer> children = childrenByNode.get(first);
			int maxY = 0, minY = 0;
			for(int i = 0; i < children.size(); i++){
				Department node = nodes.get(children.get(i));
				int depth = node.getRow();
				if(i == 0){
					minY = depth;
					maxY = minY;
				}
				FrameLayout nodeContainer = new FrameLayout(context);
				nodeContainer.setClipChildren(false);
				Button nodeView = new Button(context);
				nodeView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				nodeView.setGravity(Gravity.CENTER);
				nodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				nodeView.setSingleLine(false);
				nodeView.setEllipsize(TextUtils.TruncateAt.END);
				nodeView.setLines(3);
				nodeView.setIncludeFontPadding(true);
				nodeView.setMaxLines(3);
				nodeView.setPadding(nodePadding, nodePadding, nodePadding, nodePadding);
				// Levels past the style count wrap back to the first style.
				nodeView.setTextColor(ContextCompat.getColorStateList(context, textLevelDrawables[(node.getLevel() - 1) % AppFlags.deptLevelCount]));
				nodeView.setBackgroundResource(levelBackgrounds[(node.getLevel() - 1) % AppFlags.deptLevelCount]);
				nodeView.setText(node.getName());
				nodeView.setOnClickListener(nodeClickListener);
				nodeContainer.setX((node.getLevel() - 1) * (nodeSize + marginX) + borderMargin);
				nodeContainer.setY(node.getRow() * (nodeSize + marginY) + borderMargin);
				nodeContainer.addView(nodeView, nodeLayoutParams);
				// The listeners parse the key back from this tag, and the descendant helpers find
				// containers by it.
				nodeContainer.setTag(node.getCode());
				if(selectionMode){
					ImageView selectedBg = new ImageView(context);
					selectedBg.setId(R.id.selected_bg);
					selectedBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
					selectedBg.setPadding(skip, up, skip, up);
					nodeContainer.addView(selectedBg, nodeLayoutParams);
					selectedBg.setImageResource(R.drawable.icon_photo_check);
					selectedBg.setBackgroundResource(R.drawable.dept_tick_bg);
					// Elevation keeps the tick above the button for drawing and touches.
					selectedBg.setElevation(nodePadding);
					selectedBg.setOnClickListener(tickClickListener);
					selectedBg.setVisibility(selected.contains(node) ? VISIBLE : GONE);
				}
				addView(nodeContainer, nodeLayoutParams);
				if(node.getLevel() > maxColumn) maxColumn = node.getLevel();
				if(depth > maxRow) maxRow = depth;
				if(maxY < depth) maxY = depth;
				if(minY > depth) minY = depth;
			}
			// Children that all sit on one row need no vertical line.
			if(maxY != minY){
				Segment seg = new Segment(connectedPosX, minY, connectedPosX, maxY);
				verticalSegments.add(seg);
			}
		}
		// contentWidth is the vertical extent, taken from the rows, and contentHeight the
		// horizontal one, taken from the columns; they are used as height and width. Example:
		// nodeSize 100, marginY 20, borderMargin 10 and largest row 2 give 120 × 3 − 20 + 20 = 360
		// px.
		int contentWidth = (nodeSize + marginY) * (maxRow + 1) - marginY + borderMargin * 2;
		int contentHeight = (nodeSize + marginX) * maxColumn - marginX + borderMargin * 2;
		LayoutParams layoutParams = new LayoutParams(contentHeight, contentWidth);
		setMinimumWidth(contentHeight);
		setMinimumHeight(contentWidth);
		setLayoutParams(layoutParams);
		connector.setLayoutParams(layoutParams);
		connector.redraw();
	}

	/**
	 * Endpoints are in grid units: X is a column, Y a row.
	 */
	private class Segment{
		public int startX, startY, endX, endY;

		public Segment(int startX, int startY, int endX, int endY){
			this.startX = startX;
			this.startY = startY;
			this.endX = endX;
			this.endY = endY;
		}
	}

	private class ConnectorView extends View{
		public ConnectorView(Context context){
			super(context);
		}

		public void redraw(){
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas){
			// Vertical lines run through a column's centre, from the top edge of the first row to
			// the top edge of the last.
			int halfNodeSize = borderMargin + nodeSize / 2;
			int maxHeight = getResources().getDisplayMetrics().heightPixels;
			for(Segment seg : verticalSegments){
				// 화면 높이보다 긴 선은 화면 높이 단위로 나누어 그린다.
				if((seg.endY - seg.startY) * (nodeSize + marginY) < maxHeight){
					linePath.rewind();
					linePath.moveTo(halfNodeSize + seg.startX * (nodeSize + marginX), borderMargin + seg.startY * (nodeSize + marginY));
					linePath.lineTo(halfNodeSize + seg.endX * (nodeSize + marginX), borderMargin + seg.endY * (nodeSize + marginY));
					canvas.drawPath(linePath, linePaint);
				}
				else{
					// Example: rows 0 to 10 at a 120 px step span 1200 px; on a 1000 px screen
					// they draw as 0 to 1000 and 1000 to 1200, plus borderMargin.
					int y1 = seg.startY * (nodeSize + marginY);
					int y2 = seg.endY * (nodeSize + marginY);
					while(y1 < y2){
						int y3 = y1 + maxHeight;
						y3 = y3 > y2 ? y2 : y3;
						linePath.rewind();
						linePath.moveTo(halfNodeSize + seg.startX * (nodeSize + marginX), borderMargin + y1);
						linePath.lineTo(halfNodeSize + seg.endX * (nodeSize + marginX), borderMargin + y3);
						canvas.drawPath(linePath, linePaint);
						y1 = y3;
					}
				}
			}

			// Horizontal lines run along a row's centre, from the left edge of the parent's column
			// to the left edge of the children's column.
			int halfNodeWidth = borderMargin + nodeSize / 2;
			int maxWidth = getResources().getDisplayMetrics().widthPixels;
			for(Segment seg : horizontalSegments){
				// 화면 너비보다 긴 선은 화면 너비 단위로 나누어 그린다.
				if((seg.endX - seg.startX) * (nodeSize + marginX) < maxWidth){
					linePath.rewind();
					linePath.moveTo(borderMargin + seg.startX * (nodeSize + marginX), halfNodeWidth + seg.startY * (nodeSize + marginY));
					linePath.lineTo(borderMargin + seg.endX * (nodeSize + marginX), halfNodeWidth + seg.endY * (nodeSize + marginY));
					canvas.drawPath(linePath, linePaint);
				}
				else{
					int x1 = seg.startX * (nodeSize + marginX);
					int x2 = seg.endX * (nodeSize + marginX);
					while(x1 < x2){
						int x3 = x1 + maxWidth;
						x3 = x3 > x2 ? x2 : x3;
						linePath.rewind();
						linePath.moveTo(borderMargin + x1, halfNodeWidth + seg.startY * (nodeSize + marginY));
						linePath.lineTo(borderMargin + x3, halfNodeWidth + seg.endY * (nodeSize + marginY));
						canvas.drawPath(linePath, linePaint);
						x1 = x3;
					}
				}
			}
			super.onDraw(canvas);
		}
	}

	/**
	 * onSelectionChanged gets the view's live selected list; onNodeClick gets the key outside
	 * selection mode.
	 */
	public interface SelectionListener{
		void onSelectionChanged(ArrayList<Department> selectedDepartments);

		void onNodeClick(int intKey);
	}
}
