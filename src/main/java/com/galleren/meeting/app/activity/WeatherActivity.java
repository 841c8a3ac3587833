/*
 * Shows the weather for the city passed in the launching intent: a summary block for today plus a
 * list of the following days, all parsed from one JSON reply. Once the service connects, the
 * activity first renders any JSON cached in preferences, then asks mService to resolve the
 * intent's city. The city callback posts message 1 to handler, which calls init and starts
 * MyAsyncTask to fetch weather JSON over HTTP. onPostExecute passes the reply to doingData.
 * doingData fills the views, caches the reply, refills lists (shared with the adapter) and posts
 * message 2 so the list redraws.
 */
package com.galleren.meeting.app.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.HttpUtils;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.CityVo;
import com.galleren.meeting.app.vo.GeneralResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends BaseActivity {

	private TextView top_name;
	private LinearLayout linnearLayout;
	/**
	 * The same list object is handed to MyAdapter, so doingData changes what the ListView shows
	 * just by clearing and adding to it; the adapter only redraws after notifyDataSetChanged.
	 */
	private List<JSONObject> lists;
	private ListView listView;
	private MyAdapter adapter;
	private RelativeLayout init_layout;
	private LinearLayout proLayout;
	private String cityName;
	private TextView weather_ctiy_text;
	private TextView weather_date;
	private TextView weather_quality;
	private TextView weather_all_quality;
	private TextView weather_today;
	private TextView noWeatherInfo;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView6;
	/**
	 * Tracks whether weather_all_quality is shown; it starts true, so the first click hides the
	 * text.
	 */
	private boolean isvisibility = true;
	private RelativeLayout weatherTianqiLayout;
	private boolean isFirst = true;
	/**
	 * Today's "date" string, which can hold the live temperature after "实时：", as read by
	 * doingData.
	 */
	private String weatherStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_weather);
		proLayout = (LinearLayout) findViewById(R.id.progress_layout);
		init_layout = (RelativeLayout) findViewById(R.id.init_layout);
		lists = new ArrayList<JSONObject>();
		listView = (ListView) findViewById(R.id.weather_list);
		adapter = new MyAdapter(this, lists);
		listView.setAdapter(adapter);
	}

	public void onClick(View view) {
		if (!isvisibility) {
			isvisibility = true;
			weather_all_quality.setVisibility(View.VISIBLE);
		} else {
			isvisibility = false;
			weather_all_quality.setVisibility(View.GONE);
		}
	}

	public void init() {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("theCityName",
				cityName.substring(0, cityName.length() - 1));
		getData();
	}

	public void getData() {
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute();
	}

	/**
	 * Parses one weather reply, whether fresh from the network or cached by initWeatherView. It
	 * needs initView to have run first, since it writes straight into those views. Any
	 * JSONException hides the progress bar and shows a failure toast.
	 */
	public void doingData(String data) {
		try {
			JSONObject json = null;
			json = new JSONObject(data);
			// Only an "error" of 0 counts as success; any other value keeps the old views and
			// shows the failure toast.
			int returnResult = json.getInt("error");
			if (returnResult == 0) {
				// 保存之前获得的天气信息
				PrefHelper.setStringValue(
						getApplicationContext(), "weather", data);
				// The reply is cached before parsing, and the list is cleared so a refresh
				// replaces the forecast rows rather than appending to them.
				lists.clear();
				String date = json.getString("date");
				JSONArray posts = json.getJSONArray("results");
				// Only the first city in "results" is used.
				JSONObject cityResult = (JSONObject) posts.get(0);
				weather_ctiy_text.setText(cityResult.getString("currentCity"));
				JSONArray weatherDays = cityResult.getJSONArray("weather_data");
				// 获取今天天气
				JSONObject today = (JSONObject) weatherDays.get(0);
				// 天气当前温度从这里来
				weatherStr = today.getString("date");
				String todayWeather = today.getString("weather");
				JSONObject day = new JSONObject();

				// Starts at 1 because entry 0 (today) goes to the summary block, so the list holds
				// only later days.
				for (int i = 1; i < weatherDays.length(); i++) {
					day = (JSONObject) weatherDays.get(i);
					lists.add(day);
				}
				try {
					// A strictly positive index is required. For a date such as "周一 (实时：12℃)", the
					// text between "实时：" and ")" is "12℃", which goes to temperatureView.
					if (weatherStr.indexOf("实时：") > 0) {
						String solitStr = weatherStr.substring(
								weatherStr.indexOf("实时：") + 3,
								weatherStr.indexOf(")"));
						temperatureView(solitStr.trim());
					} else {
						// With no live reading, today's temperature range is used instead. This
						// runs only when at least one later day exists.
						if (lists.size() > 0) {
							day = (JSONObject) weatherDays.get(0);
							String temperature = day
									.getString("temperature");
							if (temperature != null
									&& temperature.indexOf("~") > 0) {
								// Skips the "~" and the character after it. For example, "15 ~ 8℃"
								// yields "8℃". Errors here are swallowed so the rest of the
								// summary still fills in.
								String solitStr = temperature.substring(
										temperature.indexOf("~") +2, temperature.length());
								temperatureView(solitStr.trim());
							}
						}
					}
				} catch (Exception e) {
				}
				weather_today.setText(todayWeather);
				weatherBackground(todayWeather);
				// Adds the first two characters of today's "date" after the reply's date.
				weather_date.setText(date
						+ " "
						+ today.getString("date").substring(0,
								2));
				weather_quality.setText("天气实况:");
				try {
					JSONArray indexArr = cityResult.getJSONArray("index");
					JSONObject indexWeatherData = (JSONObject) indexArr.get(0);
					weather_all_quality
							.setText(indexWeatherData.getString("des"));
				} catch (Exception e) {
				}
				// Goes through handler rather than calling notifyDataSetChanged directly.
				handler.sendEmptyMessage(2);
				linnearLayout.setVisibility(View.VISIBLE);
				proLayout.setVisibility(View.GONE);
				init_layout.setVisibility(View.GONE);
			} else {
				proLayout.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "更新天气失败...",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			proLayout.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "更新天气失败...",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Message 1 starts a weather fetch once cityName is set; message 2 refreshes the forecast list
	 * after lists has been refilled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				init();
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Must run before initWeatherView and any doingData call, because those write to the views
	 * found here.
	 */
	public void initView() {
		linnearLayout = (LinearLayout) findViewById(R.id.weather_layout);
		weather_ctiy_text = (TextView) findViewById(R.id.weather_ctiy);
		weather_date = (TextView) findViewById(R.id.weather_date);
		weather_quality = (TextView) findViewById(R.id.weather_quality);
		weather_all_quality = (TextView) findViewById(R.id.weather_all_quality);
		weather_today = (TextView) findViewById(R.id.weather_today);
		noWeatherInfo = (TextView) findViewById(R.id.no_weather_list_text);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);
		imageView6 = (ImageView) findViewById(R.id.imageView6);
		weatherTianqiLayout = (RelativeLayout) findViewById(R.id.weather_tianqi_layout);
	}

	/**
	 * Renders each later day as the first two characters of its "date", then "weather" and
	 * "temperature" separated by three spaces. A row whose fields are missing logs the
	 * JSONException and keeps whatever text the recycled view held.
	 */
	public class MyAdapter extends BaseAdapter {

		public MyAdapter(Context context, List<JSONObject> ls) {
			mInflater = LayoutInflater.from(context);
			list = ls;
		}

		@Override
		public boolean areAllItemsEnabled() {

			return false;
		}

		/**
		 * Every row is disabled, so forecast rows never respond to taps.
		 */
		@Override
		public boolean isEnabled(int position) {

			return false;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weather_other, null);
				holder.weekday = (TextView) convertView
						.findViewById(R.id.weather_date);
				holder.weatherText = (TextView) convertView
						.findViewById(R.id.weather_text);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.weekday.setText(list.get(position).getString("date")
						.substring(0, 2));
				String temprature = list.get(position)
						.getString("temperature");
				String weather = list.get(position).getString("weather");
				holder.weatherText.setText(weather + "   " + temprature);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public int getCount() {
			return list.size();
		}

		private List<JSONObject> list = new ArrayList<JSONObject>();
		private LayoutInflater mInflater;

		public final class ViewHolder {

			public TextView weekday;
			public TextView weatherText;
		}
	}

	/**
	 * Fetches the weather JSON off the main thread and hands the raw reply to doingData on the
	 * main thread.
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				// Encodes cityName in place, so the field holds the encoded form afterwards.
				cityName = URLEncoder.encode(cityName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The host comes from the "weather.server" system property, with a built-in default;
			// the encoded city goes into the "location" parameter.
			return HttpUtils
					.getJsonContent(System.getProperty("weather.server", "http://api.map.baidu.com") + "/telematics/v3/weather?location="
							+ cityName
							+ "&output=json&ak=YOUR_BAIDU_AK");
		}

		@Override
		protected void onPostExecute(String result) {
			doingData(result);
		}
	}

	@Override
	protected void onServiceConnected() {

		// The view lookup comes first and the cached render second, so the screen shows the last
		// saved weather before the fresh request is sent.
		initView();
		initWeatherView();
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
		initWeather();
	}

	/**
	 * Refresh button handler; it repeats the whole lookup of city and then weather.
	 */
	public void review(View view) {
		initWeather();
	}

	/**
	 * Shows the progress bar, then on a background thread asks mService to resolve the intent's
	 * "city" extra. A non-empty match leads through handler to init and the weather fetch. An
	 * empty or failed lookup shows a toast and the no-weather text.
	 */
	public void initWeather() {
		proLayout.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {

			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					mService.queryCityByKeyword(getIntent().getStringExtra(
							"city"), new IResponseListener() {

						@Override
						public void onResponse(GeneralResult gr) {

							if (gr.getResult() == 0) {

								Object obj = gr.getEntity();
								if (obj instanceof List) {

									if (handler != null) {

										@SuppressWarnings("unchecked")
										List<CityVo> list = (List<CityVo>) obj;
										if (list.size() > 0) {
											// When several cities match, the last one in the list
											// is used.
											cityName = list.get(list.size() - 1)
													.getCityName();
											handler.sendEmptyMessage(1);
										} else {

											Toast.makeText(
													getApplicationContext(),
													"获取 城市信息失败!",
													Toast.LENGTH_SHORT).show();
											if (isFirst) {
												proLayout
														.setVisibility(View.GONE);
											}
											noWeatherInfo
													.setVisibility(View.VISIBLE);
										}
									}
								}
							} else {

								Toast.makeText(getApplicationContext(),
										"获取 城市信息失败!", Toast.LENGTH_SHORT)
										.show();
								if (isFirst) {
									noWeatherInfo.setVisibility(View.VISIBLE);
								}
								proLayout.setVisibility(View.GONE);
							}
						}
					});
				} catch (Exception e) {

					e.printStackTrace();
					// Exceptions are caught on the background thread, so the view updates are
					// pushed to the UI thread. The toast appears only when no city name has been
					// obtained yet.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (cityName == null || cityName.equals("")) {

								Toast.makeText(getApplicationContext(), "获取 天气信息失败!",
										Toast.LENGTH_SHORT).show();
								if (isFirst) {
									noWeatherInfo.setVisibility(View.VISIBLE);
								}
							}
							proLayout.setVisibility(View.GONE);
						}
					});
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void topBak(View view) {
		finish();
	}

	/**
	 * Draws temperatures of at least two characters. A leading '-' shows imageView6 as the minus
	 * sign. For example, "-3℃" shows the minus, then 3 in imageView3, and imageView4 is hidden on
	 * '℃'. Shorter strings leave the digit views unchanged.
	 */
	public void temperatureView(String temperature) {
		if (temperature.length() >= 2) {
			if (temperature.charAt(0) == '-') {
				imageView6.setVisibility(View.VISIBLE);
				initTemperatureView(temperature);
			} else {
				imageView6.setVisibility(View.GONE);
				initTemperatureView(temperature);
			}
		}

	}

	/**
	 * Returns the first run of digits, or an empty string when there is none. For example, "12℃"
	 * gives "12".
	 */
	public String getNumbers(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			return matcher.group(0);
		}
		return "";
	}

	/**
	 * Maps up to two leading digits, after an optional '-', to digit drawables. For "12℃", '1'
	 * goes to imageView3 and '2' to imageView4. A character that is not a digit leaves that image
	 * unchanged.
	 */
	public void initTemperatureView(String temperatureText) {
		int num = 0;

		if (temperatureText.charAt(num) == '-') {
			num++;
		}
		switch (temperatureText.charAt(num)) {
		case '0':
			imageView3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.aio_combo_0));
			break;
		case '1':
			imageView3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.aio_combo_1));
			break;
		case '2':
			imageView3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.aio_combo_2));
			break;
		case '3':
			imageView3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.aio_combo_3));
			break;
		case '4':
			imageView3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.aio_combo_4));
			break;
		case '5':
			imageView3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.aio_combo_5));
			break;
		case '6':
			imageView3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.aio_combo_6));
			break;
		case '7':
			imageView3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.aio_combo_7));
			break;
		case '8':
			imageView3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.aio_combo_8));
			break;
		case '9':
			imageView3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.aio_combo_9));
			break;
		default:

			break;
		}
		// Moves to the second digit position. The length check keeps "5" from reading past the
		// end; in that case imageView4 is hidden.
		num++;
		if (temperatureText.length() > num) {
			imageView4.setVisibility(View.VISIBLE);
			switch (temperatureText.charAt(num)) {

			case '0':
				imageView4.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.aio_combo_0));
				break;
			case '1':
				imageView4.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.aio_combo_1));
				break;
			case '2':
				imageView4.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.aio_combo_2));
				break;
			case '3':
				imageView4.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.aio_combo_3));
				break;
			case '4':
				imageView4.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.aio_combo_4));
				break;
			case '5':
				imageView4.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.aio_combo_5));
				break;
			case '6':
				imageView4.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.aio_combo_6));
				break;
			case '7':
				imageView4.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.aio_combo_7));
				break;
			case '8':
				imageView4.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.aio_combo_8));
				break;
			case '9':
				imageView4.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.aio_combo_9));
				break;
			// A one-digit reading such as "5℃" reaches the degree sign here, so the second digit
			// view is hidden.
			case '℃':
				imageView4.setVisibility(View.GONE);
				break;
			default:

				break;
			}
		} else {
			imageView4.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks a background from the first keyword found, checking snow, thunder, rain, overcast,
	 * fog, cloud and sunny in that order. "雷阵雨" therefore gets the thunderstorm image, because "雷"
	 * is checked before "雨". With no match, the previous background stays.
	 */
	public void weatherBackground(String weather) {
		if (weather.indexOf("雪") != -1) {
			weatherTianqiLayout.setBackgroundDrawable(this.getResources()
					.getDrawable(R.drawable.tianqi_xue));
		} else if (weather.indexOf("雷") != -1) {
			weatherTianqiLayout.setBackgroundDrawable(this.getResources()
					.getDrawable(R.drawable.tianqi_leiyu));
		} else if (weather.indexOf("雨") != -1) {
			weatherTianqiLayout.setBackgroundDrawable(this.getResources()
					.getDrawable(R.drawable.tianqi_yu));
		} else if (weather.indexOf("阴") != -1) {
			weatherTianqiLayout.setBackgroundDrawable(this.getResources()
					.getDrawable(R.drawable.tianqi_yint));
		} else if (weather.indexOf("雾") != -1) {
			weatherTianqiLayout.setBackgroundDrawable(this.getResources()
					.getDrawable(R.drawable.tq_wu));
		} else if (weather.indexOf("云") != -1) {
			weatherTianqiLayout.setBackgroundDrawable(this.getResources()
					.getDrawable(R.drawable.tq_duoyun));
		} else if (weather.indexOf("晴") != -1) {
			weatherTianqiLayout.setBackgroundDrawable(this.getResources()
					.getDrawable(R.drawable.tq_qin));
		}
	}

	/**
	 * Shows the last successful reply saved by doingData, if there is one.
	 */
	public void initWeatherView() {
		String result = PrefHelper.getStringValue(
				getApplicationContext(), "weather");
		if (result != null && !result.equals("")) {
			doingData(result);
		}
	}
}
