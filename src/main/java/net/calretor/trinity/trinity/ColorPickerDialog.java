/*
 * Keeps the text colour and the background colour in two fields and treats one of them as the
 * edited colour, chosen by the text-colour radio button. Swatches and the opacity bar write the
 * edited colour through setEditedColor, and the presets write both colours. Every change ends in
 * showColors, which repaints the sample and moves the bar to the opacity step nearest the edited
 * colour's alpha. Only OK calls the listener; Cancel closes the dialog and the listener hears
 * nothing.
 */
package net.calretor.trinity.trinity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import net.calretor.skyfishfree.R;

/**
 * Dialog that sets a label's text and background colours. The radio buttons choose which of the
 * two colours the swatches (R.array.selectColorArray) and the opacity bar (R.array.alpha_value)
 * change; the two presets set both. OK hands both colours and the "also colour the list" check
 * to the listener.
 */
public class ColorPickerDialog extends Dialog {

	/**
	 * Receives the colours chosen with OK.
	 */
	public interface OnColorChangedListener {
		/**
		 * @param color1     text colour
		 * @param color2     background colour
		 * @param withColor  also colour the label's list
		 */
		void colorChanged(int color1, int color2, Boolean withColor);
	}

	private final OnColorChangedListener _listener;
	private int _textColor;
	private int _bgColor;

	/**
	 * Parallel arrays from resources: entry i of _alphaTexts labels step i, and entry i of
	 * _alphaValues is that step's opacity as a fraction. The bar's maximum comes from the values'
	 * length, so both arrays need the same length.
	 */
	private String[] _alphaTexts;
	private String[] _alphaValues;

	private TextView _lblSample;
	private TextView _lblAlpha;
	private SeekBar _sbAlpha;
	private RadioButton _rdTextColor;
	// Set while the bar is moved to match the edited colour, so that move changes nothing.
	private boolean _isSyncAlpha = false;

	/**
	 * @param context    context
	 * @param listener   receives the colours on OK
	 * @param textColor  initial text colour
	 * @param bgColor    initial background colour
	 */
	public ColorPickerDialog(Context context, OnColorChangedListener listener, int textColor, int bgColor) {
		super(context);
		_listener = listener;
		_textColor = textColor;
		_bgColor = bgColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_color_setting);
		setTitle(R.string.pick_color);

		_alphaTexts = getContext().getResources().getStringArray(R.array.alpha_text);
		_alphaValues = getContext().getResources().getStringArray(R.array.alpha_value);

		_lblSample = (TextView) findViewById(R.id.lblSample);
		_lblAlpha = (TextView) findViewById(R.id.lblAlpha);
		_sbAlpha = (SeekBar) findViewById(R.id.sbAlpha);
		_rdTextColor = (RadioButton) findViewById(R.id.rdTextColor);
		final CheckBox cbWithList = (CheckBox) findViewById(R.id.cbWithList);

		// 色見本
		LinearLayout llColors = (LinearLayout) findViewById(R.id.linearLayout4);
		TypedArray colors = getContext().getResources().obtainTypedArray(R.array.selectColorArray);
		for (int i = 0; i < colors.length(); i++) {
			// getColor falls back to black for an array entry that is not a colour.
			final int color = colors.getColor(i, Color.BLACK);
			View swatch = new View(getContext());
			// Zero width with weight 1 gives every swatch an equal share of the row, however many
			// swatches there are.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.FILL_PARENT, 1f);
			params.setMargins(2, 2, 2, 2);
			swatch.setLayoutParams(params);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The swatch gives the colour, the opacity bar keeps its alpha.
					setEditedColor(Color.argb(getAlpha(_sbAlpha.getProgress()),
							Color.red(color), Color.green(color), Color.blue(color)));
				}
			});
			llColors.addView(swatch);
		}
		colors.recycle();

		// 白黒のプリセット
		findViewById(R.id.lblWhite).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both colours are set together here, and showColors then moves the bar to the
				// edited colour's alpha, which is opaque for these presets.
				_textColor = Color.BLACK;
				_bgColor = Color.WHITE;
				showColors();
			}
		});
		findViewById(R.id.lblBlack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_textColor = Color.WHITE;
				_bgColor = Color.BLACK;
				showColors();
			}
		});

		((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching between text and background changes neither colour; it only
						// moves the bar to the step of the colour that is now edited.
						showColors();
					}
				});

		// 透明度
		_sbAlpha.setMax(_alphaValues.length - 1);
		// The bar's progress is the step index, 0 to length-1, used directly on both arrays.
		_sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				_lblAlpha.setText(getContext().getString(R.string.alpha) + " " + _alphaTexts[progress]);
				// The label follows every move. The colour is rewritten only when the move did not
				// come from showColors, and it keeps the edited colour's red, green and blue.
				if (!_isSyncAlpha) {
					int color = getEditedColor();
					setEditedColor(Color.argb(getAlpha(progress),
							Color.red(color), Color.green(color), Color.blue(color)));
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener gets the text colour first and the background second, in the order
				// the interface declares them.
				_listener.colorChanged(_textColor, _bgColor, cbWithList.isChecked());
				dismiss();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		showColors();
	}

	/**
	 * The colour the swatches and the opacity bar change: text or background.
	 */
	private int getEditedColor() {
		return _rdTextColor.isChecked() ? _textColor : _bgColor;
	}

	private void setEditedColor(int color) {
		if (_rdTextColor.isChecked()) {
			_textColor = color;
		} else {
			_bgColor = color;
		}
		showColors();
	}

	/**
	 * Alpha (0 to 255) of an opacity step; for example step "0.5" gives 128.
	 */
	private int getAlpha(int step) {
		// Each entry is parsed as a fraction and scaled to 0..255, so "1" gives 255 and "0.25"
		// gives 64 (63.75 rounded). An entry that is not a number throws NumberFormatException.
		return Math.round(Float.valueOf(_alphaValues[step]) * 255);
	}

	/**
	 * Shows both colours in the sample and moves the opacity bar to the step nearest the
	 * edited colour's alpha.
	 */
	private void showColors() {
		_lblSample.setTextColor(_textColor);
		_lblSample.setBackgroundColor(_bgColor);

		int alpha = Color.alpha(getEditedColor());
		// The search starts at step 0 and moves to a later step only when that step is strictly
		// closer, so a tie keeps the lower step. For steps 0, 128 and 255, an alpha of 200 is 72
		// from 128 and 55 from 255, so step 2 is picked.
		int step = 0;
		for (int i = 1; i < _alphaValues.length; i++) {
			if (Math.abs(getAlpha(i) - alpha) < Math.abs(getAlpha(step) - alpha)) {
				step = i;
			}
		}
		// setProgress calls onProgressChanged at once. With the flag set, that call leaves the
		// colour alone; without it, an alpha of 200 would be snapped to the step's 255 just by
		// being shown.
		_isSyncAlpha = true;
		_sbAlpha.setProgress(step);
		_lblAlpha.setText(getContext().getString(R.string.alpha) + " " + _alphaTexts[step]);
		_isSyncAlpha = false;
	}
}
