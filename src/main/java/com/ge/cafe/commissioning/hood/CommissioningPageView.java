/*
 * Base view for one commissioning page: subclasses build their widgets in initViews and implement
 * the setters for image, description and next button, while this class keeps the page title and
 * the listener that subclasses call when the user moves on.
 */
package com.ge.cafe.commissioning.hood;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class CommissioningPageView extends RelativeLayout
{
    private String pageTitle = "";

    public void setPageTitle(int page_title_id) {
        // Resolves the resource id to text at call time; getPageTitle then returns that stored
        // string.
        this.pageTitle = getContext().getString(page_title_id);;
    }

    public void setPageTitle(String page_title) {
        this.pageTitle = page_title;
    }

    public String getPageTitle() {
        return this.pageTitle;
    }

    public CommissioningPageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // initViews runs inside this constructor, before any subclass field initializers or
        // constructor body, so implementations must not depend on subclass state set there.
        initViews();
    }

    public interface NextButtonListener
    {
        void onClickNextButton(View view);
        void onNextWithTag(String tag);
    }

    /**
     * Null until setOnClickNextButton is called; subclasses must check it before forwarding
     * clicks.
     */
    protected NextButtonListener nextListener;

    public void setOnClickNextButton(NextButtonListener nextListener)
    {
        this.nextListener = nextListener;
    }

    abstract void initViews();

    public abstract void setNextButtonEnable(boolean is);

    public abstract void setNextButtonText(int next_text_id);

    public abstract void setNextButtonText(String next_text);

    public abstract void setDescription(int description_id);

    public abstract void setDescription(String description);

    public abstract void setDescription(Spanned description);

    public abstract void setVisibleShowMeHow(boolean visible);

    public abstract void setImageResourceId(int imageResourceId);
}
