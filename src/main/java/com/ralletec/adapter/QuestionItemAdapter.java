/*
 * Turns a list of EventItem messages into chat-style rows, choosing a right-aligned or
 * left-aligned layout for each message and filling its time and content. Every getView call
 * inflates a new view, because the layout depends on the message type and convertView is not
 * reused. The holder stored as the view's tag is never read back in this adapter.
 */
package com.ralletec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralletec.event.EventItem;
import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

import java.util.List;

/**
 * Shows a question's message thread. Each message is placed on the left or right by its
 * getType() value.
 */
public class QuestionItemAdapter extends BaseAdapter {

    private List<EventItem> messages;
    private Context context;
    private LayoutInflater inflater;
    private int itemType;

    public QuestionItemAdapter(List<EventItem> messages,
    Context context, int itemType) {
        this.messages = messages;
        this.context = context;
        this.itemType = itemType;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Requires a non-null message list, because there is no null check here.
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class QuestionItemViewHolder {

        private TextView timeView;
        private TextView contentView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventItem message = this.messages.get(position);
        View view;
        // "2" puts the message on the right side
        if (message.getType().equals("2")) {
            view = this.inflater.inflate(
            R.layout.list_item_my_question_listview_item_right, null);
        } else {
            view = this.inflater.inflate(
            R.layout.list_item_my_question_listview_item_left, null);
        }
        QuestionItemViewHolder holder = new QuestionItemViewHolder();
        holder.timeView = (TextView) view.findViewById(R.id.myQItem_reqTime);
        holder.contentView = (TextView) view.findViewById(R.id.myQItem_reqContent);
        view.setTag(holder);
        // getTime must be a decimal string of a long. It is parsed and passed to AppManager's
        // formatter as a month-day label, and a non-numeric value throws NumberFormatException.
        holder.timeView.setText(AppManager.getTimeFormatter().formatMonthDay(
        Long.valueOf(message.getTime())));
        holder.contentView.setText(message.getContent());
        return view;
    }
}
