package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.ge.cafe.AppFlags;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.commissioning.adapters.WifiNetworkAdapter;
import com.ge.cafe.commissioning.hood.CommissioningActivity;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.https.HttpsAsyncSocket;
import com.ge.commonframework.https.HttpsListener;
import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmlParsers.NetworkListXmlParserHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class CommissioningStepHomeNetworkList extends Activity {
    public Handler handler = null;
    private ActivityDialog waitingDialog;
    private ArrayList<WifiNetworkInfo> networks = new ArrayList<>();
    private WifiNetworkAdapter networkAdapter;
    @BindView(R.id.commissioning_text_title)
    TextView titleTextView;
    @BindView(R.id.commissioning_question)
    TextView questionTextView;
    @BindView(R.id.commissioning_list)
    ListView homeNetListView;


    private String selectedSsid = "";
    private String selectedSecurityType = "";

    @OnTouch(R.id.commissioning_list)
    boolean handleListViewTouchEvent(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        v.onTouchEvent(event);
        return true;
    }

    @OnClick(R.id.commissioning_button_refresh)
    void updateNetworkList() {
        NetworkListTask task = new NetworkListTask();
        task.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_home_network_list);
        ButterKnife.bind(this);

        ActivityHelper.applyForwardTransition(this);
        applianceType = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());

        switch (applianceType) {
            case FridgeLCD:
            case OvenLCD:
            case Hood:
                titleTextView.setText(R.string.commissioningE3of3_Title);
                break;
            case FridgeConnectPlus:
            case Dishwasher:
            case Knob:
            case Touch:
            case Range:
                titleTextView.setText(R.string.commissioning5of5_Title);
                break;
            default:
                break;
        }

        if(AppFlags.isReady) {
            AppFlags.isReady = false;
        }

        String question = getResources().getString(R.string.commissioning5of5_Questions);
        SpannableString questionSpan = new SpannableString(question);

        Drawable ad = getResources().getDrawable(R.drawable.img_commissioningimages_help48);
        ad.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));

        // the '@' in the text is replaced by a clickable help icon
        int pos = question.indexOf('@');
        questionSpan.setSpan(new ImageSpan(ad, ImageSpan.ALIGN_BASELINE), pos, pos + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        questionSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LinkifyDialog dialog = new LinkifyDialog(CommissioningStepHomeNetworkList.this,
                    R.string.popup_HomeNetwork, R.string.popup_HomeNetwork_contents, R.string.popup_button_OK, null);
                dialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, pos, pos+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        questionTextView.setText(questionSpan);
        questionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        homeNetListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Intent intent = getIntent();
        ArrayList<WifiNetworkInfo> networks = (ArrayList<WifiNetworkInfo>) intent.getSerializableExtra("homeNetworks");
        this.networks.clear();
        this.networks.addAll(networks);
        this.networks.add(new WifiNetworkInfo(getString(R.string.add_network_other), ""));
        this.networkAdapter = new WifiNetworkAdapter(this, this.networks);

        homeNetListView.setAdapter(this.networkAdapter);
        homeNetListView.setOnItemClickListener(new NetworkItemClickListener());
    }

    // removes characters that are not allowed in XML 1.0
    private String sanitizeXml(String in) {
        Pattern XML_10_PATTERN = Pattern.compile("[^"
                + "\u0009\r\n" + "\u0020-\uD7FF" + "\uE000-\uFFFD"
                + "\uD800\uDC00-\uDBFF\uDFFF" + "]+");
        Matcher m = XML_10_PATTERN.matcher(in);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            out.append(m.replaceAll(""));
            return out.toString();
        }
        return  in;
    }

    private ActivityDialog createWaitingDialog() {
        switch (applianceType) {
            case FridgeConnectPlus:
                waitingDialog = new ActivityDialog(this, getString(R.string.popup_please_wait),
                        getString(R.string.popup_waiting_content_communicate_with_connect_plus));
                break;
            case FridgeLCD:
                waitingDialog = new ActivityDialog(this, getString(R.string.popup_please_wait),
                        getString(R.string.popup_waiting_content_communicate_with_appliance));
                break;
            case OvenLCD:
            case Hood:
            case Dishwasher:
            case Knob:
            case Touch:
            case Range:
            case Microwave:
            case CookTop:
                waitingDialog = new ActivityDialog(this, getString(R.string.popup_please_wait),
                        getString(R.string.popup_waiting_content_communicate_with_your_appliance));
                break;
            default:
                break;
        }

        return waitingDialog;
    }

    private ArrayList<WifiNetworkInfo> parseNetworkList(String in) {
        ArrayList<WifiNetworkInfo> networkInfoList = new ArrayList<>();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            NetworkListXmlParserHandler handler = new NetworkListXmlParserHandler();

            saxParser.parse(new InputSource(new StringReader(in)), handler);
            List<WifiNetworkInfo> netList = handler.getResult();

            networkInfoList.addAll(netList);
        } catch(Exception ex) {
            // an unparsable list yields no networks
        }

        return networkInfoList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.applyBackwardTransition(this);
    }

    public void showNetworkList(ArrayList<WifiNetworkInfo> networkInfoList) {
        if(waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }

        this.networks.clear();
        this.networks.addAll(networkInfoList);
        this.networks.add(new WifiNetworkInfo(getString(R.string.add_network_other), ""));
        this.networkAdapter.updateData(this, this.networks);

        networkListReceived = true;
        if (!paused) {
            networkAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        paused = false;

        if(networkListReceived && waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            networkListReceived = false;
        }

        networkAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1018) {
            if (resultCode == 24) {
                this.setResult(resultCode);
                finish();
                return;
            }
        } else if(requestCode == 1024) {
            if (resultCode == Activity.RESULT_OK) {
                String password = data.getStringExtra("password");
                connectToNetwork(selectedSsid, selectedSecurityType, password);
                return;
            }
        } else if(requestCode == 1302) {
            if(resultCode == Activity.RESULT_OK) {
                selectedSsid = data.getStringExtra("ssid");
                selectedSecurityType = data.getStringExtra("securityType");
                String password = data.getStringExtra("password");
                connectToNetwork(selectedSsid, selectedSecurityType, password);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void connectToNetwork(String ssid, String securityType, String password) {
        if (null == password) {
            password = "";
        }
        Intent intent = new Intent(this, CommissioningConnectingActivity.class);
        intent.putExtra("ssid", ssid);
        intent.putExtra("securityType", securityType);
        intent.putExtra("routerPassword", password);

        if (applianceType == ApplianceType.Hood) {
            startActivityForResult(intent, 1018);
        } else if (applianceType == ApplianceType.OvenLCD) {
            startActivityForResult(intent, 1018);
        } else if(CommissioningActivity.connectPlus) {
            startActivityForResult(intent, 1018);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void showErrorScreen() {
        Intent intent = new Intent(CommissioningStepHomeNetworkList.this, CommissioningStep4of5ErrorActivity.class);
        if (applianceType == ApplianceType.Hood) {
            startActivityForResult(intent, 1018);
        } else if (applianceType == ApplianceType.OvenLCD) {
            startActivityForResult(intent, 1018);
        }else {
            startActivity(intent);
        }
    }

    private void openPasswordScreen() {
        Intent intent = new Intent(CommissioningStepHomeNetworkList.this, CommissioningStepHomeNetworkPassword.class);
        intent.putExtra("ssid", selectedSsid);
        intent.putExtra("securityType", selectedSecurityType);
        startActivityForResult(intent, 1024);
    }

    private class NetworkListTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            networks.clear();
            networkAdapter.notifyDataSetChanged();

            networkListReceived = false;
            HttpsAsyncSocket.getInstance().addListener(networkListListener);
            if(waitingDialog == null) {
                waitingDialog = createWaitingDialog();
            }
            if(!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            boolean requestSent = false;

            int retriesCount = 0;
            String acmPwd = DataManager.LoadDataFromLocal(getApplicationContext(), "ACMPWD");
            while (!requestSent && retriesCount < 3) {
                try {
                    requestSent = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET",
                            "networks", acmPwd, "");
                    if (!requestSent) {
                        retriesCount++;
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    retriesCount++;
                    // the loop tries again
                }
            }

            return requestSent;
        }

        @Override
        protected void onPostExecute(Boolean v) {
            if(!v) {
                waitingDialog.dismiss();
                showErrorScreen();
            }
        }
    }

    private HttpsListener networkListListener = new HttpsListener() {
        @Override
        public void onReceivedNetworkList(HttpsResponse res) {
            if(res.getStatusCode().equals("200")) {
                String xml = res.getData();

                xml = sanitizeXml(xml);
                final ArrayList<WifiNetworkInfo> parsedNetworks = parseNetworkList(xml);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkList(parsedNetworks);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitingDialog.dismiss();
                        showErrorScreen();
                    }
                });
            }
        }
    };

    private class NetworkItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            for (int i=0; i<networkAdapter.getCount(); ++i) {
                if(i == position) {
                    networkAdapter.getItem(i).setSelected(true);
                } else {
                    networkAdapter.getItem(i).setSelected(false);
                }
            }

            networkAdapter.notifyDataSetChanged();

            selectedSsid = networkAdapter.getItem(position).getSsid();

            selectedSecurityType = networkAdapter.getItem(position).getSecurityMode();

            if(selectedSsid.equals(getString(R.string.add_network_other))) {//Other
                Intent intent = new Intent(CommissioningStepHomeNetworkList.this,
                        CommissioningStepOtherNetwork.class);
                startActivityForResult(intent, 1302);
            } else if (selectedSecurityType.equals("WEP")) {
                LinkifyDialog dialog = new LinkifyDialog(CommissioningStepHomeNetworkList.this,
                        R.string.popup_OpenNetwork,
                        R.string.popup_WEPNetwork_contents,
                        R.string.popup_button_OK,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                openPasswordScreen();
                            }
                        });
                dialog.show();
            } else if (selectedSecurityType.equals("Disabled")) {
                ButtonDialog dialog = new ButtonDialog(CommissioningStepHomeNetworkList.this,
                        R.string.popup_OpenNetwork,
                        R.string.popup_NonSecureNetwork_contents,
                        R.string.popup_button_OK,
                        R.string.Cancel,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                connectToNetwork(selectedSsid, selectedSecurityType, "");
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                            }
                        });
                dialog.show();
            } else {
                openPasswordScreen();
            }
        }
    }

    private boolean paused = true;
    private boolean networkListReceived = false;


    private ApplianceType applianceType;
}
