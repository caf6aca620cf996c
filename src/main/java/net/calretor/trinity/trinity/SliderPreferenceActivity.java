/*
 * Shows a small untitled dialog with a slider for one numeric setting, picked by a key string in
 * the launching intent. initSeekBar reads the key, the starting value and an optional maximum,
 * then gives the bar a range and a starting label for that key. After that, a change listener
 * keeps the label in step as the user drags or taps the plus and minus buttons, and for some keys
 * it snaps out-of-range positions. OK returns the bar's position in a result intent, and Cancel
 * closes the dialog with no result set.
 */
package net.calretor.trinity.trinity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import net.calretor.skyfishfree.R;

public class SliderPreferenceActivity extends Activity
{
	/**
	 * Names of the extras a caller puts on the launching intent: the maximum (read only for widget
	 * width and height), the starting value, which setting is edited, and an optional default
	 * string. The value extra also carries the answer back.
	 */
	public final static String EXTRA_NAME_SLIDER_MAX			= "EXTRA_NAME_SLIDER_MAX";
	public final static String EXTRA_NAME_SLIDER_VALUE		= "EXTRA_NAME_SLIDER_VALUE";
	public final static String EXTRA_NAME_SLIDER_KEY			= "EXTRA_NAME_SLIDER_KEY";
	public final static String EXTRA_NAME_SLIDER_DEFAULT		= "EXTRA_NAME_SLIDER_DEFAULT";

	/**
	 * Values for EXTRA_NAME_SLIDER_KEY. Each one picks the range, the fallback starting value and
	 * the label format in both initSeekBar and onProgressChanged.
	 */
	public final static String EXTRA_NAME_SLIDER_KEY_VIBERATION						= "EXTRA_NAME_SLIDER_KEY_VIBRATION";
	public final static String EXTRA_NAME_SLIDER_KEY_COL_NUM							= "EXTRA_NAME_SLIDER_KEY_COL_NUM";
	public final static String EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_HEIGHT		= "EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_HEIGHT";
	public final static String EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_WIDTH		= "EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_WIDTH";
	public final static String EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_XSCALE		= "EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_XSCALE";
	public final static String EXTRA_NAME_SLIDER_KEY_1SWIPE_START_WAIT				= "EXTRA_NAME_SLIDER_KEY_1SWIPE_START_WAIT";

	public final static String EXTRA_NAME_SLIDER_KEY_FONT_SIZE						= "EXTRA_NAME_SLIDER_KEY_FONT_SIZE";
	public final static String EXTRA_NAME_SLIDER_KEY_FONT_EFFECT_SIZE				= "EXTRA_NAME_SLIDER_KEY_FONT_EFFECT_SIZE";
	public final static String EXTRA_NAME_SLIDER_KEY_ICON_SIZE						= "EXTRA_NAME_SLIDER_KEY_ICON_SIZE";
	public final static String EXTRA_NAME_SLIDER_KEY_VSPACING						= "EXTRA_NAME_SLIDER_KEY_VSPACING";
	public final static String EXTRA_NAME_SLIDER_KEY_HSPACING						= "EXTRA_NAME_SLIDER_KEY_HSPACING";
	public final static String EXTRA_NAME_SLIDER_KEY_MARGIN_TOP						= "EXTRA_NAME_SLIDER_KEY_MARGIN_TOP";
	public final static String EXTRA_NAME_SLIDER_KEY_MARGIN_LEFT					= "EXTRA_NAME_SLIDER_KEY_MARGIN_LEFT";
	public final static String EXTRA_NAME_SLIDER_KEY_MARGIN_RIGHT					= "EXTRA_NAME_SLIDER_KEY_MARGIN_RIGHT";
	public final static String EXTRA_NAME_SLIDER_KEY_MARGIN_BOTTOM					= "EXTRA_NAME_SLIDER_KEY_MARGIN_BOTTOM";


	/**
	 * Filled by initSeekBar from the launching intent before any listener can run. The caller must
	 * supply the key extra, since a null here fails at the first equals call.
	 */
	String _key = "";

	/**
	 * requestWindowFeature has to come before setContentView, because Android rejects window
	 * feature requests once content is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		//タイトル表示を消去
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		setContentView(R.layout.slider_dialog);

		//背景の暗転を無効
		getWindow().setFlags(
				0, WindowManager.LayoutParams.FLAG_DIM_BEHIND ); 


		final SeekBar sb = (SeekBar)findViewById(R.id.sbSlider);
		final Intent intent = getIntent();

		// Runs before the change listener is attached, so the first setProgress does not reach
		// onProgressChanged. That is why initSeekBar writes the starting label itself.
		initSeekBar(intent, sb);

		final TextView lblDefault = (TextView)findViewById(R.id.lblDefault);

		final String def = intent.getStringExtra( EXTRA_NAME_SLIDER_DEFAULT );
		// With no default string, lblDefault is left as the layout defines it and gets no click
		// handler.
		if( def == null || def.equals("") == true )
		{
		}else
		{
			lblDefault.setVisibility(View.VISIBLE);

			String default_vaue = "";
			// "-1" and "-2" are the Auto values used for the column count and for widget width or
			// height, so both are shown as "Auto".
			if( def.equals("-1") )
			{
				default_vaue = "Auto";
			}else
			if( def.equals("-2") )
			{
				default_vaue = "Auto";
			}else
			{
				default_vaue = def;
			}

			// The resource string is a format pattern, and the result goes through Html.fromHtml,
			// so the resource may contain markup.
			String lbl = String.format( getString( R.string.slider_default ), default_vaue );

			lblDefault.setText( Html.fromHtml( lbl ) );

			lblDefault.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// Tapping the label parses the default string, for example "22" gives progress
					// 22. A non-numeric default throws NumberFormatException here.
					sb.setProgress( Integer.valueOf( def ) );
				}
			});
		}

		//+ボタンイベントを初期化
		Button btnPlus = (Button)findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// incrementProgressBy fires onProgressChanged, so the label and the snapping rules
				// apply to button steps too.
				sb.incrementProgressBy(1);
			}
		});

		//-ボタンイベントを初期化
		Button btnMinus = (Button)findViewById(R.id.btnMinus);
		btnMinus.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				sb.incrementProgressBy(-1);
			}
		});

		//シークバー変更イベント初期化
		SeekBar sbSlider = (SeekBar)findViewById(R.id.sbSlider);
		// This is the same view as sb, found again by the same id.
		sbSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			public void onStopTrackingTouch(SeekBar seekbar) 
			{
			} 

			public void onStartTrackingTouch(SeekBar seekbar) 
			{
			}

			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) 
			{
				if( _key.equals( EXTRA_NAME_SLIDER_KEY_VIBERATION ) == true )
				{
					((TextView)findViewById(R.id.lblSlider)).setText(
							new StringBuilder().append(progress).append("msec").toString() );
				}else
				if( _key.equals( EXTRA_NAME_SLIDER_KEY_COL_NUM ) == true )
				{
					// For the column count, any position below 1 is labelled Auto and the bar is
					// pushed to -1, the same Auto value initSeekBar uses.
					if( progress < 1 )
					{
						progress = -1;

						((TextView)findViewById(R.id.lblSlider)).setText( "Auto" );

						seekbar.setProgress( progress );
					}else
					{
						((TextView)findViewById(R.id.lblSlider)).setText( String.valueOf( progress ) );
					}
				}else
				if( _key.equals( EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_HEIGHT ) == true
					||
					_key.equals( EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_WIDTH ) == true )
				{
					// For widget width or height, 0 becomes the Auto value -2 and any position
					// from 1 to 49 snaps to 50. For example, a drag to 30 sets the bar and the
					// label to 50.
					if( progress == 0 )
					{
						progress = -2;
						seekbar.setProgress( -2 );
					}else
					if( progress < 50 )
					{
						progress = 50;
						seekbar.setProgress( progress );
					}

					// Tests the adjusted local value, so the -2 set above is shown as Auto.
					if( progress <= 0 )
					{
						((TextView)findViewById(R.id.lblSlider)).setText( "Auto" );
					}else
					{
						((TextView)findViewById(R.id.lblSlider)).setText( String.valueOf( progress ) );
					}
				}else
				{
					// All other keys keep the position at 0 or above and label it as a plain
					// number.
					if( progress < 1 )
					{
						progress = 0;
						seekbar.setProgress( progress );
					}
					((TextView)findViewById(R.id.lblSlider)).setText( String.valueOf( progress ) );
				}
			}
		});


		//OKボタンイベント初期化
		Button btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				setResultSlider( view );
			}
		});

		//キャンセルボタンイベント初期化
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// Finishes without calling setResult, so the caller receives the platform's
				// default cancelled result and no value.
				finish();
			}
		});


	}

	private void setResultSlider( View view )
	{
		// Reads the bar rather than lblSlider, so a label showing Auto does not change what is
		// returned.
		SeekBar sb = (SeekBar)findViewById(R.id.sbSlider);
		Intent intent = new Intent();

		// The caller receives the slider position, not the label text, as an int under
		// EXTRA_NAME_SLIDER_VALUE.
		// A widget width or height at 0 is shown as Auto and goes back as -2.
		int value = sb.getProgress();
		if( value == 0 && ( _key.equals( EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_HEIGHT ) || _key.equals( EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_WIDTH ) ) )
		{
			value = -2;
		}
		intent.putExtra(EXTRA_NAME_SLIDER_VALUE, value);

		// The result must be set before finish so it is delivered to the caller.
		setResult(RESULT_OK, intent );
		finish();
	}

	/**
	 * Sets up the bar for the current key. A missing value extra falls back to a per-key default:
	 * 20 for vibration, -1 for the column count, -2 for width or height, 22 for font size, 32 for
	 * icon size, and TrinityPreferenceActivity constants for the rest. Example: a font-size key
	 * with no value gets a maximum of 50, the label "22" and progress 22.
	 */
	private void initSeekBar( Intent intent, SeekBar sb )
	{
		_key = intent.getStringExtra( EXTRA_NAME_SLIDER_KEY );

		// Read by every branch but used only by the width and height branch. When the extra is
		// absent it is 100.
		int max = intent.getIntExtra( EXTRA_NAME_SLIDER_MAX, 100 );

		TextView lblValue = (TextView)findViewById(R.id.lblSlider);
		int value = 0;

		if( _key.equals( EXTRA_NAME_SLIDER_KEY_VIBERATION ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, 20 );

			sb.setMax( 80 );

			lblValue.setText( new StringBuilder().append( value ).append( "msec" ).toString() );
		}else
		if( _key.equals( EXTRA_NAME_SLIDER_KEY_COL_NUM ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, -1 );

			sb.setMax( 20 );

			lblValue.setText( String.valueOf( value ) );

			// The number written just above is replaced by "Auto" for any stored column count
			// below 1, and the value becomes -1.
			if( value < 1 )
			{
				value = -1;
				lblValue.setText( "Auto" );
			}
		}else
		if( _key.equals( EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_HEIGHT ) == true
			||
			_key.equals( EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_WIDTH ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, -2 );

			sb.setMax( max );

			lblValue.setText( String.valueOf( value ) );

			// Only the exact value -2 is labelled Auto. Any other stored value keeps its number.
			if( value == -2 )
			{
				value = -2;
				lblValue.setText( "Auto" );
			}
		}else
		if( _key.equals( EXTRA_NAME_SLIDER_KEY_FONT_SIZE ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, 22 );

			sb.setMax( 50 );

			lblValue.setText( String.valueOf( value ) );
		}else
		if( _key.equals( EXTRA_NAME_SLIDER_KEY_FONT_EFFECT_SIZE ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, Integer.valueOf( TrinityPreferenceActivity.DEFAULT_LABEL_FONT_EFFECT_SIZE ) );

			sb.setMax( 20 );

			lblValue.setText( String.valueOf( value ) );
		}else
		if( _key.equals( EXTRA_NAME_SLIDER_KEY_ICON_SIZE ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, 32 );

			sb.setMax( 200 );

			lblValue.setText( String.valueOf( value ) );
		}else
		if( _key.equals( EXTRA_NAME_SLIDER_KEY_VSPACING ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, Integer.valueOf( TrinityPreferenceActivity.DEFAULT_LABEL_VSPACING ) );

			sb.setMax( 100 );

			lblValue.setText( String.valueOf( value ) );
		}else
		if( _key.equals( EXTRA_NAME_SLIDER_KEY_HSPACING ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, Integer.valueOf( TrinityPreferenceActivity.DEFAULT_LABEL_HSPACING ) );

			sb.setMax( 100 );

			lblValue.setText( String.valueOf( value ) );
		}else
		if( _key.equals( EXTRA_NAME_SLIDER_KEY_MARGIN_TOP ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, Integer.valueOf( TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_TOP ) );

			sb.setMax( 300 );

			lblValue.setText( String.valueOf( value ) );
		}else
		if( _key.equals( EXTRA_NAME_SLIDER_KEY_MARGIN_BOTTOM ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, Integer.valueOf( TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_BOTTOM ) );

			sb.setMax( 300 );

			lblValue.setText( String.valueOf( value ) );
		}else
		if( _key.equals( EXTRA_NAME_SLIDER_KEY_MARGIN_RIGHT ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, Integer.valueOf( TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_RIGHT ) );

			sb.setMax( 300 );

			lblValue.setText( String.valueOf( value ) );
		}else
		if( _key.equals( EXTRA_NAME_SLIDER_KEY_MARGIN_LEFT ) == true )
		{
			value = intent.getIntExtra( EXTRA_NAME_SLIDER_VALUE, Integer.valueOf( TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_LEFT ) );

			sb.setMax( 300 );

			lblValue.setText( String.valueOf( value ) );
		}

		// Each branch calls setMax before this line, so the starting value is placed within the
		// range for its key. A key matching no branch leaves the value at 0 and the label
		// unchanged.
		sb.setProgress( value );
	}


}
