/*
 * Builds an AlertDialog that asks for a numeric PIN through an on-screen keypad and passes the
 * finished code to an OnSubmitListener. The constructors only set the keypad layout, because the
 * child views exist only after show() has created the dialog; show() then sizes the window and
 * calls resetInput to bind the views and listeners. Key clicks go through onClick to appendDigit,
 * deleteDigit or submit. These keep the code string, the text field and the InputCodeLayout in
 * step, and enable OK only when the code has exactly codeLength digits.
 */
package com.brinetix.tvmirrorclient;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brinetix.sender.util.InputCodeLayout;

import app.mirror.ui.R;
import app.mirror.ui.screen.DisplayUtils;

public class PinCodeInputDialog extends AlertDialog.Builder implements View.OnClickListener{

	public TextView statusText;
	public Button okButton;
	/**
	 * Digits entered so far; it is null until the first show(), so getCode returns null before
	 * then.
	 */
	public String code;
	/**
	 * Null until show() runs, so bindViews and submit depend on show() having been called first.
	 */
	public AlertDialog dialog;
	public Context context;
	public AppCompatEditText codeField;
	public ImageButton backspaceButton;
	public Button digit9Button;
	public Button digit8Button;
	public Button digit7Button;
	public Button digit6Button;
	public Button digit5Button;
	public Button digit4Button;
	public Button digit3Button;
	public Button digit2Button;
	public Button digit1Button;
	public Button digit0Button;
	public OnSubmitListener listener;
	/**
	 * Number of digits needed before OK enables; appendDigit drops any digit past this length.
	 */
	public int codeLength = 4;
	public InputCodeLayout codeLayout;
	
	/**
	 * Looks up the keypad views inside the shown dialog, since they do not exist while the builder
	 * is only being configured.
	 */
	private void bindViews(){
		codeField = (AppCompatEditText)dialog.findViewById(R.id.pin_code_value);
		backspaceButton = (ImageButton)dialog.findViewById(R.id.pin_code_backspace);
		digit9Button = (Button)dialog.findViewById(R.id.pin_code_9);
		digit8Button = (Button)dialog.findViewById(R.id.pin_code_8);
		digit7Button = (Button)dialog.findViewById(R.id.pin_code_7);
		digit6Button = (Button)dialog.findViewById(R.id.pin_code_6);
		digit5Button = (Button)dialog.findViewById(R.id.pin_code_5);
		digit4Button = (Button)dialog.findViewById(R.id.pin_code_4);
		digit3Button = (Button)dialog.findViewById(R.id.pin_code_3);
		digit2Button = (Button)dialog.findViewById(R.id.pin_code_2);
		digit1Button = (Button)dialog.findViewById(R.id.pin_code_1);
		digit0Button = (Button)dialog.findViewById(R.id.pin_code_0);
		okButton = (Button)dialog.findViewById(R.id.pin_code_ok);
		codeLayout = (InputCodeLayout)dialog.findViewById(R.id.inputCodeLayout);
	}
	
	/**
	 * Routes all twelve keys to onClick, then disables OK at once because the freshly cleared code
	 * has length 0, not codeLength.
	 */
	private void bindListeners(){
		backspaceButton.setOnClickListener(this);
		digit9Button.setOnClickListener(this);
		digit8Button.setOnClickListener(this);
		digit7Button.setOnClickListener(this);
		digit6Button.setOnClickListener(this);
		digit5Button.setOnClickListener(this);
		digit4Button.setOnClickListener(this);
		digit3Button.setOnClickListener(this);
		digit2Button.setOnClickListener(this);
		digit1Button.setOnClickListener(this);
		digit0Button.setOnClickListener(this);
		okButton.setOnClickListener(this);
		refreshOkButton();
	}
	
	/**
	 * Each constructor sets the keypad layout as the builder's view; those without a listener
	 * leave it null, so submit then only dismisses the dialog.
	 */
	public PinCodeInputDialog(@NonNull Context context) {
		super(context);
		this.context = context;
		super.setView(R.layout.tvc_dialog_input_pin_code);
	}

	
	public PinCodeInputDialog(@NonNull Context context, @StyleRes int themeResId, OnSubmitListener listener) {
		super(context, themeResId);
		this.listener = listener;
		this.context = context;
		super.setView(R.layout.tvc_dialog_input_pin_code);
	}

	public PinCodeInputDialog(@NonNull Context context, OnSubmitListener listener) {
		super(context);
		this.listener = listener;
		this.context = context;
		super.setView(R.layout.tvc_dialog_input_pin_code);
	}
	
	public PinCodeInputDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
		this.context = context;
		super.setView(R.layout.tvc_dialog_input_pin_code);
	}

	private void applyLayout(){
		super.setView(R.layout.tvc_dialog_input_pin_code);
	}

	/**
	 * Runs on every show(): it empties the code, rebinds the views of the new dialog, clears both
	 * displays and turns off focus on the field that InputCodeLayout.getInputField returns, so
	 * entry happens only through the keypad buttons.
	 */
	private void resetInput(){
		code = "";
		bindViews();
		bindListeners();
		codeField.setText(code);
		codeLayout.setCode("");
		InputCodeLayout.getInputField(codeLayout).setFocusable(false);
	}
	
	/**
	 * Example with codeLength 4: "123" leaves OK disabled and "1234" enables it; a fifth digit
	 * never arrives, because appendDigit stops at four.
	 */
	private void refreshOkButton(){
		if(code.length() != codeLength){
			setOkEnabled(false);
		}else{
			setOkEnabled(true);
		}
	}
	
	/**
	 * Changes the text colour along with the enabled state, so a disabled OK also looks disabled.
	 */
	private void setOkEnabled(boolean enabled){
		okButton.setEnabled(enabled);
		if(enabled){
			okButton.setTextColor(0xFF036EB8);
		}else{
			okButton.setTextColor(0x50000000);
		}
	}
	
	public AlertDialog getDialog() {
		return dialog;
	}

	/**
	 * Matches the clicked view by id against each bound key in turn; an id that matches no key
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == digit0Button.getId()){
			appendDigit("0");
		}else if(v.getId() == digit1Button.getId()){
			appendDigit("1");
		}else if(v.getId() == digit2Button.getId()){
			appendDigit("2");
		}else if(v.getId() == digit3Button.getId()){
			appendDigit("3");
		}else if(v.getId() == digit4Button.getId()){
			appendDigit("4");
		}else if(v.getId() == digit5Button.getId()){
			appendDigit("5");
		}else if(v.getId() == digit6Button.getId()){
			appendDigit("6");
		}else if(v.getId() == digit7Button.getId()){
			appendDigit("7");
		}else if(v.getId() == digit8Button.getId()){
			appendDigit("8");
		}else if(v.getId() == digit9Button.getId()){
			appendDigit("9");
		}else if(v.getId() == okButton.getId()){
			submit();
		}else if(v.getId() == backspaceButton.getId()){
			deleteDigit();
		}
		
	}

	/**
	 * When the code is already empty it stays "", but codeLayout.deleteLastCode is still called;
	 * updateCodeView receives "" because nothing new is added.
	 */
	private void deleteDigit() {
		if(code.length() > 0){
			code = code.substring(0,code.length()-1);
		}else{
			code = "";
		}
		codeLayout.deleteLastCode();
		updateCodeView("");
		refreshOkButton();
	}
	
	/**
	 * Example with codeLength 4: code "1234" plus "5" stays "1234" and the displays are not
	 * touched, but OK is still re-checked.
	 */
	private void appendDigit(String digit){
		if(code.length() < codeLength){
			code += digit;
			updateCodeView(digit);
		}
		refreshOkButton();
		
		
	}
	
	/**
	 * The text field gets the whole code, while codeLayout gets only the newest digit, or "" after
	 * a delete.
	 */
	private void updateCodeView(String digit){
		codeField.setText(code);
		codeLayout.setCode(digit);
	}
	
	/**
	 * The listener's boolean result is not read; an exception thrown by onSubmit or dismiss is
	 * discarded, and if onSubmit throws, the dialog stays open.
	 */
	private void submit(){
		try{
			if(listener != null){
				listener.onSubmit(dialog, code);
			}
			dialog.dismiss();
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Fixes the window width at 320 dp while the height wraps the content, then resets the input
	 * for this showing.
	 */
	@Override
	public AlertDialog show() {
		dialog = super.show();
		dialog.getWindow().setLayout(DisplayUtils.dpToPx(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
		resetInput();
		return dialog;
	}
	
	public int getCodeLength() {
		return codeLength;
	}

	/**
	 * Neither trims an existing code nor refreshes OK; the new length first takes effect on the
	 * next key press or the next show().
	 */
	public void setCodeLength(int codeLength) {
		this.codeLength = codeLength;
	}

	public String getCode() {
		return code;
	}

	public void setListener(OnSubmitListener listener) {
		this.listener = listener;
	}

	/**
	 * The boolean that implementations return is not read by submit.
	 */
	public interface OnSubmitListener{
		boolean onSubmit(AlertDialog dialog, String code);
	}

	/**
	 * Each pressDigitN appends the same digit that the matching branch in onClick does.
	 */
	private void pressDigit0(){
		appendDigit("0");
	}
	
	private void pressDigit1(){
		appendDigit("1");
	}
	
	private void pressDigit2(){
		appendDigit("2");
	}
	
	private void pressDigit3(){
		appendDigit("3");
	}
	
	private void pressDigit4(){
		appendDigit("4");
	}
	
	private void pressDigit5(){
		appendDigit("5");
	}
	
	private void pressDigit6(){
		appendDigit("6");
	}
	
	private void pressDigit7(){
		appendDigit("7");
	}
	
	private void pressDigit8(){
		appendDigit("8");
	}
	
	private void pressDigit9(){
		appendDigit("9");
	}
}
