/*
 * Shows a weather panel that alternates between forecast days and air quality with fade
 * animations. setWeather(WeatherReport) turns up to three days into ForecastItem entries and shows
 * the view; the first time exactly three exist, it posts a WeatherSwitchRunnable.
 * setWeather(AirQuality) keeps the data that display type 2 shows. showForecast fills the views
 * for one entry or for air quality, then fades in, holds and fades out, handing index, type,
 * states and cycle to WeatherSwitchListener.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.model.AirQuality;
import com.quadarix.model.WeatherReport;
import com.quadarix.model.DayWeather;
import com.quadarix.kids.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherView extends RelativeLayout {

	ImageView iconView;
	TextView cityText, dayText;
	AirQuality currentWeather;
	/**
	 * Hold time in ms, added to the fade-out delay in showForecast.
	 */
	private int switchIntervalMs = 5000;
	TextView temperatureText;
	private TextView pmText;  //PM
	private String cityName;
	private ImageView temperatureIcon;
	
	/**
	 * Drawable per icon code, 28 entries; some codes share a drawable (codes 4 and 5 both use w4),
	 * and codes past the end use the last entry.
	 */
	int[] iconResIds = { R.drawable.w0, R.drawable.w1, R.drawable.w2,
			R.drawable.w3, R.drawable.w4, R.drawable.w4, R.drawable.w6,
			R.drawable.w7, R.drawable.w8, R.drawable.w9, R.drawable.w10,
			R.drawable.w10, R.drawable.w10, R.drawable.w13, R.drawable.w14,
			R.drawable.w15, R.drawable.w15, R.drawable.w15, R.drawable.w18,
			R.drawable.w18, R.drawable.w18, R.drawable.w21, R.drawable.w22,
			R.drawable.w23, R.drawable.w23, R.drawable.w23, R.drawable.w26,
			R.drawable.w27 };
	int currentIndex = 0;
	Handler handler = new Handler();
	ArrayList forecasts = new ArrayList();
	/**
	 * Only three labels exist, so a report contributes at most three days.
	 */
	String[] dayLabels = { "今 ", "明 ", "后 " };
	/**
	 * Set once the rotation has been posted, so later reports do not start a second one.
	 */
	boolean animationPosted = false;

	public WeatherView(Context context) {
		super(context);
		initViews();
	}

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.weather_layout, this, true);
		this.temperatureIcon = ((ImageView) view
				.findViewById(R.id.weather_temperature_icon));
		this.iconView = ((ImageView) view.findViewById(R.id.weather_icon));
		this.cityText = ((TextView) view.findViewById(R.id.city));
		this.cityText.setTextColor(872415231);
		this.cityText
				.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		
		this.dayText = ((TextView) view.findViewById(R.id.day));
		this.dayText.setTextColor(872415231);
		this.dayText
				.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		this.pmText = ((TextView) view.findViewById(R.id.pm));
		this.temperatureText = ((TextView) view
				.findViewById(R.id.temperature));
		this.temperatureText.setTextColor(872415231);
		this.temperatureText.setTypeface(Typeface.create("sans-serif-light",
				Typeface.NORMAL));
		
		// 8 is View.GONE, so the panel stays hidden until a report arrives.
		setVisibility(8);
	}

	/** displayType 为1时显示天气预报，为2时显示空气质量 */
	final void showForecast(int[] states, int index, boolean cycle,
			int displayType) {
		if (displayType == 1) {
			int code = ((ForecastItem) this.forecasts.get(index)).iconCode;
			// E.g. code 30 against 28 drawables clamps to index 27, which is w27.
			int iconIndex = code;
			if (code >= this.iconResIds.length) {
				iconIndex = this.iconResIds.length - 1;
			}
			this.iconView.setImageResource(this.iconResIds[iconIndex]);
			// Int alpha on a 0-255 scale, so the icon shows at about half opacity.
			this.iconView.setAlpha(127);
			this.iconView.setVisibility(View.VISIBLE);
			this.temperatureIcon.setVisibility(View.VISIBLE);
			this.cityText.setText(this.cityName);
			this.temperatureText
					.setText(((ForecastItem) this.forecasts.get(index)).temperature);
			this.pmText.setVisibility(View.GONE);
			this.temperatureText.setVisibility(View.VISIBLE);
			this.dayText
					.setText(((ForecastItem) this.forecasts.get(index)).dayLabel);
			this.temperatureIcon.setVisibility(View.VISIBLE);
		} else if (displayType == 2) {
			// Display type 2 needs currentWeather set; its color string goes through
			// Color.parseColor, which throws IllegalArgumentException on a string it cannot parse.
			this.dayText.setText(this.currentWeather.level);
			this.pmText.setVisibility(View.VISIBLE);
			this.temperatureIcon.setVisibility(View.GONE);
			this.pmText.setText(String.valueOf(this.currentWeather.aqi));
			this.pmText.setBackgroundColor(Color.parseColor(this.currentWeather.color));
			this.temperatureText.setText("");
			this.iconView.setVisibility(View.GONE);
			this.temperatureIcon.setVisibility(View.GONE);
		}

		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha",
				new float[] { 0.0F, 1.0F });
		fadeIn.setDuration(500L);
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha",
				new float[] { 1.0F, 0.0F });
		// fadeIn ends up 1000 ms long because the later setDuration replaces 500; fadeOut is given
		// a start delay of 500 + switchIntervalMs, 5500 ms by default, and the set plays it after
		// fadeIn.
		fadeOut.setStartDelay(500L + this.switchIntervalMs);
		fadeIn.setDuration(1000L);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(fadeIn, fadeOut);
		// The listener gets the index, display type, states and cycle flag used for this step.
		animatorSet.addListener(new WeatherSwitchListener(this, index, displayType, states,
				cycle));

		animatorSet.start();
	}

	public void setWeather(AirQuality airQuality) {
		// A null argument keeps the previous air quality.
		if (airQuality != null) {
			this.currentWeather = airQuality;
		}
	}

	public void setWeather(WeatherReport report) {
		if (report == null) {
			return;
		}
		
		// cityName gets a trailing period, and forecasts is rebuilt rather than appended to.
		this.cityName = (report.city + ".");
		this.forecasts.clear();
		
		for (int i = 0; i < report.days.size() && i < this.dayLabels.length; i++) {
			ForecastItem item = new ForecastItem(this);
			DayWeather day = (DayWeather) report.days.get(i);
			// Text before the first ℃ becomes the temperature. A temperature without ℃ is used
			// as is.
			int end = day.temperature.indexOf("℃");
			item.temperature = end >= 0 ? day.temperature.substring(0, end) : day.temperature;
			// Only three day labels exist, so only the first three days are used.
			item.dayLabel = this.dayLabels[i];
			item.iconCode = day.iconCode;
			this.forecasts.add(item);
		}

		// 0 is View.VISIBLE; the view shows even when fewer than three days arrive, but the
		// rotation is posted only with exactly three.
		setVisibility(0);

		if ((this.forecasts.size() == 3) && (!this.animationPosted)) {
			this.handler.post(new WeatherSwitchRunnable(this));
			this.animationPosted = true;
		}
	}

	/**
	 * Reads city plus temp1-3 and img1-3 from the weatherinfo object. Unlike the report overload,
	 * it appends to forecasts without clearing, puts the day label into the temperature text
	 * instead of dayLabel, and neither shows the view nor posts the rotation. On a JSON error the
	 * stack trace is printed and items already added stay.
	 */
	public void setWeather(String json) {
		if (json != null)
			try {
				JSONObject jsonObject = new JSONObject(json);
				jsonObject = jsonObject.getJSONObject("weatherinfo");
				cityName = jsonObject.getString("city");
				ForecastItem item = new ForecastItem(this);
				item.temperature = ("今 " + jsonObject
						.getString("temp1"));
				item.iconCode = jsonObject.getInt("img1");
				this.forecasts.add(item);
				item = new ForecastItem(this);
				item.temperature = ("明  " + jsonObject
						.getString("temp2"));
				item.iconCode = jsonObject.getInt("img2");
				this.forecasts.add(item);
				item = new ForecastItem(this);
				item.temperature = ("后 " + jsonObject
						.getString("temp3"));
				item.iconCode = jsonObject.getInt("img3");
				this.forecasts.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
}
