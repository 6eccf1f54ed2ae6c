/*
 * Builds the list of commissioning page views for one appliance type and returns it with the pages
 * in a fixed order. A caller creates the factory with a Context, may set the next-button and
 * show-me-how listeners, and then calls createPages with a type string. createPages hands each
 * supported type to one private builder and gives every other type an empty list. Each builder
 * creates new views, sets the title, description, image, tag and button state on each, and appends
 * them one by one. Each builder reads the listeners from the fields as it runs, so set them before
 * calling createPages.
 */
package com.ge.cafe.commissioning.hood;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.utility.ClickTagHandler;
import com.ge.cafe.utility.ResourceImageGetter;
import com.ge.cafe.utility.StringClickableSpan;

import java.util.ArrayList;

/**
 * Holds no page state of its own. Each createPages call builds new view instances, so two calls
 * give two separate lists that share only the listener objects and the context.
 */
public class CommissioningPageFactory {

    /**
     * Used to construct every view, to load strings, drawables and dimensions, to build every
     * LinkifyDialog and to start the browser intent. The factory keeps it for as long as the
     * factory exists.
     */
    private final Context context;

    /**
     * Both listeners start as null, so a page built before the matching setter is called receives
     * null. A later setter call does not reach pages already built, because each page gets the
     * reference that was current when it was built.
     */
    private CommissioningPageView.NextButtonListener nextButtonListener = null;
    private CommissioningCommonView.ShowMeHowListener showMeHowListener = null;

    public CommissioningPageFactory(Context context) {
        this.context = context;
    }

    /**
     * Set the listener for when the next button is clicked.
     *
     * @param listener The next listener.
     * @return The factory.
     */
    public CommissioningPageFactory setNextButtonListener(CommissioningPageView.NextButtonListener listener) {
        // Returns this so calls can be chained, e.g. new
        // CommissioningPageFactory(ctx).setNextButtonListener(a).setShowMeHowListener(b).createPages(type).
        nextButtonListener = listener;
        return this;
    }

    /**
     * Set the listener for when the show me how button is clicked.
     *
     * @param listener The show me how listener.
     * @return The factory.
     */
    public CommissioningPageFactory setShowMeHowListener(CommissioningCommonView.ShowMeHowListener listener) {
        // Only the pages whose show-me-how control is visible receive this listener: the
        // start_commissioning page of each flow, plus the has_plug_in_how page of the connect_plus
        // flow.
        showMeHowListener = listener;
        return this;
    }

    /**
     * Create the pages for a certain appliance type.
     *
     * @param type The appliance type.
     * @return The list of pages.
     */
    public ArrayList<CommissioningPageView> createPages(String type) {
        // Compares type by exact, case-sensitive equality with the string form of each
        // ApplianceType constant, then with a literal, and the first match wins. FridgeLCD,
        // FridgeCapTouch, FridgeConnectPlus, Dishwasher, Knob and Touch get an empty list, so
        // callers must cope with a list that has no pages. A null type throws NullPointerException
        // at the first equals call.
        if (type.equals(ApplianceType.FridgeLCD.toString())) {
            return new ArrayList<CommissioningPageView>();
        } else if (type.equals(ApplianceType.FridgeCapTouch.toString())) {
            return new ArrayList<CommissioningPageView>();
        } else if (type.equals(ApplianceType.FridgeConnectPlus.toString())) {
            return new ArrayList<CommissioningPageView>();
        } else if (type.equals(ApplianceType.Dishwasher.toString())) {
            return new ArrayList<CommissioningPageView>();
        } else if (type.equals(ApplianceType.Knob.toString())) {
            return new ArrayList<CommissioningPageView>();
        } else if (type.equals(ApplianceType.Touch.toString())) {
            return new ArrayList<CommissioningPageView>();
        } else if (type.equals(ApplianceType.OvenLCD.toString())) {
            return createOvenLcdPages();
        } else if (type.equals(ApplianceType.Range.toString())) {
            return createRangePages();
        } else if (type.equals(ApplianceType.Hood.toString())) {
            return createHoodPages();
        } else if (type.equals(ApplianceType.Microwave.toString())) {
            return createMicrowavePages();
        } else if (type.equals(ApplianceType.CookTop.toString())) {
            return createCooktopPages();
        } else if (type.equals("connect_plus")) {
            // Selected by a plain string literal rather than an ApplianceType constant. Only a
            // type string of exactly connect_plus reaches this builder.
            return createConnectPlusPages();
        }
        // Reached only when no branch matched, e.g. an empty string or a name with different
        // letter case.
        return new ArrayList<CommissioningPageView>();
    }

    /**
     * Builds five pages: two instruction pages, the password page, the start_commissioning page
     * and the wrong_password retry page. The first three share the step 1 of 3 title, the fourth
     * shows step 2 of 3, and the last uses the error title.
     */
    private ArrayList<CommissioningPageView> createHoodPages() {

        ArrayList<CommissioningPageView> result = new ArrayList<CommissioningPageView>();

        // The title resource is a format string that takes a step number and a total, so
        // String.format(title, 2, 3) fills in 2 and 3 for the second of three steps. It is loaded
        // once and reused for every numbered page of the flow.
        final String title = context.getString(R.string.commissioning_title_format);

        CommissioningPageView page1 = new CommissioningCommonView(context, null);
        page1.setNextButtonEnable(true);
        page1.setVisibleShowMeHow(false);
        page1.setPageTitle(String.format(title, 1, 3));
        page1.setDescription(R.string.commissioning_hood_contents_1);
        page1.setOnClickNextButton(nextButtonListener);
        page1.setImageResourceId(R.drawable.hood_commissioning_1);
        result.add(page1);

        CommissioningPageView page2 = new CommissioningCommonView(context, null);
        page2.setNextButtonEnable(true);
        page2.setVisibleShowMeHow(false);
        page2.setPageTitle(String.format(title, 1, 3));
        // Calling fromHtml with a null image getter and a null tag handler applies the HTML
        // formatting only. No img tag is resolved to a resource image and no custom tag is
        // handled.
        page2.setDescription(Html.fromHtml(context.getString(R.string.commissioning_hood_contents_2), null, null));
        page2.setOnClickNextButton(nextButtonListener);
        page2.setImageResourceId(R.drawable.hood_commissioning_2);
        result.add(page2);

        // The password entry page starts with its next button disabled, unlike the two pages
        // before it.
        CommissioningPageView page3 = new CommissioningPasswordView(context, null);
        page3.setNextButtonEnable(false);
        page3.setVisibleShowMeHow(false);
        page3.setPageTitle(String.format(title, 1, 3));
        page3.setDescription(R.string.commissioning_hood_contents_3);
        // The tags password, start_commissioning and wrong_password are spelled the same in every
        // builder. Any comparison by tag therefore finds the same three markers whatever the
        // appliance.
        page3.setTag("password");
        page3.setOnClickNextButton(nextButtonListener);
        page3.setImageResourceId(R.drawable.hood_commissioning_3);
        result.add(page3);

        // Declared with the concrete CommissioningCommonView type because setShowMeHowListener is
        // called through that type in this code.
        CommissioningCommonView page4 = new CommissioningCommonView(context, null);
        page4.setNextButtonEnable(false);
        page4.setVisibleShowMeHow(true);
        page4.setShowMeHowListener(showMeHowListener);
        page4.setPageTitle(String.format(title, 2, 3));

        // Html.fromHtml passes tags it does not recognize to the tag handler. This handler is
        // keyed on the tag name switchNetwork and carries a span whose click opens a LinkifyDialog
        // built from the popup_autoNetwork strings with the OK label.
        ClickTagHandler clickTagHandler = new ClickTagHandler("switchNetwork", new StringClickableSpan("switchNetwork") {
            @Override
            public void onSpanClick(View widget, String text) {
                // A new dialog is built and shown on every click, and nothing keeps a reference to
                // it.
                new LinkifyDialog(context, R.string.popup_autoNetwork, R.string.popup_autoNetwork_contents, R.string.popup_button_OK, null).show();
            }
        });
        // The ResourceImageGetter, built with the commissioning_content_size dimension, supplies
        // drawables for img tags. The tag handler supplies the clickable switchNetwork span.
        page4.setDescription(Html.fromHtml(context.getString(R.string.commissioning_hood_contents_4),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                clickTagHandler));

        page4.setTag("start_commissioning");
        page4.setOnClickNextButton(nextButtonListener);
        // Uses the oven image rather than a hood image. The range and cooktop flows put the same
        // image on their start_commissioning pages.
        page4.setImageResourceId(R.drawable.img_commissioning_c5_oven);
        result.add(page4);

        // The retry page reached after a wrong password has next enabled from the start. It reuses
        // the image of the password page.
        CommissioningPageView page5 = new CommissioningCommonView(context, null);
        page5.setNextButtonEnable(true);
        page5.setVisibleShowMeHow(false);
        page5.setPageTitle(R.string.commissioning_hood_password_error_title);
        // Same tag-handler pattern as the switchNetwork page, but keyed on passwordError and
        // opening the wrong-password popup strings.
        ClickTagHandler handler = new ClickTagHandler("passwordError", new StringClickableSpan("passwordError") {
            @Override
            public void onSpanClick(View widget, String text) {
                new LinkifyDialog(context, R.string.commissioning_captouch_wrong_password_popup_title, R.string.commissioning_captouch_wrong_password_popup_content, R.string.popup_button_OK, null).show();
            }
        });
        page5.setDescription(Html.fromHtml(context.getString(R.string.commissioning_hood_password_error_contents),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                handler));
        // Replaces the default next label with the retry string. Every wrong_password page in this
        // factory does the same.
        page5.setNextButtonText(R.string.commissioning4of5_Retry_Button);
        page5.setTag("wrong_password");
        page5.setOnClickNextButton(nextButtonListener);
        page5.setImageResourceId(R.drawable.hood_commissioning_3);
        result.add(page5);

        // This list always holds exactly five pages.
        return result;

    }

    /**
     * Builds four pages: one instruction page, the password page, start_commissioning and
     * wrong_password. The titles run 1 of 3, 1 of 3, 2 of 3 and then the error title.
     */
    private ArrayList<CommissioningPageView> createOvenLcdPages() {

        ArrayList<CommissioningPageView> result = new ArrayList<CommissioningPageView>();

        final String title = context.getString(R.string.commissioning_title_format);

        CommissioningPageView page1 = new CommissioningCommonView(context, null);
        page1.setNextButtonEnable(true);
        page1.setVisibleShowMeHow(false);
        page1.setPageTitle(String.format(title, 1, 3));
        page1.setDescription(R.string.commissioning_lcdoven_step1_content);
        page1.setOnClickNextButton(nextButtonListener);
        page1.setImageResourceId(R.drawable.img_commissioning_c2_lcdoven);
        result.add(page1);

        // The password page follows the single instruction page directly, so this flow has one
        // fewer step-1 page than the hood flow.
        CommissioningPageView page3 = new CommissioningPasswordView(context, null);
        page3.setNextButtonEnable(false);
        page3.setVisibleShowMeHow(false);
        page3.setPageTitle(String.format(title, 1, 3));
        page3.setDescription(R.string.commissioning_lcdoven_password_content);
        page3.setTag("password");
        page3.setOnClickNextButton(nextButtonListener);
        page3.setImageResourceId(R.drawable.img_commissioning_c3_lcdoven);
        result.add(page3);

        CommissioningCommonView page4 = new CommissioningCommonView(context, null);
        page4.setNextButtonEnable(false);
        page4.setVisibleShowMeHow(true);
        page4.setShowMeHowListener(showMeHowListener);
        page4.setPageTitle(String.format(title, 2, 3));
        page4.setTag("start_commissioning");
        page4.setOnClickNextButton(nextButtonListener);
        page4.setImageResourceId(R.drawable.img_commissioning_c4_lcdoven);
        page4.setDescription(R.string.commissioning_lcdoven_step2_content);

        result.add(page4);

        CommissioningPageView page5 = new CommissioningCommonView(context, null);
        page5.setNextButtonEnable(true);
        page5.setVisibleShowMeHow(false);
        // Shares the hood flow's error title, description and popup strings, but shows its own
        // wrong-password image.
        page5.setPageTitle(R.string.commissioning_hood_password_error_title);
        ClickTagHandler handler = new ClickTagHandler("passwordError", new StringClickableSpan("passwordError") {
            @Override
            public void onSpanClick(View widget, String text) {
                new LinkifyDialog(context, R.string.commissioning_captouch_wrong_password_popup_title, R.string.commissioning_captouch_wrong_password_popup_content, R.string.popup_button_OK, null).show();
            }
        });
        page5.setDescription(Html.fromHtml(context.getString(R.string.commissioning_hood_password_error_contents),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                handler));
        page5.setNextButtonText(R.string.commissioning4of5_Retry_Button);
        page5.setTag("wrong_password");
        page5.setOnClickNextButton(nextButtonListener);
        page5.setImageResourceId(R.drawable.commissioning_wrong_password);
        result.add(page5);

        return result;

    }

    /**
     * Builds eight pages: an intro page with a web link, two step-1 pages, a step-2 page with a
     * show-me-how control, a step-2 plug-in page, a step-3 page with a flash image, the step-4
     * start_commissioning page and the wrong_password page. The numbered titles use a total of 5,
     * while every other builder uses 3. The intro page has its own title.
     */
    private ArrayList<CommissioningPageView> createConnectPlusPages() {

        ArrayList<CommissioningPageView> result = new ArrayList<CommissioningPageView>();

        final String title = context.getString(R.string.commissioning_title_format);

        CommissioningCommonView connectPlusPage1 = new CommissioningCommonView(context, null);
        connectPlusPage1.setNextButtonEnable(true);
        connectPlusPage1.setVisibleShowMeHow(false);
        connectPlusPage1.setPageTitle(R.string.dishwasher_connect_plus_title);
        // Clicking the delay_info text fires an ACTION_VIEW intent for a fixed https address. It
        // opens in whatever app handles web links.
        ClickTagHandler handlerConnectPlus = new ClickTagHandler("delay_info", new StringClickableSpan("delay_info") {
            @Override
            public void onSpanClick(View widget, String text) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/connectplus"));
                context.startActivity(intent);
            }
        });
        // getResources().getString returns the same text as the context.getString calls used
        // elsewhere in this class.
        connectPlusPage1.setDescription(Html.fromHtml(context.getResources().getString(R.string.commissioning_connect_plus_have_connect_plus),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                handlerConnectPlus));
        connectPlusPage1.setOnClickNextButton(nextButtonListener);
        connectPlusPage1.setImageResourceId(R.drawable.img_commissioningimages_c2);
        result.add(connectPlusPage1);


        CommissioningPageView connectPlusPage2 = new CommissioningCommonView(context, null);
        connectPlusPage2.setNextButtonEnable(true);
        connectPlusPage2.setVisibleShowMeHow(false);
        // Numbered steps start at this second page. Step 1 of 5 covers this page and the password
        // page after it.
        connectPlusPage2.setPageTitle(String.format(title, 1, 5));
        connectPlusPage2.setDescription(R.string.commissioning1of5a_Contents);
        connectPlusPage2.setOnClickNextButton(nextButtonListener);
        connectPlusPage2.setImageResourceId(R.drawable.img_commissioningimages_c3);
        result.add(connectPlusPage2);

        // Shares the previous page's image and step 1 of 5 title. The two step-1 pages differ only
        // in view type, description, tag and starting next state.
        CommissioningPageView page3 = new CommissioningPasswordView(context, null);
        page3.setNextButtonEnable(false);
        page3.setVisibleShowMeHow(false);
        page3.setPageTitle(String.format(title, 1, 5));
        page3.setDescription(R.string.commissioning1of5b_Contents);
        page3.setTag("password");
        page3.setOnClickNextButton(nextButtonListener);
        page3.setImageResourceId(R.drawable.img_commissioningimages_c3);
        result.add(page3);

        CommissioningCommonView page4 = new CommissioningCommonView(context, null);
        page4.setNextButtonEnable(true);
        page4.setVisibleShowMeHow(true);
        page4.setPageTitle(String.format(title, 2, 5));
        page4.setImageResourceId(R.drawable.img_commissioning_dish_c6);
        page4.setShowMeHowListener(showMeHowListener);
        // This is the only page with custom show-me-how text. The text is converted with the
        // one-argument fromHtml, so no image getter or tag handler applies.
        page4.setShowMeHowText(Html.fromHtml(context.getResources().getString(R.string.commissioning_connect_plus_how_to_plug_in)));
        page4.setTag("has_plug_in_how");
        // The description is passed as a plain String from resources, not as a resource id or
        // Spanned. This code applies no HTML formatting to it.
        page4.setDescription(context.getResources().getString(R.string.commissioning2of5_Contents));
        page4.setOnClickNextButton(nextButtonListener);
        result.add(page4);

        // The plug-in instruction page, tagged plug_in_how, comes directly after the
        // has_plug_in_how page in the list and keeps the step 2 of 5 title.
        CommissioningPageView plugInView = new CommissioningPlugInView(context, null);
        plugInView.setVisibleShowMeHow(false);
        plugInView.setPageTitle(String.format(title, 2, 5));
        plugInView.setNextButtonEnable(true);
        plugInView.setImageResourceId(R.drawable.img_commissioning_dish_c7_2);
        plugInView.setTag("plug_in_how");
        plugInView.setDescription(R.string.commissioning_connect_plus_plug_in_content);
        plugInView.setOnClickNextButton(nextButtonListener);
        result.add(plugInView);

        CommissioningCommonView plugInCompleteView = new CommissioningCommonView(context, null);
        plugInCompleteView.setVisibleShowMeHow(false);
        plugInCompleteView.setNextButtonEnable(true);
        plugInCompleteView.setTag("plug_in_how_complete");
        // The title moves on to step 3 of 5.
        plugInCompleteView.setPageTitle(String.format(title, 3, 5));
        plugInCompleteView.setImageResourceId(R.drawable.img_commissioning_connect_plus_on);
        // This page has two images, a main one and a flash one. setupFlashAnimation is called only
        // after both ids are assigned.
        plugInCompleteView.setFlashImageResourceId(R.drawable.img_commissioning_connect_plus_off);
        plugInCompleteView.setupFlashAnimation(context);
        // The tag name delay_info is also used by the intro page and the step-4 page. Each page
        // gets its own handler instance, so the same tag opens the web link on the intro, the
        // popup_LED dialog here and the step-4 popup on page5.
        ClickTagHandler handler = new ClickTagHandler("delay_info", new StringClickableSpan("delay_info") {
            @Override
            public void onSpanClick(View widget, String text) {
                new LinkifyDialog(context, R.string.popup_LED, R.string.popup_LED_contents, R.string.popup_button_OK, null).show();
            }
        });
        plugInCompleteView.setDescription(Html.fromHtml(context.getResources().getString(R.string.commissioning_connect_plus_step3_content),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                handler));
        plugInCompleteView.setOnClickNextButton(nextButtonListener);
        result.add(plugInCompleteView);

        // Use the common view for step 4
        CommissioningCommonView page5 = new CommissioningCommonView(context, null);
        page5.setPageTitle(String.format(title, 4, 5));
        page5.setImageResourceId(R.drawable.network_list_300x300);
        // Step 4 starts with next disabled and the show-me-how control visible, matching the
        // start_commissioning page in every other flow.
        page5.setVisibleShowMeHow(true);
        page5.setNextButtonEnable(false);
        page5.setShowMeHowListener(showMeHowListener);
        ClickTagHandler handlerStep4 = new ClickTagHandler("delay_info", new StringClickableSpan("delay_info") {
            @Override
            public void onSpanClick(View widget, String text) {
                new LinkifyDialog(context, R.string.commissioning_connect_plus_step4_popup_title, R.string.commissioning_connect_plus_step4_popup_content, R.string.popup_button_OK, null).show();
            }
        });
        page5.setDescription(Html.fromHtml(context.getResources().getString(R.string.commissioning_connect_plus_step4_content),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                handlerStep4));

        page5.setTag("start_commissioning");
        page5.setOnClickNextButton(nextButtonListener);
        result.add(page5);

        // Unlike the other flows' error pages, this one keeps the numbered 4 of 5 title instead of
        // the error title. Its popup uses a content string specific to this flow together with the
        // shared wrong-password popup title.
        CommissioningPageView page6 = new CommissioningCommonView(context, null);
        page6.setNextButtonEnable(true);
        page6.setVisibleShowMeHow(false);
        page6.setPageTitle(String.format(title, 4, 5));
        ClickTagHandler handlerPasswordError = new ClickTagHandler("passwordError", new StringClickableSpan("passwordError") {
            @Override
            public void onSpanClick(View widget, String text) {
                new LinkifyDialog(context, R.string.commissioning_captouch_wrong_password_popup_title, R.string.commissioning_connect_plus_password_error_popup_content, R.string.popup_button_OK, null).show();
            }
        });
        page6.setDescription(Html.fromHtml(context.getString(R.string.commissioning_hood_password_error_contents),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                handlerPasswordError));
        page6.setNextButtonText(R.string.commissioning4of5_Retry_Button);
        page6.setTag("wrong_password");
        page6.setOnClickNextButton(nextButtonListener);
        // Reuses the step-4 network list image.
        page6.setImageResourceId(R.drawable.network_list_300x300);
        result.add(page6);


        return result;

    }

    /**
     * Builds five pages: a setup intro with an inline wifi icon, two step-1 pages (instructions,
     * then password), start_commissioning and wrong_password.
     */
    private ArrayList<CommissioningPageView> createMicrowavePages() {

        ArrayList<CommissioningPageView> result = new ArrayList<>();

        final String title = context.getString(R.string.commissioning_title_format);

        CommissioningPageView page1 = new CommissioningCommonView(context, null);
        page1.setNextButtonEnable(true);
        page1.setVisibleShowMeHow(false);
        page1.setPageTitle(R.string.commissioning_microwave_setup_appliance_title);
        // The raw string is kept so that indexOf finds the placeholder at the same character
        // positions the SpannableString uses.
        final String contents = context.getString(R.string.commissioning_microwave_set_up_content);
        final SpannableString content = new SpannableString(contents);
        // ImageSpan draws the drawable at its bounds, so the bounds are set in pixels from a
        // dimension resource before the span is created.
        Drawable wifiIconDrawable = context.getResources().getDrawable(R.drawable.img_commissioning_wifi_icon);
        final int wifiIconWidth = context.getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width);
        // The height comes from the same width dimension, so the icon is square; e.g. a 24px
        // dimension gives bounds 0, 0, 24, 24.
        final int wifiIconHeight = context.getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width);
        wifiIconDrawable.setBounds(0, 0, wifiIconWidth, wifiIconHeight);
        // The '@' placeholder in the text is replaced by the wifi icon
        int wifiIconIndex = contents.indexOf('@');
        // Only the first '@' is covered: the span runs from its index to index + 1, so that one
        // character is drawn as the icon, aligned to the text baseline. The text must contain an
        // '@', because indexOf returns -1 otherwise and setSpan throws for a negative start. For
        // the text "Tap @ now" the index is 4, giving a span from 4 to 5.
        content.setSpan(new ImageSpan(wifiIconDrawable, ImageSpan.ALIGN_BASELINE), wifiIconIndex, wifiIconIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        page1.setDescription(content);
        page1.setOnClickNextButton(nextButtonListener);
        page1.setImageResourceId(R.drawable.img_commissioning_ce1_microwave);
        result.add(page1);

        CommissioningPageView page2 = new CommissioningCommonView(context, null);
        page2.setNextButtonEnable(true);
        page2.setVisibleShowMeHow(false);
        page2.setPageTitle(String.format(title, 1, 3));
        page2.setDescription(R.string.commissioning_microwave_step1_1_content);
        page2.setOnClickNextButton(nextButtonListener);
        page2.setImageResourceId(R.drawable.img_commissioning_1_of_step_1_microwave);
        result.add(page2);

        CommissioningPageView page3 = new CommissioningPasswordView(context, null);
        page3.setNextButtonEnable(false);
        page3.setVisibleShowMeHow(false);
        page3.setPageTitle(String.format(title, 1, 3));
        // The cooktop flow reuses this step1_2 description on its password page.
        page3.setDescription(R.string.commissioning_microwave_step1_2_content);
        page3.setTag("password");
        page3.setOnClickNextButton(nextButtonListener);
        page3.setImageResourceId(R.drawable.img_commissioning_2_of_step_1_microwave);
        result.add(page3);

        CommissioningCommonView page4 = new CommissioningCommonView(context, null);
        page4.setNextButtonEnable(false);
        page4.setVisibleShowMeHow(true);
        page4.setShowMeHowListener(showMeHowListener);
        page4.setPageTitle(String.format(title, 2, 3));
        page4.setTag("start_commissioning");
        page4.setOnClickNextButton(nextButtonListener);
        page4.setImageResourceId(R.drawable.img_cx_ce5);
        // The tag handler is created inline. Its delay_info span opens the microwave step-2 popup
        // strings.
        page4.setDescription(Html.fromHtml(context.getResources().getString(R.string.commissioning_microwave_step2_content),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                new ClickTagHandler("delay_info", new StringClickableSpan("delay_info") {
                    @Override
                    public void onSpanClick(View widget, String text) {
                        new LinkifyDialog(context, R.string.commissioning_microwave_step2_popup_title, R.string.commissioning_microwave_step2_popup_content, R.string.popup_button_OK, null).show();
                    }
                })));
        result.add(page4);

        CommissioningPageView page5 = new CommissioningCommonView(context, null);
        page5.setNextButtonEnable(true);
        page5.setVisibleShowMeHow(false);
        page5.setPageTitle(R.string.commissioning_hood_password_error_title);
        ClickTagHandler handler = new ClickTagHandler("passwordError", new StringClickableSpan("passwordError") {
            @Override
            public void onSpanClick(View widget, String text) {
                new LinkifyDialog(context, R.string.commissioning_captouch_wrong_password_popup_title, R.string.commissioning_captouch_wrong_password_popup_content, R.string.popup_button_OK, null).show();
            }
        });
        page5.setDescription(Html.fromHtml(context.getString(R.string.commissioning_hood_password_error_contents),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                handler));
        page5.setNextButtonText(R.string.commissioning4of5_Retry_Button);
        page5.setTag("wrong_password");
        page5.setOnClickNextButton(nextButtonListener);
        page5.setImageResourceId(R.drawable.commissioning_wrong_password);
        result.add(page5);

        return result;

    }

    /**
     * Builds seven pages, starting with a two-button question page whose Yes button carries the
     * FIRST_BRANCH tag and No the SECOND_BRANCH tag. Then come rangePage1_1, rangePage1_2,
     * rangePage2_1, start_commissioning, password and wrong_password, in that order. Only in this
     * flow does the password page come after start_commissioning; the other builders place it
     * before.
     */
    private ArrayList<CommissioningPageView> createRangePages() {

        ArrayList<CommissioningPageView> result = new ArrayList<>();

        final String title = context.getString(R.string.commissioning_title_format);

        // Declared with its concrete type because the branch-tag and sub-next setters are called
        // on it.
        CommissioningTwoButtonView page1 = new CommissioningTwoButtonView(context, null);
        page1.setNextButtonEnable(true);
        page1.setVisibleShowMeHow(false);
        page1.setSubNextTag("FIRST_BRANCH");
        page1.setNextTag("SECOND_BRANCH");
        // The button labels are literal strings rather than resource ids: sub-next shows Yes and
        // next shows No.
        page1.setSubNextButtonText("Yes");
        page1.setNextButtonText("No");
        page1.setTag("rangePage1");
        page1.setPageTitle(String.format(title, 1, 3));
        page1.setDescription(R.string.commissioning_range_remote_content1);
        page1.setOnClickNextButton(nextButtonListener);
        page1.setImageResourceId(R.drawable.press_remote_btn);
        result.add(page1);

        CommissioningPageView page1_1 = new CommissioningCommonView(context, null);
        page1_1.setNextButtonEnable(true);
        page1_1.setVisibleShowMeHow(false);
        page1_1.setPageTitle(String.format(title, 1, 3));
        page1_1.setTag("rangePage1_1");
        // The only description built with the one-argument ResourceImageGetter constructor, which
        // gets no commissioning_content_size dimension, and with no tag handler.
        page1_1.setDescription(Html.fromHtml(context.getString(R.string.commissioning_remote_enable_press),
                new ResourceImageGetter(context),
                null));

        page1_1.setOnClickNextButton(nextButtonListener);
        page1_1.setImageResourceId(R.drawable.press_remote_btn);
        result.add(page1_1);

        CommissioningPageView page1_2 = new CommissioningCommonView(context, null);
        page1_2.setNextButtonEnable(true);
        page1_2.setVisibleShowMeHow(false);
        page1_2.setPageTitle(String.format(title, 1, 3));
        page1_2.setDescription(R.string.commissioning_step3_of_5_range_content);
        page1_2.setTag("rangePage1_2");
        page1_2.setOnClickNextButton(nextButtonListener);
        page1_2.setImageResourceId(R.drawable.img_commissioning_c4_oven);
        result.add(page1_2);

        CommissioningPageView page2 = new CommissioningCommonView(context, null);
        page2.setNextButtonEnable(true);
        page2.setVisibleShowMeHow(false);
        page2.setPageTitle(String.format(title, 1, 3));
        page2.setDescription(R.string.commissioning_setting_press);
        page2.setTag("rangePage2_1");
        page2.setOnClickNextButton(nextButtonListener);
        page2.setImageResourceId(R.drawable.press_setting_btn);
        result.add(page2);

        CommissioningCommonView page2_2 = new CommissioningCommonView(context, null);
        page2_2.setNextButtonEnable(false);
        page2_2.setVisibleShowMeHow(true);
        page2_2.setShowMeHowListener(showMeHowListener);
        page2_2.setPageTitle(String.format(title, 2, 3));
        page2_2.setDescription(R.string.commissioning_range_step2_content);
        page2_2.setTag("start_commissioning");
        page2_2.setOnClickNextButton(nextButtonListener);
        page2_2.setImageResourceId(R.drawable.img_commissioning_c5_oven);
        result.add(page2_2);

        // The password page keeps the step 2 of 3 title of the page before it.
        CommissioningPageView page3 = new CommissioningPasswordView(context, null);
        page3.setNextButtonEnable(false);
        page3.setVisibleShowMeHow(false);
        page3.setPageTitle(String.format(title, 2, 3));
        page3.setDescription(R.string.commissioning_range_password_content);
        page3.setTag("password");
        page3.setOnClickNextButton(nextButtonListener);
        page3.setImageResourceId(R.drawable.ssid_and_password);
        result.add(page3);

        CommissioningPageView page4 = new CommissioningCommonView(context, null);
        page4.setNextButtonEnable(true);
        page4.setVisibleShowMeHow(false);
        // The error page reuses the same error title, description and popup strings as the hood,
        // oven and microwave flows.
        page4.setPageTitle(R.string.commissioning_hood_password_error_title);
        ClickTagHandler handler = new ClickTagHandler("passwordError", new StringClickableSpan("passwordError") {
            @Override
            public void onSpanClick(View widget, String text) {
                new LinkifyDialog(context, R.string.commissioning_captouch_wrong_password_popup_title, R.string.commissioning_captouch_wrong_password_popup_content, R.string.popup_button_OK, null).show();
            }
        });
        page4.setDescription(Html.fromHtml(context.getString(R.string.commissioning_hood_password_error_contents),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                handler));
        page4.setNextButtonText(R.string.commissioning4of5_Retry_Button);
        page4.setTag("wrong_password");
        page4.setOnClickNextButton(nextButtonListener);
        page4.setImageResourceId(R.drawable.commissioning_wrong_password);
        result.add(page4);


        return result;

    }

    /**
     * Builds seven pages: four step-1 instruction pages, then a step-2 password page, the step-2
     * start_commissioning page and the wrong_password page. The start page reuses the hood flow's
     * step-4 description, switchNetwork link and image. The error page uses the shared error
     * strings.
     */
    private ArrayList<CommissioningPageView> createCooktopPages() {

        ArrayList<CommissioningPageView> result = new ArrayList<>();

        final String title = context.getString(R.string.commissioning_title_format);

        CommissioningPageView page1 = new CommissioningCommonView(context, null);
        page1.setNextButtonEnable(true);
        page1.setVisibleShowMeHow(false);
        page1.setPageTitle(String.format(title, 1, 3));
        page1.setDescription(R.string.commissioning_cooktop_press_precision_cooking);
        page1.setOnClickNextButton(nextButtonListener);
        page1.setImageResourceId(R.drawable.precision_cooking_circle);
        result.add(page1);

        CommissioningPageView page2 = new CommissioningCommonView(context, null);
        page2.setNextButtonEnable(true);
        page2.setVisibleShowMeHow(false);
        page2.setPageTitle(String.format(title, 1, 3));
        page2.setDescription(Html.fromHtml(context.getString(R.string.commissioning_cooktop_add_precision_cooking),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                null));
        page2.setOnClickNextButton(nextButtonListener);
        page2.setImageResourceId(R.drawable.precision_press_down);
        result.add(page2);

        CommissioningPageView page3 = new CommissioningCommonView(context, null);
        page3.setNextButtonEnable(true);
        page3.setVisibleShowMeHow(false);
        page3.setPageTitle(String.format(title, 1, 3));
        page3.setDescription(Html.fromHtml(context.getString(R.string.commissioning_cooktop_off_precision_cooking),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                null));
        page3.setOnClickNextButton(nextButtonListener);
        page3.setImageResourceId(R.drawable.precision_press_up);
        result.add(page3);

        CommissioningPageView page4 = new CommissioningCommonView(context, null);
        page4.setNextButtonEnable(true);
        page4.setVisibleShowMeHow(false);
        page4.setPageTitle(String.format(title, 1, 3));
        // Null image getter and null tag handler, as on the hood's second page, so only the HTML
        // formatting is applied.
        page4.setDescription(Html.fromHtml(context.getString(R.string.commissioning_cooktop_information_label_precision_cooking), null, null));
        page4.setOnClickNextButton(nextButtonListener);
        page4.setImageResourceId(R.drawable.cooktop_wifi_label);
        result.add(page4);

        // Reuses the microwave step1_2 description and the wifi label image of the page before it.
        CommissioningPageView page5 = new CommissioningPasswordView(context, null);
        page5.setNextButtonEnable(false);
        page5.setVisibleShowMeHow(false);
        page5.setPageTitle(String.format(title, 2, 3));
        page5.setDescription(R.string.commissioning_microwave_step1_2_content);
        page5.setTag("password");
        page5.setOnClickNextButton(nextButtonListener);
        page5.setImageResourceId(R.drawable.cooktop_wifi_label);
        result.add(page5);

        CommissioningCommonView page6 = new CommissioningCommonView(context, null);
        page6.setNextButtonEnable(false);
        page6.setVisibleShowMeHow(true);
        page6.setShowMeHowListener(showMeHowListener);
        page6.setPageTitle(String.format(title, 2, 3));

        ClickTagHandler clickTagHandler = new ClickTagHandler("switchNetwork", new StringClickableSpan("switchNetwork") {
            @Override
            public void onSpanClick(View widget, String text) {
                new LinkifyDialog(context, R.string.popup_autoNetwork, R.string.popup_autoNetwork_contents, R.string.popup_button_OK, null).show();
            }
        });
        // Same switchNetwork handler behaviour and hood description as the hood's
        // start_commissioning page, built as a new instance for this list.
        page6.setDescription(Html.fromHtml(context.getString(R.string.commissioning_hood_contents_4),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                clickTagHandler));
        page6.setTag("start_commissioning");
        page6.setOnClickNextButton(nextButtonListener);
        page6.setImageResourceId(R.drawable.img_commissioning_c5_oven);
        result.add(page6);

        CommissioningPageView page7 = new CommissioningCommonView(context, null);
        page7.setNextButtonEnable(true);
        page7.setVisibleShowMeHow(false);
        page7.setPageTitle(R.string.commissioning_hood_password_error_title);
        ClickTagHandler handler = new ClickTagHandler("passwordError", new StringClickableSpan("passwordError") {
            @Override
            public void onSpanClick(View widget, String text) {
                new LinkifyDialog(context, R.string.commissioning_captouch_wrong_password_popup_title, R.string.commissioning_captouch_wrong_password_popup_content, R.string.popup_button_OK, null).show();
            }
        });
        page7.setDescription(Html.fromHtml(context.getString(R.string.commissioning_hood_password_error_contents),
                new ResourceImageGetter(context, R.dimen.commissioning_content_size),
                handler));
        page7.setNextButtonText(R.string.commissioning4of5_Retry_Button);
        page7.setTag("wrong_password");
        page7.setOnClickNextButton(nextButtonListener);
        // The wrong-password page shows the same label image as the two pages before it.
        page7.setImageResourceId(R.drawable.cooktop_wifi_label);
        result.add(page7);

        return result;

    }

}
