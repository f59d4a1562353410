package org.lannovex.ckb.softkeyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.lannovex.ckb.R;

/**
 * The "EC Konkani (Kannada Script)" input method: shows the LatinKeyboard layouts in the
 * KeyboardView of layout input and sends their keys to the field being edited.
 */
public class SoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

	KeyboardView mInputView;
	LatinKeyboard mQwertyKeyboard;
	LatinKeyboard mSymbolsKeyboard;
	LatinKeyboard mCurKeyboard;

	@Override
	public void onInitializeInterface() {
		mQwertyKeyboard = new LatinKeyboard(this, R.xml.qwerty);
		mSymbolsKeyboard = new LatinKeyboard(this, R.xml.symbols);
		mCurKeyboard = mQwertyKeyboard;
	}

	@Override
	public View onCreateInputView() {
		mInputView = (KeyboardView) getLayoutInflater().inflate(R.layout.input, null);
		mInputView.setOnKeyboardActionListener(this);
		mInputView.setKeyboard(mCurKeyboard);
		return mInputView;
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		// The enter key of both layouts follows the field's action: go, next, send, search or
		// return.
		mQwertyKeyboard.setImeOptions(getResources(), attribute.imeOptions);
		mSymbolsKeyboard.setImeOptions(getResources(), attribute.imeOptions);
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		mInputView.setKeyboard(mCurKeyboard);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			getCurrentInputConnection().deleteSurroundingText(1, 0);
		} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
			requestHideSelf(0);
		} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
			mCurKeyboard = mCurKeyboard == mQwertyKeyboard ? mSymbolsKeyboard : mQwertyKeyboard;
			mInputView.setKeyboard(mCurKeyboard);
		} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			mInputView.setShifted(!mInputView.isShifted());
		} else {
			char character = (char) primaryCode;
			if (mInputView.isShifted()) {
				character = Character.toUpperCase(character);
				mInputView.setShifted(false);
			}
			// Enter ('\n') performs the field's action, or sends a new line where it has none.
			sendKeyChar(character);
		}
	}

	@Override
	public void onText(CharSequence text) {
		getCurrentInputConnection().commitText(text, 1);
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
