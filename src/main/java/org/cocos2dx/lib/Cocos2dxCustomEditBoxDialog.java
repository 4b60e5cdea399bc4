/*
 * Full-screen translucent dialog that hosts one text field for the engine's edit box and reports
 * what happens in it through Cocos2dxHelper. onCreate builds a vertical layout: a nearly invisible
 * title view on top and a row holding a CustomEmotionEditText. It then turns the integer codes
 * given to the constructor into the field's input type, IME action and length limit. Text edits,
 * editor actions, key presses, touches and keyboard-driven layout changes are each sent as
 * strings. Keyboard-height reports start only after the first layout pass has stored a baseline
 * bottom. editBoxCallFunc lets the engine open or close the keyboard or close the dialog.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Cocos2dxCustomEditBoxDialog extends Dialog {

	// ===========================================================
	// Fields
	// ===========================================================

	private LinearLayout mLayout; 

	/**
	 * Codes for inputMode, matched by the first switch in onCreate. A code outside 0 to 6 matches
	 * no case and leaves the mode constraints at 0.
	 */
	private final int kEditBoxInputModeAny = 0;
	private final int kEditBoxInputModeEmailAddr = 1;
	private final int kEditBoxInputModeNumeric = 2;
	private final int kEditBoxInputModePhoneNumber = 3;
	private final int kEditBoxInputModeUrl = 4;
	private final int kEditBoxInputModeDecimal = 5;
	private final int kEditBoxInputModeSingleLine = 6;

	/**
	 * Codes for inputFlag. Any other value leaves the flag constraints at 0, so only the mode bits
	 * apply.
	 */
	private final int kEditBoxInputFlagPassword = 0;
	private final int kEditBoxInputFlagSensitive = 1;
	private final int kEditBoxInputFlagInitialCapsWord = 2;
	private final int kEditBoxInputFlagInitialCapsSentence = 3;
	private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

	/**
	 * Codes for returnType. Values outside 0 to 4 fall to the default branch and behave like
	 * kKeyboardReturnTypeDefault.
	 */
	private final int kKeyboardReturnTypeDefault = 0;
	private final int kKeyboardReturnTypeDone = 1;
	private final int kKeyboardReturnTypeSend = 2;
	private final int kKeyboardReturnTypeSearch = 3;
	private final int kKeyboardReturnTypeGo = 4;


	private CustomEmotionEditText mInputEditText;
	private LinearLayout mChildLayout;

	private Button mButtonEmoji;

	private TextView mTextViewTitle;
	private Button mButtonOK;


	/**
	 * The two bit sets are ORed together and passed to setInputType.
	 */
	private int mInputModeContraints;
	private int mInputFlagConstraints;

	// ===========================================================
	// Constructors
	// ===========================================================

	public Cocos2dxCustomEditBoxDialog(final Context context,
			String title,
			String message,
			int inputMode,
			int inputFlag,
			int returnType,
			int maxLength,
			String strSendBtn) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		this.mTitle = title;
		this.mMessage = message;
		this.mInputMode = inputMode;
		this.mInputFlag = inputFlag;
		this.mReturnType = returnType;
		this.mMaxLength  = maxLength;
		this.mSendBtnStr = strSendBtn;
	}


	private final String mTitle;
	private final String mMessage;
	private final int mInputMode;
	private final int mInputFlag;
	private final int mReturnType;
	private final int mMaxLength;
	private final String mSendBtnStr;
	private Thread mStateChecker = null;
    private boolean mIsSettingText = false;
	/**
	 * Stays true until the first layout pass in which the visible frame shrinks below the
	 * baseline. Until then no touches are reported.
	 */
	private boolean mFirstAdjustSize = true;
	private boolean mIsMultiline;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The transparent background leaves the game visible behind the views. ADJUST_RESIZE makes
		// the window shrink when the keyboard opens, which the global-layout listener uses to
		// detect it. STATE_HIDDEN keeps the keyboard closed until the delayed runnable opens it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );

		// Creates Layouts and required Views
		this.mLayout = new LinearLayout(this.getContext());
		mLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Weight 1 with MATCH_PARENT height makes this view take the remaining vertical space,
        // which pushes the input row to the bottom. The 1 dip text size keeps it nearly invisible.
        mTextViewTitle = new TextView(this.getContext()) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                // Wraps the default connection in CustomInputConnection, as the edit field does.
                return new CustomInputConnection(super.onCreateInputConnection(outAttrs), false);
            }
        };
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = params.rightMargin = Cocos2dxCustomEditBoxDialog.this.convertDipsToPixels(10f);
        mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1);
        params.weight = 1;
        mLayout.addView(mTextViewTitle, params);

        mChildLayout = new LinearLayout(this.getContext());
        mChildLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);



        mInputEditText = new CustomEmotionEditText(this.getContext());
        mInputEditText.setCocos2dxEditBoxDialog(this);

        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        editParams.leftMargin = convertDipsToPixels(0);
        editParams.rightMargin = convertDipsToPixels(0);
        // A negative bottom margin of 200 dip; at density 2.0 convertDipsToPixels turns it into
        // -400 px.
        editParams.bottomMargin = convertDipsToPixels(-200);

        mChildLayout.addView(mInputEditText,editParams );

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports the whole text after each edit. The watcher removes itself before
                // calling Cocos2dxHelper, so a text change made during that call is not reported
                // again, then adds itself back. When mIsSettingText is true, one change is skipped
                // and the flag is reset.
                if(!mIsSettingText) {
                    mInputEditText.removeTextChangedListener(this);
                    Cocos2dxHelper.setEditBoxTextChanged(s.toString());
                    mInputEditText.addTextChangedListener(this);
                }else{
                    mIsSettingText = false;
                }
            }
        };
        mInputEditText.addTextChangedListener(mTextWatcher);
        mLayout.addView(mChildLayout, viewParam);

		this.setContentView(mLayout, layoutParam);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // -1000 marks the baseline as unset. The first onGlobalLayout stores the visible-frame
        // bottom and reports nothing.
        rootBottom = -1000;
        rootRight = -1000;

        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                Cocos2dxCustomEditBoxDialog.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                Log.d("OnGlobalLayoutListener", "onGlobalLayout => bottom :" + r.bottom + " ,top : "+r.top);
                if(rootBottom==-1000){
                    rootBottom = r.bottom;
                    return;
                }
                // A visible bottom above the baseline means the window was resized for the
                // keyboard. Example: a layout bottom of 1920 and a frame bottom of 1100 send
                // "height,820".
                if(r.bottom < rootBottom){
					// Only on the first keyboard appearance, the system navigation bar height and
					// the engine window size are sent, before the first height report.
					if(mFirstAdjustSize) {
						Resources resources = getContext().getResources();
						int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
						int height = resources.getDimensionPixelSize(resourceId);
						Cocos2dxHelper.editBoxBtnClicked("bar_height," + height);

						Rect rc = Cocos2dxHelper.getWinRect();
						Cocos2dxHelper.editBoxBtnClicked("winSize," + rc.right + "," + rc.bottom);

						mFirstAdjustSize = false;
					}
					Rect layoutRect = new Rect();
					mLayout.getGlobalVisibleRect(layoutRect);
					Cocos2dxHelper.editBoxBtnClicked("height," + (layoutRect.bottom - r.bottom));

                }
            }
        };
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		// Initialize with values
		this.mInputEditText.setText(this.mMessage);

		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its full-screen extract
		// editor. The resulting options are saved so the return-type action can be ORed on top
		// later.
		int imeOptions = this.mInputEditText.getImeOptions();
		this.mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI );
		int textDialogOptions = this.mInputEditText.getImeOptions();

		switch (this.mInputMode) {
			case kEditBoxInputModeAny:
				mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				break;
			case kEditBoxInputModeEmailAddr:
				mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			case kEditBoxInputModeNumeric:
				mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case kEditBoxInputModePhoneNumber:
				mInputModeContraints = InputType.TYPE_CLASS_PHONE;
				break;
			case kEditBoxInputModeUrl:
				mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
				break;
			case kEditBoxInputModeDecimal:
				mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case kEditBoxInputModeSingleLine:
				mInputModeContraints = InputType.TYPE_CLASS_TEXT;
				break;
		}

		if (this.mIsMultiline) // add multiline flag, cause it's API differs from inputMode's
			mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		// At this point mInputFlagConstraints is still 0, so only the mode bits take effect; the
		// second setInputType below applies both.
		this.mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);

		// Example: Numeric mode with the Password flag gives TYPE_CLASS_NUMBER |
		// TYPE_NUMBER_FLAG_SIGNED | TYPE_NUMBER_VARIATION_PASSWORD.
		switch (this.mInputFlag) {
			case kEditBoxInputFlagPassword:
				// A number mode takes the number password variation, keeping the number class.
				mInputFlagConstraints = (mInputModeContraints & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
						? InputType.TYPE_NUMBER_VARIATION_PASSWORD
						: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				break;
			case kEditBoxInputFlagSensitive:
				mInputFlagConstraints =  InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				break;
			case kEditBoxInputFlagInitialCapsWord:
				mInputFlagConstraints =  InputType.TYPE_TEXT_FLAG_CAP_WORDS;
				break;
			case kEditBoxInputFlagInitialCapsSentence:
				mInputFlagConstraints =  InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
				break;
			case kEditBoxInputFlagInitialCapsAllCharacters:
				mInputFlagConstraints =  InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
				break;
		}

		this.mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints );
		// Each case ORs one IME action onto the options saved earlier, so the no-extract flag is
		// kept.
		switch (this.mReturnType) {
		case kKeyboardReturnTypeDefault:
			this.mInputEditText.setImeOptions(textDialogOptions | EditorInfo.IME_ACTION_NONE);
			break;
		case kKeyboardReturnTypeDone:
			this.mInputEditText.setImeOptions(textDialogOptions | EditorInfo.IME_ACTION_DONE);
			break;
		case kKeyboardReturnTypeSend:
			this.mInputEditText.setImeOptions(textDialogOptions | EditorInfo.IME_ACTION_SEND);
			break;
		case kKeyboardReturnTypeSearch:
			this.mInputEditText.setImeOptions(textDialogOptions | EditorInfo.IME_ACTION_SEARCH);
			break;
		case kKeyboardReturnTypeGo:
			this.mInputEditText.setImeOptions(textDialogOptions | EditorInfo.IME_ACTION_GO);
			break;
		default:
			this.mInputEditText.setImeOptions(textDialogOptions | EditorInfo.IME_ACTION_NONE);
			break;
		}
		// Zero or a negative value leaves the field unlimited. With 20, the LengthFilter cuts
		// typed or pasted input down to 20 characters.
		if (this.mMaxLength > 0) {
			this.mInputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.mMaxLength) });
		}

        // Focus, placing the caret at the end of the text and the keyboard request are delayed 200
        // ms, so they run after onCreate returns rather than while the window is still being
        // built.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputEditText.requestFocus();
                mInputEditText.setSelection(mInputEditText.length());
                openKeyboard();
            }
        }, 200);

		this.mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView textView, final int pActionID, final KeyEvent pKeyEvent) {
				// The condition reduces to IME_NULL without a key-down, for example the key-up
				// that follows Enter, and such events are ignored. A real IME action or an
				// IME_NULL key-down sends the text, closes the keyboard and dismisses the dialog.
				if ((pActionID == EditorInfo.IME_NULL)
						&& ((pActionID != EditorInfo.IME_NULL) || (pKeyEvent == null) || (pKeyEvent.getAction() != KeyEvent.ACTION_DOWN))) {
					return false;
				}
				Cocos2dxHelper.setEditTextDialogResult(Cocos2dxCustomEditBoxDialog.this.mInputEditText.getText().toString());
				closeKeyboard();
				Cocos2dxCustomEditBoxDialog.this.dismiss();
				return true;
			}
		});

	}
    private int rootBottom;
    private int rootRight;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is reported first; the normal Dialog handling then still runs.
        Cocos2dxHelper.editBoxBtnClicked("KeyEvent,"+keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach this handler. They are not reported
		// before the keyboard has first shrunk the frame, and multi-touch is ignored. The first
		// pointer's coordinates are sent as, for example, "began,120.0,640.0".
		boolean result = super.onTouchEvent(event);
		if(mFirstAdjustSize)return result;
		if(event.getPointerCount() > 1) return result;
		event.getPointerId(0);
		float x = event.getX(0);
		float y = event.getY(0);

		switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				Cocos2dxHelper.editBoxBtnClicked("began," + x + "," + y);
				break;
			case MotionEvent.ACTION_MOVE:
				Cocos2dxHelper.editBoxBtnClicked("moved," + x + "," + y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				Cocos2dxHelper.editBoxBtnClicked("ended," + x + "," + y);
				break;
			case MotionEvent.ACTION_CANCEL:
				Cocos2dxHelper.editBoxBtnClicked("canceled," + x + "," + y);
				break;
		}
		return result;
    }

	// ===========================================================
	// Methods
	// ===========================================================
	private TextWatcher mTextWatcher;
	private boolean mEmojiBtnFlag = false;
	private String mCurrentString;

	/**
	 * Rounds to the nearest pixel; for example, 10 dip at density 2.75 is 27.5, which rounds to
	 * 28.
	 */
	private int convertDipsToPixels(final float pDIPs) {
		final float scale = this.getContext().getResources().getDisplayMetrics().density;
		return Math.round(pDIPs * scale);
	}

	private void openKeyboard() {
		final InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mInputEditText, 0);
	}

	private void closeKeyboard() {
		final InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.mInputEditText.getWindowToken(), 0);
	}

	/**
	 * Matches the action by exact string. Unknown actions do nothing, jsonParam is not read, and a
	 * null action throws a NullPointerException.
	 */
	public void editBoxCallFunc(final String action, final String jsonParam){
		if(action.equals("openKeyboard")){
			openKeyboard();

		} else if(action.equals("closeKeyboard")){
			closeKeyboard();

		} else if(action.equals("exit")){
			closeKeyboard();
			dismiss();
		}
	}
}
