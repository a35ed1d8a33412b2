/*
 * A settings screen that shows and edits display, lock and session options. It keeps them in the
 * "MyPrefs" SharedPreferences and in a PreferenceStore. A tap on a row goes to onClick, which sets
 * dialogType and calls showOptionDialog. That method builds a checkable list with buildOptionList,
 * and taps in the list fill selectedValue, currentSelection and selectedColor. When the dialog is
 * dismissed, the chosen value is copied into the matching field, the row label is refreshed and
 * savePreference writes the key; text size and color set then relaunch the activity. The pattern
 * and fingerprint toggles, password change and logout go through LockScreenActivity,
 * PasswordChangeActivity or RequestSender server calls.
 */
package kr.co.lanleto.companity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.common.AppUtils;

import app.config.SessionInfo;

import dialog.MessageBox;
import dialog.MessageBoxListener;

import fingerprint.FingerprintHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.lanleto.everwork.R;

import app.login.LoginManager;
import app.login.RequestSender;

import app.model2.DataSet;

import app.remote.SoapClient;

import flags.AppFlags;

import tracking.ActivityTracker;

import app.ui.AboutFragment;
import app.ui.PasswordChangeActivity;

import serverdll.ServerDllUpdater;

import app.util.PreferenceStore;

public class UISettingActivity extends Activity implements View.OnClickListener{
	/**
	 * The TextView in the open option list that currently shows the check icon; the tap handler
	 * moves the icon off it when another item is picked.
	 */
	private TextView selectedView;
	/**
	 * Label of the item checked in the open list. When it is empty, nothing is checked yet, and
	 * the tap handler checks the tapped view directly instead of searching itemViews.
	 */
	private String currentSelection = "";
	/**
	 * Label of the last tapped item. If the dialog closes without a tap it stays empty, and the
	 * dismiss listener keeps the old setting.
	 */
	private String selectedValue;
	/**
	 * Which option dialog is open: 1 text size, 2 portrait control count, 3 column count, 4 code
	 * help count, 5 color set, 6 landscape control count. The dismiss listener switches on this
	 * field, not on the type passed to showOptionDialog.
	 */
	private int dialogType = 0;

	/**
	 * Half of uisetting_circlesize, set in onCreate. Every CircleView draws with it, including the
	 * circles inside the color dialog.
	 */
	private int circleRadius;
	/**
	 * Color swatch in the color set row; it is recolored when the color dialog closes after a
	 * color was tapped.
	 */
	private CircleView colorCircle;

	/**
	 * Check mark scaled to 54 by 54 dp, rebuilt each time buildOptionList runs.
	 */
	private Drawable checkIcon;
	/**
	 * Collects the option TextViews that buildOptionList creates; the tap handler finds the tapped
	 * item by matching its text against these.
	 */
	private List<TextView> itemViews = new ArrayList<TextView>();
	//다이얼로그 셋팅 갯수.
	private int codeHelpItemCount;
	/**
	 * Stored under "columnCountPerPage", default 4.
	 */
	private int columnCount;

	/**
	 * Stored under "ColumnCountPortrait", default 2, capped in onCreate to what fits across the
	 * screen's short side.
	 */
	private int portraitControlCount;
	/**
	 * Stored under "ColumnCountLandscape", default 2; 0 means the disable option was chosen, and
	 * onCreate then locks the screen to portrait.
	 */
	private int landscapeControlCount;
	/**
	 * Text size label stored under "textSize"; list rows are compared to it case-insensitively.
	 */
	private String textSizeValue;
	/**
	 * 1-based theme index stored under "colorSet". buildOptionList reads the Color_Set_array entry
	 * at colorSetIndex - 1, so the value must be at least 1.
	 */
	private int colorSetIndex;

	/**
	 * Mirrors the "IsPatternEnabled" value and the selected state of the pattern toggle.
	 */
	private boolean patternEnabled = false;
	/**
	 * ARGB color of the tapped color row; 0 means no color was tapped, and the swatch is then left
	 * alone.
	 */
	private int selectedColor = 0;
	private boolean bioEnabled = false;


	/**
	 * Time of the last accepted click, used by onClick to drop repeats within 200 ms.
	 */
	private long lastClickTime = 0;
	/**
	 * Created by showWaitDialog and dismissed by hideWaitDialog, so hideWaitDialog relies on
	 * showWaitDialog having run first.
	 */
	private ProgressDialog progressDialog;
	private SharedPreferences preferences;
	private PreferenceStore appPrefs;
	private FingerprintHandler bioAuth;

	/**
	 * DisplayMetrics.density, set once in onCreate. It converts pixels to dp for the control count
	 * limits and dp to pixels in scaleDrawable.
	 */
	private float density = 0;
	/**
	 * Width in dp that one control takes; the screen side in dp divided by this gives the largest
	 * control count offered.
	 */
	private float cellSize = 114.5f;

	// Obtain the FirebaseAnalytics instance.
	private FirebaseAnalytics analytics;

	/**
	 * Shows a progress dialog that can't be cancelled and replaces its content with a
	 * theme-colored "wait" label that pulses.
	 */
	private void showWaitDialog() {

		progressDialog = new ProgressDialog(this, R.style.SpinnerTheme);
		progressDialog.setCancelable(false);
		progressDialog.show();

		TextView waitText = new TextView(this);
		waitText.setGravity(Gravity.CENTER);

		int themeColor = AppUtils.resolveThemeAttr(this, R.attr.theme_color);
		waitText.setTextColor(themeColor);


		waitText.setText(getResources().getText(R.string.wait_text));

		float textSize = getResources().getDimension(R.dimen.wait_text_size);
		waitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Alpha runs from 0.25 to 1 over 2 seconds, then reverses, and repeats for as long as the
		// dialog is up.
		AlphaAnimation startAnimation = new AlphaAnimation(0.25f, 1.0f);
		startAnimation.setRepeatCount(Animation.INFINITE);
		startAnimation.setRepeatMode(Animation.REVERSE);
		startAnimation.setDuration(2000);
		waitText.startAnimation(startAnimation);

		// Set after show(), so the label replaces the dialog's default layout.
		progressDialog.setContentView(waitText);
	}

	/**
	 * Fills a circle of radius circleRadius at the center of its bounds in the paint color. Used
	 * for the color set swatch and for the circles in the color dialog.
	 */
	private class CircleView extends View {
		Paint paint;
		public CircleView(Context context) {
			super(context);
			initPaint();
		}
		private void initPaint() {

			paint = new Paint();

		}

		public void setCircleColor(int color) {
			paint.setColor(color);
			// Redraws the circle in the new color.
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			paint.setStyle(Paint.Style.FILL);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			// The radius comes from the activity's circleRadius, not from this view's size, so a
			// view smaller than uisetting_circlesize clips the circle.
			canvas.drawCircle(getWidth()/2, getHeight()/2, circleRadius, paint);
		}
	}

	/**
	 * Maps the stored text size label to a density factor and a font scale, writes both into the
	 * resources configuration, then relaunches the activity so the layout is inflated again with
	 * them.
	 */
	private void applyTextSize() {


		Resources res2 = getResources();

		// The density is cached once from the configuration's densityDpi, so later calls scale
		// from that first value and not from one this method has already reduced.
		if(AppUtils.density == 0){
			AppUtils.density = res2.getConfiguration().densityDpi;
		}

		SharedPreferences prefs2 = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		String value = prefs2.getString("textSize", getResources().getString(R.string.setting_defaultTxtsize_value));

		// A label that matches none of the first four branches keeps density factor 1.0 and gets
		// scale 1.0; "normal" keeps the 0.7 scale.
		float finalDensity = 1.0f;
		float finalScale = 0.7f;

		if(prefs2.getString("textSize", value).equalsIgnoreCase(res2.getString(R.string.textsize_extrasmall))){
			finalDensity = 0.65f;
			finalScale = 0.6f;
		}
		else if(prefs2.getString("textSize", value).equalsIgnoreCase(res2.getString(R.string.textsize_small))){
			finalDensity = 0.7f;
			finalScale = 0.65f;
		}
		else if(prefs2.getString("textSize", value).equalsIgnoreCase(res2.getString(R.string.textsize_normal))){
			finalDensity = 0.8f;
		}
		else if(prefs2.getString("textSize", value).equalsIgnoreCase(res2.getString(R.string.textsize_big))){
			finalDensity = 0.85f;
			finalScale = 0.87f;
		}
		else {
			prefs2.getString("textSize", value).equalsIgnoreCase(res2.getString(R.string.textsize_extrabig));
			finalScale = 1.0f;
		}

		DisplayMetrics dm = res2.getDisplayMetrics();
		Configuration conf = res2.getConfiguration();
		conf.densityDpi = (int) (finalDensity * AppUtils.density);
		// Font scale is multiplied by the old dpi over the new dpi. For normal at 480 dpi,
		// densityDpi becomes 384 and fontScale becomes 0.7 * 480 / 384 = 0.875.
		conf.fontScale = finalScale * AppUtils.density / conf.densityDpi;

		res2.updateConfiguration(conf, dm);

		// Relaunching is what makes the updated configuration visible on this screen.
		restartActivity();

	}

	/**
	 * Opens LockScreenActivity with "relock" set; no result is requested.
	 */
	private void openLockScreen(){
		// 비밀번호 다시 입력하세요.
		getSharedPreferences("MyPrefs", MODE_PRIVATE);

		// 화면 잠금 액티비티 호출
		Intent intent = new Intent(this, LockScreenActivity.class);
		intent.putExtra("relock", true);
		startActivity(intent);
	}

	/**
	 * Hides a row together with its divider line.
	 */
	private void hideRows(RelativeLayout rl, View v)
	{
		rl.setVisibility(View.GONE);
		v.setVisibility(View.GONE);
	}

	/**
	 * Shows a row together with its divider line.
	 */
	private void showRows(RelativeLayout rl, View v)
	{
		rl.setVisibility(View.VISIBLE);
		v.setVisibility(View.VISIBLE);
	}


	/**
	 * Builds a vertical list with one clickable row and a divider per string, and pre-checks the
	 * row that matches the current setting for the given type. It resets selectedColor,
	 * selectedValue and currentSelection first, so a choice from an earlier dialog doesn't carry
	 * over.
	 */
	private LinearLayout buildOptionList(int type, List<String> list){

		// Row i of the color dialog takes entry i of this array, so it needs at least as many
		// entries as Color_Set_array.
		int[] intColorValueResArray = getResources().getIntArray(R.array.ColorValue_array);

		selectedColor = 0;

		selectedValue = currentSelection = "";

		// 전체 레이아웃
		LinearLayout listLayout = new LinearLayout(this);
		listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listLayout.setOrientation(LinearLayout.VERTICAL);



		// One LayoutParams object is shared by every TextView in the list.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.settings_list_row_height));
		param.weight = 1;

		String selectedColorSet = "";

		if(type == 5){
			// colorSetIndex is 1-based: with the default 2, the second label is the one
			// pre-checked.
			selectedColorSet = list.get(colorSetIndex - 1);
		}

		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_setting_check);

		// scaleDrawable casts to BitmapDrawable, so this icon has to be a bitmap resource.
		checkIcon = scaleDrawable(drawable, 54, 54);
		float prevDensity = 0;
		// The text size row is hidden below API 17 in onCreate, so type 1 lists only run when this
		// density has been read.
		if(Build.VERSION.SDK_INT >= 17){
			prevDensity = getResources().getConfiguration().densityDpi;
		}

		int textSize = 16;
		for(int i=0; i<list.size();i++){

			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.settings_list_row_height)));

			linearLayout.setPadding((int)getResources().getDimension(R.dimen.settings_list_row_textPadding), 0, 0, 0);

			// 해당 리스트
			TextView tv = new TextView(this);

			// Each text size row previews its own size, 12, 14, 16, 18 or 20. Multiplying by the
			// cached base dpi over the current dpi cancels the reduction made by applyTextSize. At
			// 480 base and 384 current dpi, 16 becomes 20 dip.
			if(type == 1){
				switch(i){
				case 0:
					textSize = 12;
					break;
				case 1:
					textSize = 14;
					break;
				case 2:
					textSize = 16;
					break;
				case 3:
					textSize = 18;
					break;
				case 4:
					textSize = 20;
					break;
				default:
					break;

				}

				//12 14 16 18 20
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (textSize * AppUtils.density) / prevDensity);

			}else{
				// Other lists use 16 sp.
				tv.setTextSize(textSize);
			}
			tv.setText(list.get(i));

			tv.setLayoutParams(param);


			tv.setTextColor(getResources().getColor(R.color.setting_dialog_text_color));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding((int)getResources().getDimension(R.dimen.settings_list_row_textPadding),  0, 0, 0);

			// For colors, the tag holds the ARGB value and the circle goes in ahead of the text.
			// This makes the text child 1, which is why the tap handler reads child index 1 for
			// type 5.
			if(type == 5){
				tv.setTag(intColorValueResArray[i]);
				linearLayout.addView(createColorCircle(intColorValueResArray[i]));
				tv.setCompoundDrawables(null, null, null, null);
			}

			linearLayout.setClickable(true);
			linearLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.settings_list_selector));

			linearLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Picks the TextView inside the tapped row: index 1 for color rows, which have
					// a circle first, and 0 otherwise.
					int idx = type == 5 ? 1 : 0;
					LinearLayout wholeLayout = 	(LinearLayout) v;

					TextView targetTv = (TextView)(wholeLayout.getChildAt(idx));
					selectedValue = targetTv.getText().toString();


					// Nothing is checked yet, so the tapped item gets the check directly.
					if(currentSelection.isEmpty()){
						targetTv.setCompoundDrawables(null, null, checkIcon, null);
						targetTv.requestLayout();

						selectedView = targetTv;
						if(type == 5)
						{
							selectedColor = Integer.parseInt(targetTv.getTag().toString());
						}

						currentSelection = selectedValue;

					}else{
						// Moves the check to each entry of itemViews whose text equals the tapped
						// label. With duplicate labels, the last match ends up as selectedView.
						for(int i=0; i < itemViews.size(); i++){
							if(itemViews.get(i).getText().toString().equals(selectedValue)){

								selectedView.setCompoundDrawables(null, null, null, null);
								selectedView.requestLayout();
								currentSelection = selectedValue;

								itemViews.get(i).setCompoundDrawables(null, null, checkIcon, null);
								itemViews.get(i).requestLayout();
								selectedView = itemViews.get(i);

								if(type == 5)
								{
									selectedColor = Integer.parseInt(targetTv.getTag().toString());
								}

							}
						}
					}
				}
			});

			linearLayout.addView(tv);
			listLayout.addView(linearLayout);
			itemViews.add(tv);

			LinearLayout horizontalLine = new LinearLayout(this);
			horizontalLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.settings_list_divider_height)));
			horizontalLine.setBackgroundColor(getResources().getColor(R.color.uisetting_line));
			listLayout.addView(horizontalLine);

			// Pre-checks the row whose text matches the stored value for this list type, and
			// records it as the current selection.
			switch(type ){
			case 1:
				if(tv.getText().toString().equalsIgnoreCase(textSizeValue)){
					tv.setCompoundDrawables(null, null, checkIcon, null);
					selectedView = tv;
					currentSelection = textSizeValue;
				}

				break;
			case 2:
				if(tv.getText().toString().equalsIgnoreCase(String.valueOf(portraitControlCount))){
					tv.setCompoundDrawables(null, null, checkIcon, null);
					selectedView = tv;
					currentSelection = String.valueOf(portraitControlCount);
				}


				break;
			case 3:
				if(tv.getText().toString().equalsIgnoreCase(String.valueOf(columnCount))){
					tv.setCompoundDrawables(null, null, checkIcon, null);
					selectedView = tv;
					currentSelection = String.valueOf(columnCount);
				}

				break;
			case 4:
				if(tv.getText().toString().equalsIgnoreCase(String.valueOf(codeHelpItemCount))){
					tv.setCompoundDrawables(null, null, checkIcon, null);
					selectedView = tv;
					currentSelection = String.valueOf(codeHelpItemCount);
				}

				break;
			case 5:

				if(tv.getText().toString().equalsIgnoreCase(selectedColorSet)){
					tv.setCompoundDrawables(null, null, checkIcon, null);
					selectedView = tv;
					currentSelection = tv.getText().toString();
				}

				break;
			case 6:
				if(tv.getText().toString().equalsIgnoreCase(String.valueOf(landscapeControlCount))){
					tv.setCompoundDrawables(null, null, checkIcon, null);
					selectedView = tv;
					currentSelection = String.valueOf(landscapeControlCount);
				}

				break;
			default:
				break;
			}

		}// for's end.

		return listLayout;
	}

	/**
	 * Makes a square CircleView of uisetting_circlesize in the given color, placed at the start of
	 * the row and centered vertically.
	 */
	private android.view.View createColorCircle(int color)
	{
		int circleSize = (int)getResources().getDimension(R.dimen.uisetting_circlesize);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleSize, circleSize);
		lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		CircleView circle = new CircleView(this);
		circle.setLayoutParams(lp);
		circle.setCircleColor(color);
		return circle;
	}

	/**
	 * Builds the list for the given type, wraps it in a ScrollView inside an AlertDialog, and
	 * saves the selection when the dialog is dismissed. The window height wraps the content when
	 * rows times row height fits within settings_dlg_height; otherwise it is capped at that
	 * height.
	 */
	private void showOptionDialog(int type){
		int dlgWidth = (int) getResources().getDimension(R.dimen.settings_dlg_width);
		int dlgHeight =  (int) getResources().getDimension(R.dimen.settings_dlg_height);
		int listLayoutHeight = 0;
		int rowHeight =  (int)getResources().getDimension(R.dimen.settings_list_row_height);

		String[] textSiteItem_array;

		textSiteItem_array = getResources().getStringArray(R.array.TextSize_array);
		String[] codeHelpCount_array = getResources().getStringArray(R.array.CodeHelp_array);
		String[] colorSet_array = getResources().getStringArray(R.array.Color_Set_array);
		String[] pagePerColumnCount_array = getResources().getStringArray(R.array.sheetColumnCount_array);

		List<String> textSite_List =  Arrays.asList(textSiteItem_array);
		List<String> codeHelp_List =  Arrays.asList(codeHelpCount_array);
		List<String> colorSet_List =  Arrays.asList(colorSet_array);
		List<String> pagePerColumnCount_List =  Arrays.asList(pagePerColumnCount_array);

		LinearLayout listLayout = new LinearLayout(this);

		switch(type){
		case 1:
			listLayout = buildOptionList(type, textSite_List);
			listLayoutHeight = textSite_List.size()*rowHeight;
			analytics.logEvent("UISettingsTextSizeOpened", new Bundle());
			break;
		case 2:
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int displayWidth = metrics.widthPixels;
			// Options run from 1 up to the screen's short side in dp divided by cellSize. For 1080 px
			// at density 3: 360 / 114.5 = 3.14, so 3 options.
			int maxControlCount = (int) ((Math.min(displayWidth, metrics.heightPixels) / density) / cellSize);

			List<String> controlCount_List = new ArrayList<>();

			for(int i=0;i<maxControlCount;i++){
				controlCount_List.add(String.valueOf(i+1));
			}

			listLayout = buildOptionList(type, controlCount_List);
			listLayoutHeight = controlCount_List.size()*rowHeight;

			analytics.logEvent("ControlCountPortraitOpened", new Bundle());
			break;
		case 3:
			listLayout = buildOptionList(type, pagePerColumnCount_List);
			listLayoutHeight = pagePerColumnCount_List.size()*rowHeight;
			analytics.logEvent("ColumnCountOpened", new Bundle());
			break;
		case 4:
			listLayout = buildOptionList(type, codeHelp_List);
			listLayoutHeight = codeHelp_List.size()*rowHeight;
			analytics.logEvent("CodehelpItemCountOpened", new Bundle());
			break;
		case 5:
			listLayout = buildOptionList(type, colorSet_List);
			listLayoutHeight = colorSet_List.size()*rowHeight;

			analytics.logEvent("UISettingsColorOpened", new Bundle());
			break;
		// The landscape list uses the screen's long side and starts with a "disable" entry. For
		// 1920 px at density 3, 640 / 114.5 = 5.59, giving 5 counts plus the disable entry.
		case 6:

			DisplayMetrics metrics1 = getResources().getDisplayMetrics();
			int displayHeight = metrics1.heightPixels;
			maxControlCount = (int) ((Math.max(displayHeight, metrics1.widthPixels) / density) / cellSize);

			controlCount_List = new ArrayList<>();

			controlCount_List.add(getResources().getString(R.string.disable_landscape));

			for(int i=0;i<maxControlCount;i++){
				controlCount_List.add(String.valueOf(i+1));
			}

			listLayout = buildOptionList(type, controlCount_List);
			listLayoutHeight = controlCount_List.size()*rowHeight;

			analytics.logEvent("ControlCountLandscapeOpened", new Bundle());
			break;

		}

		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setId(R.id.settings_list);

		ScrollView scroll = new ScrollView(this);

		scroll.setLayoutParams(new ViewGroup.LayoutParams((int)getResources().getDimension(R.dimen.settings_dlg_width), (int)getResources().getDimension(R.dimen.settings_dlg_height)));


		scroll.addView(listLayout);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(scroll);

		AlertDialog optionDialog = builder.create();
		optionDialog.show();

		Window window = optionDialog.getWindow();
		// The size is applied after show(), once the dialog has its window.
		window.setLayout(dlgWidth, (listLayoutHeight <= dlgHeight)?ViewGroup.LayoutParams.WRAP_CONTENT:dlgHeight);

		optionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs however the dialog closes. When nothing was tapped, the stored value is
				// kept, but savePreference still runs. For text size and color, that still
				// relaunches the activity.
				switch(dialogType){
				case 1:
					if(!selectedValue.isEmpty())
					{
						textSizeValue = selectedValue;

						Bundle params = new Bundle();
						params.putString("Selected_Font_Size", selectedValue);
						analytics.logEvent("UISettingsTextSizeSelected", params);
					}


					((TextView)findViewById(R.id.uisetting_textSize_value)).setText(textSizeValue);

					break;
				case 2:
					if(!selectedValue.isEmpty())
					{
						portraitControlCount = Integer.parseInt(selectedValue);

						Bundle params = new Bundle();
						params.putString("Control_Count_Portrait", selectedValue);
						analytics.logEvent("ControlCountPortraitSelected", params);
					}
					((TextView)findViewById(R.id.uisetting_controlCount_value_portrait)).setText(String.valueOf(portraitControlCount));

					break;
				case 3:
					if(!selectedValue.isEmpty())
					{
						columnCount = Integer.parseInt(selectedValue);

						Bundle params = new Bundle();
						params.putString("Column_Count", selectedValue);
						analytics.logEvent("ColumnCountSelected", params);
					}

					((TextView)findViewById(R.id.uisetting_columncount_value)).setText(String.valueOf(columnCount));
					break;
				case 4:
					if(!selectedValue.isEmpty())
					{
						codeHelpItemCount = Integer.parseInt(selectedValue);
						Bundle params = new Bundle();
						params.putString("Codehelp_Item_Count", selectedValue);
						analytics.logEvent("CodehelpItemCountSelected", params);
					}

					((TextView)findViewById(R.id.uisetting_codehelp_value)).setText(String.valueOf(codeHelpItemCount));
					break;
				case 5:

					// Labels map to the indices that applyColorTheme reads: orange 1, green 2,
					// green2 3, light blue 4, blue 5, strong orange 6. A label matching none of
					// them leaves colorSetIndex unchanged.
					if(!selectedValue.isEmpty()){
						if(selectedValue.equalsIgnoreCase(getResources().getString(R.string.colorset_text_green))){
							colorSetIndex = 2;
						}
						else if(selectedValue.equalsIgnoreCase(getResources().getString(R.string.colorset_text_orange))){
							colorSetIndex = 1;
						}
						else if(selectedValue.equalsIgnoreCase(getResources().getString(R.string.colorset_text_green2))){
							colorSetIndex = 3;
						}
						else if(selectedValue.equalsIgnoreCase(getResources().getString(R.string.colorset_text_lightblue))){
							colorSetIndex = 4;
						}
						else if(selectedValue.equalsIgnoreCase(getResources().getString(R.string.colorset_text_blue))){
							colorSetIndex = 5;
						}
						else if(selectedValue.equalsIgnoreCase(getResources().getString(R.string.colorset_text_strongorange))){
							colorSetIndex = 6;
						}

						Bundle params = new Bundle();
						params.putString("Selected_Color", selectedValue);
						analytics.logEvent("UISettingsColorSelected", params);

					}

					// The swatch changes only when a color row was actually tapped.
					if (selectedColor != 0) {
						colorCircle.setCircleColor(selectedColor);
					}
					break;
				case 6:
					if(!selectedValue.isEmpty()){

						// The disable entry is stored as 0, and no selection event is logged for
						// it.
						if(selectedValue.equals(getResources().getString(R.string.disable_landscape)))
						{
							landscapeControlCount = 0;
							((TextView)findViewById(R.id.uisetting_controlCount_value_landscape)).setText(getResources().getString(R.string.disable_landscape_text));

						}
						else {

							landscapeControlCount = Integer.parseInt(selectedValue);
							((TextView)findViewById(R.id.uisetting_controlCount_value_landscape)).setText(String.valueOf(landscapeControlCount));

							Bundle params = new Bundle();
							params.putString("Control_Count_Landscape", selectedValue);
							analytics.logEvent("ControlCountLandscapeSelected", params);
						}
					}
					break;
				default:
					break;

				}

				savePreference(dialogType);
			}
		});
	}

	/**
	 * Requires progressDialog to have been created by showWaitDialog.
	 */
	private void hideWaitDialog(){
		progressDialog.dismiss();
	}

	/**
	 * Requests a login for the stored "login_id" with an empty password and mode "2", and shows
	 * the wait dialog. On "success" the pending auto-login flag is cleared. Any other result sets
	 * "isAutoLogin" to "0" and opens the lock screen. Only onLoginResult has a body.
	 */
	private void autoLogin(PreferenceStore pref) {
		LoginManager login = null;
		LoginManager.LoginCallback callback = new LoginManager.LoginCallback() {

			@Override
			public void onLoginResult(String result, DataSet.Database responseDB,
									  String loginID, String company,
									  String message) {

				hideWaitDialog();

				if (result.equals("success")) {
					AppFlags.autoLoginPending = false;

				} else {

					// 자동 로그인을 해제하고 잠금 화면을 연다.
					pref.setValue("isAutoLogin", "0");
					openLockScreen();
				}

			}

			@Override
			public void onPasswordPolicy(String result) {

			}

			@Override
			public void onLoginData(boolean isSuccess, DataSet.Database db) {

			}

			@Override
			public void onLoginComplete(boolean isSuccess, DataSet.Database data,
										boolean isNoSync, boolean isBlockUpdate,
										boolean isBlockService, long lockTimeoutMillis, int index) {

			}

			@Override
			public void onVerifyDone(boolean isValid, String message) {

			}
		};
		login = new LoginManager(this, callback);

		login.requestLogin(pref.getValue("login_id", ""), "", "2");
		// The callback calls hideWaitDialog, which needs the dialog this line creates.
		showWaitDialog();
	}//autologin..

	/**
	 * Generates the fingerprint key, then sends its hash to the server with status true.
	 */
	private void enableBioLock() {
		bioAuth.generateKey();
		updateBioOnServer(true, bioAuth.getHashKey());
	}

	/**
	 * Sends status false with an empty value.
	 */
	private void disableBioLock() {
		updateBioOnServer(false, "");
	}

	private void enablePattern() {
		// The lock screen registers the pattern (drawn twice, then "Use") and answers result 1
		// with patternSet; relock keeps it from opening the main screen.
		startActivityForResult(new Intent(this, LockScreenActivity.class).putExtra("relock", true), 1);
	}

	/**
	 * Asks the server to turn off the pattern lock with action "U" and an empty pattern. Only a
	 * "1" in the result column of the first row of the first table clears "IsPatternEnabled" and
	 * unselects the toggle; any other value leaves the pattern on.
	 */
	private void disablePattern() {
		SoapClient.ErrorListener errorListener = new SoapClient.ErrorListener() {
			@Override
			public void onError(boolean IsError) {
				final String errorMessage = getResources().getString(R.string.patternlock_timeout);
				// Posting to the main looper lets the toast be shown whichever thread reports the
				// error.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};

		RequestSender.ResultListener resultListener = new RequestSender.ResultListener() {
			public void onResult(DataSet.Database DB, String key, String action){

				DataSet.Table firstTable;

				firstTable = DB.tables.get(0);
				if(firstTable.rows.getRow(0).getValue("result").equalsIgnoreCase("1"))
				{
					appPrefs.setValue("IsPatternEnabled", "0");
					patternEnabled = false;
					FrameLayout toggleButton = (FrameLayout) findViewById(R.id.ui_setting_lock_pattern_togglebutton);
					toggleButton.setSelected(patternEnabled);
				}

			}
		};

		RequestSender requestSender = new RequestSender(this, resultListener, 0, errorListener);
		String pattern = "";
		boolean isVisible = false;
		requestSender.sendChangePattern("U", pattern, isVisible);
	}

	/**
	 * Sets result 2 before finishing so the caller receives it, then starts the same intent again
	 * so onCreate reapplies the theme and settings.
	 */
	private void restartActivity() {

		setResult(2);
		finish();
		Intent intent = getIntent();
		startActivity(intent);
	}

	/**
	 * Scales a bitmap drawable from dp to pixels; 54 dp at density 3 gives 162 px. The bounds are
	 * set because setCompoundDrawables draws a drawable at its own bounds.
	 */
	private Drawable scaleDrawable(Drawable originalDrawable, int desiredWidth, int desiredHeight){
		BitmapDrawable myBitmapDrawable = (BitmapDrawable) originalDrawable;
		Bitmap originalBitmap = myBitmapDrawable.getBitmap();
		int scaledWidth = (int) (desiredWidth * density);
		int scaledHeight = (int) (desiredHeight * density);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth, scaledHeight, true);
		BitmapDrawable scaledDrawable = new BitmapDrawable(getResources(), scaledBitmap);
		scaledDrawable.setBounds(0, 0, scaledWidth, scaledHeight);
		return scaledDrawable;
	}

	/**
	 * Sends the fingerprint hash and on/off status to the server. "IsBioEnabled" is stored only
	 * when the result column reads "1". Any other non-null value, or a request error, shows the
	 * "unsuccessful" toast; a null result shows nothing.
	 */
	private void updateBioOnServer(final boolean status, String bio) {

		SoapClient.ErrorListener errorListener = new SoapClient.ErrorListener() {
			@Override
			public void onError(boolean IsError) {

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.unsuccessful), Toast.LENGTH_SHORT).show();
					}
				});

			}
		};

		RequestSender.ResultListener resultListener = new RequestSender.ResultListener() {
			public void onResult(DataSet.Database DB, String key, String action){
				DataSet.Table firstTable;
				String update = "";

				firstTable = DB.tables.get(0);
				update = firstTable.rows.getRow(0).getValue("result");

				if(update != null)
					if(update.equals("1"))
					{
						Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.update_bio_to_svr), Toast.LENGTH_SHORT).show();
						// Stores "1" for enabling and "0" for disabling, matching the status that
						// was sent.
						appPrefs.setValue("IsBioEnabled",  status == true ? "1" : "0");
					}
					else{
						Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.unsuccessful), Toast.LENGTH_SHORT).show();
					}
			}
		};
		RequestSender requestSender = new RequestSender(this, resultListener, 0, errorListener);
		requestSender.sendChangeBio(bio, status);
	}

	@Override
	public void onClick(View view) {

		// Debounce: a tap within 200 ms of the last accepted tap is ignored. Only accepted taps
		// move lastClickTime, so taps at 1000 ms and 1150 ms count once.
		if(SystemClock.elapsedRealtime() - lastClickTime < 200)
			return;
		lastClickTime = SystemClock.elapsedRealtime();

		// Cleared on every accepted click; each dialog case sets it before showOptionDialog runs,
		// because the dismiss listener reads it.
		dialogType = 0;
		switch (view.getId()) {
		case R.id.setting_back:
			// Result 2 is the same code that restartActivity and onBackPressed send.
			setResult(2, new Intent());
			finish();
			break;
		case R.id.uisetting_textsize:

			analytics.logEvent("UISettingsTextSizeOpened", new Bundle());
			dialogType = 1;
			showOptionDialog(1);
			break;
		case R.id.uisetting_patternlock: {

			analytics.logEvent("PatternLockSelected", new Bundle());
			FrameLayout toggleButton = (FrameLayout) findViewById(R.id.ui_setting_lock_pattern_togglebutton);
			// The row forwards to the toggle's own listener, which enables or disables the
			// pattern.
			toggleButton.performClick();
			break;
		}
		case R.id.uisetting_colorset:
			analytics.logEvent("UISettingsColorOpened", new Bundle());
			dialogType = 5;
			showOptionDialog(5);
			break;
		case R.id.uisetting_controlcount_perRow_portrait:
			analytics.logEvent("ControlCountPortraitOpened", new Bundle());
			dialogType = 2;
			showOptionDialog(2);
			break;
		case R.id.uisetting_controlcount_perRow_landscape:
			analytics.logEvent("ControlCountLandscapeOpened", new Bundle());
			dialogType = 6;
			showOptionDialog(6);
			break;

		case R.id.uisetting_codehelp_perPage:
			analytics.logEvent("CodehelpItemCountOpened", new Bundle());
			dialogType = 4;
			showOptionDialog(4);
			break;
		case R.id.uisetting_columncount:
			analytics.logEvent("ColumnCountOpened", new Bundle());
			dialogType = 3;
			showOptionDialog(3);
			break;
		case R.id.uisetting_passwordchange:
			Intent intent = new Intent(this, PasswordChangeActivity.class);
			startActivity(intent);
			break;
		case R.id.uisetting_aboutksystem_mobile:
			// Hides the header and the settings scroll and shows AboutFragment in the uisetting
			// container; onBackPressed reverses this.
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.settingheader);
			rl.setVisibility(View.GONE);

			ScrollView sv = (ScrollView) findViewById(R.id.settingContentscroll);
			sv.setVisibility(View.GONE);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.uisetting, new AboutFragment());
			ft.commit();
			break;
		case R.id.uisetting_logout:
			confirmLogout();
			break;
		default:
			break;
		}
	}

	/**
	 * When "IsUseCompanity" is "1", asks for confirmation first, and only button type 1 logs out;
	 * otherwise logs out at once.
	 */
	private void confirmLogout() {
		PreferenceStore appPrefs = new PreferenceStore(this);


		final String useCompanity = appPrefs.getValue("IsUseCompanity", "0");

		if (useCompanity.equals("1")) {

			MessageBox messageBox = new MessageBox(this);
			messageBox.setListener(new MessageBoxListener() {
				@Override
				public void onButtonClick(int buttonType) {
					if (buttonType == 1) {
						performLogout();
					}
				}
			});
			messageBox.setType("MsgBoxOkCancel");
			messageBox.setMessage(getString(R.string.companity_logout_msg));
			messageBox.show(this);
		} else {
			performLogout();
		}
	}

	/**
	 * Sends the auto-logout request. On any result, it runs ServerDllUpdater when
	 * "ServerDllVersion" is above 1, clears the PreferenceStore, logs the event and opens Login in
	 * a fresh task. On error it shows a retry message box instead.
	 */
	private void performLogout() {
		SoapClient.ErrorListener errorListener = new SoapClient.ErrorListener() {
			@Override
			public void onError(boolean err) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MessageBox messageBox = new MessageBox(UISettingActivity.this);
						messageBox.setType("MsgBoxTypeOK");
						String message = getResources().getString(R.string.time_out_retry);
						String title = getResources().getString(R.string.error);
						messageBox.setMessage(message);
						messageBox.setTitle(title);
						messageBox.show(UISettingActivity.this);
						messageBox.setCancelable(false);
					}
				});
			}
		};

		RequestSender.ResultListener resultListener = new RequestSender.ResultListener() {
			public void onResult(DataSet.Database DB, String key, String action) {

				PreferenceStore appPrefs = new PreferenceStore(UISettingActivity.this);
				// Read before clear(), which would remove it; the value must be a numeric string
				// or parseInt throws.
				String ServerDllVersion = appPrefs.getValue("ServerDllVersion", "0");
				boolean isDllVersion19OrAbove = Integer.parseInt(ServerDllVersion) > 1;
				if (isDllVersion19OrAbove) {
					new ServerDllUpdater(UISettingActivity.this).update();
				}
				appPrefs.clear();

				Bundle params = new Bundle();
				params.putString("User", String.valueOf(SessionInfo.empSeq));
				analytics.logEvent("LogOutEvent", params);
				Intent intent = new Intent(UISettingActivity.this, Login.class);
				// NEW_TASK together with CLEAR_TASK removes every activity of the task, so Back
				// can't return to the settings screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				UISettingActivity.this.finish();

			}
		};

		RequestSender requestSender = new RequestSender(this,
				resultListener, 20, errorListener);
		requestSender.sendAutoLogOut();
	}

	/**
	 * Writes the preference for one dialog type with commit(), so the value is stored before any
	 * relaunch. Text size then calls applyTextSize, and color set relaunches so applyColorTheme
	 * picks up the new index. onCreate also calls this for types 2 and 6 when it clamps a count;
	 * those types don't relaunch.
	 */
	protected void savePreference(int dialog_type) {

		SharedPreferences.Editor editor = preferences.edit();
		switch(dialog_type){
		case 1: // text size
			editor.putString("textSize", textSizeValue);
			break;
		case 2: // control count portrait
			editor.putInt("ColumnCountPortrait", portraitControlCount);
			break;
		case 3: // column count
			editor.putInt("columnCountPerPage", columnCount);
			break;
		case 4: //  codehelp item count
			editor.putInt("codeHelpItemCount", codeHelpItemCount);
			break;
		case 5: // color set
			editor.putInt("colorSet", colorSetIndex);
			break;
		case 6:
			editor.putInt("ColumnCountLandscape", landscapeControlCount);//column count landscape
			break;
		}

		editor.commit();

		if(dialog_type == 1){
			applyTextSize();
		}
		else if(dialog_type == 5){
			restartActivity();
		}

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // Result 1 comes from pattern registration and carries "patternSet".
        if(resultCode == 1)
        {
			patternEnabled = data.getBooleanExtra("patternSet", false);

			FrameLayout toggleButton = (FrameLayout) findViewById(R.id.ui_setting_lock_pattern_togglebutton);
			if(patternEnabled != toggleButton.isSelected())
			{
				toggleButton.setSelected(patternEnabled);
			}
        }
		else if(resultCode == 2)
		{
			appPrefs.setValue("IsPatternEnabled", "0");

			patternEnabled = !data.getBooleanExtra("patternRemoved", false);

			FrameLayout toggleButton = (FrameLayout) findViewById(R.id.ui_setting_lock_pattern_togglebutton);
			if(patternEnabled != toggleButton.isSelected())
			{
				toggleButton.setSelected(patternEnabled);
			}
		}

		// Written for every result code, so other codes store the unchanged patternEnabled.
		SharedPreferences.Editor preferenceEditor = preferences.edit();
		preferenceEditor.putBoolean("lockpatternEnabled", patternEnabled);
		preferenceEditor.commit();

    }

	@Override
    public void onBackPressed() {

		// When AboutFragment is showing, Back removes it and brings back the header and settings
		// list instead of leaving the screen.
		FragmentManager fm = getFragmentManager();
		AboutFragment fragment = (AboutFragment) fm.findFragmentById(R.id.uisetting);
		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commit();

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.settingheader);
			rl.setVisibility(View.VISIBLE);

			ScrollView sv = (ScrollView) findViewById(R.id.settingContentscroll);
			sv.setVisibility(View.VISIBLE);

			return;
		}
		else {
			// When leaving, returns result 2 and stores "FirebaseEventSet" as true.
			setResult(2, new Intent());
			finish();

			SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
			SharedPreferences.Editor pref = prefs.edit();
			pref.putBoolean("FirebaseEventSet", true);
			pref.commit();
		}
    }//onBackPressed

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		analytics  = FirebaseAnalytics.getInstance(this);

		// Density is read once, before anything that converts between dp and pixels.
		if(density == 0){
			density = metrics.density;
        }

		preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		appPrefs = new PreferenceStore(this);

		// The theme must be set before setContentView, because the layout is inflated with it.
		this.applyColorTheme();
		setContentView(R.layout.ui_setting_layout);
		int columnCountLandscape = preferences.getInt("ColumnCountLandscape", 2);

		// A landscape count of 0 means the disable option was chosen, so the screen stays in
		// portrait.
		if(columnCountLandscape == 0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		// 설정값 읽기
		colorSetIndex = preferences.getInt("colorSet", 2);
		textSizeValue = preferences.getString("textSize", getResources().getString(R.string.setting_defaultTxtsize_value));
		portraitControlCount = preferences.getInt("ColumnCountPortrait", 2);
		landscapeControlCount = preferences.getInt("ColumnCountLandscape", 2);
		columnCount = preferences.getInt("columnCountPerPage", 4);
		codeHelpItemCount = preferences.getInt("codeHelpItemCount", 30);

		// this varable used for pattern lock toggle
		patternEnabled = appPrefs.getValue("IsPatternEnabled", "0").equals("1") ? true : false;

		Button b = ((Button) findViewById(R.id.setting_back));
		b.setOnClickListener(this);
        ((TextView) findViewById(R.id.uisetting_textSize_value)).setText(textSizeValue);

		TextView portraitTextView = ((TextView) findViewById(R.id.uisetting_controlCount_value_portrait));
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		int displayHeight = getResources().getDisplayMetrics().heightPixels;

		// Caps the stored counts to what fits on this screen. A stored portrait count of 5 on a
		// 1080 px short side at density 3 gives 360 / 114.5 = 3, so 3 is stored.
		int validMax = (int) ((Math.min(displayWidth, displayHeight) / density) / cellSize);

		if(portraitControlCount > validMax)
		{
			portraitControlCount = validMax;
			savePreference(2);
		}
		portraitTextView.setText(String.valueOf(portraitControlCount));

		TextView landscapeTextView = ((TextView) findViewById(R.id.uisetting_controlCount_value_landscape));
		validMax = (int) ((Math.max(displayWidth, displayHeight) / density) / cellSize);
		if(landscapeControlCount > validMax)
		{
			landscapeControlCount = validMax;
			savePreference(6);
		}

		String landscapeCountValue = landscapeControlCount == 0 ? getResources().getString(R.string.disable_landscape_text) : String.valueOf(landscapeControlCount);
		landscapeTextView.setText(landscapeCountValue);

		((TextView) findViewById(R.id.uisetting_columncount_value)).setText(String.valueOf(columnCount));

		((TextView) findViewById(R.id.uisetting_codehelp_value)).setText(String.valueOf(codeHelpItemCount));

		RelativeLayout l = (RelativeLayout) findViewById(R.id.uisetting_aboutksystem_mobile);
		l.setOnClickListener(this);

		l = (RelativeLayout) findViewById(R.id.uisetting_textsize);
		l.setOnClickListener(this);

		// The text size option relies on densityDpi, which buildOptionList reads only from API 17.
		if(Build.VERSION.SDK_INT < 17){
			l.setVisibility(View.GONE);
		}

		l = (RelativeLayout) findViewById(R.id.uisetting_controlcount_perRow_portrait);
		l.setOnClickListener(this);

		l = (RelativeLayout) findViewById(R.id.uisetting_controlcount_perRow_landscape);
		l.setOnClickListener(this);

		// 설정
		l = (RelativeLayout) findViewById(R.id.uisetting_codehelp_perPage);
		l.setOnClickListener(this);

		l = (RelativeLayout) findViewById(R.id.uisetting_columncount);
		l.setOnClickListener(this);

		l = (RelativeLayout) findViewById(R.id.uisetting_colorset);
		l.setOnClickListener(this);

		l = (RelativeLayout) findViewById(R.id.uisetting_logout);
		l.setOnClickListener(this);

		// Make Pattern Lock Layout Visible
		int isUsePattern = (new PreferenceStore(this).getValue("IsUsePattern", "0")).equals("0")?View.GONE:View.VISIBLE;

		RelativeLayout layout = (RelativeLayout)findViewById(R.id.uisetting_patternlock);
		if (isUsePattern == View.GONE )
		{
			layout.setVisibility(View.GONE);
			findViewById(R.id.patternlock_divider).setVisibility(View.GONE);
		}
		else
		{
			layout.setVisibility(View.VISIBLE);
			FrameLayout toggleButton = (FrameLayout) findViewById(R.id.ui_setting_lock_pattern_togglebutton);
			toggleButton.setSelected(patternEnabled);
			toggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle params = new Bundle();
					String value = patternEnabled ? "Not_Using_Pattern" : "Using_Pattern";
					params.putString("PatternLockSelected", value);
					analytics.logEvent("PatternLockSelected", params);

					if (patternEnabled)
					{
						disablePattern();
					}
					else
					{
						enablePattern();
					}
				}
			});
		}

		// Make  LockLayout Visible

		bioAuth = new FingerprintHandler(this, "YLW_KEY");
		boolean isFingerprintLogin = bioAuth.isFingerprintAvailable();
		int dllVersion = Integer.parseInt(appPrefs.getValue("ServerDllVersion", "0"));

		bioEnabled = appPrefs.getValue("IsBioEnabled", "0").equals("1") ? true : false;
		layout = (RelativeLayout)findViewById(R.id.uisetting_biolock);

		// The fingerprint row shows only when the device supports fingerprints, "ServerDllVersion"
		// is at least 2 and "IsUseBio" is not "0".
		if (!isFingerprintLogin || dllVersion < 2 || (appPrefs.getValue("IsUseBio", "0").equals("0"))) {
			layout.setVisibility(View.GONE);
			findViewById(R.id.biolock_divider).setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			final FrameLayout bioToggleButton = (FrameLayout) findViewById(R.id.ui_setting_lock_bio_togglebutton);
			if(!isFingerprintLogin)
			{
				layout.setOnClickListener(this);
				bioToggleButton.setBackgroundResource(R.drawable.toggle_button_dis);
			}
			else
			{
				bioToggleButton.setSelected(bioEnabled);
				// Flips bioEnabled and the toggle right away; the server call updates
				// "IsBioEnabled" only when it succeeds.
				bioToggleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					if (bioEnabled)
					{
						bioEnabled = false;
						disableBioLock();
					}
					else
					{
						bioEnabled = true;
						enableBioLock();
					}

					bioToggleButton.setSelected(bioEnabled);
					}
				});
			}
		}

		// 색상셋  Color 원동그라미 Add
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.uisetting_colorset);
		// The swatch starts in the current theme color. circleRadius is set just below, before the
		// view is first drawn.
		colorCircle = new CircleView(this);
		colorCircle.setCircleColor(AppUtils.resolveThemeAttr(this, R.attr.theme_color));
		rl.addView(colorCircle);

		int circleSize = (int)getResources().getDimension(R.dimen.uisetting_circlesize);
		circleRadius = circleSize / 2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(circleSize, circleSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		colorCircle.setLayoutParams(lp);

		RelativeLayout passwordChangeLayout = (RelativeLayout) findViewById(R.id.uisetting_passwordchange);
		passwordChangeLayout.setOnClickListener(this);
		View divider = findViewById(R.id.uisetting_passwordchange_bottomline);

		String serverVersion = appPrefs.getValue("ServerDllVersion", "0");
		String usePwdChange = appPrefs.getValue("IsUsePwdChange", "0");

		// The password change row and its divider show only when "ServerDllVersion" is above 0 and
		// "IsUsePwdChange" is "1".
		if(Integer.parseInt(serverVersion) > 0 && usePwdChange.equals("1")){
			showRows(passwordChangeLayout, divider);
		}
		else {
			hideRows(passwordChangeLayout, divider);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onActivityPaused(this);
	}

	@Override
    protected void onResume() {
        super.onResume();
		ActivityTracker.onActivityResumed(this);
        // While an auto-login is pending, it runs the login when "isAutoLogin" is "1"; otherwise
        // it asks for the lock screen.
        if (AppFlags.autoLoginPending) {
            PreferenceStore pref = new PreferenceStore(UISettingActivity.this);
            if (pref.getValue("isAutoLogin", "0").equals("1")) {
                autoLogin(pref);
            } else {
                openLockScreen();
            }
        }
    }

	@Override
	public void onConfigurationChanged( Configuration newConfig){

		// Reapplies the text size on each configuration change, and applyTextSize relaunches the
		// activity.
		applyTextSize();

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Maps the stored color set index to a theme: 1 orange, 3 light green, 4 light blue, 5 blue, 6
	 * strong orange. Index 2 and any other value give green. It must run before setContentView.
	 */
	private void applyColorTheme(){

		int colorSet = preferences.getInt("colorSet", 2);
		int theme;

		switch(colorSet){
		case 1:
			theme = R.style.OrangeTheme;
			break;
		case 3:
			theme = R.style.LightGreenTheme;
			break;
		case 4:
			theme = R.style.LightBlueTheme;
			break;
		case 5:
			theme = R.style.BlueTheme;
			break;
		case 6:
			theme = R.style.StrongOrangeTheme;
			break;
		default:
			theme = R.style.GreenTheme;
			break;
		}

		setTheme(theme);
	}//applyColorTheme..
}//main class
