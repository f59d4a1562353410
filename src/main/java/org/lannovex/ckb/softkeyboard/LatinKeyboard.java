package org.lannovex.ckb.softkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import org.lannovex.ckb.R;

public class LatinKeyboard extends Keyboard {

    /**
     * Set while the XML is parsed, to the key whose first code is 10 (newline); stays null if the
     * layout has none.
     */
    private Key mEnterKey;
    private int nextState;


    /**
     * Creates a keyboard with one key for each of the given characters,
     * wrapped into rows of the given number of columns.
     * @param context
     * the application or service context
     * @param layoutTemplateResId
     * the layout template resource for the keyboard
     * @param characters
     * The list of characters to display on the keyboard. One key will be created
     * for each character.
     * @param columns
     * The number of columns of keys to display. If the number of keys is greater than this number,
     * the layout will automatically wrap to the next row.
     * @param horizontalPadding
     */
    public LatinKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
        super(context, layoutTemplateResId, characters, columns, horizontalPadding);

    }

    /**
     * Creates a keyboard from the given xml key layout file.
     * @param context
     * the application or service context
     * @param xmlLayoutResId
     * the resource file that contains the keyboard layout and keys.
     */
    public LatinKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);

    }

    /**
     * This looks at the ime options given by the current editor, to set the
     * appropriate label on the keyboard's enter key (if it has one).
     */
    void setImeOptions(Resources res, int actionId) {
        if (mEnterKey == null) {
            return;
        }
        // IME_FLAG_NO_ENTER_ACTION is kept in the mask, so when it is set no action case matches
        // and the default return icon is shown.
        switch (actionId&(EditorInfo.IME_MASK_ACTION| EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_go_key);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_next_key);
                break;
            // Search and the default case use an icon, so the label is cleared for the icon to
            // show.
            case EditorInfo.IME_ACTION_SEARCH:
                mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
                mEnterKey.label = null;
                break;
            case EditorInfo.IME_ACTION_SEND:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_send_key);
                break;
            default:
                mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
                mEnterKey.label = null;
                break;
        }
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   XmlResourceParser parser) {
        // Every key becomes a LatinKey so the hit test below applies to the whole layout.
        Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    static class LatinKey extends Key {
        public LatinKey(Resources res, Keyboard.Row parent, int x, int y,
                        XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        @Override
        public void onPressed() {
            super.onPressed();

        }

        @Override
        public boolean isInside(int x, int y) {
            // For the cancel key only, a touch is tested 10 pixels higher, which moves its hit
            // area down; a key spanning y 100 to 150 answers touches at about 110 to 160.
            return super.isInside(x, codes[0] == Keyboard.KEYCODE_CANCEL ? y - 10 : y);
        }
    }

    public int getNextState() {
        return nextState;
    }

    public void setNextState(int nextState) {
        this.nextState = nextState;
    }
}
