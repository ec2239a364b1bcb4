/*
 * Presents a list of countries for picking a dialing code and returns the choice to the caller
 * through the activity result. Countries are loaded once from CountryRepository in onCreate,
 * before setupViews builds the adapter from them, so that order must hold. A tap reads the flag
 * tag, name and code from the tapped row's views and sends them back as extras on the launching
 * intent. A text watcher can rebuild the list from a substring filter, though the search box is
 * hidden at setup.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.adapter.CountryAdapter;
import com.ralletec.config.UrlConfig;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CountryRepository;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;

public class CCodeActivity extends Activity implements TextWatcher, View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private EditText searchInput;
	private ArrayList<UrlConfig> countries;
	private ListView listView;
	private CountryAdapter adapter;
	public String[] countryCodes = { "riben", "zhongguo", "hanguo" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccode);
		// Must run before setupViews, which passes countries to the CountryAdapter.
		loadCountries();
		setupViews();
	}

	private void loadCountries() {
		CountryRepository repository = new CountryRepository(this);
		countries = repository.getCountries();
	}

	private void setupViews() {
		backButton = (ImageView) findViewById(R.id.title_imgBack);
		titleView = (TextView) findViewById(R.id.title_txtTitle);
		titleView.setText(R.string.select_county_code);
		titleView.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchInput = (EditText) findViewById(R.id.editorTxt_Search);
		searchInput.setVisibility(View.GONE);
		searchInput.addTextChangedListener(this);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new CountryAdapter(countries, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageView imageView = (ImageView) view.findViewById(R.id.county_imgFlag);
				TextView countryNameTxt = (TextView) view.findViewById(R.id.county_txtCountryName);
				TextView countryCodeTxt = (TextView) view.findViewById(R.id.county_txtCountryCode);
				// The result is read from the row's views rather than from the data list, so it
				// relies on the item layout setting the flag tag and both texts.
				String flagTag = (String) imageView.getTag();
				String countryCode = countryCodeTxt.getText().toString();
				String countryName = countryNameTxt.getText().toString();
				// Reuses the launching intent to carry the result; callers read the "flag",
				// "countrycode" and "countryname" extras in onActivityResult.
				Intent intent = getIntent();
				intent.putExtra("flag", flagTag);
				intent.putExtra("countrycode", countryCode);
				intent.putExtra("countryname", countryName);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Matching is a case-sensitive substring test on getLocalizedUrl. An empty or all-space
		// filter trims to "", which every string contains, so the full list comes back. A new
		// adapter is set on each change instead of updating the current one.
		String filter = s.toString().trim();
		ArrayList<UrlConfig> newCountries = new ArrayList<UrlConfig>();
		for (UrlConfig country : countries) {
			String countryName = country.getLocalizedUrl();
			if (countryName.contains(filter)) {
				newCountries.add(country);
			}
		}
		CountryAdapter filteredAdapter = new CountryAdapter(newCountries, this);
		listView.setAdapter(filteredAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getNavigator().setCurrentActivity(this);
	}

	@Override
	public void onClick(View v) {
	}

}
