/*
 * Lets the user pick one device account from a list and confirm it in a second dialog. Tapping a
 * row sets checked on that entry only and refreshes the adapter, which shares the caller's list.
 * Save looks for a checked entry: if there is none, it posts a prompt to the main handler;
 * otherwise it closes this dialog and opens DeviceWarnDialog with the choice. Confirming that
 * warning sends the chosen device's ids and the advertising id through the handler given to the
 * outer dialog.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.model.DeviceAccount;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.MessageSender;
import com.ralletec.wifishareV2.R;

import java.util.List;

/**
 * The dialog keeps and mutates the caller's list directly: the checked flags set here stay on
 * those DeviceAccount objects.
 */
public class DeviceChoiceDialog extends Dialog {
    Button saveButton;
    ListView deviceList;
    DeviceAdapter adapter;
    Handler handler;
    List<DeviceAccount> devices;
    LayoutInflater inflater;

    public DeviceChoiceDialog(Context context, List<DeviceAccount> devices, Handler handler, int style) {
        super(context, style);
        setContentView(R.layout.choice_device_id);
        inflater = LayoutInflater.from(context);
        this.devices = devices;
        this.handler = handler;
        setupViews(context);
    }

    public void setupViews(final Context context) {
        saveButton = (Button) findViewById(R.id.choice_id_save);
        deviceList = (ListView) findViewById(R.id.choiceListView);
        adapter = new DeviceAdapter(devices);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new DeviceItemClickListener());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ternary keeps the previous pick unless the current entry is checked, so the
                // last checked entry wins. Row taps leave at most one checked, but flags already
                // set in the incoming list can leave several.
                DeviceAccount choiceDevice = null;
                for (int i = 0; i < devices.size(); i++) {
                    choiceDevice = devices.get(i).checked ? devices.get(i) : choiceDevice;
                }
                if (choiceDevice == null) {
                    String desc = context.getResources().getString(R.string.please_choice_id);
                    // With no selection the dialog stays open, and the prompt text goes to the
                    // main handler under code 9999.
                    MessageSender.send(AppManager.getMainHandler(), 9999, desc);
                } else {
                    dismiss();
                    // The warning dialog receives the same handler and context, and uses the same
                    // style as the rating dialogs.
                    new DeviceWarnDialog(context, handler, choiceDevice, R.style.ActionSheetDialogStyle).show();
                }
            }
        });
    }


    /**
     * Second step: shows the chosen device's phone model and gold value and asks the user to
     * confirm. Both buttons close it.
     */
    public class DeviceWarnDialog extends Dialog implements View.OnClickListener {
        Context context;
        Handler handler;
        TextView infoText;
        DeviceAccount device;
        Button saveButton;
        Button cancelButton;

        public DeviceWarnDialog(Context context, Handler handler, DeviceAccount device, int style) {
            super(context, style);
            setContentView(R.layout.choice_device_warn);
            this.context = context;
            this.handler = handler;
            this.device = device;
            setupViews();

        }

        public void setupViews() {
            infoText = (TextView) findViewById(R.id.userinfo);
            // The two lines are built from resource labels plus the device fields, separated by a
            // newline.
            String phoneMessage = context.getResources().getString(R.string.phonemodle) + ":"
                    + device.phoneModel + "\n";
            String deviceFee = context.getResources().getString(R.string.mine_Gold) + ":"
                    + device.golds;
            infoText.setText(phoneMessage + deviceFee);
            saveButton = (Button) findViewById(R.id.choice_save);
            cancelButton = (Button) findViewById(R.id.choice_cancel);
            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.choice_save:
                    // The dialog is dismissed before the advertising id is read and the request is
                    // sent. The reply goes to the outer dialog's handler, which is the same
                    // handler passed in.
                    dismiss();
                    String protocol = AppManager.getProtocolHelper().getAdvertisingId(context);
                    AppManager.getHttpAccessor().choiceDeviceId(DeviceChoiceDialog.this.handler, device.deviceId, protocol, device.mid);
                    break;
                case R.id.choice_cancel:
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Implements single selection: the tapped position becomes checked and every other entry is
     * cleared. Then the list is redrawn.
     */
    public class DeviceItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < devices.size(); i++) {
                if (i == position) {
                    devices.get(i).checked = true;
                } else {
                    devices.get(i).checked = false;
                }
            }
            // setDevices passes the same list object back, so only notifyDataSetChanged actually
            // causes the rows to redraw.
            adapter.setDevices(devices);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Reads phone model and checked state straight from the shared list. getItem and getItemId
     * return fixed placeholders, so the click listener goes by position only.
     */
    public class DeviceAdapter extends BaseAdapter {
        List<DeviceAccount> devices;

        public DeviceAdapter(List<DeviceAccount> devices) {
            this.devices = devices;
        }

        public void setDevices(List<DeviceAccount> devices) {
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is ignored. Each row therefore
            // shows a fresh checkmark state without stale recycled views.
            convertView = inflater.inflate(R.layout.device_item, null);
            TextView deviceName = (TextView) convertView.findViewById(R.id.deviceid);
            deviceName.setText(devices.get(position).phoneModel);
            ImageView checkState = (ImageView) convertView.findViewById(R.id.ischeck);
            if (devices.get(position).checked)
                checkState.setVisibility(View.VISIBLE);
            else
                checkState.setVisibility(View.GONE);
            return convertView;
        }
    }
}
