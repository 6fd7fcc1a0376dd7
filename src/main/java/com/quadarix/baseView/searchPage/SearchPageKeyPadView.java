/*
 * Combines a search input field, an on-screen keyboard and two switch labels that choose between a
 * T9 and a QWERTY layout, and routes remote-control key presses among them itself. The field
 * focusedView records which of the three parts holds logical focus. dispatchKeyEvent offers D-pad
 * and confirm keys to the keyboard first while it has focus. When the keyboard declines a move,
 * focus passes to a switch label and both labels are restyled. Confirming on a label changes the
 * keyboard layout, shows or hides the notes and ornament, and stores the choice in AppConfig.
 */
package com.quadarix.baseView.searchPage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.baseView.keyboard.KeyboardListener;
import com.quadarix.baseView.keyboard.KeyboardView;
import com.quadarix.helper.AppConfig;
import com.quadarix.kids.EchoListener;
import com.quadarix.kids.R;

public class SearchPageKeyPadView extends RelativeLayout {

    EditText inputText;
    private KeyboardView keyboard;
    private TextView t9Switch;
    private TextView qwertySwitch;
    private ImageView ornamentImage;
    private TextView note1;
    private TextView note2;
    /**
     * Which of keyboard, t9Switch or qwertySwitch holds logical focus; dispatchKeyEvent and
     * setFocus compare it by reference, and it starts as the keyboard.
     */
    private View focusedView;
    EchoListener echoListener;
    /**
     * While true, setKeyBoardStatus gives the active layout's label the focus background.
     * initViews clears it after its first styling call, so later calls leave that label's
     * background untouched and only recolour the text.
     */
    private boolean focusBackgroundPending = true;

    /**
     * Both listeners are built during field initialisation, which runs before the constructor body
     * calls initViews, so they already exist when initViews registers them.
     */
    KeyboardListener keyboardListener = new KeyPadKeyboardListener(this);
    TextWatcher textWatcher = new InputTextWatcher(this);


    public SearchPageKeyPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with attachToRoot set to true returns this view itself, so the lookups below
        // search this layout's own children.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.search_page_keypad_view,this,true);
        inputText = (EditText) view.findViewById(R.id.search_page_input_text);
        inputText.addTextChangedListener(textWatcher);
        inputText.setOnKeyListener(new InputKeyListener(this));
        keyboard = (KeyboardView) view.findViewById(R.id.search_keyboard);
        keyboard.setKeyBoardViewListener(keyboardListener);


        t9Switch = (TextView) view.findViewById(R.id.search_change_t9);
        qwertySwitch = (TextView) view.findViewById(R.id.search_change_qwerty);

        ornamentImage = (ImageView) view.findViewById(R.id.search_page_lingdang);
        note1 = (TextView) view.findViewById(R.id.search_page_note1);
        note2 = (TextView) view.findViewById(R.id.search_page_note2);
        SpannableString note = new SpannableString("支持节目/演职员的首字母或全拼输入");
        // Colours the character at index 9 and the characters at indexes 13 and 14; span end
        // indexes are exclusive.
        note.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.key_notice_light)), 9, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        note.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.key_notice_light)), 13, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        note1.setText(note);

        // The keyboard holds logical focus at start; a switch label can only be reached by a
        // DPAD_DOWN that the keyboard declines.
        focusedView = keyboard;

        // Styles the labels and notes for KeyboardView's default layout; this is the only call
        // made while focusBackgroundPending is still true.
        setKeyBoardStatus(KeyboardView.defaultT9);
        focusBackgroundPending = false;


    }

    /**
     * Receives the confirmed label: t9Switch means T9, anything else means QWERTY. The keyboard
     * layout, the label and note styling, and the stored AppConfig setting all come from the same
     * comparison, so they stay in step.
     */
    private void toggleKeyboardType(View view) {
        keyboard.setKeyboardType(view == t9Switch);
        setKeyBoardStatus(view == t9Switch);

        AppConfig.getInstance().setKeyboardT9(view == t9Switch);
    }

    /**
     * isTrue selects T9 styling. The ornament and both notes are visible only for T9, and the
     * active layout's label gets the highlight text colour while the other label gets the normal
     * colour.
     */
    private void setKeyBoardStatus(boolean isTrue) {
        if (isTrue) {
            ornamentImage.setVisibility(VISIBLE);
            note1.setVisibility(VISIBLE);
            note2.setVisibility(VISIBLE);
            if (focusBackgroundPending) {
                t9Switch.setBackgroundResource(R.drawable.search_keyboard_switcher_focus);
            }
            t9Switch.setTextColor(getResources().getColor(R.color.key_notice_light));
            qwertySwitch.setTextColor(getResources().getColor(R.color.key_number_normal));
            qwertySwitch.setBackgroundResource(R.drawable.search_keyboard_switcher_normal);
        }else {
            ornamentImage.setVisibility(INVISIBLE);
            note1.setVisibility(INVISIBLE);
            note2.setVisibility(INVISIBLE);
            t9Switch.setBackgroundResource(R.drawable.search_keyboard_switcher_normal);
            t9Switch.setTextColor(getResources().getColor(R.color.key_number_normal));
            qwertySwitch.setTextColor(getResources().getColor(R.color.key_notice_light));
            if (focusBackgroundPending) {
                qwertySwitch.setBackgroundResource(R.drawable.search_keyboard_switcher_focus);
            }
        }
    }

    /**
     * Every key-up is swallowed, so all handling below runs on key-down and its repeats. A key
     * that no branch handles returns false and goes on unhandled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (focusedView == keyboard) {
                // The keyboard gets RIGHT first. If it declines while it has focus, no other
                // branch matches RIGHT, and the method returns false.
                if (focusedView.dispatchKeyEvent(event)) {
                    return true;
                }
            }
            // RIGHT from the T9 label moves focus to the QWERTY label. The T9 label is restyled
            // from the active layout, so it keeps its selected look when T9 is active.
            if (focusedView == t9Switch) {
                focusedView = qwertySwitch;
                qwertySwitch.setBackgroundResource(R.drawable.search_page_keypad_switcher_focus);
                qwertySwitch.setTextColor(getResources().getColor(R.color.key_number_focus));
                t9Switch.setBackgroundResource(keyboard.getKeyPadTypeIsT9() ? R.drawable.search_keyboard_switcher_focus : R.drawable.search_keyboard_switcher_normal);
                t9Switch.setTextColor(getResources().getColor(keyboard.getKeyPadTypeIsT9() ? R.color.key_notice_light : R.color.key_number_normal));
                return true;
            }

        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (focusedView == keyboard) {
                // A LEFT that the keyboard declines is returned as unhandled rather than moving
                // focus inside this view.
                if (!focusedView.dispatchKeyEvent(event)) {
                    return false;
                }
                return true;
            }
            if (focusedView == qwertySwitch) {
                focusedView = t9Switch;
                t9Switch.setBackgroundResource(R.drawable.search_page_keypad_switcher_focus);
                t9Switch.setTextColor(getResources().getColor(R.color.key_number_focus));
                qwertySwitch.setTextColor(getResources().getColor(keyboard.getKeyPadTypeIsT9() ? R.color.key_number_normal : R.color.key_notice_light));
                qwertySwitch.setBackgroundResource(keyboard.getKeyPadTypeIsT9() ? R.drawable.search_keyboard_switcher_normal : R.drawable.search_keyboard_switcher_focus);
                return true;

            }

        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (focusedView == keyboard) {
                if (focusedView.dispatchKeyEvent(event)) {
                    return true;
                }
            }
            // UP from either label returns focus to the keyboard. It resets both labels to the
            // plain selected or unselected styling for the active layout, which drops the focus
            // background.
            if (focusedView == qwertySwitch || focusedView == t9Switch) {
                focusedView = keyboard;
                keyboard.setFocus(true);
                t9Switch.setBackgroundResource(keyboard.getKeyPadTypeIsT9() ? R.drawable.search_keyboard_switcher_focus : R.drawable.search_keyboard_switcher_normal);
                t9Switch.setTextColor(getResources().getColor(keyboard.getKeyPadTypeIsT9() ? R.color.key_notice_light : R.color.key_number_normal));
                qwertySwitch.setBackgroundResource(keyboard.getKeyPadTypeIsT9() ? R.drawable.search_keyboard_switcher_normal : R.drawable.search_keyboard_switcher_focus);
                qwertySwitch.setTextColor(getResources().getColor(keyboard.getKeyPadTypeIsT9() ? R.color.key_number_normal : R.color.key_notice_light));
                return true;
            }


        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // DOWN while the keyboard has focus is always consumed. If the keyboard declines it,
            // focus goes to the label of the layout not in use; for example, with T9 active it
            // goes to qwertySwitch, so one confirm switches layouts. DOWN while a label has focus
            // falls through and returns false.
            if (focusedView == keyboard) {
                if (!focusedView.dispatchKeyEvent(event)) {
                    if (keyboard.getKeyPadTypeIsT9()) {
                        focusedView = qwertySwitch;
                        qwertySwitch.setBackgroundResource(R.drawable.search_page_keypad_switcher_focus);
                        qwertySwitch.setTextColor(getResources().getColor(R.color.key_number_focus));
                        t9Switch.setBackgroundResource(keyboard.getKeyPadTypeIsT9() ? R.drawable.search_keyboard_switcher_focus : R.drawable.search_keyboard_switcher_normal);
                    } else {
                        focusedView = t9Switch;
                        t9Switch.setBackgroundResource(R.drawable.search_page_keypad_switcher_focus);
                        t9Switch.setTextColor(getResources().getColor(R.color.key_number_focus));
                        qwertySwitch.setBackgroundResource(keyboard.getKeyPadTypeIsT9() ? R.drawable.search_keyboard_switcher_normal : R.drawable.search_keyboard_switcher_focus);
                    }
                }
                return true;
            }


        }
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            // Confirm on a label switches to that label's layout and leaves focus on the label.
            // Confirming the already-active label applies the same layout again.
            if ((focusedView == qwertySwitch || focusedView == t9Switch)) {
                toggleKeyboardType(focusedView);
                return true;
            }

            if (focusedView == keyboard && keyboard.dispatchKeyEvent(event)) {
                return true;
            }

        }

        // BACK is offered to the keyboard only while the keyboard has focus; otherwise it goes on
        // unhandled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (focusedView == keyboard) {
                if (keyboard.dispatchKeyEvent(event)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setEchoListener(EchoListener echoListener) {
        this.echoListener = echoListener;
    }

    /**
     * Replaces the field's text and places the cursor after the last character. str must not be
     * null, because its length is read.
     */
    public void setEditTextString(String str) {
        inputText.setText(str, TextView.BufferType.EDITABLE);
        inputText.setSelection(str.length());
    }

    /**
     * Applies or removes focus styling for whichever part last held logical focus, without
     * changing focusedView. When a label loses focus, its background goes back to the selected or
     * unselected look for the active layout.
     */
    public void setFocus(boolean b) {
        if (b) {
            if (focusedView == keyboard) {
                keyboard.setFocus(b);
            } else if (focusedView == qwertySwitch) {
                qwertySwitch.setBackgroundResource(R.drawable.search_page_keypad_switcher_focus);
            } else if (focusedView == t9Switch) {
                t9Switch.setBackgroundResource(R.drawable.search_page_keypad_switcher_focus);
            }
        } else {
            if (focusedView == keyboard) {
                keyboard.setFocus(b);
            } else if (focusedView == qwertySwitch) {
                qwertySwitch.setBackgroundResource(keyboard.getKeyPadTypeIsT9() ? R.drawable.search_keyboard_switcher_normal : R.drawable.search_keyboard_switcher_focus);
            } else if (focusedView == t9Switch) {
                t9Switch.setBackgroundResource(keyboard.getKeyPadTypeIsT9() ? R.drawable.search_keyboard_switcher_focus : R.drawable.search_keyboard_switcher_normal);
            }
        }
    }
}
