/*
 * Shows troubleshooting help for the fridge named by the activity's "SelectedJid" extra. Two
 * sections, LED flashing and LED off, start collapsed and toggle when their headers are tapped,
 * swapping the arrow icon. Reconnect and reinstall buttons restart commissioning in a fresh task.
 * The remove buttons open RemoveConnectPlus for this appliance. The remove-and-reinstall button
 * opens a dialog listing fridge types through FridgeAdapter. In that list, a row tap opens
 * FridgeDisconnectWifiModule for the chosen type and closes the dialog through dismissDialog. A
 * row's button instead shows a layout explaining that type.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.RemoveConnectPlus;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class FridgeTroubleshootingFragment extends ScreenTrackingFragment {

    public FridgeTroubleshootingFragment() {
    }

    private final static Class fragmentClass = FridgeTroubleshootingFragment.class;

    /**
     * Set in onCreateView and forwarded as "SelectedJid" to RemoveConnectPlus and
     * FridgeDisconnectWifiModule.
     */
    private String applianceJid = "";

    private View ledFlashingContent;
    private ImageView ledFlashingToggle;

    private View ledOffContent;
    private ImageView ledOffToggle;

    /**
     * Row position 0 is the LCD fridge in both showExplainDialog and the row click handler; any
     * other position is treated as cap touch.
     */
    private final int lcdTypeIndex = 0;
    private final int captouchTypeIndex = 1;

    /**
     * Kept so the adapter's row click can dismiss the type dialog; null until that dialog is first
     * opened.
     */
    private MaterialDialog dialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fridge_troubleshooting, container, false);
        applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");

        ledFlashingContent = view.findViewById(R.id.troubleshooting_led_flashing_content);
        ledOffContent = view.findViewById(R.id.troubleshooting_led_off_content);

        ledFlashingToggle = (ImageView) view.findViewById(R.id.image_led_flashing_toggle);
        ledOffToggle = (ImageView) view.findViewById(R.id.image_led_off_toggle);

        view.findViewById(R.id.header_led_flashing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is the only expanded state kept: the icon shows expand-more when
                // collapsed and expand-less when open.
                if (ledFlashingContent.getVisibility() == View.VISIBLE) {
                    ledFlashingContent.setVisibility(View.GONE);
                    ledFlashingToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
                } else {
                    ledFlashingContent.setVisibility(View.VISIBLE);
                    ledFlashingToggle.setImageResource(R.drawable.ic_expand_less_black_48dp);
                }
            }
        });

        view.findViewById(R.id.header_led_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ledOffContent.getVisibility() == View.VISIBLE) {
                    ledOffContent.setVisibility(View.GONE);
                    ledOffToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
                } else {
                    ledOffContent.setVisibility(View.VISIBLE);
                    ledOffToggle.setImageResource(R.drawable.ic_expand_less_black_48dp);
                }
            }
        });

        ((TextView) view.findViewById(R.id.textLinkPurchase)).setMovementMethod(LinkMovementMethod.getInstance());
        // Both sections start collapsed with the expand-more icon, which the header toggles rely
        // on to stay in step.
        ledOffContent.setVisibility(View.GONE);
        ledOffToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);
        ledFlashingContent.setVisibility(View.GONE);
        ledFlashingToggle.setImageResource(R.drawable.ic_expand_more_black_48dp);

        view.findViewById(R.id.button_remove_reinstall_connectplus1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter handles row and button taps itself, so the list callback is
                        // empty; the dialog is stored in the field so a row tap can close it.
                        dialog = new MaterialDialog.Builder(getActivity())
                                .title(R.string.fragment_fridge_troubleshooting_type)
                                .adapter(new FridgeAdapter(getActivity(),
                                        R.array.fridge_type_reconnect),
                                        new LinearLayoutManager(getActivity(),
                                                LinearLayoutManager.VERTICAL,
                                                false))
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog,
                                                            View itemView,
                                                            int which,
                                                            CharSequence text) {
                                        // Item clicks are handled by the adapter
                                    }
                                })
                                .show();
                    }
                });

        view.findViewById(R.id.button_reconnect_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CommissioningSelectApplianceActivity.class);
                // NEW_TASK with CLEAR_TASK finishes the activities of the current task, so
                // commissioning starts on an empty back stack and Back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.button_reinstall_connectplus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same restart as the reconnect button.
                Intent intent = new Intent(getActivity(), CommissioningSelectApplianceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.button_remove_reinstall_connectplus2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRemoveConnectPlus();
            }
        });

        view.findViewById(R.id.button_remove_connectplus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRemoveConnectPlus();
            }
        });

        return view;
    }

    private void openRemoveConnectPlus(){
        // Only the appliance id is passed; this activity starts on top of the current one, so Back
        // returns here.
        Intent intent = new Intent(getActivity(), RemoveConnectPlus.class);
        intent.putExtra("SelectedJid", applianceJid);
        startActivity(intent);
    }

    private void showExplainDialog(int fridgeType) {
        // Position 0 maps to the LCD explanation layout and every other position to cap touch, so
        // position 1 shows dialog_explain_fridge_captouch.
        int fridgeLayoutId = fridgeType == lcdTypeIndex ? R.layout.dialog_explain_fridge_lcd : R.layout.dialog_explain_fridge_captouch;
        // Not cancelable, so a back press or an outside tap does not close it; both button
        // callbacks do nothing extra.
        new MaterialDialog.Builder(getActivity())
                .customView(fridgeLayoutId, true)
                .positiveText(R.string.popup_button_OK)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .build()
                .show();
    }

    public void dismissDialog() {
        // Does nothing if the type dialog was never opened.
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Lists the entries of a string array as rows and acts as the shared click listener for every
     * row button, reading the row's position from the button tag.
     */
    class FridgeAdapter extends RecyclerView.Adapter<FridgeAdapter.FridgeViewHolder> implements View.OnClickListener {

        private final Context context;
        private final CharSequence[] items;

        /**
         * Creates an adapter listing the entries of a string array resource.
         *
         * @param context  The activity context.
         * @param arrayRes Items to display in the list.
         */
        public FridgeAdapter(Context context, int arrayRes) {
            // Loads the text entries of the array from resources; an empty array gives an empty
            // list.
            this(context, context.getResources().getTextArray(arrayRes));
        }

        private FridgeAdapter(Context context, CharSequence[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public FridgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View fridge_type = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_fridge_type, parent, false);
            return new FridgeViewHolder(fridge_type);
        }

        @Override
        public void onBindViewHolder(FridgeViewHolder holder, final int position) {
            holder.title.setText(items[position]);
            // A new listener for each bind captures this row's position, so recycled holders open
            // the right fridge type.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), FridgeDisconnectWifiModule.class);
                    intent.putExtra("SelectedJid", applianceJid);
                    // Position 0 sends "FridgeLCD" and any other position "FridgeCapTouch",
                    // matching lcdTypeIndex; the dialog is dismissed after the activity starts.
                    if (position == 0)
                        intent.putExtra("FridgeType", "FridgeLCD");
                    else
                        intent.putExtra("FridgeType", "FridgeCapTouch");
                    startActivity(intent);
                    dismissDialog();

                }
            });
            // The tag is reset on every bind because holders are reused; onClick reads it back to
            // know which row's button was tapped.
            holder.button.setTag(position);
            holder.button.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        public void onClick(View view) {
            // The tag holds the boxed Integer set in onBindViewHolder, which this cast unboxes.
            int position = (int) view.getTag();
            showExplainDialog(position);
        }

        class FridgeViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.rl_view)
            RelativeLayout view;

            @BindView(R.id.title)
            TextView title;

            @BindView(R.id.button)
            View button;

            /**
             * ButterKnife.bind fills the annotated fields through the generated binding, so they
             * are set before onBindViewHolder uses them.
             */
            FridgeViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
