/*
 * Backs a list of UrlConfig entries, showing each as a row with a flag image and two text fields.
 * getView reuses convertView when one is given. It looks up the entry's flag bitmap through
 * CountryRepository, using the getFaqUrl value as the key, and fills the texts from
 * getLocalizedUrl and getTermsUrl. The list is kept by reference exactly as passed to the
 * constructor.
 */
package com.ralletec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.config.UrlConfig;
import com.ralletec.utils.CountryRepository;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;
    private ArrayList<UrlConfig> countries;

    public CountryAdapter(ArrayList<UrlConfig> countries, Context context) {
        this.countries = countries;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, and getItem then returns null instead of throwing.
        return this.countries != null ? this.countries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.countries != null ? this.countries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.layout_country,
            null);
        }
        ImageView imgFlag = (ImageView) convertView.findViewById(R.id.county_imgFlag);
        TextView countryName = (TextView) convertView
        .findViewById(R.id.county_txtCountryName);
        TextView countryCode = (TextView) convertView
        .findViewById(R.id.county_txtCountryCode);

        // This dereferences countries without a check, which relies on getCount having reported
        // rows, and that only happens when the list is non-null.
        UrlConfig country = this.countries.get(position);

        String flagKey = country.getFaqUrl();
        // Storing the key as the ImageView tag records which entry the reused view was last bound
        // to.
        imgFlag.setTag(flagKey);
        Bitmap flag = CountryRepository.loadFlag(flagKey);

        // With a null bitmap, the layout's placeholder is set so a reused row does not show the
        // earlier row's flag.
        if (flag != null) {
            imgFlag.setImageBitmap(flag);
            imgFlag.setVisibility(ImageView.VISIBLE);
        } else {
            imgFlag.setImageResource(R.drawable.img_placeholder);
        }
        countryName.setText(country.getLocalizedUrl());
        countryCode.setText(country.getTermsUrl());

        return convertView;
    }

}
