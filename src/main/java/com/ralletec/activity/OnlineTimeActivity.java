/*
 * Shows the user's online-time balance and a list of online-time records, paging the list through
 * a "more" button. Server replies arrive as JSON strings through handler: message 48 carries
 * records, which showRecords parses into PointRecord objects, and message 208 carries the balance,
 * handled by updateBalance. The record list sits inside a ScrollView, so after each reply
 * adjustListHeight sizes the ListView to the full height of its rows. pageSize is shared state:
 * the button grows it and sends a new request, and showRecords reads it to decide whether to show
 * the button, to scroll to the top, and whether the rows have run out.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineTimeActivity extends Activity implements OnClickListener {

    public static final int dividerColor =  Color.parseColor("#ffd1d1d4");
    /**
     * Fields are kept as the raw strings from the reply and are only converted when a row is
     * drawn.
     */
    public class PointRecord {
        String times;
        String action;
        String logTime;
        String remark;
    }
    private ImageView backImage;

    private TextView midTitleView;
    private TextView pointsText;

    private TextView settingText;
    private Button morePointsButton ;
    private ScrollView listScrollView ;
    ListView recordList;
    RecordAdapter recordAdapter;
    List<PointRecord> records = new ArrayList<PointRecord>();
    /**
     * Requested row count: it starts at 10 and grows by 20 on each "more" tap, so it runs 10, 30,
     * 50, and 50 is where the button stops being offered.
     */
    int  pageSize = 10;
    /**
     * The what codes must match those passed to getGolds and getOnlineTime; other codes are
     * ignored.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Logger.log("handlemessage " + msg.what);

            switch (msg.what) {
            case 48: // online time records
                showRecords(msg.obj);
                break;
            case 208: // balance
                updateBalance(msg.obj);
                break ;


            }
        }
    };


    private void initViews () {

        backImage = (ImageView)findViewById(R.id.title_imgBack);
        midTitleView = (TextView) findViewById(R.id.title_txtMidTitle);
        midTitleView.setText( R.string.mine_surf_time );
        backImage.setOnClickListener(this);
        pointsText = (TextView) findViewById(R.id.myPoints_txtPoint);
        settingText = (TextView)findViewById(R.id.title_txtSetting);
        settingText.setVisibility(View.VISIBLE);
        settingText.setBackgroundResource(R.drawable.selector_bg_online_time_instruction_settings);
        settingText.setOnClickListener(this);
        morePointsButton = (Button)findViewById(R.id.morepoint);
        morePointsButton.setOnClickListener(this);
        listScrollView = (ScrollView)findViewById(R.id.scrollViewlist);
        String onLineTime = AppManager.getUserInfo().getVolumeDisplay();
        // The cached balance is shown at once, and the getGolds reply later replaces it through
        // updateBalance.
        pointsText.setText(onLineTime);
        AppManager.getRequestManager().getGolds(handler, 208);
    }

    public void  adjustListHeight () {
        if (recordAdapter == null || recordList == null)
            return ;

        int totalHeight = 0  ;

        // Each row is built and measured with unspecified size specs (0, 0), so it reports its
        // natural height. Summing these lets the ListView, nested in the ScrollView, lay out every
        // row while the ScrollView does the scrolling.
        for (int i = 0 ; i < recordAdapter.getCount(); i++) {
            View view = recordAdapter.getView(i, null, recordList );
            view.measure(0,0);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = recordList.getLayoutParams();

        // Dividers sit only between rows. For example, 3 rows of 60px with a 1px divider give 180
        // + 1 × 2 = 182; an empty list gives 0 and no negative divider count.
        params.height = totalHeight + (recordList.getDividerHeight())*Math.max(0, recordAdapter.getCount() -1) ;

        recordList.setLayoutParams(params);
    }


    public void  updateBalance (Object res) {
        try {
            // A reply that is not a String, is bad JSON or lacks a field throws, and the empty
            // catch leaves the shown balance unchanged.
            JSONObject jobj = new JSONObject((String)res);
            String result = jobj.getString(CommitMessage.M_SUCCESS);
            if (result.equals(CommitMessage.M_SUCCESSCODE)) {
                jobj = new JSONObject(jobj.getString(CommitMessage.M_RETOBJ));
                String volumeBalance = jobj.getString(CommitMessage.M_VOLUMEBALANCE);
                AppManager.getPreferences().putString(CommitMessage.M_VOLUMEBALANCE, volumeBalance);
                // The balance is stored in preferences first, then shown through getVolumeDisplay,
                // the same source initViews uses, rather than as the raw string.
                volumeBalance = AppManager.getUserInfo().getVolumeDisplay();
                pointsText.setText(volumeBalance);
            }
        } catch (Exception e) {

        }

    }

    public void showRecords (Object res)  {

        try {

            // This re-enables the button that the "more" click disabled; it is shown again only
            // while pageSize is below 50.
            if (morePointsButton != null) {
                if (pageSize < 50)
                    morePointsButton.setVisibility(View.VISIBLE);
                morePointsButton.setClickable(true);
            }
            JSONObject jobj = new JSONObject((String)res);
            String result = jobj.getString(CommitMessage.M_SUCCESS);
            if (result.equals(CommitMessage.M_SUCCESSCODE)) {
                JSONArray jarr = jobj.getJSONArray(CommitMessage.M_RETOBJ);

                for(int i = 0; i < jarr.length(); ++i) {
                PointRecord item  = new PointRecord() ;
                jobj = jarr.getJSONObject(i) ;
                item.times= jobj.getString(CommitMessage.M_TIMES);
                item.remark = jobj.getString(CommitMessage.M_REMARK);
                item.logTime = jobj.getString(CommitMessage.M_LOGTIME);
                item.action= jobj.getString(CommitMessage.M_ACTION);
                // Replies are appended, which is why the "more" handler starts a new list before
                // asking again.
                records.add(item);

                }
                // A new adapter over the whole records list is set on each reply, and the height
                // is then recomputed for the new row count.
                recordAdapter = new RecordAdapter(records,this);
                recordList.setAdapter(recordAdapter);

                adjustListHeight();

                // Only the first page scrolls back to the top; after a "more" request the scroll
                // position is kept.
                if (pageSize <= 10) {
                    listScrollView.scrollTo(0, 0);
                    listScrollView.smoothScrollTo(0, 0);
                }

            }

            // Fewer rows than requested means there are no more. For example, asking for 30 and
            // getting 22 hides the button. This runs even when the reply reports failure, since
            // records may then still be empty.
            if (records != null && pageSize > records.size()) {
                if (morePointsButton != null)
                    morePointsButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_imgBack :
            finish();
            break;
        case R.id.title_txtSetting : {
            Intent intent = new Intent(this, TaskGuidePagerActivity.class);
            intent.putExtra("task_tag_page","time_instruction");
            startActivity(intent);
            break;
        }
        case R.id.morepoint : {
            // Going from 30 to 50 also hides the button right away. showRecords will not show it
            // again, because its pageSize < 50 test then fails.
            records = new ArrayList<PointRecord>();
                                pageSize += 20;

                                AppManager.getRequestManager().getOnlineTime(handler,pageSize, 48);

                                if (pageSize >= 50)    {
                                    if (morePointsButton != null)
                                    morePointsButton.setVisibility(View.GONE);
                                }

            // The button stays unclickable until showRecords handles the reply; if parsing throws
            // before that point, it is not re-enabled.
            morePointsButton.setClickable(false);
            break;
        }

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_time);
        AppManager.addActivity(this);
        initViews();
        // The first request goes out before recordList is looked up, so showRecords relies on the
        // reply being handled after onCreate has finished.
        AppManager.getRequestManager().getOnlineTime(handler,pageSize, 48);
        recordList = (ListView) findViewById(R.id.pointlist);
        recordList.setDivider(new ColorDrawable(dividerColor));
        recordList.setDividerHeight(1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getCommonUtils().setCurrentActivity(this);
    }

    /**
     * The adapter reads straight from the list it was given; getItem and getItemId return
     * placeholders, so nothing here may depend on them.
     */
    public class RecordAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<PointRecord> records;

        public RecordAdapter(List<PointRecord> records,Context context){
           this.records = records;
           inflater = LayoutInflater.from(context);
       }

        public int getCount() {
            return records.size() == 0 ? 0 : records.size();
        }

        public Object getItem(int item) {
            return null;
        }

        public long getItemId(int id) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row view is reused as is and all its fields are overwritten below, so
                // no value from an earlier row remains.
                convertView = inflater.inflate(
                        R.layout.list_item_record_of_points, null);
            }

            ImageView imgFront = (ImageView)convertView.findViewById(
                    R.id.recordOfPoints_listItem_imgFront);
            TextView point_time = (TextView)convertView.findViewById(
                    R.id.point_time);
            TextView remark = (TextView)convertView.findViewById(
                    R.id.remark);
            TextView txtPoint = (TextView)convertView.findViewById(
                    R.id.recordOfPoints_listItem_txtPoint);
            String logTime =   records.get(position).logTime ;

            // logTime must be a decimal string that fits in a long; otherwise Long.valueOf throws
            // while this row is being drawn.
            point_time.setText(AppManager.getCommonUtils().formatDateTimeShort(Long.valueOf(logTime)));
            remark.setText(records.get(position).remark+"");
            String res = records.get(position).action;

            String times = AppManager.getCommonUtils().formatDuration(records.get(position).times, true);
            // An empty or null formatted duration is shown as "0", so the row reads "+0" or "-0"
            // rather than a bare sign.
            if (times == null || times.equals(""))  {
                times = "0" ;
            }
            // Only the action "1" counts as a gain with the add icon; every other value, including
            // an empty one, is shown as a deduction.
            if (res.equals("1")) {
                txtPoint.setText("+" + times);
                imgFront.setImageResource(R.drawable.ic_points_add);
            } else {
                txtPoint.setText("-" + times);
                imgFront.setImageResource(R.drawable.ic_points_less);
            }

            return convertView;
        }

    }

}
