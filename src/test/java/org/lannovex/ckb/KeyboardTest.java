/*
 * Runs SoftKeyboard as a Robolectric service attached to a real EditText. It types by calling
 * onKey with the codes of keys looked up by label in the shown layout, so the layout XML and the
 * key handling are checked together. bind must run before key or press, because both read mView.
 */
package org.lannovex.ckb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lannovex.ckb.softkeyboard.SoftKeyboard;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	EditText mField;
	SoftKeyboard mKeyboard;
	KeyboardView mView;

	/** Binds the keyboard to a text field with the given IME action, as the host does. */
	private void bind(int imeOptions) {
		Activity activity = Robolectric.setupActivity(Activity.class);
		mField = new EditText(activity);
		mField.setSingleLine();
		mField.setImeOptions(imeOptions);
		activity.setContentView(mField);
		mField.requestFocus();
		mKeyboard = Robolectric.setupService(SoftKeyboard.class);
		EditorInfo info = new EditorInfo();
		InputMethod method = (InputMethod) mKeyboard.onCreateInputMethodInterface();
		// The field fills the EditorInfo, including its imeOptions. Starting input through the
		// service's InputMethod interface passes those options to onStartInput and makes
		// getCurrentInputConnection return the field's connection.
		method.startInput(mField.onCreateInputConnection(info), info);
		// onCreateInputView must come before onStartInputView, which sets the keyboard on the view
		// that onCreateInputView creates.
		mView = (KeyboardView) mKeyboard.onCreateInputView();
		mKeyboard.onStartInputView(info, false);
	}

	private Keyboard.Key key(String label) {
		for (Keyboard.Key key : mView.getKeyboard().getKeys()) {
			// The enter key is matched by its code 10, because its label changes with the field
			// action and can be null.
			if (label.equals(String.valueOf(key.label)) || (label.equals("enter") && key.codes[0] == 10)) {
				return key;
			}
		}
		throw new AssertionError("no key " + label);
	}

	private void press(String label) {
		Keyboard.Key key = key(label);
		mKeyboard.onKey(key.codes[0], key.codes);
		AppHost.idle();
	}

	@Test
	public void typesIntoAFieldAndDeletes() {
		bind(EditorInfo.IME_ACTION_NONE);
		// Shift capitalises only the next letter. "?123" and "abc" toggle between the two layouts,
		// so ":" comes from the second layout and "j" from the first. The field ends as "Dev :j"
		// followed by the last key's character.
		for (String label : new String[] { "Shift", "d", "e", "v", "space", "?123", ":", "abc", "j", "\u201a" }) {
			press(label);
		}
		assertEquals("Dev :j\u201a", mField.getText().toString());
		press("Del");
		assertEquals("Dev :j", mField.getText().toString());
	}

	@Test
	public void enterKeyFollowsTheFieldAction() {
		bind(EditorInfo.IME_ACTION_GO);
		assertEquals("Go", String.valueOf(key("enter").label));
		bind(EditorInfo.IME_ACTION_SEND);
		assertEquals("Send", String.valueOf(key("enter").label));
		bind(EditorInfo.IME_ACTION_SEARCH);
		assertNull(key("enter").label);
	}
}
