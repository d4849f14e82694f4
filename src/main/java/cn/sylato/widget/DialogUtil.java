/*
 * Builds and shows dialogs: a three-option photo interval picker, a top-corner menu for scanning,
 * adding or sorting devices, a confirm dialog with a checkbox, a text edit dialog and a password
 * entry dialog with a visibility toggle. Each show method inflates a layout into a new Dialog,
 * wires its buttons to the given callback and shows it; all but showAddDialog return it. A lazily
 * created shared instance comes from getInstance, and showLinkAuthAccount stores its dialog in the
 * instance field read by getDialog. drawableListener flips flag_showpsd, and toggleShowpsd applies
 * that state to the devpwd field's right icon and text masking.
 */
package cn.sylato.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.adapter.SellectListAdapter;
import cn.sylato.mv.utils.UbiaAppUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class DialogUtil {
	private boolean isCloudSave;


	/**
	 * Converts dp to pixels with the context's density, adding 0.5 before truncation to round;
	 * e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public DialogUtil() {
	}



	/**
	 * Inverse of dip2px, but it reads the density from the application instance, so no Context is
	 * needed; e.g. 28 px at density 2.75 is 10.18 + 0.5, giving 10 dp.
	 */
	public static int px2dip(float pxValue) {
		final float scale = UbiaApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}



	/**
	 * Creates the shared instance on first call; the method is synchronized, so concurrent first
	 * calls still get a single instance.
	 */
	public static synchronized DialogUtil getInstance() {
		if (mDialogUtil == null) {
			synchronized (DialogUtil.class) {
				if (mDialogUtil == null) {
					mDialogUtil = new DialogUtil();
				}
			}
		}
		return mDialogUtil;
	}
	/**
	 * The list holds three fixed entries in this order: every 30 seconds, every 60 seconds, off.
	 * The callback therefore receives 0, 1 or 2, and currentPosition marks the highlighted row. A
	 * tap dismisses the dialog before chooseItem runs; this dialog never calls commit or cancel.
	 */
	public static Dialog showChoiseListDialog(Context context,int currentPosition, String title, DialogChooseUidscallback callback) {

		final Dialog dialog = new Dialog(context , R.style.ListDialogTransparentTheme);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_items_sel, null);
		ArrayList<String> itemList = new ArrayList<>();
		itemList.add(context.getString(R.string.player_take_a_photo_every_30_seconds));
		itemList.add(context.getString(R.string.player_take_a_photo_every_60_seconds));
		itemList.add(context.getString(R.string.setting_off));
		SellectListAdapter adapter = new SellectListAdapter(context);
		adapter.setData(itemList , currentPosition,false);
		ListView list = view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener((adapterView, view1, position, l) -> {
			LogUtils.dTag("TAG","setOnItemClickListener commit position="+position);
			dialog.dismiss();
			if (callback != null) {
				callback.chooseItem(position);
			}
		});

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}


	/**
	 * Assigned only by showLinkAuthAccount; the other show methods keep their dialog local and
	 * return it.
	 */
	Dialog dialog = null;
	public Dialog getDialog() {
		return dialog;
	}

	public void onKeyDown(int keyCode, KeyEvent event) {

	}

	/**
	 * True means the devpwd text is shown unmasked.
	 */
	private boolean flag_showpsd = false;
	EditTextDrawable.DrawableListener drawableListener = new EditTextDrawable.DrawableListener() {
		@Override
		public void onLeft() {

		}

		@Override
		public void onRight() {
			// Each tap on the right drawable flips the flag and reapplies the matching icon and
			// masking.
			flag_showpsd = !flag_showpsd;
			toggleShowpsd();
		}
	};

	/**
	 * Replaces only the right compound drawable (index 2) with showpsdOn or showpsdOff, keeping
	 * the other three. It then switches the transformation and puts the cursor after the last
	 * character.
	 */
	private void toggleShowpsd() {
		if (flag_showpsd) {
			devpwd.setCompoundDrawables(devpwd.getCompoundDrawables()[0], devpwd.getCompoundDrawables()[1],
					showpsdOn, devpwd.getCompoundDrawables()[3]);
			devpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			devpwd.setCompoundDrawables(devpwd.getCompoundDrawables()[0], devpwd.getCompoundDrawables()[1],
					showpsdOff, devpwd.getCompoundDrawables()[3]);
			devpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		devpwd.setSelection(devpwd.getText().length());
	}


	/**
	 * showCheckBoxDialog reports "1" or "0" through commit(String); showEditVcsTipDialog and
	 * showLinkAuthAccount pass the entered text; cancel reports the cancel paths.
	 */
	public interface DialogCallback {
		void commit(String pwd);
		void commit();

		void cancel();
	}


	public interface DialogChooseUidscallback{
		void chooseItem(int position);
		void commit();
		void cancel();
	}

	public interface DialogChooseItemcallback{
		void chooseItem(int position);
	}

	public interface DialogcallPasswordback {
		void cancel();

		void commit();

		void commit(String first, String second);
	}

	EditTextDrawable devpwd;

    private Drawable showpsdOn;
    private Drawable showpsdOff;


    static DialogUtil mDialogUtil;

	/**
	 * The two item labels swap order with UbiaAppUtils.isUcon(), and the codes swap with them. As
	 * a result, 1 always means the scan label, 2 the add label and 3 sort, whichever row holds
	 * them.
	 */
	public void showAddDialog(Context context,DialogChooseItemcallback callback){
		final Dialog dialog = new Dialog(context , R.style.Theme_Transparent);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_add_deivce, null);

		Window dialogWindow =  dialog.getWindow();

		RelativeLayout rl_dialog_item1=  view.findViewById(R.id.rl_dialog_item1);
		RelativeLayout rl_dialog_item2= view.findViewById(R.id.rl_dialog_item2);


		TextView tv_dialog_item1=  view.findViewById(R.id.tv_dialog_item1);
		TextView tv_dialog_item2= view.findViewById(R.id.tv_dialog_item2);

		boolean isUCon = UbiaAppUtils.isUcon();
		if(isUCon){
			tv_dialog_item1.setText(context.getString(R.string.main_device_scan));
			tv_dialog_item2.setText(context.getString(R.string.main_device_add));
		}else{
			tv_dialog_item1.setText(context.getString(R.string.main_device_add));
			tv_dialog_item2.setText(context.getString(R.string.main_device_scan));

		}

		// Here the callback runs before dismiss, the reverse of the photo picker.
		rl_dialog_item1.setOnClickListener(v -> {
			if (callback != null) {
				callback.chooseItem(isUCon?1:2);
			}
			dialog.dismiss();
		});

		rl_dialog_item2.setOnClickListener(v -> {
			if (callback != null) {
				callback.chooseItem(isUCon?2:1);
			}
			dialog.dismiss();
		});

		RelativeLayout rl_dialog_sort_item= view.findViewById(R.id.rl_dialog_sort);
		rl_dialog_sort_item.setOnClickListener(v -> {
			if (callback != null) {
				callback.chooseItem(3);
			}
			dialog.dismiss();
		});
		TextView tv_dialog_sort= view.findViewById(R.id.tv_dialog_sort);

		// Width comes from the sort label measured at the TextView's text size plus its start and
		// end padding. Above 100 px the dialog is that width plus dp_60, otherwise dp_320. E.g.
		// 180 px of text with 16 px padding per side gives 212 px plus dp_60, which may be
		// narrower than dp_320.
		Paint paint = new Paint();
		paint.setTextSize(tv_dialog_sort.getTextSize());
		float textLength = paint.measureText(tv_dialog_sort.getText().toString());
		textLength = textLength + tv_dialog_sort.getPaddingStart()+tv_dialog_sort.getPaddingEnd();

		int dialogWidth = (int) context.getResources().getDimension(R.dimen.dp_320);
		if (textLength > 100){
			dialogWidth = (int)textLength + (int) context.getResources().getDimension(R.dimen.dp_60);
		}
		dialog.setContentView(view);

		// The window attributes are changed after show(): the dialog is pinned to the top-left
		// corner in right-to-left locales and to the top-right otherwise, at the computed width
		// and wrapped height.
		dialog.show();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())==View.LAYOUT_DIRECTION_RTL){
			lp.gravity = Gravity.TOP | Gravity.LEFT;
		}else{
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
		}

		lp.width = dialogWidth;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Without a callback, OK does nothing. With the box checked, OK dismisses and then commits
	 * "1". Unchecked, it commits "0" and leaves the dialog open, so the caller can close it
	 * through the returned Dialog.
	 */
	public Dialog showCheckBoxDialog(Context context, String title, String okString, String cancelString, DialogCallback callback) {

		final Dialog dialog = new CancelDialog(context , R.style.Theme_Transparent);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_checkbox_tip, null);
		final CheckBox checkBox = view.findViewById(R.id.checkbox);
		TextView okBtn = view.findViewById(R.id.ok_btn);
		TextView cancelBtn= view.findViewById(R.id.cancel_btn);
		TextView tvTip= view.findViewById(R.id.tv_text);
		if (null != title) {
			tvTip.setText(title);
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != callback) {
					if (checkBox.isChecked()) {
						dialog.dismiss();
						callback.commit("1");
					} else {
						callback.commit("0");
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		});


		// Null labels keep the button texts from the layout.
		if(okString!=null){
			okBtn.setText(okString);
		}
		if(cancelString!=null){
			cancelBtn.setText(cancelString);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	/**
	 * OK passes the current text to commit without closing; only Cancel dismisses, after which
	 * cancel is called if a callback was given.
	 */
	public Dialog showEditVcsTipDialog(Context context, String title, String editText,DialogCallback callback){
		final Dialog dialog = new Dialog(context , R.style.Theme_Transparent);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_edit_vcs, null);
		dialog.setCanceledOnTouchOutside(false);
		TextView tvDialogTitle =view.findViewById(R.id.text_title);
		EditText editView=view.findViewById(R.id.edit_view);
		editView.setInputType(InputType.TYPE_CLASS_TEXT);
		TextView tvCancel =view.findViewById(R.id.cancel_btn);
		TextView tvOK =view.findViewById(R.id.comfirm_btn);
		tvDialogTitle.setText(title);
		if (null != editText) {
			editView.setText(editText);
		}
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		});

		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.commit(editView.getText().toString());
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
		// Focus is requested after show() so the edit field starts focused in the visible window.
		editView.setFocusable(true);
		editView.requestFocus();
		editView.setFocusableInTouchMode(true);
		return dialog;
	}

	/**
	 * The local devpwd below shadows the field, so this dialog's eye toggle works through iv_eye
	 * and isVisible, not through toggleShowpsd. Cancel dismisses without calling the callback, and
	 * the callback must be non-null because OK calls it without a check.
	 */
	public Dialog showLinkAuthAccount(Context context, String title, DialogCallback callback){
		dialog = new Dialog(context , R.style.Theme_Transparent);
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_edit_link, null);
		dialog.setCanceledOnTouchOutside(false);
		EditText devpwd = view.findViewById(R.id.password_et);
		TextView mTvTitle = view.findViewById(R.id.text_title);
		TextView cancel = (TextView) view.findViewById(R.id.cancel_btn);
		TextView ok = (TextView) view.findViewById(R.id.ok_btn);
		ImageView iv_eye= view.findViewById(R.id.iv_eye);

		mTvTitle.setText(String.format(context.getString(R.string.main_the_email_address_you_are_currently_logged),"ExampleApp"));

		// A one-element array lets the click lambda flip the state, since captured locals must be
		// effectively final.
		final boolean[] isVisible = {false};
		iv_eye.setOnClickListener(v -> {
			if(!isVisible[0]){
				isVisible[0] = true;
				devpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_eye.setImageResource(R.drawable.login_ic_eye_s);
			}else{
				isVisible[0] = false;
				devpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_eye.setImageResource(R.drawable.login_ic_eye);

			}
			devpwd.setSelection(devpwd.getText().length());

		});
		cancel.setOnClickListener(v -> {
			dialog.dismiss();
		});
		// Empty input calls cancel and non-empty input calls commit with the text; in both cases
		// the dialog stays open.
		ok.setOnClickListener(v -> {
			if(StringUtils.isEmpty(devpwd.getText().toString())){
				callback.cancel();
			}else{
				callback.commit(devpwd.getText().toString());
			}
		});
		dialog.setContentView(view);
		dialog.show();
		return  dialog;
	}
}
