/*
 * Shows the user's feedback questions as recycled rows, with a MyQuestionViewHolder kept in each
 * view's tag. The row matching selectedId gets a nested QuestionItemAdapter over the shared
 * answers list, sized by setListViewHeight so the whole thread fits inside the outer row. Tapping
 * a different row records it through MyQuestionActivity.setLogTarget, requests that question's
 * thread through AppManager's API with the handler, and shows the loading dialog. A long press
 * opens a DeleteFeedDialog for that question.
 */
package com.ralletec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.activity.MyQuestionActivity;
import com.ralletec.event.EventItem;
import com.ralletec.event.ShareItem;
import com.ralletec.listview.QuestionListView;
import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.DeleteFeedDialog;
import com.ralletec.wifishareV2.R;

import java.util.List;

/**
 * Rows of questions. Only the row whose logId equals selectedId is expanded to show the answer
 * list.
 */
public class MyQuestionAdapter extends BaseAdapter {

    private List<ShareItem> questions;
    private List<EventItem> answers;
    private Context context;
    private ListView listView;
    private LayoutInflater inflater;
    private String selectedId;
    private static final int selectedColor = Color.parseColor("#e6e9f2");
    private static final int whiteColor = Color.parseColor("#ffffff");
    private Handler handler;
    private String userToken;
    private QuestionItemAdapter itemAdapter;
    int position = 0;

    LoadingDialog progressDialog;

    public MyQuestionAdapter(List<ShareItem> questions,
    List<EventItem> answers, Context context, ListView listView,
    Handler handler, String userToken, String selectedId,
    LoadingDialog progressDialog) {
        this.questions = questions;
        this.answers = answers;
        this.context = context;
        this.listView = listView;
        this.handler = handler;
        this.userToken = userToken;
        this.selectedId = selectedId;
        this.progressDialog = progressDialog;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.questions.size();
    }

    @Override
    public Object getItem(int position) {
        return this.questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Measures every item the given adapter builds in unspecified mode, adds one divider between
     * each pair of items, and fixes the total as the list's height. For example, three 50 px items
     * with 2 px dividers give 150 + 2 * 2 = 154. Nothing changes if the list has no adapter yet,
     * so the adapter must be set first, as getView does. The list's layout params must be
     * MarginLayoutParams, or the cast throws.
     */
    public void setListViewHeight(ListView listview, Adapter adapter) {
        ListAdapter listAdapter = listview.getAdapter();
        if (listAdapter != null) {
            int h = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, listview);
                item.measure(0, 0);
                h += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            params.height = h + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) params;
            // Sets fixed 10-pixel margins on all four sides of the list.
            params2.setMargins(10, 10, 10, 10);
            listview.setLayoutParams(params);
        }
    }

    public void resetListView(ListView listview, Adapter adapter) {

    }

    static class MyQuestionViewHolder {

        private ImageView statusIcon;
        private TextView questionText;
        private QuestionListView answerList;
        private LinearLayout itemLayout;
        private LinearLayout questionLayout;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ShareItem question = this.questions.get(i);

        MyQuestionViewHolder holder = null;
        if (convertView == null) {
            holder = new MyQuestionViewHolder();
            convertView = this.inflater.inflate(R.layout.list_item_my_question,
            null);
            holder.questionText = (TextView) convertView.findViewById(R.id.myQuestion);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.myQuestion_status);
            holder.questionLayout = (LinearLayout) convertView.findViewById(R.id.myQuestion_linear);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.myQItem_linear);
            holder.answerList = (QuestionListView) convertView.findViewById(R.id.myQItem_listView);
            convertView.setTag(holder);
        } else {
            holder = (MyQuestionViewHolder) convertView.getTag();
        }

        // getLogId() is compared to selectedId and must be non-null. The selected row is tinted
        // and expanded, and its status icon is hidden.
        if (question.getLogId().equals(this.selectedId)) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.questionLayout.setBackgroundColor(selectedColor);
            holder.statusIcon.setVisibility(View.GONE);
        } else {
            holder.itemLayout.setVisibility(View.GONE);
            holder.questionLayout.setBackgroundResource(R.drawable.btn_linear_newbg);
            holder.statusIcon.setVisibility(View.VISIBLE);
        }

        // The answers list is the same for every row. A new QuestionItemAdapter is built and
        // measured on each getView call, including for collapsed rows, where it stays hidden
        // because itemLayout is GONE. The row position i is passed as the item adapter's itemType.
        if (this.answers != null && !this.answers.equals("null")) {
            if (this.answers.size() != 0) {
                this.itemAdapter = new QuestionItemAdapter(this.answers,
                this.context, i);
                holder.answerList.setAdapter(this.itemAdapter);
                setListViewHeight(holder.answerList, itemAdapter);
                holder.answerList.setSelection(130);
            }
        }
        holder.questionText.setText(question.getSuggestion());
        holder.questionLayout.setOnClickListener(
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads questions.get(i) at click time. Tapping the row that is already selected
                // only records the target, and no request or loading dialog follows.
                MyQuestionActivity.setLogTarget(questions.get(i).getLogId(),
                i);
                String questionId = questions.get(i).getLogId();
                if (!questionId.equals(selectedId)) {
                    AppManager.getApi().selectSingleFeedcall(handler,
                    userToken, questionId, 78);
                    progressDialog.show();
                }
            }
        });
        holder.questionLayout.setOnLongClickListener(
        new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The dialog receives the handler and token, so the deletion result is delivered
                // through the same handler as the thread requests.
                String questionId = questions.get(i).getLogId();

                DeleteFeedDialog deleteDialog = new DeleteFeedDialog(context,
                handler, userToken, questionId);
                deleteDialog.showDialog();
                // Returning true consumes the long press, so the click listener above does not
                // fire on release.
                return true;
            }
        });
        return convertView;
    }
}
